/*
 * Handles the two stage buttons of the book chooser. Each button, when nothing is loading, sets
 * the loading flag, stores the stage's display text in unusedText and requests units by that name
 * with code 2, with the activity receiving the result.
 */
package com.kk.yingyu100.activity;

import com.kk.yingyu100.R;
import com.kk.yingyu100.data.BookDataManager;
import com.kk.yingyu100.view.ChooseStageView;

	class StageSelectListener implements ChooseStageView.OnStageClickListener {

		final ChooseBookActivity activity;

		StageSelectListener(ChooseBookActivity owner) {
			activity = owner;
		}

		@Override
		public void onStage1Click() {
			// Stage 1 uses the middle school text and stage 2 the high school text.
			// PressSelectListener later passes unusedText into its own items request.
			if (!activity.loading) {
				activity.loading = true;
				activity.unusedText = activity.getResources().getString(R.string.middle_school_text);
				BookDataManager.getInstance().requestUnitsByName(2,
						activity.unusedText, activity);
			}
		}

		@Override
		public void onStage2Click() {
			if (!activity.loading) {
				activity.loading = true;
				activity.unusedText = activity.getResources().getString(R.string.height_school_text);
				BookDataManager.getInstance().requestUnitsByName(2,
						activity.unusedText, activity);
			}
		}
	}
