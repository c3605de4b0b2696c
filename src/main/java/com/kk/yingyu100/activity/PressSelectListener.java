/*
 * On a publisher tap, requests that publisher's items with code 3, the activity's stored stage
 * text and the press id, with the activity as the callback. A null press clears the loading flag
 * instead.
 */
package com.kk.yingyu100.activity;

import com.kk.yingyu100.data.BookDataManager;
import com.kk.yingyu100.book.db.PressStore;
import com.kk.yingyu100.view.ChoosePressView;

	class PressSelectListener implements ChoosePressView.OnPressClickListener {

		final ChooseBookActivity activity;

		PressSelectListener(ChooseBookActivity owner) {
			activity = owner;
		}

		@Override
		public void onPressClick(PressStore.Press press) {
			if (press == null) {
				activity.loading = false;
			} else {
				// Taps are ignored while the loading flag is already set.
				if (!activity.loading) {
					activity.loading = true;
					BookDataManager.getInstance().requestItemsByName(3,
							activity.unusedText, press.id, activity);
				}
			}
		}
	}
