/*
 * Both request methods first record the credentials and listener on this holder through request,
 * then create a new MetaFetcher and start a fetch whose callback is a JsonConfig wrapping this
 * holder, so the fields are set before the fetch starts. With an OTP, token stays null; with a
 * token, it is stored both as otpOrToken and as token. Only the OTP path turns a thrown exception
 * into error 3106 for the listener; a failure in the token path propagates to the caller.
 */
package session;

import android.content.Context;

import app.bridge2.JsonConfig;
import app.bridge2.MetaFetcher;
import app.download.DownloadListener;

/**
 * The download-options client: fetches an item's meta (with an OTP and playbackInfo, or a token and
 * video id), then has its worker load the manifest and list the options; the listener hears the
 * options or the error. JsonConfig on this holder is the meta's listener.
 */
public final class SessionHolder {
    public final Object context;
    public Object fetcher;
    public Object worker;
    public Object listener;
    /** The OTP, or the token. */
    public Object otpOrToken;
    /** The playbackInfo, or the video id. */
    public Object playbackInfoOrVideoId;
    public Object token;

    public SessionHolder(Context context) {
        // Keeps the application context rather than the one passed in, so the holder does not
        // retain an activity.
        this.context = context.getApplicationContext();
    }

    public void requestWithOtp(String otp, String playbackInfo, String customPlayerId, DownloadListener callback) {
        request(otp, playbackInfo, null, customPlayerId, callback);
        try {
            fetcher().fetchWithToken(otp, playbackInfo, customPlayerId, new JsonConfig(this));
        } catch (Exception e) {
            // This is the same code, 3106 with -1, that ReinitTask reports when the meta cannot be
            // parsed.
            callback.onDownloadOptionsError(new model.InitError(app.bridge2.ErrorMessages.getMessage(3106), 3106, -1));
        }
    }

    public void requestWithToken(String token, String videoId, String customPlayerId, DownloadListener callback) {
        request(token, videoId, token, customPlayerId, callback);
        fetcher().fetchWithId(token, videoId, customPlayerId, new JsonConfig(this));
    }

    private void request(String otpOrToken, String playbackInfoOrVideoId, String token, String customPlayerId, DownloadListener callback) {
        this.otpOrToken = otpOrToken;
        this.playbackInfoOrVideoId = playbackInfoOrVideoId;
        this.token = token;
        this.listener = callback;
    }

    private MetaFetcher fetcher() {
        // Each request creates a new MetaFetcher and stores it in fetcher, replacing any earlier
        // one.
        MetaFetcher metaFetcher = new MetaFetcher((Context) context, 3);
        fetcher = metaFetcher;
        return metaFetcher;
    }
}
