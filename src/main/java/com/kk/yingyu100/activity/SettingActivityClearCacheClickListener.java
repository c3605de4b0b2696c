/*
 * Handles the confirm button of the clear-cache dialog. It empties VolleyManager's dynamic cache,
 * shows a success toast, closes the dialog, asks SettingActivity to recompute the cache size it
 * displays, and records an analytics click.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.R;
import com.kk.yingyu100.view.ConfirmDialog;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.imagecache.VolleyManager;

class SettingActivityClearCacheClickListener implements View.OnClickListener {
    
    final SettingActivity activity;
    final ConfirmDialog dialog;
    
    SettingActivityClearCacheClickListener(SettingActivity a, ConfirmDialog d) {
        activity = a;
        dialog = d;
    }
    
    @Override
    public void onClick(View v) {
        VolleyManager.getInstance(activity).clearDynamicCache();
        activity.showToast(R.string.clear_cache_succ);
        dialog.dismiss();
        // Called after the cache is cleared, so the size shown reflects the emptied cache.
        activity.updateCacheSize();
        
        Analytics.onEvent(activity, "setting_clear_cache_click");
    }
}
