package app.cache;

import java.util.ArrayDeque;

import app.model.PooledObject;
import app.util.Util;

/**
 * A thread-safe pool for object reuse to reduce garbage collection.
 */
public final class ObjectPool {
    public final ArrayDeque pool;

    /**
     * Mode 1 starts the deque with a zero capacity hint; any other mode uses the default capacity.
     */
    public ObjectPool(int mode) {
        switch (mode) {
            case 1: {
                char[] chars = Util.chars;
                this.pool = new ArrayDeque<>(0);
                return;
            }
            default:
                this.pool = new ArrayDeque<>();
                return;
        }
    }

    /**
     * Locks on the pool instance; the deque is unbounded, so a release is never refused.
     */
    public synchronized void release(PooledObject r) {
        // Clear references held by the object to prevent memory leaks
        r.data = null;
        r.extra = null;
        pool.offer(r);
    }
}
