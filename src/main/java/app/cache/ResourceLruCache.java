package app.cache;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.cache.MemoryCache;
import com.bumptech.glide.util.LruCache;

public final class ResourceLruCache extends LruCache<Object, Object> {
    public MemoryCache.ResourceRemovedListener cache;

    public ResourceLruCache(long maxSize) {
        super(maxSize);
    }

    @Override
    public final int getSize(Object item) {
        // A null entry still counts as size 1 against the maximum.
        return item == null ? 1 : ((Resource<?>) item).getSize();
    }

    @Override
    public final void onItemEvicted(Object key, Object oldValue) {
        // Until cache is assigned, evicted resources are dropped without being recycled.
        if (cache != null && oldValue != null) {
            cache.onResourceRemoved((Resource<?>) oldValue);
        }
    }
}
