/*
 * Hosts the study and mine tabs as fragments in one container, plus a camera button that opens the
 * camera screen after a one-time hint overlay. Switching tabs hides every known fragment and
 * shows, or adds on first use, the chosen one in a single transaction, with fragments found by tag
 * so a recreated activity reuses them. At start an online config switch and a stored preference
 * decide whether a non-cancellable end prompt dialog appears; while it shows, the back key is
 * swallowed. An application-wide lifecycle callback is registered in onCreate and unregistered in
 * onDestroy, updating static pause and resume flags. A display mode change restarts the screen
 * through an animation activity.
 */
package com.kk.yingyu100.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.yingyu100.R;
import com.kk.yingyu100.fragment.MineFragment;
import com.kk.yingyu100.fragment.StudyMainFragment;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppInitializer;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.view.SpotlightView;
import com.umeng.onlineconfig.OnlineConfigAgent;

public class MainActivity extends BaseFragmentActivity implements OnClickListener, MineFragment.DisplayModeListener {
    /**
     * Intent extra naming the tab to open; TAB_STUDY is used when it is absent.
     */
    public static final String KEY_PAGE = "page";
    public static final int TAB_STUDY = 1;
    public static final int TAB_MINE = 2;

    /**
     * Fragment tags used to find existing fragments after recreation.
     */
    private static final String TAG_HOME = "tag_content_home";
    private static final String TAG_MINE = "tag_content_mine";

    private FragmentManager fragmentManager;
    private ImageView studyButton, mineButton, cameraButton;
    private RelativeLayout rootLayout;

    private int currentPage;
    private SpotlightView cameraHint;
    /**
     * Time of the last back press that showed the exit hint.
     */
    private long lastBackTime;
    private MineFragment mineFragment;
    private StudyMainFragment studyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readOnlineConfig must run before showEndPromptIfNeeded because it sets showEndPrompt,
        // and currentPage must be read before initViews, which selects that tab.
        super.onCreate(savedInstanceState);
        readOnlineConfig();
        setContentView(R.layout.activity_main);
        fragmentManager = getSupportFragmentManager();
        currentPage = getIntent().getIntExtra(KEY_PAGE, TAB_STUDY);
        initViews();
        bindClicks();
        initExtras();
        registerLifecycle();
        AppInitializer.init(this);
        showEndPromptIfNeeded();
    }

    private void showEndPromptIfNeeded() {
        // The prompt shows only when the config switch is on and the preference flag is unset; the
        // button text depends on whether the package checked by isPoemAppInstalled is present.
        if (!isEndPromptShown()) {
            if (showEndPrompt) {
                EndPromptDialog dialog = new EndPromptDialog(this);
                dialog.setPositiveListener(new MainConfirmClickListener(this, dialog));
                dialog.setNegativeListener(new MainCancelClickListener(this, dialog));
                if (isPoemAppInstalled(this)) {
                    dialog.setButtonText(R.string.end_prompt_button_know);
                } else {
                    dialog.setButtonText(R.string.end_prompt_button);
                }
                dialog.show2();
                // Makes onKeyDown swallow the back key while the dialog is up.
                endPromptShowing = true;
            }
        }
    }

    private void initExtras() {
    }

    private void bindClicks() {
        studyButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        mineButton.setOnClickListener(this);
        // Long presses on the camera button go to MainLongClickListener rather than onClick.
        cameraButton.setOnLongClickListener(new MainLongClickListener(this));
    }

    private void initViews() {
        studyButton = (ImageView) findViewById(R.id.main_study_button);
        mineButton = (ImageView) findViewById(R.id.main_mine_button);
        cameraButton = (ImageView) findViewById(R.id.main_camera_button);
        rootLayout = (RelativeLayout) findViewById(R.id.root_main);
        // Tab icons and the tab divider colour follow the current day or night mode.
        if(UiUtil.isDayMode(this)){
            studyButton.setImageResource(R.drawable.selector_main_study_kewen_bg);
            mineButton.setImageResource(R.drawable.selector_main_mine_bg);
            findViewById(R.id.main_tab_line).setBackgroundResource(R.color.window_bar_bg_color);
        }else{
            studyButton.setImageResource(R.drawable.selector_main_study_kewen_bg_night);
            mineButton.setImageResource(R.drawable.selector_main_mine_bg_night);
            findViewById(R.id.main_tab_line).setBackgroundResource(R.color.window_bar_bg_night_color);
        }
        // Selecting the starting tab here needs the buttons and root layout found above.
        selectTab(currentPage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onEvent(this, "main_resume");
    }

    /**
     * Results of the share SDKs (QQ, Qzone) go to the tabs' share helpers.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards to both fragments whether or not they are visible; each field is null until its
        // fragment is first shown or found by tag.
        if (mineFragment != null) {
            mineFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (studyFragment != null) {
            studyFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the callback, an inner object holding this activity, so the Application does
        // not keep it after the activity is gone.
        if (lifecycleCallbacks != null) {
            getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A press more than 2000 ms after the last hint shows the hint and records the time; a
        // press within 2000 ms finishes. Presses at t=0 and t=1500 exit, while t=0 and t=2500 show
        // the hint twice.
        if (System.currentTimeMillis() - lastBackTime > 2000) {
            lastBackTime = System.currentTimeMillis();
            Toast.makeText(this, R.string.main_back_key_up_hint_text, Toast.LENGTH_SHORT).show();
        } else {
            try {
                // Any exception from the default back handling is swallowed.
                super.onBackPressed();
            } catch (Exception e) {
            }
        }
    }

    private void selectTab(int page) {
        // Clears tab highlights, hides both fragments, then shows one, all in a single
        // transaction; a page other than the two tabs leaves both hidden and no tab highlighted.
        resetTabs();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        hideFragments(ft);
        switch (page) {
        case TAB_STUDY:
            showStudy(ft);
            break;
        case TAB_MINE:
            showMine(ft);
            break;
        }
        // Commits even after state has been saved, at the cost of the change being lost if that
        // state is restored.
        ft.commitAllowingStateLoss();
    }

    private void showMine(FragmentTransaction ft) {
        // The root background behind the content follows the tab and the day or night mode.
        if(UiUtil.isDayMode(this)){
            rootLayout.setBackgroundResource(R.color.color_bg_gray);
            
        }else{
            rootLayout.setBackgroundResource(R.color.main_night_bg);
        }
        mineButton.setSelected(true);
        // Adds the fragment on first use; afterwards only show is needed, since hideFragments
        // refreshed the field from the manager.
        if (mineFragment == null) {
            mineFragment = new MineFragment();
            ft.add(R.id.conent_layout, mineFragment, TAG_MINE);
        } else {
            ft.show(mineFragment);
        }
    }

    private void showStudy(FragmentTransaction ft) {
        if(UiUtil.isDayMode(this)){
            rootLayout.setBackgroundResource(R.color.main_study_header_bg);
        }else{
            rootLayout.setBackgroundResource(R.color.main_study_header_night_bg);
        }
        studyButton.setSelected(true);
        if (studyFragment == null) {
            studyFragment = new StudyMainFragment();
            ft.add(R.id.conent_layout, studyFragment, TAG_HOME);
        } else {
            ft.show(studyFragment);
        }
    }

    private void hideFragments(FragmentTransaction ft) {
        // Refreshes both fields from the fragment manager by tag, so fragments restored after
        // recreation are reused rather than added a second time.
        studyFragment = (StudyMainFragment) fragmentManager.findFragmentByTag(TAG_HOME);
        mineFragment = (MineFragment) fragmentManager.findFragmentByTag(TAG_MINE);
        if (studyFragment != null) {
            ft.hide(studyFragment);
        }
        if (mineFragment != null) {
            ft.hide(mineFragment);
        }
    }

    private void resetTabs() {
        studyButton.setSelected(false);
        mineButton.setSelected(false);
        cameraButton.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(studyButton)) {
            currentPage = TAB_STUDY;
            selectTab(currentPage);
        } else if (v.equals(mineButton)) {
            currentPage = TAB_MINE;
            selectTab(currentPage);
        } else if (v.equals(cameraButton)) {
            // The first tap only shows the camera hint overlay
            if (SettingDao.isMainPrompt(this)) {
                SettingDao.setMainPrompt(this, false);
                String tips = getResources().getString(R.string.main_camera_first_prompt);
                // The hint is added over the root layout, and its clicks come back to this
                // onClick.
                cameraHint = new SpotlightView(this, v, true, tips, 40);
                cameraHint.setOnClickListener(this);
                rootLayout.addView(cameraHint);
            } else {
                // A camera tap while the hint is still up removes the hint instead of opening the
                // camera.
                if (cameraHint == null) {
                    openCamera();
                } else {
                    rootLayout.removeView(cameraHint);
                    cameraHint = null;
                }
            }
        } else if (v.equals(cameraHint)) {
            // Tapping the hint itself dismisses it.
            rootLayout.removeView(cameraHint);
            cameraHint = null;
        }
    }

    private void openCamera() {
        Intent intent = new Intent(this, CameraActivity.class);
        // The camera screen receives "input_page" under the "input" extra.
        intent.putExtra("input", "input_page");
        startActivity(intent);
        Analytics.onEvent(this, "main_camera_click");
    }

    @Override
    public void onDisplayModeChanged(boolean isDayMode) {
        // Restarts through an animation screen with no transition, so the new mode is read by
        // freshly inflated views.
        startActivity(new Intent(this, DisplayModeAnimationActivity.class));
        finish();
        overridePendingTransition(0, 0);
    }

    private EndPromptLifecycleCallbacks lifecycleCallbacks;

    private void registerLifecycle() {
        // Reuses an existing callback object if one was already created.
        if (lifecycleCallbacks == null) {
            lifecycleCallbacks = new EndPromptLifecycleCallbacks();
        }
        getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);

    }

    public static void sendDownloadBroadcast(Context context) {
        // Broadcasts a download request carrying the resource URL in the param_download_url extra;
        // static, so callers need only a Context.
        Intent intent = new Intent("com.kk.kkyingyu.action_broadcast_download_file");
        intent.putExtra("param_download_url",
                "http://resupgrade.example/client/dispatch.do?app=kkcpub&resource=kkpoem&channel=official&versionCode=1");
        context.sendBroadcast(intent);
    }

    /**
     * Wraps a titleless Dialog with a confirm and a close button; each delegates to its listener
     * when one is set and otherwise dismisses the dialog.
     */
    class EndPromptDialog implements DialogInterface.OnCancelListener, OnClickListener {

        private final Dialog dialog;
        private TextView closeButton;
        private Button confirmButton;
        private View.OnClickListener positiveListener;
        private View.OnClickListener negativeListener;

        public EndPromptDialog(Context context) {

            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_alert_end_prompt);

            confirmButton = (Button) dialog.findViewById(R.id.button);
            closeButton = (TextView) dialog.findViewById(R.id.close_button);
            // Neither outside taps nor the back key dismiss the dialog, so only its two buttons
            // close it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }

        public void setPositiveListener(OnClickListener listener) {
            positiveListener = listener;
        }

        public void setNegativeListener(OnClickListener listener) {
            negativeListener = listener;
        }

        public void setButtonText(int resName) {
            confirmButton.setText(resName);
        }

        public void show2() {
            // Button listeners are wired only here, so the buttons do nothing before show2; an
            // exception from show is swallowed.
            confirmButton.setOnClickListener(this);
            closeButton.setOnClickListener(this);
            dialog.setOnCancelListener(this);

            try {
                dialog.show();
            } catch (Exception e) {
            }

        }

        public void dismiss() {
            dialog.dismiss();
        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }

        @Override
        public void onClick(View v) {

            if (v.equals(confirmButton)) {
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                } else {
                    dismiss();
                }
            } else if (v.equals(closeButton)) {
                if (negativeListener != null) {
                    negativeListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        }

    }

    /**
     * Receives lifecycle events of every activity in the app and records whether any has resumed
     * and whether the latest event was a pause.
     */
    private class EndPromptLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // hasResumed turns true on the first resume and stays true.
            if (!hasResumed) {
                hasResumed = true;
            }
            isPaused = false;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
            isPaused = true;
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * Static, so these flags are shared by all instances and outlive this activity.
     */
    private static boolean isPaused;
    private static boolean hasResumed;
    /**
     * True only when the online config value "has_show_end" equals "on".
     */
    private boolean showEndPrompt;

    /**
     * True when the package is installed with versionCode at least 1; a missing package throws
     * from getPackageInfo, which is caught and gives false.
     */
    public static boolean isPoemAppInstalled(Context context) {
        try {
            int poemAppInstallVersion = 1;
            PackageInfo info2 = context.getPackageManager().getPackageInfo("com.kk.poem", 0);
            if (info2.versionCode >= poemAppInstallVersion) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallow the back key while the end prompt is showing
        if (endPromptShowing) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Set when the end prompt is shown; package-visible.
     */
    boolean endPromptShowing;

    final void markEndPromptShown() {
        // Writes is_prompt=true to the end_prompt preferences with apply, which saves in the
        // background; isEndPromptShown reads the same key.
        SharedPreferences sp = getSharedPreferences("end_prompt", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean("is_prompt", true);
        editor.apply();
    }

    private boolean isEndPromptShown() {
        SharedPreferences sp = getSharedPreferences("end_prompt", Context.MODE_PRIVATE);
        // Defaults to false, so the prompt remains eligible until the flag has been written.
        return sp.getBoolean("is_prompt", false);
    }
    
    private void readOnlineConfig() {
        // Any value other than exactly "on", including an absent one, leaves showEndPrompt false.
        String showEnd = OnlineConfigAgent.getInstance().getConfigParams(this, "has_show_end");
        if ("on".equals(showEnd)) {
            showEndPrompt = true;
        }
    }
}
