/*
 * Collects one viewing session's analytics events and uploads them in batches. record adds each
 * event to both events, the full history, and pending, the unsent batch. send swaps pending for an
 * empty array under the object's lock and posts the batch with the session's identity and snapshot
 * on one shared background thread. close stops further recording but not sending. Watch time is
 * the number of distinct seconds reported.
 */
package app.analytics;

import android.util.Log;

import app.support.Constants;

import com.ralronia.aegis.workers.ApiUsageDataSyncer;

import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The analytics session the SDK uses: it keeps the item it was opened for and the events reported
 * to it, in order, until it is closed. The tracker's ping and the stop snapshot send the events
 * recorded since the last send, with the snapshot, to the analytics service.
 */
public final class DefaultViewController implements ViewController {

    public final String mediaId;

    public final String playbackInfo;

    public final String token;

    public final boolean online;

    public final String clientInfo;

    public final String playerId;

    public final boolean proxyMeta;

    /**
     * Random per session and put in every upload, so all batches of one session share an id.
     */
    public final String sessionId = UUID.randomUUID().toString();

    /**
     * Never emptied, so it holds every event recorded since construction.
     */
    public final JSONArray events = new JSONArray();

    /**
     * Volatile as well as written under the lock, so readers outside synchronized methods see a
     * close at once.
     */
    public volatile boolean closed = false;

    public String title;

    public String lastTitle;
    /** The furthest control step the viewer took (SeekSource name). */
    public String lastStep;

    public JSONObject mediaInfo;

    public DurationInfo duration;

    public long metaLoadTimeMs;

    public static final String URL = "https://analytics.example/api/analytics";

    /** One sender for every session, so the uploads leave in the order they were made. */
    public static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

    /**
     * A set, so a second reported twice counts once: reports of 5, 5 and 6 give a watch time of 2.
     */
    public final HashSet<Integer> watchedSeconds = new HashSet<>();

    /** Events not yet sent. */
    public JSONArray pending = new JSONArray();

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
        // After close, every event is dropped silently.
        if (closed) return;
        try {
            JSONObject event = new JSONObject();
            event.put("name", name);
            event.put("data", data);
            event.put("time", System.currentTimeMillis());
            events.put(event);
            // The same event object goes into both arrays.
            pending.put(event);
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
        // resumeSource is stored as a number under the name resume.
        record("resume", resumeSource);
    }

    @Override
    public final void sendJson(String json) {
        record("json", json);
    }

    @Override
    public final void sendPing(String snapshot) {
        send("ping", snapshot);
    }

    @Override
    public final void submitPlaybackInfo(String snapshot) {
        send("stop", snapshot);
    }

    @Override
    public final synchronized void onSecondWatched(int second) {
        watchedSeconds.add(second);
    }

    @Override
    public final synchronized int getWatchTime() {
        return watchedSeconds.size();
    }

    @Override
    public final synchronized void close() {
        closed = true;
    }

    /** Hands the pending events and the snapshot to the sender; they are sent once each. */
    public final synchronized void send(String kind, String snapshot) {
        // Taking pending and replacing it inside the lock puts each event in exactly one batch,
        // even while other threads record.
        JSONArray events = pending;
        pending = new JSONArray();
        final JSONObject body;
        try {
            JSONObject entry = new JSONObject();
            entry.put("sessionId", sessionId);
            entry.put("mediaId", mediaId);
            entry.put("playerId", playerId);
            entry.put("online", online);
            entry.put("clientInfo", clientInfo);
            entry.put("kind", kind);
            // An invalid snapshot throws JSONException and nothing is uploaded; a null snapshot
            // leaves the key out, since org.json's put with null removes it.
            entry.put("snapshot", snapshot == null ? null : new JSONObject(snapshot));
            entry.put("events", events);
            // The upload body is an object whose analytics array holds this one entry.
            body = new JSONObject().put("analytics", new JSONArray().put(entry));
        } catch (JSONException e) {
            Log.getStackTraceString(e);
            return;
        }
        final String url = Constants.serverUrl(URL);
        // The post runs on SENDER, so send returns before the network call.
        SENDER.execute(() -> {
            try {
                ApiUsageDataSyncer.post(url, body);
            } catch (Exception e) {
                // the analytics of this send are lost
                Log.getStackTraceString(e);
            }
        });
    }
}
