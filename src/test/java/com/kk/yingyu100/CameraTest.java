/*
 * Exercises CameraActivity's book and page lookups end to end under Robolectric with native
 * graphics, so bitmaps hold real pixels. Each test opens the activity through open() and feeds it
 * either a built preview frame or a one-colour photo. firstResult then waits for the result list
 * that the activity fills from the server's reply. The two book tests finish in chooseFirstResult,
 * which checks the row's title and the hand-back to MainActivity. They then read the chosen book
 * back from SettingDao and BookUtils.
 */
package com.kk.yingyu100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.kk.yingyu100.activity.CameraActivity;
import com.kk.yingyu100.book.db.BookUtils;
import com.kk.yingyu100.provider.SettingDao;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import mining.app.zxing.camera.CameraManager;

/** The camera screen: a preview frame holding a barcode, and a cover photo sent to the server's search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {
    /**
     * Applied around every test as a JUnit rule; the lookups below get their replies from the
     * server it runs.
     */
    @Rule
    public StubServer stub = new StubServer();
    private Application app;

    /**
     * Runs before each test, so every activity starts with mounted storage, the shipped catalog
     * and the press level granted.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestSupport.installCatalog();
        TestSupport.grantPressLevel(app);
    }

    private CameraActivity open(String input) {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class,
                new Intent().putExtra(CameraActivity.EXTRA_INPUT, input)).setup().get();
        // Calls the surface callback by hand with the preview view's holder, so the activity
        // carries on as if its preview surface had appeared; the barcode test reads the Camera
        // from CameraManager only after this step.
        activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.preview_view)).getHolder());
        return activity;
    }

    /** The first row of the results, once they show. */
    private static View firstResult(CameraActivity activity) throws Exception {
        View results = activity.findViewById(R.id.camera_result_line);
        // Polls for up to 15 s: each pass sleeps 20 ms for background work and then runs 10 ms of
        // main-looper time so posted UI updates land. It never asserts; the caller's checks on the
        // returned row decide the test.
        long end = System.currentTimeMillis() + 15000;
        while (results.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        ListView list = activity.findViewById(R.id.camera_result_list);
        // Builds a fresh row from the adapter instead of reading an on-screen child, so the row
        // carries the click listeners the adapter sets.
        return list.getAdapter().getView(0, null, list);
    }

    private static Bitmap photoLike(String serverImage) throws Exception {
        // A 300×400 bitmap filled with a single colour, the top-left pixel of the named image in
        // the server's data folder.
        Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(ImageIO.read(new File("stubs/server/data/img/" + serverImage)).getRGB(0, 0));
        return photo;
    }

    /** Sets the first result's book as the reader's book. */
    private void chooseFirstResult(CameraActivity activity, String name) throws Exception {
        View row = firstResult(activity);
        assertEquals(name, ((TextView) row.findViewById(R.id.camera_result_list_item_book_name_text)).getText());
        // Tapping the row's set-book control must start MainActivity, set
        // CameraActivity.RESULT_CODE and leave the camera screen finishing.
        row.findViewById(R.id.camera_result_list_item_setting_book_tv).performClick();
        assertEquals("com.kk.yingyu100.activity.MainActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(CameraActivity.RESULT_CODE, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void previewFrameWithBarcodeChoosesThatBook() throws Exception {
        CameraActivity activity = open(CameraActivity.EXTRA_INPUT_BOOK);
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 frame of a landscape sensor: the barcode stands upright once the portrait screen turns it.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // The array is a Y plane of width×height bytes plus half as many interleaved chroma bytes;
        // for example, 640×480 gives 307200 + 153600 = 460800. Filling it with 255 makes every
        // luma sample white before the bars are drawn.
        Arrays.fill(frame, (byte) 255);
        // The EAN-13 symbol is size.height − 40 pixels wide and 100 pixels tall, so it fits along
        // the sensor's short side with room to spare.
        BitMatrix code = new MultiFormatWriter().encode("9787107001017", BarcodeFormat.EAN_13, size.height - 40, 100);
        for (int x = 0; x < code.getWidth(); x++) {
            for (int y = 0; y < code.getHeight(); y++) {
                if (code.get(x, y)) {
                    // Transposes the symbol so that pixel column x lands on sensor row
                    // height−1−(x+20). With 480 rows, the bars run from row 459 up to row 20,
                    // leaving 20 pixels at each end. Pixel row y goes to sensor column y+100. Only
                    // the Y plane is written, because the largest row index is height−21.
                    frame[(size.height - 1 - (x + 20)) * size.width + y + 100] = 0;
                }
            }
        }
        // Hands the frame to the preview callback the activity registered, as the camera would.
        shadowOf(camera).invokePreviewCallback(frame);
        chooseFirstResult(activity, "七年级上册");
        // Choosing the barcode's book stores id 1 together with the package name yingyu7a.
        assertEquals(1, SettingDao.getBookId(app));
        assertEquals("yingyu7a", BookUtils.getBookName(app));
    }

    @Test
    public void coverPhotoIsUploadedAndTheServersBookChosen() throws Exception {
        CameraActivity activity = open(CameraActivity.EXTRA_INPUT_BOOK);
        // The cover shot is chosen first; handleDecode then gets no decode result, only the
        // bitmap, just as the shot delivers it.
        activity.findViewById(R.id.tv_shot_cover).performClick();
        activity.handleDecode(null, photoLike("cover_2.png")); // what the shot hands on, cut to the frame
        chooseFirstResult(activity, "七年级下册");
        assertEquals(2, SettingDao.getBookId(app));
        assertEquals("yingyu7b", BookUtils.getBookName(app));
    }

    @Test
    public void pagePhotoOfTheCurrentBookOpensThatPage() throws Exception {
        // Makes book 1 the current book, with its package as the reader text, and turns the voice
        // setting on before page mode opens.
        SettingDao.setBookId(app, 1);
        SettingDao.setReaderSettingsText(app, "yingyu7a");
        SettingDao.setMobileVoice(app, true);
        CameraActivity activity = open(CameraActivity.EXTRA_INPUT_PAGE);
        activity.handleDecode(null, photoLike("page_1_1.png"));
        firstResult(activity).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.kk.yingyu100.activity.PageActivity", page.getComponent().getClassName());
        // The page hit is passed on as unit 1, starting at page "1" carried as a string extra.
        assertEquals(1, page.getIntExtra("unit_id", 0));
        assertEquals("1", page.getStringExtra("start_page"));
    }
}
