/*
 * A single click listener for the cast overlay that dispatches on the clicked view's id. The
 * disconnect button ends the session; the play-on-cast button notifies the overlay's player
 * listener; any other id does nothing.
 */
package listeners;

import android.view.View;

import com.ols.student.R;
import com.ralronia.aegis.cast.internal.CastConnectView;

/**
 * The cast overlay's one click listener: disconnect ends the cast session, "play on cast" hands
 * over to the player screen; clicks elsewhere on the overlay are taken so they don't reach the
 * player below.
 */
public final class ActionClickListener implements View.OnClickListener {

    public final CastConnectView view;

    public ActionClickListener(CastConnectView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_disconnect) {
            // Passing true also stops casting on the receiver. With no cast context the click is
            // ignored.
            if (view.castContext != null) view.castContext.getSessionManager().endCurrentSession(true);
        } else if (v.getId() == R.id.playOnCast) {
            // Nothing happens when no player listener is set.
            if (view.videoPlayerListener != null) view.videoPlayerListener.onPlayOnCast();
        }
    }
}
