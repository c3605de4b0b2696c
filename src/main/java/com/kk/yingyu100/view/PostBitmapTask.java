/*
 * Re-delivers a response to ImageLoadCallback with isImmediate false, so the posted pass applies
 * the image and does not post again.
 */
package com.kk.yingyu100.view;

class PostBitmapTask implements Runnable {
	final ImageLoadCallback parent;
	final ImageLoader2.ImageContainer response;
	PostBitmapTask(ImageLoadCallback loadCallback,ImageLoader2.ImageContainer response){
		this.parent = loadCallback;
		this.response = response;
	}
	@Override
	public void run() {
		parent.onResponse(response, false);
	}

}
