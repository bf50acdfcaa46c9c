/*
 * An immutable count of whole seconds, fixed by the constructor.
 */
package app.analytics;

/** The item's duration in whole seconds, as the session reports it. */
public final class DurationInfo {

    public final int seconds;

    public DurationInfo(int seconds) {
        this.seconds = seconds;
    }
}
