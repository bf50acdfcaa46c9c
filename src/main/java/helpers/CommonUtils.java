/*
 * Builds the three-entry error reply from a throwable: its class's simple name, its toString text,
 * then its cause and full stack trace in one string.
 */
package helpers;

import android.util.Log;

import java.util.ArrayList;

public final class CommonUtils {

    /** The error reply of a pigeon-style message: the error's type, its text and its cause with the stack. */
    public static ArrayList wrapError(Throwable t) {
        ArrayList result = new ArrayList(3);
        result.add(t.getClass().getSimpleName());
        result.add(t.toString());
        // A null cause still concatenates, giving "Cause: null" followed by the stack trace.
        result.add("Cause: " + t.getCause() + ", Stacktrace: " + Log.getStackTraceString(t));
        return result;
    }
}
