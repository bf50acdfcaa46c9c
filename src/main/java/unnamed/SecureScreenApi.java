/*
 * Declares the single call that the secure-screen channel forwards, which may throw WorkRequest;
 * the empty Companion is the receiver passed to setUp.
 */
package unnamed;

import app.media.WorkRequest;

public interface SecureScreenApi {

    Companion Companion = new Companion();

    void applySecureFlag(ToggleMessage message) throws WorkRequest;

    final class Companion {
    }
}
