/*
 * Wraps another image cache and reports each put and get to an optional listener after the wrapped
 * call returns, passing along the key and the wrapped result unchanged.
 */
package app.cache;

import android.graphics.Bitmap;

import app.cache.api.ImageCache;
import app.cache.lru.CacheListener;

public class ListenedCache implements ImageCache {

    private final ImageCache delegate;
    private final CacheListener listener;

    public ListenedCache(ImageCache delegate) {
        this(delegate, null);
    }

    public ListenedCache(ImageCache delegate, CacheListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public boolean put(String key, Bitmap bitmap) {
        boolean result = delegate.put(key, bitmap);
        // The one-argument constructor leaves the listener null, so both methods check it before
        // reporting.
        if (listener != null) {
            listener.onPut(key, result);
        }
        return result;
    }

    @Override
    public Bitmap get(String key) {
        Bitmap result = delegate.get(key);
        if (listener != null) {
            listener.onGet(key, result);
        }
        return result;
    }
}
