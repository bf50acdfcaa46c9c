/*
 * A Runnable with a replaceable callback and a main-looper handler; running it while no callback
 * is set does nothing.
 */
package app.player.colorcheck;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Posted on the main thread; runs the primary-colour check of its callback while one is set. */
public final class ColorWarningTask implements Runnable {

    public final Context context;

    public final Handler handler = new Handler(Looper.getMainLooper());

    public ColorWarningCallback callback;

    public ColorWarningTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // Read once into a local, so the null check and the call use the same callback.
        ColorWarningCallback callback = this.callback;
        if (callback != null) {
            callback.showPrimaryColorWarning();
        }
    }
}
