/*
 * One mutable holder serves many unrelated roles, and the constructor picks the role: kind tags
 * it, and payload, flag and extra mean something different in each. Codec creation (kind 2) reads
 * two thread suppliers, the connection callback (kind 3) posts a connect task, the Firestore write
 * batch (kind 8) collects mutations, field-path validation (kind 9) walks FieldNode segments,
 * instance-creator lookup (kind 10) picks an object constructor, the stream iterator (kind 11)
 * hands out queued streams, and the queue methods synchronize on payload. Most methods cast the
 * fields to their own role's types, so a method used on a holder built for another role can fail
 * with ClassCastException.
 */
package app.playback;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Trace;

import com.google.firebase.firestore.FirebaseFirestore;

import app.accessor.ReflectionAccessor;
import app.alloc.AllocatingCreator;
import app.base.ValueSupplier;
import app.codec.AsyncBufferEnqueuer;
import app.codec.BufferEnqueuer;
import app.codec.CodecAdapter;
import app.codec.CodecAdapterFactory;
import app.codec.CodecConfiguration;
import app.codec.HandlerThreadSupplier;
import app.collections.DefaultCollectionCreator;
import app.collections.HashedCreator;
import app.collections.QueueOrSortedCreator;
import app.common.MimeTypeUtil;
import app.concurrent.ResultCallback;
import app.filter.AccessFilters;
import app.helpers.Failures;
import app.json.FailingConstructor;
import app.json.ObjectConstructor;
import app.json.TypeUtil;
import app.mediasession.ConnectTask;
import app.mediasession.ConnectionOutcome;
import app.mediasession.ControllerInfo;
import app.mediasession.SessionImpl;
import app.mediasession.SessionRunnable;
import app.mediasession.SessionStub;
import app.model.FieldNode;
import app.mutation.FieldTransformEntry;
import app.mutation.ValueTransform;
import app.mutation.WritePrecondition;
import app.reflect.ReflectionHelper;
import app.store.DocRef;
import app.store.WriteOptions;
import app.stream.InputStreamIterator;
import app.stream.StreamBuffer;
import app.support.MultiAdapter;
import app.support.MultiHandler;
import app.tasks.MessageCallback;
import app.tasks.MessageTask;
import app.types.TypeToken;
import app.userdata.ParsedData;
import app.userdata.UserDataSource;
import app.util.PlatformUtil;
import app.work.PendingTask;
import app.work.TaskListener;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ScheduledFuture;

public class MultiRoleHolder implements CodecAdapterFactory, ResultCallback, InputStreamIterator {
    public int kind;
    public Object payload;
    /**
     * Role-specific boolean: it gates unregister, selects the codec path, makes checkNotCommitted
     * throw, allows allocation in createInstanceCreator, records that next() has run its Runnable,
     * or marks a drain in progress.
     */
    public boolean flag;
    public Object extra;

    public MultiRoleHolder(
        String uri, boolean useAppCheckToken) {
        kind = 6;
        this.extra = "com.google.android.gms";
        this.payload = uri;
        this.flag = useAppCheckToken;
    }

    /**
     * Instance-creator role: payload maps types and classes, extra goes to AccessFilters.check,
     * and the boolean is stored in flag, where it decides whether createInstanceCreator falls back
     * to allocation.
     */
    public MultiRoleHolder(
        ArrayList interceptors,
        HashMap interceptorCreators, boolean makeUnmodifiable) {
        kind = 10;
        this.payload = interceptorCreators;
        this.flag = makeUnmodifiable;
        this.extra = interceptors;
    }

    /**
     * Write-batch role: extra gathers the mutations from addSetOperation, and flag starts false so
     * that writes are let through.
     */
    public MultiRoleHolder(FirebaseFirestore database) {
        kind = 8;
        this.extra = new ArrayList();
        this.flag = false;
        this.payload = database;
    }

    public MultiRoleHolder(Object obj) {
        kind = 12;
        this.payload = obj;
    }

    public MultiRoleHolder(SessionStub session, ControllerInfo controller, boolean allowIgnoringLocationRestrictions) {
        kind = 3;
        this.extra = session;
        this.payload = controller;
        this.flag = allowIgnoringLocationRestrictions;
    }

    /**
     * Receiver role: only the application context is kept. flag starts false, so unregister does
     * nothing until flag is set.
     */
    public MultiRoleHolder(Context context,
        Handler handler, ReceiverCallback callback) {
        kind = 0;
        this.payload = context.getApplicationContext();
        this.extra = new StopCommandListener(this, handler,
            callback);
    }

    /**
     * handlerVariant is ignored. Type 4 gets two empty lists, type 5 gets a host string and a
     * list, and type 7 gets a fresh lock Object with no queue yet. Any other type leaves payload
     * and extra null, so the lock-based methods would throw on the null lock.
     */
    public MultiRoleHolder(int type, int handlerVariant) {
        kind = type;
        switch(type) {
            case 4:
                flag = false;
                payload = new ArrayList<>();
                extra = new ArrayList<>();
                return;
            case 5:
                payload = "appassets.androidplatform.net";
                extra = new ArrayList<>();
                return;
            case 7:
                payload = new Object();
                return;
        }
        payload = null;
        flag = false;
        extra = null;
    }

    /**
     * Stream-iterator role: payload is the Runnable that next() runs once, and extra holds the
     * buffer it polls.
     */
    public MultiRoleHolder(io.flutter.plugin.editing.g_2 encryptedContent, Runnable
        onEncryptionFailure) {
        kind = 11;
        this.extra = encryptedContent;
        this.flag = false;
        this.payload = onEncryptionFailure;
    }

    public MultiRoleHolder(io.flutter.plugin.editing.g_2 encryptedContent, Runnable
        onEncryptionFailure, int variant) {
        this(encryptedContent, onEncryptionFailure);
        kind = 11;
    }

    public MultiRoleHolder(com.google.android.gms.internal.cast.o_2
        positionOfMostSignificantDifferingBit,
        FieldNode replacement) {
        this(positionOfMostSignificantDifferingBit, replacement, false);
        kind = 9;
    }

    /**
     * Field-path role: payload is the o_2 context that derived holders share, and extra is the
     * path, which may be null.
     */
    public MultiRoleHolder(
        com.google.android.gms.internal.cast.o_2
            positionOfMostSignificantDifferingBit,
        FieldNode replacement, boolean toInteger) {
        kind = 9;
        this.payload = positionOfMostSignificantDifferingBit;
        this.extra = replacement;
        this.flag = toInteger;
    }

    public MultiRoleHolder(int numCores) {
        this(new HandlerThreadSupplier(numCores, 0), new HandlerThreadSupplier(numCores, 1));
        kind = 2;
    }

    /**
     * Codec role: payload supplies the thread for CodecAdapter and extra supplies the one for
     * AsyncBufferEnqueuer. flag set to true allows the MultiAdapter path.
     */
    public MultiRoleHolder(HandlerThreadSupplier source,
        HandlerThreadSupplier destination) {
        kind = 2;
        this.payload = source;
        this.extra = destination;
        this.flag = true;
    }

    /**
     * Failures are ignored; only onSuccess acts.
     */
    @Override
    public final void onError(Throwable error) {
    }

    /**
     * Appends to the A list of the context, which children made by withField share with their
     * parent.
     */
    public final void addEntry(FieldNode fieldNode, ValueTransform transform) {
        ((ArrayList) ((com.google.android.gms.internal.cast.o_2) this.payload).A).add(new FieldTransformEntry(fieldNode, transform));
    }

    public final void addItem(FieldNode fieldNode) {
        ((Set) ((com.google.android.gms.internal.cast.o_2) this.payload).z).add(fieldNode);
    }

    /**
     * Builds a ConnectTask from the outcome, flag and controller, wraps it in a SessionRunnable,
     * and passes it with the session's application handler to PlatformUtil.postOrRun.
     */
    @Override
    public final void onSuccess(Object modifier) {
        ConnectionOutcome recentConsumer = (ConnectionOutcome) modifier;
        SessionImpl timerWorker = ((SessionStub) this.extra).sessionImpl;
        Handler serviceTaskExecutor = timerWorker.applicationHandler;
        ConnectTask invitationSendCallback = new ConnectTask(this, recentConsumer, this.flag, (ControllerInfo) this.payload);
        PlatformUtil.postOrRun(serviceTaskExecutor, new SessionRunnable(timerWorker, (ControllerInfo) this.payload, invitationSendCallback));
    }

    /**
     * The child shares this context, takes this path with fieldNode appended, and has flag false.
     * Every segment of the combined path is checked, not only the new ones. For example, with
     * segments a and __x__, both go through validateField, and __x__ throws when isAllowed() is
     * true. With no parent path, nothing is checked.
     */
    public final MultiRoleHolder withField(FieldNode fieldNode) {
        Object parentPath = this.extra;
        FieldNode field;
        if (parentPath == null) {
            field = null;
        } else {
            field = (FieldNode) ((FieldNode) parentPath).append(fieldNode);
        }
        MultiRoleHolder derived = new MultiRoleHolder((com.google.android.gms.internal.cast.o_2) this.payload, field, false);
        if ((FieldNode) derived.extra != null) {
            for (int i = 0; i < ((FieldNode) derived.extra).segments.size(); ++i) {
                String fieldName = ((FieldNode) derived.extra).segmentAt(i);
                derived.validateField(fieldName);
            }
        }
        return derived;
    }

    @Override
    public final CodecAdapter createAdapter(CodecConfiguration configuration) throws IOException {
        MediaCodec codec;
        BufferEnqueuer signalsCodecConfigAndEndOfStream;
        CodecAdapter associatedListener = null;
        int flags;

        String codecName = configuration.codecInfo.name;
        codec = null;
        try {
            Trace.beginSection("createCodec:" + codecName);
            codec = MediaCodec.createByCodecName(codecName);

            // MultiAdapter with configure flags 4 is used only when flag is set and the SDK is 35
            // or newer, or the SDK is 34 with a video MIME type. Otherwise AsyncBufferEnqueuer is
            // used with flags 0. For example, SDK 34 with an audio format takes the async path,
            // while SDK 35 with the same format does not.
            if (flag && PlatformUtil.SDK_INT >= 34 && (PlatformUtil.SDK_INT >= 35 || MimeTypeUtil.isVideoType(configuration.format.sampleMimeType))) {
                signalsCodecConfigAndEndOfStream = new MultiAdapter(codec);
                flags = 4;
            } else {
                signalsCodecConfigAndEndOfStream = new AsyncBufferEnqueuer(codec, (HandlerThread) ((ValueSupplier) this.extra).get());
                flags = 0;
            }
            associatedListener = new CodecAdapter(codec, (HandlerThread) ((ValueSupplier) this.payload).get(), signalsCodecConfigAndEndOfStream);
            Trace.endSection();
            CodecAdapter.configure(associatedListener, configuration.mediaFormat, configuration.surface, configuration.crypto, flags);
            return associatedListener;
        } catch (Exception e) {
            if (associatedListener == null) {
                if (codec != null) {
                    codec.release();
                }
            } else {
                associatedListener.release();
            }
            throw e;
        }
    }

    /**
     * Returns the exception rather than throwing it, so callers write throw invalidData(...). The
     * location suffix is added only when a non-empty path is set.
     */
    public final IllegalArgumentException invalidData(String message) {
        FieldNode fieldNode = (FieldNode) extra;
        String location = fieldNode != null && !fieldNode.isEmpty() ? " (found in field " + ((FieldNode) extra).canonicalString() + ")" : "";
        return new IllegalArgumentException(unnamed.LangUtil.concat("Invalid data. ", message, location));
    }

    /**
     * Interfaces are tested first because their modifiers also carry the abstract bit. A null
     * result means no objection to instantiation was found.
     */
    public static String describeUninstantiable(Class clz) {
        int modifiers = clz.getModifiers();
        if (Modifier.isInterface(modifiers)) {
            return "Interfaces can't be instantiated! Register an InstanceCreator or a TypeAdapter for this type. Interface name: " + clz.getName();
        } else if (!Modifier.isAbstract(modifiers)) {
            return null;
        } else {
            return "Abstract classes can't be instantiated! Register an InstanceCreator or a TypeAdapter for this type. Class name: " + clz.getName();
        }
    }

    /**
     * Returns the first match in a fixed order. First, both payload lookups go to LangUtil.verify.
     * Then EnumSet and EnumMap get dedicated creators, the access filters are checked, and a
     * concrete class's no-argument constructor is tried. After that come default collection and
     * map creators, and last an error creator or an allocating creator.
     */
    public final ObjectConstructor createInstanceCreator(TypeToken token) {
        Type type = token.type;
        Class clz = token.rawType;

        unnamed.LangUtil.verify(((Map) payload).get(type));
        unnamed.LangUtil.verify(((Map) payload).get(clz));

        ObjectConstructor nh = null;
        if (EnumSet.class.isAssignableFrom(clz)) {
            nh = new MultiHandler(28, type);
        } else if (clz == EnumMap.class) {
            nh = new MultiAdapter(type);
        }

        if (nh != null) {
            return nh;
        }

        AccessFilters.check((List) extra);

        ObjectConstructor instanceCreator = null;
        if (!Modifier.isAbstract(clz.getModifiers())) {
            Constructor defaultConstructor;

            try {
                defaultConstructor = clz.getDeclaredConstructor();
            } catch (NoSuchMethodException nsme) {
                defaultConstructor = null;
            }

            // A constructor that cannot be made accessible yields a FailingConstructor carrying
            // the message, instead of an exception here.
            if (defaultConstructor != null) {
                // Reading the accessor makes sure the reflection helper is initialized.
                ReflectionAccessor accessor = ReflectionHelper.ACCESSOR;

                String exceptionMessage = null;
                try {
                    defaultConstructor.setAccessible(true);
                } catch (Exception error) {
                    exceptionMessage = "Failed making constructor '" + ReflectionHelper.describe(defaultConstructor) + "' accessible; either increase its visibility or write a custom InstanceCreator or TypeAdapter for its declaring type: " + error.getMessage();
                }

                if (exceptionMessage != null) {
                    instanceCreator = new FailingConstructor(exceptionMessage);
                } else {
                    instanceCreator = new android.support.v4.media.d_2(24, defaultConstructor);
                }
            }
        }

        if (instanceCreator != null) {
            return instanceCreator;
        } else {
            // Reached for abstract types and for classes without a no-argument constructor.
            // Subtypes are tested before their supertypes, such as ConcurrentNavigableMap before
            // ConcurrentMap and SortedMap, because the first match wins.
            if (Collection.class.isAssignableFrom(clz)) {
                if (SortedSet.class.isAssignableFrom(clz)) {
                    instanceCreator = new com.google.android.gms.internal.cast.r0_2(8);
                } else if (Set.class.isAssignableFrom(clz)) {
                    instanceCreator = new HashedCreator(9);
                } else if (Queue.class.isAssignableFrom(clz)) {
                    instanceCreator = new QueueOrSortedCreator(9);
                } else {
                    instanceCreator = new DefaultCollectionCreator(9);
                }
            } else if (Map.class.isAssignableFrom(clz)) {
                if (ConcurrentNavigableMap.class.isAssignableFrom(clz)) {
                    instanceCreator = new com.google.android.gms.internal.cast.r0_2(9);
                } else if (ConcurrentMap.class.isAssignableFrom(clz)) {
                    instanceCreator = new HashedCreator(10);
                } else if (SortedMap.class.isAssignableFrom(clz)) {
                    instanceCreator = new QueueOrSortedCreator(10);
                } else if (type instanceof ParameterizedType && !String.class.isAssignableFrom(TypeUtil.rawType(TypeUtil.canonicalize(((ParameterizedType) type).getActualTypeArguments()[0])))) {
                    instanceCreator = new DefaultCollectionCreator(10);
                } else {
                    instanceCreator = new com.google.android.gms.internal.cast.r0_2(10);
                }
            }

            if (instanceCreator != null) {
                return instanceCreator;
            }

            String errorMessage = describeUninstantiable(clz);

            if (errorMessage != null) {
                return new MessageTask(this, errorMessage, 23);
            }

            ObjectConstructor unsafeCreator;
            // Here flag comes from the boolean passed to the instance-creator constructor.
            if (flag) {
                unsafeCreator = new AllocatingCreator(this, 22, clz);
            } else {
                String exceptionMessage = "Unable to create instance of " + clz + "; usage of JDK Unsafe is disabled. Registering an InstanceCreator or a TypeAdapter for this type, adding a no-args constructor, or enabling usage of JDK Unsafe may fix this problem.";
                unsafeCreator = new MessageCallback(this, exceptionMessage, 0);
            }
            return unsafeCreator;
        }
    }


    /**
     * flag makes the Runnable in payload run only on the first call. Each call polls one stream
     * from the buffer's pending queue.
     */
    @Override
    public final InputStream next() {
        if (!flag) {
            ((Runnable) payload).run();
            flag = true;
        }
        return (InputStream) ((StreamBuffer) ((io.flutter.plugin.editing.g_2) extra).y).pending.poll();
    }

    /**
     * Ordinals 0 to 2 give true, and 3 or 4 give false. Anything else reports a failure; the throw
     * null after it only satisfies the compiler and raises NullPointerException if fail returns.
     */
    public final boolean isAllowed() {
        switch (((UserDataSource) ((com.google.android.gms.internal.cast.o_2) payload).y).ordinal()) {
            case 0:
            case 1:
            case 2:
                return true;
            case 3:
            case 4:
                return false;
        }
        Failures.fail("Unexpected case for UserDataSource: %s", ((UserDataSource) ((com.google.android.gms.internal.cast.o_2) payload).y).name());
        throw null;
    }

    /**
     * The key goes to the database's j before options is null-checked. checkNotCommitted runs
     * before parsing. With merge set, the map goes through S with the field mask, otherwise
     * through U, and the resulting mutation without a precondition is added to extra.
     */
    public final void addSetOperation(DocRef documentKey, Map map, WriteOptions options) {
        ((FirebaseFirestore)payload).j(documentKey);
        if (options == null) {
            throw new NullPointerException("Provided options must not be null.");
        } else {
            checkNotCommitted();
            ParsedData parsedData = options.merge ? ((FirebaseFirestore)payload).h.S(map, options.fieldMask) : ((FirebaseFirestore)payload).h.U(map);
            ((ArrayList) extra).add(parsedData.toMutation(documentKey.key, WritePrecondition.NONE));
        }
    }

    /**
     * The argument is ignored. Clearing flag makes a repeat call do nothing instead of
     * unregistering a receiver that is no longer registered.
     */
    public final void unregister(boolean unregisterStickyIntent) {
        if (flag) {
            ((Context)payload).unregisterReceiver((StopCommandListener)extra);
            flag = false;
        }
    }

    /**
     * Stores the future under the payload lock, and only while flag is false.
     */
    public final void setTimeoutTask(ScheduledFuture schedule) {
        Object object = payload;
        synchronized (object) {
            if (!flag) {
                extra = schedule;
            }
        }
    }

    /**
     * Names such as __x__ fail only when isAllowed() is true, while __x and x__ pass. The string
     * __ alone both starts and ends with the marker, so it is rejected too.
     */
    public final void validateField(String field) {
        if (field.isEmpty()) {
            throw invalidData("Document fields must not be empty");
        }
        if (isAllowed() && field.startsWith("__") && field.endsWith("__")) {
            throw invalidData("Document fields cannot begin and end with \"__\"");
        }
    }

    public final void checkNotCommitted() {
        if (this.flag) {
            throw new IllegalStateException("A write batch can no longer be used after commit() has been called.");
        }
    }

    @Override // java.lang.Object
    public final String toString() {
        switch (this.kind) {
            case 10:{
                return ((Map) this.payload).toString();
            }
            default: return super.toString();
        }
    }

    /**
     * The queue is created lazily under the lock. ArrayDeque rejects null, so a null listener
     * throws.
     */
    public final void enqueue(TaskListener listener) {
        Object mLock = this.payload;
        synchronized (mLock) {
            if (((Queue) this.extra) == null) {
                this.extra = new ArrayDeque();
            }

                ((Queue) this.extra).add(listener);
        }
    }

    /**
     * Only one drain runs at a time: a concurrent caller sees flag set and returns, leaving its
     * items to the loop already running. Listeners run outside the lock, so they may enqueue more
     * work. flag is cleared under the lock in the same step that finds the queue empty, so nothing
     * enqueued before that point is left behind.
     */
    public final void drain(PendingTask dispatchQueue) {
        Object mLock = this.payload;
        synchronized (mLock) {
            if (((Queue) this.extra) == null || this.flag) {
                return;
            }

                this.flag = true;
        }
    Loop:
        while (true) {
            TaskListener runner;
            synchronized (this.payload) {
                runner = (TaskListener) ((Queue) this.extra).poll();
                if (runner == null) {
                    this.flag = false;
                    break Loop;
                }
            }

                runner.onComplete(dispatchQueue);
        }
    }
}
