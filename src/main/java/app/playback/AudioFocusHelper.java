/*
 * Stateless static helpers around Android platform calls: creating and adjusting AudioFocusRequest
 * builders, giving up a focus request, switching on unbuffered-I/O detection in a StrictMode
 * thread-policy builder, and marking an InputView as important for autofill.
 */
package app.playback;

import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.StrictMode;
import android.view.View;

import app.views.InputView;

public abstract class AudioFocusHelper {
    public static AudioFocusRequest.Builder newGainBuilder() {
        return new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN);
    }
    public static AudioFocusRequest.Builder newBuilder(int focusGain) {
        return new AudioFocusRequest.Builder(focusGain);
    }
    /**
     * Sets delayed focus gain on the caller's own builder and returns it, so calls can be chained.
     */
    public static AudioFocusRequest.Builder acceptDelayedGain(AudioFocusRequest.Builder audioFocusRequest) {
        return audioFocusRequest.setAcceptsDelayedFocusGain(true);
    }

    public static void noOp() {
        // no op
    }

    public static void abandonFocus(AudioManager audioManager, AudioFocusRequest audioFocusRequest) {
        audioManager.abandonAudioFocusRequest(audioFocusRequest);
    }

    public static AudioFocusRequest.Builder toBuilder(AudioFocusRequest audioFocusRequest) {
        return new AudioFocusRequest.Builder(audioFocusRequest);
    }
    /**
     * Adds unbuffered-I/O detection to the given builder; the caller still has to build and
     * install the policy.
     */
    public static void allowUnbufferedIo(StrictMode.ThreadPolicy.Builder policy) {
        policy.detectUnbufferedIo();
    }

    public static void setImportantForAutofill(InputView view) {
        view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
    }
}
