import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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

	/** Answers "press a key" once the duel is loaded; the opponent is the one the series picked, its intro icon loaded. */
	static void startDuel() throws Exception {
		Phone.waitFor("the loaded duel", new Phone.Condition() {
			public boolean holds() {
				return BaseCanvas.currentState == 13 && game.loadingStep == 24;
			}
		});
		Phone.press(Phone.FIRE);
		Phone.waitForState(16);
		// Seat 1 must hold the opponent the series picked at duelIndex.
		assertEquals(game.spriteIds[game.duelIndex], game.table.seats[1].characterId);
		assertNotNull(GameScreen.playerSprites[game.spriteIds[game.duelIndex]]);
	}

	/** Plays the duel to its end, the poor seat kept at 10 chips; then leaves the statistics. */
	static void playDuel(int poorSeat) throws Exception {
		// Only poorSeat is capped at 10 chips: seat 1 lets the player win, and seat 0 lets the
		// player lose.
		Phone.playAllIn(game, poorSeat, poorSeat);
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.LEFT_SOFT);
	}

	@Test
	public void a_aWinLeadsToTheNextOpponent() throws Exception {
		Phone.press(Phone.FIRE);
		startDuel();
		playDuel(1);
		startDuel();
		// A win loads the next duel, with index 1.
		assertEquals(1, game.duelIndex);
		assertEquals(39, row());
	}

	@Test
	public void b_aLossEndsTheSeries() throws Exception {
		// Continues the second duel that a_aWinLeadsToTheNextOpponent leaves open.
		playDuel(0);
		Phone.waitForState(9);
		assertEquals(3, row());
		// A loss leaves duelIndex where it was.
		assertEquals(1, game.duelIndex);
	}

	@Test
	public void c_theLastWinShowsTheTrophy() throws Exception {
		Phone.press(Phone.FIRE);
		startDuel();
		// Index 7 makes this win the last of the series.
		game.duelIndex = 7;
		playDuel(1);
		Phone.waitForState(9);
		assertEquals(89, row());
		Phone.press(Phone.LEFT_SOFT);
		// From the trophy row 89, LEFT_SOFT goes on to row 73, and then to state 21.
		assertEquals(73, row());
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitForState(21);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForState(9);
		assertEquals(0, row());
	}
}
