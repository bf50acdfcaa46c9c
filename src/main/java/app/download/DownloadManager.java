/*
 * Process-wide singleton that owns the observer set, the tracker of active downloads, a background
 * handler thread and a main-thread handler. The constructor makes the status dispatcher a listener
 * of the tracker, then posts an initial task to the background thread. Queries and removals are
 * posted to that same thread, so they run one at a time in posting order. Query answers go back
 * through the main-thread handler.
 */
package app.download;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import app.download2.DownloadTracker;
import app.player3.TaskDispatcher;
import offline.download.OfflineDatabase;

/**
 * The SDK's public download status API: observers hear each download added, changed, completed,
 * failed and deleted; queries and deletions run on a background thread and answer on the main one.
 */
public final class DownloadManager {
  private static DownloadManager instance;

  public final Context context;
  /**
   * Copy-on-write, so observers can be added or removed while a callback is iterating them.
   */
  public final CopyOnWriteArraySet<DownloadObserver> observers = new CopyOnWriteArraySet<>();
  public final Handler callbackHandler = new Handler(Looper.getMainLooper());
  public final Handler backgroundHandler;
  public final DownloadTracker activeDownloads;
  public final DownloadTracker offlineManager;
  public final app.download.DownloadTracker statusDispatcher;
  /** The ids of the downloads stored in the SDK's own database. */
  public final Set<String> storedIds = Collections.synchronizedSet(new HashSet<>());

  private DownloadManager(Context context) {
    // Only the application context is kept, so the singleton does not hold on to the activity that
    // first asked for it.
    this.context = context.getApplicationContext();
    HandlerThread thread = new HandlerThread("VdoDownloadManager");
    thread.start();
    backgroundHandler = new Handler(thread.getLooper());
    // DRM downloads fetch their offline licence where the device has Widevine.
    activeDownloads = new DownloadTracker(this.context, android.media.MediaDrm.isCryptoSchemeSupported(androidx.media3.common.C.WIDEVINE_UUID));
    // Both fields name the same tracker object.
    offlineManager = activeDownloads;
    statusDispatcher = new app.download.DownloadTracker(this);
    activeDownloads.listeners.add(statusDispatcher);
    backgroundHandler.post(new DispatchTask(0, this));
  }

  /**
   * Synchronized so concurrent first calls build only one instance; the context passed to later
   * calls is ignored.
   */
  public static synchronized DownloadManager getInstance(Context context) {
    if (instance == null) {
      instance = new DownloadManager(context);
    }
    return instance;
  }

  public void addEventListener(DownloadObserver observer) {
    observers.add(observer);
  }

  public void removeEventListener(DownloadObserver observer) {
    observers.remove(observer);
  }

  public void loadDownload(OfflineDatabase database, String mediaId) {
    storedIds.add(mediaId);
  }

  /** Answers the downloads with the ids (all when null) in the statuses (all when null) to the callback. */
  public void query(String[] assetIds, int[] statuses, ResultCallback callback) {
    // The callback handler travels with the task so the answer can be delivered on the main
    // looper.
    backgroundHandler.post(new QueryTask(this, new DownloadQuery(assetIds, statuses), callbackHandler, callback, 0));
  }

  /** Deletes the downloads of the ids. */
  public void remove(String... mediaIds) {
    backgroundHandler.post(new TaskDispatcher(this, 5, mediaIds));
  }
}
