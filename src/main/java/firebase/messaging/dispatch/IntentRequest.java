/*
 * Pairs an intent with its own CompletionSource, which is created once when the request is built.
 */
package firebase.messaging.dispatch;

import android.content.Intent;

import async.CompletionSource;

public final class IntentRequest {
    public final Intent intent;
    public final CompletionSource completionSource = new CompletionSource();

    public IntentRequest(Intent intent) {
        this.intent = intent;
    }
}
