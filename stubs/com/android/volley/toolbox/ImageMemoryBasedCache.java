/* Stand-in for Volley's ImageMemoryBasedCache (not in com.mcxiaoke.volley 1.0.19): an in-memory LRU image
   cache holding at most maxBytes of bitmaps. */
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.util.LruCache;

public class ImageMemoryBasedCache implements ImageLoader.ImageCache {
    private final LruCache<String, Bitmap> cache;

    public ImageMemoryBasedCache(int maxBytes) {
        cache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }

    public void remove(String key) {
        cache.remove(key);
    }
}
