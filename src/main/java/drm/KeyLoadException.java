/*
 * IOException for a failed key load, keeping the request's DataSpec, a URI, the response headers
 * and the bytes loaded before the wrapped cause.
 */
package drm;

import android.net.Uri;

import java.io.IOException;
import java.util.Map;

import datasource.DataSpec;

public final class KeyLoadException extends IOException {

    public final DataSpec dataSpec;
    public final Uri uri;
    public final Map responseHeaders;
    public final long bytesLoaded;

    public KeyLoadException(DataSpec dataSpec, Uri uri, Map responseHeaders, long bytesLoaded, Exception cause) {
        super(cause);
        this.dataSpec = dataSpec;
        this.uri = uri;
        this.responseHeaders = responseHeaders;
        this.bytesLoaded = bytesLoaded;
    }
}
