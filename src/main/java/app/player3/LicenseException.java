/*
 * Carries a failed license or provisioning request's error type, server status code, optional
 * server or localized message, HTTP response code and whether the failure counts as fatal.
 */
package app.player3;

import java.io.IOException;

public final class LicenseException extends IOException {

    public final int errorType;
    public final int statusCode;
    public final String message;
    public final int responseCode;
    public final boolean isFatal;

    public LicenseException(int errorType, int statusCode, String message, int responseCode, Exception cause) {
        super(cause);
        this.errorType = errorType;
        this.statusCode = statusCode;
        this.message = message;
        this.responseCode = responseCode;
        // Any status code of zero or below is fatal, so the two-argument constructor, which passes
        // -1, is always fatal.
        this.isFatal = statusCode <= 0;
    }

    public LicenseException(int errorType, Exception cause) {
        this(errorType, -1, null, -1, cause);
    }

    public LicenseException(Exception cause) {
        super(cause);
        this.errorType = 2;
        this.statusCode = -1;
        this.message = null;
        this.responseCode = -1;
        // With the same -1 status, this form still gives isFatal false.
        this.isFatal = false;
    }
}
