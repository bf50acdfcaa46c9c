package app.player.controls;

import captions.CaptionCue;

public interface RangeListener {
    /**
     * Called when user selects a time range
     */
    public void onRangeSelected(CaptionCue timeRange);
}
