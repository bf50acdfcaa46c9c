package media;

import offline.download.OfflineDatabase;

/** Records the sessions of offline playback (FirebaseTaskRunnable case 3) in the offline database. */
public final class SessionRecorder {

    public final OfflineDatabase database;

    public SessionRecorder(OfflineDatabase database) {
        this.database = database;
    }
}
