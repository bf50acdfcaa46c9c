/*
 * Sends a custom layout of one command button to a single connected controller of a media session,
 * and nothing happens when controller.b is 0. The command is wrapped in a one-element list,
 * checked for null and turned into a layout. When the session's k check accepts the controller,
 * that layout also becomes the session-wide one. Failures, and sends made without a record, are
 * reported through f_2.z0 as 0, -100 or -1.
 */
package app.player3;

/**
 * media3-session's MediaSessionImpl.setCustomLayout(controller, layout), as R8 had inlined it into
 * StopNotificationProvider.b (now onPostConnect, which calls MediaSession.setCustomLayout). Kept
 * verbatim and out of the build with the other library copies.
 */
final class StopNotificationProviderLibraryCases {

    public final void setCustomLayout(r2_2 session, p2_2 controller, b_2 command, int sequence) {
        // Nothing is sent when controller.b is 0.
        if (controller.b != 0) {
            List singletonList = Collections.singletonList(command);
            f_2.G(singletonList, "layout must not be null");
            x0_2 layout = x0_2.p(singletonList);
            d2_2 sessionImpl = session.a;
            boolean matches = sessionImpl.k(controller);
            j4_2 stub = sessionImpl.g;
            // The session-wide layout is stored only when k() matches, but the per-controller send
            // below happens either way.
            if (matches) {
                t4_2 wrapper = sessionImpl.s;
                wrapper.f = layout;
                sessionImpl.h.R(wrapper);
            }
            c5_2 result;
            try {
                // Without a record, a controller that fails j() gets -100 and no layout. Otherwise
                // the sequence stays 0.
                x4_2 record = stub.i.m(controller);
                if (record != null) {
                    // With a record, its entry for command b3_2.C supplies the sequence, which
                    // replaces the one passed in.
                    sequence = record.a(b3_2.C).E;
                } else {
                    if (!sessionImpl.j(controller)) {
                        f_2.z0(new c5_2(-100));
                        return;
                    }
                    f_2.z0(new c5_2(0));
                }
                o2_2 controllerCallback = controller.d;
                if (controllerCallback != null) {
                    controllerCallback.s(sequence, layout);
                }
                return;
            } catch (DeadObjectException e) {
                // A dead binder removes the controller through stub.i.y before -100 is reported.
                // Other remote failures are logged with the controller's text and give -1.
                stub.i.y(controller);
                result = new c5_2(-100);
            } catch (RemoteException e) {
                q_2.h("MediaSessionImpl", "Exception in " + controller.toString(), e);
                result = new c5_2(-1);
            }
            f_2.z0(result);
        }
    }
}
