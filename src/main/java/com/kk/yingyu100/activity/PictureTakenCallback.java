/*
 * Processes a taken picture. It records activity, plays the beep and vibration, locks the controls
 * and stops any capture handler. It then decodes the bytes scaled to the screen size, rotates the
 * image 90 degrees, sets it invisibly on the result image, crops the framing rectangle and passes
 * the crop to handleDecode.
 */
package com.kk.yingyu100.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.View;

import com.kk.yingyu100.R;

import mining.app.zxing.camera.CameraManager;
import mining.app.zxing.utils.BitmapUtils;

	class PictureTakenCallback implements Camera.PictureCallback {

		final CameraActivity activity;

		PictureTakenCallback(CameraActivity owner) {
			activity = owner;
		}

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			activity.inactivityTimer.onActivity();
			activity.playBeepAndVibrate();
			activity.setControlsClickable(false);

			activity.viewfinderView.refresh();
			if (activity.captureHandler != null) {
				activity.captureHandler.stop();
			}

			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			Bitmap bmp = BitmapUtils.decodeBitmap(data, dm.widthPixels, dm.heightPixels);
			Matrix m = new Matrix();
			m.preRotate(90);
			bmp = BitmapUtils.rotateBitmap(bmp, 90);
			// If decoding or rotation yields null, the error toast is shown, capture is reset and
			// the method returns before any crop or decode.
			if (bmp == null) {
				activity.showToast(R.string.camera_error_toast_text);
				activity.resetCapture();
				return;
			}

			activity.shotResultImage.setImageBitmap(bmp);
			activity.shotResultImage.setVisibility(View.INVISIBLE);
			Bitmap capture = BitmapUtils.cropBitmap(activity, bmp, CameraManager.get().getFramingRect(), 25);
			activity.handleDecode(null, capture);
		}
	}
