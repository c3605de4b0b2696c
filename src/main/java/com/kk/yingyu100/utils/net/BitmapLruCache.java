/*
 * Memory cache of bitmaps keyed by URL, with capacity counted in bytes rather than entries.
 */
package com.kk.yingyu100.utils.net;

import android.graphics.Bitmap;
import android.util.LruCache;

class BitmapLruCache extends LruCache<String, Bitmap>{

	final CacheJsonRequest mRequest;
	BitmapLruCache(CacheJsonRequest request, int maxSize){
		super(maxSize);
		mRequest = request;
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Bytes held by the pixel buffer: a 100x50 ARGB_8888 bitmap has 400 row bytes, so it costs
		// 20000.
		return value.getHeight() * value.getRowBytes();
	}


}
