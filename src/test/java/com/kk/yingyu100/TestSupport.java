package com.kk.yingyu100;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.kk.yingyu100.book.db.DictionaryDb;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.utils.AppConfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** What several test classes share: waiting on the main looper, and the sample data installed where the app reads it. */
final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper's due tasks until done holds; fails after 10 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before the deadline, so a condition that already holds passes
        // at once. The 5 ms real sleep gives work running off the main thread time to move on
        // between idles.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the main looper's clock run on in 20 ms steps until done holds; fails after 10 s. */
    static void awaitWithClock(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // This moves the looper's clock forward 20 ms, so delayed posts come due. The real
            // sleep alongside it lets other threads catch up.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        // The loop also ends on the deadline, so this assert is what fails a timeout.
        assertTrue(done.getAsBoolean());
    }

    /** The paid press level that nothing in the app writes (AppUtils.hasPressLevel reads it), for tests behind that check. */
    static void grantPressLevel(Context app) {
        app.getSharedPreferences("press_level", Context.MODE_PRIVATE).edit().putInt("level", 1).commit();
    }

    /** The shipped catalog (bookyingyu.db) copied to the storage, as the splash installs it. */
    static void installCatalog() throws IOException {
        install("bookyingyu", new File("src/main/assets/bookyingyu.db"));
    }

    /** The catalog and the sample book's package (yingyu7a.db), with that book chosen. */
    static void installSampleBook(Context app) throws IOException {
        installCatalog();
        install("yingyu7a", new File("build/sampledata/yingyu7a.db"));
        SettingDao.setBookId(app, 1);
        SettingDao.setReaderSettingsText(app, "yingyu7a");
    }

    private static void install(String name, File from) throws IOException {
        File to = new File(AppConfig.getBaseDir() + "dict/" + name + ".db");
        // Only needed on the first install; an existing folder is left as it is.
        to.getParentFile().mkdirs();
        // Any open instance for this name is closed before its file is replaced underneath it.
        DictionaryDb.getInstance(name).close();
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
