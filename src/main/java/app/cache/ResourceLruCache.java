package app.cache;

import app.engine.CachedResource;
import app.engine.ResourceEngine;
import app.util.BoundedCache;

public final class ResourceLruCache extends BoundedCache {
    public ResourceEngine cache;

    public ResourceLruCache(long maxSize) {
        super(maxSize);
    }

    @Override
    public final int getSize(Object item) {
        // A null entry still counts as size 1 against the maximum.
        return item == null ? 1 : ((CachedResource) item).size();
    }

    @Override
    public final void onItemEvicted(Object key, Object oldValue) {
        // Until cache is assigned, evicted resources are dropped without being recycled.
        if (cache != null && oldValue != null) {
            cache.recycler.recycle((CachedResource) oldValue, true);
        }
    }
}
