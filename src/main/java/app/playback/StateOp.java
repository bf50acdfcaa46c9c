/*
 * Carries a MediaMetadata value and a kind to three kinds of receiver. As a player event, kind 0
 * reports media metadata and any other kind reports playlist metadata. As a controller callback
 * task and as a value consumer, every kind calls onMetadataChanged with the value. The int
 * argument of run is ignored.
 */
package app.playback;

import app.common.MediaMetadata;
import app.common.PlayerListener;
import app.mediasession.ControllerCallback;
import app.mediasession.ControllerCallbackTask;
import app.mediasession.ControllerListener;
import app.mediasession.ControllerState;
import app.util.ListenerEvent;
import app.util.ValueConsumer;

public final class StateOp implements ListenerEvent,
    ControllerCallbackTask, ValueConsumer {
    public final int kind;
    public final MediaMetadata value;

    /**
     * kind 0 selects media metadata in invoke; run and accept do not look at kind.
     */
    public StateOp(int i, MediaMetadata metadata) {
        this.kind = i;
        this.value = metadata;
    }

    @Override
    public final void invoke(Object obj) {
        switch (this.kind) {
            case 0:
                ((PlayerListener) obj).onMediaMetadataChanged(value);
                break;
            default:
                ((PlayerListener) obj).onPlaylistMetadataChanged(value);
                break;
        }
    }

    @Override
    public final void run(ControllerCallback callback, int i2) {
        switch (this.kind) {
            case 0:
                callback.onMetadataChanged(value);
                break;
            default:
                callback.onMetadataChanged(value);
                break;
        }
    }

    @Override
    public final void accept(Object obj) {
        ControllerListener listener = (ControllerListener) obj;
        int code = ControllerState.CODE;
        listener.onMetadataChanged(value);
    }

}
