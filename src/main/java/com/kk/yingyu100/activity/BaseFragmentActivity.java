/*
 * Common behaviour for the app's activities: push start-up, brightness, analytics, MIUI status-bar
 * styling and toast helpers. A subclass records its status-bar choice with setDarkStatusBar, and
 * onResume applies it on MIUI by reflection on the window, then marks the content view to fit
 * system windows. enableDarkStatusBar and disableDarkStatusBar apply a style at once. Outside MIUI
 * the status-bar code does nothing.
 */
package com.kk.yingyu100.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.kk.yingyu100.R;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.BrightnessUtil;
import com.kk.yingyu100.utils.NetworkUtil;
import com.kk.yingyu100.utils.UiUtil;
import com.umeng.message.PushAgent;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class BaseFragmentActivity extends BaseVolumnDialogActivity {

    /**
     * Read only in onResume; the default false means a transparent bar with dark text.
     */
    private boolean darkStatusBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        // Runs before a subclass's setContentView, as in AboutActivity, so its layout is inflated
        // with this theme.
        if (AppUtils.isMiui()) {
            setTheme(R.style.Theme_darkStatus);
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        BrightnessUtil.applyAppBrightness(this);
        super.onResume();
        Analytics.onResume(this);
        Analytics.onEvent(BaseFragmentActivity.this, "true_activity_resume");

        if (AppUtils.isMiui()) {
            applyDarkStatusBar(darkStatusBar);
            try {
                // Walks a fixed path, the decor view's first child, its second child, then that
                // one's first child, and treats the result as the content view so it is padded
                // below the transparent status bar. Any other view shape throws a cast, null or
                // index error, which lands in the catch.
                ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
                ViewGroup linearLayout = (ViewGroup) decorView.getChildAt(0);
                ViewGroup contentGroup = (ViewGroup) linearLayout.getChildAt(1);
                View contentView = contentGroup.getChildAt(0);
                if (contentView != null) {
                    contentView.setFitsSystemWindows(true);
                }
            } catch (Exception e) {
                // Element 0 of a fresh Throwable's trace is this method's own frame, so the report
                // names this file and line.
                StackTraceElement maxStack = new Throwable().getStackTrace()[0];
                Analytics.reportError(maxStack.getFileName() + ":" + maxStack.getLineNumber(), e.toString(),
                        "error_report_other", "error_other_view");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    /**
     * Only stores the choice; on MIUI it takes effect at the next onResume.
     */
    protected void setDarkStatusBar(boolean darkStatusBar) {
        this.darkStatusBar = darkStatusBar;
    }

    /**
     * 切换状态栏为深色（白色字体）
     */
    protected void enableDarkStatusBar() {
        applyDarkStatusBar(true);
    }

    /**
     * 切换状态栏为白色（黑色字体）
     */
    protected void disableDarkStatusBar() {
        applyDarkStatusBar(false);
    }

    /**
     * setExtraFlags takes a value and a mask: true sets the transparent bit and then clears the
     * dark-mode bit, giving light text; false sets both bits, giving dark text. Any reflection
     * failure is printed and the bar stays as it was.
     */
    private void applyDarkStatusBar(boolean darkStatusBar) {
        if (AppUtils.isMiui()) {
            Window window = getWindow();
            Class clazz = window.getClass();
            try {
                //1.透明状态栏
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT");
                int transparentFlag = field.getInt(layoutParams);
                int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (darkStatusBar) {//状态栏 深色
                    extraFlagField.invoke(window, transparentFlag, transparentFlag); //透明状态栏
                    extraFlagField.invoke(window, 0, darkModeFlag); //清除黑色字体
                } else {//状态栏 白色
                    //状态栏黑色字体
                    extraFlagField.invoke(window, transparentFlag | darkModeFlag, transparentFlag | darkModeFlag); //黑色字体 和 透明状态栏
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    protected void showToast(int messageId) {
        UiUtil.showShortToastRes(this, messageId);
    }

    protected void showMessage(String message) {
        UiUtil.showShortToast(this, message);
    }

    /**
     * Returns the connection state and shows a toast when offline, so callers can simply stop on
     * false.
     */
    protected boolean checkNetwork(){
        boolean isNetOk = NetworkUtil.isNetworkConnected(BaseFragmentActivity.this);
        if(!isNetOk){
            Toast.makeText(BaseFragmentActivity.this, R.string.trade_without_network, Toast.LENGTH_SHORT).show();
        }
        return isNetOk;
    }

}
