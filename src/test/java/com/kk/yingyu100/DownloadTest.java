/*
 * Runs the app's download paths against an AppServer started in this process on temporary folders,
 * with the app's storage root moved to a temporary folder. setUp publishes package yingyu7a at
 * version 5 and points the yingyu100.server property at the server. It also clears any installed
 * copy and record, and registers a local receiver that queues finished, paused and delete
 * broadcasts. Tests start work through DownloadUtils, VoiceDownloader or the screens, and await()
 * pumps the main looper until the next broadcast arrives and returns it. The book-screen test
 * republishes version 6 later to drive an upgrade.
 */
package com.kk.yingyu100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.download.DownloadManager2;
import com.kk.download.DownloadTaskBase.TaskInfo;
import com.kk.yingyu100.activity.BookDownloadActivity;
import com.kk.yingyu100.activity.DownloadActivity;
import com.kk.yingyu100.activity.ListenManagerActivity;
import com.kk.yingyu100.activity.MainActivity;
import com.kk.yingyu100.book.db.DictionaryDb;
import com.kk.yingyu100.download.DownloadUtils;
import com.kk.yingyu100.download.VoiceDownloader;
import com.kk.yingyu100.provider.DownloadBookInfoDao;
import com.kk.yingyu100.provider.DownloadDao;
import com.kk.yingyu100.provider.DownloadListenDb;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.service.ApkDownloader;
import com.kk.yingyu100.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.AppServer;

/** Book packages, voices and deletions against the stand-in server, through DownloadUtils and VoiceDownloader. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadTest {
    /**
     * Created once and then kept, so every test shares the same storage root while the server's
     * data and state folders are new for each test.
     */
    private static File root;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Broadcasts caught by setUp's receiver, oldest first; await() removes them one at a time.
     */
    private final List<Intent> events = new ArrayList<Intent>();
    private AppServer server;
    private File data, state;

    @Before
    public void setUp() throws Exception {
        if (root == null) root = Files.createTempDirectory("storage").toFile();
        // The app takes its context and storage root from AppConfig, so both are set before any
        // download code runs.
        AppConfig.context = app;
        AppConfig.setStorageRoot(root.getPath());
        // the server's book data: one book package "yingyu7a", database version 5
        data = Files.createTempDirectory("data").toFile();
        publish(5);
        Files.copy(new File("stubs/server/data/users.json").toPath(), new File(data, "users.json").toPath());
        state = Files.createTempDirectory("state").toFile();
        // Port 0 lets the system pick a free port; server.url() reports the one in use.
        server = AppServer.start(0, data, state);
        // The app takes the server's address from this property; tearDown clears it again.
        System.setProperty("yingyu100.server", server.url());
        // Closes the cached handle before deleting the file, so the next open finds no package.
        DictionaryDb.getInstance("yingyu7a").close();
        dict().delete();
        DownloadDao.deleteDownload(app, "yingyu7a");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { events.add(i); }
        }, filter("download_finished", "download_paused", "delete_finished"));
    }

    /** The server's book data: one package "yingyu7a" (book 1) holding a database of this version. */
    private void publish(int version) throws Exception {
        new File(data, "books").mkdirs();
        // books.json lists book 1 as resource yingyu7a with the given version, supportVersion 2
        // and its database path under books/.
        Files.write(new File(data, "books.json").toPath(), ("[{\"bookId\":1,\"resource\":\"yingyu7a\",\"version\":" + version
                + ",\"supportVersion\":2,\"db\":\"books/yingyu7a.db\"}]").getBytes());
        File file = new File(data, "books/yingyu7a.db");
        // Creates the file or reopens it, and IF NOT EXISTS lets publish run twice on the same
        // file. setVersion stores the version in the database header, and the tests expect
        // DictionaryDb.getVersion to report it after install, for example 5 after the first
        // download.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS t(a)");
        db.setVersion(version);
        db.close();
    }

    @After
    public void tearDown() {
        System.clearProperty("yingyu100.server");
        server.stop();
    }

    private static IntentFilter filter(String... actions) {
        IntentFilter f = new IntentFilter();
        // Every action carries the com.kk.yingyu100.action.broadcast_ prefix; callers pass only
        // the suffix.
        for (String a : actions) f.addAction("com.kk.yingyu100.action.broadcast_" + a);
        return f;
    }

    /** Runs the main looper (and the app's worker threads) until the condition holds or 10 s passed. */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Each pass runs the due main-looper tasks and sleeps 5 ms so worker threads can progress.
        // On timeout it returns without failing, and the caller's asserts decide.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Runs the main looper until a finished broadcast came, and returns it. */
    private Intent await() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; events.isEmpty() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Takes the oldest event; if none arrived within 10 s, the list is empty and remove(0)
        // throws, which fails the test.
        return events.remove(0);
    }

    /** Wi-Fi on, and the storage mounted with this many free 4 KiB blocks. */
    private void online(int freeBlocks) {
        // Reports a connected Wi-Fi network as the active one.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // All three block counts are set to freeBlocks: with 4 KiB blocks, 100 is 400 KiB and 1 <<
        // 20 is 4 GiB.
        ShadowStatFs.registerStats(SettingDao.getSdcardPath(app), freeBlocks, freeBlocks, freeBlocks);
    }

    private File dict() {
        // Where an installed package lands under the storage root.
        return new File(root, "kkyingyu100/dict/yingyu7a.db");
    }

    @Test
    public void packageIsFetchedCheckedInstalledAndDeleted() throws Exception {
        DownloadUtils.startDownload(app, "yingyu7a", false);
        // startDownload marks the package active straight away; the finished broadcast clears that
        // mark.
        assertTrue(DownloadUtils.isActive("yingyu7a"));
        assertTrue(await().getBooleanExtra("param_download_result", false));
        assertFalse(DownloadUtils.isActive("yingyu7a"));
        assertEquals(5, DictionaryDb.getInstance("yingyu7a").getVersion());
        DownloadDao.DownloadInfo row = DownloadDao.getDownloadByName(app, "yingyu7a");
        assertEquals("yingyu7a", row.resourceName);
        assertEquals(5, row.serviceVersion);
        // Once finished, the recorded downloaded size equals the full resource size.
        assertEquals(row.resourceSize, row.localDownloadedSize);
        assertTrue(DownloadDao.getFinishedResourceNames(app).contains("yingyu7a"));
        // No archive is left in the download folder after the install.
        assertEquals(0, new File(root, "kkyingyu100/download").list().length);

        // delete
        DownloadUtils.deleteDict(app, "yingyu7a");
        // A deletion reports through delete_finished, with its own result extra.
        assertTrue(await().getBooleanExtra("param_delete_result", false));
        assertFalse(dict().exists());
        assertFalse(DownloadUtils.isDictDeleting("yingyu7a"));
    }

    /** A partial package on disk is continued from its recorded size: right bytes finish, wrong ones fail the MD5. */
    @Test
    public void partialPackageResumesAndBadMd5Fails() throws Exception {
        // Runs twice, first with intact bytes and then with corrupted ones; each pass starts with
        // no installed file and no record.
        for (boolean intact : new boolean[] {true, false}) {
            DictionaryDb.getInstance("yingyu7a").close();
            dict().delete();
            DownloadDao.deleteDownload(app, "yingyu7a");
            // The archive is named for version 5, the version published in setUp.
            com.kk.download.DownloadRequest.request(app, "id", "key", "yingyu7a", 0, 2); // the server builds the package
            byte[] zip = Files.readAllBytes(new File(state, "package/yingyu7a-5.zip").toPath());
            // Takes half the archive, for example 1000 bytes of a 2000-byte zip. Flipping one bit
            // of byte 10 keeps the length but changes the content, so the resumed whole cannot
            // match its MD5.
            byte[] half = Arrays.copyOf(zip, zip.length / 2);
            if (!intact) half[10] ^= 1;
            // Placed where the downloader keeps partial archives, under the same file name.
            File partial = new File(root, "kkyingyu100/download/yingyu7a-5.zip");
            partial.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(partial);
            out.write(half);
            out.close();
            DownloadDao.DownloadInfo row = new DownloadDao.DownloadInfo();
            row.resourceName = "yingyu7a";
            // The recorded size is where the downloader continues from.
            row.localDownloadedSize = half.length;
            DownloadDao.insertDownload(app, row);

            DownloadUtils.startDownload(app, "yingyu7a", false);
            // The default is the opposite of the expected value, so a broadcast that lacks the
            // extra fails as well.
            assertEquals(intact, await().getBooleanExtra("param_download_result", !intact));
            assertEquals(intact, dict().exists());
            // The partial archive is gone in both cases; after a failure, the recorded size is
            // back to 0.
            assertFalse(partial.exists());
            if (!intact) assertEquals(0, DownloadDao.getDownloadByName(app, "yingyu7a").localDownloadedSize);
        }
    }

    @Test
    public void unknownPackageOrUnwritableStorageFails() throws Exception {
        // nosuch is not listed in books.json, so the request ends with a false result and leaves
        // nothing active.
        DownloadUtils.startDownload(app, "nosuch", false);
        assertFalse(await().getBooleanExtra("param_download_result", true));
        assertFalse(DownloadUtils.isActive("nosuch"));

        File blocked = new File(root, "blocked");
        blocked.createNewFile(); // a file where the storage folder should be
        // With the root pointing at a plain file, no folder below it can be created.
        AppConfig.setStorageRoot(blocked.getPath());
        DownloadUtils.startDownload(app, "yingyu7a", false);
        assertFalse(await().getBooleanExtra("param_download_result", true));
        assertFalse(new File(blocked, "kkyingyu100/dict/yingyu7a.db").exists());
    }

    @Test
    public void voiceIsFetchedOnceAndPlayedFromTheVoiceFolder() throws Exception {
        String url = "https://service.example/audio/listen_1.wav";
        new File(data, "audio").mkdirs();
        // Puts the audio into the server's data folder, next to the book data.
        Files.copy(new File("stubs/server/data/audio/listen_1.wav").toPath(), new File(data, "audio/listen_1.wav").toPath());
        final List<Object> finished = new ArrayList<Object>();
        // A dynamic proxy implements the listener. Only onDownloadFinished is recorded: the task's
        // url when the second argument is true, and null otherwise. Every method returns null.
        DownloadManager2.DownloadListener listener = (DownloadManager2.DownloadListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {DownloadManager2.DownloadListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onDownloadFinished")) finished.add(args[1].equals(true) ? ((TaskInfo) args[0]).url : null);
                    return null;
                });
        new VoiceDownloader().downloadVoiceWithListener(app, url, listener);
        // Waits up to 10 s for the finish callback.
        for (long end = System.currentTimeMillis() + 10000; finished.isEmpty() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // The finished task carries the local voice path, not the remote URL.
        assertEquals(VoiceDownloader.getVoicePath(url), finished.get(0));
        assertTrue(VoiceDownloader.hasVoiceFile(url));
        // The stored file has exactly the source file's length.
        assertEquals(new File("stubs/server/data/audio/listen_1.wav").length(), new File(VoiceDownloader.getVoicePath(url)).length());

        // deleting the voice
        VoiceDownloader.deleteVoiceFile(app, url);
        // Removing the voice also reports through delete_finished.
        assertTrue(await().getBooleanExtra("param_delete_result", false));
        assertFalse(VoiceDownloader.hasVoiceFile(url));
    }

    @Test
    public void downloadScreenRefusesFullStorageThenFetchesPausesResumesAndDeletesTheBooksPackage() throws Exception {
        // Makes yingyu7a the reader's current book, which is the package the screen offers in row
        // 2.
        SettingDao.setReaderSettingsText(app, "yingyu7a");
        // Only 100 free blocks, which the full-storage toast below shows is too little for the
        // package.
        online(100);
        ListView list = Robolectric.buildActivity(DownloadActivity.class).setup().get().findViewById(R.id.download_list_container);
        shadowOf(Looper.getMainLooper()).idle();
        // The list has six rows: row 1 holds the auto-download toggle and row 2 the current book's
        // package.
        assertEquals(6, list.getCount());
        boolean auto = SettingDao.isAutoDownload(app);
        list.getChildAt(1).findViewById(R.id.toggle_download_auto).performClick();
        assertEquals(!auto, SettingDao.isAutoDownload(app));
        View row = list.getChildAt(2);
        View download = row.findViewById(R.id.download_item_package_image_download_id);
        download.performClick();
        // The refusal is shown only as a toast, and no download starts.
        assertEquals(app.getString(R.string.download_sdcard_full), ShadowToast.getTextOfLatestToast());
        assertFalse(DownloadUtils.isActive("yingyu7a"));

        online(1 << 20);
        download.performClick();
        // Tapping the step text straight after starting pauses the transfer, so the next broadcast
        // is the pause.
        row.findViewById(R.id.download_item_package_text_download_step_id).performClick(); // pause at once
        assertEquals("com.kk.yingyu100.action.broadcast_download_paused", await().getAction());
        // Lets the screen apply the pause before the continue control is checked.
        shadowOf(Looper.getMainLooper()).idle();
        View resume = row.findViewById(R.id.download_item_package_image_continue_id);
        assertEquals(View.VISIBLE, resume.getVisibility());
        resume.performClick();
        assertTrue(await().getBooleanExtra("param_download_result", false));
        shadowOf(Looper.getMainLooper()).idle();
        // After the finish, both the download and the continue controls are hidden.
        assertEquals(View.GONE, download.getVisibility());
        assertEquals(View.GONE, resume.getVisibility());
        assertTrue(dict().exists());

        // A long press asks for confirmation; OK deletes the package, and the row offers the
        // download again.
        row.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        assertTrue(await().getBooleanExtra("param_delete_result", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dict().exists());
        assertEquals(View.VISIBLE, download.getVisibility());
    }

    @Test
    public void companionApkComesFromTheServerAndIsNotInstalledUnlessSignedLikeTheApp() throws Exception {
        // Registered before the broadcasts below and unregistered at the end, so the completion
        // broadcast reaches it.
        ApkDownloader.register(app);
        MainActivity.sendDownloadBroadcast(app);
        shadowOf(Looper.getMainLooper()).idle();
        // The first request queued with the system DownloadManager must point at the server's
        // dispatch endpoint.
        DownloadManager.Request request = shadowOf(app.getSystemService(DownloadManager.class)).getRequest(0);
        assertTrue(shadowOf(request).getUri().toString().startsWith(server.url() + "/client/dispatch.do?"));
        // Marks that request successful and then announces completion, as the system would.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        // No activity is started after completion, so nothing is passed on to install.
        assertNull(shadowOf(app).getNextStartedActivity());
        ApkDownloader.unregister(app);
    }

    @Test
    public void bookScreenListsTheStagesPressesAndDownloadsFromACard() throws Exception {
        // Closes the cached catalog handle, so the copied bookyingyu.db is opened afresh.
        DictionaryDb.getInstance("bookyingyu").close();
        Files.copy(new File("src/main/assets/bookyingyu.db").toPath(), new File(root, "kkyingyu100/dict/bookyingyu.db").toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        online(1 << 20);
        // the download screen's junior row opens the junior books, behind the press-level check
        TestSupport.grantPressLevel(app);
        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        ListView rows = downloads.findViewById(R.id.download_list_container);
        // Builds each row from the adapter and taps the path area of the row titled with the
        // junior package text.
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            TextView name = row.findViewById(R.id.text_download_path);
            if (name != null && name.getText().toString().equals(app.getString(R.string.setting_chuzhong_package_text))) {
                row.findViewById(R.id.relative_download_path).performClick();
            }
        }
        // The tap started BookDownloadActivity, and its intent is reused to build that screen.
        Intent intent = shadowOf(downloads).getNextStartedActivity();
        assertEquals(BookDownloadActivity.class.getName(), intent.getComponent().getClassName());
        final ListView list = Robolectric.buildActivity(BookDownloadActivity.class, intent).setup().get().findViewById(R.id.book_download_listvew);
        // The list has an adapter only after the screen's background load.
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getCount()); // the two presses with junior books
        // Tapping the first press expands it and adds one row of book cards after it, so 2 rows
        // become 3.
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(3, list.getCount());
        View cards = list.getAdapter().getView(1, null, list); // the first press has two books
        // A card row has three slots; with two books, the third is invisible.
        assertEquals(View.INVISIBLE, cards.findViewById(R.id.view_item_book_download_card3).getVisibility());
        cards.findViewById(R.id.view_item_book_download_card1).findViewById(R.id.btn_download).performClick();
        assertTrue(await().getBooleanExtra("param_download_result", false));
        cards = list.getAdapter().getView(1, null, list);
        // The downloaded card now offers delete, while the other card still offers download.
        assertEquals(View.VISIBLE, cards.findViewById(R.id.view_item_book_download_card1).findViewById(R.id.btn_delete).getVisibility());
        assertEquals(View.VISIBLE, cards.findViewById(R.id.view_item_book_download_card2).findViewById(R.id.btn_download).getVisibility());

        // the book-info reply offers version 6: the sync records it, the card offers the update, and it is applied
        ArrayList<DownloadBookInfoDao.BookInfo> infos = new ArrayList<DownloadBookInfoDao.BookInfo>();
        // Stores the book-info record that offers version 6, ready for the sync to read.
        infos.add(new DownloadBookInfoDao.BookInfo(1, 2, 6, 1000));
        DownloadBookInfoDao.insertBookInfos(app, infos);
        // SyncTask is private, so reflection builds it through its Context constructor and calls
        // syncEntry for yingyu7a directly.
        Class<?> sync = Class.forName("com.kk.yingyu100.download.SyncStarter$SyncTask");
        Constructor<?> create = sync.getDeclaredConstructor(Context.class);
        Method syncEntry = sync.getDeclaredMethod("syncEntry", Context.class, String.class);
        create.setAccessible(true);
        syncEntry.setAccessible(true);
        syncEntry.invoke(create.newInstance(app), app, "yingyu7a");
        // The sync copies the offered version into the download record.
        assertEquals(6, DownloadDao.getDownloadByName(app, "yingyu7a").serviceVersion);
        // The server now serves version 6 too, so the update has something to fetch.
        publish(6);
        // A freshly built card row sees the new service version and shows the update control.
        View update = list.getAdapter().getView(1, null, list).findViewById(R.id.view_item_book_download_card1)
                .findViewById(R.id.btn_update_backups);
        assertEquals(View.VISIBLE, update.getVisibility());
        update.performClick();
        // An upgrade finishes with its own upgrade extra set to true.
        assertTrue(await().getBooleanExtra("param_download_upgrade", false));
        assertEquals(6, DictionaryDb.getInstance("yingyu7a").getVersion());
        // The recorded URL now names the version-6 archive.
        assertTrue(DownloadDao.getDownloadByName(app, "yingyu7a").downloadUrl.endsWith("/yingyu7a-6.zip"));
    }

    @Test
    public void listeningManagerSelectsAllAndDeletesItemsWithTheirAudio() throws Exception {
        List<File> audio = new ArrayList<File>();
        // Saves two listening items, each with an empty file at its voice path, so their deletion
        // can be seen on disk.
        for (int i = 1; i <= 2; i++) {
            DownloadListenDb.DownloadListenItem item = new DownloadListenDb.DownloadListenItem();
            item.infoId = i;
            item.name = "Unit " + i;
            item.audio = "https://service.example/audio/listen_" + i + ".wav";
            DownloadListenDb.saveItem(app, item);
            audio.add(new File(VoiceDownloader.getVoicePath(item.audio)));
            audio.get(i - 1).getParentFile().mkdirs();
            audio.get(i - 1).createNewFile();
        }
        ListenManagerActivity screen = Robolectric.buildActivity(ListenManagerActivity.class).setup().get();
        final ExpandableListView list = screen.findViewById(R.id.listen_manager_lv_meadia_datas);
        // The adapter is set only after the screen's background load.
        idleUntil(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Group 0 holds both items.
        assertEquals(2, adapter.getChildrenCount(0));
        // Edit mode comes first; then the group's check box selects every child in it.
        screen.findViewById(R.id.listen_manager_tv_edit).performClick();
        adapter.getGroupView(0, true, null, list).findViewById(R.id.cb_group_listen).performClick(); // select all
        screen.findViewById(R.id.listen_manager_btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick(); // the "yes" button
        // Waits up to 10 s until both audio files are gone.
        idleUntil(() -> !audio.get(0).exists() && !audio.get(1).exists());
        // The same adapter now has no groups, and the listening table is empty.
        assertEquals(0, adapter.getGroupCount());
        assertTrue(DownloadListenDb.queryAll(app).isEmpty());
        assertFalse(audio.get(0).exists() || audio.get(1).exists());
    }
}
