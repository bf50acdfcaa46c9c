/*
 * Holds one string key and a kind number, and uses them in several callback roles. apply either
 * queues work on a component's queue or builds bundle metadata from a database row. b notifies a
 * listener with the key, h issues a topic request tagged "U" or "S", and i answers a session
 * request. Each method branches on kind, and the value that picks the special branch differs by
 * method: 0 for apply, b and i, and 2 for h.
 */
package app.session.adapter;

import android.database.Cursor;

import app.session.adapter.b_2;
import app.session.adapter.c_2;

import com.google.firebase.messaging.FirebaseMessaging;

import app.mediasession.a2_2;
import app.mediasession.b3_2;
import app.mediasession.d2_2;
import app.mediasession.i4_2;
import app.mediasession.p2_2;
import app.mediasession.z1_2;

public final class NamedLookupTask implements v1.n_2, i4_2, h8.i_2, va.p_2 {
    public final String key;
    public final int kind;


    public NamedLookupTask(b_2 event, String name, long startMs, long durationMs, int kind) {
        this.kind = kind;
        this.key = name;

    }

    public NamedLookupTask(String id, int kind) {
        this.kind = kind;
        this.key = id;
    }

    @Override
    public Object apply(Object o) {
        switch (this.kind) {
            case 0:
                // Kind 0 queues a g1.n_2 task built from the key and a fresh h8.k_2 carrier on
                // inner.d, then returns carrier.a straight after queueing.
                oa.v_2 inner = (oa.v_2) o;
                inner.d();
                h8.k_2 carrier = new h8.k_2();
                String name = this.key;
                g1.n_2 task = new g1.n_2(inner, name, carrier, 26);
                inner.d.a(task);
                return carrier.a;
            default:
                String bundleId = this.key;
                Cursor cursor = (Cursor) o;
                na.e_2 metadata;
                // A null cursor gives null rather than a metadata object.
                if (cursor == null) {
                    metadata = null;
                } else {
                    // Columns are read by position 0 to 4, so the query producing the cursor must
                    // select them in this order. Columns 1 and 2 combine into one r9.n_2 value,
                    // passed nanos first and then seconds.
                    int schemaVersion = cursor.getInt(0);
                    Object ignored = ra.p_2.y;
                    long seconds = cursor.getLong(1);
                    int nanos = cursor.getInt(2);
                    r9.n_2 time = new r9.n_2(nanos, seconds);
                    ra.p_2 createTime = new ra.p_2(time);
                    int totalDocuments = cursor.getInt(3);
                    long totalBytes = cursor.getLong(4);
                    metadata = new na.e_2(bundleId, schemaVersion, createTime, totalDocuments, totalBytes);
                }

                return metadata;
        }
    }

    @Override
    public void b(Object o) {
        // getClass throws NullPointerException on a null listener before o or J is called with the
        // key.
        int kind = this.kind;
        String name = this.key;
        switch (kind) {
            case 0:
            {
                c_2 listener = (c_2) o;
                listener.getClass();
                listener.o(name);
                break;
            }
            default:
            {
                c_2 listener = (c_2) o;
                listener.getClass();
                listener.J(name);
            }
        }
    }

    @Override
    public h8.j_2 h(Object o) {
        int kind = this.kind;
        String topic = this.key;
        switch (kind) {
            // Both branches differ only in the tag given with the topic to eb.z_2: kind 2 uses "U"
            // and any other kind uses "S".
            case 2:
            {
                eb.c0_2 topics = (eb.c0_2) o;
                mc.l_2 ignored = FirebaseMessaging.l;
                topics.getClass();
                // The task returned by d is the result; e runs after the request is queued and
                // does not replace it.
                h8.u_2 result = topics.d(new eb.z_2("U", topic));
                topics.e();
                return result;
            }
            default:
            {
                eb.c0_2 topics = (eb.c0_2) o;
                mc.l_2 ignored = FirebaseMessaging.l;
                topics.getClass();
                h8.u_2 result = topics.d(new eb.z_2("S", topic));
                topics.e();
                return result;
            }
        }
    }

    @Override
    public Object i(b3_2 session, p2_2 controller, int seq) {
        // Kind 0 registers the controller and wraps a w_2 result built from code -6 in a future
        // through b6.f_2.z0. It attaches a2_2 to run on a z1_2 executor and returns that future.
        // Any other kind delegates to E with the key.
        int kind = this.kind;
        switch (kind) {
            case 0:
            {
                d2_2 impl = (d2_2) session;
                impl.v(controller);
                impl.E.getClass();
                j4.w_2 result = j4.w_2.b(-6);
                p9.s_2 future = b6.f_2.z0(result);
                a2_2 onDone = new a2_2(impl, future, controller, 1);
                z1_2 executor = new z1_2(impl, 4);
                future.a(onDone, executor);
                return future;
            }
            default:
            {
                return ((d2_2) session).E(controller, this.key);
            }
        }
    }
}
