/*
 * Opens the listening and reading screens under Robolectric against the StubServer rule, with
 * storage mounted, a connected Wi-Fi network, every media source given a 1000 ms length, a catalog
 * installed and book 1 selected. The tests page lists through MultiListView's load-more listener,
 * switch the listening grade, download a row, and check the listening detail's sentences, play
 * buttons and failure view, the reading detail's translation and error view, and a cached list
 * while the server is stopped. Lists are reached from MainActivity's buttons by building the
 * activity from the started intent, and each later result is waited for with TestSupport.await.
 */
package com.kk.yingyu100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.yingyu100.activity.ListenDetailActivity;
import com.kk.yingyu100.activity.ListenListActivity;
import com.kk.yingyu100.activity.MainActivity;
import com.kk.yingyu100.activity.ReadDetailActivity;
import com.kk.yingyu100.activity.ReadListActivity;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.view.MultiListView;
import com.kk.yingyu100.view.SentenceListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;

/** The listening and reading screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ListenReadTest {
    /**
     * Its stop() and start() are called during a test, so a request can fail and then succeed
     * again.
     */
    @Rule
    public StubServer stub = new StubServer();
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is a connected Wi-Fi network, so checks on the connection see Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Every media source gets a 1000 ms duration and no preparation delay, so the players
        // prepare instead of failing on an unknown source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        TestSupport.installCatalog();
        // Book 1 is the selected book in every test.
        SettingDao.setBookId(app, 1);
    }

    /** What a pull-up at the list's end does. */
    private static void loadMore(MultiListView list) throws Exception {
        // The listener is private in MultiListView, so reflection reads it and calls onLoadMore
        // directly, without a scroll gesture.
        Field listener = MultiListView.class.getDeclaredField("refreshListener");
        listener.setAccessible(true);
        ((MultiListView.RefreshListener) listener.get(list)).onLoadMore();
    }

    /** The study tab's button, and the screen it opens. */
    private static Activity fromMainScreen(int button) throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        // Only the intent the click started is taken, and the screen is built from it so its
        // extras are kept.
        Intent open = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open)
                .setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The first text under view that matches regex, or null. */
    private static TextView findText(View view, String regex) {
        // String.matches needs the whole text to match, so a TextView counts only when all of its
        // text fits the regex.
        if (view instanceof TextView && ((TextView) view).getText().toString().matches(regex)) {
            return (TextView) view;
        }
        // Children are searched in order, depth first, and the first match anywhere in the tree
        // wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), regex);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void listeningListPagesChangesGradeAndDownloadsARow() throws Exception {
        ListenListActivity list = (ListenListActivity) fromMainScreen(R.id.main_listen);
        MultiListView listView = (MultiListView) list.findViewById(R.id.gv_listen_list);
        // The adapter count covers 15 rows, the header views and one further view, so 15 rows
        // means the first page came in.
        TestSupport.await(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 15 + listView.getHeaderViewsCount() + 1);
        // the banner shows its page number
        assertNotNull(findText(listView, "1/\\d+"));
        // a load-more that fails asks for the same page the next time
        Field requesting = ListenListActivity.class.getDeclaredField("requesting");
        requesting.setAccessible(true);
        stub.stop();
        loadMore(listView);
        // The read is wrapped, since the await condition can't throw the checked
        // IllegalAccessException.
        TestSupport.await(() -> {
            try {
                return !requesting.getBoolean(list);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        stub.start();
        // After the restart, one more load-more must take the count from 15 to 16 rows, which
        // shows the failed attempt didn't count as a page loaded.
        loadMore(listView);
        TestSupport.await(() -> listView.getAdapter().getCount() == 16 + listView.getHeaderViewsCount() + 1);

        list.findViewById(R.id.tv_listen_list_choose_grade).performClick();
        // The grade choice is a popup window, so grade_9 is clicked inside its content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.grade_9).performClick();
        assertEquals(list.getString(R.string.grade_9), ((TextView) list.findViewById(R.id.tv_listen_list_choose_grade)).getText());
        // Grade 9 has a single item, giving 1 row plus the same extra views.
        TestSupport.await(() -> listView.getAdapter().getCount() == 1 + listView.getHeaderViewsCount() + 1);

        // The first data row sits at the header count as an adapter position; subtracting the
        // first visible position turns it into a child index, so 1 header with position 0 visible
        // gives child 1.
        View row = listView.getChildAt(listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
        assertEquals("Festivals", text(row, R.id.tv_detail_listen_child));
        row.findViewById(R.id.iv_listen_card_download).performClick();
        // The play icon turns visible once the row's download has finished.
        TestSupport.await(() -> row.findViewById(R.id.iv_listen_card_play).getVisibility() == View.VISIBLE);
        // a downloaded row opens its detail
        row.performClick();
        TestSupport.await(() -> shadowOf(list).peekNextStartedActivity() != null);
        // The detail is opened with item id 19 in EXTRA_ID.
        assertEquals(19, shadowOf(list).getNextStartedActivity().getIntExtra(ListenDetailActivity.EXTRA_ID, 0));
    }

    private ListenDetailActivity listenDetail(int id, String audio) {
        Intent intent = new Intent(app, ListenDetailActivity.class).putExtra(ListenDetailActivity.EXTRA_ID, id)
                .putExtra(ListenDetailActivity.EXTRA_AUDIO_URL, audio).putExtra(ListenDetailActivity.EXTRA_TITLE, "Unit");
        return Robolectric.buildActivity(ListenDetailActivity.class, intent).setup().get();
    }

    @Test
    public void listeningDetailShowsSentencesPlaysAndRetries() throws Exception {
        ListenDetailActivity detail = listenDetail(2, "https://media.example/audio/listen_2.wav");
        View panel = detail.findViewById(R.id.ll_play_info_panel);
        SentenceListView lines = (SentenceListView) detail.findViewById(R.id.lv_sentence);
        // The visible play panel and a first sentence row mark that both the audio and the
        // sentences have loaded.
        TestSupport.await(() -> panel.getVisibility() == View.VISIBLE && lines.getChildView(0) != null);
        View line = lines.getChildView(0);
        assertEquals("What did you do last weekend?", text(line, R.id.view_item_block_sectence_english));
        // The Chinese line is INVISIBLE, holding its space, until translate is pressed.
        assertEquals(View.INVISIBLE, line.findViewById(R.id.view_item_block_sectence_chinese).getVisibility());
        detail.findViewById(R.id.btn_translate).performClick();
        TestSupport.await(() -> lines.getChildView(0) != null
                && lines.getChildView(0).findViewById(R.id.view_item_block_sectence_chinese).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.btn_gendu).performClick();
        // A click on btn_gendu starts playback, shown by the pause button; pause then brings the
        // play button back.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_pause).getVisibility());
        detail.findViewById(R.id.btn_pause).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_play).getVisibility());

        // the audio is not on the server: the failed view, and a tap on it tries again
        ListenDetailActivity failed = listenDetail(3, "https://media.example/audio/none.wav");
        View failedPanel = failed.findViewById(R.id.ll_download_failed);
        TestSupport.await(() -> failedPanel.getVisibility() == View.VISIBLE);
        // with no sentences, a tap on continuous or repeat plays nothing
        failed.findViewById(R.id.btn_liandu).performClick();
        failed.findViewById(R.id.btn_gendu).performClick();
        // The pause button stays GONE, so neither button started playback.
        assertEquals(View.GONE, failed.findViewById(R.id.btn_pause).getVisibility());
        assertEquals(failed.getString(R.string.listen_detail_page_net_is_wrong),
                ((TextView) failed.findViewById(R.id.tv_failed_info)).getText().toString());
        // The panel hides at once when the tap begins a new attempt.
        failedPanel.performClick();
        assertEquals(View.GONE, failedPanel.getVisibility());
    }

    @Test
    public void readingListPagesAndOpensTheDetail() throws Exception {
        ReadListActivity list = (ReadListActivity) fromMainScreen(R.id.main_read);
        MultiListView listView = (MultiListView) list.findViewById(R.id.lv_read_list);
        // Five readings plus two extra views; a load-more then adds two readings, giving 7.
        TestSupport.await(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 5 + 2);
        loadMore(listView);
        TestSupport.await(() -> listView.getAdapter().getCount() == 7 + 2);
        listView.getChildAt(listView.getHeaderViewsCount() - listView.getFirstVisiblePosition()).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        // The first row opens the reading with id r1.
        assertEquals("r1", open.getStringExtra(ReadDetailActivity.EXTRA_READING_ID));

        ReadDetailActivity detail = Robolectric.buildActivity(ReadDetailActivity.class, open).setup().get();
        ListView lines = (ListView) detail.findViewById(R.id.lv_detail);
        // Three sentences plus one view at position 0, so sentence rows start at adapter position
        // 1 and the child index is 1 minus the first visible position.
        TestSupport.await(() -> lines.getAdapter() != null && lines.getAdapter().getCount() == 3 + 1);
        View first = lines.getChildAt(1 - lines.getFirstVisiblePosition());
        assertEquals("One hot day a fox saw some grapes hanging from a vine.", text(first, R.id.tv_english));
        assertEquals(View.GONE, first.findViewById(R.id.tv_chinese).getVisibility());
        detail.findViewById(R.id.btn_translate).performClick();
        // Idling the main looper lets the list rebind its rows, so the Chinese text is set when it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("一个炎热的日子，一只狐狸看见藤上挂着一些葡萄。", text(lines.getChildAt(1 - lines.getFirstVisiblePosition()), R.id.tv_chinese));

        // the server fails: the error view
        stub.stop();
        // r2 is a reading this test hasn't loaded, so with the server stopped the screen must show
        // its error view.
        ReadDetailActivity broken = Robolectric.buildActivity(ReadDetailActivity.class,
                new Intent(open).putExtra(ReadDetailActivity.EXTRA_READING_ID, "r2")).setup().get();
        TestSupport.await(() -> broken.findViewById(R.id.ll_error_tips).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aListSeenOnceComesFromTheCacheWhenTheServerIsGone() throws Exception {
        Activity first = Robolectric.buildActivity(ReadListActivity.class).setup().get();
        TestSupport.await(() -> ((ListView) first.findViewById(R.id.lv_read_list)).getAdapter() != null);
        // The first screen's load fills the cache, so a second screen built after the server stops
        // still gets 5 rows plus 2 extra views and keeps the error view hidden.
        stub.stop();
        Activity again = Robolectric.buildActivity(ReadListActivity.class).setup().get();
        ListView listView = (ListView) again.findViewById(R.id.lv_read_list);
        TestSupport.await(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 5 + 2);
        assertEquals(View.GONE, again.findViewById(R.id.ll_error_tips).getVisibility());
    }
}
