package worker;

import android.os.Handler;
import android.os.HandlerThread;

import app.download.DownloadListener;

/**
 * The worker thread of one download-options request: it loads the manifest (ReinitTask kind 0) and
 * answers the listener on the handler's thread.
 */
public final class WorkerHolder {
    public final HandlerThread thread;
    public final Handler mainHandler;
    public Handler handler;
    public Object otpOrToken;
    public Object playbackInfoOrVideoId;
    /** The meta JSON of the item. */
    public Object baseUrl;
    public Object context;
    public Object token;
    public DownloadListener listener;

    public WorkerHolder(int kind) {
        thread = new HandlerThread("VdoDownloadOptions");
        thread.start();
        mainHandler = new Handler(thread.getLooper());
    }
}
