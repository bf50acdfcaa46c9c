package calvarix.flutter;

import android.support.v4.media.session.MediaSessionCompat;

import app.player.callbacks.Player;

/**
 * The platform view's media session callback: media buttons play, pause and seek the SDK's player
 * (setMuted is its play-when-ready).
 */
public final class MediaButtonCallback extends MediaSessionCompat.Callback {

    public final Player player;

    public MediaButtonCallback(Player player) {
        this.player = player;
    }

    @Override
    public void onPlay() {
        player.setMuted(true);
    }

    @Override
    public void onPause() {
        player.setMuted(false);
    }

    @Override
    public void onSeekTo(long position) {
        player.seekTo(position);
    }
}
