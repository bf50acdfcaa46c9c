/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package app.analytics;

/** An analytics session could not be created. */
public final class SessionException extends Exception {

    public SessionException(String message) {
        super(message);
    }
}
