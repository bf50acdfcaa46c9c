/*
 * Static helpers that turn playback errors, track lists and device details into JSON or text and
 * hand them to a ViewController. errorJson builds the shared error shape, and reportError and
 * reportFatalError send it under different event names, the fatal one with the player tag added.
 */
package app.analytics;

import android.content.Context;
import android.os.Build;

import app.player3.PlaybackError;
import errors.ErrorDetail;
import model.TrackInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Builds the analytics payloads the player and its loader send to a ViewController. */
public final class Reports {

    public static JSONObject errorJson(String source, PlaybackError error) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("code", error.code);
        json.put("message", error.message);
        json.put("source", source);
        ErrorDetail details = error.details;
        // Without details the JSON has only code, message and source.
        if (details != null) {
            json.put("type", details.type);
            json.put("tag", details.tag);
            json.put("info", details.info);
            json.put("handled", details.handled);
        }
        return json;
    }

    public static void reportError(ViewController controller, String source, PlaybackError error) throws JSONException {
        controller.sendEvent("error", errorJson(source, error).toString());
    }

    public static void reportFatalError(ViewController controller, String tag, String source, PlaybackError error)
            throws JSONException {
        JSONObject json = errorJson(source, error);
        // The tag is added to the object errorJson built, next to its error fields.
        json.put("player", tag);
        controller.sendEvent("fatalError", json.toString());
    }

    public static void storeTracks(ViewController controller, TrackInfo[] tracks) throws JSONException {
        // A null controller makes this a no-op, before tracks is read.
        if (controller == null) return;
        JSONArray array = new JSONArray();
        // Each track becomes one object, in array order; an empty array sends "[]".
        for (TrackInfo track : tracks) {
            JSONObject json = new JSONObject();
            json.put("type", track.type);
            json.put("bitrate", track.bitrate);
            json.put("language", track.language);
            array.put(json);
        }
        controller.sendEvent("tracks", array.toString());
    }

    public static String getClientInfo(Context context) {
        // The result reads as manufacturer and model, then "; Android " with the release, then ";
        // " and the package name.
        return Build.MANUFACTURER + " " + Build.MODEL + "; Android " + Build.VERSION.RELEASE + "; "
                + context.getPackageName();
    }

    public static ViewController createSession(Context context, String mediaId, String playbackInfo, String token,
                                               boolean online, String clientInfo, String playerId, boolean proxyMeta)
            throws SessionException {
        // Always a new DefaultViewController built from the given values.
        return new DefaultViewController(mediaId, playbackInfo, token, online, clientInfo, playerId, proxyMeta);
    }
}
