/*
 * Provides one process-wide Volley ImageLoader whose bitmap cache is an in-memory LRU sized to an
 * eighth of the heap. The first getInstance call fixes the RequestQueue, and later calls return
 * the same object whatever queue they pass. The clear methods act on the queue's own Volley cache,
 * not on the bitmaps held in memory.
 */
package com.kk.yingyu100.utils.net;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

public class LruCacheImageLoader {
	private LruCache<String, Bitmap> mLruCache;
	private static LruCacheImageLoader mDiskCacheImageLoader;
	private RequestQueue mRequestQueue;
	private DiskCacheImageLoader mMyImageLoader;
	
	private LruCacheImageLoader(RequestQueue requestQueue){
		mRequestQueue = requestQueue;
		initLruCache();
		mMyImageLoader = new DiskCacheImageLoader(requestQueue, new DiskImageCache());
	}
	
	public static LruCacheImageLoader getInstance(RequestQueue requestQueue){
		// Only the first call creates the instance, so a different queue passed later is ignored.
		if(mDiskCacheImageLoader == null){
			mDiskCacheImageLoader = new LruCacheImageLoader(requestQueue);
		}
		return mDiskCacheImageLoader;
	}
	
	public DiskCacheImageLoader getImageLoader(){
		return mMyImageLoader;
	}
	//清空所有缓存
	public void clearAllCache(){
		mRequestQueue.getCache().clear();
	}
	//清除对应url地址的cache
	public void clearCache(String url){
		mRequestQueue.getCache().remove(url);
	}
	private void initLruCache(){
		long maxMemory = Runtime.getRuntime().maxMemory();
		// Example: with a 256 MB heap limit the cache may hold 32 MB of bitmaps, since sizeOf
		// counts bytes.
		int cacheSize = (int) (maxMemory / 8);
		mLruCache = new LruCache<String, Bitmap>(cacheSize){

			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Bytes per row times row count gives the pixel memory of the bitmap, matching the
				// byte-based maximum.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}
	
	public class DiskCacheImageLoader extends ImageLoader{

		public DiskCacheImageLoader(RequestQueue queue,
				ImageLoader.ImageCache imageCache) {
			super(queue, imageCache);
		}
	}
	
    /**
     * Backed only by mLruCache, so the bitmaps live in memory and are gone when the process ends.
     */
    class DiskImageCache implements ImageLoader.ImageCache {
        /** Retrieves bitmap from the cache. */
        @Override
        public Bitmap getBitmap(String url) {
            return mLruCache.get(url);
        }

        /** Saves a freshly-downloaded bitmap in the cache. */
        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            // Keeps the first bitmap stored for a URL; a later one for the same key is dropped
            // until the first is evicted.
            if(mLruCache.get(url) == null){
            	mLruCache.put(url, bitmap);
            }
        }
    }
}
