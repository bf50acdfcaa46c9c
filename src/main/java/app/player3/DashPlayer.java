package app.player3;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceView;

import androidx.media3.common.MimeTypes;
import androidx.media3.exoplayer.ExoPlaybackException;

import app.analytics.ViewController;
import app.bridge2.ErrorMessages;
import app.bridge2.JsonConfig;
import app.player2.DrmLevel;
import errors.ErrorDetail;
import model.MediaTrack2;

/**
 * The player of "dash" items, as far as the switch that creates players needs it: it plays the
 * meta's DASH manifest without DRM. Licences, offline keys and the L1/L3 fallback are the DRM
 * part's to add.
 */
public final class DashPlayer extends BasePlayer {

    public String manifestUrl;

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
    public final androidx.media3.common.MediaItem createPlayer(String sessionId, DrmLevel drm) {
        return new androidx.media3.common.MediaItem.Builder()
                .setUri(Uri.parse(manifestUrl))
                .setMimeType(MimeTypes.APPLICATION_MPD)
                .build();
    }

    @Override
    public final PlaybackError buildError(ExoPlaybackException error) {
        int code = error.type == 0 ? 5110 : error.type == 1 ? 6120 : 6101;
        ErrorDetail detail = new ErrorDetail(-1, error.type == 0 ? "source" : error.type == 1 ? "renderer" : "unexpected",
                null, Log.getStackTraceString(error));
        return new PlaybackError(code, ErrorMessages.getMessage(code), detail);
    }

    @Override
    public final void onRequest(PlaybackRequest request) {
        try {
            JsonConfig config = new JsonConfig(request.json);
            manifestUrl = config.getManifestUrl("dash");
            mediaTrack = config.buildMediaItem(request.mediaInfo.licenseUrl, request.mediaInfo.extras, "", null);
        } catch (Exception e) {
            ErrorDetail detail = new ErrorDetail(-1, e.getClass().getSimpleName(), null, e.getMessage());
            handler.obtainMessage(1, new PlaybackError(3100, ErrorMessages.getMessage(3100), detail)).sendToTarget();
            return;
        }
        handler.obtainMessage(2).sendToTarget();
    }
}
