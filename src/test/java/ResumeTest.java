import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Save and resume: a quick-play game quit from the pause menu is offered again after a restart. */
public class ResumeTest {
	static GameScreen game;

	/** Waits for the table to load and answers "press a key". */
	static void sitDown() throws Exception {
		Phone.waitForState(13);
		Phone.waitFor("the loading", new Phone.Condition() {
			public boolean holds() {
				return game.loadingStep == 24;
			}
		});
		Phone.press(Phone.FIRE);
		Phone.waitForState(16);
	}

	/** Each seat's player and its stack at the start of the hand, then the number of hands played. */
	static String table() {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < 9; i++) {
			Inventory p = game.table.seats[i];
			// Chips plus what was paid this hand give the stack at the hand's start, so the saved
			// and resumed tables compare.
			s.append(p == null ? "-" : p.characterId + ":" + (p.chips + p.paid)).append(' ');
		}
		return s.append(game.table.handsPlayed).toString();
	}

	@Test
	public void aQuickPlayGameQuitFromThePauseMenuGoesOnAfterARestart() throws Exception {
		game = Phone.toMainMenu();
		for (int i = 0; i < 3; i++) {
			Phone.press(Phone.FIRE);
		}
		sitDown();
		// At most a minute to play two hands.
		long end = System.currentTimeMillis() + 60000;
		while (game.table.handsPlayed < 2 && System.currentTimeMillis() < end) {
			Phone.press(Phone.DOWN);
			Phone.press('5');
			Phone.press(Phone.RIGHT_SOFT);
		}
		Phone.press(Phone.LEFT_SOFT);
		// Taken in the pause menu, before quitting, to compare after the resume.
		String before = table();
		assertTrue(before, game.table.handsPlayed >= 2);
		for (int i = 0; i < 3; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.waitForState(9);

		game = Phone.restart();
		Phone.press(Phone.FIRE);
		// The first entry now asks question 249 before it starts anything.
		assertEquals(249, GameScreen.questionTextId);
		Phone.press(Phone.FIRE);
		sitDown();
		// Same players, stacks and hands played as when the game was quit.
		assertEquals(before, table());
	}
}
