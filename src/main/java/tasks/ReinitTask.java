/*
 * run reads the worker's state under its lock. It returns early when no listener is set, parses
 * the stored meta, and builds a ResultListener from the worker's credentials, handler and
 * listener. The manifest load happens after the lock is released, so the network request does not
 * hold the worker. A meta that is not valid JSON, or that lacks dash.manifest, is reported as
 * error 3106 through the worker's handler, and nothing is loaded.
 */
package tasks;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

import app.bridge2.ErrorMessages;
import app.bridge2.JsonConfig;
import init.ResultListener;
import model.InitError;
import offline.download.ManifestLoader;
import worker.WorkerHolder;

/** Kind 0: on the worker's thread, loads the DASH manifest of the item's meta and lists its download options. */
public final class ReinitTask implements Runnable {
    public final WorkerHolder worker;
    public final int kind;

    public ReinitTask(WorkerHolder worker, int kind) {
        this.worker = worker;
        this.kind = kind;
    }

    @Override
    public void run() {
        Handler handler;
        ResultListener listener;
        String manifestUrl;
        // All worker fields are read under one lock, so they come from the same state.
        synchronized (worker) {
            if (worker.listener == null) {
                return;
            }
            handler = worker.handler;
            JsonConfig config;
            try {
                JSONObject meta = new JSONObject(worker.meta);
                config = new JsonConfig(meta);
                manifestUrl = meta.getJSONObject("dash").getString("manifest");
            } catch (JSONException e) {
                InitError error = new InitError(ErrorMessages.getMessage(3106), 3106, -1);
                // The listener is copied into a local, so the posted lambda uses the listener of
                // this moment even if the worker's field changes later.
                app.download.DownloadListener callback = worker.listener;
                handler.post(() -> callback.onDownloadOptionsError(error));
                return;
            }
            listener = new ResultListener(config, worker.playbackInfoOrVideoId, worker.otpOrToken,
                    worker.authToken, null, worker.listener, handler);
        }
        // Runs outside the lock; results reach the ResultListener built above.
        new ManifestLoader().load(worker.context, manifestUrl, listener);
    }
}
