package com.kk.yingyu100.imagecache;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.toolbox.ImageLoader;

/**
 * Tracks one in-flight image request so that repeated calls with the same url do not start
 * duplicates.
 */
public class ImageFetcher {
	private ImageLoader loader;
	
	private String url;
	
	LoadCallback callback;
	
	/**
	 * Stored from the constructor but never read here.
	 */
	long timeoutMs = 0;
	int retryCount = 0;
	
	private ImageLoader.ImageContainer container;
	
	public interface LoadCallback {
		void onLoaded();
		void onFailed(String message);
	}
	
	public ImageFetcher(Context context, int retry, long timeoutMs) {
		this.timeoutMs = timeoutMs;
		this.retryCount = retry;
	}
	
	public void start(String url, ImageLoader imageLoader, LoadCallback callback) {
		this.url = url;
		this.loader = imageLoader;
		this.callback = callback;
		request();
	}
	
	
	void request() {
		// An empty url cancels any outstanding request and clears the container, so a later url
		// always starts a fresh request.
		if (TextUtils.isEmpty(url)) {
			if (container != null) {
				container.cancelRequest();
				container = null;
			}
			return;
		}
		
		if (container != null) {
			if (container.getRequestUrl() != null) {
				// The same url is requested again; the loader joins an in-flight request or serves the
				// cached image, so the new container is taken before the previous one is released.
				if (container.getRequestUrl().equals(url)) {
					ImageLoader.ImageContainer previous = container;
					container = loader.get(url, new ImageResponseListener(this));
					previous.cancelRequest();
					return;
				} else {
					container.cancelRequest();
				}
			}
		}
		
		// The listener holds this fetcher and reads its callback when the response arrives, so a
		// later start() changes which callback is notified.
		container = loader.get(url, new ImageResponseListener(this));
	}
	
}
