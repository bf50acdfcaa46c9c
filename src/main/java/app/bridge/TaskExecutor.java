/*
 * Runs queued tasks either on a supplied ExecutorService or on the main thread. The choice is made
 * at construction and recorded in kind, and execute2 casts executor to match.
 */
package app.bridge;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;

public final class TaskExecutor implements TaskRunner {
    public final Object executor;
    // 0: runs on the executor service, 1: posts to the main thread handler
    public final int kind;

    public TaskExecutor(final ExecutorService executor) {
        this.kind = 0;
        this.executor = executor;
    }

    public TaskExecutor() {
        this.kind = 1;
        final Looper mainLooper = Looper.getMainLooper();
        Handler executor;
        // From API 28, Handler.createAsync gives a handler whose posted messages are asynchronous
        // and are not held back by sync barriers; older versions use a plain handler.
        if (Build.VERSION.SDK_INT >= 28) {
            executor = Handler.createAsync(mainLooper);
        }
        else {
            executor = new Handler(mainLooper);
        }
        this.executor = executor;
    }

    @Override
    public final void execute2(final QueuedTask task) {
        switch (this.kind) {
            // Any kind other than 0 is treated as the main-thread handler.
            default: {
                ((Handler)this.executor).post(task);
                return;
            }
            case 0: {
                ((ExecutorService)this.executor).execute(task);
                return;
            }
        }
    }
}
