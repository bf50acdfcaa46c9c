/*
 * Wraps the system AudioManager so the player screen can take and give up long-term music focus
 * through one listener.
 */
package app.player;

import android.content.Context;
import android.media.AudioManager;

/** Requests and abandons the audio focus of the player screen for its focus listener. */
public final class AudioFocusHelper {

    public final AudioManager audioManager;

    public final AudioManager.OnAudioFocusChangeListener listener;

    public AudioFocusHelper(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    public void requestFocus() {
        // Asks for lasting focus on the music stream; later focus changes and losses come back
        // through the listener.
        audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public void abandonFocus() {
        // Must pass the same listener that made the request, because the system matches focus
        // requests by their listener.
        audioManager.abandonAudioFocus(listener);
    }
}
