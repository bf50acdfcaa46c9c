package app.player3;

import app.player.callbacks.MediaItem;
import model.TrackInfo;
import app.mediasession.RequestSettings;

/**
 * Every field is final and assigned once in the constructor.
 */
public final class PlaybackRequest {
    public final MediaItem mediaInfo;
    public final String json;
    public final int version;
    public final String label;
    public final TrackInfo[] tracks;
    public final String language;
    public final boolean isLive;
    public final String group;
    public final o2.d_2 drmInfo;
    public final RequestSettings settings;
    public final float speed;
    public final boolean muted;
    public final String userAgent;
    public final String referer;
    public final boolean autoplay;

    /**
     * isLive comes after muted in the parameter list, not where its field is declared; positional
     * callers must follow this parameter order.
     */
    public PlaybackRequest(MediaItem mediaInfo, String json, int version,
            String label, TrackInfo[] tracks, String language,
            String group, o2.d_2 drmInfo,
            RequestSettings settings, float speed, boolean muted,
            boolean isLive, String userAgent, String referer, boolean autoplay) {
        this.mediaInfo = mediaInfo;
        this.json = json;
        this.version = version;
        this.label = label;
        this.tracks = tracks;
        this.language = language;
        this.isLive = isLive;
        this.group = group;
        this.drmInfo = drmInfo;
        this.settings = settings;
        this.speed = speed;
        this.muted = muted;
        this.userAgent = userAgent;
        this.referer = referer;
        this.autoplay = autoplay;
    }
}
