/*
 * Logs the user out once the dialog is confirmed. The dialog closes, the cached portrait image is
 * deleted if it exists, UserManager logs out, AppConfig's user info is cleared, a local
 * "broadcast_logout" broadcast is sent and the activity finishes.
 */
package com.kk.yingyu100.activity;

import com.kk.yingyu100.utils.SignatureUtil;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.net.login.ThirdPartyLoginRet;
import com.kk.yingyu100.utils.net.login.UserManager;
import com.kk.yingyu100.view.ConfirmDialog;

import java.io.File;

class UserInfoLogoutClickListener implements View.OnClickListener {
    
    final UserInfoActivity activity;
    final ConfirmDialog dialog;
    
    UserInfoLogoutClickListener(UserInfoActivity a, ConfirmDialog d) {
        activity = a;
        dialog = d;
    }
    
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        dialog.dismiss();
        
        if (AppConfig.getUserInfo() != null) {
            String path = AppConfig.getUserInfo().getPortrait();
            // The cached file name is the MD5 hex of the portrait path's bytes, placed under the
            // image/ folder of the base directory, so the same path always maps to the same file.
            String oldFile = AppConfig.getBaseDir() + "image/"
                    + SignatureUtil.md5Hex(path.getBytes());
            File old = new File(oldFile);
            if (old.exists())
                old.delete();
        }
        UserManager.getInstance(activity).logout();
        // The cast picks the setUserInfo overload that takes LoginUserInfo for the null argument.
        AppConfig.setUserInfo((ThirdPartyLoginRet.LoginUserInfo) null);
        
        Intent intent = new Intent("broadcast_logout");
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
        manager.sendBroadcast(intent);
        
        activity.finish();
    }
}
