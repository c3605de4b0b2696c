/*
 * Handles the word-id list loaded for the chosen book after the word card entry is tapped. A null
 * or empty list shows a toast. Otherwise, the word screen opens only if AppUtils.hasPressLevel
 * allows it; if not, a toast and an analytics event follow. The fragment's wordCardBusy is cleared
 * on every path, which lets the next tap through.
 */
package com.kk.yingyu100.fragment;

import android.content.Intent;
import android.widget.Toast;

import com.kk.yingyu100.R;
import com.kk.yingyu100.activity.BookWordActivity;
import com.kk.yingyu100.data.TaskExecutor;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppUtils;

import java.util.List;

 class WordCardLoadCallback implements TaskExecutor.ResultCallback {

    final StudyMainFragment fragment;

     WordCardLoadCallback(StudyMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int statusCode, Object result) {
        // The result is treated as a raw List, and only its size is checked.
        List idList = (List) result;

        if (idList == null || idList.size() <= 0) {
            Toast.makeText(fragment.activity, R.string.main_not_word_table_toast_text, Toast.LENGTH_SHORT).show();
            fragment.wordCardBusy = false;
            return;
        }
        if (AppUtils.hasPressLevel(fragment.activity)) {
            Intent intent = new Intent(fragment.activity, BookWordActivity.class);
            fragment.startActivitySafely(intent);
        } else {
            Toast.makeText(fragment.activity, R.string.press_level_toast_page_activity, Toast.LENGTH_SHORT).show();
            Analytics.onEventWithParam(fragment.activity, "press_level", "level_key", "level_mian_word");
        }
        fragment.wordCardBusy = false;

    }
}
