/*
 * A final holder whose single listener field is set once by the constructor and never reassigned.
 */
package gestures;

import app.player.callbacks.VdoInitListener;

/** Hands the player screen's gesture controller the screen's init listener (and so the screen). */
public final class GestureCallback {

    public final VdoInitListener initListener;

    public GestureCallback(VdoInitListener initListener) {
        this.initListener = initListener;
    }
}
