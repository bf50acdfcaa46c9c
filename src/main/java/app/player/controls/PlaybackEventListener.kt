/*
 * One callback class serving two owners, chosen by kind. For the fragment it only records the
 * loaded item and takes audio focus; for the control view it drives the loader, errors, replay,
 * seek bar, buttons and auto-hide. Most handlers safe-cast the owner and return if it is not a
 * PlayerControlView, while onLoaded and onPlayerStateChanged branch on kind and cast without
 * checking.
 */
package app.player.controls

import android.view.View
import app.player.callbacks.MediaItem
import app.player.callbacks.PlayerCallback
import media.CalvaRixUiFragment
import model.InitError
import model.MediaTrack2
import model.TrackInfo

/**
 * The player events of the player screen (kind 1: the CalvaRixUiFragment) and of its controls
 * (kind 2: the PlayerControlView).
 */
class PlaybackEventListener(@JvmField val kind: Int, @JvmField val owner: Any) : PlayerCallback {

    override fun onLoading(item: MediaItem) {
        val view = owner as? PlayerControlView ?: return
        view.clipConfig = item
        view.isReady = false
        // Clears any earlier error before the loader is shown.
        PlayerControlView.showError(view, null)
        view.setLoaderVisible(true)
    }

    override fun onLoaded(item: MediaItem) {
        if (kind == 1) {
            (owner as CalvaRixUiFragment).initParams = item
            return
        }
        // A hard cast: with kind 2 the owner must be a PlayerControlView, or this throws.
        val view = owner as PlayerControlView
        view.clipConfig = item
        view.isReady = true
        view.setLoaderVisible(false)
    }

    override fun onLoadError(item: MediaItem, error: InitError) {
        val view = owner as? PlayerControlView ?: return
        view.pendingMediaItem = item
        PlayerControlView.showError(view, error)
    }

    override fun onError(item: MediaItem, error: InitError) {
        // Playback errors reuse the load-error path, so they also set pendingMediaItem and show
        // the error.
        onLoadError(item, error)
    }

    override fun onMediaEnded(item: MediaItem) {
        val view = owner as? PlayerControlView ?: return
        view.replayLayout.visibility = View.VISIBLE
        view.showControls()
    }

    override fun onPlayerStateChanged(state: Int, playWhenReady: Boolean) {
        if (kind == 1) {
            // Focus is requested on every such change, not only the first; a null helper is
            // skipped.
            if (playWhenReady && state == 3) (owner as CalvaRixUiFragment).audioFocusHelper?.requestFocus()
            return
        }
        val view = owner as PlayerControlView
        // The loader shows only in state 2 and hides in every other state.
        view.setLoaderVisible(state == 2)
        view.updatePlayPauseButton()
        if (state == 3 && view.isSeekPending) {
            // A seek has landed: the deltas summed meanwhile are sought as one.
            view.isSeekPending = false
            // Cleared before seeking, so the summed offset is applied once. For example, three
            // +10000 ms taps queued during the wait become one seekBy(30000).
            val offset = view.seekOffsetMs
            view.seekOffsetMs = 0
            if (offset != 0L) view.seekBy(offset.toInt())
        }
        // Every state change restarts the control view's auto-hide schedule.
        view.scheduleAutoHide()
    }

    override fun onProgress(position: Long) {
        val view = owner as? PlayerControlView ?: return
        // Progress is ignored until there is a player with a non-empty timeline, so the bar stays
        // still while nothing is loaded.
        if (view.calvaRix == null || view.calvaRix!!.getInfo().timeline.isEmpty) return
        // The position is narrowed to Int for the seek bar.
        view.seekbarProgress = position.toInt()
        view.updateTimeDisplay()
    }

    override fun onBufferUpdate(bufferedPosition: Long) {
        val view = owner as? PlayerControlView ?: return
        view.seekBar.secondaryProgress = bufferedPosition.toInt()
    }

    override fun onReady() {
    }

    override fun onMediaTrack(mediaTrack: MediaTrack2) {
        val view = owner as? PlayerControlView ?: return
        PlayerControlView.applyPlayerOption(view, mediaTrack)
    }

    override fun onTracksChanged(availableTracks: Array<TrackInfo>, selectedTracks: Array<TrackInfo>) {
        val view = owner as? PlayerControlView ?: return
        // The captions button needs at least one type 3 track, and search also needs
        // captionSearchEnabled. The quality button needs more than one type 2 track, so a single
        // type 2 track hides it.
        val captions = availableTracks.any { it.type == 3 }
        view.setViewVisibility(view.captionsButton, if (captions) View.VISIBLE else View.GONE)
        view.setViewVisibility(view.searchButton, if (captions && view.captionSearchEnabled) View.VISIBLE else View.GONE)
        view.setViewVisibility(view.qualityButton, if (availableTracks.count { it.type == 2 } > 1) View.VISIBLE else View.GONE)
    }

    override fun onPlaybackSpeedChanged(speed: Float) {
        val view = owner as? PlayerControlView ?: return
        view.updateSpeedButton()
    }
}
