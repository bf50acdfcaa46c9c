/*
 * An immutable value: code, message and details are final fields set only by the constructor, and
 * the class implements Serializable.
 */
package app.player3;

import errors.ErrorDetail;

/** An error of the SDK's catalog: its code, its message and where it came from. */
public final class PlaybackError implements java.io.Serializable {

    public final int code;

    public final String message;

    public final ErrorDetail details;

    public PlaybackError(int code, String message, ErrorDetail details) {
        this.code = code;
        this.message = message;
        this.details = details;
    }
}
