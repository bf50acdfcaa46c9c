/*
 * An immutable record of one Play Integrity answer. The constructor stores its five arguments
 * exactly as given, so every field is set once and never changes.
 */
package app.misc2;

/**
 * A Play Integrity answer: the token (or null) with code -1, or an error code (1271 when Play
 * services are unavailable) with the error as JSON; with the cloud project it was asked for.
 */
public final class IntegrityResult {
    public final int code;
    public final String token;
    public final String cloudProjectId;
    public final String errorJson;
    /**
     * Set by whoever builds the result; the constructor does not work it out from code or
     * errorJson.
     */
    public final boolean failed;

    public IntegrityResult(int code, String token, String cloudProjectId, String errorJson, boolean failed) {
        this.code = code;
        this.token = token;
        this.cloudProjectId = cloudProjectId;
        this.errorJson = errorJson;
        this.failed = failed;
    }
}
