/*
 * Drives SearchActivity under Robolectric against the dictionary database copied from the app's
 * assets and a server started by the StubServer rule, covering English prefix lookup, Chinese
 * lookup, the search history and reporting unknown words. setUp closes the DictionaryDb singleton,
 * replaces its file, clears the history and only then builds the activity, so every test starts
 * from the same data. Tests type into the input box through type() and then poll with
 * TestSupport.await, which idles the main looper until a condition holds, because results arrive
 * asynchronously. rows(), row() and text() read what the lists show by building item views
 * straight from their adapters.
 */
package com.kk.yingyu100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.yingyu100.activity.SearchActivity;
import com.kk.yingyu100.provider.SearchHistoryDb;
import com.kk.yingyu100.utils.AppConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/** The dictionary search as the study tab opens it, on the shipped dictionary.db and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Before each test the rule starts a server on a free port and sets the yingyu100.server
     * system property to its address; its state folder is where the report test reads
     * feedback.txt.
     */
    @Rule
    public StubServer stub = new StubServer();
    private Application app;
    private SearchActivity search;

    @Before
    public void setUp() throws Exception {
        // External storage is marked mounted before the dictionary is copied under
        // AppConfig.getBaseDir() and before the activity is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        File dict = new File(AppConfig.getBaseDir() + "dict/dictionary.db");
        dict.getParentFile().mkdirs();
        // Closing the shared instance before its file is replaced keeps a handle opened by an
        // earlier test in this process from staying on the old file, so the activity below opens
        // the fresh copy.
        com.kk.yingyu100.dict.DictionaryDb.getInstance().close();
        try (InputStream in = app.getAssets().open("dictionary.db")) {
            // REPLACE_EXISTING lets the copy overwrite the file an earlier test left; without it
            // Files.copy throws FileAlreadyExistsException.
            Files.copy(in, dict.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Clearing the history makes the history test's count and order depend only on the entries
        // it adds itself.
        SearchHistoryDb.clearHistory(app);
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be clicked.
        search = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class)).setup().get();
    }

    @Test
    public void englishPrefixListsWordsAndAResultShowsItsDetailAndVoice() throws Exception {
        // A single letter lists prefix matches; the wait ends only once exactly three item rows
        // are built, the count the shipped dictionary gives for this prefix.
        type("N");
        ListView results = search.findViewById(R.id.search_list_result);
        TestSupport.await(() -> rows(results).size() == 3);
        assertEquals("name", text(row(results, 0), R.id.text_search));
        // Line breaks in the definition are folded to spaces so that both senses compare as one
        // string.
        assertEquals("n.\t名字；名称 v.\t命名；给……取名", text(row(results, 0), R.id.text_shiyi).replace('\n', ' '));

        // Clicking a row opens the word detail inside the same activity and writes the word into
        // the input, which is looked up from the decor view.
        row(results, 0).performClick();
        View detail = search.findViewById(R.id.search_word_detail);
        TestSupport.await(() -> detail.getVisibility() == View.VISIBLE && "name".equals(text(detail, R.id.word_detail_text_id)));
        assertEquals("name", text(search.getWindow().getDecorView(), R.id.tv_search_input));
        // The first child of the voice line is taken as the UK pronunciation; its text must
        // contain the phonetic.
        TextView uk = (TextView) ((android.view.ViewGroup) detail.findViewById(R.id.word_detail_voice_line_id)).getChildAt(0);
        assertTrue(uk.getText().toString(), uk.getText().toString().contains("neɪm"));

        uk.performClick();
        // The dialog is only answered if one is showing, so the test passes whether or not the app
        // asks before playing.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick(); // play over the mobile network
        }
        // The expected path is derived the same way the app derives it: buildVoiceUrl turns the
        // key "nameevo" into a URL, and getVoicePath maps that URL to a local file.
        File voice = new File(com.kk.yingyu100.download.VoiceDownloader.getVoicePath(
                com.kk.yingyu100.view.WordDetailView.buildVoiceUrl("nameevo")));
        TestSupport.await(() -> voice.length() > 0);
        // Comparing lengths with the server's data file checks that the whole clip was downloaded,
        // not just that a file was created.
        assertEquals(new File("stubs/server/data/voice/name.mp3").length(), voice.length());
    }

    @Test
    public void chineseQueryListsEntriesAndTheirEnglishWords() throws Exception {
        // A single Chinese character gives two suggestion rows, checked the same way as the
        // English prefix.
        type("学");
        ListView results = search.findViewById(R.id.search_list_result);
        TestSupport.await(() -> rows(results).size() == 2);
        assertEquals("学校", text(row(results, 0), R.id.text_search));

        type("父亲");
        // Pressing search with a full Chinese word switches to word_chinese_list_result instead of
        // the suggestion list; the wait needs that list shown and its adapter holding three
        // entries.
        search.findViewById(R.id.search_button).performClick();
        ListView list = search.findViewById(R.id.word_chinese_list_result);
        TestSupport.await(() -> list.isShown() && list.getAdapter().getCount() == 3);
        // Position 1 is built directly from the adapter, so no layout pass is needed; it holds the
        // English word checked below.
        View father = list.getAdapter().getView(1, null, list);
        assertEquals("father", text(father, R.id.text_search));
        father.performClick();
        // getNextStartedActivity takes the intent the shadow application recorded for the click,
        // so a second call would not return it again.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.kk.yingyu100.activity.BookWordDetailActivity", opened.getComponent().getClassName());
        assertEquals("father", opened.getStringExtra("word"));
    }

    @Test
    public void historyKeepsFifteenNewestFirstWithoutRepeatsAndIsCleared() throws Exception {
        // Worked case: w0..w16 plus a repeated w5 and the searched "good" make 18 distinct words;
        // keeping 15 newest first gives good, w5, w16, w15 … w6, w4, w3, so w0 to w2 drop off.
        for (int i = 0; i < 17; i++) {
            SearchHistoryDb.addHistory(app, "w" + i, "", 1);
            Thread.sleep(2); // entries are ordered by their time in ms
        }
        // Re-adding w5 must move it to the top rather than add a second row.
        SearchHistoryDb.addHistory(app, "w5", "", 1);
        type("good");
        TestSupport.await(() -> search.findViewById(R.id.search_list_result).isShown());
        // Searching "good" records it as the newest history entry.
        search.findViewById(R.id.search_button).performClick();
        TestSupport.await(() -> search.findViewById(R.id.search_word_detail).isShown());
        // Clearing the input leaves the detail and brings the history list back.
        search.findViewById(R.id.button_clear_input).performClick();
        ListView history = search.findViewById(R.id.search_list_history);
        // rows() leaves out the header, so the 15 counted here are history entries only.
        TestSupport.await(() -> history.isShown() && rows(history).size() == 15);
        assertEquals("good", text(row(history, 0), R.id.text_search));
        assertEquals("w5", text(row(history, 1), R.id.text_search));
        assertEquals("w16", text(row(history, 2), R.id.text_search));

        // header_option sits in the history list's header; its confirm dialog's OK empties the
        // stored history, after which search_result_prompt is shown.
        history.findViewById(R.id.header_option).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        assertEquals(0, SearchHistoryDb.loadHistory(app).size());
        assertTrue(search.findViewById(R.id.search_result_prompt).isShown());
    }

    @Test
    public void anUnknownEnglishOrChineseWordCanBeReportedToTheServer() throws Exception {
        // The same steps run for an English and a Chinese word that the dictionary lacks, and each
        // kind shows its own report view.
        for (String word : new String[] {"qwertz", "猫"}) {
            search.findViewById(R.id.button_clear_input).performClick(); // back from a shown detail
            type(word);
            search.findViewById(R.id.search_button).performClick();
            TextView report = search.findViewById(word.equals("猫") ? R.id.word_chinese_detail_empty_report : R.id.word_detail_empty_report);
            TestSupport.await(() -> report.getGlobalVisibleRect(new Rect())); // on the screen, not laid out below it
            report.performClick();
            // The report view's text changes to the already_report string once the report has been
            // sent.
            TestSupport.await(() -> app.getString(R.string.already_report).equals(report.getText().toString()));
            // The server writes reports to feedback.txt in its state folder; the trimmed content
            // must end with the platform and the word, separated by tabs.
            String feedback = new String(Files.readAllBytes(new File(stub.state.getRoot(), "feedback.txt").toPath()), "UTF-8");
            assertTrue(feedback, feedback.trim().endsWith("\tandroid\t" + word));
        }
    }

    /**
     * setText fires the input's text watchers as typing would, which is what starts the lookup.
     */
    private void type(String text) {
        ((EditText) search.findViewById(R.id.edit_search_input)).setText(text);
    }

    /** The list's item rows (header and footer views left out). */
    private static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        // The index runs from the header count to the adapter count minus the footer count; with
        // one header, one footer and 5 adapter entries, i takes 1, 2 and 3.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            // Each row is a fresh view built by the adapter rather than a child on screen, so rows
            // below the visible area are included.
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    private static View row(ListView list, int i) {
        return rows(list).get(i);
    }

    /**
     * The view found under root is cast to TextView, so the id must name a TextView there.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until done holds; fails after 10 s. */
}
