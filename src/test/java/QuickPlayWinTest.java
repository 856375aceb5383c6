import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A quick-play tournament won from the main menu opens the next place on the map, kept in the record. */
public class QuickPlayWinTest {
	@Test
	public void aWinOpensTheNextPlace() throws Exception {
		final GameScreen game = Phone.toMainMenu();
		assertEquals(0x700, GameScreen.unlockMask & 0x7f00);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the loading", new Phone.Condition() {
			public boolean holds() {
				return BaseCanvas.currentState == 13 && game.stateTransitTime == 24;
			}
		});
		Phone.press(Phone.FIRE);
		Phone.waitForState(16);
		assertEquals(1, game.table.side);
		Phone.playAllIn(game, 1, 8);
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitForState(9);
		assertEquals(39, game.menuStack[game.stackDepth]);
		assertTrue(GameScreen.messageShown);
		assertEquals(0xf00, GameScreen.unlockMask & 0x7f00);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, game.menuStack[game.stackDepth]);
		Phone.restart();
		assertEquals(0xf00, GameScreen.unlockMask & 0x7f00);
	}
}
