/**
 * Items on the board and the sparks of a flight. Items stand on new rows (types from
 * DifficultySet.itemKinds), move with the board and act when the runner touches them. guideSheet
 * holds four frames an item, shown in play and on the rules pages.
 */
public final class Effects {
    public GameLoop game;
    public Player player;
    public SpriteSheet guideSheet;
    public int frame;
    /**
     * Parallel arrays over five item slots: itemShown marks a slot in use, and itemTypes and
     * itemPositions hold that slot's type and top-left x, y.
     */
    public boolean[] itemShown = new boolean[5];
    public byte[] itemTypes = new byte[5];
    public int[][] itemPositions = new int[5][2];
    // x, y and remaining life per spark; life 0 marks a free slot.
    public int[][] sparks = new int[12][3];

    public Effects(GameLoop game, Player player) {
        this.game = game;
        this.player = player;
        this.guideSheet = new SpriteSheet(game, "item");
    }

    /**
     * Player.startSet calls this, so each new set starts with no items and no sparks.
     */
    public final void clear() {
        for (int i = 0; i < 5; ++i) {
            this.itemShown[i] = false;
        }
        for (int i = 0; i < 12; ++i) {
            this.sparks[i][2] = 0;
        }
    }

    /**
     * Takes the first free slot; with all five in use, the item is dropped. The x centres a
     * 24-pixel item in the lane's cell: a cellWidth of 40 gives an offset of (40 - 24) >> 1 = 8.
     */
    public final void spawn(byte lane, int y) {
        for (int i = 0; i < 5; ++i) {
            if (!this.itemShown[i]) {
                this.itemShown[i] = true;
                this.itemTypes[i] = this.game.difficulty.itemKinds[this.game.nextRandom(20)];
                this.itemPositions[i][0] = this.player.track.columnX(lane) + (this.player.track.cellWidth - 24 >> 1);
                this.itemPositions[i][1] = y;
                return;
            }
        }
    }

    /**
     * Moves every slot, including free ones, so it needs no shown check; an item whose top passes
     * hud.baseY is freed.
     */
    public final void scroll(int dy) {
        for (int i = 0; i < 5; ++i) {
            this.itemPositions[i][1] += dy;
            if (this.itemPositions[i][1] > this.player.hud.baseY) {
                this.itemShown[i] = false;
            }
        }
    }

    /**
     * When all twelve slots are live, the spark is skipped. Its life is 6 + kind updates, so kind
     * 2 lasts 8.
     */
    public final void emit(int x, int y, int kind) {
        for (int i = 0; i < 12; ++i) {
            if (this.sparks[i][2] <= 0) {
                this.sparks[i][0] = x - 8 + this.game.nextRandom(16);
                this.sparks[i][1] = y - this.game.nextRandom(8);
                this.sparks[i][2] = 6 + kind;
                return;
            }
        }
    }

    public final void update() {
        for (int i = 0; i < 5; ++i) {
            // The hit box is 24 by 24 pixels. The slot is freed before useItem runs, so an item
            // acts only once.
            if (this.itemShown[i] && this.player.hero.hitTest(this.itemPositions[i][0], this.itemPositions[i][1], this.itemPositions[i][0] + 23, this.itemPositions[i][1] + 23)) {
                this.itemShown[i] = false;
                this.player.useItem(this.itemTypes[i]);
            }
        }
        for (int i = 0; i < 12; ++i) {
            if (this.sparks[i][2] > 0) {
                --this.sparks[i][2];
                this.sparks[i][1] += 3;
            }
        }
    }

    public final void draw() {
        // Steps through 0 to 3 every 250 ms, so (type << 2) + frame cycles an item's four frames
        // once a second.
        this.frame = (int) (this.game.currentTime % 1000L / 250L);
        for (int i = 0; i < 5; ++i) {
            if (this.itemShown[i]) {
                this.guideSheet.drawOffset((this.itemTypes[i] << 2) + this.frame, this.itemPositions[i][0], this.itemPositions[i][1]);
            }
        }
        for (int i = 0; i < 12; ++i) {
            if (this.sparks[i][2] > 0) {
                this.game.fillRect(this.sparks[i][0], this.sparks[i][1], 3, 3, 16776960);
            }
        }
    }
}
