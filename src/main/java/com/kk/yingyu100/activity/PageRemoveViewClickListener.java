/*
 * Click handler that removes the given hint layout from the activity's content layout and then
 * stores false through setPagePrompt, using the application context.
 */
package com.kk.yingyu100.activity;

import android.view.View;
import android.widget.RelativeLayout;

import com.kk.yingyu100.provider.SettingDao;

class PageRemoveViewClickListener implements View.OnClickListener {

    final PageActivity activity;

    final RelativeLayout layout;

    PageRemoveViewClickListener(PageActivity activity, RelativeLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        activity.contentLayout.removeView(layout);
        SettingDao.setPagePrompt(activity.getApplicationContext(), false);
    }
    
}
