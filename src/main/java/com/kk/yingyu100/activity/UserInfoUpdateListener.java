/*
 * Handles the reply to a user-info update for UserInfoActivity. For every status, inputs are
 * enabled again and the loading view is hidden; only status 15000 is handled further. A true
 * result copies the submitted nickname, birthday, city and mobile into AppConfig's user info,
 * saves the user through UserManager, sends the "param_login_success_getuserinfo" broadcast, shows
 * a success toast and finishes the activity. A false result shows a failure toast.
 */
package com.kk.yingyu100.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.utils.net.login.AsyncHttpBase;
import com.kk.yingyu100.utils.net.login.ThirdPartyLoginRet;
import com.kk.yingyu100.utils.net.login.UserManager;

class UserInfoUpdateListener implements AsyncHttpBase.OnHttpRequestFinished {
    
    /**
     * The submitted values, captured when the listener is built and written back only when the
     * update succeeds.
     */
    final String nickname;
    final String birthday;
    final String city;
    final String mobile;
    final UserInfoActivity activity;
    
    UserInfoUpdateListener(UserInfoActivity a, String s, String s1, String s2, String s3) {
        activity = a;
        nickname = s;
        birthday = s1;
        city = s2;
        mobile = s3;
    }
    
    @Override
    public void onHttpRequestBack(int status, Object result) {
        activity.setInputsEnabled(true);
        activity.loadingView.setVisibility(View.GONE);
        switch (status) {
        case 15000:
            // Under status 15000 the result must be a non-null Boolean, because it is cast and
            // unboxed here.
            boolean bResult = (Boolean) result;
            if (bResult) {
                ThirdPartyLoginRet.LoginUserInfo userInfo = AppConfig.getUserInfo();
                userInfo.setNickname(nickname);
                userInfo.setBirthday(birthday);
                userInfo.setCity(city);
                userInfo.setMobile(mobile);
                // The user id, portrait and token are kept from the stored user; only the four
                // edited fields change.
                UserManager.getInstance(activity.getApplicationContext()).saveUserInfo(
                        userInfo.getUserId(), nickname, userInfo.getPortrait(), birthday,
                        userInfo.getTokenId(), userInfo.getMobile(), userInfo.getCity());
                
                LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
                manager.sendBroadcast(new Intent("param_login_success_getuserinfo"));
                
                UiUtil.showShortToastRes(activity.getApplicationContext(),
                        R.string.update_user_info_success);
                activity.finish();
            } else {
                Toast.makeText(activity, R.string.update_user_info_failed, Toast.LENGTH_SHORT)
                        .show();
            }
            break;
        // For any other status, only the input re-enabling and loading-view hiding done above take
        // effect.
        default:
            break;
        }
    }
}
