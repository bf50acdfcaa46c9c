/*
 * Wraps one object whose type depends on how the holder is used: a PreviewHolder whose views get a
 * loaded bitmap, or a JSONObject of Widevine DRM properties cached after the first read.
 * getDrmInfo builds that JSON from a MediaDrm once and stores it in target, so later calls return
 * the same object.
 */
package app.support;

import android.graphics.Bitmap;
import android.media.MediaDrm;
import android.util.Log;
import android.view.View;

import f7.PreviewHolder;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

import androidx.media3.common.C;

public class ResourceHolder implements app.player.controls.ControllerVisibilityListener {
    // Backing object; its type depends on the constructor that created this holder.
    public Object target;
    // What a DownloadTask runs when it is done (the pre-cache's poster download).
    public Runnable onLoadCallback;

    /**
     * The unchecked generic cast rethrows any Throwable, checked ones included, without a throws
     * clause; the return type only lets callers write "throw sneakyThrow(...)".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T)throwable;
    }

    public Object get() {
        return target;
    }

    /**
     * Target must be a PreviewHolder or the cast throws; a null bitmap leaves both views
     * unchanged, so a loading view stays shown.
     */
    public void onBitmapLoaded(Bitmap bitmap) {
        if (null != bitmap) {

            if (null != ((PreviewHolder) target).loadingView) {
                ((PreviewHolder) target).loadingView.setVisibility(View.GONE);
            }
            if (null != ((PreviewHolder) target).imageView) {
                ((PreviewHolder) target).imageView.setVisibility(View.VISIBLE);
                ((PreviewHolder) target).imageView.setImageBitmap(bitmap);
            }
        }
    }

    public JSONObject getDrmInfo() {
        try {
            // Target must be null or a JSONObject; any other type throws a ClassCastException,
            // which is rethrown unchanged.
            JSONObject cached = (JSONObject) this.target;
            if (cached != null) {
                return cached;
            }
            char[] chars = Constants.CHARS;
            MediaDrm mediaDrm = new MediaDrm(C.WIDEVINE_UUID);
            String[] propertyNames = new String[]{"description", "vendor", "version", "algorithms", "systemId", "securityLevel", "appId", "maxHdcpLevel", "hdcpLevel", "maxNumberOfSessions", "numberOfOpenSessions", "oemCryptoApiVersion"};
            JSONObject drmInfo = new JSONObject();
            try {
                // Each property is read on its own, so one that the device rejects is just left
                // out of the JSON while the rest are still added.
                for (int n = 0; n < propertyNames.length; ++n) {
                    String property = propertyNames[n];
                    try {
                        drmInfo.put(property, mediaDrm.getPropertyString(property));
                    } catch (JSONException | IllegalArgumentException | IllegalStateException exception) {
                        Log.getStackTraceString(exception);
                    }
                }
                String property = "deviceUniqueId";
                try {
                    // The id's bytes are hashed and then encoded, so only that derived string goes
                    // into the JSON.
                    byte[] uniqueId = mediaDrm.getPropertyByteArray(property);
                    drmInfo.put(property, Constants.encode(Constants.hash(uniqueId)));
                } catch (JSONException | IllegalArgumentException | IllegalStateException | NoSuchAlgorithmException exception) {
                    Log.getStackTraceString(exception);
                }
            } finally {
                mediaDrm.release();
            }
            this.target = drmInfo;
            return drmInfo;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public ResourceHolder(Object target) {
        this.target = target;
    }

    /**
     * Any kind leaves target null: case 23 assigns null and other values skip the switch.
     */
    public ResourceHolder(int kind) throws XmlPullParserException {
        switch (kind) {

            case 23 : {
                this.target = null;
                return;
            }
        }
    }

    /**
     * Both arguments are ignored, so target stays null.
     */
    public ResourceHolder(int first, int second) {}
}
