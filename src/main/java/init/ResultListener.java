/*
 * Carries one item's download request data from the manifest loader back to its caller, and
 * delivers either the built options or an error to the download listener. Both outcomes go through
 * handler.post, so the listener always runs later on the handler's looper, never inside the
 * loader's call. licenseQuery is static and needs no instance; it only assembles the licence
 * request's query string.
 */
package init;

import android.net.Uri;
import android.os.Handler;

import app.bridge2.JsonConfig;
import app.download.DownloadListener;
import model.InitError;
import offline.download.TrackSelector;

/**
 * Where ManifestLoader reports the download options of an item (or the error), with what it needs
 * to build them: the item's meta (a JsonConfig on its JSON), its playbackInfo and token. The answer
 * goes to the download listener on the handler's thread.
 */
public final class ResultListener {
    public final JsonConfig config;
    public final String playbackInfo;
    public final String token;
    /** The licence's auth token, when the caller has one. */
    public final String authToken;
    public final String downloadPath;
    public final DownloadListener listener;
    public final Handler handler;

    public ResultListener(JsonConfig config, String playbackInfo, String token, String authToken, String downloadPath,
            DownloadListener listener, Handler handler) {
        this.config = config;
        this.playbackInfo = playbackInfo;
        this.token = token;
        this.authToken = authToken;
        this.downloadPath = downloadPath;
        this.listener = listener;
        this.handler = handler;
    }

    /** The licence request's query: the playbackInfo and the token, URL-encoded. */
    public static String licenseQuery(String playbackInfo, String token) {
        Uri.Builder builder = new Uri.Builder();
        // A null argument leaves its parameter out entirely, so a null token yields a query
        // holding only playbackInfo.
        if (playbackInfo != null) {
            builder.appendQueryParameter("playbackInfo", playbackInfo);
        }
        if (token != null) {
            // The token travels under the key otp, not token.
            builder.appendQueryParameter("otp", token);
        }
        return builder.build().getEncodedQuery();
    }

    public void onError(InitError error) {
        if (listener != null) {
            // With no listener the error is dropped, and the handler is only touched when a
            // listener exists.
            handler.post(() -> listener.onDownloadOptionsError(error));
        }
    }

    public void onSuccess(TrackSelector options) {
        if (listener != null) {
            // Same delivery rule as onError: nothing is posted when the listener is null.
            handler.post(() -> listener.onDownloadOptions(options));
        }
    }
}
