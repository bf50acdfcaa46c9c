package app.player.controls;

import functions.SequenceTransform;
import lambdas.BaseLambda;
import com.ralronia.aegis.player.VdoTexturePlayerView;
import app.analytics.ViewController;
import playback.PlaybackController;
import results.VoidResult;

/**
 * A one-argument lambda whose behaviour is fixed by mode at construction. It always returns
 * VoidResult.INSTANCE.
 */
public final class PlayerStateLambda extends BaseLambda implements SequenceTransform {
    public final int mode;
    public final PlayerControlView controlView;

    public PlayerStateLambda(PlayerControlView playerControlView, int i) {
        super(1);
        this.mode = i;
        this.controlView = playerControlView;
    }

    @Override
    public final Object invoke(Object obj) {
        VoidResult unit = VoidResult.INSTANCE;
        // mode 0 stores the session state, any other mode seeks the scrubbing preview
        switch (mode) {
            case 0:
                // The argument must be a ViewController, or the cast throws.
                controlView.sessionStateHolder = (ViewController) obj;
                break;
            default:
                // Any other mode expects a Number. The seek is skipped while the scrubbing view or
                // its player is null.
                long longValue = ((Number) obj).longValue();
                VdoTexturePlayerView vdoTexturePlayerView = this.controlView.scrubbingPlayerView;
                if (vdoTexturePlayerView != null) {
                    PlaybackController player = vdoTexturePlayerView.y;
                    if (player != null) {
                        player.seekTo(longValue);
                    }
                }
                break;
        }
        return unit;
    }
}
