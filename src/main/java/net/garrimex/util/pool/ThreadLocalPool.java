/*
 * Subclasses supply create and may change the cap through getMaxPoolSize. State lives in one
 * LocalPool per thread, so an item released on one thread is only handed out again on that thread.
 */
package net.garrimex.util.pool;

import java.util.ArrayList;

/**
 * Keeps a small pool of reusable objects per thread and counts pool hits and misses.
 */
public abstract class ThreadLocalPool<T> {

    class LocalPool {
        final ArrayList<T> items = new ArrayList<>(getMaxPoolSize());

        long hits;

        long misses;
    }

    private final ThreadLocal<ThreadLocalPool<T>.LocalPool> local = new ThreadLocal<>();

    private ThreadLocalPool<T>.LocalPool getLocal() {
        LocalPool localPool = local.get();
        if (localPool == null) {
            localPool = new LocalPool();
            local.set(localPool);
        }
        return localPool;
    }

    public void release(T item) {
        ArrayList<T> items = getLocal().items;
        // Items past the cap are dropped.
        if (items.size() < getMaxPoolSize()) {
            items.add(item);
        }
    }

    public T acquire() {
        ThreadLocalPool<T>.LocalPool local = getLocal();
        ArrayList<T> items = local.items;
        if (items.isEmpty()) {
            local.misses++;
            return create();
        }
        local.hits++;
        // Taking from the end makes the pool last-in, first-out and avoids shifting the list.
        return items.remove(items.size() - 1);
    }

    protected abstract T create();

    protected int getMaxPoolSize() {
        return 10;
    }
}
