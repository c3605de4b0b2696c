/*
 * Tests ViewPagerIndicator and DatabaseImageView directly, built in code inside a plain Activity,
 * with the plain Application from Config so the app's own application class does not run. One test
 * ties the indicator to a three-page pager and checks titles, colors, selection and tab taps; the
 * other binds a page with one anchor and checks which taps reach the anchor listener. layout()
 * gives a view an exact size so touch coordinates land on a known scale, and tap() sends a down
 * and an up at one point 50 ms apart.
 */
package com.kk.yingyu100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.yingyu100.book.db.PageStore;
import com.kk.yingyu100.view.DatabaseImageView;
import com.kk.yingyu100.view.ViewPagerIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The view package's own views: the pager's tab strip and the page image with its anchors. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ViewsTest {

    /**
     * EXACTLY specs force w by h regardless of layout params; layout then places the view at the
     * origin.
     */
    private static void layout(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    @Test
    public void theIndicatorFollowsThePagerAndATabTapTurnsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // The adapter builds an empty View per page and titles the pages "Unit 1" to "Unit 3".
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 3; }
            public boolean isViewFromObject(View v, Object o) { return v == o; }
            public CharSequence getPageTitle(int position) { return "Unit " + (position + 1); }
            public Object instantiateItem(ViewGroup c, int position) {
                View v = new View(c.getContext());
                c.addView(v);
                return v;
            }
            public void destroyItem(ViewGroup c, int position, Object o) { c.removeView((View) o); }
        });
        // A one-element array lets the listener write the selected position that the test reads.
        final int[] selected = {-1};
        ViewPagerIndicator indicator = new ViewPagerIndicator(activity);
        // The listener is set on the indicator, which forwards the pager's page changes to it, as
        // the assertions show.
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int position) { selected[0] = position; }
        });
        indicator.setViewPager(pager);
        // The indicator's first child holds one TextView per page, each titled by getPageTitle.
        LinearLayout tabs = (LinearLayout) indicator.getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("Unit 2", ((TextView) tabs.getChildAt(1)).getText().toString());

        // Passing false makes the pager select the page at once, with no scroll animation to wait
        // for.
        pager.setCurrentItem(2, false);
        assertEquals(2, selected[0]);
        int current = ((TextView) tabs.getChildAt(2)).getCurrentTextColor();
        // Tabs other than the current one show 0xFF666666, and the current tab shows 0xFF4CB387.
        assertEquals(0xFF666666, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());
        assertEquals(0xFF4CB387, current);

        // A tap on a tab turns the pager and also reaches the listener through the indicator.
        tabs.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, selected[0]);
    }

    @Test
    public void aTapOnAnAnchorReportsItsSentenceAndElsewhereNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DatabaseImageView page = new DatabaseImageView(activity);
        final Object[] tapped = new Object[3];
        page.setOnAnchorClickListener((anchor, unitId, sentenceId) -> {
            tapped[0] = anchor;
            tapped[1] = unitId;
            tapped[2] = sentenceId;
        });
        PageStore.Page data = new PageStore.Page();
        data.unitId = 2;
        // The bitmap is 170x240, while the anchor's coordinates are in page space.
        data.image = Bitmap.createBitmap(170, 240, Bitmap.Config.RGB_565);
        PageStore.Anchor anchor = new PageStore.Anchor();
        anchor.x1 = 60;
        anchor.y1 = 480;
        anchor.x2 = 620;
        anchor.y2 = 720;
        anchor.bid = 5;
        data.anchors = new PageStore.Anchor[] {anchor};
        page.bindPage(true, data);
        // the page (680x960 page space) fills a 340x480 view: the anchor lies at y 240..360
        layout(page, 340, 480);

        // Worked case: the view is half the page space in each direction, so the anchor covers x
        // 30..310; at x 170, y 200 lies above it and y 300 inside it.
        tap(page, 170, 200);
        assertNull(tapped[0]);
        tap(page, 170, 300);
        assertSame(anchor, tapped[0]);
        assertEquals(2, tapped[1]);
        assertEquals(5, tapped[2]);
    }

    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Events go straight to dispatchTouchEvent, so the view needs no window to receive them.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
