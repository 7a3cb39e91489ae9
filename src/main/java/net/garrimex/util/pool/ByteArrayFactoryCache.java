package net.garrimex.util.pool;

import java.util.HashMap;

public class ByteArrayFactoryCache {
    private final HashMap<Integer, ByteArrayFactory> factories = new HashMap<>();

    /**
     * Keeps one factory per array length for the cache's lifetime, so repeated calls with the same
     * length share a factory. It is synchronized because the map is shared across threads.
     */
    public synchronized ByteArrayFactory getOrCreate(int i) {
        ByteArrayFactory byteArrayFactory;
        byteArrayFactory = this.factories.get(Integer.valueOf(i));
        if (byteArrayFactory == null) {
            byteArrayFactory = new ByteArrayFactory(i);
            this.factories.put(Integer.valueOf(i), byteArrayFactory);
        }
        return byteArrayFactory;
    }
}
