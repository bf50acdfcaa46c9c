package app.player.controls;

import java.util.function.Predicate;

import subtitle.TimeRange;

public final class RangeFilter implements Predicate {
    public final SearchResultAdapter owner;

    public RangeFilter(SearchResultAdapter owner) {
        this.owner = owner;
    }

    @Override
    public boolean test(Object obj) {
        TimeRange range = (TimeRange) obj;
        SearchResultAdapter owner = this.owner;
        return range.start >= owner.minTime && range.end <= owner.maxTime;
    }
}
