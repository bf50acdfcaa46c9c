package app.player.callbacks;

import model.InitError;
import model.MediaTrack2;
import model.TrackInfo;

/**
 * Receives item lifecycle, playback, seek, track and volume events from a Player registered
 * through addCallback.
 */
public interface PlayerCallback {
    void onItemEnded(MediaItem item);

    void onItemFailed(MediaItem item, InitError error);

    void onItemLoaded(MediaItem item);

    void onItemStarted(MediaItem item, InitError error);

    void onItemUnloaded(MediaItem item);

    void onPlaybackChanged(int state, boolean playing);

    void onPositionUpdate(long position);

    void onReady();

    void onSeek(long position);

    void onTrackChanged(MediaTrack2 mediaTrack);

    /**
     * Gets both the old and the new arrays so listeners can compare what changed.
     */
    void onTracksChanged(TrackInfo[] prevTracks, TrackInfo[] newTracks);

    void onVolumeChanged(float volume);
}
