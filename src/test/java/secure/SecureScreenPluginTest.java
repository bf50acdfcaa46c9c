/*
 * Checks under Robolectric that the secure-screen channel sets and clears FLAG_SECURE on
 * MainActivity's window, and that it replies with an error once no activity is attached. toggle
 * plays the Dart side: it sends [[enabled]] on SecureScreenApiSetup.CHANNEL through the engine's
 * DartMessenger and returns the single reply. isSecure reads the flag back from the window
 * attributes.
 */
package secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.WindowManager;

import app.misc2.DataHolder;

import com.ols.student.MainActivity;

import io.flutter.embedding.engine.dart.DartMessenger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.SecureScreenApiSetup;

@RunWith(RobolectricTestRunner.class)
public class SecureScreenPluginTest {

    private static Object toggle(DartMessenger messenger, boolean enabled) {
        List<Object> replies = new ArrayList<>();
        messenger.sendFromDart(SecureScreenApiSetup.CHANNEL,
                Arrays.asList(Arrays.asList(enabled)),
                new DataHolder() {
                    @Override
                    public void send(Object message) {
                        replies.add(message);
                    }
                });
        // The messenger calls the handler on this thread, so exactly one reply must be in the list
        // when sendFromDart returns. A reply sent later, or sent twice, fails here.
        assertEquals(1, replies.size());
        return replies.get(0);
    }

    private static boolean isSecure(MainActivity activity) {
        return (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    @Test
    public void togglesTheSecureFlagOnTheActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartMessenger messenger = activity.getFlutterEngine().getDartMessenger();

        assertEquals(Arrays.asList((Object) null), toggle(messenger, true));
        assertEquals(true, isSecure(activity));
        // Enabling a second time must leave the flag set; the reply to this call is not checked.
        toggle(messenger, true);
        assertEquals(true, isSecure(activity));
        assertEquals(Arrays.asList((Object) null), toggle(messenger, false));
        assertEquals(false, isSecure(activity));
    }

    @Test
    public void answersWithTheErrorWhenNoActivityIsAttached() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        DartMessenger messenger = controller.get().getFlutterEngine().getDartMessenger();
        // Detaching calls onDetachedFromActivity on the activity-aware plugins, while the engine
        // and its channel handlers stay alive.
        controller.get().getFlutterEngine().detachFromActivity();

        List<?> error = (List<?>) toggle(messenger, true);
        assertEquals("WorkRequest", error.get(0));
        assertEquals(false, isSecure(controller.get()));
        controller.destroy();
        // controller.destroy() ends in FlutterEngine.destroy, which detaches the plugins from the
        // engine. The messenger answers null for a channel with no handler, so this passes only if
        // the plugin removed its handler at that point.
        assertNull(toggle(messenger, true));
    }
}
