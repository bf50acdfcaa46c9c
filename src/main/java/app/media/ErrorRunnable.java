/*
 * Reports an exception to the dispatcher's audio listener, as a sink error when caseIndex is 0 and
 * as a codec error otherwise.
 */
package app.media;

import app.core.EventDispatcher;
import app.platform.Platform;

public final class ErrorRunnable implements Runnable {

    public final int caseIndex;
    public final Exception argument1;
    public final EventDispatcher receiver;

    public ErrorRunnable(EventDispatcher receiver, Exception argument1, int caseIndex) {
        this.caseIndex = caseIndex;
        this.receiver = receiver;
        this.argument1 = argument1;
    }

    @Override
    public final void run() {

        switch (this.caseIndex) {
            case 0:
                // The listener is cast to AudioEventListener, so the dispatcher must hold one in
                // both cases.
                AudioEventListener listener = (AudioEventListener) this.receiver.listener;
                int sdkInt = Platform.SDK_INT;
                listener.onSinkError(this.argument1);
                return;
            default:
                AudioEventListener listener2 = (AudioEventListener) this.receiver.listener;
                int sdkInt2 = Platform.SDK_INT;
                listener2.onCodecError(this.argument1);
                return;
        }
    }
}
