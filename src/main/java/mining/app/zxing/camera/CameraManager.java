package mining.app.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Owns the device camera for the scanner: opens it on a preview surface (portrait, so turned 90
 * degrees), hands single preview frames to the decoder, takes pictures, switches the flash and
 * keeps the screen's current state. The framing rect is the part of the screen the viewfinder
 * frames.
 */
public final class CameraManager {

    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private boolean previewing;
    private CameraState state = CameraState.BAR_CODE;

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        // Only the first context is kept. get returns null until init has run.
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public CameraState getState() {
        return state;
    }

    public void setState(CameraState state) {
        this.state = state;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            // Camera.open returns null on a device without a back-facing camera.
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(holder);
            // Turns only what is shown on screen. Preview frames stay landscape, which is why
            // CaptureHandler rotates them.
            camera.setDisplayOrientation(90);
        }
    }

    public void release() {
        if (camera != null) {
            // The preview is stopped and its callback cleared before the camera is released.
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Drops any pending frame callback so that no frame arrives after the stop.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to handler as message what, with the frame's width and height in
     * arg1 and arg2 and its NV21 bytes in obj.
     */
    public void requestPreviewFrame(final Handler handler, final int what) {
        // Ignored unless the preview is running. A caller must call startPreview first.
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    Camera.Size size = cam.getParameters().getPreviewSize();
                    // The size is read when the frame arrives, from the current preview
                    // parameters.
                    handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
                }
            });
        }
    }

    public void takePicture(Camera.PictureCallback callback) {
        camera.takePicture(null, null, callback);
    }

    public void setFlashlight(boolean on) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    /**
     * Centred on the screen, three quarters of its width: a wide strip for a barcode, a
     * three-by-four frame for a cover or a page.
     */
    public Rect getFramingRect() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels * 3 / 4;
        // On a 1080×1920 screen the width is 810. A barcode gets 810×405 at (135, 757). Cover and
        // page get 810×1080, capped at three quarters of the screen height.
        int height = state == CameraState.BAR_CODE ? width / 2 : Math.min(width * 4 / 3, dm.heightPixels * 3 / 4);
        int left = (dm.widthPixels - width) / 2;
        int top = (dm.heightPixels - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }
}
