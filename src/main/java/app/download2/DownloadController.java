/*
 * Wraps each download event's details with this controller's media id before passing them to the
 * shared ControllerRegistry, so one registry can carry the events of many downloads.
 */
package app.download2;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/** The events of one media id's download, sent through the registry with the id. */
public final class DownloadController {
    public final ControllerRegistry registry;
    public final String mediaId;

    public DownloadController(ControllerRegistry registry, String mediaId) {
        this.registry = registry;
        this.mediaId = mediaId;
    }

    public void sendEvent(String event, String details) {
        try {
            // Details must be JSON object text, and any mediaId key in it is replaced; text that
            // fails to parse drops the event.
            registry.sendEvent(event, new JSONObject(details).put("mediaId", mediaId).toString());
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
    }
}
