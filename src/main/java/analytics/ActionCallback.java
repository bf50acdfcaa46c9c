/*
 * Listens for answered licence requests and writes only the elapsed milliseconds to the debug log
 * under the LicenseFetcher tag; kind and owner are kept as the constructor receives them.
 */
package analytics;

import android.util.Log;

import app.player3.LicenseRequestListener;

/** The licence-request metrics of a player or an offline licence (kind 23): logged. */
public final class ActionCallback implements LicenseRequestListener {
    public final int kind;
    public final Object owner;

    public ActionCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onLicenseRequest(String contentId, String playerViewId, String response, long elapsedMs) {
        Log.d("LicenseFetcher", "licence request answered in " + elapsedMs + " ms");
    }
}
