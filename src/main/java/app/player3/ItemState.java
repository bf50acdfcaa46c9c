/*
 * Reads back, from a media3 item's metadata extras, the facts the player attached when building
 * it. This lets listeners tell which SDK item is playing. of rebuilds the init params from the
 * extras and derives each field from them, while complete is a constant false.
 */
package app.player3;

import android.os.Bundle;

import app.player.callbacks.MediaItem;
import app.support.Constants;

/**
 * What the player put on the media3 item it plays (BasePlayer's metadata extras "isOffline" and
 * "vdoInitParams"): the media id its resume position and analytics session are kept under, whether
 * it plays from a download, the offset its positions are saved with (an encrypted item's clip
 * start), and whether its request was marked complete (RequestSettings.complete, which no part of
 * the SDK sets yet, so it is never carried).
 */
public final class ItemState {

    public final String mediaId;
    public final boolean offline;
    public final boolean hasOffset;
    public final long offsetMs;
    public final boolean complete = false;

    public ItemState(String mediaId, boolean offline, boolean hasOffset, long offsetMs) {
        this.mediaId = mediaId;
        this.offline = offline;
        this.hasOffset = hasOffset;
        this.offsetMs = offsetMs;
    }

    /** The state of a media3 item the SDK built, or null for one it did not. */
    public static ItemState of(androidx.media3.common.MediaItem item) {
        Bundle extras = item == null ? null : item.mediaMetadata.extras;
        MediaItem request = extras == null ? null : Constants.readInitParams(extras);
        if (request == null) return null;
        try {
            // hasOffset comes from the request's encrypted flag and offsetMs from its clip start,
            // and a missing isOffline extra reads as false. Any exception here gives null, the
            // same as an item without init params.
            return new ItemState(OfflineMetaLoader.resolveMetaUrl(request), extras.getBoolean("isOffline"),
                    request.encrypted, request.clipStartMs);
        } catch (Exception e) {
            return null;
        }
    }
}
