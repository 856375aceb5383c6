/**
 * 게임 화면
 */
public final class GameScreen extends BaseCanvas {
    static int keyModulus;
    public boolean highlightOn;
    public StringBuffer textBuffer;
    public int[] options;
    public int elapsedTime;
    public byte mode2;
    public byte chargeState;
    public Inventory2 player;
    public int anchorX;
    public int bestScore;
    public int option;
    public CardSet activeCard;
    public boolean started;
    public int stepCount;
    public byte subState;
    public boolean boostActive;
    public boolean dirty2;
    public boolean active;
    public boolean confirmed;
    public boolean finished;
    public boolean hidden;
    public boolean paused;
    public boolean ballReturning;
    public boolean forcedFall;
    public byte countdown;
    public int elapsed;
    public int bonus;
    public int introDelay;
    public int barHeight;
    public int resultType;
    public int resultStartTime;
    public boolean animating2;
    public int[] enemyPositions;
    public int enemyTimer;
    public int markerX;
    public int markerY;
    public static GameScreen instance;
    public byte[] saveData2;
    public int savedCount;
    public int[] bonusValues;
    int[][] cellGrid;
    int cellRow;
    static boolean bonusPending = false;
    int waitTime;
    public static int designWidth;
    public static int designHeight;

    /** 상태 전환 처리 */
    private void changeState(byte s) throws Exception {
        switch (s) {
            case 0x1:
                this.started = false;
                this.stepCount = 0;
                this.finished = false;
                this.dirty2 = true;
                this.paused = false;
                this.forcedFall = false;
                this.subState = 0;
                this.chargeState = (byte) -1;
                this.introDelay = 2000;
                this.enemyPositions[0]++;
                this.countdown = 6;
                if (this.enemyPositions[0] <= 1) {
                    setLabelIndices(4, 2);
                }
                this.waitTime = 0;
                this.mode2 = s;
                return;
            case 0x2:
                this.paused = false;
                this.forcedFall = false;
                this.bonus = 2000;
                this.ballReturning = true;
                this.elapsed = 0;
                this.dirty2 = true;
                this.mode2 = s;
                return;
            case 0x3:
                this.resultStartTime = currentTime();
                if (!this.ballReturning) {
                }
                this.animating2 = true;
                if (this.player.phase != 3) {
                    if (this.player.phase == 4) {
                        this.resultType = 3;
                    } else if (this.player.phase == 5) {
                        this.resultType = 4;
                    } else {
                        this.resultType = 0;
                    }
                } else {
                    this.resultType = 0;
                }
                this.boostActive = false;
                this.elapsed = 0;
                this.dirty2 = true;
                prepareResult();
                if (this.player.phase >= 3) {
                    this.chargeState = (byte) -1;
                    setLabelIndices(4, -1);
                }
                this.mode2 = s;
                return;
            case 0x4:
                this.dirty2 = true;
                if (this.player.cards > 1 || this.activeCard.isDepleted()) {
                    this.chargeState = (byte) 4;
                    setLabelIndices(4, 2);
                } else {
                    this.chargeState = (byte) -1;
                    setLabelIndices(4, -1);
                }
                this.mode2 = s;
                return;
            case 0x5:
                if (this.player.phase == 1) {
                    if (this.player.cards > 1 || this.activeCard.isDepleted()) {
                        this.chargeState = (byte) 4;
                        setLabelIndices(4, 2);
                    } else {
                        this.chargeState = (byte) -1;
                        setLabelIndices(4, -1);
                    }
                }
                this.dirty2 = true;
                this.mode2 = s;
                return;
            case 0x6:
                this.elapsed = 0;
                if (!this.ballReturning) {
                }
                this.animating2 = true;
                this.boostActive = false;
                this.dirty2 = true;
                if (this.player.phase >= 3) {
                    if (this.player.cards > 1 || this.activeCard.isDepleted()) {
                        this.chargeState = (byte) 4;
                        setLabelIndices(4, 2);
                    } else {
                        this.chargeState = (byte) -1;
                        setLabelIndices(4, -1);
                    }
                }
                this.mode2 = s;
                return;
            case 0x7:
                if (this.player.selectedCard().isReady()) {
                    if (!this.forcedFall) {
                        this.barHeight = 0;
                        this.animating2 = false;
                        this.chargeState = (byte) 4;
                        setLabelIndices(4, 2);
                    } else {
                        this.animating2 = true;
                    }
                    this.enemyTimer = randomInt(0, 3);
                    this.bonus = 666 * this.enemyTimer;
                } else {
                    this.barHeight = 0;
                    this.bonus = 2000;
                    this.animating2 = false;
                }
                this.dirty2 = true;
                this.mode2 = s;
                return;
            case 0x8:
                this.elapsed = 0;
                if (this.player.selectedCard().isReady()) {
                    if (!this.forcedFall) {
                        this.chargeState = (byte) 4;
                        setLabelIndices(4, 2);
                    }
                } else {
                    designWidth = 0;
                    setLabelIndices(4, -1);
                }
                this.dirty2 = true;
                this.mode2 = s;
                return;
            case 0x9:
                if (this.player.selectedCard().isReady()) {
                    if (!this.forcedFall) {
                        this.barHeight = 52;
                        this.animating2 = false;
                        this.chargeState = (byte) 4;
                        setLabelIndices(4, 2);
                    } else {
                        this.animating2 = true;
                    }
                } else {
                    this.barHeight = 52;
                    this.animating2 = false;
                }
                this.dirty2 = true;
                this.mode2 = s;
                return;
            case 0xa:
                this.dirty2 = true;
                if (this.player.phase > 5) {
                    this.chargeState = (byte) -1;
                    setLabelIndices(4, -1);
                }
                this.mode2 = s;
                return;
            case 0xb:
                this.boostActive = false;
                this.dirty2 = true;
                this.chargeState = (byte) -1;
                setLabelIndices(4, -1);
                this.mode2 = s;
                return;
            case 0xc:
                this.elapsed = 0;
                this.player.advance();
                if (this.player.phase == 6 && !this.activeCard.isDepleted()) {
                    this.enemyPositions[8] = this.enemyPositions[8] + 1;
                }
                if (this.activeCard.hasCards()) {
                    if (this.player.phase == 6) {
                        this.enemyPositions[9] = this.enemyPositions[9] + 1;
                    }
                    SoundPlayer.play(1, 21, 1, this.highlightOn ? 100 : 0, 0);
                } else {
                    SoundPlayer.play(1, 22, 1, this.highlightOn ? 100 : 0, 0);
                }
                this.dirty2 = true;
                this.chargeState = (byte) -1;
                setLabelIndices(4, 3);
                this.mode2 = s;
                return;
            case 0xd:
            case 0xe:
                this.dirty2 = true;
                this.mode2 = s;
                startStage();
                this.chargeState = (byte) -1;
                setLabelIndices(1, -1);
                computeStatSummary();
                return;
            case 0xf:
                this.dirty2 = true;
                this.active = true;
                setLabelIndices(1, 6);
                this.mode2 = s;
                return;
            case 0x10:
                this.dirty2 = true;
                this.chargeState = (byte) -1;
                setLabelIndices(1, -1);
                this.mode2 = s;
                return;
            case 0x12:
                designHeight = 0;
                setLabelIndices(-1, -1);
                this.mode2 = s;
                this.dirty2 = true;
                this.active = true;
                return;
            default:
                return;
        }
    }

    /** 선택된 카드의 종류 갱신 */
    private void updateCard() {
        switch (this.player.selectedCard().kind) {
            case 0x0:
            case 0x1:
            case 0x2:
                this.player.selectedCard().setKind(3);
                if (this.player.ready) {
                    selectMenuItem(3);
                    return;
                }
                return;
            case 0x3:
                this.player.selectedCard().setKind(2);
                if (this.player.ready) {
                    selectMenuItem(2);
                    return;
                }
                return;
            case 0x4:
                if (this.player.selectedCard().kind != 4 || randomInt(0, 3) >= 2) {
                    this.player.selectedCard().setKind(4);
                    if (this.player.ready) {
                        selectMenuItem(4);
                        return;
                    }
                    return;
                }
                this.player.selectedCard().clearFlag(0);
                if (this.player.ready) {
                    this.player.selectedCard().setKind(4);
                    selectMenuItem(4);
                    return;
                }
                return;
            case 0x5:
                this.player.selectedCard().setKind(5);
                if (this.player.ready) {
                    selectMenuItem(5);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /** 보너스 체크 */
    private void checkBonus() throws Exception {
        if (designHeight >= 2500 && (keys[5] > 0 || keys[11] > 0 || keys[18] < 0)) {
            bonusPending = true;
            packSaveData();
            changeState((byte) 8);
            return;
        }
        designHeight += frameStep;
        if (designHeight >= 2500) {
            this.dirty2 = true;
            this.active = true;
            setLabelIndices(1, -1);
        }
    }

    /** 판정 끝의 처리를 한다 */
    private void resolveStep() throws Exception {
        this.player.tick();
        if (this.activeCard.count() > 0 && this.player.level < 2) {
            if (this.player.side == 1) {
                this.option = 1;
                if (this.player.slot == 1) {
                    int battleIdx = this.options[6];
                    int[] data = rewardData[battleIdx];
                    this.anchorX = data[7];
                    this.bestScore = data[8];
                }
                if (this.player.slot == 2 && this.player.slots[1].count() == 0) {
                    this.anchorX = 1;
                }
            }
            changeState((byte) 13);
            SoundPlayer.play(0, 1, 1, this.highlightOn ? 100 : 0, 0);
        } else if (this.activeCard.count() <= 0) {
            boolean canPick = false;
            if (this.player.side == 1) {
                byte shapeIdx = this.player.shape;
                int level = this.player.level;
                if (shapeIdx == 1) {
                    int captureCount = 0;
                    int pIdx = 0;
                    while (pIdx < 9) {
                        if (this.player.hasItem(pIdx)) {
                            captureCount++;
                        }
                        pIdx++;
                    }
                    this.option = captureCount + 1;
                } else {
                    this.option = (shapeIdx * level) - randomInt(0, shapeIdx);
                }
                if (this.player.slot == 1) {
                    int battleIdx = this.options[6];
                    int[] data = rewardData[battleIdx];
                    int rateSlots = data[6];
                    if (this.option <= rateSlots) {
                        this.anchorX = data[(7 + ((this.option - 1) * 2))];
                        this.bestScore = data[(7 + ((this.option - 1) * 2) + 1)];
                        canPick = true;
                    }
                } else {
                    if (this.player.slot == 2) {
                        this.anchorX = 0;
                    }
                    if (this.option <= 3) {
                        if (this.options[4] != 2) {
                            canPick = true;
                        } else if (this.option == 1) {
                            canPick = true;
                        }
                    }
                }
                if (canPick) {
                    changeState((byte) 13);
                    SoundPlayer.play(0, 1, 1, this.highlightOn ? 100 : 0, 0);
                } else {
                    changeState((byte) 14);
                    SoundPlayer.play(0, 2, 1, this.highlightOn ? 100 : 0, 0);
                }
            } else {
                int enemyLevel = stageData[this.options[6]][4];
                if (this.options[4] == 1 && this.cellGrid[this.cellRow][1] < enemyLevel) {
                    changeState((byte) 14);
                    SoundPlayer.play(0, 2, 1, this.highlightOn ? 100 : 0, 0);
                } else {
                    this.hidden = false;
                    this.player.reset();
                    changeState((byte) 15);
                }
            }
        } else {
            this.hidden = false;
            this.player.reset();
            if (this.player.isFull()) {
                changeState((byte) 16);
                return;
            }
            if (this.player.isDone()) {
                changeState((byte) 1);
                this.confirmed = true;
                this.dirty2 = true;
                renderFrame();
                setPhase2(12);
                return;
            }
            changeState((byte) 1);
        }
    }
}
