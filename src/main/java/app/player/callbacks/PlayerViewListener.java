package app.player.callbacks;

/** The player fragment that reports initialization to a DownloadCallback. */
public interface PlayerViewListener {
}
