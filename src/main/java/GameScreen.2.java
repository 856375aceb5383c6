import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas {
	static int keyBuffer;
	static int keyModulus;
	static int pointerX;
	static int pointerY;
	int selectedIndex = -1;
	static GloftMIDP midlet;
	static Sprite[] effectSprites;
	static Sprite[] buttonSprites;
	static Sprite[] frames;
	static Sprite[] iconSprites;
	static Sprite[] textFonts;
	static Sprite[] bitmaps;
	static Sprite[] alertSprites;
	static Sprite[] characterSprites;
	SoundPlayer soundPlayer;
	public String[] labels;
	public boolean flipped;
	public int phase;
	public Image background;
	public int spare;
	public boolean waiting;
	public int[] positions;
	public StringBuffer textBuffer;
	public byte mode;
	public int[] options;
	public int[] limits;
	public int comboCount;
	public int elapsedTime;
	public int screenId;
	public byte mode2;
	public byte subMode;
	public byte moveDir;
	public Inventory2 player;
	public int anchorX;
	public Inventory activeCard;
	public Inventory arena;
	public byte[] saveData;
	public long startTime;
	public byte difficulty;
	public boolean redrawBackground;
	public boolean redrawDialog;
	public int delay;
	public int menuState;
	public boolean exiting;
	public boolean isOver;
	public boolean confirmed;
	public boolean locked;
	static boolean blinkOn;
	public boolean forcedFall;
	public int elapsed;
	public int duration;
	public int hitDelta;
	public int bulletCount;
	public int itemsShown;
	public int slideX;
	public boolean stepDone;
	public int[] enemyPositions;
	public int bannerProgress;
	public int bannerTextX;
	public int dotCount;
	public boolean bannerStarted;
	public boolean bannerClosing;
	public int animTime;
	public boolean animStarted;
	public SoundPlayer actor;
	public int frameTime;
	public int[] bestTimesA;
	public int[] bestExtrasA;
	public int[] armorLevels;
	public int[] armorBonus;
	public int[] flagsB;
	public int[] colors;
	public int pendingKind;
	public static GameScreen instance;
	public byte[] saveBuffer;
	public int titleY;
	public boolean historyFull;
	public static String message;
	public static boolean messageShown;
	public static int messageTimer;
	public static int phaseIndex;
	public static int phaseTimer;
	public static String phaseTitle;
	public static String phaseSubtitle;
	static boolean hasPendingMessage;
	static String pendingMessage;
	static boolean hasSprite5;
	static int lastKey;
	static boolean keepDialog;
	static boolean firstRun = true;
	int[] cardData;
	short[] glyphWidths;
	static String soundKey;
	public static int totalScore;

	// Splits an amount over the seven denomination slots starting at slot,
	// at most 10 per slot; op 0 sets, 1 adds, 2 subtracts.
	private void adjustLevels(int slot, int amount, int op) {
		while (amount > 0) {
			int w = 6;
			while (w > -1) {
				int idx = slot + w;
				int take;
				if ((take = amount / Digits.weights[w]) > 10) {
					take = 10;
				}
				if (op == 0) {
					saveData[idx] = (byte) take;
				}
				if (op == 1) {
					saveData[idx] = (byte) (saveData[idx] + take);
					if (saveData[idx] > 10) {
						take -= saveData[idx] - 10;
						saveData[idx] = 10;
					}
				}
				if (op == 2) {
					saveData[idx] = (byte) (saveData[idx] - take);
					if (saveData[idx] < 0) {
						take = saveData[idx] + take;
						saveData[idx] = 0;
					}
				}
				amount -= take * Digits.weights[w];
				w--;
			}
			if (amount > 0) {
				if (op != 0) {
					op = 0;
					if (slot == 14) {
						amount = arena.nextValue();
						continue;
					}
					amount = activeCard.nextValue();
					continue;
				}
				return;
			}
		}
	}

	public final void adjustFirstBar(int amount) {
		if (amount > 0) {
			adjustLevels(0, amount, 1);
		}
		if (amount < 0) {
			adjustLevels(0, -amount, 2);
		}
	}

	public final void setFirstBar(int amount) {
		adjustLevels(0, amount, 0);
	}

	public final void adjustSecondBar(int amount) {
		if (amount > 0) {
			adjustLevels(14, amount, 1);
		}
		if (amount < 0) {
			adjustLevels(14, -amount, 2);
		}
	}

	public final void setSecondBar(int amount) {
		adjustLevels(14, amount, 0);
	}

	private void resetLevels() {
		saveData = new byte[28];
		startTime = System.currentTimeMillis();
	}

	// Draws the stacks of the seven slots starting at slot; the stored time
	// seeds the random chip frames so they stay the same between frames.
	private void drawLevels(int slot, int x, int y) throws Exception {
		x += 5;
		int filled = 0;
		for (int i = 0; i < 7; i++) {
			if (saveData[slot + i] > 0) {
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
			if (saveData[slot + digit] > 0) {
				for (int n = 0; n < saveData[slot + digit]; n++) {
					int frame = BaseCanvas.randomInt(0, 100) > 50 ? 1 : 0;
					buttonSprites[8].setPalette(digit);
					buttonSprites[8].paintFrame(BaseCanvas.graphics, frame, chipX, chipY, 0, 0, 0);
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
			font.drawString(BaseCanvas.graphics, BaseCanvas.text(6 + (player.round - 3)),
					BaseCanvas.screenWidth() >> 1, titleY, 3);
		}
	}

	// Deals the player's items one by one, sliding the next one in from the right.
	private void drawDealtItems() {
		if (locked) {
			return;
		}
		Item[] items = player.items;
		int x = 120 - (items.length >> 1) * 29;
		int y = player.lowered ? 232 : 148;
		for (int i = 0; i < itemsShown; i++) {
			Inventory2.drawItem(BaseCanvas.graphics, items[i], 0, x, y);
			x += 29;
		}
		if (itemsShown < items.length && items[itemsShown] != null) {
			if (slideX > x) {
				buttonSprites[6].paintFrame(BaseCanvas.graphics, 3, x, y, 0, 0, 0);
				slideX -= 20;
				return;
			}
			Inventory2.drawItem(BaseCanvas.graphics, items[itemsShown], 0, x, y);
			slideX = BaseCanvas.screenWidth();
			itemsShown++;
			SoundPlayer.play(1, 23, 1, flipped ? 100 : 0, 0);
			return;
		}
		stepDone = true;
	}

	private void drawHand(int x, int y, boolean showCards, int step) throws Exception {
		Sprite font = textFonts[1];
		if (!activeCard.isComputer() && !player.busy) {
			Item[] hand = activeCard.hand;
			if (!showCards) {
				buttonSprites[5].paintFrame(BaseCanvas.graphics, 0, x, y, 0, 0, 0);
				if (pendingKind == -1 && difficulty == 0 && totalScore >= 5000 && blinkOn) {
					drawTextBox(font, 0, BaseCanvas.text(5), x, 315, buttonSprites[5].getFrameWidth(0),
							buttonSprites[5].getFrameHeight(0), 0, 33);
					return;
				}
			} else {
				buttonSprites[5].paintFrame(BaseCanvas.graphics, step > 0 ? 1 : 0, x, y, 0, 0, 0);
				if (step > 0) {
					for (int i = 0; i < 2; i++) {
						int frame = 2 + hand[i].category * 4 + (step - 1);
						buttonSprites[5].setVariant(hand[i].color - 1);
						buttonSprites[5].paintFrame(BaseCanvas.graphics, frame, x - (1 - i) * 15, y, 0, 0, 0);
					}
				}
			}
		}
	}

	private void startAnimation() {
		animTime = 0;
		animStarted = true;
		if (selectedIndex != 1) {
			player.currentPlayer().setAnimation(1);
			playAnimation(1);
			selectedIndex = 1;
			return;
		}
		player.currentPlayer().setAnimation(8);
		playAnimation(8);
		selectedIndex = 8;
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
		if (duration > 0 && !player.lowered) {
			player.currentPlayer().setState(1);
		}
		String text = new StringBuffer().append(player.currentPlayer().name).append(' ').toString();
		for (int i = 0; i < 3; i++) {
			text = new StringBuffer().append(text).append('.').toString();
		}
		String withLabel = new StringBuffer().append(text).append(BaseCanvas.text(15)).toString();
		String full = new StringBuffer().append(withLabel).append(" ")
				.append(formatCount(player.currentPlayer().getMoney())).toString();
		Sprite font = textFonts[0];
		Sprite.stringWidth = 0;
		font.measure(full);
		bannerTextX = (BaseCanvas.screenWidth() >> 1) - (Sprite.stringWidth >> 1);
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
		if (forcedFall) {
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
		if (player.lowered) {
			y = 116;
		}
		if (bannerProgress < 150) {
			int reach = bannerProgress * 120 / 150;
			BaseCanvas.setColor(-1);
			BaseCanvas.drawLine(0, y, reach, y);
			BaseCanvas.drawLine(BaseCanvas.screenWidth(), y, BaseCanvas.screenWidth() - reach, y);
		} else {
			int half;
			if ((half = (bannerProgress - 150) * 15 / 175) > 15) {
				half = 15;
			}
			BaseCanvas.drawRegion(player.bannerImage, 0, 15 - half, 240, half << 1, 0, 0, y - half, 20);
			if (!player.lowered) {
				Sprite portrait = characterSprites[player.currentPlayer().spriteIndex];
				int start;
				int portraitX = (start = 240 + (portrait.getFrameWidth(0) >> 1))
						- (bannerProgress - 150) * start / 450;
				int slot = player.currentPlayer().slot;
				int minX = Inventory2.slotX[slot * 2] + Inventory2.slotOffsetX[slot * 2];
				if (portraitX < minX) {
					portraitX = minX;
				}
				BaseCanvas.graphics.setClip(0, y - half, 240, half << 1);
				portrait.paintFrame(BaseCanvas.graphics, 0, portraitX, y, 0, 0, 0);
				BaseCanvas.graphics.setClip(0, 0, BaseCanvas.screenWidth(), BaseCanvas.screenHeight());
			}
			BaseCanvas.setColor(16777215);
			BaseCanvas.drawLine(0, y + half, BaseCanvas.screenWidth(), y + half);
			BaseCanvas.drawLine(0, y - half, BaseCanvas.screenWidth(), y - half);
		}
		if (bannerProgress > 775) {
			String text = player.currentPlayer().name;
			if (mode2 == 8) {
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
			if (mode2 == 9) {
				byte kind = player.currentPlayer().resultKind;
				String withDots = new StringBuffer().append(text).append(' ').toString();
				for (int i = 0; i < dotCount; i++) {
					withDots = new StringBuffer().append(withDots).append('.').toString();
				}
				String spaced = new StringBuffer().append(withDots).append(' ').toString();
				text = new StringBuffer().append(spaced).append(BaseCanvas.text(10 + kind)).toString();
				if (kind != 4 && kind != 3) {
					text = new StringBuffer().append(text).append(" ")
							.append(formatCount(player.currentPlayer().result)).toString();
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
		} else if (message == null) {
			message = text;
		} else {
			message = new StringBuffer().append(message).append("\n").append(text).toString();
		}
		messageShown = true;
		messageTimer = 0;
		redrawBackground = true;
	}

	private void updateMessage() {
		messageTimer += BaseCanvas.frameTime;
		if (messageTimer >= 2500 || message == null || BaseCanvas.keys[5] > 0 || BaseCanvas.keys[11] > 0
				|| BaseCanvas.keys[18] < 0 && pointerX != -1 || BaseCanvas.keys[19] < 0 && pointerY != -1) {
			redrawBackground = true;
			BaseCanvas.clearKeys();
			if (hasPendingMessage) {
				message = null;
				showMessage(pendingMessage, false);
				hasPendingMessage = false;
				pendingMessage = null;
				return;
			}
			messageShown = false;
			message = null;
		}
	}

	private void drawMessage() throws Exception {
		if (BaseCanvas.currentScreen != 16) {
			BaseCanvas.drawRegion(background, 0, 0, BaseCanvas.screenWidth(), 100, 0, 0, 98, 20);
			BaseCanvas.setColor(16777215);
			BaseCanvas.drawLine(0, 97, BaseCanvas.screenWidth(), 97);
			BaseCanvas.drawLine(0, 198, BaseCanvas.screenWidth(), 198);
		}
		if (message != null && !locked) {
			drawTextBox(textFonts[1], 0, message, BaseCanvas.screenWidth() >> 1, 148,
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
		if (mode2 == 14) {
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
				phaseTitle = BaseCanvas.text(241);
				phaseSubtitle = BaseCanvas.text(245);
				return;
			case 1:
				phaseTitle = BaseCanvas.text(242);
				if (options[4] == 1) {
					phaseSubtitle = buildText(235);
					return;
				}
				if (options[4] == 2) {
					phaseSubtitle = buildText(236);
					return;
				}
				phaseSubtitle = buildText(237);
				return;
			case 2:
				phaseTitle = BaseCanvas.text(242);
				if (options[4] != 0) {
					phaseSubtitle = BaseCanvas.text(243);
					return;
				}
				phaseSubtitle = BaseCanvas.text(244);
				return;
			case 4:
				{
					phaseTitle = BaseCanvas.text(246);
					loadSaveData();
					saveBuffer[367] = 0;
					packSaveData();
					break;
				}
			default:
				break;
		}
	}

	private void updateResult() throws Exception {
		phaseTimer += BaseCanvas.frameTime;
		if (BaseCanvas.keys[5] > 0 || BaseCanvas.keys[11] > 0 || BaseCanvas.keys[18] < 0) {
			BaseCanvas.clearKeys();
			phaseTimer = 0;
			switch (phaseIndex) {
				case 0:
					if (options[4] == 1) {
						setResultPhase(4);
						return;
					}
					if (options[4] == 2) {
						saveBuffer[367] = 0;
						packSaveData();
					}
					finishResult();
					return;
				case 1:
					if (checkUnlock()) {
						setResultPhase(2);
						return;
					}
					if (options[4] == 1) {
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
		setPointer(-1, -1);
		redrawBackground = true;
		setPhase(8);
	}

	private void drawResultText() throws Exception {
		Sprite font = textFonts[1];
		int lineHeight = font.getLineHeight();
		int spacing = font.getLineSpacing();
		int y = (BaseCanvas.screenHeight() >> 1) - 58 + 8 + spacing;
		if (phaseTitle != null) {
			drawTitleBar(y + (lineHeight >> 1));
			drawText(font, 3, phaseTitle, BaseCanvas.screenWidth() >> 1, y, 3);
		}
		int textY = y + (lineHeight + spacing << 1);
		if (phaseIndex != 4) {
			drawTextBox(font, 0, phaseSubtitle, BaseCanvas.screenWidth() >> 1, textY,
					BaseCanvas.screenWidth(), (lineHeight + spacing) * 3, 0, 3);
			return;
		}
		String before = formatCount(getBalance(1) - anchorX);
		drawText(font, 0, BaseCanvas.text(239), 10, textY, 6);
		drawText(font, 0, before, 230, textY, 10);
		int gainY = textY + (lineHeight + spacing);
		String gain = new StringBuffer().append("+").append(formatCount(anchorX)).toString();
		drawText(font, 3, BaseCanvas.text(238), 10, gainY, 6);
		drawText(font, 3, gain, 230, gainY, 10);
		int totalY = gainY + (lineHeight + spacing);
		String total = formatCount(getBalance(1));
		drawText(font, 0, BaseCanvas.text(240), 10, totalY, 6);
		drawText(font, 0, total, 230, totalY, 10);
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
			glyphWidths = font.wrapText(question, BaseCanvas.screenWidth());
			int height = (glyphWidths[0] + 3) * (lineHeight + spacing);
			int top = BaseCanvas.screenHeight() - height >> 1;
			BaseCanvas.setClipRect(0, top, BaseCanvas.screenWidth(), height);
			if (BaseCanvas.currentScreen == 9) {
				drawMainBackground();
			} else if (BaseCanvas.currentScreen == 5) {
				BaseCanvas.setColor(0);
				BaseCanvas.fillRect(0, 0, BaseCanvas.screenWidth(), BaseCanvas.screenHeight());
			} else {
				drawGameBackground();
			}
			if (BaseCanvas.currentScreen != 5) {
				BaseCanvas.drawRegion(background, 0, 0, BaseCanvas.screenWidth(), height, 0, 0, top, 20);
			}
			int textY = top + (lineHeight + spacing >> 1);
			drawTextBox(textFonts[2], 0, question, BaseCanvas.screenWidth() >> 1, textY,
					BaseCanvas.screenWidth(), (lineHeight + spacing) * 3, 0, 17);
			int optionY = textY + ((lineHeight + spacing) * glyphWidths[0] + (spacing << 1));
			if (firstSelected) {
				font.measure(yes);
				drawCursor(optionY);
			} else {
				font.measure(no);
				drawCursor(optionY + (lineHeight + spacing));
			}
			font.setPalette(!firstSelected ? 0 : 1);
			font.drawString(BaseCanvas.graphics, yes, BaseCanvas.screenWidth() >> 1, optionY, 17);
			font.setPalette(firstSelected ? 0 : 1);
			font.drawString(BaseCanvas.graphics, no, BaseCanvas.screenWidth() >> 1, optionY + (lineHeight + spacing), 17);
			if (!keepDialog) {
				redrawDialog = false;
			}
			BaseCanvas.setClipRect(0, 0, BaseCanvas.screenWidth(), BaseCanvas.screenHeight());
		}
	}

	private void showDialog(String question, String yes, String no, boolean firstSelected) throws Exception {
		drawDialog(question, yes, no, firstSelected);
	}

	private static void drawCaret(int x, int y, int height) {
		if (isBlinkOn(500)) {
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
		actor.setAnim(-1, -1);
		actor.setAnim(anim, 1);
		frameTime = 0;
	}

	public final void playAnimationReversed(int anim) {
		if (actor == null) {
			return;
		}
		actor.setAnim(-1, -1);
		actor.setAnim(anim, -1);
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
		if (mode2 >= 3 && mode2 <= 11 && player.round > 1
				&& (!arena.isComputer() || arena.isComputer() && getInstance().isAnimating())) {
			actor.tick();
		}
		if (actor.isFinished()) {
			playAnimationReversed(0);
		}
	}

	public GameScreen(Object midletObj, Object iuCanvas) {
		super(midletObj, iuCanvas);
		instance = this;
		midlet = (GloftMIDP) midletObj;
		effectSprites = new Sprite[4];
		buttonSprites = new Sprite[15];
		frames = new Sprite[12];
		iconSprites = new Sprite[7];
		bitmaps = new Sprite[30];
		alertSprites = new Sprite[30];
		characterSprites = new Sprite[13];
		textFonts = new Sprite[6];
		labels = new String[9];
		options = new int[14];
		enemyPositions = new int[15];
		menuState = 0;
		exiting = false;
		isOver = false;
		confirmed = false;
		flipped = false;
		redrawBackground = true;
		redrawDialog = true;
		positions = new int[54];
		cardData = new int[40];
		Sprite.charWidths = new short[200];
		limits = new int[8];
		bestTimesA = new int[5];
		bestExtrasA = new int[5];
		armorLevels = new int[5];
		armorBonus = new int[5];
		flagsB = new int[5];
		colors = new int[5];
		BaseCanvas.initKeys();
		BaseCanvas.mapKey(true, -1, 1);
		BaseCanvas.mapKey(true, -2, 2);
		BaseCanvas.mapKey(true, -3, 3);
		BaseCanvas.mapKey(true, -4, 4);
		BaseCanvas.mapKey(true, -5, 5);
		BaseCanvas.mapKey(false, -6, 18);
		BaseCanvas.mapKey(false, -7, 19);
		for (int i = 0; i < 10; i++) {
			BaseCanvas.mapKey(false, 48 + i, 6 + i);
		}
		BaseCanvas.mapKey(false, 42, 16);
		BaseCanvas.mapKey(false, 35, 17);

		hasSprite5 = false;
		pointerX = -1;
		pointerY = -1;
		lastKey = -1;
		delay = -1;
		historyFull = false;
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
	private void updateTimeout() throws Exception {
		if (delay < 0) {
			return;
		}
		delay--;
		if (delay == 0) {
			delay = -1;
			if (BaseCanvas.currentScreen == 16 && locked) {
				return;
			}
			if (screenId == 3) {
				return;
			}
			int status;
			if ((status = SoundPlayer.getStatus(0)) == 0 &&
					(BaseCanvas.currentScreen >= 7 &&
							BaseCanvas.currentScreen <= 9 ||
							BaseCanvas.currentScreen == 22) ||
					status != 0 && status != 3 &&
							(BaseCanvas.currentScreen == 16 ||
									BaseCanvas.currentScreen == 9 ||
									BaseCanvas.currentScreen == 22)) {
				SoundPlayer.play(0, status, 1, flipped ? 100 : 0, 0);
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
		BaseCanvas.loadSound(soundKey, 4);
		Settings.select(BaseCanvas.text(0));
		BaseCanvas.resetGame();
		releaseResources();
		firstRun = false;
		packSaveData();
		setPhase(21);
		redrawBackground = false;
	}

	// Picks seven distinct random values from 0..9 (bit 10 is pre-marked as used).
	private void initPalette() {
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
			limits[i] = pick;
		}
		limits[7] = 10;
		comboCount = 0;
	}

	public static Image createBlankImage(int width, int height) {
		return createRgbImage(width, height, 0x00000000, 0xA7);
	}

	public static Image createRgbImage(int width, int height, int rgb,
			int alpha) {
		int pixels[] = new int[width * height];
		Image image = null;
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = alpha << 24 | rgb;
		}
		image = Image.createRGBImage(pixels, width, height, true);
		return image;
	}
}
