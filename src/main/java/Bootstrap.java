/**
 * Starts the game off the MIDlet's startApp call and holds the integrity table: entry n equals the
 * guardN, checkKeyN or integrityKey constant that the game classes compare with it.
 */
public final class Bootstrap extends Thread {
    public static final int[] guards = new int[]{27380, 5744, 34038, 27824, 63375, 64305, 22024, 51409, 9344, 38066, 5604, 60268, 55572, 2238, 60669, 23187, 33129, 11939, 19476, 22268};
    public static final int[] keyTable = Bootstrap.guards;
    public gmain midlet;

    public Bootstrap(gmain midlet) {
        this.midlet = midlet;
    }

    public final void run() {
        this.midlet.initGame();
    }
}
