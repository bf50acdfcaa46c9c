/*
 * Connects Cast framework session and media-client events to the player. A started or resumed
 * session hands its RemoteMediaClient to player.setRemoteClient, while a suspended or ended
 * session passes null. Status updates ask the player to refresh its state. Progress updates are
 * copied into player.session and forwarded to every registered PlayerCallback. Start failures,
 * resume failures and session endings are logged, and events the player does not use are left
 * empty.
 */
package app.cast;

import android.util.Log;

import androidx.annotation.NonNull;

import app.player.callbacks.PlayerCallback;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * It extends RemoteMediaClient.Callback and implements SessionManagerListener and
 * RemoteMediaClient.ProgressListener, so one object can be registered for session, status and
 * progress events.
 */
public final class CastSessionListener extends RemoteMediaClient.Callback implements SessionManagerListener, RemoteMediaClient.ProgressListener {

    public final CastCalvaRix player;

    public CastSessionListener(@NonNull CastCalvaRix player) {
        this.player = player;
    }

    @Override
    public final void onQueueStatusUpdated() {
    }

    @Override
    public final void onAdBreakStatusUpdated() {
    }

    @Override
    public final void onSessionStartFailed(Session session, int error) {

        Log.e("CastCalvaRix", "Session start failed. Error code " + error);
    }

    @Override
    public final void onSessionStarting(Session session) {
    }

    @Override
    public final void onSessionEnding(Session session) {

        // The cast assumes the framework delivers a CastSession; any other Session subtype would
        // throw ClassCastException here.
        CastSession castSession = (CastSession) session;

        Log.e("CastCalvaRix", "Session Ended " + castSession.getSessionId());
    }

    @Override
    public final void onSessionResumed(Session session, boolean wasSuspended) {

        // Resuming must supply the client again, because onSessionSuspended has set it to null.
        RemoteMediaClient remoteMediaClient = ((CastSession) session).getRemoteMediaClient();

        player.setRemoteClient(remoteMediaClient);
    }

    @Override
    public final void onSendingRemoteMediaRequest() {
    }

    @Override
    public final void onSessionResumeFailed(Session session, int error) {

        Log.e("CastCalvaRix", "Session resume failed. Error code " + error);
    }

    @Override
    public final void onSessionSuspended(Session session, int reason) {

        player.setRemoteClient(null);
    }

    @Override
    public final void onStatusUpdated() {

        player.updateState();
    }

    /**
     * Stores the remote position and duration in the session, so getPosition and getDuration have
     * a fallback once the client is gone. The position then goes to listeners as onProgress.
     */
    @Override
    public final void onProgressUpdated(long position, long duration) {

        // Progress that arrives while the player has no session state is dropped, and listeners
        // are not notified.
        if (player.session != null) {

            player.session.position = position;
            player.session.duration = duration;

            for (PlayerCallback listener : player.listeners) {
                listener.onProgress(position);
            }
        }
    }

    @Override
    public final void onSessionStarted(Session session, String sessionId) {

        RemoteMediaClient remoteMediaClient = ((CastSession) session).getRemoteMediaClient();

        player.setRemoteClient(remoteMediaClient);
    }

    @Override
    public final void onSessionResuming(Session session, String sessionId) {
    }

    @Override
    public final void onPreloadStatusUpdated() {
    }

    @Override
    public final void onSessionEnded(Session session, int error) {

        CastSession castSession = (CastSession) session;
        Log.e("CastCalvaRix", "Session Ended " + castSession.getSessionId());

        // Unlike onSessionEnding, which only logs, this also clears the player's remote client
        // once the session is over.
        player.setRemoteClient(null);
    }

    @Override
    public final void onMetadataUpdated() {
    }
}
