/*
 * Robolectric tests that walk from the study tab into the sample book's catalog, and from there
 * into the page reader, a unit's block catalog and the grammar screen. They check started intents,
 * list contents, toasts, dialogs and the sound file handed to the media player. setUp installs the
 * book, turns off both page prompts, grants a press level, reports a connected Wi‑Fi network and
 * hooks MediaPlayer data sources so that the played field records which voice file was opened.
 * Most tests begin with openCatalog, which follows the launched intent through next; next is only
 * valid after the click that starts the activity.
 */
package com.kk.yingyu100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.yingyu100.activity.BookCatalogActivity;
import com.kk.yingyu100.activity.GrammarActivity;
import com.kk.yingyu100.activity.MainActivity;
import com.kk.yingyu100.activity.PageActivity;
import com.kk.yingyu100.activity.UnitCatalogHeightActivity;
import com.kk.yingyu100.book.db.DictionaryDb;
import com.kk.yingyu100.fragment.SentenceFragment;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.StoragePaths;
import com.kk.yingyu100.view.DatabaseImageView;
import com.kk.yingyu100.view.GalleryViewPager;
import com.kk.yingyu100.view.SpotlightView2;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import server.AppServer;

/** The textbook on the sample book 1 (yingyu7a): catalog from the study tab, page reader and grammar from the catalog. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TextbookTest {

    private Application app;
    /** The sound file the last MediaPlayer was handed (read from the open descriptors, on Linux). */
    private volatile String played;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Storage is reported as mounted before the sample book is installed and before any
        // activity reads the storage state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestSupport.installSampleBook(app);
        // Both first-use page prompts start off, so the reader opens without a tip; the reader
        // test turns prompt 6 back on deliberately to exercise the tip.
        SettingDao.setPagePrompt(app, false);
        SettingDao.setPagePrompt6(app, false);
        TestSupport.grantPressLevel(app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi‑Fi network is the default here; the missing-package test gets its failure
        // from a stopped server, not from the network state.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The transform runs when a MediaPlayer source is made from a file descriptor: it scans
        // this process's open descriptors under /proc/self/fd and keeps the last link whose target
        // lies in VOICE_DIR; returning the constant key "sound" maps every such source to the
        // media info set below.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            for (File open : new File("/proc/self/fd").listFiles()) {
                try {
                    String target = Files.readSymbolicLink(open.toPath()).toString();
                    // Links outside VOICE_DIR leave played as it was, so unrelated open files
                    // cannot overwrite the recorded voice file.
                    played = target.startsWith(StoragePaths.VOICE_DIR) ? target : played;
                } catch (Exception e) {
                    // not a link any more
                }
            }
            return "sound";
        });
        // Every source reports a 2000 ms duration and no preparation delay, so prepare finishes at
        // once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /**
     * Takes the next activity that from started, fails unless it exists and names type, then
     * builds type with that same intent through setup so the extras reach onCreate.
     */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The study tab's book button opens the chosen book's catalog. */
    private BookCatalogActivity openCatalog() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_kewen_study).performClick();
        BookCatalogActivity catalog = next(main, BookCatalogActivity.class);
        ListView rows = catalog.findViewById(R.id.book_catalog_content);
        // The sample catalog yields six rows; the other tests click row 2 of this list.
        TestSupport.awaitWithClock(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 6);
        return catalog;
    }

    @Test
    public void catalogRowWithoutAPressLevelGivesTheToastAndOpensNoReader() throws Exception {
        // Clearing the press_level preferences undoes grantPressLevel from setUp, so the row click
        // meets no press level.
        app.getSharedPreferences("press_level", Context.MODE_PRIVATE).edit().clear().commit();
        BookCatalogActivity catalog = openCatalog();
        ListView rows = catalog.findViewById(R.id.book_catalog_content);
        rows.getAdapter().getView(2, null, rows).performClick();
        assertNull(shadowOf(catalog).getNextStartedActivity());
        assertEquals(app.getString(R.string.press_level_toast_page_activity), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void catalogShowsTheBookAndItsUnitsAndARowOpensThatPage() throws Exception {
        BookCatalogActivity catalog = openCatalog();
        TextView name = catalog.findViewById(R.id.book_catalog_name);
        // The book name arrives asynchronously, so the test waits for it before reading the press
        // name.
        TestSupport.awaitWithClock(() -> "七年级上册".equals(name.getText().toString()));
        assertEquals("人教版", ((TextView) catalog.findViewById(R.id.book_catalog_press_name)).getText().toString());
        ListView rows = catalog.findViewById(R.id.book_catalog_content);
        TextView section = rows.getAdapter().getView(2, null, rows).findViewById(R.id.view_item_book_catalog_page_name);
        assertEquals("第2页", section.getText().toString());

        rows.getAdapter().getView(2, null, rows).performClick();
        Intent page = shadowOf(catalog).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), page.getComponent().getClassName());
        // Row 2 carries unit 1 and its start page as the string "2", not an int.
        assertEquals(1, page.getIntExtra("unit_id", 0));
        assertEquals("2", page.getStringExtra("start_page"));

        // a block in the unit's catalog opens its page
        UnitCatalogHeightActivity unit = Robolectric.buildActivity(UnitCatalogHeightActivity.class, new Intent()
                .putExtra(UnitCatalogHeightActivity.EXTRA_UNIT_ID, 1).putExtra(UnitCatalogHeightActivity.EXTRA_DISPLAY_MODE, 1))
                .setup().get();
        ListView blocks = unit.findViewById(R.id.unit_catalog_height_listview);
        TestSupport.awaitWithClock(() -> blocks.getAdapter() != null);
        ViewGroup grid = null;
        // Adapter positions are scanned until a row view holds the block grid; the first cell's
        // first child is the block that is clicked, which starts at page "1".
        for (int i = 0; grid == null; i++) {
            grid = blocks.getAdapter().getView(i, null, blocks).findViewById(R.id.line_child_content);
        }
        ((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
        page = shadowOf(unit).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("1", page.getStringExtra("start_page"));
    }

    @Test
    public void pageReaderShowsThePageFromThePackageAndAnAnchorTapPlaysThatSentence() throws Exception {
        BookCatalogActivity catalog = openCatalog();
        ListView rows = catalog.findViewById(R.id.book_catalog_content);
        rows.getAdapter().getView(2, null, rows).performClick();
        PageActivity reader = next(catalog, PageActivity.class);
        GalleryViewPager pager = reader.findViewById(R.id.page_viewpager);
        // The pager's image view exists only once the page loads, and the test waits until it
        // holds a bitmap.
        TestSupport.awaitWithClock(() -> pager.imageView != null && pager.imageView.getDrawable() instanceof BitmapDrawable);
        // Item 1 is page 2, counted from zero, matching start_page "2".
        assertEquals(1, pager.getCurrentItem());
        DatabaseImageView page = pager.imageView;
        // The bitmap is 170 px wide, a quarter of the 680‑wide page, which is why the anchor
        // coordinates below are divided by 4.
        assertEquals(170, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());

        // page 2 holds one anchor (block 3: x 60..620, y 120..360 of 680x960); tap its middle
        SettingDao.setPagePrompt6(app, true);
        // Block 3's page rectangle 60..620 x 120..360 becomes 15..155 x 30..90 in bitmap pixels;
        // mapRect then applies the image matrix to give view coordinates, and the tap lands on
        // their centre.
        RectF anchor = new RectF(60 / 4f, 120 / 4f, 620 / 4f, 360 / 4f);
        page.getImageMatrix().mapRect(anchor);
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point make a single tap.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, anchor.centerX(), anchor.centerY(), 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, anchor.centerX(), anchor.centerY(), 0));

        // the first anchor tap shows the tip: its highlight opens to the anchor on the page view, and a tap on it plays the sentence
        ViewGroup content = reader.findViewById(R.id.rl_content);
        // The tip is taken to be the last child added to rl_content.
        SpotlightView2 tip = (SpotlightView2) content.getChildAt(content.getChildCount() - 1);
        // running and highlight are private, so they are read by reflection; the test waits for
        // running to turn false so that the open animation has finished before highlight is
        // compared.
        Field running = SpotlightView2.class.getDeclaredField("running"), highlight = SpotlightView2.class.getDeclaredField("highlight");
        running.setAccessible(true);
        highlight.setAccessible(true);
        TestSupport.await(() -> {
            try {
                return !running.getBoolean(tip);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // The expected highlight scales the 680x960 page to the view's size and moves it down by
        // 48 dp in pixels; for example, at density 1 top is 48 and the anchor's top edge is
        // 120*sy+48.
        float sx = page.getWidth() / 680f, sy = page.getHeight() / 960f, top = 48 * app.getResources().getDisplayMetrics().density;
        assertEquals(new RectF(60 * sx, 120 * sy + top, 620 * sx, 360 * sy + top), highlight.get(tip));
        // A tap anywhere on the tip, here at (10,10), dismisses it and plays the anchor's
        // sentence.
        tip.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, 10, 10, 0));
        tip.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 10, 0));
        // Once played is set, the tip must be detached, prompt 6 must be off and the recorded file
        // must be block 3's sound.
        TestSupport.awaitWithClock(() -> played != null);
        assertNull(tip.getParent());
        assertFalse(SettingDao.isPagePrompt6(app));
        assertEquals(StoragePaths.VOICE_DIR + "block3.mp3", played);

        // translation on/off: the sentence list shows the Chinese exactly when the page does
        View chinese = reader.findViewById(R.id.tv_chinese);
        SentenceFragment sentences = (SentenceFragment) reader.getSupportFragmentManager().findFragmentById(R.id.fl_sentence_container);
        // The same equality is checked before and after the translate button, so the list and the
        // page must switch together.
        assertEquals(chinese.getVisibility() == View.VISIBLE, sentences.getChineseMode());
        reader.findViewById(R.id.btn_translate).performClick();
        assertEquals(chinese.getVisibility() == View.VISIBLE, sentences.getChineseMode());
    }

    /** Runs after the test above (name order): the image loader's static state outlives a test. */
    @Test
    public void pageReaderWithoutTheBookPackageOffersItAndANoStillShowsThePages() throws Exception {
        // The database is closed before its file is deleted, so the reader finds the book package
        // missing.
        DictionaryDb.getInstance("yingyu7a").close();
        assertTrue(new File(AppConfig.getBaseDir() + "dict/yingyu7a.db").delete());
        // Port 0 takes any free port; the server runs only long enough to produce a real URL that
        // refuses connections once it is stopped.
        AppServer server = AppServer.start(0, new File("stubs/server/data"), Files.createTempDirectory("state").toFile());
        System.setProperty("yingyu100.server", server.url());
        server.stop(); // the server cannot be reached
        BookCatalogActivity catalog = openCatalog();
        ListView rows = catalog.findViewById(R.id.book_catalog_content);
        rows.getAdapter().getView(2, null, rows).performClick();
        PageActivity reader = next(catalog, PageActivity.class);
        // The offer to fetch the package appears as a dialog; button_cancel is the refusal.
        TestSupport.awaitWithClock(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
        // no page image can be fetched; the pager is set all the same
        GalleryViewPager pager = reader.findViewById(R.id.page_viewpager);
        // With no package and no server the pager still gets an adapter and opens on item 1.
        TestSupport.awaitWithClock(() -> pager.getAdapter() != null);
        assertEquals(1, pager.getCurrentItem());
        System.clearProperty("yingyu100.server");
    }

    @Test
    public void grammarFromTheCatalogListsTheTopicsAndShowsOne() throws Exception {
        BookCatalogActivity catalog = openCatalog();
        // The grammar button is shown only after the catalog has loaded, so the click waits for
        // it.
        TestSupport.awaitWithClock(() -> catalog.findViewById(R.id.book_catalog_grammar).isShown());
        catalog.findViewById(R.id.book_catalog_grammar).performClick();
        GrammarActivity grammar = next(catalog, GrammarActivity.class);
        ListView topics = grammar.findViewById(R.id.lv_grammar_list);
        // The sample book has exactly one grammar topic.
        TestSupport.awaitWithClock(() -> topics.getAdapter() != null && topics.getAdapter().getCount() == 1);
        // The item click is sent with a null view at position 0, which is enough for the list's
        // listener to open the topic.
        topics.performItemClick(null, 0, 0);
        TextView text = grammar.findViewById(R.id.tv_content);
        TestSupport.awaitWithClock(() -> text.getText().toString().contains("I am Gina."));
        assertEquals("be 动词 am / is / are", ((TextView) grammar.findViewById(R.id.title_text)).getText().toString());
    }
}
