/*
 * Moves audio focus changes off the calling thread: each change is wrapped in an ArgRunnable with
 * this listener, the focus value and the variant 1, and is posted to the handler, whose thread
 * runs it.
 */
package app.playback;

import android.media.AudioManager;
import android.os.Handler;

import app.dispatch.ArgRunnable;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final FocusCallback listener;
    public final Handler handler;

    public AudioFocusListener(FocusCallback listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    @Override // android.media.AudioManager.OnAudioFocusChangeListener
    public final void onAudioFocusChange(int i2) {
        ArgRunnable task = new ArgRunnable(this, i2, 1);
        handler.post(task);
    }
}
