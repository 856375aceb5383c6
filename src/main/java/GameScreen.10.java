import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas {

    static int keyModulus;
    static int pointerX;
    static int pointerY;
    public static final int[][] levelLayouts = {
        {0, 1, 1, 0},
        {1, 3, 1, 1, 0, 0, 0, 1},
        {2, 1, 1, 2},
        {3, 2, 1, 3, 0, 2},
        {4, 1, 1, 4},
        {5, 2, 0, 3, 0, 4},
        {6, 2, 1, 5, 0, 5}
    };
    public static GameScreen instance;

    static GloftMIDP midlet;

    SoundPlayer soundPlayer;

    static GlSoftBaseID[] effectSprites;
    static GlSoftBaseID[] buttonSprites;
    static GlSoftBaseID[] frames;
    static GlSoftBaseID[] iconSprites;
    static GlSoftBaseID[] textFonts;
    static GlSoftBaseID[] bitmaps;
    static GlSoftBaseID[] alertSprites;

    int selectedIndex = -1;

    public boolean flipped;
    public int phase;
    public Image background;
    public int scrollOffset;
    public boolean waiting;

    public int[] positions;

    public byte mode;

    public int[] options;

    public int elapsedTime;

    public int screenId;
    public byte mode2;
    public byte lastMode;
    public byte chargeState;
    public Inventory2 player;

    public int anchorY;

    public Inventory activeCard;
    public boolean dirty;

    public int comboLevel;
    public boolean boostActive;
    public boolean dirty2;
    public boolean active;
    public int menuState;
    public boolean exiting;
    public boolean confirmed;

    public boolean locked;

    public boolean hidden;

    static int blinkTimer;
    public boolean autoPlay;
    public boolean ballReturning;
    public boolean forcedFall;

    public byte lastLane;

    public int elapsed;

    public int bonus;

    public int hitDelta;

    public int barHeight;

    public boolean animating2;

    public int[] enemyPositions;

    public int cursorX2;
    public boolean hitWindow;

    public int comboStreak;

    public int bestTimeA;

    public int[] bestTimesA;

    public int[] bestExtrasA;

    public int limitA;
    public int armorLevel;
    public int[] armorLevels;
    public int[] armorBonus;

    public int delta;
    public int flagB;
    public int[] flagsB;
    public int[] colors;

    public int mapWidth;

    public int dodgeRate;
    public int accuracyPercent;
    public int cursorX;
    public int critRate;
    public int cursorRow;
    public int cursorCol;
    public int cursorCol2;

    public int lastKey2;
    public int pendingAction;
    public int pendingKind;

    private void recordAttemptStat() {
        switch (activeCard.outcome) {
            case 0:
                if (lastLane != 0) {
                    enemyPositions[5]++;
                    break;
                } else {
                    enemyPositions[6]++;
                }
                break;
            case 1:
                enemyPositions[4]++;
                break;
            case 2:
                enemyPositions[3]++;
                break;
            case 3:
                enemyPositions[2]++;
                break;
            case 4:
                enemyPositions[1]++;
                break;
            case 5:
                enemyPositions[7]++;
                break;
            case 6:
                return;
            default:
                break;
        }
        enemyPositions[14]++;
    }

    public byte[] saveData2;
    public int historyCount;

    public int[] bonusValues;
    public int bannerY2;
    public int historyMax;
    public boolean historyFull;

    private void recordFlightStat() {
        if (player.state == 3
                && !activeCard.isComplete()) {
            enemyPositions[10]++;
            if (player.primaryCount == 0) {
                enemyPositions[11]++;
            } else if (player.secondaryCount == 0) {
                enemyPositions[12]++;
            } else {
                enemyPositions[13]++;
            }
        }
    }

    public final void offerRankA(int value, int itemId, int[] keys, int[] extras) {

        if (value < limitA) {
            return;
        }
        limitA = value;
        armorLevel = itemId;
        for (int i = 0; i < 5; i++) {
            armorLevels[i] = keys[i];
            armorBonus[i] = extras[i];
        }
    }

    public final void offerRankB(int value, int itemId, int[] keys, int[] extras) {

        if (value > delta) {
            return;
        }
        delta = value;
        flagB = itemId;
        for (int i = 0; i < 5; i++) {
            flagsB[i] = keys[i];
            colors[i] = extras[i];
        }
    }

    public final void offerTimeA(int time, int[] keys, int[] extras) {

        if (time < bestTimeA) {
            return;
        }
        int diff;
        if ((diff = Inventory2.compareValues(bestTimeA, time)) == 0) {
            diff = Inventory2.compareSequences(bestTimesA, keys, bestTimeA);
        }
        if (diff >= 0) {
            return;
        }
        bestTimeA = time;
        for (int i = 0; i < 5; i++) {
            bestTimesA[i] = keys[i];
            bestExtrasA[i] = extras[i];
        }
    }

    private void resetStats() {
        for (int i = 0; i < enemyPositions.length; i++) {
            enemyPositions[i] = 0;
        }
        bestTimeA = 0;
        for (int i = 0; i < 5; i++) {
            bestTimesA[i] = -1;
            bestExtrasA[i] = -1;
        }
        limitA = 0;
        armorLevel = 0;
        for (int i = 0; i < 5; i++) {
            armorLevels[i] = -1;
            armorBonus[i] = -1;
        }
        delta = 0;
        flagB = 0;
        for (int i = 0; i < 5; i++) {
            flagsB[i] = -1;
            colors[i] = -1;
        }
    }

    private void computeStatSummary() {
        mapWidth = enemyPositions[0];
        if (enemyPositions[8] > 0) {
            dodgeRate = (enemyPositions[9] * 100) / enemyPositions[8];
        } else {
            dodgeRate = 0;
        }
        if (enemyPositions[10] > 0) {
            accuracyPercent = (enemyPositions[10] * 100) / enemyPositions[0];
        } else {
            accuracyPercent = 0;
        }
        if (enemyPositions[10] > 0) {
            cursorX = (enemyPositions[11] * 100) / enemyPositions[10];
            critRate = (enemyPositions[12] * 100) / enemyPositions[10];
            cursorRow = (enemyPositions[13] * 100) / enemyPositions[10];
            int t;
            // rounding remainder goes to the last non-empty share
            if ((t = cursorX + critRate + cursorRow) < 100) {
                if (cursorRow > 0) {
                    cursorRow += 100 - t;
                } else {
                    critRate += 100 - t;
                }
            }
        } else {
            cursorX = 0;
            critRate = 0;
            cursorRow = 0;
        }
        cursorCol = accuracyPercent;
        if (enemyPositions[14] > 0) {
            int n = enemyPositions[14];
            int d = n - enemyPositions[1];
            int hits = enemyPositions[4] + enemyPositions[5] + enemyPositions[6] + enemyPositions[7];
            if (d > 0) {
                cursorCol2 = (hits * 100) / d;
                return;
            }
            cursorCol2 = 0;
            return;
        }
        cursorCol2 = 0;
    }

    private void initScroll() {
        bannerY2 = BaseCanvas.screenHeight() + textFonts[0].getLineHeight() + 38;
        historyMax = 0;
        historyFull = true;
    }

    private void updateScroll() {
        if (player.state > 2 && player.state < 6) {
            if (!historyFull) {
                initScroll();
            }
            if (historyMax <= 0 && bannerY2 > 96) {
                bannerY2 -= 38;
                if (bannerY2 <= 96) {
                    bannerY2 = 96;
                }
            } else {
                historyMax += BaseCanvas.frameTime;
                if (historyMax >= 1000) {
                    bannerY2 += 38;
                    if (bannerY2 >= BaseCanvas.screenHeight() + textFonts[0].getLineHeight()) {
                        historyFull = false;
                        dirty2 = true;
                        animating2 = true;
                        return;
                    }
                }
            }
            dirty2 = true;
            animating2 = false;
        }
    }

    // Per-frame game logic, driven by the current state in mode2.
    private void updateStateMachine() throws Exception {
        if (BaseCanvas.interrupted) {
            SoundPlayer.stopAll();
            if (mode2 != 13 && mode2 != 14 && mode2 != 15 && mode2 != 16 && mode2 != 18 && !locked) {
                dropX = pointerX;
                dropY = pointerY;
                restartState(57);
                locked = true;
            }
            if (locked) {
                skipHidden();
            }
            designHeight = 0;
            waiting = false;
            dirty2 = true;
            active = true;
        }
        if (!locked) {
            if (forcedFall && SoundPlayer.isPlaying(0)
                    && SoundPlayer.getState(0) == 3) {
                SoundPlayer.stop(0);
            }
            if (!animating) {
                if (mode2 > 1 && mode2 < 11 && player.state >= 2 && player.state <= 6) {
                    if (chargeState == -1 || chargeState == 0 || chargeState == 4) {
                        if (BaseCanvas.keys[5] > 0 || BaseCanvas.keys[11] > 0) {
                            if (comboLevel < 4) {
                                dirty2 = true;
                            }
                            idleTime = 0;
                            comboLevel++;
                            if (comboLevel > 4) {
                                comboLevel = 4;
                            }
                        } else {
                            if (comboLevel > 0) {
                                dirty2 = true;
                            }
                            comboLevel--;
                            if (comboLevel < 0) {
                                comboLevel = 0;
                            }
                        }
                        if (comboLevel > 0) {
                            dirty = true;
                        } else {
                            dirty = false;
                        }
                        if (!(mode2 == 3 || mode2 == 6)) {
                            if (BaseCanvas.isKeyPressed(6)) {
                                boostActive = true;
                                dirty2 = true;
                            } else if (BaseCanvas.isKeyReleased(6) && boostActive) {
                                boostActive = false;
                                dirty2 = true;
                            }
                        }
                    } else if (chargeState == 1) {
                        idleTime = 0;
                        if (comboLevel < 4) {
                            comboLevel = 4;
                            dirty2 = true;
                            dirty = true;
                        }
                    }
                    if (mode2 >= 7 && mode2 <= 9) {
                        if (BaseCanvas.keys[19] < 0 || BaseCanvas.keys[4] < 0 || BaseCanvas.keys[12] < 0) {
                            if (player.getCurrent().isControlled()) {
                                forcedFall = true;
                                bonus = 0;
                                animating2 = true;
                            }
                        }
                    }
                }
                if (mode2 >= 1 && mode2 <= 12 && BaseCanvas.keys[18] < 0) {
                    locked = true;
                    dirty2 = true;
                    dropX = pointerX;
                    dropY = pointerY;
                    restartState(57);
                    SoundPlayer.stopAll();
                    return;
                }
                if (chargeState == -1 || chargeState == 1 || chargeState == 0) {
                    initSprites();
                }
            } else {
                handleInput();
            }
            switch (mode2) {
                case 1:
                    if (hidden) {
                        if (!updateState2()) {
                            initScroll();
                            player.resetTurn();
                            changeState((byte) 2);
                            buttonSprites[0] = null;
                            buttonSprites[1] = null;
                            hidden = false;
                        } else if (!animating2 && lastMode != 5) {
                            dirty2 = true;
                        }
                        blinkCount = 0;
                        blinkFlag = false;
                        return;
                    }
                    if (blinkCount == 4) {
                        storeState(true);
                        blinkCount = 0;
                        blinkFlag = true;
                    } else {
                        blinkCount++;
                        blinkFlag = false;
                    }
                    player.resetTurn();
                    changeState((byte) 2);
                    return;
                case 2:
                    elapsed += BaseCanvas.frameTime;
                    if (BaseCanvas.keys[19] >= 0
                            && BaseCanvas.keys[4] >= 0
                            && BaseCanvas.keys[12] >= 0) {
                        if (elapsed > 2000) {
                            changeState((byte) 3);
                            elapsed = 0;
                            return;
                        }
                        return;
                    }
                    forcedFall = true;
                    changeState((byte) 3);
                    elapsed = 0;
                    return;
                case 3:
                    updateScroll();
                    if (player.state == 2 || animating2) {
                        player.resetTurn();
                        if (!player.skipping) {
                            changeState((byte) 5);
                            return;
                        }
                        player.finishIntro();
                        changeState((byte) 6);
                        return;
                    }
                    return;
                case 4:
                    if (dialogCursor == -1) {
                        player.advanceOutro(BaseCanvas.frameTime);
                    } else {
                        player.stepOutro();
                    }
                    if (!player.isDone()
                            && BaseCanvas.keys[19] >= 0
                            && BaseCanvas.keys[4] >= 0
                            && BaseCanvas.keys[12] >= 0) {
                        dirty2 = true;
                        return;
                    }
                    if (dialogCursor != -1) {
                        changeState(dialogCursor);
                        return;
                    } else {
                        finishMatch();
                        return;
                    }
                case 5:
                    if (BaseCanvas.keys[19] >= 0
                            && BaseCanvas.keys[4] >= 0
                            && BaseCanvas.keys[12] >= 0) {
                        player.update(BaseCanvas.frameTime);
                        if (player.state != 1) {
                            changeState((byte) 6);
                            return;
                        } else {
                            dirty2 = true;
                            return;
                        }
                    }
                    forcedFall = true;
                    player.finishIntro();
                    changeState((byte) 6);
                    return;
                case 6:
                    if (player.state != 2) {
                        elapsed += BaseCanvas.frameTime;
                        if (BaseCanvas.keys[19] >= 0
                                && BaseCanvas.keys[4] >= 0
                                && BaseCanvas.keys[12] >= 0) {
                            if (elapsed < hitDelta) {
                                return;
                            }
                            if (!animating2) {
                                return;
                            }
                        }
                    }
                    refreshCards();
                    if (!autoPlay && player.pendingCount >= 1) {
                        player.beginTurn();
                        changeState((byte) 7);
                        return;
                    }
                    changeState((byte) 10);
                    return;
                case 7:
                    if (player.getCurrent().isReady()) {
                        animating2 = true;
                    }
                    if (!animating2) {
                        break;
                    }
                    if (player.getCurrent().isControlled()) {
                        player.getCurrent().act();
                    } else {
                        chargeState = 0;
                        if (!SoundPlayer.isPlaying(0)) {
                            SoundPlayer.play(1, 16, 1, flipped ? 100 : 0, 0);
                        }
                    }
                    changeState((byte) 8);
                    return;
                case 8:
                    if (player.getCurrent().isControlled()) {
                        elapsed += BaseCanvas.frameTime;
                        if (elapsed > bonus || forcedFall) {
                            player.endTurn();
                            if (!forcedFall) {
                                playSfx();
                            }
                            elapsed = 0;
                            drawHighlight();
                            changeState((byte) 9);
                            return;
                        }
                        return;
                    } else if (!bonusPending) {
                        changeState((byte) 18);
                        return;
                    } else {
                        if (chargeState != 2 && chargeState != 3) {
                            idleTime += BaseCanvas.frameTime;
                            if (idleTime >= 5000) {
                                blinkTick(1000);
                                if (idleTime - BaseCanvas.frameTime < 5000 || blinkTimer == 0) {
                                    dirty2 = true;
                                }
                            }
                        }
                        if (!isTurnActive()) {
                            idleTime = 0;
                            if (activeCard.getTotal() > 0
                                    && activeCard.progress == activeCard.getTotal()
                                    && activeCard.outcome != 4) {
                                activeCard.outcome = 5;
                            }
                            player.endTurn();
                            recordAttemptStat();
                            playSfx();
                            forcedFall = false;
                            chargeState = -1;
                            changeState((byte) 9);
                            return;
                        }
                        return;
                    }
                case 9:
                    if (!forcedFall) {
                        if (player.getCurrent().isControlled()) {
                            if (!hitWindow) {
                                elapsed += BaseCanvas.frameTime;
                                if (elapsed > 1000) {
                                    showBanner();
                                }
                            }
                            if (cursorX2 > 0) {
                                animating2 = false;
                                return;
                            }
                            hideBanner();
                            if (player.skipping) {
                                resetPending();
                            }
                        }
                        if (animating2) {
                            if (player.activeCount == 1) {
                                changeState((byte) 11);
                                SoundPlayer.play(1, 15, 1, flipped ? 100 : 0, 0);
                                return;
                            }
                            if (player.canContinue()) {
                                if (player.getCurrent().isReady()) {
                                    lastLane = activeCard.outcome;
                                }
                                player.beginTurn();
                                changeState((byte) 7);
                                return;
                            }
                            if (player.pendingCount <= 1) {
                                autoPlay = true;
                            }
                            changeState((byte) 10);
                            return;
                        }
                        return;
                    }
                    if (player.getCurrent().isControlled()) {
                        hideBanner();
                        if (player.skipping) {
                            resetPending();
                        }
                    }
                    while (player.activeCount > 1) {
                        if (!autoPlay && player.canContinue()) {
                            player.beginTurn();
                            if (player.getCurrent().isControlled()) {
                                player.getCurrent().act();
                                player.endTurn();
                                continue;
                            }
                            lastLane = activeCard.outcome;
                            forcedFall = false;
                            changeState((byte) 7);
                            return;
                        }
                        if (player.pendingCount <= 1) {
                            if (!activeCard.isComplete()) {
                                forcedFall = false;
                                autoPlay = false;
                                changeState((byte) 10);
                                return;
                            } else {
                                autoPlay = true;
                            }
                        }
                        player.advanceRound();
                        recordFlightStat();
                        if (player.state != 6) {
                            player.resetTurn();
                            refreshCards();
                            if (!player.hasNext()) {
                                autoPlay = true;
                                continue;
                            }
                            player.beginTurn();
                            if (player.getCurrent().isControlled()) {
                                player.getCurrent().act();
                                player.endTurn();
                                continue;
                            }
                            lastLane = activeCard.outcome;
                            forcedFall = false;
                            autoPlay = false;
                            changeState((byte) 7);
                            return;
                        }
                        changeState((byte) 11);
                        SoundPlayer.play(1, 15, 1, flipped ? 100 : 0, 0);
                        return;
                    }
                    changeState((byte) 11);
                    SoundPlayer.play(1, 15, 1, flipped ? 100 : 0, 0);
                    return;
                case 10:
                    player.clear();
                    player.finishRound();
                    player.advanceRound();
                    recordFlightStat();
                    if (player.state != 6) {
                        if (!player.hasNext()) {
                            autoPlay = true;
                        }
                        ballReturning = autoPlay || forcedFall;
                        dialogCursor = 3;
                    } else {
                        player.resetTurn();
                        SoundPlayer.play(1, 15, 1, flipped ? 100 : 0, 0);
                        dialogCursor = 11;
                    }
                    if (player.skipping) {
                        changeState(dialogCursor);
                    } else {
                        changeState((byte) 4);
                    }
                    return;
                case 11:
                    if (player.skipping) {
                        player.getCurrent().setPose(0);
                        selectMenuItem(0);
                    }
                    changeState((byte) 12);
                    return;
                case 12:
                    elapsed += BaseCanvas.frameTime;
                    if (BaseCanvas.keys[19] < 0
                            || BaseCanvas.keys[5] < 0
                            || BaseCanvas.keys[11] < 0
                            || elapsed >= 5000) {
                        player.nextMessage();
                        if (player.message == null) {
                            player.clear();
                            player.finishGame();
                            dialogCursor = -1;
                            if (player.skipping) {
                                finishMatch();
                            } else {
                                changeState((byte) 4);
                            }
                        } else {
                            elapsed = 0;
                            dirty2 = true;
                        }
                    }
                    return;
                case 13:
                case 14:
                    updatePhase();
                    return;
                case 15:
                    if (BaseCanvas.keys[1] < 0
                            || BaseCanvas.keys[8] < 0
                            || BaseCanvas.keys[2] < 0
                            || BaseCanvas.keys[14] < 0) {
                        waiting = !waiting;
                        active = true;
                        return;
                    } else if (BaseCanvas.keys[18] < 0
                            || BaseCanvas.keys[5] < 0
                            || BaseCanvas.keys[11] < 0) {
                        if (waiting) {
                            int opt = levelTable[options[6]][4];
                            if (options[4] == 1) {
                                if (cellGrid[cellRow][1] >= opt) {
                                    locked = true;
                                    dirty2 = true;
                                    dropX = pointerX;
                                    baseIndex = levelTable[options[6]][4];
                                    BaseCanvas.playSound(soundKey, 1);
                                    restartState(85);
                                    return;
                                } else {
                                    menuState = 2;
                                    setPhase2(8);
                                    return;
                                }
                            } else {
                                dirty2 = true;
                                activeCard.setValue(100 * player.level);
                                activeCard.reset();
                                activeCard.stage = 1;
                                player.attach(activeCard, 0);
                                player.restart();
                                changeState((byte) 1);
                                return;
                            }
                        }
                        menuState = 2;
                        setPointer(-1, -1);
                        dirty2 = true;
                        computeStatSummary();
                        setPhase2(8);
                        return;
                    } else if (BaseCanvas.keys[19] < 0) {
                        computeStatSummary();
                        menuState = 2;
                        dirty2 = true;
                        setPointer(-1, -1);
                        setPhase2(8);
                        return;
                    } else {
                        return;
                    }
                case 16:
                    if (BaseCanvas.keys[5] < 0
                            || BaseCanvas.keys[11] < 0
                            || BaseCanvas.keys[18] < 0) {
                        changeState((byte) 1);
                        exiting = true;
                        dirty2 = true;
                        updateFrame();
                        setPhase2(12);
                        return;
                    }
                    return;
                case 18:
                    updateResultScreen();
                    return;
                case 17:
                default:
                    return;
            }
            return;
        }
        updateLocked();
    }

    public final boolean isFinishing() {
        if (mode2 == 4 && dialogCursor == -1) {
            return true;
        }
        return false;
    }

    public static boolean animating;
    static int blinkCount;
    static boolean blinkFlag;

    int[][] cellGrid;
    int cellRow;
    int dropX;
    int dropY;

    int baseIndex;
    static boolean bonusPending = false;
    static String soundKey;
    byte dialogCursor;
    public static int idleTime;
    public static int designHeight;

    private void updateSpecialLane() throws Exception {
        if (historyCount > 1
                && (historyCount - 1) % 3 == 0
                && player.state == 1) {
            if ((historyCount - 1) % 6 == 0) {
                drawHistoryGraph();
            } else {
                drawInfoPanel();
            }
        }
    }

    private void updateFrame() throws Exception {
        if (mode2 >= 7
                && mode2 <= 9
                && player.getCurrent().isControlled()) {
            dirty2 = true;
            active = true;
        }
        if (player.needsRedraw()) {
            dirty2 = true;
            active = true;
        }
        if (dirty2) {
            active = true;
        }
        if (dirty2) {
            drawFrame2();
            if (locked || animating) {
                if (locked) {
                    return;
                }
                updateSpecialLane();
                drawPlayerOverlay2();
            }
            if (!exiting && !confirmed) {
                drawInventoryCounts();
            }
            drawStatusBar();
            if (mode2 >= 3 && mode2 <= 11 && player.state > 1) {
                drawSelector(130, 318, dirty, comboLevel);
            }
            if (boostActive || mode2 == 2) {
                player.draw(BaseCanvas.graphics);
            }
            updateSpecialLane();
        }
        switch (mode2) {
            case 1:
                if (hidden) {
                    storeState2(true);
                    drawLabels();
                }
                break;
            case 3:
                if (player.state > 2 && player.state < 6) {
                    if (!ballReturning) {
                        drawHighlight2();
                    } else if (dirty2) {
                        drawHighlight2();
                    }
                }
                break;
            case 5:
            case 6:
                if (player.state > 2 && player.state < 6) {
                    if (dirty2) {
                        drawHighlight2();
                    }
                    drawItemRow2();
                }
                break;
            case 7:
                if (dirty2 && player.getCurrent().isControlled()) {
                    if (!animating2) {
                        if (player.skipping) {
                            advanceTimer(BaseCanvas.frameTime);
                        }
                        drawProgress(BaseCanvas.frameTime);
                    }
                }
                break;
            case 8:
                if (dirty2 && player.getCurrent().isControlled()) {
                    if (player.skipping) {
                        advanceTimer(BaseCanvas.frameTime);
                    }
                    drawProgress(BaseCanvas.frameTime);
                }
                break;
            case 9:
                if (dirty2 && player.getCurrent().isControlled()) {
                    if (!animating2) {
                        if (player.skipping) {
                            advanceTimer(BaseCanvas.frameTime);
                        }
                        drawProgress(BaseCanvas.frameTime);
                    }
                }
                if (player.getCurrent().isControlled()) {
                    if (barHeight >= 0) {
                        barHeight -= 10;
                    } else {
                        animating2 = true;
                    }
                } else {
                    animating2 = true;
                }
                break;
            case 12:
                if (dirty2) {
                    effectSprites[3].drawFrame(BaseCanvas.graphics, 9, BaseCanvas.screenWidth() >> 1, 10, 0);
                    drawTextBox(textFonts[1], 0, player.message, BaseCanvas.screenWidth() >> 1, 10 + (effectSprites[3].getFrameHeight(9) >> 1) - 5, effectSprites[3].getFrameWidth(9) - 10, effectSprites[3].getFrameHeight(9) - 10, 0, 3);
                    player.drawMessage(BaseCanvas.graphics);
                }
                break;
            case 13:
            case 14:
                drawFrame();
                break;
            case 15:
                if (!locked) {
                    drawChoice(BaseCanvas.getText(40), BaseCanvas.getText(85), BaseCanvas.getText(86), waiting);
                }
                break;
            case 16:
                if (dirty2) {
                    BaseCanvas.drawRegion(background, 0, 0, BaseCanvas.screenWidth(), 100, 0, 0, 120, 20);
                    Object placeholder1 = null;
                    String msg;
                    if (player.getCount() > 1) {
                        msg = BaseCanvas.getText(42);
                    } else {
                        msg = BaseCanvas.getText(41);
                    }
                    textFonts[2].setPalette(0);
                    textFonts[2].drawMultilineString(BaseCanvas.graphics, msg, BaseCanvas.screenWidth() >> 1, BaseCanvas.screenHeight() >> 1, 3);
                }
                break;
            case 18:
                if (dirty2) {
                    GlSoftBaseID panel = buttonSprites[9];
                    GlSoftBaseID font = textFonts[1];
                    int top = BaseCanvas.screenHeight() - background.getHeight() >> 1;
                    int height = background.getHeight();
                    BaseCanvas.drawRegion(background, 0, 0, BaseCanvas.screenWidth(), background.getHeight(), 0, 0, top, 20);
                    BaseCanvas.setColor(16777215);
                    BaseCanvas.drawLine(0, top - 1, BaseCanvas.screenWidth(), top - 1);
                    BaseCanvas.drawLine(0, BaseCanvas.screenHeight() + 180 >> 1, BaseCanvas.screenWidth(), BaseCanvas.screenHeight() + background.getHeight() >> 1);
                    panel.drawFrameTransformed(BaseCanvas.graphics, 0, 38, 115, 0, 0, 0);
                    byte[] local = activeCard.labelIds;
                    int gain = player.money - activeCard.baseMoney;
                    String s1 = BaseCanvas.getText(10 + local[1]);
                    BaseCanvas.getText(10 + local[0]);
                    String s3 = BaseCanvas.getText(15);
                    String s4 = BaseCanvas.getText(10 + local[2]);
                    font.drawString(BaseCanvas.graphics, "+$", 66, 115, 3);
                    if (local[1] == 2) {
                        font.drawString(BaseCanvas.graphics, s1, 23, 115, 33);
                        font.drawString(BaseCanvas.graphics, formatCount(gain), 23, 115, 17);
                    } else {
                        font.drawString(BaseCanvas.graphics, s1, 23, 115, 3);
                    }
                    font.drawString(BaseCanvas.graphics, s3, 38, 91, 3);
                    font.drawString(BaseCanvas.graphics, s4, 38, 136, 3);
                    int labelX = panel.getFrameWidth(0) + (panel.getFrameWidth(0) >> 1);
                    int labelY = top + font.getTopPadding();
                    int labelW = BaseCanvas.screenWidth() - labelX;
                    int labelH = height - font.getVerticalPadding();
                    super.drawTextLine(font, 3, BaseCanvas.getText(3), BaseCanvas.screenWidth(), top, 40);
                    super.drawTextBox(font, 0, BaseCanvas.getText(4), labelX, labelY, labelW, labelH, 0, 20);
                }
                break;
            default:
                break;
        }
        if ((dirty2 || active) && (mode2 > 1 || enemyPositions[0] > 1)) {
            if (!exiting && !confirmed) {
                drawMenu();
            }
        }
        if (dirty2) {
            if (!exiting && !confirmed) {
                drawLabels();
            }
            dirty2 = false;
        }
    }
}
