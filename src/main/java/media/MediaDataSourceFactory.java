package media;

import android.content.Context;

import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * ExoPlayer data sources that read media (local files or content URIs) through a disk cache in
 * the given folder. One cache serves each folder for the whole process, as ExoPlayer allows only
 * one per folder.
 */
public class MediaDataSourceFactory implements DataSource.Factory {
    /**
     * 100 MiB, or 104,857,600 bytes; the least recently used entries are evicted past it.
     */
    private static final long MAX_CACHE_BYTES = 100L * 1024 * 1024;
    private static final Map<String, SimpleCache> caches = new HashMap<>();

    private final CacheDataSource.Factory factory;

    public MediaDataSourceFactory(Context context, File cacheDir) {
        SimpleCache cache;
        // Synchronized so two factories made at once for one folder cannot both create a
        // SimpleCache there.
        synchronized (caches) {
            cache = caches.get(cacheDir.getAbsolutePath());
            if (cache == null) {
                cache = new SimpleCache(cacheDir, new LeastRecentlyUsedCacheEvictor(MAX_CACHE_BYTES),
                        new StandaloneDatabaseProvider(context));
                // Caches are never removed, so each stays open for the rest of the process.
                caches.put(cacheDir.getAbsolutePath(), cache);
            }
        }
        factory = new CacheDataSource.Factory()
                .setCache(cache)
                .setUpstreamDataSourceFactory(new DefaultDataSource.Factory(context));
    }

    @Override
    public DataSource createDataSource() {
        return factory.createDataSource();
    }
}
