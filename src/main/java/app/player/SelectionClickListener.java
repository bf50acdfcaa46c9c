package app.player;

import android.view.View;

/**
 * The download-option sheet's buttons: kind 0 closes the sheet; kind 1 takes the chosen tracks
 * (OptionSelectorDialog.selectedTracks) and closes it. Starting the download is the downloads'.
 */
public final class SelectionClickListener implements View.OnClickListener {

    public final OptionSelectorDialog dialog;

    public final int kind;

    public SelectionClickListener(OptionSelectorDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 1) {
            dialog.downloadStarted = !dialog.selectedTracks.isEmpty();
        }
        dialog.dismiss();
    }
}
