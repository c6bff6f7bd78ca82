/*
 * Draws the stage backdrop in one of two modes. For ids below 5 it draws eight image strips
 * stacked 40 px apart from a vertical offset fixed at construction. For higher ids it draws a
 * two-image checkerboard of 48 px tiles that moves down one pixel every 500 ms and swaps its
 * squares every 500 ms. setBackground loads the images for an id, and draw paints them each frame.
 * After flash, draw fills the screen with a colour for 200 ms instead. All timing is measured
 * against game.currentTime.
 */
import javax.microedition.lcdui.Image;

public final class Background {

    public GameLoop game;
    public Image[] bgImages;
    public int currentBg;
    public long flashStart;
    public byte flashState;
    public int scrollRow;
    public long scrollTime;
    public final short[][] artSizes;
    public int[] colors;
    public int offsetX;
    public int offsetY;

    public Background(final GameLoop g, final Player p) {
        this.artSizes = new short[][]{new short[]{240, 300}, new short[]{176, 210}, new short[]{128, 135}};
        this.colors = new int[]{0, 16777215, 16711680};
        this.game = g;
        int stageHeight;
        if (this.game.smallScreen) {
            stageHeight = 14;
        } else {
            stageHeight = 20;
        }
        this.offsetX = 0;
        if (this.game.screenWidth == 120) {
            this.offsetX = -4;
        }
        // The subtraction runs before the shift, so this centres the art height on the screen
        // height less stageHeight. For class 1 art of 210 px on a 208 px screen with stageHeight
        // 20, 210 - 188 = 22 gives offsetY -11.
        this.offsetY -= this.artSizes[this.game.screenSizeClass][1] - (this.game.screenHeight - stageHeight) >> 1;
        // 1000 matches no background id, so the first setBackground call loads images.
        this.currentBg = 1000;
    }

    public final void resetFlash()
    {
        this.flashState = 0;
        this.scrollRow = 0;
    }

    public final void setBackground(int id) {
        if (id != this.currentBg) {
            this.releaseBackground();
            this.currentBg = id;
            if (id < 5) {
                this.bgImages = new Image[8];
                this.game.loadCutImages(new StringBuffer().append("game/back/").append(id + 1).toString(), this.bgImages);
            } else {
                this.bgImages = new Image[2];
                int i = 0;
                while (i < 2) {
                    this.game.loadImage(new StringBuffer().append("game/back/").append(i + 6).toString(), this.bgImages, i);
                    ++i;
                }
                // The scroll timer starts at load, so the first one-pixel step comes 500 ms after
                // the switch.
                this.scrollTime = this.game.currentTime;
            }
        }
    }

    public final void releaseBackground() {
        // Resetting currentBg lets a later setBackground with the former id load again, since the
        // image array is dropped.
        this.currentBg = 100;
        this.bgImages = null;
        System.gc();
    }

    public final void flash(int state) {
        // flashState selects colors[flashState - 1], so 1 to 3 pick a colour and 0 means no flash.
        this.flashState = (byte)state;
        this.flashStart = this.game.currentTime;
    }

    public final void draw() {
        if (this.flashState > 0) {
            // For 400 ms after flash, milliseconds 0 to 199 fill the colour and skip the backdrop,
            // 200 to 399 draw normally, and after that the flash ends.
            if (this.game.currentTime - this.flashStart > 400) {
                this.flashState = 0;
            } else if ((this.game.currentTime - this.flashStart) % 400L < 200L) {
                this.game.clearScreen(this.colors[this.flashState - 1]);
                return;
            }
        }
        if (this.currentBg < 5) {
            for (int k = 0; k < 8; ++k) {
                if (this.bgImages[k] != null) {
                    this.game.drawImageOffset(this.bgImages[k], this.offsetX, this.offsetY + k * 40);
                }
            }
        } else {
            // scrolling checkerboard of 48px tiles alternating between the two images
            short width = this.game.screenWidth;
            short height = this.game.screenHeight;
            int visibleHeight = height - (48 - this.scrollRow);
            int columns = width / 48;
            if (columns % 48 > 0) {
                ++columns;
            }
            // span works out to the screen height, so rows is height / 48 plus one, plus one more
            // when there is a remainder. For 208 px that gives 4 + 1 + 1 = 6 rows, which covers
            // the partial top row drawn from y -48 + scrollRow.
            int span = 48 - this.scrollRow + visibleHeight;
            int rows = span / 48 + 1;
            if (span % 48 > 0) {
                ++rows;
            }
            // frame flips between 0 and 1 every 500 ms; adding it to the tile parity swaps the two
            // images on every square.
            int frame = ((int) (this.game.currentTime % 1000L / 500L));
            for (int row = 0; row < rows; ++row) {
                int col = 0;
                // Each row's parity starts at row % 2 and rises by 1 per column, so neighbouring
                // tiles alternate both across and down.
                int tile = row % 2;
                while (col < columns) {
                    this.game.drawImageOffset(this.bgImages[(frame + tile) % 2], col * 48, -48 + this.scrollRow + row * 48);
                    ++col;
                    ++tile;
                }
            }
            // The offset grows one pixel per 500 ms and wraps from 47 back to 0.
            if (this.game.currentTime - this.scrollTime > 500L) {
                ++this.scrollRow;
                if (this.scrollRow > 47) {
                    this.scrollRow = 0;
                }
                this.scrollTime = this.game.currentTime;
            }
        }
    }
}
