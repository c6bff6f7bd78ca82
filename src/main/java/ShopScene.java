/**
 * Challenge mode, scene 3: the play field against one boss, sets 17 to 21 of diff.dat. When the
 * hits run out (or, against a boss without targets, the floors are climbed) the defeat popup runs,
 * then the scene ends and GameLoop reopens the boss choice.
 */
public final class ShopScene {
    public GameLoop game;
    public Player player;
    public int bossChoice;

    public ShopScene(GameLoop game, Player player) {
        this.game = game;
        this.player = player;
    }

    public final void enter(int boss) {
        this.game.scene = 3;
        this.bossChoice = boss;
        this.player.enterMode(17 + boss);
    }

    public final void draw() {
        this.player.draw();
    }

    public final void onKey(int type, int key) {
        this.player.onKey(type, key);
    }

    public final boolean isFinished() {
        if (this.player.closing && this.player.won && this.player.boss.states[1] < 10) {
            // The win keeps the screen open for the defeat popup instead of closing it.
            this.player.closing = false;
            this.player.finished = true;
            this.game.setState(0);
            this.player.boss.begin();
        }
        return this.player.stepRun(17 + this.bossChoice);
    }
}
