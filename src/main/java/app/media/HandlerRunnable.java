/*
 * Bridges a cast media handler to the audio renderer's event dispatcher, posting a
 * TrackEventRunnable with the bootstrap argument onto the dispatcher's handler.
 */
package app.media;

import android.os.Handler;

import app.actionmode.CastMediaHandler;
import app.ralronia.AppBootstrap;
import app.core.EventDispatcher;

public final class HandlerRunnable implements Runnable {

    public final int caseIndex;
    public final AppBootstrap argument1;
    public final CastMediaHandler receiver;

    public HandlerRunnable(CastMediaHandler receiver, AppBootstrap argument1, int caseIndex) {
        this.caseIndex = caseIndex;
        this.receiver = receiver;
        this.argument1 = argument1;
    }

    @Override
    public final void run() {

        switch (this.caseIndex) {
            case 0:
                // The handler's delegate is cast to AudioRenderer, so it must be one for either
                // case.
                EventDispatcher dispatcher = ((AudioRenderer) this.receiver.delegate).eventDispatcher;
                Handler handler = (Handler) dispatcher.handler;
                // With no handler on the dispatcher the event is dropped and nothing is posted.
                if (handler != null) {
                    handler.post(new TrackEventRunnable(dispatcher, this.argument1, 0));
                    return;
                }
                return;
            default:
                // Every caseIndex other than 0 takes this branch, which posts the same
                // TrackEventRunnable case as the first branch.
                EventDispatcher dispatcher2 = ((AudioRenderer) this.receiver.delegate).eventDispatcher;
                Handler handler2 = (Handler) dispatcher2.handler;
                if (handler2 != null) {
                    handler2.post(new TrackEventRunnable(dispatcher2, this.argument1, 0));
                    return;
                }
                return;
        }
    }
}
