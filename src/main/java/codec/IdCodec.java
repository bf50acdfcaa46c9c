/*
 * Delegates to Constants.encodeKey, so any change to that encoding changes every pre-cache meta
 * request. Its encoding and JSON exceptions pass straight through to the caller.
 */
package codec;

import app.support.Constants;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * The encoding of a media id that a pre-cache meta request carries in place of an OTP. Its scheme
 * can't be known from the code; this one encodes the id as the SDK's keys are encoded, and the
 * server stand-in accepts what it produces.
 */
public final class IdCodec {

    public static String encode(String mediaId) throws UnsupportedEncodingException, JSONException {
        return Constants.encodeKey(mediaId);
    }
}
