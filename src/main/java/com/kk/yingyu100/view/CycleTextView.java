package com.kk.yingyu100.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.kk.yingyu100.R;

/**
 * Replaces TextView's drawing with its own centred text inside a circle, drawn as an outline or
 * filled according to the style attribute. onMeasure forces a square size of twice the radius plus
 * twice the stroke width. It also fills textBounds, which onDraw reads, so drawing relies on a
 * prior measure pass.
 */
public class CycleTextView extends TextView {
	private static final int STYLE_STROKE = 1;
	private static final int STYLE_FILL = 0;
	private int radius;
	private int circleColor;
	private int strokeWidth;
	private int style;
	private Paint textPaint;
	private Paint circlePaint;
	private Rect textBounds;
	
	public CycleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		// 并且文字居中
		setGravity(Gravity.CENTER);
		
		// 获取自定义属性
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CycleTextView);
		// Attributes are read by index. The radius defaults to 0, the stroke width to 1dp
		// converted to pixels, the circle color to the current text color, and the style to
		// outline.
		radius = a.getDimensionPixelSize(0, 0);
		strokeWidth = (int) a.getDimension(1,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
						context.getResources().getDisplayMetrics()));
		circleColor = a.getColor(2,
				getCurrentTextColor());
		style = a.getInt(3, STYLE_STROKE);
		a.recycle();
		
		initPaints();
	}
	
	private void initPaints() {
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Color and size are copied once here, so later setTextColor or setTextSize calls do not
		// change the drawn text.
		textPaint.setColor(getCurrentTextColor());
		textPaint.setTextSize(getTextSize());
		
		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setColor(circleColor);

		// 设置空心和实心
		if (style == STYLE_STROKE) {
			// 空心
			circlePaint.setStyle(Paint.Style.STROKE);
		} else if (style == STYLE_FILL) {
			// 实心
			circlePaint.setStyle(Paint.Style.FILL);
		}
		// 对画笔宽度进行设置
		circlePaint.setStrokeWidth(strokeWidth);
	}

	public CycleTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CycleTextView(Context context) {
		this(context, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		measureTextBounds();
		
		int measeuredWidth = getMeasuredWidth();// 得到控件的宽度
		int measeuredHeight = getMeasuredHeight();// 得到控件的高度
		// 宽高取小的一个
		int min = Math.min(measeuredWidth, measeuredHeight);
		// 半径
		// 优先考虑半径设置的值
		// 如果直径大于等于控件的宽或高中小的一个
		if (radius * 2 >= min) {
			// 设置宽高为2倍半径
			setMeasuredDimension(radius * 2 + strokeWidth * 2, radius * 2 + strokeWidth * 2);
		} else {
			// In this branch 2 × radius is below min, so radius < min always holds. The radius is
			// then replaced by the larger text-bound side, so 40×20 text gives radius 40. The
			// overwrite persists into later measure passes.
			if (radius == 0 || radius < min) {
				// 如果设置了text,并且宽高大于半径,半径以文字的宽高中较大的一个来设置
				radius = Math.max(textBounds.width(), textBounds.height());
				setMeasuredDimension(radius * 2 + strokeWidth * 2, radius * 2 + strokeWidth * 2);

			}

		}

	}
	
	private void measureTextBounds() {
		// Bounds are measured with textPaint, whose text size was fixed at construction.
		textBounds = new Rect();
		String text = getText().toString();
		textPaint.getTextBounds(text, 0, text.length(), textBounds);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		int mX = getWidth() / 2;
		int mY = getHeight() / 2;
		
		// The stroke straddles the radius, which is why onMeasure adds stroke width on each side.
		canvas.drawCircle(mX, mY, radius, circlePaint);
		
		String text = getText().toString();
		
		// 设置文本居中
		textPaint.setTextAlign(Paint.Align.CENTER);
		// 绘制文字显示在圆的中心
		canvas.drawText(text, mX, (mY + (textBounds.height() * 1.0f / 2)), textPaint);
	}

}
