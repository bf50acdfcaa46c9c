/*
 * Routes the player's release, initialization-failure and initialization-success callbacks to one
 * of three fragment types held in owner, picked by variant. For variants 0 and 1 the listener
 * mostly sets fragment flags and posts a coded task to the fragment's handler, so the real work
 * runs later on that handler's thread with this listener and the error or player attached. For any
 * other variant it does the work inline. On release it resets the control view, on success it
 * wires the player into the controls and gestures and may load media, and each such event is then
 * passed on to the fragment's playerListener.
 */
package app.player.callbacks;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.ols.student.R;
import com.ralronia.aegis.player.CalvaRixFragment;
import com.ralronia.aegis.player.CalvaRixSupportFragment;
import com.ralronia.aegis.ui.view.CalvaRixControlView;

import app.callbacks.ControlCallback;
import app.cast.CastCalvaRix;
import androidx.core.content.res.ResourcesCompat;
import app.player.AudioFocusHelper;
import app.player.GestureController;
import app.download.DispatchTask;
import model.InitError;
import gestures.GestureCallback;
import jobs.PlayerTask;
import app.player3.TaskDispatcher;
import media.CalvaRixUiFragment;
import usage.UsageTracker;

/**
 * Player state listener shared by the player fragments; {@code variant} selects the
 * target type: 0 = CalvaRixFragment, 1 = CalvaRixSupportFragment, otherwise CalvaRixUiFragment.
 */
public final class VdoInitListener implements InitializationListener {
    /**
     * Fixed at construction; any value other than 0 or 1 takes the default branch, and owner must
     * have the matching type or the cast in each callback throws ClassCastException.
     */
    public final int variant;
    public final Object owner;

    public VdoInitListener(int variant, Object owner) {
        this.variant = variant;
        this.owner = owner;
    }

    @Override
    public final void onPlayerReleased() {
        // Of the three release branches, only this one changes no fragment flag before posting.
        switch (variant) {
            case 0:
                ((CalvaRixFragment) owner).handler.post(new DispatchTask(2, this));
                return;
            case 1:
                CalvaRixSupportFragment calvaRixSupportFragment = (CalvaRixSupportFragment) owner;
                calvaRixSupportFragment.initializing = false;
                calvaRixSupportFragment.handler.post(new DispatchTask(4, this));
                return;
            default:
                CalvaRixUiFragment calvaRixUiFragment = (CalvaRixUiFragment) owner;
                // The success callback sets this flag back to false.
                calvaRixUiFragment.notInitialized = true;
                CalvaRixControlView calvaRixControlView = calvaRixUiFragment.controlView;
                // With no control view only the audio-focus and forwarding steps below run.
                if (calvaRixControlView != null) {
                    // Control actions are now routed through a ControlCallback built with code 28
                    // and this listener.
                    calvaRixControlView.actionCallback = new ControlCallback(28, this);
                    // Dropping any pending auto-hide keeps it from hiding the controls that are
                    // shown at the end of this block.
                    calvaRixControlView.removeCallbacks(calvaRixControlView.autoHideRunnable);
                    Resources resources = calvaRixControlView.getResources();
                    // A null theme is passed, so the drawable is resolved without theme
                    // attributes.
                    Drawable drawable = ResourcesCompat.getDrawable(resources, R.drawable.vdo_ic_play, null);
                    calvaRixControlView.playPauseButton.setImageDrawable(drawable);
                    // These controls are hidden but keep their layout space.
                    calvaRixControlView.positionText.setVisibility(View.INVISIBLE);
                    calvaRixControlView.durationText.setVisibility(View.INVISIBLE);
                    calvaRixControlView.slashText.setVisibility(View.INVISIBLE);
                    View view = calvaRixControlView.castLayout;
                    if (view != null) {
                        view.setVisibility(View.INVISIBLE);
                    }
                    calvaRixControlView.seekBar.setVisibility(View.INVISIBLE);
                    calvaRixControlView.speedButton.setVisibility(View.INVISIBLE);
                    calvaRixControlView.captionsButton.setVisibility(View.INVISIBLE);
                    calvaRixControlView.qualityButton.setVisibility(View.INVISIBLE);
                    calvaRixControlView.searchButton.setVisibility(View.INVISIBLE);
                    calvaRixControlView.settingsButton.setVisibility(View.INVISIBLE);
                    calvaRixControlView.fastForwardButton.setVisibility(View.INVISIBLE);
                    calvaRixControlView.rewindButton.setVisibility(View.INVISIBLE);
                    calvaRixControlView.chaptersButton.setVisibility(View.INVISIBLE);
                    // The loader alone also gives up its space in the layout.
                    calvaRixControlView.loaderProgress.setVisibility(View.GONE);
                    // Set before showControls is called, so the view is already marked released
                    // when the controls appear.
                    calvaRixControlView.isReleased = true;
                    calvaRixControlView.showControls();
                }
                AudioFocusHelper audioFocusHelper = calvaRixUiFragment.audioFocusHelper;
                if (audioFocusHelper != null) {
                    // Focus is abandoned only when a helper exists; otherwise this step is
                    // skipped.
                    audioFocusHelper.abandonFocus();
                }
                // The fragment's own listener hears of the release only after the views and audio
                // focus have been reset.
                calvaRixUiFragment.playerListener.onPlayerReleased();
                return;
        }
    }

    @Override
    public final void onInitializationFailure(PlayerViewListener playerHost, InitError initError) {
        switch (variant) {
            case 0:
                CalvaRixFragment calvaRixFragment = (CalvaRixFragment) owner;
                calvaRixFragment.initializing = false;
                // Clearing the flag before posting means it is already false when the task with
                // code 8 and the error runs.
                calvaRixFragment.handler.post(new TaskDispatcher(this, 8, initError));
                return;
            case 1:
                CalvaRixSupportFragment calvaRixSupportFragment = (CalvaRixSupportFragment) owner;
                calvaRixSupportFragment.initializing = false;
                // Same pattern as variant 0, but with code 9.
                calvaRixSupportFragment.handler.post(new TaskDispatcher(this, 9, initError));
                return;
            default:
                CalvaRixUiFragment calvaRixUiFragment = (CalvaRixUiFragment) owner;
                calvaRixUiFragment.notInitialized = true;
                // initError is dereferenced here, so it must be non-null; with errorCode 5 and
                // message "x" the log reads "onInitializationFailure: errorCode = 5: x".
                StringBuilder s = new StringBuilder("onInitializationFailure: errorCode = ");
                s.append(initError.errorCode);
                s.append(": ");
                Log.e("CalvaRixUIFragment", s.append(initError.errorMessage).toString());
                // Forwarding happens after logging, with the same host and error objects.
                calvaRixUiFragment.playerListener.onInitializationFailure(playerHost, initError);
                return;
        }
    }

    @Override
    public final void onInitializationSuccess(PlayerViewListener playerHost, Player player, boolean shouldLoad) {
        switch (variant) {
            case 0:
                CalvaRixFragment calvaRixFragment = (CalvaRixFragment) owner;
                calvaRixFragment.initializing = false;
                // The player travels to the posted task with code 7, and this branch registers no
                // listener itself.
                calvaRixFragment.handler.post(new TaskDispatcher(this, 7, player));
                return;
            case 1:
                CalvaRixSupportFragment calvaRixSupportFragment = (CalvaRixSupportFragment) owner;
                calvaRixSupportFragment.initializing = false;
                // The listener is attached at once, before the posted PlayerTask runs, so events
                // raised in between still reach its viewActivityCallback.
                player.addPlaybackEventListener(calvaRixSupportFragment.viewActivityCallback);
                // shouldLoad is handed to the task, so any loading is decided there rather than
                // here.
                calvaRixSupportFragment.handler.post(new PlayerTask(this, player, shouldLoad, 2));
                return;
            default:
                Log.i("CalvaRixUIFragment", "onInitializationSuccess");
                CalvaRixUiFragment calvaRixUiFragment = (CalvaRixUiFragment) owner;
                // Stored before any wiring, so the fragment holds the player even when the control
                // view is absent.
                calvaRixUiFragment.notInitialized = false;
                calvaRixUiFragment.localPlayer = player;
                // Without a control view the player gets no playback listener, controls or gesture
                // handling from this branch.
                if (calvaRixUiFragment.controlView != null) {
                    Log.i("CalvaRixUIFragment", "onInitializationSuccess addPlaybackEventListener");
                    // The listener is added before setPlayer, so it is in place once the control
                    // view holds the player.
                    player.addPlaybackEventListener(calvaRixUiFragment.playbackEventListener);
                    calvaRixUiFragment.controlView.setPlayer(player);
                    calvaRixUiFragment.controlView.setPipRequestListener(calvaRixUiFragment.pipRequestListener);
                    calvaRixUiFragment.controlView.fullscreenActionListener = calvaRixUiFragment.fullscreenActionListener;
                    calvaRixUiFragment.controlView.controllerVisibilityListener = calvaRixUiFragment.resourceHolder;
                    calvaRixUiFragment.controlView.setMenuListener(calvaRixUiFragment.menuListener);
                    // requireActivity throws IllegalStateException if the fragment is not attached
                    // to an activity at this point.
                    GestureController gestureController = new GestureController(calvaRixUiFragment.requireActivity(), calvaRixUiFragment.controlView, calvaRixUiFragment.fastForwardLayout, calvaRixUiFragment.rightText, calvaRixUiFragment.leftText, new GestureCallback(this));
                    calvaRixUiFragment.controlView.setOnTouchListener(gestureController);
                }
                // Media is loaded only when both shouldLoad is true and initParams is set;
                // otherwise the player is left without a newly loaded item.
                if (shouldLoad) {
                    MediaItem mediaItem = calvaRixUiFragment.initParams;
                    if (mediaItem != null) {
                        player.load(mediaItem);
                    }
                }
                // The fragment's listener is told of success after the load request, with the same
                // three arguments.
                calvaRixUiFragment.playerListener.onInitializationSuccess(playerHost, player, shouldLoad);
                CastCalvaRix castCalvaRix = calvaRixUiFragment.castCalvaRix;
                if (castCalvaRix != null) {
                    // A call is recorded on each successful initialization while both the cast
                    // object and its tracker exist.
                    UsageTracker usageTracker = castCalvaRix.usageTracker;
                    if (usageTracker != null) {
                        usageTracker.recordCall();
                    }
                    // Without an active cast session playback continues on the local player
                    if (castCalvaRix.castContext.getSessionManager().getCurrentCastSession() == null) {
                        // The false argument is passed as given to switchPlayer.
                        calvaRixUiFragment.switchPlayer(player, false);
                    }
                }
                return;
        }
    }
}
