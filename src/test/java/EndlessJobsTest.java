/*
 * Tests the endless mode's result. runEnding stores a best at record offset 15, lends 2 story
 * lives, and starts menu item 3, which is scene 5 with mode count 4. It sets the floors climbed
 * and falls with no life, which opens result dialog screen 1. A better run is saved and ranked; a
 * worse one keeps the stored best.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EndlessJobsTest {
    /**
     * An endless run with the stored best given, that climbs floors and then falls with no life.
     */
    static GameLoop runEnding(int storedBest, int floors) throws Exception {
        final GameLoop game = GameHarness.toMenu(false);
        GameLoop.writeInt(game.saveStore.record, 15, storedBest);
        // Story lives that the run borrows and must not save as its own.
        game.saveStore.setValue(6, 2);
        GameHarness.startItem(game, 3);
        StoryJobsTest.walk(game);
        assertEquals(5, game.scene);
        assertEquals(4, game.difficulty.getCount(2));
        // In endless mode each step copies floorReached into best, so best must equal floors after
        // the fall.
        game.saveStore.track.floorReached = floors;
        StoryJobsTest.fallWithNoLifeLeft(game);
        assertEquals(1, game.dialogBox.screenState);
        assertEquals(floors, game.saveStore.best);
        return game;
    }

    @Test
    public void aNewBestIsCongratulatedSavedAndRanked() throws Exception {
        final GameLoop game = runEnding(5, 12);
        assertTrue(game.dialogBox.victory);
        // Right then OK leaves the run. Lives are still 2 before and after a reload from the
        // store, because saving wrote the lent story lives, not the run's.
        GameHarness.press(game, 1);
        GameHarness.press(game, 4);
        GameHarness.untilScene(game, 1, 40);
        assertEquals(2, game.saveStore.getValue(6));
        GameLoop restarted = GameHarness.toMenu(true);
        assertEquals(2, restarted.saveStore.getValue(6));
        GameHarness.menuItem(restarted, 1);
        assertEquals(10, restarted.dialogBox.screenState);
        assertEquals(12, GameLoop.readInt(restarted.saveStore.record, 15));
    }

    @Test
    public void aWorseRunKeepsTheBestAndYesStartsANewRun() throws Exception {
        final GameLoop game = runEnding(50, 12);
        assertFalse(game.dialogBox.victory);
        assertEquals(50, GameLoop.readInt(game.saveStore.record, 15));
        // OK alone answers yes: a new endless run starts, and startSet resets best to 0.
        GameHarness.press(game, 4);
        StoryJobsTest.walk(game);
        assertEquals(5, game.scene);
        assertEquals(0, game.saveStore.best);
    }
}
