/*
 * Serves both sheet buttons. Only kind 1 starts a download, and only when options are loaded, at
 * least one track is chosen and no earlier start happened; it then hands the chosen indexes to the
 * active downloads.
 */
package app.player;

import android.view.View;

import app.download.DownloadManager;

/**
 * The download-option sheet's buttons: kind 0 closes the sheet; kind 1 starts the download of the
 * chosen tracks (once), then closes it.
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
        OptionSelectorDialog dialog = this.dialog;
        if (kind == 1 && dialog.options != null && !dialog.selectedTracks.isEmpty()
                && !Boolean.TRUE.equals(dialog.downloadStarted)) {
            int[] selection = new int[dialog.selectedTracks.size()];
            for (int i = 0; i < selection.length; i++) {
                // Each entry must be an Integer, or this unboxing cast throws.
                selection[i] = (Integer) dialog.selectedTracks.get(i);
            }
            // Set before the download starts, so a repeated tap sees the flag and only dismisses.
            dialog.downloadStarted = Boolean.TRUE;
            DownloadManager.getInstance(view.getContext()).activeDownloads.startDownload(dialog.options, selection,
                    dialog.options.mediaInfo.title, dialog.options.mediaInfo.description);
        }
        // Runs for every kind, and also when nothing was started.
        dialog.dismiss();
    }
}
