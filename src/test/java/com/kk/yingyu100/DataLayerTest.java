/*
 * Checks the app's data layer on copies of the sample databases placed in the storage root's dict
 * folder. Reads go through asynchronous helpers whose results arrive on a callback; await() pumps
 * the main looper until that callback fires and returns its data. Settings and download records go
 * through DictProvider. The splash test waits until both shipped databases sit on disk with the
 * CRCs recorded in their .info assets. setUp closes cached DictionaryDb handles and tearDown
 * removes the per-test files, because handles and files outlive a test within the same JVM.
 */
package com.kk.yingyu100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Environment;

import com.kk.yingyu100.activity.BookCatalogActivity;
import com.kk.yingyu100.activity.SplashActivity;
import com.kk.yingyu100.book.db.BlockDao;
import com.kk.yingyu100.book.db.BookWordQuery;
import com.kk.yingyu100.book.db.DictionaryDb;
import com.kk.yingyu100.book.db.UnitDao;
import com.kk.yingyu100.data.AsyncDbHelper;
import com.kk.yingyu100.data.BookDataManager;
import com.kk.yingyu100.data.TaskExecutor;
import com.kk.yingyu100.data.WordDetailHelper;
import com.kk.yingyu100.dict.WordDao;
import com.kk.yingyu100.dict.WordDao2;
import com.kk.yingyu100.provider.DictProvider;
import com.kk.yingyu100.provider.DownloadDao;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.FileCrcUtil;
import com.kk.yingyu100.utils.StoragePaths;
import com.kk.yingyu100.view.WordChineseDetailView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** The data layer on the shipped sample databases (build/sampledata.py) and the manifest's DictProvider. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private Application app;
    private String dictDir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every database the tests place or expect lives in this folder.
        dictDir = AppConfig.getBaseDir() + "dict/";
        new File(dictDir).mkdirs();
        // handles cached by an earlier test point at that test's files
        for (String name : new String[] {"bookyingyu", "yingyu7a", "shortblob"}) {
            DictionaryDb.getInstance(name).close();
        }
        // The dict package's DictionaryDb is a separate single instance; it is closed as well, so
        // a dictionary copied in by a test is opened afresh.
        com.kk.yingyu100.dict.DictionaryDb.getInstance().close();
    }

    /** Later tests in this JVM share the storage root and Dict.db: leave them as the app ships. */
    @After
    public void tearDown() {
        for (String name : new String[] {"yingyu7a", "shortblob"}) {
            DictionaryDb.getInstance(name).close();
            new File(dictDir + name + ".db").delete();
        }
        // Removes the audio that perBookPackageGivesPageImagesAndWordAudio leaves in VOICE_DIR, so
        // later tests find it missing again.
        new File(StoragePaths.VOICE_DIR + "word_name.mp3").delete();
        new File(StoragePaths.VOICE_DIR + "block2.mp3").delete();
        DownloadDao.deleteDownload(app, "yingyu7a");
        // Resets the current book to 0 and the reader text to empty.
        SettingDao.setBookId(app, 0);
        SettingDao.setReaderSettingsText(app, "");
    }

    @Test
    public void settingsAndDownloadsPersistInDictDbThroughTheProvider() {
        SettingDao.setBookId(app, 3);
        SettingDao.setReaderSettingsText(app, "waiyan7a");
        // Reads the settings row straight from the provider: book_id holds the book and text_10
        // holds the reader settings text set above.
        Cursor c = app.getContentResolver().query(DictProvider.SETTING_URI, new String[] {"book_id", "text_10"},
                null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(3, c.getInt(0));
        assertEquals("waiyan7a", c.getString(1));
        c.close();

        DownloadDao.DownloadInfo info = new DownloadDao.DownloadInfo();
        info.resourceName = "yingyu7a";
        info.resourceSize = 114688;
        assertTrue(DownloadDao.insertDownload(app, info));
        // updateVersions takes the support version and then the service version, so 2 and 4 come
        // back as supportVersion and serviceVersion.
        assertTrue(DownloadDao.updateVersions(app, "yingyu7a", 2, 4));
        DownloadDao.DownloadInfo back = DownloadDao.getDownloadByName(app, "yingyu7a");
        assertEquals(114688, back.resourceSize);
        assertEquals(2, back.supportVersion);
        assertEquals(4, back.serviceVersion);
    }

    @Test
    public void splashReplacesADatabaseWithAWrongCrcAndBookDataManagerReadsTheShippedBook() throws Exception {
        // The text cannot match the CRC in dictionary.info, so the splash install has to overwrite
        // this file.
        write(dictDir + "dictionary.db", "not the shipped dictionary");
        // Registers 1 << 20 free blocks for the sdcard path, so free space does not hold the
        // install back.
        ShadowStatFs.registerStats(SettingDao.getSdcardPath(app), 1 << 20, 1 << 20, 1 << 20);
        Robolectric.buildActivity(SplashActivity.class).setup();
        long end = System.currentTimeMillis() + 20000;
        // Polls for up to 20 s, alternating 100 ms of main-looper time with short sleeps for the
        // copying threads.
        while (!(installed("dictionary") && installed("bookyingyu")) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(installed("dictionary") && installed("bookyingyu"));

        List<BookCatalogActivity.CatalogItem> catalog = await(cb -> BookDataManager.getInstance().requestBookCatalog(22, 1, cb));
        assertEquals(6, catalog.size());
        assertEquals("1.My name's Gina.", catalog.get(0).name);
        assertEquals("Section B", catalog.get(2).name);
        assertEquals("2", catalog.get(2).pageNumber);

        List<BlockDao.Block> blocks = await(cb -> BookDataManager.getInstance().requestAudioItems(13, 1, cb));
        assertEquals(3, blocks.size());
        assertEquals("My name's Gina.", blocks.get(1).sentences[1].english);
        assertEquals("我叫吉娜。", blocks.get(1).sentences[1].chinese);
        assertEquals(2500, blocks.get(1).sentences[1].startTime);

        List<BookWordQuery.WordRecord> words = await(cb -> BookDataManager.getInstance().requestCatalogEntries(7, 2, 124L, cb));
        assertEquals(7, words.size());
        assertEquals("sister", words.get(0).word);
        assertEquals("n. 姐；妹", words.get(0).detail);
    }

    @Test
    public void perBookPackageGivesPageImagesAndWordAudio() throws Exception {
        // Puts the per-book package where DictionaryDb opens it, under its package name.
        Files.copy(new File("build/sampledata/yingyu7a.db").toPath(), new File(dictDir + "yingyu7a.db").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        assertTrue(DictionaryDb.getInstance("yingyu7a").isUpToDate());

        Bitmap page = await(cb -> AsyncDbHelper.getInstance().getBitmap(1, "yingyu7a", 1, cb));
        assertEquals(170, page.getWidth());
        // getText returns the word's remote audio URI; the next check shows the file fetched into
        // VOICE_DIR.
        String uri = await(cb -> AsyncDbHelper.getInstance().getText(1, "yingyu7a", 1, cb));
        assertEquals("https://media.example/book/yingyu7a/word_name.mp3", uri);
        assertTrue(new File(StoragePaths.VOICE_DIR + "word_name.mp3").length() > 0);
        // getSound returns a local path in VOICE_DIR for block 2.
        String sound = await(cb -> AsyncDbHelper.getInstance().getSound(1, "yingyu7a", 2, cb));
        assertEquals(StoragePaths.VOICE_DIR + "block2.mp3", sound);

        // a package that is not there reads as empty, never as an error
        DictionaryDb missing = DictionaryDb.getInstance("yingyu7b");
        // yingyu7b was never copied in, so it reads as version 0 with no sentences, and its bitmap
        // comes back null.
        assertFalse(missing.isUpToDate());
        assertEquals(0, missing.getVersion());
        assertTrue(missing.getSentences(2, UnitDao.FLAG_ALL).isEmpty());
        assertNull(await(cb -> AsyncDbHelper.getInstance().getBitmap(1, "yingyu7b", 1, cb)));
    }

    @Test
    public void anEncodedColumnShorterThanOneBlockIsNotDecoded() throws Exception {
        File copy = new File(dictDir + "shortblob.db");
        Files.copy(new File("build/sampledata/yingyu7a.db").toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Only the copy is changed: unit 1's sections column becomes a 10-byte blob.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE unit SET sections = ? WHERE _id = 1", new Object[] {new byte[10]});
        db.close();
        // The unit still loads its name while the too-short column yields null sections; unit 2 is
        // untouched and keeps its 2 sections.
        UnitDao.UnitInfo unit = DictionaryDb.getInstance("shortblob").getSentence(1, UnitDao.FLAG_ALL);
        assertEquals("1.My name's Gina.", unit.name);
        assertNull(unit.sections);
        assertEquals(2, DictionaryDb.getInstance("shortblob").getSentence(2, UnitDao.FLAG_ALL).sections.length);
    }

    @Test
    public void wordDetailHelperLooksUpEnglishAndChineseInTheDictionary() throws Exception {
        // The app's assets hold the dictionary; copying it in replaces any file an earlier test
        // left.
        try (InputStream in = app.getAssets().open("dictionary.db")) {
            Files.copy(in, new File(dictDir + "dictionary.db").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The leading int differs for each request; await's callback ignores it and keeps only the
        // data.
        WordDao2.WordRecord name = await(cb -> WordDetailHelper.getInstance().getWordInfo(1, "name", WordDao2.FLAG_ALL, cb));
        assertEquals("neɪm", name.explain);
        assertEquals("v", name.senses.get(1).part);
        assertEquals("What's your name?", name.senses.get(0).glosses.get(0).examples.get(0));

        // A Chinese headword yields senses, which getWordDetails turns into display items: first
        // the part of speech, then each English rendering.
        WordDao.WordEntry zh = await(cb -> WordDetailHelper.getInstance().getWordEntry(2, "父亲", WordDao.FLAG_ALL, cb));
        List<WordChineseDetailView.ChineseItem> items =
                await(cb -> WordDetailHelper.getInstance().getWordDetails(3, zh.senses, WordDao2.FLAG_ALL, cb));
        assertEquals(3, items.size());
        assertEquals("n.", items.get(0).text);
        assertEquals("father", items.get(1).text);
        assertEquals("parent", items.get(2).text);

        // An unknown word still yields a record, with id 0 and the text that was looked up.
        WordDao2.WordRecord unknown = await(cb -> WordDetailHelper.getInstance().getWordInfo(4, "qwerty", WordDao2.FLAG_ALL, cb));
        assertEquals(0, unknown.id);
        assertEquals("qwerty", unknown.word);
    }

    private boolean installed(String name) throws Exception {
        File db = new File(dictDir + name + ".db");
        try (Scanner s = new Scanner(app.getAssets().open(name + ".info"))) {
            // A database counts as installed when the file exists and its CRC32 equals the first
            // number in the asset's .info file; the && skips the CRC when the file is absent.
            return db.exists() && FileCrcUtil.computeCrc32(db.getPath()) == s.nextLong();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T await(Consumer<TaskExecutor.ResultCallback> request) throws Exception {
        // Slot 0 holds the data and slot 1 marks that the callback ran, so a null result, such as
        // a missing package's bitmap, still ends the wait.
        final Object[] result = {null, null};
        request.accept((what, data) -> {
            result[0] = data;
            result[1] = true;
        });
        // Waits up to 10 s, running every due main-looper task on each pass, then fails with "no
        // result".
        long end = System.currentTimeMillis() + 10000;
        while (result[1] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertTrue("no result", result[1] != null);
        // T is whatever the caller assigns to, so a mismatched type shows up only as a
        // ClassCastException where the value is used.
        return (T) result[0];
    }

    private static void write(String path, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Writes the text as UTF-8 bytes, replacing any earlier content of the file.
            out.write(text.getBytes("UTF-8"));
        }
    }
}
