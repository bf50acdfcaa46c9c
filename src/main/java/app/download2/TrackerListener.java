/*
 * Mirrors media3 DownloadManager events into the tracker: it keeps the tracker's download map
 * current, tells each registered dispatcher and its observers, and forwards the event to the
 * controller registry.
 */
package app.download2;

import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadManager;

import app.download.DownloadInfo;
import app.download.DownloadObserver;
import app.download.DrmRequest;

public final class TrackerListener implements DownloadManager.Listener {

    public final DownloadTracker tracker;

    public TrackerListener(DownloadTracker downloadTracker) {
        this.tracker = downloadTracker;
    }

    @Override
    public final void onDownloadRemoved(DownloadManager manager, Download download) {
        // The map is updated before observers are called, so they see the download already gone.
        tracker.downloads.remove(download.request.id);
        for (app.download.DownloadTracker dispatcher : tracker.listeners) {
            DownloadInfo status = DownloadInfo.fromRecord(download);
            for (DownloadObserver listener : dispatcher.owner.observers) {
                listener.onDownloadDeleted(status.mediaInfo.mediaId);
            }
            // Dropping the id lets a later download with the same media id be treated as new by
            // that dispatcher.
            dispatcher.notifiedIds.remove(status.mediaInfo.mediaId);
        }
        tracker.controllers.notifyDownload(tracker.context, download, "downloadRemoved", null);
    }

    @Override
    public final void onDownloadChanged(DownloadManager manager, Download download, Exception error) {
        DrmRequest request;
        // Adds a new download or replaces the stored one under its request id, before anyone is
        // notified.
        tracker.downloads.put(download.request.id, download);
        DownloadInfo status = DownloadInfo.fromRecord(download);
        for (app.download.DownloadTracker dispatcher : tracker.listeners) {
            dispatcher.notifyDownloadChanged(status);
        }
        // The active starter's request, when one exists, is passed along; otherwise the
        // controllers receive null.
        DownloadStarter downloadStarter = tracker.starter;
        if (downloadStarter != null) {
            request = downloadStarter.request;
        } else {
            request = null;
        }
        tracker.controllers.notifyDownload(tracker.context, download, "downloadChanged", request);
    }
}
