package app.player.controls;

/** The player screen's picture-in-picture request listener; the controls take it and keep none. */
public interface PipRequestListener {
}
