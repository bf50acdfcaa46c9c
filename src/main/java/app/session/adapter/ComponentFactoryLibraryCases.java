/*
 * Uses an int kind, fixed at construction, to let one class act as many small callbacks. It serves
 * as a component factory for registrars and the user-agent publisher, a player-command consumer,
 * SQLite cursor processors for the transport event store, a DRM factory with a fallback, and
 * media-session hooks. Each method switches on kind to pick its branch, so one instance serves a
 * single role. Kind 24 chains to kind 28: its query hands the resulting cursor to an instance
 * built with 28, which parses the rows.
 */
package app.session.adapter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.media.session.TransportContextBuilder;
import android.util.Base64;

import com.google.firebase.abt.component.AbtRegistrar;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.firestore.FirestoreRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;

import app.common.Log;
import app.components.LazyValue;
import app.components.QualifiedType;
import app.di.DependencyContainer;
import app.drm.DrmInstance;
import app.drm.PlatformMediaDrm;
import app.drm.UnsupportedDrmException;
import app.drm.fallback.FallbackDrm;
import app.executors.MainThreadExecutor;
import app.media.MediaDescriptor;
import app.mediasession.CommandArgs;
import app.mediasession.ControllerInfo;
import app.mediasession.ControllerRecord;
import app.mediasession.PlayerCallbacks;
import app.mediasession.PlayerCommandRunner;
import app.mediasession.PlayerWrapper;
import app.platforminfo.LibraryVersionEntry;
import app.platforminfo.UserAgentPublisher;
import app.platforminfo.VersionRegistry;
import app.transport.TransportContext;
import app.transport.encoding.Encoding;
import app.transport.priority.PriorityMapping;
import app.transport.store.EventStore;
import app.transport.sync.LockTimeoutException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;

import unnamed.SessionErrors;

public final class ComponentFactoryLibraryCases {

    /**
     * Kinds 1 to 3 each return a different lazily created scheduled executor, fetched with get()
     * at call time.
     */
    @Override
    public Object create(DependencyContainer container) {
        // Kinds 0 to 9 map to registrar factories; any other kind builds a UserAgentPublisher.
        switch (kind) {
            case 2:
                return (ScheduledExecutorService) ExecutorsRegistrar.c.get();
            case 1:
                return (ScheduledExecutorService) ExecutorsRegistrar.a.get();
            case 0:
                return AbtRegistrar.a(container);
            case 3:
                return (ScheduledExecutorService) ExecutorsRegistrar.b.get();
            case 4:
                {
                    LazyValue lazyExecutor = ExecutorsRegistrar.a;
                    return MainThreadExecutor.INSTANCE;
                }
            case 5:
                return TransportRegistrar.b(container);
            case 6:
                return TransportRegistrar.c(container);
            case 7:
                return TransportRegistrar.a(container);
            case 8:
                return FirestoreRegistrar.a(container);
            case 9:
                return FirebaseInstallationsRegistrar.a(container);
            default: {
                // Collects every registered LibraryVersionEntry for the publisher.
                Set<LibraryVersionEntry> set = container.getAll(QualifiedType.of(LibraryVersionEntry.class));
                // lazily creates the shared registry (double-checked locking)
                VersionRegistry registry = VersionRegistry.instance;
                // The first unlocked read skips the lock once the registry exists.
                if (registry == null) {
                    synchronized (VersionRegistry.class) {
                        // The second read under the lock ensures that two threads passing the
                        // first check create only one registry.
                        registry = VersionRegistry.instance;
                        if (registry == null) {
                            registry = new VersionRegistry(0);
                            VersionRegistry.instance = registry;
                        }
                    }
                }
                // The publisher receives the container's set as returned, together with the shared
                // registry.
                return new UserAgentPublisher(set, registry);
            }
        }
    }

    @Override
    public void accept(Object s) {
        // Every branch casts s to PlayerWrapper, so a value of any other type throws
        // ClassCastException whatever the kind.
        int i = kind;

        // Each listed kind runs one player command. Unlisted kinds, such as 1, 10, 12, 13, 15 and
        // above, or negative values, all clear the items.
        switch (i) {
            case 0:
                ((PlayerWrapper) s).play();
                return;
            case 9:
                ((PlayerWrapper) s).seekToPreviousItem();
                return;
            case 8:
                ((PlayerWrapper) s).seekToNext();
                return;
            case 14:
                ((PlayerWrapper) s).stop();
                return;
            case 7:
                ((PlayerWrapper) s).seekToPrevious();
                return;
            case 6:
                ((PlayerWrapper) s).seekForward();
                return;
            case 5:
                ((PlayerWrapper) s).seekBack();
                return;
            case 3:
                ((PlayerWrapper) s).prepare();
                return;
            case 2:
                ((PlayerWrapper) s).pause();
                return;
            case 4:
                ((PlayerWrapper) s).seekToDefaultPosition();
                return;
            case 11:
                ((PlayerWrapper) s).seekToNextItem();
                return;
            default: {
                ((PlayerWrapper) s).clearItems();
                return;
            }
        }
    }

    @Override
    public Object process(Object obj) {
        int i = kind;
        // Both operands of the default branch's conditional are Long, so an empty cursor yields
        // null rather than an unboxing failure.
        Long none = null;

        switch (i) {
            case 24: {
                SQLiteDatabase database = (SQLiteDatabase) obj;
                Encoding cache = EventStore.ENCODING;
                // Lists the transport contexts that have at least one event. DISTINCT makes a
                // context with many events appear once, and kind 28 parses the rows.
                return (List) EventStore.withCursor(database.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                        new String[0]), new ComponentFactory(28));
            }
            case 25: {
                Throwable e = (Throwable) obj;
                Encoding cache = EventStore.ENCODING;
                // Kinds 25 and 27 never return; they wrap the cause in a LockTimeoutException.
                throw new LockTimeoutException("Timed out while trying to open db.", e);
            }
            case 26: {
                Cursor s = (Cursor) obj;
                Encoding cache = EventStore.ENCODING;
                // Returns the first column of the first row, or 0 when there is no row, whereas
                // the default kind returns null in that case.
                return s.moveToNext() ? s.getLong(0) : 0L;
            }
            case 27: {
                Throwable e = (Throwable) obj;
                Encoding cache = EventStore.ENCODING;
                throw new LockTimeoutException("Timed out while trying to acquire the lock.", e);
            }
            case 28: {
                Cursor s = (Cursor) obj;
                Encoding cache = EventStore.ENCODING;

                List<TransportContext> list = new ArrayList<>();
                // Column 0 (the _id) is never read. Example: a row (7, "cct", 1, null) gives a
                // context with backend "cct", the priority mapped from 1 and null extras.
                while (s.moveToNext()) {
                    TransportContextBuilder c = TransportContext.builder();
                    c.setBackendName(s.getString(1));
                    // Priority is stored as an int and mapped back to its enum value.
                    c.setPriority(PriorityMapping.fromValue(s.getInt(2)));
                    String string = s.getString(3);
                    // Extras are stored as Base64 text; a null column stays null rather than
                    // becoming an empty array.
                    c.extras = ((string == null) ? null : Base64.decode(string, 0));
                    list.add(c.build());
                }
                return list;
            }
            default: {
                // first column as Long, or null when there is no row
                Cursor s = (Cursor) obj;
                Encoding cache = EventStore.ENCODING;

                return s.moveToNext() ? Long.valueOf(s.getLong(0)) : none;
            }
        }
    }

    @Override
    public void consume(Object o) {
        switch (kind) {
            // Both branches only force a cast and a null check: a null argument throws
            // NullPointerException, and a value that is not a PlaybackListener throws
            // ClassCastException.
            case 0: {
                ((PlaybackListener) o).getClass();
                return;
            }
            default: {
                ((PlaybackListener) o).getClass();
                return;
            }
        }
    }

    public DrmInstance createDrm(UUID uuid) {
        int i = kind;

        switch (i) {
            case 0: {
                DrmInstance obj3;
                try {
                    // If the platform DRM is unsupported for the uuid, the failure is logged and a
                    // FallbackDrm is returned instead, so kind 0 never passes that exception on.
                    obj3 = PlatformMediaDrm.create(uuid);
                } catch (UnsupportedDrmException obj4) {
                    Log.error("FrameworkMediaDrm", "Failed to instantiate a FrameworkMediaDrm for uuid: " + uuid + ".");

                    obj3 = new FallbackDrm();
                }
                return obj3;
            }
        }
    }

    @Override
    public void applyPolicy(PlayerWrapper controller, CommandArgs serviceInfo) {
        int i = kind;
        // Every kind forwards to the same command runner.
        PlayerCommandRunner.execute(controller, serviceInfo);
    }

    @Override
    public void attachSession(PlayerCallbacks cb) {
        switch (kind) {
            case 0:
                // Every kind always fails here. If unsupported returns, throw null raises a
                // NullPointerException, so the method never completes normally.
                SessionErrors.unsupported(cb);
                throw null;
            default:
                SessionErrors.unsupported(cb);
                throw null;
        }
    }

    @Override
    public void onUpdateQueue(PlayerWrapper client, ControllerInfo controller, List queue) {
        // Replaces the player's whole item list with the given queue.
        client.setItems(queue);
    }

    /**
     * Only the kind is kept.
     */
    public ComponentFactory(StopCommandListener callback, MediaDescriptor cache, int kind) {
        this.kind = kind;
    }

    public ComponentFactory(int i, int i2, ControllerRecord record, String s) {
        // In this constructor the kind comes from the second int.
        this.kind = i2;
    }
}
