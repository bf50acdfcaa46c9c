/*
 * Immutable bundle of the three values a DRM item passes for integrity checks: a context, the
 * integrity key and the cloud project id, stored without validation.
 */
package drmconfig;

import android.content.Context;

/**
 * The Play Integrity settings of a DRM item: the context, the integrity key (the request hash of
 * the token; empty: no integrity token is asked for) and the cloud project number.
 */
public final class DrmInfo {
    public final Context context;
    public final String integrityKey;
    public final String cloudProjectId;

    public DrmInfo(Context context, String integrityKey, String cloudProjectId) {
        this.context = context;
        this.integrityKey = integrityKey;
        this.cloudProjectId = cloudProjectId;
    }
}
