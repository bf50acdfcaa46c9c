/*
 * A no-argument callback that implementations use to act on Stop.
 */
package app.player3;

/** Hears the media notification's Stop button before the player stops. */
public interface StopCommandListener {
    void onStop();
}
