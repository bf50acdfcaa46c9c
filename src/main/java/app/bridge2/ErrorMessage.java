/*
 * Immutable holder for one message string, set once by the constructor.
 */
package app.bridge2;

/** A localized error message from the language dictionary. */
public final class ErrorMessage {

    public final String message;

    public ErrorMessage(String message) {
        this.message = message;
    }
}
