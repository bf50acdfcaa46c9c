/*
 * Carries one item's download choices as a single immutable value: the code that starts a download
 * reads the tracks, URLs and tokens from it and picks tracks by their index in tracks.
 */
package offline.download;

import java.util.List;

import model.MediaInfo2;
import model.TrackInfo;

/**
 * The download options of an item: its tracks, the manifest and licence URLs, the poster and the
 * captions, as ManifestLoader found them; a download picks some of the tracks by index.
 */
public final class TrackSelector {
    public final String mediaId;
    public final MediaInfo2 mediaInfo;
    /**
     * The array is shared, not copied, so indexes into it stay valid only while its contents are
     * unchanged.
     */
    public final TrackInfo[] tracks;
    public final String authToken;
    public final String streamUrl;
    public final String posterUrl;
    public final String licenseUrl;
    /** The fallback licence servers as a JSON array, or null. */
    public final String fallbackServers;
    /** The JSON {token, videoId, playbackInfo} that PlaybackLoader reads back. */
    public final String licenseTokenParams;
    /**
     * Raw List held by reference; its element type is not checked here.
     */
    public final List captions;
    /**
     * Nothing here checks that this path exists or can be written.
     */
    public final String downloadPath;
    /** The item's meta JSON as the server sent it, which a download keeps for offline play. */
    public final String meta;

    public TrackSelector(String mediaId, MediaInfo2 mediaInfo, TrackInfo[] tracks, String authToken, String streamUrl,
            String posterUrl, String licenseUrl, String fallbackServers, String licenseTokenParams, List captions,
            String downloadPath, String meta) {
        this.mediaId = mediaId;
        this.mediaInfo = mediaInfo;
        this.tracks = tracks;
        this.authToken = authToken;
        this.streamUrl = streamUrl;
        this.posterUrl = posterUrl;
        this.licenseUrl = licenseUrl;
        this.fallbackServers = fallbackServers;
        this.licenseTokenParams = licenseTokenParams;
        this.captions = captions;
        this.downloadPath = downloadPath;
        this.meta = meta;
    }
}
