/*
 * Receives intent requests bound from within the app. It checks the caller's uid, queues the
 * intent on the handling service's executor inside a FirebaseTaskRunnable with a new
 * CompletionSource, and attaches a CompletionListener for the request to that source's task.
 */
package firebase.messaging.dispatch;

import android.content.Intent;
import android.os.Binder;
import android.util.Log;

import app.misc.MultiTypeHolder;
import async.CompletionSource;
import exec.SimpleExecutor;

/**
 * Binder which handles intents.
 */
public final class IntentBinder extends Binder {

    public static final int DEFAULT_FLAGS;

    public final MultiTypeHolder service;

    static {
        DEFAULT_FLAGS = 0;
    }

    public IntentBinder(MultiTypeHolder service) {
        this.service = service;
    }

    public final void handleIntent(IntentRequest request) {

        // Any caller whose uid differs from this process's own uid is refused before work is
        // queued.
        if (Binder.getCallingUid() != android.os.Process.myUid()) {
            throw new SecurityException("Binding only allowed within app");
        }

        if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
            Log.d("FirebaseMessaging", "service received new intent via bind strategy");
        }

        Intent intent = request.intent;

        // service.value must hold an IntentHandlingService, or this cast throws
        // ClassCastException.
        IntentHandlingService delegate = (IntentHandlingService) service.value;
        int flag = IntentHandlingService.SERVICE_FLAG;
        delegate.getClass();
        CompletionSource source = new CompletionSource();
        FirebaseTaskRunnable runnable = new FirebaseTaskRunnable(delegate, intent, source, 0);
        delegate.executor.execute(runnable);
        SimpleExecutor executor = new SimpleExecutor(18);
        CompletionListener listener = new CompletionListener(1, request);
        source.task.addCompleteListener(executor, listener);
    }
}
