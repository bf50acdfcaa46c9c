/*
 * One small command object serves several callback interfaces, holding an owner, a request id, a
 * payload and a kind number. Each interface method casts owner and payload to the types it
 * expects. Only sendResult switches on kind, and the other methods assume a fixed pairing of owner
 * and payload types. Callers must build it with values that match the method that will later be
 * invoked; a mismatch fails with ClassCastException at call time.
 */
package app.session.adapter;

import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import app.collect.ReadOnlyArrayList;
import app.collect.ReadOnlyList;
import app.common.ListenerEvent;
import app.common.Log;
import app.lists.ListUtils;
import app.media.BundleListHolder;
import app.media.MediaEntry;
import app.mediacompat.QueueItemDescription;
import app.mediasession.ConnectionState;
import app.mediasession.ControllerInfo;
import app.mediasession.ControllerStub;
import app.mediasession.ControllerTask;
import app.mediasession.LegacySessionStub;
import app.mediasession.LegacyTask;
import app.mediasession.MediaItemConverter;
import app.mediasession.MediaSessionHelper;
import app.mediasession.PendingResults;
import app.mediasession.PlayerCallbacks;
import app.mediasession.RemoteSession;
import app.mediasession.RemoteTask;
import app.mediasession.SessionRecord;
import app.playback.PlaybackUtils;
import app.session.tasks.QueueAddCallback;
import app.transport.TransportContext;
import app.transport.sync.CriticalSection;
import app.transport.upload.Uploader;
import app.transport.upload.WorkScheduler;

import java.util.List;

import callbacks.NoOpCallback;
import callbacks.PendingResult;

public final class LegacyMediaSessionCallback
        implements
        ListenerEvent,
        RemoteTask,
        ControllerTask,
        LegacyTask,
        CriticalSection {

    /**
     * Receiver of the work; its real type depends on which interface method runs, such as
     * PlayerCallbacks, Uploader or LegacySessionStub.
     */
    public final Object owner;
    /**
     * Used as a request sequence id, a list index or a base attempt count, depending on the
     * method.
     */
    public final int requestId;
    public final Object payload;
    /**
     * In sendResult, 1 selects adding a list of items, and any other value selects replacing one
     * item.
     */
    public final int kind;

    @Override
    public final void sendResult(RemoteSession callback, int seq) throws RemoteException {
        int i = kind;
        int reqId = requestId;
        Object p = payload;
        Object o = owner;
        switch (i) {
            case 1: {
                PlayerCallbacks s = (PlayerCallbacks) o;
                List list = (List) p;
                // getClass() here only forces a NullPointerException if the session is null.
                s.getClass();
                // Each item is converted through SessionFunctions(8) and wrapped in a
                // BundleListHolder before it crosses the remote call.
                BundleListHolder holder = new BundleListHolder(ListUtils.map(new SessionFunctions(8), list));
                callback.addItemsAt(s.stub, seq, reqId, holder);
                return;
            }
            default: {
                PlayerCallbacks s = (PlayerCallbacks) o;
                MediaEntry o2 = (MediaEntry) p;
                ConnectionState obj = s.connection;
                obj.getClass();
                // The connected controller's interface version decides whether it supports a
                // single replace call.
                int version = obj.info.getInterfaceVersion();
                ControllerStub stub = s.stub;
                if (version >= 2) {
                    callback.replaceItem(stub, seq, reqId, o2.toBundle(true));
                } else {
                    // older sessions: insert after the old item, then remove it
                    callback.insertItem(stub, seq, reqId + 1, o2.toBundle(true));
                    // Insertion comes first, so the old item still sits at reqId when it is
                    // removed. Example: replacing index 4 inserts at 5, then removes 4, and the
                    // new item shifts down to 4.
                    callback.removeItem(stub, seq, reqId);
                }
                return;
            }
        }
    }

    @Override
    public final void consume(Object obj) {
        ((PlaybackListener) obj).getClass();
    }

    @Override
    public final Object refreshPlayback() {
        // Requires owner to be an Uploader whose scheduler is a WorkScheduler, and payload to be a
        // TransportContext.
        Uploader o = (Uploader) owner;
        TransportContext o2 = (TransportContext) payload;
        // Example: requestId 0 schedules the context with value 1; the false flag is passed to the
        // scheduler unchanged, and the method always returns null.
        int reqId = requestId + 1;

        ((WorkScheduler) o.scheduler).schedule(o2, reqId, false);
        return null;
    }

    @Override
    public final void onAddQueueItem2(ControllerInfo controller) {
        LegacySessionStub o = (LegacySessionStub) owner;
        QueueItemDescription s = (QueueItemDescription) payload;
        int reqId = requestId;
        int version = LegacySessionStub.STUB_VERSION;

        o.getClass();
        // An empty or null media id is logged and dropped, and no item is added.
        if (TextUtils.isEmpty(s.mediaId)) {
            Log.warn("MediaSessionLegacyStub", "onAddQueueItem(): Media ID shouldn't be empty");
            return;
        }
        // The description is converted into a one-item read-only list and handed to the session's
        // addItems. QueueAddCallback receives the outcome together with requestId and the
        // controller.
        ReadOnlyArrayList future = ReadOnlyList.of(MediaItemConverter.fromDescription(s));
        PlaybackUtils.addCallback(
                o.session.addItems(controller, future),
                new QueueAddCallback(reqId, controller, o),
                NoOpCallback.INSTANCE);
    }

    @Override
    public final void attachSession(PlayerCallbacks session) {
        int result = ControllerStub.VERSION;

        // Nothing happens unless the session is connected, so a disconnected session leaves the
        // request uncompleted.
        if (session.isConnected()) {
            MediaSessionHelper holder = session.helper;
            holder.getClass();
            // Compares the current thread's looper with the helper handler's looper, and passes
            // the result to PlaybackUtils.checkState before the request is completed.
            boolean isMainThread = Looper.myLooper() == holder.handler.getLooper();

            PlaybackUtils.checkState(isMainThread);

            holder.owner.getClass();

            // A fresh pending result is created and recorded as the completion for requestId.
            PendingResult innerSession = PendingResults.create();
            session.completeRequest(requestId, innerSession);
        }
    }

    /**
     * This constructor and the next store the same fields; they differ only in the order of the
     * arguments.
     */
    public LegacyMediaSessionCallback(Object owner, int requestId, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.requestId = requestId;
        this.payload = payload;
    }

    public LegacyMediaSessionCallback(Object owner, Object payload, int requestId, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.requestId = requestId;
    }

    /**
     * Fixes kind to 3, which sendResult handles through its default replace branch.
     */
    public LegacyMediaSessionCallback(int requestId, SessionRecord owner, Bundle payload) {
        this.kind = 3;
        this.requestId = requestId;
        this.owner = owner;
        this.payload = payload;
    }
}
