/*
 * Click listener bound to one page index; it switches the indicator's ViewPager to that page.
 */
package com.kk.yingyu100.view;

import android.view.View;

class PageClickListener implements View.OnClickListener {
  final ViewPagerIndicator v;
  final int pos;

  PageClickListener(ViewPagerIndicator $v, int $pos) {
    v = $v;
    pos = $pos;
  }

  @Override
  public void onClick(View v_) {
    v.viewPager.setCurrentItem(pos);
  }

}
