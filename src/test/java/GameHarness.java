import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Runs the MIDlet in MicroEmulator's headless host once, then builds fresh games on a canvas of
 * their own and steps them frame by frame: each step advances the clock, updates the scene as
 * GameLoop.run does, and paints the canvas into an off-screen image.
 */
public final class GameHarness {
    public static final int FRAME_MS = 80;
    private static Graphics graphics;
    private static Method updateScene;
    private static Method paint;

    private GameHarness() {
    }

    public static synchronized gmain midlet() throws Exception {
        if (gmain.instance == null) {
            org.microemu.app.Headless.main(new String[]{"--device", "org/microemu/device/large/device.xml", "--appclassloader", "system", "gmain"});
            long end = System.currentTimeMillis() + 20000L;
            while ((gmain.instance == null || gmain.instance.game == null) && System.currentTimeMillis() < end) {
                Thread.sleep(20L);
            }
            // The hosted game only supplies the MIDlet context; the tests run games of their own.
            gmain.instance.game.stop();
            Thread.sleep(500L);
            graphics = Image.createImage(240, 320).getGraphics();
            updateScene = GameLoop.class.getDeclaredMethod("updateScene");
            updateScene.setAccessible(true);
            paint = GameCanvas.class.getDeclaredMethod("paint", Graphics.class);
            paint.setAccessible(true);
        }
        return gmain.instance;
    }

    /**
     * A new game on the title screen, with no save unless keepSave.
     */
    public static GameLoop newGame(boolean keepSave) throws Exception {
        gmain midlet = midlet();
        if (!keepSave && Player.hasSave()) {
            RecordStore.deleteRecordStore(Player.STORE_NAME);
        }
        GameLoop game = new GameLoop(new GameCanvas(midlet));
        step(game, 1);
        return game;
    }

    public static void step(GameLoop game, int frames) throws Exception {
        for (int i = 0; i < frames; ++i) {
            long end = System.currentTimeMillis() + 5000L;
            while (game.transitioning && System.currentTimeMillis() < end) {
                Thread.sleep(5L);
            }
            game.currentTime += FRAME_MS;
            game.tickCount = FRAME_MS;
            if (game.saveStore != null) {
                game.scaledTicks = FRAME_MS * (3 + game.saveStore.getValue(2)) / 5;
            }
            updateScene.invoke(game);
            paint.invoke(game.canvas, graphics);
        }
    }

    /**
     * The screen as the canvas paints it now, one ARGB value a pixel.
     */
    public static int[] screen(GameLoop game) throws Exception {
        Image image = Image.createImage(240, 320);
        paint.invoke(game.canvas, image.getGraphics());
        int[] pixels = new int[240 * 320];
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        return pixels;
    }

    /**
     * Steps until the condition holds, failing after limit frames.
     */
    public static void stepUntil(GameLoop game, int limit, Condition condition) throws Exception {
        for (int i = 0; i < limit; ++i) {
            if (condition.holds()) {
                return;
            }
            step(game, 1);
        }
        if (!condition.holds()) {
            throw new AssertionError("condition not reached in " + limit + " frames");
        }
    }

    /**
     * The title acts on a key only while its blinking text is hidden.
     */
    public static void untilPromptHidden(final GameLoop game) throws Exception {
        stepUntil(game, 20, new Condition() {
            public boolean holds() {
                return game.titleScene.textHidden;
            }
        });
    }

    public static void untilScene(final GameLoop game, final int scene, int limit) throws Exception {
        stepUntil(game, limit, new Condition() {
            public boolean holds() {
                return game.scene == scene;
            }
        });
    }

    public static void untilDialog(final GameLoop game, int limit) throws Exception {
        stepUntil(game, limit, new Condition() {
            public boolean holds() {
                return game.dialogActive;
            }
        });
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Press and release of one game key, a frame apart.
     */
    public static void press(GameLoop game, int key) throws Exception {
        game.onInput(1, key);
        step(game, 1);
        game.onInput(2, key);
        step(game, 1);
    }

    /**
     * Press and release of a phone key, as MicroEmulator delivers it to the canvas.
     */
    public static void phoneKey(GameLoop game, int keyCode) throws Exception {
        Method pressed = GameCanvas.class.getDeclaredMethod("keyPressed", int.class);
        Method released = GameCanvas.class.getDeclaredMethod("keyReleased", int.class);
        pressed.setAccessible(true);
        released.setAccessible(true);
        pressed.invoke(game.canvas, keyCode);
        step(game, 1);
        released.invoke(game.canvas, keyCode);
        step(game, 1);
    }

    /**
     * From the title through the speed test to the main menu, ready for keys.
     */
    public static GameLoop toMenu(boolean keepSave) throws Exception {
        final GameLoop game = newGame(keepSave);
        step(game, 65);
        untilPromptHidden(game);
        press(game, 4);
        step(game, 130);
        untilPromptHidden(game);
        press(game, 4);
        stepUntil(game, 40, new Condition() {
            public boolean holds() {
                return game.scene == 1 && game.stageScene.state == 0 && !game.transitioning;
            }
        });
        step(game, 15);
        return game;
    }

    /**
     * Picks main menu item n (0 start, 1 ranking, 2 settings, 3 rules, 4 about, 5 quit).
     */
    public static void menuItem(GameLoop game, int n) throws Exception {
        for (int i = 0; i < n; ++i) {
            press(game, 2);
        }
        press(game, 4);
        step(game, 2);
    }

    /**
     * Opens the start submenu and picks item n (1 story, 2 challenge, 3 endless, 4 reset).
     */
    public static void startItem(GameLoop game, int n) throws Exception {
        press(game, 4);
        step(game, 25);
        for (int i = 1; i < n; ++i) {
            press(game, 2);
        }
        press(game, 4);
        step(game, 3);
    }
}
