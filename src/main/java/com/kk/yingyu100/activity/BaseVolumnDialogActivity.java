/*
 * Owns a volume tip that is created on the first showVolumeDialog call and stops tracking on
 * destroy; until that first call, setVolumeDialogVisible does nothing.
 */
package com.kk.yingyu100.activity;

import android.support.v4.app.FragmentActivity;

import com.kk.yingyu100.view.VolumeTip;

public class BaseVolumnDialogActivity extends FragmentActivity {
     VolumeTip volumeDialog;

    /**
     * 设置音量调节提示框的显示隐藏
     */
    public void setVolumeDialogVisible(boolean showed) {
        if (volumeDialog != null) {
            volumeDialog.showIfNeeded(showed);
        }
    }

    /**
     * 音量调节提示框是否开启
     */
    protected boolean isVolumeDialogEnabled() {
        // Off here; subclasses can override this to turn it on.
        return false;
    }

    public void showVolumeDialog() {
        if (volumeDialog == null) {
            volumeDialog = new VolumeTip(this, new VolumeDialogListener(this));
        }
        volumeDialog.startTracking();
    }

    public void hideVolumeDialog() {
        volumeDialog.hide();
    }

    @Override
    protected void onDestroy() {
        if (volumeDialog != null) {
            volumeDialog.stopTracking();
        }
        super.onDestroy();
    }
}
