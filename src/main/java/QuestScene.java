/**
 * The tutorial, scene 4: set 0 of diff.dat on a board whose first rows are the presets, with the
 * tutorial pages drawn over it. '*' turns the pages and left soft skips; past the last page the
 * scene ends.
 */
public final class QuestScene {
    public GameLoop game;
    public Player player;
    public boolean helpOpen;
    public final byte[][] presets = new byte[][]{{1, 1, 1, 1, 1}, {0, 1, 1, 0, 0}, {0, 0, 0, 1, 1}};

    public QuestScene(GameLoop game, Player player) {
        this.game = game;
        this.player = player;
    }

    public final void enter() {
        this.game.scene = 4;
        this.player.tutorial.page = 0;
        this.player.enterMode(0);
    }

    public final void draw() {
        this.player.draw();
        this.player.tutorial.draw();
    }

    public final void onKey(int type, int key) {
        if (key == 101 || key == 5) {
            if (type == 1 && this.game.isReady() && !this.player.closing) {
                this.player.tutorial.turnPage(key == 5);
            }
            return;
        }
        this.player.onKey(type, key);
    }

    public final boolean isFinished() {
        return this.player.stepRun(0);
    }
}
