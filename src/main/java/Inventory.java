/**
 * A seat at the poker table and the player in it (the human, or a computer
 * opponent that decides in act()).
 */
public final class Inventory {
	// "/1" entry 0 and the starting-hand table (loaded by GameScreen)
	public static byte[] blob;
	public static int cellSize, offsetX, offsetY;
	public static int[][] scaleTable;
	/** Named opponents 0..10: looseness, aggression, bluffing, calling (0..100) ("/12" entry 0). */
	public static int[][] characterProfiles;

	public String name;
	public int slot;
	public int chips;
	/** Chips put in during the current betting round. */
	public int roundBet;
	/** Chips the current action puts in. */
	public int amount;
	/** 0 bet, 1 raise, 2 call, 3 check, 4 fold, 5 all-in, 6 none. */
	public byte lastAction = 6;
	/** Actions offered on this turn: [0] bet/raise (0, 1) or 6, [1] call/check (2, 3), [2] fold (4). */
	public byte[] actions = new byte[3];
	public Item[] hand = new Item[2];
	public int status;
	/** 0..10 named opponents, 11/12 other opponents, 13 the human. */
	public int characterId;
	/** Name of an unnamed opponent (index in "/12" entry 8). */
	public int nameIndex;
	/** Playing style 0 tight-passive, 1 tight-aggressive, 2 loose-passive, 3 loose-aggressive. */
	public int style;
	/** Tilt after heavy losses, 0..5. */
	public int mood;
	public byte spriteId = -1;
	public int variantX, variantY;
	public int lookCode;
	public Object owner;
	public int timer;
	public int shownChips;

	PokerTable table;
	int pose;
	int paid;
	int won;
	int start;
	boolean toAct;
	int betSeen;

	public Inventory(byte characterId, PokerTable table, int seat) {
		this.characterId = characterId;
		this.table = table;
		slot = seat;
	}

	public boolean isComputer() {
		// characterId 13 is the human; every other id is a computer player.
		return characterId != 13;
	}

	public boolean isFolded() {
		// Also true for a player who was dealt no cards this hand.
		return hand[0] == null || table.folded[slot];
	}

	public boolean isWinner() {
		return won > 0;
	}

	/** Clears the pose shown at the table. */
	public void reset() {
		pose = 0;
		timer = 0;
		shownChips = chips;
	}

	public void setPose(int p) {
		pose = p;
		timer = 0;
	}

	public void setState(int p) {
		setPose(p);
	}

	public void clearFlag(int p) {
		setPose(p);
	}

	public void update() {
		if (pose != 0) {
			timer++;
		}
		shownChips = chips;
	}

	public boolean isExpired() {
		return pose != 0 && timer > 1;
	}

	public boolean hasChips() {
		return chips > 0;
	}

	public boolean hasPose() {
		return pose != 0;
	}

	public int getChips() {
		return chips;
	}

	/** An opponent (busted players have left the table). */
	public boolean isOpponent() {
		return characterId != 13;
	}

	/**
	 * Decides the computer's action (lastAction, amount) among the offered ones:
	 * hand strength (starting-hand table before the flop, chance to win against
	 * the players left after it), pot odds, position, style, mood and skill.
	 */
	public void act() {
		PokerTable t = table;
		int toCall = t.currentBet - roundBet;
		// call is capped at the stack, so a short stack can only call all-in.
		int call = toCall < chips ? toCall : chips;
		int[] p = t.profile(this);
		int skill = t.skill(this);
		int opponents = t.activeCount - 1;
		int bb = t.bigBlind;
		boolean late = t.playersAfter(slot) <= 1;
		// The random error shrinks with skill: skill 100 gives ±1 and skill 0 gives ±11 on the
		// percent scale, times 8 in per mille after the flop.
		int noise = (110 - skill) / 10;
		int choice;
		int raiseTo = 0;
		boolean bluff = false;
		if (t.phase <= 2) {
			int v = PokerTable.startingValue(hand[0], hand[1]) + BaseCanvas.randomInt(-noise, noise + 1);
			// The hand strength needed to play rises with each bet already made and with more
			// opponents. It falls in late position, with a cheap call, or when the call would
			// commit half the stack.
			int play = 62 - p[0] / 5 + 4 * t.betCount - (late ? 3 : 0) + (opponents > 7 ? 4 : opponents - 3);
			if (toCall * 4 <= t.pot) {
				play -= 6;
			}
			if (call * 2 >= chips) {
				play += 6;
			}
			int raise = play + 10 - p[1] / 10 + 4 * t.betCount;
			// At 12 big blinds or less the player pushes the whole stack or folds.
			if (chips <= 12 * bb) {
				choice = v >= play - 2 ? 2 : 0;
				raiseTo = chips + roundBet;
			} else if (v >= raise && BaseCanvas.randomInt(0, 100) < 40 + p[1] / 2) {
				choice = 2;
				// An opening raise is 3 big blinds plus 1 per caller; a re-raise triples the
				// current bet.
				raiseTo = t.betCount == 0 ? (3 + callers()) * bb : 3 * t.currentBet;
			} else if (v >= play) {
				choice = 1;
			} else if (t.betCount == 0 && late && BaseCanvas.randomInt(0, 100) < p[2] / 2
					+ ((PokerTable.flagsOf(characterId) & 2) != 0 ? 20 : 0)) {
				choice = 2;
				raiseTo = 5 * bb / 2;
				bluff = true;
			} else {
				choice = 0;
			}
		} else {
			int nb = 0;
			while (nb < 5 && t.board[nb] != null) {
				nb++;
			}
			int eq = PokerTable.equity(hand, t.board, nb, opponents > 8 ? 8 : opponents, 40 + skill)
					+ BaseCanvas.randomInt(-noise * 8, noise * 8 + 1);
			// average is the equity of a random hand: with 2 opponents it is 333, and eq 666 then
			// gives strength 50 while eq 1000 gives 100.
			int average = 1000 / (opponents + 1);
			int strength = (eq - average) * 100 / (1000 - average);
			if (toCall == 0) {
				if (strength >= 30 - p[1] / 5) {
					boolean trap = (PokerTable.flagsOf(characterId) & 1) != 0 && eq > 850 && BaseCanvas.randomInt(0, 100) < 40;
					choice = trap ? 0 : 2;
					raiseTo = t.pot * (50 + BaseCanvas.randomInt(0, 26)) / 100;
				} else if (BaseCanvas.randomInt(0, 100) < p[2] / opponents) {
					choice = 2;
					raiseTo = t.pot / 2;
					bluff = true;
				} else {
					choice = 0;
				}
			} else {
				// Pot odds in per mille: a 50 call into a pot of 150 needs 250.
				int odds = call * 1000 / (t.pot + call);
				int margin = 60 - p[3] / 2 - (t.phase < 5 ? 15 : 0) - (100 - skill) / 5;
				if (strength >= 60 - p[1] / 5 && BaseCanvas.randomInt(0, 100) < 30 + p[1] / 2) {
					choice = 2;
					raiseTo = t.currentBet + (t.pot + call) * 3 / 4;
				} else if (eq >= odds + margin) {
					choice = 1;
				} else if (opponents == 1 && BaseCanvas.randomInt(0, 100) < p[2] / 6) {
					choice = 2;
					raiseTo = 0;
					bluff = true;
				} else {
					choice = 0;
				}
			}
		}
		// When betting is not offered, a value raise becomes a call and a bluff gives up.
		if (choice == 2 && actions[0] == 6) {
			choice = bluff ? 0 : 1;
		}
		if (choice == 2) {
			int step = t.smallBlind;
			int min = toCall + t.minRaise;
			int a = raiseTo - roundBet;
			if (a < min) {
				a = min;
			}
			// Rounded up to a multiple of the small blind (step 10: 73 becomes 80). Three quarters
			// of the stack or more goes all in.
			a = (a + step - 1) / step * step;
			if (a >= chips * 3 / 4) {
				a = chips;
			}
			amount = a;
			lastAction = (byte) (a >= chips ? 5 : t.currentBet == 0 ? 0 : 1);
		} else if (choice == 1 || toCall == 0) {
			amount = call;
			lastAction = (byte) (toCall == 0 ? 3 : 2);
		} else {
			amount = 0;
			lastAction = 4;
		}
	}

	/** Players who called the big blind before the flop. */
	private int callers() {
		int n = 0;
		for (int i = 0; i < 9; i++) {
			Inventory s = table.seats[i];
			// Counts live seats other than this one and the big blind that have at least matched
			// the big blind.
			if (s != null && s != this && i != table.bbSeat && !table.folded[i] && s.roundBet >= table.bigBlind) {
				n++;
			}
		}
		return n;
	}
}
