package app.player.controls;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ols.student.R;

import recycler.ItemHolder;

public final class SubtitleViewHolder extends ItemHolder {
    public final AppCompatTextView startTimeView;
    public final AppCompatTextView subtitleView;
    public final ConstraintLayout rootLayout;

    public SubtitleViewHolder(@NonNull View view) {
        super(view);
        startTimeView = (AppCompatTextView) view.findViewById(R.id_2.tv_start_time);
        subtitleView = (AppCompatTextView) view.findViewById(R.id_2.tv_subtitle);
        rootLayout = (ConstraintLayout) view.findViewById(R.id_2.ll_root);
    }
}
