package app.cast;

/**
 * The Cast framework's RemoteMediaClient request methods (stop, play, pause, requestStatus: main
 * thread check, not-connected result, request submission), as R8 had inlined them into CastPlayer
 * (now CastCalvaRix, which calls those methods). Kept verbatim and out of the build with the other
 * library copies.
 */
final class CastCalvaRixLibraryCases {

    public final void stop(RemoteMediaClient remoteMediaClient) {
            ViewUtils.assertMainThread();
            if (!remoteMediaClient.canSendRequests()) {
                RemoteMediaClient.notConnectedResult();
            } else {
                RemoteMediaClient.submitRequest(new PlaybackRequest(remoteMediaClient, 3));
            }
    }

    public final void playOrPause(RemoteMediaClient remoteMediaClient, boolean mute) {
            if (mute) {
                ViewUtils.assertMainThread();
                if (!remoteMediaClient.canSendRequests()) {
                    RemoteMediaClient.notConnectedResult();
                } else {
                    RemoteMediaClient.submitRequest(new PlaybackRequest(remoteMediaClient, 4));
                }
            } else {
                ViewUtils.assertMainThread();
                if (!remoteMediaClient.canSendRequests()) {
                    RemoteMediaClient.notConnectedResult();
                } else {
                    RemoteMediaClient.submitRequest(new PlaybackRequest(remoteMediaClient, 2));
                }
    }

    public final void requestStatus(RemoteMediaClient client) {
                RemoteMediaClient client = this.remoteMediaClient;
                ViewUtils.assertMainThread();
                if (!client.canSendRequests()) {
                    RemoteMediaClient.notConnectedResult();
                } else {
                    RemoteMediaClient.submitRequest(new RemoteRequest(client, 2));
    }
}
