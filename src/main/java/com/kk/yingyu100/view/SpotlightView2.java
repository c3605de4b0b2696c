/*
 * Draws a dark translucent overlay on a transparent SurfaceView kept on top, with text labels and
 * a rounded cut-out over an anchor area. showAt scales the anchor from page space to the target
 * view, adds the overlay to the parent and starts a background thread. run() then widens the
 * cut-out every 20 ms from the anchor's centre toward its edges and redraws each frame. A click
 * detaches the overlay and calls the dismiss listener. If showAt is called while the overlay is
 * showing, it only turns off the page prompt setting.
 */
package com.kk.yingyu100.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.kk.yingyu100.book.db.PageStore;
import com.kk.yingyu100.provider.SettingDao;

/**
 * Spotlight over an area of a view: dims the screen, draws labels and
 * animates a highlight that opens over the area.
 */
public class SpotlightView2 extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener, View.OnClickListener,
        Runnable {

    private ViewGroup parent;
    /**
     * Anchor corners in unscaled page space; they are multiplied by scaleX and scaleY wherever a
     * position is computed.
     */
    private int rectLeft;
    private int rectTop;
    private int rectRight;
    private int rectBottom;
    private float scaleX;
    private float scaleY;

    private final SurfaceHolder holder;

    /**
     * showing says whether the overlay is attached. running keeps the animation loop going, and
     * showAt returns early while it is set.
     */
    private boolean showing;
    private boolean running;

    private final Paint textPaint;
    private final int padding;
    private final int radius;

    // Highlight used for targeted view
    private RectF highlight;

    private DismissListener dismissListener;

    private String[] labels;
    private int topOffset;

    public SpotlightView2(Context context) {
        super(context);

        setBackgroundColor(Color.TRANSPARENT);

        setZOrderOnTop(true);
        SurfaceHolder holder = getHolder();
        holder.setFormat(PixelFormat.TRANSLUCENT);

        this.holder = getHolder();
        this.holder.addCallback(this);

        setOnTouchListener(this);

        // padding is also the step per frame: each frame moves both cut-out edges outward by this
        // many pixels.
        padding = dpToPx(12);
        radius = dpToPx(8);

        // Prepare paint
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The text size is in raw pixels, not dp.
        textPaint.setTextSize(40);
        textPaint.setColor(Color.WHITE);
        setOnClickListener(this);
    }

    // DP to PX
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void showAt(ViewGroup parent, View view, PageStore.Anchor anchor, String[] labels,
                       DismissListener dismissListener_) {
        if (isShowing()) {
            markGuideShown();
            return;
        }

        if (running) return;
        this.parent = parent;
        this.dismissListener = dismissListener_;
        this.labels = labels;

        running = true;
        rectLeft = anchor.x1;
        rectTop = anchor.y1;
        rectRight = anchor.x2;
        rectBottom = anchor.y2;
        // Prepare target center as a rectangle for animator

        highlight = new RectF();

        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        // Every vertical position of the cut-out is shifted down by 48dp.
        topOffset = dpToPx(48);
        // The anchor is in a 680x960 page space, scaled once to the view's size.
        scaleX = view.getWidth() * 1.0f / 680;
        scaleY = view.getHeight() * 1.0f / 960;
        // Starts as a zero-width rectangle at the anchor's horizontal centre, with its final top
        // and bottom. Example: x1=100 and x2=300 on a 340-px-wide view give scaleX 0.5, so the
        // start is at x = (100 + 100) * 0.5 = 100.
        highlight.set((rectLeft + (rectRight - rectLeft) / 2) * scaleX,
                rectTop * scaleY + topOffset,
                (rectLeft + (rectRight - rectLeft) / 2) * scaleX,
                rectBottom * scaleY + topOffset);
        attach();
        // The animation loop runs on its own thread and draws through the SurfaceHolder canvas.
        new Thread(this).start();
    }

    public boolean isShowing() {
        return showing;
    }

    private void attach() {
        showing = true;
        if (getParent() == null) {
            parent.addView(this);
        }
    }

    @Override
    public void run() {
        while (running) {
            SystemClock.sleep(20);
            // Ends once the highlight has reached the scaled anchor edges that the clamping below
            // uses.
            if (highlight.left <= rectLeft * scaleX && highlight.right >= rectRight * scaleX) {
                running = false;
            }
            float left, right;
            // Both edges grow by padding per frame and are clamped to the scaled anchor. With
            // padding 24 px and a 100-px half width, this takes five 20 ms frames.
            left = highlight.left - padding;
            right = highlight.right + padding;
            if (left <= rectLeft * scaleX) {
                left = rectLeft * scaleX;
            }
            if (right >= rectRight * scaleX) {
                right = rectRight * scaleX;
            }
            highlight.set(left, rectTop * scaleY + topOffset,
                    right, rectBottom * scaleY + topOffset);
            draw();
        }
    }

    private Rect measureText(String text) {
        Rect res = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), res);
        return res;
    }

    // Draw the mask, the labels and the cut-out highlight
    private void draw() {
        Canvas c = null;
        // If lockCanvas gives no canvas, the drawing exception is caught and printed, and finally
        // skips the unlock.
        try {
            c = holder.lockCanvas();
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(0xcc000000);
            // Clears what the locked canvas holds, then paints the dim layer, which is black at
            // about 80% opacity.
            c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            c.drawRect(0, 0, getWidth(), getHeight(), p);
            if (labels != null && labels.length > 0) {
                for (String label : labels) {
                    Rect boundingBox = measureText(label);

                    // keep the label within the view's width
                    int left = rectLeft;
                    // Example: a 300-px label at left 900 in a 1080-px-wide view is moved to start
                    // at 780.
                    if (left + boundingBox.width() > getWidth()) {
                        left = getWidth() - boundingBox.width();
                    }
                    // The label baseline sits one text height above the cut-out's top.
                    c.drawText(label, left, highlight.top - boundingBox.height(), textPaint);
                }
            }
            // CLEAR mode removes the rounded area from the dim layer, so the content underneath
            // shows through.
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            c.drawRoundRect(highlight, radius, radius, p);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                try {
                    holder.unlockCanvasAndPost(c);
                } catch (Exception e) {
                }
            }
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // When the surface goes away, the animation loop stops and the overlay counts as hidden.
        running = false;
        showing = false;
    }

    private void markGuideShown() {
        SettingDao.setPagePrompt(getContext(), false);
    }

    public void detach() {
        showing = false;
        // parent is only set by showAt, so detach must follow a showAt call.
        parent.removeView(this);
    }

    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the click still goes on to onClick, which detaches the view and calls
        // the dismiss listener.
        return false;
    }

    public void onClick(View v) {
        detach();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public static interface DismissListener {
        void onDismiss();
    }
}
