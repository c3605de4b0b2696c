package com.kk.yingyu100.download;

import android.content.Context;

import com.kk.download.DownloadManager2;
import com.kk.download.FileDeleteTask;
import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.StoragePaths;

import java.io.File;
import java.util.List;

public class VoiceDownloader {

	public VoiceDownloader() {
		
	}
	
	/**
	 * 下载词库语音
	 * @param context
	 * @param voicePath
	 */
	public void downloadVoice(Context context, String voicePath) {
		downloadVoiceWithListener(context, voicePath, new VoiceDownloadBroadcaster());
	}
	
	public void downloadVoiceWithListener(Context context, String voicePath, DownloadManager2.DownloadListener callback) {
		// Skips the download when it is already running, or while the voice file is being deleted.
		if (!isVoiceActive(voicePath) && !isVoiceDeleting(voicePath)) {
			DownloadManager2 downloader = new DownloadManager2();
			
			String srcDownloadDir = AppConfig.getBaseDir() + "download/";
			String songFilePath = getVoicePath(voicePath);
			
			// The audio directory is created before download, but the target path comes from
			// StoragePaths.VOICE_DIR.
			File voiceDir = new File(AppConfig.getBaseDir() + "audio/");
			if (!voiceDir.exists()) {
				voiceDir.mkdirs();
			}
			// Start offset 0 and no options object, so voice downloads always begin from the start
			// with no extras.
			downloader.download(context, voicePath, 0, srcDownloadDir, songFilePath, null, callback);
		}		
	}
	
	/**
	 * Whether the voice file of voiceUrl is being deleted.
	 */
	public static boolean isVoiceDeleting(String voiceUrl) {
		return FileDeleteTask.isDeleting(voiceUrl);
	}
	
	/**
	 * 检查语音是否在等待队列中
	 * 
	 * @param voicePath
	 * @return
	 */
	public static boolean isVoiceQueued(String voicePath) {
		List<String> downloads = DownloadManager2.getWaitingList();
		synchronized (downloads) {
			for (String url : downloads) {
				if (url.equals(voicePath)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 语音是否正在下载
	 * @param voicePath
	 * @return
	 */
	public static boolean isVoiceActive(String voicePath) {
		return DownloadManager2.isDownloading(voicePath);
	}
	
	

	/**
	 * 词库语音文件是否已存在
	 * 
	 * @param voicePath
	 * @return
	 */
	public static boolean hasVoiceFile(String voicePath) {
		String filepath = getVoicePath(voicePath);
		return new File(filepath).exists();
	}
	
	public static String getVoicePath(String voicePath) {
		// Only the file name is kept, so two URLs that end in the same name map to the same local
		// file.
		String fileName = AppUtils.getFileName(voicePath);

		return StoragePaths.VOICE_DIR + fileName;
	}
	
	/**
	 * 获取语音下载列表
	 * @return
	 */
	public static List<String> getVoiceQueue() {
		return DownloadManager2.getDownloadingKeys();
	}

	public static boolean isVoiceEnabled() {
		// Always false, so voice features gated on this stay off.
		return false;
	}

	/**
	 * Deletes the voice file of voicePath off the main thread.
	 */
	public static void deleteVoiceFile(Context context, String voicePath) {
		if (!isVoiceDeleting(voicePath)) {
			FileDeleteTask deleter;
			String filePath = getVoicePath(voicePath);
			deleter = new FileDeleteTask();

			deleter.delete(context, voicePath, filePath, new DeleteBroadcaster());
		}		
	}
}
