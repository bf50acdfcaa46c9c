/*
 * Meta of one item held as given. The no-argument constructor leaves every reference null and
 * isAudio false, so readers null-check each field.
 */
package model;

import java.util.ArrayList;

/** The meta of the item being played, as JsonConfig builds it; empty when none was built. */
public final class MediaTrack2 {

    public final String mediaId;

    public final String title;

    /**
     * Boxed, so a missing duration or aspect ratio stays null instead of zero.
     */
    public final Long durationMs;

    public final Double aspectRatio;

    public final boolean isAudio;

    /**
     * The only non-final field, so the chapter list can be swapped after construction.
     */
    public ArrayList<Chapter> chapters;

    /**
     * Raw lists: element types are unchecked, so readers cast each element.
     */
    public final ArrayList captions;

    public final ArrayList posters;

    public final PlayerInit config;

    public final String scrubbingPreviewUrl;

    public MediaTrack2() {
        this(null, null, null, null, false, null, null, null, null, null);
    }

    public MediaTrack2(String mediaId, String title, Long durationMs, Double aspectRatio, boolean isAudio,
                       ArrayList<Chapter> chapters, ArrayList captions, ArrayList posters, PlayerInit config,
                       String scrubbingPreviewUrl) {
        this.mediaId = mediaId;
        this.title = title;
        this.durationMs = durationMs;
        this.aspectRatio = aspectRatio;
        this.isAudio = isAudio;
        this.chapters = chapters;
        this.captions = captions;
        this.posters = posters;
        this.config = config;
        this.scrubbingPreviewUrl = scrubbingPreviewUrl;
    }
}
