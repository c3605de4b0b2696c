/*
 * Paints the scanning overlay on each draw pass, using the framing rect that the CameraManager
 * singleton supplies; until that rect exists, nothing is painted. onDraw paints the mask and
 * corners and then chooses by camera state which prompt to show. Only in bar code mode does it
 * animate, advancing a scan line and posting a delayed redraw of just the rect area. One Paint is
 * shared by all the draw helpers, so each sets its own colour first, while scanLineY carries the
 * line's position from one frame to the next.
 */
package mining.app.zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.LogUtils;

import mining.app.zxing.camera.CameraManager;
import mining.app.zxing.camera.CameraState;

/**
 * This view is overlaid on top of the camera preview. It masks the area
 * outside the framing rect, draws the rect's corners, a moving scan line
 * in bar code mode and a prompt text below the rect.
 */
public final class ViewfinderView extends View {

  /**
   * Delay before each posted redraw in bar code mode, so the line moves at most SCAN_LINE_STEP
   * pixels per 10 ms.
   */
  private static final long REFRESH_DELAY_MS = 10L;
  private static final int OPAQUE_ALPHA = 0xFF;
  //扫描框四角的厚度和长度
  private static final int CORNER_THICKNESS = 4;
  private static final int LINE_PADDING = 2;
  private static final int SCAN_LINE_STEP = 5;
  private static final int SCAN_LINE_INSET = 5;
  /**
   * Given in dp; drawPrompt multiplies it by density, so density 2.0 gives 24 px text.
   */
  private static final int PROMPT_TEXT_SIZE = 12;
  /**
   * Gap in dp from the rect's bottom edge to the prompt's text baseline.
   */
  private static final int PROMPT_TEXT_OFFSET = 25;

  /**
   * 20 dp turned into pixels once, such as 60 px at density 3.0; CORNER_THICKNESS is used as raw
   * pixels without scaling.
   */
  private final int cornerLength;
  private final int maskColor;

  /**
   * Vertical centre of the scan line, kept between frames so the line moves down a step on each
   * redraw.
   */
  private int scanLineY;
  /**
   * Set on the first bar-code frame and never cleared here, so later bar-code frames go on from
   * the line's last position.
   */
  private boolean scanLineStarted;

  private final Resources resources;
  private final Paint paint;

  /**
   * Static, so every constructed view overwrites it; drawPrompt reads it to scale the text size
   * and offset.
   */
  private static float density; // 设备密度

  public ViewfinderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    density = context.getResources().getDisplayMetrics().density;
    cornerLength = (int)(20.0f * density);
    paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    resources = getResources();
    maskColor = resources.getColor(R.color.camera_bg_color);
  }

  @Override
  public void onDraw(Canvas canvas) {
    // A null rect means no preview area is known yet, so the whole overlay is skipped.
    Rect rect = CameraManager.get().getFramingRect();
    if (rect == null) {
      return;
    }

    // Draw the mask outside the framing rect
    drawMask(canvas, rect);
    drawCorners(canvas, rect);

    if (CameraManager.get().getState() == CameraState.BAR_CODE) {
      // Draw a moving scan line
      if (!scanLineStarted) {
        scanLineStarted = true;
        scanLineY = rect.top;
      }
      drawScanLine(canvas, rect);
      drawPrompt(canvas, rect, R.string.shot_bar_code_prompt_text);
      // Request another update at the animation interval, but only
      // repaint the framing rect,
      // not the entire viewfinder mask.
      postInvalidateDelayed(REFRESH_DELAY_MS, rect.left, rect.top,
          rect.right, rect.bottom);
    } else if (CameraManager.get().getState() == CameraState.COVER) {
      drawPrompt(canvas, rect, R.string.shot_cover_prompt_text);
    } else if (CameraManager.get().getState() == CameraState.PAGE) {
      drawPrompt(canvas, rect, R.string.shot_page_prompt_text);
    } else if (CameraManager.get().getState() != CameraState.COMPLETE) {
      // Any state other than the four handled ones is passed by name to LogUtils.failIfDebuggable;
      // COMPLETE draws only the mask and corners.
      LogUtils.failIfDebuggable(CameraManager.get().getState().toString());
    }
  }

  /**
   * 绘制扫描线
   */
  private void drawScanLine(Canvas canvas, Rect rect) {
    paint.setColor(getContext().getResources().getColor(R.color.camera_bar_code_line_color));
    // 扫描线移动
    scanLineY += SCAN_LINE_STEP;
    // Wraps to the top: with top 100 and bottom 400 the line is drawn at 105, 110 and on up to
    // 395, then at 100.
    if (scanLineY >= rect.bottom) {
      scanLineY = rect.top;
    }
    // 绘制扫描线
    canvas.drawRect(rect.left + SCAN_LINE_INSET, scanLineY - 1, rect.right
            - SCAN_LINE_INSET, scanLineY + 1, paint);
  }

  /**
   * 绘制扫描框四个角
   */
  private void drawCorners(Canvas canvas, Rect rect) {
    // Each corner is two bars inside the rect, one cornerLength wide by CORNER_THICKNESS tall and
    // one CORNER_THICKNESS wide by cornerLength tall.
    paint.setColor(getContext().getResources().getColor(R.color.camera_bar_code_line_color));
    // 左上角
    canvas.drawRect(rect.left, rect.top, rect.left + cornerLength, rect.top
        + CORNER_THICKNESS, paint);
    canvas.drawRect(rect.left, rect.top, rect.left + CORNER_THICKNESS, rect.top
        + cornerLength, paint);
    // 右上角
    canvas.drawRect(rect.right - cornerLength, rect.top, rect.right,
        rect.top + CORNER_THICKNESS, paint);
    canvas.drawRect(rect.right - CORNER_THICKNESS, rect.top, rect.right, rect.top
        + cornerLength, paint);
    // 左下角
    canvas.drawRect(rect.left, rect.bottom - CORNER_THICKNESS, rect.left
        + cornerLength, rect.bottom, paint);
    canvas.drawRect(rect.left, rect.bottom - cornerLength, rect.left
        + CORNER_THICKNESS, rect.bottom, paint);
    // 右下角
    canvas.drawRect(rect.right - cornerLength, rect.bottom - CORNER_THICKNESS,
        rect.right, rect.bottom, paint);
    canvas.drawRect(rect.right - CORNER_THICKNESS, rect.bottom - cornerLength,
        rect.right, rect.bottom, paint);
  }

  /**
   * 绘制遮罩区域
   */
  private void drawMask(Canvas canvas, Rect rect) {
    int width = canvas.getWidth();
    int height = canvas.getHeight();

    // Draw the exterior (i.e. outside the framing rect)
    paint.setColor(maskColor);
    // Four bands cover the canvas outside the rect without overlapping: one full-width above it,
    // two beside it across the rect's height, one full-width below it.
    canvas.drawRect(0, 0, width, rect.top, paint);
    canvas.drawRect(0, rect.top, rect.left, rect.bottom + 0, paint);
    canvas.drawRect(rect.right + 0, rect.top, width, rect.bottom + 0, paint);
    canvas.drawRect(0, rect.bottom + 0, width, height, paint);
  }

  /**
   * 绘制提示文字
   */
  private void drawPrompt(Canvas canvas, Rect rect, int resId) {
    // A resource id of zero or less draws no prompt.
    if (resId > 0) {
      String text = resources.getString(resId);
      paint.setColor(Color.WHITE);
      paint.setTextSize(PROMPT_TEXT_SIZE * density);
      float textWidth = paint.measureText(text);
      // Centred on the canvas width, not on the rect, with the baseline 25 dp below the rect.
      canvas.drawText(text, (canvas.getWidth() - textWidth) / 2,
              rect.bottom + (float) PROMPT_TEXT_OFFSET * density, paint);
    }
  }

  /**
   * 刷新整个视图
   */
  public void refresh() {
    // Unlike the partial redraw posted in onDraw, this repaints the whole view, mask included.
    invalidate();
  }

}
