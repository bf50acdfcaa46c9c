/*
 * Runs one of several Firebase plugin tasks selected by caseId, with target, arg and extra holding
 * that case's receiver, input and result sink. Cases given a CompletionSource complete it with a
 * value or with the exception they caught. The Firestore cases report through a ResultCallback and
 * send failures through ResultErrors. run does its work synchronously on the calling thread, and
 * several cases wait in TaskUtils.await for another task before completing, so the thread is held
 * until then.
 */
package firebase.messaging.dispatch;

import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import app.misc.MultiTypeHolder;
import app.playback.MultiRoleHolder;
import app.tasks.KeyPair;
import async.CompletionSource;
import async.PendingTask;
import batching.BatchCall;
import callables.ConfigCallable;
import configplugin.ConfigPlugin;
import container.ConfigBuilder;
import core.CoreApp;
import coreplugin.CorePlugin;
import coreplugin.PigeonInitResponse;
import coreplugin.PigeonOptions;
import enums.IntEnums;
import fetch.FetchConstants;
import firestoreplugin.FirestorePlugin;
import firestoreplugin.IndexRequest;
import firestoreplugin.PigeonApp;
import firestoreplugin.ResultCallback;
import firestoreplugin.SetOptionsDto;
import firestoreplugin.WriteDto;
import inject.ValueProvider;
import keyboard.KeyResponder;
import messagingplugin.AutoInitResult;
import messagingplugin.MessagingPlugin;
import model.DocKey;
import mutation.DeleteOp;
import mutation.WriteCondition;
import paths.FieldPaths;
import remote.ConfigComponent;
import remote.ConfigInstance;
import remote.RefreshTask;
import reporting.ResultErrors;
import settings.DataCollectionSettings;
import store.CacheSettings;
import store.DocRef;
import store.PersistentCache;
import store.StoreSettings;
import store.WriteOptions;
import storecore.ClientTask;
import storecore.ParsedUpdate;
import storecore.StoreClient;
import sync.TaskUtils;
import unnamed.Handlers;

// The library cases of FirebaseTaskRunnable (Firebase, Flutter, FlutterFire). The build leaves this
// file out.
public final class FirebaseTaskRunnableLibraryCases implements Runnable {
    /**
     * Selects the branch in run; any value not listed, such as 2 to 5 or 13, falls to the default
     * branch, which treats the fields as the messaging auto-init case.
     */
    public final int caseId;

    /**
     * Each case casts these to its own types, so objects that do not match the caseId throw
     * ClassCastException at the start of run, before any result sink is reached.
     */
    public final Object target;
    public final Object arg;
    public final Object extra;

    /**
     * caseId comes last among the parameters, though it is stored first.
     */
    public FirebaseTaskRunnableLibraryCases(Object target, Object arg, Object extra, int caseId) {
        this.caseId = caseId;
        this.target = target;
        this.arg = arg;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (caseId) {

            case 0: {
                IntentHandlingService delegate = (IntentHandlingService) target;
                Intent intent = (Intent) arg;
                CompletionSource source = (CompletionSource) extra;

                // getClass() serves only as a null check, so a null delegate throws before any
                // work starts.
                delegate.getClass();
                try {
                    delegate.processIntent(intent);
                } finally {
                    // In finally, so source completes with null even when processIntent throws;
                    // that exception still leaves run afterwards.
                    source.setResult(null);
                }
                break;
            }

            case 1: {
                // The holder's value must be a ValueProvider, and its get() result goes to
                // Handlers.handle; this case has no try.
                RefreshTask delegate = (RefreshTask) target;
                Charset charset = FetchConstants.CHARSET;

                // Only target is used here; arg and extra are ignored.
                Handlers.handle(((ValueProvider) delegate.holder.value).get());
                break;
            }

            case 6: {
                // Like case 1, this case has no try, so an exception leaves run with nothing
                // reported.
                KeyResponder delegate = (KeyResponder) target;
                KeyPair keyPair = (KeyPair) arg;
                KeyEvent event = (KeyEvent) extra;

                // A null delegate throws here, before the key pair and event are read.
                delegate.getClass();
                // The timestamp comes from the original KeyEvent, not from the current time.
                delegate.synthesizeEvent(false, keyPair.physicalKey, keyPair.logicalKey, event.getEventTime());
                break;

            }

            case 7: {
                CorePlugin delegate = (CorePlugin) target;
                CoreApp firebaseApp = (CoreApp) arg;
                CompletionSource source = (CompletionSource) extra;

                HashMap registry = CorePlugin.registry;

                delegate.getClass();

                try {
                    // checkNotDeleted guards each read. If the app is deleted in between, the
                    // exception goes to source through the catch below.
                    firebaseApp.checkNotDeleted();
                    String appName = firebaseApp.name;

                    firebaseApp.checkNotDeleted();
                    // The options are converted to the Pigeon form before the settings are read,
                    // so a conversion failure also fails source.
                    PigeonOptions options = CorePlugin.toPigeonOptions(firebaseApp.options);

                    firebaseApp.checkNotDeleted();
                    // dataCollectionStorage must hold a DataCollectionSettings; any other value
                    // throws ClassCastException, which the catch passes to source.
                    DataCollectionSettings collectionSettings = (DataCollectionSettings) firebaseApp.dataCollectionStorage.get();

                    boolean enabled;

                    // defaultEnabled is read while holding the settings object's own monitor.
                    synchronized (collectionSettings) {
                        enabled = collectionSettings.defaultEnabled;
                    }
                    // Boxing the primitive means dataCollectionEnabled is never null in the
                    // response.
                    Boolean dataCollectionEnabled = enabled;

                    // This waits for the plugin-constants task. If that task fails, the catch
                    // passes the failure to source.
                    Map map = ((Map) TaskUtils.await(FlutterFirebasePluginRegistry.getPluginConstantsForFirebaseApp(firebaseApp)));
                    // The response object is filled only after every input was gathered, so an
                    // earlier failure never reaches the null checks below.
                    PigeonInitResponse pigeon = new PigeonInitResponse();

                    // name and pluginConstants are required. A null becomes an
                    // IllegalStateException and fails source, so no partly filled response is ever
                    // delivered.
                    if (appName == null) {
                        throw new IllegalStateException("Nonnull field \"name\" is null.");
                    }
                    pigeon.name = appName;

                    pigeon.options = options;
                    // options and dataCollectionEnabled are stored without checks.
                    pigeon.dataCollectionEnabled = dataCollectionEnabled;

                    if (map == null) {
                        throw new IllegalStateException("Nonnull field \"pluginConstants\" is null.");
                    }
                    pigeon.pluginConstants = map;

                    // For example, with a name set and an empty constants map from the registry,
                    // source gets a response whose pluginConstants is that empty map, since only
                    // null is rejected.
                    source.setResult(pigeon);

                } catch (Exception e) {
                    source.setException(e);
                }
                break;

            }

            case 8: {
                ConfigPlugin delegate = (ConfigPlugin) target;
                CoreApp firebaseApp = (CoreApp) arg;
                CompletionSource source = (CompletionSource) extra;

                delegate.getClass();
                try {
                    // Any failure in the component lookup or in reading the properties goes to
                    // source through the catch.
                    ConfigInstance settings = ((ConfigComponent) firebaseApp.getComponent(ConfigComponent.class)).getDefault();
                    HashMap map = ConfigPlugin.getProperties(settings);
                    // "parameters" is added to a copy, which leaves the map returned by
                    // getProperties unchanged.
                    HashMap hashMap = new HashMap(map);
                    // parameters holds the parsed form of every value that getAll returns on the
                    // same instance.
                    hashMap.put("parameters", ConfigPlugin.parseParameters(settings.getAll()));

                    source.setResult(hashMap);

                } catch (Exception e) {
                    source.setException(e);
                }
                break;

            }


            case 9: {
                Map map = (Map) target;
                ConfigInstance settings = (ConfigInstance) arg;
                CompletionSource source = (CompletionSource) extra;

                try {
                    // A fresh map, so the caller's map is only read.
                    HashMap hashMap = new HashMap();

                    // Values become strings: Integer 5 and Long 5L both give "5", and Double 1.5
                    // gives "1.5". A null value stays null. Any other type, such as Boolean, is
                    // dropped without notice. A key that is not a String throws and fails source.
                    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                        Object value = entry.getValue();
                        if (value instanceof String) {
                            hashMap.put((String) entry.getKey(), (String) value);
                        } else if (value instanceof Long) {
                            hashMap.put((String) entry.getKey(), Long.toString(((Long) value).longValue()));
                        } else if (value instanceof Integer) {
                            hashMap.put((String) entry.getKey(), Long.toString(((Integer) value).longValue()));
                        } else if (value instanceof Double) {
                            hashMap.put((String) entry.getKey(), Double.toString(((Double) value).doubleValue()));
                        } else if (value == null) {
                            hashMap.put((String) entry.getKey(), null);
                        }
                    }

                    ConfigBuilder configBuilder = new ConfigBuilder(0, 0);
                    configBuilder.defaults = hashMap;

                    // getClass() is a null check; it runs after the conversion, so a null settings
                    // still fails source, just later.
                    settings.getClass();

                    ConfigCallable callable = new ConfigCallable(settings, 6, configBuilder);
                    // source completes only after the defaults callable has run on the settings
                    // executor.
                    TaskUtils.await(TaskUtils.call(settings.executor, callable));

                    // Completes with null; any failure of the callable's task reaches the catch
                    // and fails source instead.
                    source.setResult(null);

                } catch (Exception exception) {
                    source.setException(exception);
                }
                break;

            }

            case 10: {
                PigeonApp delegate = (PigeonApp) target;
                List writeBatchDtoList = (List) arg;
                ResultCallback result = (ResultCallback) extra;

                try {
                    // getFirestore runs inside the try here, unlike case 12, so a lookup failure
                    // goes to ResultErrors.
                    FirebaseFirestore firebaseFirestore = FirestorePlugin.getFirestore(delegate);
                    firebaseFirestore.clientProvider.J();

                    // writeBatch.payload holds the Firestore instance, and writeBatch.extra holds
                    // the ArrayList of mutations gathered below.
                    MultiRoleHolder writeBatch = new MultiRoleHolder(firebaseFirestore);
                    Iterator iterator = writeBatchDtoList.iterator();

                    while (iterator.hasNext()) {
                        // Each entry must be a WriteDto; another object throws ClassCastException
                        // and fails the whole batch.
                        WriteDto writeBatchDto = (WriteDto) iterator.next();

                        int type = writeBatchDto.type;
                        // A type of 0 throws NullPointerException, which ResultErrors reports. No
                        // commit happens, so the batch is all-or-nothing.
                        if (type == 0) {
                            throw null;
                        }
                        String path = writeBatchDto.path;
                        // A null path throws before any document reference is made, and no write
                        // in the list is committed.
                        Objects.requireNonNull(path);
                        // data may be null at this point; only the update and set branches require
                        // it.
                        Map map = writeBatchDto.data;

                        // document(path) is resolved for every type, including ordinals that add
                        // no operation.
                        DocRef documentReference = firebaseFirestore.document(path);
                        // Ordinal 1 updates, 2 sets and 3 deletes. Any other ordinal adds no
                        // operation.
                        int ordinal = IntEnums.ordinal(type);
                        // The document key is taken once and shared by the update and delete
                        // mutations.
                        DocKey ref = documentReference.key;

                        switch (ordinal) {
                            case 1:
                                // UPDATE
                                Objects.requireNonNull(map);
                                // The map is parsed into update data by the payload's
                                // userDataReader before the reference is validated.
                                ParsedUpdate userData = ((FirebaseFirestore) writeBatch.payload).userDataReader.parseUpdateData(map);
                                ((FirebaseFirestore) writeBatch.payload).validateReference(documentReference);
                                // The update mutation carries WriteCondition.exists(true), so a
                                // batch that updates a missing document fails at commit.
                                writeBatch.checkNotCommitted();
                                ((ArrayList) writeBatch.extra).add(userData.toMutation(ref, WriteCondition.exists(true)));
                                break;
                            case 2:
                                // SET
                                SetOptionsDto firestoreSetOptions = writeBatchDto.options;
                                // Set needs options; null options throw NullPointerException.
                                Objects.requireNonNull(firestoreSetOptions);
                                // Boxed Boolean: null counts the same as false.
                                Boolean merge = firestoreSetOptions.merge;
                                // merge=true takes precedence over mergeFields. mergeFields
                                // applies only when merge is null or false, and with neither the
                                // document is overwritten.
                                if (merge != null && merge) {
                                    Objects.requireNonNull(map);
                                    // With merge true, only the fields in map are written and
                                    // others are kept, whatever mergeFields says.
                                    writeBatch.addSetOperation(documentReference, map, WriteOptions.MERGE);
                                } else {
                                    List list = firestoreSetOptions.mergeFields;
                                    if (list != null) {
                                        // For example, mergeFields [title] writes only title from
                                        // map and keeps every other field of the document.
                                        ArrayList fieldPaths = FieldPaths.fromStrings(list);
                                        Objects.requireNonNull(map);
                                        writeBatch.addSetOperation(documentReference, map, WriteOptions.mergeFields(fieldPaths));
                                    } else {
                                        Objects.requireNonNull(map);
                                        // Without merge options, the whole document is replaced by
                                        // map.
                                        writeBatch.addSetOperation(documentReference, map, WriteOptions.OVERWRITE);
                                    }
                                }
                                break;
                            case 3:
                                // DELETE
                                ((FirebaseFirestore) writeBatch.payload).validateReference(documentReference);
                                // The delete carries WriteCondition.NONE, so deleting a document
                                // that does not exist does not fail the batch.
                                writeBatch.checkNotCommitted();
                                ((ArrayList) writeBatch.extra).add(new DeleteOp(ref, WriteCondition.NONE));
                                break;
                            default:
                                break;
                        }
                    }

                    writeBatch.checkNotCommitted();
                    writeBatch.flag = true;
                    PendingTask commitTask;
                    // An empty list skips the client call and succeeds at once.
                    if (!((ArrayList) writeBatch.extra).isEmpty()) {
                        FirebaseFirestore firestore = (FirebaseFirestore) writeBatch.payload;
                        BatchCall callback = new BatchCall(3, writeBatch);
                        commitTask = (PendingTask) firestore.clientProvider.F(callback);
                    } else {
                        // A list whose entries all have ordinals outside 1 to 3 also ends up here,
                        // so it succeeds without writing anything.
                        commitTask = TaskUtils.forResult(null);
                    }
                    // result.success runs only after the commit finishes; any failure goes through
                    // ResultErrors.send instead.
                    TaskUtils.await(commitTask);
                    result.success(null);
                } catch (Exception e) {
                    // Any throw in the loop, the commit or the wait arrives here, and success is
                    // not sent.
                    ResultErrors.send(result, e);
                }
                break;
            }

            case 11: {
                PigeonApp delegate = (PigeonApp) target;
                String path = (String) arg;
                ResultCallback result = (ResultCallback) extra;

                try {
                    FirebaseFirestore firebaseFirestore = FirestorePlugin.getFirestore(delegate);

                    // arg is the index configuration string, passed as is; success is sent only
                    // after that task finishes, and any failure goes through ResultErrors.
                    TaskUtils.await(firebaseFirestore.setIndexConfiguration(path));
                    result.success(null);

                } catch (Exception e) {
                    ResultErrors.send(result, e);
                }
                break;
            }


            case 12: {
                PigeonApp delegate = (PigeonApp) target;
                IndexRequest source = (IndexRequest) arg;
                ResultCallback result = (ResultCallback) extra;

                FirebaseFirestore firebaseFirestore = FirestorePlugin.getFirestore(delegate);
                com.google.android.gms.internal.cast.o_2 clientProvider = firebaseFirestore.clientProvider;
                clientProvider.J();

                // The index manager is created at most once per instance and kept for later calls.
                if (firebaseFirestore.persistentCacheIndexManager == null) {
                    // Only an unset manager is decided here, so a settings change after the first
                    // call has no effect on it.
                    StoreSettings storeSettings = firebaseFirestore.settings;

                    CacheSettings cacheSettings = storeSettings.cacheSettings;
                    // An explicit cacheSettings decides on its own type; only when it is null does
                    // persistenceEnabled decide.
                    if (cacheSettings != null ? cacheSettings instanceof PersistentCache : storeSettings.persistenceEnabled) {
                        // For example, a null cacheSettings with persistenceEnabled true creates
                        // the manager, while a non-persistent cacheSettings leaves it null even
                        // when persistenceEnabled is true.
                        firebaseFirestore.persistentCacheIndexManager = new MultiTypeHolder(23, clientProvider);
                    } else if (cacheSettings instanceof PersistentCache) {
                        firebaseFirestore.persistentCacheIndexManager = new MultiTypeHolder(23, clientProvider);
                    }
                }

                // The field is read again, so this also picks up a manager made on an earlier
                // call.
                MultiTypeHolder persistentCacheIndexManager =
                        firebaseFirestore.persistentCacheIndexManager;

                // This case has no catch, so an exception escapes run() and result is never
                // called. With no manager available, the action is skipped and only logged, but
                // result still succeeds.
                if (persistentCacheIndexManager != null) {

                    // Ordinal 0 turns index auto-creation on and 1 turns it off. Ordinal 2 queues
                    // ClientTask(…, 1) after verifyNotTerminated. Any other ordinal does nothing.
                    switch (source.ordinal()) {
                        case 0:
                            com.google.android.gms.internal.cast.o_2 enableProvider = (com.google.android.gms.internal.cast.o_2) persistentCacheIndexManager.value;
                            // The provider's monitor is held across J() and the client call.
                            synchronized (enableProvider) {
                                enableProvider.J();
                                StoreClient client = (StoreClient) enableProvider.z;
                                boolean isStarted = true;
                                client.setIndexAutoCreation(isStarted);
                            }
                            break;
                        case 1:
                            com.google.android.gms.internal.cast.o_2 disableProvider = (com.google.android.gms.internal.cast.o_2) persistentCacheIndexManager.value;
                            synchronized (disableProvider) {
                                // Same locking as ordinal 0, with auto-creation turned off.
                                disableProvider.J();
                                ((StoreClient) disableProvider.z).setIndexAutoCreation(false);
                            }
                            break;
                        case 2:
                            com.google.android.gms.internal.cast.o_2 deleteProvider = (com.google.android.gms.internal.cast.o_2) persistentCacheIndexManager.value;

                            synchronized (deleteProvider) {
                                deleteProvider.J();
                                StoreClient delete = (StoreClient) deleteProvider.z;
                                // verifyNotTerminated runs before the task is built, so a
                                // terminated client throws out of run with no result.
                                delete.verifyNotTerminated();
                                ClientTask task = new ClientTask(delete, 1);
                                // The task is queued and not awaited, so result.success below does
                                // not wait for it.
                                delete.queue.enqueue(task);
                            }
                            break;
                        default:
                            break;
                    }

                } else {
                    String TAG = "FlutterFirestorePlugin";
                    Log.d(TAG, "`PersistentCacheIndexManager` is not available.");
                }

                // An ordinal outside 0 to 2 also arrives here and succeeds without any action.
                result.success(null);
                break;
            }

            default: {
                MessagingPlugin delegate = (MessagingPlugin) target;
                Map cfg = (Map) arg;
                CompletionSource source = (CompletionSource) extra;

                delegate.getClass();

                try {
                    // getInstance uses the default Firebase app; delegate only goes into the
                    // result.
                    FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();

                    // For example, enabled false turns auto-init off, while the string "false"
                    // throws ClassCastException.
                    Object obj = cfg.get("enabled");
                    // cfg must map "enabled" to a Boolean. A missing or null value throws
                    // NullPointerException and any other type throws ClassCastException; both fail
                    // source.
                    Objects.requireNonNull(obj);

                    firebaseMessaging.setAutoInitEnabled((Boolean) obj);

                    // source completes only after the setting was applied, carrying the delegate
                    // and the messaging instance.
                    source.setResult(new AutoInitResult(delegate, firebaseMessaging));

                } catch (Exception exception) {
                    source.setException(exception);
                }
            }

        }

    }
}
