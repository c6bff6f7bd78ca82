import javax.microedition.lcdui.Image;

/**
 * State machine for the runner; update() advances it and render() draws it. PROMPT shows the
 * start prompt, COLUMN_GROWING and COLUMN_CLOSING play the light column, WALKING, RISING, PEAK and
 * FALLING (0 to 3) move the runner, LIFTED, SINKING and LEAVING (4 to 6) play the bounce after
 * onFinish, and DECIDING decides what follows.
 */
public final class Runner {
    public GameLoop game;
    public Player player;
    public int state;
    public int posX;
    public int posY;
    public int altitude;
    public int maxOffset;
    public SpriteSheet sprite;
    public Image images[];
    public int frame;
    public int direction;
    /**
     * Indexed by direction: 0 steps x by -1 (left) and 1 steps x by +1 (right).
     */
    public final byte directions[] = {-1, 1};
    public int frameIndex;
    /**
     * Walk cycle order: frameIndex 0 to 3 shows sprite offsets 0, 1, 3, 2.
     */
    public final byte frameOrder[] = {0, 1, 3, 2};
    public int stateTimer;
    public int accumulator;
    // Input left over from sideways steps; the rise and fall keep their own in accumulator.
    public int sideAccumulator;

    /**
     * Added to posX and posY in render() to give the sprite's draw origin.
     */
    public final int offsets[] = {-124, -141};
    public byte exitState;
    public int moveSpeed;
    public long jumpTime;
    public long deadline;
    public long startTime;
    public int frameDelay;

    public boolean promptSoundPlayed;
    public long recoverStart;
    public long flashStart;
    public boolean flashing;
    public boolean stunned;
    public boolean recovering;
    public int level;
    public final int colors[] = {0xff4a00, 0xff9100, 0xffb5a9, 0xffdba9, 0xffffff};
    /**
     * Each of the 13 lines on either side of the column core has an entry into colors here.
     * columnHeights shortens each line, so the lines next to the core are the longest.
     */
    public final byte colorIndexA[] = {0, 0, 1, 1, 1, 1, 2, 1, 2, 2, 3, 4, 3};
    public final byte colorIndexB[] = {3, 4, 3, 3, 1, 2, 1, 1, 0, 1, 1, 0, 0};
    public final byte columnHeights[] = {10, 9, 8, 7, 6, 5, 4, 3, 3, 2, 2, 1, 1};


    static final byte PEAK = 2;
    static final byte FALLING = 3;
    static final byte LIFTED = 4;
    static final byte SINKING = 5;
    static final byte LEAVING = 6;
    static final byte COLUMN_GROWING = 10;
    static final byte COLUMN_CLOSING = 11;
    static final byte DECIDING = 7;
    static final byte RISING = 1;
    static final byte PROMPT = 9;
    static final byte WALKING = 0;


    public Runner(GameLoop game, Player player) {
        this.game = game;
        this.player = player;
        if (this.game.smallScreen) {
            this.exitState = LIFTED;
        } else {
            this.exitState = SINKING;
        }

    }

    private void loadAssets() {
        this.sprite = new SpriteSheet(this.game, "rea");
        this.images = new Image[1];
        this.game.loadImage("game/start", this.images, 0);
    }

    public final void release() {
        this.sprite.release();
        this.images = null;
        System.gc();
    }

    private void initMaxOffset() {
        if (this.game.difficulty.getCount(7) == 1) {
            // Subtraction binds before the shift, so this is (height - 60) / 2; a height of 200
            // gives 70.
            this.maxOffset = this.player.hud.baseY - 60 >> 1;
        } else if (this.game.screenSizeClass == 2) {
            if (this.game.difficulty.getCountByte(2) == 2) {
                this.maxOffset = this.player.hud.baseY - 80;
            } else {
                this.maxOffset = this.player.hud.baseY - 60;
            }
        } else if (this.game.canvasWidth == 240) {
            this.maxOffset = this.player.hud.baseY >> 1;
        } else {
            this.maxOffset = this.player.hud.baseY - 90;
        }
    }

    public final void reset() {
        this.posX = this.game.screenWidth >> 1;
        this.altitude = 5;
        this.frameIndex = 0;
        this.promptSoundPlayed = false;
        this.recovering = false;
        this.stunned = false;
        this.flashing = false;
        // Rebuilds frameDelay from the stored level, which move() divides by.
        this.computeSpeed(this.level);
        this.stateTimer = 0;
        this.accumulator = 0;
        this.direction = 0;
        this.frame = 0;
        this.initMaxOffset();
        // Every reset starts at the prompt; start() may replace this with WALKING.
        this.setState(PROMPT);
    }

    public final void start(int level) {
        this.level = level;
        this.loadAssets();
        this.reset();
        if (this.game.scene != 3 && this.player.autoPlay && this.game.difficulty.getCount(0) == 0 && this.game.difficulty.getCount(2) < 3) {
            this.game.openDialog(8);
        }

        // Scene 4 skips the prompt and the light column and starts walking at once.
        if (this.game.scene == 4) {
            this.setState(WALKING);
        }
    }

    private void drawColorLine(int x1, int y1, int x2, int y2, int colorIndex) {
        this.game.graphics.setColor(this.colors[colorIndex]);
        this.game.graphics.drawLine(this.game.offsetX + x1, y1, this.game.offsetX + x2, y2);
    }

    // Draws the light column that grows down and then narrows away around the runner.
    private void drawColumns() {
        // The shift centres the 40 px effect on the runner, from posX - 20 to posX + 19. It is
        // undone at the end, so no return may be added in between.
        this.posX -= 10;
        int size;
        int column;
        switch (this.state) {
            case COLUMN_GROWING:
                // Height grows by hud.baseY / 20 per frameIndex, truncated first; a height of
                // 210 gives steps of 10.
                size = this.player.hud.baseY / 20 * this.frameIndex;

                for (column = 0; column < 13; ++column) {
                    this.drawColorLine(this.posX - 10 + column, 0, this.posX - 10 + column, size - this.columnHeights[column], this.colorIndexA[column]);
                    this.drawColorLine(this.posX + 17 + column, 0, this.posX + 17 + column, size - this.columnHeights[12 - column], this.colorIndexB[column]);
                }

                this.game.fillRect(this.posX + 3, 0, 14, size, 16777215);
                break;
            case COLUMN_CLOSING:
                // Closing phase: each frameIndex strips one line from the outside of both bands,
                // so after 13 steps only the white core is left.
                if (this.frameIndex < 13) {
                    for (column = 0; column < 13 - this.frameIndex; ++column) {
                        this.drawColorLine(this.posX - 10 + column + this.frameIndex, 0, this.posX - 10 + column + this.frameIndex, this.player.hud.baseY, this.colorIndexA[this.frameIndex + column]);
                        this.drawColorLine(this.posX + 29 - column - this.frameIndex, 0, this.posX + 29 - column - this.frameIndex, this.player.hud.baseY, this.colorIndexB[12 - column - this.frameIndex]);
                    }

                    this.game.fillRect(this.posX + 3, 0, 14, this.player.hud.baseY, 16777215);
                } else if ((this.frameIndex - 13) * 2 < 14) {
                    size = 14 - (this.frameIndex - 13) * 2;
                    this.game.fillRect(this.posX + 3 + this.frameIndex - 13, 0, size, this.player.hud.baseY, 16777215);
                }
        }

        this.posX += 10;
    }

    public final void render() {
        int drawX = this.posX + this.offsets[0];
        int drawY = this.posY + this.offsets[1];
        // The runner sprite stays hidden while the prompt and the growing column are shown.
        if (this.state != COLUMN_GROWING && this.state != PROMPT) {
            if (this.state < LIFTED) {
                int spriteIndex;
                if (this.flashing) {
                    // The flash overlay shows frames 24 to 26 for 200 ms each and ends after 5000
                    // ms; its flag is cleared here in drawing, not in update().
                    if (this.game.currentTime - this.flashStart > 5000L) {
                        this.flashing = false;
                    } else {
                        spriteIndex = (int) ((this.game.currentTime - this.flashStart) / 200L) % 3;
                        this.sprite.drawOffset(24 + spriteIndex, drawX, drawY);
                    }
                }

                if (this.player.hurt) {
                    // The hurt overlay alternates frames 30 and 31 every 150 ms for 2000 ms.
                    if (this.game.currentTime - this.player.hurtStart > 2000L) {
                        this.player.hurt = false;
                    } else {
                        spriteIndex = (int) ((this.game.currentTime - this.player.hurtStart) / 150L % 2L);
                        this.sprite.drawOffset(30 + spriteIndex, drawX, drawY);
                    }
                }
            }

            if (this.recovering) {
                if (this.game.currentTime - this.recoverStart > 3000L) {
                    this.recovering = false;
                } else if ((this.game.currentTime - this.recoverStart) % 400L / 200L == 1L) {
                    this.sprite.drawOffset(this.frame, drawX, drawY);
                }
            }

            if (!this.recovering) {
                this.sprite.drawOffset(this.frame, drawX, drawY);
            }
        }

        if (this.state == WALKING && this.level > 3) {
            int blinkFrame;
            // Cycles 0, 1, 2 every 300 ms. Phase 0 draws nothing; the other two use frames 20 and
            // 21 facing left and 22 and 23 facing right.
            if ((blinkFrame = (int) ((this.game.currentTime - this.startTime) % 900L) / 300) != 0) {
                this.sprite.drawOffset(19 + this.direction * 2 + blinkFrame, drawX, drawY);
            }
        }

        // Only the two column states lie above PROMPT.
        if (this.state > PROMPT) {
            this.drawColumns();
        }

        if (!this.game.dialogActive && this.state == PROMPT) {
            int phase;
            // Blinks in 500 ms phases counted from entering PROMPT. promptSoundPlayed lets the
            // sound start once per visible phase, so the 3000 ms prompt plays it at 500, 1500 and
            // 2500 ms unless a dialog is active.
            if ((phase = (int) ((this.game.currentTime - this.deadline) / 500L % 2L)) == 0) {
                this.promptSoundPlayed = false;
            }

            if (phase == 1) {
                if (!this.promptSoundPlayed) {
                    this.promptSoundPlayed = true;
                    this.game.setBgm(15, false);
                }

                this.game.drawImageOffset(this.images[0], this.game.getCenterXOf(72), this.game.getCenterY(31));
            }
        }

    }

    // Milliseconds per pixel of sideways movement; higher levels move faster.
    private void computeSpeed(int level) {
        this.level = level;
        // Screen class 2 at level 1 gives 1000 / 13 = 76, and class 0 at level 0 gives 1000 / 21 =
        // 47. The result must stay at least 1 because move() divides by it.
        this.frameDelay = 1000 / (7 + 7 * (2 - this.game.screenSizeClass) + this.level * 6);
    }

    private void move() {
        // altitude counts up from the bottom of the area, while posY is the screen row.
        this.posY = this.player.hud.baseY - this.altitude;
        if (this.state < LIFTED) {
            // Leftover input carries over: with frameDelay 76, an accumulator of 200 moves 2 px
            // and keeps 48.
            this.sideAccumulator += this.game.scaledTicks;
            int steps = this.sideAccumulator / this.frameDelay;
            this.sideAccumulator %= this.frameDelay;
            this.posX += this.directions[this.direction] * steps;
        }

        // Turns around at a 15 px margin from either edge; this clamp also runs in states that do
        // not move sideways.
        switch (this.direction) {
            case 0:
                if (this.posX < 15) {
                    this.posX = 15;
                    this.direction = 1;
                }
                break;
            case 1:
                if (this.posX > this.game.screenWidth - 15) {
                    this.posX = this.game.screenWidth - 15;
                    this.direction = 0;
                }
        }

    }

    public final void setState(int newState) {
        // Every change clears both counters, including a call for DECIDING.
        this.stateTimer = 0;
        this.accumulator = 0;
        switch (newState) {
            case COLUMN_GROWING:
                this.frameIndex = 0;
                // Respawns on the track at its current index. Once onFinish has set stunned, each
                // respawn spends one life (value 6) until reset() clears the flag.
                this.altitude = this.player.hud.baseY - this.player.track.rowY(this.player.track.respawnRow());
                if (this.stunned) {
                    this.player.setValue(6, this.player.getValue(6) - 1);
                }
                break;
            case RISING:
            case PEAK:
                this.frameIndex = 0;
                break;
            case FALLING:
                // FALLING uses frameIndex as its fall acceleration, starting from 1.
                this.frameIndex = 1;
                break;
            case LIFTED:
                // Lifted 10 px and held for 500 ms before sinking in SINKING.
                this.altitude += 10;
                this.deadline = this.game.currentTime + 500L;
                break;
            case COLUMN_CLOSING:
            case WALKING:
                if (newState == WALKING) {
                    this.startTime = this.game.currentTime;
                }

                this.posY = this.player.hud.baseY - this.altitude;
                this.frameIndex = 0;
                // Each direction owns a block of 8 frames: 0 to 3 walking, 4 and 5 rising, 6 at
                // the peak, 7 falling.
                this.frame = this.direction * 8;
                break;
            case LEAVING:
                this.game.setBgm(5, true);
                break;
            case PROMPT:
                this.deadline = this.game.currentTime;
                break;
            case DECIDING:
                // DECIDING is never stored. With a life (value 6) left, the runner goes straight
                // back to the prompt and sets deadline as case PROMPT would; otherwise the state is
                // left unchanged and a dialog opens.
                if (!this.player.locked && !this.player.finished) {
                    if (this.player.getValue(6) > 0) {
                        this.state = PROMPT;
                        this.deadline = this.game.currentTime;
                        return;
                    }

                    if (this.player.autoPlay) {
                        this.player.setValue(6, 50);
                        this.game.openDialog(0);
                    } else if (this.game.difficulty.getCount(2) != 4) {
                        this.game.openDialog(0);
                    } else {
                        this.game.openDialog(1);
                    }
                }
                return;
        }

        this.state = newState;
    }

    private boolean checkHit() {
        // A hit only counts as landing above the bottom; the runner is then put at the track
        // height at activeRow and walks again. A true result tells callers to stop descending.
        if (this.altitude > 0 && this.player.track.tryLand(this.posX, this.posY) == 1) {
            this.altitude = this.player.hud.baseY - this.player.track.rowY(this.player.track.activeRow);
            this.setState(WALKING);
            return true;
        } else {
            return false;
        }
    }

    public final void update() {
        // move() runs first, so posY holds the altitude from before this update until a case
        // refreshes it.
        this.move();
        int value;
        int n;
        int chunk;
        switch (this.state) {
            case WALKING:
                // Walking off the end of the track starts a fall.
                if (this.player.track.isClear(this.posX)) {
                    this.setState(FALLING);
                } else {
                    this.stateTimer += this.game.tickCount;
                    // Walk frames advance every 200 ticks, and the remainder is kept so the timing
                    // does not drift.
                    if (this.stateTimer > 200) {
                        this.stateTimer %= 200;
                        ++this.frameIndex;
                        if (this.frameIndex > 3) {
                            this.frameIndex = 0;
                        }
                    }

                    this.frame = this.direction * 8 + this.frameOrder[this.frameIndex];
                    if (!this.player.finished) {
                        value = 0;
                        // When value is 1 or 2, the run is not ended by distance; only value 0
                        // ends it once distance reaches count 6.
                        if (this.game.difficulty.getCount(2) == 2 && (this.game.difficulty.getCount(1) == 1 || this.game.difficulty.getCount(1) == 3)) {
                            value = 1;
                        }

                        if (this.game.difficulty.getCount(2) == 4) {
                            value = 2;
                        }

                        if (value == 0 && this.player.track.floorReached >= this.game.difficulty.getCount(6)) {
                            // A count 4 of 1000 ends the run, won, instead of opening dialog
                            // count 4.
                            if (this.game.difficulty.getCount(4) != 1000) {
                                this.player.gameOver = true;
                                this.game.openDialog(8);
                                this.game.dialogBox.cursor = this.game.difficulty.getCount(4);
                                if (this.game.difficulty.getCount(2) == 1) {
                                    this.player.setValue(8, this.player.getValue(8) + 3);
                                }
                            } else {
                                this.game.endRun(true);
                            }
                        }
                    }
                }
                break;
            case RISING:
                // Gives one altitude step per 5 + screenSizeClass scaled ticks. For class 2, 20
                // ticks give 2 steps with 6 carried, a rise of 2 * moveSpeed.
                int step = 5 + this.game.screenSizeClass;
                this.accumulator += this.game.scaledTicks;
                value = this.accumulator / step;
                this.accumulator %= step;
                this.altitude += value * this.moveSpeed;
                if (this.game.difficulty.hasCount(5)) {
                    // Height above maxOffset becomes score in chunks per 10 px; an overflow of 23
                    // adds 5, 5, then 3.
                    if (this.altitude > this.maxOffset) {
                        n = this.altitude - this.maxOffset;
                        this.altitude = this.maxOffset;

                        for (; n > 0; n -= 10) {
                            if (n > 10) {
                                chunk = 5;
                            } else {
                                chunk = n;
                            }

                            this.player.addScore(chunk);
                        }
                    }
                } else if (this.game.scene == 4) {
                    // Scene 4 caps the height without scoring and updates posY at once.
                    if (this.altitude > this.maxOffset) {
                        this.altitude = this.maxOffset;
                    }

                    this.posY = this.player.hud.baseY - this.altitude;
                } else if (this.posY <= 0) {
                    this.altitude = this.player.hud.baseY;
                }

                // Rising frames alternate every 200 ms.
                this.frame = this.direction * 8 + 4 + (int) (this.game.currentTime % 400L / 200L);
                if (this.player.emitting) {
                    for (n = 0; n < this.player.particleCount; ++n) {
                        this.player.effects.emit(this.posX, this.posY, 0);
                    }
                }

                // jumpTime is an absolute time set by triggerJump.
                if (this.game.currentTime > this.jumpTime) {
                    this.setState(PEAK);
                }

                if (!this.player.finished && this.game.difficulty.getCount(7) == 1 && this.game.difficulty.counts[6] - this.player.track.moveCount < 1) {
                    this.game.endRun(true);
                }
                break;
            case PEAK:
                this.frame = this.direction * 8 + 6;
                this.stateTimer += this.game.scaledTicks;
                // The peak lasts a little over 50 scaled ticks, with landing checked throughout.
                if (this.stateTimer > 50) {
                    this.setState(FALLING);
                }

                this.checkHit();
                break;
            case FALLING:
                if (this.altitude > -30) {
                    this.stateTimer += this.game.tickCount;
                    this.accumulator += this.game.scaledTicks;
                    if (this.stateTimer > 20) {
                        this.stateTimer %= 20;
                        this.frameIndex += 3;
                        if (this.frameIndex > 90) {
                            this.frameIndex = 90;
                        }
                    }

                    // The divisor shrinks as frameIndex grows, so each pixel costs fewer scaled
                    // ticks: frameIndex 1 gives 9, frameIndex 61 gives 3, and the cap of 90
                    // gives 1.
                    value = this.accumulator / ((100 - this.frameIndex) / 10);
                    this.accumulator %= (100 - this.frameIndex) / 10;
                    // Moves above 3 px go in 3 px steps with a landing check after each. A value
                    // of 8 moves 6 px and drops the rest.
                    if (value > 3) {
                        for (n = 0; n < value / 3; ++n) {
                            this.altitude -= 3;
                            if (this.checkHit()) {
                                break;
                            }

                            this.posY = this.player.hud.baseY - this.altitude;
                        }
                    } else {
                        this.altitude -= value;
                        this.checkHit();
                    }
                }

                this.frame = this.direction * 8 + 7;
                // Falling below -30 ends the life through onFinish.
                if (this.altitude <= -30) {
                    this.onFinish();
                }
                break;
            case LIFTED:
                if (this.deadline < this.game.currentTime) {
                    this.setState(SINKING);
                }

                this.frame = 16 + (int) (this.game.currentTime % 300L / 150L);
                break;
            case SINKING:
                // Sinks 1 px per 5 scaled ticks until below -50, then rises in LEAVING.
                this.accumulator += this.game.scaledTicks;
                value = this.accumulator / 5;
                this.accumulator %= 5;
                this.altitude -= value;
                if (this.altitude < -50) {
                    this.setState(LEAVING);
                }

                this.frame = 16 + (int) (this.game.currentTime % 300L / 150L);
                break;
            case LEAVING:
                this.accumulator += this.game.scaledTicks;
                step = this.accumulator / 12;
                this.accumulator %= 12;
                this.altitude += step;
                // Rises 1 px per 12 ticks until 70 px above the area, then DECIDING chooses between
                // respawn and ending.
                if (this.altitude > this.player.hud.baseY + 70) {
                    if (this.player.getValue(0) == 1) {
                        this.game.stopBgm();
                    }

                    this.setState(DECIDING);
                }

                // Falls through into the break of DECIDING.
                this.frame = 18 + (int) (this.game.currentTime % 300L / 150L);
            case DECIDING:
                break;
            case PROMPT:
                // The prompt lasts 3000 ms.
                if (this.game.currentTime - this.deadline > 3000L) {
                    this.setState(COLUMN_GROWING);
                }
                break;
            case COLUMN_GROWING:
            case COLUMN_CLOSING:
                // Column steps wait for isReady(); frameIndex advances once per 50 scaled ticks
                // and moves on after 19.
                if (this.game.isReady()) {
                    this.accumulator += this.game.scaledTicks;
                    step = this.accumulator / 50;
                    this.accumulator %= 50;
                    this.frameIndex += step;
                    if (this.frameIndex > 19) {
                        if (this.state == COLUMN_GROWING) {
                            this.setState(COLUMN_CLOSING);
                            this.game.setBgm(14, false);
                        } else {
                            this.setState(WALKING);
                            // Set after setState, which leaves recovering alone; this gives the
                            // 3000 ms blink on reappearing.
                            this.recovering = true;
                            this.recoverStart = this.game.currentTime;
                        }
                    }
                }
        }

    }

    public final void triggerJump(long time, int speed) {
        // A jump can start only while walking; time is an absolute deadline compared with
        // currentTime.
        if (this.state == WALKING) {
            this.jumpTime = time;
            this.moveSpeed = speed;
            this.setState(RISING);
        }

    }

    public final void onAction(int action) {
        switch (action) {
            case 0:
                this.direction = (this.direction + 1) % 2;
                break;
            case 1:
                // Counter 1 is raised first and taken back when the press meets the track. In
                // states from LIFTED on it always stays raised.
                ++this.player.counters[1];
                int step;
                int cell;
                if (this.state == WALKING) {
                    for (step = 0; step < this.player.track.laneCount; ++step) {
                        // Scans cells from the runner's cell in the facing direction until the
                        // first collision or either end of the track.
                        if ((cell = (this.posX - this.player.track.xOffset) / this.player.track.cellWidth + this.directions[this.direction] * step) < 0 || cell >= this.player.track.laneCount) {
                            break;
                        }

                        if (this.player.track.tryPlace(cell)) {
                            --this.player.counters[1];
                            this.game.setBgm(3, false);
                            break;
                        }
                    }
                } else if (this.state < LIFTED) {
                    step = (this.posX - this.player.track.xOffset) / this.player.track.cellWidth;
                    this.posY = this.player.hud.baseY - this.altitude;
                    // The row is looked up 2 px below the refreshed posY.
                    cell = this.player.track.rowAt(this.posY + 2);
                    if (this.player.track.placeCell(cell, step)) {
                        --this.player.counters[1];
                        this.game.setBgm(3, false);
                    }
                }
                break;
            case 2:
                // The first press starts a 5000 ms flash. Presses during the flash add a shield
                // (value 8) in autoPlay, otherwise a point to score.
                if (!this.flashing) {
                    this.flashing = true;
                    this.flashStart = this.game.currentTime;
                    this.game.setBgm(3, false);
                } else {
                    if (this.player.autoPlay) {
                        this.player.setValue(8, this.player.getValue(8) + 1);
                        break;
                    }

                    ++this.player.score;
                }
        }

    }

    public final void onFinish() {
        this.player.active = false;
        this.recovering = false;
        // With count 36 set, the runner bounces back: from below -30 it rises at once in LEAVING,
        // otherwise it plays LIFTED first. stunned makes the next respawn spend a life.
        if (this.game.difficulty.getCount(36) == 1) {
            this.stunned = true;
            if (this.altitude <= -30) {
                this.setState(LEAVING);
            } else {
                this.setState(LIFTED);
                this.game.setBgm(4, false);
            }
        } else if (!this.player.finished) {
            this.game.openDialog(8);
            this.game.dialogBox.cursor = 19;
            this.player.gameOver = true;
        }

    }

    public final boolean hitTest(int x1, int y1, int x2, int y2) {
        // Only WALKING to FALLING can be hit. The box is 12 px wide and spans from 23 to 4 px above
        // posY.
        if (this.state > FALLING) {
            return false;
        } else {
            this.posY = this.player.hud.baseY - this.altitude;
            return GameLoop.rectIntersects(this.posX - 6, this.posY - 23, this.posX + 6, this.posY - 4, x1, y1, x2, y2);
        }
    }
}
