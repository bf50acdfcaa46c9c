package app.player.controls;

import androidx.media3.exoplayer.ExoPlayer;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import com.ralronia.aegis.player.VdoTexturePlayerView;
import app.analytics.ViewController;

/**
 * A one-argument lambda whose behaviour is fixed by mode at construction. It always returns
 * Unit.INSTANCE.
 */
public final class PlayerStateLambda extends Lambda implements Function1 {
    public final int mode;
    public final PlayerControlView controlView;

    public PlayerStateLambda(PlayerControlView controlView, int mode) {
        super(1);
        this.mode = mode;
        this.controlView = controlView;
    }

    @Override
    public final Object invoke(Object arg) {
        Unit unit = Unit.INSTANCE;
        // mode 0 stores the session state, any other mode seeks the scrubbing preview
        switch (mode) {
            case 0:
                // The argument must be a ViewController, or the cast throws.
                controlView.sessionStateHolder = (ViewController) arg;
                break;
            default:
                // Any other mode expects a Number. The seek is skipped while the scrubbing view or
                // its player is null.
                long position = ((Number) arg).longValue();
                VdoTexturePlayerView scrubbingView = this.controlView.scrubbingPlayerView;
                if (scrubbingView != null) {
                    ExoPlayer player = scrubbingView.player;
                    if (player != null) {
                        player.seekTo(position);
                    }
                }
                break;
        }
        return unit;
    }
}
