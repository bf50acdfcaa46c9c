/*
 * Runs one of three deferred steps of the double-tap seek gesture for the GestureController that
 * owns it. The action code fixed at construction chooses the step: 0 seeks the player, 1 restores
 * the controls after a burst of taps, and any other code hides the seek overlay and labels. The
 * controller makes one task per code and posts each to a Handler, so run() reads the controller's
 * fields as they are when it runs, not when the task was made.
 */
package app.player;

import android.view.View;

import app.player.controls.PlayerControlView;
import media.CalvaRixUiFragment;
import app.support.Constants;

public final class DoubleTapTask implements Runnable{
    /**
     * Chooses the branch of run(): 0, 1, or anything else.
     */
    public final int action;
    public final GestureController owner;

    public DoubleTapTask(GestureController owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int action = this.action;
        GestureController controller = this.owner;
        int seekDifference;
        switch (action) {
            case 0:
                // seekDirection is the signed step of the latest tap in seconds (-10 or 10), not
                // the accumulated offset, so each posted seek moves one step from the player's
                // current position.
                seekDifference = controller.seekDirection;
                CalvaRixUiFragment fragment = (CalvaRixUiFragment) controller.playerHolder.initListener.owner;
                // Nothing happens on a destroyed fragment, and without a local player the seek is
                // skipped too.
                if (!fragment.destroyed) {
                    fragment.logEvent("seek");
                    if (fragment.localPlayer != null) {
                        PlayerControlView controlView = fragment.controlView;
                        controlView.controlsDisabled = true;
                        if (controlView.calvaRix != null) {
                            controlView.calvaRix.getState();
                        }

                        // The seekbar and the seek both target the current position plus step
                        // times 1000 ms; e.g. position 65000 ms with a -10 step gives 55000.
                        controlView.setSeekbarProgress((int)(fragment.localPlayer.getPosition() + (long)(seekDifference * 1000)));
                        fragment.localPlayer.seekTo(seekDifference * 1000L + fragment.localPlayer.getPosition());
                    }
                }
            break;
            case 1:
                // Runs 500 ms after the last double tap, because the controller reposts it on each
                // tap, so the offset is cleared and single taps work again only once the taps
                // stop.
                controller.playerView.controlsDisabled = false;
                controller.seekOffset = 0;
                controller.tapEnabled = true;
                CalvaRixUiFragment uiFragment = (CalvaRixUiFragment) controller.playerHolder.initListener.owner;
                if (!uiFragment.destroyed) {
                    PlayerControlView view = uiFragment.controlView;
                    view.controlsDisabled = false;
                    // The loader is shown only while the player reports state 2 and is hidden
                    // otherwise.
                    if (view.calvaRix != null && 
                    view.calvaRix.getState() == 2) {
                        view.setLoaderVisible(true);
                    } else {
                        view.setLoaderVisible(false);
                    }
                }
            break;
            default:
                try {
                    controller.overlay.setVisibility(View.GONE);
                    controller.rewindLabel.setVisibility(View.GONE);
                    controller.forwardLabel.setVisibility(View.GONE);
                } catch(Exception e) {
                    e.getLocalizedMessage();
                    char[] chars = Constants.CHARS;
            }
        }

    }

}
