/*
 * MIDlet entry point that creates the canvas and game loop and passes the host's lifecycle calls
 * on to them. The first startApp starts a Bootstrap, and later calls resume the game. Pause and
 * resume act on the sound player and the loop's updates. quitApp flushes the save store before
 * destroying, and the static instance lets it be called without a reference.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class gmain extends MIDlet
{
    public static boolean isInSMS;

    public static int smsState;

    public static final int initLifeNum = 3;

    public static int curLifeNum;

    public static int lifePerbuy;

    public GameCanvas canvas;

    public GameLoop game;

    public Display display;

    public static gmain instance;

    public static boolean isQuitting;

    public static int startCount;

    static
    {
        gmain.isInSMS = false;
        gmain.smsState = -1;
        gmain.curLifeNum = 3;
        gmain.lifePerbuy = 5;
        gmain.instance = null;
        gmain.isQuitting = false;
        gmain.startCount = 0;
    }

    public gmain()
    {
    }

    public void startApp()
    {
        // startCount tells a first start apart from a return after a pause.
        if (gmain.startCount == 0)
        {
            new Bootstrap(this).start();
            ++gmain.startCount;
        }
        else
        {
            this.resumeGame();
        }
    }

    public void myResumeApp()
    {
        // Unlike pauseApp and resumeGame, this has no null check on game, so it needs initGame to
        // have run.
        if (this.game.soundPlayer != null)
        {
            this.game.soundPlayer.resume();
        }

        this.game.resumeUpdates();
    }

    public void myPauseApp()
    {
        if (this.game.soundPlayer != null)
        {
            this.game.soundPlayer.pause();
        }

        this.game.pauseUpdates();
    }

    public void pauseApp()
    {
        // Bootstrap builds the game on its own thread, so the host may pause before it exists.
        if (this.game == null)
        {
            return;
        }

        if (this.game.soundPlayer != null)
        {
            this.game.soundPlayer.pause();
        }

        this.game.pauseUpdates();
    }

    public void destroyApp(final boolean b)
    {
        if (this.game != null)
        {
            // The loop is stopped before the host is notified.
            this.game.stop();
        }
        this.notifyDestroyed();
    }

    public static void quitApp()
    {
        // Saved data is flushed first, while the game still exists.
        gmain.instance.game.saveStore.flush();
        gmain.instance.destroyApp(true);
        gmain.instance.notifyDestroyed();
    }

    public void initGame()
    {
        this.display = Display.getDisplay(this);
        // instance is set before the canvas and game are built, so quitApp needs initGame to have
        // finished.
        gmain.instance = this;
        this.canvas = new GameCanvas(this);
        this.game = new GameLoop(this.canvas);
        // The canvas is made current before the loop is started.
        this.display.setCurrent(this.canvas);
        this.game.start();
    }

    public void resumeGame()
    {
        // As with a pause, a resume may come before Bootstrap has built the game; initGame then
        // shows the canvas itself.
        if (this.game == null)
        {
            return;
        }

        this.display.setCurrent(this.canvas);
        this.myResumeApp();
    }

    public void initGameAlt()
    {
        this.initGame();
    }

    public void resumeGameAlt()
    {
        this.resumeGame();
    }
}
