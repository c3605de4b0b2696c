/*
 * Passes each volume change to the tip's external listener. Then it shows the icon if the volume
 * is low and shown allows it, and hides it otherwise.
 */
package com.kk.yingyu100.view;

class VolumeTipProgressListener implements VolumeController.VolumeListener {
  final VolumeTip owner;

  VolumeTipProgressListener(VolumeTip $owner) {
    owner = $owner;
  }

  @Override
  public void onVolumeChanged(int volume) {
    owner.listener.onVolumeChanged(volume);
    if (owner.isRatioBelowThreshold()) {
      owner.showImage(owner.shown);
    } else {
      owner.hide();
    }
  }

}
