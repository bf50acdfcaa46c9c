/*
 * Starts one named background thread per request, so the caller's thread never blocks on the
 * network. Each call stores its listener in a field and also hands it to the request. The thread
 * reads the volatile cancelled flag just before it calls BridgeClient.
 */
package app.bridge2;

import android.content.Context;

import app.dispatch.SwitchRunnable;
import app.player.callbacks.MediaItem;
import app.support.Constants;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * Fetches an item's meta from the SDK's meta API on a thread of its own, through BridgeClient.
 * fetch takes the meta URL; fetchWithId and fetchWithToken build it from the media id (given, or
 * taken from the playback info) and an optional player id. After cancel no further request is
 * sent.
 */
public final class MetaFetcher {

    public final Context context;

    /**
     * Stored from the constructor; the one-argument constructor passes 0.
     */
    public final int mode;

    public final BridgeClient client = new BridgeClient();

    public MetaResponseListener listener;

    /**
     * Volatile, so a cancel made on the caller's thread is seen by the request thread.
     */
    public volatile boolean cancelled = false;

    public MetaFetcher(Context context) {
        this(context, 0);
    }

    public MetaFetcher(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    public final void fetch(String url, String languageCode, MediaItem item, MetaResponseListener listener) {
        this.listener = listener;
        new Thread(() -> {
            // A pre-cache request has no OTP: its item carries the encoded media id instead.
            if (!cancelled) client.get(url, item.token != null ? item.token : item.playbackInfo, item, listener);
        }, "MetaFetcher").start();
    }

    public final void fetchWithId(String otp, String mediaId, String playerId, MetaResponseListener listener) {
        this.listener = listener;
        new Thread(new SwitchRunnable(this, mediaId, playerId, otp, 18), "MetaFetcher").start();
    }

    public final void fetchWithToken(String otp, String playbackInfo, String playerId, MetaResponseListener listener)
            throws UnsupportedEncodingException, JSONException {
        // The media id is extracted on the calling thread, so its exceptions reach the caller and
        // no thread is started.
        fetchWithId(otp, Constants.extractMediaId(playbackInfo), playerId, listener);
    }

    public final void cancel() {
        cancelled = true;
    }
}
