/*
 * When the press-shield query fails, empties both the ignored book id list and the ignored press
 * id list and then retries the load. The retry therefore runs with both lists empty.
 */
package com.kk.yingyu100.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

	class PressShieldErrorListener implements Response.ErrorListener{

		final ChooseBookActivity activity;

		PressShieldErrorListener(ChooseBookActivity owner) {
			activity = owner;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			activity.ignoredBookIds = new ArrayList<Integer>(0);
			activity.ignoredPressIds = new ArrayList<Integer>(0);
			activity.onRetryLoad();
		}
	}
