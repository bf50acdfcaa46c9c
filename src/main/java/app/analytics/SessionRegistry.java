/*
 * Keeps one process-wide map from a media id and offline flag to the ViewController of that item's
 * open session. getInstance creates the registry lazily under the class lock, and get and release
 * read and change the shared concurrent map.
 */
package app.analytics;

import android.util.Pair;

import java.util.concurrent.ConcurrentHashMap;

/** The open analytics sessions, by media id and whether they are offline sessions. */
public final class SessionRegistry {

    public static volatile SessionRegistry instance;

    public final ConcurrentHashMap<Pair<String, Boolean>, ViewController> sessions = new ConcurrentHashMap<>();

    public static synchronized SessionRegistry getInstance() {
        if (instance == null) instance = new SessionRegistry();
        return instance;
    }

    public final ViewController get(String mediaId, boolean offline) {
        if (mediaId == null) return null;
        // A fresh Pair finds the stored key, since Pair equality compares both members.
        return sessions.get(new Pair<>(mediaId, offline));
    }

    /** Closes a session and forgets it, so the next load of its item opens a new one. */
    public final void release(ViewController controller) {
        sessions.values().remove(controller);
        controller.close();
    }
}
