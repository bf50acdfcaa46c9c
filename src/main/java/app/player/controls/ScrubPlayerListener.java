package app.player.controls;

import androidx.media3.common.Player;

/** The scrub preview player's listener; the preview only renders the frame at each seek. */
public final class ScrubPlayerListener implements Player.Listener {
}
