/*
 * Drives the mine tab, settings, feedback, push settings, about, user protocol and companion-app
 * screens through Robolectric clicks, and checks what each screen starts, shows or stores. Each
 * test builds activities with start, clicks views by id, and reads the next started intent through
 * opened. For component intents, opened gives the short class name; for the rest, it gives the
 * data string. setUp resets shared state before every test: storage is mounted, the user is logged
 * out and the cached user info is cleared. One test stops and restarts the StubServer rule to make
 * the server fail and then answer.
 */
package com.kk.yingyu100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.windvane.CustomHybirdActivity;
import com.kk.yingyu100.activity.AboutActivity;
import com.kk.yingyu100.activity.MainActivity;
import com.kk.yingyu100.activity.SettingActivity;
import com.kk.yingyu100.activity.SettingPushActivity;
import com.kk.yingyu100.activity.ThirdPartLoginActivity;
import com.kk.yingyu100.activity.TradeActivity;
import com.kk.yingyu100.activity.UserInfoActivity;
import com.kk.yingyu100.activity.UserProtocolActivity;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.net.login.UserManager;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

/** The mine tab, settings, push settings, about and the companion apps, from their screens. */
@RunWith(RobolectricTestRunner.class)
public class MineSettingsTest {
    /**
     * The companion-app test calls stop and then start on this rule, so the same screen sees a
     * failing server and then an answering one.
     */
    @Rule
    public StubServer stub = new StubServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Mounted is the baseline for every test; the mine tab test switches to removed only for
        // its first phase and puts it back itself.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        // Both the manager's login and the cached AppConfig user are cleared, so each test begins
        // logged out whatever the previous one did.
        UserManager.getInstance(app).logout();
        AppConfig.setUserInfo(null);
    }

    private static <T extends Activity> T start(Class<T> type) {
        // A null intent is passed; setup drives the activity through create, start and resume, so
        // its views exist and are clickable on return.
        return Robolectric.buildActivity(type, null).setup().get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Precondition: an activity must have been started since the last read, because
     * getNextStartedActivity removes one intent from the queue and returns null when it is empty.
     * URI launches have no component, so their data string is returned instead.
     */
    private String opened() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next.getComponent() == null ? next.getDataString() : next.getComponent().getShortClassName();
    }

    private static void okDialog() {
        // Assumes the newest dialog is the app's own layout with a button_ok view.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
    }

    private void offline() {
        // A null active network makes the app's connectivity checks report no network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void mineTabShowsTheUserOpensItsPagesAndFollowsLogout() throws Exception {
        // without external storage the tab shows the default portrait, again after a logout
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        MainActivity noStorage = start(MainActivity.class);
        click(noStorage, R.id.main_mine_button);
        // Idling runs the work the tab switch posted to the main looper, so the mine page is built
        // before the logout broadcast arrives.
        shadowOf(Looper.getMainLooper()).idle();
        // The logout arrives as a local broadcast; the following idle delivers it while storage is
        // still removed.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("broadcast_logout"));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        click(start(ThirdPartLoginActivity.class), R.id.btn_qq_login);
        // The QQ login finishes asynchronously, so the test polls until the user info is set
        // before opening a fresh main screen.
        TestSupport.await(() -> AppConfig.getUserInfo() != null);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.main_mine_button);
        shadowOf(Looper.getMainLooper()).idle();
        // Drops intents queued by the login and tab setup, so each opened() below sees exactly the
        // page its click started.
        shadowOf(app).clearNextStartedActivities();
        assertEquals(AppConfig.getUserInfo().getNickname(), text(main, R.id.mine_user_name));
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.bannerContainer)).getChildCount()); // the ad shows nothing
        click(main, R.id.mine_function_download);
        assertEquals(".activity.DownloadActivity", opened());
        click(main, R.id.home_mine_setting);
        assertEquals(".activity.SettingActivity", opened());
        click(main, R.id.mine_app_recommend);
        assertEquals(".activity.TradeActivity", opened());
        click(main, R.id.mine_mine);
        assertEquals(".activity.UserInfoActivity", opened());

        // Logs out from the user page; after the confirm dialog's ok and an idle, the still-open
        // main screen shows the logged-out label again.
        click(start(UserInfoActivity.class), R.id.mine_login_out_text);
        okDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("点击登录", text(main, R.id.mine_user_name));
        click(main, R.id.mine_mine);
        assertEquals(".activity.ThirdPartLoginActivity", opened());
    }

    @Test
    public void settingsShowTheBookAndOpenTheirPages() throws Exception {
        TestSupport.installCatalog();
        // Book id 2 is chosen from the installed catalog; its summary is loaded asynchronously,
        // hence the await on the text.
        SettingDao.setBookId(app, 2);
        SettingActivity settings = start(SettingActivity.class);
        TestSupport.await(() -> "七年级下册".equals(text(settings, R.id.dict_book_summary)));
        click(settings, R.id.setting_book_button_id);
        Intent choose = shadowOf(app).getNextStartedActivity();
        // The book chooser is started with a from extra of 5; 0 is only the default used when the
        // extra is absent.
        assertEquals(5, choose.getIntExtra("from", 0));

        click(settings, R.id.setting_qq_button_id);
        assertEquals(".activity.SettingQQgroupActivity", opened());
        click(start(com.kk.yingyu100.activity.SettingQQgroupActivity.class), R.id.qq_group_parent);
        // The QQ group page launches a URI rather than a component, so opened() returns its data
        // string.
        assertTrue(opened().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));

        click(settings, R.id.setting_weixin_button_id);
        okDialog();
        // The ok button must dismiss the dialog, not merely handle the click.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(settings, R.id.setting_about_button_id);
        assertEquals(".activity.AboutActivity", opened());
        click(settings, R.id.setting_close_button_id);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void feedbackOpensFromSettings() throws Exception {
        start(MainActivity.class); // the main screen sets up the feedback SDK
        click(start(SettingActivity.class), R.id.setting_feedback_button_id);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomHybirdActivity.class.getName(), next.getComponent().getClassName());
        // Builds the feedback activity from the captured intent to confirm it opens with the
        // expected title.
        assertEquals("意见反馈", text(Robolectric.buildActivity(CustomHybirdActivity.class, next).setup().get(), R.id.title_text));
    }

    @Test
    public void pushSoundAndVibrateReachTheNotification() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Picks a zone offset that puts local time at noon, e.g. utcHour 20 gives GMT-8 and
        // utcHour 3 gives GMT+9; the plus sign is added only for a non-negative offset.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (12 - utcHour >= 0 ? "+" : "") + (12 - utcHour))); // noon
            SettingDao.setPush(app, true);
            SettingDao.setPushVoice(app, true);
            SettingDao.setPushVibrate(app, true);
            SettingPushActivity push = start(SettingPushActivity.class);
            // Both switches start on, so one click each turns sound and vibrate off in SettingDao.
            click(push, R.id.setting_push_voice_togglebutton_id);
            click(push, R.id.setting_push_vibrate_togglebutton_id);
            assertFalse(SettingDao.isPushVoice(app));
            assertFalse(SettingDao.isPushVibrate(app));
            UMessage msg = new UMessage(new JSONObject().put("msg_id", "s1").put("display_type", "notification")
                    .put("body", new JSONObject().put("title", "通知").put("text", "内容").put("custom", "{}")));
            PushAgent.getInstance(app).getMessageHandler().handleMessage(app, msg);
            Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                    .getAllNotifications().get(0);
            // Neither DEFAULT_SOUND nor DEFAULT_VIBRATE may be set in the notification's defaults
            // mask.
            assertEquals(0, n.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
        } finally {
            // The default zone is process-wide, so it is restored even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aboutHiddenTapsUpgradeCheckAndProtocolKeepsToItsHosts() throws Exception {
        AboutActivity about = start(AboutActivity.class);
        for (int i = 0; i < 3; i++) {
            // Three taps on the app name copy the push device token to the clipboard.
            click(about, R.id.image_app_name);
        }
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().startsWith("UMengPushDeviceToken"));
        about.findViewById(R.id.view_channel).performLongClick();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(")"));
        // The first check runs online; only the second, after offline(), must give the no-network
        // toast.
        click(about, R.id.button_check_update);
        offline();
        click(about, R.id.button_check_update);
        assertEquals("网络不可用，无法检查更新", ShadowToast.getTextOfLatestToast());

        UserProtocolActivity protocol = start(UserProtocolActivity.class);
        WebView web = protocol.findViewById(R.id.web_content);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A null result lets the WebView load the resource itself. The first two requests pass
        // this way, while the third gets a response whose data is null.
        assertNull(client.shouldInterceptRequest(web, "http://static.legal.example/a.css"));
        assertNull(client.shouldInterceptRequest(web, "https://cdn.other.com/a.js"));
        assertNull(client.shouldInterceptRequest(web, "http://ads.other.com/a.js").getData());
        // the page's confirm() as the app's dialog: one answer each, ok or back
        boolean[] confirmed = {false};
        // The page's confirm is routed to the app's dialog; ok reports true through the JsResult
        // callback.
        shadowOf(web).getWebChromeClient().onJsConfirm(web, "", "同意?", new JsResult(r -> confirmed[0] = r.getResult()));
        okDialog();
        assertTrue(confirmed[0]);
        JsResult back = new JsResult(r -> { });
        shadowOf(web).getWebChromeClient().onJsConfirm(web, "", "同意?", back);
        // Cancelling the dialog, as the back key does, must cancel the JsResult; the idle lets the
        // cancel listener run first.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(back).wasCancelled());
    }

    @Test
    public void companionAppsShowAnErrorUntilTheServerAnswers() throws Exception {
        stub.stop();
        TradeActivity trade = start(TradeActivity.class);
        View error = trade.findViewById(R.id.linear_error);
        // With the server stopped, the list load fails and the error view appears asynchronously.
        TestSupport.await(() -> error.getVisibility() == View.VISIBLE);
        stub.start();
        click(trade, R.id.button_retry);
        View list = trade.findViewById(R.id.linear_container);
        TestSupport.await(() -> list.getVisibility() == View.VISIBLE);
        // After a successful retry, the error view is hidden again, not merely covered by the
        // list.
        assertEquals(View.GONE, error.getVisibility());
        offline();
        ((android.widget.ListView) trade.findViewById(R.id.list_app)).performItemClick(null, 1, 1);
        assertEquals("网络不可用，无法下载", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
