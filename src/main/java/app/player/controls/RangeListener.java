package app.player.controls;

import subtitle.TimeRange;

public interface RangeListener {
    /**
     * Called when user selects a time range
     */
    public void onRangeSelected(TimeRange timeRange);
}
