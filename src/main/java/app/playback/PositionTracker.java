/*
 * Contract for a source of playback position and parameters. Implementations report not live
 * unless they override isLive.
 */
package app.playback;

import app.common.PlaybackParams;

public interface PositionTracker {
    void setPlaybackParameters(PlaybackParams playbackParameters);
    PlaybackParams getPlaybackParameters();
    long getPositionUs();

    default boolean isLive() {
        return false;
    }
}
