/*
 * Reacts to every cast state change. It toggles between the cast view and the control view, and
 * switches the fragment's player to either the cast player or the local player.
 */
package media;

import android.view.View;

import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;

/**
 * The player screen's cast state: once connected, playback moves to the cast player and the cast
 * view replaces the controls; otherwise it stays on (or comes back to) the local player.
 */
public final class CastStateHandler implements CastStateListener {

    public final CalvaRixUiFragment fragment;

    public CastStateHandler(CalvaRixUiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCastStateChanged(int state) {
        // Every state other than CONNECTED, including connecting, counts as disconnected and
        // selects the local player.
        boolean connected = state == CastState.CONNECTED;
        // The views are swapped only when both exist; the player switch below happens regardless.
        if (fragment.castConnectView != null && fragment.controlView != null) {
            fragment.castConnectView.setVisibility(connected ? View.VISIBLE : View.GONE);
            fragment.controlView.setVisibility(connected ? View.GONE : View.VISIBLE);
        }
        fragment.switchPlayer(connected ? fragment.castCalvaRix : fragment.localPlayer, false);
    }
}
