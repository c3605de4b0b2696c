/*
 * Steps the owner's pager one page forward and reschedules itself while the owner holds more than
 * one item.
 */
package com.kk.yingyu100.view;

class AutoScrollRunnable implements Runnable {
	
	final AutoScrollViewPager owner;

	AutoScrollRunnable(AutoScrollViewPager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if(owner.itemCount>1) {
			/**
			 * if user touch the viewpager, pause the auto scroll.
			 */
			if(!owner.touching) {
				owner.currentPosition++;
				owner.viewPager.setCurrentItem(owner.currentPosition,true);
			}
			// This repost happens even while touched, so scrolling resumes once touching is false
			// again.
			owner.handler.postDelayed(owner.autoScrollRunnable, owner.scrollInterval);
		}
	}
}
