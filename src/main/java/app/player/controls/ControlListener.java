/*
 * Callback for the three phases of a seek-bar drag: start, move and stop.
 */
package app.player.controls;

/** Hears the viewer dragging the controls' seek bar (positions in ms). */
public interface ControlListener {
    void onScrubStart();

    void onScrubMove(long positionMs);

    void onScrubStop(long positionMs);
}
