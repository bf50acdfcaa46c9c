/*
 * Runs one deferred action picked by caseIndex, using the receiver and argument1 captured at
 * construction. Case 0 passes argument1 to an audio listener, case 1 does nothing, and any other
 * case posts a task to a render host's handler.
 */
package app.media;

import app.core.EventDispatcher;
import app.platform.Platform;
import app.render.RenderHost;

// The library cases of ReportRunnable (media3 audio, Flutter renderer). The build leaves this file out.
public final class ReportRunnableLibraryCases implements Runnable {

    public final int caseIndex;
    public final long argument1;
    public final Object receiver;

    public ReportRunnableLibraryCases(Object receiver, long argument1, int caseIndex) {
        this.caseIndex = caseIndex;
        this.receiver = receiver;
        this.argument1 = argument1;
    }

    @Override
    public final void run() {

        int index = this.caseIndex;
        if (index == 0) {
            AudioEventListener listener = (AudioEventListener) ((EventDispatcher) this.receiver).listener;
            int sdkInt = Platform.SDK_INT;
            listener.onPositionAdvancing(this.argument1);
        } else if (index != 1) {
            RenderHost renderHost = (RenderHost) this.receiver;
            // The task is posted, not run here, so it executes later on the handler's thread
            // rather than inside run.
            renderHost.handler.post(new io.flutter.embedding.engine.renderer.j_2(renderHost, this.argument1));
        }
    }
}
