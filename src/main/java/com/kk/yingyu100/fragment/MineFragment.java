/*
 * Shows the user's profile, shortcut rows, a night-mode toggle and a banner ad, and reacts to
 * login changes. BaseFragment drives setup: getLayoutId picks a day or night layout, initViews
 * binds the widgets, and initListeners points every clickable one at onClick. initData then loads
 * the ad, registers a local broadcast receiver, syncs the toggle, fills in the profile and creates
 * the ShareHelper. The receiver re-runs refreshUserInfo or loadAvatar on login, logout, nickname
 * or portrait broadcasts and is unregistered in onDestroy, while the banner is paused and resumed
 * as the fragment is hidden or shown.
 */
package com.kk.yingyu100.fragment;

import com.kk.yingyu100.utils.net.login.UserManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.kk.kkads.ads.banner.BannerAd;
import com.kk.yingyu100.R;
import com.kk.yingyu100.activity.DownloadActivity;
import com.kk.yingyu100.activity.SettingActivity;
import com.kk.yingyu100.activity.ThirdPartLoginActivity;
import com.kk.yingyu100.activity.TradeActivity;
import com.kk.yingyu100.activity.UserInfoActivity;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.LogUtils;
import com.kk.yingyu100.utils.ShareHelper;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.utils.net.ImageLoader;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created once by registerReceiver5; non-null means registration has already been done.
     */
    private UserChangeReceiver userChangeReceiver;

    private View userInfoLayout;
    private ImageView avatarView;
    private TextView nicknameView;
    private View downloadView;
    private View settingView;
    private View appRecommendView;
    private View shareView;
    private ToggleButton displayModeToggle;
    /**
     * Kept so that onActivityResult hands share results to the same instance that started the
     * share.
     */
    private ShareHelper shareHelper;
    private ViewGroup adContainer;

    /**
     * Created in initAd; the lifecycle callbacks below pause and resume it.
     */
    private BannerAd bannerAd;

    @Override
    protected void initViews(View view) {
        avatarView = (ImageView) findView(R.id.mine_user_head_portarit);
        nicknameView = (TextView) findView(R.id.mine_user_name);
        userInfoLayout = findView(R.id.mine_mine);
        downloadView = findView(R.id.mine_function_download);
        settingView = findView(R.id.home_mine_setting);
        appRecommendView = findView(R.id.mine_app_recommend);
        shareView = findView(R.id.mine_share);
        displayModeToggle = (ToggleButton)findView(R.id.mine_display_mode_togglebutton_id);
        adContainer = (ViewGroup) findView(R.id.bannerContainer);
    }

    @Override
    protected void initListeners() {
        userInfoLayout.setOnClickListener(this);
        downloadView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        appRecommendView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        displayModeToggle.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        // The layout is picked from the display mode: fragment_mine in day mode, the night layout
        // otherwise.
        return UiUtil.isDayMode(activity) ? R.layout.fragment_mine : R.layout.fragment_mine_night;
    }

    @Override
    protected void initData() {
        // initAd needs adContainer, so it has to run here, after initViews has bound the views.
        initAd();
        registerReceiver5();

        // Checked (night mode) exactly when day mode is off, matching the layout chosen in
        // getLayoutId.
        displayModeToggle.setChecked(!UiUtil.isDayMode(activity));
        refreshUserInfo();
        // Until this line runs, shareHelper is null, which onActivityResult checks for.
        shareHelper = new ShareHelper(activity);
    }

    /**
     * When logged in with cached user info, shows the nickname, or the mobile number minus its
     * first six characters when the nickname is empty and the number is longer than six
     * characters. Otherwise it shows the default name. Both branches reload the avatar.
     */
    private void refreshUserInfo() {
        if (UserManager.getInstance(activity).isLogined() && AppConfig.getUserInfo() != null) {
            loadAvatar();
            String name = AppConfig.getUserInfo().getNickname();
            String mobile = AppConfig.getUserInfo().getMobile();
            if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(mobile)
                    && mobile.length() > 6) {
                // Example: "13812345678" becomes "45678".
                name = mobile.substring(6);
            }
            // If both the nickname and the fallback are empty, the text already shown is left
            // unchanged.
            if (!TextUtils.isEmpty(name)) {
                nicknameView.setText(name);
            } else {
                LogUtils.log();
            }
        } else {
            loadAvatar();
            nicknameView.setText(R.string.mine_user_name_default);
        }
    }

    /**
     * Passes the cached portrait address, or an empty address when there is no user info or no
     * portrait, with R.drawable.portrait as the placeholder.
     */
    private void loadAvatar() {
        ImageLoader imageLoader = ImageLoader.getInstance(activity);
        if (AppConfig.getUserInfo() != null && !TextUtils.isEmpty(AppConfig.getUserInfo().getPortrait())) {
            imageLoader.DisplayImage(AppConfig.getUserInfo().getPortrait(), avatarView, R.drawable.portrait);
        } else {
            imageLoader.DisplayImage("", avatarView, R.drawable.portrait);
        }
    }

    /**
     * The null check stops a repeated initData from registering a second receiver;
     * LocalBroadcastManager keeps delivery inside the app process.
     */
    private void registerReceiver5() {
        if (userChangeReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("param_login_success_getuserinfo");
            filter.addAction("com.kk.kkyingyu.action_broadcast_update_portarit");
            filter.addAction("com.kk.kkyingyu.action_broadcast_update_uname");
            filter.addAction("broadcast_logout");

            userChangeReceiver = new UserChangeReceiver();
            LocalBroadcastManager.getInstance(activity).registerReceiver(userChangeReceiver, filter);
        }
    }

    /**
     * Undoes registerReceiver5; called from onDestroy.
     */
    private void unregisterReceiver5() {
        if (userChangeReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(userChangeReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by comparing the clicked view with each bound field; every matched branch
        // also logs an Analytics event.
        if (v.equals(userInfoLayout)) {
            // Uses the same login test as refreshUserInfo: the profile screen when logged in with
            // user info, otherwise the login screen.
            if (UserManager.getInstance(activity).isLogined() && AppConfig.getUserInfo() != null) {
                startActivity(new Intent(activity, UserInfoActivity.class));
            } else {
                startActivity(new Intent(activity, ThirdPartLoginActivity.class));
            }
            Analytics.onEvent(activity, "mine_login_click");
        } else if (v.equals(downloadView)) {
            startActivity(new Intent(activity, DownloadActivity.class));
            Analytics.onEvent(activity, "mine_download_click");
        } else if (v.equals(settingView)) {
            startActivity(new Intent(activity, SettingActivity.class));
            Analytics.onEvent(activity, "mine_setting_click");
        } else if (v.equals(appRecommendView)) {
            startActivity(new Intent(activity, TradeActivity.class));
            Analytics.onEvent(activity, "mine_other_app_click");
        } else if (v.equals(displayModeToggle)) {
            // A checked toggle means night mode
            boolean nightMode = displayModeToggle.isChecked();
            // Stores 2 for a checked toggle and 1 otherwise. This fragment's layout is not
            // re-inflated here; a host activity that implements DisplayModeListener is told
            // instead.
            if (nightMode) {
                SettingDao.setDisplayMode(activity, 2);
            } else {
                SettingDao.setDisplayMode(activity, 1);
            }
            if (activity instanceof DisplayModeListener) {
                DisplayModeListener listener = (DisplayModeListener) activity;
                // The listener gets the inverse of nightMode, so true means day mode.
                listener.onDisplayModeChanged(!nightMode);
            }
            Analytics.onEvent(activity, "sliding_display_mode_click");
        } else if (v.equals(shareView)) {
            // ShareStatsListener records the chosen platform after ShareCallback has issued the
            // share.
            showShareDialog(shareHelper, new ShareStatsListener(this));
            Analytics.onEvent(activity, "setting_share_click");
        }
    }

    /**
     * The share SDKs answer to the host activity, which hands the result on to here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Still null if initData has not run.
        if (shareHelper != null) {
            shareHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver5();
        super.onDestroy();
    }

    /**
     * LocalBroadcastManager delivers on the main thread, so views can be updated directly. Login,
     * logout and nickname updates refresh the whole profile, while a portrait update reloads only
     * the avatar.
     */
    private class UserChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("param_login_success_getuserinfo")) {
                refreshUserInfo();
            } else if (action.equals("broadcast_logout")) {
                refreshUserInfo();
            } else if (action.equals("com.kk.kkyingyu.action_broadcast_update_portarit")) {
                loadAvatar();
            } else if (action.equals("com.kk.kkyingyu.action_broadcast_update_uname")) {
                refreshUserInfo();
            }
        }
    }

    private void initAd() {
        // The banner fills adContainer, refreshes itself on the interval set below, and reports
        // its events through MineAdListener to AppUtils.
        bannerAd = new BannerAd(activity, adContainer, "yingyu2", "AD_APP_ID", "AD_APP_KEY", "AD_PLACEMENT_ID", AppUtils.getChannel(activity));
        bannerAd.setInterval(30);
        bannerAd.setAutoRefresh(true);
        bannerAd.setAdListener(new MineAdListener(this));
        bannerAd.setStatKey("ads_mine");
        bannerAd.load();
    }

    @Override
    public void onDestroyView() {
        // The banner is paused because its container is part of the view being destroyed.
        super.onDestroyView();
        if (bannerAd != null) {
            bannerAd.pause();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Pauses the banner while the fragment is hidden and resumes it when it is shown again;
        // both steps are skipped if initAd has not run.
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (bannerAd != null) {
                bannerAd.pause();
            }
        } else {
            if (bannerAd != null) {
                bannerAd.resume();
            }
        }
    }

    /**
     * Optional: onClick calls it only when an instanceof check shows that the host activity
     * implements it.
     */
    public interface DisplayModeListener {
        void onDisplayModeChanged(boolean isDayMode);
    }

}
