/*
 * Coordinates barcode scanning between the main thread and a decode thread. CaptureHandler itself
 * runs on the main looper and owns the decoding flag; decodeHandler runs on its own HandlerThread
 * and receives frames from CameraManager.requestPreviewFrame. Each frame is decoded, then a
 * succeeded or failed message comes back to the main thread, which either passes the result to the
 * activity or asks for one more frame, so at most one frame is in flight. restartPreviewAndDecode
 * starts the loop; stop, stopDecoding and quit end it.
 */
package mining.app.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.kk.yingyu100.activity.CameraActivity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import mining.app.zxing.camera.CameraManager;
import mining.app.zxing.camera.CameraState;
import mining.app.zxing.view.ViewfinderListener;

/**
 * Runs the scan loop: preview frames go one at a time to a decode thread, which reads a barcode
 * with ZXing while the screen is in barcode mode; a barcode found goes to the activity, otherwise
 * the next frame is asked for.
 */
public final class CaptureHandler extends Handler {

    private static final int MSG_DECODE = 1;
    private static final int MSG_SUCCEEDED = 2;
    private static final int MSG_FAILED = 3;

    private final CameraActivity activity;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private boolean decoding;

    public CaptureHandler(CameraActivity activity, Collection<BarcodeFormat> decodeFormats, String characterSet) {
        // Results are handled on the main thread, where the activity can touch its views.
        super(Looper.getMainLooper());
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // With no formats given, the reader looks only for the listed one-dimensional formats.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats == null || decodeFormats.isEmpty()
                ? EnumSet.of(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
                        BarcodeFormat.CODE_128, BarcodeFormat.CODE_39)
                : decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // Points ZXing finds are passed to the viewfinder view while a frame is being decoded.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderListener(activity.getViewfinderView()));
        reader.setHints(hints);

        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only decode requests are handled here; frames arrive with width and height in
                // arg1 and arg2.
                if (msg.what == MSG_DECODE) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
    }

    /** On the decode thread: the frame is turned upright (portrait) and searched for a barcode. */
    private void decode(byte[] data, int width, int height) {
        Result result = null;
        // In any other camera state no search is done and the frame counts as failed, so frames
        // keep being requested while decoding is on.
        if (CameraManager.get().getState() == CameraState.BAR_CODE) {
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Turns the luminance plane 90 degrees clockwise into a portrait image; with
                    // width 4 and height 3, the pixel at x 1, y 0 lands at index 1 * 3 + 2 = 5.
                    rotated[x * height + height - y - 1] = data[y * width + x];
                }
            }
            // Width and height are swapped to match the turned image, and the whole image is
            // searched.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height, width, 0, 0,
                    height, width, false);
            try {
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException e) {
                // no barcode in this frame
            } finally {
                // decodeWithState keeps state between calls, so it is reset after every frame.
                reader.reset();
            }
        }
        if (result != null) {
            obtainMessage(MSG_SUCCEEDED, result).sendToTarget();
        } else {
            obtainMessage(MSG_FAILED).sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Results that arrive after stop or stopDecoding are dropped.
        if (!decoding) {
            return;
        }
        if (msg.what == MSG_SUCCEEDED) {
            // Once a barcode is found no more frames are asked for until restartPreviewAndDecode.
            decoding = false;
            activity.handleDecode((Result) msg.obj, null);
        } else if (msg.what == MSG_FAILED) {
            CameraManager.get().requestPreviewFrame(decodeHandler, MSG_DECODE);
        }
    }

    public void restartPreviewAndDecode() {
        CameraManager.get().startPreview();
        // The flag keeps a second call from sending a second frame request while one is already
        // pending.
        if (!decoding) {
            decoding = true;
            CameraManager.get().requestPreviewFrame(decodeHandler, MSG_DECODE);
            activity.refreshViewfinder();
        }
    }

    public void stopDecoding() {
        decoding = false;
    }

    /** After a shot: no more frames until restartPreviewAndDecode. */
    public void stop() {
        decoding = false;
        CameraManager.get().stopPreview();
    }

    public void quit() {
        stop();
        // The decode thread's looper stops, and results already queued for the main thread are
        // removed.
        decodeThread.quit();
        removeMessages(MSG_SUCCEEDED);
        removeMessages(MSG_FAILED);
    }
}
