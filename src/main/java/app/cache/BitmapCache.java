/*
 * Holds bitmaps in an LRU map keyed by string, weighing each entry by its memory footprint in
 * bytes, which the public static sizeOf works out for the running platform level.
 */
package app.cache;

import android.graphics.Bitmap;
import android.os.Build;

import app.cache.api.ImageCache;
import app.cache.lru.LruCache;

public class BitmapCache implements ImageCache {

    private LruCache<String, Bitmap> cache;

    public BitmapCache(int maxSize, int nothing) {
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                if (value == null) {
                    return 0;
                }
                return BitmapCache.sizeOf(value);
            }
        };
    }

    /**
     * Picks the most precise byte count the running SDK offers; on the oldest path a 100x50
     * ARGB_8888 bitmap has 400 row bytes, giving 400 * 50 = 20000.
     */
    public static int sizeOf(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            result = bitmap.getAllocationByteCount();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            result = bitmap.getByteCount();
        } else {
            result = bitmap.getRowBytes() * bitmap.getHeight();
        }
        return result;
    }

    @Override
    public boolean put(String key, Bitmap bitmap) {
        // Null keys or bitmaps are refused with false and never reach the LRU map.
        if (key == null || bitmap == null) {
            return false;
        }
        cache.put(key, bitmap);
        return true;
    }

    @Override
    public Bitmap get(String key) {
        return cache.get(key);
    }
}
