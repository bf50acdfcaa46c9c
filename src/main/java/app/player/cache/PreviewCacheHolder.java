/*
 * Holds one static factory that every scrub preview in the process shares.
 */
package app.player.cache;

import androidx.media3.datasource.cache.CacheDataSource;

/** The scrub preview's cache data source factory, built once per process (SimpleCache locks its folder). */
public final class PreviewCacheHolder {

    /**
     * Null until it is first assigned; later users reuse the same instance.
     */
    public static CacheDataSource.Factory cacheDataSourceFactory;

    private PreviewCacheHolder() {
    }
}
