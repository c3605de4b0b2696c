/*
 * Process-wide loader that fills an ImageView from a memory cache, from a file cache, or from a
 * download through AppConfig.serverUrl, using a pool of worker threads. mImageViews records the
 * URL each view last asked for and whether it is still loading. DisplayImage writes it,
 * PhotosLoader checks it before and after fetching, and BitmapDisplayer reads it on the UI thread
 * to fill every view still waiting for that URL. A URL already downloading for one view is not
 * queued again for another. Views must belong to an Activity.
 */
package com.kk.yingyu100.utils.net;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import com.kk.yingyu100.utils.AppConfig;

public class ImageLoader {

	/**
	 * Created by the first getInstance call, which keeps that call's Context for the life of the
	 * process.
	 */
	private static ImageLoader sInstance;
	//缓存图片
	private MemoryCache mMemoryCache = new MemoryCache();
	private FileCache mFileCacheImage;
	//图片ImageView绑定
	private Map<ImageView, ImageInfo> mImageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, ImageInfo>());
	private ExecutorService mExecutorService;
	/**
	 * Shared by all calls: each DisplayImage overwrites it, and -1 leaves the view's current
	 * drawable in place.
	 */
	private int mDefaultImage;
	private static final int STATUS_NORMAL=0;
	private static final int STATUS_LOADING=1;
	private static final int DEFAULT_THREADS = 4;
	/**
	 * 1920 px; decodeFile downsamples large images until one side would drop below this.
	 */
	private static final int REQUIRED_SIZE = 640*3;
	private Context mContext;

	private ImageLoader(Context context){
		mContext = context;
		init(DEFAULT_THREADS);
	}
	public static synchronized ImageLoader getInstance(final Context context){
		if (sInstance == null){
			sInstance = new ImageLoader(context);
		}
		return sInstance;
	}
	
	// 最主要的方法
	public void DisplayImage(String url, ImageView imageView,int reID) {
		mDefaultImage = reID;
		
		Bitmap bitmap = mMemoryCache.get(url);
		
		if (null == bitmap) {
			boolean noneDownload = true;
			
			Set<Entry<ImageView, ImageInfo>> entrySet = mImageViews.entrySet();
			for (Entry<ImageView, ImageInfo> entry : entrySet) {
				ImageInfo imageInfo = entry.getValue();
				// A LOADING entry for the same URL whose cache file does not exist yet means a
				// download is in flight, so this view is only registered and waits for that
				// download.
				if (imageInfo.mUrl.equals(url)
						&& imageInfo.mStatus == STATUS_LOADING) {
					String filePath = mFileCacheImage.getFile(url).toString();
					
					File file = new File(filePath);
					if(!file.exists()){
						noneDownload = false;
						break;
					}
				}
			}
			if (mDefaultImage != -1) {
				imageView.setImageResource(mDefaultImage);
				imageView.setBackgroundDrawable(null);
			}
			
			ImageInfo imageInfo = new ImageInfo(url,STATUS_LOADING);
			// Registering replaces any earlier URL for this view, so a pending load for the old
			// URL no longer draws into it.
			mImageViews.put(imageView, imageInfo);
			if(noneDownload){
				queuePhoto(url, imageView);
			}
		} else {
			ImageInfo imageInfo = new ImageInfo(url,STATUS_NORMAL);
			mImageViews.put(imageView, imageInfo);
			imageView.setImageBitmap(bitmap);
			imageView.setBackgroundDrawable(null);
		}
	}
	
	public void deleteImageCache(String url){
		boolean cached = mMemoryCache.get(url) != null;
		if(cached){
			mMemoryCache.remove(url);
		}
		mFileCacheImage.deleteFile(url);
	}

	private void init(int maxThreads) {
		// The file cache sits on the SD card; while it is not mounted, lookups find no file and
		// downloads fail, so views keep their placeholder.
		mFileCacheImage = new FileCache(mContext, FileCache.IMAGE_PATH);
		mExecutorService = Executors.newFixedThreadPool(maxThreads);
	}

	private void queuePhoto(String url, ImageView imageView) {
		PhotosLoader p = new PhotosLoader(url, imageView);
		mExecutorService.submit(p);
	}

	private Bitmap getBitmap(String path) {
		// Lookup order is the decoded cache file, then a fresh download; a cache file that no
		// longer decodes is deleted and downloaded again.
		File tempfile = mFileCacheImage.getTempFile(path);
		
		File f = mFileCacheImage.getFile(path);
		
		// 先从文件缓存中查找是否有
		if (f.exists()) {
			Bitmap b = decodeFile(f);
			if (b != null)
				return b;
			else
				f.delete();
		}

		// 最后从指定的url中下载图片
		try {
			Bitmap bitmap = null;
			URL imageUrl = new URL(AppConfig.serverUrl(path));
			HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			InputStream is = conn.getInputStream();
			// The download goes to the temp file and becomes the cache file only after it decodes,
			// so a partial or broken body is not promoted.
			OutputStream os = new FileOutputStream(tempfile);
			AppUtils.copyStream(is, os);
			os.close();

			bitmap = decodeFile(tempfile);
			if (bitmap != null){
				mFileCacheImage.renameToNormal(path);
			}else{
				tempfile.delete();
			}
			return bitmap;
		} catch (Throwable ex) {
			
			StackTraceElement[] stackTraceElements = new Throwable().getStackTrace(); 
			StackTraceElement stackTraceElement = stackTraceElements[0];

			Analytics.reportError(stackTraceElement.getFileName()+":"+stackTraceElement.getLineNumber(),
					ex.toString(),
					"error_report_other", 
					"error_other_utils");
			
			// After an OutOfMemoryError the memory cache is emptied to free heap for later loads.
			if (ex instanceof OutOfMemoryError)
				mMemoryCache.clear();
			return null;
		}
	}

	// decode这个图片并且按比例缩放以减少内存消耗
	private Bitmap decodeFile(File f) {
		try {
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream stream1 = new FileInputStream(f);
			BitmapFactory.decodeStream(stream1, null, o);
			stream1.close();

			int finalWidth = o.outWidth;
			int finalHeight = o.outHeight;
			int finalSample = 1;
			//200-->160
			float scaleRta = 0.8f; 
			boolean refreshOpt = false;
			// Example: 4000x3000 shrinks by 0.8 to 3200x2400, then 2560x1920, and stops because
			// 1920*0.8 is below 1920. An image with either side under 2400 never enters the loop
			// and keeps sample 1.
			for(;finalWidth*scaleRta >= REQUIRED_SIZE && finalHeight*scaleRta >= REQUIRED_SIZE;){
				finalWidth = (int)(finalWidth*scaleRta);
				finalSample = (int) (finalSample/scaleRta);
				finalHeight = (int)(finalHeight*scaleRta);
				
				refreshOpt = true;
			}
			if(refreshOpt){
				// For that example log2(4000/2560) rounds down to 0, so inSampleSize is 2 and the
				// image decodes at 2000x1500.
				int order = (int) (Math.log((double) o.outWidth / finalWidth)/Math.log(2));
				finalSample = (int) Math.pow(2, order+1);
			}
			// Decode bitmap with inSampleSize set
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = finalSample;
			FileInputStream stream2 = new FileInputStream(f);
			Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, o2);
			stream2.close();
			return bitmap;

		} catch (FileNotFoundException e) {
			StackTraceElement[] stackTraceElements = new Throwable().getStackTrace(); 
			StackTraceElement stackTraceElement = stackTraceElements[0];

			Analytics.reportError(stackTraceElement.getFileName()+":"+stackTraceElement.getLineNumber(),
					e.toString(),
					"error_report_other", 
					"error_other_utils");
		} catch (OutOfMemoryError e) {
			StackTraceElement[] stackTraceElements = new Throwable().getStackTrace(); 
			StackTraceElement stackTraceElement = stackTraceElements[0];

			Analytics.reportError(stackTraceElement.getFileName()+":"+stackTraceElement.getLineNumber(),
					e.toString(),
					"error_report_other", 
					"error_other_utils");
		} catch (Exception e2){
			StackTraceElement[] stackTraceElements = new Throwable().getStackTrace(); 
			StackTraceElement stackTraceElement = stackTraceElements[0];
			Analytics.reportError(stackTraceElement.getFileName()+":"+stackTraceElement.getLineNumber(),
					e2.toString(),
					"error_report_other", 
					"error_other_utils");
		}
		return null;
	}
	
	/**
	 * Task for the queue
	 */
	class PhotosLoader implements Runnable {
		private String mUrl;
		private ImageView mImageView;

		PhotosLoader(String url, ImageView imageView) {
			this.mUrl = url;
			this.mImageView = imageView;
		}

		@Override
		public void run() {
			// Skips the work when the view now wants another URL and no other view is waiting for
			// this one.
			if (willNotContinueToLoad(mUrl, mImageView)) {
				return;
			}
			
			Bitmap bmp = ImageLoader.this.getBitmap(mUrl);
			// On failure every entry for this URL drops to NORMAL, so the next DisplayImage for it
			// no longer sees a download in flight and queues a new one.
			if (bmp == null) {
				synchronized (mImageViews) {
					for (ImageInfo info : mImageViews.values()) {
						if (info.mUrl.equals(mUrl)) {
							info.mStatus = STATUS_NORMAL;
						}
					}
				}
			}
			mMemoryCache.put(mUrl, bmp);
			// Checked again because the view may have been rebound while the bitmap was fetched.
			if (willNotContinueToLoad(mUrl, mImageView)) {
				return;
			}
			
			BitmapDisplayer bd = new BitmapDisplayer(bmp,mUrl);
			// The cast requires the view's Context to be an Activity.
			Activity a = (Activity) mImageView.getContext();
			a.runOnUiThread(bd);
		}
	}

	/**
	 * Returns false while the view still wants this URL. Otherwise it returns true unless another
	 * view is still LOADING the same URL, so a load keeps going for a rebound view when some other
	 * view needs the result. Views are weak keys, so a collected view drops out of these scans.
	 */
	boolean willNotContinueToLoad(String url, ImageView imageView) {
		ImageInfo imageInfo = mImageViews.get(imageView);
		if (imageInfo == null
				|| imageInfo.mUrl == null
				|| !imageInfo.mUrl.equals(url)) {			
			boolean willNotContinue = true;
			
			synchronized (mImageViews) {
				Set<Entry<ImageView, ImageInfo>> entrySet = mImageViews.entrySet();
				for (Entry<ImageView, ImageInfo> entry : entrySet) {
					ImageInfo info = entry.getValue();
					if (info.mUrl.equals(url)
							&& info.mStatus == STATUS_LOADING) {
						willNotContinue = false;
						break;
					}
				}
			}
			return willNotContinue;
		}
		return false;	
	}

	/**
	 * Used to display bitmap in the UI thread
	 */
	class BitmapDisplayer implements Runnable {
		private Bitmap mBitmap;
		private String mUrl;
		public BitmapDisplayer(Bitmap bitmap,String url) {
			mBitmap = bitmap;
			mUrl = url;
		}
		@Override
		public void run() {
			
			// A failed load leaves views on their placeholder with the loading status cleared.
			if (mBitmap != null) {
				Entry<ImageView, ImageInfo> curEntry = null;

				Set<Entry<ImageView, ImageInfo>> entrySet = mImageViews.entrySet();
				for (Entry<ImageView, ImageInfo> entry : entrySet) {
					curEntry = entry;
					ImageView imageView = curEntry.getKey(); 
					if (willNotContinueToLoad(mUrl, imageView)) {
						continue;
					}
						
					ImageInfo imageInfo = curEntry.getValue();

					// Every view still LOADING this URL gets the bitmap and is marked NORMAL, so
					// one download serves all views that asked for it.
					if(imageInfo.mUrl.equals(mUrl)
							&& imageInfo.mStatus == STATUS_LOADING){
						imageInfo.mStatus = STATUS_NORMAL;
							
						imageView.setImageBitmap(mBitmap);
						imageView.setBackgroundDrawable(null);
					}
				}
			}
		}
	}

	/**
	 * mStatus is STATUS_NORMAL or STATUS_LOADING and is written from both worker threads and the
	 * UI thread.
	 */
	private class ImageInfo{
		public String mUrl;
		public int mStatus;
		
		public ImageInfo(String url,int loadingState) {
			mUrl = url;
			mStatus = loadingState;
		}
	}
	
	/**
	 * Only the memory cache is cleared; files on disk stay.
	 */
	public void clearCache() {
		mMemoryCache.clear();
	}
}
