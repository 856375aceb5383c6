import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A quick-play tournament won from the main menu opens the next place on the map, kept in the record. */
public class QuickPlayWinTest {
	@Test
	public void aWinOpensTheNextPlace() throws Exception {
		GameScreen game = Phone.toQuickPlayTable(false);
		// Bits 8-10 start set; the win adds bit 11, taking 0x700 to 0xf00.
		assertEquals(0x700, GameScreen.unlockMask & 0x7f00);
		assertEquals(1, game.table.gameType);
		// Seats 1..8 are kept at 10 chips, so the player's all-ins win.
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
		// The bit is read back from the record store.
		assertEquals(0xf00, GameScreen.unlockMask & 0x7f00);
	}
}
