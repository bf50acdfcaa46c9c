package app.player.callbacks;

import model.InitError;

/**
 * Receives download outcomes. Failures and state changes arrive with the player view listener they
 * belong to.
 */
public interface InitializationListener {
    void onDownloadComplete();

    void onDownloadFailed(PlayerViewListener playerViewListener, InitError initError);

    void onDownloadStateChanged(PlayerViewListener playerViewListener, Player player,
                                boolean state);
}
