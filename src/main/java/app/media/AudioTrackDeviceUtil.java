/*
 * Routes an AudioTrack to a chosen output device, clearing the preference when none is given.
 */
package app.media;

import android.media.AudioTrack;

public abstract class AudioTrackDeviceUtil {
    public static void applyPreferredDevice(AudioTrack audioTrack, RoutedDevice routedDevice) {
        audioTrack.setPreferredDevice(routedDevice == null ? null : routedDevice.deviceInfo);
    }
}
