/**
 * Number drawing for the HUD and the dialogs. digitWidths holds the digit advance in pixels for
 * size 0 and size 1; the HUD narrows it while it draws.
 */
public final class MenuScene {
    public GameLoop game;
    public int[] digitWidths = new int[]{10, 8};

    public MenuScene(GameLoop game) {
        this.game = game;
    }

    public final void drawValue(int size, int x, int y, int n) {
        String digits = String.valueOf(n);
        for (int i = 0; i < digits.length(); ++i) {
            this.game.drawOutlinedLeft(digits.substring(i, i + 1), x + i * this.digitWidths[size], y, 1, 0);
        }
    }

    /**
     * Style 0 is a score, style 1 a plain digit and style 2 the chosen digit on a red square.
     */
    public final void drawSlot(int style, int x, int y, int n) {
        if (style == 0) {
            this.drawValue(0, x - String.valueOf(n).length() * this.digitWidths[0], y, n);
            return;
        }
        if (style == 2) {
            this.game.fillRect(x - 1, y - 1, this.digitWidths[1] + 3, GameCanvas.fontHeight + 2, 16711680);
        }
        this.game.drawTextColor(String.valueOf(n), x + 1, y, style == 2 ? 16777215 : 0);
    }
}
