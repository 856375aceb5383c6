/*
 * Starts the game, answers the sound question with UP and FIRE to turn sound on, passes the title,
 * and checks that the main menu opens at row 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void logoSoundQuestionAndTitleLeadToTheMainMenu() throws Exception {
		GameScreen game = Phone.start();
		Phone.waitForState(5);
		assertFalse(game.soundOn);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.waitForState(7);
		assertTrue(game.soundOn);
		Phone.press(Phone.FIRE);
		Phone.waitForState(9);
		assertEquals(0, game.menuStack[game.stackDepth]);
		assertEquals(0, game.selectedIndex);
	}
}
