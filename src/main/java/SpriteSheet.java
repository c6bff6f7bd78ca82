/*
 * Loads a sprite sheet made of a header resource and numbered PNG images, and draws its frames.
 * The constructor builds the resource path under game/mow/. readHeader then fills the counts and
 * the per-frame table, and loadFrames loads each image by replacing the .mow extension with the
 * image index and .png. Drawing looks up a frame's image and adds its stored offsets.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class SpriteSheet {
    public GameLoop game;
    public String path;
    public byte []data;
    public Image []images;

    public int imageCount;
    
    public int frameCount;

    public SpriteSheet(GameLoop game, String name) {
        this.game = game;
        this.path = GameLoop.getImagePath() + "game/mow/" + name + ".mow";
        this.loadFrames(this.path);
    }

    public final void release() {
        this.images = null;
        this.data = null;
        System.gc();
    }

    public final int getFrameHeight(int frame) {
        // Frame entries are three bytes; the third is the image index, masked to 0..255.
        return this.images[this.data[frame * 3 + 2] & 255].getHeight();
    }

    private boolean loadFrames(String path) {
        this.readHeader(path);
        String name = null;
        try {
            for(int i = 0; i < this.imageCount; ++i) {
                // Strips the four-character .mow suffix, so game/mow/inter.mow gives
                // game/mow/inter0.png, inter1.png and so on.
                name = path.substring(0, path.length() - 4);
                name = name + i + ".png";
                this.images[i] = Image.createImage(name);
            }
        } catch (Exception e) {
            System.out.println("Load mow file failed!");
        }
        return true;
    }

    // Header: image count, frame count, then three bytes per frame (x, y, image index).
    private boolean readHeader(String path) {
        byte []buf;
        buf = new byte[4];

        this.path = path;

        try {
            InputStream stream;
            (stream = this.getClass().getResourceAsStream(path)).read(buf, 0, 4);
            // Each count is read from the 4-byte buffer at offset 0 with readInt.
            this.imageCount = GameLoop.readInt(buf, 0);
            stream.read(buf, 0, 4);
            this.frameCount = GameLoop.readInt(buf, 0);
            this.data = new byte[this.frameCount * 3];
            stream.read(this.data, 0, 3 * this.frameCount);
            stream.close();
            this.images = new Image[this.imageCount];
            System.gc();

            for(int i = 0; i < this.imageCount; ++i) {
                this.images[i] = null;
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    public final void draw(int frame, int x, int y) {
        // Frame numbers at or past frameCount draw nothing.
        if (frame < this.frameCount) {
            // Offsets are unsigned bytes, so each lies 0 to 255 px right of and below the given
            // point.
            this.game.drawImage(this.images[this.data[frame * 3 + 2] & 255], x + (this.data[frame * 3] & 255), y + (this.data[frame * 3 + 1] & 255));
        }

    }

    public final void drawOffset(int frame, int x, int y) {
        // game.offsetX shifts only the x position.
        this.draw(frame, x + this.game.offsetX, y);
    }
}
