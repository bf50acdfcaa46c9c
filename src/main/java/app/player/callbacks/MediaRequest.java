/*
 * Gathers the settings for one media request: source URLs, keys, time and index limits, and
 * playback flags. The no-argument constructor fills in defaults, and setKeys derives hashedKey and
 * authKey from the raw key.
 */
package app.player.callbacks;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import usage.UsageTracker;

import org.json.JSONException;

import app.support.Constants;

public final class MediaRequest {
    public String authKey;
    public boolean autoPlay;
    public boolean autoSelect;
    public final int defaultIndex;
    public boolean enabled;

    public boolean debug;
    public String file;
    public boolean fallback;
    public String hashedKey;
    public HashMap extras;
    public long startTime;
    public long endTime;
    public boolean live;
    public int lowerLimit;
    public int upperLimit;
    public String name;
    public boolean preload;
    public String rawKey;
    public String secret;
    public boolean seekable;
    public String token;
    public String[] urls;
    public final UsageTracker usageTracker;

    public final boolean secure;

    /**
     * Defaults: autoplay, fallback and automatic selection are on, debug is off, no URLs and an
     * empty extras map. defaultIndex is fixed at -1.
     */
    public MediaRequest() {
        this.defaultIndex = -1;
        this.startTime = 0L;
        // Together with the open limits below, no range applies unless one is set.
        this.endTime = Integer.MAX_VALUE;
        this.autoPlay = true;
        this.upperLimit = Integer.MAX_VALUE;
        this.lowerLimit = Integer.MIN_VALUE;
        this.fallback = true;
        this.autoSelect = true;
        this.extras = new HashMap();
        this.usageTracker = UsageTracker.getInstance(null);

        this.secure = false;

        this.urls = new String[0];
        this.debug = false;
    }

    /** Stores the key and secret, plus the key's MD5 hex digest and its encoded form. */
    public final void setKeys(String rawKey, String secret) {
        // Each setKeys call is recorded on the tracker when one is present.
        UsageTracker tracker = this.usageTracker;
        if (tracker != null) {
            tracker.recordCall();
        }
        this.rawKey = rawKey;
        this.secret = secret;
        char[] characters = Constants.CHARS;
        String hashed = rawKey;
        try {
            // rawKey must not be null, since getBytes is called on it; its bytes come from the
            // platform default charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(rawKey.getBytes());
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // The mask turns a signed byte into 0 to 255: byte -1 gives 255, written "ff".
                // Byte 10 gives "a", padded to "0a", so every byte adds two digits and the 16-byte
                // MD5 digest becomes 32 characters.
                String hexString = Integer.toHexString(b & 0xff);
                if (hexString.length() == 1) {
                    builder.append('0');
                }
                builder.append(hexString);
            }
            hashed = builder.toString();
        } catch (NoSuchAlgorithmException unused) {
        }
        // If MD5 is unavailable the loop never runs and hashedKey is rawKey unchanged.
        this.hashedKey = hashed;
        try {
            // If encoding fails, authKey keeps its previous value, which is null before any
            // successful call.
            this.authKey = Constants.encodeKey(hashed);
        } catch (UnsupportedEncodingException | JSONException unused) {
        }
    }
}
