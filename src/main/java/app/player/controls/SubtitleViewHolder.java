/*
 * Holds the start time, caption text and root views of one search result row, looked up once at
 * inflation so each bind reuses them; the row layout must contain all three ids or the fields are
 * null.
 */
package app.player.controls;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ols.student.R;

import androidx.recyclerview.widget.RecyclerView;

public final class SubtitleViewHolder extends RecyclerView.ViewHolder {
    public final AppCompatTextView startTimeView;
    public final AppCompatTextView subtitleView;
    public final ConstraintLayout rootLayout;

    public SubtitleViewHolder(@NonNull View view) {
        super(view);
        startTimeView = view.findViewById(R.id.tv_start_time);
        subtitleView = view.findViewById(R.id.tv_subtitle);
        rootLayout = view.findViewById(R.id.ll_root);
    }
}
