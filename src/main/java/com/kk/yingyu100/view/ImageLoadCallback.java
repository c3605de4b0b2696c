/*
 * Delivers a loaded bitmap into a DatabaseImageView, or shows the view's defaultImageRes when the
 * bitmap is null. When a response arrives immediately and animation is requested, the work is
 * posted through PostBitmapTask. That task calls back with isImmediate false, so the second pass
 * applies the image. Errors are ignored.
 */
package com.kk.yingyu100.view;

import com.android.volley.VolleyError;

class ImageLoadCallback implements ImageLoader2.ImageListener{
	final DatabaseImageView imageView;
	final boolean animateOnLoad;
	ImageLoadCallback(DatabaseImageView imageView,boolean animateOnLoad){
		this.imageView = imageView;
		this.animateOnLoad = animateOnLoad;
	}
	
	@Override
	public void onResponse(ImageLoader2.ImageContainer response, boolean isImmediate) {
        if (isImmediate && animateOnLoad) {
        	imageView.post(new PostBitmapTask(this,response));
            return;
        }
        if (response.bitmap != null) {
            imageView.setImageBitmap(response.bitmap);
        } else if(imageView.defaultImageRes != 0) {
            imageView.setImageResource(imageView.defaultImageRes);
        }
	}

	@Override
	public void onError(VolleyError error) {
		// Do nothing.
	}
}
