/*
 * Gives its holder the process-wide OfflineDatabase and keeps no other state.
 */
package media;

import android.content.Context;

import offline.download.OfflineDatabase;

/**
 * Records the sessions of offline playback in the SDK's database: FirebaseTaskRunnable case 3
 * inserts a (mediaId, sessionId) row into "sessions" through it.
 */
public final class SessionRecorder {
    public final OfflineDatabase database;

    public SessionRecorder(Context context) {
        // getInstance returns one shared database per process, so every recorder writes to the
        // same store.
        this.database = OfflineDatabase.getInstance(context);
    }
}
