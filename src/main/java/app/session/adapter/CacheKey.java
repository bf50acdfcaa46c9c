/*
 * Value key that pairs a StopCommandListener with an optional MediaExtra, so equals and hashCode
 * depend on both parts; a null extra matches only another null extra.
 */
package app.session.adapter;

import app.media.MediaExtra;

/**
 * Pair of a listener and an optional extra, compared by value.
 */
public final class CacheKey {

    public final StopCommandListener key;
    public final MediaExtra extra;

    public CacheKey(StopCommandListener callback, MediaExtra extra) {
        this.key = callback;
        this.extra = extra;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean result = true;
        if (this == obj) {
            return true;
        }
        if (obj == null || CacheKey.class != obj.getClass()) {
            return false;
        }
        CacheKey o2 = (CacheKey) obj;
        // The listener must be non-null, because equals and hashCode call its methods directly.
        if (key.equals(o2.key)) {
            MediaExtra ownExtra = extra;
            if (ownExtra != null) {
                result = ownExtra.equals(o2.extra);
            } else if (o2.extra != null) {
                result = false;
            }
            return result;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int a = key.hashCode() * 31;

        MediaExtra o = extra;

        // Example: a listener hash of 2 with a null extra gives 2 * 31 + 0 = 62.
        return a + (o != null ? o.hashCode() : 0);
    }
}
