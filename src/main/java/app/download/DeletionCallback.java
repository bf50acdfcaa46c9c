/*
 * Runnable that reports one deleted media id to each observer of the given manager.
 */
package app.download;

/** Tells the observers that a stored download was deleted. */
public final class DeletionCallback implements Runnable {
  public final DownloadManager manager;
  public final String mediaId;

  public DeletionCallback(DownloadManager manager, String mediaId) {
    this.manager = manager;
    this.mediaId = mediaId;
  }

  @Override
  public void run() {
    // The copy-on-write set is iterated as a snapshot, so an observer may unregister inside its
    // callback.
    for (DownloadObserver observer : manager.observers) {
      observer.onDownloadDeleted(mediaId);
    }
  }
}
