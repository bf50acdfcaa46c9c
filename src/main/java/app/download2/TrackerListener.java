package app.download2;

import app.download.DownloadEventListener;
import app.download.DownloadStatus;
import app.download.OfflineRequest;
import app.download.StatusDispatcher;

import o2.m_2;

public final class TrackerListener implements m_2 {

    public final DownloadTracker tracker;

    public TrackerListener(DownloadTracker downloadTracker) {
        this.tracker = downloadTracker;
    }

    @Override
    public final void b(o2.d_2 download) {
        DownloadTracker downloadTracker = this.tracker;
        downloadTracker.downloads.remove(download.a.y);
        for (StatusDispatcher dispatcher : downloadTracker.listeners) {
            DownloadStatus status = DownloadStatus.fromRecord(download);
            for (DownloadEventListener listener : dispatcher.registry.listeners) {
                listener.onDeleted(status.mediaInfo.mediaId);
            }
            dispatcher.activeIds.remove(status.mediaInfo.mediaId);
        }
        downloadTracker.controllers.notifyDownload(downloadTracker.context, download, "downloadRemoved", null);
    }

    @Override
    public final void f(o2.d_2 download, Exception error) {
        OfflineRequest request;
        DownloadTracker downloadTracker = this.tracker;
        downloadTracker.downloads.put(download.a.y, download);
        DownloadStatus status = DownloadStatus.fromRecord(download);
        for (StatusDispatcher dispatcher : downloadTracker.listeners) {
            dispatcher.notifyDownloadChanged(status);
        }
        DownloadStarter downloadStarter = downloadTracker.starter;
        if (downloadStarter != null) {
            request = downloadStarter.request;
        } else {
            request = null;
        }
        downloadTracker.controllers.notifyDownload(downloadTracker.context, download, "downloadChanged", request);
    }
}
