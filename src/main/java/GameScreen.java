/*
 * Runs a MIDP poker game's whole screen from one per-frame entry point, update(), which switches
 * on BaseCanvas.currentState through the logo, step-by-step resource loaders, the sound question,
 * the title, the menus and the table. Menus are rows of menuTable kept on a small stack
 * (menuStack, stackDepth); replaceState and enterState enter a row, and updateFrame drives it each
 * frame. Play at the table is a second state machine on playState: changeState sets it,
 * renderFrame draws, then updateStateMachine advances it. The loaders (loadScreenStep, loadStep,
 * loadStage) do one step per frame because callers pass loadingStep++, and setCurrentState resets
 * loadingStep to 0, so a step can skip ahead by writing loadingStep. Drawing is incremental:
 * redrawBackground and redrawDialog say what must be repainted, while saveBuffer mirrors the
 * persistent record written by packSaveData and storeState and read by loadSave, loadStage and
 * restoreState.
 */
import javax.microedition.lcdui.Image;

/**
 * The game screen: start-up, menus, loading, the poker table and the screens around it.
 */
public final class GameScreen extends BaseCanvas {

	/**
	 * keyBuffer holds the last digits typed on the keypad as one decimal number, and keyModulus
	 * bounds it. pushKeyDigit reduces keyBuffer modulo keyModulus before appending, so with
	 * keyModulus 10000 at most five digits survive. keyModulus stays 0 until resetKeyState runs,
	 * and pollNumericKeys ignores the keys while it is 0.
	 */
	static int keyBuffer, keyModulus;
	/**
	 * Indexes into labels for the two soft keys, drawn by drawLabels. -1 hides that side, and 4
	 * draws a button sprite instead of text. Most changes go through setLabelIndices, which forces
	 * the right one to -1 while startingUp is true.
	 */
	static int leftSoftLabel, rightSoftLabel;
	// Letters reachable through each numeric key
	public static final char[][] keypadLetters = {
			{ '0' },
			{ '1' },
			{ 'A', 'B', 'C', '2' },
			{ 'D', 'E', 'F', '3' },
			{ 'G', 'H', 'I', '4' },
			{ 'J', 'K', 'L', '5' },
			{ 'M', 'N', 'O', '6' },
			{ 'P', 'Q', 'R', 'S', '7' },
			{ 'T', 'U', 'V', '8' },
			{ 'W', 'X', 'Y', 'Z', '9' } };

	/**
	 * Rows are picked by gameOptions[6] when gameOptions[5] is 0. loadStage copies column 0 into
	 * gameOptions[2], columns 6 and 7 into [9] and [10], and columns 1, 2 and 3 into [11], [12]
	 * and [13]. handleEntryInput uses column 4 as the lowest buy-in, column 5 as the highest and
	 * column 7 as the base step. Example: row 1 allows buy-ins from 600 to 3000, changing in steps
	 * of 30.
	 */
	public static final int[][] levelTable = {
			{ 6, 30, 4, 0, 200, 1000, 5, 10 },
			{ 7, 30, 5, 0, 600, 3000, 15, 30 },
			{ 8, 70, 7, 1, 30000, 60000, 150, 300 },
			{ 9, 90, 8, 1, 40000, 80000, 200, 400 },
			{ 10, 100, 8, 1, 60000, 1020000, 300, 600 },
			{ 11, 100, 8, 1, 50000, 2000000, 500, 1000 } };
	/**
	 * Rows are picked by gameOptions[6] when gameOptions[5] is 1. Column 5 is the entry cost and
	 * column 6 the number of paid places. From column 7 come (prize, unlock bits) pairs, one per
	 * paid place, so rows differ in length. resolveStep reads place p at columns 7 + 2(p - 1) and
	 * 8 + 2(p - 1): finishing second in row 0 gives prize 1750 and unlock bits 513.
	 */
	public static final int[][] stageTable = {
			{ 12, 20, 1, 0, 1, 0, 3, 2500, 513, 1750, 513, 750, 513 },
			{ 13, 40, 2, 0, 1, 1750, 3, 8000, 1026, 4500, 1026, 2500, 0 },
			{ 14, 40, 3, 1, 3, 6000, 4, 80000, 2052, 40000, 4, 25000, 4, 11000,
					0 },
			{ 15, 60, 5, 1, 1, 60000, 3, 300000, 4096, 200000, 4096, 30000, 0 },
			{ 16, 80, 3, 1, 3, 150000, 5, 2000000, 8216, 1000000, 24, 450000,
					24, 300000, 0, 200000, 0 },
			{ 17, 100, 4, 1, 4, 1000000, 5, 15000000, 32, 9000000, 32, 5500000,
					32, 4500000, 32, 2500000, 32 } };
	/**
	 * One row per venue. Column 1 counts the (kind, row) pairs that follow; kind 1 names a
	 * stageTable row and kind 0 a levelTable row. countUnlocked tests profile bit kind*8 + row for
	 * each pair, so row 3 {3, 2, 1, 3, 0, 2} holds stage 3 (bit 11) and level 2 (bit 2). In mode
	 * 0, venue e is listed when unlockMask bit 8 + e is set.
	 */
	public static final int[][] venueTable = { { 0, 1, 1, 0 },
			{ 1, 3, 1, 1, 0, 0, 0, 1 }, { 2, 1, 1, 2 }, { 3, 2, 1, 3, 0, 2 },
			{ 4, 1, 1, 4 }, { 5, 2, 0, 3, 0, 4 }, { 6, 2, 1, 5, 0, 5 } };

	/**
	 * The last pose picked by startAnimation, which alternates between 1 and 8; the starting -1
	 * makes the first call pick 1.
	 */
	int lastAnimation = -1;
	/**
	 * Set from the constructor's first argument; expandToken reads an application property through
	 * it.
	 */
	static GloftMIDP midlet;
	/**
	 * Sized in the constructor. The loaders (loadScreenStep, loadStep, loadStage) fill the slots
	 * and unload empties them, so a drawer may only run after the step that loads the slot it
	 * uses.
	 */
	static Sprite[] effectSprites, buttonSprites, layoutSprites,
			panelSprites, textFonts, playerSprites, duelOpponentSprites, characterSprites;

	/**
	 * Animator for the logo in states 0 to 3; state 4 drops it.
	 */
	SoundPlayer logoAnimation;
	/**
	 * The first nine strings of text file 0, copied in state 0 and again by loadLabels; soft-key
	 * labels index this array.
	 */
	public String[] labels;

	/**
	 * Chosen on the sound question. Every playSound call passes volume 100 when this is set and 0
	 * otherwise, so sounds still start with sound off, only silent.
	 */
	public boolean soundOn;
	/**
	 * Venue index taken in loadStage step 13. The table music is sound 4 + musicOffset and unload
	 * frees that same id, so the value must not change between loading and unloading.
	 */
	public int musicOffset;
	/**
	 * A screen-wide, 180-pixel-high black image with alpha 0xA7, made in loadScreenStep step 0. It
	 * is drawn with drawRegion or tiled to darken what lies under panels, messages and dialogs.
	 */
	public Image background;

	/**
	 * Shared index: the page on help screens and the node on the map screen. onStateEnter resets
	 * it to 0 on every screen entered.
	 */
	public int selectedRow;
	/**
	 * Which of the two dialog answers is highlighted; drawDialog receives it as firstSelected.
	 */
	public boolean yesSelected;

	/**
	 * Handed to table.planSeats and setupSlots while loading. In duel mode seatPlan[0] is first
	 * set to the current opponent's sprite id.
	 */
	public int[] seatPlan;
	/**
	 * The name typed with multi-tap input; updateInput never lets it grow past 8 characters.
	 */
	public StringBuffer textBuffer;
	/**
	 * Toggled between 0 and 1 by menu entry 157. saveSlot stores it as bit 24 of the slot's record
	 * word 0, and loadStage step 2 uses that bit to pick the player's sprite entry.
	 */
	public byte characterGender;
	/**
	 * Fourteen settings of the game being set up, saved byte by byte at saveBuffer[369..382]. From
	 * their uses: [4] is the mode (0; 1 with profile credits; 2 for the duel series), [5] picks
	 * levelTable (0) or stageTable (1), and [6] is the row in it. [0] is the venue, [1] the
	 * difficulty level and [2] the object read from pack "/13".
	 */
	public int[] gameOptions;
	/**
	 * Opponent sprite ids of the duel series. pickTournamentOpponents fills slots 0 to 6 with
	 * distinct values below 10 and slot 7 with 10. duelIndex walks through them, and storeState
	 * saves all eight.
	 */
	public int[] spriteIds;

	/**
	 * duelIndex is the current duel opponent, and loadingStep is the next step of whichever loader
	 * runs. screenId is column 0 of the menuTable row on top of the stack; it decides how
	 * updateFrame handles the frame.
	 */
	public int duelIndex, loadingStep, screenId;
	/**
	 * playState is the table state, written only in changeState, and introStep is the
	 * opponent-intro step set by setIntroStep. actionType is the human's input mode: -1 none, 0
	 * choosing, 1 entering an amount, 2 and 3 confirm dialogs, 4 a single label in
	 * drawActionPanel. savedActionType is where the kind-2 dialog returns on "no".
	 */
	public byte playState, introStep, actionType, savedActionType;
	/**
	 * Shown under the raise label in amount mode. It is the minimum raise plus what the player has
	 * already bet this round, fixed when amount mode opens.
	 */
	public int minRaiseTotal;
	public PokerTable table;
	/**
	 * totalBuyIn is what the game cost. updateRecords adds winnings to the profile credits, and
	 * the %m and %n tags show both.
	 */
	public int totalBuyIn, winnings;
	/**
	 * rewardUnlockBits come from a stageTable prize pair; updateRecords merges them into the
	 * profile. finishPlace is the place reached: 1 unlocks a venue in mode 0, and updateMenu sets
	 * -1 once the unlock message has been shown.
	 */
	public int rewardUnlockBits, finishPlace;
	public Inventory player, opponent;
	public byte[] chipStacks;
	public long startTime;
	public boolean cardsShown;
	public int cardPeekStep;
	public byte difficulty;
	public boolean tableInfoShown;
	public String message, caption;
	public boolean redrawBackground;
	public boolean redrawDialog;
	public int delay, menuState;
	public boolean changingTable, isOver, goingHeadsUp, resumeAvailable, resumeHeadsUp,
			locked, introShowing;

	static boolean cheatUnlocked, godMode, noClip;

	static int blinkTimer, inputTimer, inputStep;
	static boolean blinkOn;
	static int inputKey, lastInputKey;

	public boolean autoPlay, streetAutoPlayed, fastForward;
	public byte previousPlayerAction;
	public int elapsed, duration, introDelay, aboutTextY, bulletCount, barHeight,
			itemTimer;
	public boolean stepDone;
	public int[] gameStats;
	public int bannerProgress, bannerTextX, dotCount;
	public boolean bannerStarted;
	public boolean bannerClosing;
	public boolean animating3, hasMoved;

	public SoundPlayer actor;
	public int comboStreak, bestHandRank, bestHandCards[], bestHandSuits[], biggestPot;

	public int biggestPotRank, biggestPotCards[], biggestPotSuits[];
	public int fastestWin;
	public int fastestWinRank;
	public int[] fastestWinCards, fastestWinSuits;
	public int handsPlayedStat, showdownsWonPercent, flopsSeenPercent, unraisedFlopsPercent;
	public int raisedFlopsPercent, reraisedFlopsPercent, chartFlopsSeen, aggressionPercent;

	public int pendingDelay, pendingAction, pendingKind;
	public static GameScreen instance;
	public byte[] saveBuffer;
	public int historyCount, scoreHistory[], titleY, titleHoldTime;
	public boolean titleScrolling;
	public static String messageText;
	public static boolean messageShown;
	public static int messageTimer, phaseIndex, phaseTimer;
	public static String phaseTitle;
	public static String phaseSubtitle;
	static boolean hasPendingMessage;
	static String pendingMessage;

	static boolean progressBarLoaded, justSaved;
	static int handsSinceSave, amountHoldFrames, blinkRate;

	int[] menuIndexes, menuStack;
	int stackDepth, selectedIndex;

	int optionCount, baseY, markerY, bgIndex;

	static final short menuTable[][] = {
			{ 0, -1, -1, 0, 0, -1, 1, 2, 3, 4, 6, 5, 7, 8 },
			{ 6, 3, 3, 0, 1, 5, 66, 66, 9, 66, 10, 66, 11 },
			{ 7, 4, 4, 0, 0, 5, 12, 13, 14, 15, 16, 17, 18 },
			{ 38, 5, 5, 0, 1, 5, 66, 10, 66, 11 },
			{ 8, 8, 8, 0, 0, 5, 66, 22, 23, 91, 24, 25 },
			{ 1, 6, 6, 0, 0, 5, 66, 66, 19, 66, 20 },
			{ 5, 7, -1, 0, 0, 5 },
			{ 3, 9, -1, 0, -1, 5 },
			{ -1, 10, -1, 0, 0, 5 },
			{ 6, 161, -1, 1, 0, 5 },
			{ 6, -2, -1, 1, 0, 5 },
			{ 6, 162, -1, 1, 0, 5 },
			{ 7, 11, -1, 7, 0, 5 },
			{ 7, -1, -1, 0, 0, 5 },
			{ 10, -2, 4, 0, 0, 5 },
			{ 11, -2, 4, 0, 0, 5 },
			{ 12, -2, 4, 0, 0, 5 },
			{ 7, -1, -1, 0, 0, 5 },
			{ 7, 13, 13, 8, 0, 5, 47, 48, 49 },
			{ 1, 25, -1, 1, 0, 5 },
			{ 1, 13, 13, 1, 0, 5, 47, 48, 49 },
			{ 29, 183, 183, 1, 0, 5 },
			{ 2, 30, 30, 0, -1, 5 },
			{ 20, 31, 31, 0, -1, 5 },
			{ 8, 33, 33, 0, 3, 5, 31, 32, 33, 35 },
			{ 13, 34, 34, 0, 3, 5, 26, 27, 28, 30 },
			{ 13, -2, -1, 2, 0, 5 },
			{ 8, -1, -1, 0, 0, 5 },
			{ 13, -2, -1, 3, 0, 5 },
			{ 8, -1, -1, 0, 0, 5 },
			{ 13, 36, -1, 4, 0, 5 },
			{ 14, -2, -1, 2, 0, 5 },
			{ 8, -1, -1, 0, 0, 5 },
			{ 14, -2, -1, 3, 0, 5 },
			{ 8, -1, -1, 0, 0, 5 },
			{ 14, 38, -1, 4, 0, 5 },
			{ 22, -2, -1, 2, 0, 5 },
			{ 23, -2, -1, 2, 0, 5 },
			{ 7, -1, -1, 2, 0, 5 },
			{ 4, -2, 4, 0, 0, 5 },
			{ 7, -1, -1, 0, 0, 5 },
			{ 7, 15, 15, 0, 0, 5, 66, 44, 66, 45, 66, 46 },
			{ 7, -1, -1, 0, 0, 5 },
			{ 15, 19, -1, 0, 0, 5 },
			{ 28, 15, 15, 0, -1, 5 },
			{ 7, -1, -1, 0, -1, 5, 58, 59, 48, 60, 61, 48, 62, 63 },
			{ 27, 16, 16, 0, -1, 5 },
			{ 16, 39, -1, 2, 0, 5 },
			{ 16, -1, -1, 0, 0, 5 },
			{ 16, -2, -1, 5, 0, 5 },
			{ 17, 71, -1, 2, 0, 5 },
			{ 17, -1, -1, 0, 0, 5 },
			{ 17, 72, -1, 0, 0, 5 },
			{ 17, 75, -1, 1, 0, 5 },
			{ 18, 76, -1, 0, 0, 5, 22, 23, 91, 24, 25 },
			{ 19, 77, -1, 0, 0, 5 },
			{ -1, 78, -1, 0, 0, 5 },
			{ 17, 71, -1, 0, 0, 5, 50, 51, 52, 53, 54, 90, 56 },
			{ 7, -1, -1, 2, 0, 5 },
			{ 24, -2, -1, 2, 0, 5 },
			{ 7, -1, -1, 2, 0, 5 },
			{ 25, -2, -1, 2, 0, 5 },
			{ 7, -1, -1, 2, 0, 5 },
			{ 26, -2, -1, 2, 0, 5 },
			{ 21, 156, -1, 7, 0, 5 },
			{ 21, -2, -1, 6, 0, 5 },
			{ 21, -1, -1, 2, 0, 5 },
			{ 21, 157, -1, 1, 0, 5 },
			{ 21, -1, -1, 2, 0, 5 },
			{ 21, 12, -1, 0, 0, 5 },
			{ 21, -1, 12, 0, 0, 5, 64, 66, 65, 66, 67, 68, 69 },
			{ 7, -1, 4, 0, 0, 5, 36, 37, 38, 39, 40, 41, 42, 43 },
			{ 31, -1, 4, 2, 0, 5 }, { 33, -2, 214, 0, 3, -1, 74 },
			{ 5, 215, -1, 3, 0, -1 },
			{ 34, -2, 216, 2, 0, 5, 66, 82, 66, 76 },
			{ 34, -2, -1, 0, 0, 5 },
			{ 34, -2, 216, 2, 0, 5, 78, 79, 80, 66, 81, 66, 87, 82 },
			{ 34, 222, -1, 7, 0, 5 },
			{ 35, -2, -1, 2, 0, 5 },
			{ 36, -2, -1, 2, 0, 5 },
			{ 34, -2, -1, 1, 0, 5 },
			{ 34, 217, -1, 3, 0, 5 },
			{ 34, -2, -1, 2, -1, 5, 84 },
			{ 34, 223, -1, 3, 0, 5 },
			{ 34, -2, 216, 2, 0, -1, 82, 78, 79, 80, 81, 66, 86 },
			{ 37, -2, -1, 7, 0, 5 }, { 37, -2, -1, 7, 0, 5 },
			{ 39, 213, -1, 3, 0, 5 }, { 39, -2, 214, 0, 3, -1, 88 }, { 40, 249, -1, 0, 0, 5 }, { 41, 32, 32, 0, 3, 5, 31, 32, 33, 35},
			};

	static int unlockMask;
	static int mapNodeCount, firstSelectable, animStep, mapCenterY;

	int mapCursorX, mapCursorY, mapTargetX, mapTargetY, choiceCount, selectedChoice,
			autoAdvanceTimer, arrowPhase;
	static int listAnimFrame, listAnimation;

	String slotNames[];
	int[][] profileRecords;
	int selectedSlot;
	static int action, selectedOption, menuY, menuWidth, menuHeight, menuCursor,
			menuCount, menuTimer;
	static boolean cursorAnimating;
	static int scrollPos, scrollMax;
	int savedLeftLabel, savedRightLabel, buyIn, popupHeight;
	static boolean showNewBadge = true;
	static boolean controlsShown = false;
	int[] layoutEntries;
	int layoutCount, animatedLayoutCount;
	SoundPlayer[] layoutAnimators;
	short[] wrappedLines;
	static String loadingTip, loadingText, pressKeyText;
	static int selectedLanguage;
	static boolean startingUp;
	static String currentFile;
	static String[] languageNames;
	static int[] actionMap = null;
	String[] languageDirs = { "/FR" };
	int frameX, frameY, frameWidth, frameHeight, frameColor, frameStyle;
	int[] frameData;
	byte frameState;
	public static int screenOffsetX, screenOffsetY;

	private static void resetKeyState() {
		godMode = false;
		noClip = false;
		cheatUnlocked = false;
		keyBuffer = 0;
		keyModulus = 1;
		for (int i = 1; i < 5; i++)
			keyModulus *= 10;
	}

	private static void pushKeyDigit(int digit) {
		keyBuffer %= keyModulus;
		keyBuffer = keyBuffer * 10 + digit;
	}

	// Applies the five-digit code typed on the keypad
	private void applyCheatCode() {
		switch (keyBuffer) {
		case 71393:
			return;
		case 14321:
			godMode = true;
			noClip = false;
			return;
		case 13137:
			godMode = false;
			noClip = true;
			return;
		case 12341:
			unlockMask = -1;
			for (int slot = 0; slot < 3; slot++) {
				profileRecords[slot][0] |= 0xFFFFFF;
				profileRecords[slot][1] = 10000000;
			}
			break;
		case 39173:
			return;
		case 19731:
			cheatUnlocked = true;
			break;
		}
	}

	private void pollNumericKeys() {
		if (keyModulus == 0) {
			return;
		}
		if (BaseCanvas.isKeyPressed(6))
			pushKeyDigit(0);
		if (BaseCanvas.isKeyPressed(7))
			pushKeyDigit(1);
		if (BaseCanvas.isKeyPressed(8) || BaseCanvas.isKeyPressed(1))
			pushKeyDigit(2);
		if (BaseCanvas.isKeyPressed(9))
			pushKeyDigit(3);
		if (BaseCanvas.isKeyPressed(10) || BaseCanvas.isKeyPressed(3))
			pushKeyDigit(4);
		if (BaseCanvas.isKeyPressed(11))
			pushKeyDigit(5);
		if (BaseCanvas.isKeyPressed(12) || BaseCanvas.isKeyPressed(4))
			pushKeyDigit(6);
		if (BaseCanvas.isKeyPressed(13))
			pushKeyDigit(7);
		if (BaseCanvas.isKeyPressed(14) || BaseCanvas.isKeyPressed(2))
			pushKeyDigit(8);
		if (BaseCanvas.isKeyPressed(15))
			pushKeyDigit(9);
		if (BaseCanvas.isKeyPressed(16)) {
			applyCheatCode();
		}
	}

	private static void setLabelIndices(int leftLabel, int rightLabel) {
		if (startingUp) {
			rightLabel = -1;
		}
		leftSoftLabel = leftLabel;
		rightSoftLabel = rightLabel;
	}

	private void drawLabels() throws Exception {
		// left soft key
		if (leftSoftLabel > -1) {
			if (leftSoftLabel == 4) {
				buttonSprites[2].drawFrame(BaseCanvas.graphics, 0, 0, BaseCanvas.screenHeight(),
						0);
			} else {
				int top = effectSprites[2].getFrameHeight(0) >> 1;
				int left = (effectSprites[2].getFrameWidth(0) >> 1) - 4;

				effectSprites[2].drawFrame(BaseCanvas.graphics, 0, 0, BaseCanvas.screenHeight(), 0);
				drawString(textFonts[1], 0, labels[leftSoftLabel], left, BaseCanvas.screenHeight() - top, 3);
			}
		}
		// right soft key
		if (rightSoftLabel > -1) {
			if (rightSoftLabel == 4) {
				buttonSprites[2].drawFrame(BaseCanvas.graphics, 0, BaseCanvas.screenWidth()
						- buttonSprites[2].getFrameWidth(0), BaseCanvas.screenHeight(), 0);
			} else {
				int top = effectSprites[2].getFrameHeight(0) >> 1;
				int left = (effectSprites[2].getFrameWidth(0) >> 1) - 4;

				effectSprites[2].drawFrame(BaseCanvas.graphics, 0, BaseCanvas.screenWidth(), BaseCanvas.screenHeight(), 1);
				drawString(textFonts[1], 0, labels[rightSoftLabel], BaseCanvas.screenWidth() - left,
						BaseCanvas.screenHeight() - top, 3);
			}
		}
	}

	private static void clearScreen() {
		BaseCanvas.setColor(0);
		BaseCanvas.setClipRect(0, 0, BaseCanvas.screenWidth(), BaseCanvas.screenHeight());
		BaseCanvas.fillRect(0, 0, BaseCanvas.screenWidth(), BaseCanvas.screenHeight());
	}

	// Per-game buffers: the chip history and the chip stacks start empty.
	private void initBuffers() {
		clearHistory();
		resetChipStacks();
	}

	private void initItemTables() {
		PokerTable.nameList = PokerTable.split(PokerTable.names);
		PokerTable.rankList = PokerTable.split(PokerTable.ranks);
	}

	final void clearHistory() {
		if (scoreHistory == null) {
			scoreHistory = new int[60];
		}
		for (int i = 0; i < 60; i++) {
			scoreHistory[i] = -1;
		}
		historyCount = 0;
	}

	public final void addHistoryValue(int value) {
		if (historyCount == 60) {
			System.arraycopy(scoreHistory, 1, scoreHistory, 0, 59);
			historyCount--;
		}
		scoreHistory[historyCount] = value;
		historyCount++;
	}

	private void drawHistoryGraph() throws Exception {
		drawString(textFonts[1], 0, BaseCanvas.getString(230), 8, 1, 20);
		int graphTop = 4 + textFonts[1].getLineHeight();
		BaseCanvas.drawRegion(background, 0, 0, 94, 55, 0, 8, graphTop, 20);
		BaseCanvas.setColor(0xffffff);
		BaseCanvas.drawLine(8, graphTop + 55, 102, graphTop + 55);
		drawString(textFonts[1], 0, "0", 8, graphTop + 55 + 1, 17);
		for (int j = 1; j <= 2; j++) {
			int tickX = 8 + j * 94 / 2;
			BaseCanvas.drawLine(tickX, graphTop + 55, tickX, graphTop + 55 - 3);
			drawString(textFonts[1], 0, (new StringBuffer()).append("")
					.append(j * (historyCount - 1 >> 1)).toString(), tickX, graphTop
					+ 55 + 1, 17);
		}

		BaseCanvas.drawLine(5, graphTop, 8, graphTop);
		BaseCanvas.drawLine(8, graphTop, 8, graphTop + 55);
		if (historyCount == 1)
			return;
		int xStep = BaseCanvas.toFixed(94) / (historyCount - 1);
		int x1 = -1;
		int y1 = -1;
		int x2 = 0;
		int y2 = 0;
		int max = -1;
		for (int l = 0; l < historyCount; l++)
			if (scoreHistory[l] > max)
				max = scoreHistory[l];

		BaseCanvas.setColor(0xff0000);
		for (int i1 = 0; i1 < historyCount; i1++) {
			if (scoreHistory[i1] == -1)
				break;
			x2 = 8 + BaseCanvas.fromFixed(i1 * xStep);
			y2 = graphTop + 55 - scoreHistory[i1] * 55 / max;
			if (x1 != -1 && y1 != -1 && x2 != -1 && y2 != -1)
				BaseCanvas.drawLine(x1, y1, x2, y2);
			x1 = x2;
			y1 = y2;
		}

	}

	private void drawInfoPanel() throws Exception {
		Sprite font = textFonts[1];
		int lineHeight = font.getLineHeight();
		int spacing = font.getLineSpacing();
		int panelWidth = 0;
		int panelHeight = 0;
		if (gameOptions[4] == 2)
			panelHeight = (lineHeight + spacing) * 3;
		else
			panelHeight = (lineHeight + spacing) * 10;
		panelHeight++;
		table.sortEntries();
		for (int i1 = 8; i1 >= 0; i1--) {
			int j1 = PokerTable.order[i1];
			if (table.seats[j1] == null)
				break;
			font.measure((new StringBuffer()).append(table.seats[j1].name).append(" \\")
					.append(3).append(formatCount(table.seats[j1].chips))
					.toString());
			if (panelWidth < Sprite.textWidth)
				panelWidth = Sprite.textWidth;
		}

		String s = BaseCanvas.getString(0xF7);
		font.measure(s);
		if (panelWidth < Sprite.textWidth)
			panelWidth = Sprite.textWidth;
		panelWidth += spacing << 1;
		int rows = 0;
		int rowY = 0;
		BaseCanvas.drawRegion(background, 0, 0, panelWidth, panelHeight, 0, 8 - spacing, 0, 20);
		BaseCanvas.setColor(0xffffff);
		BaseCanvas.drawRect(8 - spacing - 1, -1, panelWidth, panelHeight);
		drawString(font, 3, s, 8, 0, 20);
		rowY += lineHeight + spacing;
		for (int l1 = 8; l1 >= 0; l1--) {
			int i2 = PokerTable.order[l1];
			if (table.seats[i2] == null)
				break;
			drawString(font, 0, table.seats[i2].name, 8, rowY, 20);
			drawString(font, 3, formatCount(table.seats[i2].chips), 8 + panelWidth
					- (spacing << 1), rowY, 24);
			rows++;
			rowY += lineHeight + spacing;
		}

		if (gameOptions[4] == 2)
			return;
		for (int j2 = PokerTable.logCount - 1; j2 >= 0; j2--) {
			if (rows >= 9)
				break;
			String s1;
			int logEntry = PokerTable.log[j2];
			if (logEntry > 11)
				s1 = PokerTable.describe((byte) (logEntry >> 8 & 0xff),
						(byte) (logEntry & 0xff), (byte) (logEntry >> 16 & 0xff));
			else
				s1 = PokerTable.describe((byte) -1, (byte) 0, (byte) logEntry);
			drawString(font, 0, s1, 8, rowY, 20);
			rows++;
			rowY += lineHeight + spacing;
		}

	}

	private static void drawProgressBar(int value, int max) {
		int w;
		int h;
		if (!progressBarLoaded) {
			w = 90;
			h = 3;
		} else {
			w = effectSprites[2].getFrameWidth(5);
			h = effectSprites[2].getFrameHeight(5);
		}
		int x = BaseCanvas.screenWidth() - w >> 1;
		int y = 275;
		if (value < max) {
			BaseCanvas.setColor(0xd1d1d1);
			BaseCanvas.fillRect(x, y, w, h);
			BaseCanvas.setColor(0xffcf03);
			BaseCanvas.fillRect(x, y, (w / max) * value, h);
		} else {
			BaseCanvas.setColor(0xffcf03);
			BaseCanvas.fillRect(x, y, w, h);
		}
		if (progressBarLoaded) {
			effectSprites[2].drawFrame(BaseCanvas.graphics, 5, x, y, 0);
		}
	}

	private void drawHelpText(String title, String text, int from, int to) throws Exception {
		if (redrawBackground) {
			if (from > 0 && from < to) {
				drawArrow(2, 230, 60, 7, 0xffffff);
			}
			if (from >= 0 && from < to - 1) {
				drawArrow(3, 230, 296, 7, 0xffffff);
			}
			int offset = from * 16;

			drawTitleBar(title);
			drawWrappedStringRange(textFonts[1], 0, text, 10, 60, 220, 260
					- effectSprites[2].getFrameHeight(0), offset, 16, 20);
		}
	}

	private void drawWrappedText(String text, int left, int top, int w, int h, int lh, int page) throws Exception {
		Sprite font = textFonts[1];
		int anchorY = (top + (h >> 1));

		wrappedLines = font.wrapText(text, w);
		if (wrappedLines[0] > page) {
			lh *= page;
			anchorY += (h / page);
		}

		drawWrappedStringRange(font, 0, text, (left + (w >> 1)), anchorY, w, h, lh, page, 3);
	}

	private void drawTableScene() throws Exception {
		if (!table.versusMode) {
			paintBack();
		} else {
			Sprite spr2 = layoutSprites[11];
			layoutSprites[10].drawFrame(BaseCanvas.graphics, 0, BaseCanvas.screenWidth() / 2, 0, 0);
			spr2.drawFrame(BaseCanvas.graphics, 0, (BaseCanvas.screenWidth()) / 2, BaseCanvas.screenHeight() - spr2.getFrameHeight(0), 0);
		}

		if (playState != 6 && playState != 5 && !table.overlayHidden && table.phase >= 3 && table.phase <= 6)
			table.paintOverlay(BaseCanvas.graphics);
		table.paint(BaseCanvas.graphics);
	}

	private void drawStatusBar() throws Exception {
		if (playState == 12) {
			return;
		}
		if (justSaved && playState <= 5 && table.phase <= 2) {
			int anchor = blinkTick(500) ? 0 : 3;
			drawString(textFonts[1], anchor, BaseCanvas.getString(250), 240, 5, 10);
		} else {
			drawString(textFonts[1], 0, formatMessage(23), 240, 5, 10);
		}
	}

	private void drawChipStacks() throws Exception {
		Sprite font = textFonts[1];
		if (player.chips > 0) {
			drawChipStack(0, 200, 280);
			drawString(font, 0, formatCount(player.chips), 200, 280, 17);
		}
		if (table.phase >= 1 && table.phase <= 5 && playState != 12 && playState != 4 && player.roundBet > 0 && !isBetStackEmpty(0)) {
			drawChipStack(7, 120, 265);
			drawString(font, 0, formatCount(player.roundBet), 120, 265, 17);
		}
		if (table.versusMode) {
			if (opponent.chips > 0) {
				drawChipStack(14, 200, 198);
				drawString(font, 0, formatCount(opponent.chips), 200, 198, 17);
			}
			if (table.phase >= 1 && table.phase <= 5 && playState != 12 && playState != 4 && opponent.roundBet > 0 && !isBetStackEmpty(14)) {
				drawChipStack(21, 120, 198);
				drawString(font, 0, formatCount(opponent.roundBet), 120, 198, 17);
			}
		}
	}

	private boolean isBetStackEmpty(int slot) {
		int total = 0;
		for (int i = (7 + slot) - 1; i > slot - 1; i--) {
			total += chipStacks[7 + i];
		}
		return total == 0;
	}

	private void clearBetStack(int slot) {
		for (int i = (7 + slot) - 1; i > slot - 1; i--) {
			chipStacks[7 + i] = 0;
		}
	}

	public final void addToBetStack(int slot, int amount) {
		if (amount == 0) {
			clearBetStack(slot);
			return;
		}
		int i = (7 + slot) - 1;
		while (i > slot - 1) {
			int part = amount / Digits.units[i - slot];
			if (chipStacks[i] < part) {
				part -= part - chipStacks[i];
			}
			chipStacks[7 + i] += part;
			amount -= part * Digits.units[i - slot];
			i--;
		}
		if (amount > 0) {
			adjustChipStack(slot + 7, amount, 1);
		}
	}

	public int itemsShown;
	public int slideX;
	public int animTime;
	public boolean animStarted;
	public int frameTime;
	public static int totalScore;

	// Splits an amount over the seven denomination slots starting at slot,
	// at most 10 per slot; op 0 sets, 1 adds, 2 subtracts.
	private void adjustChipStack(int slot, int amount, int op) {
		while (amount > 0) {
			int w = 6;
			while (w > -1) {
				int idx = slot + w;
				int take = amount / Digits.units[w];
				if (take > 10) {
					take = 10;
				}
				if (op == 0) {
					chipStacks[idx] = (byte) take;
				}
				if (op == 1) {
					chipStacks[idx] = (byte) (chipStacks[idx] + take);
					if (chipStacks[idx] > 10) {
						take -= chipStacks[idx] - 10;
						chipStacks[idx] = 10;
					}
				}
				if (op == 2) {
					chipStacks[idx] = (byte) (chipStacks[idx] - take);
					if (chipStacks[idx] < 0) {
						take = chipStacks[idx] + take;
						chipStacks[idx] = 0;
					}
				}
				amount -= take * Digits.units[w];
				w--;
			}
			if (amount > 0) {
				if (op != 0) {
					op = 0;
					if (slot == 14) {
						amount = opponent.chips;
						continue;
					}
					amount = player.chips;
					continue;
				}
				return;
			}
		}
	}

	public final void adjustPlayerStack(int amount) {
		if (amount > 0) {
			adjustChipStack(0, amount, 1);
		}
		if (amount < 0) {
			adjustChipStack(0, -amount, 2);
		}
	}

	public final void setPlayerStack(int amount) {
		adjustChipStack(0, amount, 0);
	}

	public final void adjustOpponentStack(int amount) {
		if (amount > 0) {
			adjustChipStack(14, amount, 1);
		}
		if (amount < 0) {
			adjustChipStack(14, -amount, 2);
		}
	}

	public final void setOpponentStack(int amount) {
		adjustChipStack(14, amount, 0);
	}

	private void resetChipStacks() {
		chipStacks = new byte[28];
		startTime = System.currentTimeMillis();
	}

	// Draws the stacks of the seven slots starting at slot; the stored time
	// seeds the random chip frames so they stay the same between frames.
	private void drawChipStack(int slot, int x, int y) throws Exception {
		x += 5;
		int filled = 0;
		for (int i = 0; i < 7; i++) {
			if (chipStacks[slot + i] > 0) {
				filled++;
			}
		}
		int half = filled / 2;
		int chipX = x - half * 10;
		int columnY;
		int chipY = columnY = y - half * 2;
		long seed = this.startTime;
		for (int digit = 0; digit < 7; digit++) {
			BaseCanvas.setSeed(seed);
			BaseCanvas.setSeed(seed = BaseCanvas.randomInt(0, BaseCanvas.scramble((int) seed)));
			if (chipStacks[slot + digit] > 0) {
				for (int n = 0; n < chipStacks[slot + digit]; n++) {
					int frame = BaseCanvas.randomInt(0, 100) > 50 ? 1 : 0;
					buttonSprites[8].setPalette(digit);
					buttonSprites[8].drawFrame(BaseCanvas.graphics, frame, chipX, chipY, 0);
					chipY -= 2;
				}
				chipX += 10;
				columnY += 2;
				chipY = columnY;
			}
		}
		BaseCanvas.setSeed(System.currentTimeMillis());
	}

	private void drawRoundTitle() {
		if (!locked) {
			Sprite font = textFonts[2];
			font.setPalette(0);
			font.drawString(BaseCanvas.graphics, BaseCanvas.getString(6 + (table.phase - 3)),
					BaseCanvas.screenWidth() >> 1, titleY, 3);
		}
	}

	// Deals the board cards one by one, sliding the next one in from the right.
	private void drawDealtItems() {
		if (locked) {
			return;
		}
		Item[] items = table.board;
		int x = 120 - (items.length >> 1) * 29;
		int y = table.versusMode ? 232 : 148;
		for (int i = 0; i < itemsShown; i++) {
			PokerTable.drawCard(BaseCanvas.graphics, items[i], 0, x, y);
			x += 29;
		}
		if (itemsShown < items.length && items[itemsShown] != null) {
			if (slideX > x) {
				buttonSprites[6].drawFrame(BaseCanvas.graphics, 3, x, y, 0);
				slideX -= 20;
				return;
			}
			PokerTable.drawCard(BaseCanvas.graphics, items[itemsShown], 0, x, y);
			slideX = BaseCanvas.screenWidth();
			itemsShown++;
			SoundPlayer.playSound(1, 23, 1, soundOn ? 100 : 0, 0);
			return;
		}
		stepDone = true;
	}

	private void drawHand(int x, int y, boolean showCards, int step) throws Exception {
		Sprite font = textFonts[1];
		if (!player.isComputer() && !table.humanCardsHidden) {
			Item[] hand = player.hand;
			if (!showCards) {
				buttonSprites[5].drawFrame(BaseCanvas.graphics, 0, x, y, 0);
				if (pendingKind == -1 && difficulty == 0 && totalScore >= 5000 && blinkOn) {
					drawWrappedString(font, 0, BaseCanvas.getString(5), x, 315, buttonSprites[5].getFrameWidth(0),
							buttonSprites[5].getFrameHeight(0), 0, 33);
					return;
				}
			} else {
				buttonSprites[5].drawFrame(BaseCanvas.graphics, step > 0 ? 1 : 0, x, y, 0);
				if (step > 0) {
					for (int i = 0; i < 2; i++) {
						int frame = 2 + hand[i].value * 4 + (step - 1);
						buttonSprites[5].setPalette(hand[i].suit - 1);
						buttonSprites[5].drawFrame(BaseCanvas.graphics, frame, x - (1 - i) * 15, y, 0);
					}
				}
			}
		}
	}

	private void startAnimation() {
		animTime = 0;
		animStarted = true;
		if (lastAnimation != 1) {
			table.currentPlayer().setPose(1);
			playAnimation(1);
			lastAnimation = 1;
			return;
		}
		table.currentPlayer().setPose(8);
		playAnimation(8);
		lastAnimation = 8;
	}

	private void updateAnimation(int delta) throws Exception {
		if (!animStarted) {
			startAnimation();
		}
		animTime += delta;
	}

	private void stopAnimation() {
		animStarted = false;
	}

	private void startBanner() {
		bannerProgress = 0;
		bannerStarted = true;
		bannerClosing = false;
		if (duration > 0 && !table.versusMode) {
			table.currentPlayer().setState(1);
		}
		String text = new StringBuffer().append(table.currentPlayer().name).append(' ').toString();
		for (int i = 0; i < 3; i++) {
			text = new StringBuffer().append(text).append('.').toString();
		}
		String withLabel = new StringBuffer().append(text).append(BaseCanvas.getString(15)).toString();
		String full = new StringBuffer().append(withLabel).append(" ")
				.append(formatCount(table.currentPlayer().chips)).toString();
		Sprite font = textFonts[0];
		Sprite.textWidth = 0;
		font.measure(full);
		bannerTextX = (BaseCanvas.screenWidth() >> 1) - (Sprite.textWidth >> 1);
	}

	private void closeBanner() {
		bannerProgress = 775;
		bannerClosing = true;
	}

	private void hideBanner() {
		bannerStarted = false;
	}

	// Banner opens with two growing lines, then widens while the portrait slides in;
	// the text appears once fully open.
	private void drawBanner(int delta) throws Exception {
		if (fastForward) {
			return;
		}
		if (!bannerStarted) {
			startBanner();
		}
		if (bannerClosing) {
			bannerProgress -= delta;
			if (bannerProgress < 0) {
				bannerProgress = 0;
			}
		} else {
			bannerProgress += delta;
		}
		int y = 28;
		if (table.versusMode) {
			y = 116;
		}
		if (bannerProgress < 150) {
			int reach = bannerProgress * 120 / 150;
			BaseCanvas.setColor(-1);
			BaseCanvas.drawLine(0, y, reach, y);
			BaseCanvas.drawLine(BaseCanvas.screenWidth(), y, BaseCanvas.screenWidth() - reach, y);
		} else {
			int half = (bannerProgress - 150) * 15 / 175;
			if (half > 15) {
				half = 15;
			}
			BaseCanvas.drawRegion(table.bannerImage, 0, 15 - half, 240, half << 1, 0, 0, y - half, 20);
			if (!table.versusMode) {
				Sprite portrait = characterSprites[table.currentPlayer().spriteId];
				int start = 240 + (portrait.getFrameWidth(0) >> 1);
				int portraitX = start - (bannerProgress - 150) * start / 450;
				int slot = table.currentPlayer().slot;
				int minX = PokerTable.seatPositions[slot * 2] + PokerTable.betOffsets[slot * 2];
				if (portraitX < minX) {
					portraitX = minX;
				}
				BaseCanvas.graphics.setClip(0, y - half, 240, half << 1);
				portrait.drawFrame(BaseCanvas.graphics, 0, portraitX, y, 0);
				BaseCanvas.graphics.setClip(0, 0, BaseCanvas.screenWidth(), BaseCanvas.screenHeight());
			}
			BaseCanvas.setColor(16777215);
			BaseCanvas.drawLine(0, y + half, BaseCanvas.screenWidth(), y + half);
			BaseCanvas.drawLine(0, y - half, BaseCanvas.screenWidth(), y - half);
		}
		if (bannerProgress > 775) {
			String text = table.currentPlayer().name;
			if (playState == 8) {
				int dots;
				if (duration > 0) {
					dots = elapsed * dotCount / duration;
				} else {
					dots = 1;
				}
				text = new StringBuffer().append(text).append(" .").toString();
				for (int i = 0; i < dots; i++) {
					text = new StringBuffer().append(text).append('.').toString();
				}
			}
			if (playState == 9) {
				byte kind = table.currentPlayer().lastAction;
				String withDots = new StringBuffer().append(text).append(' ').toString();
				for (int i = 0; i < dotCount; i++) {
					withDots = new StringBuffer().append(withDots).append('.').toString();
				}
				String spaced = new StringBuffer().append(withDots).append(' ').toString();
				text = new StringBuffer().append(spaced).append(BaseCanvas.getString(10 + kind)).toString();
				if (kind != 4 && kind != 3) {
					text = new StringBuffer().append(text).append(" ")
							.append(formatCount(table.currentPlayer().amount)).toString();
				}
			}
			Sprite font = textFonts[0];
			font.setPalette(0);
			font.drawString(BaseCanvas.graphics, text, bannerTextX, y - 7, 68);
			stepDone = true;
		}
	}

	public final void showMessage(String text, boolean deferred) {
		if (deferred) {
			hasPendingMessage = true;
			pendingMessage = text;
		} else if (messageText == null) {
			messageText = text;
		} else {
			messageText = new StringBuffer().append(messageText).append("\n").append(text).toString();
		}
		messageShown = true;
		messageTimer = 0;
		redrawBackground = true;
	}

	private void updateMessage() {
		messageTimer += BaseCanvas.deltaTime;
		if (messageTimer >= 2500 || messageText == null || BaseCanvas.keyStates[5] < 0 || BaseCanvas.keyStates[11] < 0
				|| BaseCanvas.keyStates[18] < 0 && leftSoftLabel != -1 || BaseCanvas.keyStates[19] < 0 && rightSoftLabel != -1) {
			redrawBackground = true;
			BaseCanvas.clearKeys();
			if (hasPendingMessage) {
				messageText = null;
				showMessage(pendingMessage, false);
				hasPendingMessage = false;
				pendingMessage = null;
				return;
			}
			messageShown = false;
			messageText = null;
		}
	}

	private void drawMessage() throws Exception {
		if (BaseCanvas.currentState != 16) {
			BaseCanvas.drawRegion(background, 0, 0, BaseCanvas.screenWidth(), 100, 0, 0, 98, 20);
			BaseCanvas.setColor(16777215);
			BaseCanvas.drawLine(0, 97, BaseCanvas.screenWidth(), 97);
			BaseCanvas.drawLine(0, 198, BaseCanvas.screenWidth(), 198);
		}
		if (messageText != null && !locked) {
			drawWrappedString(textFonts[1], 0, messageText, BaseCanvas.screenWidth() >> 1, 148,
					BaseCanvas.screenWidth(), BaseCanvas.screenHeight(), 0, 3);
		}
	}

	private void drawBackground() throws Exception {
		if (redrawBackground) {
			for (int y = 0; y < BaseCanvas.screenHeight(); y += background.getHeight()) {
				BaseCanvas.drawImage(background, 0, y, 20);
			}
		}
	}

	private void drawResultScreen() throws Exception {
		drawBackground();
		drawResultPanel();
		drawResultText();
	}

	private void startResult() throws Exception {
		phaseTimer = 0;
		if (playState == 14) {
			setResultPhase(0);
			return;
		}
		setResultPhase(1);
	}

	private void setResultPhase(int newPhase) throws Exception {
		phaseIndex = newPhase;
		phaseTitle = null;
		phaseSubtitle = null;
		switch (phaseIndex) {
			case 0:
				phaseTitle = BaseCanvas.getString(241);
				phaseSubtitle = BaseCanvas.getString(245);
				return;
			case 1:
				phaseTitle = BaseCanvas.getString(242);
				if (gameOptions[4] == 1) {
					phaseSubtitle = formatMessage(235);
					return;
				}
				if (gameOptions[4] == 2) {
					phaseSubtitle = formatMessage(236);
					return;
				}
				phaseSubtitle = formatMessage(237);
				return;
			case 2:
				phaseTitle = BaseCanvas.getString(242);
				if (gameOptions[4] != 0) {
					phaseSubtitle = BaseCanvas.getString(243);
					return;
				}
				phaseSubtitle = BaseCanvas.getString(244);
				return;
			case 4:
				{
					phaseTitle = BaseCanvas.getString(246);
					updateRecords();
					saveBuffer[367] = 0;
					packSaveData();
					break;
				}
			default:
				break;
		}
	}

	private void updateResult() throws Exception {
		phaseTimer += BaseCanvas.deltaTime;
		if (BaseCanvas.keyStates[5] > 0 || BaseCanvas.keyStates[11] > 0 || BaseCanvas.keyStates[18] < 0) {
			BaseCanvas.clearKeys();
			phaseTimer = 0;
			switch (phaseIndex) {
				case 0:
					if (gameOptions[4] == 1) {
						setResultPhase(4);
						return;
					}
					if (gameOptions[4] == 2) {
						saveBuffer[367] = 0;
						packSaveData();
					}
					finishResult();
					return;
				case 1:
					if (hasNewUnlock()) {
						setResultPhase(2);
						return;
					}
					if (gameOptions[4] == 1) {
						setResultPhase(4);
						return;
					}
					finishResult();
					return;
				case 2:
					setResultPhase(4);
					return;
				case 4:
					finishResult();
					break;
				default:
					break;
			}
		}
	}

	private void finishResult() {
		menuState = 2;
		setLabelIndices(-1, -1);
		redrawBackground = true;
		setCurrentState(8);
	}

	private void drawResultText() throws Exception {
		Sprite font = textFonts[1];
		int lineHeight = font.getLineHeight();
		int spacing = font.getLineSpacing();
		int y = (BaseCanvas.screenHeight() >> 1) - 58 + 8 + spacing;
		if (phaseTitle != null) {
			drawRule(y + (lineHeight >> 1));
			drawString(font, 3, phaseTitle, BaseCanvas.screenWidth() >> 1, y, 3);
		}
		int textY = y + (lineHeight + spacing << 1);
		if (phaseIndex != 4) {
			drawWrappedString(font, 0, phaseSubtitle, BaseCanvas.screenWidth() >> 1, textY,
					BaseCanvas.screenWidth(), (lineHeight + spacing) * 3, 0, 3);
			return;
		}
		String before = formatCount(getProfileValue(1) - winnings);
		drawString(font, 0, BaseCanvas.getString(239), 10, textY, 6);
		drawString(font, 0, before, 230, textY, 10);
		int gainY = textY + (lineHeight + spacing);
		String gain = new StringBuffer().append("+").append(formatCount(winnings)).toString();
		drawString(font, 3, BaseCanvas.getString(238), 10, gainY, 6);
		drawString(font, 3, gain, 230, gainY, 10);
		int totalY = gainY + (lineHeight + spacing);
		String total = formatCount(getProfileValue(1));
		drawString(font, 0, BaseCanvas.getString(240), 10, totalY, 6);
		drawString(font, 0, total, 230, totalY, 10);
	}

	private void drawResultPanel() {
		int y = drawSeparator((BaseCanvas.screenHeight() >> 1) - 58);
		BaseCanvas.setColor(2777466);
		BaseCanvas.fillRect(0, y, BaseCanvas.screenWidth(), 108);
		y += 108;
		drawSeparator(y);
	}

	// Draws a 4px separator band and returns the y below it.
	private static int drawSeparator(int y) {
		BaseCanvas.setColor(0);
		BaseCanvas.fillRect(0, y, BaseCanvas.screenWidth(), 1);
		y++;
		BaseCanvas.setColor(8284985);
		BaseCanvas.fillRect(0, y, BaseCanvas.screenWidth(), 2);
		y += 2;
		BaseCanvas.setColor(0);
		BaseCanvas.fillRect(0, y, BaseCanvas.screenWidth(), 1);
		y++;
		return y;
	}

	private void drawDialog(String question, String yes, String no, boolean firstSelected) throws Exception {
		if (redrawDialog) {
			Sprite font = textFonts[2];
			int lineHeight = font.getLineHeight();
			int spacing = font.getLineSpacing();
			wrappedLines = font.wrapText(question, BaseCanvas.screenWidth());
			int height = (wrappedLines[0] + 3) * (lineHeight + spacing);
			int top = BaseCanvas.screenHeight() - height >> 1;
			BaseCanvas.setClipRect(0, top, BaseCanvas.screenWidth(), height);
			if (BaseCanvas.currentState == 9) {
				drawMenuBackground();
			} else if (BaseCanvas.currentState == 5) {
				BaseCanvas.setColor(0);
				BaseCanvas.fillRect(0, 0, BaseCanvas.screenWidth(), BaseCanvas.screenHeight());
			} else {
				drawTableScene();
			}
			if (BaseCanvas.currentState != 5) {
				BaseCanvas.drawRegion(background, 0, 0, BaseCanvas.screenWidth(), height, 0, 0, top, 20);
			}
			int textY = top + (lineHeight + spacing >> 1);
			drawWrappedString(textFonts[2], 0, question, BaseCanvas.screenWidth() >> 1, textY,
					BaseCanvas.screenWidth(), (lineHeight + spacing) * 3, 0, 17);
			int optionY = textY + ((lineHeight + spacing) * wrappedLines[0] + (spacing << 1));
			if (firstSelected) {
				font.measure(yes);
				moveCursor(optionY);
			} else {
				font.measure(no);
				moveCursor(optionY + (lineHeight + spacing));
			}
			font.setPalette(!firstSelected ? 0 : 1);
			font.drawString(BaseCanvas.graphics, yes, BaseCanvas.screenWidth() >> 1, optionY, 17);
			font.setPalette(firstSelected ? 0 : 1);
			font.drawString(BaseCanvas.graphics, no, BaseCanvas.screenWidth() >> 1, optionY + (lineHeight + spacing), 17);
			if (!cursorAnimating) {
				redrawDialog = false;
			}
			BaseCanvas.setClipRect(0, 0, BaseCanvas.screenWidth(), BaseCanvas.screenHeight());
		}
	}

	private void showDialog(String question, String yes, String no, boolean firstSelected) throws Exception {
		drawDialog(question, yes, no, firstSelected);
	}

	private static void drawCaret(int x, int y, int height) {
		if (blinkTick(500)) {
			BaseCanvas.setColor(16777215);
			BaseCanvas.drawLine(x, y, x, y + height);
		}
	}

	// Draws a filled triangle of the given size; dir picks one of four orientations.
	private static void drawArrow(int dir, int x, int y, int size, int color) {
		if (size < 1) {
			return;
		}
		BaseCanvas.setColor(color);
		switch (dir) {
			case 0:
				{
					int length = 1;
					int lineY = y + (size >> 1);
					while (length <= size) {
						BaseCanvas.drawLine(x, lineY, x, lineY + length);
						length += 2;
						lineY--;
						x++;
					}
					break;
				}
			case 1:
				{
					int length = size;
					while (length > 0) {
						BaseCanvas.drawLine(x, y, x, y + length);
						length -= 2;
						y++;
						x++;
					}
					break;
				}
			case 2:
				{
					int length = 1;
					int lineX = x + (size >> 1);
					while (length <= size) {
						BaseCanvas.drawLine(lineX, y, lineX + length, y);
						length += 2;
						lineX--;
						y++;
					}
					break;
				}
			case 3:
				{
					int length = size;
					while (length > 0) {
						BaseCanvas.drawLine(x, y, x + length, y);
						length -= 2;
						y++;
						x++;
					}
					break;
				}
			default:
				break;
		}
	}

	public final void playAnimation(int anim) {
		if (actor == null) {
			return;
		}
		actor.setAnimation(-1, -1);
		actor.setAnimation(anim, 1);
		frameTime = 0;
	}

	public final void playAnimationReversed(int anim) {
		if (actor == null) {
			return;
		}
		actor.setAnimation(-1, -1);
		actor.setAnimation(anim, -1);
		frameTime = 0;
	}

	private boolean isAnimating() {
		if (actor != null && (actor.getFrame() != 0 || frameTime == 0)) {
			return true;
		}
		return false;
	}

	public final void updateActor(int x, int y, int delta) {
		if (actor == null) {
			return;
		}
		actor.setPosition(x, y);
		if (isAnimating()) {
			frameTime += delta;
			if (frameTime >= actor.getFrameDuration() * 80) {
				frameTime = 0;
				actor.advance(1);
			}
		}
		if (playState >= 3 && playState <= 11 && table.phase > 1
				&& (!opponent.isComputer() || opponent.isComputer() && getInstance().isAnimating())) {
			actor.tick();
		}
		if (actor.isAnimDone()) {
			playAnimationReversed(0);
		}
	}

	public GameScreen(Object midletObj, Object canvas) {
		super(midletObj, canvas);
		instance = this;
		midlet = (GloftMIDP) midletObj;
		effectSprites = new Sprite[4];
		buttonSprites = new Sprite[15];
		layoutSprites = new Sprite[12];
		panelSprites = new Sprite[7];
		playerSprites = new Sprite[30];
		duelOpponentSprites = new Sprite[30];
		characterSprites = new Sprite[13];
		textFonts = new Sprite[6];
		labels = new String[9];
		gameOptions = new int[14];
		gameStats = new int[15];
		menuState = 0;
		changingTable = false;
		isOver = false;
		goingHeadsUp = false;
		soundOn = false;
		redrawBackground = true;
		redrawDialog = true;
		seatPlan = new int[54];
		layoutEntries = new int[40];
		Sprite.bounds = new short[200];
		spriteIds = new int[8];
		bestHandCards = new int[5];
		bestHandSuits = new int[5];
		biggestPotCards = new int[5];
		biggestPotSuits = new int[5];
		fastestWinCards = new int[5];
		fastestWinSuits = new int[5];
		BaseCanvas.initKeys();
		BaseCanvas.mapKey(true, -1, 1);
		BaseCanvas.mapKey(true, -2, 2);
		BaseCanvas.mapKey(true, -3, 3);
		BaseCanvas.mapKey(true, -4, 4);
		BaseCanvas.mapKey(true, -5, 5);
		BaseCanvas.mapKey(false, -6, 18);
		BaseCanvas.mapKey(false, -7, 19);
		for (int i = 0; i < 10; i++) {
			BaseCanvas.mapKey(false, KEY_NUM0 + i, 6 + i);
		}
		BaseCanvas.mapKey(false, KEY_STAR, 16);
		BaseCanvas.mapKey(false, KEY_POUND, 17);

		progressBarLoaded = false;
		leftSoftLabel = -1;
		rightSoftLabel = -1;
		amountHoldFrames = -1;
		delay = -1;
		titleScrolling = false;
	}

	public static GameScreen getInstance() {
		return instance;
	}

	public static String formatCount(int value) {
		return new StringBuffer().append("").append(value).append("$").toString();
	}

	public final void onResume() {
		super.onResume();
		SoundPlayer.reset();
	}

	public final void onPause() {
		super.onPause();
		redrawBackground = true;
		redrawDialog = true;
		delay = 50;
	}

	// Restarts the background music a few frames after the screen comes back.
	private void updateMusicRestart() throws Exception {
		if (delay < 0) {
			return;
		}
		delay--;
		if (delay == 0) {
			delay = -1;
			if (BaseCanvas.currentState == 16 && locked) {
				return;
			}
			if (screenId == 3) {
				return;
			}
			int status = SoundPlayer.getChannelSound(0);
			if (status == 0 &&
					(BaseCanvas.currentState >= 7 &&
							BaseCanvas.currentState <= 9 ||
							BaseCanvas.currentState == 22) ||
					status != 0 && status != 3 &&
							(BaseCanvas.currentState == 16 ||
									BaseCanvas.currentState == 9 ||
									BaseCanvas.currentState == 22)) {
				SoundPlayer.playSound(0, status, 1, soundOn ? 100 : 0, 0);
			}
		}
	}

	public final void onDestroy() {
		packSaveData();
		try {
			SoundPlayer.release();
		} catch (Exception ex) {
		}
		super.onDestroy();
	}

	private void startGame() throws Exception {
		try {
			SoundPlayer.reset();
		} catch (Exception ex) {
		}
		BaseCanvas.loadText(currentFile, 4);
		Settings.select(BaseCanvas.getString(0));
		BaseCanvas.resetKeysAndTiming();
		releaseResources();
		showNewBadge = false;
		packSaveData();
		setCurrentState(21);
		redrawBackground = false;
	}

	// Picks seven distinct random values from 0..9 (bit 10 is pre-marked as used).
	private void pickTournamentOpponents() {
		for (int i = 0, i2 = 0, weight = 10, bits = 1024; i < 7; i++) {
			int pick = BaseCanvas.randomInt(0, weight);
			int count = 0;
			for (i2 = 0; i2 < 10; i2++) {
				if ((bits & (1 << i2)) == 0) {
					if (pick == count) {
						pick = i2;
						break;
					}
					count++;
				}
			}
			bits |= (1 << pick);
			weight--;
			spriteIds[i] = pick;
		}
		spriteIds[7] = 10;
		duelIndex = 0;
	}

	public static Image createBlankImage(int width, int height) {
		return createRgbImage(width, height, 0x00000000, 0xA7);
	}

	public static Image createRgbImage(int width, int height, int rgb,
			int alpha) {
		int pixels[] = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = alpha << 24 | rgb;
		}
		return Image.createRGBImage(pixels, width, height, true);
	}
  public int subState;
  public byte scratch;
  public int elapsedTime;
  public boolean entering;
  public boolean inputReady;

  // A random order of the indices of list (the order the seats' sprites are read in).
  private static int[] shuffledIndices(int[] list) {
    int[] order = new int[list.length];
    for (int i = 0; i < order.length; i++) {
      int j = BaseCanvas.randomInt(0, i + 1);
      order[i] = order[j];
      order[j] = i;
    }
    return order;
  }

  private void loadStage(int phase) throws Exception {
    int requestedPhase = phase;

    if (phase > 15) {
      phase = 15;
    }

    final boolean quickStart = gameOptions[4] == 2 || goingHeadsUp || resumeHeadsUp;

    switch (phase) {
      case 0:
        if (goingHeadsUp) {
          unload(false);
        }
        loadText(currentFile, 2);
        if (isOver) {
          table.venue = 7;
          gameOptions[0] = 7;
          releaseSprites();
        }
        if (!changingTable && !goingHeadsUp) {
          break;
        }
        loadingStep = 2;
        break;

      case 1: {
        int currentOption = gameOptions[4];
        int variant = gameOptions[5];
        if (currentOption == 0) {
          int quickOption = gameOptions[7];
          int difficultyLevel = gameOptions[1];
          if (variant == 0) {
            if (quickOption == 0) {
              gameOptions[9] = 10;
              gameOptions[10] = 20;
            } else if (quickOption == 1) {
              gameOptions[9] = 50;
              gameOptions[10] = 100;
            } else {
              gameOptions[9] = 100;
              gameOptions[10] = 200;
            }
            gameOptions[2] = 0 + difficultyLevel;
          } else {
            gameOptions[2] = 3 + difficultyLevel;
            gameOptions[8] = 1;
          }
          if (difficultyLevel == 0) {
            gameOptions[11] = 30;
          } else if (difficultyLevel == 1) {
            gameOptions[11] = 60;
          } else {
            gameOptions[11] = 100;
          }
          gameOptions[12] = 8;
          gameOptions[13] = 1;
          totalBuyIn = 0;
          winnings = 0;
          rewardUnlockBits = 0;
        } else if (currentOption == 1) {
          int tableRow = gameOptions[6];
          if (variant == 0) {
            gameOptions[2] = levelTable[tableRow][0];
            gameOptions[9] = levelTable[tableRow][6];
            gameOptions[10] = levelTable[tableRow][7];
            gameOptions[11] = levelTable[tableRow][1];
            gameOptions[12] = levelTable[tableRow][2];
            gameOptions[13] = levelTable[tableRow][3];
            totalBuyIn = buyIn;
            setProfileValue(1, getProfileValue(1) - buyIn);
          } else {
            gameOptions[2] = stageTable[tableRow][0];
            gameOptions[8] = stageTable[tableRow][4];
            gameOptions[11] = stageTable[tableRow][1];
            gameOptions[12] = stageTable[tableRow][2];
            gameOptions[13] = stageTable[tableRow][3];
            gameOptions[3] = 0;
            totalBuyIn = stageTable[tableRow][5];
          }
          winnings = 0;
          rewardUnlockBits = 0;
        } else {
          int difficultyLevel = gameOptions[1];
          if (difficultyLevel == 0)
            gameOptions[11] = 30;
          else if (difficultyLevel == 1)
            gameOptions[11] = 60;
          else
            gameOptions[11] = 100;
          gameOptions[8] = 1;
          seatPlan[0] = spriteIds[duelIndex];
        }
        openPack("/13");
        PokerTable.tableSetup = (byte[]) readObject(gameOptions[2]);
        closePack();
        initBuffers();
        table = new PokerTable(gameOptions);
        player = new Inventory((byte) 13, table, 0);
        if (!quickStart || resumeHeadsUp) {
          table.planSeats(seatPlan);
          table.reset();
        }
        table.setupSlots(player, seatPlan, buyIn);
        if (resumeAvailable) {
          // Restore the saved game from saveBuffer
          table.dealerSeat = saveBuffer[384];
          table.currentSeat = saveBuffer[385];
          table.handsPlayed = saveBuffer[386] & 0xff;
          if (table.kind == 1) {
            table.turnMarkerX = PokerTable.turnMarkers[table.currentSeat * 3 + 0];
            table.turnMarkerY = PokerTable.turnMarkers[table.currentSeat * 3 + 1];
          }
          for (int i = 0; i < table.seatSprites.length; i++) {
            table.seatSprites[i] = saveBuffer[480 + i];
            table.seatVariantX[i] = saveBuffer[489 + i];
            table.seatVariantY[i] = saveBuffer[498 + i];
          }
          for (int i = 0; i < spriteIds.length; i++) {
            spriteIds[i] = saveBuffer[551 + i];
          }
          duelIndex = saveBuffer[559];
          for (int i = 0; i < 9; i++) {
            int recordOffset = i * 10;
            int chips = readInt(saveBuffer, 387 + recordOffset + 6);
            if (chips == -1) {
              table.seats[i] = null;
              table.seatSprites[i] = -1;
              table.seatVariantX[i] = 0;
              table.seatVariantY[i] = 0;
            } else {
              Inventory seat = table.seats[i];
              seat.characterId = saveBuffer[387 + recordOffset + 0];
              seat.nameIndex = saveBuffer[387 + recordOffset + 1];
              seat.status = saveBuffer[387 + recordOffset + 2];
              seat.lastAction = saveBuffer[387 + recordOffset + 3];
              seat.mood = saveBuffer[387 + recordOffset + 5];
              seat.style = saveBuffer[387 + recordOffset + 4];
              seat.chips = chips;
              if (i != 0) {
                byte sprite = table.seatSprites[i];
                byte dx = table.seatVariantX[i];
                byte dy = table.seatVariantY[i];
                if (table.mode == 2 || resumeHeadsUp) {
                  sprite = (byte) spriteIds[duelIndex];
                }
                seat.lookCode = PokerTable.combinedCode(dx, dy, sprite);
                seat.spriteId = sprite;
                seat.variantX = dx;
                seat.variantY = dy;
              }
              if (seat.spriteId != 11 && seat.spriteId != 12) {
                seat.variantX = -1;
                seat.variantY = 0;
              }
            }
          }
          table.handNumber = saveBuffer[477];
          table.phase = saveBuffer[478];
          table.betCount = saveBuffer[479];
          for (int i = 0; i < 4; i++) {
            table.sidePots[i] = readInt(saveBuffer, 507 + i * 4);
          }
          for (int i = 0; i < 4; i++) {
            table.sidePotOwners[i] = readInt(saveBuffer, 523 + i * 4);
          }
          for (int i = 0; i < table.folded.length; i++) {
            table.folded[i] = saveBuffer[539 + i] != 0;
          }
          table.lastRaiser = saveBuffer[550];
          for (int i = 0; i < gameStats.length; i++) {
            gameStats[i] = readInt(saveBuffer, 560 + i * 4);
          }
          bestHandRank = saveBuffer[620];
          for (int i = 0; i < 5; i++) {
            bestHandCards[i] = saveBuffer[621 + i];
            bestHandSuits[i] = saveBuffer[626 + i];
          }
          biggestPot = readInt(saveBuffer, 631);
          biggestPotRank = saveBuffer[635];
          for (int i = 0; i < 5; i++) {
            biggestPotCards[i] = saveBuffer[636 + i];
            biggestPotSuits[i] = saveBuffer[641 + i];
          }
          fastestWin = readInt(saveBuffer, 646);
          fastestWinRank = saveBuffer[650];
          for (int i = 0; i < 5; i++) {
            fastestWinCards[i] = saveBuffer[651 + i];
            fastestWinSuits[i] = saveBuffer[656 + i];
          }
          if (table.handsPlayed > 60) {
            historyCount = 60;
          } else {
            historyCount = table.handsPlayed;
          }
          for (int i = 0; i < 60; i++) {
            scoreHistory[i] = readInt(saveBuffer, 661 + i * 4);
          }
          PokerTable.level = saveBuffer[901];
          for (int i = 0; i < 9; i++) {
            PokerTable.totals[i] = readInt(saveBuffer, 902 + i * 4);
          }
        }
        break;
      }

      case 2: {
        if (quickStart) {
          openPack("/9");
          int fileId = spriteIds[duelIndex];
          duelOpponentSprites[0 + fileId] = new Sprite();
          duelOpponentSprites[0 + fileId].loadData(readPackEntry(0 + fileId), 0);
          closePack();
        }
        int mode = gameOptions[4];
        byte[] ids = table.seatSprites;
        int[] list = new int[ids.length];
        for (int i2 = 0; i2 < list.length; i2++) {
          list[i2] = ids[i2];
        }
        int[] order = shuffledIndices(list);
        openPack("/7");
        for (int i2 = 0; i2 < ids.length; i2++) {
          byte id = ids[order[i2]];
          if (id != -1 && playerSprites[0 + id] == null) {
            playerSprites[0 + id] = new Sprite();
            if (mode == 1 && 0 + id == 13) {
              playerSprites[0 + id].loadData(readPackEntry(0 + id + ((profileRecords[selectedSlot][0] & ~0xffffff) >> 24)), 0);
            } else {
              playerSprites[0 + id].loadData(readPackEntry(0 + id), 0);
            }
          }
        }
        if (playerSprites[11] != null) {
          for (int i3 = 0; i3 < 9; i3++) {
            playerSprites[11].loadPalette(i3, readPackEntry(15 + i3));
          }
        }
        if (playerSprites[12] != null) {
          for (int i4 = 0; i4 < 6; i4++) {
            playerSprites[12].loadPalette(i4, readPackEntry(24 + i4));
          }
        }
        closePack();
        break;
      }

      case 3: {
        if (quickStart) {
          int fileId = spriteIds[duelIndex];
          openPack("/8");
          if (characterSprites[0 + fileId] == null) {
            characterSprites[0 + fileId] = new Sprite();
            characterSprites[0 + fileId].loadData(readPackEntry(0 + fileId), 0);
          }
          closePack();
        } else {
          byte[] ids = table.seatSprites;
          int[] list = new int[ids.length];
          for (int i2 = 0; i2 < list.length; i2++) {
            list[i2] = ids[i2];
          }
          int[] order = shuffledIndices(list);
          openPack("/8");
          for (int i2 = 0; i2 < ids.length; i2++) {
            byte id = ids[order[i2]];
            if (id != -1 && id != 13 && characterSprites[0 + id] == null) {
              characterSprites[0 + id] = new Sprite();
              characterSprites[0 + id].loadData(readPackEntry(0 + id), 0);
            }
          }
          closePack();
        }
        if (changingTable) {
          if (isOver) {
            loadingStep = 7;
          } else {
            loadingStep = 15;
          }
        }
        if (goingHeadsUp) {
          loadingStep = 7;
        }
        break;
      }

      case 4:
        textFonts[2] = null;
        openPack("/2");
        textFonts[0] = new Sprite();
        textFonts[0].loadData(readPackEntry(0), 0);
        textFonts[2] = new Sprite();
        textFonts[2].loadData(readPackEntry(2), 0);
        closePack();
        break;

      case 5:
        textFonts[0].buildCache(0, 1, -1, -1);
        textFonts[0].build();
        textFonts[2].buildCache(0, 1, -1, -1);
        textFonts[2].buildCache(1, 1, -1, -1);
        textFonts[2].build();
        break;

      case 6: {
        openPack("/2");
        textFonts[0].loadCharTable((byte[]) readObject(3));
        textFonts[2].loadCharTable((byte[]) readObject(5));
        textFonts[2].setStride(textFonts[2].getLineSpacing() / 6);
        closePack();
        break;
      }

      case 7: {
        byte venue = table.venue;
        if (quickStart) {
          openPack("/10");
          int fileId = currentVenue();
          if (layoutSprites[11] == null) {
            layoutSprites[11] = new Sprite();
            layoutSprites[11].loadData(readPackEntry(11), 0);
            layoutSprites[11].buildCache(fileId, 0, -1, -1);
            layoutSprites[11].build();
            layoutSprites[11].setPalette(fileId);
          }
          if (layoutSprites[10] == null) {
            layoutSprites[10] = new Sprite();
            layoutSprites[10].loadData(readPackEntry(10), 0);
            layoutSprites[10].buildCache(fileId, 0, -1, -1);
            layoutSprites[10].build();
            layoutSprites[10].setPalette(fileId);
          }
          closePack();
          if (goingHeadsUp) {
            loadingStep = 11;
          }
        } else {
          loadTableLayout(venue);
        }
        break;
      }

      case 8:
        if (quickStart) {
          break;
        }
        loadLayoutSprites();
        break;

      case 9:
        if (quickStart) {
          break;
        }
        buildLayoutSprites();
        break;

      case 10:
        if (quickStart) {
          break;
        }
        createLayoutAnimations();
        if (isOver) {
          loadingStep = 15;
        }
        break;

      case 11:
        openPack("/6");
        if (!goingHeadsUp) {
          buttonSprites[0] = new Sprite();
          buttonSprites[0].loadData(readPackEntry(0), 0);
          buttonSprites[1] = new Sprite();
          buttonSprites[1].loadData(readPackEntry(1), 0);
          buttonSprites[2] = new Sprite();
          buttonSprites[2].loadData(readPackEntry(2), 0);
          buttonSprites[3] = new Sprite();
          buttonSprites[3].loadData(readPackEntry(3), 0);
          buttonSprites[4] = new Sprite();
          buttonSprites[4].loadData(readPackEntry(4), 0);
          buttonSprites[5] = new Sprite();
          buttonSprites[5].loadData(readPackEntry(5), 0);
          buttonSprites[6] = new Sprite();
          buttonSprites[6].loadData(readPackEntry(6), 0);
          buttonSprites[8] = new Sprite();
          buttonSprites[8].loadData(readPackEntry(8), 0);
          buttonSprites[9] = new Sprite();
          buttonSprites[9].loadData(readPackEntry(9), 0);
        }
        if (!quickStart) {
          buttonSprites[10] = new Sprite();
          buttonSprites[10].loadData(readPackEntry(10), 0);
        } else {
          buttonSprites[7] = new Sprite();
          buttonSprites[7].loadData(readPackEntry(7), 0);
          actor = new SoundPlayer();
          actor.setSprite(buttonSprites[7]);
          actor.setPosition(0, -1);
        }
        if (!goingHeadsUp) {
          buttonSprites[11] = new Sprite();
          buttonSprites[11].loadData(readPackEntry(11), 0);
          byte[] frame0 = readPackEntry(12);
          byte[] frame1 = readPackEntry(13);
          byte[] frame2 = readPackEntry(14);
          buttonSprites[5].loadPalette(0, frame0);
          buttonSprites[5].loadPalette(1, frame1);
          buttonSprites[5].loadPalette(2, frame2);
        }
        closePack();
        break;

      case 12:
        if (!goingHeadsUp) {
          buttonSprites[0].buildCache(0, 0, -1, -1);
          buttonSprites[0].build();
          buttonSprites[1].buildCache(0, 0, -1, -1);
          buttonSprites[1].build();
          buttonSprites[2].buildCache(0, 0, -1, -1);
          buttonSprites[2].build();
          buttonSprites[3].buildCache(0, 0, -1, -1);
          buttonSprites[3].buildCache(1, 0, -1, -1);
          buttonSprites[3].build();
          buttonSprites[4].buildCache(0, 0, -1, -1);
          buttonSprites[4].build();
          buttonSprites[5].buildCache(0, 0, -1, -1);
          buttonSprites[5].build();
          buttonSprites[6].buildCache(0, 0, -1, -1);
          buttonSprites[6].build();
          for (int i = 0; i < 7; i++) {
            buttonSprites[8].buildCache(i, 0, -1, -1);
          }
          buttonSprites[8].build();
          buttonSprites[9].buildCache(0, 0, -1, -1);
          buttonSprites[9].build();
        }
        if (!quickStart) {
          buttonSprites[10].buildCache(0, 0, -1, -1);
          buttonSprites[10].build();
        } else {
          buttonSprites[7].buildCache(0, 0, -1, -1);
          buttonSprites[7].build();
        }
        if (!goingHeadsUp) {
          buttonSprites[11].buildCache(0, 0, -1, -1);
          buttonSprites[11].build();
        }
        if (goingHeadsUp) {
          loadingStep = 15;
        }
        break;

      case 13: {
        musicOffset = currentVenue();
        String soundPack = "/3";
        SoundPlayer.load(soundPack, 1);
        SoundPlayer.load(soundPack, 2);
        SoundPlayer.load(soundPack, 3);
        SoundPlayer.load(soundPack, 4 + musicOffset);
        SoundPlayer.load(soundPack, 13);
        SoundPlayer.load(soundPack, 14);
        SoundPlayer.load(soundPack, 15);
        SoundPlayer.load(soundPack, 16);
        SoundPlayer.load(soundPack, 20);
        SoundPlayer.load(soundPack, 21);
        SoundPlayer.load(soundPack, 22);
        SoundPlayer.load(soundPack, 23);
        break;
      }

      case 14:
        openPack("/1");
        Inventory.blob = readPackEntry(0);
        Inventory.cellSize = 8;
        Inventory.offsetX = readInt(Inventory.blob, 0);
        Inventory.offsetY = readInt(Inventory.blob, 4);
        closePack();
        Inventory.scaleTable = new int[13][13];
        for (int i = 0; i < 13; i++) {
          for (int i2 = 0; i2 < 13; i2++) {
            Inventory.scaleTable[i][i2] = (PokerTable.startingHandChances[i][i2] << 10) * 1000 / 10240;
          }
        }
        break;

      case 15: {
        Inventory[] seats = table.seats;
        if (quickStart && requestedPhase == 15) {
          if (table.mode != 2) {
            Inventory inv = null;
            for (int i = 0; i < seats.length; i++) {
              if (seats[i] != null && seats[i].isOpponent()) {
                inv = seats[i];
                seats[i] = null;
                break;
              }
            }
            seats[1] = inv;
            int slot = inv.slot;
            table.seatSprites[slot] = -1;
            table.seatVariantX[slot] = 0;
            table.seatVariantY[slot] = 0;
            table.seatSprites[1] = inv.spriteId;
            table.seatVariantX[1] = (byte) inv.variantX;
            table.seatVariantY[1] = (byte) inv.variantY;
            inv.slot = 1;
          }
          table.modified = true;
          opponent = seats[1];
          opponent.chips = opponent.getChips();
          opponent.timer = 32;
        }
        int seatIndex = requestedPhase - 15;
        if (seats[seatIndex] != null && seats[seatIndex].hasPose()) {
          seats[seatIndex].reset();
          seats[seatIndex].timer = 1;
          seats[seatIndex].shownChips = seats[seatIndex].getChips();
        }
        if (resumeAvailable && seatIndex == 8) {
          table.finishRestore();
        }
        break;
      }

      default:
        break;
    }
  }

  private void unload(boolean releaseAll) throws Exception {
    releaseSprites();
    if (releaseAll) {
      textFonts[0] = null;
    }
    buttonSprites[0] = null;
    buttonSprites[1] = null;
    buttonSprites[10] = null;
    if (releaseAll) {
      buttonSprites[2] = null;
      buttonSprites[3] = null;
      buttonSprites[4] = null;
      buttonSprites[5] = null;
      buttonSprites[6] = null;
      buttonSprites[8] = null;
      buttonSprites[9] = null;
      buttonSprites[11] = null;
      buttonSprites[7] = null;
      actor = null;
    }
    if (releaseAll) {
      Inventory.blob = null;
      for (int i = 0; i < 13; i++) {
        if (Inventory.scaleTable != null) {
          Inventory.scaleTable[i] = null;
        }
      }
      Inventory.scaleTable = null;
    }
    if (table != null) {
      int i;
      if (releaseAll) {
        table.extras = null;
        for (i = 0; i < table.seats.length; i++) {
          table.seats[i] = null;
        }
        player = null;
        opponent = null;
        for (i = 0; i < 30; i++) {
          playerSprites[i] = null;
        }
      } else {
        for (i = 0; i < table.seats.length; i++) {
          if (table.seats[i] != null) {
            table.seats[i].owner = null;
          }
        }
        for (i = 0; i < 30; i++) {
          playerSprites[i] = null;
        }
      }
      for (i = 0; i < 30; i++) {
        duelOpponentSprites[i] = null;
      }
      for (i = 0; i < 13; i++) {
        characterSprites[i] = null;
      }
      if (releaseAll) {
        PokerTable.tableSetup = null;
        table.cache = null;
        table = null;
      }
    }
    SoundPlayer.stopAll();
    if (releaseAll) {
      SoundPlayer.unloadSound(3);
      SoundPlayer.unloadSound(1);
      SoundPlayer.unloadSound(2);
      SoundPlayer.unloadSound(4 + musicOffset);
      SoundPlayer.unloadSound(13);
      SoundPlayer.unloadSound(14);
      SoundPlayer.unloadSound(15);
      SoundPlayer.unloadSound(16);
      SoundPlayer.unloadSound(20);
      SoundPlayer.unloadSound(21);
      SoundPlayer.unloadSound(22);
      SoundPlayer.unloadSound(23);
    }
    collectGarbage();
  }

  private int currentVenue() {
    return gameOptions[4] != 2 ? table.venue : duelIndex;
  }

  // Ensure all tiles in the sprite are populated for the given slot
  static void fillMissing(Sprite sprite, int baseFrame, int palette) {
    int remapTable = sprite.tableIndex();
    for (int i = 0; i < sprite.getFrameCount(baseFrame); i++) {
      int tile = sprite.entryAt(baseFrame, i);
      for (int j = 0; j < sprite.elementCount(tile); j++) {
        int module = sprite.elementType(tile, j);
        if (remapTable >= 0) {
          module = sprite.remap[remapTable][module];
        }
        if (sprite.getModuleImage(module, palette) == null) {
          sprite.buildCache(palette, module, module, -1);
        }
      }
    }
  }

  // Clear the given slot's frames for every tile used by the base frame
  static void releaseMatching(Sprite sprite, int baseFrame, int palette) {
    int remapTable = sprite.tableIndex();
    for (int i = 0; i < sprite.getFrameCount(baseFrame); i++) {
      int tile = sprite.entryAt(baseFrame, i);
      for (int j = 0; j < sprite.elementCount(tile); j++) {
        int module = sprite.elementType(tile, j);
        if (remapTable >= 0) {
          module = sprite.remap[remapTable][module];
        }
        if (sprite.getModuleImage(module, palette) != null) {
          sprite.clearModuleImage(palette, module);
        }
      }
    }
  }

	static int sharedCounter;
	static int cursorAnchorY;
	static int cursorTargetY, cursorY;

	private void loadStep(int step) throws Exception {
		switch (step) {
		case 9:
			if (menuState > 0 && !SoundPlayer.isPlaying(0))
				SoundPlayer.playSound(0, 0, 1, soundOn ? 100 : 0, 0);
			this.initStack();
			if (this.menuState < 2 || this.menuState == 4) {
				this.restartState(0);
				if (this.menuState == 4 && this.gameOptions[5] == 0) {
					if (this.gameOptions[4] == 1)
						this.updateRecords();
					this.saveBuffer[367] = 0;
					this.packSaveData();
				}
				this.finishPlace = 0;
			} else {
				if (this.gameOptions[4] == 1) {
					if (this.winnings > 0 && this.gameOptions[5] == 1 && this.gameOptions[6] == stageTable.length - 1) {
						BaseCanvas.openPack("/5");
						panelSprites[6] = new Sprite();
						panelSprites[6].loadData(BaseCanvas.readPackEntry(6), 0);
						BaseCanvas.closePack();
						panelSprites[6].buildCache(0, 0, -1, -1);
						panelSprites[6].build();
						unlockMask |= 1 << ((8 + venueTable.length) - 1);
						this.restartState(89);
					} else {
						if (this.gameOptions[5] == 0) {
							this.updateRecords();
							this.saveBuffer[367] = 0;
							this.packSaveData();
						}
						this.startState(39);
					}
				} else if (this.gameOptions[4] == 0) {
					this.startState(1);
				} else if (this.winnings == 0) {
					this.startState(3);
				} else if (this.duelIndex < 7) {
					this.duelIndex++;
					this.restartState(39);
				} else {
					BaseCanvas.openPack("/5");
					panelSprites[6] = new Sprite();
					panelSprites[6].loadData(BaseCanvas.readPackEntry(6), 0);
					BaseCanvas.closePack();
					panelSprites[6].buildCache(0, 0, -1, -1);
					panelSprites[6].build();
					this.saveBuffer[367] = 0;
					this.packSaveData();
					this.restartState(89);
				}
			}
			this.resetBlink();
			this.locked = false;
			this.redrawBackground = true;
			this.initConfetti();
			break;
		case 8:
			SoundPlayer.load("/3", 0);
			SoundPlayer.load("/3", 12);
			break;
		case 7:
			panelSprites[1].buildCache(0, 0, -1, -1);
			panelSprites[0].buildCache(0, 0, -1, -1);
			panelSprites[0].build();
			panelSprites[2].buildCache(0, 0, -1, -1);
			panelSprites[2].build();
			textFonts[2].buildCache(2, 0, -1, -1);
			buildMapPanels();
			break;
		case 4:
			BaseCanvas.openPack("/5");
			panelSprites[0] = new Sprite();
			panelSprites[0].loadData(BaseCanvas.readPackEntry(0), 0);
			panelSprites[1] = new Sprite();
			panelSprites[1].loadData(BaseCanvas.readPackEntry(1), 0);
			panelSprites[2] = new Sprite();
			panelSprites[2].loadData(BaseCanvas.readPackEntry(2), 0);
			panelSprites[3] = new Sprite();
			panelSprites[3].loadData(BaseCanvas.readPackEntry(3), 0);
			panelSprites[4] = new Sprite();
			panelSprites[4].loadData(BaseCanvas.readPackEntry(4), 0);
			panelSprites[5] = new Sprite();
			panelSprites[5].loadData(BaseCanvas.readPackEntry(5), 0);
			BaseCanvas.closePack();
			this.findMapNodes();
			break;
		case 3:
			BaseCanvas.openPack("/2");
			textFonts[2].loadCharTable((byte[]) BaseCanvas.readObject(5));
			textFonts[2].setStride(textFonts[2].getLineSpacing() / 6);
			BaseCanvas.closePack();
			break;
		case 2:
			textFonts[2].buildCache(0, 1, -1, -1);
			textFonts[2].buildCache(1, 1, -1, -1);
			textFonts[2].buildCache(2, 1, -1, -1);
			textFonts[2].build();
			break;
		case 1:
			textFonts[2] = null;
			BaseCanvas.openPack("/2");
			textFonts[2] = new Sprite();
			textFonts[2].loadData(BaseCanvas.readPackEntry(2), 0);
			BaseCanvas.closePack();

			break;
		case 0:
			if (this.menuState >= 2)
				this.unload(true);
			BaseCanvas.loadText(currentFile, 1);

		default:
		}
	}

	static void clearPaletteCache(Sprite sp, int palette) {
		if (palette == -1) {
			for (int j = 0; j < sp.paletteCount; j++) {
				clearPaletteCache(sp, j);
			}
		} else {
			for (int k = 0; k < sp.moduleCount; k++)
				sp.clearModuleImage(palette, k);

		}
	}

	private void releaseResources() throws Exception {
		releasePanels();
		panelSprites[2] = null;
		panelSprites[1] = null;
		SoundPlayer.stopAll();
		SoundPlayer.unloadSound(0);
		SoundPlayer.unloadSound(12);
	}

	private void loadScreenStep(int step) throws Exception {
		switch (step) {
		case 7:
			BaseCanvas.openPack("/12");
			Inventory.characterProfiles = (int[][]) BaseCanvas.readObject(0);
			PokerTable.styleProfiles = (byte[][]) BaseCanvas.readObject(1);
			BaseCanvas.readObject(2);
			PokerTable.smallBlinds = (int[]) BaseCanvas.readObject(3);
			PokerTable.flags = (byte[]) BaseCanvas.readObject(4);
			PokerTable.characterSkills = (byte[]) BaseCanvas.readObject(5);
			PokerTable.weights = (byte[]) BaseCanvas.readObject(6);
			PokerTable.tiers = (byte[]) BaseCanvas.readObject(7);
			PokerTable.names = (byte[]) BaseCanvas.readObject(8);
			PokerTable.ranks = (byte[]) BaseCanvas.readObject(9);
			BaseCanvas.closePack();
			this.initItemTables();
			break;
		case 6:
			SoundPlayer.load("/3", 17);
			SoundPlayer.load("/3", 18);
			SoundPlayer.load("/3", 19);
			break;
		case 4:
			BaseCanvas.openPack("/2");
			textFonts[1].loadCharTable((byte[]) BaseCanvas.readObject(4));
			BaseCanvas.closePack();
			break;
		case 3:
			textFonts[1].buildCache(0, 1, -1, -1);
			textFonts[1].buildCache(0, 1, -1, -1);
			textFonts[1].buildCache(0, 1, -1, -1);
			textFonts[1].buildCache(3, 1, -1, -1);
			textFonts[1].build();
			break;
		case 2:
			BaseCanvas.openPack("/2");
			textFonts[1] = new Sprite();
			textFonts[1].loadData(BaseCanvas.readPackEntry(1), 0);
			BaseCanvas.closePack();
			break;
		case 1:
			effectSprites[1].buildCache(0, 0, -1, -1);
			effectSprites[1].buildCache(1, 0, -1, -1);
			effectSprites[1].build();
			effectSprites[2].buildCache(0, 0, -1, -1);
			effectSprites[2].build();
			effectSprites[3].buildCache(0, 0, -1, -1);
			effectSprites[3].build();
			break;
		case 0:
			BaseCanvas.openPack("/4");
			effectSprites[1] = new Sprite();
			effectSprites[1].loadData(BaseCanvas.readPackEntry(1), 0);
			effectSprites[2] = new Sprite();
			effectSprites[2].loadData(BaseCanvas.readPackEntry(2), 0);
			effectSprites[3] = new Sprite();
			effectSprites[3].loadData(BaseCanvas.readPackEntry(3), 0);
			BaseCanvas.closePack();
			this.background = createBlankImage(BaseCanvas.screenWidth(), 180);
			break;

		default:
		}
	}

	private void initStack() {
		if (this.menuStack != null)
			return;
		this.menuIndexes = new int[10];
		this.menuStack = new int[10];
		this.stackDepth = 0;
		this.markerY = -1;
		this.enterState(0);
	}

	private void restartState(int row) {
		this.stackDepth = 0;
		this.replaceState(row);
	}

	private void onStateEnter() throws Exception {
		this.selectedRow = 0;
		switch (this.screenId) {
		default:
			return;

		case -1:
		case 0:
		case 15:
		case 16:
		case 19:
		case 40:
			this.redrawDialog = true;
			this.yesSelected = false;
			return;

		case 17:
			setLabelIndices(this.savedLeftLabel, this.savedRightLabel);
			this.locked = false;
			this.redrawBackground = true;
			this.delay = 50;
			return;

		case 13:
			selectedOption = 0;
			return;

		case 29:
			this.selectedIndex = 0;
			this.optionCount = 1;
			return;
		case 28:
			this.biggestPot = this.getProfileValue(3);
			this.fastestWin = Math.abs(this.getProfileValue(4));
			if (this.biggestPot < 0)
				this.biggestPot = 0;
			if (this.fastestWin < 0)
				this.fastestWin = 0;
			return;

		case 21:
			this.stackDepth--;
			if (this.textBuffer.length() > 0) {
				this.saveSlot(this.selectedSlot, this.textBuffer.toString(), this.characterGender);
				this.replaceState(39);
				return;
			}
			this.showMessage(BaseCanvas.getString(262), false);
			this.textBuffer = new StringBuffer();
			this.characterGender = 0;
			this.replaceState(70);
			this.redrawBackground = true;
			return;

		case 20:
			this.caption = "";
			for (int i = 0; i < 10; i++) {
				this.caption = (new StringBuffer()).append(this.caption)
						.append(BaseCanvas.getString(116 + i)).append("\n\n").append(
								BaseCanvas.getString(126 + i)).append("\n\n")
						.toString();
			}

			textFonts[2].wrapText(this.caption, 220);
			setHelpText(3, 115, 3);
			setLabelIndices(menuTable[this.menuStack[this.stackDepth]][4],
					menuTable[this.menuStack[this.stackDepth]][5]);
			this.redrawBackground = true;
			return;

		case 2:
			BaseCanvas.loadText(currentFile, 3);
			this.caption = "";
			for (int i2 = 0; i2 < 12; i2++) {
				this.caption = (new StringBuffer()).append(this.caption)
						.append(BaseCanvas.getString(1 + i2)).append(
								"\n\n").toString();
			}

			textFonts[1].wrapText(this.caption, 220);
			setHelpText(5, 0, 5);
			this.selectedRow = 0;
			setLabelIndices(menuTable[this.menuStack[this.stackDepth]][4],
					menuTable[this.menuStack[this.stackDepth]][5]);
			this.redrawBackground = true;
			return;

		case 3:
			this.caption = "";
			for (int i3 = 0; i3 < 7; i3++) {
				this.caption = (new StringBuffer()).append(this.caption)
						.append(this.formatMessage(144 + i3)).append("\n\n")
						.toString();
			}

			textFonts[1].wrapText(this.caption, 220);
			this.stepDone = false;
			this.barHeight = 0;
			this.aboutTextY = 240;
			this.elapsed = 0;
			setLabelIndices(menuTable[this.menuStack[this.stackDepth]][4],
					menuTable[this.menuStack[this.stackDepth]][5]);
			this.redrawBackground = true;
			SoundPlayer.stopAll();
			return;

			case 10:
			case 11:
			case 12:
				this.selectedSlot = this.screenId - 10;
				if (this.getSlotName(this.screenId - 10).length() == 0) {
					this.textBuffer = new StringBuffer();
					this.characterGender = 0;
					this.replaceState(70);
					return;
				}
				this.replaceState(39);
		}
	}

	private void advanceState(int row) throws Exception {
		if (menuTable[this.menuStack[this.stackDepth]][0] == 2
				|| (BaseCanvas.currentState == 0x10) && row == 0x4d)
			BaseCanvas.loadText(currentFile, 1);
		this.stackDepth++;
		this.replaceState(row);

		if (this.optionCount == 0) {
			this.onStateEnter();
			return;
		}
		if (this.locked && this.screenId == 18)
			BaseCanvas.loadText(currentFile, 1);
	}

	// Moves the selection past entries that are hidden or not selectable.
	private void skipHidden() {
		this.selectedIndex = 0;
		this.selectedRow = 0;
		for (; this.optionCount > this.selectedIndex
				&& (menuTable[menuTable[this.menuStack[this.stackDepth]][6 + this.selectedIndex]][1] == -1
						|| menuTable[menuTable[this.menuStack[this.stackDepth]][6 + this.selectedIndex]][3] == 2
						|| menuTable[menuTable[this.menuStack[this.stackDepth]][6 + this.selectedIndex]][3] == 7 || menuTable[menuTable[this.menuStack[this.stackDepth]][6 + this.selectedIndex]][3] == 3); this.selectedIndex++) {
		}
	}

	private void enterState(int row) {
		BaseCanvas.clearKeys();
		amountHoldFrames = 0;
		int lineHeight = textFonts[2].getLineHeight();
		if (BaseCanvas.currentState == 9 && this.screenId == 4)
			SoundPlayer.playSound(0, 0, 1, soundOn ? 100 : 0, 0);
		this.screenId = menuTable[row][0];
		cursorAnimating = false;
		if (this.screenId == 0)
			this.bgIndex = 0;
		else if (this.screenId == 6)
			this.bgIndex = 1;
		else if (this.screenId == 7)
			this.bgIndex = 2;
		this.optionCount = menuTable[this.menuStack[this.stackDepth]].length - 6;
		this.skipHidden();
		this.baseY = lineHeight << 1;
		if (this.optionCount > 0
				&& this.selectedIndex < this.optionCount
				&& menuTable[menuTable[this.menuStack[this.stackDepth]][6 + this.selectedIndex]][3] == 6) {
			if (this.textBuffer.length() > 0)
				setLabelIndices(7, menuTable[this.menuStack[this.stackDepth]][5]);
			else
				setLabelIndices(-1, menuTable[this.menuStack[this.stackDepth]][5]);
		} else
			setLabelIndices(menuTable[this.menuStack[this.stackDepth]][4],
					menuTable[this.menuStack[this.stackDepth]][5]);
		if (this.screenId == 4)
			this.initMenuCursor();
		else if (this.screenId == 31) {
			this.optionCount = countUnlocked(gameOptions[0]);
			this.selectedIndex = 0;
		}
		if (row == 0)
			this.finishPlace = 0;
	}

	private void replaceState(int row) {
		this.menuStack[this.stackDepth] = row;
		this.menuIndexes[this.stackDepth] = 0;
		this.markerY = -1;
		this.enterState(row);
	}

	private void renderState() throws Exception {

		int lineHeight = textFonts[2].getLineHeight();
		int spacing = textFonts[2].getLineSpacing();
		if (this.redrawBackground) {
			this.drawBackdrop();
			drawPrompt();
			drawLabels();
			if (this.screenId == 39 || this.screenId == 33) {
				int[] box = new int[4];
				panelSprites[6].drawFrame(BaseCanvas.graphics, 0, BaseCanvas.screenWidth() >> 1,
						BaseCanvas.screenHeight() >> 1, 0);
				panelSprites[6].locate(box, 0, BaseCanvas.screenWidth() >> 1,
						BaseCanvas.screenHeight() >> 1, 0);
				int textY = box[3] + 1;
				String s;
				if (this.screenId == 39)
					s = BaseCanvas.getString(213);
				else
					s = BaseCanvas.getString(215);
				drawWrappedString(textFonts[1], 0, s, BaseCanvas.screenWidth() >> 1,
						textY, BaseCanvas.screenWidth(), BaseCanvas.screenHeight() >> 1, 0, 17);
				return;
			}
			int y = this.baseY;
			for (int index = 0; index < this.optionCount; index++) {
				short itemId = menuTable[this.menuStack[this.stackDepth]][6 + index];
				int selected = 0;
				if (this.selectedIndex == index)
					selected = 1;
				switch (menuTable[itemId][3]) {
				case 5:
					this.drawArrowItem(itemId, y, selected);
					break;
				case 7:
					this.drawItem(itemId, y);
					break;
				case 3:
					y += this.drawWrappedBlock(itemId, y);
					if (this.screenId == 8 || this.screenId == 41 || this.screenId == 13)
						y = 245;
					break;
				case 8:
					drawChoice(itemId, y, selected);
					break;
				case 6:
					drawInputBox(y, selected);
					break;
				case 1:
					drawRow(itemId, y, selected);
					break;

				default:
					// entries leading to screen 5 are left out unless extra items are shown
					if (!(!GameSettings.showExtraItems && menuTable[itemId][0] == 5)) {
						drawOptionItem(itemId, y, selected);
						if (menuTable[itemId][0] == 5) {
							markerY = y;
						}
					}
					if ((!GameSettings.showExtraItems && menuTable[itemId][0] == 5)) {
						y -= (lineHeight + spacing);
					}
				}
				y += lineHeight + spacing;
			}

		} else if (this.optionCount > 0 && this.selectedIndex < this.optionCount) {
			short itemId = menuTable[this.menuStack[this.stackDepth]][6 + this.selectedIndex];
			if (menuTable[itemId][3] == 6)
				this.drawInputBox((this.baseY + (lineHeight + spacing) * this.selectedIndex), 1);
		}
		if (this.optionCount > 0 && this.selectedIndex < this.optionCount) {
			this.drawNewBadge();
		}
	}

	/**
	 * Loads the UI label strings for the selected language.
	 */
	private void loadLabels() throws Exception {
		currentFile = languageDirs[selectedLanguage];
		BaseCanvas.loadText(currentFile, 0);
		for (int i = 0; i < 9; i++)
			labels[i] = BaseCanvas.getString(0 + i);
		BaseCanvas.loadText(currentFile, 1);
	}

	/** Switches to the selected language and reloads the labels. */
	private void selectLanguage() throws Exception {
		selectedLanguage = this.selectedIndex;
		this.loadLabels();
	}

	private void drawPrompt() throws Exception {
		if (menuTable[menuStack[stackDepth]][2] > 0) {
			drawTitleBar(BaseCanvas.getString(menuTable[menuStack[stackDepth]][2]));
		}
	}

	private void drawItem(int itemIndex, int y) throws Exception {
		if (menuTable[itemIndex][1] == -1)
			return;
		int itemHeight = textFonts[1].getLineHeight();
		String str;
		if (menuTable[itemIndex][1] == -2) {
			str = getEntryLabel(itemIndex);
		} else {
			str = BaseCanvas.getString(menuTable[itemIndex][1]);
		}
		drawRule(y + itemHeight);
		drawWrappedString(textFonts[1], 3, str, BaseCanvas.screenWidth()
				- (BaseCanvas.screenWidth() >> 5), y, BaseCanvas.screenWidth(), BaseCanvas.screenHeight(), 0, 24);

	}

	private void drawChoice(int itemIndex, int y, int selected) throws Exception {
		if (menuTable[itemIndex][1] == -1)
			return;
		String s;
		int lineHeight = textFonts[1].getLineHeight();
		if (menuTable[itemIndex][1] == -2) {
			s = this.getEntryLabel(itemIndex);
		} else {
			s = BaseCanvas.getString(menuTable[itemIndex][1]);
		}
		drawRule(y + lineHeight);
		if (selected == 1) {
			selected = 3;
			moveCursor(y);
		}
		drawString(textFonts[1], selected, s, BaseCanvas.screenWidth() >> 1, y, 17);
		return;
	}

	private void drawOptionItem(int itemIndex, int y, int selected)
			throws Exception {
		if (menuTable[itemIndex][1] == -1)
			return;
		String str;
		if (menuTable[itemIndex][1] == -2)
			str = getEntryLabel(itemIndex);
		else
			str = BaseCanvas.getString(menuTable[itemIndex][1]);
		drawOptionText(str, y, selected, menuTable[itemIndex][1] == 7);
	}

	private void drawOptionText(String s, int y, int selected,
			boolean alternateStyle) throws Exception {
		textFonts[2].measure(s);
		if (selected == 1)
			moveCursor(y);
		if (alternateStyle)
			selected = 2;
		drawString(textFonts[2], selected, s,
				BaseCanvas.screenWidth() >> 1, y, 17);
	}

	private void drawRow(int itemIndex, int y, int selected)
			throws Exception {
		if (menuTable[itemIndex][1] == -1)
			return;
		int lineHeight = textFonts[2].getLineHeight();
		int spacing = textFonts[2].getLineSpacing();
		String labelStr, valueStr = "";
		if (menuTable[itemIndex][1] == -2) {
			labelStr = getEntryLabel(itemIndex);
		} else {
			labelStr = BaseCanvas.getString(menuTable[itemIndex][1]);
		}
		textFonts[2].measure(labelStr);
		switch (menuTable[itemIndex][1]) {
		case -2:
			valueStr = getEntrySuffix(itemIndex);
			break;
		case 75:
			valueStr = (new StringBuffer()).append(" <").append(
					(soundOn) ? BaseCanvas.getString(79) : BaseCanvas.getString(80))
					.append(">").toString();
			break;

		case 157:
			valueStr = (new StringBuffer()).append(" <").append(
					(characterGender == 0) ? BaseCanvas.getString(0x9e) : BaseCanvas.getString(0x9f))
					.append(">").toString();
			break;
		case 25:
			valueStr = (new StringBuffer()).append(" <").append(
					(soundOn) ? BaseCanvas.getString(28) : BaseCanvas.getString(29))
					.append(">").toString();
			break;
		case 0xA1: {
			valueStr = (new StringBuffer()).append(" <")
					.append(BaseCanvas.getString(0xA8 + gameOptions[5]))
					.append(">").toString();
			break;
		}
		case 0xA2:
			valueStr = (new StringBuffer()).append(" <")
					.append(BaseCanvas.getString(0xAA + gameOptions[1]))
					.append(">").toString();
			break;

		}
		if (labelStr != "") {
			drawRule(y + (lineHeight >> 1) + spacing);
			if (BaseCanvas.currentState == 0x10) {
				drawString(textFonts[2], selected, labelStr, BaseCanvas.screenWidth() - spacing >> 1, y,
						24);
				drawString(textFonts[1], 3, valueStr, BaseCanvas.screenWidth() + spacing >> 1, y
						+ (lineHeight >> 1) + spacing, 36);
			} else {
				drawString(textFonts[2], selected, labelStr, BaseCanvas.screenWidth() >> 4, y,
						20);
				drawString(textFonts[1], 3, valueStr, BaseCanvas.screenWidth()
						- (BaseCanvas.screenWidth() >> 4), y + (lineHeight >> 1) + spacing, 40);
			}
		} else {
			if (selected == 1) {
				moveCursor(y);
			}
			drawString(textFonts[2], selected, valueStr, BaseCanvas.screenWidth() >> 1, y,
					17);
		}
	}

	private int drawWrappedBlock(int itemIndex, int y) throws Exception {
		int blockHeight = 0, lineHeight = textFonts[1].getLineHeight();
		int spacing = textFonts[1].getLineSpacing();
		String s;
		if (menuTable[itemIndex][1] == -2) {
			s = getEntryLabel(itemIndex);
		} else {
			s = BaseCanvas.getString(menuTable[itemIndex][1]);
		}
		drawWrappedString(textFonts[1], 0, s, BaseCanvas.screenWidth() >> 1, y,
				BaseCanvas.screenWidth(), (BaseCanvas.screenHeight() - y), 0, 17);
		if ((wrappedLines != null)) {
			blockHeight = (lineHeight + spacing) * (wrappedLines[0] - 1);
		}
		return blockHeight;
	}

	/**
	 * Draws the text-entry box with the typed text and, when selected, a
	 * marker after it.
	 */
	private void drawInputBox(int y, int selected) throws Exception {

		int lineHeight = textFonts[1].getLineHeight();
		int spacing = textFonts[1].getLineSpacing();
		if (selected == 1)
			moveCursor(y);
		setColor(0);
		fillRect((BaseCanvas.screenWidth() - 150) >> 1, y, 150, lineHeight + spacing + 1);
		setColor(16777215);

		drawRect((BaseCanvas.screenWidth() - 150) >> 1, y - 1, 150, lineHeight + spacing + 1);
		int textY = y + (spacing >> 1);
		drawString(textFonts[1], 0, textBuffer.toString(), BaseCanvas.screenWidth() >> 1, textY, 17);
		textFonts[1].measure(textBuffer.toString());
		if (selected == 1) {
			int markerX = (BaseCanvas.screenWidth() + Sprite.textWidth) >> 1;
			drawCaret(markerX + 2, textY, textFonts[1].getLineHeight());
		}
	}

	/**
	 * Draw a toggle item with arrow pointers on both ends.
	 */
	private void drawArrowItem(int itemIndex, int y, int selected) throws Exception {
		drawOptionItem(itemIndex, y, selected);
		drawArrow(0, ((BaseCanvas.screenWidth() - Sprite.textWidth) >> 1) - 7,
				y
				+ (textFonts[2].getLineSpacing() >> 2), 7, 16777215);
		drawArrow(1, (BaseCanvas.screenWidth() + Sprite.textWidth + 7) >> 1,
				y
				+ (textFonts[2].getLineSpacing() >> 2), 7, 16777215);
	}

	private static void drawRule(int y) {
		setColor(0);
		fillRect(0, y - 4, BaseCanvas.screenWidth(), 4);
		y -= 6;
		fillRect(0, y, BaseCanvas.screenWidth(), 1);
	}

	private static void drawMenuBackground() throws Exception {
		panelSprites[1].drawFrame(BaseCanvas.graphics, 0, BaseCanvas.screenWidth() >> 1, 0, 0);
		panelSprites[1].drawFrame(BaseCanvas.graphics, 1, BaseCanvas.screenWidth() >> 1,
				BaseCanvas.screenHeight() >> 1, 0);
	}

	private static void drawLabel(String s, int y) {
		textFonts[1].drawTextBlock(BaseCanvas.graphics, s, Sprite.bounds, BaseCanvas
				.screenWidth() >> 1, y, 0, Sprite.bounds.length, 0x11);
	}

	private static void drawLoadingHeader() throws Exception {
		int headerHeight = panelSprites[0].getFrameHeight(0);
		int fillHeight = BaseCanvas.screenHeight() - headerHeight;
		panelSprites[0].drawFrame(BaseCanvas.graphics, 0, BaseCanvas.screenWidth() >> 1, 0, 0);
		setColor(0);
		fillRect(0, headerHeight, BaseCanvas.screenWidth(), fillHeight);
		setColor(0xffffff);
		drawLine(0, headerHeight - 1, BaseCanvas.screenWidth(), headerHeight - 1);
	}

	private static void drawTitleBackground() throws Exception {
		panelSprites[0].drawFrame(BaseCanvas.graphics, 1, BaseCanvas.screenWidth() >> 1, 0, 0);
		panelSprites[0].drawFrame(BaseCanvas.graphics, 2, BaseCanvas.screenWidth() >> 1,
				BaseCanvas.screenHeight(), 0);
	}

	// Draws the selection cursor, gliding it halfway to the target row each call while cursorAnimating is set.
	private static void moveCursor(int y) throws Exception {
		int lineHeight = textFonts[2].getLineHeight();
		int j = textFonts[2].getLineSpacing();
		cursorAnchorY = y;
		if (!cursorAnimating) {
			cursorY = y + (lineHeight - j >> 1);
		} else {
			cursorTargetY = y + (lineHeight - j >> 1);
			j = (cursorTargetY - cursorY) >> 1;
			if (j == 0) {
				cursorAnimating = false;
				cursorY = cursorTargetY;
			} else {
				cursorY += j;
			}
		}
		effectSprites[2].drawFrame(BaseCanvas.graphics, 1, (BaseCanvas.screenWidth() >> 1),
				cursorY, 0);
	}

	private void drawBackdrop() throws Exception {

		if (BaseCanvas.currentState == 16) {

			this.drawTableScene();
			if (((this.screenId != 40) && (this.screenId != 19)) && (this.screenId != -1)) {
				this.drawBackground();
			}

		} else if (panelSprites[1] != null) {
			if (this.bgIndex != panelSprites[1].getPalette()) {
				clearPaletteCache(panelSprites[1], panelSprites[1].getPalette());
				panelSprites[1].buildCache(this.bgIndex, 0, -1, -1);
				panelSprites[1].setPalette(this.bgIndex);
			}
			drawMenuBackground();
		}
	}

	private void drawTitleBar(String s) throws Exception {

		if (this.menuStack != null && this.menuStack[this.stackDepth] == 70)
			textFonts[2].measure((new StringBuffer()).append(s).append(" ").toString());
		else
			textFonts[2].measure(s);
		int maxSize = Sprite.textWidth;
		int rowHeight = effectSprites[2].getFrameHeight(3);
		int gap = textFonts[2].getLineSpacing() << 1;
		int barTop = textFonts[2].getLineHeight() >> 1;
		setColor(0); // black
		effectSprites[2].drawFrame(BaseCanvas.graphics, 3, 0, barTop, 0);
		effectSprites[2].drawFrame(BaseCanvas.graphics, 3, BaseCanvas.screenWidth() + maxSize >> 1, barTop, 0);
		drawLine(0, barTop - 1, BaseCanvas.screenWidth(), barTop - 1);
		drawLine(0, barTop - 2, BaseCanvas.screenWidth(), barTop - 2);
		drawLine(0, barTop + rowHeight, BaseCanvas.screenWidth(), barTop + rowHeight);
		drawLine(0, barTop + rowHeight + 1, BaseCanvas.screenWidth(), barTop + rowHeight + 1);
		fillRect(BaseCanvas.screenWidth() - maxSize >> 1, barTop, maxSize, rowHeight);
		drawString(textFonts[2], 0, s.toUpperCase(), BaseCanvas.screenWidth() >> 1, barTop + (gap >> 1), 17);
	}
    public int pageIndex;
    public byte keyState;
    public int offsetX;
    public int offsetY;
    public boolean paused;
    public boolean muted;

    private void drawChoiceMenu() throws Exception {
        int lineHeight = textFonts[2].getLineHeight();
        int lineGap = textFonts[2].getLineSpacing();
        if (redrawBackground) {
            drawBackdrop();
            drawString(textFonts[2], 0, languageNames[(selectedIndex << 1) + 1], BaseCanvas.screenWidth() >> 1,
                    BaseCanvas.screenHeight() >> 4, 17);
            drawLabels();
            int y = BaseCanvas.screenHeight() >> 2;
            for (int item = 0; item < languageDirs.length; item++) {
                int highlight = 0;
                if (selectedIndex == item) {
                    highlight = 1;
                }
                drawOptionText(languageNames[item << 1], y, highlight, false);
                y += lineHeight + lineGap;
            }
            if (!cursorAnimating) {
                redrawBackground = false;
            }
        }
    }

    private void drawNewBadge() throws Exception {
        if (markerY != -1 && showNewBadge) {
            textFonts[2].measure(BaseCanvas.getString(7));
            int labelWidth = Sprite.textWidth;
            textFonts[1].measure("new!");
            int halfHeight = textFonts[2].getLineHeight() >> 1;
            int badgeHeight = Sprite.textHeight + (Sprite.textHeight >> 1);
            if (blinkTick(500)) {
                if (!redrawBackground) {
                    BaseCanvas.setClipRect(BaseCanvas.screenWidth() + labelWidth + badgeHeight >> 1,
                            markerY + halfHeight - (badgeHeight >> 1) - 1, Sprite.textWidth + 2, badgeHeight);
                    drawBackdrop();
                    moveCursor(cursorAnchorY);
                    BaseCanvas.setClipRect(0, 0, BaseCanvas.screenWidth(), BaseCanvas.screenHeight());
                }
                return;
            }
            BaseCanvas.setColor(16711680);
            BaseCanvas.fillRect(BaseCanvas.screenWidth() + labelWidth + badgeHeight >> 1,
                    markerY + halfHeight - (badgeHeight >> 1) - 1, Sprite.textWidth + 2, badgeHeight);
            drawString(textFonts[1], 0, "new!", BaseCanvas.screenWidth() + labelWidth + badgeHeight >> 1,
                    markerY + halfHeight, 6);
            return;
        }
    }

    private void drawStatsTitle() throws Exception {
        drawTitleBar(BaseCanvas.getString(197));
    }

    private void drawStatRows(int y, boolean detailed) throws Exception {
        int lineHeight = textFonts[1].getLineHeight();
        int lineGap = textFonts[1].getLineSpacing();
        int row = 0;
        int firstId;
        int rowCount;
        if (!detailed) {
            firstId = 200;
            rowCount = 3;
        } else {
            y += lineHeight + lineGap;
            firstId = 203;
            rowCount = 6;
        }
        for (; row < rowCount; row++) {
            String title = formatMessage(firstId + row);
            drawRule(y + lineHeight);
            if (rowCount == 6) {
                drawString(textFonts[1], 0, title, lineHeight, y, 20);
                String value = "";
                switch (firstId + row) {
                    case 203:
                        value = value + handsPlayedStat;
                        break;
                    case 204:
                        value = value + flopsSeenPercent + "%";
                        break;
                    case 205:
                        value = value + showdownsWonPercent + "%";
                        break;
                    case 206:
                        value = value + raisedFlopsPercent + "%";
                        break;
                    case 207:
                        value = value + unraisedFlopsPercent + "%";
                        break;
                    case 208:
                        value = value + reraisedFlopsPercent + "%";
                        break;
                    default:
                        break;
                }
                drawString(textFonts[1], 3, value, BaseCanvas.screenWidth() - lineHeight, y, 24);
                y += lineHeight + (lineGap << 1);
            } else {
                drawWrappedString(textFonts[1], 0, title, BaseCanvas.screenWidth() >> 1, y, BaseCanvas.screenWidth(),
                        BaseCanvas.screenHeight() - y, 0, 17);
                y += (lineHeight + lineGap) * wrappedLines[0];
            }
            if (firstId + row == 200 || firstId + row == 202 || firstId + row == 201) {
                int rank;
                if (firstId + row == 201) {
                    rank = 10 - biggestPotRank;
                } else if (firstId + row == 200) {
                    rank = 10 - bestHandRank;
                } else {
                    rank = 10 - fastestWinRank;
                }
                if (rank < 10 && rank >= 0) {
                    drawString(textFonts[1], 0, BaseCanvas.getString(116 + rank), BaseCanvas.screenWidth() >> 1, y, 17);
                }
                int rowTop = y + (lineHeight + lineGap);
                int iconY = rowTop + (effectSprites[1].getFrameHeight(0) >> 1);
                int totalWidth = effectSprites[1].getFrameWidth(0) * 5;
                totalWidth += (effectSprites[1].getFrameWidth(0) >> 2) * 4;
                int iconX = (BaseCanvas.screenWidth() - totalWidth >> 1) + (effectSprites[1].getFrameWidth(0) >> 1);
                if (rank < 10 && rank >= 0) {
                    effectSprites[1].setPalette(0);
                } else {
                    effectSprites[1].setPalette(1);
                }
                for (int slot = 0; slot < 5; slot++) {
                    int frame;
                    if (firstId + row == 201) {
                        frame = biggestPotCards[slot] * 4 + biggestPotSuits[slot];
                    } else if (firstId + row == 200) {
                        frame = bestHandCards[slot] * 4 + bestHandSuits[slot];
                    } else {
                        frame = fastestWinCards[slot] * 4 + fastestWinSuits[slot];
                    }
                    if (frame >= 0 && effectSprites[1].getPalette() == 0) {
                        effectSprites[1].drawFrame(BaseCanvas.graphics, frame, iconX, iconY, 0);
                    } else {
                        effectSprites[1].drawAnimationFrame(BaseCanvas.graphics, 0, 0, iconX, iconY, 0);
                    }
                    iconX += effectSprites[1].getFrameWidth(0) + (effectSprites[1].getFrameWidth(0) >> 2);
                }
                y = rowTop + (effectSprites[1].getFrameHeight(0) + lineHeight);
            }
        }
    }

    private void drawStatsPage(boolean detailed) throws Exception {
        if (redrawBackground) {
            int lineHeight = textFonts[1].getLineHeight();
            int top = (BaseCanvas.screenHeight() >> 2) - (lineHeight << 1);
            drawBackdrop();
            drawLabels();
            drawStatsTitle();
            drawStatRows(top, detailed);
            redrawBackground = false;
        }
    }

    private void drawProfileRecords() throws Exception {
        int lineHeight = textFonts[1].getLineHeight();
        int lineGap = textFonts[1].getLineSpacing();
        if (!redrawBackground) {
            return;
        }

        drawBackdrop();
        drawLabels();
        drawPrompt();

        int y = textFonts[2].getLineHeight() << 1;
        int totalWidth = effectSprites[1].getFrameWidth(0) * 5;
        totalWidth += (effectSprites[1].getFrameWidth(0) >> 2) * 4;
        int startX = (BaseCanvas.screenWidth() - totalWidth >> 1) + (effectSprites[1].getFrameWidth(0) >> 1);
        effectSprites[1].setPalette(0);
        for (int record = 0; record < 3; record++) {
            int iconX = startX;
            drawRule(y + lineHeight);
            drawString(textFonts[1], 3, formatMessage(20 + record), BaseCanvas.screenWidth() >> 1, y, 17);
            int rankY = y + (lineHeight + lineGap);
            int iconY;
            int rank = 10 - getProfileValue(5 + record * 6);
            if (rank >= 10) {
                drawString(textFonts[1], 0, BaseCanvas.getString(196), BaseCanvas.screenWidth() >> 1, rankY, 17);
                iconY = rankY + ((effectSprites[1].getFrameHeight(0) >> 1) + lineHeight + lineGap);
                for (int slot = 1; slot <= 5; slot++) {
                    effectSprites[1].drawAnimationFrame(BaseCanvas.graphics, 0, 0, iconX, iconY, 0);
                    iconX += effectSprites[1].getFrameWidth(0) + (effectSprites[1].getFrameWidth(0) >> 2);
                }
            } else {
                drawString(textFonts[1], 0, BaseCanvas.getString(116 + rank), BaseCanvas.screenWidth() >> 1, rankY, 17);
                iconY = rankY + ((effectSprites[1].getFrameHeight(0) >> 1) + lineHeight + lineGap);
                for (int slot = 1; slot <= 5; slot++) {
                    int packed = getProfileValue(5 + record * 6 + slot);
                    // Low 13 bits hold the card's rank, bits 13-14 its suit
                    int frame = (packed & 0x1FFF) * 4 + (packed >> 13 & 0x3);
                    effectSprites[1].drawFrame(BaseCanvas.graphics, frame, iconX, iconY, 0);
                    iconX += effectSprites[1].getFrameWidth(0) + (effectSprites[1].getFrameWidth(0) >> 2);
                }
            }
            y = iconY + (lineHeight + lineGap + (effectSprites[1].getFrameHeight(0) >> 1));
        }

        redrawBackground = false;
    }

    private int countVisibleItems() {
        int count = 0;
        if (gameOptions[4] == 0) {
            for (int entry = 0; entry < venueTable.length; entry++) {
                if ((unlockMask >> 8 + entry & 0x1) == 1) {
                    count++;
                }
            }
        } else {
            for (int entry = 0; entry < venueTable.length; entry++) {
                if (countUnlocked(entry) != 0) {
                    count++;
                }
            }
        }
        return count;
    }

    private int countUnlocked(int entry) {
        int mode = gameOptions[4];
        int count = 0;
        if (mode == 0) {
            return 0;
        }
        for (int pair = 0; pair < venueTable[entry][1]; pair++) {
            if ((profileRecords[selectedSlot][0] >> venueTable[entry][2 + (pair << 1)] * 8 + venueTable[entry][2 + (pair << 1) + 1] & 0x1) == 1) {
                count++;
            }
        }
        return count;
    }

    private void drawVenueTables() throws Exception {
        int lineHeight = textFonts[2].getLineHeight();
        int lineGap = textFonts[2].getLineSpacing();
        if (redrawBackground) {
            int entry = gameOptions[0];
            drawBackdrop();
            drawString(textFonts[2], 0, BaseCanvas.getString(184 + entry), BaseCanvas.screenWidth() >> 1,
                    BaseCanvas.screenHeight() >> 4, 17);
            drawLabels();
            int y = this.baseY + (lineHeight + lineGap);
            for (int item = 0; item < optionCount; item++) {
                int highlight = 0;
                if (selectedIndex == item) {
                    highlight = 1;
                }
                if (venueTable[entry][2 + (item << 1)] == 1) {
                    drawOptionText(BaseCanvas.getString(169) + " " + venueTable[entry][2 + (item << 1) + 1], y, highlight, false);
                }
                if (venueTable[entry][2 + (item << 1)] == 0) {
                    drawOptionText(BaseCanvas.getString(168) + " " + venueTable[entry][2 + (item << 1) + 1], y, highlight, false);
                }
                y += lineHeight + lineGap << 1;
            }
            if (!cursorAnimating) {
                redrawBackground = false;
            }
        }
    }

    private void findMapNodes() {
        mapNodeCount = 0;
        firstSelectable = -1;
        arrowPhase = 0;
        for (int element = 0; element < panelSprites[3].elementCount(0); element++) {
            if (panelSprites[3].elementType(0, element) == 9) {
                mapNodeCount++;
                if (firstSelectable == -1) {
                    firstSelectable = element;
                }
            }
        }
        mapCenterY = (BaseCanvas.screenHeight() >> 1);
    }

    private static void buildMapPanels() {
        panelSprites[3].buildCache(0, 0, -1, -1);
        panelSprites[3].build();
        panelSprites[4].buildCache(0, 0, -1, -1);
        panelSprites[4].build();
        panelSprites[5].buildCache(0, 0, -1, -1);
        panelSprites[5].build();
    }

    private static void releasePanels() {
        panelSprites[3] = null;
        panelSprites[4] = null;
        panelSprites[5] = null;
    }

    private void initMenuCursor() {
        selectedRow = 0;
        if (gameOptions[4] == 2) {
            optionCount = (duelIndex + 2);
            selectedRow = duelIndex;
            autoAdvanceTimer = 0;
        } else {
            optionCount = (countVisibleItems() + 1);
            if (gameOptions[4] == 0) {
                selectedRow = 1;
            } else {
                selectedRow = (optionCount - 1);
            }
            updateSubCursor();
        }
        mapCursorX = (panelSprites[3].elementX(0, selectedRow + firstSelectable) + (BaseCanvas.screenWidth() >> 1));
        mapCursorY = (panelSprites[3].elementY(0, selectedRow + firstSelectable) + mapCenterY);
        animStep = 0;
        SoundPlayer.playSound(0, 12, 1, soundOn ? 100 : 0, 0);
    }

    private void updateSubCursor() {
        if (selectedRow == 0) {
            choiceCount = 2;
        } else {
            choiceCount = countUnlocked(selectedRow - 1);
        }
        selectedChoice = 0;
    }

    private void drawPanels() throws Exception {
        int centerX = BaseCanvas.screenWidth() >> 1;
        int slot = 0;
        for (int element = 0; element < panelSprites[3].elementCount(0); element++) {
            int type = panelSprites[3].elementType(0, element);
            int x = panelSprites[3].elementX(0, element);
            int y = panelSprites[3].elementY(0, element);
            if (type == 9) {
                if (slot == 0) {
                    panelSprites[5].drawFrame(BaseCanvas.graphics, 0, centerX + x, mapCenterY + y, 0);
                } else if (slot >= optionCount) {
                    panelSprites[4].drawFrame(BaseCanvas.graphics, 2, centerX + x, mapCenterY + y, 0);
                } else if (slot == selectedRow) {
                    panelSprites[4].drawFrame(BaseCanvas.graphics, 1, centerX + x, mapCenterY + y, 0);
                } else {
                    panelSprites[4].drawFrame(BaseCanvas.graphics, 0, centerX + x, mapCenterY + y, 0);
                }
                slot++;
            } else {
                panelSprites[3].drawElement(BaseCanvas.graphics, type, centerX + x, mapCenterY + y, 0);
            }
        }
    }

    private void drawDetailHint() throws Exception {
        if ((selectedRow == 0) || (gameOptions[4] == 2)) {
            return;
        }
        int lineHeight = textFonts[1].getLineHeight();
        int lineGap = textFonts[1].getLineSpacing();

        int x = BaseCanvas.screenWidth() >> 4;
        int y = mapCenterY + (panelSprites[3].getFrameHeight(0) >> 1) - lineGap;
        drawString(textFonts[1], 3, BaseCanvas.getString(226), x, y, 20);
        drawWrappedString(textFonts[1], 0, BaseCanvas.getString(241 + selectedRow - 1), 0, y + (lineGap + lineHeight),
                BaseCanvas.screenWidth(), BaseCanvas.screenHeight(), 0, 20);
    }

    private void drawCursorBox() throws Exception {
        int centerX = mapCursorX;
        int centerY = mapCursorY;
        int boxWidth = panelSprites[4].getFrameWidth(0);
        int boxHeight = panelSprites[4].getFrameHeight(0);
        BaseCanvas.setClipRect(0, mapCenterY - (panelSprites[3].getFrameHeight(0) >> 1), BaseCanvas.screenWidth(),
                panelSprites[3].getFrameHeight(0));
        BaseCanvas.setColor(12255232); // dark red
        BaseCanvas.drawLine(0, centerY, centerX - (boxWidth >> 1), centerY);
        BaseCanvas.drawLine(centerX + (boxWidth >> 1) + 1, centerY, BaseCanvas.screenWidth(), centerY);
        BaseCanvas.drawLine(centerX, 0, centerX, centerY - (boxHeight >> 1));
        BaseCanvas.drawLine(centerX, centerY + (boxHeight >> 1) + 1, centerX, BaseCanvas.screenHeight());
        BaseCanvas.drawRect(centerX - (boxWidth >> 1), centerY - (boxHeight >> 1), boxWidth, boxHeight);
        BaseCanvas.setClipRect(0, 0, BaseCanvas.screenWidth(), BaseCanvas.screenHeight());
        panelSprites[1].drawFrame(BaseCanvas.graphics, 2, BaseCanvas.screenWidth() >> 1, BaseCanvas.screenHeight() >> 1, 0);
        panelSprites[1].drawFrame(BaseCanvas.graphics, 3, BaseCanvas.screenWidth() >> 1, BaseCanvas.screenHeight() >> 1, 0);
        if (animStep != 0) {
            return;
        }
        String str;
        if (selectedRow == 0) {
            str = BaseCanvas.getString(248);
        } else {
            str = BaseCanvas.getString(184 + selectedRow - 1);
        }
        if (centerX > (BaseCanvas.screenWidth() >> 1)) {
            drawString(textFonts[1], 0, str, centerX - boxWidth, centerY, 40);
        } else {
            drawString(textFonts[1], 0, str, centerX + boxWidth, centerY, 36);
        }
    }

    private void drawDetailList() throws Exception {
        int lineHeight = textFonts[1].getLineHeight();
        int lineGap = textFonts[1].getLineSpacing();
        int y = mapCenterY - (panelSprites[3].getFrameHeight(0) >> 1);
        effectSprites[3].drawAnimationFrame(BaseCanvas.graphics, listAnimation, listAnimFrame, BaseCanvas.screenWidth() >> 1, y + 1,
                0);
        if (animStep != 4) {
            return;
        }
        int listX = (BaseCanvas.screenWidth() - effectSprites[3].getFrameWidth(0) >> 1)
                + (effectSprites[2].getFrameHeight(2) << 2) / 3;

        for (int item = 0; item < choiceCount; item++) {
            int style = 0;
            if (selectedChoice == item) {
                style = 3;
                effectSprites[2].drawFrame(BaseCanvas.graphics, 2, listX, y + (lineGap >> 1), 0);
            }
            String itemName;
            if (selectedRow != 0) {
                String description = "";
                if (venueTable[selectedRow - 1][2 + (item << 1)] == 1) {
                    itemName = BaseCanvas.getString(169);
                    description = BaseCanvas.getString(227 + venueTable[selectedRow - 1][2 + (item << 1) + 1]);
                } else if (venueTable[selectedRow - 1][2 + (item << 1)] == 0) {
                    itemName = BaseCanvas.getString(168);
                    description = BaseCanvas.getString(233 + venueTable[selectedRow - 1][2 + (item << 1) + 1]);
                } else {
                    itemName = "";
                }
                if (selectedChoice == item) {
                    int hintX = BaseCanvas.screenWidth() >> 4;
                    int hintY = mapCenterY + (panelSprites[3].getFrameHeight(0) >> 1) - lineGap;
                    drawString(textFonts[1], 3, BaseCanvas.getString(226), hintX, hintY, 20);
                    int descriptionY = hintY + (lineGap + lineHeight);
                    drawWrappedString(textFonts[1], 0, description, 0, descriptionY, BaseCanvas.screenWidth(),
                            BaseCanvas.screenHeight(), 0, 20);
                    int statY = descriptionY + (lineGap + lineHeight) * wrappedLines[0];
                    String label = BaseCanvas.getString(239) + ": ";
                    textFonts[1].measure(label);
                    drawString(textFonts[1], 0, label, 0, statY, 20);
                    int statX = 0 + Sprite.textWidth;
                    if (venueTable[selectedRow - 1][2 + (item << 1)] == 1) {
                        int stage = venueTable[selectedRow - 1][2 + (item << 1) + 1];
                        String firstValue = formatCount(stageTable[stage][5]) + " ";
                        drawString(textFonts[1], 3, firstValue, statX, statY, 20);
                        textFonts[1].measure(firstValue);
                        int secondLabelX = statX + Sprite.textWidth;
                        String secondLabel = BaseCanvas.getString(240) + ": ";
                        drawString(textFonts[1], 0, secondLabel, secondLabelX, statY, 20);
                        textFonts[1].measure(secondLabel);
                        int secondValueX = secondLabelX + Sprite.textWidth;
                        String secondValue = formatCount(stageTable[stage][7]);
                        drawString(textFonts[1], 3, secondValue, secondValueX, statY, 20);
                    } else {
                        int level = venueTable[selectedRow - 1][2 + (item << 1) + 1];
                        String levelValue = formatCount(levelTable[level][4]);
                        drawString(textFonts[1], 3, levelValue, statX, statY, 20);
                    }
                }
            } else {
                itemName = BaseCanvas.getString(15 + item);
            }
            drawString(textFonts[1], style, itemName, listX + (effectSprites[2].getFrameHeight(2) >> 1), y + (lineGap >> 1),
                    20);
            y += lineHeight + lineGap;
        }
    }

    private void drawHeadings() throws Exception {
        Sprite font = textFonts[1];
        int lineHeight = font.getLineHeight();
        int lineGap = font.getLineSpacing();
        if (redrawBackground) {
            drawBackdrop();
            if (gameOptions[4] == 1) {
                drawTitleBar(BaseCanvas.getString(4));
            } else if (gameOptions[4] == 0) {
                drawTitleBar(BaseCanvas.getString(3));
            } else {
                drawTitleBar(BaseCanvas.getString(5));
            }
        }
        int x = BaseCanvas.screenWidth() >> 4;
        int y = (BaseCanvas.screenHeight() >> 3) + lineGap;
        if (gameOptions[4] == 1) {
            if (redrawBackground) {
                drawRule(y + lineHeight);
                drawString(textFonts[1], 3, getSlotName(selectedSlot), x, y, 20);
            }
            int scoreY = y + (lineHeight + lineGap);
            String label = BaseCanvas.getString(23) + ": ";
            font.measure(label);
            if (redrawBackground) {
                drawString(textFonts[1], 0, label, x, scoreY, 20);
                drawString(textFonts[1], 3, formatCount(profileRecords[selectedSlot][1]), x + Sprite.textWidth, scoreY, 20);
            }
            y = scoreY + (lineHeight + lineGap);
        }
        String label = BaseCanvas.getString(24) + ": ";
        font.measure(label);
        int valueX = Sprite.textWidth + x;
        if (!redrawBackground) {
            BaseCanvas.setClipRect(0, y, BaseCanvas.screenWidth(), Sprite.textHeight + lineGap);
            drawBackdrop();
            BaseCanvas.setClipRect(0, 0, BaseCanvas.screenWidth(), BaseCanvas.screenHeight());
        }
        drawString(textFonts[1], 0, label, x, y, 20);
        String rowName;
        if (selectedRow == 0) {
            rowName = BaseCanvas.getString(248);
        } else {
            rowName = BaseCanvas.getString(184 + selectedRow - 1);
        }
        font.measure(rowName);
        if (((selectedRow > 0) && (gameOptions[4] != 0)) || ((selectedRow > 1) && (gameOptions[4] == 0))) {
            drawArrow(0, valueX - (arrowPhase >> 1), y + (lineGap >> 1), 10, 0);
            drawArrow(0, valueX - (arrowPhase >> 1), y + (lineGap >> 1), 7, 16777215);
        }
        valueX += 7;
        drawString(textFonts[1], 3, rowName, valueX, y, 20);
        int rightX = valueX + (Sprite.textWidth + 3);
        if (selectedRow != optionCount - 1) {
            drawArrow(1, rightX + (arrowPhase >> 1), y + (lineGap >> 1), 10, 0);
            drawArrow(1, rightX + (arrowPhase >> 1), y + (lineGap >> 1), 7, 16777215);
        }
    }

    private void updateMenu() throws Exception {
        if (gameOptions[4] == 2) {
            if ((selectedRow != duelIndex) || (animStep == 0)) {
                autoAdvanceTimer += BaseCanvas.deltaTime;
                if (autoAdvanceTimer >= 800) {
                    autoAdvanceTimer = 0;
                    if ((selectedRow - 1 == duelIndex) || (selectedRow >= mapNodeCount - 1)) {
                        setCurrentState(12);
                        return;
                    }

                    selectedRow += 1;
                    animStep = 1;
                    mapTargetX = (panelSprites[3].elementX(0, selectedRow + firstSelectable)
                            + (BaseCanvas.screenWidth() >> 1));
                    mapTargetY = (panelSprites[3].elementY(0, selectedRow + firstSelectable) + mapCenterY);
                    redrawBackground = true;
                }
            }
        } else {
            arrowPhase = arrowPhase + 1 & 0x3;
            if ((action == 3) || (action == 10)) {
                if ((selectedRow > 0) && (gameOptions[4] != 0)) {
                    selectedRow--;
                    animStep = 1;
                    mapTargetX = (panelSprites[3].elementX(0, selectedRow + firstSelectable) + (BaseCanvas.screenWidth() >> 1));
                    mapTargetY = (panelSprites[3].elementY(0, selectedRow + firstSelectable) + mapCenterY);
                    updateSubCursor();
                    redrawBackground = true;

                    SoundPlayer.playSound(1, 17, 1, soundOn ? 100 : 0, 0);
                } else if ((selectedRow > 1) && (gameOptions[4] == 0)) {
                    selectedRow--;
                    animStep = 1;
                    mapTargetX = (panelSprites[3].elementX(0, selectedRow + firstSelectable) + (BaseCanvas.screenWidth() >> 1));
                    mapTargetY = (panelSprites[3].elementY(0, selectedRow + firstSelectable) + mapCenterY);
                    updateSubCursor();
                    redrawBackground = true;

                    SoundPlayer.playSound(1, 17, 1, soundOn ? 100 : 0, 0);
                }
            } else if ((action == 4) || (action == 12)) {
                if (selectedRow < optionCount - 1) {
                    selectedRow += 1;
                    animStep = 1;
                    mapTargetX = (panelSprites[3].elementX(0, selectedRow + firstSelectable) + (BaseCanvas.screenWidth() >> 1));
                    mapTargetY = (panelSprites[3].elementY(0, selectedRow + firstSelectable) + mapCenterY);
                    updateSubCursor();
                    redrawBackground = true;

                    SoundPlayer.playSound(1, 17, 1, soundOn ? 100 : 0, 0);
                }
            } else if ((animStep == 0) && ((action == 5) || (action == 11) || (action == 18))) {
                if (gameOptions[4] == 0) {
                    confirmSelection();
                } else if (gameOptions[4] == 1) {
                    listAnimation = choiceCount - 1;
                    listAnimFrame = 0;
                    animStep = 3;
                    redrawBackground = true;

                    SoundPlayer.playSound(1, 18, 1, soundOn ? 100 : 0, 0);
                }
            } else if (action == 19) {
                if (animStep >= 3) {
                    animStep = 0;
                    redrawBackground = true;
                } else {
                    confirmSelection();
                    return;
                }
            }
        }
        switch (animStep) {
            case 1:
                mapCursorX += (mapTargetX - mapCursorX >> 1);
                mapCursorY += (mapTargetY - mapCursorY >> 1);
                if (((mapTargetX - mapCursorX >> 1) == 0) && ((mapTargetY - mapCursorY >> 1) == 0)) {
                    animStep = 2;
                }
                redrawBackground = true;
                break;
            case 2:
                mapCursorX = mapTargetX;
                mapCursorY = mapTargetY;
                animStep = 0;
                redrawBackground = true;
                break;
            case 3:
                listAnimFrame += 1;
                if (listAnimation == -1) {
                    animStep = 0;
                    break;
                }
                if (listAnimFrame >= effectSprites[3].getFrameCount(listAnimation)) {
                    listAnimFrame = (effectSprites[3].getFrameCount(listAnimation) - 1);
                    animStep = 4;
                }
                redrawBackground = true;
                break;
            case 4:
                if ((action == 1) || (action == 8)) {
                    if (selectedChoice > 0) {
                        selectedChoice -= 1;
                        redrawBackground = true;

                        SoundPlayer.playSound(1, 17, 1, soundOn ? 100 : 0, 0);
                    }
                } else if ((action == 2) || (action == 14)) {
                    if ((selectedChoice < choiceCount - 1)) {
                        selectedChoice += 1;
                        redrawBackground = true;

                        SoundPlayer.playSound(1, 17, 1, soundOn ? 100 : 0, 0);
                    }
                } else if ((action == 5) || (action == 11) || (action == 18)) {
                    confirmSelection();
                    if (!messageShown) {
                        return;
                    }
                }
                break;
            default:
                break;
        }
        if ((gameOptions[4] == 0) && (finishPlace == 1)) {
            savedLeftLabel = leftSoftLabel;
            savedRightLabel = rightSoftLabel;
            setLabelIndices(1, -1);
            showMessage(BaseCanvas.getString(224) + " \\3" + BaseCanvas.getString(184 + countVisibleItems() - 1), false);
        }
        drawHeadings();
        if (redrawBackground) {
            drawPanels();
            drawCursorBox();
            if ((animStep >= 3) && (gameOptions[4] == 1)) {
                drawDetailList();
            } else {
                drawDetailHint();
            }
            if (gameOptions[4] != 2) {
                drawLabels();
            }
            if (!messageShown) {
                redrawBackground = false;
            }
        }

        if ((gameOptions[4] == 0) && (finishPlace == 1)) {
            redrawBackground = true;
            finishPlace = -1;
        }
    }
    static Sprite[] extraFonts;
    static Sprite[] iconFonts;
    static boolean startupDone;
    static boolean menuShown;
    static int menuIndex;
    static boolean menuReady;
    static int scrollOffset;
    static int scrollStep;
    public int levelScore;
    public boolean saveLoaded;
    public int resumeCount;

    private void resetSaveSlots() {
        slotNames = new String[3];
        slotNames[0] = slotNames[1] = slotNames[2] = "";
        profileRecords = new int[3][];
        profileRecords[0] = new int[28];
        profileRecords[1] = new int[28];
        profileRecords[2] = new int[28];
        selectedSlot = -1;
    }

    private void saveSlot(int slot, String name, byte saveMode) {
        setSlotName(name, slot);
        selectedSlot = slot;
        clearSlotData();
        profileRecords[selectedSlot][0] = (profileRecords[selectedSlot][0] & 0x00FFFFFF) | ((saveMode & 0x01) << 24);
        packSaveData();
    }

    private void clearSlotData() {
        int i;
        for (i = 0; i < 28; i++)
            profileRecords[selectedSlot][i] = (0);

        profileRecords[selectedSlot][2] = (0);
        profileRecords[selectedSlot][1] = (0);
        profileRecords[selectedSlot][0] |= (0x00000100);

        for (i = 0; i < 5; i++) {
            profileRecords[selectedSlot][23 + i] = (-1);
        }

        for (i = 0; i < 3; i++) {
            profileRecords[selectedSlot][5 + 6 * i] = (0);
        }
    }

    private void setSlotName(String name, int slot) {
            slotNames[slot] = name;
    }

    private String getSlotName(int slot) {
        return slotNames[slot];
    }

    private int getProfileValue(int pos) {
            if (selectedSlot == -1) return -1;
            return ((pos >= 0 && pos < 28) ? profileRecords[selectedSlot][pos] : (0));
    }

    private void setProfileValue(int pos, int value) {
            if (selectedSlot == -1) return;
            if (pos >= 0 && pos < 28) profileRecords[selectedSlot][pos] = (value);
    }

    private int getChartPoint(int barIndex, boolean low) {
            if ((gameOptions[4] == 0 || gameOptions[4] == 2)) return 0;
            if (profileRecords[selectedSlot][23 + barIndex] == -1) return -1;
            return   ((barIndex >= 0 && barIndex < 5) ?
                ((low) ? (profileRecords[selectedSlot][23 + barIndex] & 0x0000FFFF) : ((profileRecords[selectedSlot][23 + barIndex] & 0xFFFF0000) >> 16)) : -1);
    }

    private void pushChartPoint(int primary, int secondary) {

        int pushCount = profileRecords[selectedSlot][2];
        if (pushCount < 5) {
            profileRecords[selectedSlot][23 + pushCount] = (primary & 0x0000FFFF) | ((secondary & 0x0000FFFF) << 16);
        } else {
            // History is full: shift every entry down one place, dropping the oldest
            int temp = (primary & 0x0000FFFF) | ((secondary & 0x0000FFFF) << 16);
            for (int i = 4; i >= 0 ; i--) {
                int temp2 = profileRecords[selectedSlot][23 + i];
                profileRecords[selectedSlot][23 + i] = temp;
                temp = temp2;
            }
        }
        profileRecords[selectedSlot][2]++;
    }

    private boolean isChartEmpty() {
        for (int i = 0; i < 5; i++)
            if (profileRecords[selectedSlot][23 + i] != -1) return false;
        return true;
    }

    private void deleteSlot(int slot) {
        if (slot == selectedSlot) {
            clearSlotData();
            selectedSlot = -1;
        }
        slotNames[slot] = "";

        if (hasSaveState() && saveBuffer[383] == slot && saveBuffer[373] == 1) {
            saveBuffer[367] = 0;
        }

        packSaveData();
    }

    private void drawChartNotice() throws Exception {
        drawWrappedString(textFonts[1], (blinkTick(500)? 3 : 0), getString(264), screenWidth() >> 1, screenHeight() >> 1, screenWidth(), screenHeight(), 0, 3);
    }

    private void drawStatsChart() throws Exception {
        int xScale = screenWidth()/6;
        int yOffset = screenHeight() / 3;
        int yScale = screenHeight() >> 1;
        int len = yScale/10;

        if (!redrawBackground) {
            if (profileRecords[selectedSlot][2] <= 1) drawChartNotice();
            return;
        }

        drawBackdrop();
        drawLabels();
        drawPrompt();

        if (profileRecords[selectedSlot][2] <= 1) {
            drawChartNotice();
            redrawBackground = false;
            return;
        }

        drawString(textFonts[1], 3, getString(263), textFonts[1].getLineHeight(),  textFonts[1].getLineHeight()+ textFonts[2].getLineHeight()+ textFonts[1].getLineSpacing(), 0x14);

        setColor(0x00333333);
        for (int i = 1; i < 5; ++i)
            drawLine(xScale + (i*xScale), yOffset+yScale, xScale + (i*xScale), yOffset);

        int previous=-1, current=-1;
        int pos_previous_x = 0, pos_previous_y = 0;
        int pos_current_x = 0, pos_current_y = 0;

        setColor(0x0000FF00);
        for (int i = 0; i < 5 && getChartPoint(i, true) != -1; ++i) {
            current = yOffset+yScale-(yScale*getChartPoint(i, true)/100);
            pos_current_x = xScale + (i*xScale);
            pos_current_y = current;
            if (previous!=-1 && current!=-1
                    && pos_current_x != -1 && pos_previous_x != -1 && pos_current_y != -1 && pos_previous_y != -1) {
                drawLine(pos_previous_x, pos_previous_y, pos_current_x, pos_current_y);
            }
            previous = current;
            pos_previous_x = pos_current_x;
            pos_previous_y = pos_current_y;
        }

        previous=-1;
        pos_previous_x = -1; pos_previous_y = -1;
        pos_current_x = -1; pos_current_y = -1;

        setColor(0x00FF0000);
        for (int i = 0; i < 5 && getChartPoint(i, false) != -1; ++i) {
            current = yOffset+yScale-(yScale*getChartPoint(i, false)/100 )-1;
            pos_current_x = xScale + (i*xScale);
            pos_current_y = current;
            if (previous!=-1 && current!=-1
                    && pos_current_x != -1 && pos_previous_x != -1 && pos_current_y != -1 && pos_previous_y != -1) {
                drawLine(pos_previous_x, pos_previous_y, pos_current_x, pos_current_y);
            }
            previous = current;
            pos_previous_x = pos_current_x;
            pos_previous_y = pos_current_y;
        }

        setColor(0x00FFFFFF);
        drawString(textFonts[1], 0, getString(194), xScale-(xScale >> 2), yOffset-len, 3);
        for (int i = 0; i <= 10; ++i) {
            drawLine(xScale, yOffset+i*len, xScale-(xScale >> 3 ), yOffset+i*len);
            drawString(textFonts[1], 0, (10-i)+"" , xScale-(xScale >> 2), yOffset+i*len, 10);
        }

        drawString(textFonts[1], 0, getString(193), screenWidth()- xScale, yOffset+yScale+len, 3);
        drawLine(xScale, yOffset + yScale, screenWidth()-xScale, yOffset + yScale);
        drawLine(xScale, yOffset + yScale, xScale, yOffset);

        setColor(0x0000FF00);
        drawString(textFonts[1], 0, getString(191), screenWidth()-xScale, yOffset, 40);

        drawLine(screenWidth()-(xScale >> 1), yOffset-(textFonts[1].getLineHeight() >> 1), screenWidth()-xScale, yOffset-(textFonts[1].getLineHeight() >> 1));

        setColor(0x00FF0000);
        drawString(textFonts[1], 0, getString(192), screenWidth()-xScale, yOffset-(xScale>>1), 10);
        drawLine(screenWidth()-(xScale >> 1), yOffset-(xScale>>1), screenWidth()-xScale, yOffset-(xScale>>1));

        redrawBackground = false;
    }

    private void moveSelection() {
        if (optionCount <= 1) return;
        // Cycles the cursor through the entries of the current menu.
        int previousIndex=selectedIndex;
        if (action == 1 || action == 8) {
            if (selectedIndex > 0)
                selectedIndex--;
            else
                selectedIndex = optionCount-1;

            redrawBackground = true;

            // Skip entries that are unavailable or of a non-selectable type.
            if (screenId == 29 || screenId == 31) { cursorAnimating = true; return; }

            if (menuTable[menuTable[menuStack[stackDepth]][6+selectedIndex]][1] == -1
                    || menuTable[menuTable[menuStack[stackDepth]][6+selectedIndex]][3] == 2
                    || menuTable[menuTable[menuStack[stackDepth]][6+selectedIndex]][3] == 7
                    || menuTable[menuTable[menuStack[stackDepth]][6+selectedIndex]][3] == 3
                    || (!GameSettings.unlocked && menuTable[menuTable[menuStack[stackDepth]][6+selectedIndex]][0] == 0x5)) {
                previousIndex = -1;
                moveSelection();
            }

            cursorAnimating = true;
        }

        if (action == 2 || action == 14) {
            if (selectedIndex < optionCount-1)
                selectedIndex++;
            else
                selectedIndex = 0;

            redrawBackground = true;

            // Skip entries that are unavailable or of a non-selectable type.
            if (screenId == 29 || screenId == 31) { cursorAnimating = true; return; }

            if (menuTable[menuTable[menuStack[stackDepth]][6+selectedIndex]][1] == -1
                    || menuTable[menuTable[menuStack[stackDepth]][6+selectedIndex]][3] == 2
                    || menuTable[menuTable[menuStack[stackDepth]][6+selectedIndex]][3] == 7
                    || menuTable[menuTable[menuStack[stackDepth]][6+selectedIndex]][3] == 3
                    || (!GameSettings.unlocked && menuTable[menuTable[menuStack[stackDepth]][6+selectedIndex]][0] == 0x5)) {
                previousIndex = -1;
                moveSelection();
            }

            cursorAnimating = true;
        }

        if (redrawBackground) {
            if (screenId == 29) return;
            if (selectedIndex < optionCount
                    && menuTable[menuTable[menuStack[stackDepth]][6+selectedIndex]][3] == 6) {
                if (textBuffer.length() > 0)
                    setLabelIndices (7, menuTable[menuStack[stackDepth]][5]);
                else
                    setLabelIndices (-1, menuTable[menuStack[stackDepth]][5]);
            } else {
                if (!messageShown)
                    setLabelIndices (menuTable[menuStack[stackDepth]][4], menuTable[menuStack[stackDepth]][5]);
            }
        }

        // Play cursor move sound when actually moved to a different label
        if ((previousIndex != selectedIndex) && (previousIndex != -1) && (selectedIndex < optionCount)) {
            SoundPlayer.playSound(1, 17, 1, (soundOn) ? 100 : 0, 0);
        }
    }

    private String getEntryLabel(int labelId) {
        switch (menuTable[labelId][0]) {
        case 0x10:
            return getSlotName(selectedOption).length() == 0 ? getString(0x0E) + " "+(selectedOption+1) : getSlotName(selectedOption);
        case 0x0A:
        case 0x0B:
        case 0x0C:
            final String name = getSlotName(menuTable[labelId][0]-0x0A);
            return name == null || name.length() == 0 ? getString(0x0C) : name;
        case 0x17:
            return formatCount(getProfileValue(1));
        case 0x18:
            return formatCount(getProfileValue(3));
        case 0x19:
            return formatCount(getProfileValue(4));
        case 0x16:
            return "(LEVEL INFO)";
        case 0x0D:
            if (menuTable[labelId][3] == 3) {
                return getString(0x5D+selectedOption);
            }
            else
                return getString(0x23)+(selectedOption+1)+"/"+22;
        case 0x0E:
            if (screenId == 0x08) {
                if (menuTable[labelId][3] == 3) {
                    return getString(0x50+selectedOption);
                }
                else
                    return getString(0x25)+(selectedOption+1)+"/"+10;
            }
            else {
                if (menuTable[labelId][3] == 3) {
                    return getString(0x29+selectedOption);
                }
                else
                    return getString(0x25)+(selectedOption+1)+"/"+35;
            }
        case 0x23:
            return getString(0xDB)+" "+formatCount(levelTable[gameOptions[6]][4]);
        case 0x24:
            return getString(0xDC)+" "+formatCount(levelTable[gameOptions[6]][5]);
        case 0x04:
            if (isChartEmpty()) return getString(0x11);
            else return getString(0x12);
        case 0x25:
            if (BaseCanvas.currentState == 0x10) {
                return       getString(0xDD)+" "+formatCount(profileRecords[selectedSlot][1]);
            } else {
                return      getString(0xDD)+" "+formatCount(profileRecords[selectedSlot][1]);
            }
        case 0x06:
            if (gameOptions[5] != 0) {
            return getString(0xA6);
        }
        else {
            return getString(0xA5);
        }
        case 0x22:
            return (gameOptions[5] == 1) ? getString(0xDA)+buyIn : "";
        default:
            // Placeholder for dynamic entries
            return "(DYNAMIC ENTRY)";
        }
    }

    private String getEntrySuffix(int labelId) {
        switch (menuTable[labelId][0]) {
        case 0x06:
            if (gameOptions[5] != 0) {
                return " <"+getString(0xAD+gameOptions[3])+">";
            } else {
                return " <"+getString(0xAF+gameOptions[7])+">";
            }
        case 0x22:
            return " < "+formatCount(buyIn)+" >";
        default:
            return " <(TBD)>";
        }
    }

    private void handleEntryInput(int labelId) {
            // Input for dynamic entries
            switch (menuTable[labelId][0]) {
            case 0x10: // Dynamic
                switch (action) {
                case 3: case 10:
                    selectedOption = (selectedOption+3-1)%3;
                    redrawBackground = true;
                    SoundPlayer.playSound(1, 17, 1, (soundOn) ? 100 : 0, 0);
                    return;
                case 4: case 12:
                    selectedOption = (selectedOption+3+1)%3;
                    redrawBackground = true;
                    SoundPlayer.playSound(1, 17, 1, (soundOn) ? 100 : 0, 0);
                    return;
                }
                break;
            case 0x06: // Dynamic
                if (action >= 0) {
                    if (gameOptions[5] != 0)
                        cycleOption(0x03, 2);
                    else
                        cycleOption(0x07, 3);
                        return;
                }
                break;
            case 0x22:
                final int min = levelTable[gameOptions[6]][4];
                final int max = levelTable[gameOptions[6]][5];
                if (
                        (BaseCanvas.isKeyDown(3) || BaseCanvas.isKeyDown(10)
                                || BaseCanvas.isKeyDown(4) || BaseCanvas.isKeyDown(12))
                                && amountHoldFrames >= 0
                ) amountHoldFrames++;

                int step;
                if (amountHoldFrames<10) { step = levelTable[gameOptions[6]][7];}
                else if (amountHoldFrames<20) { step = ( (( levelTable[gameOptions[6]][7] << 1) ));}
                else if (amountHoldFrames<40) { step = ( (( levelTable[gameOptions[6]][7] << 2) ));}
                else if (amountHoldFrames<80) { step = ( (( levelTable[gameOptions[6]][7] << 3) ));}
                else { step = ( (( levelTable[gameOptions[6]][7] << 4) ));}

                int maxToCap = max;
                if (maxToCap > profileRecords[selectedSlot][1]) maxToCap = profileRecords[selectedSlot][1];

                if ((
                        (BaseCanvas.keyStates[3] != 0 && ((BaseCanvas.keyStates[3]) < 0 || (BaseCanvas.keyStates[3] & 3) == 0))
                                || (BaseCanvas.keyStates[10] != 0 && ((BaseCanvas.keyStates[10]) < 0 || (BaseCanvas.keyStates[10] & 3) == 0))
                ) && amountHoldFrames >= 0) {
                    if (BaseCanvas.keyStates[3] < 0 || BaseCanvas.keyStates[10] < 0) amountHoldFrames = 0;
                    BaseCanvas.clearKeys();
                    buyIn-=step;
                    buyIn = (buyIn < min?min:buyIn);
                    redrawBackground = true;
                    SoundPlayer.playSound(1, 17, 1, (soundOn) ? 100 : 0, 0);
                } else if ((
                        (BaseCanvas.keyStates[4] != 0 && ((BaseCanvas.keyStates[4]) < 0 || (BaseCanvas.keyStates[4] & 3) == 0))
                                || (BaseCanvas.keyStates[12] != 0 && ((BaseCanvas.keyStates[12]) < 0  || (BaseCanvas.keyStates[12] & 3) == 0))
                ) && amountHoldFrames >= 0) {
                    if (BaseCanvas.keyStates[4] < 0 || BaseCanvas.keyStates[12] < 0) amountHoldFrames = 0;
                    BaseCanvas.clearKeys();
                    buyIn+=step;
                    buyIn = (buyIn > maxToCap?maxToCap:buyIn);
                    redrawBackground = true;
                    SoundPlayer.playSound(1, 17, 1, (soundOn) ? 100 : 0, 0);
                }

                // Reset repeat timer on key release
                if (BaseCanvas.isKeyReleased(3) || BaseCanvas.isKeyReleased(10)
                    || BaseCanvas.isKeyReleased(4) || BaseCanvas.isKeyReleased(12)) {
                    amountHoldFrames = 0;
                }

            default: break;
            }
    }

    private void confirmSelection() throws Exception {
        int nextLabel;

        if (action < 0) return;

        if (((action != 0x12 && action != 0x05) && action != 0x0B) || stackDepth >= 0x0A) {
            if (action == 0x13) {
                if (screenId == 0x22 && BaseCanvas.currentState == 16) return;

                if (stackDepth > 0 && menuTable[menuStack[stackDepth]][5] != -1) {
                    SoundPlayer.playSound(1, 19, 1, (soundOn) ? 100 : 0, 0);
                    if (menuTable[menuStack[stackDepth]][0] == 0x02) {
                        BaseCanvas.loadText(currentFile, 1);
                    }
                    if (menuTable[menuStack[stackDepth]][0] == 0x12) {
                        BaseCanvas.loadText(currentFile, 2);
                    }

                    if (menuTable[menuStack[stackDepth]][0] == 0x03) {
                        delay = 50;
                    }
                    stackDepth--;   // go back to previous state in stack

                    if (menuTable[menuStack[stackDepth]][2] == -1) {
                        if (menuStack[stackDepth] == 0x30) {
                            if (saveBuffer[0x0175] == gameOptions[4]) {
                                if (gameOptions[4] == 1 && saveBuffer[0x017F] != selectedSlot) {
                                    setDialogTexts(0x010A, 0x010B, 0x0109);
                                    redrawBackground = true;
                                    redrawDialog = true;
                                    return;
                                } else {
                                    setDialogTexts(0x00F9, 0x009A, 0x0099);
                                }
                            } else {
                                setDialogTexts(0x010A, 0x010B, 0x0109);
                            }

                            redrawBackground = true;
                            redrawDialog = true;
                        }
                    }

                    replaceState(menuStack[stackDepth]);
                    redrawBackground = true;
                } else if (stackDepth == 0 && locked) {
                    SoundPlayer.playSound(1, 19, 1, (soundOn) ? 100 : 0, 0);
                    delay = 50;
                    setLabelIndices(savedLeftLabel, savedRightLabel);
                    locked = false;
                    redrawBackground = true;
                }

                selectedOption = 0;
            }
            return;
        }

        if (optionCount == 0 || optionCount <= selectedIndex) {
            if (screenId == 0x27) {
                       if (!GameSettings.unlocked) {
                    restartState(0);
                    panelSprites[6] = null;
                } else {
                    restartState(0x49);
                }
                redrawBackground = true;
                return;
            }
            if (screenId == 0x21) {
                panelSprites[6] = null;
                startGame();
            }
            return;
        }

        if (leftSoftLabel != -1) {
            if (screenId == 0x04 || selectedIndex >= optionCount
                || menuTable[menuTable[menuStack[stackDepth]][6+selectedIndex]][3] != 1 || screenId == 0x06) {
                SoundPlayer.playSound(1, 0x12, 1, (soundOn) ? 100 : 0, 0);
            } else {
                SoundPlayer.playSound(1, 17, 1, (soundOn) ? 100 : 0, 0);
            }
        }

        if (screenId == 0x04) {
            if (selectedRow == 0) {
                if (selectedChoice == 0) {
                    nextLabel = 0x2C;
                } else
                    nextLabel = 0x2E;
            } else {
                gameOptions[0] = selectedRow - 1;
                if (gameOptions[4] == 0) {
                    setCurrentState(12);
                    return;
                }
                gameOptions[5] = venueTable[gameOptions[0]][2+(selectedChoice<<1)];
                gameOptions[6] = venueTable[gameOptions[0]][2+(selectedChoice<<1)+1];
                if (gameOptions[5] == 1) {
                    if (stageTable[gameOptions[6]][5]>profileRecords[selectedSlot][1]) {// Check if there are enough credits
                        if (gameOptions[6] == 0) {
                            buyIn = stageTable[gameOptions[6]][5];
                            checkResume();
                            setCurrentState(12);
                            return;
                        }
                        savedLeftLabel = leftSoftLabel;
                        savedRightLabel = rightSoftLabel;
                        setLabelIndices (1, -1);
                        showMessage(getString(0xDF), false);
                        redrawBackground = true; return;
                    }
                    else {
                        buyIn = stageTable[gameOptions[6]][5];
                            checkResume();
                            if (!resumeAvailable) setProfileValue(1, getProfileValue(1)-buyIn);
                            setCurrentState(12);
                        return;
                    }
                } else {
                    if (levelTable[gameOptions[6]][4]>profileRecords[selectedSlot][1]) {// Check if there are enough credits
                        savedLeftLabel = leftSoftLabel;
                        savedRightLabel = rightSoftLabel;
                        setLabelIndices (1, -1);
                        showMessage(getString(0xDF), false);
                        redrawBackground = true; return;
                    }
                    else {
                        nextLabel = 0x4D;
                        buyIn = levelTable[gameOptions[6]][4];
                    }
                }
            }
        } else if (screenId == 0x26) {
            gameOptions[4] = 2;
            pickTournamentOpponents();
            setCurrentState(12);
            return;
        } else if (screenId == 0x22) {
            if (BaseCanvas.currentState == 16) {
                BaseCanvas.loadText(currentFile, 2);
                locked = false;
                redrawBackground = true;
                totalBuyIn += buyIn;
                player.chips = buyIn;
                player.reset();
                player.status = 1;
                setProfileValue(1, getProfileValue(1)-buyIn);

                table.place(player, 0);
                table.restart();
                actionType = -1;
                setLabelIndices (4, -1);
                changeState((byte) 1);
                return;
            } else {
                checkResume();
                setCurrentState(12);
            }
            return;
        } else if (screenId == 0x21) {
            nextLabel = 0x4A;
        } else {
            nextLabel = menuTable[menuStack[stackDepth]][6+selectedIndex];
        }

        switch (menuTable[nextLabel][3]) {
        case 0x00:
        case 0x05:
        case 0x08:
            switch (menuTable[nextLabel][0]) {
            case -1:
                if (BaseCanvas.currentState != 16) {
                    setDialogTexts(0x0098, 0x0099, 0x009A);
                    break;
                }
                setDialogTexts(0x0051, 0x0055, 0x0056);
                break;
            case 0x05:
                startGame();
                return;
            case 0x0A:
            case 0x0B:
            case 0x0C: {// Save slot entries
                final int resumeSlot = menuTable[nextLabel][0] - 0x0A;
                if (hasSaveState()) {
                    if (saveBuffer[0x0175] == 1 && resumeSlot == saveBuffer[0x017F]) {
                        selectedSlot = resumeSlot;
                        setDialogTexts(0x00F9, 0x009A, 0x0099);
                        nextLabel = 0x30;
                    } else {
                        selectedSlot = resumeSlot;
                        setDialogTexts(0x010A, 0x010B, 0x0109);
                        nextLabel = 0x30;
                    }
                }
                gameOptions[4] = 1;
                break;
            }
            case 0x0F:
                setDialogTexts(0x0097, 0x0099, 0x009A);
                break;
            case 0x10:
                if (getSlotName(selectedOption).length() != 0) {
                    setDialogTexts(0x28, 0x0099, 0x009A);
                    break;
                }
                savedLeftLabel = leftSoftLabel;
                savedRightLabel = rightSoftLabel;
                setLabelIndices (1, -1);
                showMessage(getString(0xC3), false);
                return;
            case 0x13:
                setDialogTexts(0x0054, 0x0055, 0x0056);
                break;
            case 0x28:
                setDialogTexts(0x00F8, 0x0055, 0x0056);
                break;
            default:
                if (nextLabel == 0x01 || nextLabel == 0x03) {
                    if (nextLabel != 0x01) {
                        gameOptions[4] = 2;
                    } else {
                        gameOptions[4] = 0;
                    }
                    if (hasSaveState()) {
                        if ((saveBuffer[0x0175] == 0 && nextLabel == 0x01)
                            || (saveBuffer[0x0175] == 2 && nextLabel == 0x03)) {
                            setDialogTexts(0x00F9, 0x009A, 0x0099);
                            nextLabel = 0x30;
                        } else {
                            setDialogTexts(0x010A, 0x010B, 0x0109);
                            nextLabel = 0x30;
                        }
                    }
                    gameOptions[5] = 1;
                    gameOptions[3] = 1;
                    gameOptions[1] = 0;
                }
                break;
            }
            advanceState(nextLabel);
            redrawBackground = true;
            return;
        case 0x04:
            if (menuTable[nextLabel][0] == 0x0D) {// Navigate <<>>
                selectedOption = (selectedOption+22+1)%22;
            } else if (menuTable[nextLabel][0] == 0x0E) {
                if (screenId == 0x08) {
                    selectedOption = (selectedOption+10+1)%10;
                } else {
                    selectedOption = (selectedOption+35+1)%35;
                }
            }
            redrawBackground = true;
            return;
        }

        if (menuTable[nextLabel][3] == 0x01
            && (menuTable[nextLabel][1] == 13 || menuTable[nextLabel][1] == 183)) {
            advanceState(nextLabel);
            redrawBackground = true;
            return;
        }

        if (menuTable[nextLabel][0] == 0x06) {
            gameOptions[4] = 0;
            redrawBackground = true;
            advanceState(0x27);
            return;
        }

        if (menuTable[nextLabel][0] == 0x1F) {
            gameOptions[0] = selectedRow - 1;// Stage index from cursor
            advanceState(nextLabel);
            redrawBackground = true;
            return;
        }

        if (menuTable[nextLabel][0] == 0x05) {
            startGame();
            return;
        }

        if (menuTable[nextLabel][0] == 0x22) {
            advanceState(nextLabel);
            redrawBackground = true;
            return;
        }

        if (menuTable[nextLabel][3] == 0x06 && textBuffer.length() > 0) {
            // Store the entered name in the current slot
            saveSlot(selectedSlot, textBuffer.toString(), characterGender);
            replaceState(0x27);
            redrawBackground = true;
        }
    }
    static Sprite[] menuAnimations;
    static Sprite[] tableAnimations;
    static Sprite[] cardAnimations;
    static Sprite[] effectAnimations;
    public int cursorIndex;
    static boolean soundLoaded;
    static int frameTick;
    static int scrollTarget;
    public int bonusIndex;
    public int bonusCount;
    public int bonusTotal;
    static int questionTextId;
    static int firstOptionTextId;
    static int secondOptionTextId;
    static int helpPageCount;
    static int helpTitleId;
    static int helpArrowLimit;
    int statsPage;

    private void cycleOption(int index, int max) {
        if (action == 3 || action == 10) {
            gameOptions[index] = (gameOptions[index] + max - 1) % max;
            redrawBackground = true;
            SoundPlayer.playSound(1, 17, 1, soundOn ? 100 : 0, 0);
        } else {
            if (action == 4 || action == 12) {
                gameOptions[index] = (gameOptions[index] + max + 1) % max;
                redrawBackground = true;
                SoundPlayer.playSound(1, 17, 1, soundOn ? 100 : 0, 0);
            }
        }
    }

    /**
     * Execute the current state's command.
     */
    private void handleOptionInput() {
        if (optionCount != 0 && selectedIndex < optionCount) {
            short entry = menuTable[menuStack[stackDepth]][6 + selectedIndex];
            if ((menuTable[entry][3] == 1 || menuTable[entry][3] == 5)
                    && (action >= 0 || menuTable[entry][1] == -2)) {
                switch (menuTable[entry][1]) {
                    case -2:
                        handleEntryInput(entry);
                        break;

                    case 25:
                    case 75:
                        // toggle sound
                        if (action != 4 && action != 3 && action != 10 && action != 12 && action != 11 && action != 5 && action != 18) {
                            break;
                        }
                        soundOn = !soundOn;
                        redrawBackground = true;
                        if (!soundOn) {
                            SoundPlayer.stop(1);
                            SoundPlayer.stop(0);
                        } else if (menuTable[entry][1] == 25) {
                            delay = 50;
                        }
                        SoundPlayer.playSound(1, 17, 1, soundOn ? 100 : 0, 0);
                        return;

                    case 157:
                        if (action != 4 && action != 3 && action != 10 && action != 12 && action != 11 && action != 5 && action != 18) {
                            break;
                        }
                        characterGender = (byte) (characterGender + 1 & 1);
                        redrawBackground = true;
                        SoundPlayer.playSound(1, 17, 1, soundOn ? 100 : 0, 0);
                        return;

                    case 161:
                        cycleOption(5, 2);
                        return;

                    case 162:
                        cycleOption(1, 3);
                        return;

                    default:
                        break;
                }
            }
        }
    }

    private static void setDialogTexts(int id, int a, int b) {
        questionTextId = id;
        firstOptionTextId = a;
        secondOptionTextId = b;
    }

    /**
     * Handle input on a yes/no dialog and redraw it.
     */
    private void updateDialog() throws Exception {
        drawDialog(formatMessage(questionTextId), BaseCanvas.getString(firstOptionTextId), BaseCanvas.getString(secondOptionTextId), yesSelected);

        if (redrawDialog || redrawBackground) {
            drawLabels();
        }

        redrawBackground = false;

        if (action != 1 && action != 2 && action != 8 && action != 14) {
            if (action != 18 && action != 5 && action != 11) {
                if (action == 19) {
                    confirmSelection();
                }
                return;
            }
            SoundPlayer.playSound(1, 18, 1, soundOn ? 100 : 0, 0);
            if (questionTextId == 249 || questionTextId == 266) {
                if (yesSelected) {
                    setDialogTexts(261, 153, 154);
                    advanceState(48);
                    redrawBackground = true;
                } else if (saveBuffer[373] == gameOptions[4]) {
                    if (gameOptions[4] == 1 && saveBuffer[383] != selectedSlot) {
                        restartState(0);
                        redrawBackground = true;
                    } else {
                        restoreState();
                    }
                } else {
                    restartState(0);
                    redrawBackground = true;
                }
            } else if (questionTextId == 261) {
                if (yesSelected) {
                    saveBuffer[367] = 0;
                    packSaveData();
                    stackDepth--;
                    if (gameOptions[4] == 0) {
                        replaceState(1);
                    } else if (gameOptions[4] == 2) {
                        replaceState(3);
                    } else if (getSlotName(selectedSlot).length() == 0) {
                        textBuffer = new StringBuffer();
                        characterGender = 0;
                        replaceState(70);
                    } else {
                        replaceState(39);
                    }
                    redrawBackground = true;
                } else {
                    stackDepth -= 2;
                    replaceState(menuStack[stackDepth]);
                    redrawBackground = true;
                }
            } else if (yesSelected) {
                switch (screenId) {
                    case -1:
                        setCurrentState(20);
                        break;

                    case 15:
                        packSaveData();
                        stackDepth = 0;
                        replaceState(0);
                        redrawBackground = true;
                        break;

                    case 16:
                        deleteSlot(selectedOption);
                        action = 19;
                        confirmSelection();
                        BaseCanvas.clearKeys();
                        break;

                    case 19:
                    case 40:
                        if (gameOptions[5] == 0) {
                            winnings = player.chips;
                            menuState = 2;
                            computeStatSummary();
                        } else {
                            winnings = 0;
                            menuState = 3;
                        }
                        if (screenId == 40) {
                            menuState = 4;
                        }
                        loadingStep = 0;
                        redrawBackground = true;
                        storeState(false);
                        setCurrentState(8);
                        break;

                    default:
                        break;
                }
            } else {
                action = 19;
                confirmSelection();
                BaseCanvas.clearKeys();
            }
        } else {
            yesSelected = !yesSelected;
            redrawDialog = true;
            redrawBackground = true;
            cursorAnimating = true;
            SoundPlayer.playSound(1, 17, 1, soundOn ? 100 : 0, 0);
        }
    }

    /**
     * Per-frame update: handle message drawing and route by screen.
     */
    private void updateFrame() throws Exception {
        if (BaseCanvas.interrupted) {
            yesSelected = false;
            redrawBackground = true;
            redrawDialog = true;
        }

        action = BaseCanvas.getPressedKey();
        if (messageShown) {
            messageTimer = 0;
            updateMessage();

            if (!messageShown) {
                setLabelIndices(savedLeftLabel, savedRightLabel);
            }
            if (!BaseCanvas.interrupted) {
                return;
            }
        }

        switch (screenId) {
            case -1:
            case 15:
            case 16:
            case 19:
            case 40:
                if (redrawBackground) {
                    if (BaseCanvas.currentState == 9) {
                        drawMenuBackground();
                    } else if (BaseCanvas.currentState == 5) {
                        drawTitleBackground();
                    } else {
                        drawTableScene();
                    }
                }
                updateDialog();
                if (!redrawBackground || menuStack[stackDepth] != 48) {
                    break;
                }
                return;

            case 2:
            case 20:
                updateHelpText();
                confirmSelection();
                break;

            case 3:
                confirmSelection();
                updateAboutScreen();
                break;

            case 4:
                updateMenu();
                break;

            case 27:
                drawStatsChart();
                confirmSelection();
                break;

            case 28:
                drawProfileRecords();
                confirmSelection();
                break;

            case 29:
                drawChoiceMenu();
                moveSelection();
                if (action == 18 || action == 5 || action == 11) {
                    if (stackDepth < 10) {
                        initStack();
                        if (startingUp) {
                            selectLanguage();
                            restartState(0);
                            redrawBackground = true;
                            setCurrentState(4);
                            startingUp = false;
                            break;
                        } else {
                            action = 19;
                            confirmSelection();
                            BaseCanvas.clearKeys();
                            break;
                        }
                    }
                } else {
                    if (action == 19 && stackDepth > 0 && menuTable[menuStack[stackDepth]][5] != -1) {
                        stackDepth--;
                        replaceState(menuStack[stackDepth]);
                        redrawBackground = true;
                    }
                }
                break;

            case 31:
                drawVenueTables();
                moveSelection();
                confirmSelection();
                break;

            case 32:
                drawStatsPage(false);
                confirmSelection();
                break;

            default:
                updateNameEntry();
                handleOptionInput();
                moveSelection();
                confirmSelection();
                if ((!locked && screenId == 17) || (!locked && screenId == 34 && BaseCanvas.currentState == 16) || screenId == 4 || screenId == 27 || screenId == 30 || screenId == 32 || screenId == 31 || screenId == 28) {
                    if (screenId == 4) {
                        initMenuCursor();
                    }
                    return;
                } else if (screenId == 2 || screenId == 20 || screenId == 29) {
                    break;
                } else {
                    renderState();
                    if (cursorAnimating) {
                        break;
                    }
                    redrawBackground = false;
                }
                break;
        }

        if (messageShown) {
            drawMessage();
        }
    }

    private void updateAboutScreen() throws Exception {
        if (!stepDone) {
            if (barHeight < (BaseCanvas.screenHeight() >> 2)) {
                barHeight += 10;
            } else {
                barHeight = BaseCanvas.screenHeight() >> 2;
                stepDone = true;
            }
        } else {
            elapsed += BaseCanvas.deltaTime;
            if (elapsed > 20) {
                aboutTextY--;
                if (aboutTextY <= -950) {
                    action = 19;
                    confirmSelection();
                    BaseCanvas.clearKeys();
                }
                elapsed = 0;
            }
        }

        redrawBackground = true;
        drawBackdrop();

        if (stepDone) {
            drawLabel(caption, aboutTextY);
        }

        BaseCanvas.setColor(0);
        BaseCanvas.fillRect(0, 0, BaseCanvas.screenWidth(), barHeight);
        BaseCanvas.fillRect(0, BaseCanvas.screenHeight() - barHeight, BaseCanvas.screenWidth(), barHeight);

        drawLabels();
    }

    private static void setHelpText(int width, int x, int flash) {
        helpPageCount = width;
        helpTitleId = x;
        helpArrowLimit = flash;
    }

    private void updateHelpText() throws Exception {
        if (action == 1 || action == 8) {
            if (selectedRow > 0) {
                selectedRow--;
            }
            redrawBackground = true;
        } else if (action == 2 || action == 14) {
            if (selectedRow < helpPageCount - 1) {
                selectedRow++;
            }
            redrawBackground = true;
        }

        if (redrawBackground) {
            drawBackdrop();
            drawLabels();
        }

        drawHelpText(BaseCanvas.getString(helpTitleId), caption, selectedRow, helpArrowLimit);
        redrawBackground = false;
    }

    private void updateNameEntry() {
        if (optionCount != 0 && selectedIndex < optionCount) {
            short entry = menuTable[menuStack[stackDepth]][6 + selectedIndex];
            if (menuTable[entry][3] == 6) {
                if (updateInput()) {
                    action = -1;
                }
            }
        }
    }

    private void startState(int id) {
        switch (id) {
            case 1: {
                stackDepth = 0;
                menuStack[stackDepth++] = 0;
                menuStack[stackDepth] = 1;
                int count = countVisibleItems() + 1;
                if (finishPlace == 1 && count <= venueTable.length) {
                    stackDepth++;
                    menuStack[stackDepth] = 39;
                }
                enterState(menuStack[stackDepth]);
                break;
            }

            case 3:
                stackDepth = 0;
                menuStack[stackDepth++] = 0;
                menuStack[stackDepth] = 3;
                enterState(menuStack[stackDepth]);
                break;

            case 39:
                stackDepth = 0;
                menuStack[stackDepth++] = 0;
                menuStack[stackDepth++] = 2;
                menuStack[stackDepth] = 39;
                enterState(menuStack[stackDepth]);
                break;

            default:
                restartState(0);
                break;
        }
    }

    private void startStatsPages() {
        statsPage = 0;
        setLabelIndices(3, -1);
    }

    private boolean hasNewUnlock() {
        if (gameOptions[4] == 0 || gameOptions[4] == 2) {
            return false;
        }

        if ((rewardUnlockBits ^ (profileRecords[selectedSlot][0] & rewardUnlockBits)) != 0) {
            return true;
        }

        return false;
    }

    private void updateStatsPages() throws Exception {
        action = BaseCanvas.getPressedKey();

        if (statsPage == 0) {
            drawStatsPage(false);
        } else if (statsPage == 1) {
            drawStatsPage(true);
        } else if (statsPage == 2) {
            drawStatsChart();
        } else {
            action = 18;
        }

        if (action == 18) {
            redrawBackground = true;
            statsPage++;

            if (statsPage == 2) {
                if (gameOptions[4] == 1) {
                    pushChartPoint(chartFlopsSeen, aggressionPercent);
                    if (profileRecords[selectedSlot][2] <= 1) {
                        statsPage++;
                    }
                } else {
                    statsPage++;
                }
            }

            if (statsPage > 3) {
                if (gameOptions[4] == 0) {
                    if (finishPlace <= 3) {
                        saveBuffer[367] = 0;
                    }
                    if (finishPlace == 1) {
                        int nextVenue = countVisibleItems() + 1;
                        if (nextVenue <= venueTable.length) {
                            unlockMask |= (1 << (8 + nextVenue - 1));
                        } else {
                            finishPlace = 0;
                        }
                    }
                    packSaveData();
                }
                setCurrentState(9);
                enterState(menuStack[stackDepth]);
            }
        }
    }

    /**
     * Merges the results of the finished game into the unlock mask and the current slot's records.
     */
    private void updateRecords() {
        unlockMask |= rewardUnlockBits;
        profileRecords[selectedSlot][0] |= rewardUnlockBits;
        if (getProfileValue(1) + winnings >= 0) {
            setProfileValue(1, getProfileValue(1) + winnings);
        } else {
            setProfileValue(1, 0);
        }
        // each card is packed as 13 bits of value and 2 bits of suit
        if (getProfileValue(5) < bestHandRank) {
            profileRecords[selectedSlot][5] = bestHandRank;
            for (int i = 0; i < 5; i++) {
                profileRecords[selectedSlot][5 + i + 1] = bestHandCards[i] & 0x1fff | (bestHandSuits[i] & 3) << 13;
            }
        }
        if (getProfileValue(3) < biggestPot) {
            setProfileValue(3, biggestPot);
            profileRecords[selectedSlot][11] = biggestPotRank;
            for (int i = 0; i < 5; i++) {
                profileRecords[selectedSlot][11 + i + 1] = biggestPotCards[i] & 0x1fff | (biggestPotSuits[i] & 3) << 13;
            }
        }
        if (getProfileValue(4) > fastestWin) {
            setProfileValue(4, fastestWin);
            profileRecords[selectedSlot][17] = fastestWinRank;
            for (int i = 0; i < 5; i++) {
                profileRecords[selectedSlot][17 + i + 1] = fastestWinCards[i] & 0x1fff | (fastestWinSuits[i] & 3) << 13;
            }
        }
    }

    /**
     * Reads settings, unlock mask, slot names and slot stats from the record store.
     */
    private void loadSave() {
        byte[] data;
        if ((data = BaseCanvas.loadRecord("GL_POKER2008")) == null) {
            return;
        }
        selectedLanguage = data[0];
        controlsShown = data[1] == 1;
        showNewBadge = data[2] == 1;
        unlockMask = data[3] & 0xff;
        unlockMask |= (data[4] & 0xff) << 8;
        unlockMask |= (data[5] & 0xff) << 16;
        unlockMask |= (data[6] & 0xff) << 24;
        int offset = 7;
        for (int i = 0; i < 3; i++) {
            slotNames[i] = new String(data, offset, 8).trim();
            offset += 8;
        }
        for (int i = 0; i < 3; i++) {
            offset = readSlotStats(i, offset, data);
        }
        resumeAvailable = false;
        resumeHeadsUp = false;
    }

    /**
     * Writes settings, unlock mask, slot names and slot stats to the record store.
     */
    private byte[] packSaveData() {
        if (saveBuffer == null) {
            saveBuffer = BaseCanvas.loadRecord("GL_POKER2008");
            if (saveBuffer == null) {
                saveBuffer = new byte[938];
            }
        }
        saveBuffer[0] = (byte) selectedLanguage;
        saveBuffer[1] = (byte) (controlsShown ? 1 : 0);
        saveBuffer[2] = (byte) (showNewBadge ? 1 : 0);
        saveBuffer[3] = (byte) (unlockMask & 0xff);
        saveBuffer[4] = (byte) ((unlockMask & 0xff00) >> 8);
        saveBuffer[5] = (byte) ((unlockMask & 0xff0000) >> 16);
        saveBuffer[6] = (byte) ((unlockMask & ~0xffffff) >> 24);
        int offset = 7;
        for (int i = 0; i < 3; i++) {
            int j = 0;
            if (slotNames[i] != null) {
                byte[] bytes = slotNames[i].getBytes();
                while (j < bytes.length) {
                    saveBuffer[offset++] = bytes[j++];
                }
            }
            for (; j < 8; j++) {
                saveBuffer[offset++] = 0;
            }
        }
        for (int i = 0; i < 3; i++) {
            if (slotNames[i] != null) {
                for (int j = 0; j < 28; j++) {
                    saveBuffer[offset++] = (byte) (profileRecords[i][j] & 0xff);
                    saveBuffer[offset++] = (byte) ((profileRecords[i][j] & 0xff00) >> 8);
                    saveBuffer[offset++] = (byte) ((profileRecords[i][j] & 0xff0000) >> 16);
                    saveBuffer[offset++] = (byte) ((profileRecords[i][j] & ~0xffffff) >> 24);
                }
            } else {
                offset += 112;
            }
        }
        BaseCanvas.saveRecord("GL_POKER2008", saveBuffer);
        return saveBuffer;
    }

    private int readSlotStats(int slot, int offset, byte[] data) {
        if (slotNames[slot].length() != 0) {
            for (int i = 0; i < 28; i++) {
                profileRecords[slot][i] = data[offset++] & 0xff;
                profileRecords[slot][i] |= (data[offset++] & 0xff) << 8;
                profileRecords[slot][i] |= (data[offset++] & 0xff) << 16;
                profileRecords[slot][i] |= (data[offset++] & 0xff) << 24;
            }
        } else {
            offset += 112;
        }
        return offset;
    }

    private void reloadSave() {
        saveBuffer = BaseCanvas.loadRecord("GL_POKER2008");
    }

    /**
     * Saves the running game into the record so it can be resumed.
     */
    private void storeState(boolean keepHand) {
        saveBuffer = packSaveData();
        saveBuffer[367] = 1;
        saveBuffer[368] = (byte) (table.versusMode && gameOptions[4] != 2 ? 1 : 0);
        for (int i = 0; i < 14; i++) {
            saveBuffer[369 + i] = (byte) gameOptions[i];
        }
        saveBuffer[383] = (byte) selectedSlot;
        saveBuffer[384] = table.dealerSeat;
        saveBuffer[385] = table.currentSeat;
        BaseCanvas.writeInt(saveBuffer, 386, table.handsPlayed);
        for (int i = 0; i < 9; i++) {
            int base = i * 10;
            if (table.seats[i] != null) {
                saveBuffer[387 + base + 0] = (byte) table.seats[i].characterId;
                saveBuffer[387 + base + 1] = (byte) table.seats[i].nameIndex;
                saveBuffer[387 + base + 2] = (byte) table.seats[i].status;
                saveBuffer[387 + base + 3] = table.seats[i].lastAction;
                saveBuffer[387 + base + 5] = (byte) table.seats[i].mood;
                saveBuffer[387 + base + 4] = (byte) table.seats[i].style;
                BaseCanvas.writeInt(saveBuffer, 387 + base + 6, table.seats[i].chips);
            } else {
                for (int j = 0; j < 6; j++) {
                    saveBuffer[387 + base + j] = 0;
                }
                BaseCanvas.writeInt(saveBuffer, 387 + base + 6, -1);
            }
        }
        int hand = keepHand ? table.handNumber : table.handNumber - 1;
        saveBuffer[477] = (byte) hand;
        saveBuffer[478] = (byte) table.phase;
        saveBuffer[479] = (byte) table.betCount;
        for (int i = 0; i < table.seatSprites.length; i++) {
            saveBuffer[480 + i] = table.seatSprites[i];
            saveBuffer[489 + i] = table.seatVariantX[i];
            saveBuffer[498 + i] = table.seatVariantY[i];
        }
        for (int i = 0; i < 4; i++) {
            BaseCanvas.writeInt(saveBuffer, 507 + i * 4, table.sidePots[i]);
        }
        for (int i = 0; i < 4; i++) {
            BaseCanvas.writeInt(saveBuffer, 523 + i * 4, table.sidePotOwners[i]);
        }
        for (int i = 0; i < table.folded.length; i++) {
            saveBuffer[539 + i] = (byte) (table.folded[i] ? 1 : 0);
        }
        saveBuffer[550] = (byte) table.lastRaiser;
        for (int i = 0; i < spriteIds.length; i++) {
            saveBuffer[551 + i] = (byte) spriteIds[i];
        }
        saveBuffer[559] = (byte) duelIndex;
        for (int i = 0; i < gameStats.length; i++) {
            BaseCanvas.writeInt(saveBuffer, 560 + i * 4, gameStats[i]);
        }
        saveBuffer[620] = (byte) bestHandRank;
        for (int i = 0; i < 5; i++) {
            saveBuffer[621 + i] = (byte) bestHandCards[i];
            saveBuffer[626 + i] = (byte) bestHandSuits[i];
        }
        BaseCanvas.writeInt(saveBuffer, 631, biggestPot);
        saveBuffer[635] = (byte) biggestPotRank;
        for (int i = 0; i < 5; i++) {
            saveBuffer[636 + i] = (byte) biggestPotCards[i];
            saveBuffer[641 + i] = (byte) biggestPotSuits[i];
        }
        BaseCanvas.writeInt(saveBuffer, 646, fastestWin);
        saveBuffer[650] = (byte) fastestWinRank;
        for (int i = 0; i < 5; i++) {
            saveBuffer[651 + i] = (byte) fastestWinCards[i];
            saveBuffer[656 + i] = (byte) fastestWinSuits[i];
        }
        for (int i = 0; i < 60; i++) {
            BaseCanvas.writeInt(saveBuffer, 661 + i * 4, scoreHistory[i]);
        }
        saveBuffer[901] = (byte) PokerTable.level;
        for (int i = 0; i < 9; i++) {
            BaseCanvas.writeInt(saveBuffer, 902 + i * 4, PokerTable.totals[i]);
        }
        BaseCanvas.saveRecord("GL_POKER2008", saveBuffer);
    }

    private boolean hasSaveState() {
        if (saveBuffer != null && saveBuffer[367] != 0) {
            return true;
        }
        return false;
    }

    private void restoreState() {
        for (int i = 0; i < 14; i++) {
            gameOptions[i] = saveBuffer[369 + i];
        }
        resumeHeadsUp = saveBuffer[368] != 0;
        resumeAvailable = true;
        redrawBackground = true;
        setCurrentState(12);
    }

    private void checkResume() {
        if (hasSaveState() && saveBuffer[373] == 1 && selectedSlot == saveBuffer[383] && saveBuffer[369] == gameOptions[0]
                && saveBuffer[375] == gameOptions[6] && saveBuffer[374] == gameOptions[5]) {
            resumeAvailable = true;
            redrawBackground = true;
        }
    }

    /**
     * Reads the card layout entries of the given index from the "/11" pack.
     */
    private void loadTableLayout(int index) throws Exception {
        int pos = 0;
        layoutCount = 0;
        animatedLayoutCount = 0;
        BaseCanvas.openPack("/11");
        byte[] data = BaseCanvas.readPackEntry(index);
        BaseCanvas.closePack();
        short[] values = new short[20];
        while (pos < data.length) {
            int count;
            if ((count = data[pos++] & 0xff) == 0) {
                continue;
            }
            for (int i = 0; i < count; i++) {
                values[i] = (short) (data[pos++] & 0xff | (data[pos++] & 0xff) << 8);
            }
            layoutEntries[layoutCount * 2] = values[1] & 0xffff | (values[2] & 0xffff) << 16;
            layoutEntries[layoutCount * 2 + 1] = values[3] & 0xff;
            if (values[4] == -1) {
                values[4] = 255;
            }
            layoutEntries[layoutCount * 2 + 1] |= (values[4] & 0xff) << 8;
            layoutEntries[layoutCount * 2 + 1] |= (values[5] & 0xff) << 16;
            layoutEntries[layoutCount * 2 + 1] |= (values[8] & 0xff) << 24;
            if ((layoutEntries[layoutCount * 2 + 1] >> 8 & 0xff) != 255) {
                animatedLayoutCount++;
            }
            layoutCount++;
        }
        layoutAnimators = new SoundPlayer[animatedLayoutCount];
    }

    private void loadLayoutSprites() throws Exception {
        for (int i = 0; i < layoutCount; i++) {
            int index = layoutEntries[i * 2 + 1] & 0xff;
            if (layoutSprites[index] == null) {
                layoutSprites[index] = new Sprite();
            }
        }
        BaseCanvas.openPack("/10");
        for (int i = 0; i < 12; i++) {
            if (layoutSprites[i] != null) {
                layoutSprites[i].loadData(BaseCanvas.readPackEntry(i), 0);
            }
        }
        BaseCanvas.closePack();
    }

    private void buildLayoutSprites() throws Exception {
        for (int i = 0; i < 12; i++) {
            if (layoutSprites[i] != null) {
                if (i == 9) {
                    int slot = currentVenue();
                    layoutSprites[i].buildCache(slot, 0, -1, -1);
                    layoutSprites[i].setPalette(slot);
                } else {
                    layoutSprites[i].buildCache(0, 0, -1, -1);
                }
                layoutSprites[i].build();
            }
        }
    }
	public byte pending;
	static boolean hasKeyTicks;
	public int logoTime;
	public int levelIndex;
	public int roundIndex;
	public int dealerIndex;
	public int turnIndex;
	public boolean roundOver;
	public boolean roundWon;
	public int roundCount;
	public boolean cardsVisible;
	public int[] columnX;
	public int[] columnY;
	public int textParam7;
	public int textParam8;
	public int textParam1;
	public int textParam2;
	public int textParam3;
	public int textParam4;
	public int textParam5;
	public int textParam6;
	
	public static int count;
	
	/**
	 * Create the animated sprites of the card layout.
	 * Each entry of layoutEntries takes two ints: packed position, then frames index, animation,
	 * frame and flags.
	 */
	private void createLayoutAnimations()
	{
		int cnt = 0;
		for ( int i = 0; i < layoutCount; i++ )
		{
			if ( ( ( layoutEntries[ i * 2 + 1 ] >> 8 ) & 0xFF ) != 0xFF )
			{
				layoutAnimators[ cnt ] = new SoundPlayer();
				layoutAnimators[ cnt ].setSprite( layoutSprites[ layoutEntries[ i * 2 + 1 ] & 0xFF ] );
				
				// set flags
				layoutAnimators[ cnt ].setFlags( ( layoutEntries[ i * 2 + 1 ] >> 24 ) & 0xFF );
				
				// start animation
				layoutAnimators[ cnt ].setAnimation( ( layoutEntries[ i * 2 + 1 ] >> 8 ) & 0xFF, -1 );
				
				// set the position of sprite
				layoutAnimators[ cnt ].setPosition( layoutEntries[ i * 2 ] & 0xFFFF, ( layoutEntries[ i * 2 ] >> 16 ) & 0xFFFF );
				cnt++;
			}
		}
	}
	
	private void updateLayoutAnimations()
	{
		for ( int i = 0; i < animatedLayoutCount; i++ )
		{
			layoutAnimators[ i ].update( BaseCanvas.deltaTime );
			redrawBackground = true;
			redrawDialog = true;
		}
	}
	
	/** Draws the layout entries without the front flag (8). */
	private void paintBack()
	{
		int cnt = 0;
		for ( int i = 0; i < layoutCount; i++ )
		{
			if ( ( ( ( layoutEntries[ i * 2 + 1 ] >> 24 ) & 0xFF ) & 8 ) != 8 )
			{
				if ( ( ( layoutEntries[ i * 2 + 1 ] >> 8 ) & 0xFF ) != 0xFF )
				{
					layoutAnimators[ cnt ].draw();
					cnt++;
				}
				else
				{
					layoutSprites[ layoutEntries[ i * 2 + 1 ] & 0xFF ].drawFrame( BaseCanvas.graphics, ( layoutEntries[ i * 2 + 1 ] >> 16 ) & 0xFF, layoutEntries[ i * 2 ] & 0xFFFF, ( layoutEntries[ i * 2 ] >> 16 ) & 0xFFFF, ( layoutEntries[ i * 2 + 1 ] >> 24 ) & 0xFF );
				}
			}
			else if ( ( ( layoutEntries[ i * 2 + 1 ] >> 8 ) & 0xFF ) != 0xFF )
				cnt++;
		}
		BaseCanvas.setColor( 0xFFFFFF );
		BaseCanvas.drawLine( 0, 255, BaseCanvas.screenWidth(), 255 );
	}
	
	/** Draws the layout entries with the front flag (8). */
	public final void paintFront()
	{
		int cnt = 0;
		for ( int i = 0; i < layoutCount; i++ )
		{
			if ( ( ( ( layoutEntries[ i * 2 + 1 ] >> 24 ) & 0xFF ) & 8 ) == 8 )
			{
				if ( ( ( layoutEntries[ i * 2 + 1 ] >> 8 ) & 0xFF ) != 0xFF )
				{
					layoutAnimators[ cnt ].draw();
					cnt++;
				}
				else
				{
					layoutSprites[ layoutEntries[ i * 2 + 1 ] & 0xFF ].drawFrame( BaseCanvas.graphics, ( layoutEntries[ i * 2 + 1 ] >> 16 ) & 0xFF, layoutEntries[ i * 2 ] & 0xFFFF, ( layoutEntries[ i * 2 ] >> 16 ) & 0xFFFF, ( layoutEntries[ i * 2 + 1 ] >> 24 ) & 0xFF );
				}
			}
			else if ( ( ( layoutEntries[ i * 2 + 1 ] >> 8 ) & 0xFF ) != 0xFF )
				cnt++;
		}
		BaseCanvas.setColor( 0xFFFFFF );
		BaseCanvas.drawLine( 0, 255, BaseCanvas.screenWidth(), 255 );
	}
	
	/** Reclaim memory. */
	private void releaseSprites()
	{
		layoutAnimators = null;
		animatedLayoutCount = 0;
		for ( int i = 0; i < 12; i++ )
		{
			layoutSprites[ i ] = null;
		}
	}
	
	/** Draw a string with the given palette at the position specified. */
	private static void drawString( Sprite sprite, int palette, String s, int x, int y, int flags ) throws Exception
	{
		sprite.setPalette( palette );
		sprite.drawString( BaseCanvas.graphics, s, x, y, flags );
	}
	
	/** Draw a multiline string wrapped to the given width. */
	private void drawWrappedString( Sprite sprite, int palette, String s, int x, int y, int width, int height, int firstLine, int anchor ) throws Exception
	{
		drawWrappedStringRange( sprite, palette, s, x, y, width, height, firstLine, -1, anchor );
	}
	
	/** Draw a multiline string wrapped to the given width. */
	private void drawWrappedStringRange( Sprite sprite, int palette, String s, int x, int y, int width, int height, int firstLine, int len, int anchor ) throws Exception
	{
		sprite.setPalette( palette );
		wrappedLines = sprite.wrapText( s, width );
		sprite.drawTextBlock( BaseCanvas.graphics, s, wrappedLines, x, y, firstLine, len, anchor );
	}
	
	/** Returns the text that replaces the tag "%" followed by the given character. */
	private String expandToken( int token )
	{
		String s = "";
		
		switch ( token )
		{
			case '1':
				s += textParam1; break;
			case '2':
				s += textParam2; break;
			case '3':
				s += textParam3; break;
			case '4':
				s += textParam4; break;
			case '5':
				s += textParam5; break;
			case '6':
				s += textParam6; break;
			case '7':
				s += textParam7; break;
			case '8':
				s += Math.abs( textParam8 ); break;
			case 'B':
				s += table.textBigBlind; break;
			case 'P':
				s += table.getTextValue(); break;
			case 'S':
				s += table.handsPlayed; break;
			case 'b':
				s += getProfileValue( 1 ); break;
			case 'c':
				s = "CARDS"; break;
			case 'd':
				
				if ( table == null )
					return "0";
				
				s += table.pot; break;
			case 'g':
				s = "HE/SHE"; break;
			case 'h':
				s = table.getName(); break;
			case 'm':
				
				if ( gameOptions[ 5 ] == 0 )
				{
					s += Math.abs( winnings - totalBuyIn );
					break;
				}
				s += winnings; break;
			case 'n':
				s += getProfileValue( 1 ) + winnings - totalBuyIn; break;
			case 'p':
				s = "(" + getSlotName( selectedOption ) + ")"; break;
			case 'r':
				s += finishPlace; break;
			
			// application version
			case 'v':
				s = midlet.getAppProperty( "MIDlet-Version" ); break;
			case 'w':
				s = table.getTitle(); break;
			default:
				break;
		}
		
		return s;
	}
	
	/**
	 * Returns the text with the given ID, with every tag "%x" replaced.
	 * 
	 * @param id
	 * @throws Exception
	 */
	public final String formatMessage( int id ) throws Exception
	{
		String text;
		
		// invalid resource ID
		if ( ( text = BaseCanvas.getString( id ) ) == null )
			return "null";
		
		int index;
		
		// find all tags in the message and process each one
		while ( ( index = text.indexOf( "%" ) ) != -1 )
		{
			char tag = text.charAt( index + 1 );
			text = text.substring( 0, index ) + expandToken( tag ) + text.substring( index + 2 );
		}
		
		return text;
	}
	
	public final void update() throws Exception
	{
		if ( GameSettings.cachedImage != null )
			onDestroy();
		
		updateMusicRestart();
		
		switch ( BaseCanvas.currentState )
		{
			// load logo
			case 0:
				
				selectedLanguage = -1;
				startingUp = true;
				currentFile = "/FR";
				
				SoundPlayer.init( 24 );
				
				// load logo text
				BaseCanvas.setTextPath( "/0" );
				BaseCanvas.setEncoding( "ISO-8859-1" );
				BaseCanvas.loadText( currentFile, 0 );
				
				for ( int i = 0; i < 9; i++ )
				{
					labels[ i ] = BaseCanvas.getString( 0 + i );
				}
				
				// creating sprites
				BaseCanvas.openPack( "/4" );
				effectSprites[ 0 ] = new Sprite();
				effectSprites[ 0 ].loadData( BaseCanvas.readPackEntry( 0 ), 0 );
				BaseCanvas.closePack();
				effectSprites[ 0 ].buildCache( 0, 0, -1, -1 );
				effectSprites[ 0 ].build();
				logoAnimation = new SoundPlayer( effectSprites[ 0 ], BaseCanvas.screenWidth() >> 1, BaseCanvas.screenHeight() >> 1 );
				logoAnimation.setAnimation( 0, 1 );
				
				loadingStep = 0;
				setCurrentState( 1 );
				
				BaseCanvas.mapKey( true, -8, 17 );
				
				unlockMask |= 0x100;
				unlockMask |= 0x200;
				unlockMask |= 0x400;
				
				break;
			
			case 1:
				
				logoTime = 0;
				loadingStep = 0;
				redrawBackground = true;
				setLabelIndices( -1, -1 );
				
				setCurrentState( 2 );
				
				break;
			
			// logo animation
			case 2:
				if ( logoAnimation.isAnimDone() )
				{
					logoTime += BaseCanvas.deltaTime;
					
					if ( logoTime >= 2700 )
						setCurrentState( 3 );
				}
				
				clearScreen();
				
				if ( logoAnimation != null )
				{
					logoAnimation.draw();
					logoAnimation.update( BaseCanvas.deltaTime );
				}
				
				break;
			
			// load media
			case 3:
				
				if ( redrawBackground )
				{
					clearScreen();
					
					effectSprites[ 0 ].drawFrame( BaseCanvas.graphics, 12, BaseCanvas.screenWidth() >> 1, BaseCanvas.screenHeight() >> 1, 0 );
				}
				
				BaseCanvas.fillRect( 75, 275, 92, 7 );
				
				drawProgressBar( loadingStep, 8 );
				
				loadScreenStep( loadingStep++ );
				
				if ( loadingStep == 8 )
				{
					menuState = 0;
					
					GameSettings.setup( BaseCanvas.settingsData );
					
					// maps key indices to the actions handled by the settings
					actionMap = new int[ KEY_COUNT ];
					
					actionMap[ 0 ] = 0;
					actionMap[ 1 ] = 21;
					actionMap[ 2 ] = 32;
					actionMap[ 3 ] = 23;
					actionMap[ 4 ] = 24;
					actionMap[ 5 ] = 25;
					actionMap[ 6 ] = 1;
					actionMap[ 7 ] = 2;
					actionMap[ 8 ] = 3;
					actionMap[ 9 ] = 4;
					actionMap[ 10 ] = 5;
					actionMap[ 11 ] = 6;
					actionMap[ 12 ] = 7;
					actionMap[ 13 ] = 8;
					actionMap[ 14 ] = 9;
					actionMap[ 15 ] = 10;
					actionMap[ 16 ] = 0;
					actionMap[ 17 ] = 11;
					actionMap[ 18 ] = 25;
					actionMap[ 19 ] = 26;
					
					setCurrentState( 8 );
				}
				
				break;
			
			// load misc
			case 4:
				
				startingUp = false;
				progressBarLoaded = true;
				
				logoAnimation = null;
				
				redrawBackground = true;
				redrawDialog = true;
				
				setLabelIndices( 0, -1 );
				
				setCurrentState( 5 );
				
				break;
			
			// sound question
			case 5:
				
				if ( BaseCanvas.interrupted )
				{
					BaseCanvas.clearKeys();
					yesSelected = false;
					
					redrawBackground = true;
					redrawDialog = true;
					soundOn = false;
				}
				
				if ( redrawBackground )
				{
					clearScreen();
					drawLabels();
					
					if ( !cursorAnimating )
					{
						redrawBackground = false;
						redrawDialog = true;
					}
				}
				
				drawDialog( BaseCanvas.getString( 0 ), BaseCanvas.getString( 153 ), BaseCanvas.getString( 154 ), soundOn );
				
				if ( BaseCanvas.keyStates[ 1 ] < 0 || BaseCanvas.keyStates[ 8 ] < 0
						|| BaseCanvas.keyStates[ 2 ] < 0 || BaseCanvas.keyStates[ 14 ] < 0 )
				{
					soundOn = !soundOn;
					cursorAnimating = true;
					redrawDialog = true;
				}
				else if ( BaseCanvas.keyStates[ 18 ] < 0 || BaseCanvas.keyStates[ 5 ] < 0 || BaseCanvas.keyStates[ 11 ] < 0 )
				{
					cursorAnimating = false;
					redrawBackground = true;
					resetKeyState();
					
					effectSprites[ 0 ] = null;
					setCurrentState( 6 );
				}
				break;
			
			case 6:
				
				resetBlink();
				redrawBackground = true;
				setLabelIndices( 0, -1 );
				
				setCurrentState( 7 );
				
				SoundPlayer.playSound( 0, 0, 1, soundOn ? 100 : 0, 0 );
				
				break;
			
			// banner with flashing "press key" text
			case 7:
			{
				if ( redrawBackground )
				{
					drawTitleBackground();
					redrawBackground = false;
				}
				
				int lineHeight = textFonts[ 2 ].getLineHeight();
				int lineSpacing = textFonts[ 2 ].getLineSpacing();
				
				BaseCanvas.setClipRect( 0, 276 - ( lineHeight + lineSpacing * 3 ), BaseCanvas.screenWidth(), lineHeight + lineSpacing * 3 );
				
				drawTitleBackground();
				BaseCanvas.setClipRect( 0, 0, BaseCanvas.screenWidth(), BaseCanvas.screenHeight() );
				
				if ( blinkTick( 500 ) )
				{
					textFonts[ 2 ].setPalette( 0 );
					textFonts[ 2 ].drawString( BaseCanvas.graphics, BaseCanvas.getString( 260 ), BaseCanvas.screenWidth() >> 1, 276, 33 );
				}
				
				if ( BaseCanvas.keyStates[ 5 ] < 0 || BaseCanvas.keyStates[ 11 ] < 0 )
				{
					BaseCanvas.clearKeys();
					
					menuState = 0;
					redrawBackground = true;
					
					setCurrentState( 9 );
				}
				break;
			}
			
			// loading
			case 8:
				
				if ( redrawBackground )
				{
					clearScreen();
					
					if ( effectSprites[ 0 ] != null )
					{
						effectSprites[ 0 ].drawFrame( BaseCanvas.graphics, 12, BaseCanvas.screenWidth() >> 1, BaseCanvas.screenHeight() >> 1, 0 );
					}
				}
				
				drawProgressBar( loadingStep, 10 );
				
				loadStep( loadingStep++ );
				
				if ( loadingStep == 10 )
				{
					if ( menuState > 0 )
					{
						if ( menuState == 2 )
						{
							startStatsPages();
							
							setCurrentState( 22 );
							break;
						}
						
						setCurrentState( 9 );
						break;
					}
					
					setCurrentState( 19 );
				}
				
				break;
			
			case 9:
				updateFrame();
				break;
			
			// level summary
			case 12:
				
				SoundPlayer.stopAll();
				
				if ( !changingTable && !goingHeadsUp )
				{
					releaseResources();
					loadingStep = 0;
					
					// random tip
					if ( ( BaseCanvas.frameCounter & 1 ) == 0 )
					{
						loadingTip = BaseCanvas.getString( 80 + BaseCanvas.randomInt( 0, 10 ) );
					}
					else
					{
						loadingTip = BaseCanvas.getString( 41 + BaseCanvas.randomInt( 0, 35 ) );
					}
				}
				else
				{
					loadingTip = null;
					loadingStep = 0;
				}
				
				BaseCanvas.loadText( currentFile, 4 );
				
				loadingText = BaseCanvas.getString( 0 );
				pressKeyText = BaseCanvas.getString( 4 );
				redrawBackground = true;
				
				setLabelIndices( -1, -1 );
				
				setCurrentState( 13 );
				break;
			
			case 13:
				
				if ( redrawBackground )
				{
					redrawBackground = false;
					
					if ( !changingTable && !goingHeadsUp )
					{
						if ( panelSprites[ 0 ] != null )
						{
							drawLoadingHeader();
							panelSprites[ 0 ] = null;
						}
						else
						{
							BaseCanvas.setColor( 0 );
							BaseCanvas.fillRect( 0, 0, BaseCanvas.screenWidth(), BaseCanvas.screenHeight() );
						}
					}
					
					if ( !changingTable && !goingHeadsUp )
					{
						if ( loadingTip != null )
						{
							try
							{
								drawWrappedString( textFonts[ 1 ], 0, loadingTip, BaseCanvas.screenWidth() >> 1, ( BaseCanvas.screenHeight() >> 1 ) + ( BaseCanvas.screenHeight() >> 4 ), BaseCanvas.screenWidth(), BaseCanvas.screenHeight(), 0, 3 );
							}
							catch ( Exception e )
							{
							}
						}
					}
					else
					{
						int y = 80 + textFonts[ 2 ].getLineSpacing();
						textFonts[ 1 ].setPalette( 0 );
						
						// list the players still in with their chips
						for ( int i = 0; i < table.seats.length; i++ )
						{
							if ( table.hasPlayer( i ) && table.seats[ i ].hasChips() )
							{
								y += textFonts[ 2 ].getLineSpacing() + textFonts[ 2 ].getLineHeight();
								textFonts[ 1 ].setPalette( 0 );
								textFonts[ 1 ].drawString( BaseCanvas.graphics, table.seats[ i ].name, 20, y, 20 );
								textFonts[ 1 ].drawString( BaseCanvas.graphics, String.valueOf( table.seats[ i ].chips ), 140, y, 20 );
							}
						}
					}
				}
				
				drawProgressBar( loadingStep, 24 );
				
				if ( loadingStep < 24 )
				{
					if ( !changingTable && !goingHeadsUp && loadingText != null )
					{
						textFonts[ 1 ].setPalette( 0 );
						textFonts[ 1 ].drawString( BaseCanvas.graphics, loadingText, BaseCanvas.screenWidth() >> 1, 258, 17 );
					}
					
					loadStage( loadingStep++ );
					
					// clear the text once loading is done
					if ( !changingTable && !goingHeadsUp && loadingStep == 24 && loadingText != null )
					{
						int h = textFonts[ 1 ].getLineHeight();
						int lineSpacing = textFonts[ 1 ].getLineSpacing();
						BaseCanvas.setColor( 0 );
						BaseCanvas.fillRect( 0, 258, BaseCanvas.screenWidth(), h + lineSpacing );
					}
					break;
				}
				
				// flashing "press key" message
				if ( blinkTick( 500 ) )
				{
					textFonts[ 1 ].setPalette( 0 );
				}
				else
				{
					textFonts[ 1 ].setPalette( 3 );
				}
				
				textFonts[ 1 ].drawString( BaseCanvas.graphics, pressKeyText, BaseCanvas.screenWidth() >> 1, 258, 17 );
				
				if ( waitForKey() )
				{
					BaseCanvas.clearKeys();
					
					if ( !resumeAvailable )
					{
						storeState( true );
					}
					
					loadingTip = null;
					loadingText = null;
					pressKeyText = null;
					
					pendingKind = -1;
					
					messageText = null;
					messageShown = false;
					messageTimer = 0;
					
					setCurrentState( 15 );
				}
				
				break;
			
			// main menu init
			case 15:
				
				if ( !changingTable && !goingHeadsUp )
				{
					if ( !resumeAvailable && !resumeHeadsUp )
					{
						resetStats();
						
						introShowing = true;
						
						setIntroStep( ( byte ) 0, BaseCanvas.getString( 0 ) );
					}
					else
					{
						introShowing = false;
					}
				}
				else if ( changingTable )
				{
					changingTable = false;
					isOver = false;
				}
				else if ( goingHeadsUp )
				{
					goingHeadsUp = false;
				}
				
				locked = false;
				
				redrawBackground = true;
				
				setLabelIndices( 4, -1 );
				
				changeState( ( byte ) 1 );
				
				setCurrentState( 16 );
				
				if ( !SoundPlayer.isPlaying( 0 ) )
					SoundPlayer.playSound( 0, 4 + musicOffset, 1, soundOn ? 100 : 0, 15 );
				
				resumeAvailable = false;
				resumeHeadsUp = false;
				
				break;
			
			case 16:
				renderFrame();
				
				updateStateMachine();
				break;
			
			// language names
			case 19:
				
				languageNames = new String[ 2 ];
				
				for ( int i = 0; i < languageDirs.length; i++ )
				{
					currentFile = languageDirs[ i ];
					BaseCanvas.loadText( currentFile, 1 );
					languageNames[ i << 1 ] = BaseCanvas.getString( 182 );
					languageNames[ ( i << 1 ) + 1 ] = BaseCanvas.getString( 183 );
				}
				
				resetSaveSlots();
				loadSave();
				reloadSave();
				
				if ( selectedLanguage != -1 )
				{
					loadLabels();
					setCurrentState( 4 );
					return;
				}
				
				currentFile = "/FR";
				setCurrentState( 4 );
				break;
			
			case 20:
				onDestroy();
				break;
			
			// key actions
			case 21:
			{
				// get the pressed button
				int button = 0;
				for ( int i = 0; i != actionMap.length; i++ )
				{
					if ( BaseCanvas.isKeyDown( i ) )
					{
						button = actionMap[ i ];
						
						BaseCanvas.clearKey( i );
					}
				}
				
				if ( BaseCanvas.isKeyDown( 18 ) )
				{
					button = 25;
					
					BaseCanvas.clearKey( 5 );
					BaseCanvas.clearKey( 18 );
				}
				else if ( BaseCanvas.isKeyDown( 19 ) )
				{
					button = 26;
					
					BaseCanvas.clearKey( 19 );
				}
				
				GameSettings.paint( BaseCanvas.graphics );
				
				if ( GameSettings.handleKey( button ) )
				{
					loadingStep = 0;
					menuState = 1;
					setCurrentState( 8 );
					redrawBackground = true;
				}
				break;
			}
			
			case 22:
				updateStatsPages();
				if ( winnings > 0 )
				{
					updateConfetti();
					drawConfetti();
				}
				break;
			
			default:
				break;
		}
		
		SoundPlayer.updateSounds();
		
		pollNumericKeys();
	}
	
	private void setCurrentState( int state )
	{
		loadingStep = 0;
		BaseCanvas.currentState = state;
		if ( BaseCanvas.currentState == 12 )
		{
			redrawBackground = true;
			setLabelIndices( -1, -1 );
		}
	}
	
	/**
	 * Multi-tap text input: digit keys cycle through their letters, the clear key deletes.
	 * 
	 * @return <tt>true</tt> if the text changed.
	 */
	private boolean updateInput()
	{
		boolean refresh = false;
		
		inputTimer += BaseCanvas.deltaTime;
		
		inputKey = BaseCanvas.getPressedKey();
		
		if ( inputKey >= 6 && inputKey <= 15 )
		{
			// new letter
			if ( textBuffer.length() < 8 && ( inputKey != lastInputKey || inputTimer > 800 ) )
			{
				textBuffer.append( keypadLetters[ inputKey - 6 ][ 0 ] );
				inputTimer = 0;
				inputStep = 0;
			}
			// next letter on the same key
			else if ( textBuffer.length() <= 8 )
			{
				if ( inputStep >= keypadLetters[ inputKey - 6 ].length )
					inputStep = 0;
				
				if ( textBuffer.length() > 0 )
				{
					textBuffer.setCharAt( textBuffer.length() - 1, keypadLetters[ inputKey - 6 ][ inputStep ] );
				}
			}
			
			lastInputKey = inputKey;
			
			inputStep = ( inputStep + 1 ) % keypadLetters[ inputKey - 6 ].length;
			
			inputTimer = 0;
			refresh = true;
		}
		else if ( BaseCanvas.keyStates[ 17 ] < 0 )
		{
			inputTimer = 0;
			
			if ( textBuffer.length() > 0 && textBuffer.length() <= 8 )
			{
				textBuffer.deleteCharAt( textBuffer.length() - 1 );
				lastInputKey = 0;
				inputStep = 0;
				refresh = true;
			}
		}
		
		// the softkeys depend on whether the text is empty
		if ( refresh && ( textBuffer.length() == 0 || textBuffer.length() == 1 ) )
		{
			redrawBackground = true;
			if ( textBuffer.length() > 0 )
				setLabelIndices( 7, menuTable[ menuStack[ stackDepth ] ][ 5 ] );
			else
				setLabelIndices( -1, menuTable[ menuStack[ stackDepth ] ][ 5 ] );
		}
		return refresh;
	}
	
	private void updateSeatPoses()
	{
		if ( table.mode == 2 )
			return;
		
		for ( int i = 0; i < table.seats.length; i++ )
		{
			if ( table.isSeatActive( i ) )
			{
				Inventory seat = table.seats[ i ];
				
				if ( seat.isExpired() )
				{
					seat.update();
					seat.reset();
				}
				else
					seat.update();
			}
		}
	}
	
	/** Plays the sound that fits the current player's last action. */
	private void playSfx() throws Exception
	{
		switch ( table.currentPlayer().lastAction )
		{
			case 0:
			case 1:
			case 2:
			case 5:
				SoundPlayer.playSound( 1, 14, 1, soundOn ? 100 : 0, 0 );
				return;
			case 3:
				SoundPlayer.playSound( 1, 13, 1, soundOn ? 100 : 0, 0 );
				return;
			case 4:
				SoundPlayer.playSound( 1, 23, 1, soundOn ? 100 : 0, 0 );
				break;
			default:
				break;
		}
	}
	
	private static void resetBlink()
	{
		blinkTimer = 0;
		blinkOn = false;
	}
	
	/**
	 * Toggles the blink state every time the given interval (in milliseconds) has passed.
	 * 
	 * @return the current blink state.
	 */
	private static boolean blinkTick( int interval )
	{
		blinkTimer += BaseCanvas.deltaTime;
		if ( blinkTimer > interval )
		{
			blinkTimer = 0;
			blinkOn = !blinkOn;
		}
		
		return blinkOn;
	}
	
	protected final void release()
	{
		super.release();
		
		if ( GameSettings.cachedImage != null )
		{
			BaseCanvas.releaseImage( GameSettings.cachedImage );
			GameSettings.cachedImage = null;
		}
	}
	
	/** @return <tt>true</tt> once a key has been pressed. */
	private static boolean waitForKey()
	{
		int key;
		
		if ( ( key = BaseCanvas.getPressedKey() ) != -1 && key != 0 )
			return true;
		
		BaseCanvas.clearKeys();
		
		// keep waiting
		return false;
	}
	
	/** Schedules an action to be run after a short delay. */
	private void setPending( int kind, int value )
	{
		pendingKind = kind;
		pendingDelay = 600;
		pendingAction = value;
	}
	
	/** The scheduled action flashes while it waits. */
	private boolean allowAction( int action )
	{
		if ( pendingKind != -1 && action == pendingAction )
			return blinkTick( 100 );
		
		return true;
	}
	
	/**
	 * Runs the scheduled action once its delay has passed.
	 * 
	 * @return <tt>false</tt> if the action was handled here.
	 */
	private boolean updatePending()
	{
		boolean handled = true;
		
		pendingDelay -= BaseCanvas.deltaTime;
		
		if ( pendingDelay < 0 )
		{
			count = 0;
			actionType = ( byte ) pendingKind;
			
			switch ( actionType )
			{
				case 0:
					if ( pendingAction != 1 )
					{
						byte callAction;
						if ( ( callAction = player.actions[ 1 ] ) != 5 )
						{
							player.lastAction = callAction;
							
							if ( callAction == 2 )
							{
								// limit the call to the player's chips
								int toCall = table.currentBet - player.roundBet;
								int chips = player.chips;
								
								int amount;
								if ( toCall > chips )
									amount = chips;
								else
									amount = toCall;
								
								player.amount = amount;
							}
							handled = false;
						}
						redrawBackground = true;
						break;
					}
					handled = false;
					break;
				case 1:
					if ( pendingAction == 4 )
						handled = false;
					else if ( pendingAction != 1 )
					{
						if ( player.chips - table.pot >= 0 )
						{
							player.amount = table.pot;
						}
						else
						{
							player.amount = player.chips;
						}
					}
					else
					{
						int minRaise = table.currentBet - player.roundBet + table.minRaise;
						if ( player.chips <= minRaise )
							player.amount = player.chips;
						else
							player.amount = minRaise;
						
						setLabelIndices( 4, 5 );
					}
					redrawBackground = true;
					break;
				case 2:
					yesSelected = false;
					redrawBackground = true;
					redrawDialog = true;
					break;
				case 3:
					yesSelected = false;
					redrawBackground = true;
					redrawDialog = true;
					break;
				default:
					break;
			}
			pendingKind = -1;
		}
		else
		{
			redrawBackground = true;
		}
		return handled;
	}
    static final int SCREEN_BG = 26214;

    static int sceneIndex;
    public int selectedColumn;
    public int messagePanelX;
    public int scrollTop;
    public int scrollLimit;
    public int[] rowValues;
    public int[] rowLimits;
    public int pageCount;
    public int[] columnValues;
    public int[] columnLimits;
    public int originX;
    public int originY;
    public int spacing;
    static int introKey;
    int railX;
    int profileX;
    int profileTextY;
    int nextIntroSeat;
    int profileScrollStep;
    int introCharacter;
    int[] confetti;
    public static int inputIdleTime;

    private boolean handleInput()
    {
        if(pendingKind != -1)
        {
        	return updatePending();
        }
        
        if(player.chips <= 0)
        {
            player.lastAction = 5;
            return false;
        }
            
        byte betAction = player.actions[0];
        byte callAction = player.actions[1];
        byte foldAction = player.actions[2];
        
        if(betAction == 6 && callAction == 6 && foldAction == 6)
        {
            return false;
        }
        

        switch(actionType) {
        case 0:

            if (BaseCanvas.keyStates[1] < 0 || BaseCanvas.keyStates[8] < 0) {
                if (betAction != 6) {
                    savedActionType = actionType;
                    setPending(2, 0);
                }
            } else if (BaseCanvas.keyStates[3] != 1 && BaseCanvas.keyStates[10] != 1 || amountHoldFrames != 0) {
                if (BaseCanvas.keyStates[4] == 1 || BaseCanvas.keyStates[12] == 1) {
                    inputIdleTime = 0;

                    if (betAction == 0 || betAction == 1) {
                        int minRaise = table.currentBet - player.roundBet + table.minRaise;
                        
                        if (player.chips <= minRaise) {
                            player.lastAction = 5;
                            player.amount = player.chips;
                        } else {
                            player.lastAction = betAction;
                            player.amount = minRaise;
                        }
                        
                        actionType = 1;
                        minRaiseTotal = minRaise + player.roundBet;
                        amountHoldFrames = -1;

                        setLabelIndices(4, 5);
                    }
                    redrawBackground = true;
                } else if ((BaseCanvas.keyStates[2] < 0 || BaseCanvas.keyStates[14] < 0)) {
                    player.lastAction = 4;
                    if (table.currentBet - player.roundBet == 0) {
                        setPending(3, 1);
                    } else {
                        setPending(0, 1);
                    }
                }
            } else {
                if (callAction != 6) {
                    setPending(actionType, 2);
                }
            }
            break;
        case 1:

            if (BaseCanvas.isKeyDown(3)
                    || BaseCanvas.isKeyDown(10)
                    || BaseCanvas.isKeyDown(4)
                    || BaseCanvas.isKeyDown(12)) {
                if (amountHoldFrames >= 0) {
                    amountHoldFrames++;
                }
            }
            
            int step = 0;
            if (amountHoldFrames < 10) {
                step = table.smallBlind;
            } else if (amountHoldFrames < 20) {
                step = table.bigBlind;
            } else if (amountHoldFrames < 40) {
                step = table.bigBlind << 1;
            } else if (amountHoldFrames < 80) {
                step = table.bigBlind << 2;
            } else {
                step = table.bigBlind << 3;
            }

            if (((BaseCanvas.keyStates[3] != 0 && (BaseCanvas.keyStates[3] < 0 || (BaseCanvas.keyStates[3] & 3) == 0))
                    || (BaseCanvas.keyStates[10] != 0 && (BaseCanvas.keyStates[10] < 0 || (BaseCanvas.keyStates[10] & 3) == 0)))
                    && amountHoldFrames >= 0) {
                if (BaseCanvas.keyStates[3] < 0
                        || BaseCanvas.keyStates[10] < 0) {
                    amountHoldFrames = 0;
                }
                BaseCanvas.clearKeys();
                inputIdleTime = 0;
                int minRaise = table.currentBet - player.roundBet + table.minRaise;
                if (player.amount - step > minRaise) {
                    player.amount -= step;
                } else if(player.amount == minRaise) {
                    cancelAmountEntry();
                } else {
                    player.amount = minRaise;
                }
                
                redrawBackground = true;
            } else if (((BaseCanvas.keyStates[4] != 0 && (BaseCanvas.keyStates[4] < 0 || (BaseCanvas.keyStates[4] & 3) == 0))
                    || (BaseCanvas.keyStates[12] != 0 && (BaseCanvas.keyStates[12] < 0 || (BaseCanvas.keyStates[12] & 3) == 0)))
                    && amountHoldFrames >= 0) {
                if (BaseCanvas.keyStates[4] < 0
                        || BaseCanvas.keyStates[12] < 0) {
                    amountHoldFrames = 0;
                }
                BaseCanvas.clearKeys();
                inputIdleTime = 0;
                
                int maxRaise = table.currentBet - player.roundBet + table.maxRaise;
                if (player.amount + step < maxRaise && player.amount + step < player.chips) {
                    player.amount += step;
                } else if (player.amount + step < player.chips) {
                    player.amount = maxRaise;
                } else {
                    player.amount = player.chips;
                }
                
                redrawBackground = true;
            } else if (BaseCanvas.keyStates[1] < 0 || BaseCanvas.keyStates[8] < 0) {
                int minRaise = table.currentBet - player.roundBet + table.minRaise;
                if (table.pot > table.bigBlind + table.smallBlind
                        && table.pot >= minRaise) {
                    setPending(actionType, 0);
                }
            } else if (BaseCanvas.keyStates[2] < 0 || BaseCanvas.keyStates[14] < 0) {
                setPending(actionType, 1);
            } else if (BaseCanvas.keyStates[5] < 0 || BaseCanvas.keyStates[11] < 0) {
                setPending(actionType, 4);
            } else if (BaseCanvas.keyStates[19] < 0) {
                cancelAmountEntry();
            }
            
            if (BaseCanvas.isKeyPressed(6)) {
                inputIdleTime = 0;
                tableInfoShown = true;
                redrawBackground = true;
            } else if (BaseCanvas.isKeyReleased(6)) {
                if (tableInfoShown) {
                    tableInfoShown = false;
                    redrawBackground = true;
                }
            }
            break;
        case 2:

            if (BaseCanvas.keyStates[1] < 0 || BaseCanvas.keyStates[8] < 0) {
                yesSelected = !yesSelected;
                redrawDialog = true;
            } else if (BaseCanvas.keyStates[2] < 0 || BaseCanvas.keyStates[14] < 0) {
                yesSelected = !yesSelected;
                redrawDialog = true;
            } else if (BaseCanvas.keyStates[5] < 0 || BaseCanvas.keyStates[11] < 0) {
                if (yesSelected) {
                    player.amount = player.chips;
                    player.lastAction = 5;
                    return false;
                } else {
                    pendingKind = -1;
                    actionType = savedActionType;
                    redrawBackground = true;
                }
            }
            break;
        case 3:

            if (BaseCanvas.keyStates[1] < 0 || BaseCanvas.keyStates[8] < 0) {
                yesSelected = !yesSelected;
                redrawDialog = true;
            } else if (BaseCanvas.keyStates[2] < 0 || BaseCanvas.keyStates[14] < 0) {
                yesSelected = !yesSelected;
                redrawDialog = true;
            } else if (BaseCanvas.keyStates[5] < 0 || BaseCanvas.keyStates[11] < 0) {
                if (yesSelected) {
                    return false;
                } else {
                    pendingKind = -1;
                    actionType = 0;
                    redrawBackground = true;
                }
            }
            break;
        }
        
        if (BaseCanvas.isKeyReleased(3)
                || BaseCanvas.isKeyReleased(10)
                || BaseCanvas.isKeyReleased(4)
                || BaseCanvas.isKeyReleased(12)) {
            amountHoldFrames = 0;
        }
        
        return true;
    }
    private void cancelAmountEntry()
    {
        player.lastAction = player.actions[1];
        player.amount = table.currentBet - player.roundBet;
        actionType = 0;
        redrawBackground = true;
        setLabelIndices(4, -1);
    }
    
    private void drawActionPanel() throws Exception
    {
        Sprite arrows = buttonSprites[2];
        Sprite font = textFonts[1];
        
        if (!locked && !introShowing && playState != 15 && playState != 13 && playState != 14) {
            font.setPalette(0);
            if(redrawBackground)
            {
                buttonSprites[9].drawFrame(BaseCanvas.graphics, 0, 44, 286, 0);
            }
            
            switch (actionType) {
            case 0:
                if (!(player.chips > 0)) {
                    return;
                }
                if (redrawBackground) {
                    byte[] actions = player.actions;
                    if (actions[0] != 6 && allowAction(0)) {
                        font.drawString(BaseCanvas.graphics, BaseCanvas.getString(15), 44, 262, 3);
                    }
                    if ((actions[0] == 0 || actions[0] == 1) && allowAction(3)) {
                        font.drawString(BaseCanvas.graphics, "+$", 66, 286, 3);
                    }
                    if (actions[1] != 6) {
                        final String callLabel = BaseCanvas.getString(10 + actions[1]);
                        if (actions[1] == 2) {
                            if (allowAction(2)) {
                                int toCall = table.currentBet - player.roundBet;
                                if (toCall > player.chips) {
                                    toCall = player.chips;
                                }
                                font.drawString(BaseCanvas.graphics, callLabel, 24, 286, 33);
                                font.drawString(BaseCanvas.graphics, formatCount(toCall), 24, 286, 17);
                            }
                        } else if (allowAction(2)) {
                            font.drawString(BaseCanvas.graphics, callLabel, 24, 286, 3);
                        }
                    }
                    if (actions[2] != 6 && allowAction(1)) {
                        font.drawString(BaseCanvas.graphics, BaseCanvas.getString(10 + actions[2]), 44, 307, 3);
                    }
                }
                break;
            case 1:
                if (redrawBackground) {
                    int minRaise = table.currentBet - player.roundBet + table.minRaise;
                    final String amountText = formatCount(player.amount + player.roundBet);
                    if (table.pot > table.bigBlind + table.smallBlind) {
                        if (table.pot >= minRaise && allowAction(0)) {
                            font.drawString(BaseCanvas.graphics, BaseCanvas.getString(16), 44, 262, 3);
                        }
                    }
                    if (allowAction(4)) {
                        font.drawString(BaseCanvas.graphics, amountText, 44, 286, 3);
                        font.measure(amountText);
                    }
                    int arrowY = 286;
                    if (player.amount + player.roundBet >= 10000) {
                        arrowY -= arrows.getFrameHeight(5);
                    }
                    if (player.amount != minRaise) {
                        arrows.drawFrame(BaseCanvas.graphics, 6, 24, arrowY, 0);
                    } else {
                        effectSprites[2].drawFrame(BaseCanvas.graphics, 4, 24, arrowY, 0);

                    }
                    if (player.amount != player.chips) {
                        arrows.drawFrame(BaseCanvas.graphics, 5, 66, arrowY, 0);
                    }
                    if (allowAction(1)) {
                        font.drawString(BaseCanvas.graphics, BaseCanvas.getString(18), 44, 307, 33);
                        font.drawString(BaseCanvas.graphics, formatCount(minRaiseTotal), 44, 307, 17);
                    }
                }
                break;
            case 4:
                if (allowAction(3)) {
                    font.drawString(BaseCanvas.graphics, labels[2], 66, 286, 3);
                }
                break;
            case 2:
                drawDialog(BaseCanvas.getString(38), BaseCanvas.getString(85), BaseCanvas.getString(86), yesSelected);
                break;
            case 3:
                drawDialog(BaseCanvas.getString(37), BaseCanvas.getString(85), BaseCanvas.getString(86), yesSelected);
                break;
            }
        }
    }
    private boolean findNextOpponent()
    {
        Inventory[] seats = table.seats;
        for (int i = nextIntroSeat; i < seats.length; i++) {
            if (seats[i] == null) {
                continue;
            }
            byte spriteId = seats[i].spriteId;
            if (spriteId != 13 && spriteId != 11 && spriteId != 12) {
                nextIntroSeat = i + 1;
                introCharacter = spriteId;
                setIntroStep((byte) 4, null);
                return true;
            }
        }
        return false;
    }
    private void startOpponentPages()
    {
        if(nextIntroSeat == 0)
        {
            if(findNextOpponent())
            {
                if(gameOptions[4] != 2)
                {
                    setIntroStep((byte) 1, BaseCanvas.getString(2));
                    return;
                }
                setIntroStep((byte) 1, BaseCanvas.getString(1));
                return;
            }
            else
            {
                setIntroStep((byte) 3, null);
                return;
            }
        }
        
        nextIntroSeat = 0;
        findNextOpponent();
    }
    private boolean updateOpponentIntro()
    {
        introKey = BaseCanvas.getPressedKey();
        if(introKey == 19)
        {
            setIntroStep((byte) 7, null);
            setLabelIndices(4, -1);
            return false;
        }
        
        switch(introStep)
        {
            case 0:
            {
                if (stepDone) {
                    setIntroStep((byte) 1, message);
                }
                break;
            } 
            case 1:
            {
                elapsed += BaseCanvas.deltaTime;
                if(elapsed > 2500)
                   startOpponentPages();
                break;
            }
            case 3:
            {
                if(stepDone)
                    return false;
                break;
            } 
            case 4:
            {
                if(stepDone)
                {
                    setIntroStep((byte) 5, null);
                }
                break;
            } 
            case 5:
            {
                if(profileScrollStep == 1 || profileScrollStep == 4)
                {
                    elapsed += BaseCanvas.deltaTime;
                    if(elapsed > 8500)
                    {
                        profileScrollStep++;
                        elapsed = 0;
                    }
                }
                
                
                if(stepDone)
                    setIntroStep((byte) 6, null);
                
                break;
            }
            case 6:
            {
                if(stepDone)
                    if(!findNextOpponent())
                        setIntroStep((byte) 7, null);
                            
                break;
            }
            case 7:
            {
                setIntroStep((byte) 3, null);
                break;
            } 
            default:
                break;
        }
        return true;
    }

    private void animateOpponentIntro(boolean clear) throws Exception
    {
        if(locked || messageShown)
            return;
        
        switch(introStep)
        {
            case 0:
            {
                if(messagePanelX<0)
                {
                    messagePanelX += 10;
                    drawPanel(null, clear);
                }
                else
                {
                    messagePanelX = 0;
                    stepDone = true;
                    drawPanel(null, clear);
                }
                break;
            } 
            case 1:
            {
            	drawPanel(message, clear);
            	break;
            } 
            case 3:
            {
                if(messagePanelX>-80)
                {
                    messagePanelX -= 10;
                    drawPanel(null, clear);
                }
                else
                {
                    messagePanelX = -80;
                    stepDone = true;
                }
                break;
            } 
            case 4:
            {
                if(railX < (BaseCanvas.screenWidth()>>1))
                    railX += 10;
                else
                    railX = (BaseCanvas.screenWidth()>>1);
                
                if(profileX > (BaseCanvas.screenWidth()>>1))
                    profileX -= 10;
                else
                    profileX = (BaseCanvas.screenWidth()>>1);
                
                if(profileX == (BaseCanvas.screenWidth()>>1) && railX == (BaseCanvas.screenWidth()>>1))
                {
                    stepDone = true;
                }
                
                drawOpponentPage(introCharacter);
                break;
            }
            case 5:
            {
                if(profileScrollStep == 0 || profileScrollStep == 3)
                {
                    int lineHeight = textFonts[1].getLineHeight();
                    int stopY = ((BaseCanvas.screenHeight() >> 3) + ((lineHeight << 2)));
                    
                    if(profileTextY > stopY)
                        profileTextY -= 20;

                    if(profileTextY <= stopY)
                    {
                        profileTextY = ((BaseCanvas.screenHeight() >> 3) + ((lineHeight << 2)));
                        profileScrollStep++;
                    }
                }
                
                if(profileScrollStep == 2 || profileScrollStep == 5)
                    profileTextY -= 20;
                    
                drawOpponentPage(introCharacter);
                
                break;
            }
            case 6:
            {
                if(railX>0)
                    railX -= 10;
                else
                    railX=0;
                
                if(profileX < (BaseCanvas.screenWidth()))
                    profileX += 10;
                else
                    profileX = (BaseCanvas.screenWidth());

                                
                if(profileX == BaseCanvas.screenWidth() && railX == 0)
                {
                    stepDone = true;
                }

                
                drawOpponentPage(introCharacter);
                break;
            }
            default:
                break;
        }
    }

    private void drawPanel(String txt, boolean clear) throws Exception
    {
        if(clear)
        {
            BaseCanvas.setColor(SCREEN_BG);
            BaseCanvas.fillRect(0, 260, BaseCanvas.screenWidth(), 60);
        }
        buttonSprites[11].drawFrame(BaseCanvas.graphics, 0, messagePanelX, BaseCanvas.screenHeight(), 0);
        if(txt != null)
            drawWrappedText(txt, buttonSprites[11].getFrameWidth(0), 260, BaseCanvas.screenWidth() - buttonSprites[11].getFrameWidth(0), 60, 0, 3);
            
    }
    private void setIntroStep(byte state, String message)
    {    
        switch(state)
        {
            default:
            {
                break;
            }
            case 0:
            {
                this.message = message;
                messagePanelX = -80;
                stepDone = false;
                break;
            } 
            case 1:
            {
                elapsed = 0;
                this.message = message;
                messagePanelX = 0;
                break;
            } 
            case 3:
            {
            	redrawBackground = true;
                messagePanelX = 0;
                stepDone = false;
                break;
            } 
            case 4:
            {
                this.message = message;
                railX = 0;
                profileX = BaseCanvas.screenWidth();
                stepDone = false;
                break;
            } 
            case 5:
            {
                elapsed = 0;
                profileScrollStep = 0;
                profileTextY = BaseCanvas.screenHeight() - (BaseCanvas.screenHeight() >> 3);
                stepDone = false;
                break;
            } 
            case 6:
            {
                redrawBackground = true;
                stepDone = false;
                break;
            } 
        }

        introStep = state;
    }
    private void drawOpponentName(int i) throws Exception
    {
        int lineHeight = textFonts[1].getLineHeight();
        int lineSpacing = textFonts[1].getLineSpacing();
        
        int textX = (BaseCanvas.screenWidth()-(profileX - 3*lineHeight))/3 + (profileX - 3*lineHeight);
        
        drawWrappedString(textFonts[1], 3, BaseCanvas.getString(164 + i * 5), textX, (BaseCanvas.screenHeight() >> 3) + lineSpacing, BaseCanvas.screenWidth() >> 1, (BaseCanvas.screenHeight() << 1) / 3, 0, 17);
    }
    private void drawOpponentTraits(int i) throws Exception {
        int lineHeight = textFonts[1].getLineHeight();
        int lineSpacing = textFonts[1].getLineSpacing();
        int textY = profileTextY + lineHeight;
        int textX = profileX - (lineHeight << 1);
        for (int j = 1; j < 5; j++) {
            drawString(textFonts[1], 3, BaseCanvas.getString(159 + j), textX, textY, 20);
            textY += (lineHeight + lineSpacing);

            drawWrappedString(textFonts[1], 0, BaseCanvas.getString(164 + (i * 5) + j),
                    textX + lineHeight, textY, (BaseCanvas.screenWidth() >> 1) + lineHeight, (BaseCanvas.screenHeight() << 1) / 3, 0, 20);

            textY += (lineHeight + lineSpacing) * wrappedLines[0];
        }
        if (textY < (BaseCanvas.screenHeight() >> 3) + ((lineHeight << 2))) {
            profileScrollStep++;
            profileTextY = BaseCanvas.screenHeight() - (BaseCanvas.screenHeight() >> 3);
        }
    }
    private void drawOpponentBio(int i) throws Exception {
        int lineHeight = textFonts[1].getLineHeight();
        int lineSpacing = textFonts[1].getLineSpacing();
        int textY = profileTextY + lineHeight;
        int textX = profileX - (lineHeight << 1);

        int textWidth = (BaseCanvas.screenWidth() >> 1) + (lineHeight + lineSpacing);
        int textHeight = (BaseCanvas.screenHeight() << 1) / 3;

        drawWrappedString(textFonts[1], 0, BaseCanvas.getString(219 + i), textX + (textWidth >> 1), textY, textWidth, textHeight, 0, 17);
        textY += (lineHeight + lineSpacing) * (wrappedLines[0] + 1);
        if (textY < (BaseCanvas.screenHeight() >> 3) + ((lineHeight << 2))) {
            profileScrollStep++;
            stepDone = true;
        }
    }
    private static void drawOpponentPortrait(int i) throws Exception
    {
        characterSprites[i].getFrameHeight(0);
        int e = textFonts[1].getLineHeight();
        characterSprites[i].drawFrame(BaseCanvas.graphics, 0, BaseCanvas.screenWidth() - (characterSprites[i].getFrameWidth(0) >> 1), ((BaseCanvas.screenHeight()>>3) + ((e << 1))), 0);
    }

    private void drawIntroBox(int i) throws Exception   {
        int lineHeight = textFonts[1].getLineHeight();
        int boxX = profileX - lineHeight *3;
        int boxY = ((BaseCanvas.screenHeight()>>3));
        int w = (BaseCanvas.screenWidth()>>1) + (lineHeight * 3);
        int h = ((lineHeight << 2));
        int railHeight = buttonSprites[0].getFrameHeight(1);
        
        int tileWidth = effectSprites[2].getFrameWidth(3);
        int h2 = effectSprites[2].getFrameHeight(3);
        

        BaseCanvas.setColor(1326664);
        BaseCanvas.fillRect(boxX, boxY, w, h);
        
        // outline of the title box and of the box with its bar below
        BaseCanvas.setColor(0);
        BaseCanvas.drawRect(boxX, boxY, w, h + railHeight);

        BaseCanvas.drawRect(boxX, boxY, w, h);

        buttonSprites[0].setPalette(0);
        buttonSprites[0].drawFrame(BaseCanvas.graphics, 1, boxX, boxY + h, 0);
        

        effectSprites[2].drawFrame(BaseCanvas.graphics, 3, boxX, boxY + h + railHeight, 0);
        effectSprites[2].drawFrame(BaseCanvas.graphics, 3, boxX + tileWidth, boxY + h + railHeight, 0);
        
        BaseCanvas.setColor(0xffffff);
        BaseCanvas.drawLine(boxX + 1, boxY + h + 1, BaseCanvas.screenWidth(), boxY + h + 1);
        BaseCanvas.setColor(0);
        BaseCanvas.drawLine(boxX, boxY + h + railHeight + 1, BaseCanvas.screenWidth(), boxY + h + railHeight + 1);
        BaseCanvas.drawRect(boxX, boxY + h + railHeight, w, h2);
        
        if(!table.iconsHidden && i != -1 && i < 13 && introStep == 5) {
        	drawOpponentPortrait(i);
        }

    }
    private void drawIntroRail(int i) throws Exception  {
        int lineHeight = textFonts[1].getLineHeight();
        int boxX = profileX - lineHeight *3;
        int railLeft = railX - lineHeight*3;
        int boxY = ((BaseCanvas.screenHeight()>>3));
        int h = ((lineHeight << 2));
        int w = buttonSprites[0].getFrameWidth(0);
        int h3 = buttonSprites[0].getFrameHeight(0);
        
        int railHeight = buttonSprites[0].getFrameHeight(1);
        
        if(!table.iconsHidden)
        {
            buttonSprites[0].setPalette(0);
            buttonSprites[0].drawFrame(BaseCanvas.graphics, 0, railLeft, boxY + h, 0);

            BaseCanvas.setColor(0);
            BaseCanvas.drawLine(railLeft-w, boxY + h + (railHeight - h3 >> 1)-1, railLeft , boxY + h + (railHeight - h3 >> 1)-1);
            BaseCanvas.drawLine(railLeft-w, boxY + h + (railHeight + h3 >> 1)-1, railLeft , boxY + h + (railHeight + h3 >> 1)-1);

            if(i != -1 && i < 13 && introStep == 5) {
            	buttonSprites[1].drawFrame(BaseCanvas.graphics, 0, boxX >> 1, boxY + h + ( railHeight >> 1 ), 0);
            	playerSprites[i + 0].drawAnimationFrame(BaseCanvas.graphics, 27, 0, boxX >> 1, boxY + h + ( railHeight >> 1 ), 0);
            }
        }
    }

    private void drawOpponentPage(int i) throws Exception {
        int lineHeight = textFonts[1].getLineHeight();
        int lineSpacing = textFonts[1].getLineSpacing();
        drawBackground();
        if(!table.iconsHidden && i != -1 && i < 13)
        {
            characterSprites[i].getFrameHeight(0);
            characterSprites[i].getFrameWidth(0);
            characterSprites[i].getFrameWidth(0);
        }
        drawIntroBox(i);
        drawIntroRail(i);
        if(i != -1 && i < 13 && introStep == 5)
        {
            drawOpponentName(i);
            // clip the list to the area below the title
            BaseCanvas.setClipRect(profileX - ((lineHeight << 1)), ((BaseCanvas.screenHeight()>>3) + ((lineHeight << 2)) + lineSpacing), (BaseCanvas.screenWidth() >> 1) + ((lineHeight << 1)), (BaseCanvas.screenHeight() << 1) / 3 - lineHeight * 3);
            if(profileScrollStep < 3) drawOpponentTraits(i);
            else drawOpponentBio(i);
            BaseCanvas.setClipRect(0, 0, BaseCanvas.screenWidth(), BaseCanvas.screenHeight());
            
        }
        buttonSprites[11].drawFrame(BaseCanvas.graphics, 0, 0, BaseCanvas.screenHeight(), 0);

    }

    private void initConfetti() {
        confetti = new int[32];
        resetConfetti();
    }
    private void resetConfetti() {
        for (int i = 0; i < confetti.length; i++) {
            confetti[i] = 0;
            confetti[i] = (confetti[i] & 0x7fffffff) | ((BaseCanvas.randomInt(0, 1) & 1) << 31);//direction bit
            confetti[i] = (confetti[i] & 0x81ffffff) | ((BaseCanvas.randomInt(0, 14) & 0x3f) << 25);//phase
            confetti[i] = (confetti[i] & 0xfe01ffff) | ((BaseCanvas.randomInt(0, BaseCanvas.screenWidth()) & 0xff) << 17);//position x
            confetti[i] = (confetti[i] & ~0x1ff00) | ((BaseCanvas.randomInt(-BaseCanvas.screenHeight(), 0) & 0x1ff) << 8);//position y
            confetti[i] = (confetti[i] & ~0xff) | 0;//animation frame
            
        }
    }
    private void updateConfetti() {
        int frame;
        int offscreenCount = 0;

        for (int i = 0; i < confetti.length; i++) {
            int phase = (confetti[i] >> 25) & 0x3f;
            

            boolean phaseRising = (((confetti[i] >> 31) & 1) == 0);

            if (phaseRising) {
                
                if (BaseCanvas.randomInt(0, 32) >= 8) {
                    phase++;
                }
                if (phase > 14) {
                    confetti[i] = (confetti[i] & 0x7fffffff) | ((((confetti[i] >> 31) & 1) + 1 & 1 & 1) << 31);//flip
                    phase = 14;
                }
                confetti[i] = (confetti[i] & 0x81ffffff) | ((phase & 0x3f) << 25);

                confetti[i] = (confetti[i] & 0xfe01ffff) | (((confetti[i] >> 17 & 0xff) + (confetti[i] >> 25 & 0x3f) - 7 & 0xff) << 17);//position x
                
                if (phase < 7) {
                    confetti[i] = (confetti[i] & ~0x1ff00) | (((confetti[i] >> 8 & 0x1ff) + (7 - (confetti[i] >> 25 & 0x3f) << 1) & 0x1ff) << 8);//position y
                } else {
                    confetti[i] = (confetti[i] & ~0x1ff00) | (((confetti[i] >> 8 & 0x1ff) + 1 & 0x1ff) << 8);//position y
                }
            } else {
                
                if (BaseCanvas.randomInt(0, 32) >= 8) {
                    phase--;
                }
                if (phase < 0) {
                    confetti[i] = (confetti[i] & 0x7fffffff) | ((((confetti[i] >> 31) & 1) + 1 & 1 & 1) << 31);//flip
                    phase = 0;
                }
                confetti[i] = (confetti[i] & 0x81ffffff) | ((phase & 0x3f) << 25);

                confetti[i] = (confetti[i] & 0xfe01ffff) | (((confetti[i] >> 17 & 0xff) + (confetti[i] >> 25 & 0x3f) - 7 & 0xff) << 17);//position x
                
                if (phase > 7) {
                    confetti[i] = (confetti[i] & ~0x1ff00) | (((confetti[i] >> 8 & 0x1ff) + (14 - (confetti[i] >> 25 & 0x3f) << 1) & 0x1ff) << 8);//position y
                } else {
                    confetti[i] = (confetti[i] & ~0x1ff00) | (((confetti[i] >> 8 & 0x1ff) + 1 & 0x1ff) << 8);//position y
                }
            }

            frame = BaseCanvas.fromFixed(BaseCanvas.toFixed((confetti[i] >> 25) & 0x3f) / 14 * (panelSprites[2].getFrameCount(0) - 1));
            

            if (((confetti[i] >> 8) & 0x1ff) > BaseCanvas.screenHeight()) {
                offscreenCount++;
            }
            confetti[i] = (confetti[i] & ~0xff) | (frame & 0xff);//animation frame
        }

        if(offscreenCount == confetti.length)
        {
            resetConfetti();
            return;
        }

        redrawBackground = true;
    }  
    private void drawConfetti() throws Exception
    {
        if(!redrawBackground) return;
        
        for(int i=0;i<confetti.length;i++)
        {
            panelSprites[2].drawAnimationFrame(BaseCanvas.graphics, 0, (confetti[i] & 0xff), (confetti[i] >> 17) & 0xff, (confetti[i] >> 8) & 0x1ff, 0);
        }
    }

    private void recordActionStat() {
        switch (player.lastAction) {
            case 0:
                if (previousPlayerAction != 0) {
                    gameStats[5]++;
                    break;
                } else {
                    gameStats[6]++;
                }
                break;
            case 1:
                gameStats[4]++;
                break;
            case 2:
                gameStats[3]++;
                break;
            case 3:
                gameStats[2]++;
                break;
            case 4:
                gameStats[1]++;
                break;
            case 5:
                gameStats[7]++;
                break;
            case 6:
                return;
            default:
                break;
        }
        gameStats[14]++;
    }

    private void recordFlopStat() {
        if (table.phase == 3
                && !player.isFolded()) {
            gameStats[10]++;
            if (table.preflopRaises == 0) {
                gameStats[11]++;
            } else if (table.preflopReraises == 0) {
                gameStats[12]++;
            } else {
                gameStats[13]++;
            }
        }
    }

    public final void offerBiggestPot(int value, int category, int[] cards, int[] suits) {

        if (value < biggestPot) {
            return;
        }
        biggestPot = value;
        biggestPotRank = category;
        for (int i = 0; i < 5; i++) {
            biggestPotCards[i] = cards[i];
            biggestPotSuits[i] = suits[i];
        }
    }

    public final void offerFastestWin(int value, int category, int[] cards, int[] suits) {

        if (value > fastestWin) {
            return;
        }
        fastestWin = value;
        fastestWinRank = category;
        for (int i = 0; i < 5; i++) {
            fastestWinCards[i] = cards[i];
            fastestWinSuits[i] = suits[i];
        }
    }

    public final void offerBestHand(int category, int[] cards, int[] suits) {

        if (category < bestHandRank) {
            return;
        }
        int diff;
        if ((diff = PokerTable.compareValues(bestHandRank, category)) == 0) {
            diff = PokerTable.compareSequences(bestHandCards, cards, bestHandRank);
        }
        if (diff >= 0) {
            return;
        }
        bestHandRank = category;
        for (int i = 0; i < 5; i++) {
            bestHandCards[i] = cards[i];
            bestHandSuits[i] = suits[i];
        }
    }

    private void resetStats() {
        for (int i = 0; i < gameStats.length; i++) {
            gameStats[i] = 0;
        }
        bestHandRank = 0;
        for (int i = 0; i < 5; i++) {
            bestHandCards[i] = -1;
            bestHandSuits[i] = -1;
        }
        biggestPot = 0;
        biggestPotRank = 0;
        for (int i = 0; i < 5; i++) {
            biggestPotCards[i] = -1;
            biggestPotSuits[i] = -1;
        }
        fastestWin = 0;
        fastestWinRank = 0;
        for (int i = 0; i < 5; i++) {
            fastestWinCards[i] = -1;
            fastestWinSuits[i] = -1;
        }
    }

    private void computeStatSummary() {
        handsPlayedStat = gameStats[0];
        if (gameStats[8] > 0) {
            showdownsWonPercent = (gameStats[9] * 100) / gameStats[8];
        } else {
            showdownsWonPercent = 0;
        }
        if (gameStats[10] > 0) {
            flopsSeenPercent = (gameStats[10] * 100) / gameStats[0];
        } else {
            flopsSeenPercent = 0;
        }
        if (gameStats[10] > 0) {
            unraisedFlopsPercent = (gameStats[11] * 100) / gameStats[10];
            raisedFlopsPercent = (gameStats[12] * 100) / gameStats[10];
            reraisedFlopsPercent = (gameStats[13] * 100) / gameStats[10];
            int t;
            // rounding remainder goes to the last non-empty share
            if ((t = unraisedFlopsPercent + raisedFlopsPercent + reraisedFlopsPercent) < 100) {
                if (reraisedFlopsPercent > 0) {
                    reraisedFlopsPercent += 100 - t;
                } else {
                    raisedFlopsPercent += 100 - t;
                }
            }
        } else {
            unraisedFlopsPercent = 0;
            raisedFlopsPercent = 0;
            reraisedFlopsPercent = 0;
        }
        chartFlopsSeen = flopsSeenPercent;
        if (gameStats[14] > 0) {
            int d = gameStats[14] - gameStats[1];
            int hits = gameStats[4] + gameStats[5] + gameStats[6] + gameStats[7];
            if (d > 0) {
                aggressionPercent = (hits * 100) / d;
                return;
            }
            aggressionPercent = 0;
            return;
        }
        aggressionPercent = 0;
    }

    private void initScroll() {
        titleY = BaseCanvas.screenHeight() + textFonts[0].getLineHeight() + 38;
        titleHoldTime = 0;
        titleScrolling = true;
    }

    private void updateScroll() {
        if (table.phase > 2 && table.phase < 6) {
            if (!titleScrolling) {
                initScroll();
            }
            if (titleHoldTime <= 0 && titleY > 96) {
                titleY -= 38;
                if (titleY <= 96) {
                    titleY = 96;
                }
            } else {
                titleHoldTime += BaseCanvas.deltaTime;
                if (titleHoldTime >= 1000) {
                    titleY += 38;
                    if (titleY >= BaseCanvas.screenHeight() + textFonts[0].getLineHeight()) {
                        titleScrolling = false;
                        redrawBackground = true;
                        stepDone = true;
                        return;
                    }
                }
            }
            redrawBackground = true;
            stepDone = false;
        }
    }

    // Per-frame game logic, driven by the current state in playState.
    private void updateStateMachine() throws Exception {
        if (BaseCanvas.interrupted) {
            SoundPlayer.stopAll();
            if (playState != 13 && playState != 14 && playState != 15 && playState != 16 && playState != 18 && !locked) {
                savedLeftLabel = leftSoftLabel;
                savedRightLabel = rightSoftLabel;
                restartState(57);
                locked = true;
            }
            if (locked) {
                skipHidden();
            }
            controlsScreenTime = 0;
            yesSelected = false;
            redrawBackground = true;
            redrawDialog = true;
        }
        if (!locked) {
            if (fastForward && SoundPlayer.isPlaying(0)
                    && SoundPlayer.getChannelSound(0) == 3) {
                SoundPlayer.stop(0);
            }
            if (!messageShown) {
                if (playState > 1 && playState < 11 && table.phase >= 2 && table.phase <= 6) {
                    if (actionType == -1 || actionType == 0 || actionType == 4) {
                        if (BaseCanvas.keyStates[5] > 0 || BaseCanvas.keyStates[11] > 0) {
                            if (cardPeekStep < 4) {
                                redrawBackground = true;
                            }
                            idleTime = 0;
                            cardPeekStep++;
                            if (cardPeekStep > 4) {
                                cardPeekStep = 4;
                            }
                        } else {
                            if (cardPeekStep > 0) {
                                redrawBackground = true;
                            }
                            cardPeekStep--;
                            if (cardPeekStep < 0) {
                                cardPeekStep = 0;
                            }
                        }
                        if (cardPeekStep > 0) {
                            cardsShown = true;
                        } else {
                            cardsShown = false;
                        }
                        if (!(playState == 3 || playState == 6)) {
                            if (BaseCanvas.isKeyPressed(6)) {
                                tableInfoShown = true;
                                redrawBackground = true;
                            } else if (BaseCanvas.isKeyReleased(6) && tableInfoShown) {
                                tableInfoShown = false;
                                redrawBackground = true;
                            }
                        }
                    } else if (actionType == 1) {
                        idleTime = 0;
                        if (cardPeekStep < 4) {
                            cardPeekStep = 4;
                            redrawBackground = true;
                            cardsShown = true;
                        }
                    }
                    if (playState >= 7 && playState <= 9) {
                        if (BaseCanvas.keyStates[19] < 0 || BaseCanvas.keyStates[4] < 0 || BaseCanvas.keyStates[12] < 0) {
                            if (table.currentPlayer().isComputer()) {
                                fastForward = true;
                                duration = 0;
                                stepDone = true;
                            }
                        }
                    }
                }
                if (playState >= 1 && playState <= 12 && BaseCanvas.keyStates[18] < 0) {
                    locked = true;
                    redrawBackground = true;
                    savedLeftLabel = leftSoftLabel;
                    savedRightLabel = rightSoftLabel;
                    restartState(57);
                    SoundPlayer.stopAll();
                    return;
                }
                if (actionType == -1 || actionType == 1 || actionType == 0) {
                    updateLayoutAnimations();
                }
            } else {
                handleInput();
            }
            switch (playState) {
                case 1:
                    if (introShowing) {
                        if (!updateOpponentIntro()) {
                            initScroll();
                            table.resetTurn();
                            changeState((byte) 2);
                            buttonSprites[0] = null;
                            buttonSprites[1] = null;
                            introShowing = false;
                        } else if (!stepDone && introStep != 5) {
                            redrawBackground = true;
                        }
                        handsSinceSave = 0;
                        justSaved = false;
                        return;
                    }
                    if (handsSinceSave == 4) {
                        storeState(true);
                        handsSinceSave = 0;
                        justSaved = true;
                    } else {
                        handsSinceSave++;
                        justSaved = false;
                    }
                    table.resetTurn();
                    changeState((byte) 2);
                    return;
                case 2:
                    elapsed += BaseCanvas.deltaTime;
                    if (BaseCanvas.keyStates[19] >= 0
                            && BaseCanvas.keyStates[4] >= 0
                            && BaseCanvas.keyStates[12] >= 0) {
                        if (elapsed > 2000) {
                            changeState((byte) 3);
                            elapsed = 0;
                            return;
                        }
                        return;
                    }
                    fastForward = true;
                    changeState((byte) 3);
                    elapsed = 0;
                    return;
                case 3:
                    updateScroll();
                    if (table.phase == 2 || stepDone) {
                        table.resetTurn();
                        if (!table.skipping) {
                            changeState((byte) 5);
                            return;
                        }
                        table.finishIntro();
                        changeState((byte) 6);
                        return;
                    }
                    return;
                case 4:
                    if (nextState == -1) {
                        table.advanceOutro(BaseCanvas.deltaTime);
                    } else {
                        table.stepOutro();
                    }
                    if (!table.isDone()
                            && BaseCanvas.keyStates[19] >= 0
                            && BaseCanvas.keyStates[4] >= 0
                            && BaseCanvas.keyStates[12] >= 0) {
                        redrawBackground = true;
                        return;
                    }
                    if (nextState != -1) {
                        changeState(nextState);
                        return;
                    } else {
                        resolveStep();
                        return;
                    }
                case 5:
                    if (BaseCanvas.keyStates[19] >= 0
                            && BaseCanvas.keyStates[4] >= 0
                            && BaseCanvas.keyStates[12] >= 0) {
                        table.update(BaseCanvas.deltaTime);
                        if (table.phase != 1) {
                            changeState((byte) 6);
                            return;
                        } else {
                            redrawBackground = true;
                            return;
                        }
                    }
                    fastForward = true;
                    table.finishIntro();
                    changeState((byte) 6);
                    return;
                case 6:
                    if (table.phase != 2) {
                        elapsed += BaseCanvas.deltaTime;
                        if (BaseCanvas.keyStates[19] >= 0
                                && BaseCanvas.keyStates[4] >= 0
                                && BaseCanvas.keyStates[12] >= 0) {
                            if (elapsed < introDelay) {
                                return;
                            }
                            if (!stepDone) {
                                return;
                            }
                        }
                    }
                    updateSeatPoses();
                    if (!autoPlay && table.pendingCount >= 1) {
                        table.beginTurn();
                        changeState((byte) 7);
                        return;
                    }
                    changeState((byte) 10);
                    return;
                case 7:
                    if (!table.currentPlayer().isComputer()) {
                        stepDone = true;
                    }
                    if (!stepDone) {
                        break;
                    }
                    if (table.currentPlayer().isComputer()) {
                        table.currentPlayer().act();
                    } else {
                        actionType = 0;
                        if (!SoundPlayer.isPlaying(0)) {
                            SoundPlayer.playSound(1, 16, 1, soundOn ? 100 : 0, 0);
                        }
                    }
                    changeState((byte) 8);
                    return;
                case 8:
                    if (table.currentPlayer().isComputer()) {
                        elapsed += BaseCanvas.deltaTime;
                        if (elapsed > duration || fastForward) {
                            table.endTurn();
                            if (!fastForward) {
                                playSfx();
                            }
                            elapsed = 0;
                            showActionPose();
                            changeState((byte) 9);
                            return;
                        }
                        return;
                    } else if (!controlsShown) {
                        changeState((byte) 18);
                        return;
                    } else {
                        if (actionType != 2 && actionType != 3) {
                            idleTime += BaseCanvas.deltaTime;
                            if (idleTime >= 5000) {
                                blinkTick(1000);
                                if (idleTime - BaseCanvas.deltaTime < 5000 || blinkTimer == 0) {
                                    redrawBackground = true;
                                }
                            }
                        }
                        if (!handleInput()) {
                            idleTime = 0;
                            if (player.chips > 0
                                    && player.amount == player.chips
                                    && player.lastAction != 4) {
                                player.lastAction = 5;
                            }
                            table.endTurn();
                            recordActionStat();
                            playSfx();
                            fastForward = false;
                            actionType = -1;
                            changeState((byte) 9);
                            return;
                        }
                        return;
                    }
                case 9:
                    if (!fastForward) {
                        if (table.currentPlayer().isComputer()) {
                            if (!bannerClosing) {
                                elapsed += BaseCanvas.deltaTime;
                                if (elapsed > 1000) {
                                    closeBanner();
                                }
                            }
                            if (bannerProgress > 0) {
                                stepDone = false;
                                return;
                            }
                            hideBanner();
                            if (table.skipping) {
                                stopAnimation();
                            }
                        }
                        if (stepDone) {
                            if (table.activeCount == 1) {
                                changeState((byte) 11);
                                SoundPlayer.playSound(1, 15, 1, soundOn ? 100 : 0, 0);
                                return;
                            }
                            if (table.canContinue()) {
                                if (!table.currentPlayer().isComputer()) {
                                    previousPlayerAction = player.lastAction;
                                }
                                table.beginTurn();
                                changeState((byte) 7);
                                return;
                            }
                            if (table.pendingCount <= 1) {
                                autoPlay = true;
                            }
                            changeState((byte) 10);
                            return;
                        }
                        return;
                    }
                    if (table.currentPlayer().isComputer()) {
                        hideBanner();
                        if (table.skipping) {
                            stopAnimation();
                        }
                    }
                    while (table.activeCount > 1) {
                        if (!autoPlay && table.canContinue()) {
                            table.beginTurn();
                            if (table.currentPlayer().isComputer()) {
                                table.currentPlayer().act();
                                table.endTurn();
                                continue;
                            }
                            previousPlayerAction = player.lastAction;
                            fastForward = false;
                            changeState((byte) 7);
                            return;
                        }
                        if (table.pendingCount <= 1) {
                            if (!player.isFolded()) {
                                fastForward = false;
                                autoPlay = false;
                                changeState((byte) 10);
                                return;
                            } else {
                                autoPlay = true;
                            }
                        }
                        table.advanceRound();
                        recordFlopStat();
                        if (table.phase != 6) {
                            table.resetTurn();
                            updateSeatPoses();
                            if (!table.hasBetting()) {
                                autoPlay = true;
                                continue;
                            }
                            table.beginTurn();
                            if (table.currentPlayer().isComputer()) {
                                table.currentPlayer().act();
                                table.endTurn();
                                continue;
                            }
                            previousPlayerAction = player.lastAction;
                            fastForward = false;
                            autoPlay = false;
                            changeState((byte) 7);
                            return;
                        }
                        changeState((byte) 11);
                        SoundPlayer.playSound(1, 15, 1, soundOn ? 100 : 0, 0);
                        return;
                    }
                    changeState((byte) 11);
                    SoundPlayer.playSound(1, 15, 1, soundOn ? 100 : 0, 0);
                    return;
                case 10:
                    table.clear();
                    table.finishRound();
                    table.advanceRound();
                    recordFlopStat();
                    if (table.phase != 6) {
                        if (!table.hasBetting()) {
                            autoPlay = true;
                        }
                        streetAutoPlayed = autoPlay || fastForward;
                        nextState = 3;
                    } else {
                        table.resetTurn();
                        SoundPlayer.playSound(1, 15, 1, soundOn ? 100 : 0, 0);
                        nextState = 11;
                    }
                    if (table.skipping) {
                        changeState(nextState);
                    } else {
                        changeState((byte) 4);
                    }
                    return;
                case 11:
                    if (table.skipping) {
                        table.currentPlayer().setPose(0);
                        playAnimation(0);
                    }
                    changeState((byte) 12);
                    return;
                case 12:
                    elapsed += BaseCanvas.deltaTime;
                    if (BaseCanvas.keyStates[19] < 0
                            || BaseCanvas.keyStates[5] < 0
                            || BaseCanvas.keyStates[11] < 0
                            || elapsed >= 5000) {
                        table.nextMessage();
                        if (table.message == null) {
                            table.clear();
                            table.finishHand();
                            nextState = -1;
                            if (table.skipping) {
                                resolveStep();
                            } else {
                                changeState((byte) 4);
                            }
                        } else {
                            elapsed = 0;
                            redrawBackground = true;
                        }
                    }
                    return;
                case 13:
                case 14:
                    updateResult();
                    return;
                case 15:
                    if (BaseCanvas.keyStates[1] < 0
                            || BaseCanvas.keyStates[8] < 0
                            || BaseCanvas.keyStates[2] < 0
                            || BaseCanvas.keyStates[14] < 0) {
                        yesSelected = !yesSelected;
                        redrawDialog = true;
                        return;
                    } else if (BaseCanvas.keyStates[18] < 0
                            || BaseCanvas.keyStates[5] < 0
                            || BaseCanvas.keyStates[11] < 0) {
                        if (yesSelected) {
                            int minBuyIn = levelTable[gameOptions[6]][4];
                            if (gameOptions[4] == 1) {
                                if (profileRecords[selectedSlot][1] >= minBuyIn) {
                                    locked = true;
                                    redrawBackground = true;
                                    savedLeftLabel = leftSoftLabel;
                                    buyIn = levelTable[gameOptions[6]][4];
                                    BaseCanvas.loadText(currentFile, 1);
                                    restartState(85);
                                    return;
                                } else {
                                    menuState = 2;
                                    setCurrentState(8);
                                    return;
                                }
                            } else {
                                redrawBackground = true;
                                player.chips = 100 * table.bigBlind;
                                player.reset();
                                player.status = 1;
                                table.place(player, 0);
                                table.restart();
                                changeState((byte) 1);
                                return;
                            }
                        }
                        menuState = 2;
                        setLabelIndices(-1, -1);
                        redrawBackground = true;
                        computeStatSummary();
                        setCurrentState(8);
                        return;
                    } else if (BaseCanvas.keyStates[19] < 0) {
                        computeStatSummary();
                        menuState = 2;
                        redrawBackground = true;
                        setLabelIndices(-1, -1);
                        setCurrentState(8);
                        return;
                    } else {
                        return;
                    }
                case 16:
                    if (BaseCanvas.keyStates[5] < 0
                            || BaseCanvas.keyStates[11] < 0
                            || BaseCanvas.keyStates[18] < 0) {
                        changeState((byte) 1);
                        changingTable = true;
                        redrawBackground = true;
                        renderFrame();
                        setCurrentState(12);
                        return;
                    }
                    return;
                case 18:
                    updateControlsScreen();
                    return;
                case 17:
                default:
                    return;
            }
            return;
        }
        updateFrame();
    }

    public final boolean isFinishing() {
        if (playState == 4 && nextState == -1) {
            return true;
        }
        return false;
    }
    byte nextState;
    public static int idleTime;
    public static int controlsScreenTime;

    private void drawPeriodicInfo() throws Exception {
        if (historyCount > 1
                && (historyCount - 1) % 3 == 0
                && table.phase == 1) {
            if ((historyCount - 1) % 6 == 0) {
                drawHistoryGraph();
            } else {
                drawInfoPanel();
            }
        }
    }

    private void renderFrame() throws Exception {
        if (playState >= 7
                && playState <= 9
                && table.currentPlayer().isComputer()) {
            redrawBackground = true;
            redrawDialog = true;
        }
        if (table.needsRedraw()) {
            redrawBackground = true;
            redrawDialog = true;
        }
        if (redrawBackground) {
            redrawDialog = true;
        }
        if (redrawBackground) {
            drawTableScene();
            if (locked || messageShown) {
                if (locked) {
                    return;
                }
                drawPeriodicInfo();
                drawMessage();
            }
            if (!changingTable && !goingHeadsUp) {
                drawChipStacks();
            }
            drawStatusBar();
            if (playState >= 3 && playState <= 11 && table.phase > 1) {
                drawHand(130, 318, cardsShown, cardPeekStep);
            }
            if (tableInfoShown || playState == 2) {
                table.draw(BaseCanvas.graphics);
            }
            drawPeriodicInfo();
        }
        switch (playState) {
            case 1:
                if (introShowing) {
                    animateOpponentIntro(true);
                    drawLabels();
                }
                break;
            case 3:
                if (table.phase > 2 && table.phase < 6) {
                    if (!streetAutoPlayed) {
                        drawRoundTitle();
                    } else if (redrawBackground) {
                        drawRoundTitle();
                    }
                }
                break;
            case 5:
            case 6:
                if (table.phase > 2 && table.phase < 6) {
                    if (redrawBackground) {
                        drawRoundTitle();
                    }
                    drawDealtItems();
                }
                break;
            case 7:
                if (redrawBackground && table.currentPlayer().isComputer()) {
                    if (!stepDone) {
                        if (table.skipping) {
                            updateAnimation(BaseCanvas.deltaTime);
                        }
                        drawBanner(BaseCanvas.deltaTime);
                    }
                }
                break;
            case 8:
                if (redrawBackground && table.currentPlayer().isComputer()) {
                    if (table.skipping) {
                        updateAnimation(BaseCanvas.deltaTime);
                    }
                    drawBanner(BaseCanvas.deltaTime);
                }
                break;
            case 9:
                if (redrawBackground && table.currentPlayer().isComputer()) {
                    if (!stepDone) {
                        if (table.skipping) {
                            updateAnimation(BaseCanvas.deltaTime);
                        }
                        drawBanner(BaseCanvas.deltaTime);
                    }
                }
                if (table.currentPlayer().isComputer()) {
                    if (barHeight >= 0) {
                        barHeight -= 10;
                    } else {
                        stepDone = true;
                    }
                } else {
                    stepDone = true;
                }
                break;
            case 12:
                if (redrawBackground) {
                    effectSprites[3].drawFrame(BaseCanvas.graphics, 9, BaseCanvas.screenWidth() >> 1, 10, 0);
                    drawWrappedString(textFonts[1], 0, table.message, BaseCanvas.screenWidth() >> 1, 10 + (effectSprites[3].getFrameHeight(9) >> 1) - 5, effectSprites[3].getFrameWidth(9) - 10, effectSprites[3].getFrameHeight(9) - 10, 0, 3);
                    table.drawMessage(BaseCanvas.graphics);
                }
                break;
            case 13:
            case 14:
                drawResultScreen();
                break;
            case 15:
                if (!locked) {
                    drawDialog(BaseCanvas.getString(40), BaseCanvas.getString(85), BaseCanvas.getString(86), yesSelected);
                }
                break;
            case 16:
                if (redrawBackground) {
                    BaseCanvas.drawRegion(background, 0, 0, BaseCanvas.screenWidth(), 100, 0, 0, 120, 20);
                    String msg;
                    if (table.getTableCount() > 1) {
                        msg = BaseCanvas.getString(42);
                    } else {
                        msg = BaseCanvas.getString(41);
                    }
                    textFonts[2].setPalette(0);
                    textFonts[2].drawMultilineString(BaseCanvas.graphics, msg, BaseCanvas.screenWidth() >> 1, BaseCanvas.screenHeight() >> 1, 3);
                }
                break;
            case 18:
                if (redrawBackground) {
                    Sprite panel = buttonSprites[9];
                    Sprite font = textFonts[1];
                    int top = BaseCanvas.screenHeight() - background.getHeight() >> 1;
                    int height = background.getHeight();
                    BaseCanvas.drawRegion(background, 0, 0, BaseCanvas.screenWidth(), background.getHeight(), 0, 0, top, 20);
                    BaseCanvas.setColor(16777215);
                    BaseCanvas.drawLine(0, top - 1, BaseCanvas.screenWidth(), top - 1);
                    BaseCanvas.drawLine(0, BaseCanvas.screenHeight() + 180 >> 1, BaseCanvas.screenWidth(), BaseCanvas.screenHeight() + background.getHeight() >> 1);
                    panel.drawFrame(BaseCanvas.graphics, 0, 38, 115, 0);
                    byte[] actions = player.actions;
                    int toCall = table.currentBet - player.roundBet;
                    String callLabel = BaseCanvas.getString(10 + actions[1]);
                    font.drawString(BaseCanvas.graphics, "+$", 66, 115, 3);
                    if (actions[1] == 2) {
                        font.drawString(BaseCanvas.graphics, callLabel, 23, 115, 33);
                        font.drawString(BaseCanvas.graphics, formatCount(toCall), 23, 115, 17);
                    } else {
                        font.drawString(BaseCanvas.graphics, callLabel, 23, 115, 3);
                    }
                    font.drawString(BaseCanvas.graphics, BaseCanvas.getString(15), 38, 91, 3);
                    font.drawString(BaseCanvas.graphics, BaseCanvas.getString(10 + actions[2]), 38, 136, 3);
                    int labelX = panel.getFrameWidth(0) + (panel.getFrameWidth(0) >> 1);
                    int labelY = top + font.getTopPadding();
                    int labelW = BaseCanvas.screenWidth() - labelX;
                    int labelH = height - font.getVerticalPadding();
                    drawString(font, 3, BaseCanvas.getString(3), BaseCanvas.screenWidth(), top, 40);
                    drawWrappedString(font, 0, BaseCanvas.getString(4), labelX, labelY, labelW, labelH, 0, 20);
                }
                break;
            default:
                break;
        }
        if ((redrawBackground || redrawDialog) && (playState > 1 || gameStats[0] > 1)) {
            if (!changingTable && !goingHeadsUp) {
                drawActionPanel();
            }
        }
        if (redrawBackground) {
            if (!changingTable && !goingHeadsUp) {
                drawLabels();
            }
            redrawBackground = false;
        }
    }
    public boolean finished;
    public int boardCardsAtStart;
    public int resultStartTime;
    public int markerX;
    int waitTime;

    // The board cards already on the table when a betting round starts are
    // drawn at once; the next one slides in from the right edge.
    private void prepareBoardCards() {
        this.itemsShown = this.boardCardsAtStart;
        this.slideX = BaseCanvas.screenWidth();
    }

    /** Changes the in-game state (playState). */
    private void changeState(byte s) throws Exception {
        switch (s) {
            case 0x1:
                this.cardsShown = false;
                this.cardPeekStep = 0;
                this.finished = false;
                this.redrawBackground = true;
                this.autoPlay = false;
                this.fastForward = false;
                this.difficulty = 0;
                this.actionType = -1;
                this.introDelay = 2000;
                this.gameStats[0]++;
                this.previousPlayerAction = 6;
                if (this.gameStats[0] <= 1) {
                    setLabelIndices(4, 2);
                }
                this.waitTime = 0;
                this.playState = s;
                return;
            case 0x2:
                this.autoPlay = false;
                this.fastForward = false;
                this.duration = 2000;
                this.streetAutoPlayed = true;
                this.elapsed = 0;
                this.redrawBackground = true;
                this.playState = s;
                return;
            case 0x3:
                this.resultStartTime = currentTime();
                if (!this.streetAutoPlayed) {
                }
                this.stepDone = true;
                if (this.table.phase != 3) {
                    if (this.table.phase == 4) {
                        this.boardCardsAtStart = 3;
                    } else if (this.table.phase == 5) {
                        this.boardCardsAtStart = 4;
                    } else {
                        this.boardCardsAtStart = 0;
                    }
                } else {
                    this.boardCardsAtStart = 0;
                }
                this.tableInfoShown = false;
                this.elapsed = 0;
                this.redrawBackground = true;
                prepareBoardCards();
                if (this.table.phase >= 3) {
                    this.actionType = -1;
                    setLabelIndices(4, -1);
                }
                this.playState = s;
                return;
            case 0x4:
                this.redrawBackground = true;
                if (this.table.cardsDealt > 1 || this.player.isFolded()) {
                    this.actionType = 4;
                    setLabelIndices(4, 2);
                } else {
                    this.actionType = -1;
                    setLabelIndices(4, -1);
                }
                this.playState = s;
                return;
            case 0x5:
                if (this.table.phase == 1) {
                    if (this.table.cardsDealt > 1 || this.player.isFolded()) {
                        this.actionType = 4;
                        setLabelIndices(4, 2);
                    } else {
                        this.actionType = -1;
                        setLabelIndices(4, -1);
                    }
                }
                this.redrawBackground = true;
                this.playState = s;
                return;
            case 0x6:
                this.elapsed = 0;
                if (!this.streetAutoPlayed) {
                }
                this.stepDone = true;
                this.tableInfoShown = false;
                this.redrawBackground = true;
                if (this.table.phase >= 3) {
                    if (this.table.cardsDealt > 1 || this.player.isFolded()) {
                        this.actionType = 4;
                        setLabelIndices(4, 2);
                    } else {
                        this.actionType = -1;
                        setLabelIndices(4, -1);
                    }
                }
                this.playState = s;
                return;
            case 0x7:
                if (this.table.currentPlayer().isComputer()) {
                    if (!this.fastForward) {
                        this.barHeight = 0;
                        this.stepDone = false;
                        this.actionType = 4;
                        setLabelIndices(4, 2);
                    } else {
                        this.stepDone = true;
                    }
                    this.dotCount = randomInt(0, 3);
                    this.duration = 666 * this.dotCount;
                } else {
                    this.barHeight = 0;
                    this.duration = 2000;
                    this.stepDone = false;
                }
                this.redrawBackground = true;
                this.playState = s;
                return;
            case 0x8:
                this.elapsed = 0;
                if (this.table.currentPlayer().isComputer()) {
                    if (!this.fastForward) {
                        this.actionType = 4;
                        setLabelIndices(4, 2);
                    }
                } else {
                    inputIdleTime = 0;
                    setLabelIndices(4, -1);
                }
                this.redrawBackground = true;
                this.playState = s;
                return;
            case 0x9:
                if (this.table.currentPlayer().isComputer()) {
                    if (!this.fastForward) {
                        this.barHeight = 52;
                        this.stepDone = false;
                        this.actionType = 4;
                        setLabelIndices(4, 2);
                    } else {
                        this.stepDone = true;
                    }
                } else {
                    this.barHeight = 52;
                    this.stepDone = false;
                }
                this.redrawBackground = true;
                this.playState = s;
                return;
            case 0xa:
                this.redrawBackground = true;
                if (this.table.phase > 5) {
                    this.actionType = -1;
                    setLabelIndices(4, -1);
                }
                this.playState = s;
                return;
            case 0xb:
                this.tableInfoShown = false;
                this.redrawBackground = true;
                this.actionType = -1;
                setLabelIndices(4, -1);
                this.playState = s;
                return;
            case 0xc:
                this.elapsed = 0;
                this.table.resolveHand();
                if (this.table.phase == 6 && !this.player.isFolded()) {
                    this.gameStats[8] = this.gameStats[8] + 1;
                }
                if (this.player.isWinner()) {
                    if (this.table.phase == 6) {
                        this.gameStats[9] = this.gameStats[9] + 1;
                    }
                    SoundPlayer.playSound(1, 21, 1, this.soundOn ? 100 : 0, 0);
                } else {
                    SoundPlayer.playSound(1, 22, 1, this.soundOn ? 100 : 0, 0);
                }
                this.redrawBackground = true;
                this.actionType = -1;
                setLabelIndices(4, 3);
                this.playState = s;
                return;
            case 0xd:
            case 0xe:
                this.redrawBackground = true;
                this.playState = s;
                startResult();
                this.actionType = -1;
                setLabelIndices(1, -1);
                computeStatSummary();
                return;
            case 0xf:
                this.redrawBackground = true;
                this.redrawDialog = true;
                setLabelIndices(1, 6);
                this.playState = s;
                return;
            case 0x10:
                this.redrawBackground = true;
                this.actionType = -1;
                setLabelIndices(1, -1);
                this.playState = s;
                return;
            case 0x12:
                controlsScreenTime = 0;
                setLabelIndices(-1, -1);
                this.playState = s;
                this.redrawBackground = true;
                this.redrawDialog = true;
                return;
            default:
                return;
        }
    }

    /** Shows the current player's pose for the last action. */
    private void showActionPose() {
        switch (this.table.currentPlayer().lastAction) {
            case 0x0:
            case 0x1:
            case 0x2:
                this.table.currentPlayer().setPose(3);
                if (this.table.versusMode) {
                    playAnimation(3);
                    return;
                }
                return;
            case 0x3:
                this.table.currentPlayer().setPose(2);
                if (this.table.versusMode) {
                    playAnimation(2);
                    return;
                }
                return;
            case 0x4:
                if (this.table.currentPlayer().lastAction != 4 || randomInt(0, 3) >= 2) {
                    this.table.currentPlayer().setPose(4);
                    if (this.table.versusMode) {
                        playAnimation(4);
                        return;
                    }
                    return;
                }
                this.table.currentPlayer().clearFlag(0);
                if (this.table.versusMode) {
                    this.table.currentPlayer().setPose(4);
                    playAnimation(4);
                    return;
                }
                return;
            case 0x5:
                this.table.currentPlayer().setPose(5);
                if (this.table.versusMode) {
                    playAnimation(5);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /** The controls screen: after 2.5 s a key closes it for good. */
    private void updateControlsScreen() throws Exception {
        if (controlsScreenTime >= 2500 && (keyStates[5] > 0 || keyStates[11] > 0 || keyStates[18] < 0)) {
            controlsShown = true;
            packSaveData();
            changeState((byte) 8);
            return;
        }
        controlsScreenTime += deltaTime;
        if (controlsScreenTime >= 2500) {
            this.redrawBackground = true;
            this.redrawDialog = true;
            setLabelIndices(1, -1);
        }
    }

    /** After a hand: the game won or lost, or the next hand. */
    private void resolveStep() throws Exception {
        this.table.tick();
        if (this.player.chips > 0 && this.table.playersLeft < 2) {
            if (this.table.gameType == 1) {
                this.finishPlace = 1;
                if (this.table.mode == 1) {
                    int[] data = stageTable[this.gameOptions[6]];
                    this.winnings = data[7];
                    this.rewardUnlockBits = data[8];
                }
                if (this.table.mode == 2 && this.table.seats[1].chips == 0) {
                    this.winnings = 1;
                }
            }
            changeState((byte) 13);
            SoundPlayer.playSound(0, 1, 1, this.soundOn ? 100 : 0, 0);
        } else if (this.player.chips <= 0) {
            boolean rewarded = false;
            if (this.table.gameType == 1) {
                byte tableCount = this.table.tableCount;
                int playersLeft = this.table.playersLeft;
                if (tableCount == 1) {
                    int playerCount = 0;
                    int pIdx = 0;
                    while (pIdx < 9) {
                        if (this.table.hasPlayer(pIdx)) {
                            playerCount++;
                        }
                        pIdx++;
                    }
                    this.finishPlace = playerCount + 1;
                } else {
                    this.finishPlace = (tableCount * playersLeft) - randomInt(0, tableCount);
                }
                if (this.table.mode == 1) {
                    int[] data = stageTable[this.gameOptions[6]];
                    int paidPlaces = data[6];
                    if (this.finishPlace <= paidPlaces) {
                        this.winnings = data[(7 + ((this.finishPlace - 1) * 2))];
                        this.rewardUnlockBits = data[(7 + ((this.finishPlace - 1) * 2) + 1)];
                        rewarded = true;
                    }
                } else {
                    if (this.table.mode == 2) {
                        this.winnings = 0;
                    }
                    if (this.finishPlace <= 3) {
                        if (this.gameOptions[4] != 2) {
                            rewarded = true;
                        } else if (this.finishPlace == 1) {
                            rewarded = true;
                        }
                    }
                }
                if (rewarded) {
                    changeState((byte) 13);
                    SoundPlayer.playSound(0, 1, 1, this.soundOn ? 100 : 0, 0);
                } else {
                    changeState((byte) 14);
                    SoundPlayer.playSound(0, 2, 1, this.soundOn ? 100 : 0, 0);
                }
            } else {
                int minBuyIn = levelTable[this.gameOptions[6]][4];
                if (this.gameOptions[4] == 1 && this.profileRecords[this.selectedSlot][1] < minBuyIn) {
                    changeState((byte) 14);
                    SoundPlayer.playSound(0, 2, 1, this.soundOn ? 100 : 0, 0);
                } else {
                    this.introShowing = false;
                    this.table.reset();
                    changeState((byte) 15);
                }
            }
        } else {
            this.introShowing = false;
            this.table.reset();
            if (this.table.hasNewPlayers()) {
                changeState((byte) 16);
                return;
            }
            if (this.table.wentHeadsUp()) {
                changeState((byte) 1);
                this.goingHeadsUp = true;
                this.redrawBackground = true;
                renderFrame();
                setCurrentState(12);
                return;
            }
            changeState((byte) 1);
        }
    }
}
