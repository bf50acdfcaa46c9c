package preload;

import ag.p_2;

import bg.m_2;

import jg.a0_2;
import jg.z_2;

import qf.i_2;

import tf.e_2;

import vf.h_2;

import app.support.ResourceHolder;

import download.DownloadTask;

/**
 * Coroutine body that runs a DownloadTask and holds its thread until the task's callback marks the
 * load completed.
 */
public final class FetchCoroutine extends h_2 implements p_2 {
    public final String thumbUri;
    public final String targetPath;
    public final String playerTag;

    public FetchCoroutine(String thumbUri, String targetPath, String playerTag, e_2 continuation) {
        super(2, continuation);
        this.thumbUri = thumbUri;
        this.targetPath = targetPath;
        this.playerTag = playerTag;
    }


    @Override
    public final Object j(Object obj, Object obj2) {
        // Builds a fresh instance bound to the given continuation and runs it with the unit value.
        return ((FetchCoroutine) a((z_2) obj, (e_2) obj2)).l(i_2.a);
    }

    @Override
    public final e_2 a(Object obj, e_2 continuation) {
        return new FetchCoroutine(this.thumbUri, this.targetPath, this.playerTag, continuation);
    }


    @Override
    public final Object l(Object $result) {
        try {
            a0_2.D($result);
            ResourceHolder onload = new ResourceHolder(0, 0);
            m_2 completed = new m_2();
            onload.onLoadCallback = new u6.h_2(27, completed);

            new DownloadTask(onload, thumbUri, targetPath, playerTag).execute();
            // waits until the task's callback marks the load as completed
            while (!completed.x) {
                // Polls every 100 ms on the current thread, with no timeout.
                Thread.sleep(100);
            }
            // The loop exits only once the flag is set, so this always yields targetPath.
            return (completed.x) ? targetPath : null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Type erasure makes the cast unchecked, so checked exceptions such as InterruptedException
     * from sleep propagate unwrapped and undeclared.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
