/*
 * Maps numeric error codes to the text the SDK shows for them. The static initializer fills the
 * table once, when the class first loads, and getMessage reads it. Several codes share one text,
 * so the text alone does not identify the code.
 */
package app.bridge2;

import java.util.HashMap;

/** The SDK's error catalog: the message shown for each error code. */
public final class ErrorMessages {

    /**
     * Every entry is added in the static block below. getMessage autoboxes the int code it is
     * given, so keys are compared by value.
     */
    public static final HashMap<Integer, String> MESSAGES = new HashMap<>();

    /** Source errors a player retries once by preparing again: network and server failures. */
    public static final Integer[] CRITICAL = {5110, 5113, 5114, 5130, 5133};

    static {
        // The codes are grouped by their first digit: 1xxx device and setup, 3xxx reading info,
        // 4xxx playback info, 5xxx loading and fetching, and 6xxx player and decryption failures.
        MESSAGES.put(1202, "Playback is not allowed while USB debugging is on");
        MESSAGES.put(1203, "ExoPlayer not found");
        MESSAGES.put(1220, "Offline playback is not supported on this device");
        MESSAGES.put(1223, "The offline license has expired");
        MESSAGES.put(1251, "This device does not support the protected content");
        MESSAGES.put(3100, "The video information could not be read");
        MESSAGES.put(3102, "The video information could not be read");
        // 3100, 3102 and 3106 share this text, so a caller that needs to tell them apart must keep
        // the code itself.
        MESSAGES.put(3106, "The video information could not be read");
        MESSAGES.put(3108, "The download information could not be read");
        MESSAGES.put(4101, "The playback info is not valid");
        MESSAGES.put(5110, "The video could not be loaded");
        MESSAGES.put(5112, "The video could not be loaded: request refused");
        MESSAGES.put(5113, "The video could not be loaded: server error");
        MESSAGES.put(5114, "The video could not be loaded: network error");
        MESSAGES.put(5120, "The video information could not be fetched");
        MESSAGES.put(5122, "The OTP is not valid");
        MESSAGES.put(5123, "The OTP has expired");
        MESSAGES.put(5124, "The video information could not be fetched: network error");
        MESSAGES.put(5126, "The video information could not be fetched: server error");
        MESSAGES.put(5127, "The video information could not be fetched: request refused");
        MESSAGES.put(5128, "The video information could not be fetched");
        MESSAGES.put(5129, "The video information could not be fetched");
        MESSAGES.put(5130, "The playlist could not be loaded");
        MESSAGES.put(5132, "The playlist could not be loaded: request refused");
        MESSAGES.put(5133, "The playlist could not be loaded: server error");
        MESSAGES.put(5135, "The video was not found");
        MESSAGES.put(5155, "The video could not be loaded");
        MESSAGES.put(5162, "The downloaded file was not found");
        MESSAGES.put(6101, "The player could not start");
        MESSAGES.put(6102, "The offline license request could not be built");
        MESSAGES.put(6110, "The player could not be initialized");
        MESSAGES.put(6120, "The video could not be decoded");
        MESSAGES.put(6121, "The video surface is not available");
        MESSAGES.put(6122, "The video could not be decoded");
        MESSAGES.put(6130, "The video could not be parsed");
        MESSAGES.put(6151, "The protected content could not be set up");
        MESSAGES.put(6187, "The offline license could not be checked");
        MESSAGES.put(6190, "The protected content could not be decrypted");
        MESSAGES.put(6191, "The protected content could not be decrypted");
        MESSAGES.put(6192, "The protected content could not be decrypted");
        MESSAGES.put(6193, "The protected content could not be decrypted");
        MESSAGES.put(6194, "The protected content could not be decrypted");
        MESSAGES.put(6196, "The protected content could not be decrypted");
    }

    /** The message for the code; codes not in the catalog get a generic one that names the code. */
    public static String getMessage(int code) {
        String message = MESSAGES.get(code);
        // Example: 5113 returns its server-error text, while 9999, which is not in the table,
        // returns "Error 9999".
        return message != null ? message : "Error " + code;
    }
}
