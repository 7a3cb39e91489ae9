/*
 * Keeps one ByteArrayFactory per array length, created on first request; synchronizing guards the
 * plain HashMap, so concurrent callers for one size share a single factory.
 */
package net.garrimex.util.pool;

import java.util.HashMap;

public class ByteArrayFactoryCache {
    private final HashMap<Integer, ByteArrayFactory> factories = new HashMap<>();

    public synchronized ByteArrayFactory getOrCreate(int size) {
        ByteArrayFactory byteArrayFactory;
        byteArrayFactory = this.factories.get(Integer.valueOf(size));
        if (byteArrayFactory == null) {
            byteArrayFactory = new ByteArrayFactory(size);
            this.factories.put(Integer.valueOf(size), byteArrayFactory);
        }
        return byteArrayFactory;
    }
}
