package app.player.callbacks;

import model.InitError;
import model.MediaTrack2;
import model.TrackInfo;

/**
 * Receives item lifecycle, playback, position, track and speed events from a Player registered
 * through addCallback.
 */
public interface PlayerCallback {
    void onLoading(MediaItem item);

    void onLoaded(MediaItem item);

    void onLoadError(MediaItem item, InitError error);

    void onError(MediaItem item, InitError error);

    void onMediaEnded(MediaItem item);

    void onPlayerStateChanged(int state, boolean playWhenReady);

    void onProgress(long position);

    void onBufferUpdate(long bufferedPosition);

    void onReady();

    void onMediaTrack(MediaTrack2 mediaTrack);

    /**
     * Gets both the available and the selected tracks.
     */
    void onTracksChanged(TrackInfo[] availableTracks, TrackInfo[] selectedTracks);

    void onPlaybackSpeedChanged(float speed);
}
