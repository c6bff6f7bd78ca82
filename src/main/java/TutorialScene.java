/**
 * The tutorial pages: page 0 tells how to jump, page 1 lists the controls, with the header and
 * key hints of the task texts.
 */
public final class TutorialScene {
    public GameLoop game;
    public Player player;
    public int page;

    public TutorialScene(GameLoop game, Player player) {
        this.game = game;
        this.player = player;
    }

    /**
     * Past the last page, or on a skip, the tutorial closes like a finished level.
     */
    public final void turnPage(boolean skip) {
        if (skip || ++this.page > 1) {
            this.game.endRun(false);
        }
    }

    public final void draw() {
        GameMenu menu = this.game.dialogBox;
        int x = this.game.screenWidth >> 1;
        int y = 4;
        int lineHeight = GameCanvas.fontHeight + 2;
        this.game.fillRect(4, y, this.game.screenWidth - 8, 7 * lineHeight + 4, 16777129);
        this.game.drawOutlinedCenter(menu.taskTexts[80], x, y + 2, 2, 3);
        for (int line = 0; line < 4; ++line) {
            y += lineHeight;
            if (this.page == 0) {
                this.game.drawStringCenter(x, y + 4, 0, menu.jumpHelpLines[line]);
            } else {
                this.game.drawStringCenter(x, y + 4, 0, menu.controlLabels[1 + line] + menu.controlLabels[0] + menu.controlLabels[5 + line]);
            }
        }
        this.game.drawStringCenter(x, y + lineHeight + 6, 16711680, menu.taskTexts[82]);
        this.game.drawStringCenter(x, y + 2 * lineHeight + 6, 16711680, menu.taskTexts[83]);
    }
}
