/*
 * Holds one log tag, built once at class load from the Constants character array.
 */
package analytics;

import app.support.Constants;

/** The analytics' log tag, read from the hidden char table as the other error paths do. */
public final class LogTags {

    public static final String TAG = new String(Constants.CHARS);

    private LogTags() {
    }
}
