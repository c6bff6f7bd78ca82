/**
 * The box of a boss's defeat: a frame, an energy bar that fills and drains, and the energy value.
 */
public final class Popup {
    public GameLoop game;
    public int x;
    public int y;
    public int width;
    public int height;
    public int fill;
    public int value;
    public boolean shown;

    public Popup(GameLoop game) {
        this.game = game;
    }

    public final void open(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.fill = this.value = 0;
        this.shown = true;
    }

    public final void close() {
        this.shown = false;
    }

    public final void setFill(int fill) {
        this.fill = fill;
    }

    public final void setValue(int value) {
        this.value = value;
    }

    public final void draw() {
        if (!this.shown) {
            return;
        }
        this.game.fillRect(this.x, this.y, this.width, this.height, 3355443);
        this.game.fillRect(this.x + 10, this.y + this.height - 16, (this.width - 20) * this.fill / 100, 8, 16711680);
        this.game.drawStringCenter(this.x + (this.width >> 1), this.y + this.height - 20 - GameCanvas.fontHeight, 16777215, String.valueOf(this.value));
    }

    /**
     * Frames 0 and 1 blink the border between yellow and red, frame 2 keeps it white.
     */
    public final void drawFrame(int frame) {
        if (this.shown) {
            this.game.drawRectColor(this.x, this.y, this.width - 1, this.height - 1, frame == 0 ? 16776960 : (frame == 1 ? 16711680 : 16777215));
        }
    }
}
