/*
 * Takes a task result that should be an audio url and plays it through the activity. Null or empty
 * results are ignored.
 */
package com.kk.yingyu100.activity;

import android.text.TextUtils;

import com.kk.yingyu100.data.TaskExecutor;

class BookWordSearchListener implements TaskExecutor.ResultCallback {

    final BookWordActivity activity;

    BookWordSearchListener(BookWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int id, Object result) {
        // The result must be a String or null for this cast to succeed.
        String audioUrl = (String) result;
        if (!TextUtils.isEmpty(audioUrl)) {
            activity.playAudio(audioUrl);
        }
    }
}
