/*
 * Walks the main menu tree with key presses on one shared game, checking the selected index, the
 * menu id on top of the stack and static flags. Each test starts where the previous one left the
 * cursor, so the name order matters. The two a_ tests sort by their full names, menuTree before
 * moreGames, and the promotion test presses FIRE on row 4, where the first test leaves it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The menus as a player uses them: one game for the class, the tests run in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	static GameScreen game;

	@BeforeClass
	public static void toMainMenu() throws Exception {
		game = Phone.toMainMenu();
	}

	static int row() {
		return game.menuStack[game.stackDepth];
	}

	static void press(int key, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			Phone.press(key);
		}
	}

	@Test
	public void a_menuTreeWrapsAroundAndGoesBack() throws Exception {
		// UP on the first row wraps to 7, the last of eight rows, and DOWN wraps back to 0.
		Phone.press(Phone.UP);
		assertEquals(7, game.selectedIndex);
		Phone.press(Phone.DOWN);
		assertEquals(0, game.selectedIndex);
		press(Phone.DOWN, 3);
		Phone.press(Phone.FIRE);
		assertEquals(4, row());
		Phone.press(Phone.FIRE);
		assertEquals(2, game.screenId);
		Phone.press(Phone.DOWN);
		assertEquals(1, game.selectedRow);
		Phone.press(Phone.RIGHT_SOFT);
		press(Phone.DOWN, 2);
		Phone.press(Phone.FIRE);
		assertEquals(91, row());
		Phone.press(Phone.FIRE);
		assertEquals(1, GameScreen.selectedOption);
		// Two right soft presses go back two levels, to main menu 0.
		press(Phone.RIGHT_SOFT, 2);
		assertEquals(0, row());
		press(Phone.DOWN, 4);
		assertEquals(4, game.selectedIndex);
	}

	@Test
	public void a_moreGamesOpensThePromotionPageAndComesBack() throws Exception {
		Phone.press(Phone.FIRE);
		Phone.waitForState(21);
		assertFalse(GameScreen.showNewBadge);
		// Visiting the promotion page clears the new badge and saveBuffer[2].
		assertEquals(0, game.saveBuffer[2]);
		Phone.press(Phone.FIRE);
		Phone.waitForState(9);
		assertEquals(0, row());
		press(Phone.DOWN, 5);
	}

	@Test
	public void b_messageBoxStaysUntilAKey() throws Exception {
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals(20, row());
		Phone.press(Phone.FIRE);
		// The message stays until the next FIRE closes it.
		assertTrue(GameScreen.messageShown);
		Phone.press(Phone.FIRE);
		assertFalse(GameScreen.messageShown);
		press(Phone.RIGHT_SOFT, 2);
		assertEquals(0, row());
	}

	@Test
	public void c_soundOptionTurnsOnAndOff() throws Exception {
		press(Phone.DOWN, 5);
		Phone.press(Phone.FIRE);
		// Entries of menuTable row 5 start at column 6, so this reads the entry of the chosen
		// item.
		assertEquals(19, GameScreen.menuTable[5][6 + game.selectedIndex]);
		Phone.press(Phone.RIGHT);
		assertTrue(game.soundOn);
		Phone.press(Phone.LEFT);
		assertFalse(game.soundOn);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, row());
	}

	@Test
	public void d_cheatCode12341UnlocksEverything() throws Exception {
		// The keys 1 2 3 4 1 and then * set every bit of unlockMask and give profile 0 ten million
		// credits.
		Phone.press('1');
		Phone.press('2');
		Phone.press('3');
		Phone.press('4');
		Phone.press('1');
		Phone.press('*');
		assertEquals(-1, GameScreen.unlockMask);
		assertEquals(10000000, game.profileRecords[0][1]);
	}

	@Test
	public void e_pauseMenuOpensWithTheLeftSoftKeyResumesAndQuits() throws Exception {
		Phone.press(Phone.DOWN);
		press(Phone.FIRE, 2);
		// Menu 39 leads to the table; loading ends at loadingStep 24, and then FIRE sits down
		// (state 16).
		assertEquals(39, row());
		Phone.press(Phone.FIRE);
		Phone.waitForState(13);
		Phone.waitFor("the loading", new Phone.Condition() {
			public boolean holds() {
				return game.loadingStep == 24;
			}
		});
		Phone.press(Phone.FIRE);
		Phone.waitForState(16);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(57, row());
		// The pause menu, 57, locks the game, and FIRE resumes and unlocks it.
		assertTrue(game.locked);
		Phone.press(Phone.FIRE);
		assertFalse(game.locked);
		assertEquals(4, GameScreen.leftSoftLabel);
		Phone.press(Phone.LEFT_SOFT);
		press(Phone.UP, 2);
		Phone.press(Phone.FIRE);
		// Two UP presses in the pause menu reach quitting, screen 40; DOWN and FIRE then return to
		// the main menu.
		assertEquals(40, game.screenId);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitForState(9);
	}

	@Test
	public void f_exitQuestionNoGoesBackYesEndsTheMidlet() throws Exception {
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		// The quit row opens screen -1, and FIRE on the first answer goes back to screen 0. DOWN
		// and FIRE end the MIDlet (state 20), so this test must run last.
		assertEquals(-1, game.screenId);
		Phone.press(Phone.FIRE);
		assertEquals(0, game.screenId);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitForState(20);
	}
}
