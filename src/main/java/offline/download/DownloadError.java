/*
 * Immutable triple of ints set once; status is the HTTP status, and the other two codes are
 * carried as given.
 */
package offline.download;

/** Why an offline licence could not be had: the HTTP status, the SDK's error code and a second code. */
public final class DownloadError {
    public final int status;
    public final int errorCode;
    public final int secondaryCode;

    public DownloadError(int status, int errorCode, int secondaryCode) {
        this.status = status;
        this.errorCode = errorCode;
        this.secondaryCode = secondaryCode;
    }
}
