/*
 * Runs one of nine unrelated tasks chosen by caseIndex, on whatever thread executes it: releasing
 * an AudioTrack and reporting the outcome, chaining an async session command, resolving a request
 * into a shared reference, building converted item lists or a legacy session queue from items and
 * their pending bitmaps, handing a string and bundle to a session executor, applying an update to
 * a uniquely named periodic work request, starting setup once a configuration future completes,
 * and reading a document inside a store transaction. The receiver and four argument slots are
 * plain Objects cast per case, so whoever constructs it must pass values whose types and order
 * match the chosen index; a mismatch fails with ClassCastException only when run.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;

import androidx.work.impl.WorkDatabase;

import app.actionmode.CastMediaHandler;
import app.actionmode.ErrorCallback;
import app.ralronia.AppBootstrap;
import app.codec.SnapshotConverter;
import app.collections.CollectionUtils;
import app.collections.FutureUtils;
import app.common.ItemList;
import app.common.ResultErrors;
import app.compat.ItemDescription;
import app.compat.QueueEntry;
import app.config.ResolvedConfig;
import app.core.PlaybackUtils;
import app.core.WorkIdState;
import app.core.WorkSpecQueries;
import app.core.WorkSpecRecord;
import app.dispatch.SwitchRunnable;
import app.functions.Action;
import app.helpers.ViewUtils;
import app.listeners.ProgressListener;
import app.mediacore.MediaItemInfo;
import app.mediacore.PlaylistTimeline;
import app.mediasession.AsyncCommand;
import app.mediasession.CommandResult;
import app.mediasession.ControllerInfo;
import app.mediasession.ItemConverter;
import app.mediasession.LegacySessionImpl;
import app.mediasession.LegacyStub;
import app.mediasession.LibraryLegacyStub;
import app.mediasession.MediaSessionHelper;
import app.mediasession.QueueUtils;
import app.mediasession.SessionRequest;
import app.mediasession.SessionStub;
import app.platform.Logger;
import app.platform.Platform;
import app.setup.SetupOptions;
import app.setup.SetupTask;
import app.store.DocumentRef;
import app.store.TimestampBehavior;
import app.store.TransactionHandle;
import app.storeplugin.ResultCallback;
import app.storeplugin.StoreArguments;
import app.storeplugin.StorePlugin;
import app.sync.SyncOwner;
import app.tasks.TaskHolder;
import app.work.OperationTracker;
import app.work.WorkProcessor;
import app.work.WorkRuntime;
import app.workapi.FailureState;
import app.workapi.OperationStates;
import app.workapi.WorkConfiguration;
import app.workapi.WorkRequestSpec;

import callbacks.NoOpCallback;
import callbacks.PendingResult;
import callbacks.SessionCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class MultiTaskRunnable implements Runnable {

    /**
     * Selects the task in run; each other field is read according to it.
     */
    public final int caseIndex;
    public final Object argument4;
    public final Object argument3;
    public final Object argument1;
    public final Object argument2;
    public final Object receiver;

    public MultiTaskRunnable(Object receiver, Object argument1, Object argument2, Object argument3, Object argument4, int caseIndex) {
        this.caseIndex = caseIndex;
        this.receiver = receiver;
        this.argument1 = argument1;
        this.argument2 = argument2;
        this.argument3 = argument3;
        this.argument4 = argument4;
    }

    @Override
    public final void run() {

        int index = this.caseIndex;
        int i10 = 0;
        switch (index) {
            case 0:
                AudioTrack audioTrack = (AudioTrack) this.receiver;
                CastMediaHandler castMediaHandler = (CastMediaHandler) this.argument1;
                Handler handler = (Handler) this.argument2;
                AppBootstrap appBootstrap = (AppBootstrap) this.argument3;
                ErrorCallback errorCallback = (ErrorCallback) this.argument4;
                // Flush comes before release; whether this succeeds or throws, the same
                // bookkeeping follows, differing only in the HandlerRunnable case posted, 0 on
                // success and 1 on failure, after which a failure is rethrown.
                try {
                    audioTrack.flush();
                    audioTrack.release();
                } catch (Throwable th2) {
                    // The handler is only dereferenced when castMediaHandler is non-null, and
                    // posting is skipped once the handler's looper thread has ended, so nothing is
                    // queued on a dead thread.
                    if (castMediaHandler != null && handler.getLooper().getThread().isAlive()) {
                        handler.post(new HandlerRunnable(castMediaHandler, appBootstrap, 1));
                    }
                    errorCallback.signal();
                    // Each finished release decrements the shared pending count under releaseLock;
                    // the one that brings it to zero shuts the shared executor down and clears the
                    // static field, so the count must equal the number of release tasks queued.
                    synchronized (AudioTrackSink.releaseLock) {
                        if (--AudioTrackSink.pendingReleaseCount == 0) {
                            AudioTrackSink.releaseExecutor.shutdown();
                            AudioTrackSink.releaseExecutor = null;
                        }
                    }
                    throw th2;
                }
                if (castMediaHandler != null && handler.getLooper().getThread().isAlive()) {
                    handler.post(new HandlerRunnable(castMediaHandler, appBootstrap, 0));
                }
                errorCallback.signal();
                synchronized (AudioTrackSink.releaseLock) {
                    if (--AudioTrackSink.pendingReleaseCount == 0) {
                        AudioTrackSink.releaseExecutor.shutdown();
                        AudioTrackSink.releaseExecutor = null;
                    }
                }
                return;
            case 1:
                // The command runs now, and when its future completes a SwitchRunnable with case 1
                // gets the owner, both flags and the result, with NoOpCallback.INSTANCE passed as
                // the listener's executor.
                SyncOwner syncOwner = (SyncOwner) this.receiver;
                AsyncCommand asyncCommand = (AsyncCommand) this.argument1;
                AtomicBoolean atomicBoolean = (AtomicBoolean) this.argument2;
                CommandResult commandResult = (CommandResult) this.argument3;
                AtomicBoolean atomicBoolean2 = (AtomicBoolean) this.argument4;
                // getClass() calls here and in later cases only serve as null checks that fail
                // fast with NullPointerException.
                syncOwner.getClass();
                asyncCommand.run().addListener(new SwitchRunnable(syncOwner, atomicBoolean, commandResult, atomicBoolean2, 1), NoOpCallback.INSTANCE);
                return;
            case 2:
                LibraryLegacyStub libraryStub = (LibraryLegacyStub) this.receiver;
                AtomicReference atomicReference = (AtomicReference) this.argument1;
                ControllerInfo controllerInfo = (ControllerInfo) this.argument2;
                SessionRequest sessionRequest = (SessionRequest) this.argument3;
                ErrorCallback errorCallback2 = (ErrorCallback) this.argument4;
                // The resolved value is stored before signalling, so a thread woken by the signal
                // finds it already set.
                atomicReference.set(libraryStub.delegate.resolve(controllerInfo, sessionRequest));
                errorCallback2.signal();
                return;
            case 3:
                LibraryLegacyStub libraryStub2 = (LibraryLegacyStub) this.receiver;
                AtomicInteger atomicInteger = (AtomicInteger) this.argument1;
                ItemList itemList = (ItemList) this.argument2;
                List list = (List) this.argument3;
                SessionCallback sessionCallback = (SessionCallback) this.argument4;
                int flags = LibraryLegacyStub.SESSION_FLAGS;
                libraryStub2.getClass();
                // Each pending completion increments the shared counter, and only the call that
                // reaches the item count builds the result; with three items, for example, the
                // first two calls return at once and the third assembles all three.
                if (atomicInteger.incrementAndGet() == itemList.size()) {
                    List arrayList = new ArrayList();
                    while (i10 < list.size()) {
                        PendingResult pendingResult = (PendingResult) list.get(i10);
                        Bitmap bitmap = null;
                        // A null entry means no bitmap to wait for; a cancelled or failed load is
                        // logged and the item is still converted, just without a bitmap.
                        if (pendingResult != null) {
                            try {
                                bitmap = (Bitmap) PlaybackUtils.awaitResult(pendingResult);
                            } catch (CancellationException | ExecutionException e10) {
                                Logger.logError("MLSLegacyStub", "Failed to get bitmap", e10);
                            }
                        }
                        // Output keeps the index order of itemList, and the pending list must be
                        // no longer than itemList since both are read at the same index.
                        arrayList.add(ItemConverter.convertItem((MediaItemInfo) itemList.get(i10), bitmap));
                        i10++;
                    }
                    sessionCallback.setResult(arrayList);
                    return;
                }
                return;
            case 4:
                SessionStub sessionStub = (SessionStub) this.receiver;
                String str = (String) this.argument2;
                Bundle bundle = (Bundle) this.argument3;
                MediaSessionHelper mediaSessionHelper = (MediaSessionHelper) this.argument4;
                sessionStub.session.getClass();
                // The string, bundle and helper go to the session's executor as SwitchRunnable
                // case 6, after checking that the session is non-null.
                sessionStub.executor.execute(new SwitchRunnable(sessionStub, mediaSessionHelper, str, bundle, 6));
                return;
            case 5:
                LegacyStub legacyStub = (LegacyStub) this.receiver;
                AtomicInteger atomicInteger2 = (AtomicInteger) this.argument1;
                List<MediaItemInfo> list2 = (List) this.argument2;
                List list3 = (List) this.argument3;
                PlaylistTimeline timeline = (PlaylistTimeline) this.argument4;
                legacyStub.getClass();
                // Same completion counting as the earlier item-list case, here keyed to the media
                // item list, producing queue entries whose ids are derived from each item's index.
                if (atomicInteger2.incrementAndGet() == list2.size()) {
                    ArrayList arrayList2 = new ArrayList();
                    while (i10 < list3.size()) {
                        PendingResult pendingResult2 = (PendingResult) list3.get(i10);
                        Bitmap bitmap2 = null;
                        if (pendingResult2 != null) {
                            try {
                                bitmap2 = (Bitmap) PlaybackUtils.awaitResult(pendingResult2);
                            } catch (CancellationException | ExecutionException e11) {
                                Logger.logError("MediaSessionLegacyStub", "Failed to get bitmap", e11);
                            }
                        }
                        ItemDescription description = ItemConverter.toDescription(list2.get(i10), bitmap2);
                        long queueId = ItemConverter.toQueueId(i10);
                        arrayList2.add(new QueueEntry(null, description, queueId));
                        i10++;
                    }
                    LegacySessionImpl legacySession = legacyStub.legacySession;
                    if (Platform.SDK_INT < 21) {
                        // Older platforms only get as many queue items as the limit allows.
                        arrayList2 = QueueUtils.truncate(arrayList2);
                        // A warning is logged only when the truncated count differs from the
                        // timeline's item count; the queue is set either way.
                        if (arrayList2.size() != timeline.itemCount()) {
                            Logger.logWarning("MediaSessionLegacyStub", "Sending " + arrayList2.size() + " items out of " + timeline.itemCount());
                        }
                        LegacySessionImpl.setQueue(legacySession.sessionCompat, arrayList2);
                        return;
                    }
                    LegacySessionImpl.setQueue(legacySession.sessionCompat, arrayList2);
                    return;
                }
                return;
            case 6:
                // Applies an update to the single work spec registered under name, or enqueues the
                // request as new when there is nothing to update.
                WorkRuntime workRuntime = (WorkRuntime) this.receiver;
                String name = (String) this.argument1;
                OperationTracker operation = (OperationTracker) this.argument2;
                Action enqueueNew = (Action) this.argument3;
                WorkRequestSpec workRequest = (WorkRequestSpec) this.argument4;
                ViewUtils.requireParam(workRuntime, "$this_enqueueUniquelyNamedPeriodic");
                ViewUtils.requireParam(name, "$name");
                ViewUtils.requireParam(operation, "$operation");
                ViewUtils.requireParam(enqueueNew, "$enqueueNew");
                ViewUtils.requireParam(workRequest, "$workRequest");
                WorkDatabase workDatabase = workRuntime.workDatabase;
                WorkSpecQueries workSpecQueries = workDatabase.u();
                ArrayList idsAndStates = workSpecQueries.findIdsAndStatesByName(name);
                FailureState failure = null;
                // More than one spec under the name means a chain, which cannot be updated, so it
                // fails without enqueueing.
                if (idsAndStates.size() > 1) {
                    failure = new FailureState(new UnsupportedOperationException("Can't apply UPDATE policy to the chains of work."));
                } else {
                    // With no existing spec, failure stays null and the request is enqueued fresh
                    // below.
                    WorkIdState current = (WorkIdState) CollectionUtils.firstOrNull(idsAndStates);
                    if (current != null) {
                        String workId = current.id;
                        WorkSpecRecord workSpec = workSpecQueries.findById(workId);
                        if (workSpec == null) {
                            failure = new FailureState(new IllegalStateException("WorkSpec with " + workId + ", that matches a " + "name \"" + name + "\", wasn't found"));
                        } else if (!workSpec.isPeriodic()) {
                            failure = new FailureState(new UnsupportedOperationException("Can't update OneTimeWorker to Periodic Worker. Update operation must preserve worker's type."));
                        } else if (current.state == 6) {
                            workSpecQueries.deleteById(workId);
                        } else {
                            // The new spec copies the request's spec but keeps the existing id, so
                            // the update replaces the stored work rather than adding more.
                            WorkSpecRecord updatedSpec = WorkSpecRecord.copyDefault(workRequest.workSpec, current.id, 0, null, null, 0, 0L, 0, 0, 0L, 0, 8388606);
                            try {
                                WorkProcessor processor = workRuntime.processor;
                                ViewUtils.requireValue(processor, "processor");
                                WorkConfiguration configuration = workRuntime.configuration;
                                ViewUtils.requireValue(configuration, "configuration");
                                List schedulers = workRuntime.schedulers;
                                ViewUtils.requireValue(schedulers, "schedulers");
                                ViewUtils.applyWorkUpdate(processor, workDatabase, configuration, schedulers, updatedSpec, workRequest.tags);
                                // A successful update returns without enqueueing; any exception
                                // from it becomes a failure state instead of propagating.
                                operation.markState(OperationStates.SUCCESS);
                                return;
                            } catch (Throwable th3) {
                                operation.markState(new FailureState(th3));
                                return;
                            }
                        }
                    }
                }
                // Reached when there was no existing spec, a state 6 spec was deleted, or one of
                // the failures above was set; only one of enqueueing or reporting failure happens.
                if (failure == null) {
                    enqueueNew.invoke();
                    return;
                } else {
                    operation.markState(failure);
                    return;
                }
            case 7:
                SetupTask setupTask = (SetupTask) this.receiver;
                TaskHolder taskHolder = (TaskHolder) this.argument1;
                Context context = (Context) this.argument2;
                SetupOptions setupOptions = (SetupOptions) this.argument3;
                ProgressListener progressListener = (ProgressListener) this.argument4;
                setupTask.getClass();
                try {
                    // Blocks this thread until the configuration future completes, then starts
                    // setup with it; interruption or a failed future becomes an unchecked
                    // RuntimeException.
                    setupTask.start(context, (ResolvedConfig) FutureUtils.await(taskHolder.future), setupOptions, progressListener);
                    return;
                } catch (InterruptedException | ExecutionException e12) {
                    throw new RuntimeException(e12);
                }
            default:
                // Reads one document inside an open transaction found by transactionId and returns
                // it as a map, with timestamps converted using the NONE behaviour.
                StorePlugin storePlugin = (StorePlugin) this.receiver;
                StoreArguments storeArguments = (StoreArguments) this.argument1;
                String path = (String) this.argument2;
                String transactionId = (String) this.argument3;
                ResultCallback resultCallback = (ResultCallback) this.argument4;
                HashMap instances = StorePlugin.instances;
                storePlugin.getClass();
                try {
                    DocumentRef documentRef = StorePlugin.getStore(storeArguments).document(path);
                    TransactionHandle handle = (TransactionHandle) storePlugin.transactions.get(transactionId);
                    // An unknown transaction id is reported through the callback, not thrown.
                    if (handle == null) {
                        resultCallback.error(new Exception("Transaction.getDocument(): No transaction handler exists for ID: " + transactionId));
                        return;
                    } else {
                        resultCallback.success(SnapshotConverter.toMap(handle.get(documentRef), TimestampBehavior.NONE));
                        return;
                    }
                } catch (Exception e13) {
                    // Any other exception, including one from resolving the store or document, is
                    // routed to the callback through ResultErrors.
                    ResultErrors.sendError(resultCallback, e13);
                    return;
                }
        }
    }
}
