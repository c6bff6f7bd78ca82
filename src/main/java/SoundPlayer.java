import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

// A Runnable rather than a Thread: Java SE's Thread makes stop() and resume() final.
public final class SoundPlayer implements Runnable {
	public boolean waiting = false;
	public int pendingTrack;
	public int currentTrack;
	public Player player;
	public boolean loopRequested;
	public boolean looping;

	private void createPlayer(int trackIdx) {
		// Valid tracks are 0 to 20. Tracks 17-20 load s1 to s4, so 18 gives s2.mid, and the rest
		// load track + 1, so 5 gives 6.mid.
		if (trackIdx < 0) return;
		if (trackIdx > 20) return;
		try {
			this.player = null;
			if (trackIdx >= 17) {
				this.player = Manager.createPlayer(this.getClass().getResourceAsStream("/mmf/s" + (trackIdx - 17 + 1) + ".mid"), "audio/midi");
			} else {
				this.player = Manager.createPlayer(this.getClass().getResourceAsStream("/mmf/" + (trackIdx + 1) + ".mid"), "audio/midi");
			}
		}
		catch (Exception e) {
			this.player = null;
		}
	}

	public SoundPlayer(GameLoop game) {
		this.player = null;
		this.looping = false;
		// 50 marks that no track is pending or playing.
		this.currentTrack = this.pendingTrack = 50;
	}

	private void signal() {
		// A different track stops the current player, so run creates a new one.
		if (this.currentTrack != this.pendingTrack) {
			this.stop();
		}
		// Only a thread that is parked in wait is notified. A busy thread, or one about to wait,
		// sees pendingTrack on its next pass.
		if (!this.waiting) {
			synchronized (this) {
				this.notify();
			}
			this.waiting = true;
		}
	}

	public final void play(int trackIdx, boolean loopFlag) {
		if (trackIdx == 1) {
			trackIdx = 0;
		}
		// Requests for these tracks are ignored, and track 1 plays as 0.
		if (trackIdx == 2 || trackIdx == 4 || trackIdx == 7 || trackIdx == 8 || trackIdx == 9 || trackIdx == 11 || trackIdx == 12 || trackIdx == 13 || trackIdx == 16) {
			return;
		}
		this.pendingTrack = trackIdx;
		this.loopRequested = loopFlag;
		this.signal();
	}

	public final void start() {
		new Thread(this).start();
	}

	public final void queueTrack(int trackIdx) {
		this.pendingTrack = trackIdx;
		this.loopRequested = true;
		this.signal();
	}

	public final void stop() {
		if (this.currentTrack < 50) {
			try {
				this.looping = false;
				if (this.player != null) {
					this.player.close();
					this.player = null;
				}
				this.currentTrack = 50;
			}
			catch (Exception e) {
				System.out.println("StopSound Error");
			}
		}
	}

	public final void run() {
		while (true) {
			try {
				Thread.yield();
				if (this.pendingTrack < 50) {
					this.currentTrack = this.pendingTrack;
					this.pendingTrack = 50;
					this.looping = this.loopRequested;
					// A player that was paused is reused and restarted. stop sets player to null
					// so the next track gets a new player.
					if (this.player == null) {
						this.createPlayer(this.currentTrack);
					}
					// If the player cannot be created, the loop comes back with nothing pending
					// and waits.
					if (this.player == null) continue;
					if (this.loopRequested) {
						this.player.setLoopCount(-1);
					}
					this.player.start();
					continue;
				}
				synchronized (this) {
					this.waiting = false;
					if (this.pendingTrack >= 50) this.wait();
					this.waiting = true;
				}
			}
			catch (Exception e) {
				System.out.println("Play Sound Error:");
			}
		}
	}

	public final void resume() {
		if (this.currentTrack < 50) {
			// Only looping tracks resume. pendingTrack then equals currentTrack, so signal keeps
			// the paused player.
			if (!this.looping) return;
			this.play(this.currentTrack, this.looping);
		}
	}

	public final void pause() {
		if (this.currentTrack < 50) {
			try {
				if (this.player != null) {
					// The player and currentTrack stay set so resume can restart them.
					this.player.stop();
				}
			}
			catch (MediaException meex) {
			}
		}
	}
}
