/*
 * Drives an animated title menu: a column of items slides in from the right edge, choosing the
 * first item collapses the menu into a header and releases its sub-items one by one beneath it,
 * and confirming a sub-item either opens a dialog or hands a result code back. handleKey moves the
 * selection and starts transitions, update advances the state machine and eases every item's
 * position toward its target, and drawMenu paints the background strips, item frames and labels
 * from those positions. Item slots share parallel arrays (positions, targets, itemTypes) indexed
 * 0..itemCount-1, with slot 0 acting as the header while a submenu is open. State codes: 0 main
 * menu, 1 waiting for the header to settle, 2 submenu, 3 collapsing, 4 rebuilding the main menu.
 */
import javax.microedition.lcdui.Image;

public final class StageScene {
    public GameLoop game;
    public Image[] titleImages;
    public SpriteSheet menuPanel;
    public byte state;
    /**
     * Main-menu slot that is highlighted; it also picks the submenu row in itemCounts, itemTable
     * and actionTable.
     */
    public byte selected;
    /**
     * Highlighted submenu slot; it stays at 1 or above because slot 0 holds the header while state
     * is 2.
     */
    public byte subSelected;
    /**
     * Code handed back by update once actionPending is set and game.isReady() reports true.
     */
    public byte result;
    public int offsetX;
    public int offsetY;
    /**
     * Current x,y of each of the ten item slots; targets holds where moveTowardsTargets is easing
     * each one.
     */
    public int[][] positions;
    public int[][] targets;
    public int itemCount;
    public byte[] itemTypes;
    public boolean actionPending;
    public boolean imagesLoaded;
    public boolean entered;
    public short[] itemWidths;
    public final short[] layoutValues;
    public String[] menuLabels;
    public final byte[][] actionTable;
    public final byte[][] itemTable;
    public final byte[] itemCounts;
    /**
     * Lowest submenu slot released so far; it counts down from the last slot to 1, and 1 means
     * every sub-item is on its way.
     */
    public int chainIndex;

    public StageScene(GameLoop game) {
        this.positions = new int[10][2];
        this.targets = new int[10][2];
        this.itemTypes = new byte[10];
        this.itemWidths = new short[]{80, 72, 62, 80};
        // Groups of four indexed by game.layoutClass: 0..3 right-edge inset of main items, 4..7
        // header inset in the submenu, 8..11 x offset where a sub-item starts, 12..15 top y of the
        // column, 16..19 row spacing.
        this.layoutValues = new short[]{100, 75, 66, 86, 115, 90, 66, 98, 20, 10, 10, 20, 130, 35, 40, 80, 30, 28, 22, 25, 30, 22, 22, 25};
        this.menuLabels = new String[]{"\u5f00\u59cb\u6e38\u620f", "\u67e5\u770b\u6392\u884c", "\u73af\u5883\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u5173\u4e8e", "\u9000\u51fa", "\u6545\u4e8b\u6a21\u5f0f", "\u6311\u6218\u6a21\u5f0f", "\u65e0\u9650\u6a21\u5f0f", "\u521d\u59cb\u5316"};
        // Rows follow selected and columns follow subSelected; only row 0 is reached here, since
        // only main slot 0 opens a submenu, and column 0 is the header slot, which is never
        // confirmed.
        this.actionTable = new byte[][]{{0, 2, 15, 5, 12}, {0, 0, 0, 0}, {0, 0, 0, 0}, {16, 19, 20, 0}};
        // Row 0 lists the main menu's label indexes and row 1+selected the submenu's; 50 fills
        // empty slots and drawMenu skips it.
        this.itemTable = new byte[][]{{0, 1, 2, 3, 4, 5}, {6, 7, 8, 9}, {50, 50, 50, 50}, {50, 50, 50, 50}, {50, 50, 50, 50}};
        // Number of sub-items per main slot; only slot 0 has any, four.
        this.itemCounts = new byte[]{4, 0, 0, 0, 0, 0};
        this.game = game;
        this.entered = false;
        // Starts true, so buildMenu calls loadImages only after release has cleared it.
        this.imagesLoaded = true;
    }

    public final void show() {
        // Unless entered was set before this call, the selection resets and the main column is
        // laid out again to slide in from the right; entered is cleared either way, so it affects
        // only one call.
        if (!this.entered) {
            this.selected = 0;
            this.changeState(0);
        }
        this.entered = false;
        this.buildMenu();
    }

    public final void loadImages() {
        this.titleImages = new Image[9];
        this.game.loadCutImages("game/title/back", this.titleImages);
        // Minus half the overflow of the first strip's width, since the subtraction binds before
        // >>: a 240-wide strip on a 176-wide canvas gives -(64 >> 1) = -32, centring it.
        this.offsetX = -(this.titleImages[0].getWidth() - this.game.canvasWidth >> 1);
        int i = 0;
        int totalHeight = 0;

        // Only the first eight slots are summed; missing strips count as zero height.
        while (i < 8) {
            if (this.titleImages[i] != null) {
                totalHeight += this.titleImages[i].getHeight();
            }
            ++i;
        }

        // center the stacked background strips vertically
        this.offsetY = -(totalHeight - this.game.screenHeight >> 1);
    }

    public final void buildMenu() {
        if (!this.imagesLoaded) {
            this.loadImages();
        }
        // A new panel sheet is built on every call, even when one already exists.
        this.menuPanel = new SpriteSheet(this.game, "menu");
    }

    /**
     * Drops the images and panel so memory can be reclaimed; drawMenu draws nothing until
     * buildMenu runs again, which also reloads the images.
     */
    private void release() {
        this.imagesLoaded = false;
        this.menuPanel = null;
        this.titleImages = null;
        System.gc();
    }

    public final void drawBackground() {
        int x, y;
        // Layout classes 1 and 3 draw the strips from the origin, skipping the centring offsets.
        if (game.layoutClass == 3 || game.layoutClass == 1) {
            x = (y = 0);
        } else {
            x = offsetX;
            y = offsetY;
        }
        for (int i = 0; i < 8; ++i) {
            if (titleImages[i] != null) {
                // Strips are stacked at a fixed 40-pixel stride, not by their measured heights.
                game.drawImage(titleImages[i], x, y + i * 40);
            }
        }
    }

    public final void drawMenu() {
        if (this.menuPanel == null) {
            return;
        }
        this.drawBackground();
        for (int i = 0; i < this.itemCount; ++i) {
            // 50 marks an empty slot
            if (this.itemTypes[i] == 50) {
                continue;
            }
            // In states 2 and 3 the highlight follows subSelected, otherwise selected.
            final int highlight = ((this.state == 2 || this.state == 3) ? (i == this.subSelected) : (i == this.selected)) ? 1 : 0;
            // Frames 0/1 (plain/highlighted) are used in states 0 and 1, frames 2/3 once a submenu
            // is involved; the frame is drawn 21 pixels left of the slot's x.
            this.menuPanel.drawOffset(highlight + 2 - ((this.state < 2) ? 2 : 0), this.positions[i][0] - 18 - 3, this.positions[i][1]);
            int color = 0;
            // Highlighted labels use colour 16711680, except slot 4 outside state 0, which uses
            // 7237375; all others use 0.
            if (highlight == 1) {
                color = 16711680;
                if (this.state > 0 && i == 4) {
                    color = 7237375;
                }
            }
            // Centres the font vertically in a row of spacing plus 6: with layout class 0 (spacing
            // 30) and a 12-pixel font, (30+6-12)/2 = 12.
            final int textY = (this.layoutValues[16 + this.game.layoutClass] + 6 - GameCanvas.fontHeight) / 2;
            // Centres a label four characters wide in the item width plus 6: layout class 0 with
            // 12-pixel characters gives (80+6-48)/2 = 19, and screen size class 0 shifts it 20
            // further right.
            int textX = (this.itemWidths[this.game.layoutClass] + 6 - 4 * GameCanvas.charWidth) / 2;
            if (this.game.screenSizeClass == 0) {
                textX += 20;
            }
            this.game.drawTextColor(this.menuLabels[this.itemTypes[i]], this.positions[i][0] + textX - 18, this.positions[i][1] + textY, color);
        }
    }

    private void setPosition(final int index, final int startX, final int startY, final int targetX, final int targetY) {
        int x = startX;
        int goalX = targetX;
        // The highlighted slot starts and ends 10 pixels further left, matching the offset
        // handleKey gives the selected item.
        if (this.subSelected == index) {
            x = startX - 10;
            goalX = targetX - 10;
        }
        this.positions[index][0] = x;
        this.positions[index][1] = startY;
        this.targets[index][0] = goalX;
        this.targets[index][1] = targetY;
    }

    private boolean isAtTarget(final int index) {
        // Exact equality works because moveTowardsTargets never overshoots and always lands on the
        // target.
        return this.positions[index][0] == this.targets[index][0] && this.positions[index][1] == this.targets[index][1];
    }

    // eases each item 40% of the remaining distance toward its target, at least one pixel per step
    private void moveTowardsTargets() {
        for (int i = 0; i < this.itemCount; ++i) {
            for (int j = 0; j < 2; ++j) {
                if (this.positions[i][j] != this.targets[i][j]) {
                    int diff = this.targets[i][j] - this.positions[i][j];
                    int absDiff = diff;
                    if (diff < 0) {
                        absDiff = -absDiff;
                    }
                    // Java division truncates toward zero, so diff 25 gives 10 and diff -7 gives
                    // -2; diff 2 gives 0 and is raised to 1 below, which is what lets items reach
                    // their targets exactly.
                    int step = diff * 4 / 10;
                    if (absDiff * 4 / 10 < 1) {
                        step = ((diff < 0) ? -1 : 1);
                    }
                    this.positions[i][j] += step;
                }
            }
        }
    }

    private void changeState(final int transition) {
        switch (transition) {
            case 4: {
                // Collapse: every sub-item aims at the header's current y; update moves to state 4
                // once slot 1 has reached the header's y.
                this.state = 3;
                for (int i = 1; i < this.itemCount; ++i) {
                    this.targets[i][1] = this.positions[0][1];
                }
                break;
            }
            case 1: {
                this.state = 2;
                this.subSelected = 1;
                // Opening the submenu: the chosen item's label becomes header slot 0 and the
                // sub-items from itemTable fill slots 1..subCount; with selected 0 that is four
                // sub-items, itemCount 5 and chainIndex 4.
                final byte subCount = this.itemCounts[this.selected];
                this.itemTypes[0] = this.itemTypes[this.selected];
                for (int j = 0; j < subCount; ++j) {
                    this.itemTypes[j + 1] = this.itemTable[1 + this.selected][j];
                }
                this.itemCount = subCount + 1;
                // The header slides to its own right-edge inset and 30 pixels below the column's
                // top.
                this.targets[0][0] = this.game.canvasWidth - this.layoutValues[4 + this.game.layoutClass];
                this.targets[0][1] = this.layoutValues[12 + this.game.layoutClass] + 30;
                if (subCount > 0) {
                    this.chainIndex = this.itemCount - 1;
                    // Only the last sub-item is released now, starting beside the selected item
                    // and aiming at its row under the header; the others follow in transition 2.
                    this.setPosition(this.chainIndex, this.positions[this.selected][0] + this.layoutValues[8 + this.game.layoutClass], this.positions[this.selected][1], this.targets[0][0] + 15, this.targets[0][1] + this.chainIndex * this.layoutValues[16 + this.game.layoutClass]);
                    break;
                }
                // With no sub-items, chainIndex 0 makes condition 1 false, so nothing is ever
                // released.
                this.chainIndex = 0;
                break;
            }
            case 0: {
                // Main menu layout: each slot starts at the right canvas edge on its final row and
                // slides left to the row's inset, the selected one 10 pixels further.
                this.state = 0;
                final int length = this.itemTable[0].length;
                for (int k = 0; k < length; ++k) {
                    this.itemTypes[k] = this.itemTable[0][k];
                    this.positions[k][0] = this.game.canvasWidth;
                    this.positions[k][1] = this.layoutValues[12 + this.game.layoutClass] + k * this.layoutValues[16 + this.game.layoutClass];
                    this.targets[k][0] = this.game.canvasWidth - this.layoutValues[0 + this.game.layoutClass];
                    this.targets[k][1] = this.positions[k][1];
                }
                this.targets[this.selected][0] -= 10;
                this.itemCount = length;
                this.actionPending = false;
                break;
            }
            case 5: {
                this.state = 1;
                break;
            }
            case 2: {
                // The next slot up is released only once the last released one has moved more than
                // 30 pixels below the selected item's row, so sub-items unfold one after another;
                // releasing stops at slot 1.
                if (this.chainIndex > 1 && this.positions[this.chainIndex][1] > this.positions[this.selected][1] + 30) {
                    --this.chainIndex;
                    this.setPosition(this.chainIndex, this.positions[this.selected][0] + this.layoutValues[8 + this.game.layoutClass], this.positions[this.selected][1], this.targets[0][0] + 15, this.targets[0][1] + this.chainIndex * this.layoutValues[16 + this.game.layoutClass]);
                    break;
                }
                break;
            }
            case 3: {
                this.state = 4;
                break;
            }
            default:
                break;
        }
    }

    private boolean checkCondition(final int condition) {
        switch (condition) {
            case 4: {
                // Backing out is allowed only when every sub-item has been released and the header
                // has settled.
                if (this.state == 2 && this.chainIndex == 1 && this.isAtTarget(0)) {
                    return true;
                }
                break;
            }
            case 0: {
                if (this.isAtTarget(0)) {
                    return true;
                }
                break;
            }
            case 5: {
                if (this.state == 0) {
                    return true;
                }
                break;
            }
            case 1: {
                if (this.chainIndex > 0) {
                    return true;
                }
                break;
            }
            case 2: {
                // True once slot 1 has reached the header's row, which ends the collapse.
                if (this.positions[0][1] == this.positions[1][1]) {
                    return true;
                }
                break;
            }
            case 3: {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 1000 while the menu stays up; once an action is pending and game.isReady() holds, it
     * releases resources and returns result instead, skipping the animation step.
     */
    public final int update() {
        if (this.actionPending && this.game.isReady()) {
            this.actionPending = false;
            this.release();
            return this.result;
        }
        // Each state waits for its own condition before advancing: 1 waits for the header to
        // settle, 2 releases sub-items while any are left, 3 waits for the collapse, 4 rebuilds
        // the main menu at once.
        switch (this.state) {
            case 1: {
                if (this.checkCondition(0)) {
                    this.changeState(1);
                    break;
                }
                break;
            }
            case 2: {
                if (this.checkCondition(1)) {
                    this.changeState(2);
                    break;
                }
                break;
            }
            case 3: {
                if (this.checkCondition(2)) {
                    this.changeState(3);
                    break;
                }
                break;
            }
            case 4: {
                if (this.checkCondition(3)) {
                    this.changeState(0);
                    break;
                }
                break;
            }
        }
        // Easing runs every frame in every state, after any transition has set new targets.
        this.moveTowardsTargets();
        return 1000;
    }

    public final void handleKey(final int key) {
        // Input is ignored while a result is waiting to be returned.
        if (this.actionPending) {
            return;
        }
        switch (key) {
            case 1:
            case 5: {
                // Keys 1 and 5 back out of the submenu only once it has fully unfolded.
                if (this.checkCondition(4)) {
                    this.changeState(4);
                    break;
                }
                break;
            }
            case 2:
            case 0: {
                if (this.state == 0 || this.state == 2) {
                    byte index;
                    if (this.state == 2) {
                        index = this.subSelected;
                    } else {
                        index = this.selected;
                    }
                    // The old highlight is pushed back 10 pixels here, and the new one is pulled
                    // out 10 pixels further below.
                    this.targets[index][0] += 10;
                    // Key 2 advances the index and key 0 moves it back, wrapping: the main menu
                    // cycles over 0..itemCount-1 while the submenu cycles over 1..itemCount-1, so
                    // the header is never chosen; with itemCount 5, key 2 on slot 4 goes to 1.
                    if (key == 2) {
                        if (this.state == 0) {
                            if (index < this.itemCount - 1) {
                                ++index;
                            } else {
                                index = 0;
                            }
                        }
                        if (this.state == 2) {
                            if (index < this.itemCount - 1) {
                                ++index;
                            } else {
                                index = 1;
                            }
                        }
                    }
                    if (key == 0) {
                        if (this.state == 0) {
                            if (index > 0) {
                                --index;
                            } else {
                                index = (byte) (this.itemCount - 1);
                            }
                        }
                        if (this.state == 2) {
                            if (index > 1) {
                                --index;
                            } else {
                                index = (byte) (this.itemCount - 1);
                            }
                        }
                    }
                    this.targets[index][0] -= 10;
                    if (this.state == 2 || this.state == 3) {
                        this.subSelected = index;
                    } else {
                        this.selected = index;
                    }
                }
                // setBgm(7, false) runs for these keys in every state, even when the selection
                // does not move.
                this.game.setBgm(7, false);
                break;
            }
            case 4: {
                if (this.state == 0) {
                    // Slot 0 starts the transition into the submenu; the other slots open dialogs
                    // by number, two of them only while gmain.isQuitting is false, and slot 5
                    // calls gmain.quitApp().
                    switch (this.selected) {
                        case 0: {
                            if (this.checkCondition(5)) {
                                this.changeState(5);
                            }
                            break;
                        }
                        case 1: {
                            if (!gmain.isQuitting) {
                                this.game.openDialog(10);
                            }
                            break;
                        }
                        case 2: {
                            this.game.openDialog(3);
                            break;
                        }
                        case 3: {
                            this.game.openDialog(6);
                            break;
                        }
                        case 4: {
                            if (!gmain.isQuitting) {
                                this.game.openDialog(9);
                                break;
                            }
                            break;
                        }
                        case 5: {
                            gmain.quitApp();
                            break;
                        }
                    }
                }
                if (this.state == 2) {
                    // below 10: result code, 10..16: scene id offset by 10, 17 and above: special actions
                    final byte action = this.actionTable[this.selected][this.subSelected];
                    if (action < 10) {
                        if (action > 0) {
                            this.result = action;
                            this.actionPending = true;
                        }
                    } else if (action < 17) {
                        this.game.openDialog(action - 10);
                    } else {
                        switch (action) {
                            case 17: {
                                this.game.openDialog(9);
                                break;
                            }
                            case 21: {
                                this.game.openDialog(10);
                                break;
                            }
                            default: {
                                // Any other special action opens dialog 7 with its cursor at
                                // action - 17, so 19 places it at 2 and 20 at 3.
                                this.game.openDialog(7);
                                this.game.dialogBox.cursor = action - 17;
                                break;
                            }
                        }
                    }
                }
                // setBgm(8, false) runs on every confirm key, whether or not anything else
                // happened.
                this.game.setBgm(8, false);
                break;
            }
        }
    }
}
