/*
 * Shows the account screen: a header with the user's portrait and name, plus rows that lead to
 * download, settings, other apps and logout. onCreate picks the day or night layout, routes every
 * row's clicks to onClick, fills the header through updateUserInfo and then registers a local
 * broadcast receiver, which onDestroy unregisters. Login, logout, name and portrait broadcasts
 * sent elsewhere in the app make the receiver refresh the header, so it stays current while other
 * screens change the account. Logging out here clears the stored account and broadcasts the
 * logout, which also reaches this screen's own receiver.
 */
package com.kk.yingyu100.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.yingyu100.R;
import com.kk.yingyu100.statistics.StatisticsAgent;
import com.kk.yingyu100.utils.AccountUtils;
import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.LogUtils;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.utils.net.ImageLoader;
import com.kk.yingyu100.utils.net.login.UserManager;

import java.io.File;

public class MineActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private Button backButton;
    private View mineView;
    private View downloadView;
    private View settingView;
    private View recommendView;
    private View synView;
    private View logoutView;
    private TextView userNameView;
    private ImageView portraitView;

    /**
     * Created once by registerReceivers and kept so that onDestroy can unregister the same
     * instance.
     */
    private MineUserReceiver userReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is chosen once at creation, so a mode change made while this screen is open
        // shows only after the screen is recreated.
        if(UiUtil.isDayMode(MineActivity.this)){
            setContentView(R.layout.activity_mine);
        }else{
            setContentView(R.layout.activity_mine_night);
        }
        backButton = (Button)findViewById(R.id.mine_button_back);
        titleView = (TextView)findViewById(R.id.mine_title);
        portraitView = (ImageView)findViewById(R.id.mine_user_head_portarit);
        userNameView = (TextView)findViewById(R.id.mine_user_name);
        mineView = findViewById(R.id.mine_mine);
        downloadView = findViewById(R.id.mine_function_download);
        settingView = findViewById(R.id.home_mine_setting);
        recommendView = findViewById(R.id.mine_app_recommend);
        synView = findViewById(R.id.mine_syn);
        logoutView = findViewById(R.id.mine_login_out);
        backButton.setOnClickListener(this);
        mineView.setOnClickListener(this);
        downloadView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        recommendView.setOnClickListener(this);
        synView.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        // The header is filled before the receiver is registered, so it starts from the current
        // account state rather than waiting for a broadcast.
        updateUserInfo();
        registerReceivers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsAgent.onEvent(MineActivity.this, "mine_resume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
    }

    /**
     * When logged in, shows the logout row, the portrait and a display name; when logged out,
     * hides logout and shows the default name string.
     */
    private void updateUserInfo(){
        if(AccountUtils.isLoggedIn()){
            logoutView.setVisibility(View.VISIBLE);
            loadPortrait();
            String name = AppConfig.getUserInfo().getNickname();
            String mobile = AppConfig.getUserInfo().getMobile();
            // With no nickname, the mobile number from index 6 on is used, so "13800001234" gives
            // "01234". Numbers of 6 characters or fewer are not used.
            if(TextUtils.isEmpty(name) && !TextUtils.isEmpty(mobile) && mobile.length()>6){
                name = AppConfig.getUserInfo().getMobile().substring(6);
            }
            if(!TextUtils.isEmpty(name)){
                userNameView.setText(name);
            }else{
                // TODO SOMETHING ERROR
                LogUtils.logStack();
            }
        }else{
            logoutView.setVisibility(View.GONE);
            userNameView.setText(R.string.mine_user_name_default);
        }
    }

    /**
     * Without stored user info the loader gets an empty address, and R.drawable.portrait is what
     * the view shows.
     */
    private void loadPortrait(){
        ImageLoader imageLoader = ImageLoader.getInstance(getApplicationContext());
        if(AppConfig.getUserInfo() == null){
            imageLoader.DisplayImage("", portraitView, R.drawable.portrait);
        }else{
            imageLoader.DisplayImage(AppConfig.getUserInfo().getPortrait() + "1", portraitView, R.drawable.portrait);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.equals(backButton)){
            finish();
        }else if(v.equals(mineView)){
            // Both checks must pass to open the profile screen; otherwise the login screen opens
            // with its own slide animation.
            if(AccountUtils.isLoggedIn() && AppConfig.getUserInfo() != null){
                startActivity(new Intent(MineActivity.this, UserInfoActivity.class));
            }else{
                startActivity(new Intent(MineActivity.this, ThirdPartLoginActivity.class));
                overridePendingTransition(R.anim.third_part_login_activity_in, R.anim.main_activity_out);
            }
            StatisticsAgent.onEvent(MineActivity.this, "mine_login_click");
        }else if(v.equals(downloadView)){
            startActivity(new Intent(MineActivity.this, DownloadActivity.class));
            StatisticsAgent.onEvent(MineActivity.this, "mine_download_click");
        }else if(v.equals(settingView)){
            startActivity(new Intent(MineActivity.this, SettingActivity.class));
            StatisticsAgent.onEvent(MineActivity.this, "mine_setting_click");
        }else if(v.equals(recommendView)){
            startActivity(new Intent(MineActivity.this, TradeActivity.class));
            StatisticsAgent.onEvent(MineActivity.this, "mine_other_app_click");
        }else if(v.equals(synView)){

        }else if(v.equals(logoutView)){
            // logout2 already broadcasts the logout to the receiver; the direct updateUserInfo
            // call also redraws the header at once.
            logout2();
            updateUserInfo();
        }
    }

    /**
     * Clears the local account in a fixed order. First the file under the image folder named from
     * the encoded user id is removed; this must come first because the user id is read from user
     * info that is set to null two steps later. Then the login manager logs out, the stored info
     * is dropped, and "broadcast_logout" reaches every registered receiver, including this
     * screen's and the sliding menu's.
     */
    private void logout2() {
        if (null != AppConfig.getUserInfo()) {
            String userId = AccountUtils.encodeUserId(AppConfig.getUserInfo().getUserId());
            String path = AppConfig.getBaseDir() + "image/" + AccountUtils.toFileName(userId.getBytes());
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
        UserManager.getInstance(MineActivity.this).logout();
        AppConfig.setUserInfo(null);
        Intent intent = new Intent("broadcast_logout");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void registerReceivers(){
        // The null check keeps a second call from registering a second receiver.
        if(userReceiver == null){
            IntentFilter filter = new IntentFilter();
            filter.addAction("param_login_success_getuserinfo");
            filter.addAction("com.kk.kkyingyu.action_broadcast_update_portarit");
            filter.addAction("com.kk.kkyingyu.action_broadcast_update_uname");
            filter.addAction("broadcast_logout");
            userReceiver = new MineUserReceiver();
            LocalBroadcastManager.getInstance(MineActivity.this).registerReceiver(userReceiver, filter);
        }
    }

    private void unregisterReceivers(){
        if(userReceiver != null){
            LocalBroadcastManager.getInstance(MineActivity.this).unregisterReceiver(userReceiver);
        }
    }

    private class MineUserReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Login, logout and name changes redraw the whole header, while a portrait change only
            // reloads the image.
            if(action.equals("param_login_success_getuserinfo")){
                updateUserInfo();
            }else if(action.equals("broadcast_logout")){
                updateUserInfo();
            }else if(action.equals("com.kk.kkyingyu.action_broadcast_update_portarit")){
                loadPortrait();
            }else if(action.equals("com.kk.kkyingyu.action_broadcast_update_uname")){
                updateUserInfo();
            }
        }
    }
}
