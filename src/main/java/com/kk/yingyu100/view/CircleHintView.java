/*
 * Shows a full-window dimmed overlay that cuts a growing transparent circle around an anchor view,
 * with text lines drawn above or below that circle. show() records the anchor's centre in window
 * coordinates and adds this view to the activity's decor view. It then starts a background thread
 * running run(), which grows the radius and redraws every frame through drawFrame(). The running
 * and showing flags are shared by the UI thread and that drawing thread. A touch removes the
 * overlay and notifies the DismissListener, and destroying the surface stops the loop.
 */
package com.kk.yingyu100.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 绘制圆圈的view
 * */

public class CircleHintView extends SurfaceView implements SurfaceHolder.Callback
    ,View.OnClickListener, View.OnTouchListener, Runnable {
    private final Paint paint;
    private View anchor;
    /**
     * Filled by getLocationInWindow: index 0 is the anchor's left and index 1 its top, both in
     * window pixels.
     */
    private int[] location;
    private int radius;
    private int centerX;
    private int centerY;
    /**
     * Half of the anchor's smaller side. The animation stops here, and text is offset from the
     * centre by this amount.
     */
    private int maxRadius;
    private String[] lines;
    private boolean alignAbove;
    /**
     * True while the drawing thread loops. run() clears it when the radius reaches maxRadius, and
     * surfaceDestroyed clears it too; show() refuses to start while it is set.
     */
    private boolean running;
    private final SurfaceHolder holder;
    
    /**
     * Set by attachToWindow and cleared by hide() or surfaceDestroyed.
     */
    private boolean showing;
    private DismissListener dismissListener;

    public CircleHintView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        // Top Z order and a translucent pixel format let the dim layer and the cleared circle show
        // the activity underneath.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        holder = getHolder();
        holder.addCallback(this);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(40);
        paint.setColor(Color.WHITE);
        // onTouch returns false, so after it runs the click listener still receives the tap.
        setOnTouchListener(this);
        setOnClickListener(this);
    }

    public void show(View anchor, final String[] lines, boolean alignAbove,DismissListener dismissListener) {
        // onFinished has no body, so calling show while already showing does nothing more.
        if (isShowing()) {
            onFinished();
            return;
        }
        if (anchor == null) {
            return;
        }
        // Stops a second animation thread from starting while one is still drawing.
        if(running){
            return;
        }
        this.dismissListener = dismissListener;
        this.lines = lines;
        this.alignAbove = alignAbove;
        this.radius = 0;
        this.running = true;
        
        this.anchor = anchor;
        this.location = new int[2];
        this.anchor.getLocationInWindow(location);
        // Example: an anchor at (100, 200) sized 80x40 gives centre (140, 220) and maxRadius
        // min(40, 20) = 20.
        centerX = location[0] + anchor.getWidth() / 2;
        centerY = location[1] + anchor.getHeight() / 2;
        int w = anchor.getWidth() / 2;
        int h = anchor.getHeight() / 2;
        this.maxRadius = Math.min(w, h);
        // The view is attached before the thread starts, because frames can only be drawn once
        // this view's surface exists.
        attachToWindow();
        new Thread(this).start();
    }

    public boolean isShowing() {
        return showing;
    }
    private Rect measureText(String text) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    private void attachToWindow() {
        this.showing = true;
        if (getParent() == null) {
            // Requires the context to be an Activity; any other context fails this cast with a
            // ClassCastException.
            ViewGroup decorView = (ViewGroup) ((Activity) getContext())
                    .getWindow().getDecorView();
            if (decorView != null) {
                decorView.addView(this);
            }
        }
    }

    /**
     * Converts dp to pixels with the screen density. For example, 8 dp at density 2.0 gives 16 px.
     */
    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    @Override
    public void run() {
        // Every 20 ms the radius grows by 8. With maxRadius 20 it goes 8, then 16, then 24 clamped
        // to 20, which stops the loop. The clamped frame is still drawn because drawFrame follows
        // the clamp.
        while (running) {
            SystemClock.sleep(20);
            radius += 8;
            if (radius >= maxRadius) {
                radius = maxRadius;
                running = false;
            }
            drawFrame();
        }
    }

    private void drawFrame() {
        Canvas layerCanvas = null;
        try {
            // Each frame is rebuilt from scratch: clear, fill with 0xCC black, draw the text, then
            // erase the circle.
            layerCanvas = holder.lockCanvas();
            final Paint xferPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            xferPaint.setColor(0xCC000000);
            layerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            layerCanvas.drawRect(0, 0, getWidth(), getHeight(), xferPaint);
            if (lines != null && lines.length > 0) {
                for (int i = 0; i < lines.length; i++) {
                    String string = lines[i];
                    Rect textBounds = measureText(string);
                    // Centres the text on centerX, then clamps it into the view. When text is
                    // wider than the view, the right clamp runs last and leaves x negative.
                    int x = centerX - textBounds.width() / 2;
                    if (x < 0) {
                        x = 0;
                    }
                    if (x + textBounds.width() > getWidth()) {
                        x = getWidth() - textBounds.width();
                    }
                    if (alignAbove) {
                        int y = maxRadius + textBounds.height() + textBounds.height()
                                * (lines.length - 1 - i) - textBounds.height() * i
                                / 2;
                        layerCanvas.drawText(string, x, centerY - y, paint);
                    } else {
                        layerCanvas.drawText(string, x, centerY + maxRadius
                                + textBounds.height() + dp(8) + textBounds.height()
                                * i + textBounds.height() * i / 2, paint);
                    }
                }
            }
            final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
           
            eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
           
            // The circle is drawn last with CLEAR, so it punches through both the dim fill and any
            // text. It is 5 dp larger than the animated radius.
            layerCanvas.drawCircle(centerX, centerY, radius + dp(5), eraser);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Posting only happens when lockCanvas returned a canvas.
                if (layerCanvas != null) {
                    holder.unlockCanvasAndPost(layerCanvas);
                }
            } catch (Exception e) {
            }
        }
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // This also runs when hide() removes the view, because leaving the window destroys the
        // surface; that ends the drawing loop.
        this.running = false;
        this.showing = false;
    }
    private void onFinished() {
    }
    
    public void hide() {
        this.showing = false;
        if (getParent() != null) {
            ViewGroup decorView = (ViewGroup) ((Activity) getContext())
                    .getWindow().getDecorView();
            if (decorView != null) {
                try {
                    decorView.removeView(this);
                } catch (Exception e) {
                }
            }
        }
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so onClick also runs and calls onDismiss
        // again.
        hide();
        if(dismissListener!=null){
            dismissListener.onDismiss();
        }
        return false;
    }
    @Override
    public void onClick(View v) {
        if(dismissListener!=null){
            dismissListener.onDismiss();
        }
    }
    
    public interface DismissListener{
        void onDismiss();
    }
    
}
