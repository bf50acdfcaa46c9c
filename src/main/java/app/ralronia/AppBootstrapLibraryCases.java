/*
 * Collects startup helpers for timestamp range checks, SQLite argument binding, MediaCodec
 * creation, lifecycle event dispatch, report-fragment injection, photo-picker lookup and dynamite
 * module version lookup. The instance methods implement many small interfaces at once, and most
 * return a fixed or pass-through value. createSession builds on createCodec and releases the codec
 * if configuring or starting it fails. selectModule asks the given VersionSource for the local and
 * then the remote version and compares them. getRemoteVersion shares state with
 * DynamiteModuleLoader: the cached V2 decision, the loader APK path, the query start time and
 * per-thread cursor holders, all guarded by the DynamiteModuleLoader class lock.
 */
package app.ralronia;

import alloc.Allocator;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.media.MediaCodec;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.Trace;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.TransformationMethod;
import android.util.Log;
import androidx.fragment.app.a0_2;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ReportFragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import bandwidth.BandwidthMeter;
import base.ObjectsCompat;
import binder.BaseProxy;
import browser.DisplayMode;
import buffer.BufferPool;
import chunk.ChunkIterator;
import clock.Clock;
import codec.CodecFactory;
import codec.CodecRequest;
import codec.CodecSession;
import codec.CodecSessionImpl;
import collect.ImmutableListBase;
import collect.RegularImmutableList;
import com.google.android.gms.dynamite.DynamiteModule$DynamiteLoaderClassLoader;
import com.google.android.gms.internal.cast.e6_2;
import com.ols.student.R;
import compat.ClassLoaderCompat;
import config.DefaultConfig;
import db.StatementBinder;
import dynamite.ClassLoaders;
import dynamite.CursorHolder;
import dynamite.DelegatingClassLoader;
import dynamite.DynamiteModuleLoader;
import dynamite.LoaderService;
import dynamite.LoadingException;
import dynamite.VersionPolicy;
import dynamite.VersionSource;
import extractor.ExtractorInput;
import extractor.SeekMap;
import extractor.StreamSeeker;
import extractor.UnseekableSeekMap;
import format.Strings;
import gmsapi.GmsConstants;
import gmsclient.GmsClientImpl;
import gmsclient.GmsOptions;
import gmsclient.GmsService;
import inject.Provider;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.NoSuchElementException;
import media.MediaFormatProvider;
import parcel.ParcelCodecs;
import picker.ImageFilter;
import picker.ImageOrVideoFilter;
import picker.MediaTypeFilter;
import picker.VideoFilter;
import prefs.SummaryProvider;
import remote.RemoteCall;
import selection.ModuleSelection;
import selector.TrackSelectorProvider;
import tasks.TaskCompletionSource;
import timing.TimeMapper;
import track.TrackFormat;
import trackselection.AdaptiveSelection;
import trackselection.BaseSelection;
import trackselection.FixedSelection;
import trackselection.SelectionDefinition;
import trackselection.SelectionFactory;
import trackselection.TrackSelection;
import unnamed.StringUtils;
import util.ViewUtils;
import verification.VerificationLogger;
import verification.VerifiedValue;
import wrapper.ObjectWrapper;

// The library parts of AppBootstrap (emoji2, preference, media3, browser, datatransport, gms dynamite,
// sqlite, lifecycle, activity, window, firebase). The build leaves this file out.
public class AppBootstrapLibraryCases implements SummaryProvider, CodecFactory, ChunkIterator, StreamSeeker, DisplayMode, Provider, RemoteCall, VersionSource, VersionPolicy, TimeMapper, MediaFormatProvider, TrackSelectorProvider, SelectionFactory {

    /**
     * Throws IllegalArgumentException on the first failing check. Nanos are checked before
     * seconds, so a call with both out of range reports only the nanos message. Example: (0,
     * 1000000000) fails on nanos, while (253402300799, 999999999) passes both checks.
     */
    public static final void validateTimestamp(long seconds, int nanos) {
        if (nanos < 0 || nanos >= 1000000000) {
            String message = StringUtils.concatInt("Timestamp nanoseconds out of range: ", nanos);
            throw new IllegalArgumentException(message.toString());
        }
        // Accepted range is seconds from -62135596800 inclusive to 253402300800 exclusive, and
        // nanos from 0 to 999999999.
        if (-62135596800L > seconds || seconds >= 253402300800L) {
            String message = Strings.formatWithLong("Timestamp seconds out of range: ", seconds);
            throw new IllegalArgumentException(message.toString());
        }
    }

    public static BufferPool createBufferPool(int size) {
        // Sizes are clamped into [4096, 1048576], so a request of 100 gets 4096 and 2000000 gets
        // 1048576.
        int clampedSize = Math.min(1048576, Math.max(4096, size));
        // Each call builds its own Allocator, so two pools never share one through this method.
        return new BufferPool(new Allocator(), clampedSize);
    }

    /**
     * A null args array binds nothing. Each value goes to the 1-based index that matches its
     * position.
     */
    public static void bindArgs(StatementBinder statement, Object[] args) {
        if (args == null) {
            return;
        }
        int length = args.length;
        // The same counter serves as the array position and, once incremented, as the bind index.
        // For args {null, "a"}, null is bound at 1 and "a" at 2.
        int index = 0;
        while (index < length) {
            Object arg = args[index];
            // Statement indices start at 1.
            index++;
            if (arg == null) {
                statement.bindNull(index);
                continue;
            }
            if (arg instanceof byte[]) {
                statement.bindBlob(index, (byte[]) arg);
                continue;
            }
            // Floats are widened and bound as doubles. Booleans below are bound as longs 1 and 0,
            // and all integer types are widened to long.
            if (arg instanceof Float) {
                // bindDouble takes the value before the index, the reverse of the other bind calls
                // here.
                statement.bindDouble(((Number) arg).floatValue(), index);
                continue;
            }
            if (arg instanceof Double) {
                statement.bindDouble(((Number) arg).doubleValue(), index);
                continue;
            }
            long longValue;
            // Every branch in this chain either sets longValue or leaves the loop iteration early.
            // Strings are bound as text and skip bindLong.
            if (arg instanceof Long) {
                longValue = ((Number) arg).longValue();
            } else if (arg instanceof Integer) {
                longValue = ((Number) arg).intValue();
            } else if (arg instanceof Short) {
                longValue = ((Number) arg).shortValue();
            } else if (arg instanceof Byte) {
                longValue = ((Number) arg).byteValue();
            } else if (arg instanceof String) {
                statement.bindString(index, (String) arg);
                continue;
            } else if (arg instanceof Boolean) {
                longValue = ((Boolean) arg).booleanValue() ? 1L : 0L;
            } else {
                // The reported index is the 1-based one, already incremented. A Character at
                // position 0 is reported as "at index 1".
                throw new IllegalArgumentException("Cannot bind " + arg + " at index " + index
                        + " Supported types: Null, ByteArray, Float, Double, Long, Int, Short, Byte, String");
            }
            statement.bindLong(index, longValue);
        }
    }

    public static MediaCodec createCodec(CodecRequest codecRequest) throws IOException {
        // Calling getClass throws NullPointerException when codecInfo is null, before any trace
        // section opens.
        codecRequest.codecInfo.getClass();
        String name = codecRequest.codecInfo.name;
        // The section name carries the codec name, for example "createCodec:" followed by
        // codecInfo.name, so traces show which codec was being created.
        Trace.beginSection("createCodec:" + name);
        MediaCodec codec = MediaCodec.createByCodecName(name);
        Trace.endSection();
        return codec;
    }

    public static void dispatchLifecycleEvent(Activity activity, Lifecycle.Event event) {
        // Both arguments are checked for null before the activity is inspected, so a null event
        // fails even for an activity that is not a LifecycleOwner.
        ViewUtils.checkNotNullParameter(activity, "activity");
        ViewUtils.checkNotNullParameter(event, "event");
        // Only lifecycles backed by LifecycleRegistry receive the event; other owners and
        // non-owner activities are left unchanged.
        if (activity instanceof LifecycleOwner) {
            Lifecycle lifecycle = ((LifecycleOwner) activity).getLifecycle();
            if (lifecycle instanceof LifecycleRegistry) {
                ((LifecycleRegistry) lifecycle).handleLifecycleEvent(event);
            }
        }
    }

    public static ResolveInfo resolveGmsPhotoPicker(Activity activity) {
        ViewUtils.checkNotNullParameter(activity, "context");
        // resolveActivity returns null when no activity handles the action, so a null result means
        // this picker is not available.
        return activity.getPackageManager().resolveActivity(new Intent("com.google.android.gms.provider.action.PICK_IMAGES"), 1114112);
    }

    public static ResolveInfo resolveSystemPhotoPicker(Activity activity) {
        ViewUtils.checkNotNullParameter(activity, "context");
        // This is the same query as the GMS lookup, but for the androidx action. Callers can tell
        // which picker exists by which of the two returns non-null.
        return activity.getPackageManager().resolveActivity(new Intent("androidx.activity.result.contract.action.PICK_IMAGES"), 1114112);
    }

    public static String getMimeType(MediaTypeFilter input) {
        ViewUtils.checkNotNullParameter(input, "input");
        // An image-only filter maps to an image wildcard type and a video-only filter to a video
        // wildcard type.
        if (input instanceof ImageFilter) {
            return "image/*";
        }
        if (input instanceof VideoFilter) {
            return "video/*";
        }
        // Returns null when images and videos are both allowed, since no single MIME type covers
        // both. Any other filter type throws.
        if (input instanceof ImageOrVideoFilter) {
            return null;
        }
        throw new a0_2();
    }

    public static void injectReportFragment(Activity activity) {
        ViewUtils.checkNotNullParameter(activity, "activity");
        // On API 29 and above a new callbacks object is registered on every call. The tag check
        // below guards only the fragment.
        if (Build.VERSION.SDK_INT >= 29) {
            ReportFragment.LifecycleCallbacks.Companion.getClass();
            activity.registerActivityLifecycleCallbacks(new ReportFragment.LifecycleCallbacks());
        }
        // The report fragment is added only when none exists under the tag, so repeated calls do
        // not stack fragments. Executing pending transactions attaches it before the method
        // returns.
        FragmentManager fragmentManager = activity.getFragmentManager();
        if (fragmentManager.findFragmentByTag("androidx.lifecycle.LifecycleDispatcher.report_fragment_tag") == null) {
            fragmentManager.beginTransaction().add(new ReportFragment(), "androidx.lifecycle.LifecycleDispatcher.report_fragment_tag").commit();
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * A name already in the form "libfoo.so" is returned unchanged; a bare "foo" is mapped by
     * System.mapLibraryName.
     */
    public static String getLibraryFileName(String name) {
        // Both the prefix and the suffix must be present. "libfoo" alone goes through
        // mapLibraryName and becomes "liblibfoo.so" on Android.
        if (name.startsWith("lib") && name.endsWith(".so")) {
            return name;
        }
        return System.mapLibraryName(name);
    }

    public static VerifiedValue verifyLazily(Object obj, int verificationMode) {
        VerificationLogger logger = VerificationLogger.INSTANCE;
        // obj must be non-null. The logger is always the shared VerificationLogger instance.
        ViewUtils.checkNotNullParameter(obj, "<this>");
        // The mode is checked before the wrapper is built, so an invalid mode never produces a
        // VerifiedValue.
        StringUtils.checkVerificationMode(verificationMode, "verificationMode");
        return new VerifiedValue(obj, verificationMode, logger);
    }

    @Override
    public CharSequence getSummary(Preference preference) {
        // The cast throws ClassCastException for any Preference that is not a ListPreference. A
        // null or empty entry is shown as the not_set string, read through the preference's x.
        ListPreference listPreference = (ListPreference) preference;
        listPreference.getClass();
        return TextUtils.isEmpty(listPreference.getEntry()) ? listPreference.x.getString(R.string.not_set) : listPreference.getEntry();
    }

    /**
     * Input filters pass through unchanged, as transformMethod does. isEnabled always reports
     * false, and both setters ignore their argument.
     */
    public InputFilter[] getFilters(InputFilter[] filters) {
        return filters;
    }

    public Signature[] getSignatures(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException {
        // getPackageInfo throws NameNotFoundException when the package is not installed, and that
        // exception is passed on to the caller.
        return packageManager.getPackageInfo(packageName, 64).signatures;
    }

    public boolean isEnabled() {
        return false;
    }

    public void setAllCaps(boolean allCaps) {
    }

    public void setEnabled(boolean enabled) {
    }

    public TransformationMethod transformMethod(TransformationMethod transformationMethod) {
        return transformationMethod;
    }

    /**
     * This iterator has no chunks: next() always returns false, and both time getters throw.
     */
    @Override
    public long getChunkStartTimeUs() {
        throw new NoSuchElementException();
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // The bundle holds only the display-mode id 0 under the trusted display-mode key.
        bundle.putInt("androidx.browser.trusted.displaymode.KEY_ID", 0);
        return bundle;
    }

    @Override
    public SeekMap createSeekMap() {
        // Every stream is reported as unseekable. The long value is handed to UnseekableSeekMap as
        // is.
        return new UnseekableSeekMap(-9223372036854775807L);
    }

    @Override
    public CodecSession createSession(CodecRequest codecRequest) throws IOException {
        // codec stays null until createCodec returns, so the catch block releases only a codec
        // that was actually created.
        MediaCodec codec = null;
        try {
            codec = createCodec(codecRequest);
            Trace.beginSection("configureCodec");
            codec.configure(codecRequest.mediaFormat, codecRequest.surface, codecRequest.crypto, 0);
            Trace.endSection();
            Trace.beginSection("startCodec");
            codec.start();
            Trace.endSection();
            // From here the session owns the started codec, and releasing it becomes the session's
            // job.
            return new CodecSessionImpl(codec);
        } catch (IOException | RuntimeException e) {
            // A codec that was created but failed to configure or start is released before the
            // original exception is rethrown unchanged.
            if (codec != null) {
                codec.release();
            }
            throw e;
        }
    }

    @Override
    public long mapTime(long timeUs) {
        // Times map one to one, so a timeUs of 5000 stays 5000.
        return timeUs;
    }

    @Override
    public Object get() {
        DefaultConfig config = DefaultConfig.INSTANCE;
        // A missing instance throws NullPointerException instead of being handed out as null.
        if (config == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return config;
    }

    @Override
    public TrackSelection[] createTrackSelections(SelectionDefinition[] definitions, BandwidthMeter bandwidthMeter) {
        // Checkpoints are computed once for all definitions and looked up by position i, so they
        // stay aligned with the definitions array.
        RegularImmutableList allCheckpoints = AdaptiveSelection.getCheckpoints(definitions);
        TrackSelection[] selections = new TrackSelection[definitions.length];
        // Null definitions and definitions with no tracks leave a null slot. Example: [null,
        // tracks {4}, tracks {1, 2}] gives [null, FixedSelection on 4, AdaptiveSelection over 1
        // and 2].
        for (int i = 0; i < definitions.length; i++) {
            SelectionDefinition definition = definitions[i];
            if (definition != null) {
                int[] tracks = definition.tracks;
                if (tracks.length != 0) {
                    BaseSelection selection;
                    if (tracks.length == 1) {
                        selection = new FixedSelection(tracks[0], definition.type, definition.group);
                    } else {
                        TrackFormat group = definition.group;
                        int type = definition.type;
                        ImmutableListBase checkpoints = (ImmutableListBase) allCheckpoints.get(i);
                        // The adaptive parameters are fixed numbers; only the group, tracks, type,
                        // meter and checkpoints vary between definitions.
                        selection = new AdaptiveSelection(group, tracks, type, bandwidthMeter, 10000, 25000L, 25000L, 1279, 719, 0.7F, 0.75F, checkpoints, Clock.DEFAULT);
                    }
                    selections[i] = selection;
                }
            }
        }
        return selections;
    }

    @Override
    public int getLocalVersion(Context context, String moduleId) {
        e6_2 sharedState = DynamiteModuleLoader.sharedState;
        int version = 0;
        try {
            ClassLoader classLoader = context.getApplicationContext().getClassLoader();
            // The descriptor class name is built from moduleId, so a module "x" is looked up as
            // descriptors.x.ModuleDescriptor in the app's class loader.
            Class<?> descriptorClass = classLoader.loadClass("com.google.android.gms.dynamite.descriptors." + moduleId + ".ModuleDescriptor");
            Field idField = descriptorClass.getDeclaredField("MODULE_ID");
            Field versionField = descriptorClass.getDeclaredField("MODULE_VERSION");
            // The version is read only when the static MODULE_ID equals the requested id. A
            // mismatch, a missing class or any other reflection failure leaves the result at 0.
            if (ObjectsCompat.equal(idField.get(null), moduleId)) {
                version = versionField.getInt(null);
            } else {
                Log.e("DynamiteModule", "Module descriptor id '" + idField.get(null) + "' didn't match expected id '" + moduleId + "'");
            }
        } catch (ClassNotFoundException e) {
            Log.w("DynamiteModule", "Local module descriptor class for " + moduleId + " not found.");
        } catch (Exception e) {
            Log.e("DynamiteModule", "Failed to load module descriptor class: ".concat(String.valueOf(e.getMessage())));
        }
        return version;
    }

    @Override
    public long getChunkEndTimeUs() {
        throw new NoSuchElementException();
    }

    @Override
    public void accept(com.google.android.gms.common.internal.a_2 client, Object result) {
        // The casts run before any call, so a result that is not a TaskCompletionSource throws
        // ClassCastException and nothing is sent.
        com.google.android.gms.common.internal.a_2 gmsClient = (GmsClientImpl) client;
        TaskCompletionSource completionSource = (TaskCompletionSource) result;
        GmsOptions options = GmsConstants.API;
        BaseProxy service = (GmsService) gmsClient.m();
        // The call is one-way, so the task is resolved with TRUE without waiting for any reply.
        service.transactOneway(service.obtainParcel(), 19);
        completionSource.setResult(Boolean.TRUE);
    }

    @Override
    public long read(ExtractorInput input) {
        // No input is consumed, and -1 is returned on every call.
        return -1L;
    }

    @Override
    public boolean next() {
        return false;
    }

    @Override
    public void startSeek(long timeUs) {
    }

    /**
     * Returns the module's remote version, or 0 whenever none can be found. The first call decides
     * whether the V2 loader is used and caches that decision. Later calls either query V2 directly
     * or go through the loader service, whose protocol depends on the loader version it reports.
     */
    @Override
    public int getRemoteVersion(Context context, String moduleId, boolean forceStaging) {
        e6_2 sharedState = DynamiteModuleLoader.sharedState;
        try {
            Boolean useV2Loader;
            // The V2 decision is made once per process and cached in
            // DynamiteModuleLoader.useV2Loader; the class lock keeps two threads from both probing
            // and installing a loader.
            synchronized (DynamiteModuleLoader.class) {
                useV2Loader = DynamiteModuleLoader.useV2Loader;
                // The probe runs only while no decision is cached, so once useV2Loader is set
                // every later call skips straight to the query.
                if (useV2Loader == null) {
                    try {
                        Field loaderField = context.getApplicationContext().getClassLoader()
                                .loadClass(DynamiteModule$DynamiteLoaderClassLoader.class.getName())
                                .getDeclaredField("sClassLoader");
                        // The stored sClassLoader records the outcome: the system class loader
                        // means V2 was rejected, any other non-null loader means it is already
                        // installed, and null means nothing has been decided yet.
                        synchronized (loaderField.getDeclaringClass()) {
                            ClassLoader loader = (ClassLoader) loaderField.get(null);
                            if (loader == ClassLoader.getSystemClassLoader()) {
                                useV2Loader = Boolean.FALSE;
                            } else if (loader != null) {
                                try {
                                    // A failure to set up an already stored loader is ignored, and
                                    // V2 is still marked as in use.
                                    DynamiteModuleLoader.setupLoader(loader);
                                } catch (LoadingException ignored) {
                                }
                                useV2Loader = Boolean.TRUE;
                            } else {
                                // Returning here leaves both useV2Loader and sClassLoader unset,
                                // so the next call probes again.
                                if (!DynamiteModuleLoader.canUseLoader(context)) {
                                    return 0;
                                }
                                // On the first successful V2 query the version is returned
                                // straight away and the new loader is cached. On LoadingException
                                // the system loader is stored, so later calls skip V2.
                                if (!DynamiteModuleLoader.v2LoaderDisabled && !Boolean.TRUE.equals(null)) {
                                    try {
                                        // This first query passes true, while the cached V2 path
                                        // further down passes false.
                                        int version = DynamiteModuleLoader.queryRemoteVersion(context, moduleId, forceStaging, true);
                                        String apkPath = DynamiteModuleLoader.loaderApkPath;
                                        // Without a loader APK path the version is returned before
                                        // any loader is installed or decision cached, so later
                                        // calls probe again.
                                        if (apkPath == null || apkPath.isEmpty()) {
                                            return version;
                                        }
                                        // A cached loader is reused when present. Otherwise the
                                        // loader APK is loaded with a delegate-last loader on API
                                        // 29 and above, and with DelegatingClassLoader below that.
                                        ClassLoader moduleLoader = ClassLoaders.findCached();
                                        if (moduleLoader == null) {
                                            if (Build.VERSION.SDK_INT >= 29) {
                                                ClassLoaderCompat.prepare();
                                                String path = DynamiteModuleLoader.loaderApkPath;
                                                ViewUtils.requireNonNull(path);
                                                moduleLoader = ClassLoaderCompat.createDelegateLast(path, ClassLoader.getSystemClassLoader());
                                            } else {
                                                String path = DynamiteModuleLoader.loaderApkPath;
                                                ViewUtils.requireNonNull(path);
                                                ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();
                                                moduleLoader = new DelegatingClassLoader(path, systemClassLoader);
                                            }
                                        }
                                        DynamiteModuleLoader.setupLoader(moduleLoader);
                                        // Storing the loader in sClassLoader makes later probes
                                        // take the "already installed" branch.
                                        loaderField.set(null, moduleLoader);
                                        DynamiteModuleLoader.useV2Loader = Boolean.TRUE;
                                        return version;
                                    } catch (LoadingException e) {
                                        // After this fallback the code reaches the line that
                                        // records FALSE, so this call then uses the loader
                                        // service.
                                        loaderField.set(null, ClassLoader.getSystemClassLoader());
                                    }
                                } else {
                                    loaderField.set(null, ClassLoader.getSystemClassLoader());
                                }
                                useV2Loader = Boolean.FALSE;
                            }
                        }
                    } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException e) {
                        // A reflection failure caches FALSE without touching sClassLoader.
                        Log.w("DynamiteModule", "Failed to load module via V2: " + e.toString());
                        useV2Loader = Boolean.FALSE;
                    }
                    DynamiteModuleLoader.useV2Loader = useV2Loader;
                }
            }
            if (useV2Loader) {
                try {
                    return DynamiteModuleLoader.queryRemoteVersion(context, moduleId, forceStaging, false);
                } catch (LoadingException e) {
                    Log.w("DynamiteModule", "Failed to retrieve remote module version: " + e.getMessage());
                    return 0;
                }
            }
            // Non-V2 path: without a loader service, the version is reported as 0.
            LoaderService loaderService = DynamiteModuleLoader.getLoader(context);
            if (loaderService == null) {
                return 0;
            }
            Cursor cursor = null;
            try {
                int loaderVersion = loaderService.getLoaderVersion();
                // The call form depends on the loader version: below 2 uses transaction 3, exactly
                // 2 uses transaction 5, and 3 or above uses the cursor query below.
                if (loaderVersion < 3) {
                    if (loaderVersion == 2) {
                        Log.w("DynamiteModule", "IDynamite loader version = 2, no high precision latency measurement.");
                        ObjectWrapper wrapper = new ObjectWrapper(context);
                        Parcel data = loaderService.obtainParcel();
                        ParcelCodecs.writeBinder(data, wrapper);
                        data.writeString(moduleId);
                        data.writeInt(forceStaging ? 1 : 0);
                        Parcel reply = loaderService.transact(data, 5);
                        int version = reply.readInt();
                        // The reply parcel is recycled only after its int has been read.
                        reply.recycle();
                        return version;
                    }
                    Log.w("DynamiteModule", "IDynamite loader version < 2, falling back to getModuleVersion2");
                    ObjectWrapper wrapper = new ObjectWrapper(context);
                    Parcel data = loaderService.obtainParcel();
                    ParcelCodecs.writeBinder(data, wrapper);
                    data.writeString(moduleId);
                    data.writeInt(forceStaging ? 1 : 0);
                    Parcel reply = loaderService.transact(data, 3);
                    int version = reply.readInt();
                    reply.recycle();
                    return version;
                }
                // If this thread's holder already has a cursor, its first column is reused as the
                // version and no new query is made.
                ThreadLocal cursorHolders = DynamiteModuleLoader.cursorHolders;
                CursorHolder holder = (CursorHolder) cursorHolders.get();
                if (holder != null) {
                    Cursor cachedCursor = holder.cursor;
                    if (cachedCursor != null) {
                        return cachedCursor.getInt(0);
                    }
                }
                // The query carries this thread's recorded start time from
                // DynamiteModuleLoader.queryStartTime.
                cursor = (Cursor) ObjectWrapper.unwrap(loaderService.queryModuleCursor(new ObjectWrapper(context), moduleId, forceStaging,
                        (Long) DynamiteModuleLoader.queryStartTime.get()));
                if (cursor == null || !cursor.moveToFirst()) {
                    Log.w("DynamiteModule", "Failed to retrieve remote module version.");
                    return 0;
                }
                int version = cursor.getInt(0);
                // Only a positive version is handed to the thread's holder. A zero result leaves
                // the cursor in place, so the finally block closes it.
                if (version > 0) {
                    CursorHolder currentHolder = (CursorHolder) cursorHolders.get();
                    if (currentHolder != null && currentHolder.cursor == null) {
                        // The thread's holder takes over the cursor, so it stays open.
                        currentHolder.cursor = cursor;
                        cursor = null;
                    }
                }
                return version;
            } catch (RemoteException e) {
                Log.w("DynamiteModule", "Failed to retrieve remote module version: " + e.getMessage());
                return 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Throwable e) {
            // Any failure not handled above is rethrown unchanged. A failure of the context check
            // is only logged.
            try {
                ViewUtils.requireNonNull(context);
            } catch (Exception checkFailure) {
                Log.e("CrashUtils", "Error adding exception to DropBox!", checkFailure);
            }
            throw e;
        }
    }

    @Override
    public ModuleSelection selectModule(Context context, String moduleId, VersionSource versions) {
        // Both versions are always queried, local first, with forceStaging true for the remote
        // one. Example: local 0 and remote 0 give 0; local 5 and remote 3 give -1; local 4 and
        // remote 4 give -1; local 2 and remote 4 give 1.
        int selection = 1;
        ModuleSelection result = new ModuleSelection(1);
        result.localVersion = versions.getLocalVersion(context, moduleId);
        int remoteVersion = versions.getRemoteVersion(context, moduleId, true);
        result.remoteVersion = remoteVersion;
        int localVersion = result.localVersion;
        if (localVersion == 0 && remoteVersion == 0) {
            selection = 0;
        } else if (localVersion >= remoteVersion) {
            selection = -1;
        }
        result.selection = selection;
        return result;
    }
}
