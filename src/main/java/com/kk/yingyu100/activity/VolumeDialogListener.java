package com.kk.yingyu100.activity;

import com.kk.yingyu100.view.VolumeController;

/**
 * Each volume change refreshes the dialog using whether the activity currently allows it.
 */
class VolumeDialogListener implements VolumeController.VolumeListener {

    final BaseVolumnDialogActivity activity;

    VolumeDialogListener(BaseVolumnDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVolumeChanged(int volumeLevel) {
        activity.volumeDialog.setShown(activity.isVolumeDialogEnabled());
    }
}
