/*
 * Static helpers that turn player model objects into plain HashMaps and lists under the key names
 * the Dart side reads; the private constructor prevents instances.
 */
package convert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.InitError;
import model.MediaInfo2;
import model.TrackInfo;

/** The player's data as the Dart side reads it: the loaded media, tracks and errors as maps. */
public final class PlayerData {

    private PlayerData() {
    }

    /**
     * A null info yields an empty map, never null; duration carries durationMs in milliseconds.
     */
    public static Map<String, Object> convertStatus(MediaInfo2 info) {
        HashMap<String, Object> map = new HashMap<>();
        if (info != null) {
            map.put("mediaId", info.mediaId);
            map.put("title", info.title);
            map.put("description", info.description);
            map.put("duration", info.durationMs);
        }
        return map;
    }

    public static List<Map<String, Object>> convertTracks(TrackInfo[] tracks) {
        ArrayList<Map<String, Object>> list = new ArrayList<>();
        // A null array yields an empty list, but a null element inside it throws
        // NullPointerException.
        if (tracks == null) {
            return list;
        }
        for (TrackInfo track : tracks) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("id", track.trackId);
            // Type codes map 1 to audio, 2 to video and 3 to captions; any other code, for example
            // 0, becomes unknown.
            map.put("type", track.type == 1 ? "audio" : track.type == 2 ? "video" : track.type == 3 ? "captions" : "unknown");
            map.put("language", track.language);
            map.put("label", track.label);
            map.put("bitrate", track.bitrate);
            map.put("width", track.width);
            map.put("height", track.height);
            list.add(map);
        }
        return list;
    }

    /**
     * error must be non-null; its message goes out under errorMsg, not errorMessage.
     */
    public static Map<String, Object> describeError(InitError error) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("errorCode", error.errorCode);
        map.put("errorMsg", error.errorMessage);
        map.put("httpStatusCode", error.httpStatusCode);
        return map;
    }
}
