/*
 * Reads and steps stream volumes through AudioManager, and can watch volume-change broadcasts. It
 * reports the music stream's current volume to a single listener. register() and unregister() form
 * a pair, so each registration is matched by one unregistration on the same application context.
 */
package com.kk.yingyu100.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public class VolumeController {
	private static final String VOLUME_ACTION = "android.media.VOLUME_CHANGED_ACTION";
	private Context context;
	private AudioManager audioManager;
	private VolumeReceiver receiver;
	private VolumeListener listener;
	
	public VolumeController(Context context){
		// The application context is used for both the service lookup and the receiver, so no
		// activity is held here.
		this.context = context.getApplicationContext();
		audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
	}
	
	public int getVolume(int streamType){
		return audioManager.getStreamVolume(streamType);
	}
	
	public int getMaxVolume(int streamType){
		return audioManager.getStreamMaxVolume(streamType);
	}
	
	public void increaseVolume(int streamType){
		// FLAG_SHOW_UI is not passed, so no system volume panel appears for this one-step change.
		audioManager.adjustStreamVolume(streamType,
                AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}
	
	public void decreaseVolume(int streamType){
		audioManager.adjustStreamVolume(streamType,
                AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}
	
	public void register(VolumeListener listener){
		// Does nothing while already registered, so a listener passed in a second call is ignored.
		if(receiver == null){
			this.listener = listener;
			IntentFilter volumeFilter = new IntentFilter();
			volumeFilter.addAction(VOLUME_ACTION);
			receiver = new VolumeReceiver();
			context.registerReceiver(receiver, volumeFilter);
		}
	}
	
	public void unregister(){
		if(receiver != null){
			// The receiver field is cleared here, so a later register call registers again.
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	private class VolumeReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(VOLUME_ACTION)){
				// Always reports STREAM_MUSIC, whichever stream the broadcast was about.
				int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				if(listener != null){
					listener.onVolumeChanged(volume);
				}
			}
		}
	}
	
	public interface VolumeListener{
		public void onVolumeChanged(int newValue);
	}
}
