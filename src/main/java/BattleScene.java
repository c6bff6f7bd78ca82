public final class BattleScene {
	public GameLoop game;
	public Player level;
	public int savedValue;

	public BattleScene(GameLoop midlet, Player level) {
		this.game = midlet;
		this.level = level;
	}

	public final void applyCounter() {
		this.level.applyValue(this.level.getValue(5));
	}

	public final void setState(int phase, int value) {
		this.level.setState(phase, value);
	}

	/**
	 * Returns true once the level is done or finished. Otherwise it advances value 5 unless a
	 * retry is pending, then applies it and returns false.
	 */
	public final boolean update() {
		if (this.level.isActive()) {
			if (this.level.done) {
				this.game.resetSave();
				return true;
			}
			int cnt = this.level.getValue(5);
			if (!this.level.pending) {
				if (!this.level.saveEnabled) {
					this.level.finish();
					return true;
				}
				if (this.game.difficulty.getCount(0) == 0 && this.game.difficulty.getCount(2) == 2 && this.game.difficulty.getCount(41) == 0) {
					this.level.setValue(8, 0);
					this.level.setValue(9 + this.game.difficulty.getCount(1), 1);
				}
				++cnt;
			} else if (this.game.difficulty.getCount(0) == 0) {
				this.level.setValue(8, this.savedValue);
			}
			this.level.setValue(5, cnt);
			this.level.applyValue(cnt);
			this.level.flush();
		}
		return false;
	}

	public final void advance() {
		this.level.nextStep();
	}

	/**
	 * Story mode starts at the saved level; savedValue keeps the shields it began with, which a
	 * retry gives back.
	 */
	public final void enter() {
		// Set before the level starts: the runner and the board read the scene.
		this.game.scene = 2;
		this.level.autoPlay = true;
		this.savedValue = this.level.getValue(8);
		this.applyCounter();
	}

	public final void draw() {
		this.level.draw();
	}

	public final void onKey(int type, int key) {
		this.level.onKey(type, key);
	}

	public final boolean isFinished() {
		this.advance();
		boolean ended = this.level.isActive();
		if (this.update()) {
			return true;
		}
		if (ended) {
			this.savedValue = this.level.getValue(8);
		}
		return false;
	}
}
