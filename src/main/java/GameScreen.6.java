import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas {

    static int pointerX;
    static int pointerY;
    public static final int[][] stateTable = {{0, 1, 1, 0}, {1, 3, 1, 1, 0, 0, 0, 1}, {2, 1, 1, 2}, {3, 2, 1, 3, 0, 2},
            {4, 1, 1, 4}, {5, 2, 0, 3, 0, 4}, {6, 2, 1, 5, 0, 5}};
    static BitmapFont[] panelSprites;
    static BitmapFont[] textFonts;
    static BitmapFont[] extraFonts;
    static BitmapFont[] iconFonts;
    SoundPlayer soundPlayer;
    public boolean highlightOn;
    public Image screenImage;
    public int choiceIndex;
    public boolean visible;
    public int[] stateValues;
    public StringBuffer textBuffer;
    public byte mode;
    public int[] options;
    public int phase;
    public int coinCount;
    public byte selectedMode;
    public byte subMode;
    public byte chargeState;
    public Player player;
    public int anchorY;
    public Card activeCard;
    public long timestamp;
    public boolean pendingUpdate;
    public boolean dirty2;
    public boolean active;
    public int delay;
    public boolean hasExtendedData;
    public boolean locked;
    static boolean startupDone;
    static boolean menuShown;
    static int menuIndex;
    static boolean menuReady;
    static int scrollOffset;
    static int scrollMax;
    static int scrollStep;
    public int levelScore;
    public boolean saveLoaded;
    public int resumeCount;
    public byte[] saveData2;
    public static boolean animating;
    static int blinkTimer2;
    int[] colColors;
    int deckPos;
    int colCount;
    int gridX;
    int bannerAlpha;
    String[] dialogLines;
    int[][] cellGrid;
    int cellRow;
    static int action;
    static int comboCount2;
    static boolean cursorAnimating;
    int dropX;
    int dropY;
    int baseIndex;
    static String currentFile;

    private void resetSaveSlots() {
        dialogLines = new String[3];
        dialogLines[0] = dialogLines[1] = dialogLines[2] = "";
        cellGrid = new int[3][];
        cellGrid[0] = new int[28];
        cellGrid[1] = new int[28];
        cellGrid[2] = new int[28];
        cellRow = -1;
    }

    private void saveSlot(int slot, String name, byte saveMode) {
        setSlotName(name, slot);
        cellRow = slot;
        clearSlotData();
        cellGrid[cellRow][0] = (cellGrid[cellRow][0] & 0x00FFFFFF) | ((saveMode & 0x01) << 24);
        packSaveData();
    }

    private void clearSlotData() {
        int i;
        for (i = 0; i < 28; i++)
            cellGrid[cellRow][i] = (0);

        cellGrid[cellRow][2] = (0);
        cellGrid[cellRow][1] = (0);
        cellGrid[cellRow][0] |= (0x00000100);

        for (i = 0; i < 5; i++) {
            cellGrid[cellRow][23 + i] = (-1);
        }

        for (i = 0; i < 3; i++) {
            cellGrid[cellRow][5 + 6 * i] = (0);
        }
    }

    private void setSlotName(String name, int slot) {
            dialogLines[slot] = name;
    }

    private String getSlotName(int slot) {
        return dialogLines[slot];
    }

    private int getCellValue(int pos) {
            if (cellRow == -1) return -1;
            return ((pos >= 0 && pos < 28) ? cellGrid[cellRow][pos] : (0));
    }

    private void setCell(int pos, int value) {
            if (cellRow == -1) return;
            if (pos >= 0 && pos < 28) cellGrid[cellRow][pos] = (value);
    }

    private int getBarValue(int barIndex, boolean low) {
            if ((options[4] == 0 || options[4] == 2)) return 0;
            if (cellGrid[cellRow][23 + barIndex] == -1) return -1;
            return   ((barIndex >= 0 && barIndex < 5) ?
                ((low) ? (cellGrid[cellRow][23 + barIndex] & 0x0000FFFF) : ((cellGrid[cellRow][23 + barIndex] & 0xFFFF0000) >> 16)) : -1);
    }

    private void pushBar(int primary, int secondary) {

        int pushCount = cellGrid[cellRow][2];
        if (pushCount < 5) {
            cellGrid[cellRow][23 + pushCount] = (primary & 0x0000FFFF) | ((secondary & 0x0000FFFF) << 16);
        } else {
            // History is full: shift every entry down one place, dropping the oldest
            int temp = (primary & 0x0000FFFF) | ((secondary & 0x0000FFFF) << 16);
            for (int i = 4; i >= 0 ; i--) {
                int temp2 = cellGrid[cellRow][23 + i];
                cellGrid[cellRow][23 + i] = temp;
                temp = temp2;
            }
        }
        cellGrid[cellRow][2]++;
    }

    private boolean isEntryListEmpty() {
        for (int i = 0; i < 5; i++)
            if (cellGrid[cellRow][23 + i] != 0) return false;
        return true;
    }

    private void deleteSlot(int slot) {
        if (slot == cellRow) {
            clearSlotData();
            cellRow = -1;
        }
        dialogLines[slot] = "";

        if (hasSaveState() && saveData2[383] == slot && saveData2[373] == 1) {
            saveData2[367] = 0;
        }

        packSaveData();
    }

    private void drawTitle() throws Exception {
        drawCenteredText(textFonts[1], (blinkTick(500)? 3 : 0), getString(264), getWidth() >> 1, getHeight() >> 1, getWidth(), getHeight(), 0, 3);
    }

    private void drawStatsChart() throws Exception {
        int xScale = getWidth()/6;
        int yOffset = getHeight() / 3;
        int yScale = getHeight() >> 1;
        int len = yScale/10;

        if (!dirty2) {
            if (cellGrid[cellRow][2] <= 1) drawTitle();
            return;
        }

        updateLayers();
        drawLabels();
        drawPrompt();

        if (cellGrid[cellRow][2] <= 1) {
            drawTitle();
            dirty2 = false;
            return;
        }

        drawLabel(textFonts[1], 3, getString(263), textFonts[1].getWidth(),  textFonts[1].getWidth()+ textFonts[2].getWidth()+ textFonts[1].getLeading(), 0x14);

        setColor(0x00333333);
        for (int i = 1; i < 5; ++i)
            drawLine(xScale + (i*xScale), yOffset+yScale, xScale + (i*xScale), yOffset);

        int previous=-1, current=-1;
        int pos_previous_x = 0, pos_previous_y = 0;
        int pos_current_x = 0, pos_current_y = 0;

        setColor(0x0000FF00);
        for (int i = 0; i < 5 && getBarValue(i, true) != -1; ++i) {
            current = yOffset+yScale-((yScale/100)*getBarValue(i, true));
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
        for (int i = 0; i < 5 && getBarValue(i, false) != -1; ++i) {
            current = yOffset+yScale-((yScale/100)*getBarValue(i, false) )-1;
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
        drawLabel(textFonts[1], 0, getString(194), xScale-(xScale >> 2), yOffset-len, 3);
        for (int i = 0; i <= 10; ++i) {
            drawLine(xScale, yOffset+i*len, xScale-(xScale >> 3 ), yOffset+i*len);
            drawLabel(textFonts[1], 0, (10-i)+"" , xScale-(xScale >> 2), yOffset+i*len, 10);
        }

        drawLabel(textFonts[1], 0, getString(193), getWidth()- xScale, yOffset+yScale+len, 3);
        drawLine(xScale, yOffset + yScale, getWidth()-xScale, yOffset + yScale);
        drawLine(xScale, yOffset + yScale, xScale, yOffset);

        setColor(0x0000FF00);
        drawLabel(textFonts[1], 0, getString(191), getWidth()-xScale, yOffset, 40);

        drawLine(getWidth()-(xScale >> 1), yOffset-(textFonts[1].getHeight() >> 1), getWidth()-xScale, yOffset-(textFonts[1].getHeight() >> 1));

        setColor(0x00FF0000);
        drawLabel(textFonts[1], 0, getString(192), getWidth()-xScale, yOffset-(xScale>>1), 10);
        drawLine(getWidth()-(xScale >> 1), yOffset-(xScale>>1), getWidth()-xScale, yOffset-(xScale>>1));

        dirty2 = false;
    }

    private void moveSelection() {
        if (gridX <= 1) return;
        // Cycles the cursor through the entries of the current menu.
        int temp=colCount;
        if (action == 1 || action == 8) {
            if (colCount > 0)
                colCount--;
            else
                colCount = gridX-1;

            dirty2 = true;

            // Skip entries that are unavailable or of a non-selectable type.
            if (coinCount == 29 || coinCount == 31) { cursorAnimating = true; return; }

            if (transitionTable[transitionTable[colColors[deckPos]][6+colCount]][1] == -1
                    || transitionTable[transitionTable[colColors[deckPos]][6+colCount]][3] == 2
                    || transitionTable[transitionTable[colColors[deckPos]][6+colCount]][3] == 7
                    || transitionTable[transitionTable[colColors[deckPos]][6+colCount]][3] == 3
                    || (!GameSettings.unlocked && transitionTable[transitionTable[colColors[deckPos]][6+colCount]][0] == 0x5)) {
                temp = -1;
                moveSelection();
            }

            cursorAnimating = true;
        }

        if (action == 2 || action == 14) {
            if (colCount < gridX-1)
                colCount++;
            else
                colCount = 0;

            dirty2 = true;

            // Skip entries that are unavailable or of a non-selectable type.
            if (coinCount == 29 || coinCount == 31) { cursorAnimating = true; return; }

            if (transitionTable[transitionTable[colColors[deckPos]][6+colCount]][1] == -1
                    || transitionTable[transitionTable[colColors[deckPos]][6+colCount]][3] == 2
                    || transitionTable[transitionTable[colColors[deckPos]][6+colCount]][3] == 7
                    || transitionTable[transitionTable[colColors[deckPos]][6+colCount]][3] == 3
                    || (!GameSettings.unlocked && transitionTable[transitionTable[colColors[deckPos]][6+colCount]][0] == 0x5)) {
                temp = -1;
                moveSelection();
            }

            cursorAnimating = true;
        }

        if (dirty2) {
            if (coinCount == 29) return;
            if (colCount < gridX
                    && transitionTable[transitionTable[colColors[deckPos]][6+colCount]][3] == 6) {
                if (textBuffer.length() > 0)
                    setLabelIndices (7, transitionTable[colColors[deckPos]][5]);
                else
                    setLabelIndices (-1, transitionTable[colColors[deckPos]][5]);
            } else {
                if (!animating)
                    setLabelIndices (transitionTable[colColors[deckPos]][4], transitionTable[colColors[deckPos]][5]);
            }
        }

        // Play cursor move sound when actually moved to a different label
        if ((temp != colCount) && (temp != -1) && (colCount < gridX)) {
            SoundPlayer.playSound(1, 17, 1, (highlightOn) ? 100 : 0, 0);
        }
    }

    private String getEntryLabel(int labelId) {
        switch (transitionTable[labelId][0]) {
        case 0x10:
            return getSlotName(comboCount2).length() == 0 ? getString(0x0E) + " "+(comboCount2+1) : getSlotName(comboCount2);
        case 0x0A:
        case 0x0B:
        case 0x0C:
            final String name = getSlotName(transitionTable[labelId][0]-0x0A);
            return name == null || name.length() == 0 ? getString(0x0C) : name;
        case 0x17:
            return formatCount(getCellValue(1));
        case 0x18:
            return formatCount(getCellValue(3));
        case 0x19:
            return formatCount(getCellValue(4));
        case 0x16:
            return "(LEVEL INFO)";
        case 0x0D:
            if (transitionTable[labelId][3] == 3) {
                return getString(0x5D+comboCount2);
            }
            else
                return getString(0x23)+(comboCount2+1)+"/"+22;
        case 0x0E:
            if (coinCount == 0x08) {
                if (transitionTable[labelId][3] == 3) {
                    return getString(0x50+comboCount2);
                }
                else
                    return getString(0x25)+(comboCount2+1)+"/"+10;
            }
            else {
                if (transitionTable[labelId][3] == 3) {
                    return getString(0x29+comboCount2);
                }
                else
                    return getString(0x25)+(comboCount2+1)+"/"+35;
            }
        case 0x23:
            return getString(0xDB)+" "+formatCount(levelTable[options[6]][4]);
        case 0x24:
            return getString(0xDC)+" "+formatCount(levelTable[options[6]][5]);
        case 0x04:
            if (isEntryListEmpty()) return getString(0x11);
            else return getString(0x12);
        case 0x25:
            if (BaseCanvas.platform == 0x10) {
                return       getString(0xDD)+" "+formatCount(cellGrid[cellRow][1]);
            } else {
                return      getString(0xDD)+" "+formatCount(cellGrid[cellRow][1]);
            }
        case 0x06:
            if (options[5] != 0) {
            return getString(0xA6);
        }
        else {
            return getString(0xA5);
        }
        case 0x22:
            return (options[5] == 1) ? getString(0xDA)+baseIndex : "";
        default:
            // Placeholder for dynamic entries
            return "(DYNAMIC ENTRY)";
        }
    }

    private String getEntrySuffix(int labelId) {
        switch (transitionTable[labelId][0]) {
        case 0x06:
            if (options[5] != 0) {
                return " <"+getString(0xAD+options[3])+">";
            } else {
                return " <"+getString(0xAF+options[7])+">";
            }
        case 0x22:
            return " < "+formatCount(baseIndex)+" >";
        default:
            return " <(TBD)>";
        }
    }

    private void handleEntryInput(int labelId) {
            // Input for dynamic entries
            switch (transitionTable[labelId][0]) {
            case 0x10: // Dynamic
                switch (action) {
                case 3: case 10:
                    comboCount2 = (comboCount2+3-1)%3;
                    dirty2 = true;
                    SoundPlayer.playSound(1, 17, 1, (highlightOn) ? 100 : 0, 0);
                    return;
                case 4: case 12:
                    comboCount2 = (comboCount2+3+1)%3;
                    dirty2 = true;
                    SoundPlayer.playSound(1, 17, 1, (highlightOn) ? 100 : 0, 0);
                    return;
                }
                break;
            case 0x06: // Dynamic
                if (action >= 0) {
                    if (options[5] != 0)
                        cycleOption(0x03, 2);
                    else
                        cycleOption(0x07, 3);
                        return;
                }
                break;
            case 0x22:
                final int min;
                final int max;
                min = levelTable[options[6]][4];
                max = levelTable[options[6]][5];
                if (
                        (BaseCanvas.isKeyDown(3) || BaseCanvas.isKeyDown(10)
                                || BaseCanvas.isKeyDown(4) || BaseCanvas.isKeyDown(12))
                                && blinkTimer2 >= 0
                ) blinkTimer2++;

                int step;
                if (blinkTimer2<10) { step = levelTable[options[6]][7];}
                else if (blinkTimer2<20) { step = ( (( levelTable[options[6]][7] << 1) ));}
                else if (blinkTimer2<40) { step = ( (( levelTable[options[6]][7] << 2) ));}
                else if (blinkTimer2<80) { step = ( (( levelTable[options[6]][7] << 3) ));}
                else { step = ( (( levelTable[options[6]][7] << 4) ));}

                int maxToCap;
                maxToCap = max;
                if (maxToCap > cellGrid[cellRow][1]) maxToCap = cellGrid[cellRow][1];

                if ((
                        (BaseCanvas.keys[3] != 0 && ((BaseCanvas.keys[3]) < 0 || (BaseCanvas.keys[3] & 3) == 0))
                                || (BaseCanvas.keys[10] != 0 && ((BaseCanvas.keys[10]) < 0 || (BaseCanvas.keys[10] & 3) == 0))
                ) && blinkTimer2 >= 0) {
                    if (BaseCanvas.keys[3] < 0 || BaseCanvas.keys[10] < 0) blinkTimer2 = 0;
                    BaseCanvas.consumeKey();
                    baseIndex-=step;
                    baseIndex = (baseIndex < min?min:baseIndex);
                    dirty2 = true;
                    SoundPlayer.playSound(1, 17, 1, (highlightOn) ? 100 : 0, 0);
                } else if ((
                        (BaseCanvas.keys[4] != 0 && ((BaseCanvas.keys[4]) < 0 || (BaseCanvas.keys[4] & 3) == 0))
                                || (BaseCanvas.keys[12] != 0 && ((BaseCanvas.keys[12]) < 0  || (BaseCanvas.keys[12] & 3) == 0))
                ) && blinkTimer2 >= 0) {
                    if (BaseCanvas.keys[4] < 0 || BaseCanvas.keys[12] < 0) blinkTimer2 = 0;
                    BaseCanvas.consumeKey();
                    baseIndex+=step;
                    baseIndex = (baseIndex > maxToCap?maxToCap:baseIndex);
                    dirty2 = true;
                    SoundPlayer.playSound(1, 17, 1, (highlightOn) ? 100 : 0, 0);
                }

                // Reset repeat timer on key release
                if (BaseCanvas.isKeyReleased(3) || BaseCanvas.isKeyReleased(10)
                    || BaseCanvas.isKeyReleased(4) || BaseCanvas.isKeyReleased(12)) {
                    blinkTimer2 = 0;
                }

            default: break;
            }
    }

    private void confirmSelection() throws Exception {
        int nextLabel;

        if (action < 0) return;

        if (((action != 0x12 && action != 0x05) && action != 0x0B) || deckPos >= 0x0A) {
            if (action == 0x13) {
                if (coinCount == 0x22 && BaseCanvas.platform == 16) return;

                if (deckPos > 0 && transitionTable[colColors[deckPos]][5] != -1) {
                    SoundPlayer.playSound(1, 19, 1, (highlightOn) ? 100 : 0, 0);
                    if (transitionTable[colColors[deckPos]][0] == 0x02) {
                        BaseCanvas.loadFile(currentFile, 1);
                    }
                    if (transitionTable[colColors[deckPos]][0] == 0x12) {
                        BaseCanvas.loadFile(currentFile, 2);
                    }

                    if (transitionTable[colColors[deckPos]][0] == 0x03) {
                        delay = 50;
                    }
                    deckPos--;   // go back to previous state in stack

                    if (transitionTable[colColors[deckPos]][2] == -1) {
                        if (colColors[deckPos] == 0x30) {
                            if (saveData2[0x0175] == options[4]) {
                                if (options[4] == 1 && saveData2[0x017F] != cellRow) {
                                    setCommand(0x010A, 0x010B, 0x0109);
                                    dirty2 = true;
                                    active = true;
                                    return;
                                } else {
                                    setCommand(0x00F9, 0x009A, 0x0099);
                                }
                            } else {
                                setCommand(0x010A, 0x010B, 0x0109);
                            }

                            dirty2 = true;
                            active = true;
                        }
                    }

                    pushState(colColors[deckPos]);
                    dirty2 = true;
                } else if (deckPos == 0 && locked) {
                    SoundPlayer.playSound(1, 19, 1, (highlightOn) ? 100 : 0, 0);
                    delay = 50;
                    setLabelIndices(dropX, dropY);
                    locked = false;
                    dirty2 = true;
                }

                comboCount2 = 0;
            }
            return;
        }

        if (gridX == 0 || gridX <= colCount) {
            if (coinCount == 0x27) {
                       if (!GameSettings.unlocked) {
                    restartState(0);
                    panelSprites[6] = null;
                } else {
                    restartState(0x49);
                }
                dirty2 = true;
                return;
            }
            if (coinCount == 0x21) {
                panelSprites[6] = null;
                startGame();
            }
            return;
        }

        if (pointerX != -1) {
            if (coinCount == 0x04 || colCount >= gridX
                || transitionTable[transitionTable[colColors[deckPos]][6+colCount]][3] != 1 || coinCount == 0x06) {
                SoundPlayer.playSound(1, 0x12, 1, (highlightOn) ? 100 : 0, 0);
            } else {
                SoundPlayer.playSound(1, 17, 1, (highlightOn) ? 100 : 0, 0);
            }
        }

        if (coinCount == 0x04) {
            if (choiceIndex == 0) {
                if (bannerAlpha == 0) {
                    nextLabel = 0x2C;
                } else
                    nextLabel = 0x2E;
            } else {
                options[0] = choiceIndex - 1;
                if (options[4] == 0) {
                    setPhase2(12);
                    return;
                }
                options[5] = stateTable[options[0]][2+(bannerAlpha<<1)];
                options[6] = stateTable[options[0]][2+(bannerAlpha<<1)+1];
                if (options[5] == 1) {
                    if (stageTable[options[6]][5]>cellGrid[cellRow][1]) {// Check if there are enough credits
                        if (options[6] == 0) {
                            baseIndex = stageTable[options[6]][5];
                            checkResume();
                            setPhase2(12);
                            return;
                        }
                        dropX = pointerX;
                        dropY = pointerY;
                        setLabelIndices (1, -1);
                        showMessage(getString(0xDF), false);
                        dirty2 = true; return;
                    }
                    else {
                        baseIndex = stageTable[options[6]][5];
                            checkResume();
                            if (!hasExtendedData) setCell(1, getCellValue(1)-baseIndex);
                            setPhase2(12);
                        return;
                    }
                } else {
                    if (levelTable[options[6]][4]>cellGrid[cellRow][1]) {// Check if there are enough credits
                        dropX = pointerX;
                        dropY = pointerY;
                        setLabelIndices (1, -1);
                        showMessage(getString(0xDF), false);
                        dirty2 = true; return;
                    }
                    else {
                        nextLabel = 0x4D;
                        baseIndex = levelTable[options[6]][4];
                    }
                }
            }
        } else if (coinCount == 0x26) {
            options[4] = 2;
            initPalette();
            setPhase2(12);
            return;
        } else if (coinCount == 0x22) {
            if (BaseCanvas.platform == 16) {
                BaseCanvas.loadFile(currentFile, 2);
                locked = false;
                dirty2 = true;
                anchorY += baseIndex;
                activeCard.setAmount(baseIndex);
                activeCard.refresh();
                activeCard.state = 1;
                setCell(1, getCellValue(1)-baseIndex);

                player.place(activeCard, 0);
                player.commit();
                chargeState = -1;
                setLabelIndices (4, -1);
                setFlag((byte) 1);
                return;
            } else {
                checkResume();
                setPhase2(12);
            }
            return;
        } else if (coinCount == 0x21) {
            nextLabel = 0x4A;
        } else {
            nextLabel = transitionTable[colColors[deckPos]][6+colCount];
        }

        switch (transitionTable[nextLabel][3]) {
        case 0x00:
        case 0x05:
        case 0x08:
            switch (transitionTable[nextLabel][0]) {
            case -1:
                if (BaseCanvas.platform != 16) {
                    setCommand(0x0098, 0x0099, 0x009A);
                    break;
                }
                setCommand(0x0051, 0x0055, 0x0056);
                break;
            case 0x05:
                startGame();
                return;
            case 0x0A:
            case 0x0B:
            case 0x0C: {// Save slot entries
                final int resumeSlot = transitionTable[nextLabel][0] - 0x0A;
                if (hasSaveState()) {
                    if (saveData2[0x0175] == 1 && resumeSlot == saveData2[0x017F]) {
                        cellRow = resumeSlot;
                        setCommand(0x00F9, 0x009A, 0x0099);
                        nextLabel = 0x30;
                    } else {
                        cellRow = resumeSlot;
                        setCommand(0x010A, 0x010B, 0x0109);
                        nextLabel = 0x30;
                    }
                }
                options[4] = 1;
                break;
            }
            case 0x0F:
                setCommand(0x0097, 0x0099, 0x009A);
                break;
            case 0x10:
                if (getSlotName(comboCount2).length() != 0) {
                    setCommand(0x28, 0x0099, 0x009A);
                    break;
                }
                dropX = pointerX;
                dropY = pointerY;
                setLabelIndices (1, -1);
                showMessage(getString(0xC3), false);
                return;
            case 0x13:
                setCommand(0x0054, 0x0055, 0x0056);
                break;
            case 0x28:
                setCommand(0x00F8, 0x0055, 0x0056);
                break;
            default:
                if (nextLabel == 0x01 || nextLabel == 0x03) {
                    if (nextLabel != 0x01) {
                        options[4] = 2;
                    } else {
                        options[4] = 0;
                    }
                    if (hasSaveState()) {
                        if ((saveData2[0x0175] == 0 && nextLabel == 0x01)
                            || (saveData2[0x0175] == 2 && nextLabel == 0x03)) {
                            setCommand(0x00F9, 0x009A, 0x0099);
                            nextLabel = 0x30;
                        } else {
                            setCommand(0x010A, 0x010B, 0x0109);
                            nextLabel = 0x30;
                        }
                    }
                    options[5] = 1;
                    options[3] = 1;
                    options[1] = 0;
                }
                break;
            }
            advanceState(nextLabel);
            dirty2 = true;
            return;
        case 0x04:
            if (transitionTable[nextLabel][0] == 0x0D) {// Navigate <<>>
                comboCount2 = (comboCount2+22+1)%22;
            } else if (transitionTable[nextLabel][0] == 0x0E) {
                if (coinCount == 0x08) {
                    comboCount2 = (comboCount2+10+1)%10;
                } else {
                    comboCount2 = (comboCount2+35+1)%35;
                }
            }
            dirty2 = true;
            return;
        }

        if (transitionTable[nextLabel][3] == 0x01
            && (transitionTable[nextLabel][1] == 13 || transitionTable[nextLabel][1] == 183)) {
            advanceState(nextLabel);
            dirty2 = true;
            return;
        }

        if (transitionTable[nextLabel][0] == 0x06) {
            options[4] = 0;
            dirty2 = true;
            advanceState(0x27);
            return;
        }

        if (transitionTable[nextLabel][0] == 0x1F) {
            options[0] = choiceIndex - 1;// Stage index from cursor
            advanceState(nextLabel);
            dirty2 = true;
            return;
        }

        if (transitionTable[nextLabel][0] == 0x05) {
            startGame();
            return;
        }

        if (transitionTable[nextLabel][0] == 0x22) {
            advanceState(nextLabel);
            dirty2 = true;
            return;
        }

        if (transitionTable[nextLabel][3] == 0x06 && textBuffer.length() > 0) {
            // Store the entered name in the current slot
            saveSlot(cellRow, textBuffer.toString(), mode);
            pushState(0x27);
            dirty2 = true;
        }
    }

}
