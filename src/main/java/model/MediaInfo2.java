/*
 * Immutable header of the item in play; OfflineDatabase.queryDownloads builds it with type 2, null
 * title and description and duration 0, so readers must allow those.
 */
package model;

/** What a player is playing: its kind (1 streamed, 2 offline), media id, title, description and duration in ms. */
public final class MediaInfo2 {

    public final int type;

    public final String mediaId;

    public final String title;

    public final String description;

    public final long durationMs;

    public MediaInfo2(int type, String mediaId, String title, String description, long durationMs) {
        this.type = type;
        this.mediaId = mediaId;
        this.title = title;
        this.description = description;
        this.durationMs = durationMs;
    }
}
