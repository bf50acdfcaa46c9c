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

/**
 * One listener serves every control button, taps on the control view itself and global focus
 * changes. A click is matched by identity against the view's fields, and the first matching branch
 * wins.
 */
public final class PlayerControlClickListener implements ControlListener, View.OnClickListener, ViewTreeObserver.OnGlobalFocusChangeListener {

    public final PlayerControlView controlView;

    public PlayerControlClickListener(PlayerControlView playerControlView) {
        this.controlView = playerControlView;
    }

    @Override
    public final void onClick(View v) {
        Intrinsics.checkNotNullParameter(v, "v");
        PlayerControlView controlView = this.controlView;
        AppCompatImageButton appCompatImageButton = controlView.playPauseButton;
        // While keepControlsVisible is set, the first play/pause tap only calls addPlayerListener
        // on the fragment and clears the flag. It does not reach the player or reschedule
        // auto-hide. The callback's listener must be a VdoInitListener holding a
        // CalvaRixUiFragment, or the cast throws.
        if (v == appCompatImageButton && controlView.keepControlsVisible) {
            ControlCallback actionCallback = controlView.actionCallback;
            if (actionCallback != null) {
                ((CalvaRixUiFragment) ((VdoInitListener) actionCallback.listener).owner).addPlayerListener();
            }
            controlView.keepControlsVisible = false;
            return;
        }
        // With no player attached, none of the branches below run and the click only reschedules
        // auto-hide.
        Player player = controlView.calvaRix;
        if (player != null) {
            View view = controlView.rewindButton;
            if (v == view) {
                view.startAnimation(controlView.fadeOutAnimation);
                if (controlView.calvaRix != null) {
                    int interval = controlView.rewindIntervalMs;
                    // A zero or negative interval disables the seek, but the animation still
                    // plays.
                    if (interval > 0) {
                        controlView.seekBy(-interval);
                    }
                }
            }
            else if (v == appCompatImageButton) {
                // In state 4, a ready player is first sought to position 0 before its mute state
                // is set.
                if (player.getPlayWhenReady()) {
                    Player player2 = controlView.calvaRix;
                    Intrinsics.checkNotNull(player2);
                    if (player2.getState() == 4) {
                        Player player3 = controlView.calvaRix;
                        Intrinsics.checkNotNull(player3);
                        player3.seekTo(0L);
                    }
                }
                Player player4 = controlView.calvaRix;
                Intrinsics.checkNotNull(player4);
                Player player5 = controlView.calvaRix;
                Intrinsics.checkNotNull(player5);
                player4.setPlayWhenReady(!player5.getPlayWhenReady());
                Player player6 = controlView.calvaRix;
                Intrinsics.checkNotNull(player6);
                // When the player is not ready, the pending auto-hide is cancelled and not
                // rescheduled, so the controls stay up.
                if (!player6.getPlayWhenReady()) {
                    controlView.removeCallbacks(controlView.autoHideRunnable);
                    return;
                }
            }
            else {
                Animation animation = controlView.fadeInAnimation;
                View view2 = controlView.fastForwardButton;
                if (v == view2) {
                    view2.startAnimation(animation);
                    if (controlView.calvaRix != null) {
                        int interval = controlView.fastForwardIntervalMs;
                        // As with rewind, a non-positive interval skips the seek but keeps the
                        // animation.
                        if (interval > 0) {
                            controlView.seekBy(interval);
                        }
                    }
                }
                else if (v == controlView.speedButton) {
                    // The speed, captions, quality, settings and chapter branches return before
                    // scheduleAutoHide, leaving the current timer as it is.
                    controlView.updateSpeedMenu();
                    return;
                }
                else {
                    QualityLabels selectedTrack = null;
                    if (v == controlView.captionsButton) {
                        MediaTrack2 mediaTrack2 = controlView.playerOption;
                        if (mediaTrack2 != null) {
                            PlayerInit container = mediaTrack2.config;
                            if (container != null) {
                                PlayerOptions config = container.options;
                                if (config != null) {
                                    selectedTrack = config.qualityLabels;
                                }
                            }
                        }
                        // Captions open track menu 3 and quality opens menu 2. Both pass the same
                        // config trackSelection, or null if any link in the chain is missing.
                        controlView.showTrackMenu(3, selectedTrack);
                        return;
                    }
                    else if (v == controlView.qualityButton) {
                        MediaTrack2 mediaTrack2 = controlView.playerOption;
                        if (mediaTrack2 != null) {
                            PlayerInit container = mediaTrack2.config;
                            if (container != null) {
                                PlayerOptions config = container.options;
                                if (config != null) {
                                    selectedTrack = config.qualityLabels;
                                }
                            }
                        }
                        controlView.showTrackMenu(2, selectedTrack);
                        return;
                    }
                    else if (v == controlView.enterFullscreenButton || v == controlView.exitFullscreenButton) {
                        // onFullscreenClick always runs. The flag and the LiveData flip only when
                        // a listener is set. The buttons refresh only when the listener returns
                        // true, yet the flag stays toggled either way.
                        PlayerControlView.onFullscreenClick(controlView);
                        if (controlView.fullscreenActionListener != null) {
                            boolean fullscreen = controlView.isFullscreen ^ true;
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
                        View view3 = controlView.errorLayout;
                        if (v == controlView.errorButton || v == controlView.errorText) {
                            // Retry needs retryEnabled and a pending media item. The item is
                            // cleared after prepare, so further taps do nothing until one is set
                            // again. If isReady is already true, there is only a log line and a
                            // short toast. 8 is GONE.
                            if (controlView.showRetry && controlView.pendingMediaItem != null) {
                                if (!controlView.isReady) {
                                    view3.setVisibility(8);
                                    Player player7 = controlView.calvaRix;
                                    Intrinsics.checkNotNull(player7);
                                    player7.prepare();
                                    controlView.pendingMediaItem = null;
                                }
                                else {
                                    Log.e("CalvaRixControlView", "cannot retry loading params");
                                    Toast.makeText(controlView.getContext(), "cannot retry loading params", 0).show();
                                }
                            }
                        }
                        else if (v == controlView) {
                            // Taps on the view itself are ignored while controls are pinned or the
                            // error layout is visible (0 is VISIBLE). These paths return without
                            // scheduling auto-hide.
                            if (controlView.keepControlsVisible) {
                                return;
                            }
                            if (view3.getVisibility() == 0) {
                                return;
                            }
                            // When controls are shown, auto-hide is cancelled if they are
                            // configured to stay or if playback is running. When paused, the tap
                            // changes nothing.
                            if (controlView.isControlsShown()) {
                                PlayerOptions config2 = controlView.controlsConfig;
                                if (config2 != null && Intrinsics.areEqual(config2.hideControlsOnPause, Boolean.TRUE)) {
                                    controlView.cancelAutoHide();
                                    return;
                                }
                                if (!controlView.isPlaying()) {
                                    return;
                                }
                                controlView.cancelAutoHide();
                                return;
                            }
                            controlView.showControls();
                            return;
                        }
                        else if (v == controlView.searchButton) {
                            controlView.showCaptionSearchDialog();
                        }
                        else {
                            AppCompatImageButton appCompatImageButton2 = controlView.lockUnlockButton;
                            if (v == appCompatImageButton2) {
                                boolean locked = controlView.isLocked;
                                View controlsView = controlView.controlsLayout;
                                // Locking uses INVISIBLE, so the control layout keeps its space.
                                // The lock icon is switched to match the new state.
                                if (locked) {
                                    controlsView.setVisibility(View.VISIBLE);
                                    controlView.isLocked = false;
                                    appCompatImageButton2.setImageDrawable(ResourcesCompat.getDrawable(controlView.getResources(), R.drawable.vdo_ic_baseline_lock_open_24, null));
                                }
                                else {
                                    controlsView.setVisibility(View.INVISIBLE);
                                    controlView.isLocked = true;
                                    appCompatImageButton2.setImageDrawable(ResourcesCompat.getDrawable(controlView.getResources(), R.drawable.vdo_ic_baseline_lock_24, null));
                                }
                            }
                            else if (v == controlView.replayButton) {
                                player.seekTo(0L);
                                controlView.replayLayout.setVisibility(View.GONE);
                            }
                            else if (v == controlView.liveButton) {
                                player.seekTo(player.getDuration());
                            }
                            else {
                                View view4 = controlView.settingsButton;
                                if (v == view4) {
                                    view4.startAnimation(animation);
                                    PlayerOptions config3 = controlView.controlsConfig;
                                    if (config3 != null) {
                                        ArrayList arrayList = config3.collapseInSettings;
                                        if (arrayList != null) {
                                            // menuItems is the config's own list and is edited in
                                            // place, so removals persist across openings. The
                                            // contains check keeps "clearOfflineVideos" from being
                                            // added twice. Removed "feedback" and "saveOffline"
                                            // entries are never re-added here.
                                            boolean showClearStorage = controlView.showClearStorage;
                                            if (!showClearStorage) {
                                                arrayList.remove("clearOfflineVideos");
                                            }
                                            else if (!arrayList.contains("clearOfflineVideos")) {
                                                arrayList.add("clearOfflineVideos");
                                            }
                                            boolean savedOffline = controlView.savedOffline;
                                            if (savedOffline) {
                                                arrayList.remove("feedback");
                                            }
                                            boolean isTvMode = controlView.isTvMode;
                                            if (isTvMode) {
                                                arrayList.remove("saveOffline");
                                            }
                                            // Dialog type 4 with an empty selection. The menu
                                            // listener must be a JsonConfig, or the cast throws.
                                            MenuListener menuListener = controlView.getMenuListener();
                                            ((JsonConfig) menuListener).showActionDialog(4, "", arrayList);
                                        }
                                    }
                                    return;
                                }
                                else if (v == controlView.chaptersButton || v == controlView.currentChapterLayout) {
                                    MediaTrack2 mediaTrack2 = controlView.playerOption;
                                    if (mediaTrack2 != null) {
                                        ArrayList chapters = mediaTrack2.chapters;
                                        if (chapters != null) {
                                            MenuListener menuListener2 = controlView.getMenuListener();
                                            String selected = String.valueOf(controlView.selectedSpeedIndex);
                                            ((JsonConfig) menuListener2).showActionDialog(2, selected, chapters);
                                        }
                                    }
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached after seeks, ready play/pause, fullscreen, error retry, search, lock, replay and
        // live clicks, and whenever no player is attached.
        controlView.scheduleAutoHide();
    }

    @Override
    public final void onGlobalFocusChanged(View view, View view2) {
        // Focus moving to any view other than the control view restarts auto-hide. A null new
        // focus does not.
        if (view2 != null && !Intrinsics.areEqual(view2, this.controlView)) {
            this.controlView.scheduleAutoHide();
        }
    }

    /** The viewer starts dragging the seek bar: the controls stay up and the scrub preview shows. */
    @Override
    public final void onScrubStart() {
        PlayerControlView controlView = this.controlView;
        controlView.removeCallbacks(controlView.autoHideRunnable);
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
            player.seekTo(positionMs);
            PlayerControlView.resetControlsLayout(controlView);
        }
        controlView.scheduleAutoHide();
    }
}
