/*
 * Reacts only to player state changes for CalvaRixSupportFragment. When playback is wanted and the
 * player is buffering or ready, the fragment's view is activated at once. Every other combination
 * posts a kind 5 dispatch task for the view to the fragment's main-thread handler. All other
 * PlayerCallback events are ignored.
 */
package com.ralronia.aegis.player;

import androidx.media3.common.Player;

import app.download.DispatchTask;
import app.player.callbacks.MediaItem;
import app.player.callbacks.PlayerCallback;
import model.InitError;
import model.MediaTrack2;
import model.TrackInfo;

/**
 * CalvaRixSupportFragment's viewActivityCallback: keeps the player view active (the screen on) while the player plays
 * or buffers, and lets it go otherwise (DispatchTask kind 5).
 */
public final class ViewActivityCallback implements PlayerCallback {

    public final CalvaRixSupportFragment fragment;

    public ViewActivityCallback(CalvaRixSupportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPlayerStateChanged(int state, boolean playWhenReady) {
        // There is no view before onCreateView, so state changes arriving then are dropped.
        if (fragment.playerView == null) {
            return;
        }
        // For example, STATE_READY with playWhenReady false (paused) takes the else branch, while
        // STATE_BUFFERING with true activates the view.
        if (playWhenReady && (state == Player.STATE_BUFFERING || state == Player.STATE_READY)) {
            fragment.playerView.setActive(true);
        } else {
            // Going through the handler means onDestroy's removeCallbacksAndMessages also drops
            // this task if it has not run yet.
            fragment.handler.post(new DispatchTask(5, fragment.playerView));
        }
    }

    @Override
    public void onLoading(MediaItem item) {
    }

    @Override
    public void onLoaded(MediaItem item) {
    }

    @Override
    public void onLoadError(MediaItem item, InitError error) {
    }

    @Override
    public void onError(MediaItem item, InitError error) {
    }

    @Override
    public void onMediaEnded(MediaItem item) {
    }

    @Override
    public void onProgress(long position) {
    }

    @Override
    public void onBufferUpdate(long bufferedPosition) {
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onMediaTrack(MediaTrack2 mediaTrack) {
    }

    @Override
    public void onTracksChanged(TrackInfo[] availableTracks, TrackInfo[] selectedTracks) {
    }

    @Override
    public void onPlaybackSpeedChanged(float speed) {
    }
}
