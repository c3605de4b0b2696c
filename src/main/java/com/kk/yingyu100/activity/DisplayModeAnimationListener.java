/*
 * Waits for the display-mode animation to end. It then opens MainActivity with the extra "page"
 * set to 2 and FLAG_ACTIVITY_CLEAR_TOP, finishes this activity and applies a custom transition.
 * Start and repeat events are ignored.
 */
package com.kk.yingyu100.activity;

import android.content.Intent;
import android.view.animation.Animation;

import com.kk.yingyu100.R;

	class DisplayModeAnimationListener implements Animation.AnimationListener {

		final DisplayModeAnimationActivity activity;

		DisplayModeAnimationListener(DisplayModeAnimationActivity owner) {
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
			Intent to_main_intent = new Intent(activity, MainActivity.class);
			to_main_intent.putExtra("page", 2);
			to_main_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(to_main_intent);
			activity.finish();
			// The transition override must come right after startActivity and finish so that it
			// applies to this switch of screens.
			activity.overridePendingTransition(R.anim.main_in, R.anim.display_animation_out);
		}
	}
