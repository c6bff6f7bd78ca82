/*
 * Plays story mode from the main menu through the tutorial, the task dialog, walking, level
 * completion, lost lives, the pause menu and the ending, checking scenes, dialog screens and saved
 * values. startStory, closeTaskAndWalk and walk bring a game to a walking runner in level 1. The
 * tests then set save values or board cells directly to reach a case quickly instead of playing it
 * out.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StoryJobsTest {
    /**
     * Story mode from the menu, past the tutorial, until the runner walks.
     */
    static GameLoop startStory(boolean tutorialSeen) throws Exception {
        // toMenu(false) deletes the save, so without the flag below the tutorial runs. Value 14
        // set to 1 is what skipping the tutorial stores, as leftSoftSkipsTheTutorial checks.
        final GameLoop game = GameHarness.toMenu(false);
        if (tutorialSeen) {
            game.saveStore.setValue(14, 1);
        }
        GameHarness.startItem(game, 1);
        return game;
    }

    static void closeTaskAndWalk(final GameLoop game) throws Exception {
        GameHarness.untilDialog(game, 20);
        // Key 4 closes the level's task dialog. walk then waits until no dialog is open and the
        // runner walks.
        GameHarness.press(game, 4);
        walk(game);
    }

    static void walk(final GameLoop game) throws Exception {
        GameHarness.stepUntil(game, 200, new GameHarness.Condition() {
            public boolean holds() {
                return !game.dialogActive && game.saveStore.hero.state == Runner.WALKING;
            }
        });
    }

    /**
     * Empties the board under a runner with no life left, until the run's end dialog opens.
     */
    static void fallWithNoLifeLeft(GameLoop game) throws Exception {
        // With value 6 at 0, the fall on the emptied board leaves no life, so the dialog that
        // opens is the run's end.
        game.saveStore.setValue(6, 0);
        game.saveStore.track.fillAll(0);
        GameHarness.untilDialog(game, 300);
    }

    @Test
    public void firstStoryGameRunsTheTutorialPagesThenLevelOne() throws Exception {
        final GameLoop game = startStory(false);
        // Twelve frames reach the tutorial scene 4, whose board has cell 1 of row 1 set to 1.
        GameHarness.step(game, 12);
        assertEquals(4, game.scene);
        assertEquals(1, game.saveStore.track.cellStates[5 + 1]);
        // Key 101 turns the tutorial one page. A second key 101 leaves it for scene 2 with the
        // task dialog open.
        GameHarness.press(game, 101);
        assertEquals(1, game.saveStore.tutorial.page);
        GameHarness.press(game, 101);
        GameHarness.stepUntil(game, 30, new GameHarness.Condition() {
            public boolean holds() {
                return game.scene == 2 && game.dialogActive;
            }
        });
        assertEquals(8, game.dialogBox.screenState);
        // The task text is the entry at 4 * cursor, so level 1 reads index 4, and the level's
        // target count 6 is 20.
        assertEquals(1, game.dialogBox.cursor);
        assertEquals("\u4efb\u52a1\uff1a\u4e0a20\u5c42", game.dialogBox.taskTexts[4 * game.dialogBox.cursor]);
        assertEquals(20, game.difficulty.getCount(6));
    }

    @Test
    public void leftSoftSkipsTheTutorial() throws Exception {
        final GameLoop game = startStory(false);
        GameHarness.step(game, 12);
        // Key 5 in the tutorial skips straight to the play scene and stores value 14 as 1.
        GameHarness.press(game, 5);
        GameHarness.untilScene(game, 2, 30);
        assertEquals(1, game.saveStore.getValue(14));
    }

    @Test
    public void keysTurnJumpMakeSpringboardsAndRaiseTheShield() throws Exception {
        GameLoop game = startStory(true);
        closeTaskAndWalk(game);
        Runner hero = game.saveStore.hero;
        int direction = hero.direction;
        // Phone key -3 turns the runner round, and '6' turns it back.
        GameHarness.phoneKey(game, -3);
        assertEquals(1 - direction, hero.direction);
        GameHarness.phoneKey(game, '6');
        assertEquals(direction, hero.direction);
        // '8' uses up the one unit of value 8 and makes the runner flash.
        game.saveStore.setValue(8, 1);
        GameHarness.phoneKey(game, '8');
        assertTrue(hero.flashing);
        assertEquals(0, game.saveStore.getValue(8));
        // The springboard fills the first empty cell ahead on the runner's row.
        TileBoard track = game.saveStore.track;
        int row = track.activeRow;
        track.setRowPattern(row, new byte[]{1, 1, 1, 1, 1});
        int cell = (hero.posX - track.xOffset) / track.cellWidth + hero.directions[hero.direction];
        // If the cell ahead lies off the board, the runner is turned so that the cell on its other
        // side is used; with the runner at lane 4 facing +1, lane 5 is off the board, so lane 3 is
        // taken.
        if (cell < 0 || cell >= track.laneCount) {
            hero.direction = 1 - hero.direction;
            cell = (hero.posX - track.xOffset) / track.cellWidth + hero.directions[hero.direction];
        }
        track.cellStates[row * 5 + cell] = 0;
        GameHarness.phoneKey(game, '2');
        assertEquals(2, track.cellStates[row * 5 + cell]);
        // '5' starts a jump, so the state is anywhere from RISING to FALLING.
        GameHarness.phoneKey(game, '5');
        assertTrue(hero.state >= Runner.RISING && hero.state <= Runner.FALLING);
    }

    @Test
    public void reachingTheTaskCongratulatesAndStartsTheNextLevel() throws Exception {
        final GameLoop game = startStory(true);
        closeTaskAndWalk(game);
        // A floor count of 20 meets level 1's target, so the next frame opens the congratulation
        // at cursor 17.
        game.saveStore.track.floorReached = 20;
        GameHarness.step(game, 1);
        assertTrue(game.dialogActive);
        assertEquals(17, game.dialogBox.cursor);
        // Key 4 moves on to level 2's task (cursor 2): level value 5 becomes 1 and the target
        // count 30, and a fresh Player loading the save sees the level too, so progress is written
        // at that point.
        GameHarness.press(game, 4);
        GameHarness.stepUntil(game, 40, new GameHarness.Condition() {
            public boolean holds() {
                return game.dialogActive && game.dialogBox.cursor == 2;
            }
        });
        assertEquals(1, game.saveStore.getValue(5));
        assertEquals(30, game.difficulty.getCount(6));
        Player stored = new Player(game);
        stored.loadSave();
        assertEquals(1, stored.getValue(5));
    }

    @Test
    public void fallingCostsALifeAndGameOverOffersARetry() throws Exception {
        final GameLoop game = startStory(true);
        closeTaskAndWalk(game);
        final Player player = game.saveStore;
        // With one life left, the fall ends in COLUMN_GROWING and takes value 6 down to 0.
        player.setValue(6, 1);
        player.track.fillAll(0);
        GameHarness.stepUntil(game, 300, new GameHarness.Condition() {
            public boolean holds() {
                return player.hero.state == Runner.COLUMN_GROWING;
            }
        });
        assertEquals(0, player.getValue(6));
        walk(game);
        // The second fall has no life left and opens end screen 0. Key 3 then key 4 picks a retry,
        // which restarts level 1 in scene 2 with its task dialog (screen 8) and zero floors.
        player.track.fillAll(0);
        GameHarness.untilDialog(game, 300);
        assertEquals(0, game.dialogBox.screenState);
        GameHarness.press(game, 3);
        GameHarness.press(game, 4);
        GameHarness.stepUntil(game, 40, new GameHarness.Condition() {
            public boolean holds() {
                return game.dialogActive && game.dialogBox.screenState == 8;
            }
        });
        assertEquals(2, game.scene);
        assertEquals(0, player.getValue(5));
        assertEquals(0, player.track.floorReached);
    }

    @Test
    public void gameOverNoReturnsToTheMenu() throws Exception {
        final GameLoop game = startStory(true);
        closeTaskAndWalk(game);
        fallWithNoLifeLeft(game);
        // On the end screen, key 1 then key 4 leads back to the menu, where key 3 then key 4
        // retries.
        GameHarness.press(game, 1);
        GameHarness.press(game, 4);
        GameHarness.untilScene(game, 1, 40);
    }

    @Test
    public void pauseMenuSetsSpeedAndSoundOpensRulesAndReturnsToTheMenu() throws Exception {
        final GameLoop game = startStory(true);
        closeTaskAndWalk(game);
        // Key 5 opens the pause menu (screen 4), and key 4 on its first item closes it.
        GameHarness.press(game, 5);
        assertEquals(4, game.dialogBox.screenState);
        GameHarness.press(game, 4);
        assertFalse(game.dialogActive);
        GameHarness.press(game, 5);
        // In the reopened pause menu, each key 2 moves down a row: key 1 sets speed value 2 to 3,
        // the next key 4 turns sound value 0 off, and the one after opens the rules (screen 6).
        GameHarness.press(game, 2);
        GameHarness.press(game, 1);
        assertEquals(3, game.saveStore.getValue(2));
        GameHarness.press(game, 2);
        GameHarness.press(game, 4);
        assertEquals(0, game.saveStore.getValue(0));
        GameHarness.press(game, 2);
        GameHarness.press(game, 4);
        assertEquals(6, game.dialogBox.screenState);
        GameHarness.press(game, 5);
        // After the rules, two presses of key 5, then key 0 and key 4, lead back to menu scene 1.
        GameHarness.press(game, 5);
        GameHarness.press(game, 0);
        GameHarness.press(game, 4);
        GameHarness.untilScene(game, 1, 40);
    }

    @Test
    public void afterTheLastLevelTheEndingRunsAndHashSkipsToTheMenu() throws Exception {
        final GameLoop game = GameHarness.toMenu(false);
        game.saveStore.setValue(14, 1);
        // Level value 5 at 15 starts story mode on its last level, and 200 floors is sure to meet
        // its target.
        game.saveStore.setValue(5, 15);
        GameHarness.startItem(game, 1);
        closeTaskAndWalk(game);
        game.saveStore.track.floorReached = 200;
        GameHarness.step(game, 1);
        GameHarness.press(game, 4);
        // The ending is phase 1 of the player, here in three segments; 20 frames reveal the whole
        // page, and key 4 moves to the next segment.
        GameHarness.stepUntil(game, 40, new GameHarness.Condition() {
            public boolean holds() {
                return game.saveStore.phase == 1;
            }
        });
        assertEquals(3, game.saveStore.ending.segmentCount);
        GameHarness.step(game, 20);
        assertEquals(game.saveStore.ending.pageLength, game.saveStore.ending.cursor);
        GameHarness.press(game, 4);
        assertEquals(1, game.saveStore.ending.segmentIndex);
        // Key 100 skips the rest of the ending to the menu. Level value 5 returns to 0, and value
        // 13 is set to 1.
        GameHarness.press(game, 100);
        GameHarness.untilScene(game, 1, 40);
        assertEquals(0, game.saveStore.getValue(5));
        assertEquals(1, game.saveStore.getValue(13));
    }
}
