/*
 * Bundles a kind number, a target and a payload so that one class can serve as many different
 * callbacks. These include remote session calls, listener notifications, mapping functions,
 * command-set updates, controller state merges and track-selection factories. Each interface
 * method switches on kind and casts target and payload to the types its branch expects, so a kind
 * only has meaning for the method it was built for, and a mismatched cast throws
 * ClassCastException. Several branches convert the payload and forward it to a remote session with
 * the sequence number. Others merge incoming state into a controller and fire change
 * notifications, and j builds one selection entry per track in a group.
 */
package app.session.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import app.session.adapter.b0_2;
import app.session.adapter.b_2;
import app.session.adapter.c_2;
import app.session.adapter.o_2;

import com.google.protobuf.p0_2;

import app.mediasession.a1_2;
import app.mediasession.a3_2;
import app.mediasession.b3_2;
import app.mediasession.c5_2;
import app.mediasession.h1_2;
import app.mediasession.l1_2;
import app.mediasession.m1_2;
import app.mediasession.m3_2;
import app.mediasession.m4_2;
import app.mediasession.n3_2;
import app.mediasession.n4_2;
import app.mediasession.o2_2;
import app.mediasession.p2_2;
import app.mediasession.p4_2;
import app.mediasession.t4_2;
import app.mediasession.w0_2;
import app.mediasession.z4_2;

import java.util.List;
import java.util.Set;

import k4.g1_2;

import l9.a2_2;
import l9.c2_2;
import l9.x0_2;

import la.j1_2;

import pb.u1_2;

import s1.i1_2;
import s1.k1_2;
import s1.o1_2;
import s1.t1_2;
import s1.u0_2;
import s1.y0_2;

public final class SessionAdapter
        implements v1.n_2, v1.o_2, y2.m_2, w0_2, v1.f_2, l1_2, a3_2, m3_2, va.p_2 {
    // Selects which callback body the shared interface methods run.
    public final int kind;
    /**
     * The object the callback acts on; its real type depends on kind and is recovered by a cast in
     * each branch.
     */
    public final Object target;
    /**
     * Extra input for the callback, cast per branch to a List, u0_2, String, Set, Integer, t1_2 or
     * another type.
     */
    public final Object payload;

    /**
     * Nothing is checked here; a kind that does not match target and payload only fails later,
     * when a branch casts them.
     */
    public SessionAdapter(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Each branch converts the payload into a form the remote session accepts and calls one
     * session method with callbacks.c and the sequence number. Any kind other than 13, 14, 15 and
     * 17 treats the payload as a List.
     */
    @Override
    public void a(j4.r_2 session, int seq) throws RemoteException {
        int kind = this.kind;
        Object payload = this.payload;
        Object target = this.target;
        switch (kind) {
            case 13:
                {
                    a1_2 callbacks = (a1_2) target;
                    o1_2 value = (o1_2) payload;
                    session.V0(callbacks.c, seq, value.c());
                    return;
                }
            case 14:
                {
                    a1_2 callbacks = (a1_2) target;
                    u0_2 parameters = (u0_2) payload;
                    callbacks.getClass();
                    parameters.getClass();
                    // The two floats go under the keys u0_2.e and u0_2.f, so the receiving side
                    // must read them back with those same keys.
                    Bundle bundle = new Bundle();
                    bundle.putFloat(u0_2.e, parameters.a);
                    bundle.putFloat(u0_2.f, parameters.b);
                    session.L1(callbacks.c, seq, bundle);
                    return;
                }
            case 15:
                {
                    a1_2 callbacks = (a1_2) target;
                    s1.m0_2 value = (s1.m0_2) payload;
                    callbacks.getClass();
                    Bundle bundle = value.c();
                    session.X0(callbacks.c, seq, bundle);
                    return;
                }
            case 17:
                {
                    a1_2 callbacks = (a1_2) target;
                    s1.k0_2 value = (s1.k0_2) payload;
                    callbacks.getClass();
                    Bundle bundle = value.d(true);
                    session.R1(callbacks.c, seq, bundle);
                    return;
                }
            default:
                {
                    a1_2 callbacks = (a1_2) target;
                    List list = (List) payload;
                    callbacks.getClass();
                    // The list is passed with o_2(7) to c7.e_2.U, and the result is wrapped in
                    // s1.i_2 for the remote call.
                    s1.i_2 wrapped = new s1.i_2(c7.e_2.U(new o_2(7), list));
                    session.K0(callbacks.c, seq, wrapped);
                    return;
                }
        }
    }

    @Override
    public void accept(Object o) {
        // Only kind 21 acts, by calling u() on the listener. Kinds 18, 20 and 22 and the default
        // branch only dereference target and listener, so a null one throws NullPointerException;
        // the default also reads player.e.b.
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 18:
                {
                    a1_2 callbacks = (a1_2) target;
                    j4.a0_2 listener = (j4.a0_2) o;
                    callbacks.getClass();
                    listener.getClass();
                    return;
                }
            case 20:
                {
                    a1_2 callbacks = (a1_2) target;
                    j4.a0_2 listener = (j4.a0_2) o;
                    callbacks.getClass();
                    listener.getClass();
                    return;
                }
            case 21:
                {
                    a1_2 callbacks = (a1_2) target;
                    j4.a0_2 listener = (j4.a0_2) o;
                    j4.c0_2 base = callbacks.a;
                    listener.u();
                    return;
                }
            case 22:
                {
                    a1_2 callbacks = (a1_2) target;
                    j4.a0_2 listener = (j4.a0_2) o;
                    callbacks.getClass();
                    listener.getClass();
                    return;
                }
            default:
                {
                    h1_2 player = (h1_2) target;
                    j4.a0_2 listener = (j4.a0_2) o;
                    j4.c0_2 base = player.e.b;
                    listener.getClass();
                    return;
                }
        }
    }

    @Override
    public Object apply(Object o) {
        int kind = this.kind;
        Object payload = this.payload;
        Object target = this.target;
        switch (kind) {
            // Queues an oa.r_2 listener on inner.d, then registers the g0_2 wrapper with the
            // activity through l9.l1_2.c and returns that same wrapper.
            case 0:
                {
                    oa.e_2 base = (oa.e_2) target;
                    Activity activity = (Activity) payload;
                    oa.v_2 inner = (oa.v_2) o;
                    inner.d();
                    oa.r_2 listener = new oa.r_2(inner, base, 0);
                    inner.d.a(listener);
                    la.g0_2 wrapper = new la.g0_2(base, inner);
                    l9.l1_2.c(activity, wrapper);
                    return wrapper;
                }
            // Runs a t5.p_2 task on the executor taken from inner.d.a, wrapped in g1.n_2 with a
            // fresh carrier, and returns carrier.a right after submitting.
            case 1:
                {
                    j1_2 source = (j1_2) target;
                    va.p_2 prev = (va.p_2) payload;
                    oa.v_2 inner = (oa.v_2) o;
                    inner.d();
                    va.f_2 executor = inner.d.a;
                    t5.p_2 task = new t5.p_2(inner, source, prev, 3);
                    h8.k_2 carrier = new h8.k_2();
                    executor.execute(new g1.n_2(task, executor, carrier, 29));
                    return carrier.a;
                }
            case 2:
                {
                    b6.e_2 base = (b6.e_2) target;
                    String name = (String) payload;
                    Cursor cursor = (Cursor) o;
                    base.getClass();
                    // A null cursor gives null. Otherwise column 2 is parsed as ob.c_2 bytes, and
                    // columns 0 and 1 become the read time.
                    if (cursor != null) {
                        try {
                            ob.c_2 bundled = ob.c_2.C(cursor.getBlob(2));
                            android.support.v4.media.d_2 serializer = (android.support.v4.media.d_2) base.z;
                            serializer.getClass();
                            int limitType;
                            // A y() value equal to ob.b_2.FIRST gives limit type 1, and any other
                            // value gives 2, which is the type passed to na.h_2.
                            if (bundled.y().equals(ob.b_2.FIRST)) {
                                limitType = 1;
                            } else {
                                limitType = 2;
                            }

                            ua.v_2 queryStuff = (ua.v_2) serializer.y;
                            String collection = bundled.z();
                            u1_2 stringValue = bundled.A();
                            queryStuff.getClass();
                            oa.i0_2 local2 = ua.v_2.e(collection, stringValue);
                            na.h_2 bundledQuery = new na.h_2(local2, limitType);
                            Object ignored = ra.p_2.y;
                            long version = cursor.getLong(0);
                            int commitTime = cursor.getInt(1);
                            r9.n_2 time = new r9.n_2(commitTime, version);
                            ra.p_2 readTime = new ra.p_2(time);
                            return new na.i_2(name, bundledQuery, readTime);
                        } catch (p0_2 parseError) {
                            l9.l1_2.l("NamedQuery failed to parse: %s", parseError);
                            throw null;
                        }
                    } else {
                        return null;
                    }
                }
            default:
                {
                    // A key matches when g accepts it or its b part is in the payload set. g is
                    // checked first, so the set is only consulted when g returns false.
                    oa.c0_2 base = (oa.c0_2) target;
                    Set deleted = (Set) payload;
                    ra.m_2 key = (ra.m_2) o;
                    return base.g(key) || deleted.contains(key.b);
                }
        }
    }

    @Override
    public void b(Object o) {
        int kind = this.kind;
        Object payload = this.payload;
        Object target = this.target;
        switch (kind) {
            // Kinds 0 to 3 and 5 to 9 only check that the listener is non-null. Kind 4 has no case
            // here and falls to the default branch.
            case 0:
                {
                    ((c_2) o).getClass();
                    return;
                }
            case 1:
                {
                    ((c_2) o).getClass();
                    return;
                }
            case 2:
                {
                    ((c_2) o).getClass();
                    return;
                }
            case 3:
                {
                    ((c_2) o).getClass();
                    return;
                }
            case 5:
                {
                    ((c_2) o).getClass();
                    return;
                }
            case 6:
                {
                    ((c_2) o).getClass();
                    return;
                }
            case 7:
                {
                    ((c_2) o).getClass();
                    return;
                }
            case 8:
                {
                    ((c_2) o).getClass();
                    return;
                }
            case 9:
                {
                    ((c_2) o).getClass();
                    return;
                }
            case 10:
                {
                    t1_2 tracks = (t1_2) payload;
                    c_2 listener = (c_2) o;
                    listener.Y(tracks);
                    int value = tracks.a;
                    return;
                }
            // Kind 16 sends the k0_2 state held in target, fixed when the adapter was built,
            // together with the payload index.
            case 16:
                {
                    s1.k0_2 state = (s1.k0_2) target;
                    Integer index = (Integer) payload;
                    y0_2 listener = (y0_2) o;
                    listener.N(index, state);
                    return;
                }
            // The default branch fetches the state from holder.a through s() when the callback
            // runs, not when the adapter was built.
            default:
                {
                    n.w_2 holder = (n.w_2) target;
                    Integer index = (Integer) payload;
                    y0_2 listener = (y0_2) o;
                    s1.k0_2 state = ((p4_2) holder.a).s();
                    listener.N(index, state);
                    return;
                }
        }
    }

    @Override
    public void c(Object o, s1.q_2 availableCommands) {
        b0_2 target = (b0_2) this.target;
        s1.a1_2 payload = (s1.a1_2) this.payload;
        c_2 listener = (c_2) o;

        // Builds a b6.c_2 event set from the available commands and gives it to the listener's H
        // together with the payload.
        SparseArray handlers = target.B;
        b6.c_2 events = new b6.c_2();
        events.x = availableCommands;
        SparseBooleanArray flags = availableCommands.a;
        // Sized to the flag count because exactly one entry is appended per flag. For example,
        // flags for commands 3 and 7 give two entries keyed 3 and 7.
        SparseArray wrappedListeners = new SparseArray(flags.size());

        for (int index = 0; index < flags.size(); ++index) {
            int command = availableCommands.b(index);
            b_2 wrapper = (b_2) handlers.get(command);
            // Every available command must have a b_2 registered in target.B; a missing one makes
            // getClass throw NullPointerException and aborts the whole notification.
            wrapper.getClass();
            wrappedListeners.append(command, wrapper);
        }

        events.y = wrappedListeners;
        listener.H(payload, events);
    }

    @Override
    public void e(o2_2 callback, int seq) {
        t4_2 a = (t4_2) this.target;
        t4_2 b = (t4_2) this.payload;
        c5_2 error = b3_2.C;
        callback.t(seq, a, b);
    }

    @Override
    public void f(p2_2 controller) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 28:
                {
                    n3_2 stub = (n3_2) target;
                    g1_2 item = (g1_2) this.payload;
                    int ignored = n3_2.s;
                    stub.getClass();
                    String mediaId = item.x;
                    // A null or empty media id is logged and nothing is removed.
                    if (TextUtils.isEmpty(mediaId)) {
                        v1.q_2.g("MediaSessionLegacyStub", "onRemoveQueueItem(): Media ID shouldn't be null");
                    } else {
                        t4_2 player = stub.h.s;
                        // Command 17 must be available on the player before its timeline is read;
                        // without it the call logs and returns.
                        if (!player.N0(17)) {
                            v1.q_2.g("MediaSessionLegacyStub", "Can't remove item by ID without COMMAND_GET_TIMELINE being available");
                            return;
                        }

                        s1.j1_2 timeline = player.p();
                        i1_2 entry = new i1_2();

                        // Walks the timeline in index order and removes only the first entry whose
                        // c.a string equals the id, then returns at once; if none matches, nothing
                        // changes. For example, ids a, b, b with target b remove index 1 only.
                        for (int index = 0; index < timeline.p(); ++index) {
                            if (TextUtils.equals(timeline.n(index, entry, 0L).c.a, mediaId)) {
                                player.s0(index);
                                return;
                            }
                        }
                    }

                    return;
                }
            default:
                {
                    b3_2 session = ((n3_2) target).h;
                    // The controller is registered and a c5_2 result with code -6 is built only
                    // when Z0() on the session's player returns non-null.
                    if (session.s.Z0() != null) {
                        session.v(controller);
                        session.e.getClass();
                        c5_2 result = new c5_2(-6);
                        b6.f_2.z0(result);
                    }

                    return;
                }
        }
    }

    @Override
    public void h(a1_2 controller) {
        int kind = this.kind;
        Object payload = this.payload;
        Object target = this.target;
        switch (kind) {
            case 25:
                {
                    p4_2 state = (p4_2) target;
                    n4_2 exclusions = (n4_2) payload;
                    int ignored = m1_2.g;
                    // Updates are applied only while the controller's K0() holds; otherwise the
                    // incoming state is dropped.
                    if (controller.K0()) {
                        p4_2 pendingState = controller.B;
                        n4_2 pendingExclusions = controller.C;
                        // An update held back earlier in B and C is combined with the incoming one
                        // through m4_2.e, and the merged pair replaces the incoming state and
                        // exclusions.
                        if (pendingState != null && pendingExclusions != null) {
                            Pair merged = m4_2.e(pendingState, pendingExclusions, state, exclusions, controller.u);
                            state = (p4_2) merged.first;
                            exclusions = (n4_2) merged.second;
                        }

                        controller.B = null;
                        controller.C = null;
                        // While controller.k is non-empty, the merged update is parked in B and C
                        // instead of being applied. The next call that finds k empty merges it and
                        // applies it.
                        if (!controller.k.isEmpty()) {
                            controller.B = state;
                            controller.C = exclusions;
                            return;
                        }

                        p4_2 oldState = controller.o;
                        // The update is merged onto the current state with n4_2.c as exclusions,
                        // and controller.o is replaced before i1 runs.
                        p4_2 newState = (p4_2) m4_2.e(oldState, n4_2.c, state, exclusions, controller.u).first;
                        controller.o = newState;
                        Integer firstChange;
                        // Each change value is null when its part is unchanged and otherwise holds
                        // a value from the new state. The first compares the old state with the
                        // incoming state rather than the merged one. For example, if only field j
                        // differs, thirdChange is newState.k and the other three are null.
                        if (!oldState.d.equals(state.d) || !oldState.e.equals(state.e)) {
                            firstChange = newState.f;
                        } else {
                            firstChange = null;
                        }

                        Integer secondChange;
                        if (!v1.e0_2.a(oldState.s(), newState.s())) {
                            secondChange = newState.b;
                        } else {
                            secondChange = null;
                        }

                        Integer thirdChange;
                        if (!oldState.j.equals(newState.j)) {
                            thirdChange = newState.k;
                        } else {
                            thirdChange = null;
                        }

                        Integer fourthChange;
                        if (oldState.u != newState.u || oldState.t != newState.t) {
                            fourthChange = newState.u;
                        } else {
                            fourthChange = null;
                        }

                        controller.i1(oldState, newState, thirdChange, fourthChange, firstChange, secondChange);
                    }

                    return;
                }
            default:
                {
                    z4_2 sessionCommands = (z4_2) target;
                    s1.w0_2 playerCommands = (s1.w0_2) payload;
                    int ignored = m1_2.g;
                    // Nothing happens unless K0() holds and the player or session commands differ
                    // from those stored in s and r.
                    if (controller.K0()) {
                        boolean playerCommandsChanged = !v1.e0_2.a(controller.s, playerCommands);
                        boolean sessionCommandsChanged = !v1.e0_2.a(controller.r, sessionCommands);
                        if (playerCommandsChanged || sessionCommandsChanged) {
                            controller.r = sessionCommands;
                            boolean combinedChanged;
                            if (playerCommandsChanged) {
                                controller.s = playerCommands;
                                s1.w0_2 previous = controller.u;
                                // The combined commands u come from S0 over the new player
                                // commands and t, so they can stay equal even when player commands
                                // change; combinedChanged records whether they actually moved.
                                controller.u = a1_2.S0(playerCommands, controller.t);
                                combinedChanged = !v1.e0_2.a(controller.u, previous);
                            } else {
                                combinedChanged = false;
                            }

                            boolean layoutChanged;
                            // The layout q is rebuilt from p, the session commands and u only when
                            // session or combined commands changed. layoutChanged is true only
                            // when the rebuilt layout differs from the previous one.
                            if (!sessionCommandsChanged && !combinedChanged) {
                                layoutChanged = false;
                            } else {
                                c2_2 previousLayout = controller.q;
                                controller.q = j4.b_2.a(controller.p, sessionCommands, controller.u);
                                layoutChanged = !controller.q.equals(previousLayout);
                            }

                            // Notifications run in this order: event 13 through controller.i for
                            // combined commands, then owner.T0 for session commands, then the
                            // layout refresh.
                            if (combinedChanged) {
                                j4.n0_2 notification = new j4.n0_2(controller, 19);
                                controller.i.m(13, notification);
                            }

                            j4.c0_2 owner = controller.a;
                            if (sessionCommandsChanged) {
                                // The kind-21 adapter built here takes the accept branch that
                                // calls u() on the listener it receives.
                                owner.T0(new SessionAdapter(controller, 21, sessionCommands));
                            }

                            if (layoutChanged) {
                                owner.getClass();
                                // The result of comparing the current thread's looper with
                                // owner.e's looper goes to b6.f_2.I before owner.d.t() is called.
                                b6.f_2.I(Looper.myLooper() == owner.e.getLooper());
                                owner.d.t();
                            }
                        }
                    }

                    return;
                }
        }
    }

    @Override
    public c2_2 j(int rendererIndex, k1_2 group, int[] support) {
        int kind = this.kind;
        Object payload = this.payload;
        Object target = this.target;
        switch (kind) {
            // Kind 11 derives a pixel limit from the override's bounds i and j, then builds one
            // y2.o_2 per track marked as within or beyond that limit.
            case 11:
                {
                    y2.j_2 selectionOverride = (y2.j_2) target;
                    int[] rendererSupports = (int[]) payload;
                    a2_2 ordering = y2.p_2.j;
                    int rendererSupport = rendererSupports[rendererIndex];
                    int maxVideoWidth = selectionOverride.i;
                    int maxVideoHeight = selectionOverride.j;
                    int maxVideoPixels = Integer.MAX_VALUE;

                    // When either bound is Integer.MAX_VALUE, no limit is computed and every track
                    // counts as within it.
                    if (maxVideoWidth != Integer.MAX_VALUE && maxVideoHeight != Integer.MAX_VALUE) {
                        for (int trackIndex = 0; trackIndex < group.a; trackIndex++) {
                            s1.s_2 format = group.d[trackIndex];
                            int trackWidth = format.t;
                            // Tracks with a non-positive width or height play no part in the
                            // limit.
                            if (trackWidth > 0) {
                                int trackHeight = format.u;
                                if (trackHeight > 0) {
                                    int maxPlayWidth;
                                    int maxPlayHeight;
                                    // With k set, the bounds are swapped when the track's
                                    // orientation differs from theirs. For example, bounds
                                    // 1920x1080 and a 720x1280 track become 1080 wide and 1920
                                    // high.
                                    if (selectionOverride.k && (trackWidth > trackHeight) != (maxVideoWidth > maxVideoHeight)) {
                                        maxPlayWidth = maxVideoHeight;
                                        maxPlayHeight = maxVideoWidth;
                                    } else {
                                        maxPlayWidth = maxVideoWidth;
                                        maxPlayHeight = maxVideoHeight;
                                    }

                                    Point maxSize;
                                    // Fits the track into the bounds by comparing cross products.
                                    // For example, a 1280x720 track in 1920x1080 gives 1280*1080
                                    // >= 720*1920 (1382400 >= 1382400), so the point is (1920,
                                    // g(1382400, 1280)).
                                    if (trackWidth * maxPlayHeight >= trackHeight * maxPlayWidth) {
                                        maxSize = new Point(maxPlayWidth, v1.e0_2.g(trackHeight * maxPlayWidth, trackWidth));
                                    } else {
                                        maxSize = new Point(v1.e0_2.g(trackWidth * maxPlayHeight, trackHeight), maxPlayHeight);
                                    }

                                    int width = format.t;
                                    int height = format.u;
                                    int pixels = width * height;
                                    // The smallest pixel count among tracks reaching 98% of the
                                    // fitted size in both sides becomes the limit. For example, a
                                    // fitted 1920x1080 needs width >= 1881 and height >= 1058
                                    // after the float product is truncated.
                                    if (width >= (int) ((float) maxSize.x * 0.98f) && height >= (int) ((float) maxSize.y * 0.98f) && pixels < maxVideoPixels) {
                                        maxVideoPixels = pixels;
                                    }
                                }
                            }
                        }
                    } else {
                        maxVideoPixels = Integer.MAX_VALUE;
                    }

                    l9.u0_2 factory = x0_2.n();

                    for (int trackIndex = 0; trackIndex < group.a; ++trackIndex) {
                        int trackPixels = group.d[trackIndex].b();
                        boolean withinLimit;
                        // With a limit set, a track whose b() is -1 or above the limit is marked
                        // outside it; without a limit every track is inside.
                        if (maxVideoPixels != Integer.MAX_VALUE && (trackPixels == -1 || trackPixels > maxVideoPixels)) {
                            withinLimit = false;
                        } else {
                            withinLimit = true;
                        }

                        // Entries are added in group order, each with its own support value and
                        // the renderer support read from the payload array at rendererIndex.
                        factory.q0(new y2.o_2(rendererIndex, group, trackIndex, selectionOverride, support[trackIndex], rendererSupport, withinLimit));
                    }

                    return factory.v0();
                }
            default:
                {
                    // Builds one y2.l_2 per track, in group order, carrying the payload string;
                    // unlike kind 11, no pixel limit is applied.
                    y2.j_2 selectionOverride = (y2.j_2) target;
                    String language = (String) payload;
                    a2_2 ordering = y2.p_2.j;
                    l9.u0_2 instance = x0_2.n();

                    for (int trackIndex = 0; trackIndex < group.a; ++trackIndex) {
                        instance.q0(new y2.l_2(rendererIndex, group, trackIndex, selectionOverride, support[trackIndex], language));
                    }

                    return instance.v0();
                }
        }
    }
}
