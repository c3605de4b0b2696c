/*
 * Lets Volley's ImageLoader store and read bitmaps in an Android LruCache, under whatever cache
 * key Volley passes in.
 */
package com.kk.yingyu100.utils.net;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

class ImageCacheAdapter implements ImageCache{
	final CacheJsonRequest mRequest;
	final LruCache mCache;
	ImageCacheAdapter(CacheJsonRequest request, LruCache cache){
		mRequest = request;
		mCache = cache;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return (Bitmap) mCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		// The first bitmap stored for a key is kept; later puts for that key are ignored.
		Bitmap old = getBitmap(url);
		if (old == null){
			mCache.put(url, bitmap);
		}
	}

}
