/*
 * Immutable licence record. payload is set to the very keySetId array, so both fields share one
 * array and a write to either shows in both.
 */
package offline.download;

/** The offline licence of a download: its key set id, the security level it was fetched at and its annotation code. */
public final class DrmInfo {
    public final byte[] keySetId;
    public final byte[] payload;
    public final String securityLevel;
    public final String annotationCode;

    public DrmInfo(byte[] keySetId, String securityLevel, String annotationCode) {
        this.keySetId = keySetId;
        this.payload = keySetId;
        this.securityLevel = securityLevel;
        this.annotationCode = annotationCode;
    }
}
