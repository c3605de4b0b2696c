/*
 * Login page for Weixin, Weibo, QQ and the app's own account login. Each third-party button checks
 * connectivity, then starts that SDK with the shared loginStateListener. loginByThirdParty
 * exchanges a token for a server login by queuing a Volley request. Result codes pass through
 * LoginResultHandler, which shows a toast and then logs out of the QQ and Weixin SDKs. The page
 * closes on back, when an activity result carries a STATUS extra, or when a local broadcast
 * reports that the user info was fetched.
 */
package com.kk.yingyu100.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.kk.yingyu100.R;
import com.kk.yingyu100.imagecache.VolleyQueues;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.NetworkUtil;
import com.kk.yingyu100.utils.StringUtil;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.utils.net.login.AbstractThirdPartyLogin;
import com.kk.yingyu100.utils.net.login.LoginThirdPartyRequest;
import com.kk.yingyu100.utils.net.login.QQLogin;
import com.kk.yingyu100.utils.net.login.UserManager;
import com.kk.yingyu100.utils.net.login.WXInstance;
import com.kk.yingyu100.utils.net.login.WeiboLogin;

import java.lang.ref.WeakReference;

/**
 * 第三方登录页面
 */
public class ThirdPartLoginActivity extends BaseActivity implements View.OnClickListener {
    public final static String SESSION_ID_KEY = "poembbs_session_id"; // session id的键值
    public static final String UDB_SESSION_ID_KEY = "UDBSESSIONID";

    private final static String TAG = "ThirdPartLoginActivity";

    private View weixinButton;
    private View weiboButton;
    private View qqButton;
    private View kkdictButton;
    private View backButton;

    /**
     * Message codes handled by LoginResultHandler. sendLoginResultMessage picks the QQ, Weibo or
     * Weixin code from a type string.
     */
    private static final int MSG_LOGIN_SUCCESS = 100;
    private static final int MSG_LOGIN_FAIL = 101;
    private static final int MSG_QQ_FAIL = 102;
    private static final int MSG_WEIBO_FAIL = 103;
    private static final int MSG_WEIXIN_FAIL = 104;
    private static final int MSG_QQ_CANCEL= 105;
    private static final int MSG_WEIBO_CANCEL = 106;
    private static final int MSG_WEIXIN_CANCEL = 107;
    private static final int MSG_BBS_FAIL = 108;

    LoginResultHandler loginHandler;

    UserManager userManager;

    private LoginSuccessReceiver mReceiver;

    private QQLogin qqLogin;

    private final String LOGIN_BY_THIRD_PATH = "api/profile/loginByThird.do";
    private final String statusKey = "status";

    private final String networkKey = "network";
    private final String thirdPartyKey = "thirdparty";
    private final static String SET_UMENG_TOKEN_PATH = "api/profile/setUmengToken.do";

    /**
     * Tag attached to each login request this page puts on the shared Volley queue.
     */
    private final Object requestTag = new Object();

    /**
     * This class is static and holds only a WeakReference, so a queued message does not keep a
     * finished activity alive. Messages that arrive after the activity is collected are dropped.
     */
    static class LoginResultHandler extends Handler {
        private final WeakReference<ThirdPartLoginActivity> activityRef;

        public LoginResultHandler(ThirdPartLoginActivity activity) {
            activityRef = new WeakReference<ThirdPartLoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ThirdPartLoginActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_LOGIN_SUCCESS:
                        activity.showToast(R.string.login_success);
                        break;
                    case MSG_LOGIN_FAIL:
                        activity.showToast(R.string.login_fail);
                        break;
                    case MSG_QQ_FAIL:
                        activity.showToast(R.string.login_qq_fail);
                        break;
                    case MSG_WEIBO_FAIL:
                        activity.showToast(R.string.login_weibo_fail);
                        break;
                    case MSG_WEIXIN_FAIL:
                        activity.showToast(R.string.login_weixin_fail);
                        break;
                    case MSG_QQ_CANCEL:
                        activity.showToast(R.string.login_qq_cancle);
                        break;
                    case MSG_WEIBO_CANCEL:
                        activity.showToast(R.string.login_weibo_cancle);
                        break;
                    case MSG_WEIXIN_CANCEL:
                        activity.showToast(R.string.login_weixin_cancle);
                        break;
                    case MSG_BBS_FAIL:
                    	activity.showToast(R.string.login_bbs_fail);
                        break;
                    default:
                        break;
                }

                // Runs after every message, success or failure, and ends the QQ and Weixin SDK
                // sessions once the outcome has been shown.
                activity.logoutThirdParty();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout choice depends on the display mode; the second layout is the night one.
        if (UiUtil.isDayMode(this)) {
            setContentView(R.layout.activity_third_part_login);
        } else {
            setContentView(R.layout.activity_third_part_login_night);
        }

        findViews();
        bindClickListeners();
        // Sets up the handler and user manager that the login callbacks and loginByThirdParty use.
        initLoginManagers();

        // The receiver is registered here and unregistered in onDestroy.
        registerLoginReceiver();
    }

    private void initLoginManagers() {
        userManager = UserManager.getInstance(getApplicationContext());
        loginHandler = new LoginResultHandler(this);
    }

    private void bindClickListeners() {

        weixinButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        kkdictButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void findViews() {
        weixinButton = findViewById(R.id.btn_weixin_login);
        weiboButton = findViewById(R.id.btn_weibo_login);
        qqButton = findViewById(R.id.btn_qq_login);
        kkdictButton = findViewById(R.id.btn_kkdict_login);
        backButton = findViewById(R.id.btn_back);
    }

    @Override
    public void onClick(View v) {

        if (v.equals(weixinButton)) {
            loginWithWeixin();
            Analytics.onEventWithParam(this, "login_type", "login_type_key", "Weixin");

        } else if (v.equals(weiboButton)) {
            loginWithWeibo();
            Analytics.onEventWithParam(this, "login_type", "login_type_key", "Weibo");

        } else if (v.equals(qqButton)) {
            loginWithQq();
            Analytics.onEventWithParam(this, "login_type", "login_type_key", "qq");
        } else if (v.equals(kkdictButton)) {
            // Account login runs in its own activity. Its result comes back through
            // onActivityResult, where a STATUS extra closes this page.
            Intent intent = new Intent(this, KKDictLoginActivity.class);
            startActivityForResult(intent, 0);
            Analytics.onEventWithParam(this, "login_type", "login_type_key", "kkc");
        } else if (v.equals(backButton)) {
            // The on-screen back button finishes without the exit animation that the system Back
            // key uses.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        closeWithAnimation();
    }

    private void closeWithAnimation() {
        finish();

        // The transition is overridden right after finish so the exit uses these two animations.
        overridePendingTransition(R.anim.main_activity_out, R.anim.third_part_login_activity_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every result to the Weibo SSO handler when one is set. The field is static, and
        // onDestroy sets it to null.
        if (WeiboLogin.mSsoHandler != null) {
            WeiboLogin.mSsoHandler.a(requestCode, resultCode, data);
        }
        // QQ's login answer comes back as this result too; the SDK hands it to the login listener.
        if (qqLogin != null) {
            qqLogin.onActivityResult(requestCode, resultCode, data);
        }
        // Any result with a non-empty STATUS extra closes the page, whatever its request or result
        // code.
        if (data != null && !TextUtils.isEmpty(data.getStringExtra("STATUS"))) {
            finish();
        }
    }

    /**
     * 微博登录
     */
    private void loginWithWeibo() {
        // Each login method checks connectivity first and only shows a toast when offline.
        if (!NetworkUtil.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.network_not_connect, Toast.LENGTH_SHORT).show();
        } else {
            WeiboLogin weiboLogin = new WeiboLogin();
            weiboLogin.setOnLoginStateListener(loginStateListener);
            weiboLogin.doLogin(this);
        }

    }

    /**
     * 微信登录
     */
    private void loginWithWeixin() {
        if (!NetworkUtil.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.network_not_connect, Toast.LENGTH_SHORT).show();
        } else {
            // Weixin login uses a shared singleton, so the listener is set on that instance and
            // the application context is passed instead of the activity.
            WXInstance.getInstance().setOnLoginStateListener(loginStateListener);
            WXInstance.getInstance().doLogin(getApplicationContext());
        }
    }

    /**
     * qq登录
     */
    private void loginWithQq() {
        if (!NetworkUtil.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.network_not_connect, Toast.LENGTH_SHORT).show();
        } else {
            // Stored in a field, unlike the Weibo login object, so that onActivityResult can pass
            // results to it.
            qqLogin = new QQLogin(getApplicationContext());
            qqLogin.setOnLoginStateListener(loginStateListener);
            qqLogin.doLogin(this);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onEvent(this, "login_resume");
    }


    @Override
    protected void onDestroy() {
        // Clears the static Weibo handler before the page goes away.
        WeiboLogin.mSsoHandler = null;
        super.onDestroy();

        logoutThirdParty();

        unregisterLoginReceiver();
    }

    /**
     * Maps "qq", "sina" or "weixin" to the matching code. Any other type sends nothing, so neither
     * a toast nor a logout follows.
     */
    final void sendLoginResultMessage(String thridType, int qqMsg, int sinaMsg, int weixinMsg) {
        if ("qq".equals(thridType)) {
            loginHandler.sendEmptyMessage(qqMsg);
        } else if ("sina".equals(thridType)) {
            loginHandler.sendEmptyMessage(sinaMsg);
        } else if ("weixin".equals(thridType)) {
            loginHandler.sendEmptyMessage(weixinMsg);
        }
    }

    private void logoutThirdParty() {
        // The logout uses a new QQLogin object, not the qqLogin field.
        QQLogin qqLogin = new QQLogin(this);
        qqLogin.doLogout();

        WXInstance.getInstance().quit();
    }

    final void loginByThirdParty(String thirdType, String accessToken, String thirdUserId) {
        // Logs the current user out first. It then builds the URL one parameter at a time, and
        // appendRandomParam adds a random value last.
        userManager.logout();
        String url = StringUtil.setUrlParameter("https://api.example/" + LOGIN_BY_THIRD_PATH, "thirdType", thirdType);
        url = StringUtil.setUrlParameter(url, "accessToken", accessToken);
        url = StringUtil.setUrlParameter(url, "thirdUserId", thirdUserId);
        url = StringUtil.setUrlParameter(url, "primary", "2");
        url = StringUtil.setUrlParameter(url, "platform", "android");

        url = StringUtil.setUrlParameter(url, "appVer", AppConfig.versionName);
        String url2 = StringUtil.appendRandomParam(url);

        LoginThirdPartyRequest request = new LoginThirdPartyRequest(url2, new ThirdPartLoginResponseListener(this, thirdType), new ThirdPartLoginErrorListener(this));
        request.setTag(requestTag);
        VolleyQueues.getQueue(this).add(request);
    }

    /**
     * 接广播用来注销当前activity
     */

    private void registerLoginReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("param_login_success_getuserinfo");
        mReceiver = new LoginSuccessReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, mFilter);
    }

    private void unregisterLoginReceiver() {
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        }
    }

    /**
     * Created when the activity is constructed, so it exists before any button hands it to an SDK.
     */
    AbstractThirdPartyLogin.onThirdPartyLoginStateListener loginStateListener = new ThirdPartLoginStateListener(this);

    private class LoginSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes the page once a login has completed and the user info has been fetched.
            if (intent.getAction().equals("param_login_success_getuserinfo")) {
                finish();
            }
        }

    }
}
