/*
 * Drives the account screens as Robolectric activities against the StubServer rule: registration
 * and password reset through an SMS code, phone login and its error toasts, third-party logins,
 * profile editing with a portrait upload, logout, sharing, settings and the app list's APK
 * download. The @Before hook clears both the UserManager login and the user info in AppConfig, so
 * every test starts logged out. Small helpers start an activity with setup(), type into a
 * TextView, click a view and follow the next started intent by building that activity. Results
 * that arrive later are waited for with TestSupport.await on a condition, and server state such as
 * the codes it sent is read through stub.server().
 */
package com.kk.yingyu100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.yingyu100.activity.KKDictLoginActivity;
import com.kk.yingyu100.activity.MainActivity;
import com.kk.yingyu100.activity.RegisterActivity;
import com.kk.yingyu100.activity.ResetPasswordActivity;
import com.kk.yingyu100.activity.ScreenShotImageActivity;
import com.kk.yingyu100.activity.SettingActivity;
import com.kk.yingyu100.activity.SystemSettingActivity;
import com.kk.yingyu100.activity.TradeActivity;
import com.kk.yingyu100.activity.ThirdPartLoginActivity;
import com.kk.yingyu100.activity.UserInfoActivity;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.service.ApkDownloader;
import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.HttpUploader2;
import com.kk.yingyu100.utils.ValueHolder;
import com.kk.yingyu100.utils.net.login.UserManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/** Accounts from their screens against the stand-in server: register, log in, reset, third-party login, profile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
    /**
     * JUnit applies this rule around each test method; the tests also read server state through
     * it, such as the SMS code sent to a number or a file from its state.
     */
    @Rule
    public StubServer stub = new StubServer();
    private Application app;

    @Before
    public void startServer() throws Exception {
        // The storage state is set to mounted, so storage checks such as AppUtils.isStorageReady,
        // which compares Environment.getExternalStorageState with MEDIA_MOUNTED, see the storage
        // as ready.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        // Starting logged out keeps a user left over from another test from meeting an await
        // condition early.
        logOut();
    }

    /**
     * The login is held in two places and the tests check both: UserManager for isLogined and
     * AppConfig for the user info the await conditions poll, so both are cleared.
     */
    private void logOut() {
        UserManager.getInstance(app).logout();
        AppConfig.setUserInfo(null);
    }

    /** Runs the main looper until done (asked once a round) holds; fails after 10 s. */

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views exist and their listeners are set before a helper clicks them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity the app starts next, started from its intent (waits for it). */
    private Activity next(String name) throws Exception {
        // A one-element array lets the lambda store the intent it polled, since a lambda may
        // capture only effectively final locals.
        Intent[] started = new Intent[1];
        TestSupport.await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        // The greedy regex removes everything up to the last dot, so a component name ending in
        // .activity.MainActivity compares as MainActivity.
        assertEquals(name, started[0].getComponent().getShortClassName().replaceFirst(".*\\.", ""));
        // The activity is built from the started intent itself, so the extras the caller put in
        // reach the new screen.
        return start(Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class), started[0]);
    }

    /**
     * Sets the text directly; the id must name a TextView or a subclass such as EditText, or the
     * cast fails.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // performClick runs the view's click listener at once, on the test thread.
        a.findViewById(id).performClick();
    }

    private static void awaitToast(String text) throws InterruptedException {
        // Only the latest toast is compared, so a test that waits for the same text twice must
        // reset ShadowToast in between.
        TestSupport.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** From the phone screen (register or reset) through the SMS code to the new password. */
    private void codeAndPassword(Activity phoneScreen, String phone, String password) throws Exception {
        type(phoneScreen, R.id.et_phone_number, phone);
        click(phoneScreen, R.id.btn_next);
        Activity validation = next("ValidationPhoneActivity");
        // The code the server sent to this number is read from its state, not from the screen.
        String first = stub.server().sentCode(phone);
        // A code sure to differ from the sent one: 11111 when the server sent 00000, otherwise
        // 00000, so the wrong-code toast always follows.
        type(validation, R.id.et_code, first.equals("00000") ? "11111" : "00000");
        click(validation, R.id.btn_next);
        awaitToast("验证码错误");
        // after the 60 s countdown the code can be sent again
        View resend = validation.findViewById(R.id.btn_resend);
        // While the countdown runs, the resend button is hidden.
        assertEquals(View.GONE, resend.getVisibility());
        // 61 s is one second past the countdown, so its last tick has run when the button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        resend.performClick();
        // The button hiding again marks that the resend went out and a new countdown began; only
        // then is the code read again, so the newest code is typed.
        TestSupport.await(() -> resend.getVisibility() == View.GONE);
        String code = stub.server().sentCode(phone);
        type(validation, R.id.et_code, code);
        click(validation, R.id.btn_next);
        Activity setPassword = next("SetPasswordActivity");
        type(setPassword, R.id.et_password, password);
        type(setPassword, R.id.et_second_password, password);
        click(setPassword, R.id.btn_next);
        // The flow is done once AppConfig holds a user whose mobile number is this phone.
        TestSupport.await(() -> AppConfig.getUserInfo() != null && phone.equals(AppConfig.getUserInfo().getMobile()));
    }

    private void login(String phone, String password) {
        KKDictLoginActivity login = start(KKDictLoginActivity.class, null);
        type(login, R.id.et_phone_number, phone);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
    }

    @Test
    public void registerLogInAndResetPassword() throws Exception {
        String phone = "13900001111";
        // Registering a new number also logs the user in, and the app goes on to the main screen.
        codeAndPassword(start(RegisterActivity.class, null), phone, "secret1");
        assertTrue(UserManager.getInstance(app).isLogined());
        assertEquals("MainActivity", next("MainActivity").getClass().getSimpleName());

        // a registered number shows its dialog
        RegisterActivity again = start(RegisterActivity.class, null);
        type(again, R.id.et_phone_number, phone);
        click(again, R.id.btn_next);
        // The same number on the register screen again must bring up a showing dialog instead of
        // the code screen.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Dismissing it keeps this dialog from being taken for one that a later step waits on.
        ShadowDialog.getLatestDialog().dismiss();

        logOut();
        // A wrong password for a known number and a right password for an unknown number each give
        // their own toast.
        login(phone, "wrong1");
        awaitToast("密码错误");
        login("13900002222", "secret1");
        awaitToast("该手机号尚未注册");

        // The reset flow runs the same phone and code steps; the login below must then accept only
        // the new password.
        codeAndPassword(start(ResetPasswordActivity.class, null), phone, "secret2");
        logOut();
        login(phone, "secret2");
        TestSupport.await(() -> AppConfig.getUserInfo() != null && phone.equals(AppConfig.getUserInfo().getMobile()));
        // A phone login stores the login type kk; the third-party logins below store sina, qq or
        // weixin.
        assertEquals("kk", SettingDao.getLoginType(app));
    }

    @Test
    public void thirdPartyLoginProfileAndLogout() throws Exception {
        ThirdPartLoginActivity thirdParty = start(ThirdPartLoginActivity.class, null);
        // The Weibo button logs in without a further screen, and the login screen then finishes
        // itself.
        click(thirdParty, R.id.btn_weibo_login);
        TestSupport.await(() -> AppConfig.getUserInfo() != null);
        assertEquals("sina", SettingDao.getLoginType(app));
        assertTrue(thirdParty.isFinishing());

        // with no nickname, city or birthday the fields show hints, and no text that a save would send
        AppConfig.getUserInfo().setNickname("");
        UserInfoActivity profile = start(UserInfoActivity.class, null);
        // Joining the three texts checks that all are empty in one assertion; a hint is not part
        // of getText(), so a shown hint still counts as empty.
        assertEquals("", text(profile, R.id.user_info_user_name) + text(profile, R.id.user_info_city_text)
                + text(profile, R.id.user_info_birth_text));
        type(profile, R.id.user_info_user_name, "小明");
        click(profile, R.id.user_info_city); // the pickers open on the middle province and the year 2008
        // OK on the picker dialog accepts the selection it opened with.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        // The city text joins province and city with a hyphen.
        assertEquals("河南-郑州", text(profile, R.id.user_info_city_text));
        click(profile, R.id.user_info_birth);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        assertTrue(text(profile, R.id.user_info_birth_text).startsWith("2008-"));
        // The save must finish the screen and leave the new nickname and city in AppConfig.
        click(profile, R.id.user_info_save);
        TestSupport.await(profile::isFinishing);
        assertEquals("小明", AppConfig.getUserInfo().getNickname());
        assertEquals("河南-郑州", AppConfig.getUserInfo().getCity());
        ValueHolder<String> reply = new ValueHolder<String>(null);
        // A direct request with the session token checks that the server stored the nickname too,
        // not only the local copy.
        assertEquals(200, HttpUploader2.request("https://api.example/api/profile/userInfo.do?kkyingyu_session_id="
                + AppConfig.getUserInfo().getTokenId(), reply));
        assertTrue(reply.value, reply.value.contains("小明"));

        // a picture from the album, cropped and uploaded as the portrait
        File photo = stub.state.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 60 by 40 red PNG is written so that the crop screen has a real image to load.
            Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.RED);
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        profile = start(UserInfoActivity.class, null);
        // The crop screen is started directly with the path in the imaged_path extra.
        ScreenShotImageActivity crop = start(ScreenShotImageActivity.class, new Intent().putExtra("imaged_path", photo.getPath()));
        click(crop, R.id.screenshot_img_save);
        // The two screens are built separately, so the crop's result intent is passed to the
        // profile's onActivityResult by hand, with request code 2.
        profile.onActivityResult(2, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        View uploading = profile.findViewById(R.id.requesting_image);
        // The uploading indicator going GONE marks the end of the upload.
        TestSupport.await(() -> uploading.getVisibility() == View.GONE);
        View portrait = profile.findViewById(R.id.user_info_head_portarit);
        // The portrait is drawn into a bitmap of its own size; with native graphics the pixels are
        // really rendered, so the centre pixel must have alpha 255.
        Bitmap shown = Bitmap.createBitmap(portrait.getWidth(), portrait.getHeight(), Bitmap.Config.ARGB_8888);
        portrait.draw(new Canvas(shown)); // the circle shows the picture, opaque
        assertEquals(255, Color.alpha(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)));
        // After the upload, the stored portrait address lies under /portrait/.
        assertTrue(AppConfig.getUserInfo().getPortrait().contains("/portrait/"));

        click(profile, R.id.mine_login_out_text);
        // Confirming the logout dialog must clear both the AppConfig user and the UserManager
        // login.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        assertNull(AppConfig.getUserInfo());
        assertTrue(!UserManager.getInstance(app).isLogined());

        // The QQ login must leave a user with a token and the login type qq.
        click(start(ThirdPartLoginActivity.class, null), R.id.btn_qq_login);
        TestSupport.await(() -> AppConfig.getUserInfo() != null);
        assertNotNull(AppConfig.getUserInfo().getTokenId());
        assertEquals("qq", SettingDao.getLoginType(app));

        // WeChat answers a code; WXEntryActivity trades it for a token at the sign-in stand-in
        logOut();
        // Building WXEntryActivity through next() is what completes this login; it must set the
        // nickname and the login type weixin.
        click(start(ThirdPartLoginActivity.class, null), R.id.btn_weixin_login);
        next("WXEntryActivity");
        TestSupport.await(() -> AppConfig.getUserInfo() != null);
        assertEquals("weixin用户", AppConfig.getUserInfo().getNickname());
        assertEquals("weixin", SettingDao.getLoginType(app));
    }

    @Test
    public void shareFromTheMineTab() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.main_mine_button);
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.mine_share);
        // Sharing to QQ reports success with a toast and no further screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.relative_qq).performClick();
        awaitToast("分享成功");
        // Resetting the toasts keeps the QQ success toast from meeting the next wait.
        ShadowToast.reset();
        click(main, R.id.mine_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.relative_weixin).performClick();
        // Sharing to WeChat goes through WXEntryActivity, which must be built before the success
        // toast appears.
        next("WXEntryActivity");
        awaitToast("分享成功");

        // the tab follows the login broadcast
        click(start(ThirdPartLoginActivity.class, null), R.id.btn_qq_login);
        TestSupport.await(() -> AppConfig.getUserInfo() != null);
        assertEquals(AppConfig.getUserInfo().getNickname(), text(main, R.id.mine_user_name));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsAboutAndCompanionApps() throws Exception {
        SettingActivity settings = start(SettingActivity.class, null);
        // Comparing with the value read before the click makes the check hold whichever default
        // the setting has.
        boolean voice = SettingDao.isMobileVoice(app);
        click(settings, R.id.setting_mobile_voice_togglebutton_id);
        assertEquals(!voice, SettingDao.isMobileVoice(app));
        click(settings, R.id.setting_clean_cache_button_id);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        awaitToast("缓存已清除");
        // After the cache is cleared, its label shows 0MB in use.
        assertEquals("已使用 0MB", text(settings, R.id.tv_used_cache));

        click(settings, R.id.setting_push_message_button_id);
        Activity push = next("SettingPushActivity");
        // As with the voice setting, the push setting is compared with its value before the click.
        boolean subscribed = SettingDao.isPush(app);
        click(push, R.id.setting_subscribe_togglebutton_id);
        assertEquals(!subscribed, SettingDao.isPush(app));

        click(settings, R.id.setting_about_button_id);
        Activity about = next("AboutActivity");
        assertEquals("v" + AppConfig.versionName, text(about, R.id.version_tv_id));
        click(about, R.id.text_user_protocol);
        next("UserProtocolActivity");
        // SystemSettingActivity finishes itself as soon as it is set up.
        assertTrue(start(SystemSettingActivity.class, null).isFinishing());

        TradeActivity trade = start(TradeActivity.class, null);
        ListView apps = (ListView) trade.findViewById(R.id.list_app);
        // The app list is filled from the server with two entries.
        TestSupport.await(() -> apps.getAdapter() != null && apps.getAdapter().getCount() == 2);
        ApkDownloader.register(app); // as WorkService does
        apps.performItemClick(null, 0, 0);
        // A confirm dialog may appear before the download starts, so it is clicked only when it is
        // showing.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick(); // on mobile data
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The first request the DownloadManager shadow received is the APK download.
        DownloadManager.Request apk = shadowOf(app.getSystemService(DownloadManager.class)).getRequest(0);
        assertTrue(shadowOf(apk).getUri().toString().contains("resource=kkpoem")); // the APK is fetched
        HttpURLConnection get = (HttpURLConnection) new URL(shadowOf(apk).getUri().toString()).openConnection();
        assertEquals(200, get.getResponseCode()); // the server holds the file
        // A zip file starts with the bytes P and K, so a first byte of P shows the server sent the
        // archive.
        assertEquals('P', get.getInputStream().read()); // a zip ("PK"): the APK
        // Unregistering at the end stops the downloader outliving this test.
        ApkDownloader.unregister(app);
    }
}
