/*
 * Adds page analytics to each activity built on it: every resume starts a page named by the
 * concrete class, and every pause ends it.
 */
package com.kk.yingyu100.activity;

import com.kk.yingyu100.stats.Analytics;

/**
 * Activity基类，可以再次封装，方便添加统一的功能
 */
public abstract class BaseActivity extends BaseFragmentActivity{

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageStart(getClass().getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPageEnd(getClass().getName());
    }
}
