/*
 * Forwards every touch on the view to DatabaseImageView.handleTouch and returns true, so the touch
 * is consumed.
 */
package com.kk.yingyu100.view;

import android.view.MotionEvent;
import android.view.View;

class ImageTouchListener implements View.OnTouchListener {
	final DatabaseImageView imageView;
	ImageTouchListener(DatabaseImageView imageView){
		this.imageView = imageView;
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		imageView.handleTouch(event);
		return true;
	}
}
