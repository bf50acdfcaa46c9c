package app.player.callbacks;

import model.MediaInfo2;
import model.MediaTrack2;
import model.TrackInfo;

import captions.CaptionSearchCallback;

/**
 * Controls playback of one MediaItem at a time. loadItem supplies the item, and prepare, seekTo,
 * stop and release drive it. Listeners attach through addCallback and detach through removeCallback.
 */
public interface Player {
    void addCallback(PlayerCallback playerCallback);

    long getBufferedPosition();
    Object getProperty(String name);

    long getDuration();

    MediaTrack2 getCurrentTrack();

    long getPosition();

    PlayerInfo getInfo();

    int getState();

    TrackInfo[] getSelectedTracks();

    TrackInfo[] getTrackArray();

    float getSpeed();

    boolean getPlayWhenReady();

    boolean isPaused();

    boolean isCompleted();

    boolean hasMultipleVideoTracks();

    void loadItem(MediaItem mediaItem);

    void prepare();

    /**
     * The selected caption track is searched for the query and the matches handed to the callback.
     */
    void requestCaption(String query, CaptionSearchCallback callback);

    void release();

    void seekTo(long position);

    void removeCallback(PlayerCallback callback);

    void setPlayWhenReady(boolean playWhenReady);

    void setSpeed(float speed);

    /**
     * Replaces the selected tracks with the given array.
     */
    void setTracks(TrackInfo[] changes);

    void stop();

    MediaInfo2 getStatus();
    int getRepeatMode();

    // The names the SDK's controls, its player screen and its Flutter view call, joined with the
    // methods above that do the same.

    default int getPlaybackState() {
        return getState();
    }

    default void addPlaybackEventListener(PlayerCallback callback) {
        addCallback(callback);
    }

    default void removePlaybackEventListener(PlayerCallback callback) {
        removeCallback(callback);
    }

    default void load(MediaItem mediaItem) {
        loadItem(mediaItem);
    }

    default float getPlaybackSpeed() {
        return getSpeed();
    }

    default TrackInfo[] getAvailableTracks() {
        return getTrackArray();
    }

    default boolean isAdaptive() {
        return hasMultipleVideoTracks();
    }

    default long getCurrentTime() {
        return getPosition();
    }

    /** The player holds one item at a time. */
    default int getCurrentWindowIndex() {
        return 0;
    }

    default boolean isPlaying() {
        return getState() == androidx.media3.common.Player.STATE_READY && getPlayWhenReady();
    }

    default boolean isLive() {
        return false;
    }

    default boolean isSpeedChangeSupported() {
        return true;
    }
}
