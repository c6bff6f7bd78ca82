/**
 * Popup screens drawn as boxes of 8-pixel tiles. screenState picks the setLayout size and the
 * drawScreen and onKey branches. onKey sets closed on keys that end a screen and also sets
 * confirmed on accepted choices; setScreen clears both.
 */
public final class GameMenu {

    /**
     * Host object that supplies the screen size, the time, the drawing helpers, the menu scene's
     * slot drawing, setBgm and the save store that the screens read and write.
     */
    public GameLoop game;
    /**
     * Border sheet: drawBorder uses frames 0 to 8 as a three-by-three set of corner, edge and fill
     * tiles, and drawHelpText adds frame 9 or 10.
     */
    public SpriteSheet popupPainter;
    /**
     * Icon sheet: frames 0 and 1 alternate as a blinking pointer, 2 and 3 are the footer choices
     * and 4 sits beside the score. 5 plus the sound value shows that setting, 9 marks a locked
     * boss and 10 plus the boss index marks an unlocked one.
     */
    public SpriteSheet iconPainter;
    /**
     * Selects the screen, 0 to 10. setLayout, drawScreen and onKey each branch on it, so setScreen
     * writes it before laying out the box.
     */
    public byte screenState;
    /**
     * Set by the first setScreen(1) and cleared when key 4 or 5 is released on screen 1. While it
     * is set, a further setScreen(1) only rewrites screenState and returns, leaving layout, flags
     * and cursor untouched.
     */
    public boolean started = false;
    public int originX;
    public int originY;
    /**
     * Pen position for drawIcon. drawBorder moves it tile by tile, so after drawing it holds the
     * last tile placed.
     */
    public int drawX;
    public int drawY;
    /**
     * Top-left of the first tile inside the border, always the origin plus one 8-pixel tile.
     */
    public int innerX;
    public int innerY;
    /**
     * Box size in tiles, border included, so the pixel size is columns * 8 by rows * 8.
     */
    public int columns;
    public int rows;
    /**
     * Running x for rows of slots and icons in drawScreen.
     */
    public int listX;
    /**
     * Running y in drawScreen. drawFooter draws at it and drawHelpText advances it, so each case
     * must set it before calling them.
     */
    public int lineY;
    /**
     * Horizontal centre of the box: columns << 2 is half of columns * 8, so originX 8 and 20
     * columns give 88.
     */
    public int textX;
    /**
     * Its meaning depends on the screen: choice 0 or 1 on screens 0 to 2, row 0 or 2 on screen 3,
     * menu row 0 to 4 on screen 4 and boss 0 to 4 on screen 5. On screen 6 it is page 0, 1, 2 or
     * 4, and on screens 7 to 9 it indexes text groups. setScreen resets it.
     */
    public int cursor;
    /**
     * Set only by onKey, when a key ends the screen. setScreen is the only place here that clears
     * it.
     */
    public boolean closed;
    public boolean confirmed;
    /**
     * True when the last full setScreen(1) stored a new best score. It picks which result lines
     * screen 1 draws.
     */
    public boolean victory;
    /**
     * Held flags, 1 while pressed and 0 after release. Slot 0 is for key 2 (and key 3 on screen
     * 6), slot 1 for key 0 (and key 1 on screen 6), slot 2 for key 5. Drawing turns them into
     * outline styles and a frame offset.
     */
    public byte softKeyState[] = new byte[3];
    /**
     * The five rows of screen 4. Row 1 has the speed slots beside it and row 2 the sound icon,
     * matching the cursor values onKey uses to change those settings.
     */
    public String mainMenuItems[] = {
        "\u7ee7\u7eed\u6e38\u620f", "\u901f\u5ea6", "\u58f0\u97f3", "\u6e38\u620f\u89c4\u5219", "\u8fd4\u56de\u83dc\u5355"
    };
    /**
     * Entry 0, joined with "boss", is shown for a locked boss. Entries 1 to 5 name bosses 0 to 4
     * and are read as cursor + 1.
     */
    public String bossNames[] = {
        "\u5148\u6218\u80dc\u8be5", "\u732a\u5996", "\u718a\u7238\u7238", "\u72ee\u5b50", "\u91ce\u72fc", "\u9ed1\u8272\u5e7d\u9ed8"
    };
    /**
     * Title of screen 7, indexed by cursor, which setScreen sets to 0 and onKey does not move on
     * that screen.
     */
    public String helpItems[] = {
        "\u6e38\u620f\u5e2e\u52a9", "\u6d3b\u52a8\u6307\u5357", "\u8d60\u9001\u793c\u7269", "\u6e38\u620f\u533a\u57df", "\u67e5\u770b\u6392\u884c", "ID\u767b\u5f55", "\u4e2a\u4eba\u7efc\u5408\u6392\u884c", "\u65b0\u4eba\u738b\u6392\u884c", "\u5b66\u6821\u7efc\u5408\u6392\u884c"
    };
    /**
     * Screen 7 body: drawHelpText centres entries 0 to 2 on separate lines and puts 3 and 4 side
     * by side, meeting at the centre.
     */
    public String powerupHints[] = {
        "\u5229\u7528\u6b64\u529f\u80fd", "\u4f1a\u589e\u52a0\u8bdd\u8d39", "\u786e\u5b9a\u8981\u4f7f\u7528", "\u6b64\u529f\u80fd\uff1f", "\u4e48?"
    };
    /**
     * Screen 8 reads this in groups of four lines, entries 4 * cursor to 4 * cursor + 3, so cursor
     * 2 shows entries 8 to 11.
     */
    public String taskTexts[] = {
        "<\u5956\u52b1\u4efb\u52a1>", "\u5b8c\u6210\u5956\u52b1\u4efb\u52a1", "\u5219\u53ef\u4ee5\u5f97\u5230", "\u7cbe\u7f8e\u9053\u5177~~", "\u4efb\u52a1\uff1a\u4e0a20\u5c42", "", "\u63d0\u793a: \u53f3\u4e0b\u7aef", "\u663e\u793a\u5269\u4f59\u5c42\u6570", "\u4efb\u52a1\uff1a\u4e0a30\u5c42", "", "\u63d0\u793a: \u8df3\u8dc3\u8fc7\u7a0b", "\u4e2d\u53ef\u4ee5\u8865\u5145\u80fd\u91cf", "\u4efb\u52a1\uff1a\u4e0a50\u5c42", "", 
        "\u63d0\u793a: \u4f7f\u7528<,>,", "4,6\u952e\u8f6c\u6362\u65b9\u5411", "\u4efb\u52a1\uff1a\u4e0a100\u5c42", "", "\u63d0\u793a: \u4f7f\u7528\u65b9\u5411\u952e\u4e0b,", "7,8,9\u952e\u751f\u6210\u62a4\u7f69", "\u4efb\u52a1\uff1a\u4e0a50\u5c42", "", "\u63d0\u793a: \u4f7f\u7528\u65b9\u5411\u952e\u4e0a,", "1,2,3\u952e\u751f\u6210\u8df3\u677f", 
        "\u4efb\u52a1\uff1a\u83b7\u53d63\u4e2a\u706d\u706b\u5668", "", "\u63d0\u793a: \u6ce8\u610f\u5224\u65ad", "\u718a\u51fa\u73b0\u7684\u65b9\u5411", "\u4efb\u52a1\uff1a\u83b7\u53d615\u4e2a\u706d\u706b\u5668", "", "\u63d0\u793a: \u53ef\u4ee5\u4f7f\u7528\u62a4\u7f69", "", "\u4efb\u52a1\uff1a\u4e0a70\u5c42", "", "\u63d0\u793a: \u5929\u4f7f\u7684\u7fc5\u8180", 
        "\u53ef\u4ee5\u4f7f\u8df3\u8dc3\u529b\u91cf\u589e\u5f3a", "\u4efb\u52a1\uff1a\u4e0a30\u5c42", "", "\u63d0\u793a: \u5343\u4e07\u522b\u78b0\u70b8\u5f39\uff01", "", "\u4efb\u52a1\uff1a\u4e0a150\u5c42", "", "\u63d0\u793a: \u53ef\u4ee5\u4f7f\u7528\u62a4\u7f69", "", "\u4efb\u52a1\uff1a\u4e0a100\u5c42", "", "\u63d0\u793a: \u5c3d\u53ef\u80fd", 
        "\u591a\u5730\u83b7\u53d6\u62a4\u7f69", "\u4efb\u52a1\uff1a\u4e0a10\u5c42", "", "\u63d0\u793a: \u53ea\u4f7f\u7528", "\u8df3\u677f\u751f\u6210\u952e\u8fdb\u884c\u8df3\u8dc3", "\u4efb\u52a1\uff1a\u4e0a50\u5c42", "", "\u63d0\u793a: \u751f\u6210\u8df3\u677f", "\u7684\u65f6\u95f4\u5f88\u5173\u952e", 
        "\u4efb\u52a1\uff1a\u83b7\u53d620\u4e2a", "\u5f00\u5173\u6309\u94ae", "\u63d0\u793a: \u78b0\u5230\u91ce\u72fc", "\u4f1a\u6b7b\u4ea1", "\u4efb\u52a1\uff1a\u4e0a150\u5c42", "", "\u63d0\u793a: \u5c3d\u53ef\u80fd", "\u591a\u5730\u83b7\u53d6\u62a4\u7f69", 
        "\u4efb\u52a1\uff1a\u4e0a200\u5c42", "", "\u63d0\u793a: \u4ed4\u7ec6\u89c2\u5bdf", "\u5e76\u907f\u5f00\u6c34\u6ef4", "\u606d\u559c\u4f60\u5b8c\u6210\u4efb\u52a1!", "", "\u8fdb\u5165\u4e0b\u4e00\u5173!", "", "\u5b8c\u6210\u5956\u52b1\u4efb\u52a1.", "", "\u5956\u52b13\u4e2a\u62a4\u7f69", "", "\u5956\u52b1\u5931\u8d25", "", "\u5f88\u9057\u61be,\u4efb\u52a1\u5931\u8d25", "", 
        "\u6559\u7a0b", "", "* : \u4e0b\u4e00\u9875", "\u5de6\u8f6f\u952e\uff1a\u8df3\u8fc7."
    };
    public String ruleTitles[] = {
        "\u6e38\u620f\u89c4\u5219\u8bf4\u660e", "\u64cd\u4f5c\u8bf4\u660e", "\u597d\u7684\u9053\u5177\u8bf4\u660e", "\u574f\u7684\u9053\u5177\u8bf4\u660e"
    };
    /**
     * Maps the screen 6 page held in cursor to a ruleTitles entry. Pages 2 and 3 share title 2,
     * and pages 4 and 5 share title 3.
     */
    public final byte ruleTitleIndex[] = {
        0, 1, 2, 2, 3, 3
    };
    /**
     * The four rows of screen 6, page 0.
     */
    public String jumpHelpLines[] = {
        "\u6309\u786e\u5b9a\u952e\u62165\u5411\u4e0a\u8df3,", "\u8df3\u8d77\u7684\u9ad8\u5ea6\u7531\u5de6\u4e0b\u89d2\u7684", "\u80fd\u91cf\u69fd\u4e2d\u663e\u793a\u7684\u80fd\u91cf", "\u7684\u591a\u5c11\u6765\u51b3\u5b9a"
    };
    /**
     * Screen 6 item pages read entry 3 + page * 4 + item, so page 0 reads entries 3 to 5 and page
     * 1 reads 7 to 9.
     */
    public String itemHelpLines[] = {
        "\u6309\u786e\u5b9a\u952e\u62165\u5411\u4e0a\u8df3,", "\u8df3\u8d77\u7684\u9ad8\u5ea6\u7531\u5de6\u4e0b\u89d2\u7684", "\u80fd\u91cf\u69fd\u4e2d\u663e\u793a\u7684\u80fd\u91cf", "\u62a4\u7f69", "\u53cc\u500d\u8df3\u677f", "\u7fc5\u8180\uff1a\u98de\u884c2\u79d2", "\u53ef\u4ee5\u98de\u884c2\u79d2", "\u63a9\u76d6\u80fd\u91cf", "\u53cc\u500d\u5d29\u6e83", "\u6e05\u9664\u8150\u70c2\u8df3\u677f", 
        "\u6240\u6709\u8150\u70c2\u7684\u8df3\u677f"
    };
    /**
     * Page 1 of screen 6 builds each row from entry 1 + line, entry 0 and entry 5 + line, so row 0
     * joins entries 1, 0 and 5.
     */
    public String controlLabels[] = {
        ":", "\u5411\u4e0a\u8df3\u8dc3", "\u751f\u6210\u8df3\u677f", "\u8f6c\u6362\u65b9\u5411", "\u4f7f\u7528\u62a4\u7f69", "\u786e\u5b9a\u952e/5      ", "\u65b9\u5411\u952e\u4e0a/1/2/3", "\u65b9\u5411\u952e\u5de6/4/6  ", "\u65b9\u5411\u952e\u4e0b/7/8/9"
    };
    /**
     * Screen 9 text. Its length also sets that screen's row count in setLayout.
     */
    public String aboutLines[] = {
        "\u793a\u4f8b\u6e38\u620f\u5de5\u4f5c\u5ba4", "\u6f14\u793a\u5f00\u53d1\u56e2\u961f", "www.game-studio.example", "support@game-studio.example", "\u5ba2\u670d\u7535\u8bdd:", "000-00000000"
    };
    /**
     * Outline colours for drawButton, indexed by its inset 0 to 2.
     */
    public final int levelColors[] = {
        0xfc0000, 0xfe8900, 0xffed00
    };
    /**
     * Inset sequence for the boss highlight. currentTime % 500 / 100 steps through it once per 500
     * time units, so the square shrinks and grows back; time 1230 gives 230 / 100 = 2 and inset 2.
     */
    public final byte frameIndex[] = {
        0, 1, 2, 1, 0
    };
    /**
     * Icon offsets from the box origin for bosses 0 to 4. Three sit at y 31, spaced 36 and 34
     * pixels apart, and two sit at y 60 between them.
     */
    public final byte bossPositions[][] = {
        {
            15, 31
        }, {
            51, 31
        }, {
            85, 31
        }, {
            33, 60
        }, {
            69, 60
        }
    };
    /**
     * Next boss for cursorMoves[cursor][key] with keys 0 to 3; a move off the grid keeps the
     * cursor or redirects it. From boss 0, key 1 goes to boss 1 beside it and key 2 to boss 3
     * below, matching bossPositions.
     */
    public final byte cursorMoves[][] = {
        {
            0, 1, 3, 0
        }, {
            1, 2, 3, 0
        }, {
            2, 2, 4, 1
        }, {
            0, 4, 3, 0
        }, {
            1, 2, 4, 3
        }
    };
    // Each routine runs only while its value matches the same slot in Bootstrap.guards.
    public static int guard8 = 9344;
    public static int guard9 = 38066;
    public static int guard10 = 5604;
    public static int guard11 = 60268;
    public static int guard12 = 55572;
    public static int guard13 = 2238;

    /**
     * Only loads the two sheets; no layout exists until setScreen runs.
     */
    public GameMenu(GameLoop game) {
        this.game = game;
        popupPainter = new SpriteSheet(game, "popup");
        iconPainter = new SpriteSheet(game, "picon");
    }

    /**
     * Draws the given popup frame at the pen, so callers must place drawX and drawY first.
     */
    private void drawIcon(int frame) {
        if (guard9 != Bootstrap.guards[9]) {
            return;
        }
        popupPainter.drawOffset(frame, drawX, drawY);
    }

    /**
     * Places a box at (x, y) sized boxColumns by boxRows 8-pixel tiles. States 0-5 and 10 may
     * replace boxRows from the font height. States 6, 8 and 9 ignore all arguments, fit the width
     * to the text clamped to the screen, and centre the box themselves. Integer division truncates
     * every count.
     */
    private void setLayout(int x, int y, int boxColumns, int boxRows) {
        if (guard10 != Bootstrap.guards[10]) {
            return;
        }
        // For fontHeight 16 this gives 108 / 8 = 13 rows. The origin already came from placeTile
        // with the boxRows passed in, so the box is centred on that count, not on the one set
        // here.
        if (screenState == 0 || screenState == 2) {
            boxRows = (12 + 4 * GameCanvas.fontHeight + 24 + 8) / 8;
        }
        // fontHeight 16 gives 118 / 8 + 1 = 15 rows.
        if (screenState == 1) {
            boxRows = (54 + 4 * GameCanvas.fontHeight) / 8 + 1;
        }
        // fontHeight 16 gives 102 / 8 + 1 = 13 rows.
        if (screenState == 3) {
            boxRows = (4 * GameCanvas.fontHeight + 38) / 8 + 1;
        }
        if (screenState == 4) {
            boxRows = (24 + 5 * GameCanvas.fontHeight + 16) / 8;
            // Anchors the box to the bottom edge, overriding y. fontHeight 16 gives 15 rows and y
            // = screenHeight - 120.
            y = game.screenHeight - boxRows * 8;
        }
        // fontHeight 16 gives 146 / 8 = 18 rows.
        if (screenState == 5) {
            boxRows = (90 + 3 * GameCanvas.fontHeight + 8) / 8;
        }
        if (screenState == 6) {
            // With charWidth 12 this wants 160 / 8 = 20 columns. On a 176-pixel screen the limit
            // is 22, so 20 stay and originX becomes (176 - 160) / 2 = 8.
            int wantedColumns = (16 + 12 * GameCanvas.charWidth) / 8;
            int maxColumns = game.screenWidth / 8;
            int fitColumns = wantedColumns <= maxColumns ? wantedColumns : maxColumns;
            // fontHeight 16 gives 177 / 8 = 22 rows.
            int fitRows = (37 + 2 * GameCanvas.fontHeight + 96 + 12) / 8;
            columns = fitColumns;
            rows = fitRows;
            originX = (game.screenWidth - columns * 8) / 2;
            originY = (game.screenHeight - rows * 8) / 2;
            innerX = originX + 8;
            innerY = originY + 8;
            textX = originX + (columns << 2);
            return;
        }
        if (screenState == 8) {
            columns = (12 * GameCanvas.charWidth + 16) / 8;
            int maxColumns = game.screenWidth / 8;
            columns = columns > maxColumns ? maxColumns : columns;
            // fontHeight 16 gives 130 / 8 = 16 rows.
            rows = (60 + 4 * GameCanvas.fontHeight + 6) / 8;
            originX = (game.screenWidth - columns * 8) / 2;
            originY = (game.screenHeight - rows * 8) / 2;
            innerX = originX + 8;
            innerY = originY + 8;
            textX = originX + (columns << 2);
            return;
        }
        if (screenState == 9) {
            int wantedColumns = (16 + 10 * GameCanvas.charWidth) / 8;
            int maxColumns = game.screenWidth / 8;
            int fitColumns = wantedColumns <= maxColumns ? wantedColumns : maxColumns;
            // The six lines plus two leave room for the title and the back label; fontHeight 16
            // gives 144 / 8 + 2 = 20 rows.
            int aboutRows = ((aboutLines.length + 2) * GameCanvas.fontHeight + 16) / 8 + 2;
            columns = fitColumns;
            rows = aboutRows;
            originX = (game.screenWidth - columns * 8) / 2;
            originY = (game.screenHeight - rows * 8) / 2;
            innerX = originX + 8;
            innerY = originY + 8;
            textX = originX + (columns << 2);
            return;
        }
        if (screenState == 10) {
            // fontHeight 16 gives 98 / 8 = 12 rows.
            boxRows = (8 + 5 * GameCanvas.fontHeight + 2 + 8) / 8;
        }
        // Shared path for every state without its own return, taking x, y and boxColumns as
        // passed.
        originX = x;
        originY = y;
        innerX = originX + 8;
        innerY = originY + 8;
        columns = boxColumns;
        rows = boxRows;
        textX = originX + (columns << 2);
    }

    /**
     * Sizes a box of boxColumns by boxRows tiles and passes its pixel size (boxColumns * 8,
     * boxRows * 8) to the game's centring helpers to get the origin.
     */
    private void placeTile(int boxColumns, int boxRows) {
        if (guard11 != Bootstrap.guards[11]) {
            return;
        }
        // getCenterXOf and getCenterY take pixel sizes, hence the << 3; 14 columns become 112
        // pixels.
        setLayout(game.getCenterXOf(boxColumns << 3), game.getCenterY(boxRows << 3), boxColumns, boxRows);
    }

    /**
     * Draws the box from popup tiles. Frame 4 fills the inside, 1 and 7 form the top and bottom
     * edges, 3 and 5 the left and right, and 0, 2, 8 and 6 the corners. A 14 by 12 box gets 12 by
     * 10 fill tiles. With fewer than 2 rows or columns the loops draw nothing, but the corners are
     * still placed.
     */
    private void drawBorder() {
        if (guard8 != Bootstrap.guards[8]) {
            return;
        }
        // The counters, not drawY or drawX, bound each pass; the pens only advance by 8.
        int i = 0;
        for (drawY = innerY; i < rows - 2; drawY += 8) {
            int column = 0;
            for (drawX = innerX; column < columns - 2; drawX += 8) {
                drawIcon(4);
                column++;
            }
            i++;
        }
        drawX = innerX;
        // Shift binds looser than minus, so this is innerY + (rows - 2) * 8, the last tile row; 12
        // rows put it 80 below innerY, at originY + 88.
        int bottomY = innerY + (rows - 2 << 3);
        int col = 0;
        while (col < columns - 2) {
            drawY = originY;
            drawIcon(1);
            drawY = bottomY;
            drawIcon(7);
            col++;
            drawX += 8;
        }
        drawY = innerY;
        int rightX = innerX + (columns - 2 << 3);
        int row = 0;
        while (row < rows - 2) {
            drawX = originX;
            drawIcon(3);
            drawX = rightX;
            drawIcon(5);
            row++;
            drawY += 8;
        }
        // Each step changes one pen coordinate, visiting top-left, top-right, bottom-right, then
        // bottom-left.
        drawY = originY;
        int cornerX = originX + (columns - 1 << 3);
        int cornerY = originY + (rows - 1 << 3);
        drawX = originX;
        drawIcon(0);
        drawX = cornerX;
        drawIcon(2);
        drawY = cornerY;
        drawIcon(8);
        drawX = originX;
        drawIcon(6);
    }

    /**
     * Switches to a screen and resets it: writes screenState, lays out the box, clears closed,
     * confirmed, the held flags and cursor, then runs the per-screen setup.
     */
    public final void setScreen(int screen) {
        if (guard12 != Bootstrap.guards[12]) {
            return;
        }
        // Written before placeTile because setLayout branches on screenState.
        screenState = (byte) screen;
        if (screen == 1) {
            if (started) {
                return;
            }
            started = true;
        }
        // Screens 0 to 2 start from 14 by 12 tiles, and screens 3 and 5 to 8 from 15 by 16.
        // Screens 4, 9 and 10 are placed in the switch below, and setLayout itself resizes 6, 8
        // and 9.
        if (screen < 3) {
            placeTile(14, 12);
        } else if (screen != 4 && screen != 9 && screen != 10) {
            placeTile(15, 16);
        }
        closed = confirmed = false;
        softKeyState[2] = softKeyState[1] = softKeyState[0] = 0;
        cursor = 0;
        switch (screen) {
            case 1:
                victory = false;
                // Slot 15 of the record holds the stored best. A higher score is written and saved
                // at once, and victory switches the result text.
                if (game.saveStore.best > GameLoop.readInt(game.saveStore.record, 15)) {
                    GameLoop.writeInt(game.saveStore.record, 15, game.saveStore.best);
                    game.saveStore.save();
                    victory = true;
                }
                break;
            case 2:
                // Screen 2 starts on option 1.
                cursor = 1;
                break;
            case 4:
                // State 4 in setLayout replaces both the 14 rows and this y, anchoring the box to
                // the bottom; only x 0 and the 14 columns are kept.
                setLayout(0, game.screenHeight - 112, 14, 14);
                break;
            case 9:
                // This centres on 16 by 16, but state 9 in setLayout discards those numbers and
                // fits and centres its own box.
                placeTile(16, 16);
                break;
            case 10:
                // The origin is centred for 18 rows, while setLayout takes the rows from the font
                // instead, 12 at fontHeight 16.
                placeTile(15, 18);
                break;
        }
    }

    /**
     * Draws the two choice icons at lineY and the blinking pointer under the chosen one; cursor 0
     * puts it at originX + 38 and cursor 1 at originX + 83.
     */
    private void drawFooter() {
        if (guard8 != Bootstrap.guards[8]) {
            return;
        }
        iconPainter.drawOffset(2, originX + 20, lineY);
        iconPainter.drawOffset(3, originX + 65, lineY);
        // The cast applies to the remainder before dividing, giving frame 0 for times 0 to 299 and
        // frame 1 for 300 to 599 of each 600.
        iconPainter.drawOffset((int) (game.currentTime % 600L) / 300, originX + 38 + cursor * 45, lineY + 3);
    }

    /**
     * Square 27 pixels wide at (x, y), inset pixels in on each side. For example, inset 2 fills
     * 23x23 from (x + 2, y + 2). inset also indexes levelColors, so it must be 0..2.
     */
    private void drawButton(int x, int y, int inset) {
        if (guard11 != Bootstrap.guards[11]) {
            return;
        }
        // The fill uses colour 0 over the whole inset square before both outlines are drawn on it;
        // inset 1 covers 25 by 25 from (x + 1, y + 1).
        game.fillRect(x + inset, y + inset, 27 - inset * 2, 27 - inset * 2, 0);
        game.drawRectOffset(x + inset + 2, y + inset + 2, 23 - inset * 2, 23 - inset * 2);
        // The outline one pixel inside the fill edge takes the colour picked by inset.
        game.graphics.setColor(levelColors[inset]);
        game.drawRectOffset(x + inset + 1, y + inset + 1, 25 - inset * 2, 25 - inset * 2);
    }

    /**
     * Draws screen 7's body below the title and leaves lineY where the hint lines end.
     */
    private void drawHelpText() {
        if (guard11 != Bootstrap.guards[11]) {
            return;
        }
        // Starting from lineY L, hints 0, 1 and 2 are drawn at L + 20, L + 61 and L + 87, and the
        // loop leaves lineY at L + 113.
        lineY += 20;
        int i = 0;
        while (i < 3) {
            game.drawStringCenter(textX, lineY, 0, powerupHints[i]);
            System.out.println(new StringBuffer().append("wap[i]=").append(powerupHints[i]).toString());
            if (i == 0) {
                lineY += 15;
            }
            i++;
            lineY += 26;
        }
        // Steps back to L + 68 for the paired entries 3 and 4, then the later += 45 returns lineY
        // to L + 113.
        lineY -= 45;
        game.drawStringRight(originX + (columns << 2) - 2, lineY, 0, powerupHints[3]);
        game.drawTextColor(powerupHints[4], originX + (columns << 2) + 2, lineY, game.colorPalette[5]);
        lineY += 45;
        if (screenState != 10) {
            // Frame 9 while key 5 is up, 10 while it is held.
            popupPainter.drawOffset(9 + softKeyState[2], textX - 25, originY + 107);
        }
    }

    /**
     * Draws the border first and the contents over it, so each case places text and icons relative
     * to the box fields that setLayout filled.
     */
    public final void drawScreen() {
        if (guard9 != Bootstrap.guards[9]) {
            return;
        }
        drawBorder();
        switch (screenState) {
            case 0:
                lineY = originY + 12;
                game.drawOutlinedCenter("\u6e38\u620f\u7ed3\u675f", textX, lineY, 9, 7);
                lineY += 2 * GameCanvas.fontHeight;
                game.drawStringCenter(textX, lineY, game.colorPalette[6], "\u91cd\u65b0\u6e38\u620f\uff1f");
                lineY += 2 * GameCanvas.fontHeight;
                drawFooter();
                break;
            case 1:
                lineY = originY + 10;
                // On the score row, the best score is drawn in the menu scene's slot style 0 just
                // left of icon 4.
                iconPainter.drawOffset(4, originX + 80, lineY);
                game.menuScene.drawSlot(0, originX + 71, lineY + 1, game.saveStore.best);
                lineY += GameCanvas.fontHeight;
                if (victory) {
                    // 16711680 is 0xFF0000; the other branch uses colour 0.
                    game.drawStringCenter(textX, lineY, 16711680, "\u606d\u559c\u4f60!");
                    lineY += GameCanvas.fontHeight + 4;
                    game.drawStringCenter(textX, lineY, 16711680, "\u83b7\u5f97\u6700\u9ad8\u5206");
                } else {
                    game.drawStringCenter(textX, lineY, 0, "\u8f9b\u82e6\u4e86~");
                    lineY += GameCanvas.fontHeight + 4;
                    game.drawStringCenter(textX, lineY, 0, "\u7ee7\u7eed\u52aa\u529b\u5427");
                }
                lineY += GameCanvas.fontHeight + 6;
                game.drawStringCenter(textX, lineY, game.colorPalette[6], "\u91cd\u65b0\u6e38\u620f");
                // The footer is placed 32 pixels above the box bottom, not below the text; 15 rows
                // put it at originY + 88.
                lineY = originY + (rows << 3) - 32;
                drawFooter();
                break;
            case 2:
                lineY = originY + 12;
                game.drawOutlinedCenter("\u521d\u59cb\u5316\u6e38\u620f", textX, lineY, 9, 7);
                lineY += 2 * GameCanvas.fontHeight;
                game.drawStringCenter(textX, lineY, 0, "\u662f\u5426\u521d\u59cb\u5316");
                lineY += 2 * GameCanvas.fontHeight;
                drawFooter();
                break;
            case 3:
                lineY = originY + 8;
                game.drawStringCenter(textX, lineY, game.colorPalette[6], "\u73af\u5883\u8bbe\u7f6e");
                lineY += GameCanvas.fontHeight + 8;
                // Only cursor 0 and 2 occur on this screen, so either the sound label or the speed
                // label is outlined.
                if (cursor == 0) {
                    game.drawOutlinedRight(" \u58f0\u97f3\uff1a", textX + 5, lineY, 2, 3);
                } else {
                    game.drawStringRight(textX + 5, lineY, 0, " \u58f0\u97f3\uff1a");
                }
                // Value 0 is the sound setting, 0 or 1 after onKey, which shows icon 5 or 6.
                iconPainter.drawOffset(5 + game.saveStore.getValue(0), textX + 10, lineY + 3);
                lineY += GameCanvas.fontHeight + 1;
                if (cursor == 2) {
                    game.drawOutlinedCenter("\u901f\u5ea6", textX, lineY, 2, 3);
                } else {
                    game.drawStringCenter(textX, lineY, 0, "\u901f\u5ea6");
                }
                lineY += GameCanvas.fontHeight + 3;
                listX = originX + 30;
                // Speed value 2 holds 0..4 and is shown as 1..5. The current value uses slot
                // style 2, shifted 3 left and 1 down.
                for (int speed = 0; speed < 5; speed++) {
                    if (game.saveStore.getValue(2) == speed) {
                        game.menuScene.drawSlot(2, listX - 3, lineY + 1, speed + 1);
                    } else {
                        game.menuScene.drawSlot(1, listX, lineY, speed + 1);
                    }
                    listX += 12;
                }
                game.drawStringCenter(textX, originY + (rows << 3) - GameCanvas.fontHeight - 8, game.colorPalette[6], "\u5de6\u8f6f\u952e\u8fd4\u56de");
                break;
            case 4:
                lineY = originY + 12;
                listX = originX + 10;
                for (int item = 0; item < 5; item++) {
                    if (cursor == item) {
                        game.drawOutlinedLeft(mainMenuItems[item], listX, lineY, 2, 3);
                    } else {
                        game.drawTextColor(mainMenuItems[item], listX, lineY, 0);
                    }
                    lineY += GameCanvas.fontHeight + 4;
                }
                // The icon sits on menu row 2, 3 pixels below its text line.
                iconPainter.drawOffset(5 + game.saveStore.getValue(0), originX + 70, originY + 15 + 2 * (GameCanvas.fontHeight + 4));
                listX = originX + 50;
                for (int speed = 0; speed < 5; speed++) {
                    if (game.saveStore.getValue(2) == speed) {
                        // The selected speed slot uses style 2 and is drawn 2 pixels higher than
                        // the others; all of them sit on the row of menu item 1.
                        game.menuScene.drawSlot(2, listX, originY + 12 + GameCanvas.fontHeight + 4, speed + 1);
                    } else {
                        game.menuScene.drawSlot(1, listX, originY + 12 + GameCanvas.fontHeight + 6, speed + 1);
                    }
                    listX += 10;
                }
                // Places the blinking pointer four characters right of where the item text starts,
                // on the cursor's row.
                iconPainter.drawOffset((int) (game.currentTime % 600L) / 300, originX + 10 + 4 * GameCanvas.charWidth, originY + 12 + (GameCanvas.fontHeight + 4) * cursor);
                break;
            case 5:
                lineY = originY + 12;
                game.drawStringCenter(textX, lineY - 3, game.colorPalette[6], "boss\u6a21\u5f0f");
                for (int boss = 0; boss < 5; boss++) {
                    listX = originX + bossPositions[boss][0];
                    lineY = originY + bossPositions[boss][1];
                    // Value 9 + boss is 1 when that boss is unlocked. Locked ones show icon 9.
                    if (game.saveStore.getValue(9 + boss) == 1) {
                        iconPainter.drawOffset(10 + boss, listX, lineY);
                    } else {
                        iconPainter.drawOffset(9, listX, lineY);
                    }
                }
                // The highlight square starts 4 pixels left of and 3 above the selected boss icon,
                // its inset pulsing through frameIndex.
                drawButton(originX + bossPositions[cursor][0] - 4, originY + bossPositions[cursor][1] - 3, frameIndex[(int) (game.currentTime % 500L / 100L)]);
                lineY = originY + 90;
                if (game.saveStore.getValue(9 + cursor) == 1) {
                    // Drawing tests value == 1, while onKey accepts any value above 0.
                    game.drawOutlinedCenter(bossNames[cursor + 1], textX, lineY, 0, 8);
                } else {
                    game.drawOutlinedCenter(new StringBuffer().append(bossNames[0]).append("boss").toString(), textX, lineY, 0, 8);
                }
                game.drawStringCenter(textX, originY + (rows << 3) - GameCanvas.fontHeight - 8, game.colorPalette[6], "\u5de6\u8f6f\u952e\u8fd4\u56de");
                break;
            case 6:
                lineY = originY + 12;
                // Only pages 0, 1, 2 and 4 can be reached through onKey.
                game.drawStringCenter(textX, lineY, game.colorPalette[6], ruleTitles[ruleTitleIndex[cursor]]);
                lineY += 25;
                // Writes a shared animation frame, 0 to 3, into the save store's effects,
                // advancing every 250 time units.
                game.saveStore.effects.frame = (int) (game.currentTime % 1000L / 250L);
                if (cursor < 2) {
                    if (cursor == 0) {
                        for (int line = 0; line < 4; line++) {
                            game.drawStringCenter(textX, lineY, 0, jumpHelpLines[line]);
                            lineY += GameCanvas.fontHeight + 4;
                        }
                    } else {
                        for (int line = 0; line < 4; line++) {
                            game.drawStringCenter(textX, lineY, 0, new StringBuffer().append(controlLabels[1 + line]).append(controlLabels[0]).append(controlLabels[5 + line]).toString());
                            lineY += GameCanvas.fontHeight + 4;
                        }
                    }
                } else {
                    listX = originX + 10;
                    // On the item pages, cursor 2 gives page 0 and cursor 4 gives page 1.
                    int page = (cursor - 2) / 2;
                    int column = 0;
                    for (int item = 0; item < 3; item++) {
                        int textWidth = 6 * GameCanvas.charWidth;
                        // Centres a six-character label with a 26-pixel icon slot to its left; a
                        // 20-column box with charWidth 12 gives (160 - 72) / 2 - 26 = 18.
                        int iconX = ((columns << 3) - textWidth) / 2 - 26;
                        // The frame index is (3 * page + item) * 4 + frame, since << binds after
                        // +. Each item owns four animation frames, so page 1, item 2 uses frames
                        // 20 to 23.
                        game.saveStore.effects.guideSheet.drawOffset((3 * page + item << 2) + game.saveStore.effects.frame, originX + iconX, lineY);
                        game.drawTextColor(itemHelpLines[3 + (page << 2) + item], originX + iconX + 26, lineY + 5, 0);
                        lineY += 32;
                    }
                }
                // Outline styles are 0 and 1 normally, and 2 and 3 while the matching held flag is
                // 1.
                game.drawOutlinedLeft("<-\u4e0a\u9875", originX + 8, originY + (rows << 3) - GameCanvas.fontHeight - 10, softKeyState[0] * 2, softKeyState[0] * 2 + 1);
                game.drawOutlinedRight("\u4e0b\u9875->", originX + (columns << 3) - 8, originY + (rows << 3) - GameCanvas.fontHeight - 10, softKeyState[1] * 2, softKeyState[1] * 2 + 1);
                game.drawStringCenter(textX, originY + (rows << 3) - GameCanvas.fontHeight - 8, game.colorPalette[6], "\u5de6\u8f6f\u952e\u8fd4\u56de");
                break;
            case 7:
                lineY = originY + 8;
                game.drawStringCenter(textX, lineY, game.colorPalette[6], helpItems[cursor]);
                drawHelpText();
                break;
            case 8:
                lineY = originY + 30;
                for (int line = 0; line < 4; line++) {
                    // Shows the four-line group at 4 * cursor, one line every fontHeight + 5
                    // pixels, starting 30 below the top.
                    game.drawOutlinedCenter(taskTexts[4 * cursor + line], textX, lineY, 2, 3);
                    lineY += GameCanvas.fontHeight + 5;
                }
                break;
            case 9:
                lineY = originY + 8;
                game.drawStringCenter(textX, lineY, game.colorPalette[6], "\u5173\u4e8e\u6e38\u620f");
                lineY += GameCanvas.fontHeight + 4;
                for (int line = 0; line < aboutLines.length; line++) {
                    // The 4 * cursor offset leaves indices 0 to 5 when cursor is 0, as setScreen
                    // leaves it.
                    game.drawStringCenter(textX, lineY, 0, aboutLines[4 * cursor + line]);
                    lineY += GameCanvas.fontHeight + 3;
                }
                game.drawStringCenter(textX, originY + (rows << 3) - GameCanvas.fontHeight - 8, game.colorPalette[6], "\u5de6\u8f6f\u952e\u8fd4\u56de");
                break;
            case 10:
                // Case 0 has no break, so after the score it continues into default and draws the
                // back label at the advanced lineY. Any other cursor draws only the label, at the
                // lineY left from before.
                switch (cursor) {
                    case 0:
                        lineY = innerY + GameCanvas.fontHeight - 10;
                        game.drawStringCenter(textX, lineY, game.colorPalette[6], "\u6700\u9ad8\u5206");
                        lineY += GameCanvas.fontHeight + 5;
                        game.drawStringCenter(textX, lineY, game.colorPalette[5], new StringBuffer().append(GameLoop.readInt(game.saveStore.record, 15)).append("\u5206").toString());
                        lineY += 2 * GameCanvas.fontHeight;
                    default:
                        game.drawStringCenter(textX, lineY, game.colorPalette[6], "\u5de6\u8f6f\u952e\u8fd4\u56de");
                        break;
                }
                break;
        }
    }

    /**
     * Handles one key event for the current screen. A press only records held flags; a release
     * does the screen's action, which may change settings, cursor, closed or confirmed, or switch
     * screens.
     */
    public final void onKey(int type, int key) {
        if (guard9 != Bootstrap.guards[9]) {
            return;
        }
        // Type 1 is a press and only sets held flags. Every action runs on release.
        if (type == 1) {
            if (key == 0) {
                softKeyState[1] = 1;
            }
            if (key == 2) {
                softKeyState[0] = 1;
            }
            if (key == 5) {
                softKeyState[2] = 1;
            }
            // Screen 6 also lights its previous and next labels for keys 3 and 1.
            if (screenState == 6) {
                if (key == 3) {
                    softKeyState[0] = 1;
                }
                if (key == 1) {
                    softKeyState[1] = 1;
                }
            }
        } else {
            if (key == 0) {
                softKeyState[1] = 0;
            }
            if (key == 2) {
                softKeyState[0] = 0;
            }
            if (key == 5) {
                softKeyState[2] = 0;
            }
            // Keys 0 to 3 each call setBgm(7, false) on release, before the screen handles them.
            if (key < 4) {
                game.setBgm(7, false);
            }
            if (screenState == 6) {
                if (key == 3) {
                    softKeyState[0] = 0;
                }
                if (key == 1) {
                    softKeyState[1] = 0;
                }
            }
            switch (screenState) {
                case 0:
                case 1:
                case 2:
                    // Key 1 picks option 1 and key 3 option 0. Keys 4 and 5 set closed.
                    if (key == 1) {
                        cursor = 1;
                    }
                    if (key == 3) {
                        cursor = 0;
                    }
                    if (key == 4 || key == 5) {
                        closed = true;
                        // Closing screen 1 clears started, so the next setScreen(1) runs in full.
                        if (screenState == 1) {
                            started = false;
                        }
                    }
                    // Key 100 swaps this popup for screen 10, resetting all of its state.
                    if (key == 100) {
                        setScreen(10);
                    }
                    break;
                case 3:
                    // Keys 0 and 2 both swap cursor between rows 0 and 2.
                    if (key == 0) {
                        cursor = 2 - cursor;
                    }
                    if (key == 2) {
                        cursor = 2 - cursor;
                    }
                    if (cursor == 2) {
                        if (key == 1) {
                            // Speed cycles through 0 to 4, so 4 + 1 wraps to 0. Adding 5 before
                            // subtracting turns 0 - 1 into 4, because Java % keeps the sign of a
                            // negative operand.
                            game.saveStore.setValue(2, (game.saveStore.getValue(2) + 1) % 5);
                        }
                        if (key == 3) {
                            game.saveStore.setValue(2, (5 + game.saveStore.getValue(2) - 1) % 5);
                        }
                    } else if (key == 1 || key == 3 || key == 4) {
                        if (key == 4) {
                            game.setBgm(7, false);
                        }
                        // On row 0, keys 1, 3 and 4 toggle value 0 between 0 and 1.
                        game.saveStore.setValue(cursor, (game.saveStore.getValue(cursor) + 1) % 2);
                    }
                    // Key 5 saves and sets closed. Any other key only applies the current options.
                    if (key == 5) {
                        game.saveStore.save();
                        closed = true;
                    } else {
                        game.saveStore.apply();
                    }
                    break;
                case 4:
                    // Keys 0 and 2 move through rows 0 to 4, wrapping at both ends.
                    if (key == 0 && --cursor < 0) {
                        cursor = 4;
                    }
                    if (key == 2 && ++cursor > 4) {
                        cursor = 0;
                    }
                    if (cursor == 1) {
                        if (key == 1) {
                            game.saveStore.setValue(2, (game.saveStore.getValue(2) + 1) % 5);
                        }
                        if (key == 3) {
                            game.saveStore.setValue(2, (5 + game.saveStore.getValue(2) - 1) % 5);
                        }
                    }
                    if (cursor == 2) {
                        if (key == 1 || key == 3 || key == 4) {
                            if (key == 4) {
                                game.setBgm(7, false);
                            }
                            // cursor - 2 is value 0, the sound, toggled between 0 and 1.
                            game.saveStore.setValue(cursor - 2, (game.saveStore.getValue(cursor - 2) + 1) % 2);
                        }
                    }
                    if (key == 4) {
                        if (cursor == 0 || cursor == 4) {
                            // Accept on the first or last item is treated as key 5, so it saves
                            // and sets closed.
                            key = 5;
                        }
                        // Row 3 opens screen 6 in place of this menu.
                        if (cursor == 3) {
                            game.setBgm(8, false);
                            // setScreen clears closed and cursor. Since key is still 4 rather than
                            // 5, the options below are only applied, not saved.
                            setScreen(6);
                        }
                    }
                    if (key == 5) {
                        game.saveStore.save();
                        closed = true;
                    } else {
                        game.saveStore.apply();
                    }
                    break;
                case 5:
                    if (key < 4) {
                        // Keys 0 to 3 follow cursorMoves; cursor stays in 0 to 4, the table's row
                        // range.
                        cursor = cursorMoves[cursor][key];
                    }
                    if (key == 4) {
                        // On a locked boss, value 0, setBgm(8, false) is still called but
                        // confirmed and closed stay false.
                        if (game.saveStore.getValue(9 + cursor) > 0) {
                            confirmed = true;
                            closed = true;
                        }
                        game.setBgm(8, false);
                    }
                    if (key == 5) {
                        closed = true;
                    }
                    break;
                case 6:
                    // Key 1 steps 0, 1, 2, 4 and then back to 0, skipping 3; key 3 runs the same
                    // cycle backwards.
                    if (key == 1) {
                        if (cursor < 4) {
                            cursor++;
                            if (cursor == 3) {
                                cursor++;
                            }
                        } else {
                            cursor = 0;
                        }
                    }
                    if (key == 3) {
                        if (cursor > 0) {
                            cursor--;
                            if (cursor == 3) {
                                cursor--;
                            }
                        } else {
                            cursor = 4;
                        }
                    }
                    if (key == 5) {
                        closed = true;
                    }
                    break;
                case 7:
                case 9:
                    if (key == 5) {
                        closed = true;
                    }
                    // Only screen 7 accepts key 4; screen 9 ends on key 5 alone.
                    if (screenState == 7 && key == 4) {
                        confirmed = true;
                        closed = true;
                    }
                    break;
                case 8:
                    // skipBack swallows one release. Any other release sets closed.
                    if (game.saveStore.skipBack) {
                        game.saveStore.skipBack = false;
                    } else {
                        closed = true;
                    }
                    break;
                case 10:
                    // Only cursor 0 handles keys, and only key 5 closes; setScreen(10) always
                    // leaves cursor at 0.
                    switch (cursor) {
                        case 0:
                            if (key == 5) {
                                closed = true;
                            }
                    }
                    break;
            }
            // Whenever a release sets closed, setBgm(8, false) follows.
            if (closed) {
                // closed stays true until the next setScreen, so every later release also makes
                // this call.
                game.setBgm(8, false);
            }
        }
    }
}
