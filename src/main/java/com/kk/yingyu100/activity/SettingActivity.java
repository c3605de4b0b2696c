/*
 * Runs the settings screen. It picks a day or night layout, points every row at one click handler,
 * and fills in the cache size and the chosen book's summary once at creation. onResume reloads the
 * mobile-voice toggle from SettingDao each time the screen returns. onClick dispatches on the
 * tapped view: it stores toggle state, opens dialogs, starts other screens, and logs analytics
 * events. The book summary and the buttons of the cache-clear and copy dialogs are handed to
 * separate listener classes, each constructed with this activity and, for the dialogs, the dialog
 * itself.
 */
package com.kk.yingyu100.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.kk.yingyu100.R;
import com.kk.yingyu100.imagecache.VolleyManager;
import com.kk.yingyu100.data.BookDataManager;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppInitializer;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.view.AlertDialog;
import com.kk.yingyu100.view.ConfirmDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;


public class SettingActivity extends BaseActivity implements View.OnClickListener{

    private Button closeButton;
    private RelativeLayout pushMessageButton;
    private RelativeLayout cleanCacheButton;
    private RelativeLayout weixinButton;
    private RelativeLayout qqButton;
    private RelativeLayout feedbackButton;
    private RelativeLayout guliLineButton;
    private RelativeLayout aboutButton;
    private RelativeLayout bookButton;

    TextView bookSummaryText;
    private ToggleButton mobileVoiceToggle;
    private TextView usedCacheText;

    private static String reservedString = null;

    private static String reservedStringTwo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In day mode the normal layout is used; otherwise the night layout is. Both
        // must define every view id looked up below, or the casts and listener calls fail.
        if (UiUtil.isDayMode(this)) {
            setContentView(R.layout.activity_setting);
        } else {
            setContentView(R.layout.activity_setting_night);
        }

        usedCacheText = (TextView) this.findViewById(R.id.tv_used_cache);
        closeButton = (Button) this.findViewById(R.id.setting_close_button_id);
        pushMessageButton = (RelativeLayout) this.findViewById(R.id
                .setting_push_message_button_id);
        cleanCacheButton = (RelativeLayout) this.findViewById(R.id
                .setting_clean_cache_button_id);
        weixinButton = (RelativeLayout) this.findViewById(R.id
                .setting_weixin_button_id);
        qqButton = (RelativeLayout) this.findViewById(R.id.setting_qq_button_id);
        feedbackButton = (RelativeLayout) this.findViewById(R.id.setting_feedback_button_id);
        guliLineButton = (RelativeLayout) this.findViewById(R.id.setting_guli_line_id);
        aboutButton = (RelativeLayout) this.findViewById(R.id.setting_about_button_id);
        bookButton = (RelativeLayout) this.findViewById(R.id.setting_book_button_id);
        bookSummaryText = (TextView) this.findViewById(R.id.dict_book_summary);
        mobileVoiceToggle = (ToggleButton) this.findViewById(R.id
                .setting_mobile_voice_togglebutton_id);

        // All ten views share this activity as their listener, and onClick tells them apart by
        // comparing the view against these fields.
        aboutButton.setOnClickListener(this);
        mobileVoiceToggle.setOnClickListener(this);
        cleanCacheButton.setOnClickListener(this);
        guliLineButton.setOnClickListener(this);
        feedbackButton.setOnClickListener(this);
        weixinButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        pushMessageButton.setOnClickListener(this);
        bookButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Both summaries are filled only here, not in onResume. updateCacheSize is package-private
        // and final, so other classes in this package can call it again to refresh the text.
        updateCacheSize();
        loadBookSummary();
    }

    /**
     * A stored book id of 0 means no book has been chosen, so the generic summary string is shown.
     * Otherwise the chosen book's name is shown.
     */
    private void loadBookSummary() {
        final int bookId = SettingDao.getBookId(this);
        if(bookId==0){
            bookSummaryText.setText(R.string.book_group_summary);
        }else{
            // The summary text is not set here but left to SettingActivityDataListener, which is
            // given this activity. Until it acts, the view keeps whatever text the layout gave it.
            BookDataManager.getInstance().requestUnitItem(1, bookId,
                new SettingActivityDataListener(this));
        }

    }

    /**
     * Treats the dynamic cache size as bytes and converts it to whole megabytes by integer
     * division, so anything under 1 MB shows as 0. For example, 5,767,168 bytes / 1024 / 1024 =
     * 5.5, which truncates to 5 before being formatted into setting_cache_size.
     */
    final void updateCacheSize() {
        long dynamicSize = VolleyManager.getInstance(this).getDynamicCacheSize();
        long sizeMb = dynamicSize/1024L/1024L;
        String summaryText = String.format(getResources().getString(R.string.setting_cache_size), String.valueOf(sizeMb));
        usedCacheText.setText(summaryText);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate means the stored preference is shown again
        // whenever the screen comes back to the front.
        loadMobileVoiceState();
        Analytics.onEvent(this, "setting_resume");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onClick(View view) {
        // A view that matches none of the branches is ignored.
        if(view.equals(closeButton)) {
            finish();
        } else if(view.equals(mobileVoiceToggle)){
            // A ToggleButton flips its checked state before the click listener runs, so isChecked
            // already holds the new value that gets stored and logged.
            boolean isChecked = mobileVoiceToggle.isChecked();
            SettingDao.setMobileVoice(this, isChecked);
            Analytics.onEventWithParam(this, "setting_mobile_voice",
                    "setting_mobile_voice_key", String.valueOf
                    (isChecked));

        } else if(view.equals(weixinButton)){
            AlertDialog dlg = new AlertDialog(SettingActivity.this);
            dlg.setTitle(R.string.dict_weixin_gongzhonghao_2);
            dlg.setOkText(R.string.ok);
            dlg.setCancelText(R.string.cancel);
            // Only the OK button gets a listener here. The copy action lives in
            // SettingActivityCopyClickListener, which holds both this activity and the dialog.
            dlg.setOnOkClickListener(new SettingActivityCopyClickListener(this, dlg));
            dlg.show();
        } else if(view.equals(qqButton)){
            Intent intent = new Intent(SettingActivity.this, SettingQQgroupActivity.class);
            startActivity(intent);
        } else if(view.equals(feedbackButton)){
            AppInitializer.openFeedback();
            Analytics.onEvent(this, "setting_feedback_click");
        } else if(view.equals(aboutButton)){
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);

            Analytics.onEvent(this, "setting_about_click");
        } else if(view.equals(guliLineButton)){
            // When no app store can handle the market link, openAppMarket returns false and the
            // feedback screen opens instead.
            boolean result = openAppMarket(this);
            if(!result){
                AppInitializer.openFeedback();
            }
        } else if(view.equals(pushMessageButton)){
            Intent intent = new Intent(this, SettingPushActivity.class);
            startActivity(intent);

            Analytics.onEvent(this, "setting_push_message_click");
        } else if(view.equals(cleanCacheButton)){
            showClearCacheDialog();
            Analytics.onEvent(this, "setting_clean_cache_click");
        } else if(view.equals(bookButton)){
            Intent intent = new Intent(this, ChooseBookActivity.class);
            intent.putExtra("from", 5);
            startActivity(intent);

            Analytics.onEvent(this, "setting_book_click");
        }
    }

    /**
     * Creates the WeChat API object with signature checking off and shows a toast if the app is
     * missing. Otherwise it registers, opens the app and unregisters, in that order.
     */
    final void openWeixinApp() {
        String id = "YOUR_WECHAT_APP_ID";
        IWXAPI weixinApi = WXAPIFactory.createWXAPI(this.getApplicationContext(),id , false);
        if(!weixinApi.isWXAppInstalled()){
            Toast.makeText(this, R.string.pls_install_wx, Toast.LENGTH_SHORT).show();
        } else {
            weixinApi.registerApp(id);
            weixinApi.openWXApp();
            weixinApi.unregisterApp();
        }
    }
    private void showClearCacheDialog() {
        final ConfirmDialog dlg = new ConfirmDialog(this);
        dlg.setMessage(R.string.clear_cache_dialog_text);
        dlg.setOkText(R.string.yes);
        dlg.setCancelText(R.string.no);
        dlg.setCancelListener(new SettingActivityDialogCancelListener(this, dlg));
        // Cancel and OK each get their own listener class that holds this activity and the dialog,
        // so clearing the cache happens outside this method.
        dlg.setOkListener(new SettingActivityClearCacheClickListener(this, dlg));
        dlg.show();
    }

    private void loadMobileVoiceState(){
        boolean isMobileVoiceOn = SettingDao.isMobileVoice(this);
        mobileVoiceToggle.setChecked(isMobileVoiceOn);
    }

    /**
     * Returns true only when startActivity returns without throwing. FLAG_ACTIVITY_NEW_TASK lets
     * the call start an activity from any Context, not just an Activity. On failure it shows a
     * toast, reports the error and returns false.
     */
    private static boolean openAppMarket(Context context){
        boolean result = false;
        try {
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            result = true;
        } catch (Exception e){
            Toast.makeText(context, R.string.no_component_prompt, Toast.LENGTH_SHORT).show();
            // Element 0 of a freshly created Throwable's stack trace is this method's own frame,
            // so the report names this file and the line of this expression.
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            Analytics.reportError(ste.getFileName()+":"+ste.getLineNumber(), e.toString(),
                    "error_report_other", "error_other_utils");
        }
        return result;
    }
}
