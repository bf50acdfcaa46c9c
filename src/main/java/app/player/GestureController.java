/*
 * Turns touches on the player view into gestures: onTouch feeds each event to a scale detector and
 * a gesture detector, and both call back into this same object. A double tap in the left or right
 * third of the view, within its middle three fifths of height, seeks back or forward ten seconds.
 * Repeated taps add up in seekOffset, which an animated label shows, while the seek itself runs
 * through seekTask on seekHandler. Each such tap reposts resetTask 500 ms out to clear the offset
 * and re-enable single taps, and the label animation's listener schedules hideViewsTask. A pinch
 * that ends with a factor above 1 sets one resize mode on the player fragment, and any other
 * factor sets another.
 */
package app.player;

import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ols.student.R;
import com.ralronia.aegis.ui.view.CalvaRixControlView;

import app.player.callbacks.VdoInitListener;
import media.CalvaRixUiFragment;
import gestures.GestureCallback;

import java.util.Locale;

public final class GestureController extends GestureDetector.SimpleOnGestureListener implements
        View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Signed step of the most recent double tap, -10 or 10 seconds; seekTask reads it when it
     * runs.
     */
    public int seekDirection;
    /**
     * Last scale factor reported during a pinch; onScaleEnd compares it with 1.
     */
    public float scaleFactor;
    public final GestureCallback playerHolder;
    public final GestureDetector gestureDetector;
    /**
     * Running total in seconds for the current burst of double taps, shown on the label; resetTask
     * sets it back to 0.
     */
    public int seekOffset;
    public final ScaleGestureDetector scaleDetector;
    /**
     * False during a burst of double taps, so single-tap clicks are suppressed until resetTask
     * runs.
     */
    public boolean tapEnabled;
    public final Handler mainHandler;
    public final Animation forwardAnimation;
    public final Animation rewindAnimation;
    public final CalvaRixControlView playerView;
    public final TextView forwardLabel;
    public final TextView rewindLabel;
    /**
     * Bound to the looper of the thread that builds the controller; seekTask is posted here, while
     * the other tasks go through mainHandler.
     */
    public final Handler seekHandler;
    public final RelativeLayout overlay;
    public final DoubleTapTask seekTask;
    public final DoubleTapTask resetTask;
    public final DoubleTapTask hideViewsTask;

    public GestureController(FragmentActivity activity, CalvaRixControlView playerView, RelativeLayout overlay, TextView forwardLabel, TextView rewindLabel, GestureCallback playerHolder) {
        this.scaleFactor = 0.0F;
        this.tapEnabled = true;
        this.seekHandler = new Handler();
        this.mainHandler = new Handler(Looper.getMainLooper());
        // One listener serves both label animations; its onAnimationStart schedules hideViewsTask.
        TimerAnimationListener animationListener = new TimerAnimationListener(this);
        this.seekTask = new DoubleTapTask(this,0);
        this.resetTask = new DoubleTapTask(this,1);
        this.hideViewsTask = new DoubleTapTask(this,2);
        this.playerView = playerView;
        this.overlay = overlay;
        this.rewindLabel = rewindLabel;
        this.forwardLabel = forwardLabel;
        this.scaleDetector = new ScaleGestureDetector(activity.getBaseContext(), this);
        this.gestureDetector = new GestureDetector(activity, this);
        this.playerHolder = playerHolder;
        this.forwardAnimation = AnimationUtils.loadAnimation(activity, R.anim.vdo_timer_animation_right);
        this.rewindAnimation = AnimationUtils.loadAnimation(activity, R.anim.vdo_timer_animation_left);
        rewindAnimation.setAnimationListener(animationListener);
        forwardAnimation.setAnimationListener(animationListener);
    }
    @Override
    public final boolean onDoubleTap(MotionEvent event) {
        CalvaRixControlView playerView = this.playerView;
        // When the view is released or its error layout is visible, the double tap is left unhandled.
        if (playerView.isReleased) {
            return false;
        } else if (playerView.errorLayout.getVisibility() == View.VISIBLE) {
            return false;
        } else {
            // A locked view, or one with no CalvaRix instance, also leaves the tap unhandled.
            if (!playerView.isLocked && playerView.calvaRix != null) {
                int width = playerView.getWidth();
                int height = playerView.getHeight();
                // Tap zones: x below width/3 rewinds, x above 2*width/3 goes forward, and y must
                // lie strictly between height/5 and 4*height/5. On a 900x500 view, a tap at (200,
                // 250) rewinds, while one at (450, 250) or (200, 50) does nothing but still
                // returns true.
                float third = (float)width / 3.0F;
                if (event.getX() < third && event.getY() > height / 5.0 && event.getY() < height * 4 / 5.0) {
                    this.tapEnabled = false;
                    playerView.controlsDisabled = true;
                    // Removing and then reposting pushes the reset to 500 ms after this tap, so a
                    // quick series of taps keeps the controls disabled until the last one.
                    mainHandler.removeCallbacks(resetTask);
                    mainHandler.postDelayed(resetTask, 500);
                    // The offset adds up over the burst: two quick rewind taps give -20, and the
                    // label reads "-20 Seconds" because %d prints the minus sign.
                    seekOffset -= 10;
                    seekDirection = -10;
                    // Each tap posts its own seek of one 10-second step; the running offset only
                    // feeds the label.
                    this.seekHandler.post(seekTask);
                    
                    this.overlay.setVisibility(View.VISIBLE);
                    this.rewindLabel.setVisibility(View.VISIBLE);
                    this.rewindLabel.setText(
                        String.format(
                            Locale.getDefault(),
                            "%d Seconds",
                            seekOffset
                            )
                        );
                    this.rewindLabel.startAnimation(this.rewindAnimation);
                } else if (event.getX() > width * 2 / 3.0F && event.getY() > height / 5.0 && event.getY() < height * 4 / 5.0) {
                    this.tapEnabled = false;
                    playerView.controlsDisabled = true;
                    mainHandler.removeCallbacks(resetTask);
                    mainHandler.postDelayed(resetTask, 500);
                    // Forward taps add 10 to the same running offset that rewind taps subtract
                    // from, and this label puts a plus sign before it.
                    seekOffset += 10;
                    seekDirection = 10;
                    seekHandler.post(seekTask);
                    this.overlay.setVisibility(View.VISIBLE);
                    this.forwardLabel.setVisibility(View.VISIBLE);
                    forwardLabel.setText(
                        String.format(Locale.getDefault(), "+%d Seconds", seekOffset)
                    );
                    this.forwardLabel.startAnimation(this.forwardAnimation);
                }

                // Returns true whenever the view is unlocked and has a CalvaRix instance, even if
                // the tap fell outside both zones.
                return true;
            } else {
                return false;
            }
        }
    }
    @Override
    public final boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return true;
    }
    @Override
    public final boolean onDown(MotionEvent event) {
        return true;
    }
    @Override
    public final void onLongPress(MotionEvent motionEvent) {
        super.onLongPress(motionEvent);
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
       // Keeps only the factor from the latest scale event, not the product over the pinch, so
       // onScaleEnd decides by the pinch's last movement.
       scaleFactor = detector.getScaleFactor();
        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        return true;
    }
    @Override
    public final void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            float factor = this.scaleFactor;
            // A factor above 1 picks resize mode 4, and anything else, including exactly 1, picks
            // mode 0. Neither branch does anything when the fragment is destroyed or has no player
            // fragment.
            if (factor > 1.0F) {
                VdoInitListener initListener = this.playerHolder.initListener;
                if (((CalvaRixUiFragment) initListener.owner).destroyed) {
                    return;
                }

                if (((CalvaRixUiFragment)initListener.owner).playerFragment != null) {
                    ((CalvaRixUiFragment) initListener.owner).playerFragment.setResizeMode(4);
                }
            } else {
                VdoInitListener initListener = this.playerHolder.initListener;
                if (!((CalvaRixUiFragment) initListener.owner).destroyed
                        && ((CalvaRixUiFragment) initListener.owner).playerFragment != null) {

                    ((CalvaRixUiFragment)initListener.owner).playerFragment.setResizeMode(0);
                }
            }
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent event) {
        // Single taps click the player view only when no double-tap burst is in progress.
        if (this.tapEnabled) {
        this.playerView.performClick();
        }

        return super.onSingleTapConfirmed(event);
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Both detectors see every event, and true is returned regardless, so this listener keeps
        // getting the rest of each touch sequence.
        this.scaleDetector.onTouchEvent(motionEvent);
        this.gestureDetector.onTouchEvent(motionEvent);
        return true;
    }
}
