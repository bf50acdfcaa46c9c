/*
 * Single Transformer whose kind, fixed at construction, chooses what apply does with its argument.
 * Several kinds read column 0 of a Cursor as a long or an int. Kind 0 chooses disk or memory
 * persistence from store settings. Kinds 1 to 3 check that a StoreClient is active and then queue
 * work on its async queue. Kind 4 produces an already-failed task. consume only checks that its
 * argument is a non-null PlaybackListener.
 */
package app.session.adapter;

import android.database.Cursor;

import app.common.ListenerEvent;
import app.firestore.CacheSettings;
import app.firestore.ErrorCode;
import app.firestore.PersistentCacheSettings;
import app.firestore.StoreException;
import app.firestore.StoreSettings;
import app.firestore.core.ClientTask;
import app.firestore.core.DiskPersistence;
import app.firestore.core.MemoryPersistence;
import app.firestore.core.StoreClient;
import app.functional.Transformer;
import app.mediasession.TaskRunnable;
import app.tasks.TaskSource;
import app.tasks.util.TaskResults;

import java.util.concurrent.Executor;

public final class RowReader
        implements
        ListenerEvent,
        Transformer {

    public final int kind;

    @Override
    public Object apply(Object call) {
        // The argument must match the kind: a Cursor for 5 to 8 and the default, StoreSettings for
        // 0, StoreClient for 1 to 3, and Executor for 4.
        int i = kind;

        switch (i) {
            default: {
                Cursor s = (Cursor) call;

                // Reads the first column of the cursor's current row, so the cursor must already
                // be positioned on a row.
                return s.getLong(0);
            }
            case 0: {
                boolean persistent;
                StoreSettings settings = (StoreSettings) call;
                CacheSettings cacheSettings = settings.cacheSettings;

                // Explicit cache settings take precedence, and only PersistentCacheSettings counts
                // as persistent. Without them, the legacy persistenceEnabled flag decides.
                // Example: null cacheSettings with persistenceEnabled true yields DiskPersistence.
                if (cacheSettings != null) {
                    persistent = cacheSettings instanceof PersistentCacheSettings;
                } else {
                    persistent = settings.persistenceEnabled;
                }
                if (persistent) {
                    return new DiskPersistence(settings);
                }
                return new MemoryPersistence(settings);
            }
            case 3: {
                StoreClient client = (StoreClient) call;

                // The active check runs before anything is enqueued, so a failing check means no
                // work is queued.
                client.ensureActive();

                // Returns whatever the queue's enqueue gives back for this ClientTask.
                return client.asyncQueue.enqueue(new ClientTask(client, 2));
            }
            case 2: {
                StoreClient client = (StoreClient) call;

                client.ensureActive();
                return client.asyncQueue.enqueue(new ClientTask(client, 3));
            }
            case 1: {
                StoreClient client = (StoreClient) call;

                client.ensureActive();

                // Here the queue's own return value is discarded, and the caller gets the
                // TaskSource's task instead.
                TaskSource source = new TaskSource();
                TaskRunnable runnable = new TaskRunnable(client, 28, source);
                client.asyncQueue.enqueue(runnable);
                return source.task;
            }
            case 7: {
                Cursor s = (Cursor) call;

                return s.getLong(0);
            }
            case 5: {
                Cursor s = (Cursor) call;

                return s.getLong(0);
            }
            case 8: {
                Cursor s = (Cursor) call;

                return s.getLong(0);
            }
            case 6: {
                Cursor s = (Cursor) call;

                // Unlike the other cursor kinds, this one reads column 0 as an int.
                return s.getInt(0);
            }
            case 4: {
                Executor executor = (Executor) call;

                // Every call with kind 4 returns a task that has already failed with
                // FAILED_PRECONDITION, and no work is scheduled.
                return TaskResults.failed(new StoreException("Persistence cannot be cleared while the firestore instance is running.",
                        ErrorCode.FAILED_PRECONDITION));
            }
        }
    }

    @Override
    public void consume(Object o) {
        // Every branch performs the same null check, whatever the kind.
        switch (kind) {
            case 0: {
                ((PlaybackListener) o).getClass();
                return;
            }
            case 1: {
                ((PlaybackListener) o).getClass();
                return;
            }
            case 2: {
                ((PlaybackListener) o).getClass();
                return;
            }
            default: {
                ((PlaybackListener) o).getClass();
                return;
            }
        }
    }

    /**
     * Only the kind is stored; it stays fixed and drives both apply and consume.
     */
    public RowReader(int i) {
        this.kind = i;
    }

    public RowReader(StopCommandListener callback, long sid, int i) {
        this.kind = i;
    }
}
