/**
 * Endless mode, scene 5: set 22 of diff.dat has no floor to reach; the run ends when the lives
 * are spent, and the result dialog compares the floors climbed with the stored best.
 */
public final class EndingScene {
    public GameLoop game;
    public Player player;

    public EndingScene(GameLoop game, Player player) {
        this.game = game;
        this.player = player;
    }

    public final void enter() {
        this.player.enterMode(22);
    }

    public final void draw() {
        this.player.draw();
    }

    public final void onKey(int type, int key) {
        this.player.onKey(type, key);
    }

    public final boolean isFinished() {
        return this.player.stepRun(22);
    }
}
