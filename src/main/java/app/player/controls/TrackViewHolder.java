package app.player.controls;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.player.SelectionListener;
import recycler.ItemHolder;
import util.ViewUtils;

public final class TrackViewHolder extends ItemHolder implements View.OnClickListener {

    public final TextView titleView;

    public final OptionsSheetFragment owner;

    public final ImageView iconView;

    public TrackViewHolder(OptionsSheetFragment presenter, com.google.android.gms.internal.cast.o_2 view) {
        super((LinearLayout) view.y);
        this.owner = presenter;
        TextView txt = (TextView) view.A;
        ViewUtils.checkNotNullExpressionValue(txt, "textTitle");
        this.titleView = txt;
        ImageView icon = (ImageView) view.z;
        ViewUtils.checkNotNullExpressionValue(icon, "icon");
        this.iconView = icon;
        ((LinearLayout) view.y).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        SelectionListener presenter = owner.presenter;
        if (presenter != null) {
            ArrayList arr = owner.items;
            Object option = arr != null ? arr.get(getAdapterPosition()) : null;
            final int pos = getAdapterPosition();
            presenter.onSelectionChanged(option, pos, owner.viewType);
        }
        // The sheet closes after every tap, with or without a listener
        owner.dismiss();
    }
}
