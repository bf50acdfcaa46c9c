package media;

import firebase.messaging.dispatch.FirebaseTaskRunnable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import offline.download.OfflineDatabase;

/**
 * Records an offline playback session, its media id and analytics session id, in the sessions
 * table (FirebaseTaskRunnable case 3), off the calling thread.
 */
public final class SessionRecorder {

    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public final OfflineDatabase database;

    public SessionRecorder(OfflineDatabase database) {
        this.database = database;
    }

    public final void record(String mediaId, String sessionId) {
        EXECUTOR.execute(new FirebaseTaskRunnable(this, mediaId, sessionId, 3));
    }
}
