package app.player;

import android.content.Context;
import android.media.AudioManager;

/** Audio focus of the SDK's player screen: asked for when it plays, given up when it stops. */
public final class AudioFocusHelper {

    public final AudioManager audioManager;
    public final AudioManager.OnAudioFocusChangeListener listener;

    public AudioFocusHelper(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    public final boolean request() {
        return audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public final void abandon() {
        audioManager.abandonAudioFocus(listener);
    }
}
