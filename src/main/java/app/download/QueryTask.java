/*
 * Runs a download query and posts the resulting list back through the given handler to the
 * callback, wrapped in a kind-6 TaskDispatcher. Kind 0 combines stored rows from the offline
 * database with the manager's active downloads. Any other kind returns only active downloads,
 * queried with the flag set to true. Both branches filter by the same asset ids and statuses.
 */
package app.download;

import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import app.player3.TaskDispatcher;
import app.support.Constants;

import offline.download.OfflineDatabase;

public final class QueryTask implements Runnable {

  public final DownloadQuery args;

  public final Handler handler;

  public final ResultCallback callback;

  public final DownloadManager owner;
  public final int kind;

  public QueryTask(
      DownloadManager manager,
      DownloadQuery arguments,
      Handler handlerUI,
      ResultCallback callback, int kind) {
    this.kind = kind;
    this.owner = manager;
    this.args = arguments;
    this.handler = handlerUI;
    this.callback = callback;
  }

  @Override
  public void run() {
    switch (this.kind) {
      case 0:
        OfflineDatabase database = OfflineDatabase.getInstance(owner.context);
        List<DownloadInfo> downloadInfoList;

        try {
          downloadInfoList =
                  database.queryDownloads(
                          args.assetIds,
                          args.statuses);
        } catch (SQLiteException | IllegalStateException e) {
          Log.getStackTraceString(e);
          char[] chars = Constants.CHARS;
          downloadInfoList = new ArrayList<>();

        }
        // Active downloads are appended after the stored rows, so they come last in the list.
        downloadInfoList.addAll(owner.activeDownloads.query(args.assetIds,
                args.statuses, false));
        handler.post(new TaskDispatcher(callback, 6, downloadInfoList));

        break;
      default:

        ArrayList<DownloadInfo> activeDownloads = owner.activeDownloads.query(args.assetIds,
                args.statuses, true);

        // A fresh copy is posted, so the callback does not hold the list returned by the
        // active-download query.
        handler.post(new TaskDispatcher(callback, 6, new ArrayList<>(activeDownloads)));
        return;

    }
  }
}
