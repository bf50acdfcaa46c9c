/*
 * Turns the Dart side's embedInfo map into a player MediaItem, filling most constructor arguments
 * with fixed values and a few from the map, then setting playerId.
 */
package embed;

import java.util.HashMap;
import java.util.Map;

import app.player.callbacks.MediaItem;

/**
 * Builds the player's MediaItem from the Dart side's embedInfo: otp, playbackInfo, and optionally
 * customPlayerId, autoplay (default true), startPosition (ms) and preferredCaptionsLanguage.
 */
public final class MediaItemBuilder {

    public final Map<String, Object> embedInfo;

    public MediaItemBuilder(Map<String, Object> embedInfo) {
        this.embedInfo = embedInfo;
    }

    public MediaItem build() {
        Object autoplay = embedInfo.get("autoplay");
        Object startPosition = embedInfo.get("startPosition");
        // An absent startPosition becomes Integer.MIN_VALUE, and any Number is truncated by
        // intValue, so 1500.9 gives 1500. An absent autoplay counts as true, and a non-Boolean one
        // throws ClassCastException.
        MediaItem item = new MediaItem((String) embedInfo.get("otp"), (String) embedInfo.get("playbackInfo"), null, false,
                null, 0L, Integer.MAX_VALUE, startPosition == null ? Integer.MIN_VALUE : ((Number) startPosition).intValue(),
                false, -1, autoplay == null || (Boolean) autoplay, false, false, Integer.MAX_VALUE, new String[0], false,
                true, false, null, new HashMap(), null, false, (String) embedInfo.get("preferredCaptionsLanguage"), null, null);
        item.playerId = (String) embedInfo.get("customPlayerId");
        return item;
    }
}
