/*
 * Keeps decoded bitmaps by URL in an access-ordered map and keeps a running byte total, so put can
 * drop entries from the least recently used end until the total fits. Every method is synchronized
 * because even get reorders the map.
 */
package com.kk.yingyu100.utils.net;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * ImageLoader's in-memory bitmaps by URL, least recently used dropped first once they pass an
 * eighth of the heap. Putting null stores nothing.
 */
public class MemoryCache {
    /**
     * Access order true: each get or put moves its entry to the end, so iteration starts at the
     * least recently used.
     */
    private final Map<String, Bitmap> cache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true);
    private final long limit = Runtime.getRuntime().maxMemory() / 8;
    private long size;

    public synchronized Bitmap get(String url) {
        return cache.get(url);
    }

    public synchronized void put(String url, Bitmap bitmap) {
        remove(url);
        if (bitmap == null) {
            return;
        }
        cache.put(url, bitmap);
        size += bitmap.getRowBytes() * bitmap.getHeight();
        Iterator<Map.Entry<String, Bitmap>> it = cache.entrySet().iterator();
        // A bitmap larger than the limit on its own empties the map, itself included, because it
        // is the last entry.
        while (size > limit && it.hasNext()) {
            Bitmap old = it.next().getValue();
            size -= old.getRowBytes() * old.getHeight();
            it.remove();
        }
    }

    public synchronized void remove(String url) {
        Bitmap old = cache.remove(url);
        if (old != null) {
            size -= old.getRowBytes() * old.getHeight();
        }
    }

    public synchronized void clear() {
        cache.clear();
        size = 0;
    }
}
