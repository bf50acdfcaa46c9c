/*
 * Immutable failure record set once; toString prints code, message and status, for example
 * InitError{2, timeout, -1} when no HTTP status applies.
 */
package model;

/** Why a player could not start or load: the SDK's error code, its message and the HTTP status (-1 when none). */
public final class InitError {

    public final String errorMessage;

    public final int errorCode;

    public final int httpStatusCode;

    public InitError(String errorMessage, int errorCode, int httpStatusCode) {
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
        this.httpStatusCode = httpStatusCode;
    }

    @Override
    public String toString() {
        return "InitError{" + errorCode + ", " + errorMessage + ", " + httpStatusCode + "}";
    }
}
