/*
 * Draws a circular progress ring. A full circle in the background color comes first, then an arc
 * in the progress color starting at twelve o'clock and sweeping clockwise in proportion to
 * progress out of 100. Sizes and colors are read once from styled attributes, and setProgress
 * triggers a redraw.
 */
package com.kk.yingyu100.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.kk.yingyu100.R;

public class CircleSeebar extends View {
	private int centerX;
	private int centerY;
	private float radius;
	private float innerRadius;
	private float strokeWidth;
	private int progress;
	private final int maxProgress = 100;
	private int progressColor;
	private int backgroundColor;
	private Paint paint;
	
	public CircleSeebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context,attrs);
		initPaint();
	}
	
	private void initAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleSeebar, 0, 0);
		// Attributes are read by their index in the styleable. Missing values default to 80 and 10
		// pixels, with white for both colors.
		innerRadius = typedArray.getDimension(3, 80);
		strokeWidth = typedArray.getDimension(0, 10);
		progressColor = typedArray.getColor(1, Color.WHITE);
		backgroundColor = typedArray.getColor(2, Color.WHITE);
		// The stroke is centred on the path, so adding half its width keeps the inner edge at
		// innerRadius. For example, innerRadius 80 and strokeWidth 10 give a path radius of 85,
		// with the ring spanning 80 to 90.
		radius = innerRadius + strokeWidth/2;
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(progressColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The centre is recomputed on every draw, so the ring follows any change in the view's
		// size.
		centerX = getWidth()/2;
		centerY = getHeight()/2;
		
		paint.setColor(backgroundColor);
		canvas.drawCircle(centerX, centerY, radius, paint);
		// A progress of zero or less draws only the background circle.
		if(progress > 0) {
			RectF oval = new RectF();
			oval.left = (centerX - radius);
			oval.top = (centerY - radius);
			oval.right = 2*radius + (centerX-radius);
			oval.bottom = 2*radius + (centerY-radius);
			paint.setColor(progressColor);
			// For example, progress 25 sweeps 360 × 25/100 = 90 degrees, from -90 (top) to 0
			// (three o'clock).
			canvas.drawArc(oval, -90, (360*(progress/(float)maxProgress)), false, paint);
		}
		
	}
	
	/**
	 * postInvalidate lets this be called from a non-UI thread.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

}
