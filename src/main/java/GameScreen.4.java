import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas {

	static int sharedCounter;

	public static final int[][] stageTable = {
					{ 0, 1, 1, 0 },
					{ 1, 3, 1, 1, 0, 0, 0, 1 },
					{ 2, 1, 1, 2 },
					{ 3, 2, 1, 3, 0, 2 },
					{ 4, 1, 1, 4 },
					{ 5, 2, 0, 3, 0, 4 },
					{ 6, 2, 1, 5, 0, 5 }
	};

	// Sprites
	static Sprite[] effectSprites, buttonSprites, panelSprites, textFonts, bitmaps, alertSprites, characterSprites;
	SoundPlayer soundPlayer;

	public String[] labels;
	public boolean highlightOn;
	public int phase;

	public Image   background;
	public int     scrollY;
	public boolean waiting;

	public int[]         positions;
	public StringBuffer  textBuffer;
	public byte          mode;

	public int[] options;

	public int     comboCount;
	public int     screenId;
	public byte    moveDir;
	public int     lastKey;
	public Inventory2 player;
	public int     anchorY;
	public int     anchorX;

	public int  bestScore;
	public int  option;
	public Inventory activeCard;
	public Inventory arena;

	public byte[] saveData;

	public long startTime;
	public boolean dirty;
	public byte    difficulty;
	public String  caption;
	public boolean dirty2;
	public boolean active;
	public int     delay;
	public int     menuState;
	public boolean exiting;
	public boolean locked;

	static boolean godMode;

	public int elapsed;
	public int pointsA;
	public int bulletCount;
	public int barHeight;
	public int bannerY;
	public boolean animating2;
	public int[] bestTimesA;
	public int     limitA;
	public int[] armorBonus;
	public int delta;

	public int[] colors;
	public byte[] saveData2;
	static int blinkTimer2, cursorAnchorY;

	// Screen stack navigation
	int[] menuIndexes;
	int[] menuStack;

	int stackDepth;

	int selectedIndex, optionCount, baseY, markerY, bgIndex;

	static int unlockMask;
	int selectedSlot;
	static int selectedOption;

	// Cursor glide between option rows
	static boolean redrawNeeded;
	static int cursorTargetY, cursorY;

	int savedX, savedY;

	short[] glyphWidths;

	static int langIndex;

	// Resource group of the selected language
	static String soundKey;
	String[] frameSuffixes = { "/FR" };

	private void loadStep(int step) throws Exception {
		switch (step) {
		case 9:
			if (menuState > 0 && !SoundPlayer.isPlaying(0))
				SoundPlayer.play(0, 0, 1, highlightOn ? 100 : 0, 0);
			this.initStack();
			this.restartState(0);
			if (this.menuState < 2 || this.menuState == 4) {
				if (this.menuState == 4 && this.options[5] == 0) {
					if (this.options[4] == 1)
						this.loadPayouts();
					this.saveData2[367] = 0;
					this.packSaveData();
				}
				this.option = 0;
			} else {
				if (this.options[4] == 1) {
					if (this.anchorX > 0 && this.options[5] == 1 && this.options[6] == levelLayouts.length - 1) {
						BaseCanvas.openGroup("/5");
						panelSprites[6] = new Sprite();
						panelSprites[6].loadData(BaseCanvas.readBytes(6), 0);
						BaseCanvas.closeGroup();
						panelSprites[6].setFrame(0, 0, -1, -1);
						panelSprites[6].commit();
						unlockMask |= 1 << ((8 + stageTable.length) - 1);
						this.restartState(89);
					} else {
						if (this.options[5] == 0) {
							this.loadPayouts();
							this.saveData2[367] = 0;
							this.packSaveData();
						}
						this.startState(39);
					}
				} else if (this.options[4] == 0) {
					this.startState(1);
				} else if (this.anchorX == 0) {
					this.startState(3);
				} else if (this.comboCount < 7) {
					this.comboCount++;
					this.restartState(39);
				} else {
					BaseCanvas.openGroup("/5");
					panelSprites[6] = new Sprite();
					panelSprites[6].loadData(BaseCanvas.readBytes(6), 0);
					BaseCanvas.closeGroup();
					panelSprites[6].setFrame(0, 0, -1, -1);
					panelSprites[6].commit();
					this.saveData2[367] = 0;
					this.packSaveData();
					this.restartState(89);
				}
			}
			this.resetBlink();
			this.locked = false;
			this.dirty2 = true;
			this.initCells();
			break;
		case 8:
			SoundPlayer.load("/3", 0);
			SoundPlayer.load("/3", 12);
			break;
		case 7:
			panelSprites[1].setFrame(0, 0, -1, -1);
			panelSprites[0].setFrame(0, 0, -1, -1);
			panelSprites[0].commit();
			panelSprites[2].setFrame(0, 0, -1, -1);
			panelSprites[2].commit();
			textFonts[2].setFrame(2, 0, -1, -1);
			clearPanels();
			break;
		case 4:
			BaseCanvas.openGroup("/5");
			panelSprites[0] = new Sprite();
			panelSprites[0].loadData(BaseCanvas.readBytes(0), 0);
			panelSprites[1] = new Sprite();
			panelSprites[1].loadData(BaseCanvas.readBytes(1), 0);
			panelSprites[2] = new Sprite();
			panelSprites[2].loadData(BaseCanvas.readBytes(2), 0);
			panelSprites[3] = new Sprite();
			panelSprites[3].loadData(BaseCanvas.readBytes(3), 0);
			panelSprites[4] = new Sprite();
			panelSprites[4].loadData(BaseCanvas.readBytes(4), 0);
			panelSprites[5] = new Sprite();
			panelSprites[5].loadData(BaseCanvas.readBytes(5), 0);
			BaseCanvas.closeGroup();
			this.resetSaveSlots();
			break;
		case 3:
			BaseCanvas.openGroup("/2");
			byte[] tmp1 = (byte[]) BaseCanvas.readObject(5);
			textFonts[2].loadData(tmp1);
			textFonts[2].setStep(textFonts[2].spacing() / 6);
			BaseCanvas.closeGroup();
			break;
		case 2:
			textFonts[2].setFrame(0, 1, -1, -1);
			textFonts[2].setFrame(1, 1, -1, -1);
			textFonts[2].setFrame(2, 1, -1, -1);
			textFonts[2].commit();
			break;
		case 1:
			textFonts[2] = null;
			BaseCanvas.openGroup("/2");
			textFonts[2] = new Sprite();
			textFonts[2].loadData(BaseCanvas.readBytes(2), 0);
			BaseCanvas.closeGroup();

			break;
		case 0:
			if (this.menuState >= 2)
				this.unload(true);
			BaseCanvas.openGroup(soundKey, 1);

		default:
		}
	}

	static void refreshLayer(Sprite sp, int i) {
		if (i == -1) {
			for (int j = 0; j < sp.rowCount; j++) {
				refreshLayer(sp, j);
			}
		} else {
			for (int k = 0; k < sp.columnCount; k++)
				sp.refreshCell(i, k);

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
			BaseCanvas.openGroup("/12");
			Inventory.slotData = (int[][]) BaseCanvas.readObject(0);
			Inventory2.slotBits = (byte[][]) BaseCanvas.readObject(1);
			BaseCanvas.readObject(2);
			Inventory2.costs = (int[]) BaseCanvas.readObject(3);
			Inventory2.flags = (byte[]) BaseCanvas.readObject(4);
			Inventory2.levels = (byte[]) BaseCanvas.readObject(5);
			Inventory2.weights = (byte[]) BaseCanvas.readObject(6);
			Inventory2.tiers = (byte[]) BaseCanvas.readObject(7);
			Inventory2.names = (byte[]) BaseCanvas.readObject(8);
			Inventory2.ranks = (byte[]) BaseCanvas.readObject(9);
			BaseCanvas.closeGroup();
			this.initItemTables();
			break;
		case 6:
			SoundPlayer.load("/3", 17);
			SoundPlayer.load("/3", 18);
			SoundPlayer.load("/3", 19);
			break;
		case 4:
			BaseCanvas.openGroup("/2");
			byte[] tmpLocal = (byte[]) BaseCanvas.readObject(4);
			textFonts[1].loadData(tmpLocal);
			BaseCanvas.closeGroup();
			break;
		case 3:
			textFonts[1].setFrame(0, 1, -1, -1);
			textFonts[1].setFrame(0, 1, -1, -1);
			textFonts[1].setFrame(0, 1, -1, -1);
			textFonts[1].setFrame(3, 1, -1, -1);
			textFonts[1].commit();
			break;
		case 2:
			BaseCanvas.openGroup("/2");
			textFonts[1] = new Sprite();
			textFonts[1].loadData(BaseCanvas.readBytes(1), 0);
			BaseCanvas.closeGroup();
			break;
		case 1:
			effectSprites[1].setFrame(0, 0, -1, -1);
			effectSprites[1].setFrame(1, 0, -1, -1);
			effectSprites[1].commit();
			effectSprites[2].setFrame(0, 0, -1, -1);
			effectSprites[2].commit();
			effectSprites[3].setFrame(0, 0, -1, -1);
			effectSprites[3].commit();
			break;
		case 0:
			BaseCanvas.openGroup("/4");
			effectSprites[1] = new Sprite();
			effectSprites[1].loadData(BaseCanvas.readBytes(1), 0);
			effectSprites[2] = new Sprite();
			effectSprites[2].loadData(BaseCanvas.readBytes(2), 0);
			effectSprites[3] = new Sprite();
			effectSprites[3].loadData(BaseCanvas.readBytes(3), 0);
			BaseCanvas.closeGroup();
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

	private void restartState(int i) {
		this.stackDepth = 0;
		this.pushState(i);
	}

	private void onStateEnter() throws Exception {
		this.scrollY = 0;
		switch (this.screenId) {
		default:
			return;

		case -1:
		case 0:
		case 15:
		case 16:
		case 19:
		case 40:
			this.active = true;
			this.waiting = false;
			return;

		case 17:
			setLabelIndices(this.savedX, this.savedY);
			this.locked = false;
			this.dirty2 = true;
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
			this.limitA = this.statValue(3);
			this.delta = Math.abs(this.statValue(4));
			if (this.limitA < 0)
				this.limitA = 0;
			if (this.delta < 0)
				this.delta = 0;
			return;

		case 21:
			this.stackDepth--;
			if (this.textBuffer.length() > 0) {
				this.saveSlotName(this.selectedSlot, this.textBuffer.toString(), this.mode);
				this.pushState(39);
				return;
			}
			this.showNotice(BaseCanvas.text(262), false);
			this.textBuffer = new StringBuffer();
			this.mode = 0;
			this.pushState(70);
			this.dirty2 = true;
			return;

		case 20:
			this.caption = "";
			for (int i = 0; i < 10; i++) {
				this.caption = (new StringBuffer()).append(this.caption)
						.append(BaseCanvas.text(116 + i)).append("\n\n").append(
								BaseCanvas.text(126 + i)).append("\n\n")
						.toString();
			}

			textFonts[2].setTextWrapped(this.caption, 220);
			setDisplay(3, 115, 3);
			setLabelIndices(transitionTable[this.menuStack[this.stackDepth]][4],
					transitionTable[this.menuStack[this.stackDepth]][5]);
			this.dirty2 = true;
			return;

		case 2:
			BaseCanvas.openGroup(soundKey, 3);
			this.caption = "";
			for (int i2 = 0; i2 < 12; i2++) {
				this.caption = (new StringBuffer()).append(this.caption)
						.append(BaseCanvas.text(1 + i2)).append(
								"\n\n").toString();
			}

			textFonts[1].setTextWrapped(this.caption, 220);
			setDisplay(5, 0, 5);
			this.scrollY = 0;
			setLabelIndices(transitionTable[this.menuStack[this.stackDepth]][4],
					transitionTable[this.menuStack[this.stackDepth]][5]);
			this.dirty2 = true;
			return;

		case 3:
			this.caption = "";
			for (int i3 = 0; i3 < 7; i3++) {
				this.caption = (new StringBuffer()).append(this.caption)
						.append(this.formatMessage(144 + i3)).append("\n\n")
						.toString();
			}

			textFonts[1].setTextWrapped(this.caption, 220);
			this.animating2 = false;
			this.barHeight = 0;
			this.pointsA = 240;
			this.elapsed = 0;
			setLabelIndices(transitionTable[this.menuStack[this.stackDepth]][4],
					transitionTable[this.menuStack[this.stackDepth]][5]);
			this.dirty2 = true;
			SoundPlayer.stopAll();
			return;

			case 10:
			case 11:
			case 12:
				this.selectedSlot = this.screenId - 10;
				if (this.optionLabel(this.screenId - 10).length() == 0) {
					this.textBuffer = new StringBuffer();
					this.mode = 0;
					this.pushState(70);
					return;
				}
				this.pushState(39);
		}
	}

	private void advanceState(int i) throws Exception {
		if (transitionTable[this.menuStack[this.stackDepth]][0] == 2
				|| (BaseCanvas.gameMode == 0x10) && i == 0x4d)
			BaseCanvas.openGroup(soundKey, 1);
		this.stackDepth++;
		this.pushState(i);

		if (this.optionCount == 0) {
			this.onStateEnter();
			return;
		}
		if (this.locked && this.screenId == 18)
			BaseCanvas.openGroup(soundKey, 1);
	}

	// Moves the selection past entries that are hidden or not selectable.
	private void skipHidden() {
		this.selectedIndex = 0;
		this.scrollY = 0;
		for (; this.optionCount > this.selectedIndex
				&& (transitionTable[transitionTable[this.menuStack[this.stackDepth]][6 + this.selectedIndex]][1] == -1
						|| transitionTable[transitionTable[this.menuStack[this.stackDepth]][6 + this.selectedIndex]][3] == 2
						|| transitionTable[transitionTable[this.menuStack[this.stackDepth]][6 + this.selectedIndex]][3] == 7 || transitionTable[transitionTable[this.menuStack[this.stackDepth]][6 + this.selectedIndex]][3] == 3); this.selectedIndex++) {
		}
	}

	private void enterState(int i) {
		BaseCanvas.clearLayers();
		blinkTimer2 = 0;
		int lineHeight = textFonts[2].lineHeight();
		if (BaseCanvas.gameMode == 9 && this.screenId == 4)
			SoundPlayer.play(0, 0, 1, highlightOn ? 100 : 0, 0);
		this.screenId = transitionTable[i][0];
		redrawNeeded = false;
		if (this.screenId == 0)
			this.bgIndex = 0;
		else if (this.screenId == 6)
			this.bgIndex = 1;
		else if (this.screenId == 7)
			this.bgIndex = 2;
		this.optionCount = transitionTable[this.menuStack[this.stackDepth]].length - 6;
		this.skipHidden();
		this.baseY = lineHeight << 1;
		if (this.optionCount > 0
				&& this.selectedIndex < this.optionCount
				&& transitionTable[transitionTable[this.menuStack[this.stackDepth]][6 + this.selectedIndex]][3] == 6) {
			if (this.textBuffer.length() > 0)
				setLabelIndices(7, transitionTable[this.menuStack[this.stackDepth]][5]);
			else
				setLabelIndices(-1, transitionTable[this.menuStack[this.stackDepth]][5]);
		} else
			setLabelIndices(transitionTable[this.menuStack[this.stackDepth]][4],
					transitionTable[this.menuStack[this.stackDepth]][5]);
		if (this.screenId == 4)
			this.initMenuCursor();
		else if (this.screenId == 31) {
			this.optionCount = countUnlocked(options[0]);
			this.selectedIndex = 0;
		}
		if (i == 0)
			this.option = 0;
	}

	private void pushState(int i) {
		this.menuStack[this.stackDepth] = i;
		this.menuIndexes[this.stackDepth] = 0;
		this.markerY = -1;
		this.enterState(i);
	}

	private void renderState() throws Exception {

		int lineHeight = textFonts[2].lineHeight();
		int spacing = textFonts[2].spacing();
		if (this.dirty2) {
			this.updateLayers();
			drawPrompt();
			drawLabels();
			if (this.screenId == 39 || this.screenId == 33) {
				int[] box = new int[4];
				panelSprites[6].draw(BaseCanvas.buffer, 0, BaseCanvas.screenWidth() >> 1,
						BaseCanvas.screenHeight() >> 1, 0);
				panelSprites[6].locate(box, 0, BaseCanvas.screenWidth() >> 1,
						BaseCanvas.screenHeight() >> 1, 0);
				int textY = box[3] + 1;
				String s;
				if (this.screenId == 39)
					s = BaseCanvas.text(213);
				else
					s = BaseCanvas.text(215);
				drawText(textFonts[1], 0, s, BaseCanvas.screenWidth() >> 1,
						textY, BaseCanvas.screenWidth(), BaseCanvas.screenHeight() >> 1, 0, 17);
				return;
			}
			int y = this.baseY;
			for (int index = 0; index < this.optionCount; index++) {
				short itemId = transitionTable[this.menuStack[this.stackDepth]][6 + index];
				int selected = 0;
				if (this.selectedIndex == index)
					selected = 1;
				switch (transitionTable[itemId][3]) {
				case 5:
					this.drawPair(itemId, y, selected);
					break;
				case 7:
					this.drawItem(itemId, y);
					break;
				case 3:
					y += this.measureBlock(itemId, y);
					if (this.screenId == 8 || this.screenId == 41 || this.screenId == 13)
						y = 245;
					break;
				case 8:
					drawChoice(itemId, y, selected);
					break;
				case 6:
					drawSelection(y, selected);
					break;
				case 1:
					drawRow(itemId, y, selected);
					break;

				default:
					// entries of kind 5 are left out unless extra items are shown
					if (!(!GameSettings.showExtraItems && transitionTable[itemId][0] == 5)) {
						drawOptionItem(itemId, y, selected);
						if (transitionTable[itemId][0] == 5) {
							markerY = y;
						}
					}
					if ((!GameSettings.showExtraItems && transitionTable[itemId][0] == 5)) {
						y -= (lineHeight + spacing);
					}
				}
				y += lineHeight + spacing;
			}

		} else if (this.optionCount > 0 && this.selectedIndex < this.optionCount) {
			short itemId = transitionTable[this.menuStack[this.stackDepth]][6 + this.selectedIndex];
			if (transitionTable[itemId][3] == 6)
				this.drawSelection((this.baseY + (lineHeight + spacing) * this.selectedIndex), 1);
		}
		if (this.optionCount > 0 && this.selectedIndex < this.optionCount) {
			this.drawPrompt2();
		}
	}

	/**
	 * Loads the UI label strings for the selected language.
	 */
	private void loadLabels() throws Exception {
		soundKey = frameSuffixes[langIndex];
		BaseCanvas.openGroup(soundKey, 0);
		for (int i = 0; i < 9; i++)
			labels[i] = BaseCanvas.text(0 + i);
		BaseCanvas.openGroup(soundKey, 1);
	}

	/** Switches to the selected language and reloads the labels. */
	private void selectLanguage() throws Exception {
		langIndex = this.selectedIndex;
		this.loadLabels();
	}

	private void drawPrompt() throws Exception {
		if (transitionTable[menuStack[stackDepth]][2] > 0) {
			drawMessage(BaseCanvas.text(transitionTable[menuStack[stackDepth]][2]));
		}
	}

	private void drawItem(int itemIndex, int y) throws Exception {
		int itemHeight = 0;
		if (transitionTable[itemIndex][1] == -1)
			return;
		itemHeight = textFonts[1].lineHeight();
		String str;
		if (transitionTable[itemIndex][1] == -2) {
			str = itemName(itemIndex);
		} else {
			str = BaseCanvas.text(transitionTable[itemIndex][1]);
		}
		drawRule(y + itemHeight);
		drawText(textFonts[1], 3, str, BaseCanvas.screenWidth()
				- (BaseCanvas.screenWidth() >> 5), y, BaseCanvas.screenWidth(), BaseCanvas.screenHeight(), 0, 24);

	}

	private void drawChoice(int itemIndex, int y, int selected) throws Exception {
		if (transitionTable[itemIndex][1] == -1)
			return;
		String s = null;
		int lineHeight = textFonts[1].lineHeight();
		if (transitionTable[itemIndex][1] == -2) {
			s = this.itemName(itemIndex);
		} else {
			s = BaseCanvas.text(transitionTable[itemIndex][1]);
		}
		drawRule(y + lineHeight);
		if (selected == 1) {
			selected = 3;
			moveCursor(y);
		}
		drawText(textFonts[1], selected, s, BaseCanvas.screenWidth() >> 1, y, 17);
		return;
	}

	private void drawOptionItem(int itemIndex, int y, int selected)
			throws Exception {
		if (transitionTable[itemIndex][1] == -1)
			return;
		String str;
		if (transitionTable[itemIndex][1] == -2)
			str = itemName(itemIndex);
		else
			str = BaseCanvas.text(transitionTable[itemIndex][1]);
		boolean flag = false;
		if (transitionTable[itemIndex][1] == 7)
			flag = true;
		drawOptionText(str, y, selected, flag);
	}

	private void drawOptionText(String s, int y, int selected,
			boolean alternateStyle) throws Exception {
		textFonts[2].setText(s);
		if (selected == 1)
			moveCursor(y);
		if (alternateStyle)
			selected = 2;
		drawText(textFonts[2], selected, s,
				BaseCanvas.screenWidth() >> 1, y, 17);
	}

	private void drawRow(int itemIndex, int y, int selected)
			throws Exception {
		if (transitionTable[itemIndex][1] == -1)
			return;
		int lineHeight = textFonts[2].lineHeight();
		int spacing = textFonts[2].spacing();
		String labelStr, valueStr = "";
		if (transitionTable[itemIndex][1] == -2) {
			labelStr = itemName(itemIndex);
		} else {
			labelStr = BaseCanvas.text(transitionTable[itemIndex][1]);
		}
		textFonts[2].setText(labelStr);
		switch (transitionTable[itemIndex][1]) {
		case -2:
			valueStr = itemDetail(itemIndex);
			break;
		case 75:
			valueStr = (new StringBuffer()).append(" <").append(
					(highlightOn) ? BaseCanvas.text(79) : BaseCanvas.text(80))
					.append(">").toString();
			break;

		case 157:
			valueStr = (new StringBuffer()).append(" <").append(
					(mode == 0) ? BaseCanvas.text(0x9e) : BaseCanvas.text(0x9f))
					.append(">").toString();
			break;
		case 25:
			valueStr = (new StringBuffer()).append(" <").append(
					(highlightOn) ? BaseCanvas.text(28) : BaseCanvas.text(29))
					.append(">").toString();
			break;
		case 0xA1: {
			valueStr = (new StringBuffer()).append(" <")
					.append(BaseCanvas.text(0xA8 + options[5]))
					.append(">").toString();
			break;
		}
		case 0xA2:
			valueStr = (new StringBuffer()).append(" <")
					.append(BaseCanvas.text(0xAA + options[1]))
					.append(">").toString();
			break;

		}
		if (labelStr != "") {
			drawRule(y + (lineHeight >> 1) + spacing);
			if (BaseCanvas.gameMode == 0x10) {
				drawText(textFonts[2], selected, labelStr, BaseCanvas.screenWidth() - spacing >> 1, y,
						24);
				drawText(textFonts[1], 3, valueStr, BaseCanvas.screenWidth() + spacing >> 1, y
						+ (lineHeight >> 1) + spacing, 36);
			} else {
				drawText(textFonts[2], selected, labelStr, BaseCanvas.screenWidth() >> 4, y,
						20);
				drawText(textFonts[1], 3, valueStr, BaseCanvas.screenWidth()
						- (BaseCanvas.screenWidth() >> 4), y + (lineHeight >> 1) + spacing, 40);
			}
		} else {
			if (selected == 1) {
				moveCursor(y);
			}
			drawText(textFonts[2], selected, valueStr, BaseCanvas.screenWidth() >> 1, y,
					17);
		}
	}

	private int measureBlock(int itemIndex, int y) throws Exception {
		int blockHeight = 0, lineHeight = textFonts[1].lineHeight();
		int spacing = textFonts[1].spacing();
		String s;
		if (transitionTable[itemIndex][1] == -2) {
			s = itemName(itemIndex);
		} else {
			s = BaseCanvas.text(transitionTable[itemIndex][1]);
		}
		drawText(textFonts[1], 0, s, BaseCanvas.screenWidth() >> 1, y,
				BaseCanvas.screenWidth(), (BaseCanvas.screenHeight() - y), 0, 17);
		if ((glyphWidths != null)) {
			blockHeight = (lineHeight + spacing) * (glyphWidths[0] - 1);
		}
		return blockHeight;
	}

	/**
	 * Draws the text-entry box with the typed text and, when selected, a
	 * marker after it.
	 */
	private void drawSelection(int y, int selected) throws Exception {

		int textY = 0;
		int lineHeight = textFonts[1].lineHeight();
		int spacing = textFonts[1].spacing();
		if (selected == 1)
			moveCursor(y);
		setColor(0);
		fillRect((BaseCanvas.screenWidth() - 150) >> 1, y, 150, lineHeight + spacing + 1);
		setColor(16777215);

		drawRect((BaseCanvas.screenWidth() - 150) >> 1, y - 1, 150, lineHeight + spacing + 1);
		textY = y + (spacing >> 1);
		drawText(textFonts[1], 0, textBuffer.toString(), BaseCanvas.screenWidth() >> 1, textY, 17);
		textFonts[1].setText(textBuffer.toString());
		if (selected == 1) {
			int markerX = (BaseCanvas.screenWidth() + Sprite.lastTextWidth()) >> 1;
			drawMarker(markerX + 2, textY, textFonts[1].lineHeight());
		}
	}

	/**
	 * Draw a toggle item with arrow pointers on both ends.
	 */
	private void drawPair(int i, int j, int k) throws Exception {
		drawOptionItem(i, j, k);
		drawArrow(0, ((BaseCanvas.screenWidth() - Sprite.lastTextWidth()) >> 1) - 7,
				j
				+ (textFonts[2].spacing() >> 2), 7, 16777215);
		drawArrow(1, (BaseCanvas.screenWidth() + Sprite.lastTextWidth() + 7) >> 1,
				j
				+ (textFonts[2].spacing() >> 2), 7, 16777215);
	}

	private static void drawRule(int y) {
		setColor(0);
		fillRect(0, y - 4, BaseCanvas.screenWidth(), 4);
		y -= 6;
		fillRect(0, y, BaseCanvas.screenWidth(), 1);
	}

	private static void drawHeader() throws Exception {
		panelSprites[1].draw(BaseCanvas.buffer, 0, BaseCanvas.screenWidth() >> 1, 0, 0);
		panelSprites[1].draw(BaseCanvas.buffer, 1, BaseCanvas.screenWidth() >> 1,
				BaseCanvas.screenHeight() >> 1, 0);
	}

	private static void drawLabel(String s, int y) {
		textFonts[1].drawTextBlock(BaseCanvas.buffer, s, Sprite.bounds, BaseCanvas
				.screenWidth() >> 1, y, 0, Sprite.bounds.length, 0x11);
	}

	private static void drawFooter() throws Exception {
		int i = panelSprites[0].rowHeight(0);
		int j = BaseCanvas.screenHeight() - i;
		panelSprites[0].draw(BaseCanvas.buffer, 0, BaseCanvas.screenWidth() >> 1, 0, 0);
		setColor(0);
		fillRect(0, i, BaseCanvas.screenWidth(), j);
		setColor(0xffffff);
		drawLine(0, i - 1, BaseCanvas.screenWidth(), i - 1);
	}

	private static void drawBanner() throws Exception {
		panelSprites[0].draw(BaseCanvas.buffer, 1, BaseCanvas.screenWidth() >> 1, 0, 0);
		panelSprites[0].draw(BaseCanvas.buffer, 2, BaseCanvas.screenWidth() >> 1,
				BaseCanvas.screenHeight(), 0);
	}

	// Draws the selection cursor, gliding it halfway to the target row each call while redrawNeeded is set.
	private static void moveCursor(int y) throws Exception {
		int i = textFonts[2].lineHeight();
		int j = textFonts[2].spacing();
		cursorAnchorY = y;
		if (!redrawNeeded) {
			cursorY = y + (i - j >> 1);
		} else {
			cursorTargetY = y + (i - j >> 1);
			j = (cursorTargetY - cursorY) >> 1;
			if (j == 0) {
				redrawNeeded = false;
				cursorY = cursorTargetY;
			} else {
				cursorY += j;
			}
		}
		effectSprites[2].draw(BaseCanvas.buffer, 1, (BaseCanvas.screenWidth() >> 1),
				cursorY, 0);
	}

	private void updateLayers() throws Exception {

		if (BaseCanvas.gameMode == 16) {

			this.drawPlayerOverlay();
			if (((this.screenId != 40) && (this.screenId != 19)) && (this.screenId != -1)) {
				this.drawBackground();
			}

		} else if (panelSprites[1] != null) {
			if (this.bgIndex != panelSprites[1].activeLayer()) {
				refreshLayer(panelSprites[1], panelSprites[1].activeLayer());
				panelSprites[1].setFrame(this.bgIndex, 0, -1, -1);
				panelSprites[1].setActiveLayer(this.bgIndex);
			}
			drawHeader();
		}
	}

	private void drawMessage(String s) throws Exception {

		if (this.menuStack != null && this.menuStack[this.stackDepth] == 70)
			textFonts[2].setText((new StringBuffer()).append(s).append(" ").toString());
		else
			textFonts[2].setText(s);
		int maxSize = Sprite.maxWidth;
		int rowHeight = effectSprites[2].rowHeight(3);
		int gap = textFonts[2].spacing() << 1;
		int textHeight = textFonts[2].textHeight() >> 1;
		setColor(0); // black
		effectSprites[2].draw(BaseCanvas.buffer, 3, 0, textHeight, 0);
		effectSprites[2].draw(BaseCanvas.buffer, 3, BaseCanvas.screenWidth() + maxSize >> 1, textHeight, 0);
		drawLine(0, textHeight - 1, BaseCanvas.screenWidth(), textHeight - 1);
		drawLine(0, textHeight - 2, BaseCanvas.screenWidth(), textHeight - 2);
		drawLine(0, textHeight + rowHeight, BaseCanvas.screenWidth(), textHeight + rowHeight);
		drawLine(0, textHeight + rowHeight + 1, BaseCanvas.screenWidth(), textHeight + rowHeight + 1);
		fillRect(BaseCanvas.screenWidth() - maxSize >> 1, textHeight, maxSize, rowHeight);
		drawText(textFonts[2], 0, s.toUpperCase(), BaseCanvas.screenWidth() >> 1, textHeight + (gap >> 1), 17);
	}
}
