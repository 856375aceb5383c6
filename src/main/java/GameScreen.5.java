import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas {
    static int pointerX;
    static int pointerY;

    // Per entry: {id, number of requirement pairs, then (type, index) for each pair}
    public static final int[][] stateTable =
            {
                    {0, 1, 1, 0},
                    {1, 3, 1, 1, 0, 0, 0, 1},
                    {2, 1, 1, 2},
                    {3, 2, 1, 3, 0, 2},
                    {4, 1, 1, 4},
                    {5, 2, 0, 3, 0, 4},
                    {6, 2, 1, 5, 0, 5}
            };

    static Sprite[] effectSprites;
    static Sprite[] iconSprites;
    static Sprite[] textFonts;

    public String[] labels;
    public boolean flipped;
    public int pageIndex;
    public Image background;
    public int selectedRow;
    public int[] options;
    public int comboCount;
    public int comboLevel;
    public int coinCount;
    public int option;
    public long startTime;
    public boolean boostActive;
    public int elapsedTime;
    public byte keyState;
    public boolean active;
    public String caption;
    public String message;
    public boolean dirty2;
    public boolean exiting;
    public int offsetX;
    public int offsetY;
    public boolean isOver;
    public boolean forceReload;
    public boolean hidden;
    public boolean confirmed;
    public boolean locked;
    public boolean paused;
    public boolean muted;
    static boolean cheatUnlocked;
    static int blinkRate;

    // --- Record data ---
    public int bestTimeA;
    public int[] bestTimesA;
    public int[] bestExtrasA;
    public int armorLevel;
    public int[] armorLevels;
    public int[] armorBonus;
    public int flagB;
    public int[] flagsB;
    public int[] colors;
    public int mapWidth;
    public int dodgeRate;
    public int accuracyPercent;
    public int cursorX;
    public int critRate;
    public int cursorRow;

    public static boolean animating;
    static int overlayStyle;

    // --- Menu navigation ---
    int colCount;
    int gridX;
    int baseY;
    int barY;
    static int unlockMask;
    static int menuDepth;
    static int firstSelectable;
    static int animStep;
    static int pendingMode;
    int bannerX;
    int bannerY3;
    int bannerWidth;
    int bannerHeight;
    int bannerColor;
    int bannerAlpha;
    int bannerSpeed;
    int bannerPhase;
    static int introTimer;
    static int outroTimer;
    int[][] cellGrid;
    int cellRow; // Row index in cellGrid for current detail entry (highlighted)
    static int action;
    static boolean continuousRedraw;
    int anchorX2;
    int anchorY2;
    static boolean firstRun = true;
    short[] glyphWidths;
    static String[] menuStrings;
    String[] frameSuffixes = {"/FR"};

    private void drawChoiceMenu() throws Exception {
        int lineHeight = textFonts[2].lineHeight();
        int lineGap = textFonts[2].lineGap();
        if (dirty2) {
            drawBackground();
            drawSpriteText(textFonts[2], 0, menuStrings[(colCount << 1) + 1], BaseCanvas.screenWidth() >> 1,
                    BaseCanvas.screenHeight() >> 4, 17);
            drawLabels();
            int y = BaseCanvas.screenHeight() >> 2;
            for (int item = 0; item < frameSuffixes.length; item++) {
                int highlight = 0;
                if (colCount == item) {
                    highlight = 1;
                }
                drawLine(menuStrings[item << 1], y, highlight, false);
                y += lineHeight + lineGap;
            }
            if (!continuousRedraw) {
                dirty2 = false;
            }
        }
    }

    private void drawNewBadge() throws Exception {
        if (barY != -1 && firstRun) {
            textFonts[2].measure(BaseCanvas.getString(7));
            int labelWidth = Sprite.textWidth;
            textFonts[1].measure("new!");
            int halfHeight = textFonts[2].height() >> 1;
            int badgeHeight = Sprite.textHeight + (Sprite.textHeight >> 1);
            if (blinkTick(500)) {
                if (!dirty2) {
                    BaseCanvas.setClip(BaseCanvas.screenWidth() + labelWidth + badgeHeight >> 1,
                            barY + halfHeight - (badgeHeight >> 1) - 1, Sprite.textWidth + 2, badgeHeight);
                    drawBackground();
                    drawOverlay(overlayStyle);
                    BaseCanvas.setClip(0, 0, BaseCanvas.screenWidth(), BaseCanvas.screenHeight());
                }
                return;
            }
            BaseCanvas.setColor(16711680);
            BaseCanvas.fillRect(BaseCanvas.screenWidth() + labelWidth + badgeHeight >> 1,
                    barY + halfHeight - (badgeHeight >> 1) - 1, Sprite.textWidth + 2, badgeHeight);
            drawSpriteText(textFonts[1], 0, "new!", BaseCanvas.screenWidth() + labelWidth + badgeHeight >> 1,
                    barY + halfHeight, 6);
            return;
        }
    }

    private void drawTitleScreen() throws Exception {
        drawMessage(BaseCanvas.getString(197));
    }

    private void drawStatRows(int y, boolean detailed) throws Exception {
        int lineHeight = textFonts[1].lineHeight();
        int lineGap = textFonts[1].lineGap();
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
            drawBox(y + lineHeight);
            if (rowCount == 6) {
                drawSpriteText(textFonts[1], 0, title, lineHeight, y, 20);
                String value = "";
                switch (firstId + row) {
                    case 203:
                        value = value + mapWidth;
                        break;
                    case 204:
                        value = value + accuracyPercent + "%";
                        break;
                    case 205:
                        value = value + dodgeRate + "%";
                        break;
                    case 206:
                        value = value + critRate + "%";
                        break;
                    case 207:
                        value = value + cursorX + "%";
                        break;
                    case 208:
                        value = value + cursorRow + "%";
                        break;
                    default:
                        break;
                }
                drawSpriteText(textFonts[1], 3, value, BaseCanvas.screenWidth() - lineHeight, y, 24);
                y += lineHeight + (lineGap << 1);
            } else {
                drawSpriteBox(textFonts[1], 0, title, BaseCanvas.screenWidth() >> 1, y, BaseCanvas.screenWidth(),
                        BaseCanvas.screenHeight() - y, 0, 17);
                y += (lineHeight + lineGap) * glyphWidths[0];
            }
            if (firstId + row == 200 || firstId + row == 202 || firstId + row == 201) {
                int rank;
                if (firstId + row == 201) {
                    rank = 10 - armorLevel;
                } else if (firstId + row == 200) {
                    rank = 10 - bestTimeA;
                } else {
                    rank = 10 - flagB;
                }
                if (rank < 10 && rank >= 0) {
                    drawSpriteText(textFonts[1], 0, BaseCanvas.getString(116 + rank), BaseCanvas.screenWidth() >> 1, y, 17);
                }
                int rowTop = y + (lineHeight + lineGap);
                int iconY = rowTop + (effectSprites[1].frameHeight(0) >> 1);
                int totalWidth = effectSprites[1].frameWidth(0) * 5;
                totalWidth += (effectSprites[1].frameWidth(0) >> 2) * 4;
                int iconX = (BaseCanvas.screenWidth() - totalWidth >> 1) + (effectSprites[1].frameWidth(0) >> 1);
                if (rank < 10 && rank >= 0) {
                    effectSprites[1].setMode(0);
                } else {
                    effectSprites[1].setMode(1);
                }
                for (int slot = 0; slot < 5; slot++) {
                    int frame;
                    if (firstId + row == 201) {
                        frame = armorLevels[slot] * 4 + armorBonus[slot];
                    } else if (firstId + row == 200) {
                        frame = bestTimesA[slot] * 4 + bestExtrasA[slot];
                    } else {
                        frame = flagsB[slot] * 4 + colors[slot];
                    }
                    if (frame >= 0 && effectSprites[1].getMode() == 0) {
                        effectSprites[1].drawFrame(BaseCanvas.graphics, frame, iconX, iconY, 0, 0, 0);
                    } else {
                        effectSprites[1].drawBlankFrame(BaseCanvas.graphics, 0, 0, iconX, iconY, 0, 0, 0);
                    }
                    iconX += effectSprites[1].frameWidth(0) + (effectSprites[1].frameWidth(0) >> 2);
                }
                y = rowTop + (effectSprites[1].frameHeight(0) + lineHeight);
            }
        }
    }

    private void drawStatsPage(boolean detailed) throws Exception {
        if (dirty2) {
            int lineHeight = textFonts[1].lineHeight();
            int top = (BaseCanvas.screenHeight() >> 2) - (lineHeight << 1);
            drawBackground();
            drawLabels();
            drawTitleScreen();
            drawStatRows(top, detailed);
            dirty2 = false;
        }
    }

    private void drawPartyBonuses() throws Exception {
        int lineHeight = textFonts[1].lineHeight();
        int lineGap = textFonts[1].lineGap();
        if (!dirty2) {
            return;
        }

        drawBackground();
        drawLabels();
        drawPrompt();

        int y = textFonts[2].lineHeight() << 1;
        int totalWidth = effectSprites[1].frameWidth(0) * 5;
        totalWidth += (effectSprites[1].frameWidth(0) >> 2) * 4;
        int startX = (BaseCanvas.screenWidth() - totalWidth >> 1) + (effectSprites[1].frameWidth(0) >> 1);
        effectSprites[1].setMode(0);
        for (int party = 0; party < 3; party++) {
            int iconX = startX;
            drawBox(y + lineHeight);
            drawSpriteText(textFonts[1], 3, formatMessage(20 + party), BaseCanvas.screenWidth() >> 1, y, 17);
            int rankY = y + (lineHeight + lineGap);
            int iconY;
            int rank = 10 - readValue(5 + party * 6);
            if (rank >= 10) {
                drawSpriteText(textFonts[1], 0, BaseCanvas.getString(196), BaseCanvas.screenWidth() >> 1, rankY, 17);
                iconY = rankY + ((effectSprites[1].frameHeight(0) >> 1) + lineHeight + lineGap);
                for (int slot = 1; slot <= 5; slot++) {
                    effectSprites[1].drawBlankFrame(BaseCanvas.graphics, 0, 0, iconX, iconY, 0, 0, 0);
                    iconX += effectSprites[1].frameWidth(0) + (effectSprites[1].frameWidth(0) >> 2);
                }
            } else {
                drawSpriteText(textFonts[1], 0, BaseCanvas.getString(116 + rank), BaseCanvas.screenWidth() >> 1, rankY, 17);
                iconY = rankY + ((effectSprites[1].frameHeight(0) >> 1) + lineHeight + lineGap);
                for (int slot = 1; slot <= 5; slot++) {
                    int packed = readValue(5 + party * 6 + slot);
                    // Low 13 bits select the icon, bits 13-14 its variant
                    int frame = (packed & 0x1FFF) * 4 + (packed >> 13 & 0x3);
                    effectSprites[1].drawFrame(BaseCanvas.graphics, frame, iconX, iconY, 0, 0, 0);
                    iconX += effectSprites[1].frameWidth(0) + (effectSprites[1].frameWidth(0) >> 2);
                }
            }
            y = iconY + (lineHeight + lineGap + (effectSprites[1].frameHeight(0) >> 1));
        }

        dirty2 = false;
    }

    private int countVisibleItems() {
        int count = 0;
        if (options[4] == 0) {
            for (int entry = 0; entry < stateTable.length; entry++) {
                if ((unlockMask >> 8 + entry & 0x1) == 1) {
                    count++;
                }
            }
        } else {
            for (int entry = 0; entry < stateTable.length; entry++) {
                if (countUnlocked(entry) != 0) {
                    count++;
                }
            }
        }
        return count;
    }

    private int countUnlocked(int entry) {
        int mode = options[4];
        int count = 0;
        if (mode == 0) {
            return 0;
        }
        for (int pair = 0; pair < stateTable[entry][1]; pair++) {
            if ((cellGrid[cellRow][0] >> stateTable[entry][2 + (pair << 1)] * 8 + stateTable[entry][2 + (pair << 1) + 1] & 0x1) == 1) {
                count++;
            }
        }
        return count;
    }

    private void drawSkillList() throws Exception {
        int lineHeight = textFonts[2].lineHeight();
        int lineGap = textFonts[2].lineGap();
        if (dirty2) {
            int baseY = this.baseY;
            int entry = options[0];
            drawBackground();
            drawSpriteText(textFonts[2], 0, BaseCanvas.getString(184 + entry), BaseCanvas.screenWidth() >> 1,
                    BaseCanvas.screenHeight() >> 4, 17);
            drawLabels();
            int y = baseY + (lineHeight + lineGap);
            for (int item = 0; item < gridX; item++) {
                int highlight = 0;
                if (colCount == item) {
                    highlight = 1;
                }
                if (stateTable[entry][2 + (item << 1)] == 1) {
                    drawLine(BaseCanvas.getString(169) + " " + stateTable[entry][2 + (item << 1) + 1], y, highlight, false);
                }
                if (stateTable[entry][2 + (item << 1)] == 0) {
                    drawLine(BaseCanvas.getString(168) + " " + stateTable[entry][2 + (item << 1) + 1], y, highlight, false);
                }
                y += lineHeight + lineGap << 1;
            }
            if (!continuousRedraw) {
                dirty2 = false;
            }
        }
    }

    private void findSelectableRows() {
        menuDepth = 0;
        firstSelectable = -1;
        bannerPhase = 0;
        for (int element = 0; element < iconSprites[3].elementCount(0); element++) {
            if (iconSprites[3].elementType(0, element) == 9) {
                menuDepth++;
                if (firstSelectable == -1) {
                    firstSelectable = element;
                }
            }
        }
        pendingMode = (BaseCanvas.screenHeight() >> 1);
    }

    private static void clearPanels() {
        iconSprites[3].setRegion(0, 0, -1, -1);
        iconSprites[3].release();
        iconSprites[4].setRegion(0, 0, -1, -1);
        iconSprites[4].release();
        iconSprites[5].setRegion(0, 0, -1, -1);
        iconSprites[5].release();
    }

    private static void releasePanels() {
        iconSprites[3] = null;
        iconSprites[4] = null;
        iconSprites[5] = null;
    }

    private void initMenuCursor() {
        selectedRow = 0;
        if (options[4] == 2) {
            gridX = (comboCount + 2);
            selectedRow = comboCount;
            bannerSpeed = 0;
        } else {
            gridX = (countVisibleItems() + 1);
            if (options[4] == 0) {
                selectedRow = 1;
            } else {
                selectedRow = (gridX - 1);
            }
            updateSubCursor();
        }
        bannerX = (iconSprites[3].elementX(0, selectedRow + firstSelectable) + (BaseCanvas.screenWidth() >> 1));
        bannerY3 = (iconSprites[3].elementY(0, selectedRow + firstSelectable) + pendingMode);
        animStep = 0;
        SoundPlayer.play(0, 12, 1, flipped ? 100 : 0, 0);
    }

    private void updateSubCursor() {
        if (selectedRow == 0) {
            bannerColor = 2;
        } else {
            bannerColor = countUnlocked(selectedRow - 1);
        }
        bannerAlpha = 0;
    }

    private void drawPanels() throws Exception {
        int centerX = BaseCanvas.screenWidth() >> 1;
        int slot = 0;
        for (int element = 0; element < iconSprites[3].elementCount(0); element++) {
            int type = iconSprites[3].elementType(0, element);
            int x = iconSprites[3].elementX(0, element);
            int y = iconSprites[3].elementY(0, element);
            if (type == 9) {
                if (slot == 0) {
                    iconSprites[5].drawModule(BaseCanvas.graphics, 0, centerX + x, pendingMode + y, 0);
                } else if (slot >= gridX) {
                    iconSprites[4].drawModule(BaseCanvas.graphics, 2, centerX + x, pendingMode + y, 0);
                } else if (slot == selectedRow) {
                    iconSprites[4].drawModule(BaseCanvas.graphics, 1, centerX + x, pendingMode + y, 0);
                } else {
                    iconSprites[4].drawModule(BaseCanvas.graphics, 0, centerX + x, pendingMode + y, 0);
                }
                slot++;
            } else {
                iconSprites[3].drawElement(BaseCanvas.graphics, type, centerX + x, pendingMode + y, 0);
            }
        }
    }

    private void drawDetailHint() throws Exception {
        if ((selectedRow == 0) || (options[4] == 2)) {
            return;
        }
        int lineHeight = textFonts[1].lineHeight();
        int lineGap = textFonts[1].lineGap();

        int x = BaseCanvas.screenWidth() >> 4;
        int y = pendingMode + (iconSprites[3].frameHeight(0) >> 1) - lineGap;
        drawSpriteText(textFonts[1], 3, BaseCanvas.getString(226), x, y, 20);
        drawSpriteBox(textFonts[1], 0, BaseCanvas.getString(241 + selectedRow - 1), 0, y + (lineGap + lineHeight),
                BaseCanvas.screenWidth(), BaseCanvas.screenHeight(), 0, 20);
    }

    private void drawCursorBox() throws Exception {
        int centerX = bannerX;
        int centerY = bannerY3;
        int boxWidth = iconSprites[4].frameWidth(0);
        int boxHeight = iconSprites[4].frameHeight(0);
        BaseCanvas.setClip(0, pendingMode - (iconSprites[3].frameHeight(0) >> 1), BaseCanvas.screenWidth(),
                iconSprites[3].frameHeight(0));
        BaseCanvas.setColor(12255232); // dark red
        BaseCanvas.drawSegment(0, centerY, centerX - (boxWidth >> 1), centerY);
        BaseCanvas.drawSegment(centerX + (boxWidth >> 1) + 1, centerY, BaseCanvas.screenWidth(), centerY);
        BaseCanvas.drawSegment(centerX, 0, centerX, centerY - (boxHeight >> 1));
        BaseCanvas.drawSegment(centerX, centerY + (boxHeight >> 1) + 1, centerX, BaseCanvas.screenHeight());
        BaseCanvas.drawRect(centerX - (boxWidth >> 1), centerY - (boxHeight >> 1), boxWidth, boxHeight);
        BaseCanvas.setClip(0, 0, BaseCanvas.screenWidth(), BaseCanvas.screenHeight());
        iconSprites[1].drawModule(BaseCanvas.graphics, 2, BaseCanvas.screenWidth() >> 1, BaseCanvas.screenHeight() >> 1, 0);
        iconSprites[1].drawModule(BaseCanvas.graphics, 3, BaseCanvas.screenWidth() >> 1, BaseCanvas.screenHeight() >> 1, 0);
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
            drawSpriteText(textFonts[1], 0, str, centerX - boxWidth, centerY, 40);
        } else {
            drawSpriteText(textFonts[1], 0, str, centerX + boxWidth, centerY, 36);
        }
    }

    private void drawDetailList() throws Exception {
        int lineHeight = textFonts[1].lineHeight();
        int lineGap = textFonts[1].lineGap();
        int y = pendingMode - (iconSprites[3].frameHeight(0) >> 1);
        effectSprites[3].drawAnimFrame(BaseCanvas.graphics, outroTimer, introTimer, BaseCanvas.screenWidth() >> 1, y + 1,
                0);
        if (animStep != 4) {
            return;
        }
        int listX = (BaseCanvas.screenWidth() - effectSprites[3].frameWidth(0) >> 1)
                + (effectSprites[2].frameHeight(2) << 2) / 3;

        for (int item = 0; item < bannerColor; item++) {
            int style = 0;
            if (bannerAlpha == item) {
                style = 3;
                effectSprites[2].drawModule(BaseCanvas.graphics, 2, listX, y + (lineGap >> 1), 0);
            }
            String itemName;
            if (selectedRow != 0) {
                String description = "";
                if (stateTable[selectedRow - 1][2 + (item << 1)] == 1) {
                    itemName = BaseCanvas.getString(169);
                    description = BaseCanvas.getString(227 + stateTable[selectedRow - 1][2 + (item << 1) + 1]);
                } else if (stateTable[selectedRow - 1][2 + (item << 1)] == 0) {
                    itemName = BaseCanvas.getString(168);
                    description = BaseCanvas.getString(233 + stateTable[selectedRow - 1][2 + (item << 1) + 1]);
                } else {
                    itemName = "";
                }
                if (bannerAlpha == item) {
                    int hintX = BaseCanvas.screenWidth() >> 4;
                    int hintY = pendingMode + (iconSprites[3].frameHeight(0) >> 1) - lineGap;
                    drawSpriteText(textFonts[1], 3, BaseCanvas.getString(226), hintX, hintY, 20);
                    int descriptionY = hintY + (lineGap + lineHeight);
                    drawSpriteBox(textFonts[1], 0, description, 0, descriptionY, BaseCanvas.screenWidth(),
                            BaseCanvas.screenHeight(), 0, 20);
                    int statY = descriptionY + (lineGap + lineHeight) * glyphWidths[0];
                    String label = BaseCanvas.getString(239) + ": ";
                    textFonts[1].measure(label);
                    drawSpriteText(textFonts[1], 0, label, 0, statY, 20);
                    int statX = 0 + Sprite.textWidth;
                    if (stateTable[selectedRow - 1][2 + (item << 1)] == 1) {
                        int stage = stateTable[selectedRow - 1][2 + (item << 1) + 1];
                        String firstValue = formatCount(stageTable[stage][5]) + " ";
                        drawSpriteText(textFonts[1], 3, firstValue, statX, statY, 20);
                        textFonts[1].measure(firstValue);
                        int secondLabelX = statX + Sprite.textWidth;
                        String secondLabel = BaseCanvas.getString(240) + ": ";
                        drawSpriteText(textFonts[1], 0, secondLabel, secondLabelX, statY, 20);
                        textFonts[1].measure(secondLabel);
                        int secondValueX = secondLabelX + Sprite.textWidth;
                        String secondValue = formatCount(stageTable[stage][7]);
                        drawSpriteText(textFonts[1], 3, secondValue, secondValueX, statY, 20);
                    } else {
                        int level = stateTable[selectedRow - 1][2 + (item << 1) + 1];
                        String levelValue = formatCount(levelTable[level][4]);
                        drawSpriteText(textFonts[1], 3, levelValue, statX, statY, 20);
                    }
                }
            } else {
                itemName = BaseCanvas.getString(15 + item);
            }
            drawSpriteText(textFonts[1], style, itemName, listX + (effectSprites[2].frameHeight(2) >> 1), y + (lineGap >> 1),
                    20);
            y += lineHeight + lineGap;
        }
    }

    private void drawHeadings() throws Exception {
        Sprite font = textFonts[1];
        int lineHeight = font.lineHeight();
        int lineGap = font.lineGap();
        if (dirty2) {
            drawBackground();
            if (options[4] == 1) {
                drawMessage(BaseCanvas.getString(4));
            } else if (options[4] == 0) {
                drawMessage(BaseCanvas.getString(3));
            } else {
                drawMessage(BaseCanvas.getString(5));
            }
        }
        int x = BaseCanvas.screenWidth() >> 4;
        int y = (BaseCanvas.screenHeight() >> 3) + lineGap;
        if (options[4] == 1) {
            if (dirty2) {
                drawBox(y + lineHeight);
                drawSpriteText(textFonts[1], 3, slotName(cellRow), x, y, 20);
            }
            int scoreY = y + (lineHeight + lineGap);
            String label = BaseCanvas.getString(23) + ": ";
            font.measure(label);
            if (dirty2) {
                drawSpriteText(textFonts[1], 0, label, x, scoreY, 20);
                drawSpriteText(textFonts[1], 3, formatCount(cellGrid[cellRow][1]), x + Sprite.textWidth, scoreY, 20);
            }
            y = scoreY + (lineHeight + lineGap);
        }
        String label = BaseCanvas.getString(24) + ": ";
        font.measure(label);
        int valueX = Sprite.textWidth + x;
        if (!dirty2) {
            BaseCanvas.setClip(0, y, BaseCanvas.screenWidth(), Sprite.textHeight + lineGap);
            drawBackground();
            BaseCanvas.setClip(0, 0, BaseCanvas.screenWidth(), BaseCanvas.screenHeight());
        }
        drawSpriteText(textFonts[1], 0, label, x, y, 20);
        String rowName;
        if (selectedRow == 0) {
            rowName = BaseCanvas.getString(248);
        } else {
            rowName = BaseCanvas.getString(184 + selectedRow - 1);
        }
        font.measure(rowName);
        if (((selectedRow > 0) && (options[4] != 0)) || ((selectedRow > 1) && (options[4] == 0))) {
            drawArrow(0, valueX - (bannerPhase >> 1), y + (lineGap >> 1), 10, 0);
            drawArrow(0, valueX - (bannerPhase >> 1), y + (lineGap >> 1), 7, 16777215);
        }
        valueX += 7;
        drawSpriteText(textFonts[1], 3, rowName, valueX, y, 20);
        int rightX = valueX + (Sprite.textWidth + 3);
        if (selectedRow != gridX - 1) {
            drawArrow(1, rightX + (bannerPhase >> 1), y + (lineGap >> 1), 10, 0);
            drawArrow(1, rightX + (bannerPhase >> 1), y + (lineGap >> 1), 7, 16777215);
        }
    }

    private void updateMenu() throws Exception {
        if (options[4] == 2) {
            if ((selectedRow != comboCount) || (animStep == 0)) {
                bannerSpeed += BaseCanvas.frameTime;
                if (bannerSpeed >= 800) {
                    bannerSpeed = 0;
                    if ((selectedRow - 1 == comboCount) || (selectedRow >= menuDepth - 1)) {
                        setPhase2(12);
                        return;
                    }

                    selectedRow += 1;
                    animStep = 1;
                    bannerWidth = (iconSprites[3].elementX(0, selectedRow + firstSelectable)
                            + (BaseCanvas.screenWidth() >> 1));
                    bannerHeight = (iconSprites[3].elementY(0, selectedRow + firstSelectable) + pendingMode);
                    dirty2 = true;
                }
            }
        } else {
            bannerPhase = bannerPhase + 1 & 0x3;
            if ((action == 3) || (action == 10)) {
                if ((selectedRow > 0) && (options[4] != 0)) {
                    selectedRow--;
                    animStep = 1;
                    bannerWidth = (iconSprites[3].elementX(0, selectedRow + firstSelectable) + (BaseCanvas.screenWidth() >> 1));
                    bannerHeight = (iconSprites[3].elementY(0, selectedRow + firstSelectable) + pendingMode);
                    updateSubCursor();
                    dirty2 = true;

                    SoundPlayer.play(1, 17, 1, flipped ? 100 : 0, 0);
                } else if ((selectedRow > 1) && (options[4] == 0)) {
                    selectedRow--;
                    animStep = 1;
                    bannerWidth = (iconSprites[3].elementX(0, selectedRow + firstSelectable) + (BaseCanvas.screenWidth() >> 1));
                    bannerHeight = (iconSprites[3].elementY(0, selectedRow + firstSelectable) + pendingMode);
                    updateSubCursor();
                    dirty2 = true;

                    SoundPlayer.play(1, 17, 1, flipped ? 100 : 0, 0);
                }
            } else if ((action == 4) || (action == 12)) {
                if (selectedRow < gridX - 1) {
                    selectedRow += 1;
                    animStep = 1;
                    bannerWidth = (iconSprites[3].elementX(0, selectedRow + firstSelectable) + (BaseCanvas.screenWidth() >> 1));
                    bannerHeight = (iconSprites[3].elementY(0, selectedRow + firstSelectable) + pendingMode);
                    updateSubCursor();
                    dirty2 = true;

                    SoundPlayer.play(1, 17, 1, flipped ? 100 : 0, 0);
                }
            } else if ((animStep == 0) && ((action == 5) || (action == 11) || (action == 18))) {
                if (options[4] == 0) {
                    confirmSelection();
                } else if (options[4] == 1) {
                    outroTimer = bannerColor - 1;
                    introTimer = 0;
                    animStep = 3;
                    dirty2 = true;

                    SoundPlayer.play(1, 18, 1, flipped ? 100 : 0, 0);
                }
            } else if (action == 19) {
                if (animStep >= 3) {
                    animStep = 0;
                    dirty2 = true;
                } else {
                    confirmSelection();
                    return;
                }
            }
        }
        switch (animStep) {
            case 1:
                bannerX += (bannerWidth - bannerX >> 1);
                bannerY3 += (bannerHeight - bannerY3 >> 1);
                if (((bannerWidth - bannerX >> 1) == 0) && ((bannerHeight - bannerY3 >> 1) == 0)) {
                    animStep = 2;
                }
                dirty2 = true;
                break;
            case 2:
                bannerX = bannerWidth;
                bannerY3 = bannerHeight;
                animStep = 0;
                dirty2 = true;
                break;
            case 3:
                introTimer += 1;
                if (outroTimer == -1) {
                    animStep = 0;
                    break;
                }
                if (introTimer >= effectSprites[3].frameCount(outroTimer)) {
                    introTimer = (effectSprites[3].frameCount(outroTimer) - 1);
                    animStep = 4;
                }
                dirty2 = true;
                break;
            case 4:
                if ((action == 1) || (action == 8)) {
                    if (bannerAlpha > 0) {
                        bannerAlpha -= 1;
                        dirty2 = true;

                        SoundPlayer.play(1, 17, 1, flipped ? 100 : 0, 0);
                    }
                } else if ((action == 2) || (action == 14)) {
                    if ((bannerAlpha < bannerColor - 1)) {
                        bannerAlpha += 1;
                        dirty2 = true;

                        SoundPlayer.play(1, 17, 1, flipped ? 100 : 0, 0);
                    }
                } else if ((action == 5) || (action == 11) || (action == 18)) {
                    confirmSelection();
                    if (!animating) {
                        return;
                    }
                }
                break;
            default:
                break;
        }
        if ((options[4] == 0) && (option == 1)) {
            anchorX2 = pointerX;
            anchorY2 = pointerY;
            setLabelIndices(1, -1);
            showMessage(BaseCanvas.getString(224) + " \\3" + BaseCanvas.getString(184 + countVisibleItems() - 1), false);
        }
        drawHeadings();
        if (dirty2) {
            drawPanels();
            drawCursorBox();
            if ((animStep >= 3) && (options[4] == 1)) {
                drawDetailList();
            } else {
                drawDetailHint();
            }
            if (options[4] != 2) {
                drawLabels();
            }
            if (!animating) {
                dirty2 = false;
            }
        }

        if ((options[4] == 0) && (option == 1)) {
            dirty2 = true;
            option = -1;
        }
    }
}
