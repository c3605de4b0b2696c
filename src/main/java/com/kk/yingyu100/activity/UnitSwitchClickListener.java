/*
 * Switches the word detail screen to another unit. It reuses the current intent with new "unit_id"
 * and "is_end" extras, starts it, plays a push transition, broadcasts the unit change and finishes
 * the current screen.
 */
package com.kk.yingyu100.activity;

import android.content.Intent;
import android.view.View;

import com.kk.yingyu100.R;
import com.kk.yingyu100.view.ConfirmDialog;

	class UnitSwitchClickListener implements View.OnClickListener {

		final BookWordDetailSlideActivity activity;
		final ConfirmDialog dialog;
		final int unitId;
		final boolean mIsEnd;

		UnitSwitchClickListener(BookWordDetailSlideActivity activity, ConfirmDialog dialog, int unitId, boolean isEnd) {
			this.activity = activity;
			this.dialog = dialog;
			this.unitId = unitId;
			this.mIsEnd = isEnd;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			// getIntent returns the intent that started this activity, so every other extra it
			// carries is passed on unchanged.
			Intent intent = activity.getIntent();
			intent.putExtra("unit_id", unitId);
			intent.putExtra("is_end", mIsEnd);
			activity.startActivity(intent);
			// When isEnd is true the push-right animations are used; when it is false the
			// push-left ones are used.
			if (mIsEnd) {
				activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			activity.sendWordDetailBroadcast(unitId, "");
			activity.finish();
		}
	}
