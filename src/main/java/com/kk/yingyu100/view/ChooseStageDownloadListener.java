/*
 * Click handler that opens a fixed download address in the browser when the device has a network
 * connection, or shows a short no-network toast otherwise, and closes its dialog either way.
 */
package com.kk.yingyu100.view;

import android.view.View;
import android.widget.Toast;

import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.NetworkUtil;

class ChooseStageDownloadListener implements View.OnClickListener {
    final ChooseStageView chooseStageView;
    final ConfirmDialog callback;
    ChooseStageDownloadListener(ChooseStageView chooseStageView, ConfirmDialog callback) {
        this.chooseStageView = chooseStageView;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // The stage view's context serves the connectivity check, the browser launch and the toast
        // alike.
        if (NetworkUtil.isNetworkConnected(chooseStageView.context)) {
            AppUtils.openUrlInBrowser(chooseStageView.context,
                    "https://resupgrade.example/client/dispatch.do?app=kkcpub&resource=kkyingyu100k&channel=official&versionCode=1");
        } else {
            Toast.makeText(chooseStageView.context,
                    R.string.trade_download_without_network,
                    Toast.LENGTH_SHORT).show();
        }
        callback.dismiss();
    }
}
