/*
 * Builds small JSON payloads and sends them as named events through a ViewController session: a
 * drm event carrying the step under ev, and a stats event summarising a PlaybackStats.
 */
package app.events;

import android.util.Log;

import androidx.media3.exoplayer.analytics.PlaybackStats;

import app.analytics.ViewController;

import org.json.JSONException;
import org.json.JSONObject;

/** The analytics events PlaybackTracker reports beyond the player's own: DRM steps and play stats. */
public final class EventReporter {

    public static void reportDrmEvent(ViewController session, String event) {
        try {
            // A JSON failure here drops the event without propagating, unlike reportStats, which
            // throws JSONException to its caller.
            session.sendEvent("drm", new JSONObject().put("ev", event).toString());
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
    }

    /** The media3 stats of the current playback session; nothing without one. */
    public static void reportStats(ViewController session, PlaybackStats stats) throws JSONException {
        if (stats == null) return;
        JSONObject json = new JSONObject();
        json.put("playTimeMs", stats.getTotalPlayTimeMs());
        json.put("waitTimeMs", stats.getTotalWaitTimeMs());
        json.put("rebuffers", stats.totalRebufferCount);
        json.put("seeks", stats.totalSeekCount);
        // The format history size counts only when some video format height time was recorded;
        // otherwise 0 is sent.
        json.put("formatChanges", stats.totalVideoFormatHeightTimeMs > 0 ? stats.videoFormatHistory.size() : 0);
        json.put("droppedFrames", stats.totalDroppedFrames);
        // Fatal and non-fatal errors are added into one count.
        json.put("errors", stats.fatalErrorCount + stats.nonFatalErrorCount);
        session.sendEvent("stats", json.toString());
    }
}
