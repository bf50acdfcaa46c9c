/*
 * Lazily creates and shares what media3 downloading needs: one database provider, SimpleCache
 * instances keyed by absolute folder path, and one DownloadManager per cache. Every getter that
 * creates shared state is synchronized on the class, so concurrent first calls still build a
 * single instance. getDownloadManager(Context) chains getDownloadCache, getCache and
 * getDatabaseProvider, so one call sets up the whole stack. The index and the HTTP data source
 * factory, by contrast, are new objects on every call.
 */
package app.download2;

import android.content.Context;

import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.NoOpCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.offline.DefaultDownloadIndex;
import androidx.media3.exoplayer.offline.DownloadManager;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Executors;

/**
 * The download machinery's singletons: one database, one cache per folder (a second SimpleCache on
 * a folder throws), one media3 DownloadManager per cache, the app's writing under the download
 * directory's "exoplayer".
 */
public final class DownloadUtil {
    public static final String LABEL = "DownloadUtil";

    /**
     * Created once, with the application context, and shared by the caches, the index and the
     * managers.
     */
    private static StandaloneDatabaseProvider databaseProvider;
    private static SimpleCache downloadCache;
    /**
     * Keyed by absolute path, so two File objects naming the same folder get the same cache.
     */
    private static final HashMap<String, SimpleCache> caches = new HashMap<>();
    /**
     * One manager per cache object, filled by getDownloadManager(SimpleCache, Context).
     */
    private static final HashMap<SimpleCache, DownloadManager> managers = new HashMap<>();

    public static synchronized StandaloneDatabaseProvider getDatabaseProvider(Context context) {
        if (databaseProvider == null) {
            databaseProvider = new StandaloneDatabaseProvider(context.getApplicationContext());
        }
        return databaseProvider;
    }

    /** The app's external files folder, else its files folder. */
    public static File getDownloadDirectory(Context context) {
        // This is null when shared storage is unavailable, hence the fallback to internal files.
        File directory = context.getExternalFilesDir(null);
        return directory != null ? directory : context.getFilesDir();
    }

    public static synchronized SimpleCache getCache(File directory, Context context) {
        String key = directory.getAbsolutePath();
        SimpleCache cache = caches.get(key);
        if (cache == null) {
            // NoOpCacheEvictor never evicts, so downloaded media stays until it is removed
            // explicitly.
            cache = new SimpleCache(directory, new NoOpCacheEvictor(), getDatabaseProvider(context));
            caches.put(key, cache);
        }
        return cache;
    }

    public static DefaultHttpDataSource.Factory getDataSourceFactory() {
        // A fresh factory with default settings on each call; callers share no configuration
        // through it.
        return new DefaultHttpDataSource.Factory();
    }

    public static DefaultDownloadIndex getDownloadIndex(Context context) {
        // Not cached: each call wraps the shared database in a new index object.
        return new DefaultDownloadIndex(getDatabaseProvider(context));
    }

    /** The cache the download manager writes, under the download directory's "exoplayer"; the player reads downloads from it. */
    public static synchronized SimpleCache getDownloadCache(Context context) {
        if (downloadCache == null) {
            Context app = context.getApplicationContext();
            // The folder is the download directory's exoplayer subfolder, and going through
            // getCache keeps a later lookup of the same path from building a second SimpleCache.
            downloadCache = getCache(new File(getDownloadDirectory(app), "exoplayer"), app);
        }
        return downloadCache;
    }

    public static synchronized DownloadManager getDownloadManager(Context context) {
        return getDownloadManager(getDownloadCache(context), context);
    }

    /** The one download manager, with its pool of 6 threads, writing the cache. */
    public static synchronized DownloadManager getDownloadManager(SimpleCache cache, Context context) {
        DownloadManager manager = managers.get(cache);
        if (manager == null) {
            Context app = context.getApplicationContext();
            manager = new DownloadManager(app, getDatabaseProvider(app), cache,
                    getDataSourceFactory(), Executors.newFixedThreadPool(6));
            managers.put(cache, manager);
        }
        return manager;
    }
}
