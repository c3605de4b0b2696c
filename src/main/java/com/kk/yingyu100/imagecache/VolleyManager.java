/*
 * Builds Volley disk caches, memory caches, request queues and image loaders lazily in static
 * fields, then uses them to fill views or to drive an ImageFetcher. Each load method first creates
 * whatever its combination needs: the CACHE_DIR or DYNAMIC_CACHE_DIR disk cache, or none; a memory
 * cache, a NoImageCache, or the database LruCache. Methods that share a combination reuse the same
 * loader, so bitmaps cached by one are served to the others. Queues come from VolleyQueues, whose
 * getQueueWithCache keeps one shared queue, so only the disk cache passed on the first such call
 * backs it.
 */
package com.kk.yingyu100.imagecache;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageMemoryBasedCache;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.NoImageCache;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.view.DatabaseImageView;
import com.kk.yingyu100.view.ImageLoader2;

import java.io.File;

public class VolleyManager {

	/**
	 * Subdirectories of the app's cache directory; getDynamicCacheSize measures the
	 * DYNAMIC_CACHE_DIR one on disk.
	 */
	private static final String CACHE_DIR = "volley";
	private static final String DYNAMIC_CACHE_DIR = "volley_dynamic";

	/**
	 * Shared by loadImage and loadImageNoCache, backed by the CACHE_DIR disk cache.
	 */
	private static RequestQueue requestQueue;

	/**
	 * Used by loadImage with memoryCache.
	 */
	private static ImageLoader imageLoader;
	private static ImageMemoryBasedCache memoryCache;
	private static Cache diskCache;

	// no cache
	private static RequestQueue requestQueueNoDisk;
	/**
	 * Shared by loadImageNoDisk and loadNetworkImageNoDisk, and whichever runs first creates it,
	 * so neither path keeps decoded bitmaps in memory.
	 */
	private static ImageLoader imageLoaderNoDisk;
	/**
	 * Built on requestQueue with a NoImageCache, so each request decodes its bitmap again while
	 * responses still pass through that queue's disk cache.
	 */
	private static ImageLoader imageLoaderNoCache;

	/**
	 * Used by loadNetworkImage, loadNetworkImageNoCache, loadDatabaseImage and loadWithFetcher;
	 * removeDynamicCache and clearDynamicCache act on these caches.
	 */
	private static ImageMemoryBasedCache memoryCacheDynamic;
	private static Cache dynamicDiskCache;
	private static RequestQueue requestQueueDynamic;
	private static ImageLoader imageLoaderDynamic;
	private static ImageLoader imageLoaderNoCacheDynamic;

	private static ImageLoader2 databaseImageLoader;	//for database image loading
	private static ImageLoader2.BitmapLruCache databaseMemoryCache;

	private static VolleyManager instance;

	/**
	 * Set once from the application context in the constructor, so later getInstance calls with
	 * another context change nothing.
	 */
	private static Context appContext;

	public static VolleyManager getInstance(Context context) {
		if (instance == null) {
			instance = new VolleyManager(context);
		} 
		return instance;
	}

	private VolleyManager(Context context) {
		appContext = context.getApplicationContext();
	}

	/**
	 * The same id is passed twice to getImageListener, so defaultImageResId shows both while
	 * loading and after an error.
	 */
	public void loadImage(final String url, ImageView imageView, final int defaultImageResId) {

		// The disk cache is created here and backs the queue below.
		if (diskCache == null) {
			File cacheDir = new File(appContext.getCacheDir(), CACHE_DIR);
			diskCache = new DiskBasedCache(cacheDir);
		}

		if (requestQueue == null) {
			requestQueue = VolleyQueues.getQueueWithCache(appContext, diskCache);
		}

		if (memoryCache == null) {
			// 4194304 is 4 × 1024 × 1024; every memory cache built here gets this same capacity.
			memoryCache = new ImageMemoryBasedCache(4194304);
		}

		if (imageLoader == null) {
			imageLoader = new ImageLoader(requestQueue, memoryCache);
		}

		ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, defaultImageResId, defaultImageResId);

		imageLoader.get(url, listener);
	}



	/**
	 * The NetworkImageView issues and tracks the request through the dynamic loader; the default
	 * image id is set first so it is in place before setImageUrl starts loading.
	 */
	public void loadNetworkImage(final String url, NetworkImageView imageView, final int defaultImageResId) {

		// The dynamic cache backs its own queue, separate from the CACHE_DIR one.
		if (dynamicDiskCache == null) {
			File cacheDir = new File(appContext.getCacheDir(), DYNAMIC_CACHE_DIR);
			dynamicDiskCache = new DiskBasedCache(cacheDir);
		}

		if (requestQueueDynamic == null) {
			requestQueueDynamic = VolleyQueues.getQueueWithCache(appContext, dynamicDiskCache);
		}

		if (memoryCacheDynamic == null) {
			memoryCacheDynamic = new ImageMemoryBasedCache(4194304);
		}

		// Uses its own loader, so memoryCacheDynamic holds the decoded bitmaps.
		if (imageLoaderDynamic == null) {
			imageLoaderDynamic = new ImageLoader(requestQueueDynamic, memoryCacheDynamic);
		}
		imageView.setDefaultImageResId(defaultImageResId);
		imageView.setImageUrl(url, imageLoaderDynamic);
	}

	/**
	 * Same disk cache and queue as loadImage, but a NoImageCache loader, so the bitmap is never
	 * held in memory between requests.
	 */
	public void loadImageNoCache(final String url, ImageView imageView, final int defaultImageResId) {
		if (diskCache == null) {
			File cacheDir = new File(appContext.getCacheDir(), CACHE_DIR);
			diskCache = new DiskBasedCache(cacheDir);
		}

		if (requestQueue == null) {
			requestQueue = VolleyQueues.getQueueWithCache(appContext, diskCache);
		}

		if (imageLoaderNoCache == null) {
			imageLoaderNoCache = new ImageLoader(requestQueue, new NoImageCache());
		}

		ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, defaultImageResId, defaultImageResId);

		imageLoaderNoCache.get(url, listener);
	}

	public void loadNetworkImageNoCache(final String url, NetworkImageView imageView, final int defaultImageResId) {

		if (dynamicDiskCache == null) {
			File cacheDir = new File(appContext.getCacheDir(), DYNAMIC_CACHE_DIR);
			dynamicDiskCache = new DiskBasedCache(cacheDir);
		}

		if (requestQueueDynamic == null) {
			requestQueueDynamic = VolleyQueues.getQueueWithCache(appContext, dynamicDiskCache);
		}

		if (imageLoaderNoCacheDynamic == null) {
			imageLoaderNoCacheDynamic = new ImageLoader(requestQueueDynamic, new NoImageCache());
		}

		imageView.setDefaultImageResId(defaultImageResId);
		imageView.setImageUrl(url, imageLoaderNoCacheDynamic);
	}

	/**
	 * Caches not yet created are skipped, so before the first load through them this does nothing.
	 */
	public void removeCache(final String key) {
		if (memoryCache != null) {
			memoryCache.remove(key);
		}
		if (diskCache != null) {
			diskCache.remove(key);
		}
	}

	/**
	 * Same as removeCache for the dynamic memory and disk caches; databaseMemoryCache is not
	 * touched.
	 */
	public void removeDynamicCache(final String key) {
		if (memoryCacheDynamic != null) {
			memoryCacheDynamic.remove(key);
		}
		if (dynamicDiskCache != null) {
			dynamicDiskCache.remove(key);
		}
	}

	/**
	 * Uses a separate queue backed by NoCache, so neither memory nor disk keep the image.
	 */
	public void loadImageNoDisk(final String url, ImageView imageView, final int defaultImageResId) {
		if (requestQueueNoDisk == null) {
			requestQueueNoDisk = VolleyQueues.getNoCacheQueue(appContext);
		}
		if (imageLoaderNoDisk == null) {
			imageLoaderNoDisk = new ImageLoader(requestQueueNoDisk, new NoImageCache());
		}

		ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, defaultImageResId, defaultImageResId);

		imageLoaderNoDisk.get(url, listener);
	}

	public void loadNetworkImageNoDisk(final String url, NetworkImageView imageView, final int defaultImageResId) {
		if (requestQueueNoDisk == null) {
			requestQueueNoDisk = VolleyQueues.getNoCacheQueue(appContext);
		}

		if (imageLoaderNoDisk == null) {
			imageLoaderNoDisk = new ImageLoader(requestQueueNoDisk, new NoImageCache());
		}

		imageView.setDefaultImageResId(defaultImageResId);
		imageView.setImageUrl(url, imageLoaderNoDisk);
	}

	/**
	 * Returns without a request for a null view, an empty url or the url "0"; otherwise the view
	 * gets its default image and the position along with the url, and loads through ImageLoader2
	 * with its own BitmapLruCache on the dynamic queue.
	 */
	public void loadDatabaseImage(int position, final String url, DatabaseImageView imageView, final int defaultImageResId) {
		if (TextUtils.isEmpty(url) || url.equals("0") || imageView == null) {
			return;
		}

		if (dynamicDiskCache == null) {
			File cacheDir = new File(appContext.getCacheDir(), DYNAMIC_CACHE_DIR);
			dynamicDiskCache = new DiskBasedCache(cacheDir);
		}

		if (requestQueueDynamic == null) {
			requestQueueDynamic = VolleyQueues.getQueueWithCache(appContext, dynamicDiskCache);
		}

		if (databaseMemoryCache == null) {
			databaseMemoryCache = new ImageLoader2.BitmapLruCache(4194304);
		}

		if (databaseImageLoader == null) {
			databaseImageLoader = new ImageLoader2(requestQueueDynamic, databaseMemoryCache);
		}
		imageView.setDefaultImageResId(defaultImageResId);

		imageView.setImageUrl(position, url, databaseImageLoader);
	}

	/**
	 * Loads an image through the given fetcher, which cancels its previous request when the url changes.
	 * @param url The image url to load
	 * @param imageFetcher The fetcher that issues the request
	 * @param callback Notified when the image is loaded or the request fails
	 */
	public void loadWithFetcher(final String url, ImageFetcher imageFetcher, ImageFetcher.LoadCallback callback) {
		if (dynamicDiskCache == null) {
			File cacheDir = new File(appContext.getCacheDir(), DYNAMIC_CACHE_DIR);
			dynamicDiskCache = new DiskBasedCache(cacheDir);
		}

		if (requestQueueDynamic == null) {
			requestQueueDynamic = VolleyQueues.getQueueWithCache(appContext, dynamicDiskCache);
		}

		if (memoryCacheDynamic == null) {
			memoryCacheDynamic = new ImageMemoryBasedCache(4194304);
		}

		// Shared with loadNetworkImage, so a bitmap either path put in memoryCacheDynamic is
		// reused by the other.
		if (imageLoaderDynamic == null) {
			imageLoaderDynamic = new ImageLoader(requestQueueDynamic, memoryCacheDynamic);
		}

		// The fetcher keeps the url, loader and callback and issues the request; an empty url
		// makes it cancel its pending request instead.
		imageFetcher.start(url, imageLoaderDynamic, callback);
	}

	/**
	 * Clears only the disk cache; bitmaps already in memoryCacheDynamic or databaseMemoryCache
	 * stay.
	 */
	public void clearDynamicCache() {
		if (dynamicDiskCache != null) {
			dynamicDiskCache.clear();
		}
	}

	public long getDynamicCacheSize() {
		// Measures the directory itself, so it works even when dynamicDiskCache was never created
		// in this process.
		return AppUtils.getFileSize(new File(appContext.getCacheDir(), DYNAMIC_CACHE_DIR));
	}

}
