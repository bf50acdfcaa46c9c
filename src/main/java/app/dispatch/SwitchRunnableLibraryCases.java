/*
 * Runs one of many unrelated library tasks chosen by caseIndex. Each task casts the receiver and
 * the three argument fields to the types it expects and then does its work. The creator picks the
 * index and must pass the objects in the order that case reads them. Nothing is checked before
 * run() casts them. The cases cover media session controller handling, work rescheduling,
 * transport event scheduling, Firestore aggregate and named queries, and Firebase app setup for a
 * Flutter plugin. Any index without its own case, including 14 through 18, runs the default
 * aggregate-query branch.
 */
package app.dispatch;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import androidx.work.impl.WorkDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.protobuf.MessageBuilder;
import io.flutter.plugins.firebase.core.FlutterFirebasePlugin;
import b6.ChildrenCallback;
import b6.PlaybackUtils;
import b6.WorkerTask;
import ba.ViewUtils;
import app.session.adapter.NamedLookupTask;
import app.session.adapter.ScheduleCallback;
import firebase.messaging.dispatch.FirebaseTaskRunnable;
import firebase.messaging.dispatch.TaskQueue;
import ef.MethodDescriptor;
import ef.MethodType;
import h8.Task;
import h8.TaskSource;
import app.mediasession.BinderWrapper;
import app.mediasession.BundleUtils;
import app.mediasession.ChildItem;
import app.mediasession.ChildList;
import app.mediasession.ChildrenNotifier;
import app.mediasession.ConnectedController;
import app.mediasession.ConnectionInfo;
import app.mediasession.ConnectionRequest;
import app.mediasession.ControllerHandle;
import app.mediasession.ControllerInfo;
import app.mediasession.ControllerKey;
import app.mediasession.ErrorHandler;
import app.mediasession.ErrorResult;
import app.mediasession.IControllerCallback;
import app.mediasession.LegacyController;
import app.mediasession.MediaSessionHelper;
import app.mediasession.MediaSessionStub;
import app.mediasession.PendingRequest;
import app.mediasession.PlayerSession;
import app.mediasession.RemoteControllerKey;
import app.mediasession.RequestKey;
import app.mediasession.ResultForwarder;
import app.mediasession.ResultMapper;
import app.mediasession.ResultTransform;
import app.mediasession.ScheduleTask;
import app.mediasession.SessionController;
import app.mediasession.SessionEvent;
import app.mediasession.SessionInfo;
import app.mediasession.SessionManager;
import app.mediasession.SessionRecord;
import app.mediasession.SessionRegistry;
import app.mediasession.SessionResult;
import app.mediasession.SessionState;
import app.mediasession.SessionTask;
import app.actionmode.ErrorCallback;
import l9.ImmutableLists;
import l9.ResultHelper;
import la.AggregateField;
import la.AggregateQuery;
import la.AggregateQuerySnapshot;
import la.AverageAggregation;
import la.CountAggregation;
import la.FieldPathUtil;
import la.FirestoreErrorCode;
import la.FirestoreException;
import la.NamedQuery;
import la.QueryResultData;
import la.SumAggregation;
import lf.ProtoUtils;
import n6.BackendDecorator;
import oa.AggregationState;
import oa.CompletionListener;
import oa.FailureListener;
import oa.QueryAggregationHandler;
import oa.QueryTarget;
import oe.FirebaseAppInitializer;
import oe.InitOptions;
import oe.InitResult;
import p6.EventInternal;
import p6.TransportContext;
import p9.ChainedFuture;
import p9.ImmediateResultFuture;
import p9.NoOpCallback;
import p9.ResultFuture;
import p9.SuccessListener;
import pb.Aggregation;
import pb.AverageProto;
import pb.CountProto;
import pb.FieldReference;
import pb.FirestoreSupport;
import pb.RunAggregationQuery;
import pb.RunAggregationRequest;
import pb.RunAggregationResponse;
import pb.StructuredQuery;
import pb.StructuredQueryBody;
import pb.SumProto;
import q6.TransportBackend;
import qe.AggregateQueryField;
import qe.AggregateSource;
import qe.AggregateType;
import qe.AggregateValue;
import qe.FirestoreHost;
import qe.FirestorePlugin;
import qe.QueryOptions;
import qe.ResultCallback;
import r9.FirebaseAppHelper;
import r9.FirebaseOptionsData;
import rf.TaskUtils;
import s1.DescriptorBuilder;
import s1.PlaybackState;
import s5.WorkContext;
import sync.Waiter;
import t5.WorkListener;
import t5.WorkScheduler;
import t6.EventScheduler;
import u6.QueryContinuation;
import ua.Channel;
import ua.RequestBuilder;
import ua.RpcCallback;
import ua.RpcClient;
import ua.StreamingSettings;
import v1.FutureUtils;
import v1.LogUtil;
import v1.ResultAcceptor;
import v6.EventStore;
import w6.Guard;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;

// The library cases of SwitchRunnable (media3 session, WorkManager, datatransport, Firestore,
// FlutterFire). The build leaves this file out.
public final class SwitchRunnableLibraryCases implements Runnable {
    /**
     * Selects the branch in run(). The objects must match that branch, or its casts throw
     * ClassCastException when run() starts.
     */
    public final int caseIndex;
    /**
     * The object the chosen case acts on, such as a queue, a session manager, a scheduler or a
     * query. Its type depends only on caseIndex.
     */
    public final Object receiver;
    /**
     * The three argument slots also change meaning and type with caseIndex. Every case casts all
     * three, even where one is only used for a null check or not at all.
     */
    public final Object argument1;
    public final Object argument2;
    public final Object argument3;

    /**
     * The case index comes last in the parameter list even though run() reads it first. The other
     * four values are stored as given.
     */
    public SwitchRunnableLibraryCases(Object receiver, Object argument1, Object argument2, Object argument3, int caseIndex) {
        this.caseIndex = caseIndex;
        this.receiver = receiver;
        this.argument1 = argument1;
        this.argument2 = argument2;
        this.argument3 = argument3;
    }

    /**
     * One instance holds everything a single deferred call needs, so it can be handed to any
     * executor or thread as a plain Runnable.
     */
    @Override
    public final void run() {
        // Every case ends in its own return or throw, so no case falls through into the next one.
        switch (this.caseIndex) {
            case 0: {
                PendingTask task = (PendingTask)this.receiver;
                TaskHandler handler = (TaskHandler)this.argument1;
                TaskResult result = (TaskResult)this.argument2;
                TaskError error = (TaskError)this.argument3;
                // The handler gets the task's item rather than the task itself, together with the
                // result and error objects the creator supplied.
                handler.handleTask(task.item, result, error);
                return;
            }
            case 1: {
                TaskQueue this$0 = (TaskQueue)this.receiver;
                AtomicBoolean taskFinished = (AtomicBoolean)this.argument1;
                SessionEvent sessionEvent = (SessionEvent)this.argument2;
                AtomicBoolean taskCancelled = (AtomicBoolean)this.argument3;
                // The finished flag is read and the event processed under the queue's lock. The
                // event is handled only if the task had not finished by then; otherwise
                // taskCancelled records that it was skipped.
                synchronized (this$0.lock) {
                    if (!taskFinished.get()) {
                        this$0.processEvent(sessionEvent);
                    } else {
                        taskCancelled.set(true);
                    }
                }
                return;
            }
            case 2: {
                SessionManager this$02 = (SessionManager)this.receiver;
                ControllerInfo controller = (ControllerInfo)this.argument1;
                ErrorCallback errorCallback = (ErrorCallback)this.argument2;
                // The value read here is not used again in this case.
                int n = SessionManager.DEFAULT_MODE;
                // A controller without permission for command 50004 gets a null completion and
                // nothing else happens.
                if (!this$02.registry.isCommandAllowed(50004, controller)) {
                    errorCallback.complete(null);
                    return;
                }
                SessionController controller2 = this$02.session;
                controller2.prepareController(controller);
                // getClass() only forces a null check, so a null callback handler throws
                // NullPointerException before any future is made.
                controller2.callbackHandler.getClass();
                // This future is already completed with code -6, so its listeners run as soon as
                // they are added, through their executors.
                ImmediateResultFuture returnResultFuture = PlaybackUtils.immediateFuture(SessionResult.withCode(-6));
                // The second argument of addListener is the executor. SessionTask therefore runs
                // through an ErrorHandler built for this controller, with index 4.
                returnResultFuture.addListener(new SessionTask(controller2, returnResultFuture, controller, 1), new ErrorHandler(controller2, 4));
                // ResultMapper turns the -6 session result into the value the error callback
                // expects. The mapped value comes back as a second, chained future.
                ChainedFuture sessionResultFuture = FutureUtils.transform(returnResultFuture, new ResultMapper(this$02, 1));
                // ResultForwarder hands the mapped value, or its failure, to errorCallback, with
                // NoOpCallback.INSTANCE as the executor.
                sessionResultFuture.addListener(new ResultForwarder(sessionResultFuture, errorCallback, 1), NoOpCallback.INSTANCE);
                return;
            }
            case 3: {
                SessionManager this$02 = (SessionManager)this.receiver;
                ControllerInfo caller = (ControllerInfo)this.argument1;
                Bundle bundle = (Bundle)this.argument2;
                String channelName = (String)this.argument3;
                int n = SessionManager.DEFAULT_MODE;
                // When command 50001 is not allowed the request is dropped silently. Otherwise the
                // bundle is sanitized against the session's media context before it is sent.
                if (this$02.registry.isCommandAllowed(50001, caller)) {
                    SessionController controller = this$02.session;
                    // The caller's bundle goes through BundleUtils.sanitize with the session's
                    // media context, and only the returned bundle is sent on the named channel.
                    Bundle sanitizedData = BundleUtils.sanitize(controller.mediaContext, bundle);
                    controller.sendCustomCommand(caller, channelName, sanitizedData);
                    return;
                }
                return;
            }
            case 4: {
                SessionController controller = (SessionController)this.receiver;
                ResultFuture future = (ResultFuture)this.argument1;
                ControllerInfo controllerInfo = (ControllerInfo)this.argument2;
                String parentId = (String)this.argument3;
                int i = SessionController.DEFAULT_MODE;
                // getClass() is only a null check on the controller.
                controller.getClass();
                // getFutureResult reads the outcome of the subscribe future. A null result is
                // treated below like a failed one.
                SessionResult result = (SessionResult)SessionController.getFutureResult(future);
                // Only a missing result or a nonzero code undoes the subscription.
                if (result != null && result.resultCode == 0) {
                    return;
                }
                ControllerKey controllerKey = controllerInfo.controllerKey;
                // getClass() throws NullPointerException when the key is null, before either map
                // is changed.
                controllerKey.getClass();
                // Both directions of the subscription are removed together, parent to controller
                // and controller to parent, so the two maps stay in step.
                controller.subscribedControllers.remove(parentId, controllerInfo);
                controller.subscribedParentIds.remove(controllerKey, parentId);
                return;
            }
            case 5: {
                MediaSessionHelper mediaSessionHelper = (MediaSessionHelper)this.receiver;
                Future future = (ResultFuture)this.argument1;
                PendingRequest pendingRequest = (PendingRequest)this.argument2;
                RequestKey requestKey = (RequestKey)this.argument3;
                // getClass() is only a null check on the helper before the future is read.
                mediaSessionHelper.getClass();
                try {
                    // A zero timeout never blocks: a future that has not finished yet throws
                    // TimeoutException here. That lands in the catch below and releases the
                    // request key, so this case only does its work once the future has completed.
                    ConnectedController connectedController = (ConnectedController)future.get(0L, TimeUnit.MILLISECONDS);
                    // The controller is looked up again by request key. That lookup only decides
                    // the active flag; the request is still added to the controller from the
                    // future.
                    ConnectedController request = mediaSessionHelper.getController(requestKey);
                    // The request is marked active only if a controller exists for the key, its
                    // timeline is not empty and its playback state is not 1.
                    boolean hasCurrentCall = request != null && !request.getTimeline().isEmpty() && request.getPlaybackState() != 1;
                    pendingRequest.setActive(hasCurrentCall);
                    // The pending request joins the controller that the completed future produced,
                    // after its active flag is set.
                    connectedController.addRequest(pendingRequest);
                    return;
                }
                catch (CancellationException | ExecutionException | InterruptedException | TimeoutException ex2) {
                    // If the future failed, was cancelled or had not finished, the request key is
                    // released from the helper's controllers and the pending request is never
                    // added.
                    mediaSessionHelper.controllers.release(requestKey);
                    return;
                }
            }
            case 6: {
                MediaSessionHelper sessionManager = (MediaSessionHelper)this.receiver;
                ConnectedController session = (ConnectedController)this.argument1;
                String oldKey = (String)this.argument2;
                Bundle metadata = (Bundle)this.argument3;
                sessionManager.getClass();
                // checkThread is called before each read of the session state in this case, and
                // again before every later read.
                session.checkThread();
                SessionState stateHolder = session.impl;
                // A disconnected session searches ChildList.EMPTY. The search below then finds
                // nothing and the case returns without sending.
                Iterator iterator = (stateHolder.isConnected() ? stateHolder.getAvailableCommands() : ChildList.EMPTY).commands.elementIterator();
                ChildItem childItem;
                // Finds the first available command with code 0 whose custom action equals oldKey.
                // continue jumps to the while condition, which takes the next item. For example,
                // with commands (code 1) and (code 0, "like") and oldKey "like", the loop stops on
                // the second item. With oldKey "skip", the iterator runs out and childItem is
                // null.
                do {
                    if (iterator.hasNext()) continue;
                    childItem = null;
                    break;
                } while ((childItem = (ChildItem)iterator.next()).commandCode != 0 || !childItem.customAction.equals(oldKey));
                if (childItem == null) {
                    return;
                }
                session.checkThread();
                // A session that disconnected since the search yields ChildList.EMPTY here, so
                // contains fails and nothing is sent.
                ChildList queueResult = stateHolder.isConnected() ? stateHolder.getAvailableCommands() : ChildList.EMPTY;
                queueResult.getClass();
                // The command must still be in the current available commands before the custom
                // action is sent.
                if (!queueResult.commands.contains(childItem)) {
                    return;
                }
                // The matched item is only used as proof that the action is allowed. The command
                // actually sent is a new ChildItem built from oldKey and the metadata bundle, with
                // empty extras.
                ChildItem newChildItem = new ChildItem(oldKey, metadata);
                Bundle extras = Bundle.EMPTY;
                session.checkThread();
                // When the session is not connected, the callback receives an ErrorResult(-100)
                // future instead of a sent command.
                PlaybackUtils.addCallback(stateHolder.isConnected() ? stateHolder.sendCustomCommand(newChildItem, extras) : PlaybackUtils.immediateFuture(new ErrorResult(-100)), new ChildrenCallback(sessionManager, oldKey, 0), NoOpCallback.INSTANCE);
                return;
            }
            case 7: {
                // The registry lookup runs on whatever thread executes this runnable. Its result
                // goes back to the waiting thread through the shared reference.
                SessionRegistry sessionRegistry = (SessionRegistry)this.receiver;
                AtomicReference atomicReference = (AtomicReference)this.argument1;
                ControllerInfo jobRequest = (ControllerInfo)this.argument2;
                Waiter waiter = (Waiter)this.argument3;
                // The value is stored before the waiter opens, so a thread released by the waiter
                // reads the result of the lookup.
                atomicReference.set(sessionRegistry.store.lookup(jobRequest));
                waiter.open();
                return;
            }
            case 8: {
                MediaSessionStub this$03 = (MediaSessionStub)this.receiver;
                ControllerInfo caller2 = (ControllerInfo)this.argument1;
                ConnectionRequest request2 = (ConnectionRequest)this.argument2;
                IControllerCallback callback = (IControllerCallback)this.argument3;
                // The stub's connected-controller queue records each controller with its binder
                // and command sets, and later gives out its handle.
                TaskQueue cb = this$03.connectedControllers;
                // isAccepted becomes true only after onConnected returns without a
                // RemoteException. It decides whether onDisconnected(0) is sent at the end.
                boolean isAccepted = false;
                try {
                    // Leaving this block without accepting the controller disconnects it below.
                    connect: {
                        // The caller leaves the pending set first, whether or not it ends up
                        // connected.
                        this$03.pendingControllers.remove(caller2);
                        // A request that is already released leaves the block at once, so the
                        // caller ends up disconnected.
                        boolean isTrusted = request2.isReleased();
                        if (isTrusted) {
                            break connect;
                        }
                        RemoteControllerKey controllerKey = (RemoteControllerKey)caller2.controllerKey;
                        // If this check throws, the catch below disconnects the caller and
                        // rethrows.
                        PlaybackUtils.checkNotNull(controllerKey);
                        IBinder binder = controllerKey.binderInterface.asBinder();
                        // onConnect supplies the command sets and the optional activity, layout
                        // and extras overrides used for the rest of the handshake.
                        ConnectionInfo info = request2.onConnect(caller2);
                        // A repeated connection request is only logged. The controller is still
                        // added again with the new commands.
                        if (cb.isConnected(caller2)) {
                            LogUtil.warn("MediaSessionStub", "Controller " + caller2 + " has sent connection request multiple times");
                        }
                        // The controller is registered under its binder with the command sets from
                        // onConnect.
                        cb.addController(binder, caller2, info.commands, info.playerCommands);
                        // The handle is read back right after adding. A null handle means the
                        // queue kept no entry for this caller, and the connection is refused.
                        ControllerHandle controllerHandle = cb.getControllerHandle(caller2);
                        if (controllerHandle == null) {
                            LogUtil.warn("MediaSessionStub", "Ignoring connection request from unknown controller info");
                            break connect;
                        }
                        SessionRecord baseSession = request2.playerWrapper;
                        // The player session is built from the current state of the request's
                        // player wrapper, taken at the moment of connection.
                        PlayerSession sessionImpl = this$03.createPlayerSession(baseSession.getState());
                        // Values from ConnectionInfo override the request's defaults only when
                        // they are non-null. The same applies to the custom layout and the session
                        // extras.
                        PendingIntent pendingIntent = info.activity != null ? info.activity : request2.sessionActivity;
                        ImmutableLists children = info.customLayout != null ? info.customLayout : request2.customLayout;
                        ChildList playlist = info.commands;
                        PlaybackState playbackState = info.playerCommands;
                        PlaybackState bufferedPosition = baseSession.getAvailableCommands();
                        Bundle extras = request2.sessionToken.impl.getExtras();
                        Bundle sessionExtras = info.extras != null ? info.extras : request2.sessionExtras;
                        // SessionInfo gathers the values above together with this stub and the
                        // player session. The leading 1004001300 and 4 are passed as they stand.
                        SessionInfo sessionInfo = new SessionInfo(1004001300, 4, this$03, pendingIntent, children, playlist, playbackState, bufferedPosition, extras, sessionExtras, sessionImpl);
                        // Released is checked a second time after the session info is built. A
                        // release that happens in between still ends in a disconnect rather than
                        // onConnected.
                        boolean bl = request2.isReleased();
                        if (bl) {
                            break connect;
                        }
                        try {
                            // The version passed to onConnected comes from the controller handle,
                            // while a non-legacy bundle is built for caller2.interfaceVersion.
                            int controllerInterfaceVersion = controllerHandle.getInterfaceVersion();
                            Bundle bundle;
                            // Legacy controllers receive the session info wrapped in a binder
                            // under BINDER_KEY. All others receive a bundle built for the caller's
                            // interface version.
                            if (callback instanceof LegacyController) {
                                bundle = new Bundle();
                                BinderWrapper binderWrapper = new BinderWrapper(sessionInfo);
                                bundle.putBinder(SessionInfo.BINDER_KEY, binderWrapper);
                            } else {
                                bundle = sessionInfo.toBundle(caller2.interfaceVersion);
                            }
                            callback.onConnected(controllerInterfaceVersion, bundle);
                            isAccepted = true;
                        }
                        catch (RemoteException remoteException) {}
                        if (isAccepted) {
                            // When ignoreSystemController is set, onPostConnect is skipped for
                            // system controllers only.
                            if (!request2.ignoreSystemController || !ConnectionRequest.isSystemController(caller2)) {
                                request2.sessionCallback.onPostConnect(request2.sessionHandle, caller2);
                            }
                        }
                    }
                }
                catch (RuntimeException | Error e) {
                    // On any runtime exception or Error, a controller that was not yet accepted is
                    // told it is disconnected, and then the throwable is rethrown unchanged.
                    if (!isAccepted) {
                        try {
                            callback.onDisconnected(0);
                        }
                        catch (RemoteException remoteException) {}
                    }
                    throw e;
                }
                // A normal exit without acceptance sends onDisconnected(0). That covers a release,
                // an unknown handle and a RemoteException from onConnected. A RemoteException from
                // this call is ignored.
                if (!isAccepted) {
                    try {
                        callback.onDisconnected(0);
                    }
                    catch (RemoteException remoteException) {}
                }
                return;
            }
            case 9: {
                ConnectionRequest session = (ConnectionRequest)this.receiver;
                SuccessListener listener = (SuccessListener)this.argument1;
                ResultAcceptor consumer = (ResultAcceptor)this.argument2;
                ResultFuture future2 = (ResultFuture)this.argument3;
                // The value read here is not used again in this case.
                int n2 = MediaSessionStub.DEFAULT_MODE;
                // A released session completes the listener with null without running the
                // consumer.
                if (session.isReleased()) {
                    listener.set(null);
                    return;
                }
                // A throwable from accept becomes the listener's exception, so run() itself
                // returns normally.
                try {
                    consumer.accept(future2);
                    // The listener completes only after accept returns, so completion means the
                    // consumer's work has finished.
                    listener.set(null);
                }
                catch (Throwable e2) {
                    listener.setException(e2);
                }
                return;
            }
            case 10: {
                ConnectionRequest notifierManager = (ConnectionRequest)this.receiver;
                ChildrenNotifier notifier = (ChildrenNotifier)this.argument1;
                ControllerInfo controllerInfo = (ControllerInfo)this.argument2;
                List list = (List)this.argument3;
                int n3 = MediaSessionStub.DEFAULT_MODE;
                boolean b4 = notifierManager.isReleased();
                // Children are pushed only while the session is not released.
                if (!b4) {
                    // The notifier receives the request's player wrapper, the controller and the
                    // list exactly as they were passed in.
                    notifier.notifyChildren(notifierManager.playerWrapper, controllerInfo, list);
                }
                return;
            }
            case 11: {
                List list = (List)this.receiver;
                WorkerTask workerTask = (WorkerTask)this.argument1;
                WorkContext workerWrapper = (WorkContext)this.argument2;
                WorkDatabase workerStates = (WorkDatabase)this.argument3;
                String tag = WorkScheduler.TAG;
                // Every listener is told the work spec was cancelled before the same list is
                // scheduled again.
                for (WorkListener workTask : (List<WorkListener>)list) {
                    // Each listener receives the workSpecId carried by the WorkerTask.
                    workTask.onCancelled(workerTask.workSpecId);
                }
                WorkScheduler.schedule(workerWrapper, workerStates, list);
                return;
            }
            case 12: {
                EventScheduler scheduler = (EventScheduler)this.receiver;
                TransportContext transportContext = (TransportContext)this.argument1;
                ScheduleCallback callback = (ScheduleCallback)this.argument2;
                EventInternal event = (EventInternal)this.argument3;
                Logger staticLogger = EventScheduler.LOGGER;
                // getClass() is only a null check on the scheduler.
                scheduler.getClass();
                Logger logger = EventScheduler.LOGGER;
                try {
                    // The backend is found in the scheduler's registry by the transport context's
                    // backend name.
                    TransportBackend backend = scheduler.backendRegistry.get(transportContext.backendName);
                    // An unregistered backend only causes a warning, and the event is not stored.
                    if (backend == null) {
                        String message = String.format("Transport backend '%s' is not registered", transportContext.backendName);
                        logger.warning(message);
                        new IllegalArgumentException(message);
                    } else {
                        // The backend decorates the event first, and only the decorated event goes
                        // into the critical section.
                        EventInternal decorated = ((BackendDecorator)backend).decorate(event);
                        Guard guard = scheduler.guard;
                        // ScheduleTask, with index 7, carries the scheduler, context and decorated
                        // event. The event store's guard then runs it inside its critical section.
                        ScheduleTask scheduleTask = new ScheduleTask(scheduler, transportContext, decorated, 7);
                        ((EventStore)guard).runCriticalSection(scheduleTask);
                    }
                    callback.getClass();
                }
                catch (Exception e) {
                    // Any exception from the lookup, the decoration or the critical section is
                    // logged with its message and not rethrown, so the caller sees no failure.
                    logger.warning("Error scheduling event " + e.getMessage());
                    callback.getClass();
                }
                return;
            }
            case 13: {
                QueryAggregationHandler aggregationHandler = (QueryAggregationHandler)this.receiver;
                AggregationState aggregation = (AggregationState)this.argument1;
                List aggregateFields = (List)this.argument2;
                TaskSource taskSource = (TaskSource)this.argument3;
                // streamingSettings provides both the network switch checked next and the channel
                // used to build and send the request.
                StreamingSettings streamingSettings = aggregationHandler.client.streamingSettings;
                // With no network allowed, the caller's task fails with UNAVAILABLE through the
                // same listeners the success path uses, and no RPC is made.
                if (!streamingSettings.canUseNetwork) {
                    Task task2 = TaskUtils.forException(new FirestoreException("Failed to get result from server.", FirestoreErrorCode.UNAVAILABLE));
                    task2.addOnSuccessListener(new CompletionListener(0, taskSource));
                    task2.addOnFailureListener(new FailureListener(0, taskSource));
                    return;
                }
                Channel rpcClientManager = streamingSettings.channel;
                RequestBuilder queryParam = rpcClientManager.serializer;
                QueryTarget target;
                // The target is built once per AggregationState and memoized under its own lock.
                // Concurrent callers therefore share one target instead of each building their
                // own.
                synchronized (aggregation) {
                    if (aggregation.memoizedTarget == null) {
                        aggregation.memoizedTarget = aggregation.toTarget(aggregation.definition);
                    }
                    target = aggregation.memoizedTarget;
                }
                // The channel's serializer turns the memoized target into a query proto. That
                // proto supplies both the structured query and the parent path used later.
                StructuredQuery func = queryParam.encodeQueryTarget(target);
                // Maps each wire alias, such as aggregate_1, back to the caller's alias. The
                // response transform reads it to rename the results.
                Map<String, String> aliasToAlias = new HashMap<>();
                rpcClientManager.serializer.getClass();
                // Each builder setter here is preceded by copyOnWrite, which gives the builder its
                // own message instance before it is changed.
                MessageBuilder structuredQueryBuilder = RunAggregationRequest.newBuilder();
                StructuredQueryBody structuredQueryBody = func.getStructuredQuery();
                structuredQueryBuilder.copyOnWrite();
                RunAggregationRequest.setStructuredQuery((RunAggregationRequest) structuredQueryBuilder.instance, structuredQueryBody);
                List<Aggregation> aggregations = new ArrayList<>();
                HashSet<String> aliases = new HashSet<>();
                int aggregateFieldId = 1;
                // Fields whose alias was already seen are skipped, so the first field with a given
                // alias wins. Each distinct alias gets a wire alias "aggregate_N", with N counting
                // from 1. For example, aliases count, total, count give aggregate_1→count and
                // aggregate_2→total, and the third field is dropped. aliasToAlias maps the names
                // back when the response is read.
                for (AggregateField field : (List<AggregateField>) aggregateFields) {
                    if (aliases.contains(field.alias)) continue;
                    String alias = field.alias;
                    aliases.add(alias);
                    int aliasFieldId = aggregateFieldId++;
                    String aliasFieldName = "aggregate_" + aliasFieldId;
                    aliasToAlias.put(aliasFieldName, alias);
                    MessageBuilder aggregationBuilder = Aggregation.newBuilder();
                    // The field reference is built for every field but is read only by sum and
                    // average. Count uses the default CountProto.
                    MessageBuilder fieldReferenceBuilder = FieldReference.newBuilder();
                    String fieldPath = field.getFieldPath();
                    fieldReferenceBuilder.copyOnWrite();
                    FieldReference.setFieldPath((FieldReference) fieldReferenceBuilder.instance, fieldPath);
                    FieldReference fieldReference = (FieldReference) fieldReferenceBuilder.build();
                    if (field instanceof CountAggregation) {
                        CountProto countProto = CountProto.getDefaultInstance();
                        aggregationBuilder.copyOnWrite();
                        Aggregation.setCount((Aggregation) aggregationBuilder.instance, countProto);
                    } else if (field instanceof SumAggregation) {
                        MessageBuilder sumProtoBuilder = SumProto.newBuilder();
                        sumProtoBuilder.copyOnWrite();
                        SumProto.setField((SumProto) sumProtoBuilder.instance, fieldReference);
                        SumProto sumProto = (SumProto) sumProtoBuilder.build();
                        aggregationBuilder.copyOnWrite();
                        Aggregation.setSum((Aggregation) aggregationBuilder.instance, sumProto);
                    } else if (field instanceof AverageAggregation) {
                        MessageBuilder averageProtoBuilder = AverageProto.newBuilder();
                        averageProtoBuilder.copyOnWrite();
                        AverageProto.setField((AverageProto) averageProtoBuilder.instance, fieldReference);
                        AverageProto averageProto = (AverageProto) averageProtoBuilder.build();
                        aggregationBuilder.copyOnWrite();
                        Aggregation.setAverage((Aggregation) aggregationBuilder.instance, averageProto);
                    } else {
                        // This exception escapes run(), and taskSource is never completed for the
                        // request.
                        throw new RuntimeException("Unsupported aggregation");
                    }
                    aggregationBuilder.copyOnWrite();
                    Aggregation.setAlias((Aggregation) aggregationBuilder.instance, aliasFieldName);
                    Aggregation aggregation1 = (Aggregation) aggregationBuilder.build();
                    aggregations.add(aggregation1);
                }
                // All aggregations are added in one call after the loop, in the order in which
                // their aliases were first seen.
                structuredQueryBuilder.copyOnWrite();
                RunAggregationRequest.addAllAggregations((RunAggregationRequest) structuredQueryBuilder.instance, aggregations);
                RunAggregationRequest structuredAggregationQuery = (RunAggregationRequest) structuredQueryBuilder.build();
                // The outer request pairs the query's parent path with the structured aggregation
                // query built above.
                MessageBuilder runAggregationQueryBuilder = RunAggregationQuery.newBuilder();
                String parent = func.getParent();
                runAggregationQueryBuilder.copyOnWrite();
                RunAggregationQuery.setParent((RunAggregationQuery) runAggregationQueryBuilder.instance, parent);
                runAggregationQueryBuilder.copyOnWrite();
                RunAggregationQuery.setStructuredAggregationQuery((RunAggregationQuery) runAggregationQueryBuilder.instance, structuredAggregationQuery);
                RpcClient rpcClient = rpcClientManager.rpcClient;
                MethodDescriptor getAggregationQueryMethod = FirestoreSupport.runAggregationQueryMethod;
                // The method descriptor is created once and shared through a static field. A
                // second check under the class lock stops two threads from each building one.
                if (getAggregationQueryMethod == null) {
                    synchronized (FirestoreSupport.class) {
                        getAggregationQueryMethod = FirestoreSupport.runAggregationQueryMethod;
                        if (getAggregationQueryMethod == null) {
                            DescriptorBuilder methodDescriptorBuilder = MethodDescriptor.newBuilder();
                            methodDescriptorBuilder.type = MethodType.SERVER_STREAMING;
                            // The full method name joins the service name and the method name, and
                            // the call is declared server-streaming.
                            methodDescriptorBuilder.fullMethodName = MethodDescriptor.generateFullMethodName("google.firestore.v1.Firestore", "RunAggregationQuery");
                            methodDescriptorBuilder.sampledToLocalTracing = true;
                            methodDescriptorBuilder.requestMarshaller = ProtoUtils.marshaller(RunAggregationQuery.getDefaultInstance());
                            methodDescriptorBuilder.responseMarshaller = ProtoUtils.marshaller(RunAggregationResponse.getDefaultInstance());
                            getAggregationQueryMethod = methodDescriptorBuilder.build();
                            FirestoreSupport.runAggregationQueryMethod = getAggregationQueryMethod;
                        }
                    }
                }
                RunAggregationQuery runAggregationQueryRequest = (RunAggregationQuery) runAggregationQueryBuilder.build();
                rpcClient.getClass();
                // RpcCallback receives rpcTaskSource to complete, and the continuation below waits
                // on its task.
                TaskSource rpcTaskSource = new TaskSource();
                // The client call is created asynchronously. When that finishes, RpcCallback runs
                // on the async queue's executor with the built request.
                rpcClient.callProvider.createClientCall(getAggregationQueryMethod).addOnCompleteListener(rpcClient.asyncQueue.executor, new RpcCallback(rpcClient, rpcTaskSource, runAggregationQueryRequest, 2));
                // The response is mapped on the worker queue using aliasToAlias, so results come
                // back keyed by the caller's aliases.
                ResultTransform methodHandlerParams = new ResultTransform(rpcClientManager, 15, aliasToAlias);
                // The transform runs on the worker queue once the RPC task finishes. The index-0
                // listeners then pass its success or failure to the caller's taskSource.
                Task taskFuture = rpcTaskSource.task.continueWith(rpcClientManager.workerQueue.executor, methodHandlerParams);
                taskFuture.addOnSuccessListener(new CompletionListener(0, taskSource));
                taskFuture.addOnFailureListener(new FailureListener(0, taskSource));
                return;
            }
            case 19: {
                FirebaseAppInitializer initializer = (FirebaseAppInitializer) this.receiver;
                InitOptions options = (InitOptions) this.argument1;
                String appName = (String) this.argument2;
                TaskSource taskSource = (TaskSource) this.argument3;
                HashMap hashMap = FirebaseAppInitializer.customAuthDomains;

                // getClass() is only a null check on the initializer.
                initializer.getClass();

                try {
                    String apiKey = options.apiKey;
                    ViewUtils.requireNotEmpty("ApiKey must be set.", apiKey);

                    String applicationId = options.appId;
                    ViewUtils.requireNotEmpty("ApplicationId must be set.", applicationId);

                    // Only these seven fields go into the app options. The auth domain is kept
                    // separately in customAuthDomains under the app name.
                    FirebaseOptionsData optionsData = new FirebaseOptionsData(
                            applicationId,
                            apiKey,
                            options.databaseUrl,
                            options.trackingId,
                            options.messagingSenderId,
                            options.storageBucket,
                            options.projectId
                    );

                    try {
                        // Looper.prepare throws when this thread already has a looper, and that
                        // exception is ignored. Running this again on the same thread therefore
                        // does no harm.
                        Looper.prepare();
                    } catch (Exception e) {
                    }

                    // The auth domain is recorded under the app name before the app is
                    // initialized.
                    if (options.authDomain != null) {
                        FirebaseAppInitializer.customAuthDomains.put(appName, options.authDomain);
                    }

                    // The app helper is built from the initializer's context, the options and
                    // appName, before the init task is scheduled.
                    FirebaseAppHelper appHelper = FirebaseAppHelper.initializeApp(initializer.context, optionsData, appName);
                    TaskSource initTaskSource = new TaskSource();

                    // FirebaseTaskRunnable, with index 7, runs on the plugin's cached thread pool
                    // and is given initTaskSource to complete.
                    FlutterFirebasePlugin.cachedThreadPool.execute(new FirebaseTaskRunnable(initializer, appHelper, initTaskSource, 7));
                    // The calling thread blocks until the init task on the cached pool finishes.
                    // Any failure, including a missing api key or app id, goes to taskSource.
                    InitResult initResult = (InitResult) TaskUtils.await(initTaskSource.task);
                    // taskSource gets the result only after the await returns, so the caller never
                    // sees success before initialization ends.
                    taskSource.setResult(initResult);
                } catch (Exception e) {
                    taskSource.setException(e);
                }

                return;
            }
            case 20: {
                FirestoreHost firestoreHost = (FirestoreHost) this.receiver;
                String queryName = (String) this.argument1;
                ResultCallback resultCallback = (ResultCallback) this.argument2;
                QueryOptions queryOptions = (QueryOptions) this.argument3;

                try {
                    // The Firestore instance is chosen for this host before the named query is
                    // looked up.
                    FirebaseFirestore firestore = FirestorePlugin.getFirestore(firestoreHost);
                    // Both awaits block the calling thread until Firestore answers.
                    NamedQuery namedQuery = (NamedQuery) TaskUtils.await(((Task) firestore.clientProvider.call(new NamedLookupTask(queryName, 0)))
                            .continueWithTask(new QueryContinuation(9, firestore)));

                    // A missing named query is reported to the callback as a NullPointerException,
                    // not thrown.
                    if (namedQuery == null) {
                        resultCallback.error(new NullPointerException(
                                "Named query has not been found. Please check it has been loaded properly via loadBundle()."));
                    } else {
                        // The query runs against the source chosen in the options. Its snapshot is
                        // then turned into a map using the options' server timestamp behavior.
                        QueryResultData queryResultData = (QueryResultData) TaskUtils.await(namedQuery.get(FirestoreSupport.toSource(queryOptions.source)));
                        resultCallback.success(FirestoreSupport.snapshotToMap(queryResultData, FirestoreSupport.toServerTimestampBehavior(queryOptions.serverTimestampBehavior)));
                    }
                } catch (Exception e) {
                    // Any exception, including a failure inside an awaited task, is passed to
                    // ResultHelper.handleException with the callback instead of escaping run().
                    ResultHelper.handleException(resultCallback, e);
                }

                return;
            }
            default: {
                AggregateQuery aggregateQuery = (AggregateQuery) this.receiver;
                AggregateSource source = (AggregateSource) this.argument1;
                List aggregateFields = (List) this.argument2;
                ResultCallback resultCallback = (ResultCallback) this.argument3;
                HashMap aggQueries = FirestorePlugin.aggregateQueries;

                try {
                    // Only the first AggregateSource value is accepted. Any other value fails
                    // through the callback.
                    if (source.ordinal() != 0) {
                        throw new IllegalArgumentException("Unknown AggregateSource value: " + source);
                    }
                    // The aggregate query runs once and blocks until the snapshot arrives. Every
                    // requested field is then read from that one snapshot.
                    AggregateQuerySnapshot querySnapshot = (AggregateQuerySnapshot) TaskUtils.await(aggregateQuery.get());
                    List<AggregateValue> results = new ArrayList<>();

                    for (AggregateQueryField field : (List<AggregateQueryField>) aggregateFields) {
                        // Count carries no field. Sum must be non-null, and a missing sum reaches
                        // the callback as an exception. Average may be null. Field types other
                        // than the three handled here are skipped and produce no entry.
                        int ordinal = field.type.ordinal();
                        if (ordinal == 0) {
                            AggregateType type = AggregateType.COUNT;
                            // The count is widened to a double, so every value sent back has the
                            // same Double type.
                            Double count = (double) querySnapshot.getCount();
                            AggregateValue value = new AggregateValue();
                            value.setType(type);
                            // Count entries carry a null field, while sum and average entries
                            // carry the caller's field path.
                            value.field = null;
                            value.value = count;
                            results.add(value);
                        } else if (ordinal == 1) {
                            AggregateType type = AggregateType.SUM;
                            String alias = field.fieldPath;
                            // The sum is looked up with a new SumAggregation built from the parsed
                            // field path and the alias "sum". For fieldPath "price", that reads
                            // the sum over price.
                            Object sum = querySnapshot.getSum(new SumAggregation(FieldPathUtil.parse(alias), "sum"));
                            Objects.requireNonNull(sum);
                            Double sumValue = ((Number) sum).doubleValue();
                            String alias2 = field.fieldPath;
                            AggregateValue value = new AggregateValue();
                            value.setType(type);
                            value.field = alias2;
                            value.value = sumValue;
                            results.add(value);
                        } else if (ordinal == 2) {
                            AggregateType type = AggregateType.AVERAGE;
                            String alias = field.fieldPath;
                            // The average is looked up with a new AverageAggregation on the parsed
                            // path and alias "average". A null average stays null instead of
                            // failing.
                            Number avg = (Number) querySnapshot.getAverage(new AverageAggregation(FieldPathUtil.parse(alias), "average"));
                            Double avgValue = avg != null ? Double.valueOf(avg.doubleValue()) : null;
                            String alias2 = field.fieldPath;
                            AggregateValue value = new AggregateValue();
                            value.setType(type);
                            value.field = alias2;
                            value.value = avgValue;
                            results.add(value);
                        }
                    }

                    // Results come back in the order of aggregateFields. A field requested twice
                    // gives two entries, and skipped types give none.
                    resultCallback.success(results);
                } catch (Exception e) {
                    ResultHelper.handleException(resultCallback, e);
                }

                return;
            }
        }
    }
}
