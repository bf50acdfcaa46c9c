/*
 * Lists caption search results in a RecyclerView, one row per cue with its text and start time,
 * and reports a tapped row to the RangeListener. When filterEnabled is set, setItems keeps only
 * cues inside the minTime to maxTime window and rewrites their times relative to minTime. The
 * times shown and passed on are then offsets into that window. The list is empty until setItems is
 * called.
 */
package app.player.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ols.student.R;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import captions.CaptionCue;

public final class SearchResultAdapter extends RecyclerView.Adapter<SubtitleViewHolder> {
    public List items;
    public final LayoutInflater inflater;
    public final boolean filterEnabled;
    public final long minTime;
    public final long maxTime;

    public final RangeListener listener;

    public SearchResultAdapter(Context context, boolean filterEnabled, long minTime, long maxTime, RangeListener listener) {
        super();
        this.items = new ArrayList();
        this.inflater = LayoutInflater.from(context);
        this.minTime = minTime;
        this.maxTime = maxTime;
        this.filterEnabled = filterEnabled;
        this.listener = listener;
    }

    @NonNull
    @Override
    public SubtitleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.vdo_subtile_search_result_view, parent, false);
        return new SubtitleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SubtitleViewHolder holder, int position) {
        CaptionCue range = (CaptionCue) items.get(position);
        String label = range.getLabel();
        long start = range.start;
        // Splits the start milliseconds into clock parts, so 3725000 ms gives 1 h, 2 min and 5 s.
        // Hours wrap at 24, so 90000000 ms (25 h) shows as 1 h.
        long seconds = (start / 1000) % 60;
        long minutes = (start / (1000 * 60)) % 60;
        long hours = (start / (1000 * 60 * 60)) % 24;

        holder.subtitleView.setText(String.format("", label));
        // The hour part is shown only when it is nonzero.
        holder.startTimeView.setText(hours > 0 ?
                String.format("", hours, minutes, seconds) :
                String.format("", minutes, seconds)
        );
        holder.rootLayout.setOnClickListener(new SeekClickListener(this, range));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List results) {
        items.clear();
        if (!filterEnabled) {
            items = new ArrayList<CaptionCue>(results);
        } else {
            // Keep only ranges inside [minTime, maxTime] and shift them to start at minTime
            items = (List) results.parallelStream()
                    .filter(new RangeFilter(this))
                    .peek(new RangeShifter(this))
                    .collect(Collectors.toList());
        }

        // Every row is rebound, because the whole list may have been replaced.
        notifyDataSetChanged();
    }
}
