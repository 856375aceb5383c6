import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas {
    public static final int[][] transitionTable = {{0, 1, 1, 0}, {1, 3, 1, 1, 0, 0, 0, 1}, {2, 1, 1, 2}, {3, 2, 1, 3, 0, 2},
            {4, 1, 1, 4}, {5, 2, 0, 3, 0, 4}, {6, 2, 1, 5, 0, 5}};
    static Animation[] menuAnimations;
    static Animation[] frames;
    static Animation[] tableAnimations;
    static Animation[] cardAnimations;
    static Animation[] effectAnimations;
    SoundPlayer menuSound;
    public boolean flipped;
    public Image background;
    public int scrollIndex;
    public boolean waiting;
    public StringBuffer textBuffer;
    public byte mode;
    public int[] options;
    public int[] seatOrder;
    public int seatCount;
    public int elapsedTime;
    public int screenId;
    public byte subMode;
    public int cursorIndex;
    public PokerTable table;
    public int anchorX;
    public int bestScore;
    public int option;
    public Inventory activeInventory;
    public byte[] saveBuffer;
    public long lastTime;
    public int frameCounter;
    public String message;
    public String caption;
    public boolean dirty2;
    public boolean active;
    public int delay;
    public int menuState;
    public boolean exiting;
    public boolean resumeAvailable;
    public boolean resumeInProgress;
    public boolean locked;
    static boolean soundLoaded;
    static int frameTick;
    static int blinkTimer;
    static int scrollOffset;
    static int scrollTarget;
    public boolean autoPlay;
    public boolean ballReturning;
    public boolean forcedFall;
    public byte lastLane;
    public int elapsed;
    public int cursorX2;
    public int centerX;
    public int bannerY;
    public int enemyTimer;
    public int barHeight;
    public int bannerX;
    public int bannerWidth;
    public boolean animating2;
    public int[] bonusData;
    public int bonusIndex;
    public int bonusCount;
    public int bonusTotal;
    public SoundPlayer gameSound;
    public int bestHandRank;
    public int[] bestHandCards;
    public int[] bestHandSuits;
    public int biggestPot;
    public int biggestPotRank;
    public int[] biggestPotCards;
    public int[] biggestPotSuits;
    public int fastestWin;
    public int fastestWinRank;
    public int[] fastestWinCards;
    public int[] fastestWinSuits;
    public int cursorCol;
    public int cursorCol2;
    public byte[] saveData2;
    public int[] bonusValues;
    public static boolean animating;
    public static int messageTimer;
    int[] colColors;
    int deckPos;
    int colCount;
    int gridX;
    static int unlockMask;
    String[] slotNames;
    int[][] cellGrid;
    int cellRow;
    static int action;
    static int comboCount2;
    static int cmdId;
    static int bonusPoints;
    static int bonusTimer;
    static int mapWidth2;
    static int mapX;
    static int flashTimer;
    static boolean cursorAnimating;
    int dropX;
    int dropY;
    int dropSpeed;
    static boolean firstRun = true;
    static boolean bonusPending = false;
    int[] cardData;
    int cardCount;
    int chainMax;
    SoundPlayer[] cardSprites;
    static int langIndex;
    static boolean firstRun2;

    private void cycleOption(int index, int max) {
        if (action == 3 || action == 10) {
            options[index] = (options[index] + max - 1) % max;
            dirty2 = true;
            SoundPlayer.play(1, 17, 1, flipped ? 100 : 0, 0);
        } else {
            if (action == 4 || action == 12) {
                options[index] = (options[index] + max + 1) % max;
                dirty2 = true;
                SoundPlayer.play(1, 17, 1, flipped ? 100 : 0, 0);
            }
        }
    }

    /**
     * Execute the current state's command.
     */
    private void processCommand() {
        if (gridX != 0 && colCount < gridX) {
            short entry = stateTable[colColors[deckPos]][6 + colCount];
            if ((stateTable[entry][3] == 1 || stateTable[entry][3] == 5)
                    && (action >= 0 || stateTable[entry][1] == -2)) {
                switch (stateTable[entry][1]) {
                    case -2:
                        runSpecial(entry);
                        break;

                    case 25:
                    case 75:
                        // toggle sound
                        if (action != 4 && action != 3 && action != 10 && action != 12 && action != 11 && action != 5 && action != 18) {
                            break;
                        }
                        flipped = !flipped;
                        dirty2 = true;
                        if (!flipped) {
                            SoundPlayer.stop(1);
                            SoundPlayer.stop(0);
                        } else if (stateTable[entry][1] == 25) {
                            delay = 50;
                        }
                        SoundPlayer.play(1, 17, 1, flipped ? 100 : 0, 0);
                        return;

                    case 157:
                        if (action != 4 && action != 3 && action != 10 && action != 12 && action != 11 && action != 5 && action != 18) {
                            break;
                        }
                        mode = (byte) (mode + 1 & 1);
                        dirty2 = true;
                        SoundPlayer.play(1, 17, 1, flipped ? 100 : 0, 0);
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

    private static void setCommand(int id, int a, int b) {
        cmdId = id;
        bonusPoints = a;
        bonusTimer = b;
    }

    /**
     * Handle input on a yes/no dialog and redraw it.
     */
    private void updateState() throws Exception {
        drawOptions(formatMessage(cmdId), BaseCanvas.getText(bonusPoints), BaseCanvas.getText(bonusTimer), waiting);

        if (active || dirty2) {
            drawLabels();
        }

        dirty2 = false;

        if (action != 1 && action != 2 && action != 8 && action != 14) {
            if (action != 18 && action != 5 && action != 11) {
                if (action == 19) {
                    processInput();
                }
                return;
            }
            SoundPlayer.play(1, 18, 1, flipped ? 100 : 0, 0);
            if (cmdId == 249 || cmdId == 266) {
                if (waiting) {
                    setCommand(261, 153, 154);
                    advanceState(48);
                    dirty2 = true;
                } else if (saveData2[373] == options[4]) {
                    if (options[4] == 1 && saveData2[383] != cellRow) {
                        restartState(0);
                        dirty2 = true;
                    } else {
                        restoreState();
                    }
                } else {
                    restartState(0);
                    dirty2 = true;
                }
            } else if (cmdId == 261) {
                if (waiting) {
                    saveData2[367] = 0;
                    packSaveData();
                    deckPos--;
                    if (options[4] == 0) {
                        pushState(1);
                    } else if (options[4] == 2) {
                        pushState(3);
                    } else if (getSlotName(cellRow).length() == 0) {
                        textBuffer = new StringBuffer();
                        mode = 0;
                        pushState(70);
                    } else {
                        pushState(39);
                    }
                    dirty2 = true;
                } else {
                    deckPos -= 2;
                    pushState(colColors[deckPos]);
                    dirty2 = true;
                }
            } else if (waiting) {
                switch (screenId) {
                    case -1:
                        setPhase2(20);
                        break;

                    case 15:
                        packSaveData();
                        deckPos = 0;
                        pushState(0);
                        dirty2 = true;
                        break;

                    case 16:
                        selectOption(comboCount2);
                        action = 19;
                        processInput();
                        BaseCanvas.resetKeys();
                        break;

                    case 19:
                    case 40:
                        if (options[5] == 0) {
                            anchorX = activeInventory.currentAmount();
                            menuState = 2;
                            startBonus();
                        } else {
                            anchorX = 0;
                            menuState = 3;
                        }
                        if (screenId == 40) {
                            menuState = 4;
                        }
                        elapsedTime = 0;
                        dirty2 = true;
                        storeState(false);
                        setPhase2(8);
                        break;

                    default:
                        break;
                }
            } else {
                action = 19;
                processInput();
                BaseCanvas.resetKeys();
            }
        } else {
            waiting = !waiting;
            active = true;
            dirty2 = true;
            cursorAnimating = true;
            SoundPlayer.play(1, 17, 1, flipped ? 100 : 0, 0);
        }
    }

    /**
     * Per-frame update: handle message drawing and route by screen.
     */
    private void updateFrame() throws Exception {
        if (BaseCanvas.needsFullRedraw) {
            waiting = false;
            dirty2 = true;
            active = true;
        }

        action = BaseCanvas.pollAction();
        if (animating) {
            messageTimer = 0;
            updateMessage();

            if (!animating) {
                setHighlight(dropX, dropY);
            }
            if (!BaseCanvas.needsFullRedraw) {
                return;
            }
        }

        switch (screenId) {
            case -1:
            case 15:
            case 16:
            case 19:
            case 40:
                if (dirty2) {
                    if (BaseCanvas.layoutMode == 9) {
                        drawHeader();
                    } else if (BaseCanvas.layoutMode == 5) {
                        drawBanner();
                    } else {
                        drawPlayerOverlay();
                    }
                }
                updateState();
                if (!dirty2 || colColors[deckPos] != 48) {
                    break;
                }
                return;

            case 2:
            case 20:
                updateSelection();
                processInput();
                break;

            case 3:
                processInput();
                updateTimer();
                break;

            case 4:
                updateMenu();
                break;

            case 27:
                drawStatsChart();
                processInput();
                break;

            case 28:
                drawPartyBonuses();
                processInput();
                break;

            case 29:
                drawHeader2();
                moveSelection();
                if (action == 18 || action == 5 || action == 11) {
                    if (deckPos < 10) {
                        initStack();
                        if (firstRun2) {
                            releaseResourcesHelper();
                            restartState(0);
                            dirty2 = true;
                            setPhase2(4);
                            firstRun2 = false;
                            break;
                        } else {
                            action = 19;
                            processInput();
                            BaseCanvas.resetKeys();
                            break;
                        }
                    }
                } else {
                    if (action == 19 && deckPos > 0 && stateTable[colColors[deckPos]][5] != -1) {
                        deckPos--;
                        pushState(colColors[deckPos]);
                        dirty2 = true;
                    }
                }
                break;

            case 31:
                drawSkillList();
                moveSelection();
                processInput();
                break;

            case 32:
                drawStatsPage(false);
                processInput();
                break;

            default:
                checkExit();
                processCommand();
                moveSelection();
                processInput();
                if ((!locked && screenId == 17) || (!locked && screenId == 34 && BaseCanvas.layoutMode == 16) || screenId == 4 || screenId == 27 || screenId == 30 || screenId == 32 || screenId == 31 || screenId == 28) {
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
                    dirty2 = false;
                }
                break;
        }

        if (animating) {
            drawOverlays();
        }
    }

    private void updateTimer() throws Exception {
        if (!animating2) {
            if (barHeight < (BaseCanvas.getScreenHeight() >> 2)) {
                barHeight += 10;
            } else {
                barHeight = BaseCanvas.getScreenHeight() >> 2;
                animating2 = true;
            }
        } else {
            elapsed += BaseCanvas.frameTime;
            if (elapsed > 20) {
                bannerY--;
                if (bannerY <= -950) {
                    action = 19;
                    processInput();
                    BaseCanvas.resetKeys();
                }
                elapsed = 0;
            }
        }

        dirty2 = true;
        updateLayers();

        if (animating2) {
            drawScroller(caption, bannerY);
        }

        BaseCanvas.setColor(0);
        BaseCanvas.fillRect(0, 0, BaseCanvas.getScreenWidth(), barHeight);
        BaseCanvas.fillRect(0, BaseCanvas.getScreenHeight() - barHeight, BaseCanvas.getScreenWidth(), barHeight);

        drawLabels();
    }

    private static void setDisplay(int width, int x, int flash) {
        mapWidth2 = width;
        mapX = x;
        flashTimer = flash;
    }

    private void updateSelection() throws Exception {
        if (action == 1 || action == 8) {
            if (scrollIndex > 0) {
                scrollIndex--;
            }
            dirty2 = true;
        } else if (action == 2 || action == 14) {
            if (scrollIndex < mapWidth2 - 1) {
                scrollIndex++;
            }
            dirty2 = true;
        }

        if (dirty2) {
            updateLayers();
            drawLabels();
        }

        drawChoice(BaseCanvas.getText(mapX), caption, scrollIndex, flashTimer);
        dirty2 = false;
    }

    private void checkExit() {
        if (gridX != 0 && colCount < gridX) {
            short entry = stateTable[colColors[deckPos]][6 + colCount];
            if (stateTable[entry][3] == 6) {
                textBuffer.length();
                if (updateInput()) {
                    action = -1;
                }
            }
        }
    }

    private void startState(int id) {
        switch (id) {
            case 1: {
                deckPos = 0;
                colColors[deckPos++] = 0;
                colColors[deckPos] = 1;
                int count = countVisibleItems() + 1;
                if (option == 1 && count <= transitionTable.length) {
                    deckPos++;
                    colColors[deckPos] = 39;
                }
                enterState(colColors[deckPos]);
                break;
            }

            case 3:
                deckPos = 0;
                colColors[deckPos++] = 0;
                colColors[deckPos] = 3;
                enterState(colColors[deckPos]);
                break;

            case 39:
                deckPos = 0;
                colColors[deckPos++] = 0;
                colColors[deckPos++] = 2;
                colColors[deckPos] = 39;
                enterState(colColors[deckPos]);
                break;

            default:
                restartState(0);
                break;
        }
    }

    private void resetRound() {
        dropSpeed = 0;
        setHighlight(3, -1);
    }

    private boolean canHold() {
        if (options[4] == 0 || options[4] == 2) {
            return false;
        }

        if ((bestScore ^ (cellGrid[cellRow][0] & bestScore)) != 0) {
            return true;
        }

        return false;
    }

    private void updateDeal() throws Exception {
        action = BaseCanvas.pollAction();

        if (dropSpeed == 0) {
            drawStatsPage(false);
        } else if (dropSpeed == 1) {
            drawStatsPage(true);
        } else if (dropSpeed == 2) {
            drawStatsChart();
        } else {
            action = 18;
        }

        if (action == 18) {
            dirty2 = true;
            dropSpeed++;

            if (dropSpeed == 2) {
                if (options[4] == 1) {
                    setCursor(cursorCol, cursorCol2);
                    if (cellGrid[cellRow][2] <= 1) {
                        dropSpeed++;
                    }
                } else {
                    dropSpeed++;
                }
            }

            if (dropSpeed > 3) {
                if (options[4] == 0) {
                    if (option <= 3) {
                        saveData2[367] = 0;
                    }
                    if (option == 1) {
                        int slot = countVisibleItems() + 1;
                        if (slot <= transitionTable.length) {
                            unlockMask |= (1 << (8 + slot - 1));
                        } else {
                            option = 0;
                        }
                    }
                    packSaveData();
                }
                setPhase2(9);
                enterState(colColors[deckPos]);
            }
        }
    }

    /**
     * Merges the results of the finished game into the unlock mask and the current slot's records.
     */
    private void updateRecords() {
        unlockMask |= bestScore;
        cellGrid[cellRow][0] |= bestScore;
        if (getStat(1) + anchorX >= 0) {
            setStat(1, getStat(1) + anchorX);
        } else {
            setStat(1, 0);
        }
        // each card is packed as 13 bits of value and 2 bits of suit
        if (getStat(5) < bestHandRank) {
            cellGrid[cellRow][5] = bestHandRank;
            for (int i = 0; i < 5; i++) {
                cellGrid[cellRow][5 + i + 1] = bestHandCards[i] & 0x1fff | (bestHandSuits[i] & 3) << 13;
            }
        }
        if (getStat(3) < biggestPot) {
            setStat(3, biggestPot);
            cellGrid[cellRow][11] = biggestPotRank;
            for (int i = 0; i < 5; i++) {
                cellGrid[cellRow][11 + i + 1] = biggestPotCards[i] & 0x1fff | (biggestPotSuits[i] & 3) << 13;
            }
        }
        if (getStat(4) > fastestWin) {
            setStat(4, fastestWin);
            cellGrid[cellRow][17] = fastestWinRank;
            for (int i = 0; i < 5; i++) {
                cellGrid[cellRow][17 + i + 1] = fastestWinCards[i] & 0x1fff | (fastestWinSuits[i] & 3) << 13;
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
        langIndex = data[0];
        bonusPending = data[1] == 1;
        firstRun = data[2] == 1;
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
        resumeInProgress = false;
    }

    /**
     * Writes settings, unlock mask, slot names and slot stats to the record store.
     */
    private byte[] packSaveData() {
        if (saveData2 == null) {
            saveData2 = BaseCanvas.loadRecord("GL_POKER2008");
            if (saveData2 == null) {
                saveData2 = new byte[938];
            }
        }
        saveData2[0] = (byte) langIndex;
        saveData2[1] = (byte) (bonusPending ? 1 : 0);
        saveData2[2] = (byte) (firstRun ? 1 : 0);
        saveData2[3] = (byte) (unlockMask & 0xff);
        saveData2[4] = (byte) ((unlockMask & 0xff00) >> 8);
        saveData2[5] = (byte) ((unlockMask & 0xff0000) >> 16);
        saveData2[6] = (byte) ((unlockMask & ~0xffffff) >> 24);
        int offset = 7;
        for (int i = 0; i < 3; i++) {
            int j = 0;
            if (slotNames[i] != null) {
                byte[] bytes = slotNames[i].getBytes();
                while (j < bytes.length) {
                    saveData2[offset++] = bytes[j++];
                }
            }
            for (; j < 8; j++) {
                saveData2[offset++] = 0;
            }
        }
        for (int i = 0; i < 3; i++) {
            if (slotNames[i] != null) {
                for (int j = 0; j < 28; j++) {
                    saveData2[offset++] = (byte) (cellGrid[i][j] & 0xff);
                    saveData2[offset++] = (byte) ((cellGrid[i][j] & 0xff00) >> 8);
                    saveData2[offset++] = (byte) ((cellGrid[i][j] & 0xff0000) >> 16);
                    saveData2[offset++] = (byte) ((cellGrid[i][j] & ~0xffffff) >> 24);
                }
            } else {
                offset += 112;
            }
        }
        BaseCanvas.saveRecord("GL_POKER2008", saveData2);
        return saveData2;
    }

    private int readSlotStats(int slot, int offset, byte[] data) {
        if (slotNames[slot].length() != 0) {
            for (int i = 0; i < 28; i++) {
                cellGrid[slot][i] = data[offset++] & 0xff;
                cellGrid[slot][i] |= (data[offset++] & 0xff) << 8;
                cellGrid[slot][i] |= (data[offset++] & 0xff) << 16;
                cellGrid[slot][i] |= (data[offset++] & 0xff) << 24;
            }
        } else {
            offset += 112;
        }
        return offset;
    }

    private void reloadSave() {
        saveData2 = BaseCanvas.loadRecord("GL_POKER2008");
    }

    /**
     * Saves the running game into the record so it can be resumed.
     */
    private void storeState(boolean keepHand) {
        saveData2 = packSaveData();
        saveData2[367] = 1;
        saveData2[368] = (byte) (table.gameActive && options[4] != 2 ? 1 : 0);
        for (int i = 0; i < 14; i++) {
            saveData2[369 + i] = (byte) options[i];
        }
        saveData2[383] = (byte) cellRow;
        saveData2[384] = table.dealerSeat;
        saveData2[385] = table.currentSeat;
        BaseCanvas.writeInt(saveData2, 386, table.pot);
        for (int i = 0; i < 9; i++) {
            int base = i * 10;
            if (table.seats[i] != null) {
                saveData2[387 + base + 0] = (byte) table.seats[i].characterId;
                saveData2[387 + base + 1] = (byte) table.seats[i].seatIndex;
                saveData2[387 + base + 2] = (byte) table.seats[i].status;
                saveData2[387 + base + 3] = (byte) table.seats[i].lastAction;
                saveData2[387 + base + 5] = (byte) table.seats[i].mood;
                saveData2[387 + base + 4] = (byte) table.seats[i].style;
                int chips = table.seats[i].chips;
                BaseCanvas.writeInt(saveData2, 387 + base + 6, chips);
            } else {
                for (int j = 0; j < 6; j++) {
                    saveData2[387 + base + j] = 0;
                }
                BaseCanvas.writeInt(saveData2, 387 + base + 6, -1);
            }
        }
        int hand = keepHand ? table.handNumber : table.handNumber - 1;
        saveData2[477] = (byte) hand;
        saveData2[478] = (byte) table.phase;
        saveData2[479] = (byte) table.betRound;
        for (int i = 0; i < table.firstCards.length; i++) {
            saveData2[480 + i] = table.firstCards[i];
            saveData2[489 + i] = table.secondCards[i];
            saveData2[498 + i] = table.seatStates[i];
        }
        for (int i = 0; i < 4; i++) {
            BaseCanvas.writeInt(saveData2, 507 + i * 4, table.sidePots[i]);
        }
        for (int i = 0; i < 4; i++) {
            BaseCanvas.writeInt(saveData2, 523 + i * 4, table.sidePotOwners[i]);
        }
        for (int i = 0; i < table.folded.length; i++) {
            saveData2[539 + i] = (byte) (table.folded[i] ? 1 : 0);
        }
        saveData2[550] = (byte) table.lastRaiser;
        for (int i = 0; i < seatOrder.length; i++) {
            saveData2[551 + i] = (byte) seatOrder[i];
        }
        saveData2[559] = (byte) seatCount;
        for (int i = 0; i < bonusData.length; i++) {
            BaseCanvas.writeInt(saveData2, 560 + i * 4, bonusData[i]);
        }
        saveData2[620] = (byte) bestHandRank;
        for (int i = 0; i < 5; i++) {
            saveData2[621 + i] = (byte) bestHandCards[i];
            saveData2[626 + i] = (byte) bestHandSuits[i];
        }
        BaseCanvas.writeInt(saveData2, 631, biggestPot);
        saveData2[635] = (byte) biggestPotRank;
        for (int i = 0; i < 5; i++) {
            saveData2[636 + i] = (byte) biggestPotCards[i];
            saveData2[641 + i] = (byte) biggestPotSuits[i];
        }
        BaseCanvas.writeInt(saveData2, 646, fastestWin);
        saveData2[650] = (byte) fastestWinRank;
        for (int i = 0; i < 5; i++) {
            saveData2[651 + i] = (byte) fastestWinCards[i];
            saveData2[656 + i] = (byte) fastestWinSuits[i];
        }
        for (int i = 0; i < 60; i++) {
            BaseCanvas.writeInt(saveData2, 661 + i * 4, bonusValues[i]);
        }
        saveData2[901] = (byte) PokerTable.level;
        for (int i = 0; i < 9; i++) {
            BaseCanvas.writeInt(saveData2, 902 + i * 4, PokerTable.totals[i]);
        }
        BaseCanvas.saveRecord("GL_POKER2008", saveData2);
    }

    private boolean hasSaveState() {
        if (saveData2 != null && saveData2[367] != 0) {
            return true;
        }
        return false;
    }

    private void restoreState() {
        for (int i = 0; i < 14; i++) {
            options[i] = saveData2[369 + i];
        }
        resumeInProgress = saveData2[368] != 0;
        resumeAvailable = true;
        dirty2 = true;
        setPhase2(12);
    }

    private void checkResume() {
        if (hasSaveState() && saveData2[373] == 1 && cellRow == saveData2[383] && saveData2[369] == options[0]
                && saveData2[375] == options[6] && saveData2[374] == options[5]) {
            resumeAvailable = true;
            dirty2 = true;
        }
    }

    /**
     * Reads the card layout entries of the given index from the "/11" pack.
     */
    private void loadCardLayout(int index) throws Exception {
        int pos = 0;
        cardCount = 0;
        chainMax = 0;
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
            cardData[cardCount * 2] = values[1] & 0xffff | (values[2] & 0xffff) << 16;
            cardData[cardCount * 2 + 1] = values[3] & 0xff;
            if (values[4] == -1) {
                values[4] = 255;
            }
            cardData[cardCount * 2 + 1] |= (values[4] & 0xff) << 8;
            cardData[cardCount * 2 + 1] |= (values[5] & 0xff) << 16;
            cardData[cardCount * 2 + 1] |= (values[8] & 0xff) << 24;
            if ((cardData[cardCount * 2 + 1] >> 8 & 0xff) != 255) {
                chainMax++;
            }
            cardCount++;
        }
        cardSprites = new SoundPlayer[chainMax];
    }

    private void loadAnimations() throws Exception {
        for (int i = 0; i < cardCount; i++) {
            int index = cardData[i * 2 + 1] & 0xff;
            if (frames[index] == null) {
                frames[index] = new Animation();
            }
        }
        BaseCanvas.openPack("/10");
        for (int i = 0; i < 12; i++) {
            if (frames[i] != null) {
                frames[i].load(BaseCanvas.readPackEntry(i), 0);
            }
        }
        BaseCanvas.closePack();
    }

    private void drawFrames() throws Exception {
        for (int i = 0; i < 12; i++) {
            if (frames[i] != null) {
                if (i == 9) {
                    int slot = currentSlot();
                    frames[i].setAnimation(slot, 0, -1, -1);
                    frames[i].setVariant(slot);
                } else {
                    frames[i].setAnimation(0, 0, -1, -1);
                }
                frames[i].reset();
            }
        }
    }
}
