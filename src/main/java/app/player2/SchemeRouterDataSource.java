/*
 * Implements a media data source that picks one of two delegate sources when a URI is opened. It
 * remembers the scheme so that getUri, read and close reach the same delegate. Both delegates are
 * public fields the constructor does not set, so they must be assigned before use or calls throw
 * NullPointerException.
 */
package app.player2;

import android.net.Uri;

import androidx.media3.datasource.BaseDataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.FileDataSource;
import androidx.media3.datasource.HttpDataSource;

// Routes http(s) URIs to the HTTP source and every other scheme to the local source
public final class SchemeRouterDataSource extends BaseDataSource
{
    public FileDataSource fileDataSource;
    public DefaultHttpDataSource httpDataSource;
    /**
     * Set by open and read by every other method; before open it is null and counts as non-HTTP,
     * so calls go to the file source.
     */
    public String scheme;

    public SchemeRouterDataSource(final boolean isNetwork) {
        super(isNetwork);
    }

    @Override
    public final void close() throws HttpDataSource.HttpDataSourceException, FileDataSource.FileDataSourceException {
        // The comparison is case-sensitive, so a scheme written "HTTP" goes to the file source.
        if (!"http".equals(this.scheme) && !"https".equals(this.scheme)) {
            this.fileDataSource.close();
            return;
        }
        this.httpDataSource.close();
    }

    @Override
    public final long open(final DataSpec dataSpec) throws HttpDataSource.HttpDataSourceException, FileDataSource.FileDataSourceException {
        // A URI without a scheme yields null here, which routes it to the file source.
        this.scheme = dataSpec.uri.getScheme();
        if (!"http".equals(this.scheme) && !"https".equals(this.scheme)) {
            return this.fileDataSource.open(dataSpec);
        }
        return this.httpDataSource.open(dataSpec);
    }

    @Override
    public final Uri getUri() {
        if (!"http".equals(this.scheme) && !"https".equals(this.scheme)) {
            return this.fileDataSource.getUri();
        }
        return this.httpDataSource.getUri();
    }

    @Override
    public final int read(final byte[] array, final int offset, final int length) throws HttpDataSource.HttpDataSourceException, FileDataSource.FileDataSourceException {
        if (!"http".equals(this.scheme) && !"https".equals(this.scheme)) {
            return this.fileDataSource.read(array, offset, length);
        }
        return this.httpDataSource.read(array, offset, length);
    }
}
