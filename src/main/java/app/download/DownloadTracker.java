/*
 * Turns each download update into observer callbacks on the owning manager, using notifiedIds to
 * tell new assets from known ones. An id's first update goes to onDownloadAdded; later ones go to
 * onDownloadCompleted when the status is 5, or else to onDownloadChanged.
 */
package app.download;

import java.util.HashSet;

public final class DownloadTracker {

  public final DownloadManager owner;


  public final HashSet<String> notifiedIds;

  public DownloadTracker(DownloadManager manager) {
    owner = manager;
    this.notifiedIds = new HashSet<>();
  }

  public void notifyDownloadChanged(DownloadInfo downloadInfo) {
    boolean known = notifiedIds.contains(downloadInfo.mediaInfo.mediaId);
    if (known) {
      for (DownloadObserver downloadObserver : owner.observers) {
        if (downloadInfo.status == 5) {
          downloadObserver.onDownloadCompleted(downloadInfo.mediaInfo.mediaId, downloadInfo);
        } else {
          downloadObserver.onDownloadChanged(downloadInfo.mediaInfo.mediaId, downloadInfo);
        }
      }
      return;
    }
    for (DownloadObserver observer : owner.observers) {
      observer.onDownloadAdded(downloadInfo.mediaInfo.mediaId, downloadInfo);
      // The id is recorded inside the loop, so with no observers it is never marked and the next
      // update again counts as an addition.
      notifiedIds.add(downloadInfo.mediaInfo.mediaId);
    }
  }
}
