package mining.app.zxing.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.kk.yingyu100.utils.UiUtil;

/**
 * Bitmap steps for a camera shot: decode the JPEG at about screen size, turn it, cut out the
 * framed part.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** Null when the bytes are no image. */
    public static Bitmap decodeBitmap(byte[] data, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        // Width is checked against reqHeight and height against reqWidth, as for a sideways shot.
        // The sample size doubles only while both halved sides still reach the request. A
        // 4000×3000 shot for 720×1280 gets sample 2 and decodes at 2000×1500.
        while (options.outWidth / (sample * 2) >= reqHeight && options.outHeight / (sample * 2) >= reqWidth) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The last argument, true, filters the pixels while rotating. The result is a new bitmap
        // with width and height swapped for 90°.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The framing rect is in screen pixels; it is scaled to the bitmap and widened by marginDp on
     * each side, within the bitmap.
     */
    public static Bitmap cropBitmap(Context context, Bitmap bitmap, Rect frame, int marginDp) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        float sx = (float) bitmap.getWidth() / screenWidth;
        float sy = (float) bitmap.getHeight() / screenHeight;
        int margin = UiUtil.dpToPx(context, marginDp);
        // Screen pixels are scaled to bitmap pixels. With a 1080 px wide bitmap on a 720 px
        // screen, sx is 1.5, so a frame left of 90 with a 16 px margin starts at 111.
        int left = Math.max(0, (int) ((frame.left - margin) * sx));
        int top = Math.max(0, (int) ((frame.top - margin) * sy));
        int right = Math.min(bitmap.getWidth(), (int) ((frame.right + margin) * sx));
        int bottom = Math.min(bitmap.getHeight(), (int) ((frame.bottom + margin) * sy));
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }
}
