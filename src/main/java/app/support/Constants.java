/*
 * Static helpers for the player SDK that rewrite server URLs, build licence-request tokens and
 * URLs, read tokens and playback info, pick tracks and captions, check decoders and encode bytes.
 * The methods keep no state and can be called in any order. The isEmpty test is reused by
 * serverUrl, buildLicenseUrl and the item checks, and usesDefaultMeta builds on isOpenUrl.
 * buildToken and buildLicenseUrl produce what a licence request carries, while extractMediaId and
 * encodeKey read and write the Base64 forms around it.
 */
package app.support;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;

import androidx.media3.common.Format;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import app.player.callbacks.MediaItem;
import model.SubtitleTrack;
import model.TrackInfo;
import model.Watermark;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Constants {

    // Tables the error paths read and drop.
    public static final char[] CHARS = new char[0];

    /**
     * CHAR_TABLE, key, LOG_CHARS and PTAG all refer to the very same array object as CHARS, not to
     * copies of it.
     */
    public static final char[] CHAR_TABLE = CHARS;

    public static final char[] key = CHARS;

    public static final char[] LOG_CHARS = CHARS;

    public static final char[] PTAG = CHARS;

    /**
     * The SDK's server URLs point at the host named by the system property "aegis.server" when it
     * is set (scheme, host and port, for example http://127.0.0.1:8080); otherwise they stay as given.
     */
    public static String serverUrl(String url) {
        // The property is read on every call, so setting or clearing it later takes effect from
        // the next URL on.
        String server = System.getProperty("aegis.server");
        if (isEmpty(server)) {
            return url;
        }
        // indexOf("://") + 3 is where the host starts, and the next '/' from there starts the
        // path, which is kept along with any query. A URL with no path yields the server alone. A
        // URL with no "://" starts the search at index 2 (-1 + 3).
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }

    /** SHA-256 of the bytes (the DRM device id is only kept hashed). */
    public static byte[] hash(byte[] bytes) throws java.security.NoSuchAlgorithmException {
        // The digest is always 32 bytes. getInstance throws the checked exception when the
        // platform has no provider for the algorithm.
        return java.security.MessageDigest.getInstance("SHA-256").digest(bytes);
    }

    /** The bytes in Base64, on one line. */
    public static String encode(byte[] bytes) {
        return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
    }

    /** The app theme's primary colour (colorPrimary); the SDK's controls want it fully opaque. */
    public static int getPrimaryColor(Context context) {
        android.util.TypedValue value = new android.util.TypedValue();
        // Passing true follows theme references to the final value, so data holds the colour
        // itself. An attribute the theme does not resolve gives 0.
        return context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true) ? value.data : 0;
    }

    public static boolean isEmpty(String s) {
        // Whitespace-only strings are not empty here; only null and zero length count.
        return s == null || s.isEmpty();
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    /** Whether a token is a media token (three dot-separated parts, header.payload.signature) rather than an OTP. */
    public static boolean isMediaToken(String token) {
        // The -1 limit keeps trailing empty parts, so "a.b." counts three parts and passes, while
        // "a.b" (two) and "a.b.c.d" (four) fail. Null is never a media token.
        return token != null && token.split("\\.", -1).length == 3;
    }

    /** A fallback licence server, resolved against the main licence URL. */
    public static String resolveFallbackUrl(String licenseUrl, String fallback) throws java.net.MalformedURLException {
        // A relative fallback, such as a bare path, is resolved against the licence URL's host and
        // directory, while an absolute one replaces it. A malformed base or fallback throws.
        return new java.net.URL(new java.net.URL(licenseUrl), fallback).toString();
    }

    /** The content id as the licence metrics name it. */
    public static String formatContentId(String contentId) {
        return contentId;
    }

    /**
     * The token of a licence request: a JSON of the app id, the OTP, the playbackInfo, the video id,
     * the page, the integrity token, the key request (Base64) and the client's analytics id, in
     * Base64.
     */
    public static String buildToken(String appId, String otp, String playbackInfo, String videoId, String href,
            app.misc2.IntegrityResult integrityToken, byte[] challenge, config.ConfigHolder clientInfo) throws JSONException {
        JSONObject token = new JSONObject();
        token.put("appId", appId);
        token.put("otp", otp);
        token.put("playbackInfo", playbackInfo);
        token.put("videoId", videoId);
        token.put("href", href);
        // Without an integrity result both integrity keys are left out of the token.
        if (integrityToken != null) {
            token.put("integrityToken", integrityToken.token);
            token.put("integrityError", integrityToken.errorJson);
        }
        // The key request is Base64 inside the JSON, and the whole JSON text is then UTF-8 encoded
        // and Base64-encoded again, so the request ends up encoded twice.
        token.put("licenseRequest", Base64.encodeToString(challenge, Base64.NO_WRAP));
        // org.json's put with a null value removes the key, so a missing clientInfo, like a null
        // otp or errorJson, leaves that key out rather than writing null.
        token.put("clientInfo", clientInfo != null ? clientInfo.analyticsId : null);
        return Base64.encodeToString(token.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The licence URL with the query appended. */
    public static String buildLicenseUrl(String url, String query) {
        // The separator depends on whether the URL already has a query. For url "x?a=1" and query
        // "b=2" the result is "x?a=1&b=2", and for url "x" it is "x?b=2". A null or empty query
        // returns url unchanged.
        return isEmpty(query) ? url : url + (url.contains("?") ? "&" : "?") + query;
    }

    /**
     * The media id a playback info names: the playback info is Base64 of a JSON object whose
     * "videoId" is the id.
     */
    public static String extractMediaId(String playbackInfo) throws UnsupportedEncodingException, JSONException {
        if (playbackInfo == null) throw new JSONException("null not allowed");
        // A missing "videoId" makes getString throw JSONException.
        String json = new String(Base64.decode(playbackInfo, Base64.DEFAULT), "UTF-8");
        return new JSONObject(json).getString("videoId");
    }

    /** An open URL item names the URL to play in its label. */
    public static boolean isOpenUrl(MediaItem item) {
        // Any non-empty label marks the item as an open URL; item itself must not be null.
        return !isEmpty(item.label);
    }

    /** An open URL item without a token and playback info plays with the SDK's default meta. */
    public static boolean usesDefaultMeta(MediaItem item) {
        // Either the token or the playback info must be missing. An open URL item with both set
        // plays with its own meta, and an item that is not an open URL never uses the default.
        return isOpenUrl(item) && (item.token == null || item.playbackInfo == null);
    }

    /**
     * Whether encrypted HLS ("hlse") is turned off for the media id (the tech choice then ends in
     * 1220). Nothing in the code says for which ids or devices it would be, so it never is.
     */
    public static boolean isHlsDisabled(String mediaId) {
        return false;
    }

    /**
     * Whether a DASH item with a Widevine licence can be played here: the platform's DRM (MediaDrm)
     * came with API 18, the same bound the DRM downloads check. Whether the device has Widevine at
     * all is not asked here: the player's DRM session answers that (1251, 6151).
     */
    public static boolean prefersDash() {
        return Util.SDK_INT >= 18;
    }

    /** Throws when media3's ExoPlayer is not part of the app. */
    public static void requireExoPlayer() {
        try {
            // forName also initialises the class. A missing class is rethrown unchecked, so
            // callers need no throws clause.
            Class.forName("androidx.media3.exoplayer.ExoPlayer");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("ExoPlayer not found", e);
        }
    }

    /** The user agent the player's requests send. */
    public static String getSessionName(Context context, String name) {
        return Util.getUserAgent(context, name);
    }

    /** The app the analytics reports come from. */
    public static String getSourceName(Context context) {
        return context.getPackageName();
    }

    /** A track of the player: the group index above the lowest five bits of its id. */
    public static TrackInfo createTrackInfo(int groupIndex, String groupId, int trackIndex, int type, Format format) {
        // The id packs groupIndex above five bits of trackIndex: group 2, track 3 gives (2 << 5) |
        // 3 = 67. trackIndex must stay below 32, or it overlaps the group bits. A format with no
        // codecs string uses its sample MIME type instead.
        return new TrackInfo((groupIndex << 5) | trackIndex, type, groupId, format.label, format.language,
                format.codecs != null ? format.codecs : format.sampleMimeType, format.bitrate, format.width,
                format.height);
    }

    /** Whether the device has a decoder for the format. */
    public static boolean isFormatSupported(Context context, Format format) {
        // A format without a sample MIME type counts as playable rather than rejected.
        if (format.sampleMimeType == null) return true;
        try {
            // Only non-secure, non-tunnelling decoders are asked for, and a failed decoder query
            // counts as unsupported.
            return !MediaCodecUtil.getDecoderInfos(format.sampleMimeType, false, false).isEmpty();
        } catch (MediaCodecUtil.DecoderQueryException e) {
            return false;
        }
    }

    /** The caption track to show first: the meta's default one, else one in the device's language. */
    public static SubtitleTrack findSubtitle(Context context, ArrayList tracks) {
        // The two passes make a default track win over a language match, even when the default
        // comes later in the list. Every element must be a SubtitleTrack, or the cast throws.
        for (Object track : tracks) {
            if (Boolean.TRUE.equals(((SubtitleTrack) track).isDefault)) return (SubtitleTrack) track;
        }
        // The default Locale's language code is compared exactly with each track's language. An
        // empty list or no match returns null.
        String language = Locale.getDefault().getLanguage();
        for (Object track : tracks) {
            if (language.equals(((SubtitleTrack) track).language)) return (SubtitleTrack) track;
        }
        return null;
    }

    /** The annotations of an item, a JSON array of objects. */
    public static Watermark[] parseAnnotations(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        Watermark[] watermarks = new Watermark[array.length()];
        // Each element must be a JSON object, or getJSONObject throws. An empty array gives an
        // empty Watermark array.
        for (int i = 0; i < array.length(); i++) watermarks[i] = new Watermark(array.getJSONObject(i));
        return watermarks;
    }

    /** The item a player's media metadata was built for (its "vdoInitParams"), or null. */
    public static MediaItem readInitParams(Bundle extras) {
        String encoded = extras.getString("vdoInitParams");
        if (encoded == null) return null;
        // The string must be Base64 of a marshalled Parcel. The parcel is rewound after unmarshall
        // so reading starts at its first byte, and it is recycled even when reading throws.
        byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return parcel.readParcelable(MediaItem.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    /** A resume position is saved when it lies within the item (or the duration is unknown). */
    public static boolean shouldSavePosition(long position, long durationMs) {
        // Position 5000 with duration 4000 is not saved. With duration 0 or negative it is saved,
        // and position 0 is never saved.
        return position > 0 && (durationMs <= 0 || position <= durationMs);
    }

    /** The key in the form requests carry it: its UTF-8 bytes in Base64. */
    public static String encodeKey(String key) throws UnsupportedEncodingException, JSONException {
        // key must not be null. NO_WRAP keeps line breaks out of the encoded form.
        return Base64.encodeToString(key.getBytes("UTF-8"), Base64.NO_WRAP);
    }
}
