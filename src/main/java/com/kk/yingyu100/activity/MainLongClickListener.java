/*
 * Long-click handler that returns false, so the long press is not consumed and normal click
 * handling can still follow.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.utils.GlobalData;

class MainLongClickListener implements View.OnLongClickListener {

    final MainActivity activity;

    MainLongClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        int size = GlobalData.channels.size();
        if (size > 0) {
            String channel = GlobalData.channels.get(0);
        }
        
        return false;
    }

}
