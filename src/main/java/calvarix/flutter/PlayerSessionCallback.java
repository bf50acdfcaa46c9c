/*
 * Maps media session transport controls onto the wrapped player. Pause only clears playWhenReady,
 * so the position is kept, while stop is a separate call to the player.
 */
package calvarix.flutter;

import android.support.v4.media.session.MediaSessionCompat;

import app.player.callbacks.Player;

/** The media session's controls act on the player: play, pause, seek and stop. */
public final class PlayerSessionCallback extends MediaSessionCompat.Callback {

    public final Player player;

    public PlayerSessionCallback(Player player) {
        this.player = player;
    }

    @Override
    public void onPlay() {
        player.setPlayWhenReady(true);
    }

    @Override
    public void onPause() {
        player.setPlayWhenReady(false);
    }

    @Override
    public void onSeekTo(long position) {
        player.seekTo(position);
    }

    @Override
    public void onStop() {
        player.stop();
    }
}
