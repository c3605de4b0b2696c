/*
 * Turns a press-shield response into the activity's ignore lists and then reloads. The IP list
 * becomes the ignored press ids and the channel list becomes the ignored book ids, each passed
 * through uniqueIds.
 */
package com.kk.yingyu100.activity;

import com.android.volley.Response;
import com.kk.yingyu100.utils.net.QueryPressShieldRequest;

import java.util.ArrayList;

	class PressShieldResponseListener implements Response.Listener<QueryPressShieldRequest.PressShieldInfo> {

		final ChooseBookActivity activity;

		PressShieldResponseListener(ChooseBookActivity owner) {
			activity = owner;
		}
		@Override
		public void onResponse(QueryPressShieldRequest.PressShieldInfo response) {
			applyPressShield(response);
		}

		public void applyPressShield(QueryPressShieldRequest.PressShieldInfo info) {
			// Both lists start empty, so a null response or a missing list leaves an empty list
			// rather than ids from an earlier response. onRetryLoad is called in every case.
			activity.ignoredBookIds = new ArrayList<Integer>();
			activity.ignoredPressIds = new ArrayList<Integer>();
			if (info != null && info.mPressShieldListIP != null) {
				activity.ignoredPressIds = activity.uniqueIds(info.mPressShieldListIP);
			}
			if (info != null && info.mPressShieldListChannel != null) {
				activity.ignoredBookIds = activity.uniqueIds(info.mPressShieldListChannel);
			}
			activity.onRetryLoad();
		}
	}
