import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas {

	static int keyBuffer, keyModulus;
	static int pointerX, pointerY;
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

	public static final int[][] levelTable = {
			{ 6, 30, 4, 0, 200, 1000, 5, 10 },
			{ 7, 30, 5, 0, 600, 3000, 15, 30 },
			{ 8, 70, 7, 1, 30000, 60000, 150, 300 },
			{ 9, 90, 8, 1, 40000, 80000, 200, 400 },
			{ 10, 100, 8, 1, 60000, 1020000, 300, 600 },
			{ 11, 100, 8, 1, 50000, 2000000, 500, 1000 } };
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
	public static final int[][] stateTable = { { 0, 1, 1, 0 },
			{ 1, 3, 1, 1, 0, 0, 0, 1 }, { 2, 1, 1, 2 }, { 3, 2, 1, 3, 0, 2 },
			{ 4, 1, 1, 4 }, { 5, 2, 0, 3, 0, 4 }, { 6, 2, 1, 5, 0, 5 } };

	int selectedIndex = -1;
	static GloftMIDP midlet;
	static Sprite[] effectSprites, buttonSprites, frames,
			iconSprites, textFonts, bitmaps, alertSprites, characterSprites;

	SoundPlayer soundPlayer;
	public String[] labels;

	public boolean flipped;
	public int phase;
	public Image background;

	public int extraCount;
	public boolean waiting;

	public int[] positions;
	public StringBuffer textBuffer;
	public byte mode;
	public int[] options;
	public int[] limits;

	public int comboCount, elapsedTime, coinCount;
	public byte mode2, lastMode, chargeState, moveDir;
	public int lastKey;
	public Inventory2 player;
	public int anchorY, anchorX;
	public int bestScore, option;
	public Inventory activeCard, arena;
	public byte[] saveData;
	public long startTime;
	public boolean dirty;
	public int comboLevel;
	public byte difficulty;
	public boolean boostActive;
	public String message, caption;
	public boolean dirty2;
	public boolean active;
	public int delay, menuState;
	public boolean exiting, isOver, confirmed, hasExtendedData, forceReload,
			locked, hidden;

	static boolean cheatUnlocked, godMode, noClip;

	static int blinkTimer, inputTimer, inputStep;
	static boolean blinkOn;
	static int inputKey, lastInputKey;

	public boolean autoPlay, ballReturning, forcedFall;
	public byte lastLane;
	public int elapsed, bonus, hitDelta, pointsA, bulletCount, barHeight,
			bannerY, itemTimer;
	public boolean animating2;
	public int[] enemyPositions;
	public int cursorX2, centerX, enemyTimer;
	public boolean headerShown;
	public int hitWindow;
	public boolean animating3, hasMoved;

	public SoundPlayer currentMenu;
	public int comboStreak, bestTimeA, bestTimesA[], bestExtrasA[], limitA;

	public int armorLevel, armorLevels[], armorBonus[];
	public int delta;
	public int flagB;
	public int[] flagsB, colors;
	public int mapWidth, dodgeRate, accuracyPercent, cursorX;
	public int critRate, cursorRow, cursorCol, cursorCol2;

	public int lastKey2, pendingAction, pendingKind;
	public static GameScreen instance;
	public byte[] saveData2;
	public int historyCount, bonusValues[], bannerY2, historyMax;
	public boolean historyFull;
	public static String message2;
	public static boolean animating;
	public static int messageTimer, phaseIndex, phaseTimer;
	public static String phaseTitle;
	public static String phaseSubtitle;
	static boolean hasPendingMessage;
	static String pendingMessage;

	static boolean hasSprite5, blinkFlag;
	static int blinkCount, blinkTimer2, blinkRate;

	int[] rowColors, colColors;
	int deckPos, colCount;

	int gridX, baseY, barY, bgIndex;

	static final short transitionTable[][] = {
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
	static int menuDepth, firstSelectable, animStep, pendingMode;

	int bannerX, bannerY3, bannerWidth, bannerHeight, bannerColor, bannerAlpha,
			bannerSpeed, bannerPhase;
	static int introTimer, outroTimer;

	String dialogLines[];
	int[][] cellGrid;
	int cellRow;
	static int action, menuX, menuY, menuWidth, menuHeight, menuCursor,
			menuCount, menuTimer;
	static boolean menuOpen;
	static int scrollPos, scrollMax;
	int popupX, popupY, popupWidth, popupHeight;
	static boolean soundOn = true;
	static boolean vibrateOn = false;
	int[] slotValues;
	int slotIndex, slotCount;
	SoundPlayer[] soundPlayers;
	short[] glyphWidths;
	static String titleText, subtitleText, footerText;
	static int textIndex;
	static boolean firstRun2;
	static String statusText;
	static String[] textLines;
	static int[] textOffsets = null;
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
				cellGrid[slot][0] |= 0xFFFFFF;
				cellGrid[slot][1] = 10000000;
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

	private static void setLabelIndices(int pointX, int pointY) {
		if (firstRun2) {
			pointY = -1;
		}
		pointerX = pointX;
		pointerY = pointY;
	}

	private void drawLabels() throws Exception {
		// left soft key
		if (pointerX > -1) {
			if (pointerX == 4) {
				buttonSprites[2].drawFrame(BaseCanvas.graphics, 0, 0, BaseCanvas.screenHeight(),
						0, 0, 0);
			} else {
				int top = effectSprites[2].frameHeight(0) >> 1;
				int left = (effectSprites[2].frameWidth(0) >> 1) - 4;

				effectSprites[2].paintFrame(BaseCanvas.graphics, 0, 0, BaseCanvas.screenHeight(), 0);
				drawText(textFonts[1], 0, labels[pointerX], left, BaseCanvas.screenHeight() - top, 3);
			}
		}
		// right soft key
		if (pointerY > -1) {
			if (pointerY == 4) {
				buttonSprites[2].drawFrame(BaseCanvas.graphics, 0, BaseCanvas.screenWidth()
						- buttonSprites[2].frameWidth(0), BaseCanvas.screenHeight(), 0, 0, 0);
			} else {
				int top = effectSprites[2].frameHeight(0) >> 1;
				int left = (effectSprites[2].frameWidth(0) >> 1) - 4;

				effectSprites[2].paintFrame(BaseCanvas.graphics, 0, BaseCanvas.screenWidth(), BaseCanvas.screenHeight(), 1);
				drawText(textFonts[1], 0, labels[pointerY], BaseCanvas.screenWidth() - left,
						BaseCanvas.screenHeight() - top, 3);
			}
		}
	}

	private static void clearScreen() {
		BaseCanvas.setColor(0);
		BaseCanvas.setClip(0, 0, BaseCanvas.screenWidth(), BaseCanvas.screenHeight());
		BaseCanvas.fillRect(0, 0, BaseCanvas.screenWidth(), BaseCanvas.screenHeight());
	}

	final void clearHistory() {
		if (bonusValues == null) {
			bonusValues = new int[60];
		}
		for (int i = 0; i < 60; i++) {
			bonusValues[i] = -1;
		}
		historyCount = 0;
	}

	public final void addHistoryValue(int value) {
		if (historyCount == 60) {
			System.arraycopy(bonusValues, 1, bonusValues, 0, 59);
			historyCount--;
		}
		bonusValues[historyCount] = value;
		historyCount++;
	}

	private void drawHistoryGraph() throws Exception {
		int step = 0;
		drawText(textFonts[1], 0, BaseCanvas.getText(230), 8, 1, 20);
		step = 4 + textFonts[1].lineHeight();
		BaseCanvas.drawRegion(background, 0, 0, 94, 55, 0, 8, step, 20);
		BaseCanvas.setColor(0xffffff);
		BaseCanvas.drawLine(8, step + 55, 102, step + 55);
		drawText(textFonts[1], 0, "0", 8, step + 55 + 1, 17);
		for (int j = 1; j <= 2; j++) {
			int h = j * 94 / 2;
			h += 8;
			BaseCanvas.drawLine(h, step + 55, h, step + 55 - 3);
			drawText(textFonts[1], 0, (new StringBuffer()).append("")
					.append(j * (historyCount - 1 >> 1)).toString(), h, step
					+ 55 + 1, 17);
		}

		BaseCanvas.drawLine(5, step, 8, step);
		BaseCanvas.drawLine(8, step, 8, step + 55);
		if (historyCount == 1)
			return;
		int k = BaseCanvas.toFixed(94) / (historyCount - 1);
		int x1 = -1;
		int y1 = -1;
		int x2 = 0;
		int y2 = 0;
		int max = -1;
		for (int l = 0; l < historyCount; l++)
			if (bonusValues[l] > max)
				max = bonusValues[l];

		BaseCanvas.setColor(0xff0000);
		for (int i1 = 0; i1 < historyCount; i1++) {
			if (bonusValues[i1] == -1)
				break;
			x2 = 8 + BaseCanvas.fromFixed(i1 * k);
			y2 = step + 55 - bonusValues[i1] * 55 / max;
			if (x1 != -1 && y1 != -1 && x2 != -1 && y2 != -1)
				BaseCanvas.drawLine(x1, y1, x2, y2);
			x1 = x2;
			y1 = y2;
		}

	}

	private void drawInfoPanel() throws Exception {
		Sprite sb = textFonts[1];
		int i = sb.lineHeight();
		int j = sb.lineSpacing();
		int k = 0;
		int l = 0;
		if (options[4] == 2)
			l = (i + j) * 3;
		else
			l = (i + j) * 10;
		l++;
		player.sortEntries();
		for (int i1 = 8; i1 >= 0; i1--) {
			int j1 = Inventory2.order[i1];
			if (player.entries[j1] == null)
				break;
			sb.measure((new StringBuffer()).append(player.entries[j1].name).append(" \\")
					.append(3).append(formatCount(player.entries[j1].count))
					.toString());
			if (k < Sprite.textWidth)
				k = Sprite.textWidth;
		}

		char c = '\u00F7';
		String s = BaseCanvas.getText(c);
		sb.measure(s);
		if (k < Sprite.textWidth)
			k = Sprite.textWidth;
		k += j << 1;
		int rows = 0;
		int k1 = 0;
		BaseCanvas.drawRegion(background, 0, 0, k, l, 0, 8 - j, 0, 20);
		BaseCanvas.setColor(0xffffff);
		BaseCanvas.drawRect(8 - j - 1, -1, k, l);
		drawText(sb, 3, s, 8, 0, 20);
		k1 += i + j;
		for (int l1 = 8; l1 >= 0; l1--) {
			int i2 = Inventory2.order[l1];
			if (player.entries[i2] == null)
				break;
			drawText(sb, 0, player.entries[i2].name, 8, k1, 20);
			drawText(sb, 3, formatCount(player.entries[i2].count), 8 + k
					- (j << 1), k1, 24);
			rows++;
			k1 += i + j;
		}

		if (options[4] == 2)
			return;
		for (int j2 = Inventory2.logCount - 1; j2 >= 0; j2--) {
			if (rows >= 9)
				break;
			String s1;
			int j3 = 0;
			if ((j3 = Inventory2.log[j2]) > 11)
				s1 = Inventory2.describe((byte) (j3 >> 8 & 0xff),
						(byte) (j3 & 0xff), (byte) (j3 >> 16 & 0xff));
			else
				s1 = Inventory2.describe((byte) -1, (byte) 0, (byte) j3);
			drawText(sb, 0, s1, 8, k1, 20);
			rows++;
			k1 += i + j;
		}

	}

	private static void drawProgressBar(int value, int max) {
		int x = 0;
		int y = 0;
		int w = 0;
		int h = 0;
		if (!hasSprite5) {
			w = 90;
			h = 3;
		} else {
			w = effectSprites[2].frameWidth(5);
			h = effectSprites[2].frameHeight(5);
		}
		x = BaseCanvas.screenWidth() - w >> 1;
		y = 275;
		if (value < max) {
			BaseCanvas.setColor(0xd1d1d1);
			BaseCanvas.fillRect(x, y, w, h);
			BaseCanvas.setColor(0xffcf03);
			BaseCanvas.fillRect(x, y, (w / max) * value, h);
		} else {
			BaseCanvas.setColor(0xffcf03);
			BaseCanvas.fillRect(x, y, w, h);
		}
		if (hasSprite5) {
			effectSprites[2].paintFrame(BaseCanvas.graphics, 5, x, y, 0);
		}
	}

	private void drawCaption(String title, String text, int from, int to) throws Exception {
		if (dirty2) {
			if (from > 0 && from < to) {
				drawArrow(2, 230, 60, 7, 0xffffff);
			}
			if (from >= 0 && from < to - 1) {
				drawArrow(3, 230, 296, 7, 0xffffff);
			}
			int offset = from * 16;

			drawMessage(title);
			drawTextBox(textFonts[1], 0, text, 10, 60, 220, 260
					- effectSprites[2].frameHeight(0), offset, 16, 20);
		}
	}

	private void drawWrappedText(String text, int left, int top, int w, int h, int lh, int page) throws Exception {
		Sprite font = textFonts[1];
		int anchorY = (top + (h >> 1));
		int align = 3;

		glyphWidths = font.wrapText(text, w);
		if (glyphWidths[0] > page) {
			lh *= page;
			anchorY += (h / page);
		}

		drawTextBox(font, 0, text, (left + (w >> 1)), anchorY, w, h, lh, page, align);
	}

	private void drawPlayerOverlay() throws Exception {
		if (!player.versusMode) {
			paintBack();
		} else {
			Sprite spr1 = frames[10];
			Sprite spr2 = frames[11];
			spr1.drawFrame(BaseCanvas.graphics, 0, BaseCanvas.screenWidth() / 2, 0, 0, 0, 0);
			spr2.drawFrame(BaseCanvas.graphics, 0, (BaseCanvas.screenWidth()) / 2, BaseCanvas.screenHeight() - spr2.frameHeight(0), 0, 0, 0);
		}

		if (mode2 != 6 && mode2 != 5 && !player.overlayHidden && player.state >= 3 && player.state <= 6)
			player.paintOverlay(BaseCanvas.graphics);
		player.paint(BaseCanvas.graphics);
	}

	private void drawStatusBar() throws Exception {
		if (mode2 == 12) {
			return;
		}
		if (blinkFlag && mode2 <= 5 && player.state <= 2) {
			int anchor = blinkTick(500) ? 0 : 3;
			drawText(textFonts[1], anchor, BaseCanvas.getText(250), 240, 5, 10);
		} else {
			drawText(textFonts[1], 0, formatMessage(23), 240, 5, 10);
		}
	}

	private void drawInventoryCounts() throws Exception {
		Sprite font = textFonts[1];
		if (activeCard.total() > 0) {
			drawRating(0, 200, 280);
			drawText(font, 0, formatCount(activeCard.total()), 200, 280, 17);
		}
		if (player.state >= 1 && player.state <= 5 && mode2 != 12 && mode2 != 4 && activeCard.pending > 0 && !isSlotEmpty(0)) {
			drawRating(7, 120, 265);
			drawText(font, 0, formatCount(activeCard.pending), 120, 265, 17);
		}
		if (player.versusMode) {
			if (arena.total() > 0) {
				drawRating(14, 200, 198);
				drawText(font, 0, formatCount(arena.total()), 200, 198, 17);
			}
			if (player.state >= 1 && player.state <= 5 && mode2 != 12 && mode2 != 4 && arena.pending > 0 && !isSlotEmpty(14)) {
				drawRating(21, 120, 198);
				drawText(font, 0, formatCount(arena.pending), 120, 198, 17);
			}
		}
	}

	private boolean isSlotEmpty(int slot) {
		int total = 0;
		for (int i = (7 + slot) - 1; i > slot - 1; i--) {
			int value = saveData[7 + i];
			total += value;
		}
		return total == 0;
	}

	private void clearSlots(int slot) {
		for (int i = (7 + slot) - 1; i > slot - 1; i--) {
			saveData[7 + i] = 0;
		}
	}

	public final void addToSlots(int slot, int amount) {
		if (amount == 0) {
			clearSlots(slot);
			return;
		}
		int i = (7 + slot) - 1;
		while (i > slot - 1) {
			int level = 7 + i;
			int part = amount / Digits.units[i - slot];
			if (saveData[i] < part) {
				part -= part - saveData[i];
			}
			saveData[level] += (byte) part;
			amount -= part * Digits.units[i - slot];
			i--;
		}
		if (amount > 0) {
			adjustLevels(slot + 7, amount, 1);
		}
	}
}
