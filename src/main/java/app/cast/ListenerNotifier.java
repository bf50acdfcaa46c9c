/*
 * Runnable that reports an InitError as a load failure to each PlayerCallback of the player,
 * passing the request held in player.session; it does nothing when there is no session.
 */
package app.cast;

import androidx.annotation.NonNull;

import app.player.callbacks.PlayerCallback;

import model.InitError;

public final class ListenerNotifier implements Runnable {

    public final int index;
    public final CastCalvaRix player;
    public final InitError error;

    public ListenerNotifier(@NonNull CastCalvaRix player, @NonNull InitError error, int index) {
        this.index = index;
        this.player = player;
        this.error = error;
    }

    @Override
    public final void run() {
        // Every branch, including default for index values other than 0 and 1, reports in the same
        // way, so index does not change the outcome.
        switch (index) {
            case 0:

                // The session is read when run executes, not at construction, so a session cleared
                // in between suppresses the report.
                if (player.session != null) {
                    for (PlayerCallback listener : player.listeners) {
                        listener.onLoadError(player.session.request, error);
                    }
                }
                return;

            case 1:

                if (player.session != null) {
                    for (PlayerCallback listener : player.listeners) {
                        listener.onLoadError(player.session.request, error);
                    }
                }
                return;

            default:

                if (player.session != null) {
                    for (PlayerCallback listener : player.listeners) {
                        listener.onLoadError(player.session.request, error);
                    }
                }
                return;
        }
    }
}
