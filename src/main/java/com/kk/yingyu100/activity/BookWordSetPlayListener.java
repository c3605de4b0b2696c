/*
 * Confirm button for the network-playback dialog. It turns on the mobile voice setting. When that
 * succeeds, it closes the dialog, shows a success toast and downloads and plays the stored sound
 * uri.
 */
package com.kk.yingyu100.activity;

import android.view.View;

import com.kk.yingyu100.R;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.view.AlertDialog;

class BookWordSetPlayListener implements View.OnClickListener {

    final BookWordActivity activity;
    final AlertDialog dialog;
    final String soundUri;

    BookWordSetPlayListener(BookWordActivity activity, AlertDialog alertDialog, String soundUri) {
        this.activity = activity;
        this.dialog = alertDialog;
        this.soundUri = soundUri;
    }

    @Override
    public void onClick(View v) {
        // The boolean returned by setMobileVoice picks the branch. On false the dialog stays open
        // and only a failure toast is shown.
        if (SettingDao.setMobileVoice(activity, true)) {
            SettingDao.setMobileVoice(activity, true);
            dialog.dismiss();
            UiUtil.showShortToastRes(activity, R.string.net_play_set_success);
            activity.downloadAndPlay(soundUri);
        } else {
            UiUtil.showShortToastRes(activity, R.string.net_play_set_failed);
        }
    }
}
