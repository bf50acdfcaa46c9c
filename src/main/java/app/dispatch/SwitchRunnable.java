package app.dispatch;

import android.app.PendingIntent;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import androidx.work.impl.WorkDatabase;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.protobuf.MessageBuilder;

import io.flutter.plugins.firebase.core.FlutterFirebasePlugin;

import b6.ChildrenCallback;
import b6.DownloadAction;
import b6.PlaybackUtils;
import b6.WorkerTask;
import ba.ViewUtils;
import app.session.adapter.NamedLookupTask;
import app.session.adapter.ScheduleCallback;
import app.player.OptionSelectorDialog;
import firebase.messaging.dispatch.FirebaseTaskRunnable;
import firebase.messaging.dispatch.TaskQueue;
import ef.MethodDescriptor;
import ef.MethodType;
import fd.ErrorDetail;
import fd.TrackInfo;
import app.misc.MetaCallback;
import h8.Task;
import h8.TaskSource;
import app.player.callbacks.PlayerCallback;
import app.player.callbacks.PlayerView;
import ig.StringUtils;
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
import lc.ErrorNotifier;
import lc.ResultNotifier;
import ld.SubtitleParser;
import ld.SubtitleSearchListener;
import ld.TimeRange;
import lf.ProtoUtils;
import mc.ViewController;
import mc.ViewControllerImpl;
import n6.BackendDecorator;
import oa.AggregationState;
import oa.CompletionListener;
import oa.FailureListener;
import oa.QueryAggregationHandler;
import oa.QueryTarget;
import app.bridge2.BridgeClient;
import app.bridge2.ErrorMessages;
import app.bridge2.JsonConfig;
import app.bridge2.MetaResponseListener;
import oe.FirebaseAppInitializer;
import oe.InitOptions;
import oe.InitResult;
import og.UrlUtils;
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
import q1.VPaidAdConfig;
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
import s1.PlayerHandle;
import s5.WorkContext;
import app.player3.BasePlayer;
import app.player3.DashPlayer;
import app.player3.HlsPlayer;
import app.player3.HlsPlayer2;
import app.player3.OfflineMetaLoader;
import app.player3.PlaybackError;
import app.player3.PlaybackRequest;
import app.player3.PlaybackSession;
import app.player3.PlayerDelegate;
import app.player3.StreamType;
import app.player3.VideoPlayerImpl;
import sync.Waiter;
import t5.MetaFetcher;
import t5.WorkListener;
import t5.WorkScheduler;
import t6.EventScheduler;
import tc.SecurityMonitor;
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
import app.ralronia.AppBootstrap;
import w6.Guard;
import wc.SubtitleTrack;
import app.support.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Runnable carries many small jobs: caseIndex picks the body, and receiver plus up to three
 * arguments supply its inputs. Each case casts these to the types it expects, so a wrong pairing
 * of index and arguments fails with ClassCastException when run. Any index above 20 runs the
 * aggregate query body.
 */
public final class SwitchRunnable implements Runnable {
    public final int caseIndex;
    public final Object receiver;
    public final Object argument1;
    public final Object argument2;
    public final Object argument3;

    /**
     * The receiver comes first and the case index last.
     */
    public SwitchRunnable(Object receiver, Object argument1, Object argument2, Object argument3, int caseIndex) {
        this.caseIndex = caseIndex;
        this.receiver = receiver;
        this.argument1 = argument1;
        this.argument2 = argument2;
        this.argument3 = argument3;
    }

    @Override
    public final void run() {
        switch (this.caseIndex) {
            case 0: {
                PendingTask task = (PendingTask)this.receiver;
                TaskHandler handler = (TaskHandler)this.argument1;
                TaskResult result = (TaskResult)this.argument2;
                TaskError error = (TaskError)this.argument3;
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
                int n = SessionManager.DEFAULT_MODE;
                // A controller without permission for command 50004 gets a null completion and
                // nothing else happens.
                if (!this$02.registry.isCommandAllowed(50004, controller)) {
                    errorCallback.complete(null);
                    return;
                }
                SessionController controller2 = this$02.session;
                controller2.prepareController(controller);
                controller2.callbackHandler.getClass();
                // This future is already completed with code -6, so its listeners run as soon as
                // they are added, through their executors.
                ImmediateResultFuture returnResultFuture = PlaybackUtils.immediateFuture(SessionResult.withCode(-6));
                returnResultFuture.addListener(new SessionTask(controller2, returnResultFuture, controller, 1), new ErrorHandler(controller2, 4));
                ChainedFuture sessionResultFuture = FutureUtils.transform(returnResultFuture, new ResultMapper(this$02, 1));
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
                controller.getClass();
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
                mediaSessionHelper.getClass();
                try {
                    // A zero timeout never blocks: a future that has not finished yet throws
                    // TimeoutException here. That lands in the catch below and releases the
                    // request key, so this case only does its work once the future has completed.
                    ConnectedController connectedController = (ConnectedController)future.get(0L, TimeUnit.MILLISECONDS);
                    ConnectedController request = mediaSessionHelper.getController(requestKey);
                    // The request is marked active only if a controller exists for the key, its
                    // timeline is not empty and its playback state is not 1.
                    boolean hasCurrentCall = request != null && !request.getTimeline().isEmpty() && request.getPlaybackState() != 1;
                    pendingRequest.setActive(hasCurrentCall);
                    connectedController.addRequest(pendingRequest);
                    return;
                }
                catch (CancellationException | ExecutionException | InterruptedException | TimeoutException ex2) {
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
                session.checkThread();
                SessionState stateHolder = session.impl;
                Iterator iterator = (stateHolder.isConnected() ? stateHolder.getAvailableCommands() : ChildList.EMPTY).commands.elementIterator();
                ChildItem childItem;
                do {
                    if (iterator.hasNext()) continue;
                    childItem = null;
                    break;
                } while ((childItem = (ChildItem)iterator.next()).commandCode != 0 || !childItem.customAction.equals(oldKey));
                if (childItem == null) {
                    return;
                }
                session.checkThread();
                ChildList queueResult = stateHolder.isConnected() ? stateHolder.getAvailableCommands() : ChildList.EMPTY;
                queueResult.getClass();
                // The command must still be in the current available commands before the custom
                // action is sent.
                if (!queueResult.commands.contains(childItem)) {
                    return;
                }
                ChildItem newChildItem = new ChildItem(oldKey, metadata);
                Bundle extras = Bundle.EMPTY;
                session.checkThread();
                // When the session is not connected, the callback receives an ErrorResult(-100)
                // future instead of a sent command.
                PlaybackUtils.addCallback(stateHolder.isConnected() ? stateHolder.sendCustomCommand(newChildItem, extras) : PlaybackUtils.immediateFuture(new ErrorResult(-100)), new ChildrenCallback(sessionManager, oldKey, 0), NoOpCallback.INSTANCE);
                return;
            }
            case 7: {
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
                TaskQueue cb = this$03.connectedControllers;
                boolean isAccepted = false;
                try {
                    // Leaving this block without accepting the controller disconnects it below.
                    connect: {
                        // The caller leaves the pending set first, whether or not it ends up
                        // connected.
                        this$03.pendingControllers.remove(caller2);
                        boolean isTrusted = request2.isReleased();
                        if (isTrusted) {
                            break connect;
                        }
                        RemoteControllerKey controllerKey = (RemoteControllerKey)caller2.controllerKey;
                        PlaybackUtils.checkNotNull(controllerKey);
                        IBinder binder = controllerKey.binderInterface.asBinder();
                        ConnectionInfo info = request2.onConnect(caller2);
                        // A repeated connection request is only logged. The controller is still
                        // added again with the new commands.
                        if (cb.isConnected(caller2)) {
                            LogUtil.warn("MediaSessionStub", "Controller " + caller2 + " has sent connection request multiple times");
                        }
                        cb.addController(binder, caller2, info.commands, info.playerCommands);
                        ControllerHandle controllerHandle = cb.getControllerHandle(caller2);
                        if (controllerHandle == null) {
                            LogUtil.warn("MediaSessionStub", "Ignoring connection request from unknown controller info");
                            break connect;
                        }
                        SessionRecord baseSession = request2.playerWrapper;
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
                        SessionInfo sessionInfo = new SessionInfo(1004001300, 4, this$03, pendingIntent, children, playlist, playbackState, bufferedPosition, extras, sessionExtras, sessionImpl);
                        // Released is checked a second time after the session info is built. A
                        // release that happens in between still ends in a disconnect rather than
                        // onConnected.
                        boolean bl = request2.isReleased();
                        if (bl) {
                            break connect;
                        }
                        try {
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
                int n2 = MediaSessionStub.DEFAULT_MODE;
                // A released session completes the listener with null without running the
                // consumer.
                if (session.isReleased()) {
                    listener.set(null);
                    return;
                }
                try {
                    consumer.accept(future2);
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
                scheduler.getClass();
                Logger logger = EventScheduler.LOGGER;
                try {
                    TransportBackend backend = scheduler.backendRegistry.get(transportContext.backendName);
                    // An unregistered backend only causes a warning, and the event is not stored.
                    if (backend == null) {
                        String message = String.format("Transport backend '%s' is not registered", transportContext.backendName);
                        logger.warning(message);
                        new IllegalArgumentException(message);
                    } else {
                        EventInternal decorated = ((BackendDecorator)backend).decorate(event);
                        Guard guard = scheduler.guard;
                        ScheduleTask scheduleTask = new ScheduleTask(scheduler, transportContext, decorated, 7);
                        ((EventStore)guard).runCriticalSection(scheduleTask);
                    }
                    callback.getClass();
                }
                catch (Exception e) {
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
                StructuredQuery func = queryParam.encodeQueryTarget(target);
                Map<String, String> aliasToAlias = new HashMap<>();
                rpcClientManager.serializer.getClass();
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
                structuredQueryBuilder.copyOnWrite();
                RunAggregationRequest.addAllAggregations((RunAggregationRequest) structuredQueryBuilder.instance, aggregations);
                RunAggregationRequest structuredAggregationQuery = (RunAggregationRequest) structuredQueryBuilder.build();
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
                TaskSource rpcTaskSource = new TaskSource();
                rpcClient.callProvider.createClientCall(getAggregationQueryMethod).addOnCompleteListener(rpcClient.asyncQueue.executor, new RpcCallback(rpcClient, rpcTaskSource, runAggregationQueryRequest, 2));
                // The response is mapped on the worker queue using aliasToAlias, so results come
                // back keyed by the caller's aliases.
                ResultTransform methodHandlerParams = new ResultTransform(rpcClientManager, 15, aliasToAlias);
                Task taskFuture = rpcTaskSource.task.continueWith(rpcClientManager.workerQueue.executor, methodHandlerParams);
                taskFuture.addOnSuccessListener(new CompletionListener(0, taskSource));
                taskFuture.addOnFailureListener(new FailureListener(0, taskSource));
                return;
            }
            case 14: {
                DownloadAction this$04 = (DownloadAction)this.receiver;
                String fileUrl = (String)this.argument1;
                String searchQuery = (String)this.argument2;
                SubtitleSearchListener subtitleSearchListener = (SubtitleSearchListener)this.argument3;
                ViewUtils.requireParameter(this$04, "this$0");
                ViewUtils.requireParameter(fileUrl, "$fileUrl");
                ViewUtils.requireParameter(subtitleSearchListener, "$subtitleSearchListener");
                ArrayList cues = new ArrayList();
                // Each URL is parsed once and its track is cached. A failed parse caches nothing,
                // posts the error to the main thread and returns, so a later call tries again.
                if (!((ConcurrentHashMap)this$04.cache).containsKey(fileUrl)) {
                    SubtitleTrack subtitleTrack;
                    try {
                        URL url;
                        if (!StringUtils.containsText(fileUrl, "https://") && !StringUtils.containsText(fileUrl, "http://")) {
                            String s = "file://".concat(fileUrl);
                            url = new URL(s);
                        } else {
                            url = new URL(fileUrl);
                        }
                        subtitleTrack = SubtitleParser.parse(url.openStream());
                    }
                    catch (Exception e3) {
                        e3.getMessage();
                        char[] defaultChars = Constants.CHARS;
                        new Handler(Looper.getMainLooper()).post(new ErrorNotifier(e3, subtitleSearchListener, 0));
                        return;
                    }
                    ArrayList timeRanges = subtitleTrack.cues;
                    ViewUtils.requireValue(timeRanges, "getCues(...)");
                    cues.addAll(timeRanges);
                    ((ConcurrentHashMap)this$04.cache).put(fileUrl, subtitleTrack);
                } else if (((ConcurrentHashMap)this$04.cache).get(fileUrl) != null) {
                    Object object = ((ConcurrentHashMap)this$04.cache).get(fileUrl);
                    ViewUtils.requireNotNull(object);
                    ArrayList timeRanges2 = ((SubtitleTrack)object).cues;
                    ViewUtils.requireValue(timeRanges2, "getCues(...)");
                    cues.addAll(timeRanges2);
                }
                ArrayList filteredResults = new ArrayList();
                for (TimeRange range : (ArrayList<TimeRange>)cues) {
                    if (range.getText() != null) {
                        String string = range.getText();
                        ViewUtils.requireValue(string, "getText(...)");
                        Locale locale = Locale.getDefault();
                        ViewUtils.requireValue(locale, "getDefault(...)");
                        String lowerCase = string.toLowerCase(locale);
                        ViewUtils.requireValue(lowerCase, "this as java.lang.String).toLowerCase(locale)");
                        // A null query is turned into the text "null" by String.valueOf. Matching
                        // is case-insensitive under the default locale.
                        String lowerCase2 = null;
                        if (searchQuery != null) {
                            Locale locale2 = Locale.getDefault();
                            ViewUtils.requireValue(locale2, "getDefault(...)");
                            String lowerCase3 = searchQuery.toLowerCase(locale2);
                            ViewUtils.requireValue(lowerCase3, "this as java.lang.String).toLowerCase(locale)");
                            lowerCase2 = lowerCase3;
                        }
                        if (StringUtils.containsText(lowerCase, String.valueOf(lowerCase2))) {
                            filteredResults.add(range);
                        }
                    }
                }
                // The listener is called on the main thread with the cached cue objects
                // themselves, not copies.
                new Handler(Looper.getMainLooper()).post(new ResultNotifier(subtitleSearchListener, filteredResults, 0));
                return;
            }
            case 15: {
                OfflineMetaLoader this$05 = (OfflineMetaLoader)this.receiver;
                StreamType streamType = (StreamType)this.argument1;
                String string = (String)this.argument2;
                String label = (String)this.argument3;
                // Once the loader is released, a late result does nothing.
                if (this$05.released) {
                    return;
                }
                // The stream type key becomes the meta session's title only in online mode and
                // only while that session is open. A failure here is logged and does not stop
                // loading.
                if (!this$05.offlineOnly) {
                    try {
                        ViewController viewController = this$05.metaSession;
                        String streamTypeKey = streamType.key;
                        if (viewController != null) {
                            ViewControllerImpl controllerImpl = (ViewControllerImpl)viewController;
                            if (!controllerImpl.closed) {
                                synchronized (controllerImpl) {
                                    controllerImpl.title = streamTypeKey;
                                    controllerImpl.lastTitle = streamTypeKey;
                                }
                            }
                        }
                    }
                    catch (Exception e6) {
                        Log.getStackTraceString(e6);
                        char[] defaultChars = Constants.CHARS;
                    }
                }
                ErrorDetail errorDetail = null;
                String integrityCloudId = null;
                String keyRequest;
                // When the JSON fails to parse, errorDetail and integrityCloudId stay null and
                // loading goes on with the defaults.
                try {
                    JsonConfig jsonConfig = new JsonConfig(string);
                    errorDetail = jsonConfig.buildMeta(this$05.mediaItem.licenseUrl, this$05.mediaItem.extras, "", null);
                    integrityCloudId = ((JSONObject)jsonConfig.data).has("integrityCloudId")
                            ? ((JSONObject)jsonConfig.data).optString("integrityCloudId") : null;
                }
                catch (JSONException e7) {
                    Log.getStackTraceString(e7);
                    char[] defaultChars = Constants.CHARS;
                    integrityCloudId = null;
                }
                boolean autoPlay = this$05.mediaItem.autoPlay;
                int startTimeUs = 0;
                float volume = 1.0f;
                String uri = null;
                TrackInfo[] tracks = null;
                // A saved playback item takes precedence over the fetched meta. It supplies the
                // position, uri, tracks, volume and autoPlay, and the speed lookup below is then
                // skipped.
                if (this$05.playbackItem != null) {
                    // The cast to int wraps any value above Integer.MAX_VALUE.
                    startTimeUs = (int)this$05.playbackItem.durationUs;
                    uri = this$05.playbackItem.uri;
                    tracks = this$05.playbackItem.tracks;
                    volume = this$05.playbackItem.volume;
                    autoPlay = this$05.playbackItem.autoPlay;
                } else if (errorDetail != null) {
                    Objects.requireNonNull(errorDetail.meta);
                    if (errorDetail.meta.details != null && Boolean.TRUE.equals(errorDetail.meta.details.speedEnabled)) {
                        AppBootstrap appBootstrap = AppBootstrap.getInstance();
                        Context context = this$05.context;
                        appBootstrap.getClass();
                        float lastPlaybackSpeed = context.getSharedPreferences("com_ralronia_aegis_session", 0).getFloat("speed", 1.0f);
                        // The starting distance of 1023 lets the first offered speed always win
                        // the first comparison. Because the test is strict, a tie keeps the
                        // earlier entry. For example, a stored 1.3 with offers 1.0, 1.25 and 1.5
                        // picks 1.25. The chosen value is carried on in volume.
                        double minimumDistance = 1023.0;
                        // Pick the offered speed closest to the last one used.
                        for (Double speed : (ArrayList<Double>)errorDetail.meta.details.speeds) {
                            double speedValue = speed;
                            double speedDifference = speedValue - lastPlaybackSpeed;
                            if (!(Math.abs(speedDifference) < minimumDistance)) continue;
                            volume = (float)speedValue;
                            minimumDistance = Math.abs(speedDifference);
                        }
                    }
                }
                // A key request is needed only for DASH with active DRM. It is built fresh when
                // there is no offline entry and loaded from that entry otherwise. If either way
                // fails, error 6102 is reported and nothing is played.
                if (StreamType.DASH == streamType && this$05.drmState.isActive()) {
                    try {
                        keyRequest = this$05.offlineEntry == null ? OfflineMetaLoader.buildOfflineKeyRequest(this$05.offlineStore, this$05.mediaItem.licenseUrl) : this$05.loadOfflineKeyRequest();
                    }
                    catch (JSONException | SQLiteException | IllegalStateException exception) {
                        Log.getStackTraceString(exception);
                        char[] defaultChars = Constants.CHARS;
                        VPaidAdConfig category = new VPaidAdConfig(-1, exception.getClass().getSimpleName(), null, exception.getMessage());
                        PlaybackError playbackError = new PlaybackError(6102, ErrorMessages.getMessage(6102), category);
                        this$05.reportError(playbackError);
                        return;
                    }
                } else {
                    keyRequest = null;
                }
                PlaybackRequest playbackRequest = new PlaybackRequest(this$05.mediaItem, string, startTimeUs, uri, tracks, label, keyRequest, this$05.offlineEntry, this$05.drmState, volume, autoPlay, this$05.offlineOnly, this$05.preferLocal, integrityCloudId, StreamType.OPEN_URL.equals(streamType));
                PlayerDelegate playerDelegate = this$05.delegate;
                Object session = this$05.savedOffline;
                ViewController player = this$05.metaSession;
                playerDelegate.threadGuard.check();
                char[] defaultChars2 = Constants.CHARS;
                // A result that arrives after the delegate left state 2, or after a different
                // session became current, is dropped. This keeps a stale load from replacing the
                // session that is playing now.
                if (playerDelegate.state != 2) {
                    return;
                }
                PlaybackSession playbackSession = playerDelegate.currentSession;
                if (playbackSession == null || playbackSession != session) {
                    return;
                }
                playbackSession.request = playbackRequest;
                playbackSession.streamType = streamType;
                playbackSession.viewController = player;
                playerDelegate.metaListener.attach(player);
                PlaybackSession playbackSession2 = playerDelegate.currentSession;
                if (playerDelegate.playerView != null) {
                    StreamType streamType1 = playbackSession2.streamType;
                    // The player class follows the stream type: DASH, HLSE and H6 each have their
                    // own player, and any other type uses VideoPlayerImpl. No player is created
                    // while there is no player view.
                    playbackSession2.player = StreamType.DASH == streamType1 ? new DashPlayer(playerDelegate.context, playerDelegate.playerHandle, playerDelegate.playerView.surface, playbackSession2.viewController) : (StreamType.HLSE == streamType1 ? new HlsPlayer(playerDelegate.context, playerDelegate.playerHandle, playerDelegate.playerView.surface, playbackSession2.viewController) : (StreamType.H6 == streamType1 ? new HlsPlayer2(playerDelegate.context, playerDelegate.playerHandle, playerDelegate.playerView.surface, playbackSession2.viewController) : new VideoPlayerImpl(playerDelegate.context, playerDelegate.playerHandle, playerDelegate.playerView.surface, playbackSession2.viewController)));
                    BasePlayer basePlayer = playbackSession2.player;
                    basePlayer.renderOptions = playerDelegate.renderOptions;
                    basePlayer.displayOptions = playerDelegate.displayOptions;
                    basePlayer.audioOptions = playerDelegate.audioOptions;
                    CopyOnWriteArraySet copyOnWriteArraySet = playerDelegate.callbacks;
                    if (copyOnWriteArraySet != null) {
                        for (PlayerCallback playerCallback : (CopyOnWriteArraySet<PlayerCallback>)copyOnWriteArraySet) {
                            basePlayer.addCallback(playerCallback);
                        }
                    }
                    BasePlayer preparedPlayer = playbackSession2.player;
                    PlaybackRequest request = playbackSession2.request;
                    // Any previous monitor is detached and its pending run is removed before the
                    // new request is applied. Without this, an old check could call back into this
                    // player.
                    preparedPlayer.prepared = false;
                    preparedPlayer.request = request;
                    SecurityMonitor monitor = preparedPlayer.securityMonitor;
                    if (monitor != null) {
                        monitor.listener = null;
                        monitor.handler.removeCallbacks(monitor);
                    }
                    // Debug builds of the host app skip the adb watch.
                    boolean skipMonitor = request.mediaItem.allowDebug;
                    if (!skipMonitor) {
                        Context playerContext = preparedPlayer.context;
                        char[] defaultChars3 = Constants.CHARS;
                        if (playerContext != null) {
                            try {
                                // If the reflective lookup fails for any reason, skipMonitor stays
                                // false and the adb watch runs.
                                skipMonitor = Class.forName(playerContext.getPackageName() + ".BuildConfig")
                                        .getField("DEBUG").getBoolean(null);
                            }
                            catch (Exception e8) {}
                        }
                    }
                    if (skipMonitor) {
                        preparedPlayer.startPlayback(request);
                    } else {
                        preparedPlayer.securityMonitor = new SecurityMonitor(preparedPlayer.context);
                        // When adb is enabled, playback does not start here; handleAdbEnabled runs
                        // instead.
                        if (Settings.Global.getInt(preparedPlayer.context.getContentResolver(), "adb_enabled", 0) != 0) {
                            preparedPlayer.handleAdbEnabled();
                        } else {
                            preparedPlayer.startPlayback(request);
                        }
                        SecurityMonitor newMonitor = preparedPlayer.securityMonitor;
                        newMonitor.listener = preparedPlayer;
                        // The fresh monitor starts its first run 3000 ms after playback is
                        // requested.
                        newMonitor.handler.postDelayed(newMonitor, 3000);
                    }
                    playbackSession2.player.getClass();
                }
                // Playback states 2 and 3 are the only ones that mark the view active. The view
                // listener is updated only when one of them holds at this moment.
                if (playerDelegate.playerHandle.getPlaybackState() == 3 || playerDelegate.playerHandle.getPlaybackState() == 2) {
                    ResultTransform listener = playerDelegate.viewListener;
                    if (listener != null) {
                        PlayerView playerView = (PlayerView)listener.target;
                        PlayerHandle playerHandle = (PlayerHandle)listener.value;
                        int mode = PlayerView.DEFAULT_MODE;
                        playerView.getClass();
                        playerView.setActive(playerHandle.getPlaybackState() == 3 || playerHandle.getPlaybackState() == 2);
                    }
                }
                return;
            }
            case 16: {
                BasePlayer basePlayer = (BasePlayer)this.receiver;
                String str = (String)this.argument1;
                SubtitleSearchListener listener = (SubtitleSearchListener)this.argument2;
                final String str1 = (String)this.argument3;
                basePlayer.getClass();
                ArrayList arrayList = new ArrayList();
                if (!basePlayer.subtitleCache.containsKey(str)) {
                    SubtitleTrack subtitleTrack;
                    try {
                        // Paths without an http or https scheme are read as local files, as in the
                        // search above, and the cache is kept per player.
                        URL url = (str.contains("https://") || str.contains("http://")) ? new URL(str) : new URL("file://".concat(str));
                        subtitleTrack = SubtitleParser.parse(url.openStream());
                    }
                    catch (Exception e3) {
                        e3.getMessage();
                        char[] defaultChars = Constants.CHARS;
                        new Handler(Looper.getMainLooper()).post(new ErrorNotifier(e3, listener, 1));
                        return;
                    }
                    arrayList.addAll(subtitleTrack.cues);
                    basePlayer.subtitleCache.put(str, subtitleTrack);
                } else if (basePlayer.subtitleCache.get(str) != null) {
                    SubtitleTrack subtitleTrack = (SubtitleTrack)basePlayer.subtitleCache.get(str);
                    if (subtitleTrack != null) {
                        arrayList.addAll(subtitleTrack.cues);
                    }
                }
                ArrayList arrayList2 = new ArrayList();
                for (TimeRange timeRange : (ArrayList<TimeRange>)arrayList) {
                    // The query must not be null here. Both sides are lowercased with the default
                    // locale.
                    if (timeRange.getText() != null && timeRange.getText().toLowerCase().contains(str1.toLowerCase())) {
                        // Matches are copied, including their segment lists, so the listener can
                        // change them without touching the cached track.
                        TimeRange timeRange2 = new TimeRange();
                        timeRange2.text = timeRange.text;
                        timeRange2.time = timeRange.time;
                        timeRange2.segments = new ArrayList<>(timeRange.segments);
                        arrayList2.add(timeRange2);
                    }
                }
                new Handler(Looper.getMainLooper()).post(new ResultNotifier(listener, arrayList2, 1));
                return;
            }
            case 17: {
                OptionSelectorDialog optionSelectorDialog = (OptionSelectorDialog)this.receiver;
                String scriptableStr = (String)this.argument1;
                String predicateStr = (String)this.argument2;
                String defaultValue = (String)this.argument3;
                int noFlags = OptionSelectorDialog.NO_FLAGS;
                optionSelectorDialog.getClass();
                String vdoId = null;
                try {
                    vdoId = Constants.parseMediaId(scriptableStr);
                }
                catch (UnsupportedEncodingException | JSONException exception) {
                    Log.getStackTraceString(exception);
                    char[] defaultChars = Constants.CHARS;
                }
                // The download flag is reset before the media kind is checked.
                optionSelectorDialog.downloadStarted = Boolean.FALSE;
                String logTag = "OptionSelectorDialog";
                boolean nullsEqual;
                try {
                    nullsEqual = Constants.isMediaToken(predicateStr);
                }
                catch (Exception e) {
                    Log.e(logTag, Log.getStackTraceString(e));
                    return;
                }
                MetaCallback callback = optionSelectorDialog.callback;
                try {
                    // Media of the token kind needs a parsed media id. Without one the
                    // IllegalArgumentException is only logged, like every fetch failure here.
                    if (nullsEqual) {
                        if (vdoId != null) {
                            new MetaFetcher(optionSelectorDialog.getContextHolder(), 3).fetchWithId(predicateStr, vdoId, defaultValue, callback);
                        } else {
                            throw new IllegalArgumentException("Invalid media id");
                        }
                    } else {
                        new MetaFetcher(optionSelectorDialog.getContextHolder(), 3).fetchWithToken(predicateStr, scriptableStr, defaultValue, callback);
                    }
                }
                catch (Exception e) {
                    Log.e(logTag, Log.getStackTraceString(e));
                }
                return;
            }
            case 18: {
                MetaFetcher metaFetcher = (MetaFetcher)this.receiver;
                String mediaId = (String)this.argument1;
                String optionSets = (String)this.argument2;
                final String token = (String)this.argument3;
                metaFetcher.getClass();
                StringBuilder stringBuilder2 = new StringBuilder("https://dev.ralronia.com/api/meta/");
                stringBuilder2.append(mediaId);
                String urlBuilder = stringBuilder2.toString();
                // The option set is appended under "/player/" only when it is non-null and
                // non-empty.
                String str1 = optionSets != null && !optionSets.isEmpty() ? UrlUtils.concat(urlBuilder, "/player/", optionSets) : urlBuilder;
                ((BridgeClient) metaFetcher.client).get(str1, token, new Object(), (MetaResponseListener) metaFetcher.listener);
                return;
            }
            case 19: {
                FirebaseAppInitializer initializer = (FirebaseAppInitializer) this.receiver;
                InitOptions options = (InitOptions) this.argument1;
                String appName = (String) this.argument2;
                TaskSource taskSource = (TaskSource) this.argument3;
                HashMap hashMap = FirebaseAppInitializer.customAuthDomains;

                initializer.getClass();

                try {
                    String apiKey = options.apiKey;
                    ViewUtils.requireNotEmpty("ApiKey must be set.", apiKey);

                    String applicationId = options.appId;
                    ViewUtils.requireNotEmpty("ApplicationId must be set.", applicationId);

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

                    FirebaseAppHelper appHelper = FirebaseAppHelper.initializeApp(initializer.context, optionsData, appName);
                    TaskSource initTaskSource = new TaskSource();

                    FlutterFirebasePlugin.cachedThreadPool.execute(new FirebaseTaskRunnable(initializer, appHelper, initTaskSource, 7));
                    // The calling thread blocks until the init task on the cached pool finishes.
                    // Any failure, including a missing api key or app id, goes to taskSource.
                    InitResult initResult = (InitResult) TaskUtils.await(initTaskSource.task);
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
                        QueryResultData queryResultData = (QueryResultData) TaskUtils.await(namedQuery.get(FirestoreSupport.toSource(queryOptions.source)));
                        resultCallback.success(FirestoreSupport.snapshotToMap(queryResultData, FirestoreSupport.toServerTimestampBehavior(queryOptions.serverTimestampBehavior)));
                    }
                } catch (Exception e) {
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
                    AggregateQuerySnapshot querySnapshot = (AggregateQuerySnapshot) TaskUtils.await(aggregateQuery.get());
                    List<AggregateValue> results = new ArrayList<>();

                    for (AggregateQueryField field : (List<AggregateQueryField>) aggregateFields) {
                        // Count carries no field. Sum must be non-null, and a missing sum reaches
                        // the callback as an exception. Average may be null. Field types other
                        // than the three handled here are skipped and produce no entry.
                        int ordinal = field.type.ordinal();
                        if (ordinal == 0) {
                            AggregateType type = AggregateType.COUNT;
                            Double count = (double) querySnapshot.getCount();
                            AggregateValue value = new AggregateValue();
                            value.setType(type);
                            value.field = null;
                            value.value = count;
                            results.add(value);
                        } else if (ordinal == 1) {
                            AggregateType type = AggregateType.SUM;
                            String alias = field.fieldPath;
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

                    resultCallback.success(results);
                } catch (Exception e) {
                    ResultHelper.handleException(resultCallback, e);
                }

                return;
            }
        }
    }
}
