/*
 * Serves both seek-label animations of a GestureController; only the start callback acts, and end
 * and repeat do nothing.
 */
package app.player;

import android.view.animation.Animation;

/** Hides the double-tap seek overlay some time after a seek label's animation starts. */
public final class TimerAnimationListener implements Animation.AnimationListener {
    public final GestureController owner;

    public TimerAnimationListener(GestureController owner) {
        this.owner = owner;
    }


    @Override
    public final void onAnimationEnd(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        GestureController controller = owner;
        // Pending hides are not removed here, so each tap's animation schedules its own hide 1500
        // ms after it starts.
        controller.mainHandler.postDelayed(controller.hideViewsTask, 1500);
    }
}
