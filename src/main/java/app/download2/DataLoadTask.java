/*
 * Runs an offline license fetch off the main thread and then hands the outcome to a
 * DownloadStarter. doInBackground gives OfflineLicenseLoader the task itself. After fetch returns,
 * onPostExecute reads the public cachedResult and result fields on the main thread. It either
 * reports an error or stores the DRM info on the listener and prepares the download with the kept
 * DownloadHelper.
 */
package app.download2;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.lang.ref.WeakReference;

import org.json.JSONException;

import offline.download.DownloadError;
import offline.download.DrmInfo;
import offline.download.PlaybackRequest;

import app.support.Constants;

import androidx.media3.exoplayer.offline.DownloadHelper;

public final class DataLoadTask extends AsyncTask<Void, Void, Void> {
    public final DownloadHelper callback;
    /**
     * Held weakly so a pending task does not keep the Context alive; get() may return null, and
     * that null goes to the loader unchanged.
     */
    public WeakReference<Context> contextRef;
    public DownloadError cachedResult = null;
    public DrmInfo result;
    public final PlaybackRequest config;
    public final DownloadStarter listener;


    public DataLoadTask(Context context,
                        PlaybackRequest config,
                        DownloadStarter listener , DownloadHelper result) {
        this.contextRef = new WeakReference<>(context);
        this.config = config;
        this.listener = listener;
        callback = result;
    }


    @Override
    public final Void doInBackground(Void... drm) {
        Context context = contextRef.get();
        new OfflineLicenseLoader(context, config, this).fetch();
        return null;
    }

    @Override
    public final void onPostExecute(Void result) {
        // An error takes precedence: when cachedResult is set, its status and two codes go to
        // sendError and result is not looked at.
        if (cachedResult != null) {
            char[] chars = Constants.CHARS;
            int status = cachedResult.status;
            int errorCode = cachedResult.errorCode;
            int errorCodeSecondary = cachedResult.secondaryCode;
            listener.sendError(status, errorCode, errorCodeSecondary);
        } else {
            // Nothing is prepared when there is no DrmInfo or it has no payload; drmInfo is
            // assigned on the listener before prepareDownload is called.
            if (this.result != null && this.result.payload != null) {
                // Attempt to prepare the download
                listener.drmInfo = this.result;
                try {
                    listener.prepareDownload(callback);
                } catch (JSONException exception) {
                    Log.getStackTraceString(exception);
                    char[] chars = Constants.CHARS;
                }
            }

            // Cleared only on this branch; after an error the reference stays set.
            contextRef = null;
        }
    }
}
