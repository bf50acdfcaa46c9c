package cast.ui;

import a7.TrackGroup;

import c7.Dispatchers;
import c7.SelectionRequest;

import java.util.List;

import m7.TrackOption;

public final class StreamSelector {

    public final Dispatchers helper;

    public StreamSelector() {
        this.helper = new Dispatchers(this);
    }

    /**
     * Returns null for a null or invalid group. Otherwise it returns the first option when the
     * group has only one or the selection is 0. Any other selection returns the second option.
     */
    public static TrackOption pickTrack(TrackGroup trackGroup, SelectionRequest request) {
        int selection = request.index;

        if (trackGroup != null && trackGroup.isValid()) {
            List<TrackOption> options = trackGroup.tracks;
            if (options.size() == 1 || selection == 0) {
                return options.get(0);
            } else {
                return options.get(1);
            }
        }
        return null;
    }
}
