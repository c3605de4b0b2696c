/*
 * Tests the sample book's word list opened from the main screen, single and paged word details,
 * and the word player with its continuous reading, while ShadowMediaPlayer fakes playback. setUp
 * installs the catalog and the sample book through TestSupport, copies the dictionary, and counts
 * in plays every sound the player opens. open() keeps each ActivityController so that tearDown can
 * pause, stop and destroy every screen. Waits use TestSupport.awaitWithClock, because playback,
 * intervals and tips run on the looper's clock.
 */
package com.kk.yingyu100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.yingyu100.activity.BookWordActivity;
import com.kk.yingyu100.activity.BookWordDetailActivity;
import com.kk.yingyu100.activity.BookWordDetailSlideActivity;
import com.kk.yingyu100.activity.MainActivity;
import com.kk.yingyu100.book.db.DictionaryDb;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.CallStateMonitor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Word lists, word details and the word player on the sample book 七年级上册 (yingyu7a). */
@RunWith(RobolectricTestRunner.class)
public class WordsTest {
    private Application app;
    /**
     * Counts the data sources the player opened; the transform in setUp increments it.
     */
    private int plays;
    /**
     * Every activity built through open() is kept here so tearDown can end it.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestSupport.installSampleBook(app);
        // The search dictionary is closed before its file is replaced, as is done for the book
        // databases in TestSupport.install.
        com.kk.yingyu100.dict.DictionaryDb.getInstance().close();
        Files.copy(new File("src/main/assets/dictionary.db").toPath(), new File(AppConfig.getBaseDir() + "dict/dictionary.db").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // Every word sound the player opens is a 100 ms clip.
        plays = 0;
        // Each data source the player opens is renamed "word0", "word1" and so on, incrementing
        // plays, so plays counts the sounds opened.
        DataSource.setFileDescriptorTransform((fd, offset) -> "word" + plays++);
        // Every source is reported as 100 ms long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void tearDown() {
        // Each screen is taken through pause, stop and destroy in the order it was opened.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The study tab's word card button opens the book's word list, behind the press-level check. */
    private BookWordActivity openWordList() throws InterruptedException {
        // The level is granted first because the word card only opens the list past the
        // press-level check.
        TestSupport.grantPressLevel(app);
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.main_word_card).performClick();
        // peek waits without taking the intent; the next line then takes it.
        TestSupport.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent wordList = shadowOf(main).getNextStartedActivity();
        assertEquals(BookWordActivity.class.getName(), wordList.getComponent().getClassName());
        BookWordActivity activity = open(BookWordActivity.class, wordList);
        ViewPager pager = activity.findViewById(R.id.vp_bookword);
        // The wait needs the adapter set, the first page present and its ListView holding rows, so
        // that getChildAt finds laid-out rows later.
        TestSupport.awaitWithClock(() -> pager.getAdapter() != null && pager.getChildCount() > 0
                && ((ListView) pager.getChildAt(0).findViewById(R.id.lv_bookword_content)).getChildCount() > 0);
        return activity;
    }

    @Test
    public void wordListShowsUnitsAndTappingAWordPlaysItsSoundFromTheBookPackage() throws Exception {
        BookWordActivity activity = openWordList();
        ViewPager pager = activity.findViewById(R.id.vp_bookword);
        // The sample book has two units, titled by number, and the first unit has seven words.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("1", pager.getAdapter().getPageTitle(0));
        ListView words = pager.getChildAt(0).findViewById(R.id.lv_bookword_content);
        assertEquals(7, words.getAdapter().getCount());
        View row = words.getChildAt(0);
        assertEquals("name", ((TextView) row.findViewById(R.id.tv_left)).getText().toString());
        assertEquals("/neɪm/", ((TextView) row.findViewById(R.id.tv_evo)).getText().toString());
        assertEquals("n. 名字；名称", ((TextView) row.findViewById(R.id.tv_right)).getText().toString());

        // at a low volume the volume tip shows while the word plays
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume 1 on the music stream counts as low enough for the tip to show while a word
        // plays.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The tip is taken as the last child of the content's root view.
        View tip = root.getChildAt(root.getChildCount() - 1);
        assertTrue(tip instanceof ImageView);
        row.findViewById(R.id.item_book_word_voice).performClick();
        // The tap opens one sound; after it the loading image is gone and the tip shows, and the
        // tip hides on its own as the clock runs on.
        TestSupport.awaitWithClock(() -> plays == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.view_loading_image).getVisibility());
        assertEquals(View.VISIBLE, tip.getVisibility());
        TestSupport.awaitWithClock(() -> tip.getVisibility() == View.GONE);
    }

    @Test
    public void continuousReadingRepeatsEachWordWithItsIntervalThenOffersTheNextUnit() throws Exception {
        SettingDao.setReaderStyle(app, 100, 2, 1f, true); // interval 100 ms, each word twice
        BookWordActivity activity = openWordList();
        activity.findViewById(R.id.btn_liandu).performClick();
        TestSupport.awaitWithClock(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Seven words, each read twice, make 14 sounds before the completion dialog appears.
        assertEquals(14, plays);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.text_content);
        assertEquals(app.getString(R.string.read_complete_tips), message.getText().toString());
        // OK moves the pager to the second unit, index 1, and reading goes on there, which the
        // fifteenth sound shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vp_bookword)).getCurrentItem());
        TestSupport.awaitWithClock(() -> plays == 15);
    }

    @Test
    public void aPhoneCallPausesContinuousReadingAndItGoesOnAfterTheCall() throws Exception {
        BookWordActivity activity = openWordList();
        activity.findViewById(R.id.btn_liandu).performClick();
        TestSupport.awaitWithClock(() -> plays == 1);
        // The field is read by reflection so the test can set the call state on the shadow of the
        // telephony manager that CallStateMonitor listens to.
        Field field = CallStateMonitor.class.getDeclaredField("telephonyManager");
        field.setAccessible(true);
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) field.get(CallStateMonitor.getInstance(app)));
        // A ringing call pauses reading, so the play button shows again.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_play).getVisibility());
        Thread.sleep(300);
        // Real sleep plus two seconds of looper time would be enough for further words, yet plays
        // must stay at 1 during the call.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1, plays);
        // Back to idle, reading resumes: a second sound opens and the pause button shows.
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        TestSupport.awaitWithClock(() -> plays == 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_pause).getVisibility());
    }

    @Test
    public void wordDetailsPageThroughAUnitAndTheNextUnitKeepsTheListInStep() throws Exception {
        BookWordActivity list = openWordList();
        ListView words = ((ViewPager) list.findViewById(R.id.vp_bookword)).getChildAt(0).findViewById(R.id.lv_bookword_content);
        // Tapping the third row, index 2, opens the paged details at the same position among the
        // unit's seven words.
        words.getChildAt(2).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        BookWordDetailSlideActivity slide = open(BookWordDetailSlideActivity.class, intent);
        ViewPager pages = slide.findViewById(R.id.book_word_detail_viewpager);
        TestSupport.awaitWithClock(() -> pages.getAdapter().getCount() == 7 && pages.getCurrentItem() == 2);
        assertEquals("1 单词详解", ((TextView) slide.findViewById(R.id.book_word_detail_slide_title)).getText().toString());
        // Jumping to index 6, the last word, checks the pages show the unit's last entry.
        pages.setCurrentItem(6, false);
        TestSupport.awaitWithClock(() -> shows(pages, "telephone"));

        // a pull past the last word offers the next unit
        slide.onScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
        // A drag that ends idle on the last page counts as a pull past it and shows the dialog
        // offering the next unit.
        slide.onScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        Intent next = shadowOf(slide).getNextStartedActivity();
        // The started screen is given unit 2, and the word list behind it moves to its second page
        // to stay in step.
        assertEquals(2, next.getIntExtra("unit_id", 0));
        TestSupport.awaitWithClock(() -> ((ViewPager) list.findViewById(R.id.vp_bookword)).getCurrentItem() == 1);
    }

    /**
     * The pager keeps neighbouring pages as children, so every child is checked rather than the
     * one at the current index.
     */
    private static boolean shows(ViewGroup pages, String word) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (word.equals(text(pages.getChildAt(i)))) return true;
        }
        return false;
    }

    private static String text(View detail) {
        TextView word = detail.findViewById(R.id.word_detail_text_id);
        // A child without the word text view yields null instead of an exception.
        return word == null ? null : word.getText().toString();
    }

    @Test
    public void oneWordsDetailAsTheSearchScreenOpensIt() throws Exception {
        // The detail screen is opened with only a "word" extra, as the search screen opens it.
        BookWordDetailActivity activity = open(BookWordDetailActivity.class, new Intent().putExtra("word", "name"));
        TestSupport.awaitWithClock(() -> "name".equals(text(activity.findViewById(R.id.word_detail))));
    }
}
