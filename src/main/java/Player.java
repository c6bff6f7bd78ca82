import javax.microedition.rms.RecordStore;

/**
 * The save store and the play field. record is the saved record: bytes 0 to 14 are the settings
 * and progress that getValue and setValue reach (0 sound, 2 speed, 5 story level, 6 lives, 8
 * shields, 9 to 13 bosses unlocked, 14 tutorial seen), the int at 15 is the best endless score and
 * the int at 19 the measured frame time. The play field runs one difficulty set of diff.dat: set 0
 * is the tutorial, 1 to 16 the story levels, 17 to 21 the bosses, 22 endless.
 */
public final class Player {
    public static final String STORE_NAME = "gmain";
    public static final int STORY_LEVELS = 16;
    public GameLoop game;
    public byte[] record = new byte[23];
    public Hud hud;
    public TutorialScene tutorial;
    public Runner hero;
    public TileBoard track;
    public Background background;
    public Boss boss;
    public Effects effects;
    public Popup popup;
    public EndingScenario ending;
    public int[] counters = new int[2];
    public int phase;
    public int score;
    public int best;
    public int target;
    public int particleCount;
    public int heldLives;
    public long lastTick;
    public long hurtStart;
    public long bonusStart;
    public long boostEnd;
    public boolean hurt;
    public boolean bonusShown;
    public boolean emitting;
    public boolean autoPlay;
    public boolean locked;
    public boolean finished;
    public boolean active;
    public boolean gameOver;
    public boolean retry;
    public boolean won;
    public boolean closing;
    public boolean skipBack;
    public boolean done;
    public boolean loaded;

    public Player(GameLoop game) {
        this.game = game;
        this.effects = new Effects(game, this);
    }

    public final int getValue(int n) {
        return this.record[n];
    }

    public final void setValue(int n, int value) {
        this.record[n] = (byte) value;
    }

    public static boolean hasSave() {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; ++i) {
            if (Player.STORE_NAME.equals(names[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * First run: sound on, speed 3 of 5, three lives, nothing else won yet.
     */
    public final void load() {
        for (int i = 0; i < this.record.length; ++i) {
            this.record[i] = 0;
        }
        this.setValue(0, 1);
        this.setValue(2, 2);
        this.setValue(6, 3);
        this.setValue(7, 3);
        this.game.frameTime = 10;
        this.game.playBgm(0);
    }

    public final void loadSave() {
        try {
            RecordStore store = RecordStore.openRecordStore(Player.STORE_NAME, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            System.arraycopy(data, 0, this.record, 0, data.length);
            this.game.frameTime = GameLoop.readInt(this.record, 19);
        } catch (Exception e) {
        }
        this.game.playBgm(0);
    }

    public final void save() {
        GameLoop.writeInt(this.record, 19, this.game.frameTime);
        // While a lent run is loaded, the record keeps the story's lives, not the run's.
        int lives = this.getValue(6);
        if (this.loaded && !this.autoPlay) {
            this.setValue(6, this.heldLives);
        }
        try {
            RecordStore store = RecordStore.openRecordStore(Player.STORE_NAME, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(this.record, 0, this.record.length);
            } else {
                store.setRecord(1, this.record, 0, this.record.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("save error");
        }
        this.setValue(6, lives);
    }

    public final void flush() {
        this.save();
    }

    /**
     * Settings take effect at once: with sound off the music stops.
     */
    public final void apply() {
        if (this.getValue(0) == 0) {
            this.game.stopBgm();
        }
    }

    public final boolean hasEnded() {
        return this.closing && this.game.isReady();
    }

    /**
     * Starts story level n, or after the last one the story ending.
     */
    public final void startStoryLevel(int n) {
        if (n >= Player.STORY_LEVELS) {
            this.setState(1, 1);
            return;
        }
        this.startSet(n + 1);
    }

    /**
     * Phase 1 runs ending number value in place of the play field.
     */
    public final void setState(int phase, int value) {
        this.release();
        this.closing = false;
        this.phase = phase;
        if (phase == 1) {
            if (this.ending == null) {
                this.ending = new EndingScenario(this.game);
            }
            this.ending.load(value);
            this.game.setState(1);
        }
    }

    public final void startSet(int set) {
        DifficultySet diff = this.game.difficulty;
        diff.loadSet(set);
        if (this.hero == null) {
            this.hero = new Runner(this.game, this);
            this.track = new TileBoard(this.game, this);
            this.background = new Background(this.game, this);
            this.boss = new Boss(this.game, this);
            this.popup = new Popup(this.game);
        }
        if (!this.autoPlay) {
            this.setValue(6, 3);
        }
        this.phase = 0;
        this.closing = this.gameOver = this.finished = this.locked = this.retry = this.done = false;
        this.hurt = this.bonusShown = this.emitting = false;
        this.active = this.loaded = true;
        this.score = this.best = this.counters[1] = 0;
        this.boostEnd = 0L;
        this.lastTick = this.game.currentTime;
        this.effects.clear();
        this.background.setBackground(diff.getCount(8));
        this.track.setLevel(diff.getCount(9));
        if (diff.getCount(2) == 2) {
            this.boss.setBoss(diff.getCount(1));
        }
        this.game.setState(1);
        this.hero.start(diff.getCount(11));
        if (this.game.dialogActive) {
            // Count 3 is the level's task text.
            this.game.dialogBox.cursor = diff.getCount(3);
        }
        this.game.playBgm(2);
    }

    private void release() {
        if (this.loaded) {
            this.loaded = false;
            this.hero.release();
            this.track.unload();
            this.background.releaseBackground();
            this.boss.release();
        }
        this.game.stopBgm();
    }

    public final void finish() {
        this.release();
        if (this.phase == 1) {
            this.ending.release();
        }
        this.phase = 0;
        this.closing = false;
        if (!this.autoPlay) {
            this.setValue(6, this.heldLives);
        }
        System.gc();
    }

    /**
     * The tutorial, boss and endless modes lend the saved lives out; finish gives them back.
     */
    public final void enterMode(int set) {
        this.autoPlay = false;
        this.heldLives = this.getValue(6);
        this.startSet(set);
    }

    /**
     * One frame of the field. After the closing transition, a retry starts set again and any
     * other end finishes the run; true then tells the scene to leave.
     */
    public final boolean stepRun(int set) {
        this.nextStep();
        if (!this.hasEnded()) {
            return false;
        }
        if (this.retry) {
            this.startSet(set);
            return false;
        }
        this.finish();
        return true;
    }

    public final void nextStep() {
        if (this.phase == 1) {
            if (this.ending.update()) {
                this.phase = 0;
                this.done = true;
                this.closing = true;
            }
            return;
        }
        if (this.closing || !this.loaded) {
            return;
        }
        if (this.hero.state == Runner.WALKING) {
            this.active = true;
        }
        if (this.hero.state != Runner.RISING) {
            this.emitting = false;
        }
        this.hero.update();
        this.effects.update();
        if (this.game.difficulty.getCount(2) == 2) {
            this.locked = this.boss.states[1] >= 10;
            this.boss.update();
        }
        if (this.game.difficulty.getCount(2) == 4) {
            this.best = this.track.floorReached;
        }
    }

    public final void draw() {
        if (this.phase == 1) {
            this.ending.draw();
            return;
        }
        if (!this.loaded) {
            this.game.clearScreen(0);
            return;
        }
        this.background.draw();
        if (this.game.difficulty.getCount(2) == 2 && !this.locked) {
            this.boss.draw();
        }
        this.track.render();
        this.effects.draw();
        this.hero.render();
        if (this.locked) {
            // A beaten boss's defeat popup shows over the board.
            this.boss.draw();
        }
    }

    /**
     * Up springboard, left and right turn, down shield, OK jump, left soft the pause menu.
     */
    public final void onKey(int type, int key) {
        if (this.phase == 1) {
            if (type == 2) {
                this.ending.onKey(key);
            }
            return;
        }
        // A key still held when a dialog opens must not close it on release.
        this.skipBack = type == 1;
        if (!this.loaded || this.closing) {
            return;
        }
        if (type != 1) {
            // The pause menu opens on release, so that release does not close it again.
            if (key == 5) {
                this.game.openDialog(4);
            }
            return;
        }
        switch (key) {
            case 0:
                this.hero.onAction(1);
                break;
            case 1:
            case 3:
                this.hero.onAction(0);
                break;
            case 2:
                // A shield costs one stored shield in story mode and one point elsewhere.
                if (this.autoPlay && this.getValue(8) > 0) {
                    this.setValue(8, this.getValue(8) - 1);
                    this.hero.onAction(2);
                } else if (!this.autoPlay && this.score > 0) {
                    --this.score;
                    this.hero.onAction(2);
                }
                break;
            case 4:
                if (this.hero.state == Runner.WALKING) {
                    // The gauge fills in 1500 ms; a full gauge rises 400 ms longer than an empty one.
                    long power = this.game.currentTime - this.lastTick;
                    if (power > 1500L) {
                        power = 1500L;
                    }
                    this.hero.triggerJump(this.game.currentTime + 100L + power * 400L / 1500L, this.boostEnd > this.game.currentTime ? 2 : 1);
                    this.lastTick = this.game.currentTime;
                }
                break;
        }
    }

    /**
     * Height climbed above the runner's ceiling scrolls the board down by the same amount.
     */
    public final void addScore(int n) {
        this.score += n;
        this.track.scroll(n);
        this.effects.scroll(n);
        if (this.game.difficulty.getCount(2) == 2) {
            this.boss.scrollBullets(n);
        }
    }

    /**
     * Items in the order of the rules pages: shield, double springboard, wings, covered gauge,
     * collapse, firm springboards.
     */
    public final void useItem(int type) {
        switch (type) {
            case 0:
                // One more shield for the down key: stored in story mode, a point elsewhere.
                if (this.autoPlay) {
                    this.setValue(8, this.getValue(8) + 1);
                } else {
                    ++this.score;
                }
                break;
            case 1:
                this.boostEnd = this.game.currentTime + 5000L;
                break;
            case 2:
                this.emitting = true;
                this.particleCount = 2;
                this.hero.jumpTime = this.game.currentTime + 2000L;
                this.hero.moveSpeed = 1;
                this.hero.setState(1);
                break;
            case 3:
                this.bonusShown = true;
                this.bonusStart = this.game.currentTime;
                break;
            case 4:
                this.track.fillAll(2);
                this.hurt = true;
                this.hurtStart = this.game.currentTime;
                break;
            case 5:
                this.track.fillAll(1);
                break;
        }
        this.game.setBgm(10, false);
    }
}
