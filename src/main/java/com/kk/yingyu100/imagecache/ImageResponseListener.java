/*
 * Forwards Volley image results to the owning ImageFetcher's LoadCallback: an error becomes
 * onFailed with its text, a bitmap becomes onLoaded.
 */
package com.kk.yingyu100.imagecache;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

class ImageResponseListener implements ImageLoader.ImageListener {

	final ImageFetcher owner;
	
	ImageResponseListener(ImageFetcher imageFetcher) {
		owner = imageFetcher;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		owner.callback.onFailed(error.toString());
		
	}

	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
		Bitmap bmp = response.getBitmap();
		// A response without a bitmap is not reported at all.
		if (bmp != null) {
			owner.callback.onLoaded();
		}
	}

}
