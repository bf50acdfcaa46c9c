package app.player.callbacks;

/** The player fragment that reports initialization to a InitializationListener. */
public interface PlayerViewListener {
}
