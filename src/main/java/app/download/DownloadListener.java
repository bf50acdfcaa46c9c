package app.download;

import model.InitError;

import offline.download.TrackSelector;

/**
 * Receives update and removal events for downloads.
 */
public interface DownloadListener {
  void onDownloadUpdated(InitError downloadInfo);

  void onDownloadRemoved(TrackSelector assetId);
}
