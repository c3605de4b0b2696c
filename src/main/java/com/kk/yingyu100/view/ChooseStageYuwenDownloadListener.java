/*
 * Like the other stage download listener, opens a fixed download address in the browser when
 * connected and otherwise shows the no-network toast, then dismisses the dialog.
 */
package com.kk.yingyu100.view;

import android.view.View;
import android.widget.Toast;

import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.NetworkUtil;

class ChooseStageYuwenDownloadListener implements View.OnClickListener {
    final ChooseStageView chooseStageView;
    final ConfirmDialog callback;
    ChooseStageYuwenDownloadListener(ChooseStageView chooseStageView, ConfirmDialog callback) {
        this.chooseStageView = chooseStageView;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (NetworkUtil.isNetworkConnected(chooseStageView.context)) {
            // This address names a different resource and channel in its query than the other
            // stage listener's address.
            AppUtils.openUrlInBrowser(chooseStageView.context,
                    "https://resupgrade.example/client/dispatch.do?app=kkcpub&resource=kkyuwen&channel=Ggao&versionCode=1");
        } else {
            Toast.makeText(chooseStageView.context,
                    R.string.trade_download_without_network,
                    Toast.LENGTH_SHORT).show();
        }
        // Dismissal runs whether or not the browser was opened.
        callback.dismiss();
    }
}
