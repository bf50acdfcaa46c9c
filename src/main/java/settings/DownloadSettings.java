/*
 * Returns a new HTTP data source factory on every call, with requests that carry the user agent
 * "VdoDownloader"; calls share nothing.
 */
package settings;

import androidx.media3.datasource.DefaultHttpDataSource;

/** The HTTP source the downloads' manifests and segments are fetched with. */
public final class DownloadSettings {
    public static final String TAG = "DownloadSettings";

    public static DefaultHttpDataSource.Factory createHttpDataSourceFactory() {
        return new DefaultHttpDataSource.Factory().setUserAgent("VdoDownloader");
    }
}
