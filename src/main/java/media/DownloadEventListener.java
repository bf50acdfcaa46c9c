/*
 * Observes download events and updates the player screen only for the asset that the local player
 * is currently playing. Completion calls setOnlineMode and deletion calls setOfflineMode. The
 * added, changed and failed events are ignored, so the button changes only at those two points.
 */
package media;

import app.download.DownloadInfo;
import app.download.DownloadObserver;
import app.player.callbacks.Player;

/**
 * The player screen's download events: the save-offline button shows the item saved once its
 * download completes, and offers saving again when the download is deleted.
 */
public final class DownloadEventListener implements DownloadObserver {

    public final CalvaRixUiFragment fragment;

    public DownloadEventListener(CalvaRixUiFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * True only when the control view exists and the id equals the local player's current track
     * mediaId. A null id, player or track gives false, so the fragment is untouched.
     */
    private boolean isCurrent(String assetId) {
        Player player = fragment.localPlayer;
        return fragment.controlView != null && player != null && player.getCurrentTrack() != null
                && assetId != null && assetId.equals(player.getCurrentTrack().mediaId);
    }

    @Override
    public void onDownloadCompleted(String assetId, DownloadInfo downloadInfo) {
        if (isCurrent(assetId)) {
            fragment.setOnlineMode();
        }
    }

    /**
     * Progress updates leave the button as it is.
     */
    @Override
    public void onDownloadChanged(String assetId, DownloadInfo downloadInfo) {
    }

    @Override
    public void onDownloadDeleted(String assetId) {
        if (isCurrent(assetId)) {
            fragment.setOfflineMode();
        }
    }

    /**
     * Adding a download does not change the button.
     */
    @Override
    public void onDownloadAdded(String assetId, DownloadInfo downloadInfo) {
    }

    /**
     * A failed download leaves the button unchanged.
     */
    @Override
    public void onDownloadFailed(String assetId, DownloadInfo downloadInfo) {
    }
}
