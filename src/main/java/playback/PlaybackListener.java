/*
 * Single callback, receiving the SDK's own PlaybackError type for each error.
 */
package playback;

import app.player3.PlaybackError;

/** Hears the player's playback errors. */
public interface PlaybackListener {
    void onPlayerError(PlaybackError error);
}
