/*
 * Delivers decoder enable or disable notifications with their DecoderStats to the dispatcher's
 * audio listener; caseIndex 0 reports disabled, any other value reports enabled.
 */
package app.media;

import app.core.EventDispatcher;
import app.decoder.DecoderStats;
import app.platform.Platform;

public final class CallbackRunnable implements Runnable {

    public final int caseIndex;
    public final DecoderStats argument1;
    public final EventDispatcher receiver;

    public CallbackRunnable(EventDispatcher receiver, DecoderStats argument1, int caseIndex) {
        this.caseIndex = caseIndex;
        this.receiver = receiver;
        this.argument1 = argument1;
    }

    @Override
    public final void run() {

        switch (this.caseIndex) {
            case 0:
                EventDispatcher dispatcher = this.receiver;
                DecoderStats stats = this.argument1;
                // getClass() only checks the dispatcher for null before it is used.
                dispatcher.getClass();
                // Take the lock so the latest counter values are visible.
                synchronized (stats) {
                }
                // The listener is cast to AudioEventListener, so the dispatcher must hold one.
                AudioEventListener listener = (AudioEventListener) dispatcher.listener;
                int sdkInt = Platform.SDK_INT;
                listener.onDisabled(stats);
                return;
            default:
                AudioEventListener listener2 = (AudioEventListener) this.receiver.listener;
                int sdkInt2 = Platform.SDK_INT;
                listener2.onEnabled(this.argument1);
                return;
        }
    }
}
