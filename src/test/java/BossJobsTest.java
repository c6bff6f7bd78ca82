/*
 * Tests challenge mode through the real game loop. fight unlocks one boss, picks it from menu item
 * 2 and steps until the runner walks. The tests then check four things: a locked boss is refused;
 * touching targets counts hits down; a bullet is blocked only by the shield; and losing every life
 * ends with game over. After each fight the game returns to the boss choice, dialog screen 5, in
 * scene 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BossJobsTest {
    /**
     * Challenge mode against boss choice n (unlocked first), until the runner walks.
     */
    static GameLoop fight(int n) throws Exception {
        final GameLoop game = GameHarness.toMenu(false);
        // Record bytes 9 to 13 unlock the bosses, so choice n is byte 9 + n.
        game.saveStore.setValue(9 + n, 1);
        GameHarness.startItem(game, 2);
        // Each right key moves the choice one boss along from the first, so n presses reach choice
        // n.
        for (int i = 0; i < n; ++i) {
            GameHarness.press(game, 1);
        }
        GameHarness.press(game, 4);
        StoryJobsTest.walk(game);
        return game;
    }

    /**
     * Raises the runner's shield by starting its flash now; a test that must stay unhurt calls
     * this before each risky step.
     */
    static void shield(GameLoop game) {
        game.saveStore.hero.flashing = true;
        game.saveStore.hero.flashStart = game.currentTime;
    }

    /**
     * No boss byte is set here, so OK on choice 0 opens an unconfirmed dialog instead of a fight,
     * and left soft closes it back to the menu scene.
     */
    @Test
    public void aLockedBossRefusesAndLeftSoftReturnsToTheMenu() throws Exception {
        GameLoop game = GameHarness.toMenu(false);
        GameHarness.startItem(game, 2);
        assertEquals(5, game.dialogBox.screenState);
        GameHarness.press(game, 4);
        assertTrue(game.dialogActive);
        assertFalse(game.dialogBox.confirmed);
        GameHarness.press(game, 5);
        assertFalse(game.dialogActive);
        assertEquals(1, game.scene);
    }

    @Test
    public void touchingTheTargetsCountsHitsDownAndTheDefeatPopupLeadsBackToTheChoice() throws Exception {
        final GameLoop game = fight(1);
        final Player player = game.saveStore;
        final Boss boss = player.boss;
        assertEquals(3, game.scene);
        assertEquals(2, boss.states[0]);
        assertEquals(5, boss.hitsLeft);
        // Boss choice 1 starts with 5 hits, so this loop runs five times. Each pass waits,
        // shielded, for boss phase 1 with the runner below LIFTED, then puts the runner on the
        // target and expects exactly one hit less.
        while (boss.hitsLeft > 0) {
            final int hits = boss.hitsLeft;
            GameHarness.stepUntil(game, 200, new GameHarness.Condition() {
                public boolean holds() {
                    shield(game);
                    return boss.phase == 1 && player.hero.state < Runner.LIFTED;
                }
            });
            player.hero.posX = boss.position[0] + 10;
            // Altitude counts up from hud.baseY, so this sets the runner's height from the
            // target's y, less 17.
            player.hero.altitude = player.hud.baseY - boss.position[1] - 17;
            GameHarness.step(game, 1);
            assertEquals(hits - 1, boss.hitsLeft);
        }
        // Boss state 14 is reached with the defeat popup shown; the scene then ends and the choice
        // dialog reopens with the popup closed.
        GameHarness.stepUntil(game, 60, new GameHarness.Condition() {
            public boolean holds() {
                return boss.states[1] == 14;
            }
        });
        assertTrue(player.popup.shown);
        GameHarness.untilScene(game, 1, 60);
        assertTrue(game.dialogActive);
        assertEquals(5, game.dialogBox.screenState);
        assertFalse(player.popup.shown);
    }

    @Test
    public void aBulletHurtsUnlessTheShieldIsUp() throws Exception {
        final GameLoop game = fight(0);
        Player player = game.saveStore;
        Runner hero = player.hero;
        int[] bullet = player.boss.bullets[0];
        shield(game);
        // Marks the bullet live and places it 5 pixels left of and 20 above the runner; the
        // shielded step must clear the live mark without lifting the runner.
        bullet[0] = 1;
        bullet[1] = 2;
        bullet[2] = hero.posX - 5;
        bullet[3] = hero.posY - 20;
        GameHarness.step(game, 1);
        assertEquals(0, bullet[0]);
        assertTrue(hero.state < Runner.LIFTED);
        // Dropping both the flash and the recovery leaves no protection, so the same bullet now
        // lifts the runner.
        hero.flashing = hero.recovering = false;
        bullet[0] = 1;
        bullet[2] = hero.posX - 5;
        bullet[3] = hero.posY - 20;
        GameHarness.step(game, 1);
        assertEquals(Runner.LIFTED, hero.state);
    }

    @Test
    public void losingEveryLifeEndsTheFightWithGameOverAndGivesTheStoryLivesBack() throws Exception {
        final GameLoop game = fight(0);
        final Player player = game.saveStore;
        assertEquals(3, player.heldLives);
        // With lives at 0, onFinish ends the run as a last fall. The dialog opens on screen 0,
        // game over. Right then OK leaves the fight, and the lent 3 story lives are restored.
        player.setValue(6, 0);
        player.hero.onFinish();
        GameHarness.untilDialog(game, 200);
        assertEquals(0, game.dialogBox.screenState);
        GameHarness.press(game, 1);
        GameHarness.press(game, 4);
        GameHarness.untilScene(game, 1, 40);
        assertEquals(5, game.dialogBox.screenState);
        assertEquals(3, player.getValue(6));
    }
}
