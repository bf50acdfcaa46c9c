/*
 * Keeps one DownloadController per media id and a set of event sinks. notifyDownload turns a
 * stored download record into a JSON status object and passes it to sendEvent as a string.
 * sendEvent wraps the event name and that string in an outer object and sends the result to every
 * sink. Registration is synchronized on the registry, but sending events is not.
 */
package app.download2;

import android.content.Context;
import android.util.Log;

import androidx.media3.exoplayer.offline.Download;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

import app.download.DownloadInfo;
import app.download.DrmRequest;
import offline.download.DownloadSpec;
import channel.EventEmitter;

/** Sends the downloads' events ("downloadChanged", "downloadRemoved", "downloadError") to the app's listening sinks. */
public final class ControllerRegistry {
    public final CopyOnWriteArraySet<EventEmitter> sinks = new CopyOnWriteArraySet<>();
    public final HashMap<String, DownloadController> byMediaId = new HashMap<>();

    /** Keeps a controller for the media id, through which its events go out. */
    public synchronized void register(Context context, String mediaId, DownloadSpec spec, DrmRequest request, String directory) {
        // A second registration for an id keeps the existing controller.
        if (!byMediaId.containsKey(mediaId)) {
            byMediaId.put(mediaId, new DownloadController(this, mediaId));
        }
    }

    public void notifyDownload(Context context, Download download, String event, DrmRequest request) {
        DownloadInfo status = DownloadInfo.fromRecord(download);
        JSONObject json = new JSONObject();
        try {
            json.put("mediaId", status.mediaInfo.mediaId);
            json.put("status", status.status);
            json.put("progress", status.progress);
            json.put("totalBytes", status.totalBytes);
            json.put("bytesDownloaded", status.bytesDownloaded);
            json.put("lastModifiedTimestamp", status.lastModifiedTimestamp);
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
        sendEvent(event, json.toString());
    }

    public void sendEvent(String event, String details) {
        JSONObject json = new JSONObject();
        try {
            json.put("event", event);
            // Details go in as a string, not a nested object, so receivers parse it a second time.
            json.put("details", details);
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
        // Sinks are iterated over a snapshot, so one can be added or removed during a send.
        for (EventEmitter sink : sinks) {
            sink.success(json.toString());
        }
    }
}
