/*
 * Runs a boss fight with five bosses. It has per-boss setup, an idle-then-attack sub-state
 * machine, a pool of ten shots, pickup targets the hero collects to win, and a defeat sequence
 * that flies the boss into a popup gauge. setBoss picks a boss through bossOrder, loads its images
 * when the boss changes and calls reset, which builds the shared arrays and enters sub-state 0.
 * Each tick the game calls update and then draw; update reports any hit on the hero to
 * hero.onFinish. begin starts the defeat sequence, and release frees the arrays, so setBoss must
 * run again before update or draw.
 */
import javax.microedition.lcdui.Image;

public final class Boss {
	public GameLoop game;
	public Player player;
	
	/**
	 * Image slots per boss, indexed by boss number; loadImages sizes images from it.
	 */
	public final byte[] frameCounts = {
		20, 12, 27, 12, 9
	};
	public Image[] images;
	
	/**
	 * Current boss, 0 to 4, which reset copies into states[0]. It starts at 50, which no bossOrder
	 * entry holds, so the first setBoss always loads images.
	 */
	public byte bossIndex;
	/**
	 * Holds several deadlines in game.currentTime units: [0] is the target phase and sub-state
	 * deadline, [2] the next attack time, [3] the 250 ms frame interval set by reset, and [4] the
	 * flash start.
	 */
	public long[] timers;
	/**
	 * Top-left corner of the pickup target; aimShot draws it and updateState hit-tests it.
	 */
	public short[] position;
	/**
	 * One {x, y} per slot. Slot 0 is the boss body; the other slots hold parts, lanes or limits,
	 * depending on the boss.
	 */
	public short[][] coords;
	/**
	 * Image index that drawParts draws for each coords slot.
	 */
	public byte[] frames;
	/**
	 * Slot use: [0] is the boss, [1] the sub-state set by setState, [2] a side 0 or 1, [3] an
	 * animation or count step, [5] the sweep row, [7] the firing arm, [8] the tile count for
	 * bosses 3 and 4, and [9] the last lane or the next shot kind.
	 */
	public byte[] states;
	/**
	 * [0] collects scaled ticks toward shot steps, [1] toward the 60-tick animation beat.
	 */
	public short[] accumulators;
	/**
	 * Ten shot slots, each {active flag, index into directions, x, y, animation frame}.
	 */
	public int[][] bullets;
	public byte[] bulletKinds;
	
	/**
	 * Pickup target phase: 0 is waiting, 1 is shown and collectable, 2 is blinking after being
	 * collected.
	 */
	public byte phase;
	public int hitsLeft;
	/**
	 * Sizes coords, frames and states. Slot 9 is the highest one used, so this must stay at least
	 * 10.
	 */
	public byte slotCount = 10;
	public byte drawCount;
	/**
	 * Sweep speed of boss 2. reset sets it, and each target collected under a boss other than 0
	 * raises it by one.
	 */
	public int bonus;
	
	/**
	 * Five-cell row layouts handed to track.setRowPattern by reset.
	 */
	public final byte[][] patternTable = {
		{ 2, 1, 0, 0, 1 }, { 1, 2, 3, 2, 3 },
		{ 1, 2, 1, 2, 0 }, { 3, 2, 0, 0, 1 },
		{ 1, 3, 0, 2, 3 }, { 2, 1, 0, 1, 2 },
		{ 3, 2, 1, 0, 3 }, { 1, 3, 0, 3, 1 },
		{ 1, 0, 0, 0, 0 }, { 2, 1, 0, 0, 0 },
		{ 2, 1, 0, 1, 2 }, { 3, 2, 2, 0, 3 },
		{ 1, 3, 0, 3, 1 }, { 1, 3, 2, 3, 1 },
		{ 2, 1, 3, 2, 3 }, { 1, 2, 1, 2, 3 },
		{ 3, 2, 1, 1, 2 }, { 1, 3, 1, 2, 3 },
		{ 3, 1, 2, 3, 2 }, { 1, 2, 1, 2, 3 },
		{ 2, 1, 3, 2, 1 }, { 1, 2, 1, 3, 0 },
		{ 3, 2, 1, 2, 0 }, { 3, 1, 2, 3, 2 },
		{ 1, 2, 1, 2, 3 }, { 2, 1, 3, 2, 1 }
	};
	/**
	 * Index table, indexed by (boss 0 ? 0 : 1) * 4 + layoutClass. [0..7] are first patternTable
	 * rows for reset, and [8..11] are row counts by layoutClass alone. [12..19] are first
	 * positionTable spots for the target, and [20..27] how many spots to pick from.
	 */
	public final byte[] offsetTable = {
		0, 5, 8, 10, 13, 18, 21, 23, 5, 3, 2, 3,
		0, 7, 12, 17, 22, 31, 36, 39, 7, 5, 5, 5,
		9, 5, 3, 7
	};
	/**
	 * {column, row} cells where the pickup target may appear.
	 */
	public final byte[][] positionTable = {
		{ 0, 1 }, { 4, 2 }, { 0, 3 },
		{ 2, 3 }, { 0, 4 }, { 1, 5 },
		{ 4, 5 }, { 0, 1 }, { 1, 3 },
		{ 2, 2 }, { 4, 1 }, { 3, 3 },
		{ 0, 0 }, { 0, 2 }, { 1, 1 },
		{ 2, 0 }, { 3, 0 }, { 0, 1 },
		{ 1, 3 }, { 4, 1 }, { 3, 3 },
		{ 4, 1 }, { 0, 1 }, { 0, 3 },
		{ 0, 5 }, { 1, 4 }, { 2, 1 },
		{ 2, 2 }, { 2, 3 }, { 3, 2 },
		{ 4, 5 }, { 0, 2 }, { 1, 1 },
		{ 1, 3 }, { 2, 2 }, { 4, 1 },
		{ 0, 2 }, { 2, 1 }, { 2, 2 },
		{ 0, 2 }, { 1, 1 }, { 1, 3 },
		{ 2, 2 }, { 4, 1 }, { 0, 2 },
		{ 1, 1 }
	};
	/**
	 * [0..3] are boss 0 lane counts and [4..7] first lane y, both by layoutClass. [8..11] are head
	 * and chain images, and [12..15] burst offsets by screen.
	 */
	public final byte[] frameTable = {5, 3, 2, 4, 55, 30, 30, 30, 7, 8, 9, 10, 12, 20, 10, 13};
	/**
	 * [0..3] are sweep row counts by layoutClass, [4..7] the boss 2 part offset per side, [8..9]
	 * part frame bases, and [10..11] flash x offsets per side.
	 */
	public final byte[] stepTable = {5, 3, 2, 3, 24, 13, 1, 13, 11, 17, 25, -6};
	public final byte[] offsetsX = {-5, 35};
	public final byte[] countTable = {5, 4, 3, 5};
	public final byte[] defeatFrames = {13, 1, 26, 6, 4};
	public final byte[] angleTable = {-26, 50};
	
	public boolean flashing;
	public int counter;
	public byte[][] speeds = {
		{60, 70}, {50, 40}, {40, 35}, {50, 40}, {50, 40}, {40, 50}
	};
	public byte halfWidth;
	public int remainder;
	public int timer;
	/**
	 * Per-step {dx, dy} of a shot, chosen by bullets[i][1]. Entries 0 and 1 are mirror diagonals.
	 */
	public final byte[][] directions = {
		{-1, 1}, {1, 1}, {0, 1},
		{0, 2}, {-2, 2}, {-1, 2},
		{1, 2}, {2, 2}
	};
	/**
	 * Scaled ticks per shot step, by boss. Boss 2's entry is 0, and update never moves shots for
	 * boss 2.
	 */
	public final byte[] divisors = {20, 20, 0, 30, 75};
	public final byte[] baseFrames = {4, 8, 0, 7, 5};
	public final byte[][] sizes = {
		{19, 17}, {26, 26}, {0, 0},
		{20, 20}, {20, 20}, {20, 15}
	};
	public final byte[] animLengths = {5, 5, 0, 3, 9};
	public final byte[] animSteps = {0, 1, 2, 2, 1};
	public final byte[] wobble = {1, 0, 1, 2};
	
	/**
	 * posX and posY are 8.8 fixed-point copies of the body position during the defeat flight.
	 */
	public int posX;
	public int posY;
	public int velX;
	public int velY;
	public int targetX;
	public int targetY;
	/**
	 * Defeat gauge, kept between 0 and 100.
	 */
	public int energy;
	/**
	 * Offsets from the popup corner where each boss lands after defeat; [5] serves boss 0 on small
	 * screens.
	 */
	public final short[][] targets = {
		{-1, 0}, {0, 4}, {7, 10},
		{5, 10}, {0, 13}, {5, 12}
	};
	
	public final byte[] drawCounts = {3, 2, 2, 1, 1};
	public final byte[] slotOffsets = {0, 41, 0, 51, 51};
	/**
	 * True for bosses 1, 3 and 4, which get no pickup target and no body contact.
	 */
	public final boolean[] skipStates = {false, true, false, true, true};
	public final byte[][] partOffsets = {
		{-8, 41}, {-7, 28}, {11, 7}
	};
	public final byte[] spriteIds = {13, 14, 17};
	public final byte[] spriteBase = {0, 0, 0, 0, 0};
	public boolean hit;
	/**
	 * Maps a stage index to a boss, so stage 3 is boss 0.
	 */
	public final byte[] bossOrder = {1, 2, 3, 0, 4};

	// Each method only does its work while its key matches the shared guard table.
	public static int guard0 = 27380;
	public static int guard1 = 5744;
	public static int guard2 = 34038;
	public static int guard3 = 27824;
	public static int guard4 = 63375;
	public static int guard5 = 64305;
	public static int guard6 = 22024;
	public static int guard7 = 51409;

	public Boss(GameLoop gameLoop, Player owner) {
		game = gameLoop;
		player = owner;
		bossIndex = 50;
	}
	
	/**
	 * Builds the folder path game/boss<n+1>/ and fills images from numbered files. Each boss mixes
	 * plain loads with loadFlippedImage calls; only boss 4 loads every slot straight from files 1
	 * to 9.
	 */
	private void loadImages(int bossNo) {
		if (guard4 == Guard.values[4]) {
			images = new Image[frameCounts[bossNo]];
			int count = frameCounts[bossNo];
			String path = new StringBuffer().append("game/boss").append(bossNo + 1).append("/").toString();
			switch (bossNo) {
				case 0:
					for (int i = 0; i < 17; i++)
						game.loadImage(new StringBuffer().append(path).append(i + 1).toString(), images, i);
					for (int i = 0; i < 3; i++)
						game.loadFlippedImage(images, new StringBuffer().append(path).append(i + 15).toString(), 14 + i, 17 + i);
					break;
				case 1:
					for (int i = 0; i < 2; i++)
						game.loadImage(new StringBuffer().append(path).append(i + 1).toString(), images, i);
					for (int i = 0; i < 3; i++)
						game.loadFlippedImage(images, new StringBuffer().append(path).append(i + 3).toString(), 2 + i, 5 + i);
					for (int i = 0; i < 4; i++)
						game.loadImage(new StringBuffer().append(path).append(i + 9).toString(), images, 8 + i);
					break;
				case 2:
					for (int i = 0; i < 5; i++)
						game.loadImage(new StringBuffer().append(path).append(i + 1).toString(), images, i);
					for (int i = 0; i < 3; i++)
						game.loadFlippedImage(images, new StringBuffer().append(path).append(i + 6).toString(), 5 + i, 8 + i);
					for (int i = 0; i < 6; i++)
						game.loadFlippedImage(images, new StringBuffer().append(path).append(i + 12).toString(), 11 + i, 17 + i);
					for (int i = 0; i < 4; i++)
						game.loadImage(new StringBuffer().append(path).append(i + 24).toString(), images, 23 + i);
					break;
				case 3:
					for (int i = 0; i < 6; i++)
						game.loadImage(new StringBuffer().append(path).append(i + 7).toString(), images, 6 + i);
					for (int i = 0; i < 3; i++)
						game.loadFlippedImage(images, new StringBuffer().append(path).append(i + 1).toString(), i, 3 + i);
					break;
				case 4:
					for (int i = 0; i < count; i++)
						game.loadImage(new StringBuffer().append(path).append(i + 1).toString(), images, i);
					break;
			}
		}
	}
	
	private void drawImage(int imgIdx, int x, int y) {
		if (guard0 == Guard.values[0]) {
			game.drawImageOffset(images[imgIdx], x, y);
		}
	}
	
	/**
	 * Drops every per-boss array and calls System.gc. Afterwards setBoss's states==null check
	 * forces images to reload. It also puts back row height 30, which reset raises to 40 on screen
	 * class 2.
	 */
	public final void release() {
		if (guard5 == Guard.values[5]) {
			if (game.screenSizeClass == 2)
				player.track.rowHeight = 30;
			timers = null;
			position = null;
			coords = null;
			frames = null;
			states = null;
			accumulators = null;
			bullets = null;
			bulletKinds = null;
			images = null;
			System.gc();
		}
	}
	
	/**
	 * Draws the pickup target, and stops during the defeat sub-states. Phase 1 cycles frames 1, 2
	 * and 3 every 150 ms, phase 2 blinks between 0 and 1, and phase 0 draws nothing.
	 */
	private void aimShot() {
		if (guard3 == Guard.values[3]) {
			if (states[1] > 3) return;
			int frame = 1;
			int offset = 0;
			switch (phase) {
				case 1:
					frame += (int)((game.currentTime % 450L) / 150L);
					break;
				case 2:
					if (game.currentTime % 300L > 150L)
						frame = 0;
					else frame = 1;
					break;
			}
			if (states[0] == 2 && frame == 1)
				offset = 4;
			if (phase > 0)
				drawImage(frame, position[0] + offset, position[1]);
		}
	}
		
	/**
	 * The idle sub-state 0 in updateBehavior waits until this time passes.
	 */
	private void scheduleAttack() {
		if (guard3 == Guard.values[3]) {
			timers[2] = game.currentTime + 1500L;
		}
	}

	/**
	 * Hides the target and waits 1500 ms plus nextRandom(5) times 256; a roll of 3 gives 2268 ms.
	 */
	private void resetCooldown() {
		if (guard0 == Guard.values[0]) {
			phase = 0;
			timers[0] = game.currentTime + 1500L
					+ (game.nextRandom(5) << 8);
		}
	}

	/**
	 * Target cycle for bosses 0 and 2 only, because update skips it for the others. It shares
	 * timers[0] with defeat sub-states 12 and 14, so it must return once states[1] passes 3.
	 */
	private void updateState() {
		if (guard1 == Guard.values[1]) {
			if (states[1] > 3) return;
			switch (phase) {
				case 0:
					// A target appears only after the timers[0] cooldown and while hero.state is
					// below LIFTED. It gets 5000 ms, but only bosses other than 0 drop it when that
					// runs out.
					if (player.hero.state < Runner.LIFTED && timers[0] < game.currentTime) {
						phase = 1;
						timers[0] = game.currentTime + 5000L;
							
						int pick = 0;
						if (states[0] > 0)
							pick = 1;
						// For boss 0 on layoutClass 0 this picks one of 7 spots starting at
						// positionTable row 0.
						int idx = game.nextRandom(offsetTable[20 + (pick * 4) + game.layoutClass]);
						idx += offsetTable[12 + (pick * 4) + game.layoutClass];
						// Centres the 20-px target in its cell; the subtraction runs before the
						// shift, so with cellWidth 34 it moves 7 px right.
						position[0] = (short)(player.track.columnX(positionTable[idx][0])
								+ (player.track.cellWidth - sizes[5][0] >> 1));	
						// Raises the target 17 px above its row's y.
						position[1] = (short)(player.track.rowY(positionTable[idx][1]) - 17);
							
						if (states[0] == 2) {
							position[0] -= 2;
							position[1] -= 3;
						}
					}
					break;
				case 1:
					if (player.hero.hitTest(
							position[0], position[1],
							position[0] + sizes[5][0], position[1] + sizes[5][1])) {
						flashing = true;
						timers[4] = game.currentTime;

						// Boss 0 plays sound 12; other bosses play 11 and raise bonus.
						if (states[0] == 0)
							game.setBgm(12, false);
						else {
							bonus++;
							game.setBgm(11, false);
						}
							
						resetCooldown();
						// The hit target blinks in phase 2 until the cooldown runs out.
						phase = 2;
							
						// Decremented even when a boss other than 0 later lets the target lapse;
						// only hits reach this line.
						hitsLeft--;
						// hitsLeft starts from difficulty count 6; the run ends, won, once it
						// reaches 0.
						if (hitsLeft <= 0)
							game.endRun(true);
					}
					if (states[0] > 0 && timers[0] < game.currentTime) {
						resetCooldown();
						phase = 0;
					}
					break;
				case 2:
					if (timers[0] < game.currentTime)
						resetCooldown();
					break;
			}
		}
	}
	
	/**
	 * Frees every shot slot by clearing its active flag.
	 */
	private void clearBullets() {
		if (guard3 == Guard.values[3]) {
			for (int i = 0; i < 10; i++)
				bullets[i][0] = 0;
		}
	}
	
	/**
	 * Takes the first free slot of ten; speed is an index into directions. Returns the slot, or
	 * 100 when all ten are in use.
	 */
	private int spawnBullet(int x, int y, int speed) {
		if (guard6 == Guard.values[6]) {
			for (int i = 0; i < 10; i++) {
				if (bullets[i][0] == 0) {
					bullets[i][0] = 1;
					bullets[i][1] = speed;
					bullets[i][2] = x;
					bullets[i][3] = y;
					bullets[i][4] = 0;
					game.setBgm(13, false);
					return i;
				}
			}
			return 100;
		}
		return 0;
	}
	
	private void spawnBulletKind(int x, int y, int speed, byte kind) {
		if (guard0 == Guard.values[0]) {
			int slot = spawnBullet(x, y, speed);
			// Skips the kind when no slot was free, since 100 is outside bulletKinds.
			if (slot != 100)
				bulletKinds[slot] = kind;
		}
	}
	
	/**
	 * In scene 3, boss 1's shots bounce off the side edges by toggling their direction between 0
	 * and 1. For every other boss, shots die once fully off either side. Any shot below hud.baseY
	 * dies. The method clears the active flag itself and returns whether it did.
	 */
	private boolean updateBullet(int bulletIdx) {
		if (guard1 == Guard.values[1]) {
			boolean destroy = false;
			if (game.scene == 3 && states[0] == 1) {
				if (bullets[bulletIdx][2] < 0)
					destroy = true;
				if (bullets[bulletIdx][2] > game.screenWidth - sizes[states[0]][0])
					destroy = true;
				if (destroy) {
					bullets[bulletIdx][1] = (bullets[bulletIdx][1] + 1) % 2;
					destroy = false;
				}
			} else {
				if (bullets[bulletIdx][2] < -sizes[states[0]][0] && states[0] != 1)
					destroy = true;
				if (bullets[bulletIdx][2] > game.screenWidth && states[0] != 1)
					destroy = true;
			}
			if (bullets[bulletIdx][3] > player.hud.baseY)
				destroy = true;
			if (destroy)
				bullets[bulletIdx][0] = 0;
			return destroy;
		}
		return false;
	}
	
	/**
	 * Shifts active shots vertically with the track, but only while difficulty count 7 is zero.
	 */
	public final void scrollBullets(int delta) {
		if (guard6 == Guard.values[6]) {
			for (int i = 0; i < 10; i++) {
				if (bullets[i][0] == 1)
					if (game.difficulty.getCount(7) == 0)
						bullets[i][3] += delta;
			}
		}
	}
	
	/**
	 * Moves and hit-tests all shots. It returns true when a shot touches a hero who is neither
	 * flashing nor recovering, and it stops at the first touching shot, so later slots wait a
	 * tick.
	 */
	private boolean updateBullets() {
		if (guard3 == Guard.values[3]) {
			accumulators[0] += game.scaledTicks;
			// Turns accumulated scaled ticks into whole steps: boss 0 with 45 ticks takes 2 steps
			// and keeps 5.
			int step = (int)(accumulators[0] / divisors[states[0]]);
			accumulators[0] %= divisors[states[0]];
				
			accumulators[1] += game.scaledTicks;
			boolean animTick = false;
			// The anim tick fires once scaled ticks pass 60; the excess over 60 is kept.
			if (accumulators[1] > 60) {
				animTick = true;
				accumulators[1] %= 60;
			}
				
			for (int i = 0; i < 10; i++) {
				if (bullets[i][0] == 1) {
					if (animTick) {
						bullets[i][4]++;
						// The frame wraps after animLengths for the boss, so boss 0 counts 0 to 5.
						if (bullets[i][4] > animLengths[states[0]])
							bullets[i][4] = 0;
					}
					for (int j = 0; j < 2; j++)
						bullets[i][2 + j] += directions[bullets[i][1]][j] * step;
					
					if (updateBullet(i)) bullets[i][0] = 0;
				}
				// Shots cannot touch the hero while hero.state is LIFTED or above.
				if (bullets[i][0] == 1 && player.hero.state < Runner.LIFTED) {
					if (player.hero.hitTest(
							bullets[i][2], bullets[i][3],
							bullets[i][2] + sizes[states[0]][0],
							bullets[i][3] + sizes[states[0]][1])) {
						// The shot is used up even when flashing or recovering protects the hero.
						bullets[i][0] = 0;
						if (player.hero.flashing || player.hero.recovering)
							return false;
						return true;
					}
				}
			}
			return false;
		}
		return false;
	}
	
	private void drawBullets() {
		if (guard5 == Guard.values[5]) {
			for (int i = 0; i < 10; i++) {
				if (bullets[i][0] == 1) {
					int frame;
					if (states[0] == 3)
						frame = baseFrames[states[0]] + (bulletKinds[i] << 1) + animSteps[bullets[i][4] >> 1];
					else
						frame = baseFrames[states[0]] + animSteps[bullets[i][4] >> 1];
					drawImage(frame, bullets[i][2], bullets[i][3]);
				}
			}
		}
	}

	/**
	 * Boss 1's tail hangs 33 px below the body and 1 px right.
	 */
	private void setTailOffset() {
		if (guard1 == Guard.values[1]) {
			coords[1][0] = (short)(coords[0][0] + 1);
			coords[1][1] = (short)(coords[0][1] + 33);
		}
	}
	
	/**
	 * Boss 2's part sits at (24, 13) from the body on side 0 and at (1, 13) on side 1.
	 */
	private void setPartOffsets() {
		if (guard4 == Guard.values[4]) {
			for (int i = 0; i < 2; i++)
				coords[1][i] = (short)(coords[0][i] + stepTable[4 + (states[2] * 2) + i]);
		}
	}
	
	/**
	 * Rebuilds all per-boss arrays, lays out the track, places the parts and enters idle sub-state
	 * 0. setBoss calls it every time, even for the same boss.
	 */
	private void reset() {
		if (guard5 == Guard.values[5]) {
			timers = new long[5];
			timers[3] = 250L;
			position = new short[2];
			coords = new short[slotCount][2];
			frames = new byte[slotCount];
			states = new byte[slotCount];
			accumulators = new short[2];
			bullets = new int[10][5];
			bulletKinds = new byte[10];
			
			states[0] = bossIndex;
			clearBullets();
			accumulators[0] = accumulators[1] = 0;
			remainder = 0;
			timer = 0;
			hitsLeft = game.difficulty.getCount(6);
			
			// Bosses 0 and 2 get row patterns and the pickup target; the others get a track filled
			// with 0.
			if (!skipStates[states[0]]) {
				int idx = 0;
				if (states[0] > 0)
					idx = 1;
					
				byte i;
				// Rows 1 to n get patterns in reverse order. For layoutClass 0, n is 5 from start
				// 0, so row 1 takes pattern 4 and row 5 takes pattern 0. The next loop's i++ lands
				// on n+1, clearing rows n+1 to 9; row 0 is left as it was.
				for (i = 0; i < offsetTable[8 + game.layoutClass]; i++)
					player.track.setRowPattern(i + 1, patternTable[offsetTable[(idx * 4) + game.layoutClass]
							 + offsetTable[8 + game.layoutClass] - 1 - i]);
				for (i++; i < 10; i++)
					player.track.clearRow(i);
					
				phase = 0;
				resetCooldown();
				flashing = false;
				
				if (game.screenSizeClass == 2)
					player.track.rowHeight = 40;
			} else player.track.fillAll(0);
			
			halfWidth = speeds[states[0]][0];
			drawCount = drawCounts[states[0]];
			switch (states[0]) {
			case 0:
				// Boss 0 draws body, arm and arm from spriteIds 13, 14 and 17; slots 3 and 4
				// anchor the head and chain, 13 px apart.
				for (byte i = 0; i < 3; i++) {
					frames[i] = spriteIds[spriteBase[states[0]] + i];
					if (i != 2)
						coords[3 + i][1] = (short)(i * -13);
				}
				if (game.smallScreen) {
					halfWidth = speeds[5][0];
					coords[0][0] = game.getCenterXOf(halfWidth);
					coords[0][1] = 35;
					if (game.screenSizeClass == 2)
						coords[0][0] = (short)(game.screenWidth - halfWidth - 5);
					for (byte i = 0; i < 2; i++) {
						coords[3 + i][0] = (short)(coords[0][0] + 12 + (i * 5));
						coords[1 + i][0] = (short)(coords[0][0] + partOffsets[1][i]);
						coords[1 + i][1] = (short)(coords[0][1] + partOffsets[2][1]);
					}
				} else {
					coords[0][1] = 55;
					coords[0][0] = game.getCenterXOf(halfWidth);
					for (byte i = 0; i < 2; i++) {
						coords[3 + i][0] = game.getCenterXOf(24 - (i * 14));
						coords[1 + i][0] = (short)(coords[0][0] + partOffsets[0][i]);
						coords[1 + i][1] = (short)(coords[0][1] + partOffsets[2][0]);
					}
				}
				// Lane memory for setState, which rerolls until a different lane comes up.
				states[9] = 0;
				break;
			case 1:
				coords[0][0] = game.getCenterXOf(50);
				if (game.screenSizeClass == 2)
					coords[0][0] += 10;
				coords[0][1] = 0;
				setTailOffset();
				for (byte i = 0; i < 2; i++) {
					if (game.screenSizeClass == 2)
						coords[2 + i][0] = -15;
					else coords[2 + i][0] = 0;
					coords[2 + i][1] = (short)(i * 33);
				}
				frames[0] = 2;
				frames[1] = frames[3] = 11;
				frames[2] = 0;
				break;
			case 2:
				// Slot 9 holds boss 2's start edges: x = screenWidth for side 0 and -40 for side
				// 1. updateSweep ends a pass once the body crosses the other edge.
				coords[9][1] = -40;
				coords[9][0] = (short)(game.screenWidth);
				coords[0][0] = coords[9][0];
				states[4] = 0;
				frames[0] = 5;
				frames[1] = 11;
				// With frameTime 50 this gives 40. The next line adds 100% for screen size class 0
				// (80), 50% for class 1 (60) and nothing for class 2.
				bonus = (game.frameTime * 80) / 100;
				// Boss 2's bonus is frameTime * 80 / 100, plus 50% per step below screen size
				// class 2.
				bonus += (bonus * (50 * (2 - game.screenSizeClass))) / 100;
				break;
			case 3:
				states[9] = (byte)game.nextRandom(2);
				states[3] = states[2] = 0;
				accumulators[0] = accumulators[1] = 0;
				coords[0][0] = game.getCenterXOf(50);
				coords[0][1] = 0;
				frames[0] = 0;
				// Slot 1 holds boss 3's turning limits: left 0 and right screenWidth - 50.
				coords[1][0] = 0;
				coords[1][1] = (short)(game.screenWidth - 50);
				break;
			case 4:
				frames[0] = 0;
				coords[0][0] = game.getCenterXOf(50);
				coords[0][1] = 0;
				break;
			}
			// Bosses 3 and 4 draw a row of 50-px tiles. states[8] is the count rounded up, so a
			// 176-px screen gives 4.
			if (states[0] > 2) {
				states[8] = (byte)(game.screenWidth / 50);
				if ((game.screenWidth % 50) > 0) states[8]++;
			}
			player.track.topLimit = slotOffsets[bossIndex];
			setState(0);
		}
	}
	
	/**
	 * Images reload only when the mapped boss changes or after release; reset always runs.
	 */
	public final void setBoss(int index) {
		if (guard2 == Guard.values[2]) {
			byte boss = bossOrder[index];
			if (bossIndex != boss || states == null) {
				bossIndex = boss;
				loadImages(bossIndex);
			}
			reset();
		}
	}
	
  /**
   * Draws the first drawCount slots, so drawn parts must occupy the lowest slots.
   */
  private void drawParts()
  {
    if (guard5 == Guard.values[5])
    {
      int i = 0;
      while (i < this.drawCount)
      {
        drawImage(this.frames[i], this.coords[i][0], this.coords[i][1]);
        i++;
      }
    }
  }

/**
 * Draws boss 0's chain, head and hit burst.
 */
private void drawBody()
  {
    if (guard1 == Guard.values[1])
      switch (this.states[0])
      {
      case 0:
        int clipOffset;
        if (game.smallScreen)
          clipOffset = 10;
        else
          clipOffset = 15;

        // The clip hides chain links above the head anchor.
        game.intersectClip(0, this.coords[3][1] + clipOffset, game.screenWidth, game.screenHeight);
        // Adds enough 21-px links to span from 13 px down to the body, plus one. At y 55, 42/21 is
        // 2 with no rest, so 3 links.
        int segments = (this.coords[0][1] - 13) / 21;
        if ((this.coords[0][1] - 13) % 21 > 0)
          segments++;

        segments++;
        int flashFrame = 0;
        // The flash lasts 1200 ms from timers[4] and switches to the flashed images.
        if (this.flashing)
        {
          if (game.currentTime - this.timers[4] > 1200L)
            this.flashing = false;
          else
            flashFrame = 1;

        }

        for (int m = 0; m < segments; m++)
        {
          drawImage(this.frameTable[10 + flashFrame], this.coords[4][0], this.coords[0][1] + this.coords[4][1] - 21 * m);
        }

        game.restoreClip();

        drawImage(this.frameTable[8 + flashFrame], this.coords[3][0], this.coords[3][1]);

        // The burst shows on two of every three 200-ms steps, as images 11 and 12.
        if ((!this.flashing) || ((game.currentTime - this.timers[4]) / 200L % 3L >= 2L))
          return;

        int screenIndex;
        if (game.smallScreen)
          screenIndex = 0;
        else
          screenIndex = 1;

        drawImage(11 + (int)((game.currentTime - this.timers[4]) / 200L % 3L), this.coords[3][0] - this.frameTable[(12 + screenIndex)], this.coords[3][1] - this.frameTable[(14 + screenIndex)]);
      }
  }

  private void drawEffects()
  {
    if (guard7 == Guard.values[7])
    {
      switch (this.states[0])
      {
      case 2:
        if (!this.flashing)
          return;

        int yOffset = 3;
        if (this.hit)
          yOffset = 0;

        // Boss 2's flash lasts 1800 ms, cycling images 23 to 25. It sits 3 px lower unless the
        // sweep is over an empty cell.
        int frame = (int)((game.currentTime - this.timers[4]) / 200L) % 3;
        if (game.currentTime - this.timers[4] > 1800L)
        {
          this.flashing = false;
          return;
        }
        drawImage(23 + frame, this.coords[0][0] + this.stepTable[10 + this.states[2]], this.coords[0][1] + yOffset);
        return;
      case 3:
        // Boss 3 shows the coming shot's kind until it fires.
        if (this.states[1] < 2)
          drawImage(7 + this.states[9] * 2, this.coords[0][0] + this.offsetsX[this.states[2]], this.coords[0][1]);
        break;
      case 4:
      }

      if (this.states[0] > 2)
      {
        int tileFrame = 11;
        if (this.states[0] == 4)
          tileFrame = 8;

        for (int m = 0; m < this.states[8]; m++)
          drawImage(tileFrame, m * 50, 40);
      }
    }
  }

  /**
   * Boss 1 draws its slot 2 and 3 pieces first, so they sit behind. During defeat sub-states above
   * 9 it draws the gauge, with parts after restoreClip for 10 to 12 and before it for 13 and 14.
   */
  public final void draw()
  {
    if (guard2 == Guard.values[2])
    {
      if (this.states[0] == 1)
      {
        for (int i = 0; i < 2; i++)
        {
          drawImage(this.frames[(2 + i)], this.coords[(2 + i)][0], this.coords[(2 + i)][1]);
        }
      }

      if (this.states[1] > 9)
      {
        drawEffects();

        if (this.states[1] < 15)
        {
          drawHealth();

          if (this.states[1] > 12)
            drawParts();

          game.restoreClip();

          if (this.states[1] < 13)
          {
            drawParts();
          }
        }

        if (this.states[1] == 14)
        {
          // For the first 1200 ms of sub-state 14 the popup alternates frames 0 and 1 every 300
          // ms, then holds frame 2.
          int steps = (int)((game.currentTime - this.timers[0]) / 300L);
          int frame;
          if (steps < 4)
            frame = steps % 2;
          else
            frame = 2;

          this.player.popup.drawFrame(frame);
        }

      }
      else
      {
        if (!this.skipStates[this.states[0]])
          aimShot();

        drawBody();
        drawParts();
        drawEffects();

        // Shots are clipped to the area above the HUD.
        game.intersectClip(0, 0, game.screenWidth, this.player.hud.baseY);
        drawBullets();
        game.restoreClip();
      }
    }
  }

  /**
   * Adds bonus instead of ticks, so boss 2 sweeps faster as bonus grows. With bonus 40 and divisor
   * 10 it yields 4 per update.
   */
  private int accumulateBonus(int divisor)
  {
    if (guard0 == Guard.values[0])
    {
      this.remainder += this.bonus;
      int steps = this.remainder / divisor;
      this.remainder %= divisor;
      return steps;
    }
    return 0;
  }

  /**
   * Returns the whole units of divisor in the accumulated ticks and keeps the rest in remainder,
   * which setState resets. With divisor 20 and 50 ticks it returns 2 and keeps 10.
   */
  private int accumulateStep(int divisor)
  {
    if (guard1 == Guard.values[1])
    {
      this.remainder += game.tickCount;
      int steps = this.remainder / divisor;
      this.remainder %= divisor;
      return steps;
    }
    return 0;
  }

  /**
   * Each time timer passes interval, the leftover is kept and states[3] steps, wrapping to 0 after
   * lastStep.
   * advanceTimer(300, 1) makes states[3] alternate 0, 1, 0 about every 300 ticks.
   */
  private boolean advanceTimer(int interval, int lastStep)
  {
    if (guard1 == Guard.values[1])
    {
      this.timer += game.tickCount;
      if (this.timer > interval)
      {
        this.timer %= interval;
        states[3] = (byte)(states[3] + 1);
        if (states[3] > lastStep)
          this.states[3] = 0;
        return true;
      }
    }
    return false;
  }

  /**
   * Puts boss 2's body 35 px above the given row, and its part follows.
   */
  private void setPosition(int row)
  {
    if (guard7 == Guard.values[7])
    {
      this.coords[0][1] = (short)(this.player.track.rowYPosition(row) - 35);
      setPartOffsets();
    }
  }

  /**
   * Enters a sub-state and clears remainder and timer, so the accumulators and advanceTimer start
   * from zero. Below 10 it does each boss's entry work; above that it only sets defeat timers.
   */
  private void setState(int subState)
  {
    if (guard7 == Guard.values[7])
    {
      this.states[1] = (byte)subState;
      this.remainder = 0;
      this.timer = 0;

      if (subState < 10)
        switch (this.states[0])
        {
        case 0:
          switch (this.states[1])
          {
          case 0:
            // Idle lasts 500 ms plus nextRandom(4) times 128.
            this.timers[2] = game.currentTime + 500L + (game.nextRandom(4) << 7);

            for (int j = 0; j < 2; j++)
            {
              this.frames[(1 + j)] = spriteIds[(spriteBase[this.states[0]] + 1 + j)];
            }
            break;

          case 1:
            byte lane;

            // Lane counts are 5, 3, 2 and 4, so another lane always exists.
            while ((lane = (byte)game.nextRandom(frameTable[game.layoutClass])) == states[9]){}

            // Lanes are 30 px apart; on layoutClass 0, lane 2 sits at 55 + 60 = 115.
            this.coords[5][1] = (short)(frameTable[(4 + game.layoutClass)] + lane * 30);
            this.states[9] = lane;
            break;

          case 2:
            this.timers[2] = game.currentTime + 300L;
            break;
          }
          break;

        case 1:
          switch (this.states[1])
          {
          case 0:
            this.timers[2] = game.currentTime + 1500L + (game.nextRandom(5) << 8);
            this.states[2] = (byte)game.nextRandom(2);
            break;

          case 1:
            // Wind-up frames start at 2 + side * 3, and updateSwoop adds 1 and then 2 every
            // timers[3] ms.
            this.frames[0] = (byte)(2 + this.states[2] * 3);
            this.states[3] = 0;
            this.timers[0] = game.currentTime + this.timers[3];
            break;

          case 2:
            // The shot's direction index is the side, so it flies diagonally toward that side.
            spawnBullet(this.coords[0][0] + angleTable[this.states[2]], 10, this.states[2]);
            this.frames[0] = (byte)(2 + this.states[2] * 3 + 2);
            this.timers[0] = game.currentTime + 500L;
            break;
          }
          break;

        case 2:
          switch (this.states[1])
          {
          case 0:
            scheduleAttack();

            this.states[3] = 0;
            this.states[2] = (byte)game.nextRandom(2);
            this.coords[0][0] = this.coords[9][this.states[2]];
            setPosition(this.states[5]);
            // Set after setPosition, so the first pass after idle runs on this row. updateSweep
            // counts it down, giving 6 passes on layoutClass 0.
            this.states[5] = stepTable[game.layoutClass];
            break;

          case 1:
            this.coords[0][0] = this.coords[9][this.states[2]];
            setPosition(this.states[5]);
            break;

          case 2:
            this.frames[0] = 0;
            break;
          }
          break;

        case 3:
          switch (this.states[1])
          {
          case 0:
            scheduleAttack();
            break;

          case 1:
            // The addition runs before the shift, so a roll of 10 gives 60 units of walking.
            this.counter = (20 + game.nextRandom(50) << 1);
            break;

          case 2:
            // The kind picks both the sprite and direction 2 or 3, a straight drop at speed 1 or
            // 2.
            spawnBulletKind(this.coords[0][0] + this.offsetsX[this.states[2]], this.coords[0][1] + 20, 2 + this.states[9], this.states[9]);
            this.states[3] = 0;
            break;
          }
          break;

        case 4:
          if (this.states[1] == 0)
          {
            scheduleAttack();
            this.frames[0] = 0;
          }

          this.states[3] = 0;
        }
      else
        switch (subState)
        {
        case 12:
          this.timers[0] = game.currentTime + 1000L;
          break;

        case 14:
          this.timers[0] = game.currentTime;
          break;
        }
    }
  }

  /**
   * Boss 0 slides its body and arms toward lane y coords[5][1], then steps the chosen arm's frames
   * every timers[3] ms and fires when the frame passes the end.
   */
  private void updateRush()
  {
    if (guard0 == Guard.values[0])
      switch (this.states[1])
      {
      case 1:
        int step = accumulateStep(20);

        if (this.coords[0][1] < this.coords[5][1])
        {
          for (int k = 0; k < 3; k++)
            this.coords[k][1] += step;
        }
        else
        {
          for (int l = 0; l < 3; l++)
            this.coords[l][1] -= step;
        }

        // Within 2 px counts as arrived. Screen class 2 always uses arm 0.
        if (GameLoop.absDiff(this.coords[0][1], this.coords[5][1]) < 2)
        {
          setState(2);

          if (game.screenSizeClass == 2)
            this.states[7] = 0;
          else
            this.states[7] = (byte)game.nextRandom(2);

          if (this.states[7] == 0)
            this.states[8] = 0;
          else
            this.states[8] = 4;
        }
        break;

      case 2:
        if (game.currentTime > this.timers[2])
        {
          this.frames[(1 + this.states[7])] = (byte)(this.frames[(1 + this.states[7])] + 1);
          // Arm 0 runs images 14 to 16 and arm 1 runs 17 to 19. Passing the last resets the arm
          // and fires.
          if (this.frames[(1 + this.states[7])] > 16 + this.states[7] * 3)
          {
            this.frames[(1 + this.states[7])] = (byte)(14 + this.states[7] * 3);
            setState(0);

            int shotX;
            int shotY;

            if (game.smallScreen)
            {
              shotX = -19 + this.states[7] * 59;
              shotY = 37;
            }
            else
            {
              shotX = -20 + this.states[7] * 81;
              shotY = 50;
            }

            spawnBullet(this.coords[0][0] + shotX, this.coords[0][1] + shotY, this.states[7]);
          }
          else
          {
            this.timers[2] = game.currentTime + this.timers[3];
          }
        }
        break;
      }
  }

  /**
   * Boss 1 shows three wind-up frames timers[3] apart, then fires through setState(2) and holds
   * 500 ms before idling.
   */
  private void updateSwoop()
  {
    if (guard7 == Guard.values[7])
      switch (this.states[1])
      {
      case 1:
        this.frames[0] = (byte)(2 + this.states[2] * 3 + this.states[3]);

        if (this.timers[0] < game.currentTime)
        {
          this.states[3] = (byte)(this.states[3] + 1);
          if (this.states[3] > 2)
          {
            this.states[3] = 0;
            setState(2);
          }
          else
          {
            this.timers[0] = game.currentTime + this.timers[3];
          }
        }
        break;

      case 2:
        if (this.timers[0] < game.currentTime)
        {
          this.frames[0] = (byte)(2 + this.states[2] * 3);
          setState(0);
        }
        break;
      }
  }

  private void updateSweep()
  {
    if (guard2 == Guard.values[2])
      switch (this.states[1])
      {
      case 1:
        boolean passDone = false;

        // Speed comes from bonus, not ticks, so collected targets quicken later sweeps.
        this.coords[0][0] += this.player.hero.directions[this.states[2]] * accumulateBonus(10);
        setPartOffsets();

        advanceTimer(200, 3);

        int blink = 0;
        if (this.game.currentTime % 300L > 150L)
          blink = 1;

        this.frames[1] = (byte)(stepTable[(8 + this.states[2])] + this.states[4] * 2 + blink);

        if (this.states[2] == 0)
        {
          if (this.coords[0][0] < this.coords[9][1])
            passDone = true;
        }
        else if (this.coords[0][0] > this.coords[9][0])
        {
          passDone = true;
        }

        if (passDone)
        {
          // Each pass flips the side and moves one row up; going below row 0 returns to idle.
          this.states[2] = (byte)((this.states[2] + 1) % 2);

          this.states[5] = (byte)(this.states[5] - 1);
          if (this.states[5] < 0)
            setState(0);
          else {
            setState(1);
          }
        }
        // Stops here when the pass ended in idle.
        if (this.states[1] != 1) return;

        this.hit = false;

        int column;

        // The body's column is (x + 20) / cellWidth. Over a cell whose state is 0 it uses frame 5
        // or 8 and sets hit, which drawEffects uses to lift the flash.
        if ((column = (this.coords[0][0] + 20) / this.player.track.cellWidth) >= 0)
        {
          if ((column < 5) && (this.player.track.cellStates[(this.states[5] * 5 + column)] == 0))
          {
            if (this.states[2] == 0)
              this.frames[0] = 5;
            else {
              this.frames[0] = 8;
            }

            this.hit = true;
          }
        }

        if (!this.hit)
        {
          this.frames[0] = (byte)(5 + this.states[2] * 3 + this.wobble[this.states[3]]);
        }
        break;

      case 2:
        this.hit = false;

        this.frames[0] = 0;
      }
  }

  /**
   * Boss 3 walks until counter runs out, turning at the coords[1] limits. It then fires on
   * entering sub-state 2, waits 200 ticks and walks again with a new kind.
   */
  private void updateCharge()
  {
    if (guard4 == Guard.values[4])
      switch (this.states[1])
      {
      case 1:
        boolean turn = false;
        advanceTimer(300, 1);

        this.frames[0] = (byte)(this.states[2] * 3 + this.states[3]);

        if (this.counter < 0)
        {
          this.states[2] = (byte)this.game.nextRandom(2);
          setState(2);
        }
        else
        {
          int step = accumulateStep(30);
          this.coords[0][0] += this.player.hero.directions[this.states[2]] * step;
          this.counter -= step;
        }

        // Turning re-enters sub-state 1, which also rerolls counter.
        if ((this.coords[1][1] < this.coords[0][0]) && (this.states[2] == 1))
          turn = true;

        if ((this.coords[1][0] > this.coords[0][0]) && (this.states[2] == 0))
        {
          turn = true;
        }
        if (!turn) return;

        setState(1);
        this.states[2] = (byte)((this.states[2] + 1) % 2);
        break;

      case 2:
        this.timer += this.game.tickCount;

        if (this.timer > 200)
        {
          this.states[3] = 0;
          this.states[9] = (byte)this.game.nextRandom(2);

          setState(1);
        }

        this.frames[0] = (byte)(this.states[2] * 3 + 2);
      }
  }

  /**
   * Boss 4 winds up for one 300-tick step, then drops shots every 800 ticks. With countTable 5,
   * states[3] runs 1, 2, 3, 4, 0, giving five shots, the last as it returns to idle.
   */
  private void updateDive()
  {
    if (guard3 == Guard.values[3])
      switch (this.states[1])
      {
      case 1:
        this.frames[0] = (byte)(1 + this.states[3]);

        if (advanceTimer(300, 1))
          setState(2); break;

      case 2:
        this.frames[0] = 3;

        if (advanceTimer(800, this.countTable[game.layoutClass] - 1))
        {
          if (this.states[3] == 0)
            setState(0);

          spawnBullet(this.coords[0][0] + 18, this.coords[0][1] + 10, 3 + game.nextRandom(5));
        }
        break;

      case 3:
        this.frames[0] = 4;
      }
  }

  /**
   * Runs the current sub-state and returns true when the boss body touches the hero.
   */
  private boolean updateBehavior()
  {
    if (guard0 == Guard.values[0])
    {
      if ((this.states[1] > 0) && (this.states[1] < 9))
        switch (this.states[0])
        {
        case 0:
          updateRush();
          break;

        case 1:
          updateSwoop();
          break;

        case 2:
          updateSweep();
          break;

        case 3:
          updateCharge();
          break;

        case 4:
          updateDive();
        }
      else {
        switch (this.states[1])
        {
        case 0:
          if (game.currentTime > this.timers[2])
          {
            setState(1);
          }

          // While hero.state is above LIFTED the boss stays idle, because setState(0) reschedules
          // timers[2] on every update.
          if (this.player.hero.state > Runner.LIFTED)
          {
            setState(0);
          }
          break;

        case 10:
          // defeatFrames holds each boss's defeat frame; bosses 1 and 2 then draw fewer parts.
          this.frames[0] = this.defeatFrames[this.states[0]];
          switch (this.states[0])
          {
          case 1:
            this.drawCount = 2;
            break;

          case 2:
            this.drawCount = 1;
          }

          // The gauge fills by 10 per update; at 110 it clamps to 100 and the flight begins.
          this.energy += 10;
          if (this.energy > 100)
          {
            setState(11);
            this.energy = 100;
          }
          break;

        case 11:
          // Moves in 8.8 fixed point; begin's velocity covers the distance in 8 updates.
          this.posX += this.velX;
          this.posY += this.velY;

          this.coords[0][0] = (short)(this.posX >> 8);
          this.coords[0][1] = (short)(this.posY >> 8);

          switch (this.states[0])
          {
          case 0:
            int screenIndex = 0;
            if (game.smallScreen)
              screenIndex = 1;

            for (int l = 0; l < 2; l++)
            {
              this.coords[(1 + l)][0] = (short)(this.coords[0][0] + partOffsets[screenIndex][l]);
              this.coords[(1 + l)][1] = (short)(this.coords[0][1] + partOffsets[2][screenIndex]);
            }
            break;

          case 1:
            setTailOffset();
          }

          // Arrival needs both axes within 5 px.
          if ((GameLoop.absDiff(this.posX >> 8, this.targetX) < 5) && (GameLoop.absDiff(this.posY >> 8, this.targetY) < 5))
          {
            setState(12);

            game.setBgm(6, false);
          }
          break;

        case 12:
          if (this.timers[0] < game.currentTime)
          {
            setState(13);
          }
          break;

        case 13:
          // Drains by 10 per update, reaching below 0 after 11 updates from 100.
          this.energy -= 10;
          if (this.energy < 0)
          {
            this.energy = 0;

            this.player.popup.setValue(this.energy);
            setState(14);
          }
          else
          {
            this.player.popup.setValue(this.energy);
          }
          break;

        case 14:
          // After 1800 ms the popup closes and the run ends as won.
          if (game.currentTime - this.timers[0] > 1800L)
          {
            this.player.popup.close();
            setState(15);

            game.endRun(true);
          }
          break;
        }
      }if ((this.states[1] < 3) && (!this.skipStates[this.states[0]]) && (!this.player.hero.flashing) && (!this.player.hero.recovering))
      {
        // Body contact counts only for bosses 0 and 2, in sub-states 0 to 2. Boss 0 uses a larger
        // box on big screens.
        if (this.states[0] == 0)
        {
          if (game.smallScreen)
          {
            if (this.player.hero.hitTest(this.coords[0][0] + 5, this.coords[0][1] + 7, this.coords[0][0] + 34, this.coords[0][1] + 42))
            {
              return true;
            }
          }
          else if (this.player.hero.hitTest(this.coords[0][0] + 8, this.coords[0][1] + 9, this.coords[0][0] + 49, this.coords[0][1] + 49))
          {
            return true;
          }
        }
        else if (this.player.hero.hitTest(this.coords[0][0] + 8, this.coords[0][1] + 3, this.coords[0][0] + 32, this.coords[0][1] + 29))
        {
          return true;
        }
      }
    }return false;
  }

  /**
   * Order per tick: the target cycle, then boss behaviour, then shots. Boss 2 and the defeat
   * sub-states move no shots.
   */
  public final void update()
  {
    if (guard3 == Guard.values[3])
    {
      if (!this.skipStates[this.states[0]]) {
        updateState();
      }
      if (updateBehavior()) this.player.hero.onFinish();

      if ((this.states[0] != 2) && (this.states[1] < 10))
      {
        if (updateBullets()) this.player.hero.onFinish();
      }
    }
  }

  private void drawHealth()
  {
    if (guard2 == Guard.values[2])
    {
      this.player.popup.setFill(this.energy);
      this.player.popup.draw();
    }
  }

  public final void begin()
  {
    if (guard7 == Guard.values[7])
    {
      // Centres a 100 by 100 popup that shows the gauge.
      this.player.popup.open(game.screenWidth - 100 >> 1, game.getCenterY(100), 100, 100);

      setState(10);

      clearBullets();

      // posX and posY take whole pixels first and are shifted to 8.8 only after the velocity is
      // computed.
      this.posX = this.coords[0][0];
      this.posY = this.coords[0][1];
      this.energy = 0;

      if ((game.smallScreen) && (this.states[0] == 0))
      {
        this.targetX = (this.player.popup.x + this.targets[5][0]);
        this.targetY = (this.player.popup.y + this.targets[5][1]);
      }
      else
      {
        this.targetX = (this.player.popup.x + this.targets[this.states[0]][0]);
        this.targetY = (this.player.popup.y + this.targets[this.states[0]][1]);
      }

      // The subtraction runs before the shift, giving one eighth of the distance in 8.8 units. A
      // 40-px gap gives 1280, or 5 px per update, so the boss arrives after 8 updates.
      this.velX = this.targetX - this.posX << 5;
      this.velY = this.targetY - this.posY << 5;

      this.posX <<= 8;
      this.posY <<= 8;
    }
  }
}
