/*
 * Turns download-option results into JSON strings and delivers them to the current event sink on
 * the main thread. Each callback fills a JSONObject whose event field names the result. send then
 * serializes it on the calling thread before posting delivery to a main-looper Handler.
 */
package events;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.download.DownloadListener;
import channel.EventEmitter;
import model.InitError;
import model.SubtitleTrack;
import model.TrackInfo;
import offline.download.TrackSelector;

/**
 * Sends the download options of an item ("downloadOptions") or the error ("downloadOptionsError")
 * to Dart on the download event channel, on the main thread.
 */
public final class DownloadEventSender implements DownloadListener {
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * May be set or cleared from any thread. The posted runnable reads it once and drops the event
     * when it is null, so nothing sent while no listener is attached is kept.
     */
    public volatile EventEmitter sink;

    @Override
    public void onDownloadOptionsError(InitError error) {
        JSONObject json = new JSONObject();
        try {
            json.put("event", "downloadOptionsError");
            json.put("errorCode", error.errorCode);
            json.put("errorMessage", error.errorMessage);
            json.put("httpStatusCode", error.httpStatusCode);
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
        // Still sent after a JSONException, so Dart can receive an object missing the later
        // fields.
        send(json);
    }

    @Override
    public void onDownloadOptions(TrackSelector options) {
        JSONObject json = new JSONObject();
        try {
            JSONArray tracks = new JSONArray();
            // type is sent as the raw numeric code, unlike PlayerData.convertTracks, which maps it
            // to a name.
            for (TrackInfo track : options.tracks) {
                tracks.put(new JSONObject().put("trackId", track.trackId).put("type", track.type)
                        .put("language", track.language).put("bitrate", track.bitrate)
                        .put("width", track.width).put("height", track.height));
            }
            JSONArray captions = new JSONArray();
            for (Object caption : options.captions) {
                // Every caption must be a SubtitleTrack; any other object throws
                // ClassCastException, which is not caught here.
                SubtitleTrack subtitle = (SubtitleTrack) caption;
                captions.put(new JSONObject().put("url", subtitle.url).put("lang", subtitle.language)
                        .put("label", subtitle.label));
            }
            json.put("event", "downloadOptions");
            json.put("mediaId", options.mediaId);
            json.put("title", options.mediaInfo.title);
            json.put("durationMs", options.mediaInfo.durationMs);
            json.put("manifestUrl", options.streamUrl);
            json.put("licenseUrl", options.licenseUrl);
            json.put("posterUrl", options.posterUrl);
            json.put("tracks", tracks);
            json.put("captions", captions);
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
        send(json);
    }

    private void send(JSONObject json) {
        // Serialized before posting, so the main thread gets an immutable string rather than the
        // JSONObject.
        String event = json.toString();
        handler.post(() -> {
            EventEmitter emitter = sink;
            if (emitter != null) {
                emitter.success(event);
            }
        });
    }
}
