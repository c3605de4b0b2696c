package com.kk.yingyu100.activity;

import android.os.Handler;
import android.view.animation.Animation;

/**
 * When the fade-in ends, the image stays a moment and then fades out (DelayedCallRunnable).
 */
class FadeInEndListener implements Animation.AnimationListener {

	/** Time the fully shown image stays before the fade-out. */
	private static final long SHOW_TIME = 300;

	final DisplayModeAnimationActivity activity;

	FadeInEndListener(DisplayModeAnimationActivity owner) {
		activity = owner;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Animation callbacks arrive on the UI thread, so this Handler posts back there. The
		// fade-out starts SHOW_TIME (300 ms) after the image is fully shown.
		new Handler().postDelayed(new DelayedCallRunnable(this), SHOW_TIME);
	}
}
