/*
 * Runs one of a small set of jobs picked by the integer kind. Only kind 0 does work: it loads the
 * registry instance, if one exists, inside a platform trace section. Every other kind returns at
 * once.
 */
package app.tasks;

import android.os.Trace;

public final class EmojiInitTask implements Runnable {


    public int kind;

    /**
     * The no-argument constructor sets kind 2 and the Object constructor sets kind 1, so tasks
     * built with either do nothing in run().
     */
    public EmojiInitTask() {
        this.kind = 2;
    }

    public EmojiInitTask(int kind) {
        this.kind = kind;
    }

    public EmojiInitTask(Object executor) {
        this.kind = 1;

    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                try {
                    int sdk = tracing.TraceSupport.sdkInt;
                    Trace.beginSection("EmojiCompat.EmojiCompatInitializer.run");
                    if (EmojiRegistry.instance != null) {
                        EmojiRegistry.get().load();
                    }
                } catch (Throwable th) {
                    int sdk = tracing.TraceSupport.sdkInt;
                    Trace.endSection();
                    throw th;
                }
                Trace.endSection();
                return;
            default:
                return;
        }
    }
}
