package app.player.controls;

import android.view.View;

import subtitle.TimeRange;

public final class SeekClickListener implements View.OnClickListener {
    public final SearchResultAdapter adapter;
    public final TimeRange range;

    public SeekClickListener(SearchResultAdapter adapter, TimeRange range) {
        this.adapter = adapter;
        this.range = range;
    }

    @Override
    public final void onClick(View view) {
        adapter.listener.onRangeSelected(range);
    }
}
