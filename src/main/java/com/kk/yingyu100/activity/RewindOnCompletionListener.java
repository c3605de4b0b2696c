/*
 * Rewinds the media player to position 0 when playback completes, so the next start plays from the
 * beginning.
 */
package com.kk.yingyu100.activity;

import android.media.MediaPlayer;

	class RewindOnCompletionListener implements MediaPlayer.OnCompletionListener {

		final CameraActivity activity;

		RewindOnCompletionListener(CameraActivity owner) {
			activity = owner;
		}

		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	}
