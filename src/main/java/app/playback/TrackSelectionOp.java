/*
 * Reports a position discontinuity. As a player event it first sends the reason alone, then the
 * reason with the old and new positions. As a controller callback task it calls onDiscontinuity
 * with no arguments, so the reason, the positions and the int argument are not passed on.
 */
package app.playback;

import app.common.PlayerListener;
import app.common.PositionInfo;
import app.mediasession.ControllerCallback;
import app.mediasession.ControllerCallbackTask;
import app.util.ListenerEvent;

public final class TrackSelectionOp implements ListenerEvent, ControllerCallbackTask {
    public final PositionInfo oldPosition;

    public TrackSelectionOp(int reason, PositionInfo oldPosition, PositionInfo newPosition) {
        this.reason = reason;
        this.oldPosition = oldPosition;
        this.newPosition = newPosition;
    }

    public final PositionInfo newPosition;

    @Override
    public final void invoke(Object obj) {
        PlayerListener listener = (PlayerListener) obj;
        int reason = this.reason;
        listener.onDiscontinuityReason(reason);
        listener.onPositionDiscontinuity(reason, this.oldPosition, this.newPosition);
    }

    @Override
    public final void run(ControllerCallback callback, int seq) {
        callback.onDiscontinuity();
    }

    public final int reason;
}
