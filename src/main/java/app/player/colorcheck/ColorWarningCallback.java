/*
 * Single-method callback that ColorWarningTask calls when it runs.
 */
package app.player.colorcheck;

/** Told by ColorWarningTask to check the primary colour and warn about it. */
public interface ColorWarningCallback {
    void showPrimaryColorWarning();
}
