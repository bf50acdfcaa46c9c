package app.player.controls;

/** The player screen's listener for the controls showing and hiding (PlayerStateObserver kind 1 reads it). */
public interface ControllerVisibilityListener {
}
