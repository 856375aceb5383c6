/*
 * Checks hand ranking, raise limits, side pots and computer play on PokerTable objects built
 * directly, using the options of a quick cash game reached once by key presses. The table helper
 * seats players with given stacks and starts the pre-flop betting. The cards helper parses card
 * strings, and act runs one turn between beginTurn and endTurn, so each test drives the betting
 * itself.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules a hand rests on, on tables set up as a quick cash game sets them up (blinds 10/20). */
public class PokerRulesTest {
	static GameScreen game;

	@BeforeClass
	public static void toACashTable() throws Exception {
		game = Phone.toQuickPlayTable(true);
		// The left soft key opens the pause menu, which locks the running game.
		Phone.press(Phone.LEFT_SOFT);
	}

	/** Players in seats 0, 1, 2... with these stacks; seat 0 deals, the pre-flop betting begins. */
	static PokerTable table(int[] stacks) {
		PokerTable t = new PokerTable(game.gameOptions);
		// plan holds six ints per seat for nine seats. For seats 1 to 8 it gets 11 where a player
		// is wanted and -1 for an empty seat, with 1000 at offset 5; three stacks, for example,
		// fill seats 1 and 2.
		int[] plan = new int[54];
		t.planSeats(plan);
		for (int i = 1; i < 9; i++) {
			plan[i * 6] = i < stacks.length ? 11 : -1;
			plan[i * 6 + 5] = 1000;
		}
		t.setupSlots(new Inventory((byte) 13, t, 0), plan, 0);
		for (int i = 0; i < stacks.length; i++) {
			t.seats[i].chips = stacks[i];
		}
		// The dealer is set to the last filled seat before reset, so with three stacks it is seat
		// 2.
		t.dealerSeat = (byte) (stacks.length - 1);
		t.reset();
		t.finishIntro();
		t.resetTurn();
		return t;
	}

	/** Cards such as "As Td 2c": rank 2..9, T, J, Q, K, A and suit s, h, d, c. */
	static Item[] cards(String s) {
		// Each card takes three characters and the last has no trailing space, so "As Td 2c" (8
		// characters) gives (8+1)/3 = 3 cards. The rank index runs 0 to 12 and the suit 1 to 4.
		Item[] c = new Item[(s.length() + 1) / 3];
		for (int i = 0; i < c.length; i++) {
			c[i] = new Item("23456789TJQKA".indexOf(s.charAt(i * 3)), "shdc".indexOf(s.charAt(i * 3 + 1)) + 1);
		}
		return c;
	}

	static int value(String s) {
		return PokerTable.evaluate(cards(s), 7);
	}

	/** The next seat to act puts in amount with action (0 bet, 1 raise, 2 call, 3 check, 4 fold, 5 all-in). */
	static Inventory act(PokerTable t, int action, int amount) {
		t.beginTurn();
		Inventory p = t.currentPlayer();
		p.lastAction = (byte) action;
		p.amount = amount;
		t.endTurn();
		return p;
	}

	@Test
	public void handsRankInTenCategoriesThenByKickersAndTie() {
		String[] hands = { "2s 5h 7d 9c Jh Kd 3c", "2s 2h 7d 9c Jh Kd 3c", "2s 2h 7d 7c Jh Kd 3c", "2s 2h 2d 9c Jh Kd 3c",
				"As 2h 3d 4c 5h Kd 9c", "2s 5s 7s 9s Js Kd 3c", "2s 2h 2d 9c 9h Kd 3c", "2s 2h 2d 2c Jh Kd 3c",
				"9s Ts Js Qs Ks 2d 3c", "Ts Js Qs Ks As 2d 3c" };
		for (int i = 0; i < 10; i++) {
			// The bits from 20 up hold the category, 1 to 10, and each category must beat the one
			// before.
			assertEquals(hands[i], i + 1, value(hands[i]) >> 20);
			assertTrue(hands[i], i == 0 || value(hands[i]) > value(hands[i - 1]));
		}
		// Kickers decide within one pair and two pair, a six-high straight beats the ace-low one,
		// and suits alone never break a tie.
		assertTrue(value("As Ah Kd 9c 5h 3d 2c") > value("As Ah Qd Jc 9h 3d 2c"));
		assertTrue(value("As Ah Kd Kc 5h 4d 2c") > value("As Ah Qd Qc Jh 3d 2c"));
		assertTrue(value("6s 2h 3d 4c 5h Kd 9c") > value("As 2h 3d 4c 5h Kd 9c"));
		assertEquals(value("As Kh Qd Jc 9h 3d 2c"), value("Ah Kd Qc Js 9d 4c 2d"));
		Item[] five = PokerTable.bestFive(cards("3c Ad Kh Ac Kd Ks 2h"), 7);
		// Kings full of aces lists the three kings (value 11) first, then the two aces (12).
		assertEquals("11 11 11 12 12", five[0].value + " " + five[1].value + " " + five[2].value + " " + five[3].value
				+ " " + five[4].value);
	}

	@Test
	public void aRaiseIsAtLeastTheLastOneAndAShortAllInDoesNotReopenTheBetting() {
		PokerTable t = table(new int[] { 1000, 1000, 1000 });
		act(t, 1, 30);
		// A raise of 30 makes the bet 40 and one of 90 makes it 100. The next seat's lowest raise
		// is its call plus minRaise, 140.
		assertEquals(40, t.currentBet);
		act(t, 1, 90);
		assertEquals(100, t.currentBet);
		t.beginTurn();
		Inventory p = t.currentPlayer();
		assertEquals(140, t.currentBet - p.roundBet + t.minRaise);

		// The third seat's all-in of 110 lifts the bet only to 130, less than a full raise, so
		// seat 0 is offered 6 and call (2), not a raise.
		t = table(new int[] { 1000, 1000, 130 });
		act(t, 1, 100);
		act(t, 2, 90);
		act(t, 5, 110);
		assertEquals(130, t.currentBet);
		t.beginTurn();
		p = t.currentPlayer();
		assertEquals(t.seats[0], p);
		assertEquals(6, p.actions[0]);
		assertEquals(2, p.actions[1]);
	}

	@Test
	public void sidePotsGoToTheBestHandsAmongThoseInThemAndTiesSplit() {
		// Seat 1 is all-in for 10 and seats 0 and 2 for 300, seat 2 keeping 200 of 500. Seat 1's
		// aces win the main pot, 3 × 10 = 30, and the kings of seats 0 and 2 tie for the 580 side
		// pot, 290 each, so seat 2 ends with 200 + 290 = 490.
		PokerTable t = table(new int[] { 300, 10, 500 });
		act(t, 5, 300);
		act(t, 5, 480);
		assertEquals(200, t.seats[2].chips);
		assertEquals(3, t.activeCount);
		while (t.phase < 6) {
			t.advanceRound();
		}
		Item[] c = cards("Ks Kh As Ah Kd Kc 2c 5h 7d 9c Jd");
		for (int i = 0; i < 3; i++) {
			t.seats[i].hand[0] = c[i * 2];
			t.seats[i].hand[1] = c[i * 2 + 1];
		}
		System.arraycopy(c, 6, t.board, 0, 5);
		t.resolveHand();
		assertEquals(290, t.seats[0].chips);
		assertEquals(30, t.seats[1].chips);
		assertEquals(490, t.seats[2].chips);
	}

	@Test
	public void computerPlayersChooseOfferedActionsWithAmountsWithinTheLimits() {
		PokerTable t = table(new int[] { 3000, 2000, 1000, 500, 200 });
		for (int hand = 0; hand < 20 && t.phase > 0; hand++) {
			while (t.activeCount > 1 && t.phase < 6) {
				while (t.canContinue()) {
					t.beginTurn();
					Inventory p = t.currentPlayer();
					// The only human seat always calls, while computer seats choose; each action
					// must be an offered one, or all-in when actions[0] is not 6.
					int call = Math.min(t.currentBet - p.roundBet, p.chips);
					if (p.isComputer()) {
						p.act();
					} else {
						p.lastAction = p.actions[1];
						p.amount = call;
					}
					int a = p.lastAction;
					assertTrue(a == p.actions[0] || a == p.actions[1] || a == p.actions[2] || a == 5 && p.actions[0] != 6);
					// A bet or raise must reach the minimum raise and stay below the stack. The
					// amount must equal the stack for all-in, the call for a call, and 0 for check
					// or fold.
					assertTrue(a > 1 || p.amount >= t.currentBet - p.roundBet + t.minRaise && p.amount < p.chips);
					assertEquals(a == 5 ? p.chips : a == 2 ? call : a > 2 ? 0 : p.amount, p.amount);
					t.endTurn();
				}
				if (t.activeCount > 1) {
					t.advanceRound();
					t.resetTurn();
				}
			}
			t.resolveHand();
			t.finishHand();
			int sum = 0;
			for (int i = 0; i < 9; i++) {
				sum += t.seats[i] != null ? t.seats[i].chips : 0;
			}
			// After every hand the stacks must still add up to 3000 + 2000 + 1000 + 500 + 200 =
			// 6700.
			assertEquals(6700, sum);
			t.tick();
			t.reset();
		}
	}
}
