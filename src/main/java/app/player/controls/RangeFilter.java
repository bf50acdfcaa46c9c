/*
 * Keeps only cues lying wholly inside the adapter's window, with both bounds inclusive.
 */
package app.player.controls;

import java.util.function.Predicate;

import captions.CaptionCue;

public final class RangeFilter implements Predicate {
    public final SearchResultAdapter owner;

    public RangeFilter(SearchResultAdapter owner) {
        this.owner = owner;
    }

    @Override
    public boolean test(Object obj) {
        CaptionCue range = (CaptionCue) obj;
        SearchResultAdapter owner = this.owner;
        // With a 1000 to 5000 window, a cue from 1000 to 5000 passes, but one from 900 to 2000
        // fails.
        return range.start >= owner.minTime && range.end <= owner.maxTime;
    }
}
