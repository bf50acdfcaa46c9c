/*
 * Splitting with limit -1 keeps trailing empty parts, so "a.b." has three parts and counts as a
 * JWT while "a.b" has two and does not.
 */
package auth;

/** Tells the two kinds of playback token apart: a JWT (three dot-separated Base64 parts) or an OTP. */
public final class TokenFormat {

    public static boolean isJwt(String token) {
        return token.split("\\.", -1).length == 3;
    }
}
