/*
 * Click handler for one result row: a tap hands that row's cue, already shifted if filtering is
 * on, to the adapter's RangeListener.
 */
package app.player.controls;

import android.view.View;

import captions.CaptionCue;

public final class SeekClickListener implements View.OnClickListener {
    public final SearchResultAdapter adapter;
    public final CaptionCue range;

    public SeekClickListener(SearchResultAdapter adapter, CaptionCue range) {
        this.adapter = adapter;
        this.range = range;
    }

    @Override
    public final void onClick(View view) {
        adapter.listener.onRangeSelected(range);
    }
}
