/*
 * Runs one download as a suspend lambda body and blocks its thread until the download's load
 * callback fires, then yields the target path. invoke builds a fresh copy through create and runs
 * invokeSuspend on it, and each copy carries the same URI, path and tag fields.
 */
package preload;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

import app.support.ResourceHolder;

import download.DownloadTask;

public final class FetchCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String thumbUri;
    public final String targetPath;
    public final String playerTag;

    public FetchCoroutine(String thumbUri, String targetPath, String playerTag, Continuation continuation) {
        super(2, continuation);
        this.thumbUri = thumbUri;
        this.targetPath = targetPath;
        this.playerTag = playerTag;
    }


    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((FetchCoroutine) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new FetchCoroutine(this.thumbUri, this.targetPath, this.playerTag, continuation);
    }


    @Override
    public final Object invokeSuspend(Object $result) {
        try {
            ResultKt.throwOnFailure($result);
            // The holder's load callback sets the shared flag that the polling loop below reads.
            ResourceHolder onload = new ResourceHolder(0, 0);
            Ref.BooleanRef completed = new Ref.BooleanRef();
            onload.onLoadCallback = () -> completed.element = true;

            new DownloadTask(onload, thumbUri, targetPath, playerTag).execute();
            // waits until the task's callback marks the load as completed
            while (!completed.element) {
                // Polls every 100 ms with no timeout, so the thread stays blocked until the
                // callback runs.
                Thread.sleep(100);
            }
            // The loop exits only once completed is true, so this always returns targetPath.
            return (completed.element) ? targetPath : null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Rethrows any Throwable without wrapping, checked ones such as the InterruptedException from
     * sleep included, because the cast to T is erased at run time.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
