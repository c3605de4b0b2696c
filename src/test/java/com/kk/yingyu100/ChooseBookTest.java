/*
 * Walks ChooseBookActivity from stage to press to book, with the server that StubServer runs
 * deciding which presses the install's channel hides. openStage1 sets the channel, opens the
 * picker and taps the junior stage. Each test then reads the press list. The full walk also taps a
 * press and a book, and checks what was stored and which screen came next.
 */
package com.kk.yingyu100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.kk.yingyu100.activity.ChooseBookActivity;
import com.kk.yingyu100.book.db.BookUtils;
import com.kk.yingyu100.provider.SettingDao;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Stage, press and book picked from the shipped catalog, with the presses the server hides for the channel. */
@RunWith(RobolectricTestRunner.class)
public class ChooseBookTest {
    /**
     * Runs around each test; the first test stops it so the picker opens without the server's
     * reply.
     */
    @Rule
    public StubServer stub = new StubServer();

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestSupport.installCatalog();
    }

    /**
     * Polls for up to 10 s, running 10 ms of main-looper time on each pass, then fails if the view
     * is still not visible.
     */
    private static void waitFor(View view) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (view.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    /** Opens the picker for an install of channel huawei, whose second press the server hides, and picks 初中. */
    private ChooseBookActivity openStage1() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Writes the channel into the package's manifest metadata before the activity is built, so
        // it is already there when the picker starts.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "huawei");
        ChooseBookActivity activity = Robolectric.buildActivity(ChooseBookActivity.class,
                new Intent().putExtra(ChooseBookActivity.EXTRA_FROM, 3)).setup().get();
        activity.findViewById(R.id.view_choose_stage1).performClick();
        // The press list becomes visible only once the stage tap's work has finished.
        waitFor(activity.findViewById(R.id.choose_book_press));
        return activity;
    }

    @Test
    public void withoutAReplyFromTheServerNoPressIsHidden() throws Exception {
        // With the server stopped, the list of hidden presses never arrives, so both presses stay
        // in the list.
        stub.stop();
        ListView presses = openStage1().findViewById(R.id.choose_press_lv);
        assertEquals(3, presses.getAdapter().getCount()); // header + 人教版 + 外研版
    }

    @Test
    public void pickStagePressAndBookThenGoWhereFromSays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChooseBookActivity activity = openStage1();
        ListView presses = activity.findViewById(R.id.choose_press_lv);
        assertEquals(2, presses.getAdapter().getCount()); // header + 人教版 only
        // Position 0 is the header, so position 1 is the only press left.
        presses.getAdapter().getView(1, null, presses).performClick();

        // The book grid shows only after the press tap has loaded its books.
        waitFor(activity.findViewById(R.id.choose_book_book));
        GridView books = activity.findViewById(R.id.book_grid);
        assertEquals(2, books.getAdapter().getCount()); // 七年级上册, 七年级下册
        // Position 1 is the second book, 七年级下册, which is stored as book 2, yingyu7b.
        books.performItemClick(null, 1, 1);
        // Declining the outline completes the choice: the book is saved, the next screen is
        // started and the picker finishes.
        activity.findViewById(R.id.choose_book_not_use_outline).performClick();

        assertEquals(2, SettingDao.getBookId(app));
        assertEquals("yingyu7b", BookUtils.getBookName(app));
        assertEquals("com.kk.yingyu100.activity.BookWordActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
