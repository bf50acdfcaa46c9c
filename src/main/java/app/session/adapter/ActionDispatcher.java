/*
 * Stores a target, a kind number, a name and parameters, and uses them in three callbacks. accept
 * asks the a1_2 target to run o1 with the kind and a future from j4.a0_2.o(). b notifies a
 * listener with the kind and the stored position, and e sends a custom action to a remote
 * callback. The first constructor fills the fields that e reads, and the second fills those that b
 * reads.
 */
package app.session.adapter;

import android.os.RemoteException;

import app.session.adapter.b_2;
import app.session.adapter.c_2;

import app.mediasession.a1_2;
import app.mediasession.a3_2;
import app.mediasession.d2_2;
import app.mediasession.o1_2;
import app.mediasession.o2_2;

import s1.z0_2;

public final class ActionDispatcher implements v1.n_2, v1.f_2, a3_2 {
    public final Object target;
    public final int kind;
    public final Object name;
    public final Object params;

    public ActionDispatcher(d2_2 base, String symbol, o1_2 bundle) {
        this.target = base;
        this.name = symbol;
        // This constructor takes no kind, so Integer.MAX_VALUE fills it; e passes that value on to
        // callback.z unchanged.
        this.kind = Integer.MAX_VALUE;
        this.params = bundle;
    }

    public ActionDispatcher(int kind, z0_2 oldPosition, z0_2 newPosition, b_2 event) {
        this.target = event;
        this.kind = kind;
        this.name = oldPosition;
        this.params = newPosition;
    }

    @Override
    public final void accept(Object o) {
        a1_2 controller = (a1_2) this.target;
        j4.a0_2 listener = (j4.a0_2) o;
        j4.c0_2 owner = controller.a;
        listener.getClass();
        p9.s_2 future = j4.a0_2.o();
        controller.o1(this.kind, future);
    }

    @Override
    public final void b(Object o) {
        z0_2 position = (z0_2) this.name;
        c_2 listener = (c_2) o;
        listener.getClass();
        listener.v(this.kind, position);
    }

    @Override
    public final void e(o2_2 callback, int seq) throws RemoteException {
        d2_2 session = (d2_2) this.target;
        String action = (String) this.name;
        o1_2 extras = (o1_2) this.params;
        // The callback's z runs only when session.G.b accepts this callback and action pair;
        // otherwise nothing is sent.
        if (session.G.b(callback, action)) {
            callback.z(seq, this.kind, extras, action);
        }
    }
}
