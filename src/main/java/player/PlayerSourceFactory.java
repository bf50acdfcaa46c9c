/*
 * Builds media items and media source factories for a URI held by the PlayerSource superclass,
 * with the variant number deciding the factory. Variant 0 uses media3's DefaultMediaSourceFactory
 * and every other value uses an RTSP source factory; the media item is the same plain URI item in
 * both branches.
 */
package player;

import android.content.Context;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.rtsp.RtspMediaSource;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;

import source.PlayerSource;

public final class PlayerSourceFactory extends PlayerSource {

    public final int variant;

    public PlayerSourceFactory(String uri, int variant) {
        super(uri);
        this.variant = variant;
    }

    @Override
    public final MediaItem createMediaSource() {
        String uri = this.dataSource;
        switch (this.variant) {
            case 0:
                {
                    return new MediaItem.Builder().setUri(uri).build();
                }
            default:
                {
                    return new MediaItem.Builder().setUri(uri).build();
                }
        }
    }

    @Override
    public final MediaSource.Factory createSourceFactory(Context context) {
        switch (this.variant) {
            case 0:
                return new DefaultMediaSourceFactory(context);
            default:
                // Any nonzero variant, negative included, selects RTSP.
                return new RtspMediaSource.Factory();
        }
    }
}
