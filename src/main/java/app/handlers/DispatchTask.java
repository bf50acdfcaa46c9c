/*
 * Packs one of several unrelated deferred jobs into a Runnable. run() switches on kind and casts
 * the generic fields first, second, helper and payload to whatever that job needs. The
 * constructors fix the kind: one builds kind 2 to prepare a Cast route transfer, one builds kind 3
 * to fetch storage metadata and creates its BackoffSender, and the general one takes any kind with
 * its four values. The other kinds close a popup menu, toggle WorkManager constraint proxy
 * receivers, report a channel error, delete an SQLite database, deliver RPC close events, or
 * release a shared resource.
 */
package app.handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;

import androidx.work.impl.background.systemalarm.ConstraintProxy$BatteryChargingProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxy$BatteryNotLowProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxy$NetworkStateProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxy$StorageNotLowProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxyUpdateReceiver;

import app.actionmode.ErrorCallback;

import app.support.ResourceHolder;

import appcore.AppHandle;

import auth.TokenProvider;

import castclient.MediaClient;

import castframework.TransferCallback;

import castmedia.LoadRequest;
import castmedia.PlaybackStatus;
import castmedia.QueueData;
import castmedia.TransferState;

import castsupport.SessionException;
import castsupport.TransferEvent;

import castui.CastTransferListener;

import channel.ChannelResult;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.internal.cast.a0_2;
import com.google.android.gms.internal.cast.a7_2;
import com.google.android.gms.internal.cast.a_2;
import com.google.android.gms.internal.cast.c_2;
import com.google.android.gms.internal.cast.d3_2;
import com.google.android.gms.internal.cast.e3_2;
import com.google.android.gms.internal.cast.g4_2;
import com.google.android.gms.internal.cast.j2_2;
import com.google.android.gms.internal.cast.l2_2;
import com.google.android.gms.internal.cast.m2_2;
import com.google.android.gms.internal.cast.n2_2;
import com.google.android.gms.internal.cast.p8_2;
import com.google.android.gms.internal.cast.q_2;
import com.google.android.gms.internal.cast.s_2;
import com.google.android.gms.internal.cast.t_2;
import com.google.android.gms.internal.cast.u_2;
import com.google.android.gms.internal.cast.v_2;
import com.google.android.gms.internal.cast.y2_2;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageException;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;

import concurrent.TransferCompleter;

import logging.LogLevels;

import network.MetadataRequest;
import network.StorageRequest;

import plugin.ResultHolder;

import retry.BackoffSender;

import routing.Route;

import rpc.RpcStatus;
import rpc.Trailers;

import rpcinternal.ClientStreamBase;
import rpcinternal.CloseProgress;
import rpcinternal.DelayedListener;
import rpcinternal.ForwardingStream;
import rpcinternal.ResourceEntry;
import rpcinternal.SharedResource;
import rpcinternal.SharedResources;

import sqlite.DatabasePlugin;
import sqlite.OpenDatabase;

import state.StateFlags;

import tasks.MainExecutors;
import tasks.PendingTask;
import tasks.TaskSource;

import taskutil.TaskFactory;

import util.ViewUtils;

import work.WorkLogger;

import workutil.ComponentHelper;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one of several deferred tasks, selected by {@code kind}.
 */
public final class DispatchTask implements Runnable {
  /**
   * Picks the branch of run(); 0 to 8 have their own cases and any other value falls to the
   * shared-resource release in default.
   */
  public final int kind;
  public final Object first;
  public final Object second;
  public final Object helper;
  /**
   * Not final because kind 3 stores the parsed metadata here during run(); for the other kinds it
   * is an argument.
   */
  public Object payload;

  /**
   * Kind 2: toRoute goes into payload and completer into helper, matching the casts in case 2.
   */
  public DispatchTask(q_2 transferRequest, Route fromRoute, Route toRoute, TransferCompleter completer) {
    this.kind = 2;
    this.first = transferRequest;
    this.second = fromRoute;
    this.payload = toRoute;
    this.helper = completer;
  }

  @Override // java.lang.Runnable
  public final void run() {
    switch (this.kind) {
      case 0:
        // closingMenu is held true only while close(false) runs on the menu, then reset.
        if (((PopupMenuInfo) this.first) != null) {
          ((CascadingPopup) ((ResourceHolder) this.helper).target).closingMenu = true;
          ((PopupMenuInfo) this.first).menu.close(false);
          ((CascadingPopup) ((ResourceHolder) this.helper).target).closingMenu = false;
        }

        // Only an enabled item with a submenu gets performItemAction, with flag value 4.
        if (((MenuItem) this.second).isEnabled() && ((MenuItem) this.second).hasSubMenu()) {
          ((MenuModel) this.payload).performItemAction((MenuItem) this.second, null, 4);
        }
        return;

      case 1:
        // The try/finally makes sure the BroadcastReceiver.PendingResult in payload is finished on
        // every path, which a receiver using goAsync must do to end the broadcast.
        try {
          // Each missing extra reads as false, so an intent without these extras disables all four
          // proxies.
          boolean booleanExtra = ((Intent) this.first).getBooleanExtra("KEY_BATTERY_NOT_LOW_PROXY_ENABLED", false);
          boolean booleanExtra2 = ((Intent) this.first).getBooleanExtra("KEY_BATTERY_CHARGING_PROXY_ENABLED", false);
          boolean booleanExtra3 = ((Intent) this.first).getBooleanExtra("KEY_STORAGE_NOT_LOW_PROXY_ENABLED", false);
          boolean booleanExtra4 = ((Intent) this.first).getBooleanExtra("KEY_NETWORK_STATE_PROXY_ENABLED", false);
          WorkLogger.get().debug(ConstraintProxyUpdateReceiver.TAG, "Updating proxies: (BatteryNotLowProxy (" + booleanExtra + "), BatteryChargingProxy (" + booleanExtra2 + "), StorageNotLowProxy (" + booleanExtra3 + "), NetworkStateProxy (" + booleanExtra4 + "), ");
          // Components are toggled with the Context held in second; the finally runs even if one
          // of these calls throws.
          ComponentHelper.setComponentEnabled((Context) this.second, ConstraintProxy$BatteryNotLowProxy.class, booleanExtra);
          ComponentHelper.setComponentEnabled((Context) this.second, ConstraintProxy$BatteryChargingProxy.class, booleanExtra2);
          ComponentHelper.setComponentEnabled((Context) this.second, ConstraintProxy$StorageNotLowProxy.class, booleanExtra3);
          ComponentHelper.setComponentEnabled((Context) this.second, ConstraintProxy$NetworkStateProxy.class, booleanExtra4);
        } finally {
          ((BroadcastReceiver.PendingResult) this.payload).finish();
        }
        return;

      case 2: {
        q_2 transferRequest = (q_2) this.first;
        Route fromRoute = (Route) this.second;
        Route toRoute = (Route) this.payload;
        TransferCompleter completer = (TransferCompleter) this.helper;
        TransferState transferState = null;

        v_2 transferManager = transferRequest.a;
        // Each early exit still calls completer.complete(), so the completer never stays pending;
        // this first exit covers an empty callback set.
        if (new HashSet(transferManager.b).isEmpty()) {
          v_2.i.debug("No need to prepare transfer without any callback");
          completer.complete();
          return;
        }
        // Any source playbackType other than 1 counts as local, as the log text says.
        if (fromRoute.playbackType != 1) {
          v_2.i.debug("No need to prepare transfer when transferring from local");
          completer.complete();
          return;
        }
        MediaClient mediaClient = transferManager.a();
        if (mediaClient == null || !mediaClient.hasMediaSession()) {
          v_2.i.debug("No need to prepare transfer when there is no media session");
          completer.complete();
          return;
        }
        v_2.i.debug("Prepare route transfer for changing endpoint");
        int transferType;
        // Transfer type: a destination with playbackType 0 gives 1 and is counted with
        // CAST_TRANSFER_TO_LOCAL_USED; otherwise CastDevice.e returning null for the route extras
        // gives 3, and anything else gives 2.
        if (toRoute.playbackType == 0) {
          g4_2.a(n2_2.CAST_TRANSFER_TO_LOCAL_USED);
          transferType = 1;
        } else if (CastDevice.e(toRoute.extras) == null) {
          transferType = 3;
        } else {
          transferType = 2;
        }
        // Type and completer are stored before any callback is notified; on this path the
        // completer is not completed here, unlike the early exits.
        transferManager.e = transferType;
        transferManager.g = completer;
        v_2.i.debug("notify transferring with type = %d", Integer.valueOf(transferManager.e));
        // Iterates a copy of the set, so a callback that changes the set does not disturb this
        // loop.
        Iterator it = new HashSet(transferManager.b).iterator();
        while (it.hasNext()) {
          TransferCallback callback = (TransferCallback) it.next();
          int type = transferManager.e;
          j2_2 typedCallback = (j2_2) callback;
          int callbackKind = typedCallback.a;
          Object owner = typedCallback.b;
          // Callbacks whose a is 0 write the type into an event built from their owner and pass it
          // on with 230; all others record a0_2 state on a CastTransferListener and queue a
          // TransferEvent carrying the type.
          switch (callbackKind) {
            case 0: {
              l2_2.j.debug("onTransferring with type = %d", type);
              l2_2 analytics = (l2_2) owner;
              analytics.i = true;
              analytics.c();
              m2_2 session = analytics.g;
              d3_2 eventBuilder = analytics.c.b(session);
              a7_2 detailsBuilder = y2_2.q(eventBuilder.d());
              detailsBuilder.c();
              y2_2.B((y2_2) detailsBuilder.y, type);
              eventBuilder.e((y2_2) detailsBuilder.a());
              e3_2 event = (e3_2) eventBuilder.a();
              analytics.a.a(event, 230);
              continue;
            }
            default: {
              StateFlags flags = new StateFlags(10, 0);
              CastTransferListener listener = (CastTransferListener) owner;
              // enabled is true only when the listener's session state field h equals 2.
              flags.enabled = ((c_2) listener.sessionState).h == 2;
              CastTransferListener.record(listener, new a0_2(flags));
              p8_2 events = listener.events();
              TransferEvent transferEvent = new TransferEvent(type, 0);
              a_2 entry = new a_2(transferEvent);
              entry.c = events.h;
              events.c.add(entry);
              continue;
            }
          }
        }
        transferManager.h = null;
        ViewUtils.checkMainThread();
        PendingTask stateTask;
        // Without the ability to request state the task fails at once with SessionException;
        // otherwise a fresh TaskSource is created and settled synchronously before its task is
        // read.
        if (!mediaClient.canRequestState()) {
          stateTask = TaskFactory.forException(new SessionException());
        } else {
          mediaClient.pendingState = new TaskSource();
          Object[] os = new Object[0];
          MediaClient.LOG.debug("create SessionState with cached mediaInfo and mediaStatus", os);
          MediaInfo info = mediaClient.getMediaInfo();
          PlaybackStatus status = mediaClient.getMediaStatus();
          // Cached info and status must both be present; if either is null, transferState stays
          // null and the task fails with SessionException.
          if (info != null && status != null) {
            Boolean autoplay = Boolean.TRUE;
            // The load request resumes at the approximate current stream position with autoplay
            // on.
            long position = mediaClient.getApproximateStreamPosition();
            QueueData queueData = status.queueData;
            double playbackRate = status.playbackRate;
            // Rate must lie within 0.5 to 2.0 inclusive: 1.0 or 2.0 passes, while 2.5 or 0.25
            // throws out of run() before pendingState gets a result.
            if (Double.compare(playbackRate, 2.0) > 0 || Double.compare(playbackRate, 0.5) < 0) {
              throw new IllegalArgumentException("playbackRate must be between PLAYBACK_RATE_MIN and PLAYBACK_RATE_MAX");
            }
            long[] activeTrackIds = status.activeTrackIds;
            JSONObject customData = status.customData;
            LoadRequest loadRequest = new LoadRequest(info, queueData, autoplay, position, playbackRate, activeTrackIds,
                customData, null, null, null, null, 0L);
            transferState = new TransferState(loadRequest, null);
          }
          TaskSource pendingState = mediaClient.pendingState;
          if (transferState != null) {
            pendingState.setResult(transferState);
          } else {
            pendingState.setException(new SessionException());
          }
          stateTask = mediaClient.pendingState.task;
        }
        // Success is delivered on the MAIN executor; the failure listener is added without an
        // executor argument.
        stateTask.addSuccessListener(MainExecutors.MAIN, new s_2(0, transferManager));
        stateTask.addFailureListener(new t_2(0, transferManager));
        Handler handler = transferManager.c;
        ViewUtils.checkNotNull(handler);
        u_2 timeoutRunnable = transferManager.d;
        ViewUtils.checkNotNull(timeoutRunnable);
        // Posted only after both listeners are attached, to run 10000 ms (10 s) later; handler and
        // runnable must both be non-null or the checks above fail.
        handler.postDelayed(timeoutRunnable, 10000L);
        return;
      }

      case 3:
        // The request is built from the reference's c() and its storage's y.a with a final
        // argument of 1, and send(request, true) performs it through the BackoffSender in helper.
        StorageRequest request = new MetadataRequest(((StorageReference) this.first).c(), ((StorageReference) this.first).y.a, 1);
        ((BackoffSender) this.helper).send(request, true);
        // Metadata is parsed only from a successful response; on failure payload stays null and
        // completeTask receives null.
        if (request.isSuccessful()) {
          try {
            // makes the checked exception reachable for the catch below
            if (false) {
              throw (JSONException) null;
            }
            this.payload = new ErrorCallback(request.getResultJson(), (StorageReference) this.first).build();
          } catch (JSONException e) {
            // A parse failure fails the source with StorageException.b(0, e) and returns without
            // calling completeTask.
            Log.e("GetMetadataTask", "Unable to parse resulting metadata. " + request.rawResponse, e);
            ((TaskSource) this.second).setException(StorageException.b(0, e));
            return;
          }
        }
        TaskSource source = (TaskSource) this.second;
        // With no source, nothing is notified.
        if (source != null) {
          request.completeTask(source, (StorageMetadata) this.payload);
        }
        return;

      // Passes first and second as strings and payload unchanged to error on the ChannelResult
      // held by the ResultHolder.
      case 4:
        ((ChannelResult) ((ResultHolder) this.helper).result).error((String) this.first, (String) this.second, this.payload);
        return;

      case 5:
        // Closing and deleting happen under DatabasePlugin.LOCK; success(null) is sent after the
        // lock is released, even when deletion threw and was only logged.
        synchronized (DatabasePlugin.LOCK) {
          OpenDatabase database = (OpenDatabase) this.first;
          // A null first means there is no open handle, so only the file at the path in second is
          // deleted.
          if (database != null) {
            DatabasePlugin.closeDatabase((DatabasePlugin) this.helper, database);
          }
          try {
            if (LogLevels.isVerbose(DatabasePlugin.logLevel)) {
              Log.d("Sqflite", "delete database " + ((String) this.second));
            }
            File file = new File((String) this.second);
            // SQLiteDatabase.deleteDatabase removes the database file together with its journal
            // and other companion files.
            SQLiteDatabase.deleteDatabase(file);
          } catch (Exception error) {
            Log.e("Sqflite", "error " + error + " while closing database " + DatabasePlugin.databaseId);
          }
        }
        ((ChannelResult) this.payload).success(null);
        return;

      // Cases 6 to 8 deliver the same status, progress and trailers triple, each to a different
      // listener.
      case 6:
        ((ClientStreamBase) this.helper).closeListener((RpcStatus) this.first, (CloseProgress) this.second, (Trailers) this.payload);
        return;

      case 7:
        ((DelayedListener) this.helper).delegate.onClosed((RpcStatus) this.first, (CloseProgress) this.second, (Trailers) this.payload);
        return;

      case 8:
        ForwardingStream forwardingStream = (ForwardingStream) this.helper;
        // listenerClosed is set before delegating, so it already reads true while onClosed runs.
        forwardingStream.listenerClosed = true;
        forwardingStream.listener.onClosed((RpcStatus) this.first, (CloseProgress) this.second, (Trailers) this.payload);
        return;

      default: {
        // The reference count is checked under the SharedResources monitor, and only an entry
        // whose refCount is 0 is closed.
        synchronized ((SharedResources) this.helper) {
          if (((ResourceEntry) this.first).refCount == 0) {
            // The finally removes the resource from instances even if close throws; once instances
            // is empty, the destroyer is shut down and cleared.
            try {
              ((SharedResource) this.second).close(this.payload);
            } finally {
              ((SharedResources) this.helper).instances.remove((SharedResource) this.second);
              if (((SharedResources) this.helper).instances.isEmpty()) {
                ((SharedResources) this.helper).destroyer.shutdown();
                ((SharedResources) this.helper).destroyer = null;
              }
            }
          }
        }
      }
    }
  }

  /**
   * Kind 3: validates the reference and prepares a BackoffSender; payload stays null until run()
   * fills it.
   */
  public DispatchTask(StorageReference reference, TaskSource source) {
    this.kind = 3;
    this.first = reference;
    this.second = source;
    // Thrown before helper is assigned, so a rejected reference never creates a sender.
    if (reference.b().a().equals(reference.a())) {
      throw new IllegalArgumentException("getMetadata() is not supported at the root of the bucket.");
    }
    FirebaseStorage storage = ((StorageReference) this.first).y;
    // triggers class initialization
    Object marker = BackoffSender.INIT_MARKER;
    AppHandle firebaseApp = storage.a;
    // The app must not be deleted before its context and token provider are read.
    firebaseApp.checkNotDeleted();
    storage.b();
    TokenProvider tokenProvider = storage.a();
    long retryTime = storage.f;
    Context context = firebaseApp.context;
    // The sender gets the app context, the token provider and storage.f as its retry time.
    this.helper = new BackoffSender(context, tokenProvider, retryTime);
  }

  /**
   * General form: helper comes first and kind last, unlike the field order.
   */
  public DispatchTask(Object helper, Object first, Object second, Object payload, int kind) {
    this.kind = kind;
    this.helper = helper;
    this.first = first;
    this.second = second;
    this.payload = payload;
  }
}
