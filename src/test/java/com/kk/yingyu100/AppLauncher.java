package com.kk.yingyu100;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android does (the manifest's application, then its launcher activity and the
 * activities it starts), runs the main looper until the main screen shows and saves the screen as
 * a PNG. Not part of the test run; README "Start" has the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    private static final String MAIN = "com.kk.yingyu100.activity.MainActivity";

    @Test
    public void start() throws Exception {
        // the app's servers: the stand-in of stubs/server on a free loopback port
        System.setProperty("yingyu100.server", server.AppServer.start(0, new File("stubs/server/data"),
                java.nio.file.Files.createTempDirectory("server-state").toFile()).url());
        // The device has a mounted storage card with about 200 MB free.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Blocks: 100000 in all, 50000 free and 50000 available; at the shadow's 4096-byte block
        // size, 50000 × 4096 ≈ 205 MB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        Application app = RuntimeEnvironment.getApplication();
        // The screens started so far; one that has finished itself gives way to the one below.
        Deque<Activity> screens = new ArrayDeque<Activity>();
        // The first screen comes from the manifest's launcher intent, as a home screen would start
        // it.
        screens.push(launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
        // One minute at most; if the main screen never shows, the loop ends and whatever screen is
        // on top is saved.
        long end = System.currentTimeMillis() + 60000;
        while (!screens.peek().getClass().getName().equals(MAIN) && System.currentTimeMillis() < end) {
            // Idling moves the main looper's clock 100 ms ahead and runs what falls due; the sleep
            // gives background threads time to post their results.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            // The bottom screen is never popped, so peek() always has a screen even if every one
            // is finishing.
            while (screens.size() > 1 && screens.peek().isFinishing()) {
                screens.pop();
            }
            // On a first start the guide waits for the user: swipe to its last page, tap its button.
            ViewPager guide = find(screens.peek().getWindow().getDecorView(), ViewPager.class);
            if (guide != null && guide.isShown() && guide.getAdapter() != null) {
                guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
                // The first Button in tree order under the pager, on any page it has built.
                Button start = find(guide, Button.class);
                if (start != null) {
                    start.performClick();
                }
            }
            // Started services run as well (the app's requests go to the server above).
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                Class<? extends Service> c = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                // Flags 0 and start id 1.
                Robolectric.buildService(c, service).create().startCommand(0, 1);
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                screens.push(launch(next));
            }
        }
        Activity current = screens.peek();
        // One more second lets the main screen run what it posted before the capture.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The property startApp.png chooses the output file; target/screen.png is used otherwise.
        File png = new File(System.getProperty("startApp.png", "target/screen.png")).getAbsoluteFile();
        save(current.getWindow().getDecorView(), png);
        System.out.println("Screen of " + current.getClass().getSimpleName() + ": " + png);
    }

    /**
     * Builds the named activity and takes it through setup (create, start, resume, visible). The
     * intent must name its component, or getComponent() is null here.
     */
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /**
     * Depth-first, checking a view before its children; returns the first match, the root itself
     * included, or null.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T b = find(((ViewGroup) v).getChildAt(i), type);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    private static void save(View root, File png) throws Exception {
        int w = root.getResources().getDisplayMetrics().widthPixels;
        int h = root.getResources().getDisplayMetrics().heightPixels;
        // Measured and laid out again at the full display size, 360dp × 640dp at xhdpi (× 2) = 720
        // × 1280 px, so the capture covers the whole screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
