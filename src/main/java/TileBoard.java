/*
 * Keeps a ring of ten rows of five cells that scrolls down the screen, with cellStates and
 * cellTimers indexed as row * 5 + lane. currentRow is the lowest row, drawn at hud.baseY +
 * scrollOffset, and nextRow steps one row up, rowHeight higher. scroll moves the board, and each
 * time scrollOffset passes rowHeight, generateRow refills the bottom row, which becomes the new
 * top row. tryLand picks activeRow, and tryPlace, isClear, cellKind and tapCell then act on that
 * row. render draws the cells and ten effect slots, and it also ages timed cells. setLevel must
 * run before render, because it loads tileImages and blockSprites.
 */
import javax.microedition.lcdui.Image;

public final class TileBoard {
	// Every method does nothing unless these match the bootstrap key table.
	public static int integrityKeyA = 19476;
	public GameLoop game;
	public Player player;
	/**
	 * Ten rows by five lanes. A value of 0 is empty; values above 0 are drawn with
	 * tileImages[state - 1], and state 3 blinks.
	 */
	public byte[] cellStates = new byte[50];
	public byte[] cellTimers = new byte[50];
	public Image[] tileImages;
	public int levelIndex;
	public int rowCount;
	public byte currentRow;
	public byte activeRow;
	public int topLimit;
	public int scrollOffset;
	public byte cellWidth;
	public byte startOffset;
	public byte rowHeight;
	public byte xOffset;
	public byte laneCount;
	/**
	 * Indexed by screenSizeClass: entries 0 to 2 give cellWidth, 3 to 5 give startOffset and 6 to
	 * 8 give rowHeight. For example, class 1 gives 35, 7 and 40.
	 */
	public byte[] offsetTable = { 48, 35, 32, 10, 7, 7, 45, 40, 30, 0, 0, 10 };
	public int moveCount;
	public int floorReached;
	public int totalScroll;
	/**
	 * Start times of the five block animations in slots 5 to 9, so laneTimes[i] belongs to slot 5
	 * + i.
	 */
	public long[] laneTimes = new long[5];
	public long lastUpdate;
	public boolean[] activeFlags = new boolean[10];
	/**
	 * Slots 0 to 4 hold falling pieces, and slots 5 to 9 hold block animations. Each entry is an
	 * x, y pair.
	 */
	public short[][] positions = new short[10][2];
	public SpriteSheet blockSprites;
	public byte[][] narrowPatterns = {
      {2, 0, 0, 0, 0},
      {2, 3, 0, 0, 0},
      {0, 3, 2, 0, 0},
      {0, 0, 2, 3, 0},
      {0, 0, 0, 2, 0},
      {0, 0, 3, 2, 0},
      {0, 2, 3, 0, 0},
      {3, 2, 0, 0, 0},
      {2, 0, 0, 0, 0},
      {0, 2, 0, 0, 0},
      {0, 0, 2, 0, 0},
      {0, 0, 0, 2, 0}
   };
	public byte[][] lanePatternIndex = {
      {0, 1, 2, 3, 3, 2, 1},
      {4, 5, 6, 7, 7, 6, 5},
      {8, 9, 10, 11, 10, 9},
      {11, 10, 9, 8, 9, 10}
   };
	public byte[][] widePatterns = {
      {2, 0, 0, 0, 0},
      {2, 3, 0, 0, 0},
      {0, 3, 2, 0, 0},
      {0, 0, 2, 3, 0},
      {0, 0, 0, 3, 2},
      {0, 0, 0, 0, 2},
      {0, 0, 0, 3, 2},
      {0, 0, 2, 3, 0},
      {0, 3, 2, 0, 0},
      {2, 3, 0, 0, 0},
      {2, 0, 0, 0, 0},
      {0, 2, 0, 0, 0},
      {0, 0, 2, 0, 0},
      {0, 0, 0, 2, 0},
      {0, 0, 0, 0, 2}
   };
	public byte[][] widePatternIndex = {
      {0, 1, 2, 3, 4, 4, 3, 2, 1},
      {5, 6, 7, 8, 9, 9, 8, 7, 6},
      {10, 11, 12, 13, 14, 13, 12, 11},
      {14, 13, 12, 11, 10, 11, 12, 13}
   };
	public static int integrityKeyB = 22268;

	private static byte nextRow(int row) {
		if (integrityKeyA != Bootstrap.keyTable[18]) {
			return 0;
		}
		// The ring wraps, so row 9 is followed by row 0.
		return (byte) ((row + 1) % 10);
	}

	public TileBoard(GameLoop game, Player player) {
		this.game = game;
		this.player = player;
		this.cellWidth = this.offsetTable[this.game.screenSizeClass];
		this.startOffset = this.offsetTable[3 + this.game.screenSizeClass];
		this.rowHeight = this.offsetTable[this.game.screenSizeClass + 6];
		this.xOffset = 0;
		this.laneCount = 5;
		if (this.game.screenSizeClass == 2) {
			// The narrow class keeps four lanes, but rows still store five cells.
			this.laneCount = 4;
		}
		if (this.game.screenWidth == 120) {
			this.xOffset = -4;
		}
		// 100 matches no level, so the first setLevel always loads tiles.
		this.levelIndex = 100;
		this.blockSprites = null;
	}

	public final void reset() {
		if (integrityKeyB != Bootstrap.keyTable[19]) {
			return;
		}
		this.rowCount = 0;
		this.scrollOffset = 0;
		for (int i = 0; i < 10; i++) {
			if (i < 5) {
				this.laneTimes[i] = 0;
			}
			this.activeFlags[i] = false;
		}
		this.currentRow = 0;
		this.activeRow = 0;
		// In these difficulty modes the cells and topLimit are left as they were, and the board is
		// not rebuilt.
		if (this.game.difficulty.getCount(0) != 0) return;
		if (this.game.difficulty.getCount(2) == 2) return;
		if (this.game.difficulty.getCount(2) == 3) return;
		this.topLimit = -this.startOffset;
		this.initBoard();
	}

	public final void setLevel(int levelIdx) {
		if (integrityKeyB != Bootstrap.keyTable[19]) {
			return;
		}
		this.reset();
		this.totalScroll = 0;
		this.floorReached = 0;
		this.moveCount = 0;
		// Counters are reset on every call. Images reload only when the level changes. For
		// example, level 2 loads "game/tiles/9" to "game/tiles/12".
		if (this.levelIndex == levelIdx) return;
		this.tileImages = null;
		System.gc();
		this.levelIndex = levelIdx;
		this.loadTiles(levelIdx);
	}

	private void activateSlot(int set, int x, int y) {
		if (integrityKeyA != Bootstrap.keyTable[18]) {
			return;
		}
		// Takes the first free slot of the set. If all five slots are busy, the request is
		// dropped.
		int idx = set * 5;
		for (int i = 0; i < 5; i++) {
			if (!this.activeFlags[idx]) {
				this.positions[idx][0] = (short) x;
				this.positions[idx][1] = (short) y;
				this.activeFlags[idx] = true;
				if (idx > 4) {
					this.laneTimes[i] = this.game.currentTime;
				}
				return;
			}
			++idx;
		}
	}

	public final void unload() {
		if (integrityKeyB != Bootstrap.keyTable[19]) {
			return;
		}
		this.levelIndex = 100;
		this.tileImages = null;
		this.blockSprites.release();
		this.blockSprites = null;
		System.gc();
	}

	private void loadTiles(int levelIdx) {
		if (integrityKeyB != Bootstrap.keyTable[19]) {
			return;
		}
		this.tileImages = new Image[4];
		for (int i = 0; i < 4; i++) {
			this.game.loadImage("game/tiles/" + (levelIdx * 4 + i + 1), this.tileImages, i);
		}
		if (this.blockSprites == null) {
			this.blockSprites = new SpriteSheet(this.game, "cblock");
		}
	}

	public final void render() {
		if (integrityKeyA != Bootstrap.keyTable[18]) {
			return;
		}
		// Blink phase with a period of 600 ms. A state-3 cell shows tileImages[3] when the phase
		// is above 300; otherwise it shows tileImages[2], like any state minus one.
		int tickValue = (int)(this.game.currentTime % 600);
		this.player.hud.render();
		byte rowId = this.currentRow;
		int yPos = this.player.hud.baseY + this.scrollOffset;
		for (int i = 0; i < 10; i++) {
			// Rows run upward, so once one row is above topLimit, every later row is too.
			if (yPos < this.topLimit) {
				break;
			}
			// Rows at or below the bar line are skipped.
			if (yPos < this.player.hud.baseY - 2) {
				int xPos = this.xOffset;
				for (int lane = 0; lane < 5; lane++) {
					if (this.cellStates[rowId * 5 + lane] <= 0) {
						xPos += this.cellWidth;
						continue;
					}
					int frame = this.cellStates[rowId * 5 + lane];
					if (frame != 3 || tickValue <= 300) {
						--frame;
					}
					this.game.drawImageOffset(this.tileImages[frame], xPos, yPos);
					xPos += this.cellWidth;
				}
			}
			rowId = TileBoard.nextRow(rowId);
			yPos -= this.rowHeight;
		}
		for (int lane = 0; lane < 5; ++lane) {
			for (int slot = 0; slot < 2; ++slot) {
				int idx = lane + slot * 5;
				if (!this.activeFlags[idx]) continue;
				if (slot == 0) {
					// Falling pieces drop 5 px per frame and disappear below baseY.
					this.positions[idx][1] += 5;
					if (this.positions[idx][1] > this.player.hud.baseY) {
						this.activeFlags[idx] = false;
						continue;
					}
					this.game.drawImageOffset(this.tileImages[1], this.positions[idx][0] + this.xOffset, this.positions[idx][1]);
					continue;
				}
				// Three frames of 200 ms each; the animation ends after 1800 ms.
				int frame = (int)((this.game.currentTime - this.laneTimes[lane]) / 200) % 3;
				if (this.game.currentTime - this.laneTimes[lane] > 1800) {
					this.activeFlags[idx] = false;
					continue;
				}
				this.blockSprites.drawOffset(frame, this.positions[idx][0] - 107, this.positions[idx][1] - 102);
			}
		}
		// Cells are aged at most every 100 ms. lastUpdate moves forward even when a paused dialog
		// skips the aging.
		if (this.game.currentTime - this.lastUpdate > 100) {
			this.lastUpdate = this.game.currentTime;
			if (this.game.paused) {
				if (this.game.dialogActive) {
					return;
				}
			}
			rowId = this.currentRow;
			for (int row = 0; row < 10; ++row) {
				for (int lane = 0; lane < this.laneCount; ++lane) {
					int idx = rowId * 5 + lane;
					// A timer starts at 1 and grows by one each tick; when it passes 10, the cell
					// is emptied. Only lanes below laneCount are aged.
					if (this.cellTimers[idx] <= 0 || ++this.cellTimers[idx] <= 10) continue;
					this.cellTimers[idx] = 0;
					this.cellStates[idx] = 0;
					int barY = this.rowY(rowId);
					// No falling piece is spawned for rows higher than y 10.
					if (barY < 10) continue;
					this.activateSlot(0, lane * this.cellWidth, barY);
				}
				rowId = TileBoard.nextRow(rowId);
			}
		}
	}

	public final void scroll(int dy) {
		if (integrityKeyB != Bootstrap.keyTable[19]) {
			return;
		}
		this.scrollOffset += dy;
		this.totalScroll += dy;
		for (int i = 0; i < 5; ++i) {
			for (int slot = 0; slot < 2; ++slot) {
				if (!this.activeFlags[i + slot * 5]) continue;
				this.positions[i + slot * 5][1] += dy;
				// Effects move with the board and end once they pass below baseY.
				if (this.positions[i + slot * 5][1] <= this.player.hud.baseY) continue;
				this.activeFlags[i + slot * 5] = false;
			}
		}
		// The test is strict, so an offset equal to rowHeight stays. For example, with rowHeight
		// 30, an offset of 25 plus dy 40 gives 65, which refills two rows and leaves 5.
		while (this.scrollOffset > this.rowHeight) {
			this.scrollOffset -= this.rowHeight;
			this.generateRow(1, this.currentRow);
		}
	}

	/**
	 * Returns 0 when targetRow is not a ring row.
	 */
	public final int rowY(int targetRow) {
		if (integrityKeyA != Bootstrap.keyTable[18]) {
			return 0;
		}
		// For example, with baseY 200, scrollOffset 4 and rowHeight 30, the row two steps above
		// currentRow is at 144.
		byte rowId = this.currentRow;
		int yPos = this.player.hud.baseY + this.scrollOffset;
		for (int i = 0; i < 10; i++) {
			if (rowId == targetRow) {
				return yPos;
			}
			rowId = TileBoard.nextRow(rowId);
			yPos -= this.rowHeight;
		}
		return 0;
	}

	public final int rowAt(int limit) {
		if (integrityKeyA != Bootstrap.keyTable[18]) {
			return 0;
		}
		byte rowId = this.currentRow;
		byte nextId = rowId;
		int yPos = this.player.hud.baseY + this.scrollOffset;
		// rowId lags one step behind nextId, so the result is the highest row still at or below
		// limit. With rows at 204, 174 and 144 and a limit of 150, the row at 174 is returned. Row
		// 0 is returned if no row in the ring qualifies.
		for (int i = 0; i < 10; i++) {
			if (yPos < limit) {
				return rowId;
			}
			rowId = nextId;
			nextId = TileBoard.nextRow(nextId);
			yPos -= this.rowHeight;
		}
		return 0;
	}

	public final int tryLand(int xPos, int yTop) {
		if (integrityKeyB != Bootstrap.keyTable[19]) {
			return 0;
		}
		int localX = xPos - this.xOffset;
		int rowId = this.rowAt(yTop);
		int yPos = this.rowY(rowId);
		// A row at or under the bar line cannot be landed on.
		if (yPos >= this.player.hud.baseY - 2) {
			return 0;
		}
		int hit = 0;
		// Landing needs the row to be less than 6 px below yTop. It then samples localX - 10,
		// localX and localX + 10, and any occupied sample counts as a hit.
		if (yPos - yTop < 6) {
			for (int span = 0; span < 3; ++span) {
				if (this.cellStates[rowId * 5 + (localX - 10 + span * 10) / this.cellWidth] <= 0) continue;
				hit = 1;
			}
			if (hit == 1) {
				this.activeRow = (byte)rowId;
				byte rid = this.currentRow;
				for (int i = 0; i < 10; ++i) {
					if (rid == this.activeRow) {
						// floorReached is moveCount plus the row's ring distance from
						// currentRow. For example, 12 + 3 gives 15.
						this.floorReached = this.moveCount + i;
					}
					rid = TileBoard.nextRow(rid);
				}
				return 1;
			}
		}
		return 0;
	}

	public final boolean tryPlace(int colIdx) {
		if (integrityKeyA != Bootstrap.keyTable[18]) {
			return false;
		}
		return this.placeCell(this.activeRow, colIdx);
	}

	public final boolean placeCell(int rowId, int colIdx) {
		if (integrityKeyB != Bootstrap.keyTable[19]) {
			return false;
		}
		// Only an empty cell takes a new block. It gets state 2, and a block animation starts at
		// the cell.
		if (this.cellStates[rowId * 5 + colIdx] == 0) {
			this.markCell(rowId, colIdx);
			return true;
		}
		return false;
	}

	private void markCell(int rowId, int colIdx) {
		if (integrityKeyA != Bootstrap.keyTable[18]) {
			return;
		}
		// Large screens move the animation 2 px further left and 1 px further up. For example,
		// column 2 with cellWidth 35 gives x = 70 - 6 - 2 = 62.
		int pad = this.game.smallScreen ? 0 : 1;
		this.cellStates[rowId * 5 + colIdx] = 2;
		this.activateSlot(1, colIdx * this.cellWidth - 6 - pad * 2, this.rowY(rowId) - 4 - pad);
	}

	public final int respawnRow() {
		if (integrityKeyB != Bootstrap.keyTable[19]) {
			return 0;
		}
		byte rowId = this.currentRow;
		int yPos = this.rowY(this.currentRow);
		// If currentRow has slid below the bar line, the next row up is used.
		if (yPos > this.player.hud.baseY) {
			rowId = TileBoard.nextRow(this.currentRow);
		}
		this.activeRow = rowId;
		this.player.target = this.floorReached;
		int pad = this.game.smallScreen ? 0 : 1;
		// All timers are cleared, so no cell goes on crumbling after a respawn.
		for (int k = 0; k < 50; ++k) {
			this.cellTimers[k] = 0;
		}
		for (int lane = 0; lane < this.laneCount; ++lane) {
			this.cellStates[rowId * 5 + lane] = 1;
			this.activateSlot(1, this.cellWidth * lane - 6 - pad * 2, this.rowY(rowId) - 4 - pad);
		}
		return rowId;
	}

	public final void drawRow(int frameIdx, int yPos) {
		if (integrityKeyB != Bootstrap.keyTable[19]) {
			return;
		}
		// Draws all five lanes with one image, whatever laneCount is.
		for (int i = 0; i < 5; ++i) {
			this.game.drawImageOffset(this.tileImages[frameIdx], i * this.cellWidth, yPos);
		}
	}

	public final int columnX(int col) {
		if (integrityKeyB != Bootstrap.keyTable[19]) {
			return 0;
		}
		return col * this.cellWidth + this.xOffset;
	}

	public final int rowYPosition(int rowId) {
		if (integrityKeyA != Bootstrap.keyTable[18]) {
			return 0;
		}
		return this.rowY(rowId);
	}

	public final void setRowPattern(int rowId, byte[] pattern) {
		if (integrityKeyB != Bootstrap.keyTable[19]) {
			return;
		}
		int base = rowId * 5;
		for (int lane = 0; lane < 5; ++lane) {
			// Copies the first five pattern values and restarts their timers.
			this.cellStates[base] = pattern[lane];
			this.cellTimers[base] = 0;
			++base;
		}
	}

	private void fillRow(int rowId, byte state) {
		if (integrityKeyB != Bootstrap.keyTable[19]) {
			return;
		}
		int base = rowId * 5;
		for (int i = 0; i < 5; i++) {
			this.cellTimers[base] = 0;
			this.cellStates[base] = state;
			++base;
		}
	}

	public final void clearRow(int rowId) {
		if (integrityKeyB != Bootstrap.keyTable[19]) {
			return;
		}
		this.fillRow(rowId, (byte) 0);
	}

	private void generateRow(int advance, byte rowId) {
		if (integrityKeyA != Bootstrap.keyTable[18]) {
			return;
		}
		if (this.game.difficulty.getCount(0) != 0) return;
		// Random mode: the count is drawn from the 20-entry tilesPerRow table, and each tile goes
		// on a distinct empty lane below laneCount.
		if (this.game.difficulty.getCount(2) != 1) {
			byte spawnCount = this.game.difficulty.tilesPerRow[this.game.nextRandom(20)];
			this.clearRow(rowId);
			int placed = 0;
			while (placed < spawnCount) {
				int lane;
				do {
					lane = this.game.nextRandom(this.laneCount);
				} while (this.cellStates[rowId * 5 + lane] != 0);
				this.cellStates[rowId * 5 + lane] = this.randomCellType();
				++placed;
			}
		} else {
			this.clearRow(rowId);
			// Scripted mode: the row where rowCount + 1 equals count 6 is filled with state-3
			// cells.
			if (this.rowCount + 1 == this.game.difficulty.getCount(6)) {
				this.fillRow(rowId, (byte) 3);
			} else {
				switch (this.game.difficulty.getCount(1)) {
					case 5: 
					case 6: {
						// Every sixth row is a full row of state 1 or 2. Other rows get one cell,
						// on the left lane or on lane laneCount - 1, and the side swaps every six
						// rows. Count 5 starts on the left and count 6 on the right.
						if (this.rowCount % 6 == 5) {
							for (int lane = 0; lane < 5; ++lane) {
								this.cellStates[rowId * 5 + lane] = (byte)(1 + this.game.nextRandom(2));
							}
							break;
						}
						int phase = 1;
						if (this.game.difficulty.getCount(1) == 5) {
							phase = 0;
						}
						if ((phase + this.rowCount / 6) % 2 == 0) {
							this.cellStates[rowId * 5] = (byte)(1 + this.game.nextRandom(2));
							break;
						}
						this.cellStates[rowId * 5 + this.laneCount - 1] = (byte)(1 + this.game.nextRandom(2));
						break;
					}
					case 0: {
						// Count 0 fills every odd row with state 3.
						if (this.rowCount % 2 != 1) break;
						this.fillRow(rowId, (byte) 3);
						break;
					}
					default: {
						int phaseLen;
						if (this.game.screenSizeClass == 2) {
							phaseLen = 6;
							if (this.game.difficulty.getCount(1) < 3) {
								phaseLen = 7;
							}
							// Counts 1 and 2 use the longer sequences, 7 narrow or 9 wide, and
							// counts 3 and 4 use the shorter ones. For example, count 2 on a wide
							// screen with rowCount 12 gives 12 % 9 = 3, which selects
							// widePatternIndex[1][3] = 8, that is {0, 3, 2, 0, 0}.
							this.setRowPattern(rowId, this.narrowPatterns[this.lanePatternIndex[this.game.difficulty.getCount(1) - 1][this.rowCount % phaseLen]]);
							break;
						}
						phaseLen = 8;
						if (this.game.difficulty.getCount(1) < 3) {
							phaseLen = 9;
						}
						this.setRowPattern(rowId, this.widePatterns[this.widePatternIndex[this.game.difficulty.getCount(1) - 1][this.rowCount % phaseLen]]);
					}
				}
			}
			++this.rowCount;
		}
		// Only refills made while scrolling advance currentRow and moveCount; initBoard passes 0.
		if (advance == 1) {
			this.currentRow = TileBoard.nextRow(this.currentRow);
			++this.moveCount;
		}
		if (this.game.difficulty.getCount(35) == 1) {
			if (advance == 0) return;
		}
		if (this.game.difficulty.getCount(10) != 1) return;
		// With count 10 at 1, a roll above count 14 skips the item.
		if (this.game.nextRandom(100) > this.game.difficulty.getCount(14)) return;
		int lane = 0;
		// The item goes on an occupied lane below laneCount; a row without one gets no item.
		while (lane < this.laneCount && this.cellStates[rowId * 5 + lane] == 0) {
			++lane;
		}
		if (lane == this.laneCount) return;
		// The scan above found an occupied lane, so this loop ends.
		do {
			lane = this.game.nextRandom(this.laneCount);
		} while (this.cellStates[rowId * 5 + lane] == 0);
		// The item appears 25 px above the row's y.
		this.player.effects.spawn((byte) lane, this.rowY(rowId) - 25);
	}

	public final void initBoard() {
		if (integrityKeyA != Bootstrap.keyTable[18]) {
			return;
		}
		if (this.game.scene == 4) {
			for (int k = 0; k < 5; ++k) {
				// Row 0 is cleared, then the presets fill rows 0 to 2: in scene 4 the runner walks
				// at once on row 0, with no respawn to lay a floor there.
				this.cellStates[k] = this.cellTimers[k] = 0;
			}
			int rowId = 0;
			while (rowId < 3) {
				this.setRowPattern(rowId, this.game.questScene.presets[rowId]);
				++rowId;
			}
			while (rowId < 10) {
				this.clearRow(rowId);
				++rowId;
			}
		} else {
			// Outside scene 4, row 0 is left empty, and rows 1 to 9 are generated without
			// advancing, so currentRow and moveCount keep their reset values.
			for (int k = 0; k < 5; ++k) {
				this.cellStates[k] = this.cellTimers[k] = 0;
			}
			for (int rowId = 1; rowId < 10; ++rowId) {
				this.generateRow(0, (byte)rowId);
			}
		}
	}

	private byte randomCellType() {
		if (integrityKeyA != Bootstrap.keyTable[18]) {
			return 0;
		}
		// Cell kinds come from the 20-entry tileKinds table.
		return this.game.difficulty.tileKinds[this.game.nextRandom(20)];
	}

	public final void fillAll(int state) {
		if (integrityKeyA != Bootstrap.keyTable[18]) {
			return;
		}
		for (int i = 0; i < 50; ++i) {
			// Only occupied cells change state and restart their timers; empty cells stay empty.
			if (this.cellStates[i] <= 0) continue;
			this.cellStates[i] = (byte)state;
			this.cellTimers[i] = 0;
		}
	}

	public final boolean isClear(int xPos) {
		if (integrityKeyB != Bootstrap.keyTable[19]) {
			return false;
		}
		int hit = 0;
		int localX = xPos - this.xOffset;
		int idx = this.activeRow * 5 + localX / this.cellWidth;
		// Standing on an unstarted state-2 cell starts its timer. render later empties the cell
		// and drops it.
		if (this.cellStates[idx] == 2 && this.cellTimers[idx] == 0) {
			this.cellTimers[idx] = 1;
		}
		// True only when all three samples, x - 10, x and x + 10, are empty.
		for (int span = 0; span < 3; ++span) {
			if (this.cellStates[this.activeRow * 5 + (localX - 10 + span * 10) / this.cellWidth] <= 0) continue;
			hit = 1;
		}
		if (hit > 0) {
			return false;
		}
		return true;
	}

	public final int cellKind(int xPos) {
		if (integrityKeyB != Bootstrap.keyTable[19]) {
			return 0;
		}
		byte state = this.cellStates[this.activeRow * 5 + (xPos - this.xOffset) / this.cellWidth];
		// Returns 2 for a state-3 cell under x, or for an empty one with state 3 at x - 10 or x +
		// 10. Returns 1 otherwise.
		if (state != 3) {
			if (state == 0) {
				for (int span = 0; span < 2; ++span) {
					if (this.cellStates[this.activeRow * 5 + (xPos - this.xOffset - 10 + span * 20) / this.cellWidth] != 3) continue;
					return 2;
				}
			}
			return 1;
		}
		return 2;
	}

	public final void tapCell(int x) {
		if (integrityKeyA != Bootstrap.keyTable[18]) {
			return;
		}
		int side;
		int lane = (x - this.xOffset) / this.cellWidth;
		int n = this.activeRow * 5 + lane;
		// A state-2 cell under x is removed at once and drops as a falling piece. States 1 and 3
		// are left alone.
		if (this.cellStates[n] == 2) {
			this.activateSlot(0, lane * this.cellWidth, this.rowY(this.activeRow));
			this.cellStates[n] = 0;
			this.cellTimers[n] = 0;
		} else if (this.cellStates[n] == 0) {
			// Only the first sample, x - 10 then x + 10, that falls in another lane is tried. The
			// neighbour comes from hero.directions.
			for (side = 0; side < 2; ++side) {
				int newLane = (x - this.xOffset - 10 + side * 20) / this.cellWidth;
				if (newLane == lane) continue;
				int neighbour = lane + this.player.hero.directions[side];
				if (this.cellStates[this.activeRow * 5 + neighbour] == 2) {
					this.activateSlot(0, neighbour * this.cellWidth, this.rowY(this.activeRow));
					this.cellStates[this.activeRow * 5 + neighbour] = 0;
					this.cellTimers[this.activeRow * 5 + neighbour] = 0;
				}
				return;
			}
		}
	}
}
