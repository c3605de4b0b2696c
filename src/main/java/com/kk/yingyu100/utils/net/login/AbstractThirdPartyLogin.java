package com.kk.yingyu100.utils.net.login;

import android.content.Context;

/**
 * Base for third-party login helpers; holds the login type constants and the single listener that
 * receives login results.
 */
public abstract class AbstractThirdPartyLogin {
    /**
     * 微信登录
     */
    public static final String LOGIN_TYPE_WEIXIN = "weixin";

    /**
     * 微博登录
     */
    public static final String LOGIN_TYPE_SINA = "sina";

    /**
     * QQ登录
     */
    public static final String LOGIN_TYPE_QQ = "qq";

    /**
     * 自有账号登录
     */
    public static final String LOGIN_TYPE_KKDICT = "kk";

    /**
	 * 第三方登录完成接口
	 */
	public interface onThirdPartyLoginStateListener{
		/**
		 * 登录成功
		 * @param loginUserId 用户id
		 * @param userName 用户昵称
		 * @param thirdPartyType 第三方登录类型
		 */
		public void loginSuccess(String loginUserId, String userName, String thirdPartyType);
		
		/**
		 * 登录出错
		 * @param thirdPartyType 第三方登录类型
		 */
		public void loginError(String thirdPartyType);
		
		/**
		 * 取消登录
		 * @param thirdPartyType 第三方登录类型
		 */
		public void loginCancel(String thirdPartyType);
	}
	
	protected onThirdPartyLoginStateListener onLoginStateListener = null;
	
	/**
	 * Replaces any earlier listener; passing null means later results go to no one.
	 */
	public void setOnLoginStateListener(onThirdPartyLoginStateListener listener){
		onLoginStateListener = listener;
	}

	/**
	 * Starts the platform's sign-in; the result goes to the listener.
	 */
	public abstract void doLogin(Context context);

	/**
	 * Drops the listener, so later results go to no one.
	 */
	public void quit() {
		onLoginStateListener = null;
	}
}
