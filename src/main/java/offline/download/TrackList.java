/*
 * Wraps a track array; callers detect no tracks by identity against the shared EMPTY instance.
 */
package offline.download;

import model.TrackInfo;

public final class TrackList {

    public static final TrackList EMPTY = new TrackList(new TrackInfo[0]);

    public final TrackInfo[] tracks;

    public TrackList(TrackInfo[] tracks) {
        this.tracks = tracks;
    }
}
