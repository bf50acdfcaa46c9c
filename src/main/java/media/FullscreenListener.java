/*
 * Callers pass the fullscreen state being entered or left and get back whether a listener acted on
 * it.
 */
package media;

/**
 * Hears the fullscreen button of the player controls and the player screen's fullscreen changes;
 * true when the listener took the change (the controls then refresh their buttons).
 */
public interface FullscreenListener {
    boolean onFullscreenAction(boolean fullscreen);
}
