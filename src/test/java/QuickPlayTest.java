/*
 * Plays one cash-game hand through key presses. It skips other seats' turns with the right soft
 * key, raises with the amount selector and folds afterwards, then checks the raise amount, that no
 * chips were lost, and the game statistics.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Quick play as a player starts it: main menu, a cash game, a hand raised with the amount selector, then folded. */
public class QuickPlayTest {
	static GameScreen game;

	static boolean myTurn() {
		// It is the player's turn only when its controls are shown and no other action is pending.
		return game.playState == 8 && game.table.currentPlayer() == game.player && game.actionType == 0
				&& game.pendingKind == -1 && GameScreen.controlsShown;
	}

	static int chipsOnTheTable() {
		int sum = game.table.pot;
		for (int i = 0; i < 9; i++) {
			sum += game.table.seats[i] != null ? game.table.seats[i].chips : 0;
		}
		return sum;
	}

	@Test
	public void aHandFromTheMainMenuToItsEnd() throws Exception {
		game = Phone.toQuickPlayTable(true);
		PokerTable t = game.table;
		Inventory me = game.player;
		int total = chipsOnTheTable();
		for (int i = 0; i < 300 && !myTurn(); i++) {
			Phone.press(game.playState == 18 ? Phone.FIRE : Phone.RIGHT_SOFT);
		}
		// Two RIGHT presses add one small blind to this minimum, giving the raise amount.
		int min = t.currentBet - me.roundBet + t.minRaise;
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the raise", new Phone.Condition() {
			public boolean holds() {
				return game.playState == 9;
			}
		});
		assertEquals(1, me.lastAction);
		assertEquals(min + t.smallBlind, me.amount);
		assertEquals(t.currentBet, me.roundBet);
		for (int i = 0; i < 300 && t.handsPlayed == 0; i++) {
			if (game.actionType == 3) {
				Phone.press(Phone.UP);
				Phone.press(Phone.FIRE);
			} else {
				Phone.press(myTurn() ? Phone.DOWN : Phone.RIGHT_SOFT);
			}
		}
		Phone.waitFor("the next hand", new Phone.Condition() {
			public boolean holds() {
				return game.playState == 2;
			}
		});
		// The pot plus all stacks must equal the total at the start.
		assertEquals(total, chipsOnTheTable());
		assertEquals(2, game.gameStats[0]);
		assertEquals(1, game.gameStats[4]);
	}
}
