/*
 * Adapts a RangeListener callback for the player controls. The kind number says what the held
 * listener is, and onRangeSelected treats that listener as the controls view.
 */
package app.callbacks;

import captions.CaptionCue;

import app.player.controls.PlayerControlView;
import app.player.controls.RangeListener;

/**
 * The player controls' callback. Kind 28 holds the player screen's init listener (a
 * VdoInitListener), which the play button asks to add the player listener; kind 29 holds the
 * controls and seeks to a caption-search result that is tapped.
 */
public final class ControlCallback implements RangeListener {

    public final int kind;

    public final Object listener;

    public ControlCallback(int kind, Object listener) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public void onRangeSelected(CaptionCue cue) {
        // The listener must be the controls view, as it is for kind 29.
        PlayerControlView controlView = (PlayerControlView) listener;
        // With no player the seek is skipped, but the dialog still closes.
        if (controlView.calvaRix != null) {
            controlView.calvaRix.seekTo(cue.start);
        }
        if (controlView.captionSearchDialog != null) {
            controlView.captionSearchDialog.dismiss();
        }
    }
}
