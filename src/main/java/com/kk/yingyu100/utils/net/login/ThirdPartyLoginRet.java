/*
 * Holds a server reply whose data is the user, and the user type that UserManager stores as JSON
 * and rebuilds. The copy constructor reads the stored user back so an edit can change the
 * nickname, portrait, birthday, city or mobile while the id and token stay as stored.
 */
package com.kk.yingyu100.utils.net.login;

import android.content.Context;

import com.kk.yingyu100.utils.net.Resp;

/**
 * Reply of loginByThird.do and userInfo.do: {status, message, data: user}.
 */
public class ThirdPartyLoginRet extends Resp {
    private LoginUserInfo data;

    public LoginUserInfo getData() {
        return data;
    }

    /**
     * The logged-in user; birthday is epoch milliseconds as text.
     */
    public static class LoginUserInfo {
        private String userId;
        private String nickname;
        private String portrait;
        private String birthday;
        private String tokenId;
        private String mobile;
        private String city;

        /**
         * Gson uses this constructor when UserManager rebuilds the user from JSON.
         */
        public LoginUserInfo() {
        }

        /**
         * A copy of the stored user, for an edit that is sent to the server.
         */
        public LoginUserInfo(Context context) {
            // getUserInfo returns null when nothing is stored, the JSON does not parse, or the
            // token is empty; every field then stays null.
            LoginUserInfo user = UserManager.getInstance(context).getUserInfo();
            if (user != null) {
                userId = user.userId;
                nickname = user.nickname;
                portrait = user.portrait;
                birthday = user.birthday;
                tokenId = user.tokenId;
                mobile = user.mobile;
                city = user.city;
            }
        }

        /**
         * Used by UserManager.saveUserInfo, which serializes the result as the stored login.
         */
        LoginUserInfo(String userId, String nickname, String portrait, String birthday, String tokenId,
                String mobile, String city) {
            this.userId = userId;
            this.nickname = nickname;
            this.portrait = portrait;
            this.birthday = birthday;
            this.tokenId = tokenId;
            this.mobile = mobile;
            this.city = city;
        }

        public String getUserId() {
            return userId;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPortrait() {
            return portrait;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getTokenId() {
            return tokenId;
        }

        public String getMobile() {
            return mobile;
        }

        public String getCity() {
            return city;
        }

        /**
         * Setters exist only for the fields a user can edit; userId and tokenId have none.
         */
        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }
    }
}
