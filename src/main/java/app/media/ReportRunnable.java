/*
 * Saves playback progress for a player's current request under its media id, taking the player's
 * lock; only caseIndex 1 does any work.
 */
package app.media;

import app.mediasession.RequestSettings;
import app.player.callbacks.MediaItem;
import app.player3.BasePlayer;
import app.player3.PlaybackRequest;
import app.support.Constants;

public final class ReportRunnable implements Runnable {

    public final int caseIndex;
    public final long value;
    public final Object receiver;

    public ReportRunnable(Object receiver, long value, int caseIndex) {
        this.caseIndex = caseIndex;
        this.receiver = receiver;
        this.value = value;
    }

    @Override
    public final void run() {

        // Any other caseIndex makes run a no-op.
        if (caseIndex == 1) {
            BasePlayer basePlayer = (BasePlayer) this.receiver;
            long position = this.value;
            // Holding the player lock keeps the request and its settings from changing during the
            // update.
            synchronized (basePlayer.lock) {
                PlaybackRequest playbackRequest = basePlayer.playbackRequest;
                if (playbackRequest != null) {
                    MediaItem mediaItem = playbackRequest.mediaInfo;
                    // When the item's encrypted flag is set, the clip start is added; a position
                    // of 5000 with clipStartMs 2000 becomes 7000.
                    if (mediaItem.encrypted) {
                        position += mediaItem.clipStartMs;
                    }
                    // The position is stored only when shouldSavePosition accepts it against the
                    // player's duration.
                    if (Constants.shouldSavePosition(position, basePlayer.durationMs)) {
                        // Saved as a decimal string under the resume key restorePosition reads.
                        basePlayer.resumeStore.putString(basePlayer.mediaId, String.format("%s", position));
                    }
                    RequestSettings requestSettings = basePlayer.playbackRequest.settings;
                    // Once the request settings report complete, a false boolean is stored under
                    // the same media id.
                    if (requestSettings != null && requestSettings.isComplete()) {
                        basePlayer.resumeStore.putBoolean(basePlayer.mediaId, false);
                    }
                }
            }
        }
    }
}
