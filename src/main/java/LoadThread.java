/**
 * Runs one loading task at a time for the game loop on its own thread. A caller sets taskId below
 * 50 and calls wake(). The thread then runs the matching initialisation, save load or image load,
 * clears game.transitioning, and sets taskId back to idle before waiting on its monitor again.
 */
public final class LoadThread extends Thread {
    public GameLoop game;

    // Task for the loader thread to run; 50 means idle.
    public int taskId;

    public LoadThread(GameLoop game) {
        this.game = game;
        this.taskId = 50;
    }

    public final void wake() {
        synchronized(this) {
            this.notify();
        }
    }

    public final void run() {
        while(true) {
            try {
                Thread.yield();
            } catch (Exception e) {
            }

            if (this.taskId < 50) {
                // A pending task is held, polling with yield, until game.state is 0.
                if (this.game.state == 0) {
                    switch(this.taskId) {
                        case 0:
                            this.game.initGame();
                            break;
                        case 1:
                            this.game.saveStore.loadSave();
                            break;
                        case 2:
                            this.game.stageScene.loadImages();
                    }

                    this.game.transitioning = false;
                    // Back at 50, the next loop pass waits for a new wake().
                    this.taskId = 50;
                }
            } else {
                try {
                    synchronized(this) {
                        // A task set after the check above is seen here, so its wake is not lost.
                        if (this.taskId >= 50) {
                            this.wait();
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
