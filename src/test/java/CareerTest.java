/*
 * Drives career mode through key presses on one shared game, reading its fields rather than the
 * screen. A profile is named on the keypad, then the first profile's credits are set directly to
 * test the limits of the buy-in selector, and a table is played and the game restarted to see the
 * profile kept. Each test starts on the screen the previous one left, which is why the name order
 * a, b, c is fixed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Career mode as a player uses it: one game for the class, the tests run in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CareerTest {
	static GameScreen game;

	@BeforeClass
	public static void toMainMenu() throws Exception {
		game = Phone.toMainMenu();
	}

	/**
	 * The menu id on top of the menu stack is the menu now shown, such as 70 for name entry or 77
	 * for the buy-in selector.
	 */
	static int row() {
		return game.menuStack[game.stackDepth];
	}

	static void press(int key, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			Phone.press(key);
		}
	}

	/** Holds a key down as a phone does, repeating it, for ms milliseconds. */
	static void hold(int key, int ms) throws Exception {
		game.keyPressed(key);
		// The loop sends one repeat per 50 ms, so ms/50 repeats: 6000 ms gives 120 and 4000 ms
		// gives 80. The pause after release gives the game time to handle it.
		for (int t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			game.keyRepeated(key);
		}
		game.keyReleased(key);
		Thread.sleep(120);
	}

	/** From the career menu: the first profile's map, its cursor on the last open place, its list open. */
	static void openLastPlace() throws Exception {
		Phone.press(Phone.FIRE);
		// Screen 4 is the map; animStep reaching 4 marks the list of tables as open.
		assertEquals(4, game.screenId);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the list of tables", new Phone.Condition() {
			public boolean holds() {
				return GameScreen.animStep == 4;
			}
		});
	}

	@Test
	public void a_nameIsTypedOnTheKeypadAndAnEmptyNameIsRefused() throws Exception {
		Phone.press(Phone.DOWN);
		press(Phone.FIRE, 2);
		assertEquals(70, row());
		press(Phone.DOWN, 2);
		// Saving while the buffer is still empty shows a message, stays on menu 70 and leaves slot
		// 0 empty.
		Phone.press(Phone.FIRE);
		assertTrue(GameScreen.messageShown);
		assertEquals(70, row());
		assertEquals("", game.slotNames[0]);
		Phone.press(Phone.FIRE);
		// Three presses of key 2 cycle to its third letter, C, and one '#' deletes it.
		press('2', 3);
		assertEquals("C", game.textBuffer.toString());
		Phone.press('#');
		assertEquals("", game.textBuffer.toString());
		char[] keys = { '2', '3', '4', '5', '6', '7', '8', '9', '2' };
		for (int i = 0; i < keys.length; i++) {
			Phone.press(keys[i]);
		}
		// Nine keys are pressed but the buffer stops at eight letters.
		assertEquals(8, game.textBuffer.length());
		// Seven deletions leave the first letter, A, and three presses of 6 add O.
		press('#', 7);
		press('6', 3);
		assertEquals("AO", game.textBuffer.toString());
		press(Phone.DOWN, 2);
		Phone.press(Phone.FIRE);
		assertEquals(4, game.screenId);
		assertEquals("AO", game.slotNames[0]);
		// A new profile starts with 0 credits.
		assertEquals(0, game.profileRecords[0][1]);
	}

	@Test
	public void b_buyInIsBetweenTheTableLimitsAndWithinTheCredits() throws Exception {
		// The place from stageTable[0][8] is opened for profile 0, and 150 credits are too few for
		// it, so the first try shows a message and stays on the map.
		game.profileRecords[0][0] |= GameScreen.stageTable[0][8];
		game.profileRecords[0][1] = 150;
		Phone.press(Phone.RIGHT_SOFT);
		openLastPlace();
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertTrue(GameScreen.messageShown);
		assertEquals(4, game.screenId);
		Phone.press(Phone.FIRE);
		game.profileRecords[0][1] = 1500;
		Phone.press(Phone.FIRE);
		// With 1500 credits the selector starts at 200, the lower limit: LEFT stays there and
		// RIGHT adds 10.
		assertEquals(77, row());
		assertEquals(200, game.buyIn);
		Phone.press(Phone.LEFT);
		assertEquals(200, game.buyIn);
		Phone.press(Phone.RIGHT);
		assertEquals(210, game.buyIn);
		hold(Phone.RIGHT, 6000);
		// Holding RIGHT stops at 1000, the table's upper limit while the credits are higher.
		assertEquals(1000, game.buyIn);
		// With 750 credits the cap is the credits instead: the hold stops at 750, LEFT gives 740,
		// and buying in 740 leaves 10.
		game.profileRecords[0][1] = 750;
		press(Phone.RIGHT_SOFT, 2);
		openLastPlace();
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		hold(Phone.RIGHT, 4000);
		assertEquals(750, game.buyIn);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.FIRE);
		Phone.waitForState(13);
		Phone.waitFor("the loading", new Phone.Condition() {
			public boolean holds() {
				return game.loadingStep == 24;
			}
		});
		assertEquals(10, game.profileRecords[0][1]);
	}

	@Test
	public void c_profileIsKeptWhenTheGameIsStartedAnew() throws Exception {
		Phone.press(Phone.FIRE);
		Phone.waitForState(16);
		Phone.press(Phone.LEFT_SOFT);
		press(Phone.UP, 2);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitForState(9);
		int credits = game.profileRecords[0][1];
		assertTrue(credits > 10);
		game = Phone.restart();
		Phone.press(Phone.DOWN);
		press(Phone.FIRE, 2);
		assertEquals(4, game.screenId);
		assertEquals("AO", game.slotNames[0]);
		assertEquals(credits, game.profileRecords[0][1]);
	}
}
