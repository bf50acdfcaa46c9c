/*
 * Implementations get the reporting fragment as a PlayerViewListener in the success and failure
 * calls, so they can tell which fragment reported. The release call carries no arguments.
 */
package app.player.callbacks;

import model.InitError;

/**
 * Hears a player fragment's initialization: success (with the player) and failure arrive with the
 * player view listener they belong to; the player's release comes last.
 */
public interface InitializationListener {
    void onPlayerReleased();

    void onInitializationFailure(PlayerViewListener playerViewListener, InitError initError);

    void onInitializationSuccess(PlayerViewListener playerViewListener, Player player,
                                boolean shouldLoad);
}
