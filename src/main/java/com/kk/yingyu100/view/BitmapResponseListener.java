/*
 * Volley success callback for one ImageLoader2 request: it casts the response to a Bitmap and
 * passes it with its stored key to the loader's deliverBitmap.
 */
package com.kk.yingyu100.view;

import android.graphics.Bitmap;

import com.android.volley.Response;

class BitmapResponseListener implements Response.Listener {
    final ImageLoader2 loader;
    final String key;

    BitmapResponseListener(ImageLoader2 imageloader2, String s) {
        loader = imageloader2;
        key = s;
    }

    @Override
    public void onResponse(Object obj) {
		deliverBitmap((Bitmap)obj);
	}

	public void deliverBitmap(Bitmap bitmap1) {
		loader.deliverBitmap(key, bitmap1);
	}
}
