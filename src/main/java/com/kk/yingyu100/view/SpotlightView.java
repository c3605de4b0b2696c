/*
 * Draws a tutorial overlay on a transparent SurfaceView. The screen is dimmed, and a cleared
 * circle or rectangle grows around a given view's center while a white message is drawn above or
 * below it. SpotlightDrawer computes the geometry once, from the view's on-screen position, a size
 * percentage and the screen size. Its step methods grow the shape up to a limit, which also ends
 * the draw loop that run() executes on its own thread. surfaceCreated resets the shape and starts
 * that thread.
 */
package com.kk.yingyu100.view;

import com.kk.yingyu100.utils.UiUtil;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.AppUtils;

/**
 * 聚光灯动画效果
 *
 */
public class SpotlightView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    /**
     * Static, so SpotlightDrawer uses the context of the most recently constructed SpotlightView
     * to get the status bar height.
     */
    private static Context context;
    private final SurfaceHolder holder;
    private final boolean circleMode;
    private final SpotlightDrawer spotlight;

    private Thread drawThread;
    private Canvas canvas;

    public SpotlightView(Context context, View view, boolean circleMode, String message) {
        super(context);
        // This must come before SpotlightDrawer is built, since its constructor reads this static
        // field.
        SpotlightView.context = context;
        holder = getHolder();
        holder.addCallback(this);

        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        int width = UiUtil.getScreenWidth((Activity) context);
        int height = UiUtil.getScreenHeight((Activity) context);
        int textSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_18sp);
        // A percent of 100 keeps the spotlight at the view's own size.
        spotlight = new SpotlightDrawer(view, message, width, height, textSize, 100);

        // The surface is drawn above the window, and the TRANSLUCENT format lets the cleared areas
        // show the content beneath.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        this.circleMode = circleMode;

        // Setting a click listener makes the view clickable, so it consumes the taps it receives.
        this.setOnClickListener(new SpotlightClickListener(this));
    }

    /**
     * 聚光灯动画效果
     *
     * @param context  上下文
     * @param view     放大显示的view
     * @param circle   是否是圆形动画
     * @param msg      说明文字
     * @param percent  放大比例
     */
    public SpotlightView(Context context, View view, boolean circle, String msg, int percent) {
        super(context);
        SpotlightView.context = context;
        holder = getHolder();
        holder.addCallback(this);

        int width = UiUtil.getScreenWidth((Activity) context);
        int height = UiUtil.getScreenHeight((Activity) context);
        int textSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_18sp);
        spotlight = new SpotlightDrawer(view, msg, width, height, textSize, percent);

        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        circleMode = circle;

        this.setOnClickListener(new SpotlightClickListenerAlt(this));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Starts a new thread each time the surface is created. The animation replays from the
        // start, so a recreated surface shows the spotlight and text again.
        spotlight.currentRadius = 0;
        spotlight.currentWidth = 0;
        spotlight.currentHeight = 0;
        drawThread = new Thread(this);
        drawThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void run() {
        // Each loop iteration steps before drawing, so the shape has already grown by one step in
        // the first frame, and the loop stops at the first step that reports the limit.
        if (circleMode) {
            while (spotlight.stepCircle()) {
                try {
                    canvas = holder.lockCanvas();
                    // lockCanvas returns null when the surface is unavailable; that iteration
                    // draws nothing and skips the pause, but the shape has still advanced.
                    if (canvas != null) {
                        spotlight.drawCircle(canvas);
                        holder.unlockCanvasAndPost(canvas);
                        // The 16 ms pause between frames sets the pace of the animation.
                        Thread.sleep(16);
                    }
                } catch (Exception e) {
                    // Any exception, including an interrupted sleep, is printed and the loop
                    // continues with the next step.
                    e.printStackTrace();
                }
            }
        } else {
            while (spotlight.stepRect()) {
                try {
                    canvas = holder.lockCanvas();
                    if (canvas != null) {
                        spotlight.drawRect(canvas);
                        holder.unlockCanvasAndPost(canvas);
                        Thread.sleep(16);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public static class SpotlightDrawer {
        /**
         * maxWidth and maxHeight are half-extents: the rectangle reaches this far on each side of
         * the center.
         */
        private final float maxRadius, centerX, centerY, maxWidth, maxHeight;
        private float currentWidth, currentHeight, currentRadius, textX, textY;
        private final Paint paint;
        private final String text;
        private final int textSize;

        /**
         * @param view  放大显示的view
         * @param text  说明文字
         * @param width 窗口宽度
         * @param height 窗口高度
         * @param textSize 文字大小
         * @param percent 放大比例
         */
        public SpotlightDrawer(View view, String text, int width, int height, int textSize, int percent) {
            int[] loc = new int[2];
            view.getLocationOnScreen(loc);
            // The multiply happens before the divide, so 150 percent of a 75 px wide view gives
            // 112.
            int viewWidth = view.getWidth() * percent / 100;
            int viewHeight = view.getHeight() * percent / 100;

            // A view with no width yet gets fixed limits: radius 40 and half-extents 80 by 40.
            if (viewWidth > 0) {
                if (viewHeight > viewWidth) {
                    // The radius is half the larger scaled side plus 10. Example: a 200 by 80 view
                    // at 100 percent gives maxRadius 110, maxWidth 110 and maxHeight 40.
                    maxRadius = viewHeight / 2 + 10;
                } else {
                    maxRadius = viewWidth / 2 + 10;
                }
                maxWidth = viewWidth / 2 + 10;
                maxHeight = viewHeight / 2;
            } else {
                maxRadius = 40;
                maxWidth = 80;
                maxHeight = 40;
            }

            // 要放大显示的view的中心点
            centerX = loc[0] + view.getWidth() / 2;
            // The status bar height is subtracted from the screen Y, so the center is measured
            // from below the status bar.
            centerY = loc[1] - AppUtils.getStatusBarHeight(context) + view.getHeight() / 2;

            currentRadius = 0;
            paint = new Paint();
            this.text = text;
            this.textSize = textSize;

            // 获取文字dialog的尺寸
            Rect bounds = new Rect();
            paint.setTextSize(this.textSize);
            // text must not be null; its measured width places the message horizontally.
            paint.getTextBounds(text, 0, text.length(), bounds);
            int dialogWidth = bounds.width();

            // 计算文字dialog左上角坐标
            if (centerX < dialogWidth / 2) {
                // The text is kept 20 px from a screen edge when centering it on the view would
                // run off that side. Example: on a 1080 px screen with text 400 px wide and
                // centerX 1000, textX is 660.
                textX = 20;
            } else if (centerX < width - dialogWidth / 2) {
                textX = centerX - bounds.width() / 2;
            } else {
                textX = width - dialogWidth - 20;
            }
            // 将文字dialog放大在放大view的上方或下放
            if (centerY > height / 2) {
                // drawText takes y as the baseline. In the lower half, the message ends 50 px plus
                // one text height above the center; otherwise its baseline sits a full view height
                // plus one text height below the center.
                textY = centerY - bounds.height() - 50;
            } else {
                textY = centerY + view.getHeight() + bounds.height();
            }
        }

        /**
         * Each frame clears the surface, repaints the dim layer, draws the text and then cuts the
         * circle with a CLEAR xfermode. Because the text comes first, a circle that reaches the
         * text erases that part of it, whereas drawRect draws the text last.
         */
        public void drawCircle(Canvas canvas) {
            canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
            // An alpha of 204 out of 255 makes the black layer mostly opaque.
            canvas.drawARGB(204, 0, 0, 0);
            // 画说明文字
            paint.setColor(Color.WHITE);
            paint.setTextSize(textSize);
            canvas.drawText(text, (float) textX, (float) textY, paint);
            paint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
            // 画放大显示的view，其实就是一个逐渐增大半径的透明圆
            canvas.drawCircle(centerX, centerY, currentRadius, paint);
            // reset() removes the xfermode, so the next frame's text draws normally.
            paint.reset();
        }

        public void drawRect(Canvas canvas) {
            canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
            canvas.drawARGB(204, 0, 0, 0);
            paint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
            // 画放大显示的view，其实就是一个不断延长边的透明矩形
            canvas.drawRect(centerX - currentWidth, centerY - currentHeight, centerX + currentWidth, centerY + currentHeight,
                    paint);
            // Removing the xfermode before the text keeps the text visible even inside the hole.
            paint.setXfermode(null);
            // 画说明文字
            paint.setColor(Color.WHITE);
            paint.setTextSize(textSize);
            canvas.drawText(text, (float) textX, (float) textY, paint);
            paint.reset();
        }

        /**
         * Example: with maxRadius 60, frames are drawn at radii 5 through 65, which is 13 frames,
         * and the step taken at 65 ends the loop.
         */
        public boolean stepCircle() {
            if (currentRadius > maxRadius) {
                return false;
            } else {
                currentRadius += 5;
                return true;
            }
        }

        /**
         * Width grows in proportion to height, so both limits are reached together. Example:
         * maxWidth 110 and maxHeight 40 add 5.5 and 2 per step; step 20 reaches exactly 110 by 40
         * and is still drawn, and step 21 ends the loop. With maxHeight 0, the first step already
         * ends it.
         */
        public boolean stepRect() {
            currentWidth += (maxWidth / maxHeight) * 2;
            currentHeight += 2;
            if ((currentWidth > maxWidth) || (currentHeight > maxHeight)) {
                return false;
            } else {
                return true;
            }
        }

    }

}
