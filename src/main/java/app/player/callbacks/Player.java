package app.player.callbacks;

import model.MediaInfo2;
import model.MediaTrack2;
import model.TrackInfo;

import ld.QueryTextListener;

/**
 * Controls playback of one MediaItem at a time. loadItem supplies the item, and prepare, seekTo,
 * stop and release drive it. Listeners attach through addCallback or setListener.
 */
public interface Player {
    void addCallback(PlayerCallback playerCallback);

    long getBufferedPosition();
    Object getProperty(String name);

    long getDuration();

    MediaTrack2 getCurrentTrack();

    long getPosition();

    WorkRequest getInfo();

    int getState();

    TrackInfo[] getSelectedTracks();

    TrackInfo[] getTrackArray();

    float getVolume();

    boolean isReady();

    boolean isPaused();

    boolean isCompleted();

    boolean isBuffering();

    void loadItem(MediaItem mediaItem);

    void prepare();

    /**
     * Caption text is fetched by URL and handed to the given query listener.
     */
    void requestCaption(String url, QueryTextListener query);

    void release();

    void seekTo(long position);

    void setListener(PlayerEventListener player);

    void setMuted(boolean muted);

    void setSpeed(float speed);

    /**
     * Replaces the selected tracks with the given array.
     */
    void setTracks(TrackInfo[] changes);

    void stop();

    MediaInfo2 getStatus();
    int getRepeatMode();
}
