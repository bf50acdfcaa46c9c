/*
 * Converts a media item into a string-keyed map, renaming fields to the embedInfo keys.
 */
package mapping;

import java.util.HashMap;
import java.util.Map;

import app.player.callbacks.MediaItem;

/** The item as the Dart side's embedInfo (the keys MediaItemBuilder reads). */
public final class EmbedInfoMapper {

    private EmbedInfoMapper() {
    }

    public static Map<String, Object> toMap(MediaItem item) {
        HashMap<String, Object> map = new HashMap<>();
        // A null item yields an empty map rather than null.
        if (item == null) {
            return map;
        }
        // Values are stored as they are, nulls included, since HashMap accepts null values.
        map.put("otp", item.token);
        map.put("playbackInfo", item.playbackInfo);
        map.put("customPlayerId", item.playerId);
        map.put("autoplay", item.autoPlay);
        map.put("preferredCaptionsLanguage", item.languageCode);
        return map;
    }
}
