/*
 * Receives the download list that QueryTask posts back through its handler.
 */
package app.download;

import java.util.List;

public interface ResultCallback {
  void onResults(List<DownloadInfo> downloadInfoList);
}
