/*
 * Keeps byte arrays in an LRU map keyed by string, with each entry weighed by its array length and
 * a null value weighing 0.
 */
package app.cache;

import app.cache.api.ByteCache;
import app.cache.lru.LruCache;

public class ByteArrayCache implements ByteCache {

    private LruCache<String, byte[]> cache;

    public ByteArrayCache(int maxSize, int nothing) {
        cache = new LruCache<String, byte[]>(maxSize) {
            @Override
            protected int sizeOf(String key, byte[] value) {
                if (value == null) {
                    return 0;
                }
                return value.length;
            }
        };
    }

    @Override
    public boolean put(String key, byte[] data) {
        // Null keys or arrays are rejected with false before the map is touched; otherwise the
        // call returns true.
        if (key == null || data == null) {
            return false;
        }
        cache.put(key, data);
        return true;
    }

    @Override
    public byte[] get(String key) {
        return cache.get(key);
    }
}
