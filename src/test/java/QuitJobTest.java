import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Quitting ends the hosted MIDlet, so it runs in a JVM of its own (see the pom's surefire setup).
 */
public class QuitJobTest {
    @Test
    public void quitFlushesTheSaveAndEndsTheMidlet() throws Exception {
        GameLoop game = GameHarness.toMenu(false);
        gmain midlet = gmain.instance;
        GameLoop hosted = midlet.game;
        midlet.game = game;
        try {
            game.saveStore.setValue(2, 4);
            GameHarness.menuItem(game, 5);
            assertTrue(game.stopRequested);
            Player stored = new Player(game);
            stored.loadSave();
            assertEquals(4, stored.getValue(2));
        } finally {
            midlet.game = hosted;
        }
    }
}
