package app.analytics;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The analytics session the SDK uses: it keeps the item it was opened for and the events reported
 * to it, in order, until it is closed. Uploading them is the analytics part's job.
 */
public final class DefaultViewController implements ViewController {

    public final String mediaId;

    public final String playbackInfo;

    public final String token;

    public final boolean online;

    public final String clientInfo;

    public final String playerId;

    public final boolean proxyMeta;

    public final String sessionId = UUID.randomUUID().toString();

    public final JSONArray events = new JSONArray();

    public volatile boolean closed = false;

    public String title;

    public String lastTitle;
    /** The furthest control step the viewer took (SeekSource name). */
    public String lastStep;

    public JSONObject mediaInfo;

    public DurationInfo duration;

    public long metaLoadTimeMs;

    public DefaultViewController(String mediaId, String playbackInfo, String token, boolean online,
                                 String clientInfo, String playerId, boolean proxyMeta) {
        this.mediaId = mediaId;
        this.playbackInfo = playbackInfo;
        this.token = token;
        this.online = online;
        this.clientInfo = clientInfo;
        this.playerId = playerId;
        this.proxyMeta = proxyMeta;
    }

    public final synchronized void record(String name, Object data) {
        if (closed) return;
        try {
            JSONObject event = new JSONObject();
            event.put("name", name);
            event.put("data", data);
            event.put("time", System.currentTimeMillis());
            events.put(event);
        } catch (JSONException e) {
            // an event that cannot be built is dropped
        }
    }

    @Override
    public final void sendEvent(String name, String data) {
        record(name, data);
    }

    @Override
    public final void sendState(int resumeSource) {
        record("resume", resumeSource);
    }

    @Override
    public final void sendJson(String json) {
        record("json", json);
    }
}
