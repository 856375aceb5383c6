import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The poker table: seats, button, blinds, deck, betting rounds, showdown and
 * the tournament around the table (no-limit Texas Hold'em).
 *
 * Set-up entry ("/13", tableSetup), bytes: [0] players at the table, human
 * included (2..9); [1] starting stack in big blinds; [2] first blind level
 * (index into smallBlinds); [3] hands per blind level (0 = blinds never rise);
 * [4] spread of the opponents' stacks in percent; [5] most named opponents.
 * Opponent data ("/12"): see the resource files.
 */
public final class PokerTable {
	// data of "/12" and "/13"
	public static byte[] tableSetup;
	public static byte[][] styleProfiles;
	public static int[] smallBlinds;
	public static byte[] flags, characterSkills, weights, tiers, names, ranks;

	// saved with the game: blind level; tournament chips, players at the other tables, tables
	public static int level;
	/**
	 * [0] chips in the whole tournament, [1] players at the other tables, [2] tables still
	 * running; filled in setupSlots() and tick().
	 */
	public static int[] totals = new int[9];

	// standings and event log of the information panel
	public static int[] order = new int[9];
	public static int[] log = new int[16];
	public static int logCount;

	/** Seat positions (x, y). */
	public static final int[] seatPositions = { 120, 258, 26, 222, 20, 160, 30, 98, 88, 62, 152, 62, 210, 98, 220, 160, 214, 222 };
	/** Offset (x, y) from a seat to its bet. */
	public static final int[] betOffsets = { 0, 7, 32, -14, 36, 0, 30, 16, 14, 28, -14, 28, -30, 16, -36, 0, -32, -14 };
	/** Per seat: turn marker x, y and the draw flags of the character. */
	public static final int[] turnMarkers = { 120, 236, 0, 26, 182, 0, 20, 120, 0, 30, 58, 0, 88, 22, 0, 152, 22, 1, 210, 58, 1, 220, 120, 1, 214, 182, 1 };

	/**
	 * Starting hands: chance in percent to win against one random hand.
	 * Pairs [r][r], suited [high][low], offsuit [low][high]; 0 = deuce .. 12 = ace.
	 */
	public static final int[][] startingHandChances = {
			{ 50, 32, 33, 35, 34, 34, 37, 39, 42, 44, 47, 51, 55 },
			{ 36, 53, 35, 36, 36, 37, 37, 40, 43, 45, 48, 51, 56 },
			{ 37, 38, 57, 38, 38, 39, 40, 41, 44, 47, 49, 53, 56 },
			{ 38, 40, 41, 60, 40, 41, 41, 43, 44, 47, 50, 53, 58 },
			{ 38, 39, 41, 43, 63, 42, 44, 45, 46, 48, 51, 54, 58 },
			{ 38, 40, 42, 43, 45, 66, 45, 46, 48, 50, 52, 55, 59 },
			{ 40, 41, 43, 45, 46, 48, 69, 48, 49, 51, 54, 56, 60 },
			{ 42, 43, 44, 46, 47, 50, 51, 72, 52, 53, 55, 58, 60 },
			{ 45, 46, 46, 47, 49, 51, 52, 54, 75, 55, 57, 60, 63 },
			{ 47, 48, 49, 50, 51, 52, 54, 55, 57, 77, 58, 61, 63 },
			{ 50, 51, 52, 53, 54, 54, 56, 58, 60, 61, 80, 62, 65 },
			{ 53, 54, 55, 56, 57, 57, 58, 60, 62, 62, 63, 83, 65 },
			{ 58, 58, 59, 60, 60, 61, 62, 63, 65, 65, 66, 67, 85 } };

	public Inventory[] seats = new Inventory[9];
	/** Community cards dealt so far. */
	public Item[] board = new Item[5];
	/** 0 no hand, 1 dealing, 2 pre-flop, 3 flop, 4 turn, 5 river, 6 showdown. */
	public int phase;
	public byte dealerSeat, currentSeat;
	public int handsPlayed;
	/** Hands begun at the current blind level. */
	public int handNumber;
	/** Bets and raises in the current betting round. */
	public int betCount;
	public int lastRaiser = -1;
	public boolean[] folded = new boolean[9];
	/** Contribution layers of the pot (amount, bit mask of contributors), kept for a saved game. */
	public int[] sidePots = new int[4], sidePotOwners = new int[4];
	public byte[] seatSprites = new byte[9], seatVariantX = new byte[9], seatVariantY = new byte[9];
	public int pot, currentBet, minRaise, maxRaise, smallBlind, bigBlind;
	public int activeCount, pendingCount, playersLeft;
	/** Raises and re-raises before the flop. */
	public int preflopRaises, preflopReraises;
	/** Hole cards dealt so far. */
	public int cardsDealt;
	public boolean skipping, versusMode, humanCardsHidden, overlayHidden, iconsHidden, modified;
	public int mode, gameType;
	public byte tableCount;
	public int kind = 1, turnMarkerX, turnMarkerY;
	public byte venue;
	public Object extras, cache;
	/** Big blind (text tag %B). */
	public int textBigBlind;
	public String message;
	public Image bannerImage;

	private static final byte[] HEADS_UP_SETUP = { 2, 50, 1, 10, 0, 1 };
	/**
	 * Seats used per player count: bit i set means seat i is used, and seat 0 always is. For 2
	 * players, 0x003 uses seats 0 and 1.
	 */
	private static final int[] LAYOUTS = { 0, 0, 0x003, 0x103, 0x113, 0x14B, 0x15B, 0x1B7, 0x1EF, 0x1FF };
	private static final String[] HAND_NAMES = { "Quinte flush royale", "Quinte flush", "Carr\u00e9", "Full", "Couleur", "Quinte", "Brelan", "Double paire", "Paire", "Carte haute" };
	private static final Item[] ALL = new Item[52];
	/** Opponent names and card ranks, the words of "/12" entries 8 and 9 (GameScreen.initItemTables). */
	static String[] nameList, rankList;

	static {
		for (int i = 0; i < 52; i++) {
			// Card i has rank i >> 2 (0 deuce .. 12 ace) and suit (i & 3) + 1 in 1..4; 51 is the
			// ace of suit 4.
			ALL[i] = new Item(i >> 2, (i & 3) + 1);
		}
	}

	private int[] options;
	private byte[] setup;
	private int perLevel;
	private Item[] deck = new Item[52];
	private int deckPos;
	int sbSeat, bbSeat;
	private int turnPos;
	private boolean begun, turning, changed, dealing;
	private int[] dealOrder = new int[18];
	private int dealTotal, dealTime;
	private Inventory[] known = new Inventory[9];
	private boolean[] usedCharacters = new boolean[11];
	private Inventory human;
	private String[] lines = new String[20];
	private String[] lineNames = new String[20], lineTitles = new String[20];
	private int[] lineValues = new int[20];
	private Item[][] lineCards = new Item[20][];
	private int lineCount, lineIndex;
	private String textName, textTitle;
	private int textValue;
	private int[] outroChips = new int[9];
	private int outroKind, outroTime, outroLength;

	public PokerTable(int[] options) {
		this.options = options;
		venue = (byte) options[0];
		mode = options[4];
		// Heads-up mode is always played as a tournament on its own set-up.
		gameType = mode == 2 ? 1 : options[5];
		tableCount = (byte) (options[8] > 1 ? options[8] : 1);
		setup = mode == 2 ? HEADS_UP_SETUP : tableSetup;
		perLevel = setup[3];
		if (mode == 0 && options[3] == 1) {
			// Halves the hands per level, rounding up: 5 becomes 3.
			perLevel = (perLevel + 1) / 2;
		}
		versusMode = mode == 2;
		// level, totals and the log are static, so a new table starts them over.
		level = 0;
		for (int i = 0; i < 9; i++) {
			totals[i] = 0;
			seatSprites[i] = -1;
		}
		logCount = 0;
	}

	// ------------------------------------------------------------------ set-up

	/**
	 * Plans the seats of a new table into plan (9 seats x 6 ints: character,
	 * name index, style, look variant x, look variant y, chips; character -1 = empty seat).
	 */
	public void planSeats(int[] plan) {
		// The player count is clamped to 2..9.
		int n = setup[0] < 2 ? 2 : setup[0] > 9 ? 9 : setup[0];
		for (int i = 0; i < 54; i++) {
			plan[i] = 0;
		}
		int[] pool = new int[11];
		int poolSize = 0;
		// Named opponents come only from characters whose tier is within options[12], and only
		// when options[13] is set.
		if (options[13] != 0) {
			for (int c = 0; c < 11; c++) {
				if (tiers[c] <= options[12]) {
					pool[poolSize++] = c;
				}
			}
		}
		int named = setup[5];
		int layout = LAYOUTS[n];
		int nameBase = BaseCanvas.randomInt(0, 100);
		int left = n - 1;
		for (int i = 0; i < 9; i++) {
			int k = i * 6;
			plan[k] = -1;
			if ((layout >> i & 1) == 0) {
				continue;
			}
			if (i == 0) {
				plan[k] = 13;
				plan[k + 5] = stackFor(true);
				continue;
			}
			// Each remaining seat gets a named opponent with chance named/left, which spreads them
			// over the seats. left counts down only while the pool is not empty.
			if (poolSize > 0 && BaseCanvas.randomInt(0, left--) < named) {
				int pick = BaseCanvas.randomInt(0, poolSize);
				plan[k] = pool[pick];
				pool[pick] = pool[--poolSize];
				plan[k + 2] = styleOf(profile(plan[k], 0, 0));
				named--;
			} else {
				plan[k] = BaseCanvas.randomInt(11, 13);
				// Names are 7 apart from a random start, wrapping at the end of the list, so seats
				// rarely share a name.
				plan[k + 1] = (nameBase + i * 7) % nameList.length;
				plan[k + 2] = pickStyle();
				// Look variants are 0..8 for character 11 and 0..5 for character 12.
				plan[k + 3] = BaseCanvas.randomInt(0, plan[k] == 11 ? 9 : 6);
			}
			plan[k + 5] = stackFor(false);
		}
	}

	/** Seats the human at seat 0 and the opponents of the plan, then deals the first hand. */
	public void setupSlots(Inventory human, int[] plan, int buyIn) {
		if (mode == 2) {
			// The opponent is the character in plan[0] when it is 0..10, else a random one. The
			// plan is rebuilt with the human at seat 0 and that opponent at seat 1.
			int c = plan[0] >= 0 && plan[0] <= 10 ? plan[0] : BaseCanvas.randomInt(0, 11);
			for (int i = 0; i < 54; i++) {
				plan[i] = 0;
			}
			for (int i = 2; i < 9; i++) {
				plan[i * 6] = -1;
			}
			plan[0] = 13;
			plan[5] = stackFor(true);
			plan[6] = c;
			plan[8] = styleOf(profile(c, 0, 0));
			plan[11] = stackFor(false);
		}
		for (int i = 0; i < 9; i++) {
			int k = i * 6;
			Inventory p = null;
			if (plan[k] == 13) {
				p = human;
				this.human = human;
				p.characterId = 13;
				p.spriteId = 13;
				p.variantX = -1;
			} else if (plan[k] >= 0) {
				p = new Inventory((byte) plan[k], this, i);
				p.nameIndex = plan[k + 1];
				p.style = plan[k + 2];
				p.spriteId = (byte) plan[k];
				p.variantX = plan[k] >= 11 ? plan[k + 3] : -1;
				p.variantY = plan[k + 4];
				if (plan[k] < 11) {
					usedCharacters[plan[k]] = true;
				}
			}
			if (p != null) {
				identify(p);
			}
			seats[i] = null;
			seatSprites[i] = -1;
			seatVariantX[i] = 0;
			seatVariantY[i] = 0;
			if (p != null) {
				p.chips = plan[k + 5];
				// In a cash game of mode 1 the human sits down with the buy-in instead of the
				// planned stack.
				if (i == 0 && mode == 1 && gameType == 0) {
					p.chips = buyIn;
				}
				p.lookCode = combinedCode((byte) (p.variantX < 0 ? 0 : p.variantX), (byte) p.variantY, p.spriteId);
				place(p, i);
			}
		}
		if (gameType == 1) {
			// Every table is taken to start full with the standard opponent stack.
			totals[0] = stackFor(false) * setup[0] * tableCount;
			totals[1] = (tableCount - 1) * setup[0];
			totals[2] = tableCount;
		}
		dealerSeat = (byte) BaseCanvas.randomInt(0, 9);
		// Moves the random button onto a seat with chips; startHand(false) then leaves it there.
		dealerSeat = (byte) nextSeat(dealerSeat, false);
		startHand(false);
	}

	/** Puts a player into a seat (the human after a rebuy). */
	public void place(Inventory p, int seat) {
		seats[seat] = p;
		// known is updated too, so sync() does not take the new player for a moved one.
		known[seat] = p;
		p.slot = seat;
		p.table = this;
		seatSprites[seat] = p.spriteId;
		seatVariantX[seat] = (byte) p.variantX;
		seatVariantY[seat] = (byte) p.variantY;
	}

	/** Resumes play after a rebuy. */
	public void restart() {
		startHand(true);
	}

	/** Next hand: busted players leave, the button moves, blinds, shuffle, deal. */
	public void reset() {
		for (int i = 0; i < 9; i++) {
			if (seats[i] != null && seats[i].chips <= 0) {
				seats[i] = null;
				seatSprites[i] = -1;
				seatVariantX[i] = 0;
				seatVariantY[i] = 0;
			}
			// known follows the seats, so sync() sees no moves.
			known[i] = seats[i];
		}
		if (seats[0] != null) {
			startHand(true);
		} else {
			// The human is busted: no hand is dealt until restart() after a rebuy.
			phase = 0;
		}
	}

	/** Finishes restoring a saved game: the hand in progress is dealt again. */
	public void finishRestore() {
		if (seats[0] == null) {
			// saved while the human waited for a rebuy
			human.chips = 0;
			// With 0 chips, startHand() leaves the human out of the hand.
			place(human, 0);
		}
		sync();
		for (int i = 0; i < 9; i++) {
			Inventory p = seats[i];
			if (p != null) {
				p.slot = i;
				p.table = this;
				if (p.characterId < 11) {
					usedCharacters[p.characterId] = true;
				}
				identify(p);
			}
		}
		// give back the chips that were in the pot
		for (int k = 0; k < 4; k++) {
			int mask = sidePotOwners[k];
			int count = 0;
			for (int i = 0; i < 9; i++) {
				if ((mask >> i & 1) != 0 && seats[i] != null) {
					count++;
				}
			}
			// Each layer goes back in equal shares to its contributors still seated, with odd
			// chips to the lowest seats: 100 among 3 gives 34, 33, 33.
			int share = count > 0 ? sidePots[k] / count : 0;
			int odd = count > 0 ? sidePots[k] % count : 0;
			for (int i = 0; i < 9; i++) {
				if ((mask >> i & 1) != 0 && seats[i] != null) {
					seats[i].chips += share + (odd-- > 0 ? 1 : 0);
				}
			}
		}
		if (gameType == 1 && totals[2] > 0) {
			tableCount = (byte) totals[2];
		}
		// The button does not move, so the interrupted hand is dealt again from the same button.
		startHand(false);
	}

	private void identify(Inventory p) {
		int c = p.characterId;
		if (c == 13) {
			p.name = "Vous";
		} else if (c < 11) {
			// Named characters' names are texts 164, 169, 174, ... (5 texts per character).
			p.name = BaseCanvas.getString(164 + 5 * c);
		} else {
			p.name = nameList[p.nameIndex];
		}
	}

	/** Follows seats that GameScreen moved (heads-up layout). */
	private void sync() {
		for (int j = 0; j < 9; j++) {
			// A seat holding a player other than known[j] means GameScreen moved that player.
			// Folds, button, blinds, turn and deal order all follow the player to the new seat, so
			// this must run before any of them is read.
			if (seats[j] != null && seats[j] != known[j]) {
				for (int o = 0; o < 9; o++) {
					if (o != j && known[o] == seats[j]) {
						folded[j] = folded[o];
						folded[o] = false;
						if (dealerSeat == o) {
							dealerSeat = (byte) j;
						}
						if (currentSeat == o) {
							currentSeat = (byte) j;
						}
						if (lastRaiser == o) {
							lastRaiser = j;
						}
						if (sbSeat == o) {
							sbSeat = j;
						}
						if (bbSeat == o) {
							bbSeat = j;
						}
						if (turnPos == o) {
							turnPos = j;
						}
						for (int k = 0; k < dealTotal; k++) {
							if (dealOrder[k] == o) {
								dealOrder[k] = j;
							}
						}
					}
				}
			}
		}
		for (int j = 0; j < 9; j++) {
			known[j] = seats[j];
			if (seats[j] != null) {
				seats[j].slot = j;
			}
		}
		// If the seat holding the turn was emptied, the turn goes to the next seat with chips.
		if (seats[currentSeat] == null) {
			currentSeat = (byte) nextSeat(currentSeat, false);
		}
	}

	private int stackFor(boolean human) {
		// The stack is counted in first-level big blinds: 50 × 20 = 1000. With a spread of 10 an
		// opponent gets 900..1100, cut down to a multiple of the big blind.
		int stack = setup[1] * firstBig();
		if (!human && setup[4] > 0) {
			stack = stack * (100 + BaseCanvas.randomInt(-setup[4], setup[4] + 1)) / 100;
			stack -= stack % firstBig();
		}
		return stack;
	}

	private int firstBig() {
		if (gameType == 0) {
			return options[10];
		}
		// Cash games use options[10] directly; a tournament uses twice the small blind of the
		// first level.
		return 2 * blindAt(setup[2]);
	}

	private static int blindAt(int k) {
		// Levels beyond the end of the table stay at the last blind.
		return smallBlinds[k < smallBlinds.length ? k : smallBlinds.length - 1];
	}

	// ------------------------------------------------------------------ one hand

	private void startHand(boolean moveButton) {
		// handNumber counts hands since the last rise (see resetTurn). The rise is logged as code
		// 2 with the level in the low byte.
		if (gameType == 1 && perLevel > 0 && handNumber >= perLevel) {
			level++;
			handNumber = 0;
			addLog(2 << 16 | (level & 0xff));
		}
		if (gameType == 1) {
			smallBlind = blindAt(setup[2] + level);
			bigBlind = 2 * smallBlind;
		} else {
			smallBlind = options[9];
			bigBlind = options[10];
		}
		textBigBlind = bigBlind;
		// Outside result lines, %P shows the small blind.
		textValue = smallBlind;
		for (int i = 0; i < 5; i++) {
			board[i] = null;
		}
		pot = 0;
		currentBet = 0;
		betCount = 0;
		preflopRaises = 0;
		preflopReraises = 0;
		lastRaiser = -1;
		lineCount = 0;
		lineIndex = 0;
		message = null;
		textName = null;
		textTitle = null;
		outroLength = 0;
		outroTime = 0;
		turning = false;
		begun = false;
		dealing = false;
		int n = 0;
		for (int i = 0; i < 9; i++) {
			folded[i] = false;
			outroChips[i] = 0;
			Inventory p = seats[i];
			if (p != null) {
				p.hand[0] = null;
				p.hand[1] = null;
				p.roundBet = 0;
				p.paid = 0;
				p.amount = 0;
				p.won = 0;
				p.lastAction = 6;
				p.start = p.chips;
				p.toAct = p.chips > 0;
				p.betSeen = 0;
				if (p.chips > 0) {
					n++;
				}
			}
		}
		cardsDealt = 0;
		dealTotal = 0;
		dealTime = 0;
		// With fewer than two players holding chips there is no hand, and phase stays 0.
		if (n < 2) {
			phase = 0;
			counts();
			saveLayers();
			return;
		}
		// The button also moves off a seat that is now empty or busted.
		if (moveButton || seats[dealerSeat] == null || seats[dealerSeat].chips <= 0) {
			dealerSeat = (byte) nextSeat(dealerSeat, false);
		}
		if (n == 2) {
			// Heads-up, the button posts the small blind.
			sbSeat = dealerSeat;
		} else {
			sbSeat = nextSeat(dealerSeat, false);
		}
		bbSeat = nextSeat(sbSeat, false);
		currentBet = bigBlind;
		minRaise = bigBlind;
		maxRaise = 0;
		// shuffle and deal two cards to everyone, starting left of the button; then the blinds
		for (int i = 0; i < 52; i++) {
			deck[i] = ALL[i];
		}
		// Fisher-Yates shuffle of all 52 cards.
		for (int i = 51; i > 0; i--) {
			int j = BaseCanvas.randomInt(0, i + 1);
			Item c = deck[i];
			deck[i] = deck[j];
			deck[j] = c;
		}
		deckPos = 0;
		// Two passes around the table, starting left of the button. dealOrder keeps the order for
		// the deal animation, 2n entries.
		for (int round = 0; round < 2; round++) {
			int s = dealerSeat;
			for (int k = 0; k < n; k++) {
				s = nextSeat(s, false);
				seats[s].hand[round] = deck[deckPos++];
				dealOrder[dealTotal++] = s;
			}
		}
		// Blinds are posted after the deal; a short stack posts what it has.
		post(sbSeat, smallBlind);
		post(bbSeat, bigBlind);
		phase = 1;
		// Pre-flop betting starts after the big blind; beginTurn() searches from turnPos.
		turnPos = bbSeat;
		currentSeat = dealerSeat;
		counts();
		saveLayers();
		humanState();
	}

	private void post(int s, int blind) {
		Inventory p = seats[s];
		int a = blind < p.chips ? blind : p.chips;
		p.chips -= a;
		p.roundBet += a;
		p.paid += a;
		pot += a;
	}

	/** Next seat after s holding a player with chips (inHand: dealt in, not folded). */
	private int nextSeat(int s, boolean inHand) {
		for (int k = 1; k <= 9; k++) {
			int j = (s + k) % 9;
			Inventory p = seats[j];
			if (p != null && (inHand ? p.hand[0] != null && !folded[j] : p.chips > 0)) {
				return j;
			}
		}
		// When no other seat qualifies, s itself is returned.
		return s;
	}

	private void counts() {
		// activeCount counts players still in the hand; pendingCount counts those among them who
		// can still put in chips.
		activeCount = 0;
		pendingCount = 0;
		for (int i = 0; i < 9; i++) {
			Inventory p = seats[i];
			if (p != null && p.hand[0] != null && !folded[i]) {
				activeCount++;
				if (p.chips > 0) {
					pendingCount++;
				}
			}
		}
	}

	private void humanState() {
		Inventory h = seats[0];
		boolean out = h == null || h.hand[0] == null || folded[0];
		skipping = out;
		humanCardsHidden = out || !dealt(0, 1);
		showChips();
	}

	/** The human's chips and bet (and the heads-up opponent's) as GameScreen draws them. */
	private void showChips() {
		GameScreen g = GameScreen.instance;
		for (int i = 0; i < 2; i++) {
			Inventory p = seats[i];
			if (p != null && (i == 0 || versusMode)) {
				if (i == 0) {
					g.setPlayerStack(p.chips);
				} else {
					g.setOpponentStack(p.chips);
				}
				g.addToBetStack(i * 14, 0);
				g.addToBetStack(i * 14, p.roundBet);
			}
		}
	}

	/** Animates the deal; the hand goes to pre-flop betting once every card is out. */
	public void update(int ms) {
		if (phase != 1) {
			return;
		}
		dealing = true;
		dealTime += ms;
		// One card every 120 ms, which is every third frame at 40 ms. Betting starts 120 ms after
		// the last card.
		while (dealTime >= 120 && cardsDealt < dealTotal) {
			dealTime -= 120;
			cardsDealt++;
		}
		if (cardsDealt >= dealTotal && dealTime >= 120) {
			phase = 2;
		}
		humanState();
	}

	public void finishIntro() {
		if (phase == 1) {
			cardsDealt = dealTotal;
			phase = 2;
			humanState();
		}
	}

	// ------------------------------------------------------------------ betting

	/** Start of a betting round (pre-flop: after the big blind; later: after the button; showdown order). */
	public void resetTurn() {
		sync();
		if (phase <= 2) {
			turnPos = bbSeat;
			// Counts each hand once, at the first turn while it is being dealt.
			if (phase == 1 && !begun) {
				begun = true;
				handNumber++;
			}
		} else if (phase < 6) {
			turnPos = dealerSeat;
		} else {
			int s = lastRaiser;
			// At the showdown the last raiser shows first; without one, the first live player left
			// of the button does.
			if (s < 0 || seats[s] == null || seats[s].hand[0] == null || folded[s]) {
				s = nextSeat(dealerSeat, true);
			}
			currentSeat = (byte) s;
		}
	}

	private int ableCount() {
		int n = 0;
		for (int i = 0; i < 9; i++) {
			Inventory p = seats[i];
			if (p != null && p.hand[0] != null && !folded[i] && p.chips > 0) {
				n++;
			}
		}
		return n;
	}

	private boolean needsAction(int s) {
		Inventory p = seats[s];
		// A seat acts when it is behind the current bet, or when it has not acted since the last
		// full raise and at least two players can still bet. All-in players never act.
		return p != null && p.hand[0] != null && !folded[s] && p.chips > 0
				&& (p.roundBet < currentBet || p.toAct && ableCount() >= 2);
	}

	/** Whether the betting round still has a seat to act. */
	public boolean canContinue() {
		if (activeCount < 2) {
			return false;
		}
		for (int i = 0; i < 9; i++) {
			if (needsAction(i)) {
				return true;
			}
		}
		return false;
	}

	/** Whether the street just dealt has betting (two seats able to bet). */
	public boolean hasBetting() {
		return ableCount() >= 2;
	}

	/** Gives the turn to the next seat that must act and fills its choices. */
	public void beginTurn() {
		int s = -1;
		for (int k = 1; k <= 9; k++) {
			int j = (turnPos + k) % 9;
			if (needsAction(j)) {
				s = j;
				break;
			}
		}
		// When no one can act, the current player gets a check and no options, so endTurn() moves
		// no chips.
		if (s < 0) {
			Inventory p = currentPlayer();
			p.actions[0] = 6;
			p.actions[1] = 6;
			p.actions[2] = 6;
			p.lastAction = 3;
			p.amount = 0;
			return;
		}
		turnPos = s;
		currentSeat = (byte) s;
		turning = true;
		turnMarkerX = turnMarkers[s * 3];
		turnMarkerY = turnMarkers[s * 3 + 1];
		Inventory p = seats[s];
		int toCall = currentBet - p.roundBet;
		p.actions[0] = (byte) (mayRaise(p) ? currentBet == 0 ? 0 : 1 : 6);
		p.actions[1] = (byte) (toCall <= 0 ? 3 : 2);
		p.actions[2] = 4;
		p.lastAction = 6;
		p.amount = 0;
		// The largest raise on top of the call is the rest of the stack.
		maxRaise = p.chips - toCall;
	}

	/** A seat may bet or raise: chips beyond the call, someone able to answer, action reopened. */
	private boolean mayRaise(Inventory p) {
		// An all-in raise smaller than minRaise does not reopen the betting. Example: minRaise 100
		// and a bet of 200 already called; an all-in to 250 lets the caller only call 50 or fold.
		return p.chips > currentBet - p.roundBet && ableCount() >= 2
				&& (p.toAct || currentBet - p.betSeen >= minRaise);
	}

	/** Seats still to act after seat s in this betting round. */
	int playersAfter(int s) {
		int last = phase <= 2 ? bbSeat : dealerSeat;
		int n = 0;
		// Counts able seats after s, up to and including the last to act (the big blind pre-flop,
		// the button later); this is 0 for that last seat itself.
		for (int j = s; j != last; ) {
			j = (j + 1) % 9;
			Inventory p = seats[j];
			if (p != null && p.hand[0] != null && !folded[j] && p.chips > 0) {
				n++;
			}
		}
		return n;
	}

	/** Applies the current player's choice (lastAction, amount). */
	public void endTurn() {
		Inventory p = currentPlayer();
		applyAction(currentSeat, p.lastAction, p.amount);
	}

	/**
	 * Applies an action of a seat with no-limit rules: 0 bet, 1 raise (amount =
	 * chips put in now, at least call + minimum raise), 2 call, 3 check, 4 fold,
	 * 5 all-in. Illegal choices are turned into the nearest legal one.
	 */
	public void applyAction(int s, int action, int amount) {
		Inventory p = seats[s];
		turning = false;
		if (p == null || p.hand[0] == null || folded[s] || p.chips <= 0) {
			return;
		}
		int toCall = currentBet - p.roundBet;
		// Choices are mapped to legal ones: a raise that is not allowed becomes a call, a check
		// facing a bet becomes a call, and a call with nothing owed becomes a check.
		if ((action == 0 || action == 1 || action == 5) && !mayRaise(p)) {
			action = 2;
		}
		if (action == 3 && toCall > 0) {
			action = 2;
		}
		if (action == 2 && toCall == 0) {
			action = 3;
		}
		if (action == 0 || action == 1) {
			// amount is what goes in now, so a raise must cover the call plus minRaise: facing 100
			// more with minRaise 100, the raise is at least 200.
			int min = toCall + minRaise;
			if (amount < min) {
				amount = min;
			}
			action = amount >= p.chips ? 5 : currentBet == 0 ? 0 : 1;
		}
		int put = 0;
		switch (action) {
			case 0:
			case 1:
				put = amount;
				break;
			case 2:
				put = toCall < p.chips ? toCall : p.chips;
				break;
			case 4:
				folded[s] = true;
				break;
			case 5:
				put = p.chips;
				break;
			case 3:
				break;
			default:
				return;
		}
		// Putting in the whole stack counts as all-in, whatever was chosen.
		if (put > 0 && put == p.chips) {
			action = 5;
		}
		p.chips -= put;
		p.roundBet += put;
		p.paid += put;
		pot += put;
		p.amount = put;
		p.lastAction = (byte) action;
		if (p.roundBet > currentBet) {
			int raise = p.roundBet - currentBet;
			currentBet = p.roundBet;
			lastRaiser = s;
			betCount++;
			// Only a full raise sets the new minimum and makes the others act again. A smaller
			// all-in still counts in betCount and sets lastRaiser.
			if (raise >= minRaise) {
				minRaise = raise;
				for (int i = 0; i < 9; i++) {
					if (i != s && seats[i] != null) {
						seats[i].toAct = true;
					}
				}
			}
		}
		p.toAct = false;
		// betSeen lets mayRaise() measure how far the bet has risen since this seat last acted.
		p.betSeen = currentBet;
		counts();
		saveLayers();
		humanState();
	}

	/** Snapshot of the bets for the bets-to-pot animation. */
	public void finishRound() {
		outroKind = 1;
		outroTime = 0;
		outroLength = 0;
		for (int i = 0; i < 9; i++) {
			outroChips[i] = seats[i] != null ? seats[i].roundBet : 0;
			if (outroChips[i] > 0) {
				// The animation runs 400 ms only if someone had a bet out.
				outroLength = 400;
			}
		}
	}

	/** Collects the bets and deals the next street (or goes to the showdown). */
	public void advanceRound() {
		collect();
		if (phase <= 2) {
			// Blinds are posted outside applyAction(), so betCount holds only real bets: 2 means a
			// raise and a re-raise.
			preflopRaises = betCount;
			preflopReraises = betCount > 1 ? betCount - 1 : 0;
		}
		betCount = 0;
		currentBet = 0;
		minRaise = bigBlind;
		for (int i = 0; i < 9; i++) {
			if (seats[i] != null) {
				seats[i].toAct = true;
				seats[i].betSeen = 0;
			}
		}
		if (activeCount <= 1 || phase >= 5) {
			phase = 6;
		} else if (phase <= 2) {
			// A card is burned before the flop, the turn and the river.
			deckPos++;
			for (int i = 0; i < 3; i++) {
				board[i] = deck[deckPos++];
			}
			phase = 3;
		} else {
			deckPos++;
			// phase 3 deals the turn into board[3], and phase 4 the river into board[4].
			board[phase] = deck[deckPos++];
			phase++;
		}
		saveLayers();
	}

	/** Ends the betting round: an uncalled bet goes back, bets join the pot. */
	private void collect() {
		int top = -1;
		int second = 0;
		for (int i = 0; i < 9; i++) {
			Inventory p = seats[i];
			if (p == null) {
				continue;
			}
			// Finds the highest bet and the second highest. When two players tie for the top,
			// second equals top and nothing is returned. Example: 500 against 200 gives 300 back.
			if (top < 0 || p.roundBet > seats[top].roundBet) {
				if (top >= 0 && seats[top].roundBet > second) {
					second = seats[top].roundBet;
				}
				top = i;
			} else if (p.roundBet > second) {
				second = p.roundBet;
			}
		}
		if (top >= 0 && seats[top].roundBet > second) {
			Inventory p = seats[top];
			int back = p.roundBet - second;
			p.chips += back;
			p.paid -= back;
			pot -= back;
		}
		for (int i = 0; i < 9; i++) {
			if (seats[i] != null) {
				seats[i].roundBet = 0;
			}
		}
		counts();
		showChips();
	}

	/** Clears the poses shown during the round. */
	public void clear() {
		turning = false;
		for (int i = 0; i < 9; i++) {
			if (seats[i] != null) {
				seats[i].pose = 0;
			}
		}
	}

	private void saveLayers() {
		int prev = 0;
		for (int k = 0; k < 4; k++) {
			sidePots[k] = 0;
			sidePotOwners[k] = 0;
			int cap = -1;
			for (int i = 0; i < 9; i++) {
				Inventory p = seats[i];
				// Layers 0..2 each end at the next contribution level above the previous one;
				// layer 3 takes everything above, up to the largest. Folded players' chips count
				// too. Example: paid 100, 300, 300 gives 300 owned by all three, then 400 owned by
				// the two.
				if (p != null && p.paid > prev && (cap < 0 || (k == 3 ? p.paid > cap : p.paid < cap))) {
					cap = p.paid;
				}
			}
			if (cap < 0) {
				break;
			}
			for (int i = 0; i < 9; i++) {
				Inventory p = seats[i];
				if (p != null && p.paid > prev) {
					sidePots[k] += (p.paid < cap ? p.paid : cap) - prev;
					sidePotOwners[k] |= 1 << i;
				}
			}
			prev = cap;
		}
	}

	// ------------------------------------------------------------------ showdown

	/** Resolves the hand: pots to the best hands, one message line per winner and per busted player. */
	public void resolveHand() {
		collect();
		turning = false;
		lineCount = 0;
		boolean showdown = activeCount >= 2;
		int[] value = new int[9];
		Item[] seven = new Item[7];
		int nb = 0;
		while (nb < 5 && board[nb] != null) {
			nb++;
		}
		for (int i = 0; i < 9; i++) {
			Inventory p = seats[i];
			if (p != null && p.hand[0] != null && !folded[i]) {
				seven[0] = p.hand[0];
				seven[1] = p.hand[1];
				for (int b = 0; b < nb; b++) {
					seven[2 + b] = board[b];
				}
				// Without three board cards (everyone else folded), all values are 1 and no hand
				// is evaluated.
				value[i] = nb >= 3 ? evaluate(seven, 2 + nb) : 1;
			}
		}
		// pots from the contributions, capped by each all-in
		int prev = 0;
		int[] winners = new int[9];
		int w = 0;
		while (true) {
			int cap = -1;
			for (int i = 0; i < 9; i++) {
				Inventory p = seats[i];
				// Each pot ends at the smallest contribution of a player still in the hand. It
				// holds everyone's chips between the previous cap and this one, folded players'
				// included, and goes to the best hand among those who paid the cap.
				if (contends(i) && p.paid > prev && (cap < 0 || p.paid < cap)) {
					cap = p.paid;
				}
			}
			if (cap < 0) {
				break;
			}
			int amount = 0;
			int best = 0;
			for (int i = 0; i < 9; i++) {
				Inventory p = seats[i];
				if (p != null) {
					amount += (p.paid < cap ? p.paid : cap) - (p.paid < prev ? p.paid : prev);
					if (contends(i) && p.paid >= cap && value[i] > best) {
						best = value[i];
					}
				}
			}
			w = 0;
			// Winners are listed from the left of the button, so pay() hands out odd chips there
			// first.
			for (int k = 1; k <= 9; k++) {
				int i = (dealerSeat + k) % 9;
				if (contends(i) && seats[i].paid >= cap && value[i] == best) {
					winners[w++] = i;
				}
			}
			pay(winners, w, amount);
			prev = cap;
		}
		// chips of folded players above every remaining player
		int rest = 0;
		// Chips above the largest contribution of any player still in the hand come from folded
		// players who put in more; they go to the winners of the last pot.
		for (int i = 0; i < 9; i++) {
			if (seats[i] != null && seats[i].paid > prev) {
				rest += seats[i].paid - prev;
			}
		}
		if (rest > 0 && w > 0) {
			pay(winners, w, rest);
		}
		for (int k = 1; k <= 9; k++) {
			int i = (dealerSeat + k) % 9;
			Inventory p = seats[i];
			if (p != null && p.won > 0) {
				Item[] five = null;
				String title = null;
				if (showdown) {
					seven[0] = p.hand[0];
					seven[1] = p.hand[1];
					for (int b = 0; b < nb; b++) {
						seven[2 + b] = board[b];
					}
					five = bestFive(seven, 2 + nb);
					// Category 10 (royal flush) is name 0, and category 1 (high card) is name 9.
					title = HAND_NAMES[10 - (value[i] >> 20)];
				}
				// Text ids: 24 for a win without a showdown, 25 with one, plus 21 for the human
				// (45, 46).
				addLine((showdown ? 25 : 24) + (p.characterId == 13 ? 21 : 0), p.name, p.won, title, five);
			}
		}
		Inventory h = seats[0];
		if (h != null && h.won > 0) {
			// the human's records: best hand, biggest pot, biggest pot won without a showdown
			int category = value[0] >> 20;
			int[] v = { -1, -1, -1, -1, -1 };
			int[] su = { -1, -1, -1, -1, -1 };
			if (category > 0) {
				seven[0] = h.hand[0];
				seven[1] = h.hand[1];
				Item[] five = bestFive(seven, 2 + nb);
				for (int k = 0; k < 5; k++) {
					v[k] = five[k].value;
					su[k] = five[k].suit - 1;
				}
				GameScreen.instance.offerBestHand(category, v, su);
			}
			GameScreen.instance.offerBiggestPot(h.won, category, v, su);
			if (!showdown) {
				GameScreen.instance.offerFastestWin(-h.won, category, v, su);
			}
		}
		eliminations();
		for (int k = 0; k < 4; k++) {
			sidePots[k] = 0;
			sidePotOwners[k] = 0;
		}
		for (int i = 0; i < 9; i++) {
			Inventory p = seats[i];
			if (p != null && p.characterId != 13 && p.hand[0] != null) {
				// Losing more than a third of the hand's starting stack raises mood by 1 (by 2
				// with flag 4), up to 5. A won pot lowers it by 1.
				if (p.start - p.chips > p.start / 3) {
					p.mood += (flagsOf(p.characterId) & 4) != 0 ? 2 : 1;
					if (p.mood > 5) {
						p.mood = 5;
					}
				} else if (p.won > 0 && p.mood > 0) {
					p.mood--;
				}
			}
		}
		humanState();
		lineIndex = -1;
		nextMessage();
	}

	private boolean contends(int i) {
		return seats[i] != null && seats[i].hand[0] != null && !folded[i];
	}

	/** Splits a pot between winners; odd chips go to the first winners left of the button. */
	private void pay(int[] winners, int w, int amount) {
		for (int k = 0; k < w; k++) {
			// 101 between two winners gives 51 to the first left of the button and 50 to the next.
			int share = amount / w + (k < amount % w ? 1 : 0);
			seats[winners[k]].chips += share;
			seats[winners[k]].won += share;
		}
	}

	/** Busted players: places in a tournament (larger stack at the start of the hand places better). */
	private void eliminations() {
		// remaining counts players with chips here and, in a tournament, at the other tables; the
		// busted take the places right after them.
		int remaining = gameType == 1 ? totals[1] : 0;
		for (int i = 0; i < 9; i++) {
			if (seats[i] != null && seats[i].chips > 0) {
				remaining++;
			}
		}
		int[] out = new int[9];
		int n = 0;
		for (int i = 0; i < 9; i++) {
			Inventory p = seats[i];
			if (p != null && p.hand[0] != null && p.chips <= 0) {
				int k = n++;
				// Sorted by start-of-hand stack, largest first, so the bigger stack gets the
				// better place: with 5 remaining, two busted players take places 6 and 7.
				while (k > 0 && seats[out[k - 1]].start < p.start) {
					out[k] = out[k - 1];
					k--;
				}
				out[k] = i;
			}
		}
		for (int k = 0; k < n; k++) {
			Inventory p = seats[out[k]];
			int place = remaining + 1 + k;
			// The log id is the character for named ones and the human, and 16 + name index for
			// the others. The id and the place keep 8 bits each.
			int id = p.characterId < 11 || p.characterId == 13 ? p.characterId : 16 + p.nameIndex;
			if (gameType == 1) {
				addLog(1 << 16 | (id & 0xff) << 8 | (place & 0xff));
			}
			if (p.characterId != 13) {
				addLine(gameType == 1 ? 39 : 36, p.name, place, null, null);
			}
		}
	}

	private void addLine(int id, String name, int value, String title, Item[] five) {
		// 36 is used when a player leaves a cash game; any other id gives the elimination text,
		// with %P as the place.
		String t = id == 24 ? "%h remporte %P$" : id == 25 ? "%h gagne %P$ avec %w" : id == 45 ? "Vous remportez %P$"
				: id == 46 ? "Vous gagnez %P$ avec %w" : id == 36 ? "%h quitte la table" : "%h est \u00e9limin\u00e9 (%Pe)";
		lineNames[lineCount] = name;
		lineValues[lineCount] = value;
		lineTitles[lineCount] = title;
		lineCards[lineCount] = five;
		lines[lineCount++] = t;
	}

	/** Next result line; null when all were shown. */
	public void nextMessage() {
		lineIndex++;
		if (lineIndex < lineCount) {
			textName = lineNames[lineIndex];
			textValue = lineValues[lineIndex];
			textTitle = lineTitles[lineIndex];
			message = format(lines[lineIndex]);
		} else {
			message = null;
			textName = null;
			textTitle = null;
			// %P falls back to the small blind.
			textValue = smallBlind;
		}
	}

	/** End of the hand: the winnings move to the winners. */
	public void finishHand() {
		handsPlayed++;
		GameScreen.instance.addHistoryValue(human.chips);
		turning = false;
		outroKind = 2;
		outroTime = 0;
		outroLength = 0;
		for (int i = 0; i < 9; i++) {
			outroChips[i] = seats[i] != null ? seats[i].won : 0;
			if (outroChips[i] > 0) {
				outroLength = 800;
			}
		}
		pot = 0;
	}

	// ------------------------------------------------------------------ between hands

	/** After each hand: players left, and the other tables of a tournament. */
	public void tick() {
		changed = false;
		playersLeft = 0;
		for (int i = 0; i < 9; i++) {
			if (seats[i] != null && seats[i].chips > 0) {
				playersLeft++;
			}
		}
		if (gameType != 1 || totals[2] <= 1 || seats[0] == null || seats[0].chips <= 0) {
			return;
		}
		int n = setup[0];
		int others = totals[1];
		int tables = totals[2];
		for (int t = 1; t < tables; t++) {
			// Each other table loses a player with a 12% chance while more than two players per
			// table remain.
			if (others > 2 * (tables - 1) && BaseCanvas.randomInt(0, 100) < 12) {
				others--;
			}
		}
		int all = playersLeft + others;
		// Tables needed to seat everyone, rounded up: 20 players at 9 a table need 3.
		int needed = (all + n - 1) / n;
		boolean broke = needed < tables;
		if (broke) {
			tables = needed;
		}
		// Players per table, rounded up and never above the set-up's count.
		int target = tables == 1 ? all : (all + tables - 1) / tables;
		if (target > n) {
			target = n;
		}
		int add = target - playersLeft;
		// When tables close, the human's table is the one broken up with chance 1 in tables + 1.
		// Its opponents join the others and new ones are seated.
		if (broke && tables > 1 && BaseCanvas.randomInt(0, tables + 1) == 0) {
			// the human's table breaks: new opponents all around
			for (int i = 1; i < 9; i++) {
				if (seats[i] != null && seats[i].chips > 0) {
					seats[i].chips = 0;
					seats[i] = null;
					known[i] = null;
					seatSprites[i] = -1;
					others++;
				}
			}
			playersLeft = 1;
			add = target - 1;
		} else if (!broke && add < 2) {
			add = 0;
		}
		if (add > 0) {
			int ours = 0;
			for (int i = 0; i < 9; i++) {
				if (seats[i] != null) {
					ours += seats[i].chips;
				}
			}
			int pool = totals[0] - ours;
			int layout = LAYOUTS[n];
			for (int i = 1; i < 9 && add > 0 && others > 0; i++) {
				if ((layout >> i & 1) == 0 || seats[i] != null && seats[i].chips > 0) {
					continue;
				}
				// A newcomer's stack is an even share of the chips away from this table, times
				// 75..125%. It leaves at least a big blind for each player still elsewhere and is
				// never below one big blind.
				int stack = pool / others;
				stack = stack * (75 + BaseCanvas.randomInt(0, 51)) / 100;
				if (stack > pool - (others - 1) * bigBlind) {
					stack = pool - (others - 1) * bigBlind;
				}
				if (stack < bigBlind) {
					stack = bigBlind;
				}
				place(newcomer(i), i);
				seats[i].chips = stack;
				pool -= stack;
				others--;
				add--;
				playersLeft++;
				changed = true;
			}
		}
		totals[1] = others;
		totals[2] = tables;
		tableCount = (byte) tables;
	}

	private Inventory newcomer(int seat) {
		int[] pool = new int[11];
		int k = 0;
		if (options[13] != 0) {
			for (int c = 0; c < 11; c++) {
				if (!usedCharacters[c] && tiers[c] <= options[12]) {
					pool[k++] = c;
				}
			}
		}
		Inventory p;
		// One newcomer in three is a named character, if one within the tier is still unused.
		if (k > 0 && BaseCanvas.randomInt(0, 3) == 0) {
			int c = pool[BaseCanvas.randomInt(0, k)];
			usedCharacters[c] = true;
			p = new Inventory((byte) c, this, seat);
			p.style = styleOf(profile(c, 0, 0));
			p.variantX = -1;
		} else {
			int c = BaseCanvas.randomInt(11, 13);
			p = new Inventory((byte) c, this, seat);
			p.nameIndex = BaseCanvas.randomInt(0, nameList.length);
			p.style = pickStyle();
			p.variantX = BaseCanvas.randomInt(0, c == 11 ? 9 : 6);
		}
		p.spriteId = (byte) p.characterId;
		p.lookCode = combinedCode((byte) (p.variantX < 0 ? 0 : p.variantX), (byte) p.variantY, p.spriteId);
		identify(p);
		return p;
	}

	/** Players were moved to the human's table (tournament table change). */
	public boolean hasNewPlayers() {
		return changed;
	}

	/** The table went heads-up: GameScreen reloads the heads-up layout, moving the opponent to seat 1 (modified). */
	public boolean wentHeadsUp() {
		// totals[1] > 0 means players remain at other tables, so the tournament is not heads-up
		// yet.
		if (versusMode || mode == 2 || seats[0] == null || totals[1] > 0) {
			return false;
		}
		int n = 0;
		for (int i = 0; i < 9; i++) {
			if (seats[i] != null) {
				n++;
			}
		}
		return n == 2;
	}

	/** Tables still running in the tournament. */
	public int getTableCount() {
		return tableCount;
	}

	// ------------------------------------------------------------------ queries

	public Inventory currentPlayer() {
		return seats[currentSeat];
	}

	public boolean hasPlayer(int i) {
		return seats[i] != null && seats[i].chips > 0;
	}

	public boolean isSeatActive(int i) {
		return seats[i] != null;
	}

	/** order: seats by chips, ascending, empty seats first. */
	public void sortEntries() {
		// Stable insertion sort on order; key -1 puts empty seats first.
		for (int i = 0; i < 9; i++) {
			int k = i;
			while (k > 0 && key(order[k - 1]) > key(i)) {
				order[k] = order[k - 1];
				k--;
			}
			order[k] = i;
		}
	}

	private int key(int i) {
		return seats[i] == null ? -1 : seats[i].chips;
	}

	public int getTextValue() {
		return textValue;
	}

	public String getName() {
		if (textName != null) {
			return textName;
		}
		Inventory p = currentPlayer();
		return p != null ? p.name : "";
	}

	public String getTitle() {
		return textTitle != null ? textTitle : "";
	}

	// ------------------------------------------------------------------ animations

	public void stepOutro() {
		outroTime += 50;
	}

	public void advanceOutro(int ms) {
		outroTime += ms;
	}

	public boolean isDone() {
		return outroTime >= outroLength;
	}

	/**
	 * While dealing, once when GameScreen has moved the opponent to seat 1 (modified), and every
	 * frame on the heads-up layout, as the quick-play layout's animations redraw the table.
	 */
	public boolean needsRedraw() {
		// The first call after GameScreen moved the opponent follows the move and switches to the
		// heads-up layout for good.
		if (modified && !versusMode) {
			sync();
			versusMode = true;
			showChips();
			return true;
		}
		return versusMode || dealing && phase == 1;
	}

	// ------------------------------------------------------------------ drawing

	/** Opponents, their cards and bets, the button, the pot. */
	public void paint(Graphics g) {
		// Built once, on the first paint.
		if (bannerImage == null) {
			bannerImage = Image.createImage(240, 30);
			Graphics b = bannerImage.getGraphics();
			for (int y = 0; y < 30; y++) {
				b.setColor(0x10 + y, 0x30 + y * 2, 0x40 + y * 2);
				b.drawLine(0, y, 240, y);
			}
		}
		Sprite cardSprite = GameScreen.buttonSprites[6];
		for (int i = 0; i < 9; i++) {
			Inventory p = seats[i];
			if (p == null || versusMode && i > 1) {
				continue;
			}
			int x = seatX(i);
			int y = seatY(i);
			if (i > 0 && !versusMode) {
				Sprite s = p.spriteId >= 0 && p.spriteId < 13 ? GameScreen.playerSprites[p.spriteId] : null;
				if (s != null) {
					s.setPalette(p.spriteId >= 11 ? p.lookCode >> 4 & 15 : 0);
					s.drawAnimationFrame(g, p.pose, 0, x, y, turnMarkers[i * 3 + 2]);
					s.setPalette(0);
				}
			}
			// hole cards of the opponents
			if (i > 0 && p.hand[0] != null && !folded[i]) {
				int cx = versusMode ? 36 : x - 6;
				int cy = versusMode ? 198 : y + 12;
				for (int c = 0; c < 2; c++) {
					if (!dealt(i, c)) {
						continue;
					}
					// Opponents' cards are shown face up only at a showdown with two or more
					// players left.
					if (phase == 6 && activeCount > 1) {
						drawCard(g, p.hand[c], 1, cx + c * 13, cy);
					} else {
						cardSprite.setPalette(4);
						cardSprite.drawFrame(g, 1, cx + c * 13, cy, 0);
					}
				}
			}
			if (i == dealerSeat && phase > 0) {
				GameScreen.buttonSprites[3].setPalette(0);
				GameScreen.buttonSprites[3].drawFrame(g, 0, versusMode ? 70 : (x + betX(i)) / 2 + 12, versusMode ? betY(i) : (y + betY(i)) / 2, 0);
			}
			if (p.roundBet > 0 && phase >= 1 && phase <= 5 && i > 0 && !versusMode) {
				drawChips(g, p.roundBet, betX(i), betY(i));
			}
		}
		if (turning && kind == 1 && !versusMode) {
			GameScreen.buttonSprites[3].setPalette(1);
			GameScreen.buttonSprites[3].drawFrame(g, 0, turnMarkerX, turnMarkerY, 0);
			GameScreen.buttonSprites[3].setPalette(0);
		}
		// The pot drawn in the middle leaves out the bets still in front of the players, and
		// during the bets-to-pot animation also the chips on their way.
		int collected = pot;
		for (int i = 0; i < 9; i++) {
			if (seats[i] != null) {
				collected -= seats[i].roundBet;
			}
		}
		int px = 120;
		int py = versusMode ? 170 : 106;
		if (outroTime > 0 && outroTime < outroLength) {
			// chips on the way: bets to the pot, or the pot to the winners
			int done = outroTime * 100 / outroLength;
			for (int i = 0; i < 9; i++) {
				if (outroChips[i] > 0) {
					int bx = betX(i);
					int by = betY(i);
					if (outroKind == 1) {
						drawChips(g, outroChips[i], bx + (px - bx) * done / 100, by + (py - by) * done / 100);
					} else {
						drawChips(g, outroChips[i], px + (bx - px) * done / 100, py + (by - py) * done / 100);
					}
				}
			}
			if (outroKind == 1) {
				int moving = 0;
				for (int i = 0; i < 9; i++) {
					moving += outroChips[i];
				}
				collected -= moving;
			}
		}
		if (collected > 0) {
			drawChips(g, collected, px, py);
			drawText(g, collected + "$", px, py + 2, 17);
		}
	}

	/** Board cards already dealt. */
	public void paintOverlay(Graphics g) {
		int x = 120 - 2 * 29;
		int y = versusMode ? 232 : 148;
		for (int i = 0; i < 5; i++) {
			if (board[i] != null) {
				drawCard(g, board[i], 0, x + i * 29, y);
			}
		}
	}

	/** Information: names and stacks, blinds. */
	public void draw(Graphics g) {
		for (int i = 1; i < 9 && !versusMode; i++) {
			Inventory p = seats[i];
			if (p != null) {
				drawText(g, p.name, seatX(i), seatY(i) + 22, 17);
				drawText(g, p.chips + "$", seatX(i), seatY(i) + 34, 17);
			}
		}
		drawText(g, blinds(smallBlind, bigBlind), 120, versusMode ? 140 : 80, 17);
	}

	private static String blinds(int sb, int bb) {
		return replace(replace("Blindes %P/%B", "%P", String.valueOf(sb)), "%B", String.valueOf(bb));
	}

	/** With a result line: the five cards of the winning hand. */
	public void drawMessage(Graphics g) {
		if (lineIndex >= 0 && lineIndex < lineCount && lineCards[lineIndex] != null) {
			Item[] five = lineCards[lineIndex];
			for (int i = 0; i < 5; i++) {
				drawCard(g, five[i], 0, 120 - 2 * 29 + i * 29, 96);
			}
		}
	}

	/** Draws one card face centred at (x, y); size 0 normal, 1 small. */
	public static void drawCard(Graphics g, Item card, int size, int x, int y) {
		Sprite s = GameScreen.buttonSprites[6];
		s.setPalette(card.suit - 1);
		s.drawFrame(g, size == 0 ? 0 : 1, x, y, 0);
		s.setPalette(4);
		drawText(g, rankList[card.value], x, y, 3);
	}

	private boolean dealt(int seat, int round) {
		// Round r's cards are dealOrder[r * dealTotal / 2 ...]; a card shows once cardsDealt has
		// passed its index.
		for (int k = round * dealTotal / 2; k < cardsDealt && k < (round + 1) * dealTotal / 2; k++) {
			if (dealOrder[k] == seat) {
				return true;
			}
		}
		return false;
	}

	private int seatX(int i) {
		return versusMode ? 120 : seatPositions[i * 2];
	}

	private int seatY(int i) {
		return versusMode ? (i == 0 ? 258 : 191) : seatPositions[i * 2 + 1];
	}

	private int betX(int i) {
		return versusMode ? 120 : seatPositions[i * 2] + betOffsets[i * 2];
	}

	private int betY(int i) {
		return versusMode ? (i == 0 ? 265 : 198) : seatPositions[i * 2 + 1] + betOffsets[i * 2 + 1];
	}

	private static void drawChips(Graphics g, int amount, int x, int y) {
		Sprite s = GameScreen.buttonSprites[8];
		int[] count = new int[7];
		int columns = 0;
		for (int d = 6; d >= 0; d--) {
			count[d] = amount / Digits.units[d];
			// A stack holds at most 10 chips; what the larger chips cannot show carries over to
			// smaller ones. Stacks sit 10 px apart, centred on x.
			if (count[d] > 10) {
				count[d] = 10;
			}
			amount -= count[d] * Digits.units[d];
			if (count[d] > 0) {
				columns++;
			}
		}
		int cx = x - (columns - 1) * 5;
		for (int d = 6; d >= 0; d--) {
			if (count[d] > 0) {
				s.setPalette(d);
				for (int n = 0; n < count[d]; n++) {
					s.drawFrame(g, 0, cx, y - n * 2, 0);
				}
				cx += 10;
			}
		}
		s.setPalette(0);
	}

	private static void drawText(Graphics g, String s, int x, int y, int anchor) {
		Sprite font = GameScreen.textFonts[1];
		font.setPalette(0);
		font.drawString(g, s, x, y, anchor);
	}

	// ------------------------------------------------------------------ hand values

	/**
	 * Value of the best five-card hand among the first n cards (5..7):
	 * category << 20 | five ranks of 4 bits, most significant first.
	 * Categories: 1 high card, 2 pair, 3 two pairs, 4 three of a kind,
	 * 5 straight, 6 flush, 7 full house, 8 four of a kind, 9 straight flush,
	 * 10 royal flush. A higher value is a better hand; equal values tie.
	 */
	public static int evaluate(Item[] c, int n) {
		int[] count = new int[13];
		int[] suitMask = new int[5];
		int[] suitCount = new int[5];
		int mask = 0;
		for (int i = 0; i < n; i++) {
			count[c[i].value]++;
			suitMask[c[i].suit] |= 1 << c[i].value;
			suitCount[c[i].suit]++;
			mask |= 1 << c[i].value;
		}
		// A flush uses five of at most seven cards, which leaves too few for four of a kind or a
		// full house, so testing it first cannot miss a better hand.
		for (int s = 1; s <= 4; s++) {
			if (suitCount[s] >= 5) {
				int h = straightHigh(suitMask[s]);
				if (h >= 0) {
					// A straight flush topped by the ace is the royal flush.
					return (h == 12 ? 10 : 9) << 20 | straightRanks(h);
				}
				int r = 0;
				int k = 0;
				for (int v = 12; v >= 0 && k < 5; v--) {
					if ((suitMask[s] >> v & 1) != 0) {
						r = r << 4 | v;
						k++;
					}
				}
				return 6 << 20 | r;
			}
		}
		int quad = -1;
		int trip = -1;
		int pair1 = -1;
		int pair2 = -1;
		for (int v = 12; v >= 0; v--) {
			if (count[v] == 4) {
				quad = v;
			} else if (count[v] == 3) {
				// A second three of a kind serves as the pair of a full house when it is higher
				// than any pair found.
				if (trip < 0) {
					trip = v;
				} else if (pair1 < v) {
					pair2 = pair1;
					pair1 = v;
				}
			} else if (count[v] == 2) {
				if (pair1 < 0) {
					pair1 = v;
				} else if (pair2 < 0) {
					pair2 = v;
				}
			}
		}
		if (quad >= 0) {
			return 8 << 20 | quad << 16 | quad << 12 | quad << 8 | quad << 4 | kickers(count, quad, -1, 1);
		}
		if (trip >= 0 && pair1 >= 0) {
			return 7 << 20 | trip << 16 | trip << 12 | trip << 8 | pair1 << 4 | pair1;
		}
		int h = straightHigh(mask);
		if (h >= 0) {
			return 5 << 20 | straightRanks(h);
		}
		if (trip >= 0) {
			return 4 << 20 | trip << 16 | trip << 12 | trip << 8 | kickers(count, trip, -1, 2);
		}
		if (pair2 >= 0) {
			return 3 << 20 | pair1 << 16 | pair1 << 12 | pair2 << 8 | pair2 << 4 | kickers(count, pair1, pair2, 1);
		}
		if (pair1 >= 0) {
			// Example: a pair of kings with ace, queen and jack gives 2 << 20 and the fields 11,
			// 11, 12, 10, 9.
			return 2 << 20 | pair1 << 16 | pair1 << 12 | kickers(count, pair1, -1, 3);
		}
		return 1 << 20 | kickers(count, -1, -1, 5);
	}

	/** The highest n ranks present apart from a and b, as 4-bit fields. */
	private static int kickers(int[] count, int a, int b, int n) {
		int r = 0;
		for (int v = 12; v >= 0 && n > 0; v--) {
			if (count[v] > 0 && v != a && v != b) {
				r = r << 4 | v;
				n--;
			}
		}
		return r;
	}

	private static int straightHigh(int m) {
		for (int h = 12; h >= 4; h--) {
			if ((m >> (h - 4) & 31) == 31) {
				return h;
			}
		}
		// The wheel (ace with 2..5, mask 0x100F) is a five-high straight, h = 3. straightRanks(3)
		// puts the ace last: 3, 2, 1, 0, 12.
		return (m & 0x100F) == 0x100F ? 3 : -1;
	}

	private static int straightRanks(int h) {
		int r = 0;
		for (int k = 0; k < 5; k++) {
			r = r << 4 | (h - k < 0 ? 12 : h - k);
		}
		return r;
	}

	/** The five cards of the best hand among the first n cards, most significant first. */
	public static Item[] bestFive(Item[] c, int n) {
		int best = evaluate(c, n);
		Item[] five = new Item[5];
		// Tries every subset of exactly five cards (at most 2^7 = 128 masks) until one reaches the
		// full value.
		for (int m = 0; m < 1 << n; m++) {
			int k = 0;
			for (int i = 0; i < n; i++) {
				if ((m >> i & 1) != 0 && k < 5) {
					five[k++] = c[i];
				} else if ((m >> i & 1) != 0) {
					k++;
				}
			}
			if (k == 5 && evaluate(five, 5) == best) {
				// Orders the cards like the value's rank fields: the pair first for a pair, the
				// ace last in a wheel.
				Item[] sorted = new Item[5];
				boolean[] used = new boolean[5];
				for (int j = 0; j < 5; j++) {
					int v = best >> (16 - 4 * j) & 15;
					for (int i = 0; i < 5; i++) {
						if (!used[i] && five[i].value == v) {
							used[i] = true;
							sorted[j] = five[i];
							break;
						}
					}
				}
				return sorted;
			}
		}
		return five;
	}

	/** Compares two hand categories; < 0 when a is worse. */
	public static int compareValues(int a, int b) {
		// Whole values are compared, so only the sign of the result means anything.
		return a - b;
	}

	/** Compares the card values of two hands of the same category (most significant first); < 0 when a is worse. */
	public static int compareSequences(int[] a, int[] b, int category) {
		for (int i = 0; i < 5; i++) {
			if (a[i] != b[i]) {
				return a[i] - b[i];
			}
		}
		return 0;
	}

	/** Chance in per mille that the hole cards beat the given number of random hands, the first nb board cards known. */
	public static int equity(Item[] hole, Item[] known, int nb, int opponents, int trials) {
		Item[] rest = new Item[52];
		int n = 0;
		for (int i = 0; i < 52; i++) {
			Item c = ALL[i];
			boolean seen = same(c, hole[0]) || same(c, hole[1]);
			for (int b = 0; b < nb; b++) {
				seen |= same(c, known[b]);
			}
			if (!seen) {
				rest[n++] = c;
			}
		}
		Item[] mine = new Item[7];
		Item[] theirs = new Item[7];
		mine[0] = hole[0];
		mine[1] = hole[1];
		for (int b = 0; b < nb; b++) {
			mine[2 + b] = known[b];
			theirs[2 + b] = known[b];
		}
		// Cards drawn per trial are the missing board plus two per opponent, e.g. 6 on the flop
		// against two. At most 5 + 16 = 21 are drawn from the 45..50 left.
		int need = 5 - nb + 2 * opponents;
		long score = 0;
		for (int t = 0; t < trials; t++) {
			// A partial Fisher-Yates shuffle: only the first need places are shuffled each trial.
			for (int k = 0; k < need; k++) {
				int j = BaseCanvas.randomInt(k, n);
				Item c = rest[k];
				rest[k] = rest[j];
				rest[j] = c;
			}
			for (int b = nb; b < 5; b++) {
				mine[2 + b] = rest[b - nb];
				theirs[2 + b] = rest[b - nb];
			}
			int my = evaluate(mine, 7);
			int ties = 0;
			boolean lost = false;
			for (int o = 0; o < opponents && !lost; o++) {
				theirs[0] = rest[5 - nb + 2 * o];
				theirs[1] = rest[6 - nb + 2 * o];
				int v = evaluate(theirs, 7);
				if (v > my) {
					lost = true;
				} else if (v == my) {
					ties++;
				}
			}
			if (!lost) {
				// A win scores 1000, a tie with k others 1000 / (k + 1), and a loss 0. Checking
				// stops at the first opponent ahead.
				score += 1000 / (ties + 1);
			}
		}
		return (int) (score / trials);
	}

	private static boolean same(Item a, Item b) {
		return b != null && a.value == b.value && a.suit == b.suit;
	}

	/** Strength of two hole cards (starting-hand table, percent). */
	static int startingValue(Item a, Item b) {
		int hi = a.value > b.value ? a.value : b.value;
		int lo = a.value > b.value ? b.value : a.value;
		// Suited hands read [high][low] and offsuit hands [low][high]: ace-king suited gives 67,
		// offsuit 65.
		int r = a.suit == b.suit ? hi : lo;
		int c = a.suit == b.suit ? lo : hi;
		return startingHandChances[r][c];
	}

	// ------------------------------------------------------------------ opponents

	/** Playing style of a player: looseness, aggression, bluffing, calling (0..100), mood included. */
	int[] profile(Inventory p) {
		return profile(p.characterId, p.style, p.mood);
	}

	private static int[] profile(int c, int style, int mood) {
		int[] r = new int[4];
		for (int i = 0; i < 4; i++) {
			// Mood adds 6 per point to every trait but bluffing, capped at 100: mood 5 adds 30.
			r[i] = (c < 11 ? Inventory.characterProfiles[c][i] : styleProfiles[style][i]) + (i == 2 ? 0 : mood * 6);
			if (r[i] > 100) {
				r[i] = 100;
			}
		}
		return r;
	}

	private static int styleOf(int[] p) {
		// Looseness of 50 or more adds 2 and aggression of 50 or more adds 1, giving the style
		// numbers of Inventory.style.
		return (p[0] >= 50 ? 2 : 0) + (p[1] >= 50 ? 1 : 0);
	}

	private static int pickStyle() {
		int sum = 0;
		for (int i = 0; i < weights.length; i++) {
			sum += weights[i];
		}
		// A weighted pick; weights summing to 0 give style 0.
		int r = BaseCanvas.randomInt(0, sum);
		for (int i = 0; i < weights.length; i++) {
			r -= weights[i];
			if (r < 0) {
				return i;
			}
		}
		return 0;
	}

	/** Skill 0..100 of a player: the table's level, and the character's own. */
	int skill(Inventory p) {
		int c = p.characterId;
		// Named characters average the table's level with their own skill.
		return c < 11 ? (options[11] + characterSkills[c]) / 2 : options[11];
	}

	static int flagsOf(int c) {
		return c < 11 ? flags[c] : 0;
	}

	// ------------------------------------------------------------------ texts and log

	/** Text of one log entry: 1 = player a out in place b, 2 = blinds of level b. */
	public static String describe(byte a, byte b, byte code) {
		if (code == 1) {
			String n;
			if (a == 13) {
				n = "Vous";
			} else if (a >= 16) {
				n = nameList[a - 16];
			} else {
				n = BaseCanvas.getString(164 + 5 * a);
			}
			return b + ". " + n;
		}
		if (code == 2) {
			// b is the level counted from the set-up's first level.
			int sb = blindAt(firstBlindLevel() + b);
			return blinds(sb, 2 * sb);
		}
		return "";
	}

	private static int firstBlindLevel() {
		return tableSetup[2];
	}

	private static void addLog(int entry) {
		if (logCount == log.length) {
			// When full, the oldest entry is dropped so the newest 16 remain.
			System.arraycopy(log, 1, log, 0, log.length - 1);
			logCount--;
		}
		log[logCount++] = entry;
	}

	/** Look code of a character: sprite, look variants. */
	public static int combinedCode(byte vx, byte vy, byte sprite) {
		// Sprite in bits 8 and up, variant x in bits 4..7 (read back as the palette in paint),
		// variant y in bits 0..3; each variant keeps 4 bits.
		return (sprite & 0xff) << 8 | (vx & 15) << 4 | vy & 15;
	}

	private String format(String s) {
		s = replace(s, "%h", getName());
		s = replace(s, "%w", getTitle());
		s = replace(s, "%P", String.valueOf(textValue));
		s = replace(s, "%B", String.valueOf(textBigBlind));
		s = replace(s, "%d", String.valueOf(pot));
		return replace(s, "%S", String.valueOf(handsPlayed));
	}

	private static String replace(String s, String tag, String by) {
		int i;
		while ((i = s.indexOf(tag)) >= 0) {
			s = s.substring(0, i) + by + s.substring(i + tag.length());
		}
		return s;
	}


	/** The words of a text object. */
	static String[] split(byte[] b) {
		String[] out = new String[b.length];
		int n = 0;
		StringBuffer w = new StringBuffer();
		for (int i = 0; i <= b.length; i++) {
			// Bytes are masked first, so 0x80..0xFF count as word characters and only bytes up to
			// space separate words.
			if (i < b.length && (b[i] & 0xff) > ' ') {
				w.append((char) (b[i] & 0xff));
			} else if (w.length() > 0) {
				out[n++] = w.toString();
				w.setLength(0);
			}
		}
		String[] r = new String[n];
		System.arraycopy(out, 0, r, 0, n);
		return r;
	}
}
