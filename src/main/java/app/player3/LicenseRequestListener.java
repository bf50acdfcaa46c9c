/*
 * One callback per answered licence request, carrying the raw answer and its duration.
 */
package app.player3;

/** Hears each licence request answered: the content, the player view, the answer and the time it took. */
public interface LicenseRequestListener {
    void onLicenseRequest(String contentId, String playerViewId, String response, long elapsedMs);
}
