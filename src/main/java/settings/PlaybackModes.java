/*
 * Maps a mode number to its stored name: any number other than 2 or 3, including 1, 0 and
 * negatives, gives DEFAULT, and the two continuing names share the CONTINUE_PLAYBACK prefix that
 * PlayerConfig.publish tests.
 */
package settings;

/** The names under which the SDK's settings store a playback mode (VDO_REQUESTED_PLAYBACK_MODE). */
public final class PlaybackModes {

    /** 1 stops playback when the player goes, 2 continues it on back press, 3 continues it on app exit. */
    public static String nameOf(int mode) {
        switch (mode) {
            case 2:
                return "CONTINUE_PLAYBACK_ON_BACK_PRESS";
            case 3:
                return "CONTINUE_PLAYBACK_ON_APP_EXIT";
            default:
                return "DEFAULT";
        }
    }
}
