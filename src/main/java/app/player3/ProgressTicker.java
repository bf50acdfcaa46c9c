/*
 * Polls the player's position and buffered position and calls every PlayerCallback only for values
 * that changed since the previous run, then reposts progressTicker after 500 ms. Both saved values
 * start at 0, so a first run at position 0 reports nothing.
 */
package app.player3;

import app.player.callbacks.PlayerCallback;

public final class ProgressTicker implements Runnable {
	public final BasePlayer player;
	public long lastPosition;
	public long lastBuffered;

	public ProgressTicker(BasePlayer player) {
		this.player = player;
		this.lastPosition = 0L;
		this.lastBuffered = 0L;
	}

	@Override
	public final void run() {
		BasePlayer pl = player;
		long currentPosition = pl.getPosition();
		long currentBuffered = pl.getBufferedPosition();

		if (currentPosition != lastPosition) {
			for (PlayerCallback cb : pl.callbacks) {
				cb.onProgress(currentPosition);
			}
		}
		if (currentBuffered != lastBuffered) {
			for (PlayerCallback cb : pl.callbacks) {
				cb.onBufferUpdate(currentBuffered);
			}
		}

		// The values are saved after notifying, so the next run compares against what was last
		// seen.
		lastPosition = currentPosition;
		lastBuffered = currentBuffered;

		// Reschedules progressTicker, not this object. Ticking goes on every 500 ms only if that
		// runnable is this ticker.
		pl.handler.postDelayed(pl.progressTicker, 500L);
	}
}
