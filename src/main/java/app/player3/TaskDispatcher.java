/*
 * Carries a kind plus two untyped objects and performs one deferred job on the thread that runs
 * it, after casting payload and extra to the types that kind expects. The jobs are: loading HLS
 * metadata and sending any failure to the player's handler; applying watermarks to a live view;
 * removing downloads from the offline database and the download tracker; passing results to a
 * callback; and notifying fragment initialization listeners of success or failure. If payload or
 * extra does not match its kind, run throws ClassCastException. Kinds with no matching case do
 * nothing.
 */
package app.player3;

import android.content.ContentValues;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.util.Log;

import app.download.DeletionCallback;

import com.ralronia.aegis.player.CalvaRixFragment;
import com.ralronia.aegis.player.CalvaRixSupportFragment;

import offline.download.OfflineDatabase;

import app.download.DispatchTask;
import app.download.DownloadInfo;
import app.download.DownloadManager;
import app.download.DownloadTracker;
import app.download.ResultCallback;

import app.bridge2.ErrorMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import androidx.media3.exoplayer.offline.Download;

import org.json.JSONException;

import model.InitError;

import app.player.callbacks.InitializationListener;
import app.player.callbacks.Player;
import app.player.callbacks.VdoInitListener;

import app.player.callbacks.CalvaRixView;
import app.support.Constants;
import errors.ErrorDetail;
import model.Watermark;

// Runs one of several deferred tasks, selected by kind.
public final class TaskDispatcher implements Runnable {
    /**
     * Values 2 to 4, and any value above 9, match no case, so run does nothing for them.
     */
    public final int kind;
    /**
     * The object the job acts on, cast according to kind.
     */
    public final Object payload;
    /**
     * The job's argument, such as a request, a watermark array, an id array, a result list, a
     * player or an error.
     */
    public final Object extra;

    public TaskDispatcher(Object payload, int kind, Object extra) {
        this.kind = kind;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                HlsPlayer player = (HlsPlayer) payload;
                PlaybackRequest request = (PlaybackRequest) extra;
                Handler handler;
                PlaybackError error;
                try {
                    // On success this returns at once, so no message is sent to the handler.
                    player.fetchMetadata(request.mediaInfo.playbackInfo);
                    return;
                } catch (IOException ex) {
                    Log.getStackTraceString(ex);
                    char[] chars = Constants.CHARS;
                    // I/O failures use code 5124 and JSON failures use code 3100. The same code
                    // looks up the description, and the ErrorDetail names the exception class and
                    // carries its message.
                    String description = ErrorMessages.getMessage(5124);
                    String message = ex.getMessage();
                    ErrorDetail details = new ErrorDetail(-1, "IOException", null, message);
                    handler = player.handler;
                    error = new PlaybackError(5124, description, details);
                } catch (JSONException ex) {
                    Log.getStackTraceString(ex);
                    char[] chars = Constants.CHARS;
                    String description = ErrorMessages.getMessage(3100);
                    String message = ex.getMessage();
                    ErrorDetail details = new ErrorDetail(-1, "JSONException", null, message);
                    handler = player.handler;
                    error = new PlaybackError(3100, description, details);
                }
                // Reached only after a caught exception, because the try returns on success. Both
                // catches assign handler and error, so they are always set here.
                handler.obtainMessage(1, error).sendToTarget();
                return;
            }
            case 1: {
                BasePlayer player = (BasePlayer) payload;
                Watermark[] watermarks = (Watermark[]) extra;
                // When hostRef yields no view, the watermarks are discarded.
                CalvaRixView host = (CalvaRixView) player.hostRef.get();
                if (host != null) {
                    CalvaRixView view = host;
                    // Watermarks are applied only to a view that is neither released nor
                    // destroyed.
                    if (!view.released && !view.destroyed) {
                        view.overlay.setWms(watermarks);
                    } else {
                        char[] chars = Constants.CHARS;
                    }
                }
                return;
            }
            case 5: {
                String[] ids = (String[]) extra;
                DownloadManager manager = (DownloadManager) payload;
                char[] logChars = Constants.CHARS;
                // A null or empty id array only logs a warning; no database or tracker work
                // happens.
                if(ids != null && ids.length != 0) {
                    List<String> idList = Arrays.asList(ids);

                    Set<String> idSet = new HashSet<>(idList);
                    // The set removes duplicates and null, so {"a","a",null} becomes {"a"} and the
                    // database never gets a null id.
                    idSet.remove(null);

                    // If getInstance returns null, the database steps are skipped, but tracker
                    // removal below still runs.
                    OfflineDatabase database = OfflineDatabase.getInstance(manager.context);

                    Set<String> updatedIds = new HashSet<>();
                    if(idSet.size() != 0 && database != null) {
                        for (String id : idSet) {
                            try {
                                // The queue row is deleted first. A failure is logged and does not
                                // stop the offline_vdos update for the same id.
                                database.delete("vdo_queue", "mediaId = ?", new String[]{id});
                            } catch (SQLiteException | IllegalStateException ex) {
                                Log.getStackTraceString(ex);
                                char[] chars = Constants.CHARS;
                            }

                            try {
                                ContentValues values = new ContentValues();
                                values.put("deleted", 1);
                                // Sets deleted to 1. Only ids for which update returns true get a
                                // DeletionCallback.
                                boolean deleted = database.update(values, "offline_vdos", id);
                                if (deleted) {
                                    updatedIds.add(id);
                                }
                            } catch (SQLiteException | IllegalStateException ex) {
                                Log.getStackTraceString(ex);
                                char[] chars = Constants.CHARS;
                            }
                        }
                    }

                    for (String mediaId : updatedIds) {
                        // Deletion callbacks are posted to callbackHandler, one for each updated
                        // id.
                        manager.callbackHandler.post(new DeletionCallback(manager, mediaId));
                    }

                    Runnable nextRunnable = new DispatchTask(0, manager);
                    // A DispatchTask of kind 0 is posted to the background handler before the
                    // tracker tasks are removed below.
                    manager.backgroundHandler.post(nextRunnable);

                    app.download2.DownloadTracker offlineManager = manager.offlineManager;
                    // Reads the tracker's tasks, keyed by string, and turns each into a
                    // DownloadInfo.
                    ConcurrentHashMap<String, Download> tasks = offlineManager.getTasks(null);
                    List<DownloadInfo> downloads = new ArrayList<>();

                    // Every tracked task's media id is added to each listener's notified ids, not
                    // just the ids requested for removal: each is a known download, so the changes
                    // its removal brings are reported as changes and not as an added download.
                    Set<String> queuedIds = new HashSet<>();
                    for (ConcurrentHashMap.Entry<String, Download> entry: tasks.entrySet()) {
                        Download record = entry.getValue();
                        DownloadInfo download = DownloadInfo.fromRecord(record);
                        downloads.add(download);
                        queuedIds.add(download.mediaInfo.mediaId);
                    }

                    CopyOnWriteArraySet<DownloadTracker> listeners = offlineManager.listeners;
                    if(listeners != null) {
                        for (DownloadTracker listener: listeners) {
                            listener.notifiedIds.addAll(queuedIds);
                        }
                    }

                    for(DownloadInfo download: downloads) {
                        // Matches against the original ids array, not idSet. A null entry never
                        // matches, and a repeated id calls removeTask once for each repeat.
                        for(String id: ids) {
                            if (download.mediaInfo.mediaId.equals(id)) {
                                try {
                                    // An IOException for one task is logged, and the remaining
                                    // tasks are still removed.
                                    offlineManager.removeTask(id);
                                } catch (IOException ex) {
                                    Log.getStackTraceString(ex);
                                    char[] chars = Constants.CHARS;
                                }
                            }
                        }
                    }
                } else {
                    Log.w("VdoDownloadManager", "no args provided to remove");

                }
                return;
            }
            case 6: {
                ((ResultCallback) payload).onResults((List) extra);
                return;
            }
            case 7: {
                VdoInitListener callback = (VdoInitListener) payload;
                Player player = (Player) extra;
                CalvaRixFragment fragment = (CalvaRixFragment) callback.owner;
                // While the initializer is changing configurations, success listeners are not
                // notified.
                boolean isChangingConfig = fragment.initializer.isChangingConfigurations();
                if(isChangingConfig) {
                    char[] chars = Constants.CHARS;
                } else {
                    CopyOnWriteArraySet<InitializationListener> listeners = fragment.initListeners;
                    for (InitializationListener listener: listeners) {
                        // Each listener receives the fragment, the player and false.
                        listener.onInitializationSuccess(fragment, player, false);
                    }
                }
                return;
            }
            case 8: {
                VdoInitListener callback = (VdoInitListener) payload;
                // extra carries the InitError that every listener receives.
                InitError error = (InitError) extra;
                CalvaRixFragment fragment = (CalvaRixFragment) callback.owner;
                CopyOnWriteArraySet<InitializationListener> listeners = fragment.initListeners;
                for (InitializationListener listener: listeners) {
                    listener.onInitializationFailure(fragment, error);
                }
                // Listeners are cleared after a failure, so each hears onInitializationFailure at most
                // once. The copy-on-write iterator is a snapshot, so clearing never disturbs this
                // loop.
                fragment.initListeners.clear();
                return;
            }
            case 9: {
                VdoInitListener callback = (VdoInitListener) payload;
                InitError error = (InitError) extra;
                // Same as the previous case, but for the support fragment type.
                CalvaRixSupportFragment fragment = (CalvaRixSupportFragment) callback.owner;
                CopyOnWriteArraySet<InitializationListener> listeners = fragment.initListeners;
                for (InitializationListener listener: listeners) {
                    listener.onInitializationFailure(fragment, error);
                }
                // Same one-shot failure delivery as the other fragment, using its initListeners.
                fragment.initListeners.clear();
                return;
            }
        }
    }
}
