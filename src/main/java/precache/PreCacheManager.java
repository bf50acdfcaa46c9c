/*
 * Constructing a PreCacheManager makes sure VideoPreloadWorker's shared cache data source factory
 * exists. The first construction in the process creates a SimpleCache in the cache directory's
 * vdo_pre_cache folder, with no eviction and HTTP as the upstream; later constructions leave it as
 * it is. The check and the assignment sit in one block locked on VideoPreloadWorker.class, so two
 * constructions at once create only one cache.
 */
package precache;

import android.content.Context;

import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.NoOpCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;

import cachelimits.SizeLimiter;

import com.ralronia.aegis.player.internal.cache.VideoPreloadWorker;

import java.io.File;

/**
 * The SDK's pre-cache: one per process, created under LOCK by the first pre-cache request, which
 * also gives its config. It opens the SDK's shared media cache, which VideoPreloadWorker fills and
 * the player reads (VideoPreloadWorker.mCacheDataSource).
 */
public final class PreCacheManager {

    public static final Object LOCK = new Object();

    /**
     * volatile, so a write by one thread is visible to later reads on other threads.
     */
    public static volatile PreCacheManager instance;

    public static SizeLimiter config;

    public final Context context;

    public PreCacheManager(Context context) {
        this.context = context;
        synchronized (VideoPreloadWorker.class) {
            if (VideoPreloadWorker.mCacheDataSource == null) {
                // NoOpCacheEvictor never evicts, so cached entries stay until something else
                // removes them.
                SimpleCache cache = new SimpleCache(new File(context.getCacheDir(), "vdo_pre_cache"),
                        new NoOpCacheEvictor(), new StandaloneDatabaseProvider(context));
                VideoPreloadWorker.mCacheDataSource = new CacheDataSource.Factory().setCache(cache)
                        .setUpstreamDataSourceFactory(new DefaultHttpDataSource.Factory());
            }
        }
    }
}
