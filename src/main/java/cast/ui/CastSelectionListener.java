/*
 * Applies a choice from the expanded controls' option sheets to the cast receiver, using the
 * activity's controls and its speed list.
 */
package cast.ui;

import app.player.SelectionListener;

import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.ralronia.aegis.cast.internal.CustomExpandedControlsActivity;

import model.Chapter;

/**
 * The expanded controls' option sheets: view type 1 sets the receiver's playback rate to the
 * picked speed, view type 2 seeks the receiver to the picked chapter's start (given in seconds).
 */
public final class CastSelectionListener implements SelectionListener {

    public final CustomExpandedControlsActivity activity;

    public CastSelectionListener(CustomExpandedControlsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelectionChanged(Object option, int position, Integer viewType) {
        RemoteMediaClient client = activity.controls != null ? activity.controls.getRemoteMediaClient() : null;
        // With no remote client the choice is dropped, and defaultSpeedIndex is not updated
        // either.
        if (client == null) {
            return;
        }
        // The bounds check drops a position past the end of speedValues. A valid position is
        // stored as defaultSpeedIndex before the rate is sent. Entries may be any Number; 1.5
        // sends rate 1.5.
        if (viewType == 1 && activity.speedValues != null && position < activity.speedValues.size()) {
            activity.defaultSpeedIndex = position;
            client.setPlaybackRate(((Number) activity.speedValues.get(position)).doubleValue());
        } else if (viewType == 2 && option instanceof Chapter) {
            // startTime must parse as a whole number of seconds: "90" seeks to 90000 ms.
            long startMs = Long.parseLong(((Chapter) option).startTime) * 1000L;
            client.seek(new MediaSeekOptions.Builder().setPosition(startMs).build());
        }
    }
}
