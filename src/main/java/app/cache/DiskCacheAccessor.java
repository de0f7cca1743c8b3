package app.cache;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.cache.DiskCache;

import java.io.File;

/**
 * Disk cache access where both lookup and writing are keyed by a Key.
 */
public interface DiskCacheAccessor {
    File getFile(Key key);
    void writeTo(Key key, DiskCache.Writer writer);
}
