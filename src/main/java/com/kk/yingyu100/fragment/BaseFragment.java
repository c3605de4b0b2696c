/*
 * Template for fragments: onCreateView saves the host activity, inflates the layout id the
 * subclass returns, and then runs initViews, initListeners and initData in that order. onResume
 * and onPause report page start and end to Analytics under the concrete class name.
 * showShareDialog wires a ShareDialog to a ShareCallback.
 */
package com.kk.yingyu100.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kk.yingyu100.R;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.ShareHelper;
import com.kk.yingyu100.utils.ShareHelper.SharePlatform;
import com.kk.yingyu100.view.ShareDialog;

public abstract class BaseFragment extends Fragment {

    protected View rootView;
    protected Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before inflation because subclasses read activity in getLayoutId and in the init
        // hooks.
        activity = getActivity();
        rootView = inflater.inflate(getLayoutId(), null);

        initViews(rootView);
        initListeners();
        initData();

        return rootView;
    }

    protected abstract int getLayoutId();

    protected abstract void initViews(View view);

    protected abstract void initListeners();

    protected void initData() {
    }

    /**
     * Needs rootView, so it works only from initViews onward.
     */
    protected View findView(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart(getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd(getClass().getName());
    }

    protected void showShareDialog(ShareHelper shareHelper,  ShareListener listener) {
        ShareDialog shareDialog = new ShareDialog(activity, R.string.share_invite_friends);
        ShareCallback shareCallback = new ShareCallback(this, shareHelper, listener);
        shareDialog.setShareChannelListener(shareCallback);
        shareDialog.show();
    }

    /**
     * Told which platform the user picked, after ShareCallback has issued the share request.
     */
    public interface ShareListener {
        void onPlatformSelected(SharePlatform platform);
    }
}
