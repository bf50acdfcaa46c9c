/*
 * A Runnable that performs one deferred callback chosen by kind, with payload and extra as its two
 * arguments. Each case casts them to the types it expects, so a kind paired with the wrong objects
 * fails with ClassCastException when run. Cases 2 to 4 pass a result or an exception on to h8
 * objects. Cases 11 to 19 finish plugin calls by reporting success or an exception to a callback,
 * result or future. Case 20 and the default serve a download worker's background channel.
 */
package app.player3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import com.google.firebase.firestore.FirebaseFirestore;
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService;
import io.flutter.view.FlutterCallbackInformation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import l9.l1_2;
import vn.hunghd.flutterdownloader.DownloadWorker;

// The library cases of TaskDispatcher (gms Tasks, FlutterFire, flutter_downloader). The build leaves
// this file out.
public final class TaskDispatcherLibraryCases implements Runnable {
    public final int kind;
    public final Object payload;
    public final Object extra;

    /**
     * The argument order is payload, kind, extra, which differs from the field order.
     */
    public TaskDispatcherLibraryCases(Object payload, int kind, Object extra) {
        this.kind = kind;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void run() {
        // Any kind without its own case, including 10 and negative values, runs the default
        // branch.
        switch (kind) {
            case 2: {
                // The source's z value, not the source itself, is what extra's b receives.
                uc.d_2 source = (uc.d_2) payload;
                ((h8.g_2) extra).b((h9.q_2) source.z);
                return;
            }
            case 3: {
                h8.f_2 listener = (h8.f_2) payload;
                // extra must be an Exception or null; it is cast, not wrapped.
                listener.d((Exception) extra);
                return;
            }
            case 4: {
                ((h8.g_2) payload).b((h9.q_2) extra);
                return;
            }
            case 11: {
                String mediaId = (String) payload;
                h8.k_2 callback = (h8.k_2) extra;

                HashMap data = oe.c_2.z;
                try {
                    // f looks the instance up by the given string. If that throws, callback.a gets
                    // the exception and callback.b is never called.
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
                    // callback.b runs only if e() returns normally; any exception goes to
                    // callback.a instead.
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
                            // For each registered Firestore instance, rf.g_2.i is called with its
                            // i() value before the entry is dropped from E.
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
                    // instance.f and the success report run only after every entry has been
                    // visited. An exception from any step goes to callback.a and skips both.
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
                        // The flag is stored as 1 for true and 2 for false, in a static field, so
                        // the last call wins for the whole process.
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
                // Hands the message Intent and its CountDownLatch to the static F, whose b
                // receives both.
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
                // W is a static lock shared by every DownloadWorker, so concurrent workers wait
                // here while one of them sets up the engine.
                AtomicBoolean mutex = DownloadWorker.W;

                DownloadWorker this$0 = (DownloadWorker) payload;
                Context $context = (Context) extra;
                // Everything under W runs once per process. Once Y is set, later runs go straight
                // to creating their channel.
                synchronized (mutex) {
                    if (DownloadWorker.Y == null) {
                        // The preference file name is fixed, so every worker reads the same stored
                        // handle.
                        SharedPreferences prefs = $context.getSharedPreferences("vn.sampledev.downloader.pref", Context.MODE_PRIVATE);
                        // With no stored handle, the default 0 is what gets looked up.
                        long callbackHandle = prefs.getLong("callback_dispatcher_handle_key", 0L);

                        Context context = this$0.x;
                        // The engine is built from the worker's own context field x, not from the
                        // $context argument.
                        ce.b_2 engine = new ce.b_2(context, null, false);
                        DownloadWorker.Y = engine;
                        FlutterCallbackInformation callbackInfo = FlutterCallbackInformation.lookupCallbackInformation(callbackHandle);
                        if (callbackInfo == null) {
                            this$0.v("Fatal: failed to find callback");
                            // This return leaves run() entirely, so no channel is created on this
                            // call.
                            return;
                        }
                        // The bundle path and the worker's assets go, together with the callback
                        // info, into a task handed to the engine's executor.g. That happens only
                        // when the engine and its executor are both non-null.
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

                // Y is read again outside the lock; this run set it if it was null. ba.e_2.u
                // receives it before its c is read.
                ce.b_2 existingEngine = DownloadWorker.Y;
                ba.e_2.u(existingEngine);
                de.c_2 executor = existingEngine.c;
                // The channel name is fixed, so every worker's channel carries the same name on
                // the shared engine's executor.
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
                // extra must be a List, and it is sent as the call's arguments without change.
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
