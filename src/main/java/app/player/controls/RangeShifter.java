/*
 * Changes each cue it receives in place rather than copying it.
 */
package app.player.controls;

import java.util.function.Consumer;

import captions.CaptionCue;

public final class RangeShifter implements Consumer {
    public final SearchResultAdapter owner;

    public RangeShifter(SearchResultAdapter owner) {
        this.owner = owner;
    }

    // Makes both ends relative to the adapter's window start
    @Override
    public void accept(Object obj) {
        CaptionCue range = (CaptionCue) obj;
        SearchResultAdapter owner = this.owner;
        long minTime = owner.minTime;
        // For example, with minTime 10000 a cue from 12000 to 15000 becomes 2000 to 5000.
        range.start = range.start - minTime;
        range.end -= minTime;
    }
}
