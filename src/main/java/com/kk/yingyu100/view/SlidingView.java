/*
 * Side menu panel with the user's header, a day/night switch and rows that open the app's main
 * screens. The constructor inflates the layout for the current mode, binds clicks, fills the
 * header through refreshUserInfo and registers a local broadcast receiver that refreshes the
 * header on login, logout, name and portrait broadcasts; the owner must call release to unregister
 * it. The mode toggle saves the chosen mode and tells an OnDisplayModeChangeListener, leaving the
 * layout switch to the owner. The Yuwen row launches that app when it is installed and otherwise
 * starts a download guarded by the downloading flag.
 */
package com.kk.yingyu100.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.kk.yingyu100.R;
import com.kk.yingyu100.activity.BookCatalogActivity;
import com.kk.yingyu100.activity.BookWordActivity;
import com.kk.yingyu100.activity.GrammarActivity;
import com.kk.yingyu100.activity.MineActivity;
import com.kk.yingyu100.activity.SettingActivity;
import com.kk.yingyu100.activity.ThirdPartLoginActivity;
import com.kk.yingyu100.activity.TradeActivity;
import com.kk.yingyu100.activity.UserInfoActivity;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.statistics.StatisticsAgent;
import com.kk.yingyu100.utils.AccountUtils;
import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.NetworkUtil;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.utils.net.ImageLoader;
import com.kk.yingyu100.utils.net.login.ThirdPartyLoginRet;

public class SlidingView extends LinearLayout implements View.OnClickListener {

    public void setModeListener(OnDisplayModeChangeListener modeListener) {
        this.modeListener = modeListener;
    }

    private OnDisplayModeChangeListener modeListener;

    private LinearLayout mineLayout;
    private LinearLayout detailLayout;
    private LinearLayout wordLayout;
    private LinearLayout settingLayout;
    private LinearLayout moreAppLayout;
    private LinearLayout synLayout;
    private LayoutInflater inflater;
    private TextView syncTimeView;
    private TextView nameView;
    /**
     * Must be an Activity for the login branch of onClick, which casts it in order to call
     * overridePendingTransition.
     */
    Context context;
    private CircleImageView portraitView;
    private RelativeLayout headerLayout;
    private View editButton;
    private TextView modeText;
    private ToggleButton modeToggle;
    private SlidingUserReceiver userReceiver;

    private LinearLayout grammarLayout;
    private LinearLayout yuwenLayout;

    public SlidingView(Context context) {
        this(context, null);
    }

    /**
     * init reads inflater, so inflater has to be assigned before init runs.
     */
    public SlidingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        init(context);
        registerReceivers();
    }

    /**
     * All views are removed first so that a repeated inflate replaces the old layout instead of
     * stacking a second copy.
     */
    private void init(Context context) {
        this.removeAllViews();
        if(UiUtil.isDayMode(context)){
            inflater.inflate(R.layout.view_sliding, this, true);
        }else{
            inflater.inflate(R.layout.view_sliding_night, this, true);
        }
        headerLayout = (RelativeLayout) findViewById(R.id.linear_head_portrait);
        portraitView = (CircleImageView) findViewById(R.id.sliding_user_header_portrait);
        nameView = (TextView) findViewById(R.id.sliding_user_name);
        mineLayout = (LinearLayout) findViewById(R.id.linear_mine);
        detailLayout = (LinearLayout) findViewById(R.id.linear_current_unit_detail);
        wordLayout = (LinearLayout) findViewById(R.id.linear_current_unit_word);
        grammarLayout = (LinearLayout) findViewById(R.id.linear_grammar);
        settingLayout = (LinearLayout) findViewById(R.id.linear_setting);
        moreAppLayout = (LinearLayout) findViewById(R.id.sliding_more_app);
        yuwenLayout = (LinearLayout) findViewById(R.id.sliding_yuwen_app);
        synLayout = (LinearLayout) findViewById(R.id.linear_synchronization);
        syncTimeView = (TextView) findViewById(R.id.sliding_syn_last_time);
        editButton = findViewById(R.id.sliding_edit_btn);
        modeText = (TextView)findViewById(R.id.sliding_display_mode_text);
        modeToggle = (ToggleButton) findViewById(R.id.sliding_display_mode_togglebutton_id);
        headerLayout.setOnClickListener(this);
        portraitView.setOnClickListener(this);
        mineLayout.setOnClickListener(this);
        detailLayout.setOnClickListener(this);
        wordLayout.setOnClickListener(this);
        grammarLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        modeToggle.setOnClickListener(this);
        moreAppLayout.setOnClickListener(this);
        yuwenLayout.setOnClickListener(this);
        refreshUserInfo();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mineLayout)) {
            Intent intent = new Intent(context, MineActivity.class);
            context.startActivity(intent);
            StatisticsAgent.onEvent(context, "sliding_mine_click");
        }else if(v.equals(modeToggle)){
            // The toggle has already flipped by the time the click arrives, so checked means the
            // user picked night mode.
            boolean isChecked = modeToggle.isChecked();
            // 2 stores the night mode, 1 the day mode
            if(isChecked){
                SettingDao.setDisplayMode(context, 2);
            }else{
                SettingDao.setDisplayMode(context, 1);
            }
            if(modeListener != null){
                // The listener gets true when day mode was picked and false when night mode was
                // picked.
                modeListener.onDisplayModeChanged(isChecked?false:true);
            }
            StatisticsAgent.onEvent(context, "sliding_display_mode_click");
        }else if (v.equals(detailLayout)) {
            Intent intent = new Intent(context, BookCatalogActivity.class);
            context.startActivity(intent);
            StatisticsAgent.onEvent(context, "sliding_book_category_click");
        } else if (v.equals(wordLayout)) {
            Intent intent = new Intent(context, BookWordActivity.class);
            intent.putExtra("input","sliding");
            context.startActivity(intent);
            StatisticsAgent.onEvent(context, "sliding_current_unit_click");
        } else if (v.equals(headerLayout)) {
            // Opens the profile only when the user is logged in and user info is stored; otherwise
            // it opens the login screen with its slide-in animation.
            if (AccountUtils.isLoggedIn() && AppConfig.getUserInfo() != null) {
                Intent intent = new Intent(context, UserInfoActivity.class);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, ThirdPartLoginActivity.class);
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.third_part_login_activity_in, R.anim.main_activity_out);
            }
            StatisticsAgent.onEvent(context, "sliding_menu_login_click");
        } else if (v.equals(grammarLayout)) {
            Intent intent = new Intent(context, GrammarActivity.class);
            context.startActivity(intent);
            StatisticsAgent.onEvent(context, "sliding_grammar_click");
        }else if (v.equals(settingLayout)) {
            Intent intent = new Intent(context, SettingActivity.class);
            context.startActivity(intent);
            StatisticsAgent.onEvent(context, "sliding_setting_click");
        } else if(v.equals(moreAppLayout)){
            Intent intent = new Intent(context, TradeActivity.class);
            context.startActivity(intent);
            StatisticsAgent.onEvent(context, "sliding_others_app_click");
        }else if(v.equals(yuwenLayout)){
            if(AccountUtils.isYuwenAppInstalled(context)){
                AccountUtils.launchYuwenApp(context);
            }else{
                startDownload();
            }
            StatisticsAgent.onEvent(context, "sliding_yuwen100_click");
        }
    }

    /**
     * True while a download is under way. It is set before the network checks and cleared when
     * there is no network or when onDownloadFinished is called.
     */
    private boolean downloading;
    /**
     * On mobile data, a confirm dialog asks before downloading, with this view passed to its
     * confirm and cancel listeners. On any other connection the download starts at once. With no
     * connection the flag is reset and a toast is shown. A call made while the flag is set only
     * shows the "downloading" toast.
     */
    private void startDownload(){
        if(downloading){
            Toast.makeText(context,R.string.package_downloading,Toast.LENGTH_SHORT).show();
            return;
        }
        downloading = true;
        if(NetworkUtil.isMobileConnected(context)){ //使用流量升级提示
            ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.setMessage(R.string.mobiledata_download_kkdict_package);
            dialog.setLeftButtonText(R.string.no);
            dialog.setRightButtonText(R.string.yes);
            dialog.setConfirmListener(new DownloadConfirmListener(this, dialog));
            dialog.setCancelListener(new DownloadCancelListener(this, dialog));
            dialog.showDialog();

        }else if( NetworkUtil.isNetworkConnected(context)){
            AccountUtils.downloadApp(context, "http://resupgrade.example/client/dispatch.do?app=kkyuwen&resource=kkyuwenapp&channel=androidpage&versionCode=1");
        }else{
            downloading = false;
            Toast.makeText(context,R.string.trade_without_network,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from outside this class to reopen the download path once a download is done; it also
     * redraws the header.
     */
    public void onDownloadFinished(){
        downloading =false;
        refreshUserInfo();
    }

    /**
     * Must be called by the owner before the view is dropped, because the view never unregisters
     * its receiver by itself.
     */
    public void release() {
        unregisterReceivers();
    }

    private class SlidingUserReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Login, logout and name changes redraw the whole header, while a portrait change
            // reloads only the image.
            if (action.equals("param_login_success_getuserinfo")) {
                refreshUserInfo();
            } else if (action.equals("broadcast_logout")) {
                refreshUserInfo();
            } else if (action.equals("com.kk.kkyingyu.action_broadcast_update_portarit")) {
                loadPortrait();
            } else if (action.equals("com.kk.kkyingyu.action_broadcast_update_uname")) {
                refreshUserInfo();
            }
        }
    }

    private void registerReceivers() {
        // Prevents the same receiver from being registered twice.
        if (userReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("param_login_success_getuserinfo");
            filter.addAction("com.kk.kkyingyu.action_broadcast_update_portarit");
            filter.addAction("com.kk.kkyingyu.action_broadcast_update_uname");
            filter.addAction("broadcast_logout");
            userReceiver = new SlidingUserReceiver();
            LocalBroadcastManager.getInstance(context).registerReceiver(
                    userReceiver, filter);
        }
    }

    private void unregisterReceivers() {
        if (userReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(
                    userReceiver);
        }
    }

    private void loadPortrait() {
        ImageLoader imageLoader = ImageLoader.getInstance(context
                .getApplicationContext());
        // With no stored user info, the empty address leaves the default portrait drawable in
        // place.
        if (AppConfig.getUserInfo() == null) {
            imageLoader.DisplayImage("", portraitView, R.drawable.portrait);
        } else {
            imageLoader.DisplayImage(AppConfig.getUserInfo().getPortrait(), portraitView,
                    R.drawable.portrait);
        }
    }

    /**
     * Syncs the toggle with the saved display mode, then reloads the portrait and the name.
     */
    private void refreshUserInfo() {
        modeToggle.setChecked(!UiUtil.isDayMode(context));
        // Checked means night mode, which shows the moon icon with text offering a switch to day;
        // otherwise the sun icon with text offering night.
        if(modeToggle.isChecked()){
            Drawable nightDraw = getResources().getDrawable(R.drawable.sliding_display_mode_moon_draw);
            // setCompoundDrawables draws using the bounds as given, so they are set to the
            // drawable's minimum size first; a fresh drawable's bounds are zero-sized.
            nightDraw.setBounds(0,0,nightDraw.getMinimumWidth(),nightDraw.getMinimumHeight());
            modeText.setCompoundDrawables(nightDraw,null,null,null);
            modeText.setText(R.string.switch_display_mode_day);

        }else{
            Drawable nightDraw = getResources().getDrawable(R.drawable.sliding_display_mode_sun_draw);
            nightDraw.setBounds(0,0,nightDraw.getMinimumWidth(),nightDraw.getMinimumHeight());
            modeText.setCompoundDrawables(nightDraw,null,null,null);
            modeText.setText(R.string.switch_display_mode_night);
        }
        loadPortrait();
        ThirdPartyLoginRet.LoginUserInfo loginUserInfo = AppConfig.getUserInfo();
        if (AccountUtils.isLoggedIn()) {
            editButton.setVisibility(View.VISIBLE);
            // When logged in, the name is the nickname, or the mobile number from index 6 on. A
            // 6-character number yields "", and missing user info yields null, so both show as
            // empty text.
            String name = loginUserInfo == null ? null : loginUserInfo.getNickname();
            if (TextUtils.isEmpty(name) && loginUserInfo != null
                    && loginUserInfo.getMobile() != null && loginUserInfo.getMobile().length() >= 6) {
                name = loginUserInfo.getMobile().substring(6);
            }
            nameView.setText(name);
        } else {
            editButton.setVisibility(View.GONE);
            // When logged out but stored user info still has a user id and a mobile number, the
            // name is still shown; otherwise the view shows the "click to log in" prompt.
            if (null != AppConfig.getUserInfo()
                    && !TextUtils.isEmpty(loginUserInfo.getUserId())
                    && !TextUtils.isEmpty(loginUserInfo.getMobile())) {
                String name = loginUserInfo.getNickname();
                if (TextUtils.isEmpty(name)) {
                    name = loginUserInfo.getMobile().substring(6);
                }
                nameView.setText(name);
            } else {
                nameView.setText(R.string.click_login);
            }
        }
    }

    /**
     * newAlternative is true when day mode was chosen, that is, when the toggle ended up
     * unchecked.
     */
    public interface OnDisplayModeChangeListener {
        public void onDisplayModeChanged(boolean newAlternative);
    }
}
