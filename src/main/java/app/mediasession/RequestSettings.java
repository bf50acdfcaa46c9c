/*
 * Holds a play mode fixed at construction plus public, mutable flags and a media id that callers
 * fill in; the two getters only read those fields.
 */
package app.mediasession;

/**
 * How an item is to be played, as the meta loader found it: eme when the item is encrypted or
 * saved offline, offline when its meta comes from the server (an online item with a token and
 * playback info and no download), savedOffline when it is saved for offline playback, and the
 * resolved media id.
 */
public final class RequestSettings {

    public final int mode;

    public boolean eme;

    public boolean offline;

    public boolean savedOffline;

    public boolean mobileCache;

    public String mediaId;

    /** When set, a saved resume position is replaced by false; no part of the SDK sets it yet. */
    public boolean complete;

    public RequestSettings(int mode) {
        this.mode = mode;
    }

    /** True when the item plays from its download: encrypted or saved, with no server meta. */
    public final boolean isOffline() {
        // Only eme and offline are read: eme set with offline clear gives true, and savedOffline
        // plays no part.
        return eme && !offline;
    }

    public final boolean isComplete() {
        return complete;
    }
}
