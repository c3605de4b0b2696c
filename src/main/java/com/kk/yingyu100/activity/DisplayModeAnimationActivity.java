/*
 * Shows a centered day or night image, picked by the current display mode, that fades in over 500
 * ms when the activity opens, while the back key is ignored. startFadeOut runs the reverse fade,
 * and each fade hands this activity to its own animation listener.
 */
package com.kk.yingyu100.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.kk.yingyu100.R;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.UiUtil;

public class DisplayModeAnimationActivity extends Activity {
	private ImageView imageView;
	private int displayMode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageView = new ImageView(DisplayModeAnimationActivity.this);
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		if(UiUtil.isDayMode(DisplayModeAnimationActivity.this)) {
			imageView.setImageResource(R.drawable.day);
		} else {
			imageView.setImageResource(R.drawable.night);
		}
		setContentView(imageView);
		startFadeIn();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onEvent(DisplayModeAnimationActivity.this, "display_mode_animation_resume");
		Analytics.onPageStart(DisplayModeAnimationActivity.this.getClass().getName());
		// Page start and resume tracking here pair with the page end and pause calls in onPause.
		Analytics.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd(DisplayModeAnimationActivity.this.getClass().getName());
		Analytics.onPause(this);
	}

	@Override
	public void onBackPressed() {
	}

    /**
     * 进入切换动画
     */
    private void startFadeIn() {
        Animation fadeAnim;

        fadeAnim = new AlphaAnimation(0.3f, 1.0f);
        fadeAnim.setDuration(500);
        fadeAnim.setFillAfter(true);

        imageView.startAnimation(fadeAnim);
        // The listener is attached after startAnimation, which only schedules the animation, so it
        // is in place before the first frame runs.
        fadeAnim.setAnimationListener(new FadeInEndListener(DisplayModeAnimationActivity.this));
    }
    
    /**
     * 退出切换动画
     */
    final void startFadeOut() {
        Animation fadeAnim;

        fadeAnim = new AlphaAnimation(1.0f, 0.3f);
        fadeAnim.setDuration(500);
        // fillAfter holds the view at 0.3 alpha after the fade ends instead of returning to full
        // opacity.
        fadeAnim.setFillAfter(true);

        imageView.startAnimation(fadeAnim);
        fadeAnim.setAnimationListener(new DisplayModeAnimationListener(DisplayModeAnimationActivity.this));
    }
}
