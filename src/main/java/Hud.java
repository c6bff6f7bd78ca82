/**
 * Draws the heads-up panel along the bottom of the screen from the "inter" sprite sheet. The
 * constructor picks a horizontal shift. Through loadSprite, it turns the tables indexed by
 * game.screenSizeClass into pixel positions for the icon, a clipped progress bar and three number
 * labels. render() runs each frame, reads time and state from game and player, and clears player
 * flags whose display time has run out. startFlash() arms a 600 ms flash that render() then plays
 * out.
 */
public final class Hud {
    public GameLoop game;
    public Player player;
    public SpriteSheet sprite;

    /**
     * Rows are indexed by screenSizeClass; column 0 is subtracted from offsetX to give iconX and
     * column 1 from baseY to give iconY.
     */
    public final short iconOffsets[][] = {{8, 220}, {40, 231}, {64, 231}};
    /**
     * Per screenSizeClass: bar x offset, y offset below baseY, full width and height in pixels.
     */
    public final short barLayout[][] = {{7, 8, 99, 12}, {6, 4, 73, 8}, {6, 4, 48, 8}};
    public int baseY;
    /**
     * Rows 0 to 2 are picked by screenSizeClass and give the x offsets of the counter 1, score and
     * remaining-count labels; row 3, indexed by screenSizeClass, gives their shared y offset below
     * baseY.
     */
    public final short labelOffsets[][] = {{136, 174, 212}, {98, 125, 156}, {66, 89, 110}, {7, 4, 4}};
    public int offsetX;
    public int iconX;
    public int iconY;
    public int barX;
    public int barY;
    public int barWidth;
    public int barHeight;
    public boolean flashing;
    public long flashStart;

    public Hud(GameLoop game, Player player) {
        this.game = game;
        this.player = player;
        this.offsetX = 0;
        this.flashing = false;
        // A 120 px wide screen shifts every element 4 px left.
        if (this.game.screenWidth == 120) {
            this.offsetX = -4;
        }

        this.iconX = this.offsetX - this.iconOffsets[this.game.screenSizeClass][0];
        // Runs after offsetX is set, because loadSprite derives the bar position from it.
        this.loadSprite();
    }

    private void loadSprite() {
        try {
            this.sprite = new SpriteSheet(this.game, "inter");
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }

        // baseY is screen height minus the height of frame 0's image, so the panel sits flush with
        // the bottom edge; Runner measures altitude from it too.
        this.baseY = this.game.screenHeight - this.sprite.getFrameHeight(0);
        this.iconY = this.baseY - this.iconOffsets[this.game.screenSizeClass][1];
        this.barX = this.offsetX + this.barLayout[this.game.screenSizeClass][0];
        this.barY = this.baseY + this.barLayout[this.game.screenSizeClass][1];
        this.barWidth = this.barLayout[this.game.screenSizeClass][2];
        this.barHeight = this.barLayout[this.game.screenSizeClass][3];
    }

    private void drawFrame(int frame) {
        // Every frame is drawn from the same icon origin; the sheet adds each frame's own offset.
        this.sprite.drawOffset(frame, this.iconX, this.iconY);
    }

    public final void startFlash() {
        this.flashing = true;
        this.flashStart = this.game.currentTime;
    }

    public final void render() {
        this.drawFrame(0);
        int value;
        int number;

        // At most one of bonus, difficulty bar or timing bar is drawn, in that priority.
        if (this.player.bonusShown) {
            if (this.game.currentTime - this.player.bonusStart > 5000L) {
                this.player.bonusShown = false;
            } else {
                // Alternates frames 3 and 4 every 300 ms: time 1450 gives 1450 % 600 = 250, so
                // frame 3; time 1550 gives 350, so frame 4.
                value = (int) (3L + this.game.currentTime % 600L / 300L);
                this.drawFrame(value);
            }
        } else if (this.game.difficulty.getCount(12) == 1) {
            // Fill is count 38 out of 1000: 500 on a 99 px bar gives 49 px, and the clip hides the
            // rest of frame 1.
            value = this.game.difficulty.getCount(38) * this.barWidth / 1000;
            this.game.intersectClip(this.barX, this.barY, value, this.barHeight);
            this.drawFrame(1);
            this.game.restoreClip();
        } else if (this.player.active) {
            long elapsed = this.game.currentTime - this.player.lastTick;
            // Restarts the cycle after 2000 ms, so the bar fills over 1500 ms, stays full until
            // 2000 ms, then empties.
            if (elapsed > 2000L) {
                this.player.lastTick = this.game.currentTime;
            }

            // For example, 750 ms on a 73 px bar gives 750 * 73 / 1500 = 36 px.
            value = (int) ((this.game.currentTime - this.player.lastTick) * this.barWidth / 1500L);
            if (value > this.barWidth) {
                value = this.barWidth;
            }

            this.game.intersectClip(this.barX, this.barY, value, this.barHeight);
            number = 1;
            // Over a cell of kind 2 the bar shows frame 2 during the second half of each 200 ms.
            if (this.player.track.cellKind(this.player.hero.posX) == 2 && this.game.currentTime % 200L > 100L) {
                number = 2;
            }

            this.drawFrame(number);
            this.game.restoreClip();
        }

        if (this.player.getValue(7) == 1) {
            if (this.player.getValue(6) == 1) {
                this.drawFrame(6);
            } else {
                this.drawFrame(5);
            }
        }

        // drawValue reads these digit widths. They are switched to 9 and 6 here and set back to 10
        // and 8 at the end of render().
        this.game.menuScene.digitWidths[0] = 9;
        this.game.menuScene.digitWidths[1] = 6;
        // Font size 0 on screen class 0, 1 otherwise.
        int size = 1;
        if (this.game.screenSizeClass == 0) {
            size = 0;
        }

        // Count 2 equal to 4 hides the score label and its flash.
        if (this.game.difficulty.getCount(2) != 4) {
            this.drawFrame(8);
            if (this.player.autoPlay) {
                number = this.player.getValue(8);
            } else {
                number = this.player.score;
            }

            this.game.menuScene.drawValue(size, this.offsetX + this.labelOffsets[this.game.screenSizeClass][1], this.baseY + this.labelOffsets[3][this.game.screenSizeClass], number);
            if (this.flashing) {
                if (this.game.currentTime - this.flashStart >= 600L) {
                    this.flashing = false;
                } else {
                    // Frame 9 for the first 300 ms, frame 10 for the next 300.
                    number = (int) (9L + (this.game.currentTime - this.flashStart) / 300L);
                    this.drawFrame(number);
                }
            }
        }

        // 10000 marks that no case chose a number, which then falls back to count 6 minus
        // floorReached.
        number = 10000;
        switch (this.game.difficulty.getCount(2)) {
            case 2:
                if (this.game.difficulty.getCount(1) == 1 || this.game.difficulty.getCount(1) == 3) {
                    number = this.player.boss.hitsLeft;
                    this.drawFrame(7);
                }
                break;
            case 4:
                number = this.player.track.floorReached;
            default:
        }

        if (number == 10000) {
            number = this.game.difficulty.counts[6] - this.player.track.floorReached;
        }

        // Count 7 of 1 overrides any earlier choice with moves left.
        if (this.game.difficulty.getCount(7) == 1) {
            number = this.game.difficulty.counts[6] - this.player.track.moveCount;
        }

        // The shown value never goes below zero.
        if (number < 0) {
            number = 0;
        }

        this.game.menuScene.drawValue(size, this.offsetX + this.labelOffsets[this.game.screenSizeClass][2], this.baseY + this.labelOffsets[3][this.game.screenSizeClass], number);
        this.game.menuScene.drawValue(size, this.offsetX + this.labelOffsets[this.game.screenSizeClass][0], this.baseY + this.labelOffsets[3][this.game.screenSizeClass], this.player.counters[1]);
        // No return lies between the two width writes, so every call restores them.
        this.game.menuScene.digitWidths[0] = 10;
        this.game.menuScene.digitWidths[1] = 8;

    }
}
