/*
 * Copies a fixed text to the clipboard through android.text.ClipboardManager, the older text-only
 * clipboard class. It then calls activity.openWeixinApp() and dismisses the alert dialog.
 */
package com.kk.yingyu100.activity;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;

import com.kk.yingyu100.view.AlertDialog;

class SettingActivityCopyClickListener implements View.OnClickListener {
    
    final SettingActivity activity;
    final AlertDialog dialog;
    
    SettingActivityCopyClickListener(SettingActivity a, AlertDialog d) {
        activity = a;
        dialog = d;
    }
    
    @Override
    public void onClick(View v) {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText("sample_wechat_account");
        activity.openWeixinApp();
        dialog.dismiss();
    }
}
