import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The series of heads-up duels of main menu row 3, played with the keys; the tests run in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TournamentTest {
	static GameScreen game;

	@BeforeClass
	public static void toTheTournamentMenu() throws Exception {
		game = Phone.toMainMenu();
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
	}

	static int row() {
		return game.menuStack[game.stackDepth];
	}

	/** Answers "press a key" once the duel is loaded; the opponent is the one the series picked. */
	static void startDuel() throws Exception {
		Phone.waitFor("the loaded duel", new Phone.Condition() {
			public boolean holds() {
				return BaseCanvas.currentState == 13 && game.stateTransitTime == 24;
			}
		});
		Phone.press(Phone.FIRE);
		Phone.waitForState(16);
		assertEquals(game.spriteIds[game.comboCount], game.table.seats[1].characterId);
	}

	/** Goes all-in (or calls an all-in) until the duel ends, the poor seat kept at 10 chips; then leaves the statistics. */
	static void playDuel(int poorSeat) throws Exception {
		while (BaseCanvas.currentState == 16) {
			if (game.hidden && game.mode2 == 1) {
				Phone.press(Phone.RIGHT_SOFT);
			} else if (game.mode2 == 18) {
				Phone.press(Phone.LEFT_SOFT);
			} else if (game.mode2 == 8 && game.table.currentSeat == 0 && game.pendingKind == -1) {
				game.table.seats[poorSeat].chips = Math.min(game.table.seats[poorSeat].chips, 10);
				if (game.actionType == 2) {
					Phone.press(Phone.UP);
					Phone.press(Phone.FIRE);
				} else if (game.actionType == 0) {
					Phone.press(game.activeCard.actions[0] != 6 ? Phone.UP : Phone.LEFT);
				}
			} else if (game.mode2 >= 12) {
				Phone.press(Phone.FIRE);
			} else {
				Thread.sleep(50);
			}
		}
		Phone.waitForState(22);
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.LEFT_SOFT);
	}

	@Test
	public void a_aWinLeadsToTheNextOpponent() throws Exception {
		Phone.press(Phone.FIRE);
		startDuel();
		playDuel(1);
		startDuel();
		assertEquals(1, game.comboCount);
		assertEquals(39, row());
	}

	@Test
	public void b_aLossEndsTheSeries() throws Exception {
		playDuel(0);
		Phone.waitForState(9);
		assertEquals(3, row());
		assertEquals(1, game.comboCount);
	}

	@Test
	public void c_theLastWinShowsTheTrophy() throws Exception {
		Phone.press(Phone.FIRE);
		startDuel();
		game.comboCount = 7;
		playDuel(1);
		Phone.waitForState(9);
		assertEquals(89, row());
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(0, row());
	}
}
