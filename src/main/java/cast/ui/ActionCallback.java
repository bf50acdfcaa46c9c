/*
 * Seeks the cast receiver to a chosen caption cue, then closes the dialog that listed it.
 */
package cast.ui;

import android.app.Dialog;

import app.player.controls.RangeListener;

import captions.CaptionCue;

import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.ralronia.aegis.cast.internal.CustomExpandedControlsActivity;

/** Kind 21: a caption-search result tapped on the expanded controls seeks the receiver to it and closes the dialog. */
public final class ActionCallback implements RangeListener {

    public final CustomExpandedControlsActivity activity;

    public final int kind;

    public final Dialog dialog;

    public ActionCallback(CustomExpandedControlsActivity activity, int kind, Dialog dialog) {
        this.activity = activity;
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public void onRangeSelected(CaptionCue cue) {
        // A null controls or a null client skips the seek, but the dialog is still dismissed.
        RemoteMediaClient client = activity.controls != null ? activity.controls.getRemoteMediaClient() : null;
        if (client != null) {
            // cue.start is already in ms, because CaptionParser divides µs by 1000, and ms is the
            // unit the seek options take; a cue starting at 61.5 s seeks to 61500.
            client.seek(new MediaSeekOptions.Builder().setPosition(cue.start).build());
        }
        dialog.dismiss();
    }
}
