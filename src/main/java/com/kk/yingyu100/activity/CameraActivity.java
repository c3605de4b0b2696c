/*
 * Lets the user identify a textbook by scanning its barcode or photographing its cover, or
 * identify a page of the current book by photographing it, then pick a result. onCreate fixes the
 * starting mode in the shared CameraManager state and in inputType, and onResume opens the camera
 * either at once or from surfaceCreated, which builds the CaptureHandler. handleDecode dispatches
 * on that state: a barcode goes to BookDataManager, whose answer comes back through onResult,
 * while a cover or page photo is saved, uploaded by ImageUploadTask, parsed into ids, looked up in
 * DictionaryDb and posted to resultHandler. While a result is pending or shown the state is
 * COMPLETE, and resetCapture restores it from inputType. ResultAdapter renders resultList and acts
 * on taps.
 */
package com.kk.yingyu100.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.kk.yingyu100.R;
import com.kk.yingyu100.data.BookDataManager;
import com.kk.yingyu100.data.TaskExecutor;
import com.kk.yingyu100.book.db.BookDao.Book;
import com.kk.yingyu100.book.db.BookUtils;
import com.kk.yingyu100.book.db.DictionaryDb;
import com.kk.yingyu100.book.db.PageStore.Page;
import com.kk.yingyu100.book.db.PressStore.Press;
import com.kk.yingyu100.imagecache.VolleyManager;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.HttpUploader;
import com.kk.yingyu100.utils.LogUtils;
import com.kk.yingyu100.utils.NetworkUtil;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.view.AlertDialog;
import com.kk.yingyu100.view.LoadingView;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import mining.app.zxing.camera.CameraManager;
import mining.app.zxing.camera.CameraState;
import mining.app.zxing.decoding.CaptureHandler;
import mining.app.zxing.decoding.InactivityTimer;
import mining.app.zxing.view.ViewfinderView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements SurfaceHolder.Callback to learn when the preview surface exists, OnClickListener for
 * every control on the screen, and ResultCallback so the barcode lookup started in handleBarCode
 * can report back to onResult.
 */
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback, OnClickListener, TaskExecutor.ResultCallback {

    /**
     * Milliseconds, passed straight to Vibrator.vibrate after each barcode hit.
     */
    private static final long VIBRATE_DURATION = 200L;
    /**
     * Left and right channel gain for MediaPlayer.setVolume, on its 0 to 1 scale.
     */
    private static final float BEEP_VOLUME = 0.10f;
    /**
     * Result code set just before finishing once the user has chosen a book from the list.
     */
    public static final int RESULT_CODE = 1;
    /**
     * Intent extra key; its value must equal EXTRA_INPUT_BOOK or EXTRA_INPUT_PAGE, otherwise
     * onCreate finishes the activity.
     */
    public static final String EXTRA_INPUT = "input";
    public static final String EXTRA_INPUT_BOOK = "input_book";
    public static final String EXTRA_INPUT_PAGE = "input_page";

    /**
     * Raw value of the EXTRA_INPUT extra, checked once in onCreate.
     */
    private String input;
    /**
     * Mode to return to after a capture. CameraManager's state becomes COMPLETE while a result is
     * pending, so resetCapture and onResume read this field to know whether to go back to
     * BAR_CODE, COVER or PAGE.
     */
    private CameraState inputType;
    /**
     * Set by takePicture and cleared only by resetCapture, so a second tap on the shot button is
     * ignored until the current picture has been handled or has failed.
     */
    private boolean capturing;
    /**
     * Created once per camera session in initCameraFromHolder; onPause quits it and sets it to
     * null, so the next session builds a new one. getHandler returns it and may therefore return
     * null.
     */
    CaptureHandler captureHandler;
    InactivityTimer inactivityTimer;
    private MediaPlayer beepPlayer;
    /**
     * Decided in initCamera: false whenever the ringer is not in normal mode.
     */
    private boolean playBeep;
    private boolean vibrate;
    /**
     * Passed to the CaptureHandler constructor together with characterSet; in this class both are
     * only ever assigned null.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;

    private SurfaceView previewView;
    ViewfinderView viewfinderView;
    /**
     * True from surfaceCreated until surfaceDestroyed. initCamera reads it to decide whether the
     * camera can be opened now or must wait for the surface callback.
     */
    private boolean surfaceReady;

    private TextView coverTextView;
    private TextView barCodeTextView;
    /**
     * Only one of the two seat texts is visible at a time: the left one in cover mode and the
     * right one in barcode mode. switchToBarCode and switchToCover use that visibility as their
     * guard.
     */
    TextView seatLeftText;
    TextView seatRightText;
    private View chooseOptionLine;
    private TextView exitButton;
    private ToggleButton flashToggle;
    private TextView shotButton;
    /**
     * Visible while a result list is on screen; onBackPressed reads it to decide whether back
     * should return to capturing or leave the activity.
     */
    private View resultLine;
    private View buttonLine;
    private TextView remakeButton;
    ImageView shotResultImage;
    private ListView resultListView;
    private TextView emptyResultView;

    /**
     * Replaced as a whole by onResult, not edited in place; ResultAdapter reads this field
     * directly, so a new list only shows after notifyDataSetChanged.
     */
    List<ResultItem> resultList;
    private ResultAdapter resultAdapter;
    /**
     * Shown while a picture is being taken; onBackPressed ignores back presses while it is
     * visible.
     */
    LoadingView loadingView;
    /** Receives the recognition results posted by the upload task. */
    private final Handler resultHandler = new CameraHandler(this);
    /*********************************************************************************************/
    /*********************************************************************************************/
    /***                        override methods and initailization                            ***/
    /*********************************************************************************************/
    /*********************************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without a valid mode the layout is never inflated, so each early exit must return right
        // after finish to keep the view lookups below from running.
        super.onCreate(savedInstanceState);
        input = this.getIntent().getStringExtra(EXTRA_INPUT);
        if(TextUtils.isEmpty(input)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_camera);
        // Must run before any CameraManager.get() call; it is given the Application so the manager
        // does not hold on to this activity.
        CameraManager.init(this.getApplication());
        // Only barcode and page can be entry modes; cover is reached only by switching from
        // barcode in the option line.
        if(input.equals(EXTRA_INPUT_BOOK)) {
            CameraManager.get().setState(CameraState.BAR_CODE);
            inputType = CameraState.BAR_CODE;
        } else if (input.equals(EXTRA_INPUT_PAGE)) {
            CameraManager.get().setState(CameraState.PAGE);
            inputType = CameraState.PAGE;
        } else {
            // An unknown mode value is logged and the activity closes.
            LogUtils.logMessage(input);
            finish();
            return;
        }
        previewView = (SurfaceView) findViewById(R.id.preview_view);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        coverTextView = (TextView) findViewById(R.id.tv_shot_cover);
        barCodeTextView = (TextView) findViewById(R.id.tv_shot_bar_code);
        seatLeftText = (TextView) findViewById(R.id.tv_seat_left);
        seatRightText = (TextView) findViewById(R.id.tv_seat_right);
        chooseOptionLine = findViewById(R.id.line_choose_option);
        exitButton = (TextView) findViewById(R.id.camera_exit);
        flashToggle = (ToggleButton) findViewById(R.id.camera_flash_light);
        shotButton = (TextView) findViewById(R.id.btn_shot);
        resultLine = findViewById(R.id.camera_result_line);
        buttonLine = findViewById(R.id.camera_button_line);
        remakeButton = (TextView) findViewById(R.id.camera_remake_btn);
        loadingView = (LoadingView) findViewById(R.id.camera_view_loading_info);
        resultListView = (ListView) findViewById(R.id.camera_result_list);
        emptyResultView = (TextView) findViewById(R.id.camera_result_empty_list_view);
        shotResultImage = (ImageView) findViewById(R.id.camera_shot_result_image);
        // With an empty list the ListView shows emptyResultView in place of rows; its text is
        // chosen per mode in updateViewsForMode.
        resultListView.setEmptyView(emptyResultView);
        coverTextView.setOnClickListener(this);
        barCodeTextView.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        flashToggle.setOnClickListener(this);
        shotButton.setOnClickListener(this);
        remakeButton.setOnClickListener(this);
        resultList = new ArrayList<ResultItem>();
        resultAdapter = new ResultAdapter();
        resultListView.setAdapter(resultAdapter);
        // Stays false until surfaceCreated fires, so the first initCamera call installs the
        // callback and waits.
        surfaceReady = false;
        inactivityTimer = new InactivityTimer(this);
        // Applies the controls for the starting mode; it reads CameraManager's state, which was
        // set just above.
        updateViewsForMode();
    }
    
    @Override
    protected void onResume() {
        setDarkStatusBar(true);
        super.onResume();
        // In a scanning state the camera is reopened, because onPause released it. In COMPLETE
        // only barcode mode goes back to scanning; in cover or page mode the camera stays closed
        // and the result screen stays as it was.
        if (CameraManager.get().getState().equals(CameraState.BAR_CODE)) {
            this.initCamera();
        } else if (CameraManager.get().getState().equals(CameraState.COVER)) {
            this.initCamera();
        } else if (CameraManager.get().getState().equals(CameraState.PAGE)) {
            this.initCamera();
        } else if (CameraManager.get().getState().equals(CameraState.COMPLETE)) {
            if (inputType.equals(CameraState.BAR_CODE)) {
                CameraManager.get().setState(CameraState.BAR_CODE);
                this.initCamera();
                updateViewsForMode();
            }
        } else {
            LogUtils.logMessage(CameraManager.get().getState().toString());
        }
        // Only INVISIBLE is undone here; GONE, which resetCapture sets, is left alone.
        if (shotResultImage.getVisibility() == View.INVISIBLE) {
            shotResultImage.setVisibility(View.VISIBLE);
        }
        // Counts every time the screen comes to the foreground.
        Analytics.onEvent(this, "camera_resume");
    }

    /**
     * Opens the camera now if the surface survived the pause, otherwise registers for
     * surfaceCreated, which does the same two steps. It also resets the decode hints and prepares
     * the beep and vibration feedback on every resume.
     */
    private void initCamera() {
        SurfaceHolder surfaceHolder = previewView.getHolder();
        if (surfaceReady) {
            // The activity was paused but not stopped, so the surface still
            // exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            this.initCameraFromHolder(surfaceHolder);
            this.restartDecoding();
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
            // The surface type setting is ignored from API 11 on, where the system sets it
            // automatically; it only matters on older devices.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        // In the surfaceReady branch the handler was already built before these resets, which is
        // harmless because both fields are never anything but null.
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) this
                .getSystemService(Context.AUDIO_SERVICE);
        // Silent and vibrate ringer modes turn the beep off for this session, but vibration stays
        // on regardless.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // initBeepSound builds the player only once, so later resumes reuse the prepared player.
        this.initBeepSound();
        vibrate = true;
    }
    
    /**
     * Lays out the controls for the current CameraManager state and always hides the result line
     * and the loading view. Barcode mode hides the shot button because decoding is automatic,
     * while cover and page need a manual shot.
     */
    private void updateViewsForMode() {
        resultLine.setVisibility(View.GONE);
        flashToggle.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        if (CameraManager.get().getState() == CameraState.BAR_CODE) {
            this.chooseOptionLine.setVisibility(View.VISIBLE);
            shotButton.setVisibility(View.INVISIBLE);
            seatLeftText.setVisibility(View.GONE);
            seatRightText.setVisibility(View.VISIBLE);
            emptyResultView.setText(R.string.camera_result_empty_view_cover_text);
        } else if (CameraManager.get().getState() == CameraState.COVER) {
            seatRightText.setVisibility(View.GONE);
            seatLeftText.setVisibility(View.VISIBLE);
            this.chooseOptionLine.setVisibility(View.VISIBLE);
            shotButton.setVisibility(View.VISIBLE);
            emptyResultView.setText(R.string.camera_result_empty_view_cover_text);
        } else if (CameraManager.get().getState() == CameraState.PAGE) {
            chooseOptionLine.setVisibility(View.GONE);
            shotButton.setVisibility(View.VISIBLE);
            emptyResultView.setText(R.string.camera_result_empty_view_text);
            // Page mode has no mode switch, because the option line is hidden, so this fixed
            // bottom bar height and padding are never reverted here.
            int height = getResources().getDimensionPixelSize(R.dimen.camera_button_line_page_height);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height);
            params.gravity = Gravity.BOTTOM;
            int padding = getResources().getDimensionPixelSize(R.dimen.camera_button_line_page_margin);
            buttonLine.setPadding(0, padding, 0, padding);
            buttonLine.setLayoutParams(params);
        } else {
            LogUtils.logMessage(CameraManager.get().getState().toString());
        }
    }
    
    @Override
    protected void onPause() {
        // Quitting stops decoding before the camera is released below; setting the field to null
        // makes initCameraFromHolder create a fresh handler on the next resume.
        if (captureHandler != null) {
            captureHandler.quit();
            captureHandler = null;
        }
        CameraManager e = CameraManager.get();
        if (e != null) {
            // The torch is switched off before release so it does not stay lit once the camera is
            // closed; the toggle's checked state is left as it was.
            e.setFlashlight(false);
            e.release();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // May be null if onCreate finished early, before the timer was created.
        if (inactivityTimer != null) {
            inactivityTimer.shutdown();
        }
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        // Back first closes the result list and resumes capturing; while loading it does nothing,
        // and only otherwise does it leave the activity.
        if (resultLine.getVisibility() == View.VISIBLE) {
            resetCapture();
        } else if (loadingView.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        }
    }

    /**
     * Restarts preview and decoding in any of the three capture modes. COMPLETE is skipped
     * silently, because a result is pending, and any other state is logged. Does nothing when no
     * handler exists, for example after the camera failed to open.
     */
    private void restartDecoding() {
        if (captureHandler != null) {
            if (CameraManager.get().getState() == CameraState.BAR_CODE) {
                captureHandler.restartPreviewAndDecode();
            } else if (CameraManager.get().getState() == CameraState.COVER) {
                captureHandler.restartPreviewAndDecode();
            } else if (CameraManager.get().getState() == CameraState.PAGE) {
                captureHandler.restartPreviewAndDecode();
            } else if (CameraManager.get().getState() != CameraState.COMPLETE) {
                LogUtils.logMessage(CameraManager.get().getState().toString());
            }
        }
    }

    /**
     * Opens the camera on the given surface and, on success, creates the CaptureHandler if none
     * exists. Any failure is reported and the method returns with no handler, so restartDecoding
     * then does nothing. A RuntimeException additionally shows the blocking dialog from
     * showAopDisabledDialog.
     */
    private void initCameraFromHolder(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException e) {
            // Element 0 of a fresh Throwable's stack is this method itself, so the report carries
            // this file and line.
            StackTraceElement[] stack = (new Throwable()).getStackTrace();
            StackTraceElement st = stack[0];
            Analytics.reportError(st.getFileName() + ":"
                            + st.getLineNumber(), e.toString(),
                    "error_report_other",
                    "error_other_view");
            return;
        } catch (RuntimeException e) {
            showAopDisabledDialog();
            StackTraceElement[] stack = (new Throwable()).getStackTrace();
            StackTraceElement st = stack[0];
            Analytics.reportError(st.getFileName() + ":"
                            + st.getLineNumber(), e.toString(),
                    "error_report_other",
                    "error_other_view");
            return;
        } catch (Exception e) {
            StackTraceElement[] stack = (new Throwable()).getStackTrace();
            StackTraceElement st = stack[0];
            Analytics.reportError(st.getFileName() + ":"
                            + st.getLineNumber(), e.toString(),
                    "error_report_other",
                    "error_other_view");
            return;
        }
        // Kept across calls so that a surface callback and initCamera in the same session do not
        // create two handlers.
        if (captureHandler == null) {
            captureHandler = new CaptureHandler(this, decodeFormats, characterSet);
        }
    }
    
    /*********************************************************************************************/
    /*********************************************************************************************/
    /***                                 event handlers                                      ***/
    /*********************************************************************************************/
    /*********************************************************************************************/
    /**
     * A valid barcode has been found, so give an indication of success and
     * request the matching books.
     * 
     * @param rawResult
     *            The contents of the barcode.
     */
    private void handleBarCode(Result rawResult) {
        // A null result is ignored and the state stays BAR_CODE.
        if (rawResult != null) {
            inactivityTimer.onActivity();
            playBeepAndVibrate();
            // COMPLETE keeps restartDecoding from restarting the scan until resetCapture or
            // onResume puts barcode mode back.
            CameraManager.get().setState(CameraState.COMPLETE);

            viewfinderView.refresh();

            if (captureHandler != null) {
                captureHandler.stopDecoding();
            }
            // The 8 is the request type that onResult checks for; the lookup reports back to this
            // activity through onResult.
            BookDataManager.getInstance().requestCameraItem(8, rawResult.getText(), 31L, this);
        }
    }

    /**
     * Each page shot overwrites the same file. The form fields go in a LinkedHashMap so they keep
     * this insertion order, and the selected book id lets the server narrow the search.
     */
    private void handlePageCapture(Bitmap bitmap) {
        String path = AppConfig.getBaseDir() + "image/page.jpg";
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("platform", "android");
        map.put("bookId", "" + SettingDao.getBookId(this));
        map.put("Key-Content-Name", "img");
        saveImageAndUpload(CameraState.PAGE, "https://app-api.example/api/search/page.do", bitmap, path, map);
    }

    /**
     * Same as the page upload but without a book id, since a cover search is not limited to the
     * current book.
     */
    private void handleCoverCapture(Bitmap bitmap) {
        String path = AppConfig.getBaseDir() + "image/cover.jpg";
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("platform", "android");
        map.put("Key-Content-Name", "img");
        saveImageAndUpload(CameraState.COVER, "https://app-api.example/api/search/book.do", bitmap, path, map);
    }

    @SuppressLint("SdCardPath")
    public void handleDecode(Result rawResult, Bitmap bitmap) {
        if (CameraManager.get().getState() == CameraState.BAR_CODE) {
            handleBarCode(rawResult);
            Analytics.onEvent(this, "camera_bar_code");
        } else if (CameraManager.get().getState() == CameraState.COVER) {
            handleCoverCapture(bitmap);
            Analytics.onEvent(this, "camera_cover");
        } else if (CameraManager.get().getState() == CameraState.PAGE) {
            handlePageCapture(bitmap);
            Analytics.onEvent(this, "camera_page");
        } else {
            showToast(R.string.camera_error_toast_text);
            resetCapture();
            LogUtils.logMessage(CameraManager.get().getState().toString());
        }
    }

    /**
     * Rejects a null bitmap, otherwise switches to COMPLETE, writes the bitmap as a quality-100
     * JPEG to path, creating the image folder if needed, and starts the upload. uploadImage
     * receives the in-memory bitmap and compresses it again; the saved file is not read back here.
     */
    private void saveImageAndUpload(CameraState type,String url,Bitmap bitmap, String path, LinkedHashMap<String, String> map) {
        if(bitmap == null) {
            showToast(R.string.camera_error_toast_text);
            resetCapture();
        } else {
            CameraManager.get().setState(CameraState.COMPLETE);
            File folder = new File(AppConfig.getBaseDir() + "image/");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            try {
                FileOutputStream fos = new FileOutputStream(path);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                StackTraceElement[] stack = (new Throwable()).getStackTrace();
                StackTraceElement st = stack[0];
                Analytics.reportError(st.getFileName() + ":"
                                + st.getLineNumber(), e.toString(),
                        "error_report_other",
                        "error_other_view");
                showToast(R.string.camera_error_toast_text);
                resetCapture();
            }
            uploadImage(type, url, bitmap, map);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against opening the camera twice for one surface; when the surface survived a
        // pause, initCamera opens the camera instead and this callback does not fire.
        if (!surfaceReady) {
            surfaceReady = true;
            initCameraFromHolder(holder);
            restartDecoding();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Forces the next initCamera to wait for a new surface.
        surfaceReady = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Returns null between onPause and the next successful camera open.
     */
    public Handler getHandler() {
        return captureHandler;
    }

    public void refreshViewfinder() {
        viewfinderView.refresh();
    }

    /**
     * Builds and prepares the beep player once, and only when beeping is allowed. On any failure
     * the player stays null, so playBeepAndVibrate simply skips the sound.
     */
    private void initBeepSound() {
        if (playBeep && beepPlayer == null) {
            // Makes the hardware volume keys adjust the music stream, which is the one the beep
            // plays on.
            this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(beepCompletionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                beepPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                // The descriptor can be closed once setDataSource has taken it.
                file.close();
                beepPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                beepPlayer.prepare();
            } catch (Exception e) {
                beepPlayer = null;
            }
        }
    }
    
    /**
     * The beep depends on the ringer check made in initCamera; vibration is always on after
     * initCamera.
     */
    public void playBeepAndVibrate() {
        if (playBeep && beepPlayer != null) {
            beepPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }
    
    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final OnCompletionListener beepCompletionListener = new RewindOnCompletionListener(this);
    
    
    /*********************************************************************************************/
    /*********************************************************************************************/
    /***                                    helper functions                                 ***/
    /*********************************************************************************************/
    /*********************************************************************************************/
    @Override
    public void onClick(View view) {
        // Views are matched by identity, so each listener registered in onCreate maps to exactly
        // one action here.
        if (view.equals(coverTextView)) {
            switchToCover();
            Analytics.onEvent(this, "camera_cover_click");
        } else if (view.equals(barCodeTextView)) {
            switchToBarCode();
            Analytics.onEvent(this, "camera_bar_code_click");
        } else if (view.equals(shotButton)) {
            takePicture();
        } else if (view.equals(flashToggle)) {
            // Called after the toggle has already flipped, so isChecked holds the new state.
            this.toggleFlash();
            Analytics.onEvent(this, "camera_flash_click");
        } else if (view.equals(exitButton)) {
            finish();
        } else if (view.equals(remakeButton)) {
            resetCapture();
        }
    }
    
    /**
     * Returns to live capture in the mode held by inputType: controls are re-enabled, overlays
     * hidden, the state restored and decoding restarted. It is used by back, the remake button and
     * every error path; resultList is left as it is.
     */
    final void resetCapture() {
        setControlsClickable(true);
        capturing = false;
        loadingView.setVisibility(View.GONE);
        resultLine.setVisibility(View.GONE);
        flashToggle.setVisibility(View.VISIBLE);

        shotResultImage.setVisibility(View.GONE);

        if (inputType.equals(CameraState.BAR_CODE)) {
            CameraManager.get().setState(CameraState.BAR_CODE);
        } else if (inputType.equals(CameraState.COVER)) {
            CameraManager.get().setState(CameraState.COVER);
        } else if (inputType.equals(CameraState.PAGE)) {
            CameraManager.get().setState(CameraState.PAGE);
        } else {
            LogUtils.logMessage(inputType.toString());
        }
        viewfinderView.refresh();
        if (captureHandler != null) {
            captureHandler.restartPreviewAndDecode();
        }
    }
    
    /**
     * Enables or disables every control together; resetCapture always re-enables them.
     */
    final void setControlsClickable(boolean clickable) {
        exitButton.setClickable(clickable);
        remakeButton.setClickable(clickable);
        shotButton.setClickable(clickable);
        barCodeTextView.setClickable(clickable);
        coverTextView.setClickable(clickable);
        flashToggle.setClickable(clickable);
    }

    private void toggleFlash() {
        if (flashToggle.isChecked()) {
            CameraManager.get().setFlashlight(true);
        } else {
            CameraManager.get().setFlashlight(false);
        }
    }
    
    /**
     * Shows the loading view and asks the camera for a picture, with a callback that gets this
     * activity. Any Exception or Error thrown while starting, for instance an out-of-memory error,
     * is reported with a toast and a reset, which also clears capturing.
     */
    private void takePicture() {
        if (!capturing) {
            capturing = true;
            loadingView.setVisibility(View.VISIBLE);
            
            try {
                CameraManager.get().takePicture(new PictureTakenCallback(this));
            } catch (Exception e) {
                showToast(R.string.camera_error_toast_text);
                resetCapture();
                LogUtils.logMessage(e.getMessage());
            } catch (Error e) {
                showToast(R.string.camera_error_toast_text);
                resetCapture();
                LogUtils.logMessage(e.getMessage());
            }
        }
    }

    /**
     * Acts only when the left seat is visible, which is the cover layout, so tapping the barcode
     * option while barcode mode is already shown does nothing. The seat texts swap only when the
     * 250 ms animation ends; a second tap before that passes the guard, fails the state check and
     * is logged.
     */
    private void switchToBarCode() {
        if (seatLeftText.getVisibility() != View.GONE) {
            if (CameraManager.get().getState() != CameraState.BAR_CODE) {
                CameraManager.get().setState(CameraState.BAR_CODE);
                inputType = CameraState.BAR_CODE;
                viewfinderView.refresh();
                coverTextView.setTextColor(getResources().getColor(R.color.camera_text_color));
                barCodeTextView.setTextColor(getResources().getColor(R.color.camera_text_selected_color));
                shotButton.setVisibility(View.INVISIBLE);
                animateSwitchToBarCode();
            } else {
                LogUtils.logUnexpected();
            }
        }
    }
    
    /**
     * Mirror of switchToBarCode: it acts only from the barcode layout (right seat visible),
     * selects cover mode and shows the shot button, since covers are captured manually.
     */
    private void switchToCover() {
        if (seatRightText.getVisibility() != View.GONE) {
            if (CameraManager.get().getState() != CameraState.COVER) {
                CameraManager.get().setState(CameraState.COVER);
                inputType = CameraState.COVER;
                viewfinderView.refresh();
                coverTextView.setTextColor(getResources().getColor(R.color.camera_text_selected_color));
                barCodeTextView.setTextColor(getResources().getColor(R.color.camera_text_color));
                shotButton.setVisibility(View.VISIBLE);
                animateSwitchToCover();
            } else {
                LogUtils.logUnexpected();
            }
        }
    }
    
    /**
     * Shared by all four option-line views: it moves them from their position to one full width to
     * the right; the instance is reused on every switch.
     */
    Animation slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
    /**
     * Opposite direction: one full width to the left.
     */
    Animation slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);

    /**
     * Slides the option line and then, at the end, shows the left seat and hides the right one;
     * that swap is what lets the next switchToBarCode act. The listener is set again on every
     * call, replacing the previous one.
     */
    private void animateSwitchToCover() {
        slideInAnimation.setDuration(250);
        seatLeftText.startAnimation(slideInAnimation);
        coverTextView.startAnimation(slideInAnimation);
        barCodeTextView.startAnimation(slideInAnimation);
        seatRightText.startAnimation(slideInAnimation);
        slideInAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                seatLeftText.setVisibility(View.VISIBLE);
                seatRightText.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Slides the option line the other way and then hides the left seat and shows the right one,
     * which re-arms switchToCover.
     */
    private void animateSwitchToBarCode() {
        slideOutAnimation.setDuration(250);
        seatLeftText.startAnimation(slideOutAnimation);
        coverTextView.startAnimation(slideOutAnimation);
        barCodeTextView.startAnimation(slideOutAnimation);
        seatRightText.startAnimation(slideOutAnimation);
        slideOutAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                seatLeftText.setVisibility(View.GONE);
                seatRightText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
    
    
    /**
     * Shown when opening the camera throws a RuntimeException. It cannot be cancelled, so it goes
     * away only through the OK button, whose listener receives this activity and the dialog.
     */
    private void showAopDisabledDialog() {
        AlertDialog alert = new AlertDialog(this);
        alert.setTitle(R.string.aop_disabled_description);
        alert.setCancelable(false);
        alert.setOnOkClickListener(new DismissAndFinishListener(this, alert));
        alert.setOkText(R.string.aop_disabled_comfirm);
        alert.show();
    }
    
    /**
     * Only type 8, the barcode lookup from handleBarCode, is handled; the result is cast unchecked
     * to a list of ResultItem and replaces resultList.
     */
    @Override
    public void onResult(int type, Object result) {
        if (type == 8) {
            resultList = (List<ResultItem>) result;
            updateResultList();
        }
    }

    /**
     * Shows the result line and sizes the list to at most three rows and at least one. Example:
     * with a row height of 120 px, five results give 3 × 120 = 360 px with scrolling, and zero
     * results give 120 px so the empty view still has room. A null list shows the result line
     * without resizing.
     */
    final void updateResultList() {
        resultLine.setVisibility(View.VISIBLE);
        flashToggle.setVisibility(View.GONE);
        if(resultList != null) {
            resultAdapter.notifyDataSetChanged();
            int itemHeight = getResources().getDimensionPixelSize(R.dimen.camera_result_line_height);
            int count = resultList.size();
            if (count > 3) {
                count = 3;
            }
            if (count == 0) {
                count = 1;
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, count * itemHeight);
            resultListView.setLayoutParams(params);
        }
    }
    
    /**
     * Refuses a null bitmap or no network with a toast and a reset, otherwise starts the upload
     * task. From API 11 plain execute runs tasks one after another on a serial executor, so the
     * thread pool is used there to keep other queued tasks from delaying the upload.
     */
    @SuppressLint("NewApi")
    private void uploadImage(CameraState type, String url, Bitmap bitmap, Map<String, String> map) {
        if(bitmap == null) {
            showToast(R.string.camera_error_toast_text);
            resetCapture();
        } else if (!NetworkUtil.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.recognize_net_failed, Toast.LENGTH_SHORT).show();
            resetCapture();
        } else {
            ImageUploadTask task = new ImageUploadTask(type, url, bitmap, map);
            if (Build.VERSION.SDK_INT > 10) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
        }
    }

    /*********************************************************************************************/
    /*********************************************************************************************/
    /***                                 instance classes                                    ***/
    /*********************************************************************************************/
    /*********************************************************************************************/
    private class ImageUploadTask extends AsyncTask<Object, Object, Boolean> implements HttpUploader.IUploadListener {

        private final CameraState type;
        private final String url;
        private final Bitmap bitmap;
        private final Map<String, String> map;

        public ImageUploadTask(CameraState type, String url, Bitmap bitmap, Map<String, String> map) {
            super();
            this.bitmap = bitmap;
            this.map = map;
            this.type = type;
            this.url = url;
        }
        
        @Override
        protected Boolean doInBackground(Object... args) {
            return uploadInBackground(args);
        }

        /**
         * Compresses the bitmap into memory and streams those bytes to url along with the form
         * fields, passing the byte count as the length. Returns false only when something throws;
         * the server's answer itself arrives through onUploadEvent.
         */
        protected Boolean uploadInBackground(Object... args) {
            HttpUploader uploader = new HttpUploader();
            uploader.setUploadListener(this);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
                BufferedInputStream bufferedInputStream = new BufferedInputStream(in);
                uploader.upload(url, map, bufferedInputStream, out.size());
                out.close();
                in.close();
            } catch (Exception e) {
                StackTraceElement[] stack = (new Throwable()).getStackTrace();
                StackTraceElement st = stack[0];
                Analytics.reportError(st.getFileName() + ":"
                        + st.getLineNumber(), e.toString(),
                        "error_report_other",
                        "error_other_view");
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handleUploadResult(result);
        }

        /**
         * Success posts nothing here, because results are posted from onUploadEvent; failure posts
         * what 0 with no list.
         */
        protected void handleUploadResult(Boolean result) {
            super.onPostExecute(result);
            if (!result) {
                Message msg = resultHandler.obtainMessage();
                msg.what = 0;
                msg.obj = null;
                msg.sendToTarget();
            }
        }

        /**
         * Events 100 and 101 are ignored. Event 102 carries the response text, which is parsed
         * according to this task's mode. Event 103 posts what 0 with no list, the same message a
         * failed upload sends; any other code is logged.
         */
        @Override
        public void onUploadEvent(int event, long start, long progress, int position,
                              String text) {
            switch (event) {
                case 100:
                    break;
                case 101:
                    break;
                case 102:
                    if (type == CameraState.COVER) {
                        handleCoverResponse(text);
                    } else if (type == CameraState.PAGE) {
                        handlePageResponse(text);
                    } else {
                        LogUtils.logUnexpected();
                    }
                    break;
                case 103:
                    sendResult(null, 0);
                    break;
                default:
                    LogUtils.logUnexpected();
                    break;
            }
        }

        /**
         * Turns the response into book ids, loads each book and its press, and posts them as type
         * 1 items with what 1. An empty or unparsable response still posts, with an empty list.
         */
        private void handleCoverResponse(String text) {
            List<ResultItem> results = new LinkedList<ResultItem>();
            ArrayList<Integer> bookIds = parseBookIds(text);
            if (bookIds != null && bookIds.size() > 0) {
                List<Book> books = DictionaryDb.getInstance("bookyingyu").getEntriesByIds(bookIds, 159L);
                if (books != null) {
                    for (Book book : books) {
                        Press press = DictionaryDb.getInstance("bookyingyu").getBlock(book.pressId);
                        ResultItem item = new ResultItem(1, book, press);
                        results.add(item);
                    }
                }
            }
            sendResult(results, 1);
        }

        /**
         * Turns the response into page ids and loads those pages. Every item shares the book from
         * the stored book id and that book's press. Posts type 2 items with what 2, and an empty
         * list when nothing matched.
         */
        private void handlePageResponse(String text) {
            List<ResultItem> results = new LinkedList<ResultItem>();
            ArrayList<Integer> pageIds = parsePageIds(text);
            if (pageIds != null && pageIds.size() > 0) {
                List<Page> pages = DictionaryDb.getInstance("bookyingyu").getPicturesByIds(pageIds, 77L);
                if (pages != null) {
                    int bookId = SettingDao.getBookId(CameraActivity.this);
                    Book book = DictionaryDb.getInstance("bookyingyu").getEntry(bookId, 30L);
                    Press press = DictionaryDb.getInstance("bookyingyu").getBlock(book.pressId);
                    for (Page page : pages) {
                        ResultItem item = new ResultItem(2, book, press, page);
                        results.add(item);
                    }
                } else {
                    LogUtils.logUnexpected();
                }
            }
            sendResult(results, 2);
        }

        /**
         * The type becomes what (0, 1 or 2) and the list, possibly null, becomes obj.
         */
        public void sendResult(List<ResultItem> results, int type) {
            Message msg = resultHandler.obtainMessage();
            msg.what = type;
            msg.obj = results;
            msg.sendToTarget();
        }

        /**
         * Returns null for empty text, a status other than 200, or any JSON error; otherwise a
         * possibly empty list. Example: list [{"bookId":12},{"bookId":0},{}] gives [12], with the
         * 0 logged and the entry without a key skipped. On an error partway the ids already parsed
         * are dropped, because ids is assigned only after the loop.
         */
        private ArrayList<Integer> parseBookIds(String text) {
            ArrayList<Integer> ids = null;
            if (!TextUtils.isEmpty(text)) {
                ArrayList<Integer> parsedIds = new ArrayList<Integer>();
                try {
                    JSONObject jsonObject = new JSONObject(text);
                    if (jsonObject.getInt("status") == 200) {
                        JSONObject jsonObjectData = jsonObject
                                .getJSONObject("data");
                        JSONArray jsonArray = jsonObjectData
                                .getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectBook = jsonArray
                                    .getJSONObject(i);
                            if (jsonObjectBook.has("bookId")) {
                                int bookId = jsonObjectBook.getInt("bookId");
                                if (bookId > 0) {
                                    parsedIds.add(bookId);
                                } else {
                                    LogUtils.logUnexpected();
                                }
                            }
                        }
                        ids = parsedIds;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    StackTraceElement[] stack = (new Throwable())
                            .getStackTrace();
                    StackTraceElement st = stack[0];
                    Analytics.reportError(st.getFileName() + ":"
                                    + st.getLineNumber(), e.toString(),
                            "error_report_other",
                            "error_other_view");
                }
            }
            return ids;
        }

        /**
         * Like parseBookIds, but entries naming a different book are skipped, while entries with
         * no bookId are kept. Example: with stored book 7, list
         * [{"bookId":7,"pageId":3},{"bookId":9,"pageId":4},{"pageId":5},{"bookId":7}] gives [3,
         * 5]; the last entry is logged for lacking a pageId.
         */
        private ArrayList<Integer> parsePageIds(String text) {
            ArrayList<Integer> ids = null;
            if (!TextUtils.isEmpty(text)) {
                ArrayList<Integer> parsedIds = new ArrayList<Integer>();
                try {
                    JSONObject jsonObject = new JSONObject(text);
                    if (jsonObject.getInt("status") == 200) {
                        JSONObject jsonObjectData = jsonObject
                                .getJSONObject("data");
                        JSONArray jsonArray = jsonObjectData
                                .getJSONArray("list");
                        int bookId = SettingDao.getBookId(CameraActivity.this);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectPage = jsonArray
                                    .getJSONObject(i);
                            Page page = new Page();
                            if (jsonObjectPage.has("bookId")) {
                                int id = jsonObjectPage.getInt("bookId");
                                if (bookId == id) {
                                    page.bookId = bookId;
                                } else {
                                    continue;
                                }
                            }
                            if (jsonObjectPage.has("pageId")) {
                                int pageId = jsonObjectPage.getInt("pageId");
                                if (pageId > 0) {
                                    parsedIds.add(pageId);
                                }
                            } else {
                                LogUtils.logMessage(jsonObjectPage.toString());
                            }
                        }
                        ids = parsedIds;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    StackTraceElement[] stack = (new Throwable())
                            .getStackTrace();
                    StackTraceElement st = stack[0];
                    Analytics.reportError(st.getFileName() + ":"
                                    + st.getLineNumber(), e.toString(),
                            "error_report_other",
                            "error_other_view");
                }
            }
            return ids;
        }
    }
    
    /**
     * One row of the result list. Type 1 carries a book and its press, and the row offers to
     * select that book; type 2 also carries a page, and the row opens it.
     */
    public static class ResultItem {
        public int type;
        public Book book;
        public Press press;
        public Page page;

        public ResultItem(int type, Book book, Press press) {
            this.type = type;
            this.book = book;
            this.press = press;
        }

        public ResultItem(int type, Book book, Press press, Page page) {
            this.type = type;
            this.book = book;
            this.press = press;
            this.page = page;
        }
    }

    /**
     * Reads the activity's resultList field on every call, so a new list shows after
     * notifyDataSetChanged. It is also the click listener for both the select button of book rows
     * and the whole of page rows.
     */
    private class ResultAdapter extends BaseAdapter implements OnClickListener {

        @Override
        public Object getItem(int i) {
            return getResultItem(i);
        }

        @Override
        public int getCount() {
            return resultList.size();
        }

        public ResultItem getResultItem(int i) {
            return resultList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id.
            return i;
        }

        /**
         * Cached on each row view and on its select button. item is refreshed on every bind, so
         * onClick acts on the row's current item even after the view has been recycled.
         */
        class ViewHolder {
            public TextView nameText;
            public TextView pressText;
            public TextView settingButton;
            public ImageView coverImage;
            public ResultItem item;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final ResultItem item = getResultItem(i);
            View v = view;
            ViewHolder holder = null;
            if (v == null) {
                // Rows are inflated with the application context; the holder is built only for new
                // views, and recycled views reuse theirs through the tag.
                v = View.inflate(CameraActivity.this.getApplicationContext(),
                        R.layout.view_item_camera_result_book_list, null);
                holder = new ViewHolder();
                holder.coverImage = (ImageView) v.findViewById(R.id.camera_result_list_item_iamge);
                holder.nameText = (TextView) v.findViewById(R.id.camera_result_list_item_book_name_text);
                holder.pressText = (TextView) v.findViewById(R.id.camera_result_list_item_book_press_text);
                holder.settingButton = (TextView) v.findViewById(R.id.camera_result_list_item_setting_book_tv);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            if (holder != null) {
                holder.item = item;
                // Book rows show the bundled cover for the book id and a tappable select button,
                // and the row itself gets no listener here. Page rows load the page image over the
                // network with a default cover, hide the button, and make the whole row tappable.
                if (item.type == 1) {
                    holder.nameText.setText(item.book.name);
                    holder.pressText.setText(item.press.name);
                    holder.coverImage.setBackgroundResource(AppUtils.getBookCoverResId(item.book.bookId));
                    holder.settingButton.setOnClickListener(this);
                    holder.settingButton.setTag(holder);
                    holder.settingButton.setVisibility(View.VISIBLE);
                    v.setBackgroundResource(android.R.color.transparent);
                } else if (item.type == 2) {
                    String bookPageString = String.format(getResources()
                            .getString(R.string.camera_result_page_info_text),
                            item.book.name, item.page.pageNo);
                    holder.nameText.setText(bookPageString);
                    holder.pressText.setText(item.press.name);
                    VolleyManager.getInstance(CameraActivity.this).loadImageNoDisk(
                            item.page.imageUri, holder.coverImage,
                            R.drawable.default_cover_image);
                    holder.settingButton.setVisibility(View.GONE);
                    v.setBackgroundResource(R.drawable.selector_button_default);
                    v.setOnClickListener(this);
                } else {
                    LogUtils.logMessage(item.type);
                }
            } else {
                LogUtils.logUnexpected();
            }
            return v;
        }
        
        /**
         * Both the select button and a page row carry the ViewHolder as their tag, so the same
         * lookup serves either kind of view.
         */
        @Override
        public void onClick(View view) {
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder.item.type == 1) {
                // Books without a positive id are ignored. onBookChanged runs while the old book
                // id is still stored; then the new id and its reader settings are saved,
                // MainActivity is brought forward with CLEAR_TOP, RESULT_CODE is set and this
                // screen finishes.
                if (holder.item.book.bookId > 0) {
                    BookUtils.onBookChanged(CameraActivity.this);
                    SettingDao.setBookId(CameraActivity.this, holder.item.book.bookId);
                    SettingDao.setReaderSettingsText(CameraActivity.this, holder.item.book.resource);

                    Analytics.onEventWithParam(CameraActivity.this, "current_book_id", "current_book_key", "" + holder.item.book.bookId);

                    Intent intent = new Intent(CameraActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    CameraActivity.this.startActivity(intent);
                    Intent intentResult = new Intent();
                    CameraActivity.this.setResult(RESULT_CODE, intentResult);
                    CameraActivity.this.finish();
                }
            } else if (holder.item.type == 2) {
                Page page = holder.item.page;
                // A page tap opens that page of the current book when the press-level check
                // passes, else it shows the toast.
                if (!AppUtils.hasPressLevel(CameraActivity.this)) {
                    showToast(R.string.press_level_toast_page_activity);
                    Analytics.onEventWithParam(CameraActivity.this, "press_level", "level_key", "press_level_camera");
                } else {
                    UiUtil.startPageWithNetCheck(CameraActivity.this, page.unitId, page.pageNo, false);
                }
            } else {
                LogUtils.logMessage(holder.item.type);
            }
        }

    }
}
