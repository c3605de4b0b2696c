/*
 * Draws a round avatar as up to three filled concentric circles, each smaller than the last by its
 * indent or width, then paints the image through a bitmap shader onto the innermost circle, scaled
 * to cover it and centred. Pressing switches the two ring colours, and drawableStateChanged
 * triggers the redraw. One Paint and one Matrix are reused for every draw.
 */
package com.kk.yingyu100.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.kk.yingyu100.R;

/**
 * A round avatar: the image is drawn cropped to a circle inside a bottom ring and a middle ring
 * (their "on" colours while pressed) and a border.
 */
public class CircleImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();
	private int bottomOnColor, bottomOffColor, middleOnColor, middleOffColor, borderColor;
	private int bottomIndent, middleIndent, borderWidth;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		// Colours default to 0, which is fully transparent, so an unset ring shows nothing; only
		// the border defaults to opaque white.
		bottomOnColor = a.getColor(R.styleable.CircleImageView_bottomCircleOnColor, 0);
		bottomOffColor = a.getColor(R.styleable.CircleImageView_bottomCircleOffColor, 0);
		bottomIndent = a.getDimensionPixelSize(R.styleable.CircleImageView_bottomCircleIndent, 0);
		middleOnColor = a.getColor(R.styleable.CircleImageView_middleCircleOnColor, 0);
		middleOffColor = a.getColor(R.styleable.CircleImageView_middleCircleOffColor, 0);
		middleIndent = a.getDimensionPixelSize(R.styleable.CircleImageView_middleCircleIndent, 0);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderColor = a.getColor(R.styleable.CircleImageView_border_color, 0xFFFFFFFF);
		a.recycle();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each filled circle is covered by the next except for a band as wide as the indent. For
		// example, a 100x80 view gives radius 40, and indents of 4 and 2 with a 2 px border leave
		// 32 for the image.
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		boolean on = isPressed();
		paint.setShader(null);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(on ? bottomOnColor : bottomOffColor);
		canvas.drawCircle(cx, cy, radius, paint);
		radius -= bottomIndent;
		paint.setColor(on ? middleOnColor : middleOffColor);
		canvas.drawCircle(cx, cy, radius, paint);
		radius -= middleIndent;
		if (borderWidth > 0) {
			paint.setColor(borderColor);
			canvas.drawCircle(cx, cy, radius, paint);
			radius -= borderWidth;
		}
		Bitmap bitmap = toBitmap(getDrawable());
		if (bitmap == null || radius <= 0) {
			return;
		}
		// The larger ratio makes the image cover the circle. A 200x100 bitmap at radius 32 gets
		// max(0.32, 0.64) = 0.64, becomes 128x64 and is shifted 64 and 32 from the centre, so its
		// sides are cropped.
		float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setColor(0xFF000000); // opaque: the shader is drawn with the paint's alpha
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setShader(null);
	}

	private static Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables that are not bitmaps are drawn into a new bitmap on each call. A size of -1,
		// which drawables without an intrinsic size report, becomes 1 pixel.
		int w = Math.max(1, drawable.getIntrinsicWidth()), h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
