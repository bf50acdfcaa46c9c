/*
 * Bundles one request's worker thread with its inputs and callback; the constructor starts the
 * thread and binds workerHandler to its looper, and leaves the other fields for the caller to
 * fill.
 */
package worker;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import app.download.DownloadListener;

/**
 * The worker thread of one download-options request: it loads the manifest (ReinitTask kind 0) and
 * answers the listener on the handler's thread.
 */
public final class WorkerHolder {
    public final HandlerThread thread;
    public final Handler workerHandler;
    public Handler handler;
    public String otpOrToken;
    public String playbackInfoOrVideoId;
    /** The meta JSON of the item. */
    public String meta;
    public Context context;
    public String authToken;
    public DownloadListener listener;

    public WorkerHolder(int kind) {
        thread = new HandlerThread("VdoDownloadOptions");
        // Must come before getLooper, which returns null for a thread that has not been started.
        thread.start();
        workerHandler = new Handler(thread.getLooper());
    }
}
