/*
 * Per-thread pool whose misses allocate a new byte array of the length given at construction.
 */
package net.garrimex.util.pool;

public class ByteArrayFactory extends ThreadLocalPool<byte[]> {
    private final int size;

    public ByteArrayFactory(int size) {
        this.size = size;
    }

    @Override
    protected byte[] create() {
        return new byte[this.size];
    }

    public int getSize() {
        return this.size;
    }
}
