/*
 * Click handler for a dialog that turns on the mobile-voice setting and then retries audio. When
 * the setting is saved, it closes the dialog, confirms with a toast and calls downloadAndPlay on
 * the panel. When saving returns false, the dialog stays open and a failure toast is shown.
 */
package com.kk.yingyu100.fragment;

import android.view.View;

import com.kk.yingyu100.R;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.view.AlertDialog;

class NetPlaySetListener implements View.OnClickListener {

    final SentenceFragment panel;

    final AlertDialog controlView;

    NetPlaySetListener(SentenceFragment panel, AlertDialog controlView) {
        this.panel = panel;
        this.controlView = controlView;
    }

    @Override
    public void onClick(View v) {
        if (SettingDao.setMobileVoice(panel.activity2, true)) {
            SettingDao.setMobileVoice(panel.activity2, true);
            controlView.dismiss();
            UiUtil.showShortToastRes(panel.activity2,
                    R.string.net_play_set_success);
            panel.downloadAndPlay();
        } else {
            UiUtil.showShortToastRes(panel.activity2,
                    R.string.net_play_set_failed);
        }

    }
}
