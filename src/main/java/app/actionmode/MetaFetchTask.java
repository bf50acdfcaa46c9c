/*
 * Fetches meta off the main thread and delivers the answer back through the loader's callback
 * handler. Every read of the loader's listener, url, request and handler happens under the
 * loader's lock, and a null listener stands for a cancelled load. run starts the request with this
 * object as the response listener, so BridgeClient answers through onMetaLoaded or
 * onMetaFetchError; onMetaRequestFailed does nothing.
 */
package app.actionmode;

import android.os.Handler;

import app.bridge2.BridgeClient;
import app.bridge2.MetaResponseListener;
import app.cast.SessionState;

import binder.PlayerBinder;

/**
 * Runs on the loader's worker thread: GETs the meta with the item's OTP and hands the answer to
 * the loader's listener on its callback handler, unless the loader was cancelled meanwhile. The
 * worker thread quits afterwards.
 */
public final class MetaFetchTask implements Runnable, MetaResponseListener {

    public final PlayerBinder loader;

    /**
     * Only the loader is kept; kind is not stored.
     */
    public MetaFetchTask(int kind, PlayerBinder loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        String url;
        Object request;
        synchronized (loader) {
            // A loader with no listener gets no request, and quitSafely is not reached.
            if (loader.listener == null) return;
            url = loader.url;
            request = loader.request;
        }
        new BridgeClient().get(url, ((SessionState) request).request.token, request, this);
        // quitSafely lets messages already due in the looper run before the thread ends.
        loader.thread.quitSafely();
    }

    @Override
    public final void onMetaLoaded(Object token, String response, long loadTimeMs, String resolvedUrl, String requestId) {
        Handler handler;
        CastMediaHandler listener;
        synchronized (loader) {
            handler = loader.callbackHandler;
            listener = loader.listener;
        }
        // The listener is checked on the copy taken under the lock; the post then runs
        // onMetaReceived on the handler's thread.
        if (listener != null) handler.post(() -> listener.onMetaReceived(token, response));
    }

    @Override
    public final void onMetaFetchError(Object token, int statusCode, String responseBody, Throwable throwable, String url,
                                       String requestId) {
        Handler handler;
        CastMediaHandler listener;
        synchronized (loader) {
            handler = loader.callbackHandler;
            listener = loader.listener;
        }
        if (listener != null) handler.post(() -> listener.onMetaFailed(statusCode, token, throwable));
    }

    @Override
    public final void onMetaRequestFailed(int statusCode, String url, boolean cronetEnabled) {
    }
}
