/*
 * Runs the start-up sequence and a frame-rate test. enter shows two splash images, for 2.8 s and
 * then 2 s, followed by an idle screen with a blinking title over the stage background. A key
 * release in idle either starts a 10-second measurement, which counts draw calls and stores the
 * resulting frame time, or goes straight to the wait state that starts load task 0. update moves
 * between states using elapsed time and the key flag set by onKeyReleased. It returns true once,
 * after the images are released.
 */
import javax.microedition.lcdui.Image;

public final class FpsTestScreen {

    public GameLoop game;
    public Image[] images;
    public Image[] sprites;
    public final String[] labels = new String[]{"正在测速", "按任意键"};
    public byte state;
    /**
     * Set by a key release in idle and cleared by one in display mode; update reads it to leave
     * those states.
     */
    public boolean keyDown;
    /**
     * True during the off phase of the blinking text; leaving idle or display waits for it, so the
     * switch happens while the text is off.
     */
    public boolean textHidden;
    public int frameCount;
    public long stateStartTime;
    private static final int STATE_IDLE = 0;
    private static final int STATE_MEASURING = 1;
    private static final int STATE_FINISHED = 2;
    private static final int STATE_DISPLAY = 3;
    private static final int STATE_SHOW_SPRITE1 = 4;
    private static final int STATE_SHOW_SPRITE2 = 5;

    private void loadTitle() {
        this.game.loadImage("game/title/1", this.images, 0);
        // The stage images are loaded here because the idle and measuring screens draw the stage
        // background.
        this.game.stageScene.loadImages();
    }

    private void releaseImages()
    {
        this.sprites = null;
        this.images = null;
        System.gc();
    }

    public FpsTestScreen(final GameLoop g)
    {
        this.game = g;
        this.images = new Image[2];
        this.sprites = new Image[2];
        g.loadImage("game/mobile", this.sprites, 0);
        g.loadImage("game/box", this.sprites, 1);
    }

    public final void draw() {
        if (this.state == STATE_SHOW_SPRITE1) {
            final short x = this.game.getCenterXOf(this.sprites[0].getWidth());
            final short centerY = this.game.getCenterY(this.sprites[0].getHeight());
            this.game.clearScreen(0xFFFFFF);
            this.game.drawImageOffset(this.sprites[0], x, centerY);
            return;
        } else if (this.state == STATE_SHOW_SPRITE2) {
            final short spriteX = this.game.getCenterXOf(this.sprites[1].getWidth());
            final short spriteY = this.game.getCenterY(this.sprites[1].getHeight());
            this.game.clearScreen(0xFFFFFF);
            this.game.drawImageOffset(this.sprites[1], spriteX, spriteY);
            return;
        } else if (this.state >= 10) {
            final short imageX = this.game.getCenterXOf(94);
            final short imageY = this.game.getCenterY(55);
            this.game.clearScreen(0xFFFFFF);
            this.game.drawImageOffset(this.images[1], imageX, imageY);
            return;
        }
        final short titleX = this.game.getCenterXOf(85);
        final int y = this.game.screenHeight - 15;
        // The wait state draws nothing.
        if (this.state == STATE_FINISHED) {
            return;
        }
        if (this.state != STATE_MEASURING) {
            this.game.stageScene.drawBackground();
            if (this.state == STATE_IDLE) {
                // The title blinks on a 1000 ms cycle: it is visible from 401 to 999 ms and hidden
                // for the rest.
                if (this.game.currentTime % 1000L > 400L) {
                    this.game.drawImageOffset(this.images[0], titleX, y);
                    this.textHidden = false;
                } else {
                    this.textHidden = true;
                }
            }
        }
        // Measuring redraws the background only inside the clips under the label and the result,
        // then counts the frame.
        if (this.state == STATE_MEASURING) {
            ++this.frameCount;
            this.game.intersectClip(titleX, y, 85, 13);
            this.game.stageScene.drawBackground();
            this.game.restoreClip();
            this.game.intersectClip(titleX - 2, this.game.getCenterY(20), 100, 40);
            this.game.stageScene.drawBackground();
            this.game.restoreClip();
            this.game.drawOutlinedCenter(this.labels[0], this.game.canvasWidth >> 1, y - 25, 3, 2);
            int seconds;
            // The rate shows only after the first whole second: 130 frames in 2.5 s gives seconds
            // 2 and 65 Fps.
            if ((seconds = (int) ((this.game.currentTime - this.stateStartTime) / 1000L)) > 0) {
                this.game.drawOutlinedCenter(String.valueOf(this.frameCount / seconds) + "Fps", this.game.canvasWidth >> 1, y - 5, 1, 0);
            }
        }
        if (this.state == STATE_DISPLAY) {
            // The prompt blinks on a 1000 ms cycle measured from stateStartTime.
            if ((this.game.currentTime - this.stateStartTime) % 1000L > 400) {
                this.game.drawOutlinedCenter(this.labels[1], this.game.canvasWidth >> 1, y - 15, 3, 2);
                this.textHidden = false;
                return;
            }
            this.textHidden = true;
        }
    }

    public final void enter() {
        this.state = STATE_SHOW_SPRITE1;
        this.stateStartTime = this.game.currentTime;
        this.keyDown = false;
        this.textHidden = false;
        loadTitle();
        // A save is written at start when none exists.
        if (!Player.hasSave()) {
            this.game.saveStore.save();
        }
    }

    private void enterWait() {
        // The wait state lasts only until the next update, which releases the images and returns
        // true.
        this.state = STATE_FINISHED;
        this.stateStartTime = 0L;
        this.game.startLoadTask(0);
        this.game.stopBgm();
    }

    public final boolean update() {
        switch (this.state) {
            case STATE_IDLE:
                // Idle ends only after a key release while the title is in its hidden phase. With
                // a save it starts measuring; otherwise it goes straight to waiting.
                if (this.keyDown && this.textHidden) {
                    this.stateStartTime = this.game.currentTime;
                    if (Player.hasSave()) {
                        this.state = STATE_MEASURING;
                        this.stateStartTime = this.game.currentTime;
                        this.frameCount = 0;
                    } else {
                        this.enterWait();
                    }
                }
                break;
            case STATE_MEASURING:
                if (this.game.currentTime - this.stateStartTime > 10000L) {
                    if (frameCount > 9) {
                        // The result is milliseconds per frame: 250 frames in 10 s gives 25 fps
                        // and frameTime 40. Under 1 fps, nine frames or fewer, falls back to 10.
                        // The value is saved at once.
                        int fps = this.frameCount / 10;
                        this.game.frameTime = 1000 / fps;
                    } else {
                        this.game.frameTime = 10;
                    }
                    this.game.saveStore.save();
                    this.state = STATE_DISPLAY;
                }
                break;
            case STATE_FINISHED:
                this.releaseImages();
                // 100 matches no case, so later update calls do nothing and return false.
                this.state = 100;
                return true;
            case STATE_DISPLAY:
                // Display ends after a second key release clears keyDown, again while the prompt
                // is hidden.
                if (!this.keyDown && this.textHidden) {
                    this.enterWait();
                }
                break;
            case STATE_SHOW_SPRITE1:
                if (this.game.currentTime - this.stateStartTime > 2800L) {
                    this.state = STATE_SHOW_SPRITE2;
                    this.stateStartTime = this.game.currentTime;
                }
                break;
            case STATE_SHOW_SPRITE2:
                if (this.game.currentTime - this.stateStartTime > 2000L) {
                    this.state = STATE_IDLE;
                    this.stateStartTime = this.game.currentTime;
                }
                break;
            case 10:
                if (this.game.currentTime - this.stateStartTime > 3000L) {
                    this.state = 11;
                    this.game.setState(2);
                }
                break;
            case 11:
                if (this.game.isReady()) {
                    this.game.setState(1);
                    this.state = STATE_IDLE;
                    this.game.playBgm(0);
                    // images[1] is dropped once state 11 returns to idle.
                    this.images[1] = null;
                }
                break;
        }
        return false;
    }

    public final void onKeyReleased() {
        // Keys count only while game.state is 0. Idle needs keyDown false and display needs it
        // true, so the flag alternates between the two states.
        if (this.game.state == 0) {
            switch (this.state) {
                case STATE_IDLE:
                    if (!this.keyDown) {
                        this.keyDown = true;
                        return;
                    }
                    break;
                case STATE_DISPLAY:
                    if (this.keyDown) {
                        this.keyDown = false;
                    }
                    break;
            }
        }
    }
}
