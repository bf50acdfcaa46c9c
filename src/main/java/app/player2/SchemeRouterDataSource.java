package app.player2;

import android.net.Uri;

import y1.DataSourceBase;
import y1.MediaPlayerBase;
import y1.OneTimeWorkRequestBuilder;
import y1.PlayerUiFragment;
import y1.o_2;
import y1.z_2;

// Routes http(s) URIs to the HTTP source and every other scheme to the local source
public final class SchemeRouterDataSource extends DataSourceBase
{
    public MediaPlayerBase fileDataSource;
    public OneTimeWorkRequestBuilder httpDataSource;
    /**
     * Set by open(); close, read and getUri route by it, so they must follow an open.
     */
    public String scheme;

    public SchemeRouterDataSource(final boolean b) {
        super(b);
    }

    @Override
    public final void close() {
        // The match is case-sensitive, so "HTTP" or a null scheme goes to the local source.
        if (!"http".equals(this.scheme) && !"https".equals(this.scheme)) {
            this.fileDataSource.close();
            return;
        }
        this.httpDataSource.close();
    }

    @Override
    public final long open(final o_2 dataSpec) throws z_2 {
        this.scheme = dataSpec.a.getScheme();
        if (!"http".equals(this.scheme) && !"https".equals(this.scheme)) {
            return this.fileDataSource.open(dataSpec);
        }
        return this.httpDataSource.open(dataSpec);
    }

    @Override
    public final Uri getUri() {
        if (!"http".equals(this.scheme) && !"https".equals(this.scheme)) {
            return this.fileDataSource.uri;
        }
        return this.httpDataSource.getUri();
    }

    @Override
    public final int read(final byte[] array, final int offset, final int length) throws PlayerUiFragment, z_2 {
        if (!"http".equals(this.scheme) && !"https".equals(this.scheme)) {
            return this.fileDataSource.read(array, offset, length);
        }
        return this.httpDataSource.read(array, offset, length);
    }
}
