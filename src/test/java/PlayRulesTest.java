/*
 * Brings story level 1 to a walking runner, then sets TileBoard rows, the runner's state or the
 * jump gauge's start time directly, and steps frames to check jumping, falling, scrolling,
 * springboards and items. The board is treated as a ring of ten rows, each row's cells indexed as
 * row * 5 + lane, one pattern byte a lane. clearAboveNextRow lays out a floor and a known row
 * above it, so a jump has a fixed target.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules the play field rests on, in story level 1.
 */
public class PlayRulesTest {
    static final byte[] FULL = new byte[]{1, 1, 1, 1, 1};
    static final byte[] EMPTY = new byte[]{0, 0, 0, 0, 0};

    static GameLoop walking() throws Exception {
        GameLoop game = StoryJobsTest.startStory(true);
        StoryJobsTest.closeTaskAndWalk(game);
        // The runner is taken out of recovery so that it reacts to the board at once.
        game.saveStore.hero.recovering = false;
        // No item may act on a rule under test: none stands on the board, and new rows get none.
        game.saveStore.effects.clear();
        game.difficulty.setCount(10, 0);
        return game;
    }

    /**
     * Leaves the runner's floor and the row above it, empties every other row.
     */
    static int clearAboveNextRow(TileBoard track, byte[] next) {
        // Rows are walked modulo 10 from the runner's row. With activeRow 8, row 9 gets next, rows
        // 0 to 7 are emptied, row 8 is filled, and 9 is returned.
        int row = track.activeRow;
        for (int i = 1; i < 10; ++i) {
            track.setRowPattern((row + i) % 10, i == 1 ? next : EMPTY);
        }
        track.setRowPattern(row, FULL);
        return (row + 1) % 10;
    }

    static void untilWalking(final GameLoop game) throws Exception {
        // stepUntil checks before it steps, so these two frames first let the runner leave the
        // walking state after a key press; otherwise the wait could end at once.
        GameHarness.step(game, 2);
        GameHarness.stepUntil(game, 100, new GameHarness.Condition() {
            public boolean holds() {
                return game.saveStore.hero.state == Runner.WALKING;
            }
        });
    }

    @Test
    public void aJumpLandsOnTheRowAboveAndCountsItsFloor() throws Exception {
        GameLoop game = walking();
        TileBoard track = game.saveStore.track;
        int floor = track.floorReached;
        int next = clearAboveNextRow(track, FULL);
        // Starting the gauge 1500 ms back gives a jump high enough to reach the next row.
        game.saveStore.lastTick = game.currentTime - 1500L;
        GameHarness.press(game, 4);
        // After landing, the active row is the one above, and floorReached has gone up by exactly
        // one.
        untilWalking(game);
        assertEquals(next, track.activeRow);
        assertEquals(floor + 1, track.floorReached);
    }

    @Test
    public void theGaugeSetsTheJumpHeight() throws Exception {
        GameLoop game = walking();
        Runner hero = game.saveStore.hero;
        // With no time on the gauge the jump lasts 100 ms; with 3000 ms on it, 500 ms, both
        // counted from the current time.
        game.saveStore.lastTick = game.currentTime;
        game.saveStore.onKey(1, 4);
        assertEquals(game.currentTime + 100L, hero.jumpTime);
        // The first jump is undone so the second key press starts from walking.
        hero.setState(Runner.WALKING);
        game.saveStore.lastTick = game.currentTime - 3000L;
        game.saveStore.onKey(1, 4);
        assertEquals(game.currentTime + 500L, hero.jumpTime);
    }

    @Test
    public void walkingOntoAnEmptyCellFallsAndFallingOffTheBoardEndsALife() throws Exception {
        final GameLoop game = walking();
        final Player player = game.saveStore;
        // Every cell is emptied, so one frame puts the walking runner into FALLING.
        player.track.fillAll(0);
        GameHarness.step(game, 1);
        assertEquals(Runner.FALLING, player.hero.state);
        // A fall this long is at its top speed.
        player.hero.frameIndex = 88;
        // Any state from LIFTED on ends the wait; by then the player must no longer be active.
        GameHarness.stepUntil(game, 200, new GameHarness.Condition() {
            public boolean holds() {
                return player.hero.state >= Runner.LIFTED;
            }
        });
        assertTrue(!player.active);
    }

    @Test
    public void theRunnerKeepsItsSidewaysPaceWhileRising() throws Exception {
        GameLoop game = walking();
        Runner hero = game.saveStore.hero;
        game.saveStore.track.setRowPattern(game.saveStore.track.activeRow, FULL);
        int x = hero.posX;
        // The sideways distance walked in 10 frames is the reference. The jump below lasts 2000
        // ms, longer than the next 10 frames of 800 ms, so the runner is still rising when the
        // same distance is measured again.
        GameHarness.step(game, 10);
        int walked = Math.abs(hero.posX - x);
        hero.triggerJump(game.currentTime + 2000L, 1);
        x = hero.posX;
        GameHarness.step(game, 10);
        assertEquals(Runner.RISING, hero.state);
        assertTrue(Math.abs(Math.abs(hero.posX - x) - walked) <= 1);
    }

    @Test
    public void risingAboveTheCeilingScrollsTheBoardAndBringsNewRows() throws Exception {
        GameLoop game = walking();
        Player player = game.saveStore;
        TileBoard track = player.track;
        // One unit below maxOffset puts the runner just under the ceiling, so a long jump must
        // scroll the board.
        player.hero.altitude = player.hero.maxOffset - 1;
        player.hero.triggerJump(game.currentTime + 2000L, 2);
        GameHarness.step(game, 15);
        // Over 15 frames the board scrolls more than two row heights and moves at least twice, and
        // the score equals the total scroll.
        assertTrue(track.totalScroll > 2 * track.rowHeight);
        assertTrue(track.moveCount >= 2);
        assertEquals(player.score, track.totalScroll);
    }

    @Test
    public void aSpringboardMadeInTheAirBecomesAFloor() throws Exception {
        final GameLoop game = walking();
        final TileBoard track = game.saveStore.track;
        final Runner hero = game.saveStore.hero;
        // The row above is left empty, so the runner can only land there on a springboard made in
        // the air.
        final int next = clearAboveNextRow(track, EMPTY);
        game.saveStore.lastTick = game.currentTime - 1500L;
        GameHarness.press(game, 4);
        // The wait ends once the runner falls back with its feet (posY + 2) in the empty row. Key
        // 0 then sets the cell under it to 2, and the runner lands and walks on that row.
        GameHarness.stepUntil(game, 40, new GameHarness.Condition() {
            public boolean holds() {
                return hero.state == Runner.FALLING && track.rowAt(hero.posY + 2) == next;
            }
        });
        game.saveStore.onKey(1, 0);
        int cell = (hero.posX - track.xOffset) / track.cellWidth;
        assertEquals(2, track.cellStates[next * 5 + cell]);
        untilWalking(game);
        assertEquals(next, track.activeRow);
    }

    @Test
    public void aSpringboardCrumblesUnderTheRunner() throws Exception {
        final GameLoop game = walking();
        final TileBoard track = game.saveStore.track;
        // A row of springboards (state 2) starts the cell's timer under the runner within two
        // frames; once the cell drops to 0, the runner falls.
        track.setRowPattern(track.activeRow, new byte[]{2, 2, 2, 2, 2});
        GameHarness.step(game, 2);
        int cell = track.activeRow * 5 + (game.saveStore.hero.posX - track.xOffset) / track.cellWidth;
        assertTrue(track.cellTimers[cell] > 0);
        GameHarness.stepUntil(game, 40, new GameHarness.Condition() {
            public boolean holds() {
                return game.saveStore.hero.state == Runner.FALLING;
            }
        });
        assertEquals(0, track.cellStates[cell]);
    }

    @Test
    public void itemsActWhenTheRunnerTouchesThem() throws Exception {
        GameLoop game = walking();
        Player player = game.saveStore;
        Effects effects = player.effects;
        // Value 8 starts at 0 so the test can see it rise to 1.
        player.setValue(8, 0);
        int[] kinds = new int[]{0, 3, 4};
        for (int i = 0; i < kinds.length; ++i) {
            // Each item is placed 12 to the left of and 20 above the runner, close enough that one
            // frame's touch removes it.
            effects.itemShown[0] = true;
            effects.itemTypes[0] = (byte) kinds[i];
            effects.itemPositions[0][0] = player.hero.posX - 12;
            effects.itemPositions[0][1] = player.hero.posY - 20;
            GameHarness.step(game, 1);
            assertTrue(!effects.itemShown[0]);
        }
        // Between them the three kinds give value 8 one unit, show the bonus, hurt the player and
        // make the row's first cell a springboard.
        assertEquals(1, player.getValue(8));
        assertTrue(player.bonusShown);
        assertTrue(player.hurt);
        assertEquals(2, player.track.cellStates[player.track.activeRow * 5]);
    }
}
