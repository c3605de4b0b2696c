package com.kk.yingyu100.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.kk.yingyu100.book.db.BookUtils;
import com.kk.yingyu100.book.db.PageStore;
import com.kk.yingyu100.imagecache.VolleyManager;

/**
 * One textbook page: the page image (from the book's package when it is on the device, else from
 * its URI) fitted to the view, zoomable by pinching and pannable while zoomed; a tap on one of the
 * page's anchors (in the 680x960 page space) reports that sentence.
 */
public class DatabaseImageView extends ImageView {

	/** Anchors are given in this page space. */
	private static final float PAGE_WIDTH = 680f, PAGE_HEIGHT = 960f;
	/**
	 * The most zoom, relative to the page fitted into the view.
	 */
	private static final float MAX_SCALE = 3f;

	public interface OnAnchorClickListener {
		void onAnchorClick(PageStore.Anchor anchor, int unitId, int sentenceId);
	}

	int defaultImageRes;
	/**
	 * True while the image's left (right) edge is within a pixel of the view's; both are true when
	 * there is no image or the view is not laid out.
	 */
	boolean atLeftEdge = true;
	boolean atRightEdge = true;

	private PageStore.Page page;
	private boolean offline;
	private ImageLoader2.ImageContainer container;
	private OnAnchorClickListener anchorClickListener;
	private float scale = 1f;
	private float transX, transY;
	private final Matrix drawMatrix = new Matrix();
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;

	public DatabaseImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return clickAnchorAt(e.getX(), e.getY());
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Panning works only while zoomed; at scale 1 updateMatrix recentres the page
				// anyway.
				if (scale > 1f) {
					transX -= dx;
					transY -= dy;
					updateMatrix();
				}
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Zoom stays between the fitted size and MAX_SCALE.
				float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				float f = newScale / scale;
				// Keeps the image point under the focus in place. With focus 100, transX 0 and
				// scale 1 to 2, transX becomes -100, and the point 100 px into the image, now 200
				// px, sits at -100 + 200 = 100.
				transX = detector.getFocusX() - (detector.getFocusX() - transX) * f;
				transY = detector.getFocusY() - (detector.getFocusY() - transY) * f;
				scale = newScale;
				updateMatrix();
				return true;
			}
		});
		setOnTouchListener(new ImageTouchListener(this));
	}

	public void setOnAnchorClickListener(OnAnchorClickListener listener) {
		anchorClickListener = listener;
	}

	public void setDefaultImageResId(int resId) {
		defaultImageRes = resId;
	}

	/** Shows the page; offline: the book's package is on the device and holds the page images. */
	public void bindPage(boolean offline, PageStore.Page page) {
		this.page = page;
		this.offline = offline;
		// Drops the previous page's zoom and pan before the new image comes in.
		reset();
		if (page == null) {
			return;
		}
		// A page already holding its image shows it at once; otherwise the image is loaded through
		// VolleyManager.
		if (page.image != null) {
			setImageBitmap(page.image);
		} else {
			VolleyManager.getInstance(getContext()).loadDatabaseImage(page.id, page.imageUri, this, defaultImageRes);
		}
	}

	/** Loads url through the loader; a new request replaces the one still running. */
	public void setImageUrl(int position, String url, ImageLoader2 loader) {
		if (container != null) {
			container.cancelRequest();
		}
		// With 0, the previous image stays on screen until the new one arrives.
		if (defaultImageRes != 0) {
			setImageResource(defaultImageRes);
		}
		// An offline page is looked up by book name and page id in the package; url is then not
		// used.
		if (offline && page != null) {
			container = loader.get2(true, BookUtils.getBookName(getContext()), String.valueOf(page.id),
					new ImageLoadCallback(this, true));
		} else {
			container = loader.get2(false, null, url, new ImageLoadCallback(this, true));
		}
	}

	/** Drops the image and any running request before the view is reused for another page. */
	public void release() {
		if (container != null) {
			container.cancelRequest();
			container = null;
		}
		page = null;
		setImageDrawable(null);
		reset();
	}

	/** Back to the whole page at its original scale. */
	public void reset() {
		scale = 1f;
		transX = 0f;
		transY = 0f;
		updateMatrix();
	}

	public boolean isOriginalScale() {
		return scale <= 1f;
	}

	void handleTouch(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// While a pinch runs, taps and scrolls are not passed on, so a pinch neither pans nor hits
		// an anchor.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A new image has another intrinsic size, so fit and clamping are worked out again.
		updateMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateMatrix();
	}

	/** The image fitted and centred in the view, then zoomed by scale and moved by the pan. */
	private void updateMatrix() {
		Drawable d = getDrawable();
		int vw = getWidth(), vh = getHeight();
		// Nothing can be placed yet, so the matrix keeps its last value.
		if (d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			atLeftEdge = atRightEdge = true;
			return;
		}
		float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		// Fit keeps the whole page visible. A 680x960 image in a 1080x1920 view gets min(1.59,
		// 2.0) = 1.59, so it shows about 1080x1525, centred about 197 px down.
		float fit = Math.min(vw / dw, vh / dh);
		float w = dw * fit * scale, h = dh * fit * scale;
		// transX/transY are the image's left/top; a zoomed image keeps covering the view, one
		// that fits stays centred.
		float left = w <= vw ? (vw - w) / 2f : Math.min(0f, Math.max(vw - w, transX));
		float top = h <= vh ? (vh - h) / 2f : Math.min(0f, Math.max(vh - h, transY));
		// The clamped position is stored, so dragging past an edge builds no hidden offset and
		// moving back takes effect at once.
		transX = left;
		transY = top;
		// One pixel of slack for float rounding.
		atLeftEdge = left >= -1f;
		atRightEdge = left + w <= vw + 1f;
		drawMatrix.setScale(fit * scale, fit * scale);
		drawMatrix.postTranslate(left, top);
		setImageMatrix(drawMatrix);
		invalidate();
	}

	/** The anchor's rectangle in view coordinates. */
	private RectF anchorRect(PageStore.Anchor anchor) {
		Drawable d = getDrawable();
		// Anchor coordinates are scaled from 680x960 to the image's own size, then mapped through
		// drawMatrix, so zoom and pan are followed. For example, x1 = 340 on a 1360 px wide image
		// is 680 before mapping.
		RectF r = new RectF(anchor.x1 / PAGE_WIDTH * d.getIntrinsicWidth(), anchor.y1 / PAGE_HEIGHT * d.getIntrinsicHeight(),
				anchor.x2 / PAGE_WIDTH * d.getIntrinsicWidth(), anchor.y2 / PAGE_HEIGHT * d.getIntrinsicHeight());
		drawMatrix.mapRect(r);
		return r;
	}

	private boolean clickAnchorAt(float x, float y) {
		if (page == null || page.anchors == null || getDrawable() == null) {
			return false;
		}
		// The first anchor in the list that contains the tap wins.
		for (PageStore.Anchor anchor : page.anchors) {
			if (anchor != null && anchorRect(anchor).contains(x, y)) {
				if (anchorClickListener != null) {
					anchorClickListener.onAnchorClick(anchor, page.unitId, anchor.bid);
				}
				// A tap on an anchor is consumed even with no listener set.
				return true;
			}
		}
		return false;
	}
}
