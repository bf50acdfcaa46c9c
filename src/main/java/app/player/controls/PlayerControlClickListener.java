/*
 * Routes taps, focus changes and seek-bar scrubbing to one shared PlayerControlView, whose fields
 * it reads and writes directly. onClick compares the tapped view against each control in turn.
 * Most branches act on the player held in calvaRix and then fall through to scheduleAutoHide at
 * the end. The menu, captions, quality, speed and tap-on-view branches, and the play/pause branch
 * when playback ends up paused, return early and leave auto-hide alone. Without a player, only the
 * first play/pause tap while controls are pinned is handled; any other tap just reschedules
 * auto-hide.
 */
package app.player.controls;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.res.ResourcesCompat;

import com.ols.student.R;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import app.callbacks.ControlCallback;
import media.CalvaRixUiFragment;
import media.FullscreenListener;
import app.player.callbacks.Player;
import app.player.callbacks.VdoInitListener;
import app.player.MenuListener;
import model.PlayerInit;
import model.PlayerOptions;
import model.QualityLabels;
import app.bridge2.JsonConfig;
import model.MediaTrack2;

public final class PlayerControlClickListener implements ControlListener, View.OnClickListener, ViewTreeObserver.OnGlobalFocusChangeListener {

    public final PlayerControlView controlView;

    /**
     * Every handler works on this one view, so this listener holds no state of its own.
     */
    public PlayerControlClickListener(PlayerControlView controlView) {
        this.controlView = controlView;
    }

    @Override
    public final void onClick(View v) {
        Intrinsics.checkNotNullParameter(v, "v");
        PlayerControlView controlView = this.controlView;
        AppCompatImageButton playPauseButton = controlView.playPauseButton;
        // While keepControlsVisible is set, the first play/pause tap only calls addPlayerListener
        // on the fragment and clears the flag. It does not reach the player or reschedule
        // auto-hide. The callback's listener must be a VdoInitListener holding a
        // CalvaRixUiFragment, or the cast throws.
        if (v == playPauseButton && controlView.keepControlsVisible) {
            ControlCallback actionCallback = controlView.actionCallback;
            if (actionCallback != null) {
                ((CalvaRixUiFragment) ((VdoInitListener) actionCallback.listener).owner).addPlayerListener();
            }
            // Clearing the flag lets the next play/pause tap fall through to the player branch
            // below.
            controlView.keepControlsVisible = false;
            return;
        }
        // Every branch below needs a player; when calvaRix is null, control skips straight to
        // scheduleAutoHide.
        Player player = controlView.calvaRix;
        if (player != null) {
            View rewindButton = controlView.rewindButton;
            if (v == rewindButton) {
                // Rewind plays fadeOutAnimation, while fast-forward and settings play
                // fadeInAnimation.
                rewindButton.startAnimation(controlView.fadeOutAnimation);
                if (controlView.calvaRix != null) {
                    int interval = controlView.rewindIntervalMs;
                    // With rewindIntervalMs 10000, seekBy gets -10000. A value of 0 or less skips
                    // the seek, but the animation still plays and auto-hide is still rescheduled.
                    if (interval > 0) {
                        controlView.seekBy(-interval);
                    }
                }
            }
            else if (v == playPauseButton) {
                // In state 4, a player set to play is first sought to position 0 before its
                // play-when-ready is toggled.
                if (player.getPlayWhenReady()) {
                    if (player.getState() == 4) {
                        player.seekTo(0L);
                    }
                }
                // The toggle reads play-when-ready again after the optional seek to 0, so true
                // becomes false and false becomes true.
                player.setPlayWhenReady(!player.getPlayWhenReady());
                // When the player is not set to play, the pending auto-hide is cancelled and not
                // rescheduled, so the controls stay up.
                if (!player.getPlayWhenReady()) {
                    controlView.removeCallbacks(controlView.autoHideRunnable);
                    return;
                }
            }
            else {
                // This one animation object is shared by the fast-forward and settings branches.
                Animation animation = controlView.fadeInAnimation;
                View fastForwardButton = controlView.fastForwardButton;
                if (v == fastForwardButton) {
                    fastForwardButton.startAnimation(animation);
                    if (controlView.calvaRix != null) {
                        int interval = controlView.fastForwardIntervalMs;
                        if (interval > 0) {
                            // With fastForwardIntervalMs 10000, seekBy gets +10000; 0 or less
                            // plays only the animation.
                            controlView.seekBy(interval);
                        }
                    }
                }
                else if (v == controlView.speedButton) {
                    // The speed menu returns early, so auto-hide is not rescheduled while it is
                    // open.
                    controlView.updateSpeedMenu();
                    return;
                }
                else {
                    QualityLabels qualityLabels = null;
                    if (v == controlView.captionsButton) {
                        MediaTrack2 playerOption = controlView.playerOption;
                        if (playerOption != null) {
                            PlayerInit container = playerOption.config;
                            if (container != null) {
                                PlayerOptions config = container.options;
                                if (config != null) {
                                    qualityLabels = config.qualityLabels;
                                }
                            }
                        }
                        // Captions open track menu 3 and quality opens menu 2. Both pass the same
                        // config qualityLabels, or null if any link in the chain is missing.
                        controlView.showTrackMenu(3, qualityLabels);
                        return;
                    }
                    else if (v == controlView.qualityButton) {
                        MediaTrack2 playerOption = controlView.playerOption;
                        if (playerOption != null) {
                            PlayerInit container = playerOption.config;
                            if (container != null) {
                                PlayerOptions config = container.options;
                                if (config != null) {
                                    qualityLabels = config.qualityLabels;
                                }
                            }
                        }
                        controlView.showTrackMenu(2, qualityLabels);
                        return;
                    }
                    else if (v == controlView.enterFullscreenButton || v == controlView.exitFullscreenButton) {
                        // onFullscreenClick runs even when no fullscreen listener is set; the
                        // state below only changes when one is.
                        PlayerControlView.onFullscreenClick(controlView);
                        if (controlView.fullscreenActionListener != null) {
                            // isFullscreen is flipped and posted to fullscreenLiveData before the
                            // listener is asked. If onFullscreenAction returns false, the flag and
                            // LiveData stay flipped, but the buttons are not redrawn.
                            boolean fullscreen = !controlView.isFullscreen;
                            controlView.isFullscreen = fullscreen;
                            controlView.fullscreenLiveData.setValue(fullscreen);
                            FullscreenListener fullscreenListener = controlView.fullscreenActionListener;
                            Intrinsics.checkNotNull(fullscreenListener);
                            if (fullscreenListener.onFullscreenAction(controlView.isFullscreen)) {
                                controlView.updateFullscreenButtons();
                            }
                        }
                    }
                    else {
                        // errorLayout is read here so that the tap-on-view branch further down can
                        // test its visibility.
                        View errorLayout = controlView.errorLayout;
                        if (v == controlView.errorButton || v == controlView.errorText) {
                            // Retry needs retryEnabled and a pending media item. The item is
                            // cleared after prepare, so further taps do nothing until one is set
                            // again. If isReady is already true, there is only a log line and a
                            // short toast.
                            if (controlView.showRetry && controlView.pendingMediaItem != null) {
                                if (!controlView.isReady) {
                                    errorLayout.setVisibility(View.GONE);
                                    player.prepare();
                                    controlView.pendingMediaItem = null;
                                }
                                else {
                                    Log.e("CalvaRixControlView", "cannot retry loading params");
                                    Toast.makeText(controlView.getContext(), "cannot retry loading params", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        else if (v == controlView) {
                            // Taps on the view itself are ignored while controls are pinned or the
                            // error layout is visible. These paths return without
                            // scheduling auto-hide.
                            if (controlView.keepControlsVisible) {
                                return;
                            }
                            if (errorLayout.getVisibility() == View.VISIBLE) {
                                return;
                            }
                            // When controls are showing, hideControlsOnPause set to TRUE cancels
                            // auto-hide whether or not the player is playing. Otherwise auto-hide
                            // is cancelled only while playing, and a paused tap changes nothing.
                            if (controlView.isControlsShown()) {
                                PlayerOptions config = controlView.controlsConfig;
                                if (config != null && Intrinsics.areEqual(config.hideControlsOnPause, Boolean.TRUE)) {
                                    controlView.cancelAutoHide();
                                    return;
                                }
                                if (!controlView.isPlaying()) {
                                    return;
                                }
                                controlView.cancelAutoHide();
                                return;
                            }
                            // A tap while controls are hidden brings them back; showControls
                            // handles any timing itself, since this path returns.
                            controlView.showControls();
                            return;
                        }
                        else if (v == controlView.searchButton) {
                            // The search dialog opens and control then reaches scheduleAutoHide at
                            // the end of onClick.
                            controlView.showCaptionSearchDialog();
                        }
                        else {
                            AppCompatImageButton lockButton = controlView.lockUnlockButton;
                            if (v == lockButton) {
                                // Locking hides the controls layout with INVISIBLE, so it keeps
                                // its space, and sets the closed-lock icon. Unlocking makes it
                                // VISIBLE again and sets the open-lock icon.
                                boolean locked = controlView.isLocked;
                                View controlsView = controlView.controlsLayout;
                                if (locked) {
                                    controlsView.setVisibility(View.VISIBLE);
                                    controlView.isLocked = false;
                                    lockButton.setImageDrawable(ResourcesCompat.getDrawable(controlView.getResources(), R.drawable.vdo_ic_baseline_lock_open_24, null));
                                }
                                else {
                                    controlsView.setVisibility(View.INVISIBLE);
                                    controlView.isLocked = true;
                                    lockButton.setImageDrawable(ResourcesCompat.getDrawable(controlView.getResources(), R.drawable.vdo_ic_baseline_lock_24, null));
                                }
                            }
                            else if (v == controlView.replayButton) {
                                // Replay seeks to the start and hides the replay layout but leaves
                                // play-when-ready as it is.
                                player.seekTo(0L);
                                controlView.replayLayout.setVisibility(View.GONE);
                            }
                            else if (v == controlView.liveButton) {
                                // The live button seeks to the player's reported duration, taken
                                // as the live edge.
                                player.seekTo(player.getDuration());
                            }
                            else {
                                View settingsButton = controlView.settingsButton;
                                if (v == settingsButton) {
                                    settingsButton.startAnimation(animation);
                                    PlayerOptions config = controlView.controlsConfig;
                                    if (config != null) {
                                        // collapseInSettings is edited in place on the shared
                                        // config, so the changes carry over to later taps. The
                                        // contains check adds clearOfflineVideos at most once.
                                        // feedback and saveOffline are removed here but never
                                        // added back in this method.
                                        ArrayList menuItems = config.collapseInSettings;
                                        if (menuItems != null) {
                                            boolean showClearStorage = controlView.showClearStorage;
                                            if (!showClearStorage) {
                                                menuItems.remove("clearOfflineVideos");
                                            }
                                            else if (!menuItems.contains("clearOfflineVideos")) {
                                                menuItems.add("clearOfflineVideos");
                                            }
                                            boolean savedOffline = controlView.savedOffline;
                                            if (savedOffline) {
                                                menuItems.remove("feedback");
                                            }
                                            boolean isTvMode = controlView.isTvMode;
                                            if (isTvMode) {
                                                menuItems.remove("saveOffline");
                                            }
                                            // The menu listener is cast to JsonConfig, so any
                                            // other listener type throws ClassCastException; the
                                            // settings dialog is type 4 with an empty selection.
                                            MenuListener menuListener = controlView.getMenuListener();
                                            ((JsonConfig) menuListener).showActionDialog(4, "", menuItems);
                                        }
                                    }
                                    return;
                                }
                                else if (v == controlView.chaptersButton || v == controlView.currentChapterLayout) {
                                    MediaTrack2 playerOption = controlView.playerOption;
                                    if (playerOption != null) {
                                        ArrayList chapters = playerOption.chapters;
                                        if (chapters != null) {
                                            MenuListener menuListener = controlView.getMenuListener();
                                            // The chapters dialog, type 2, gets selectedSpeedIndex
                                            // as its selected string; for example, index 1 is
                                            // passed as "1".
                                            String selected = String.valueOf(controlView.selectedSpeedIndex);
                                            ((JsonConfig) menuListener).showActionDialog(2, selected, chapters);
                                        }
                                    }
                                    // This returns whether or not chapters exist, so auto-hide is
                                    // not rescheduled for chapter taps.
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
        // This is reached by rewind, play toggled on, fast-forward, fullscreen, error taps,
        // search, lock, replay, live, any unmatched view and any tap made without a player.
        controlView.scheduleAutoHide();
    }

    @Override
    public final void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // Focus moving to any view other than the control view reschedules auto-hide; a null new
        // focus, meaning focus was lost, does not.
        if (newFocus != null && !Intrinsics.areEqual(newFocus, this.controlView)) {
            this.controlView.scheduleAutoHide();
        }
    }

    /** The viewer starts dragging the seek bar: the controls stay up and the scrub preview shows. */
    @Override
    public final void onScrubStart() {
        PlayerControlView controlView = this.controlView;
        // Cancelling the pending hide keeps the controls up for the whole drag, until onScrubStop
        // schedules it again.
        controlView.removeCallbacks(controlView.autoHideRunnable);
        // The preview frame, player view and time label are shown only when previews are enabled
        // and a scrubbing player view exists.
        if (controlView.hasScrubPreview && controlView.scrubbingPlayerView != null) {
            controlView.scrubbingFrame.setVisibility(View.VISIBLE);
            controlView.scrubbingPlayerView.setVisibility(View.VISIBLE);
            controlView.previewTimeText.setVisibility(View.VISIBLE);
        }
    }

    /** The dragged position shows in the time label and, throttled, in the scrub preview. */
    @Override
    public final void onScrubMove(long positionMs) {
        PlayerControlView controlView = this.controlView;
        // The cast to int keeps positions up to Integer.MAX_VALUE ms, about 24.8 days, exact;
        // larger values wrap around.
        controlView.positionText.setText(app.player.PlaybackUtils.formatTime((int) positionMs));
        if (controlView.hasScrubPreview) {
            controlView.previewTimeText.setText(app.player.PlaybackUtils.formatTime((int) positionMs));
            controlView.scrubDebouncer.invoke(positionMs);
        }
    }

    /** The player seeks where the seek bar was let go. */
    @Override
    public final void onScrubStop(long positionMs) {
        PlayerControlView controlView = this.controlView;
        Player player = controlView.calvaRix;
        if (player != null) {
            // The seek and layout reset need a player, but auto-hide is rescheduled after the drag
            // in every case.
            player.seekTo(positionMs);
            PlayerControlView.resetControlsLayout(controlView);
        }
        controlView.scheduleAutoHide();
    }
}
