/*
 * Runs one of many unrelated deferred jobs, chosen by an integer id. The constructor stores three
 * untyped operands and the id. run() switches on the id, casts the operands to the types that case
 * expects, and does that job. Jobs include starting a font load, ending a view transition,
 * chaining futures, updating playback queue tracking, routing media-session calls, finishing
 * background work, and loading bundles and writing mutations in a local document store. Each id
 * must be paired with operands of the matching types in the matching order, or a cast fails at run
 * time with ClassCastException.
 */
package app.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.c1_2;
import androidx.fragment.app.h1_2;
import androidx.fragment.app.j1_2;
import androidx.fragment.app.p1_2;

import app.playback.QueueListener;
import app.playback.PlaybackComponent;

import app.mediasession.SessionImpl;
import app.mediasession.StubTask;
import app.mediasession.ControllerRegistry;
import app.mediasession.ControllerCallback;
import app.mediasession.ControllerListener;
import app.mediasession.SessionConstants;
import app.mediasession.NotificationHelper;
import app.mediasession.SessionStub;
import app.mediasession.SessionHandle;
import app.mediasession.ControllerInfo;
import app.mediasession.SessionEvent;
import app.mediasession.SessionService;
import app.mediasession.SessionEntry;
import app.mediasession.ActionCallback;
import app.mediasession.KeyEventHandler;
import app.mediasession.SessionLegacyStub;
import app.mediasession.MediaQueryTask;

import checks.ViewUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import collect.NoOpCallback;
import collect.ItemCollection;
import collect.ImmutableLists;

import api.LoadTask;
import api.LoadProgress;

import web.OutputChannel;
import web.EntryValue;

import local.TargetData;

import core.PlayerCore;

import work.WorkerWrapper;

import app.dispatch.Dispatchers;
import app.dispatch.PeriodId;
import app.dispatch.SwitchRunnable;
import app.dispatch.EventTarget;

public final class TaskRunnable implements Runnable {

    /**
     * Picks which case of run() executes. It is fixed at construction.
     */
    public final int taskId;
    /**
     * Operands whose types and roles depend on taskId. Each case casts them in first, second,
     * third order.
     */
    public final Object first, second, third;

    public TaskRunnable(Object first, Object second, Object third, int id) {
        this.taskId = id;
        this.first = first;
        this.second = second;
        this.third = third;
    }


    /**
     * Each case ends with a return or a throw, so no case falls through into the next.
     */
    @Override
    public final void run() {
        switch (this.taskId) {
            // Builds a font config from the handler's context and gives the config's loader the
            // executor. It then starts the load with a callback that shuts the executor down once
            // the delegate has been told the result.
            case 0: {
                app.actionmode.CastMediaHandler castMediaHandler = (app.actionmode.CastMediaHandler) this.first;
                callback.BaseCallback loadCallback = (callback.BaseCallback) this.second;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.third;
                castMediaHandler.getClass();
                try {
                    FontConfig fontConfig = fonts.FontProviders.createConfig((Context) castMediaHandler.delegate);
                    // A null config is turned into an exception so that the catch below still
                    // fails the callback and stops the executor.
                    if (fontConfig == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    // The cast assumes the loader is a PlayerUiFragment. Any other loader type
                    // throws here and ends up in the catch.
                    PlayerUiFragment playerUiFragment = (PlayerUiFragment) fontConfig.loader;
                    // The executor is assigned while holding the loader's lock object.
                    synchronized (playerUiFragment.lock) {
                        playerUiFragment.executor = threadPoolExecutor;
                    }
                    fontConfig.loader.load(new ShutdownCallback(loadCallback, threadPoolExecutor));
                    return;
                } catch (Throwable th) {
                    loadCallback.fail(th);
                    threadPoolExecutor.shutdown();
                    return;
                }
            }
            // Completes a deferred view removal. It ends the container's transition for the view,
            // then passes the effect to a call on an object reached through the effect's fields.
            case 1: {
                ViewGroup viewGroup = (ViewGroup) this.first;
                View view = (View) this.second;
                androidx.fragment.app.f_2 effect = (androidx.fragment.app.f_2) this.third;
                ViewUtils.checkParameter(viewGroup, "$container");
                ViewUtils.checkParameter(effect, "this$0");
                // ViewGroup.endViewTransition completes the removal of a view whose disappearance
                // was held back by startViewTransition.
                viewGroup.endViewTransition(view);
                ((p1_2) effect.c.a).c(effect);
                return;
            }
            case 2: {
                p1_2 inOperation = (p1_2) this.first;
                p1_2 outOperation = (p1_2) this.second;
                androidx.fragment.app.o_2 transitionEffect = (androidx.fragment.app.o_2) this.third;
                ViewUtils.checkParameter(transitionEffect, "this$0");
                androidx.fragment.app.b0_2 inFragment = inOperation.c;
                androidx.fragment.app.b0_2 outFragment = outOperation.c;
                collection.ElementMap sharedElements = transitionEffect.n;
                h1_2 transitionImpl = c1_2.a;
                ViewUtils.checkParameter(inFragment, "inFragment");
                ViewUtils.checkParameter(outFragment, "outFragment");
                ViewUtils.checkParameter(sharedElements, "sharedElements");
                return;
            }
            case 3: {
                j1_2 impl = (j1_2) this.first;
                View view2 = (View) this.second;
                Rect rect = (Rect) this.third;
                ViewUtils.checkParameter(impl, "$impl");
                ViewUtils.checkParameter(rect, "$lastInEpicenterRect");
                j1_2.j(view2, rect);
                return;
            }
            // Chains an async transform. The value of the finished input future is fed to the
            // transform, and the settable future is set to follow the future the transform
            // returns.
            case 4: {
                futures.PendingFuture inputFuture = (futures.PendingFuture) this.first;
                futures.SessionCallback settableFuture = (futures.SessionCallback) this.second;
                futures.AsyncTransform transform = (futures.AsyncTransform) this.third;
                int i = media.Platform.sdkInt;
                Object input;
                // The input's outcome decides the output's. Cancellation cancels the output
                // without interrupting. An execution failure passes on its cause, or the wrapper
                // itself if the cause is null. Runtime exceptions and errors are set as they are.
                try {
                    input = support.FutureUtils.getDone(inputFuture);
                } catch (CancellationException unused) {
                    settableFuture.cancel(false);
                    return;
                } catch (ExecutionException e1) {
                    Throwable cause = e1.getCause();
                    settableFuture.setException(cause == null ? e1 : cause);
                    return;
                } catch (RuntimeException e2) {
                    settableFuture.setException(e2);
                    return;
                } catch (Error e3) {
                    settableFuture.setException(e3);
                    return;
                }
                // The transform only runs after the input succeeded. Anything it throws, checked
                // or not, becomes the output's exception instead of escaping run().
                try {
                    settableFuture.setFuture(transform.apply(input));
                } catch (Throwable th) {
                    settableFuture.setException(th);
                }
                return;
            }
            // Runs a side effect, then completes the future with the third operand. If the
            // future's value is already a Cancellation marker, the runnable is skipped and nothing
            // is set.
            case 5:
                futures.SessionCallback settableFuture2 = (futures.SessionCallback) this.first;
                Runnable runnable = (Runnable) this.second;
                Object obj = this.third;
                int i2 = media.Platform.sdkInt;
                try {
                    if (!(settableFuture2.value instanceof futures.Cancellation)) {
                        runnable.run();
                        settableFuture2.set(obj);
                        return;
                    }
                    return;
                } catch (Throwable th2) {
                    settableFuture2.setException(th2);
                    return;
                }
            // Updates the playback queue tracker after the player's period queue changed.
            case 6:
                QueueListener this_without = (QueueListener) this.first;
                ItemCollection periods = (ItemCollection) this.second;
                PeriodId readingPeriodId = (PeriodId) this.third;
                this_without.getClass();
                NoOpCallback queue = periods.asList();
                analytics.EventCollector collector = (analytics.EventCollector) this_without.collector;
                PlayerCore exoPlayer = collector.player;
                exoPlayer.getClass();
                analytics.QueueTracker tracker = collector.queueTracker;
                tracker.getClass();
                tracker.queue = ImmutableLists.copyOf(queue);
                // With an empty queue, the playing and reading periods keep their previous values.
                // Otherwise the head of the queue becomes the playing period and the passed id
                // becomes the reading period.
                if (!queue.isEmpty()) {
                    tracker.playingPeriod = (PeriodId) queue.get(0);
                    // getClass() only forces a NullPointerException for a null id before it is
                    // stored.
                    readingPeriodId.getClass();
                    tracker.readingPeriod = readingPeriodId;
                }
                // The current period is computed only while it is still unset. It is derived from
                // the player, the new queue, the playing period and the tracker's period.
                if (tracker.currentPeriod == null) {
                    tracker.currentPeriod = analytics.QueueTracker.findCurrentPeriod(exoPlayer, tracker.queue, tracker.playingPeriod, tracker.period);
                }
                // This runs after every tracker field above is assigned, so any of them it reads
                // already hold the new values.
                tracker.updateTimelines(exoPlayer.currentTimeline());
                return;
            // Unpacks a pair of window index and period id, and reports the exception to the
            // owner's event sink as an error for that period.
            case 7: {
                app.misc2.DataHolder dataHolder = (app.misc2.DataHolder) this.first;
                Pair pair = (Pair) this.second;
                Exception exc = (Exception) this.third;
                analytics.EventSink eventSink = ((PlaybackComponent) dataHolder.owner).eventSink;
                // Unboxing throws NullPointerException if the pair's first element is null.
                int intValue = (Integer) pair.first;
                PeriodId periodId = (PeriodId) pair.second;

                ((analytics.EventCollector) eventSink).onError(intValue, periodId, exc);
                return;
            }
            // Forwards a format change, with its reuse evaluation, to the relay's listener cast to
            // a format listener.
            case 8: {
                support.EventRelay relay = (support.EventRelay) this.first;
                core.MediaFormat format = (core.MediaFormat) this.second;
                app.playback.ReuseEvaluation evaluation = (app.playback.ReuseEvaluation) this.third;
                renderers.FormatListener formatListener = (renderers.FormatListener) relay.listener;
                int i4 = media.Platform.sdkInt;
                formatListener.onFormatChanged(format, evaluation);
                return;
            }
            case 9: {
                // Reports the exception to the listener, tagged with the dispatcher's window index
                // and period id.
                drm.EventDispatcher dispatcher = (drm.EventDispatcher) this.first;
                events.ErrorListener errorListener = (events.ErrorListener) this.second;
                Exception exc2 = (Exception) this.third;

                errorListener.onError(dispatcher.windowIndex, dispatcher.periodId, exc2);
                return;
            }
            // Stores the page name on the handler, puts the entry's value into the page registry
            // under the entry's key, and refreshes the page.
            case 10: {
                web.LoadRequest request = (web.LoadRequest) this.first;
                String str = (String) this.second;
                web.Entry entry = (web.Entry) this.third;

                web.PageHandler pageHandler = (web.PageHandler) request.source.handler;
                pageHandler.name = str;
                EntryValue value = entry.value();
                web.PageView pageView = pageHandler.page;
                // A null value leaves the registry and the dirty flag untouched, but the page is
                // still refreshed.
                if (value != null) {
                    web.Registry registry = pageView.registry;
                    int key = entry.key();
                    registry.entries.items.put(key, value);
                    pageView.dirty = true;
                }
                pageView.refresh();
                return;
            }
            // Writes the byte array to the channel's stream. A write exception is caught here and
            // does not propagate out of run().
            case 11:
                OutputChannel channel = (OutputChannel) this.first;
                byte[] bArr = (byte[]) this.second;

                try {
                    channel.stream.write(bArr);
                } catch (Exception e2) {
                    if (!channel.owner.closed) {
                        channel.owner.listener.getClass();
                    }
                }
                return;
            // Delivers an event to the source listener, with the target's window index, the
            // target's period id and the load data.
            case 12: {
                EventTarget eventTarget = (EventTarget) this.first;
                app.dispatch.SourceListener sourceListener = (app.dispatch.SourceListener) this.second;
                Dispatchers loadData = (Dispatchers) this.third;

                sourceListener.onEvent(eventTarget.windowIndex, eventTarget.periodId, loadData);
                return;
            }
            // Invalidates the output target. The controller is only dereferenced, not used.
            case 14: {
                outputs.OutputController outputController = (outputs.OutputController) this.first;
                outputs.OutputTarget outputTarget = (outputs.OutputTarget) this.second;
                outputController.getClass();
                outputTarget.invalidate();
                return;
            }
            // Forwards a format change, with its reuse evaluation, to the forwarder's listener
            // cast to a format receiver.
            case 15: {
                support.EventForwarder forwarder = (support.EventForwarder) this.first;
                core.MediaFormat function = (core.MediaFormat) this.second;
                app.playback.ReuseEvaluation reuseEvaluation = (app.playback.ReuseEvaluation) this.third;
                outputs.FormatReceiver receiver = (outputs.FormatReceiver) forwarder.listener;
                int i = media.Platform.sdkInt;
                receiver.onFormatChanged(function, reuseEvaluation);
                return;
            }
            // Passes the command string to the session only when the connected-controller registry
            // reports permission code 50002 for this controller. Otherwise nothing happens.
            case 16: {
                SessionLegacyStub legacyStub = (SessionLegacyStub) this.first;
                ControllerInfo mediaSession = (ControllerInfo) this.second;
                String str3 = (String) this.third;

                int i4 = SessionLegacyStub.initToken;
                if (legacyStub.connectedControllers.hasPermission(50002, mediaSession)) {
                    legacyStub.sessionImpl.onCommand(mediaSession, str3);
                }
                return;
            }
            // Completes the result future with a result built from the media item and the loaded
            // bitmap.
            case 17: {
                futures.PendingFuture bitmapFuture = (futures.PendingFuture) this.first;
                futures.SessionCallback resultFuture = (futures.SessionCallback) this.second;
                core.MediaItemData itemData = (core.MediaItemData) this.third;

                int i5 = SessionLegacyStub.initToken;
                Bitmap bitmap = null;
                try {
                    bitmap = (Bitmap) support.FutureUtils.getDone(bitmapFuture);
                } catch (CancellationException | ExecutionException error) {
                    media.MediaLog.warn("MLSLegacyStub", "failed to get bitmap", error);
                }
                resultFuture.set(app.mediasession.ResultFactory.create(itemData, bitmap));
                return;
            }
            // Unregisters a controller from both lookups: its key-to-controller entry and its
            // session-to-key entry.
            case 18: {
                ControllerRegistry controllerRegistry = (ControllerRegistry) this.first;
                ControllerInfo controllerInfo = (ControllerInfo) this.second;
                String str4 = (String) this.third;

                int i6 = ControllerRegistry.initToken;
                controllerRegistry.getClass();
                SessionHandle mediaSession2 = controllerInfo.session;
                controllerRegistry.controllersByKey.remove(str4, controllerInfo);
                controllerRegistry.keysBySession.remove(mediaSession2, str4);
                return;
            }
            // Handles a media key event on behalf of a controller, then clears the handler's
            // pending task in every branch.
            case 19: {
                KeyEventHandler keyEventHandler = (KeyEventHandler) this.first;
                ControllerInfo controllerInfo = (ControllerInfo) this.second;
                KeyEvent keyEvent = (KeyEvent) this.third;
                SessionImpl sessionImpl = (SessionImpl) keyEventHandler.target;
                // A trusted controller has its key event handled by the session directly. For any
                // other controller, the stub dispatches a StubTask built with id 6, carrying the
                // caller's token.
                if (sessionImpl.isTrustedController(controllerInfo)) {
                    ((SessionImpl) keyEventHandler.target).handleKeyEvent(keyEvent, false);
                } else {
                    SessionStub stub = sessionImpl.stub;
                    stub.dispatchCommand(1, new StubTask(stub, 6), controllerInfo.callerToken, true);
                }
                keyEventHandler.pendingTask = null;
                return;
            }
            // Makes sure the notification helper holds one controller future per session entry,
            // then sets the session's listener to a new holder wrapping the service.
            case 20: {
                SessionService sessionService = (SessionService) this.first;
                NotificationHelper helper = (NotificationHelper) this.second;
                SessionEntry sessionEntry = (SessionEntry) this.third;

                int i7 = SessionService.initToken;
                sessionService.getClass();
                HashMap hashMap = helper.controllerMap;
                // Only the first call for an entry builds a controller. The future goes into the
                // map before it completes, so later calls for the same entry skip building even
                // while the connection is pending.
                if (!hashMap.containsKey(sessionEntry)) {
                    SessionService service = helper.service;
                    ControllerListener controllerListener = new ControllerListener(service, sessionEntry);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("androidx.media3.session.MediaNotificationManager", true);
                    // The controller is bound to the session's token, receives a copy of the hint
                    // bundle and uses the main looper.
                    controllers.PlayerBinder playerBinder2 = new controllers.PlayerBinder(service, sessionEntry.session.token);
                    playerBinder2.hints = new Bundle(bundle);
                    playerBinder2.listener = controllerListener;
                    Looper mainLooper = Looper.getMainLooper();
                    mainLooper.getClass();
                    playerBinder2.looper = mainLooper;
                    futures.ListenerFuture controllerFuture = playerBinder2.buildAsync();
                    hashMap.put(sessionEntry, controllerFuture);
                    // When the controller future completes, a SwitchRunnable with id 5 runs on the
                    // helper's main executor.
                    SwitchRunnable onConnected = new SwitchRunnable(helper, controllerFuture, controllerListener, sessionEntry, 5);
                    Executor executor = helper.mainExecutor;
                    controllerFuture.addListener(onConnected, executor);
                }
                // This runs whether or not a controller was just built, so the session's listener
                // is replaced on every call.
                app.misc.MultiTypeHolder multiTypeHolder2 = new app.misc.MultiTypeHolder(sessionService);
                sessionEntry.session.listener = multiTypeHolder2;
                return;
            }
            // Forwards a session event to the controller callback, unless the session has already
            // been released.
            case 21: {
                SessionImpl sessionImpl = (SessionImpl) this.first;
                ControllerCallback controllerCallback = (ControllerCallback) this.second;
                SessionEvent sessionEvent = (SessionEvent) this.third;

                int i8 = SessionConstants.initToken;
                if (!sessionImpl.isReleased()) {
                    controllerCallback.onSessionEvent(sessionImpl.sessionInfo, sessionEvent);
                }
                return;
            }
            case 22: {
                storage.SqlQueryHelper this_rawQuery = (storage.SqlQueryHelper) this.first;
                String str5 = (String) this.second;
                List inputArguments = (List) this.third;
                ViewUtils.checkParameter(this_rawQuery, "this$0");
                ViewUtils.checkParameter(str5, "$sql");
                ViewUtils.checkParameter(inputArguments, "$inputArguments");


                throw null;
            }
            // Finishes one worker run under the processor's lock. It unregisters the worker, logs
            // whether a reschedule is wanted, and notifies every execution listener.
            case 23: {
                work.WorkProcessor processor = (work.WorkProcessor) this.first;
                Future future = (futures.PendingFuture) this.second;
                WorkerWrapper wrapper = (WorkerWrapper) this.third;
                String str6 = work.WorkProcessor.TAG;

                processor.getClass();
                // Starts as true, so an interrupted wait or a failed future is reported with
                // reschedule set to true.
                boolean booleanValue = true;
                try {
                    booleanValue = ((Boolean) future.get()).booleanValue();
                } catch (InterruptedException | ExecutionException unused2) {
                }
                synchronized (processor.lock) {
                    support.WorkId workId = callback.BaseCallback.workIdOf(wrapper.workSpec);
                    String str7 = workId.workSpecId;
                    // The identity check stops a worker from removing a different worker that is
                    // now registered under the same id.
                    if (processor.getWorker(str7) == wrapper) {
                        processor.removeWorker(str7);
                    }
                    logging.Logger logger;
                    logger = logging.Logger.get();
                    String str8 = work.WorkProcessor.TAG;
                    StringBuilder message = new StringBuilder();
                    message.append(work.WorkProcessor.class.getSimpleName());
                    message.append(" ");
                    message.append(str7);
                    message.append(" executed; reschedule = ");
                    message.append(booleanValue);
                    logger.debug(str8, message.toString());
                    // Listeners are called while the lock is still held, so each finishes before
                    // this block releases the lock.
                    for (work.ExecutionListener executionListener : (ArrayList<work.ExecutionListener>) processor.listeners) {
                        executionListener.onExecuted(workId, booleanValue);
                    }
                }
                return;
            }
            // Passes the value and error to the wrapped listener, unless the wrapper has been
            // muted.
            case 24: {
                sync.AsyncEventListener asyncListener = (sync.AsyncEventListener) this.first;
                Object obj3 = this.second;
                api.StoreException storeError = (api.StoreException) this.third;

                if (!asyncListener.muted) {
                    asyncListener.listener.onEvent(obj3, storeError);
                }
                return;
            }
            // Loads a data bundle into the local store and reports progress and the final result
            // on the load task.
            case 25: {
                sync.SyncClient syncClient = (sync.SyncClient) this.first;
                bundles.BundleReader reader = (bundles.BundleReader) this.second;
                LoadTask loadTask = (LoadTask) this.third;
                sync.SyncEngine syncEngine = syncClient.syncEngine;
                local.LocalStore localSerializer = syncEngine.localStore;
                try {
                    bundles.BundleMetadata metadata = reader.metadata;
                    // The first element must be metadata. It is cached on the reader, and the byte
                    // counter is reset, so later byte counts measure only the elements after it.
                    if (metadata == null) {
                        bundles.BundleElement firstElement = reader.nextElement();
                        if (!(firstElement instanceof bundles.BundleMetadata)) {
                            reader.abort("Expected first element in bundle to be a metadata object");
                            throw null;
                        }
                        metadata = (bundles.BundleMetadata) firstElement;
                        reader.metadata = metadata;
                        reader.bytesRead = 0L;
                    }
                    // If the local store reports a newer bundle for this metadata, loading is
                    // skipped and the else branch finishes the task.
                    if (!localSerializer.hasNewerBundle(metadata)) {
                        // The first progress report has zeros where the final result repeats the
                        // metadata's document count and byte count.
                        loadTask.updateProgress(new LoadProgress(0, metadata.documentCount, 0L, metadata.byteCount, null, 2));
                        bundles.BundleLoader loader = new bundles.BundleLoader(localSerializer, metadata);
                        long previousBytes = 0;
                        while (true) {
                            bundles.BundleMetadata currentMetadata = reader.metadata;
                            if (currentMetadata == null) {
                                bundles.BundleElement headElement = reader.nextElement();
                                if (!(headElement instanceof bundles.BundleMetadata)) {
                                    reader.abort("Expected first element in bundle to be a metadata object");
                                    throw null;
                                }
                                reader.metadata = (bundles.BundleMetadata) headElement;
                                reader.bytesRead = 0L;
                            }
                            bundles.BundleElement element = reader.nextElement();
                            // A null element marks the end of the bundle and ends the loop.
                            if (element == null) {
                                break;
                            }
                            long bytesRead = reader.bytesRead;
                            // Each element is charged with the bytes read since the previous one.
                            // With bytesRead at 120 and then 300, the second element is charged
                            // 180.
                            LoadProgress progress = loader.addElement(element, bytesRead - previousBytes);
                            // Progress is reported only when the loader returns a value for this
                            // element.
                            if (progress != null) {
                                loadTask.updateProgress(progress);
                            }
                            previousBytes = bytesRead;
                        }
                        // The applied changes are emitted first. The bundle is then saved in its
                        // own persistence task, and only after that is the task given its result.
                        syncEngine.emitChanges(loader.applyChanges(), null);
                        sync.StoreTask saveTask = new sync.StoreTask(localSerializer, 1, metadata);
                        localSerializer.persistence.runTask("Save bundle", saveTask);
                        int documents = metadata.documentCount;
                        loadTask.setResult(new LoadProgress(documents, documents, metadata.byteCount, metadata.byteCount, null, 3));
                    } else {
                        int documents = metadata.documentCount;
                        loadTask.setResult(new LoadProgress(documents, documents, metadata.byteCount, metadata.byteCount, null, 3));
                    }
                } catch (Exception e3) {
                    logs.LogUtil.log(2, "Firestore", "Loading bundle failed : %s", e3);
                    loadTask.setException(new api.StoreException("Bundle failed to load", api.ErrorCode.INVALID_ARGUMENT, e3));
                } finally {
                    // The source is closed whether loading succeeded, was skipped or failed. A
                    // close error is only logged, so it cannot replace the task's outcome.
                    try {
                        reader.source.close();
                    } catch (IOException e4) {
                        logs.LogUtil.log(2, "SyncEngine", "Exception while closing bundle", e4);
                    }
                }
                return;
            }
            // Looks up a named query in local persistence. The source completes with a Query
            // rebuilt from the bundled query's target and limit type, or with null when no query
            // has that name.
            case 26: {
                final sync.SyncClient syncClient2 = (sync.SyncClient) this.first;
                String str9 = (String) this.second;
                final async.CompletionSource taskCompletionSource2 = (async.CompletionSource) this.third;
                local.LocalStore localSerializer2 = syncClient2.localStore;
                localSerializer2.getClass();
                ActionCallback source3 = new ActionCallback(13, localSerializer2, str9);
                bundles.NamedQuery namedQuery = (bundles.NamedQuery) localSerializer2.persistence.runQuery("Get named query", source3);
                if (namedQuery != null) {
                    bundles.BundledQuery bundledQuery = namedQuery.bundledQuery;
                    sync.QueryTarget queryTarget = bundledQuery.target;
                    taskCompletionSource2.setResult(new sync.Query(queryTarget.path, queryTarget.collectionGroup, queryTarget.filters, queryTarget.orderBy, queryTarget.limit, bundledQuery.limitType, queryTarget.startAt, queryTarget.endAt));
                } else {
                    taskCompletionSource2.setResult(null);
                }
                return;
            }
            // Writes mutations locally under the current time and stores the completion source for
            // their batch. It then emits the local changes and fills the remote write pipeline.
            case 27: {
                sync.SyncClient syncClient3 = (sync.SyncClient) this.first;
                List list = (List) this.second;
                async.CompletionSource taskCompletionSource3 = (async.CompletionSource) this.third;
                sync.SyncEngine syncEngine2 = syncClient3.syncEngine;
                syncEngine2.assertCallback("writeMutations");
                local.LocalStore localStore = syncEngine2.localStore;
                localStore.getClass();
                time.Timestamp localWriteTime2 = new time.Timestamp(new Date());
                // The keys are a set, so several mutations on one document add its key once.
                HashSet keys = new HashSet();

                for (mutation.Mutation item : (List<mutation.Mutation>) list) {
                    keys.add(item.key);
                }

                MediaQueryTask writeTask = new MediaQueryTask(localStore, keys, list, localWriteTime2);

                local.WriteResult writeResult = (local.WriteResult) localStore.persistence.runQuery("Locally write mutations", writeTask);

                int batchId = writeResult.batchId;
                HashMap hashMap4 = syncEngine2.pendingWriteCallbacks;
                Map map3 = (Map) hashMap4.get(syncEngine2.currentUser);
                // The per-user map of pending callbacks is created on the first write for that
                // user.
                if (map3 == null) {
                    map3 = new HashMap();
                    hashMap4.put(syncEngine2.currentUser, map3);
                }
                // The completion source is stored under its batch id rather than completed here.
                map3.put(batchId, taskCompletionSource3);
                syncEngine2.emitChanges(writeResult.changes, null);
                syncEngine2.remoteStore.fillWritePipeline();
                return;
            }
            // Assigns the next target id to the holder and registers listen target data for the
            // query target.
            case 28: {
                local.LocalStore this_assignTargetId = (local.LocalStore) this.first;
                state.TargetHolder holder = (state.TargetHolder) this.second;
                sync.QueryTarget target = (sync.QueryTarget) this.third;

                core.IdGenerator targeIdGenerator = this_assignTargetId.idGenerator;
                // Ids advance by two. A generator at 4 hands out 4 and moves to 6, so every id it
                // gives keeps the parity of its starting value.
                int targetId = targeIdGenerator.nextId;
                targeIdGenerator.nextId = targetId + 2;
                holder.targetId = targetId;
                // The target data records the target store's highest sequence number at the time
                // of assignment.
                TargetData targetData = new TargetData(target, targetId, this_assignTargetId.persistence.targetStore().highestSequenceNumber(), local.TargetPurpose.LISTEN);
                holder.targetData = targetData;
                this_assignTargetId.targets.add(targetData);
                return;
            }
            // Handles every id without its own case, such as 13. It calls the Callable to get a
            // pending task, then forwards that task's completion to the source through a listener
            // on the given executor.
            default: {
                Callable callable = (Callable) this.first;
                Executor executor2 = (Executor) this.second;
                async.CompletionSource taskCompletionSource = (async.CompletionSource) this.third;

                try {
                    async.PendingTask task = (async.PendingTask) callable.call();
                    task.addListener(executor2, new relay.CompletionForwarder(taskCompletionSource));
                    return;
                } catch (Exception e12) {
                    taskCompletionSource.setException(e12);
                    return;
                } catch (Throwable th) {
                    taskCompletionSource.setException(new IllegalStateException("Unhandled throwable in callTask.", th));
                    return;
                }
            }
        }
    }
}
