package app.player3;

import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;

import b6.f_2;
import com.ols.student.R;
import app.mediasession.b3_2;
import app.mediasession.b_2;
import app.mediasession.c5_2;
import app.mediasession.d2_2;
import app.mediasession.j4_2;
import app.mediasession.n2_2;
import app.mediasession.o2_2;
import app.mediasession.p2_2;
import app.mediasession.q1_2;
import app.mediasession.r2_2;
import app.mediasession.t4_2;
import app.mediasession.x4_2;
import app.mediasession.y4_2;
import app.mediasession.z4_2;
import l9.x0_2;
import p9.s_2;
import v1.q_2;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Adds a "Stop" custom command to the media notification. Index 1 of the layout list is used when
 * session.c().a() is 1, otherwise index 0.
 */
public final class StopNotificationProvider implements q1_2 {
    public static final String STOP_NOTIFICATION_COMMAND = "VDO_COMMAND_STOP";
    public final List commands;
    public final StopCommandListener listener;

    public StopNotificationProvider(StopCommandListener listener) {
        y4_2 stopCommand = new y4_2("VDO_COMMAND_STOP", new Bundle());
        String str = b_2.i;
        Bundle bundle = Bundle.EMPTY;
        // Both entries share the same stop command and differ only in the final boolean.
        this.commands = Arrays.asList(new b_2(stopCommand, -1, 0, R.drawable.vdo_media3_notification_stop, null, "Stop", bundle, true), new b_2(stopCommand, -1, 0, R.drawable.vdo_media3_notification_stop, null, "Stop", bundle, false));
        this.listener = listener;
    }

    @Override
    public final void a() {}

    @Override
    public final void b(r2_2 session, p2_2 controller) {
        // b() and d() use the same selection, so the layout shown matches the command the session
        // accepts.
        int size = session.c().a() == 1 ? 1 : 0;
        int sequence = 0;
        List list = this.commands;

        // fetch command layout
        b_2 command = (b_2) (size != 0 ? list.get(1) : list.get(0));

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
                stub.i.y(controller);
                result = new c5_2(-100);
            } catch (RemoteException e) {
                q_2.h("MediaSessionImpl", "Exception in " + controller.toString(), e);
                result = new c5_2(-1);
            }
            f_2.z0(result);
        }
    }

    @Override
    public final n2_2 d(r2_2 session, p2_2 controller) {
        // set list of commands
        n2_2 addSessionCommands = q1_2.super.d(session, controller);

        z4_2 sessionCommands = addSessionCommands.a;
        sessionCommands.getClass();
        HashSet commands = new HashSet(sessionCommands.a);

        int size = session.c().a() == 1 ? 1 : 0;
        List list = this.commands;

        b_2 command = (b_2) (size != 0 ? list.get(1) : list.get(0));
        y4_2 command2 = command.a;
        if (command2 != null) {
            commands.add(command2);
        }

        return new n2_2(new z4_2(commands), addSessionCommands.b, null, null, null);
    }

    @Override
    public final s_2 e(r2_2 session, y4_2 command) {
        // While c().a() is 1, stop is refused with -6. Otherwise the listener runs before the
        // player stops. Unknown commands also get -6.
        if (STOP_NOTIFICATION_COMMAND.equals(command.b)) {
            if (session.c().a() == 1) {
                return f_2.z0(new c5_2(-6));
            }
            if (this.listener != null) {
                this.listener.onStop();
            }
            session.c().stop();
            return f_2.z0(new c5_2(0));
        }
        return f_2.z0(new c5_2(-6));
    }
}
