package app.download;

import model.InitError;

import offline.download.TrackSelector;

/**
 * Receives the download options of an item, or the error that kept them from being listed.
 */
public interface DownloadListener {
  void onDownloadOptionsError(InitError error);

  void onDownloadOptions(TrackSelector options);
}
