/*
 * Runs the game on its own thread: start spawns a thread that executes run, which paces frames to
 * frameDelayMs, updates the current scene or open dialog, applies any queued music change and asks
 * the canvas to repaint. The scene number picks which scene object gets updates, drawing in
 * renderScene and key input in onInput. Scene 100 is a first-frame bootstrap that builds the sound
 * player, load thread, save store and first scenes, while initGame builds the rest, which stay
 * null until it runs. Drawing helpers share the graphics field and most add offsetX so a 240-pixel
 * layout sits centred on wider canvases. Every method except the constructor first compares one
 * static key with a CheckTable entry and returns a default without acting when they differ.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameLoop implements Runnable {
   public Random random;
   public GameCanvas canvas;
   public Graphics graphics;
   public SoundPlayer soundPlayer;
   public LoadThread loadThread;
   public FpsTestScreen titleScene;
   public StageScene stageScene;
   public MenuScene menuScene;
   public GameMenu dialogBox;
   public DifficultySet difficulty;
   public Player saveStore;
   public BattleScene battleScene;
   public ShopScene shopScene;
   public EndingScene endingScene;
   public QuestScene questScene;
   public boolean dialogActive;
   public boolean paused;
   /**
    * Logical layout width and height: width is capped at 240 and height is forced to 320 by
    * initLayout, whatever the canvas reports.
    */
   public short screenWidth;
   public short screenHeight;
   /**
    * 0 for a width of 240 or more, 1 for 176 to 239, 2 below 176.
    */
   public byte screenSizeClass;
   /**
    * Same as screenSizeClass, except 3 when the canvas is wider than 240.
    */
   public byte layoutClass;
   public boolean smallScreen;
   public boolean transitioning = false;
   /**
    * Set through setState, which also clears the pending key and frameCounter; isReady reports
    * whether it is 0.
    */
   public int state;
   public int frameCounter;
   /**
    * Starts true and is cleared only at the top of run, so the loop runs until stop sets it again
    * and then exits after finishing the current frame.
    */
   public boolean stopRequested = true;
   /**
    * Current scene: 0 to 5 pick the scene objects in updateScene, renderScene and onInput, and 100
    * makes the next update run the bootstrap.
    */
   public int scene;
   /**
    * Real canvas width, used for full-canvas repaints and clips, whereas screenWidth is the capped
    * layout width.
    */
   public int canvasWidth;
   /**
    * Left margin that centres the 240-pixel layout, e.g. a 320-pixel canvas gives (320 - 240) / 2
    * = 40.
    */
   public int offsetX;
   public long currentTime;
   public int tickCount;
   /**
    * Frame time scaled by the speed setting, computed in run; it stays 0 until saveStore exists.
    */
   public int scaledTicks;
   public int frameTime;
   public String skipLabel = "# : 跳过";
   public boolean bgmLoop;
   /**
    * 100 means no music change is waiting; setBgm stores a request here and applyBgmChange plays
    * it and resets the field.
    */
   public int pendingBgm = 100;
   public InputStream resourceStream;
   /**
    * Clip rectangle saved by intersectClip as x, y, width, height, with x relative to offsetX so
    * restoreClip can pass it straight back to setClipRect.
    */
   public int[] clipBounds = new int[4];
   /**
    * Unit steps up, right, down and left, used to draw a one-pixel outline around text.
    */
   public final int[][] directionOffsets = new int[][]{{0, -1}, {1, 0}, {0, 1}, {-1, 0}};
   public final int[] colorPalette = new int[]{0, 16777215, 16711680, 16776960, 255, 16737024, 4868863, 16711849, 16777129, 16759535};
   public boolean updatesPaused = false;
   public int frameDelayMs = 80;
   public long lastFrameTime = 0L;
   // integrity keys, each compared against the matching CheckTable entry before a method runs
   public static int checkKey14 = 60669;
   public static int checkKey15 = 23187;
   public static int checkKey16 = 33129;
   public static int checkKey17 = 11939;

   public final boolean isReady() {
      if (checkKey17 != CheckTable.codes[17]) {
         return false;
      }
      return this.state == 0;
   }

   public final void setState(int newState) {
      if (checkKey15 != CheckTable.codes[15]) {
         return;
      }
      this.canvas.pendingKey = 0;
      this.state = newState;
      this.frameCounter = 0;
   }

   /**
    * Opens the resource, does one read into a 2048-byte buffer and returns that byte count, so the
    * result is at most 2048, -1 at end of stream, or -1 when opening or reading throws. The stream
    * is left open at its start for readResource, so the two must be called in that order.
    */
   public final int getResourceSize(String path) {
      if (checkKey17 != CheckTable.codes[17]) {
         return 0;
      }

      try {
         this.resourceStream = this.getClass().getResourceAsStream(path);
         byte[] buffer = new byte[2048];
         int size = this.resourceStream.read(buffer);
         this.resourceStream.close();
         // reopen the stream so the data can be read from the start afterwards
         this.resourceStream = this.getClass().getResourceAsStream(path);
         System.gc();
         return size;
      } catch (Exception e) {
         return -1;
      }
   }

   /**
    * Fills the buffer with one read from the stream opened by getResourceSize, then closes it and
    * drops the reference; if no stream is open the exception is swallowed and the buffer is left
    * as it was.
    */
   public final void readResource(byte[] buffer) {
      if (checkKey17 != CheckTable.codes[17]) {
         return;
      }

      try {
         this.resourceStream.read(buffer);
         this.resourceStream.close();
         this.resourceStream = null;
         System.gc();
      } catch (Exception e) {
      }
   }

   private void runGc(int dummy) {
      if (checkKey14 != CheckTable.codes[14]) {
         return;
      }
      System.gc();
   }

   /**
    * Calls runGc once for each value 0 to 16, each of which runs System.gc when key 14 matches.
    */
   private void preloadMmfFiles() {
      if (checkKey17 != CheckTable.codes[17]) {
         return;
      }
      for(int i = 0; i < 17; ++i) {
         this.runGc(i);
      }

   }

   /**
    * Unlike setBgm this hands the track to the sound player at once, as track 17 + index, and only
    * while save value 0 is non-zero; any exception from the player is ignored.
    */
   public final void playBgm(int index) {
      if (checkKey17 != CheckTable.codes[17]) {
         return;
      }
      if (this.saveStore.getValue(0) != 0) {
         try {
            this.soundPlayer.queueTrack(17 + index);
         } catch (Exception e) {
         }

         System.gc();
      }
   }

   private void applyBgmChange() {
      if (checkKey15 != CheckTable.codes[15]) {
         return;
      }
      if (this.saveStore.getValue(0) != 0) {
         // 100 means nothing is queued. setBgm only records the request, and it is played here on
         // the loop thread after the scene update. While sound (value 0) is off the request stays
         // queued.
         if (this.pendingBgm != 100) {
            this.soundPlayer.play(this.pendingBgm, this.bgmLoop);
            this.pendingBgm = 100;
         }

      }
   }

   /**
    * Only records the request; run plays it after the next scene update, and a later call before
    * then replaces it.
    */
   public final void setBgm(int id, boolean loop) {
      if (checkKey17 != CheckTable.codes[17]) {
         return;
      }
      this.bgmLoop = loop;
      this.pendingBgm = id;
   }

   public final void stopBgm() {
      if (checkKey14 != CheckTable.codes[14]) {
         return;
      }
      this.soundPlayer.stop();
   }

   /**
    * Example: a 320-pixel canvas gives offsetX 40, screenWidth 240, class 0 and layout 3; a
    * 176-pixel canvas gives offsetX 0, smallScreen true, class 1 and layout 1.
    */
   private void initLayout() {
      if (checkKey14 != CheckTable.codes[14]) {
         return;
      }
      this.offsetX = 0;
      this.canvasWidth = this.screenWidth = (short)this.canvas.getWidth();
      this.screenHeight = (short)this.canvas.getHeight();
      if (this.screenWidth >= 240) {
         this.offsetX = this.canvasWidth - 240 >> 1;
         this.screenWidth = 240;
         this.smallScreen = false;
         this.screenSizeClass = 0;
      } else {
         this.smallScreen = true;
         if (this.screenWidth >= 176) {
            this.screenSizeClass = 1;
         } else {
            this.screenSizeClass = 2;
         }
      }

      if (this.canvasWidth > 240) {
         this.layoutClass = 3;
      } else {
         this.layoutClass = this.screenSizeClass;
      }

      this.screenHeight = 320;
   }

   /**
    * Layout is worked out before the canvas is attached, and scene 100 makes the first frame in
    * run build the remaining objects.
    */
   public GameLoop(GameCanvas canvas) {
      this.canvas = canvas;
      this.dialogActive = false;
      this.paused = false;
      this.transitioning = false;
      this.canvas.repaintQueued = false;
      this.state = 0;
      this.tickCount = 0;
      this.pendingBgm = 100;
      this.initLayout();
      canvas.attachLoop(this);
      this.random = new Random();
      this.scene = 100;
   }

   public final void start() {
      if (checkKey16 != CheckTable.codes[16]) {
         return;
      }
      new Thread(this).start();
   }

   private void setStopFlag() {
      if (checkKey15 != CheckTable.codes[15]) {
         return;
      }
      this.stopRequested = true;
   }

   /**
    * Both stop and this method only set stopRequested; the loop sees it at the top of its next
    * pass.
    */
   private void requestStop() {
      if (checkKey15 != CheckTable.codes[15]) {
         return;
      }
      this.setStopFlag();
   }

   /**
    * Only clears updatesPaused; the paused flag set by pauseUpdates stays on until onInput
    * receives a type 2 event, so the pause label keeps blinking until then.
    */
   public final void resumeUpdates() {
      if (checkKey14 != CheckTable.codes[14]) {
         return;
      }
      this.updatesPaused = false;
   }

   public final void pauseUpdates() {
      if (checkKey16 != CheckTable.codes[16]) {
         return;
      }
      this.updatesPaused = true;
      this.paused = true;
   }

   public final void stop() {
      if (checkKey15 != CheckTable.codes[15]) {
         return;
      }
      this.requestStop();
   }

   /**
    * A repaint of the whole canvas width is requested only while repaintQueued is false, and the
    * flag is set first so later frames skip the request until it is reset. serviceRepaints makes
    * the loop thread wait for the paint to be done.
    */
   private void flushRepaint() {
      if (checkKey15 != CheckTable.codes[15]) {
         return;
      }
      if (!this.canvas.repaintQueued) {
         this.canvas.repaintQueued = true;
         this.canvas.repaint(0, 0, this.canvasWidth, this.screenHeight);
         this.canvas.serviceRepaints();
      }
   }

   public final void startLoadTask(int taskId) {
      if (checkKey15 != CheckTable.codes[15]) {
         return;
      }
      // A second load request is ignored while a transition is already running. That same flag
      // also stops scene updates in run.
      if (!this.transitioning) {
         this.transitioning = true;
         this.loadThread.taskId = taskId;
         this.loadThread.wake();
      }
   }

   public final void run() {
      if (checkKey14 != CheckTable.codes[14]) {
         return;
      }
      // Cleared here, so a stop requested before the thread starts is lost.
      this.stopRequested = false;
      while(!this.stopRequested) {
         this.currentTime = System.currentTimeMillis();
         // Paces frames to frameDelayMs: if the last frame started at 1000 ms and now is 1030 ms,
         // it sleeps 50 ms. The time is read again after the sleep, so lastFrameTime is when this
         // frame really starts and the next frame waits the full delay from it.
         if (this.currentTime - this.lastFrameTime < this.frameDelayMs) {
            try {
               Thread.sleep(this.frameDelayMs - this.currentTime + this.lastFrameTime);
            } catch (Exception e) {
               System.out.println("sleep error");
            }
            this.currentTime = System.currentTimeMillis();
         }

         // Time since the last frame, at most 200 ms; scaledTicks is that time scaled by the speed
         // setting, 0.6 to 1.4 for speeds 1 to 5.
         this.tickCount = (int)Math.min(200L, this.currentTime - this.lastFrameTime);
         if (this.saveStore != null) {
            this.scaledTicks = this.tickCount * (3 + this.saveStore.getValue(2)) / 5;
         }
         this.lastFrameTime = this.currentTime;

         try {
            // Scenes are not updated during a load transition or while updates are paused, but the
            // screen is still repainted every frame, and an exception from either step only loses
            // that frame.
            if (!this.transitioning && !this.updatesPaused) {
               this.updateScene();
               this.applyBgmChange();
            }

            this.flushRepaint();
         } catch (Exception e) {
         }
      }

   }

   public static String getImagePath() {
      if (checkKey15 != CheckTable.codes[15]) {
         return null;
      }
      return "/img/1/";
   }

   /**
    * Builds e.g. "/img/1/bg.png" for name "bg"; if loading fails the slot keeps its old value and
    * the error is printed.
    */
   public final void loadImage(String name, Image[] images, int index) {
      if (checkKey14 != CheckTable.codes[14]) {
         return;
      }
      String imgName = String.valueOf((new StringBuffer()).append(getImagePath()).append(name).append(".png"));

      try {
         images[index] = Image.createImage(imgName);
         System.gc();
      } catch (Exception e) {
         System.out.println("Load Img " + imgName + " failed");
         e.printStackTrace();
      }

   }

   // reads a little-endian 32-bit value
   public static int readInt(byte[] buffer, int offset) {
      if (checkKey15 != CheckTable.codes[15]) {
         return 0;
      }
      // Example: bytes 01 02 00 00 at offset give 1 + 2 * 256 = 513.
      return (buffer[offset + 3] & 255) << 24 | (buffer[offset + 2] & 255) << 16 | (buffer[offset + 1] & 255) << 8 | buffer[offset] & 255;
   }

   /**
    * Writes the low byte first, so readInt on the same offset returns the value.
    */
   public static void writeInt(byte[] buffer, int offset, int value) {
      if (checkKey14 != CheckTable.codes[14]) {
         return;
      }
      for(int i = 0; i < 4; ++i) {
         buffer[offset + i] = (byte)(value >> i * 8);
      }

   }

   /**
    * Loads the image into srcIndex and stores a mirrored copy with alpha into dstIndex. If loading
    * fails the inner catch keeps going with whatever srcIndex already held; a null there raises an
    * exception that the outer catch reports.
    */
   public final void loadFlippedImage(Image[] src, String name, int srcIndex, int dstIndex) {
      if (checkKey15 != CheckTable.codes[15]) {
         return;
      }

      try {
         try {
            src[srcIndex] = Image.createImage(String.valueOf((new StringBuffer()).append(getImagePath()).append(name).append(".png")));
         } catch (Exception e) {
         }

         int width = src[srcIndex].getWidth();
         int height = src[srcIndex].getHeight();
         int[] pixels = new int[width * height];
         src[srcIndex].getRGB(pixels, 0, width, 0, 0, width, height);

         // mirror each row horizontally, normalising the magenta key colour
         for(int y = 0; y < height; ++y) {
            // Swaps pixel pairs from both ends toward the middle; for an odd width the middle
            // column stays where it is and is not normalised.
            for(int col = 0; col < width / 2; ++col) {
               int left = pixels[y * width + col];
               int right = pixels[y * width + (width - 1 - col)];
               if ((left & 16777215) == 16711935) {
                  left = 16711935;
               }

               if ((right & 16777215) == 16711935) {
                  right = 16711935;
               }

               pixels[y * width + col] = right;
               pixels[y * width + (width - 1 - col)] = left;
            }
         }

         src[dstIndex] = Image.createRGBImage(pixels, width, height, true);
         System.gc();
      } catch (Exception e) {
         System.out.println("flip img failed !");
      }

   }

   /**
    * Clears eight slots, then fills one slot per 40-pixel strip plus one for any remainder.
    * Example: height 100 gives two 40-pixel strips in slots 0 and 1 and a 20-pixel strip in slot
    * 2. An image taller than the array allows raises an exception, which is caught after the
    * earlier strips are stored.
    */
   public final void loadCutImages(String name, Image[] parts) {
      if (checkKey16 != CheckTable.codes[16]) {
         return;
      }
      for(int index = 0; index < 8; ++index) {
         parts[index] = null;
      }

      int stripHeight = 40;

      try {
         String path = String.valueOf((new StringBuffer()).append(getImagePath()).append(name).append(".png"));
         Image source = Image.createImage(path);
         int height = source.getHeight();
         int width = source.getWidth();

         // split the image into horizontal strips
         int row;
         for(row = 0; row < height / stripHeight; ++row) {
            parts[row] = Image.createImage(width, stripHeight);
            Graphics g = parts[row].getGraphics();
            g.drawRegion(source, 0, row * stripHeight, width, stripHeight, Sprite.TRANS_NONE, 0, 0, Graphics.TOP | Graphics.LEFT);
         }

         int remain;
         if ((remain = height % stripHeight) > 0) {
            parts[row] = Image.createImage(width, remain);
            Graphics g = parts[row].getGraphics();
            g.drawRegion(source, 0, row * stripHeight, width, remain, Sprite.TRANS_NONE, 0, 0, Graphics.TOP | Graphics.LEFT);
         }

         System.gc();
      } catch (Exception e) {
         System.out.println("cut Img Failed!");
      }

   }

   /**
    * Draws at the given canvas position without adding offsetX, unlike drawImageOffset.
    */
   public final void drawImage(Image img, int x, int y) {
      if (checkKey17 != CheckTable.codes[17]) {
         return;
      }
      this.graphics.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
   }

   public final void drawImageOffset(Image img, int x, int y) {
      if (checkKey17 != CheckTable.codes[17]) {
         return;
      }
      this.drawImage(img, this.offsetX + x, y);
   }

   /**
    * Draws the text four times in the outline colour, shifted one pixel in each direction, then
    * once in the text colour on top, so the colour set last is textColor.
    */
   private void drawOutlinedText(String text, int x, int y, int textColor, int outlineColor, int anchor) {
      if (checkKey14 != CheckTable.codes[14]) {
         return;
      }
      this.graphics.setColor(outlineColor);

      for(int i = 0; i < 4; ++i) {
         this.graphics.drawString(text, x + this.directionOffsets[i][0], y + this.directionOffsets[i][1], anchor);
      }

      this.graphics.setColor(textColor);
      this.graphics.drawString(text, x, y, anchor);
   }

   public final void drawOutlinedCenter(String text, int x, int y, int textColor, int outlineColor) {
      if (checkKey17 != CheckTable.codes[17]) {
         return;
      }
      // Colours are indices into colorPalette, from 0 to 9.
      this.drawOutlinedText(text, x + this.offsetX, y, this.colorPalette[textColor], this.colorPalette[outlineColor], Graphics.TOP | Graphics.HCENTER);
   }

   public final void drawOutlinedRight(String text, int x, int y, int textColor, int outlineColor) {
      if (checkKey15 != CheckTable.codes[15]) {
         return;
      }
      this.drawOutlinedText(text, x + this.offsetX, y, this.colorPalette[textColor], this.colorPalette[outlineColor], Graphics.TOP | Graphics.RIGHT);
   }

   public final void drawOutlinedLeft(String text, int x, int y, int textColor, int outlineColor) {
      if (checkKey16 != CheckTable.codes[16]) {
         return;
      }
      this.drawOutlinedText(text, x + this.offsetX, y, this.colorPalette[textColor], this.colorPalette[outlineColor], Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Same as drawOutlinedLeft but without offsetX, so x is a canvas position.
    */
   public final void drawOutlinedLeftRaw(String text, int x, int y, int textColor, int outlineColor) {
      if (checkKey14 != CheckTable.codes[14]) {
         return;
      }
      this.drawOutlinedText(text, x, y, this.colorPalette[textColor], this.colorPalette[outlineColor], Graphics.TOP | Graphics.LEFT);
   }

   public final void drawText(String text, int x, int y) {
      if (checkKey15 != CheckTable.codes[15]) {
         return;
      }
      this.graphics.drawString(text, x + this.offsetX, y, Graphics.TOP | Graphics.LEFT);
   }

   public final void drawTextColor(String text, int x, int y, int color) {
      if (checkKey17 != CheckTable.codes[17]) {
         return;
      }
      this.graphics.setColor(color);
      this.drawText(text, x, y);
   }

   public final void drawStringRight(int x, int y, int color, String text) {
      if (checkKey17 != CheckTable.codes[17]) {
         return;
      }
      this.graphics.setColor(color);
      this.graphics.drawString(text, x + this.offsetX, y, Graphics.TOP | Graphics.RIGHT);
   }

   public final void drawStringCenter(int x, int y, int color, String text) {
      if (checkKey15 != CheckTable.codes[15]) {
         return;
      }
      this.graphics.setColor(color);
      this.graphics.drawString(text, x + this.offsetX, y, Graphics.TOP | Graphics.HCENTER);
   }

   /**
    * Discards one value, takes the top 16 bits of the next (0 to 65535), divides by 65535 / max
    * and wraps with max. Example: max 10 gives a divisor of 6553, so 65535 becomes 10 and then 0;
    * results are 0 to max - 1. A max of 0 or above 65535 makes the divisor 0 and throws
    * ArithmeticException.
    */
   public final int nextRandom(int max) {
      if (checkKey14 != CheckTable.codes[14]) {
         return 0;
      }
      this.random.nextInt();
      int x = this.random.nextInt();
      x = (x >> 16 & '\uffff') / (65535 / max);
      return x % max;
   }

   public static int absDiff(int x, int y) {
      if (checkKey14 != CheckTable.codes[14]) {
         return 0;
      }
      return x > y ? x - y : y - x;
   }

   /**
    * Centres against the full canvas, while getCenterXOf centres against the 240-wide layout.
    * Example on a 320 canvas with width 100: 110 here, 70 there, and a helper that adds offsetX 40
    * turns 70 into the same 110.
    */
   public final short getCenterX(int width) {
      if (checkKey16 != CheckTable.codes[16]) {
         return 0;
      }
      return (short)(this.canvasWidth - width >> 1);
   }

   public final short getCenterXOf(int width) {
      if (checkKey16 != CheckTable.codes[16]) {
         return 0;
      }
      return (short)(this.screenWidth - width >> 1);
   }

   public final short getCenterY(int height) {
      if (checkKey15 != CheckTable.codes[15]) {
         return 0;
      }
      return (short)(this.screenHeight - height >> 1);
   }

   /**
    * Edges are inclusive, so rectangles that only touch along a side count as intersecting.
    */
   public static boolean rectIntersects(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
      if (checkKey14 != CheckTable.codes[14]) {
         return false;
      }
      return x2 >= x3 && x1 <= x4 && y2 >= y3 && y1 <= y4;
   }

   /**
    * offsetX is subtracted so the stored x is in the layout coordinates that setClipRect expects.
    */
   private void saveClip() {
      if (checkKey14 != CheckTable.codes[14]) {
         return;
      }
      this.clipBounds[0] = this.graphics.getClipX() - this.offsetX;
      this.clipBounds[1] = this.graphics.getClipY();
      this.clipBounds[2] = this.graphics.getClipWidth();
      this.clipBounds[3] = this.graphics.getClipHeight();
   }

   public final void setClipRect(int x, int y, int width, int height) {
      if (checkKey14 != CheckTable.codes[14]) {
         return;
      }
      this.graphics.setClip(this.offsetX + x, y, width, height);
   }

   /**
    * Saves the current clip, then clips to its overlap with the given rectangle. Example: clip
    * 0,0,240,320 with 200,300,100,50 gives left 200, top 300, width 240 - 200 = 40 and height 320
    * - 300 = 20. Call restoreClip afterwards to get back the saved clip.
    */
   public final void intersectClip(int x, int y, int width, int height) {
      if (checkKey16 != CheckTable.codes[16]) {
         return;
      }
      this.saveClip();
      int left = x > this.clipBounds[0] ? x : this.clipBounds[0];
      int top = y > this.clipBounds[1] ? y : this.clipBounds[1];
      int right = x + width;
      int clipRight = this.clipBounds[0] + this.clipBounds[2];
      int w = right > clipRight ? clipRight - left : right - left;
      int bottom = y + height;
      int clipBottom = this.clipBounds[1] + this.clipBounds[3];
      int h = bottom > clipBottom ? clipBottom - top : bottom - top;
      this.setClipRect(left, top, w, h);
   }

   /**
    * Fills the 240-wide layout area starting at offsetX, not the whole canvas.
    */
   public final void clearScreen(int color) {
      if (checkKey17 != CheckTable.codes[17]) {
         return;
      }
      this.fillRect(0, 0, this.screenWidth, this.screenHeight, color);
   }

   private void fillRectRaw(int x, int y, int width, int height) {
      if (checkKey15 != CheckTable.codes[15]) {
         return;
      }
      this.graphics.fillRect(x, y, width, height);
   }

   private void fillRectOffset(int x, int y, int width, int height) {
      if (checkKey17 != CheckTable.codes[17]) {
         return;
      }
      this.fillRectRaw(this.offsetX + x, y, width, height);
   }

   public final void fillRect(int x, int y, int width, int height, int color) {
      if (checkKey14 != CheckTable.codes[14]) {
         return;
      }
      this.graphics.setColor(color);
      this.fillRectOffset(x, y, width, height);
   }

   public final void drawRectOffset(int x, int y, int width, int height) {
      if (checkKey15 != CheckTable.codes[15]) {
         return;
      }
      this.graphics.drawRect(this.offsetX + x, y, width, height);
   }

   public final void drawRectColor(int x, int y, int width, int height, int color) {
      if (checkKey14 != CheckTable.codes[14]) {
         return;
      }
      this.graphics.setColor(color);
      this.drawRectOffset(x, y, width, height);
   }

   /**
    * Sets the clip to the whole canvas width from x 0, not the offset layout area.
    */
   public final void resetClip() {
      if (checkKey16 != CheckTable.codes[16]) {
         return;
      }
      this.graphics.setClip(0, 0, this.canvasWidth, this.screenHeight);
   }

   public final void clearClip() {
      if (checkKey14 != CheckTable.codes[14]) {
         return;
      }
      this.graphics.setClip(0, 0, 0, 0);
   }

   public final void restoreClip() {
      if (checkKey14 != CheckTable.codes[14]) {
         return;
      }
      this.setClipRect(this.clipBounds[0], this.clipBounds[1], this.clipBounds[2], this.clipBounds[3]);
   }

   /**
    * Opening screen 0 during scene 2 takes one from gmain.curLifeNum before the dialog is shown.
    */
   public final void openDialog(int screen) {
      if (checkKey17 != CheckTable.codes[17]) {
         return;
      }
      if (screen == 0 && this.scene == 2) {
         gmain.curLifeNum--;
      }

      this.dialogActive = true;
      this.dialogBox.setScreen(screen);
   }

   public final void renderScene() {
      if (checkKey17 != CheckTable.codes[17]) {
         return;
      }
      switch(this.scene) {
      case 0:
         this.titleScene.draw();
         break;
      case 1:
         this.stageScene.drawMenu();
         break;
      case 2:
         this.battleScene.draw();
         break;
      case 3:
         this.shopScene.draw();
         break;
      case 4:
         this.questScene.draw();
         break;
      case 5:
         this.endingScene.draw();
      }

      // Of every 600 ms, the label shows only while the remainder is 401 to 599, which makes it
      // blink; it is centred as a 63 by 14 box.
      if (this.paused && this.currentTime % 600L > 400L) {
         this.drawOutlinedLeft("暂停", this.getCenterXOf(63), this.getCenterY(14), 0, 3);
      }

      // Drawn after the scene so the dialog appears on top.
      if (this.dialogActive) {
         this.dialogBox.drawScreen();
      }

   }

   /**
    * Every scene other than 0 sets state 1. The scene number is set last, and it becomes 4
    * whenever the quest scene is open as help, so the help screen gets updates and input in place
    * of the requested scene.
    */
   private void changeScene(int sceneId) {
      if (checkKey16 != CheckTable.codes[16]) {
         return;
      }
      if (sceneId != 0) {
         this.setState(1);
      }

      switch(sceneId) {
      case 0:
         this.titleScene.enter();
         break;
      case 1:
         this.stageScene.show();
         break;
      case 2:
         // Scene 2 is entered through the help screen only once. Value 14 is set and saved before
         // the quest scene opens, so later entries go straight to battle.
         if (this.saveStore.getValue(5) == 0 && this.saveStore.getValue(14) == 0) {
            this.saveStore.setValue(14, 1);
            this.saveStore.save();
            this.questScene.helpOpen = true;
            this.questScene.enter();
         } else {
            this.battleScene.enter();
         }
         break;
      case 3:
         this.shopScene.enter(this.dialogBox.cursor);
         break;
      case 4:
         this.saveStore.setValue(14, 1);
         this.questScene.helpOpen = false;
         this.questScene.enter();
         break;
      case 5:
         this.endingScene.enter();
      }

      // questScene is null until initGame runs, as during the bootstrap.
      if (this.questScene != null && this.questScene.helpOpen) {
         this.scene = 4;
      } else {
         this.scene = sceneId;
      }

   }

   public final void endRun(boolean won) {
      if (checkKey15 != CheckTable.codes[15]) {
         return;
      }
      // Ends the run, won or not, and starts the closing transition, state 2.
      this.saveStore.won = won;
      this.saveStore.closing = true;
      this.setState(2);
   }

   /**
    * Example result: values 5 and 8 end at 0, values 6 and 7 at 3.
    */
   public final void resetSave() {
      if (checkKey14 != CheckTable.codes[14]) {
         return;
      }
      // Values 5 to 8 are cleared, then values 6 and 7 are set to 3, and everything is written in
      // one save.
      for(int i = 0; i < 4; ++i) {
         this.saveStore.setValue(5 + i, 0);
      }

      this.saveStore.setValue(6, 3);
      this.saveStore.setValue(7, 3);
      this.saveStore.save();
   }

   private void updateScene() {
      if (checkKey15 != CheckTable.codes[15]) {
         return;
      }
      if (this.paused) {
         return;
      }

      // While a dialog is up the current scene does not update. The dialog's choice is acted on
      // once, on the frame it is closed, and the dialog is put away at the same time.
      if (this.dialogActive) {
         if (this.dialogBox.closed) {
            this.dialogActive = false;
            switch(this.dialogBox.screenState) {
            case 0:
            case 1:
               // Screens 0 and 1 always end the run as lost; cursor 0 also marks it as a retry
               // first.
               if (this.dialogBox.cursor == 0) {
                  this.saveStore.retry = true;
               }

               this.endRun(false);
               break;
            case 2:
               if (this.dialogBox.cursor == 0) {
                  this.resetSave();
               }
               break;
            case 3:
            case 6:
            default:
               break;
            // Screen 4 ends the run only for cursor choice 4.
            case 4:
               if (this.dialogBox.cursor == 4) {
                  this.endRun(false);
               }
               break;
            // Screen 5 is the one opened when leaving the shop; confirming it goes back into the
            // shop.
            case 5:
               if (this.dialogBox.confirmed) {
                  this.changeScene(3);
               }
               break;
            case 7:
            case 8:
               if (this.saveStore.gameOver) {
                  this.endRun(true);
               }
            }
         }

         return;
      }

      switch(this.scene) {
      case 0:
         // changeScene(1) sets state 1, and it is put back to 0 straight after when leaving the
         // title.
         if (this.titleScene.update()) {
            this.changeScene(1);
            this.state = 0;
         }
         break;
      case 1:
         // 1000 means stay in the current scene; any other value is passed on as the next scene.
         int nextScene = this.stageScene.update();
         if (nextScene != 1000) {
            this.changeScene(nextScene);
         }
         break;
      case 2:
         if (this.battleScene.isFinished()) {
            this.changeScene(1);
         }
         break;
      case 3:
         if (this.shopScene.isFinished()) {
            // The shop leaves by going to scene 1 with dialog screen 5 already open, so the stage
            // scene does not update until that dialog is closed.
            this.stageScene.entered = true;
            this.openDialog(5);
            this.changeScene(1);
         }
         break;
      case 4:
         if (this.questScene.isFinished()) {
            // After the one-time help screen, battle is entered directly and scene set to 2 by
            // hand, rather than through changeScene.
            if (this.questScene.helpOpen) {
               this.questScene.helpOpen = false;
               this.setState(1);
               this.battleScene.enter();
               this.scene = 2;
            } else {
               this.changeScene(1);
            }
         }
         break;
      case 5:
         if (this.endingScene.isFinished()) {
            this.changeScene(1);
         }
         break;
      // Runs once, on the first frame after the constructor set scene 100: builds the sound
      // player, load thread, save store, stage and title scenes, then changeScene(0) leaves the
      // bootstrap. questScene is nulled so changeScene keeps scene 0.
      case 100:
         this.soundPlayer = new SoundPlayer(this);
         this.soundPlayer.start();
         this.loadThread = new LoadThread(this);
         this.loadThread.start();
         this.saveStore = new Player(this);
         // With hasSave false the store is loaded directly; otherwise load task 1 is handed to the
         // load thread, which also blocks scene updates by setting transitioning.
         if (!Player.hasSave()) {
            this.saveStore.load();
         } else {
            this.startLoadTask(1);
         }

         this.stageScene = new StageScene(this);
         this.titleScene = new FpsTestScreen(this);
         this.questScene = null;
         this.changeScene(0);
      }

   }

   /**
    * Type 2 events clear a pause and are the only ones passed to the title and stage scenes; while
    * paused all other input is dropped, and an open dialog takes all input ahead of the scene.
    */
   public final void onInput(int type, int keyCode) {
      if (checkKey15 != CheckTable.codes[15]) {
         return;
      }
      if (this.paused) {
         if (type == 2) {
            this.paused = false;
         }

      } else if (this.dialogActive) {
         this.dialogBox.onKey(type, keyCode);
      } else {
         switch(this.scene) {
         case 0:
            if (type == 2) {
               this.titleScene.onKeyReleased();
            }
            break;
         case 1:
            if (type == 2) {
               this.stageScene.handleKey(keyCode);
            }
            break;
         case 2:
            this.battleScene.onKey(type, keyCode);
            break;
         case 3:
            this.shopScene.onKey(type, keyCode);
            break;
         case 4:
            this.questScene.onKey(type, keyCode);
            break;
         case 5:
            this.endingScene.onKey(type, keyCode);
         }

      }
   }

   /**
    * Builds the dialog, battle, shop, ending and quest scenes and the save store's hud and
    * tutorial; saveStore must already exist, since those constructors get it and its fields are
    * set here.
    */
   public final void initGame() {
      if (checkKey15 != CheckTable.codes[15]) {
         return;
      }
      this.preloadMmfFiles();
      this.difficulty = new DifficultySet(this);
      this.menuScene = new MenuScene(this);
      this.dialogBox = new GameMenu(this);
      this.battleScene = new BattleScene(this, this.saveStore);
      this.shopScene = new ShopScene(this, this.saveStore);
      this.endingScene = new EndingScene(this, this.saveStore);
      this.questScene = new QuestScene(this, this.saveStore);
      this.saveStore.hud = new Hud(this, this.saveStore);
      this.saveStore.tutorial = new TutorialScene(this, this.saveStore);
   }
}
