/*
 * Notifies a c_2 listener when b runs. Kinds 0, 1 and 2 only check that the listener is non-null,
 * since getClass throws NullPointerException on null; every other kind hands the stored exception
 * to the listener's O.
 */
package app.session.adapter;

import app.session.adapter.b_2;
import app.session.adapter.c_2;

public final class ErrorNotifier implements v1.n_2 {
    public final int kind;
    public final Exception error;

    public ErrorNotifier(b_2 event, Exception err, int kind) {
        this.kind = kind;
        this.error = err;
    }

    @Override
    public final void b(Object o) {
        switch (this.kind) {
            case 0:
            {
                c_2 listener = (c_2) o;
                listener.getClass();
                return;
            }
            case 1:
            {
                c_2 listener = (c_2) o;
                listener.getClass();
                return;
            }
            case 2:
            {
                c_2 listener = (c_2) o;
                listener.getClass();
                return;
            }
            default:
            {
                c_2 listener = (c_2) o;
                // Any kind outside 0 to 2, negative values included, reaches this branch.
                listener.O(this.error);
            }
        }
    }
}
