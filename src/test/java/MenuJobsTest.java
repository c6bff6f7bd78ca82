/*
 * Drives fresh games from the title screen, through the speed test and main menu, into each menu
 * screen, and checks the scene, dialog and save values that each key leads to. Most tests start
 * from GameHarness.toMenu(false), which deletes any save first. Tests of persistence write through
 * saveStore and then build a second game with toMenu(true) or newGame(true), so the values must
 * come back from the record store. The pause test swaps its own game into the hosted MIDlet and
 * puts the hosted one back in finally.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class MenuJobsTest {
    /**
     * From the title into the speed test.
     */
    static GameLoop measuring() throws Exception {
        final GameLoop game = GameHarness.newGame(false);
        // Two frames are enough for the title to queue or start track 17, so either field may hold
        // it.
        GameHarness.step(game, 2);
        assertTrue(game.soundPlayer.pendingTrack == 17 || game.soundPlayer.currentTrack == 17);
        // 63 more frames plus the wait for the hidden prompt reach the point where the title takes
        // a key; key 4 then moves it into state 1.
        GameHarness.step(game, 63);
        GameHarness.untilPromptHidden(game);
        GameHarness.press(game, 4);
        assertEquals(1, game.titleScene.state);
        return game;
    }

    @Test
    public void titleLeadsThroughTheSpeedTestToTheMenuWithMusic() throws Exception {
        final GameLoop game = measuring();
        // 130 frames at 80 ms cover the whole measuring phase. The result must be positive and
        // stored as an int at offset 19 of the save record.
        GameHarness.step(game, 130);
        assertEquals(3, game.titleScene.state);
        assertEquals(game.frameTime, GameLoop.readInt(game.saveStore.record, 19));
        assertTrue(game.frameTime > 0);
        GameHarness.untilPromptHidden(game);
        GameHarness.press(game, 4);
        // A second key 4 leaves the title for scene 1. By then the dialog box and HUD have been
        // built.
        GameHarness.untilScene(game, 1, 40);
        assertTrue(game.dialogBox != null && game.saveStore.hud != null);
    }

    @Test
    public void belowOneFramePerSecondTheSpeedTestFallsBackTo10() throws Exception {
        GameLoop game = measuring();
        // Each step adds 1300 ms and GameHarness.step adds 80 more, so one frame takes 1380 ms,
        // under one frame a second; the test expects frameTime to fall back to 10.
        while (game.titleScene.state == 1) {
            game.currentTime += 1300L;
            GameHarness.step(game, 1);
        }
        assertEquals(3, game.titleScene.state);
        assertEquals(10, game.frameTime);
    }

    @Test
    public void theSpeedTestCountsNoMoreFramesThanTheLoopDelayAllows() throws Exception {
        GameLoop game = measuring();
        // Here the real loop runs on its own thread instead of being stepped, so the canvas must
        // be current and the measuring window restarted from wall-clock time.
        Display.getDisplay(gmain.instance).setCurrent(game.canvas);
        game.titleScene.stateStartTime = System.currentTimeMillis();
        game.start();
        Thread.sleep(500L);
        // Frames are counted over one second after a 500 ms warm-up. With a frameDelayMs of 50,
        // for example, at most 1000 / 50 + 1 = 21 may be counted.
        int frames = game.titleScene.frameCount;
        Thread.sleep(1000L);
        frames = game.titleScene.frameCount - frames;
        game.stop();
        assertTrue(frames > 0);
        assertTrue(frames <= 1000 / game.frameDelayMs + 1);
    }

    @Test
    public void titleStaysSilentWithSoundOff() throws Exception {
        GameLoop game = GameHarness.toMenu(false);
        // Setting value 0 to 0 and saving turns sound off for the next game, which keeps the save.
        game.saveStore.setValue(0, 0);
        game.saveStore.save();
        game = GameHarness.newGame(true);
        GameHarness.step(game, 5);
        // With sound off, both track fields stay at 50 rather than taking the title's track 17.
        assertEquals(50, game.soundPlayer.pendingTrack);
        assertEquals(50, game.soundPlayer.currentTrack);
    }

    @Test
    public void mainMenuOpensAndCollapsesTheStartSubmenu() throws Exception {
        GameLoop game = GameHarness.toMenu(false);
        assertEquals(6, game.stageScene.itemCount);
        // The marked item's text is red.
        int red = 0;
        int[] screen = GameHarness.screen(game);
        // The mask keeps the top two bits of each channel, so a pixel counts when red is at least
        // 192 and green and blue are below 64; 0xFF2010 & 0xC0C0C0 gives 0xC00000 and counts.
        for (int i = 0; i < screen.length; ++i) {
            red += (screen[i] & 0xC0C0C0) == 0xC00000 ? 1 : 0;
        }
        assertTrue(red > 0);
        GameHarness.press(game, 2);
        assertEquals(1, game.stageScene.selected);
        // Key 0 moves the selection back to item 0, start, so key 4 opens the start submenu.
        GameHarness.press(game, 0);
        GameHarness.press(game, 4);
        // The 25 frames give the submenu time to open; while it is open, the list shows five
        // items.
        GameHarness.step(game, 25);
        assertEquals(2, game.stageScene.state);
        assertEquals(5, game.stageScene.itemCount);
        assertEquals(6, game.stageScene.itemTypes[1]);
        // The submenu's selection starts at 1, so one key 2 moves it to 2. This is why startItem
        // presses key 2 n - 1 times.
        GameHarness.press(game, 2);
        assertEquals(2, game.stageScene.subSelected);
        // Key 5 closes the submenu; 25 frames later the list is back to six items in state 0.
        GameHarness.press(game, 5);
        GameHarness.step(game, 25);
        assertEquals(0, game.stageScene.state);
        assertEquals(6, game.stageScene.itemCount);
    }

    @Test
    public void settingsToggleSoundAndSpeedAndSurviveARestart() throws Exception {
        GameLoop game = GameHarness.toMenu(false);
        GameHarness.menuItem(game, 2);
        assertEquals(3, game.dialogBox.screenState);
        // In the settings screen (state 3), key 4 sets value 0, sound, to 0. Key 2 moves down, and
        // key 1 then sets value 2, speed, to 3.
        GameHarness.press(game, 4);
        assertEquals(0, game.saveStore.getValue(0));
        GameHarness.press(game, 2);
        GameHarness.press(game, 1);
        assertEquals(3, game.saveStore.getValue(2));
        GameHarness.press(game, 5);
        assertFalse(game.dialogActive);
        // The second toMenu keeps the save, so both settings must have been written to the record
        // store by the time key 5 closed the dialog.
        game = GameHarness.toMenu(true);
        assertEquals(0, game.saveStore.getValue(0));
        assertEquals(3, game.saveStore.getValue(2));
    }

    @Test
    public void rulesTurnFourPagesAndCloseWithLeftSoft() throws Exception {
        GameLoop game = GameHarness.toMenu(false);
        GameHarness.menuItem(game, 3);
        assertEquals(6, game.dialogBox.screenState);
        // Key 1 turns the pages 1, 2, 4 and wraps to 0, skipping cursor 3; key 3 from page 0 wraps
        // back to 4.
        int[] pages = new int[]{1, 2, 4, 0};
        for (int i = 0; i < pages.length; ++i) {
            GameHarness.press(game, 1);
            assertEquals(pages[i], game.dialogBox.cursor);
        }
        GameHarness.press(game, 3);
        assertEquals(4, game.dialogBox.cursor);
        GameHarness.press(game, 5);
        assertFalse(game.dialogActive);
    }

    @Test
    public void aboutOpensAndClosesWithLeftSoft() throws Exception {
        GameLoop game = GameHarness.toMenu(false);
        GameHarness.menuItem(game, 4);
        assertTrue(game.dialogActive);
        assertEquals(9, game.dialogBox.screenState);
        GameHarness.press(game, 5);
        assertFalse(game.dialogActive);
    }

    @Test
    public void rankingShowsTheStoredBest() throws Exception {
        GameLoop game = GameHarness.toMenu(false);
        // The best score sits as an int at offset 15 of the save record. It is written and saved,
        // then read back after a restart that keeps the save.
        GameLoop.writeInt(game.saveStore.record, 15, 42);
        game.saveStore.save();
        game = GameHarness.toMenu(true);
        GameHarness.menuItem(game, 1);
        assertEquals(10, game.dialogBox.screenState);
        assertEquals(42, GameLoop.readInt(game.saveStore.record, 15));
    }

    @Test
    public void resetNoKeepsProgressAndYesClearsIt() throws Exception {
        GameLoop game = GameHarness.toMenu(false);
        game.saveStore.setValue(5, 4);
        game.saveStore.setValue(8, 7);
        game.saveStore.setValue(10, 1);
        // Start submenu item 4 asks whether to reset (screen state 2), and key 4 at once answers
        // no and keeps level value 5 at 4.
        GameHarness.startItem(game, 4);
        assertEquals(2, game.dialogBox.screenState);
        GameHarness.press(game, 4);
        assertFalse(game.dialogActive);
        assertEquals(4, game.saveStore.getValue(5));
        // Key 4 asks again, key 3 moves to yes and key 4 confirms. Values 5 and 8 clear, value 6
        // becomes 3, and value 10 survives the reset.
        GameHarness.press(game, 4);
        GameHarness.press(game, 3);
        GameHarness.press(game, 4);
        assertEquals(0, game.saveStore.getValue(5));
        assertEquals(0, game.saveStore.getValue(8));
        assertEquals(3, game.saveStore.getValue(6));
        assertEquals(1, game.saveStore.getValue(10));
    }

    @Test
    public void hostPauseHoldsTheGameUntilAKeyIsReleased() throws Exception {
        GameLoop game = GameHarness.toMenu(false);
        gmain midlet = gmain.instance;
        GameLoop hosted = midlet.game;
        midlet.game = game;
        try {
            // A pause and a resume before Bootstrap has built the game are let pass.
            midlet.game = null;
            midlet.pauseApp();
            midlet.startApp();
            midlet.game = game;
            midlet.pauseApp();
            assertTrue(game.paused);
            // startApp lets updates run again, but the game stays paused through a key press and
            // three frames. Only the key's release unpauses it.
            midlet.startApp();
            assertFalse(game.updatesPaused);
            game.onInput(1, 2);
            GameHarness.step(game, 3);
            assertTrue(game.paused);
            game.onInput(2, 2);
            assertFalse(game.paused);
            // The release that ended the pause does not move the menu selection; the next full
            // press does.
            assertEquals(0, game.stageScene.selected);
            GameHarness.press(game, 2);
            assertEquals(1, game.stageScene.selected);
        } finally {
            midlet.game = hosted;
        }
    }
}
