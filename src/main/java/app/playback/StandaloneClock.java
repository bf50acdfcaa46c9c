/*
 * Tracks a playback position from elapsed real time. start() records a realtime base, and
 * getPositionUs() adds the time since then, scaled by speed, to a position base. resetPosition()
 * moves the position base and, while running, the realtime base too. Before start(), the position
 * stays at its base.
 */
package app.playback;

import android.os.SystemClock;

import app.common.PlaybackParams;
import app.util.PlatformUtil;
import app.util.SystemTimeSource;
import app.util.TimeSource;

public final class StandaloneClock implements PositionTracker {
    public final TimeSource clock;
    public long realtimeBaseMs;
    public long positionBaseUs;
    public PlaybackParams playbackParameters;
    public boolean started;

    public StandaloneClock(SystemTimeSource clock) {
        this.clock = clock;
        playbackParameters = PlaybackParams.DEFAULT;
    }

    public final void resetPosition(long positionUs) {
        positionBaseUs = positionUs;
        if (started) {
            ((SystemTimeSource) this.clock).getClass();
            realtimeBaseMs = SystemClock.elapsedRealtime();
        }
    }

    public final void start() {
        if (!started) {
            ((SystemTimeSource) this.clock).getClass();
            realtimeBaseMs = SystemClock.elapsedRealtime();
            started = true;
        }
    }

    @Override
    public final void setPlaybackParameters(PlaybackParams playbackParameters) {
        if (started) {
            // The position is frozen at the old speed before the parameters change, so time
            // already elapsed is not counted again at the new speed.
            resetPosition(getPositionUs());
        }
        this.playbackParameters = playbackParameters;
    }

    @Override
    public final PlaybackParams getPlaybackParameters() {
        return playbackParameters;
    }

    @Override
    public final long getPositionUs() {
        long result = positionBaseUs;
        if (started) {
            ((SystemTimeSource) clock).getClass();
            long timeSinceBaseUs = SystemClock.elapsedRealtime() - realtimeBaseMs;
            if (playbackParameters.speed == 1f) {
                // Optimize the common case where speed is 1.
                result += PlatformUtil.msToUs(timeSinceBaseUs);
            } else {
                // Multiplies elapsed milliseconds by scaledUsPerMs; for example, 2000 ms with a
                // factor of 2000 adds 4000000 us.
                result += timeSinceBaseUs * playbackParameters.scaledUsPerMs;
            }
        }
        return result;
    }
}
