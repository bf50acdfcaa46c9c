/*
 * Parses an HLS playback request and turns it into a Media3 item, a track and state for the shared
 * player in BasePlayer. onRequest runs first: it reads title, description and duration, refills
 * captionTracks, stores hlsUrl, resolves mediaId, builds videoState and mediaTrack, then posts
 * message 2 to the handler. Parse failures post message 1 with a PlaybackError instead.
 * createMediaItem later reads hlsUrl and captionTracks as onRequest left them. buildError maps a
 * failed ExoPlaybackException to a numeric code, its message and an ErrorDetail.
 */
package app.player3;

import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceView;

import androidx.media3.common.MimeTypes;
import androidx.media3.common.ParserException;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.decoder.DecoderException;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.offline.Download;

import app.analytics.ViewController;
import app.bridge2.ErrorMessages;
import app.bridge2.JsonConfig;
import app.player.callbacks.MediaItem;
import app.download.DownloadInfo;
import app.player2.DrmLevel;
import errors.ErrorDetail;
import model.MediaInfo2;
import model.MediaTrack2;
import model.SubtitleTrack;
import app.mediasession.RequestSettings;
import app.support.Constants;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class HlsPlayer2 extends BasePlayer {
    /**
     * Shared by every instance, and installed in onRequest as the process-wide CookieHandler only
     * when no default is set yet.
     */
    public static final CookieManager cookieManager = new CookieManager();
    /**
     * Set from the "h6" manifest URL in onRequest, read by createMediaItem and cleared by stop.
     */
    public String hlsUrl;

    static {
        // Cookies are accepted only from the server that set them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    public HlsPlayer2(Context context, androidx.media3.common.Player player, SurfaceView view, ViewController analytics) {
        super(context, player, view, analytics);
    }

    @Override public final void prepareOffline() {
    }

    /**
     * Throws JSONException when title or duration is missing, and NumberFormatException when
     * duration is not an integer string; onRequest reports both as 3100.
     */
    public final void parseMetadata(String json) throws JSONException {
        JSONObject metadata = new JSONObject(json);
        this.title = metadata.getString("title");
        this.description = metadata.has("description") ? metadata.getString("description") : "NA";
        // Duration arrives in seconds as a string, so "125" gives 125000 ms; the int product
        // overflows above 2,147,483 seconds.
        this.durationMs = Integer.parseInt(metadata.getString("duration")) * 1000;
    }

    @Override public final MediaTrack2 getCurrentTrack() {
        return this.mediaTrack;
    }

    @Override public final androidx.media3.common.MediaItem createMediaItem(String userAgent, DrmLevel drmLevel) {
        Uri streamUri = Uri.parse(hlsUrl);
        androidx.media3.common.MediaItem mediaItem = new androidx.media3.common.MediaItem.Builder()
                .setUri(streamUri)
                .setMimeType(MimeTypes.APPLICATION_M3U8)
                .build();

        // The raw list that onRequest clears and refills, so subtitles reflect the latest request
        // only.
        ArrayList tracks = captionTracks;

        if (tracks.isEmpty()) {
            return mediaItem;
        }

        try {
            List<androidx.media3.common.MediaItem.SubtitleConfiguration> subtitleConfigs = new ArrayList<>();

            // Each caption track becomes a WebVTT sidecar subtitle carrying the track's language
            // and label.
            for (SubtitleTrack track : (ArrayList<SubtitleTrack>) tracks) {
                Uri subtitleUri = Uri.parse(track.url);
                subtitleConfigs.add(new androidx.media3.common.MediaItem.SubtitleConfiguration.Builder(subtitleUri)
                        .setMimeType(MimeTypes.TEXT_VTT)
                        .setLanguage(track.language)
                        .setLabel(track.label)
                        .build());
            }

            return mediaItem.buildUpon().setSubtitleConfigurations(subtitleConfigs).build();
        } catch (Exception e) {
            Log.getStackTraceString(e);
            // On any failure while building subtitles, the item is still returned, without
            // subtitles.
            return mediaItem;
        }
    }

    /**
     * The code depends on the error type first and then on the cause's class; the first matching
     * branch wins, so a cause is tested in the order shown.
     */
    @Override public final PlaybackError buildError(ExoPlaybackException error) {
        int errorCode;
        Exception cause;
        String message;
        String errorType;
        String failedUri = null;
        int responseCode = -1;

        switch (error.type) {
        case ExoPlaybackException.TYPE_SOURCE:
            errorType = "source";
            cause = error.getSourceException();

            if (cause instanceof HttpDataSource.HttpDataSourceException) {
                // If any link in this chain is null, failedUri stays null and the error is classed
                // as a non-playlist source error.
                try {
                    failedUri = ((HttpDataSource.HttpDataSourceException) cause).dataSpec.uri.toString();
                } catch (NullPointerException ignore) {
                }

                // responseCode stays -1 unless the cause is this subtype, and that -1 is also what
                // ErrorDetail receives.
                if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
                    responseCode = ((HttpDataSource.InvalidResponseCodeException) cause).responseCode;
                }

                // Only a failing URL containing "m3u8" gets the 513x codes; 4xx and 5xx are
                // half-open ranges. For example, 404 on a playlist gives 5132, 503 on any other
                // URL gives 5113, and an error with no HTTP code (responseCode still -1) gives 5130
                // or 5114.
                if (failedUri != null && failedUri.contains("m3u8")) {
                    if (responseCode >= 400 && responseCode < 500) {
                        errorCode = 5132;
                    } else if (responseCode >= 500 && responseCode < 600) {
                        errorCode = 5133;
                    } else {
                        errorCode = 5130;
                    }
                } else if (responseCode >= 400 && responseCode < 500) {
                    errorCode = 5112;
                } else if (responseCode >= 500 && responseCode < 600) {
                    errorCode = 5113;
                } else {
                    errorCode = 5114;
                }
            } else if (cause instanceof ParserException) {
                // Manifest or media parsing failures that are not HTTP errors.
                errorCode = 6130;
            } else if (cause instanceof FileNotFoundException) {
                errorCode = 5162;
            } else {
                // Any other source failure, including non-HTTP I/O errors.
                errorCode = 5110;
            }
            break;

        case ExoPlaybackException.TYPE_RENDERER:
            errorType = "renderer";
            cause = error.getRendererException();

            // DRM failures map one-to-one by CryptoException code, for example ERROR_KEY_EXPIRED
            // to 6191; any code not listed falls to 6196.
            if (cause instanceof MediaCodec.CryptoException) {
                int cryptoCode = ((MediaCodec.CryptoException) cause).getErrorCode();

                switch (cryptoCode) {
                case MediaCodec.CryptoException.ERROR_NO_KEY:
                    errorCode = 6190;
                    break;

                case MediaCodec.CryptoException.ERROR_KEY_EXPIRED:
                    errorCode = 6191;
                    break;

                case MediaCodec.CryptoException.ERROR_RESOURCE_BUSY:
                    errorCode = 6192;
                    break;

                case MediaCodec.CryptoException.ERROR_INSUFFICIENT_OUTPUT_PROTECTION:
                    errorCode = 6193;
                    break;

                case MediaCodec.CryptoException.ERROR_SESSION_NOT_OPENED:
                    errorCode = 6194;
                    break;

                default:
                    errorCode = 6196;
                    break;
                }
            } else if (cause instanceof DecoderException) {
                errorCode = 6122;
            } else {
                errorCode = 6120;
            }
            break;

        // Every type other than source and renderer lands here.
        default:
            errorType = "unexpected";
            RuntimeException unexpected = error.getUnexpectedException();
            cause = unexpected;

            // Errors that isSurfaceError accepts get 6121, and the rest get 6101.
            if (isSurfaceError(unexpected)) {
                errorCode = 6121;
            } else {
                errorCode = 6101;
            }
            break;
        }

        // For non-HTTP causes the detail carries responseCode -1 and a null URI, plus the cause's
        // stack trace.
        ErrorDetail detail = new ErrorDetail(responseCode, errorType, failedUri, Log.getStackTraceString(cause));
        detail.toString();
        Log.getStackTraceString(error);
        message = ErrorMessages.getMessage(errorCode);

        return new PlaybackError(errorCode, message, detail);
    }

    @Override public final void stop() {
        super.stop();

        // Cleared after the base stop, so a later createMediaItem needs a new onRequest first.
        hlsUrl = null;
    }

    @Override public final void releaseResources() {
        super.releaseResources();
    }

    /**
     * Results are reported only through the handler: message 1 with a PlaybackError on a parse or
     * id failure, after which the method returns early, or message 2 when it reaches the end.
     */
    @Override public final void onRequest(PlaybackRequest request) {
        String json;
        RequestSettings settings;
        MediaItem mediaInfo;

        try {
            json = request.json;
            settings = request.settings;
            mediaInfo = request.mediaInfo;
            JsonConfig config;

            parseMetadata(json);
            config = new JsonConfig(json);

            // Emptied before parsing so captions from a previous request cannot leak into this
            // one.
            captionTracks.clear();

            try {
                // the caption parser throws JSONException without declaring it
                if (false) {
                    throw (JSONException) null;
                }
                // Captions are skipped only for encrypted media that is not mobile-cached; a
                // caption parse error just leaves the list partly filled and playback setup
                // continues.
                if (!mediaInfo.encrypted || settings.mobileCache) {
                    config.parseCaptions(captionTracks);
                }
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }

            hlsUrl = config.getManifestUrl("h6");
        } catch (JSONException | NumberFormatException e) {
            // Reached for missing title, duration or manifest fields and a non-numeric duration;
            // reported as 3100.
            Log.getStackTraceString(e);
            String errorInfo = ErrorMessages.getMessage(3100);
            ErrorDetail detail = new ErrorDetail(-1, e.getClass().getSimpleName(), null, e.getMessage());
            handler.obtainMessage(1, new PlaybackError(3100, errorInfo, detail)).sendToTarget();
            return;
        }

        try {
            // Failure to resolve the id is reported separately as 4101.
            mediaId = OfflineMetaLoader.resolveMetaUrl(mediaInfo);
        } catch (UnsupportedEncodingException | JSONException | IllegalArgumentException e) {
            Log.getStackTraceString(e);
            String errorInfo = ErrorMessages.getMessage(4101);
            ErrorDetail detail = new ErrorDetail(-1, e.getClass().getSimpleName(), null, e.getMessage());
            handler.obtainMessage(1, new PlaybackError(4101, errorInfo, detail)).sendToTarget();
            return;
        }

        int mediaType;

        // Type 2 is encrypted media without mobile cache, the same case in which captions were
        // skipped; all others are type 1.
        if (mediaInfo.encrypted && !settings.mobileCache) {
            mediaType = 2;
        } else {
            mediaType = 1;
        }

        videoState = new MediaInfo2(mediaType, mediaId, title, description, durationMs);

        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(cookieManager);
        }

        try {
            // Parsed again because the earlier config is scoped to the first try block.
            JsonConfig config = new JsonConfig(json);
            Download drmInfo = request.offlineEntry;
            // Stays empty when the request has no offline download entry.
            String scrubPath = "";

            if (drmInfo != null) {
                scrubPath = DownloadInfo.getScrubPath(drmInfo);
            }

            this.mediaTrack = config.buildMediaItem(mediaInfo.licenseUrl, mediaInfo.extras, scrubPath, null);
        } catch (Exception e) {
            Log.getStackTraceString(e);
            // A failed build falls back to an empty MediaTrack2 so the request still completes
            // with message 2.
            this.mediaTrack = new MediaTrack2();
        }

        handler.obtainMessage(2).sendToTarget();
    }
}
