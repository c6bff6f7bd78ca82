public final class BattleScene {
	public GameLoop game;
	public Player player;
	public int savedShields;

	public BattleScene(GameLoop game, Player player) {
		this.game = game;
		this.player = player;
	}

	public final void startSavedLevel() {
		this.player.startStoryLevel(this.player.getValue(5));
	}

	public final void setState(int phase, int value) {
		this.player.setState(phase, value);
	}

	/**
	 * Returns true once the level is done or finished. Otherwise it advances value 5 unless a
	 * retry is pending, then applies it and returns false.
	 */
	public final boolean update() {
		if (this.player.hasEnded()) {
			if (this.player.done) {
				this.game.resetSave();
				return true;
			}
			int level = this.player.getValue(5);
			if (!this.player.retry) {
				if (!this.player.won) {
					this.player.finish();
					return true;
				}
				if (this.game.difficulty.getCount(0) == 0 && this.game.difficulty.getCount(2) == 2 && this.game.difficulty.getCount(41) == 0) {
					this.player.setValue(8, 0);
					this.player.setValue(9 + this.game.difficulty.getCount(1), 1);
				}
				++level;
			} else if (this.game.difficulty.getCount(0) == 0) {
				this.player.setValue(8, this.savedShields);
			}
			this.player.setValue(5, level);
			this.player.startStoryLevel(level);
			this.player.flush();
		}
		return false;
	}

	public final void advance() {
		this.player.nextStep();
	}

	/**
	 * Story mode starts at the saved level; savedShields keeps the shields it began with, which a
	 * retry gives back.
	 */
	public final void enter() {
		// Set before the level starts: the runner and the board read the scene.
		this.game.scene = 2;
		this.player.autoPlay = true;
		this.savedShields = this.player.getValue(8);
		this.startSavedLevel();
	}

	public final void draw() {
		this.player.draw();
	}

	public final void onKey(int type, int key) {
		this.player.onKey(type, key);
	}

	public final boolean isFinished() {
		this.advance();
		boolean ended = this.player.hasEnded();
		if (this.update()) {
			return true;
		}
		if (ended) {
			this.savedShields = this.player.getValue(8);
		}
		return false;
	}
}
