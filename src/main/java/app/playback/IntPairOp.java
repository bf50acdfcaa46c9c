/*
 * Carries two ints and a kind to listeners. As a player event it always reports the pair as a
 * surface size change. As a value consumer the kind picks the controller method: 2 calls
 * onSizeChanged, and any other value calls onRangeChanged.
 */
package app.playback;

import app.common.PlayerListener;
import app.mediasession.ControllerListener;
import app.mediasession.ControllerState;
import app.util.ListenerEvent;
import app.util.ValueConsumer;

public final class IntPairOp implements ListenerEvent, ValueConsumer {
    public final int kind;
    public final int first;
    public final int second;

    /**
     * The argument order differs from the other ops in this package: the pair comes first and kind
     * comes last.
     */
    public IntPairOp(int first, int second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void invoke(Object obj) {
        switch (this.kind) {
            case 0:
                ((PlayerListener) obj).onSurfaceSizeChanged(first, second);
                break;
            default:
                ((PlayerListener) obj).onSurfaceSizeChanged(first, second);
        }

    }
    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 2:
                ControllerListener listener = (ControllerListener) obj;
                int code = ControllerState.CODE;
                listener.onSizeChanged(first, second);
                break;
            default:
                ControllerListener otherListener = (ControllerListener) obj;
                int otherCode = ControllerState.CODE;
                otherListener.onRangeChanged(first, second);
        }
    }


}
