/*
 * Pauses playback on audio focus loss, for one of two owners chosen by kind. The player is read
 * from the owner at each event, not cached, so it follows whichever player the owner currently
 * holds.
 */
package media;

import android.media.AudioManager;

import app.player.callbacks.Player;
import calvarix.flutter.CalvaRixUiPlatformView;

/**
 * Audio focus changes: kind 0 for the player screen (CalvaRixUiFragment), kind 1 for the platform
 * view that plays without the SDK's controls. A loss of focus pauses the player.
 */
public final class AudioFocusChangeHandler implements AudioManager.OnAudioFocusChangeListener {

    public final int kind;

    public final Object owner;

    public AudioFocusChangeHandler(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus gains and can-duck losses return early, so playback continues while ducked.
        if (focusChange != AudioManager.AUDIOFOCUS_LOSS && focusChange != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            return;
        }
        // Any kind other than 0 is treated as the platform view; an owner that does not match its
        // kind throws ClassCastException.
        Player player = kind == 0 ? ((CalvaRixUiFragment) owner).localPlayer : ((CalvaRixUiPlatformView) owner).player;
        if (player != null) {
            // Focus regained later does not resume playback.
            player.setPlayWhenReady(false);
        }
    }
}
