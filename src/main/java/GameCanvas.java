import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas: paints through GameLoop.renderScene, turns key presses (type 1) and releases
 * (type 2) into the game's key numbers, and holds the font metrics the screens lay text out with.
 */
public final class GameCanvas extends Canvas {
    public static Font font;
    public static int fontHeight;
    public static int charWidth;
    public static int lineOffset;
    public gmain midlet;
    public GameLoop game;
    public int pendingKey;
    public boolean repaintQueued;

    public GameCanvas(gmain midlet) {
        this.midlet = midlet;
        this.setFullScreenMode(true);
        GameCanvas.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        GameCanvas.fontHeight = GameCanvas.font.getHeight();
        GameCanvas.charWidth = GameCanvas.font.charWidth('\u4e2d');
        GameCanvas.lineOffset = GameCanvas.fontHeight;
    }

    public final void attachLoop(GameLoop game) {
        this.game = game;
    }

    protected final void paint(Graphics g) {
        g.setFont(GameCanvas.font);
        this.game.graphics = g;
        this.game.renderScene();
        this.drawTransition();
        this.repaintQueued = false;
    }

    // State 2 closes the screen with black bands from the top and bottom, state 1 opens it again;
    // each takes 8 painted frames and then returns the loop to state 0.
    private void drawTransition() {
        if (this.game.state == 0) {
            return;
        }
        int half = this.game.screenHeight >> 1;
        int band = half * this.game.frameCounter / 8;
        if (this.game.state == 1) {
            band = half - band;
        }
        this.game.fillRect(0, 0, this.game.screenWidth, band, 0);
        this.game.fillRect(0, this.game.screenHeight - band, this.game.screenWidth, band, 0);
        if (++this.game.frameCounter > 8) {
            this.game.state = 0;
        }
    }

    // Up, right, down, left are 0 to 3, OK and 5 are 4, the soft keys 5, '#' 100 and '*' 101. As
    // the controls page says, 1 2 3 act as up, 7 8 9 as down, 4 as left and 6 as right.
    private int toGameKey(int keyCode) {
        switch (keyCode) {
            case -1:
            case KEY_NUM1:
            case KEY_NUM2:
            case KEY_NUM3:
                return 0;
            case -4:
            case KEY_NUM6:
                return 1;
            case -2:
            case KEY_NUM7:
            case KEY_NUM8:
            case KEY_NUM9:
                return 2;
            case -3:
            case KEY_NUM4:
                return 3;
            case -5:
            case KEY_NUM5:
                return 4;
            case -6:
            case -7:
                return 5;
            case KEY_POUND:
                return 100;
            case KEY_STAR:
                return 101;
        }
        return -1;
    }

    protected final void keyPressed(int keyCode) {
        int key = this.toGameKey(keyCode);
        if (key >= 0) {
            this.pendingKey = key;
            this.game.onInput(1, key);
        }
    }

    protected final void keyReleased(int keyCode) {
        int key = this.toGameKey(keyCode);
        if (key >= 0) {
            this.game.onInput(2, key);
        }
    }

    protected final void hideNotify() {
        if (this.game != null) {
            this.game.paused = true;
        }
    }
}
