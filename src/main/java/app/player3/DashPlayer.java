/*
 * Plays one DASH item through the inherited player. onRequest reads the request's JSON config into
 * the manifest URL, the optional Widevine licence URL and the token fields. It then posts message
 * 2, or message 1 with error 3100, to the inherited handler. createMediaItem builds the media3
 * item only from those fields, so onRequest must run first. buildError maps an
 * ExoPlaybackException, including DRM session and decoder crypto failures, onto the SDK's numeric
 * codes.
 */
package app.player3;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceView;

import androidx.media3.common.C;
import androidx.media3.common.MimeTypes;
import androidx.media3.exoplayer.ExoPlaybackException;

import app.analytics.ViewController;
import app.bridge2.ErrorMessages;
import app.bridge2.JsonConfig;
import app.support.Constants;
import app.player2.DrmLevel;
import errors.ErrorDetail;
import model.MediaTrack2;

import java.util.HashMap;

/**
 * The player of "dash" items: it plays the meta's DASH manifest, with the meta's Widevine licence
 * server when it names one. Offline keys are not wired here yet.
 */
public final class DashPlayer extends BasePlayer {

    public String manifestUrl;
    public String licenseUrl;
    public String otp;
    public String playbackInfo;
    public String videoId;

    public DashPlayer(Context context, androidx.media3.common.Player player, SurfaceView view, ViewController analytics) {
        super(context, player, view, analytics);
    }

    @Override
    public final void prepareOffline() {
    }

    @Override
    public final MediaTrack2 getCurrentTrack() {
        return mediaTrack;
    }

    @Override
    public final androidx.media3.common.MediaItem createMediaItem(String userAgent, DrmLevel drmLevel) {
        androidx.media3.common.MediaItem.Builder builder = new androidx.media3.common.MediaItem.Builder()
                .setUri(Uri.parse(manifestUrl))
                .setMimeType(MimeTypes.APPLICATION_MPD);
        // A Widevine item's licence goes through the SDK's session manager (drm.DrmSessionManager),
        // which reads the request's parameters from the licence request headers; a flag is on
        // when its value equals its key.
        if (licenseUrl != null) {
            // These headers exist only when a licence URL was found. Without one, the item gets no
            // DRM configuration at all.
            HashMap<String, String> params = new HashMap<>();
            params.put("packageName", context.getPackageName());
            params.put("otp", otp);
            params.put("playbackInfo", playbackInfo);
            params.put("videoId", videoId);
            params.put("userAgent", userAgent);
            params.put("playerViewId", userAgent);
            params.put("l3EnforcementValue", drmLevel == DrmLevel.L3 ? "true" : "false");
            // The SDK's licence server takes the wrapped request LicenseFetcher builds (a token with
            // the integrity token of the meta's integrityCloudId) and answers {"license"}.
            params.put("wrapped", "wrapped");
            // integrityCloudId is added only when the inherited playbackRequest and its id are
            // both non-null. Otherwise the header is absent rather than empty.
            if (playbackRequest != null && playbackRequest.integrityCloudId != null) {
                params.put("integrityCloudId", playbackRequest.integrityCloudId);
            }
            builder.setDrmConfiguration(new androidx.media3.common.MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID)
                    .setLicenseUri(licenseUrl).setLicenseRequestHeaders(params).build());
        }
        return builder.build();
    }

    /**
     * As the other players, with the DRM session's failures: the device's DRM missing the scheme
     * gives 1251, another failure to set it up 6151 (the codes BasePlayer gives), a licence the
     * server refused with a code gives that code, a licence request that got none 5155, and the
     * decoder's crypto errors 6190 to 6196. PlayerEventReceiver falls back to L3 or retries on
     * these codes.
     */
    @Override
    public final PlaybackError buildError(ExoPlaybackException error) {
        // The base code comes from the exception type: source gives 5110, renderer 6120 and
        // anything else 6101. Only DRM session and crypto causes replace it below.
        int code = error.type == ExoPlaybackException.TYPE_SOURCE ? 5110 : error.type == ExoPlaybackException.TYPE_RENDERER ? 6120 : 6101;
        Throwable cause = error.getCause();
        if (cause instanceof androidx.media3.exoplayer.drm.DrmSession.DrmSessionException) {
            code = 6151;
            // Walks the cause chain below the session exception and stops at the first
            // UnsupportedDrmException or LicenseException. If neither appears, the code stays
            // 6151.
            for (Throwable t = cause.getCause(); t != null; t = t.getCause()) {
                if (t instanceof androidx.media3.exoplayer.drm.UnsupportedDrmException) {
                    code = ((androidx.media3.exoplayer.drm.UnsupportedDrmException) t).reason == androidx.media3.exoplayer.drm.UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME ? 1251 : 6151;
                    break;
                }
                if (t instanceof LicenseException) {
                    // A LicenseException with status 403 yields 403, and one with status 0 or
                    // below yields 5155.
                    code = ((LicenseException) t).statusCode > 0 ? ((LicenseException) t).statusCode : 5155;
                    break;
                }
            }
        } else if (cause instanceof android.media.MediaCodec.CryptoException) {
            int crypto = ((android.media.MediaCodec.CryptoException) cause).getErrorCode();
            // Example: crypto code 3 gives 6189 + 3 = 6192, so codes 1 to 5 map to 6190 to 6194.
            // Any other code, such as 0 or 7, gives 6196.
            code = crypto >= 1 && crypto <= 5 ? 6189 + crypto : 6196;
        }
        // The detail's kind string follows the same three-way split as the base code, and the
        // detail carries the full stack trace as text.
        ErrorDetail detail = new ErrorDetail(-1, error.type == ExoPlaybackException.TYPE_SOURCE ? "source" : error.type == ExoPlaybackException.TYPE_RENDERER ? "renderer" : "unexpected",
                null, Log.getStackTraceString(error));
        return new PlaybackError(code, ErrorMessages.getMessage(code), detail);
    }

    @Override
    public final void onRequest(PlaybackRequest request) {
        try {
            JsonConfig config = new JsonConfig(request.json);
            manifestUrl = config.getManifestUrl("dash");
            // A config without a Widevine licence URL throws here. It is caught on its own, so the
            // item still loads, only without DRM.
            try {
                licenseUrl = config.getWidevineLicenseUrl();
            } catch (Exception e) {
                licenseUrl = null;
            }
            otp = request.mediaInfo.token;
            playbackInfo = request.mediaInfo.playbackInfo;
            videoId = Constants.extractMediaId(request.mediaInfo.playbackInfo);
            mediaTrack = config.buildMediaItem(request.mediaInfo.licenseUrl, request.mediaInfo.extras, "", null);
        } catch (Exception e) {
            ErrorDetail detail = new ErrorDetail(-1, e.getClass().getSimpleName(), null, e.getMessage());
            // Any exception in the block above, such as one from a null mediaInfo, lands here.
            // Message 1 goes out with error 3100, carrying the exception's class name and message,
            // and message 2 is never sent.
            handler.obtainMessage(1, new PlaybackError(3100, ErrorMessages.getMessage(3100), detail)).sendToTarget();
            return;
        }
        handler.obtainMessage(2).sendToTarget();
    }
}
