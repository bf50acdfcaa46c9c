/*
 * An immutable holder that pairs the MediaItem it came from with a resolved uri, duration, track
 * array, volume and autoplay flag. The tracks array is kept by reference, so later changes to it
 * show through.
 */
package app.player.callbacks;

import model.TrackInfo;

public final class PlaybackItem {
    public final long durationUs;
    public final MediaItem owner;
    public final TrackInfo[] tracks;
    public final String uri;
    public final boolean autoPlay;
    public final float volume;

    public PlaybackItem(MediaItem owner, long durationUs, String uri, TrackInfo[] tracks, float volume,
                        boolean autoPlay) {
        this.owner = owner;
        this.durationUs = durationUs;
        this.uri = uri;
        this.tracks = tracks;
        this.volume = volume;
        this.autoPlay = autoPlay;
    }
}
