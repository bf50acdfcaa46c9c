/*
 * Carries one playback request from the caller to the player as a single immutable bundle of the
 * media item, request JSON, start position, track list, offline entry, settings, speed and flags.
 * Every field is public final and set once in the constructor. HlsPlayer2.onRequest reads json,
 * settings, mediaInfo and offlineEntry.
 */
package app.player3;

import androidx.media3.exoplayer.offline.Download;

import app.player.callbacks.MediaItem;
import model.TrackInfo;
import app.mediasession.RequestSettings;

public final class PlaybackRequest {
    public final MediaItem mediaInfo;
    public final String json;
    public final long startPosition;
    public final String uri;
    /**
     * The array reference is stored as passed, so the caller's array is shared.
     */
    public final TrackInfo[] tracks;
    public final String label;
    public final String keyRequest;
    /**
     * May be null; HlsPlayer2 then uses an empty scrub path.
     */
    public final Download offlineEntry;
    public final RequestSettings settings;
    public final float speed;
    public final boolean autoPlay;
    public final boolean offlineOnly;
    public final boolean preferLocal;
    public final String integrityCloudId;
    public final boolean isOpenUrl;

    public PlaybackRequest(MediaItem mediaInfo, String json, long startPosition,
            String uri, TrackInfo[] tracks, String label,
            String keyRequest, Download offlineEntry,
            RequestSettings settings, float speed, boolean autoPlay,
            boolean offlineOnly, boolean preferLocal, String integrityCloudId, boolean isOpenUrl) {
        this.mediaInfo = mediaInfo;
        this.json = json;
        this.startPosition = startPosition;
        this.uri = uri;
        this.tracks = tracks;
        this.label = label;
        this.keyRequest = keyRequest;
        this.offlineEntry = offlineEntry;
        this.settings = settings;
        this.speed = speed;
        this.autoPlay = autoPlay;
        this.offlineOnly = offlineOnly;
        this.preferLocal = preferLocal;
        this.integrityCloudId = integrityCloudId;
        this.isOpenUrl = isOpenUrl;
    }
}
