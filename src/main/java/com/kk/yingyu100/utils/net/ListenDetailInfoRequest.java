/*
 * Loads one listening item by pairing a POST for its sentence data with a download of its audio
 * file, and reports the pair to a ListenRequestListener. The JSON callbacks and the audio
 * callbacks each add one to mRequestCount, and doComplete acts only when that count is exactly 2:
 * it calls onSuccess or onError by the JSON result, queues a database query and broadcasts a
 * finish intent. requestData runs from the constructor and picks a path by connectivity. Wi‑Fi
 * fetches both parts, an offline device with cached JSON and audio uses them, no connection at all
 * completes at once, and mobile data asks the user first. Download progress is relayed as local
 * broadcasts keyed by the audio URL.
 */
package com.kk.yingyu100.utils.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.download.DownloadManager2;
import com.kk.download.DownloadTaskBase;
import com.kk.yingyu100.R;
import com.kk.yingyu100.download.VoiceDownloader;
import com.kk.yingyu100.imagecache.VolleyQueues;
import com.kk.yingyu100.provider.AsyncDictDatabase;
import com.kk.yingyu100.provider.AsyncWorker;
import com.kk.yingyu100.utils.NetworkUtil;
import com.kk.yingyu100.utils.net.ListenDetailRequest.ListenDetail;
import com.kk.yingyu100.view.AlertDialog;

public class ListenDetailInfoRequest implements DownloadManager2.DownloadListener{

	private final String mAudioUrl;
	final  Context mContext;
	final ListenDetailRequest mRequest;
	private final int mInfoid;
	final ListenRequestListener mListenSuccessListener;
	/**
	 * These three fields are written by the JSON callbacks before the count is raised, so
	 * doComplete reads their final values when it fires.
	 */
	ListenDetail mListenDetail;
	VolleyError mVolleyError;
	boolean mJsonRequestSuccess;
	/**
	 * Counts finished halves: one from the JSON response or error, one from the audio check or
	 * download; doComplete reports only on reaching 2.
	 */
	volatile int mRequestCount;

	public interface ListenRequestListener{
		void onSuccess(ListenDetail detail, boolean audioLoadSuccess);
		void onError(VolleyError error);
	}
	
	/**
	 * Set true by downloadAudio when the file is already on disk, or set from the download result
	 * by onDownloadFinished, and passed on to onSuccess.
	 */
	private boolean mAudioDownloadSuccess;
	
	public ListenDetailInfoRequest(Context context, ListenRequestListener listener, 
			int infoId, String audioPath) {
		mListenSuccessListener = listener;
		mContext = context;
		mAudioUrl = audioPath;
		mInfoid = infoId;
		
		// Building the request does not send it; it goes out only when requestData or the dialog's
		// yes button adds it to the queue.
		mRequest = new ListenDetailRequest(new Response.Listener<ListenDetail>() {
			
			@Override
			public void onResponse(ListenDetail response) {
				mListenDetail = response;
				mRequestCount++;
				mJsonRequestSuccess = true;
				doComplete();
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				mVolleyError = error;
				mRequestCount++;
				mJsonRequestSuccess = false;
				doComplete();
			}
		}, "" + infoId, audioPath);
		
		mRequest.setRequestQueue(VolleyQueues.getQueue(mContext));
		// Work starts inside the constructor, so creating this object is enough to begin loading
		// and may show a dialog.
		requestData();
	}
	
	private void requestData(){
		// On Wi‑Fi both halves start together and may finish in either order; doComplete waits for
		// both.
		if(NetworkUtil.isWifiConnected(mContext)){
			VolleyQueues.getQueue(mContext).add(mRequest);
			downloadAudio();
		}else{
			if(hasJsonCache() && hasAudio()){
				//load data from cache instead of net...
				mRequest.deliverError(new VolleyError("no cache"));
				downloadAudio();
			}else if(!NetworkUtil.isMobileConnected(mContext)){
				//audio load failed when means no audio data in the disk and no mobile net.
				mRequestCount = 2;
				doComplete();
			}else{
				// Only mobile data is left here, so the user is asked before anything is fetched.
				showDialog();
			}
		}
	}
	
	private boolean hasAudio(){
		return VoiceDownloader.hasVoiceFile(mAudioUrl);
	}

	final void downloadAudio() {
		if(hasAudio()){
			mAudioDownloadSuccess = true;
			mRequestCount++;
			doComplete();
		}else {
			// If a download of this URL is already running or queued, no new one is started, and
			// this object registers no listener and adds no count.
			if(VoiceDownloader.isVoiceActive(mAudioUrl) || VoiceDownloader.isVoiceQueued(mAudioUrl)){
				return;
			}
			//downloading is necessary if audio resource isn't exist
			VoiceDownloader downloader = new VoiceDownloader();
			downloader.downloadVoiceWithListener(mContext, mAudioUrl, this);
		}
	}
	
	public static void deleteListenFile(Context context, String audioPath){
		VoiceDownloader.deleteVoiceFile(context, audioPath);
	}
	
	private boolean isFinishing(){
		// Only an Activity context can be finishing; any other context counts as live, so the
		// dialog is still attempted.
		if(mContext instanceof Activity){
			return ((Activity)mContext).isFinishing();
		}
		return false;
	}
	
	final void doComplete(){
		// Example: on Wi‑Fi with the audio already on disk, downloadAudio adds 1 at once and the
		// JSON response adds the second, so the listener is called once both are in; a count of 1
		// does nothing.
		if(mRequestCount == 2){
			boolean success = false;
			if(mJsonRequestSuccess){
				mListenSuccessListener.onSuccess(mListenDetail, mAudioDownloadSuccess);
				success = true;
			}else{
				mListenSuccessListener.onError(mVolleyError);
				success = false;
			}
			
			AsyncDictDatabase dbWorker = AsyncDictDatabase.getInstance(mContext);
			dbWorker.queryPage(1, mContext, mInfoid, 100, new AsyncWorker.DataCallback() {
				@Override
				public void onDataBack(int id, Object data) {
				}
			});
			
			// Tells local receivers the load ended, with the JSON success flag and the audio URL
			// so each screen can match it to its own item.
			Intent intent = new Intent();
			intent.setAction("com.kk.yingyu100.action.broadcast_listen_audio_finish");
			intent.putExtra("com.kk.yingyu100.action.param_listen_audio_complete", success);
			intent.putExtra("com.kk.yingyu100.action.param_listen_audio_url", mAudioUrl);
			
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		} 
	}
	
	private void showDialog(){
		// No dialog is shown for a finishing Activity, and then nothing is fetched or reported.
		if(!isFinishing()){
			final AlertDialog dialog = new AlertDialog(mContext);
			dialog.setTitle(R.string.setting_record_history_text);
			dialog.setCancelText(R.string.no);
			dialog.setOkText(R.string.yes);
			dialog.setCancelable(false);
			dialog.setOnCancelClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					// Declining reports onError but raises no count and sends no broadcast.
					if(mListenSuccessListener != null){
						mListenSuccessListener.onError(mVolleyError);
					}
				}
			});
			
			dialog.setOnOkClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					// Accepting runs the same two steps as the Wi‑Fi path.
					VolleyQueues.getQueue(mContext).add(mRequest);
					downloadAudio();
				}
			});
			
			dialog.show();
		}
	}
	
	/**
	 * 
	 * @return if has json cache by the listen detail object, the json would be parsed.
	 */
	public ListenDetail getCachedListenDetail(){
		// Reads the request's disk cache entry and runs it through the same parser used for
		// network replies; null when there is no entry or the parse gives no response.
		Cache.Entry entry = mRequest.getFromDisk();
		if(entry != null){
			Response<ListenDetail> response = mRequest.parseNetworkResponse(new NetworkResponse(entry.data, entry.responseHeaders));
			if(response != null){
				ListenDetail detail = response.result;
				return detail;
			}
		}
		return null;
	}
	
	public static boolean hasAudioAndCache(Context context, String detailId, String audioPath){
		// True only when both the audio file and a non-empty cached JSON body exist for this item.
		return VoiceDownloader.hasVoiceFile(audioPath) && ListenDetailRequest.hasCache(context, detailId);
	}
	
	private boolean hasJsonCache(){
		return getCachedListenDetail() != null;
	}

	@Override
	public void onDownloadFinished(DownloadTaskBase.TaskInfo task, boolean allSuccess) {
		// The audio half counts as done whether or not the download succeeded; allSuccess only
		// decides the flag given to onSuccess.
		mAudioDownloadSuccess = allSuccess;
		mRequestCount ++;
		doComplete();
	}
		
	@Override
	public void onDownloadPaused(DownloadTaskBase.TaskInfo task) {
		// The pause, start, step and waiting callbacks only relay progress as local broadcasts
		// keyed by the audio URL; they do not touch the count.
		Intent intent = new Intent();
		intent.setAction("com.kk.yingyu100.action.broadcast_listen_audio_pause");
		intent.putExtra("com.kk.yingyu100.action.param_listen_audio_url", mAudioUrl);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}
	
	@Override
	public void onDownloadPreparePause(DownloadTaskBase.TaskInfo task) {
		
	}

	@Override
	public void onDownloadRemoveOldFile(DownloadTaskBase.TaskInfo task) {
		
	}
	
	@Override
	public void onDownloadStart(DownloadTaskBase.TaskInfo task) {
		Intent intent = new Intent();
		intent.setAction("com.kk.yingyu100.action.broadcast_listen_audio_start");
		intent.putExtra("com.kk.yingyu100.action.param_listen_audio_url", mAudioUrl);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	@Override
	public void onDownloadStep(DownloadTaskBase.TaskInfo task, int length) {
		Intent intent = new Intent("com.kk.yingyu100.action.broadcast_listen_audio_step");
		intent.putExtra("com.kk.yingyu100.action.param_listen_audio_url", mAudioUrl);
		// Step broadcasts also carry the length value passed in by the downloader.
		intent.putExtra("com.kk.yingyu100.action.param_listen_audio_step", length);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	@Override
	public void onDownloadWaiting(DownloadTaskBase.TaskInfo task) {
		Intent intent = new Intent();
		intent.setAction("com.kk.yingyu100.action.broadcast_listen_audio_watting");
		intent.putExtra("com.kk.yingyu100.action.param_listen_audio_url", mAudioUrl);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}
	
	public void cancel(){
		// Cancels only the JSON request; an audio download already handed to VoiceDownloader is
		// not touched here.
		if(mRequest != null){
			mRequest.cancel();
		}
	}

}
