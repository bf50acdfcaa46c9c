/*
 * Wraps a font-load callback. It passes success or failure to the delegate and then shuts down the
 * executor it was given. The shutdown sits in a finally block, so the pool is stopped even when
 * the delegate throws.
 */
package app.tasks;

import java.util.concurrent.ThreadPoolExecutor;

public final class ShutdownCallback extends callback.BaseCallback {

    public final ThreadPoolExecutor executor;
    public final callback.BaseCallback delegate;

    public ShutdownCallback(callback.BaseCallback delegate, ThreadPoolExecutor executor) {
        this.delegate = delegate;
        this.executor = executor;
    }

    @Override
    public final void fail(Throwable th) {
        // ThreadPoolExecutor.shutdown() lets tasks already queued finish but refuses new ones.
        ThreadPoolExecutor threadPoolExecutor = this.executor;
        try {
            this.delegate.fail(th);
        } finally {
            threadPoolExecutor.shutdown();
        }
    }

    @Override
    public final void succeed(fontdata.LoadedFont loadedFont) {
        ThreadPoolExecutor threadPoolExecutor = this.executor;
        try {
            this.delegate.succeed(loadedFont);
        } finally {
            threadPoolExecutor.shutdown();
        }
    }
}
