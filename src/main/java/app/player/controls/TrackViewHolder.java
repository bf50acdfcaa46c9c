/*
 * Row holder for the options sheet, where the whole row is clickable. A tap reports the item at
 * the row's adapter position, that position and the sheet's viewType to the sheet's presenter,
 * then dismisses the sheet.
 */
package app.player.controls;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import androidx.recyclerview.widget.RecyclerView;

import app.player.SelectionListener;

public final class TrackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final TextView titleView;

    public final OptionsSheetFragment owner;

    public final ImageView iconView;

    public TrackViewHolder(OptionsSheetFragment owner, LinearLayout root, ImageView iconView, TextView titleView) {
        super(root);
        this.owner = owner;
        this.titleView = titleView;
        this.iconView = iconView;
        root.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        SelectionListener presenter = owner.presenter;
        if (presenter != null) {
            ArrayList items = owner.items;
            // If the sheet has no items list, the presenter gets null as the option but still gets
            // the position.
            Object option = items != null ? items.get(getAdapterPosition()) : null;
            final int pos = getAdapterPosition();
            presenter.onSelectionChanged(option, pos, owner.viewType);
        }
        // The sheet closes after every tap, with or without a listener
        owner.dismiss();
    }
}
