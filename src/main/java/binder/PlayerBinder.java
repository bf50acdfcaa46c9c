/*
 * Holds the state of one cast meta request. The constructor starts a HandlerThread of its own and
 * only then builds workerHandler on that thread's looper, so each request's work runs on a
 * separate looper.
 */
package binder;

import android.os.Handler;
import android.os.HandlerThread;

import app.actionmode.CastMediaHandler;

/**
 * One meta request of the cast player: its own worker thread, the URL, the session it is for and
 * the handler its result goes back on. The listener is cleared to cancel it.
 */
public final class PlayerBinder {

    public final HandlerThread thread;
    public final Handler workerHandler;
    public Handler callbackHandler;
    public String url;
    public Object request;
    public CastMediaHandler listener;

    public PlayerBinder(int kind) {
        thread = new HandlerThread("CastMetaLoader");
        thread.start();
        // getLooper only returns a looper once the thread is running, which is why start() must
        // come first.
        workerHandler = new Handler(thread.getLooper());
    }
}
