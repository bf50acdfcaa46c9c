package app.download;

/** Callback to observe changes in the {@link DownloadInfo} status. */
public interface DownloadObserver {
  /** Called when a download has completed. */
  void onDownloadCompleted(String assetId, DownloadInfo downloadInfo);

  /** Called when a download has changed(not completed). */
  void onDownloadChanged(String assetId, DownloadInfo downloadInfo);

  /** Called when a download has been deleted. */
  void onDownloadDeleted(String assetId);

  /** Called when a new OfflineAsset has been added. */
  void onDownloadAdded(String assetId, DownloadInfo downloadInfo);

  /** Called when a download has failed. */
  void onDownloadFailed(String assetId, DownloadInfo downloadInfo);
}
