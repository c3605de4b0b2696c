/*
 * Starts the app the way Robolectric builds it from the manifest, then checks the application's
 * globals, the splash's first and later start paths, the main screen's tabs, camera hint and back
 * handling, the night switch, and WorkService's daily work. Before each test device() marks
 * storage mounted, registers free space for the storage root and creates the dict folder; after
 * each test dayMode() sets the display mode back. nextStarted() polls the main looper and real
 * time until an activity start is recorded, for flows that reach the next screen through delays or
 * background threads. Only the daily work test starts an AppServer, giving it the temporary folder
 * as its state.
 */
package com.kk.yingyu100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.kk.yingyu100.activity.CameraActivity;
import com.kk.yingyu100.activity.DisplayModeAnimationActivity;
import com.kk.yingyu100.activity.MainActivity;
import com.kk.yingyu100.activity.SplashActivity;
import com.kk.yingyu100.dict.DictionaryDb;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.service.WorkService;
import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.FileCrcUtil;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.view.SplashGuildView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import server.AppServer;

/** The app as Android starts it: the manifest's application, its launcher and the screens after. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    /**
     * The folder is used only by the daily work test, as the server's state folder.
     */
    @Rule
    public TemporaryFolder state = new TemporaryFolder();
    private Application app;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The storage root is kept for the whole run (as by the app), so it may be an earlier test's.
        ShadowStatFs.registerStats(SettingDao.getSdcardPath(app), 100000, 50000, 50000);
        // The dict folder must exist for the later start test, which writes dictionary.db into it.
        new File(AppConfig.getBaseDir(), "dict").mkdirs();
    }

    @After
    public void dayMode() {
        // Setting the display mode back after each test keeps the night switch test's change out
        // of later tests.
        SettingDao.setDisplayMode(app, 1);
    }

    /** Runs the main looper (and lets background threads run) until an activity is started. */
    private Intent nextStarted() throws InterruptedException {
        // Each pass advances the looper's clock by 50 ms and runs what is due, checks for a
        // recorded start, then sleeps 5 ms of real time so background threads can progress; after
        // 10 s of wall time it returns null.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void applicationSetsGlobalsThenStartsTheServiceASecondLater() {
        // The manifest names BuglyTinkerApplication, and its startup fills the AppConfig statics
        // checked below.
        assertEquals(BuglyTinkerApplication.class, app.getClass());
        assertSame(app, AppConfig.context);
        assertSame(app, AppConfig.applicationLike.getApplication());
        assertEquals(259, AppConfig.versionCode);
        // Only the start and the end of the user agent are fixed; the part inside the parentheses
        // is not checked.
        assertTrue(AppConfig.userAgent, AppConfig.userAgent.startsWith("KKYINGYU100 (")
                && AppConfig.userAgent.endsWith(")  official/1.3.20/259"));

        // No service is started while the application is created; the start is recorded only after
        // the looper's clock has advanced one second.
        assertNull(shadowOf(app).getNextStartedService());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(WorkService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void laterStartReplacesAChangedDictionaryThenOpensTheMainScreen() throws Exception {
        // Marking the app as already started sends the splash down the later-start path.
        SettingDao.setFirstStart(app, false);
        File dict = new File(DictionaryDb.getInstance().getDirectory(), "dictionary.db");
        FileOutputStream old = new FileOutputStream(dict);
        // These bytes give the file a CRC that differs from the one shipped in dictionary.info.
        old.write("an older dictionary".getBytes());
        old.close();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash's work spans the looper and background threads, so the test waits for the
        // start intent instead of idling once.
        Intent next = nextStarted();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The first token of dictionary.info is read as a decimal long; the file's CRC32 matching
        // it shows the asset was copied over the altered file.
        long crc = Long.parseLong(new Scanner(app.getAssets().open("dictionary.info")).next());
        assertEquals(crc, FileCrcUtil.computeCrc32(dict.getPath()));
        // The later start also installs the catalog database next to the dictionary.
        assertTrue(new File(AppConfig.getBaseDir() + "dict/bookyingyu.db").exists());
    }

    @Test
    public void firstStartShowsTheGuideAndWithoutStorageBackLeaves() {
        SettingDao.setFirstStart(app, true);
        // With first start set and storage removed, the splash shows the guide instead of moving
        // on.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Half a second of looper time lets the guide be added and the first-start flag be
        // cleared.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        assertTrue(((ViewGroup) splash.findViewById(R.id.content_view)).getChildAt(0) instanceof SplashGuildView);
        assertFalse(SettingDao.isFirstStart(app));
        // Back is sent as a down and an up key event, as a device sends it.
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainScreenSwitchesTabsHintsTheCameraOnceAndLeavesOnSecondBack() throws Exception {
        // Setting has_show_end to "on" in the onlineconfig preferences makes the main screen show
        // the prompt dialog that is closed below.
        app.getSharedPreferences("onlineconfig", 0).edit().putString("has_show_end", "on").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.close_button).performClick();
        assertFalse(prompt.isShowing());

        // The study fragment is taken before the tab switch so its hidden state can be checked
        // afterwards.
        Fragment study = main.getSupportFragmentManager().findFragmentByTag("tag_content_home");
        main.findViewById(R.id.main_mine_button).performClick();
        // Idling runs the fragment transaction that the click posted.
        ShadowLooper.idleMainLooper();
        assertTrue(study.isHidden());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tag_content_mine").isVisible());

        ViewGroup root = (ViewGroup) main.findViewById(R.id.root_main);
        int views = root.getChildCount();
        // The first tap adds one hint view to the root, the second removes it, and only the third
        // starts CameraActivity.
        main.findViewById(R.id.main_camera_button).performClick();
        assertEquals(views + 1, root.getChildCount());
        main.findViewById(R.id.main_camera_button).performClick();
        assertEquals(views, root.getChildCount());
        main.findViewById(R.id.main_camera_button).performClick();
        Intent camera = shadowOf(app).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // The camera is told which page it was opened from through the "input" extra.
        assertEquals("input_page", camera.getStringExtra("input"));

        // The first back press only warns; the second one finishes the activity.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void nightSwitchFadesThroughTheAnimationBackToTheMineTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_mine_button).performClick();
        ShadowLooper.idleMainLooper();
        // The toggle switches to night mode, finishes the main screen and starts
        // DisplayModeAnimationActivity in the same click.
        main.findViewById(R.id.mine_display_mode_togglebutton_id).performClick();

        assertFalse(UiUtil.isDayMode(main));
        assertTrue(main.isFinishing());
        Intent animation = shadowOf(app).getNextStartedActivity();
        assertEquals(DisplayModeAnimationActivity.class.getName(), animation.getComponent().getClassName());
        // The animation activity is built from the recorded intent; nextStarted then waits for it
        // to start the main screen again.
        DisplayModeAnimationActivity fade = Robolectric.buildActivity(DisplayModeAnimationActivity.class, animation)
                .setup().get();
        Intent back = nextStarted();
        assertTrue(fade.isFinishing());
        // Page 2 in the returning intent is the mine tab, which the rebuilt main screen opens.
        assertEquals(2, back.getIntExtra("page", 0));

        MainActivity night = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        Fragment mine = night.getSupportFragmentManager().findFragmentByTag("tag_content_mine");
        assertNotNull(mine);
        // The toggle on the mine tab is checked because night mode is now stored.
        assertTrue(((ToggleButton) mine.getView().findViewById(R.id.mine_display_mode_togglebutton_id)).isChecked());
    }

    @Test
    public void dailyWorkRunsWhetherTheServerAnswersOrNot() throws Exception {
        // Port 0 lets the system pick a free port; the server reads from stubs/server/data and
        // keeps its state in the temporary folder.
        AppServer server = AppServer.start(0, new File("stubs/server/data"), state.getRoot());
        try {
            // The app reads the server address from this property, which is cleared in the finally
            // block.
            System.setProperty("yingyu100.server", server.url());
            // Creating and destroying the service runs the daily work once and records its time in
            // the daily_things preferences.
            Robolectric.buildService(WorkService.class).create().destroy();
            long first = app.getSharedPreferences("daily_things", 0).getLong("time", 0);
            assertTrue(first > 0);

            // Not again the same day; a day later it runs again, here with no server answering.
            server.stop();
            // A second run on the same day must leave the recorded time unchanged.
            Robolectric.buildService(WorkService.class).create().destroy();
            assertEquals(first, app.getSharedPreferences("daily_things", 0).getLong("time", 0));
            // Moving the stored time back 86400000 ms, one day, makes the work due again, although
            // the server no longer answers.
            app.getSharedPreferences("daily_things", 0).edit().putLong("time", first - 86400000L).commit();
            Robolectric.buildService(WorkService.class).create();
            // A second of looper time lets the work finish; the time is rewritten even though the
            // request cannot succeed.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertTrue(app.getSharedPreferences("daily_things", 0).getLong("time", 0) >= first);
        } finally {
            System.clearProperty("yingyu100.server");
            server.stop();
        }
    }
}
