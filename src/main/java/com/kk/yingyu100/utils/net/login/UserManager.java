package com.kk.yingyu100.utils.net.login;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.kk.yingyu100.provider.SettingDao;

/**
 * The logged-in user, kept as JSON in the settings row's login info so it survives restarts.
 */
public class UserManager {
    private final Context context;

    private UserManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * A new object per call; every read goes back to the settings row, so nothing held here goes
     * stale.
     */
    public static UserManager getInstance(Context context) {
        return new UserManager(context);
    }

    public void saveUserInfo(String userId, String nickname, String portrait, String birthday,
            String tokenId, String mobile, String city) {
        // Replaces any stored user as a whole.
        SettingDao.setLoginInfo(context, new Gson().toJson(
                new ThirdPartyLoginRet.LoginUserInfo(userId, nickname, portrait, birthday, tokenId, mobile, city)));
    }

    /**
     * The stored user, or null when nobody is logged in.
     */
    public ThirdPartyLoginRet.LoginUserInfo getUserInfo() {
        String json = SettingDao.getLoginInfo(context);
        ThirdPartyLoginRet.LoginUserInfo user = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                // Text Gson cannot parse is caught below and counts as nobody logged in.
                user = new Gson().fromJson(json, ThirdPartyLoginRet.LoginUserInfo.class);
            } catch (RuntimeException e) {
                user = null;
            }
        }
        // A user without a token counts as nobody; the "{}" written by logout parses to such a
        // user.
        return user != null && !TextUtils.isEmpty(user.getTokenId()) ? user : null;
    }

    public boolean isLogined() {
        return getUserInfo() != null;
    }

    public void logout() {
        // setLoginInfo refuses an empty text, so a user without a token stands for nobody
        SettingDao.setLoginInfo(context, "{}");
    }
}
