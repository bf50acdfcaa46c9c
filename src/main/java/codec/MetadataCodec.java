/*
 * Builds the cast player's MediaInfo2 for an item from the item's playback info and a JSON meta
 * string. The id is taken through Constants.extractMediaId.
 */
package codec;

import app.player.callbacks.MediaItem;
import app.support.Constants;

import java.io.UnsupportedEncodingException;

import model.MediaInfo2;

import org.json.JSONException;
import org.json.JSONObject;

/** The cast player's view of an item: its id in the meta URL and what it is playing. */
public final class MetadataCodec {

    /** The media id the playback info names, as the meta URL takes it. */
    public static String extractMediaId(String playbackInfo) throws UnsupportedEncodingException, JSONException {
        return Constants.extractMediaId(playbackInfo);
    }

    /** A streamed item (kind 1) with the meta's title, description and duration (seconds, given as ms). */
    public static MediaInfo2 buildMediaInfo(MediaItem item, String meta) throws UnsupportedEncodingException, JSONException {
        // Checked first, so a null meta is reported as a JSONException just like malformed JSON.
        if (meta == null) throw new JSONException("null not allowed");
        JSONObject config = new JSONObject(meta);
        // A missing title or description gives an empty string and a missing duration gives 0; a
        // duration of 125 becomes 125000 ms.
        return new MediaInfo2(1, extractMediaId(item.playbackInfo), config.optString("title"),
                config.optString("description"), config.optLong("duration") * 1000L);
    }
}
