/*
 * Runnable that opens the soft keyboard for the activity's search text field with SHOW_FORCED,
 * which keeps it shown until it is explicitly hidden.
 */
package com.kk.yingyu100.activity;

import android.view.inputmethod.InputMethodManager;

class SearchShowKeyboardRunnable implements Runnable {
    final SearchActivity activity;

    SearchShowKeyboardRunnable(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.inputMethodManager.showSoftInput(activity.searchEditText,
                InputMethodManager.SHOW_FORCED);
    }
}
