/*
 * A scrolling strip of tabs, one TextView per adapter page, kept in step with a ViewPager.
 * setViewPager builds the tabs and puts a private listener on the pager, which forwards every
 * event to the delegate. onPageScrolled stores the page index and scroll fraction, scrolls the
 * strip and redraws; onDraw reads the same two fields to slide the indicator between two tabs.
 * Call setViewPager after the pager has its adapter; with no adapter no tabs are built.
 */
package com.kk.yingyu100.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.yingyu100.R;

/**
 * A scrolling strip of tabs titled by the pager adapter's page titles. The line under the tabs
 * follows the pager while it scrolls; a tab tap moves the pager to its page.
 */
public class ViewPagerIndicator extends HorizontalScrollView {

	ViewPager viewPager;
	int currentIndex;
	private float currentOffset;
	/**
	 * The pager holds one listener and setViewPager takes that slot, so outside code listens
	 * through this delegate instead.
	 */
	private ViewPager.OnPageChangeListener delegate;
	private final LinearLayout tabsContainer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int indicatorColor = 0xFF4CB387;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	private int indicatorHeight;
	private int underlineHeight;
	private int dividerPadding;
	private int tabPadding;
	private int scrollOffset;
	private int tabBackground;

	public ViewPagerIndicator(Context context) {
		this(context, null);
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stretches the tab row to the viewport width when the tabs together are narrower than the
		// strip.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default; without this the underline, indicator and dividers
		// would never be drawn.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The default sizes are in dp; at density 2 they give a 6 px indicator, a 2 px underline,
		// 24 px divider padding, 32 px tab padding and a 104 px scroll offset.
		float d = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator);
		indicatorColor = a.getColor(R.styleable.ViewPagerIndicator_indicatorColor, indicatorColor);
		underlineColor = a.getColor(R.styleable.ViewPagerIndicator_underlineColor, underlineColor);
		dividerColor = a.getColor(R.styleable.ViewPagerIndicator_dividerColor, dividerColor);
		indicatorHeight = a.getDimensionPixelSize(R.styleable.ViewPagerIndicator_indicatorHeight, (int) (3 * d));
		underlineHeight = a.getDimensionPixelSize(R.styleable.ViewPagerIndicator_underlineHeight, (int) (1 * d));
		dividerPadding = a.getDimensionPixelSize(R.styleable.ViewPagerIndicator_dividerPadding, (int) (12 * d));
		tabPadding = a.getDimensionPixelSize(R.styleable.ViewPagerIndicator_tabPaddingLeftRight, (int) (16 * d));
		scrollOffset = a.getDimensionPixelSize(R.styleable.ViewPagerIndicator_scrollOffset, (int) (52 * d));
		tabBackground = a.getResourceId(R.styleable.ViewPagerIndicator_tabBackground, 0);
		a.recycle();
	}

	/** Page changes of the pager are passed on to this listener. */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		delegate = listener;
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		// This replaces any listener already set on the pager.
		pager.setOnPageChangeListener(new PageListener());
		// Tabs from an earlier call are dropped before the new ones are built.
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			// A null page title becomes an empty tab.
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			if (tabBackground != 0) {
				tab.setBackgroundResource(tabBackground);
			}
			tab.setFocusable(true);
			// Each tab's click listener is built with this indicator and the tab's page index.
			tab.setOnClickListener(new PageClickListener(this, i));
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		// Colours the tab at currentIndex; before any page event that is tab 0.
		updateTabColors();
		getViewTreeObserver().addOnGlobalLayoutListener(new IndicatorLayoutListener(this));
	}

	/** Scrolls the strip so that the tab at position (plus offset px) stays in view. */
	void scrollIndicator(int position, int offset) {
		if (tabsContainer.getChildCount() == 0) {
			return;
		}
		// For example, a tab at left 400 px with a 60 px offset and a 104 px scrollOffset scrolls
		// to 356, keeping some of the previous tab in view.
		int x = tabsContainer.getChildAt(position).getLeft() + offset;
		// The first tab at offset 0 scrolls to exactly 0, with no margin taken off.
		if (position > 0 || offset > 0) {
			x -= scrollOffset;
		}
		// HorizontalScrollView clamps this to its scroll range, so negative or too large values
		// stop at the edges.
		scrollTo(x, 0);
	}

	private void updateTabColors() {
		// The selected tab takes the indicator colour and the others a fixed grey; only
		// setViewPager and onPageSelected call this, so colours change on selection, not during a
		// drag.
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(i == currentIndex ? indicatorColor : 0xFF666666);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = tabsContainer.getChildCount();
		if (isInEditMode() || count == 0) {
			return;
		}
		int height = getHeight();
		paint.setColor(underlineColor);
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
		// Math.min keeps the lookup in range if currentIndex is past the last tab.
		View tab = tabsContainer.getChildAt(Math.min(currentIndex, count - 1));
		float left = tab.getLeft();
		float right = tab.getRight();
		if (currentOffset > 0f && currentIndex < count - 1) {
			View next = tabsContainer.getChildAt(currentIndex + 1);
			// Linear blend toward the next tab. At offset 0.25, with the current tab at 0 to 100
			// and the next at 100 to 260, the bar runs from 25 to 140.
			left = currentOffset * next.getLeft() + (1f - currentOffset) * left;
			right = currentOffset * next.getRight() + (1f - currentOffset) * right;
		}
		paint.setColor(indicatorColor);
		canvas.drawRect(left, height - indicatorHeight, right, height, paint);
		paint.setColor(dividerColor);
		// A one-pixel divider at the right edge of every tab but the last, inset by dividerPadding
		// at top and bottom.
		for (int i = 0; i < count - 1; i++) {
			View t = tabsContainer.getChildAt(i);
			canvas.drawRect(t.getRight() - 1, dividerPadding, t.getRight(), height - dividerPadding, paint);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentIndex = position;
			currentOffset = positionOffset;
			if (tabsContainer.getChildCount() > position) {
				// Scrolls by the same fraction of the current tab's width; the child count check
				// skips the scroll when the pager has more pages than there are tabs.
				scrollIndicator(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			}
			// Redraws so onDraw moves the indicator to the new fraction.
			invalidate();
			if (delegate != null) {
				delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			currentIndex = position;
			// A selected page has no fraction left, so the indicator sits on one tab.
			currentOffset = 0f;
			updateTabColors();
			invalidate();
			if (delegate != null) {
				delegate.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE && viewPager != null) {
				// When scrolling stops, the strip snaps to the pager's own current item with no
				// partial offset.
				currentIndex = viewPager.getCurrentItem();
				currentOffset = 0f;
				scrollIndicator(currentIndex, 0);
			}
			if (delegate != null) {
				delegate.onPageScrollStateChanged(state);
			}
		}
	}
}
