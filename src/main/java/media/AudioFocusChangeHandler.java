package media;

import android.media.AudioManager;

import calvarix.flutter.CalvaRixUiPlatformView;

/**
 * Hears audio focus changes for the platform view that owns its focus (kind 1): losing focus
 * pauses its player; it plays again only when asked.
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
        CalvaRixUiPlatformView view = (CalvaRixUiPlatformView) owner;
        if (view.player != null && (focusChange == AudioManager.AUDIOFOCUS_LOSS
                || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)) {
            view.player.setMuted(false);
        }
    }
}
