/*
 * An abstract playback source built on one data source string; subclasses supply the media item
 * and a MediaSource.Factory, which needs a Context.
 */
package source;

import android.content.Context;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.source.MediaSource;

public abstract class PlayerSource {

    public final String dataSource;

    public PlayerSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public abstract MediaItem createMediaSource();

    public abstract MediaSource.Factory createSourceFactory(Context context);
}
