package app.player3;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.util.Log;

import callbacks.DeletionCallback;

import com.google.firebase.firestore.FirebaseFirestore;
import com.ralronia.aegis.player.CalvaRixFragment;
import com.ralronia.aegis.player.CalvaRixSupportFragment;

import offline.download.OfflineDatabase;

import download.DownloadManagerImpl;
import download.DownloadObserver;
import download.DownloadStatus;
import download.DownloadStatusNotifier;
import download.DownloadTask;

import errors.ErrorCodes;

import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService;
import io.flutter.view.FlutterCallbackInformation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import l9.l1_2;

import offline.OfflineManager;

import org.json.JSONException;

import report.ErrorReport;

import ui.FragmentCallback;
import ui.PlayerHost;
import ui.PlayerInstance;
import ui.PlayerStateListener;
import ui.PlayerView;

import app.support.Constants;

import vn.hunghd.flutterdownloader.DownloadWorker;

import watermark.Watermark;

// Runs one of several deferred tasks, selected by kind.
public final class TaskDispatcher implements Runnable {
    /**
     * kind picks the branch in run(). payload and extra are cast per branch, so each kind needs
     * matching types or run() throws ClassCastException.
     */
    public final int kind;
    public final Object payload;
    public final Object extra;

    /**
     * Parameter order is payload, kind, extra, which differs from the field order.
     */
    public TaskDispatcher(Object payload, int kind, Object extra) {
        this.kind = kind;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void run() {
        // Any kind without its own case, including 10 and negative values, runs the default
        // branch.
        switch (kind) {
            case 0: {
                VdoHlsPlayer player = (VdoHlsPlayer) payload;
                PlaybackRequest request = (PlaybackRequest) extra;
                Handler handler;
                PlayerErrorEvent event;
                // I/O failures map to code 5124 and JSON parse failures to 3100.
                try {
                    player.loadPlaybackInfo(request.source.playbackInfo);
                    return;
                } catch (IOException ex) {
                    Log.getStackTraceString(ex);
                    char[] chars = Constants.CHARS;
                    String description = ErrorCodes.describe(5124);
                    String message = ex.getMessage();
                    q1.e_2 details = new q1.e_2(-1, "IOException", null, message);
                    handler = player.handler;
                    event = new PlayerErrorEvent(5124, description, details);
                } catch (JSONException ex) {
                    Log.getStackTraceString(ex);
                    char[] chars = Constants.CHARS;
                    String description = ErrorCodes.describe(3100);
                    String message = ex.getMessage();
                    q1.e_2 details = new q1.e_2(-1, "JSONException", null, message);
                    handler = player.handler;
                    event = new PlayerErrorEvent(3100, description, details);
                }
                // Reached only after a caught exception, because the try returns on success. Both
                // catches assign handler and event, so they are always set here.
                handler.obtainMessage(1, event).sendToTarget();
                return;
            }
            case 1: {
                MediaPlayerBase player = (VdoHlsPlayer) payload;
                Watermark[] watermarks = (Watermark[]) extra;
                // If the host reference yields null, the watermarks are dropped.
                PlayerHost host = (PlayerHost) player.hostRef.get();
                if (host != null) {
                    PlayerView view = host.view;
                    // Watermarks apply only to a live view. A released or destroyed view keeps its
                    // current overlay.
                    if (!view.released && !view.destroyed) {
                        view.overlay.setWms(watermarks);
                    } else {
                        char[] chars = Constants.CHARS;
                    }
                }
                return;
            }
            case 2: {
                uc.d_2 source = (uc.d_2) payload;
                ((h8.g_2) extra).b((h9.q_2) source.z);
                return;
            }
            case 3: {
                h8.f_2 listener = (h8.f_2) payload;
                listener.d((Exception) extra);
                return;
            }
            case 4: {
                ((h8.g_2) payload).b((h9.q_2) extra);
                return;
            }
            case 5: {
                String[] ids = (String[]) extra;
                DownloadManagerImpl manager = (DownloadManagerImpl) payload;
                char[] logChars = Constants.CHARS;
                // With null or empty ids, only a warning is logged; nothing is deleted or posted.
                if(ids != null && ids.length != 0) {
                    List<String> args = Arrays.asList(ids);

                    // The set drops duplicate ids, so each is deleted and notified once. Null ids
                    // are dropped too.
                    Set<String> argsSet = new HashSet<>(args);
                    argsSet.remove(null);

                    OfflineDatabase dbHandler = OfflineDatabase.getInstance(manager.context);

                    Set<String> updatedIds = new HashSet<>();
                    if(argsSet.size() != 0 && dbHandler != null) {
                        for (String arg : argsSet) {
                            // The queue delete and the deleted-flag update have separate try
                            // blocks. A failure in one still attempts the other, and one bad id
                            // does not stop the loop.
                            try {
                                dbHandler.delete("vdo_queue", "mediaId = ?", new String[]{arg});
                            } catch (SQLiteException | IllegalStateException ex) {
                                Log.getStackTraceString(ex);
                                char[] chars = Constants.CHARS;
                            }

                            try {
                                ContentValues cv = new ContentValues();
                                cv.put("deleted", 1);
                                // Only ids whose update returns true get a DeletionCallback.
                                boolean deleted = dbHandler.update(cv, "offline_vdos", arg);
                                if (deleted) {
                                    updatedIds.add(arg);
                                }
                            } catch (SQLiteException | IllegalStateException ex) {
                                Log.getStackTraceString(ex);
                                char[] chars = Constants.CHARS;
                            }
                        }
                    }

                    for (String mediaId : updatedIds) {
                        manager.callbackHandler.post(new DeletionCallback(manager, mediaId));
                    }

                    // Posted after the deletions above have finished, since they run synchronously
                    // on this thread.
                    Runnable nextRunnable = new DownloadTask(0, manager);
                    manager.backgroundHandler.post(nextRunnable);

                    OfflineManager offlineManager = manager.offlineManager;
                    ConcurrentHashMap<String, o2.d_2> tasks = offlineManager.getTasks(null);
                    List<DownloadStatus> downloads = new ArrayList<>();

                    // Every tracked task's media id is added to each listener's removedIds, not
                    // just the ids requested for removal.
                    Set<String> queuedIds = new HashSet<>();
                    for (ConcurrentHashMap.Entry<String, o2.d_2> entry: tasks.entrySet()) {
                        o2.d_2 appDownloadTask = entry.getValue();
                        DownloadStatus download = DownloadStatus.fromTask(appDownloadTask);
                        downloads.add(download);
                        queuedIds.add(download.options.mediaId);
                    }

                    CopyOnWriteArraySet<DownloadObserver> listeners = offlineManager.listeners;
                    if(listeners != null) {
                        for (DownloadObserver listener: listeners) {
                            listener.removedIds.addAll(queuedIds);
                        }
                    }

                    // Iterates the snapshot list rather than the live map while tasks are removed.
                    // Matching uses the original ids array, where null entries simply never match.
                    for(DownloadStatus download: downloads) {
                        for(String arg: ids) {
                            if (download.options.mediaId.equals(arg)) {
                                try {
                                    offlineManager.removeTask(arg);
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
                ((DownloadStatusNotifier) payload).notifyStatus((List) extra);
                return;
            }
            case 7: {
                FragmentCallback callback = (FragmentCallback) payload;
                PlayerInstance player = (PlayerInstance) extra;
                CalvaRixFragment fragment = (CalvaRixFragment) callback.fragment;
                // While the fragment is changing configuration, listeners are not told of the
                // state change.
                boolean isChangingConfig = fragment.x.b();
                if(isChangingConfig) {
                    char[] chars = Constants.CHARS;
                } else {
                    CopyOnWriteArraySet<PlayerStateListener> listeners = fragment.z;
                    for (PlayerStateListener listener: listeners) {
                        listener.onDownloadStateChanged(fragment, player, false);
                    }
                }
                return;
            }
            case 8: {
                FragmentCallback callback = (FragmentCallback) payload;
                ErrorReport error = (ErrorReport) extra;
                CalvaRixFragment fragment = (CalvaRixFragment) callback.fragment;
                CopyOnWriteArraySet<PlayerStateListener> listeners = fragment.z;
                for (PlayerStateListener listener: listeners) {
                    listener.onDownloadFailed(fragment, error);
                }
                // Listeners are cleared after a failure, so each hears onDownloadFailed at most
                // once. The copy-on-write iterator is a snapshot, so clearing never disturbs this
                // loop.
                fragment.z.clear();
                return;
            }
            case 9: {
                FragmentCallback callback = (FragmentCallback) payload;
                ErrorReport error = (ErrorReport) extra;
                CalvaRixSupportFragment fragment = (CalvaRixSupportFragment) callback.fragment;
                CopyOnWriteArraySet<PlayerStateListener> listeners = fragment.v0;
                for (PlayerStateListener listener: listeners) {
                    listener.onDownloadFailed(fragment, error);
                }
                // Same one-shot failure delivery as the other fragment, using v0.
                fragment.v0.clear();
                return;
            }
            case 11: {
                String mediaId = (String) payload;
                h8.k_2 callback = (h8.k_2) extra;

                HashMap data = oe.c_2.z;
                try {
                    r9.h_2 instance = r9.h_2.f(mediaId);
                    try {
                        // An IllegalStateException from b() is swallowed and success is still
                        // reported. Any other exception goes to callback.a.
                        instance.b();
                    } catch (IllegalStateException ex) {
                    }
                    callback.b(null);
                } catch (Exception e) {
                    callback.a(e);
                }
                return;
            }
            case 12: {
                pe.b_2 plugin = (pe.b_2) payload;
                h8.k_2 callback = (h8.k_2) extra;
                try {
                    plugin.e();
                    callback.b(null);
                } catch (Exception e) {
                    callback.a(e);
                }
                return;
            }
            case 13: {
                ((ke.g_2) payload).success((ArrayList<HashMap<String, Object>>) extra);
                return;
            }
            case 14: {
                qe.g_2 instance = (qe.g_2) payload;
                h8.k_2 callback = (h8.k_2) extra;
                HashMap<FirebaseFirestore, qe.b_2> data = qe.g_2.E;
                try {
                    HashMap<FirebaseFirestore, qe.b_2> instances = qe.g_2.E;
                    // E is the same static map under all three names, so this nested lock
                    // re-enters a monitor already held. Java monitors are reentrant, so this
                    // cannot deadlock.
                    synchronized (instances) {
                        // Iterate over a copy, since entries are removed from the map below.
                        for (FirebaseFirestore firebaseFirestore: new ArrayList<>(instances.keySet())) {
                            rf.g_2.i(firebaseFirestore.i());

                            HashMap<FirebaseFirestore, qe.b_2> cache = qe.g_2.E;
                            synchronized (cache) {
                                qe.b_2 registered = cache.get(firebaseFirestore);
                                if (registered != null) {
                                    cache.remove(firebaseFirestore);
                                }
                            }
                        }
                    }
                    instance.f();
                    callback.b(null);
                } catch (Exception e) {
                    callback.a(e);
                }
                return;
            }
            case 15: {
                Boolean nullableEnabledArg = (Boolean) payload;
                qe.d0_2 future = (qe.d0_2) extra;

                HashMap<FirebaseFirestore, qe.b_2> data = qe.g_2.E;
                try {
                    // Unboxing a null payload throws NullPointerException. It is caught and routed
                    // to l1_2.t like any other failure.
                    if (nullableEnabledArg) {
                        c7.e_2.b = 1;
                    } else {
                        c7.e_2.b = 2;
                    }
                    future.success(null);
                } catch (Exception e) {
                    l1_2.t(future, e);
                }
                return;
            }
            case 16: {
                ke.g_2 result = (ke.g_2) payload;
                result.success((HashMap<String, Object>) extra);
                // a() is called after success, never before it.
                result.a();
                return;
            }
            case 17: {
                ((ke.g_2) payload).success((Map<String, String>) extra);
                return;
            }
            case 18: {
                FlutterFirebaseMessagingBackgroundService.F.b((Intent) payload, (CountDownLatch) extra);
                return;
            }
            case 19: {
                ue.c_2 plugin = (ue.c_2) payload;
                h8.k_2 callback = (h8.k_2) extra;
                HashMap data = ue.c_2.z;
                // Success is reported before plugin.h() runs, so an exception from h() never
                // reaches the callback.
                ue.d_2.a();
                callback.b(null);
                plugin.h();
                return;
            }
            case 20: {
                AtomicBoolean mutex = DownloadWorker.W;

                DownloadWorker this$0 = (DownloadWorker) payload;
                Context $context = (Context) extra;
                // Everything under W runs once per process. Once Y is set, later runs go straight
                // to creating their channel.
                synchronized (mutex) {
                    if (DownloadWorker.Y == null) {
                        SharedPreferences prefs = $context.getSharedPreferences("vn.sampledev.downloader.pref", Context.MODE_PRIVATE);
                        // With no stored handle, the default 0 is what gets looked up.
                        long callbackHandle = prefs.getLong("callback_dispatcher_handle_key", 0L);

                        Context context = this$0.x;
                        ce.b_2 engine = new ce.b_2(context, null, false);
                        DownloadWorker.Y = engine;
                        FlutterCallbackInformation callbackInfo = FlutterCallbackInformation.lookupCallbackInformation(callbackHandle);
                        if (callbackInfo == null) {
                            this$0.v("Fatal: failed to find callback");
                            // This return leaves run() entirely, so no channel is created on this
                            // call.
                            return;
                        }
                        String appBundlePath = ((fe.e_2) b6.n_2.r().x).b();
                        AssetManager assets = this$0.x.getAssets();
                        ce.b_2 existingEngine = DownloadWorker.Y;
                        if (existingEngine != null) {
                            de.c_2 executor = existingEngine.c;
                            if (executor != null) {
                                executor.g(new com.google.android.gms.internal.cast.o_2(assets, appBundlePath, callbackInfo, 18));
                            }
                        }
                    }
                }

                ce.b_2 existingEngine = DownloadWorker.Y;
                ba.e_2.u(existingEngine);
                de.c_2 executor = existingEngine.c;
                ke.r_2 channel = new ke.r_2(executor, "vn.sampledev/downloader_background");
                // Each worker gets its own channel on the shared engine's executor. The default
                // branch sends through F.
                this$0.F = channel;

                channel.b(this$0);
                return;
            }
            default: {
                // Arguments go out with an empty method name, and only when this worker's channel
                // exists; otherwise they are dropped.
                DownloadWorker this$0 = (DownloadWorker) payload;
                java.util.List<? extends Object> $args = (java.util.List<? extends Object>) extra;

                AtomicBoolean mutex = DownloadWorker.W;
                ke.r_2 channel = this$0.F;
                if (channel != null) {
                    channel.a("", $args, null);
                }
            }
        }
    }
}
