/*
 * Downloads a package in the background and installs it at info.targetPath. doInBackground asks
 * DownloadRequest for package data. It then either fetches a patch and applies it to the existing
 * target file, or fetches a full zip, resuming a partial one when info.progress allows, and unzips
 * it. The paths check MD5 sums, write the result to info.tempPath, delete the old target and
 * rename the temporary file over it. Progress reaches the callback as a percentage, 0 to 90 for
 * transfer and 90 to 100 for unzipping, and outcomes are reported through onFinished or
 * onCancelled.
 */
package com.kk.download;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.kk.yingyu100.stats.Analytics;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import com.kk.yingyu100.utils.AppConfig;

public class PackageDownloadTask extends AsyncTask {
	/**
	 * Share of the 0 to 100 progress scale left for unzipping; transfer is scaled from 0 to
	 * PROGRESS_DOWNLOAD_MAX, which is 90.
	 */
	private static final int PROGRESS_PATCH_WEIGHT = 10;
	private static final int PROGRESS_DOWNLOAD_MAX = 100 - PROGRESS_PATCH_WEIGHT;
    private static final int RESULT_NONE = 0;
    private static final int RESULT_SUCCESS = 1;
    private static final int RESULT_CANCELLED = 2;
    private static final int RESULT_FAILED = 3;
	/**
	 * Upper bound on requests in the redirect loops, the first request included.
	 */
	private static final int MAX_REDIRECTS = 20;
	private static final int BUFFER_SIZE = 32 * 1024;
	private DownloadInfo info;

    private DownloadConfig.TaskCallback listener;
    private Context context;

    public PackageDownloadTask(Context context, DownloadInfo info, DownloadConfig.TaskCallback listener) {
        this.context = context;
        this.listener = listener;
        this.info = info;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        DownloadRequest.DownloadResponse response = DownloadRequest.request(context, info.id, info.url, info.name, info.type, info.flags);
        // A null response, or one without packageId, ends the task as failed after the callback
        // has seen the response.
        if(response == null || TextUtils.isEmpty(response.packageId)) {
        	listener.onResponse(info, response);
        	listener.onFinished(info, false);
        }
        else {
        	File dir = new File(info.directory);
        	// Created before any path is built from info.directory, since downloaded files are
        	// written straight into it.
        	if(!dir.exists()) dir.mkdirs();

        	listener.onResponse(info, response);

        	File targetFile = new File(info.targetPath);
        	// Patching needs native support, a patch URL and an existing target file to patch
        	// against; otherwise the full package is fetched.
        	boolean patchable = PatchUtil.isSupported() && !TextUtils.isEmpty(response.patchUrl) && targetFile.exists();

        	if(patchable)
        		downloadPackage(response.patchUrl, response.patchTempMd5, response.patchMd5);
        	else
        		downloadFile(response.packageUrl, response.packageSize, response.packageMd5);
        }
        return null;
    }
    
    /**
     * Patch path: url is the patch archive, packageMd5 checks the downloaded archive and md5
     * checks the patched output in info.tempPath; doInBackground passes patchMd5 and patchTempMd5
     * in those roles.
     */
    private void downloadPackage(String url, String md5, String packageMd5) {
		String filename = FileUtil.getFileName(url);
		// Plain concatenation, so info.directory must end with a separator.
		String filepath = info.directory + filename;
        int downloadResult = downloadPatch(url, filepath);
        if(downloadResult == RESULT_SUCCESS) {
        	File file = new File(filepath);
        	String checksum = "";
        	// A missing file leaves checksum empty, which counts as a mismatch below.
        	if(file.exists())
        		checksum = FileUtil.getFileMd5(context, filepath);
        	
        	if(TextUtils.isEmpty(checksum) || !checksum.equalsIgnoreCase(packageMd5)) {
        		file.delete();
        		downloadResult = RESULT_FAILED;
        	}
        }
		boolean success = false;
		switch (downloadResult) {
		case RESULT_SUCCESS:
			// applyPatchPackage writes the patched result to info.tempPath.
			success = applyPatchPackage(filepath);
			if(success) {
				String checksum = FileUtil.getFileMd5(context, info.tempPath);
				if(TextUtils.isEmpty(checksum) || !checksum.equalsIgnoreCase(md5))
					success = false;
				else {
					File newFile = new File(info.tempPath);
					File oldFile = new File(info.targetPath);
					if(oldFile.exists()) {
						// The callback hears of the removal before the old file is deleted.
						listener.onRemoveOldFile(info);
						FileUtil.deleteFile(oldFile);
					}
					// renameTo returns false on failure, which is reported as an unsuccessful
					// finish.
					success = newFile.renameTo(oldFile);
				}
			}
			// The patch archive is removed whether or not patching worked; the cancelled and
			// failed branches do not run this deletion.
			new File(filepath).delete();
			listener.onFinished(info, success);
			Analytics.onEventWithParam(context, "kkdown_download_package_result",
	                "download_package_key", String.valueOf(success));
			break;
		case RESULT_CANCELLED:
			listener.onCancelled(info);
			break;
		case RESULT_FAILED:
			listener.onFinished(info, success);
			Analytics.onEventWithParam(context, "kkdown_download_package_result",
	                "download_package_key", String.valueOf(success));
			break;
		}
    }
	
	/**
	 * Full path: length is the expected package size, used only to detect an already complete
	 * file; md5 checks the downloaded zip.
	 */
	private void downloadFile(String url, int length, String md5) {
		String filename = FileUtil.getFileName(url);
		String filepath = info.directory + filename;

		File file = new File(filepath);
		// startPos is the number of bytes already on disk; info.progress is the byte count
		// recorded by an earlier run.
		long startPos = file.exists() ? file.length() : 0;
		int downloadResult;
		// resume from the recorded progress only when the partial file covers it
		if (info.progress <= 0 || startPos < info.progress) {
			// Example: progress 0, or progress 4000 with a 3000-byte file, restarts from byte 0
			// and overwrites the file.
			downloadResult = downloadWithRange(url, filepath, 0);
		} else if (startPos == length) {
			// Checked only after the progress test, so a complete file with progress 0 is fetched
			// again.
			downloadResult = RESULT_SUCCESS;
		} else {
			// Resumes at info.progress, not at the file length: with progress 4000 and a 5000-byte
			// file, the request asks for bytes 4000 onward.
			downloadResult = downloadWithRange(url, filepath, info.progress);
		}

		if (downloadResult == RESULT_SUCCESS) {
			String checksum = "";
			if(file.exists())
				checksum = FileUtil.getFileMd5(context, filepath);
        	if(TextUtils.isEmpty(checksum) || !checksum.equalsIgnoreCase(md5)) {
        		file.delete();
        		downloadResult = RESULT_FAILED;
        	}
		}
		boolean success = false;
	    switch (downloadResult) {
	    case RESULT_SUCCESS:
	    	// Every file entry is written to info.tempPath; the zip is deleted right after,
	    	// whatever unzipping returned.
	    	success = unzipPackage(filepath, info.tempPath);
        	file.delete();
			if(success) {
	        	File newFile = new File(info.tempPath);
	        	File oldFile = new File(info.targetPath);
	        	if(oldFile.exists()) {
					listener.onRemoveOldFile(info);
	        		FileUtil.deleteFile(oldFile);
	        	}
	        	success = newFile.renameTo(oldFile);
			}
			listener.onFinished(info, success);
			Analytics.onEventWithParam(context, "kkdown_download_package_result",
	                "download_package_key", String.valueOf(success));
			break;
	    case RESULT_CANCELLED:
	    	listener.onCancelled(info);
	    	break;
	    case RESULT_FAILED:
	    	listener.onFinished(info, success);
			Analytics.onEventWithParam(context, "kkdown_download_package_result",
	                "download_package_key", String.valueOf(success));
	    	break;
	    }
	}
	
	/**
	 * Fetches url into dst, starting at startPos when it is positive, and returns a RESULT code;
	 * success requires exactly startPos plus Content-Length bytes counted.
	 */
	private int downloadWithRange(String url, String dst, long startPos) {
		try {
			HttpURLConnection conn;
			int redirectCount = 0;
			int responseCode;
			do {
				// The connection goes to the address AppConfig.serverUrl derives, while the Host
				// header keeps the original URL's host.
				conn = (HttpURLConnection) new URL(AppConfig.serverUrl(url)).openConnection();
				// set HTTP Header
				conn.setRequestProperty("Host", new URL(url).getHost());
				conn.setRequestMethod("GET");
				if (startPos > 0)
					conn.setRequestProperty("Range", "bytes=" + startPos + "-");
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				// Automatic redirects are off, so each hop is counted and logged in this loop.
				conn.setInstanceFollowRedirects(false);
				responseCode = conn.getResponseCode();
				// Location becomes the next URL for 301 and 302; for other responses it is not
				// used again.
				url = conn.getHeaderField("Location");
				redirectCount++;
				if (responseCode == HttpURLConnection.HTTP_MOVED_PERM ||
                    responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                    Analytics.onEventWithParam(context, "kkdown_download_package_30x",
                            "download_location_url", url);
                }
			} while (redirectCount < MAX_REDIRECTS &&
                    (responseCode == HttpURLConnection.HTTP_MOVED_PERM ||
                    responseCode == HttpURLConnection.HTTP_MOVED_TEMP));
            Analytics.onEventWithParam(context, "kkdown_download_package_request",
                    "download_request_key", String.valueOf(responseCode));

			// A chain still redirecting after MAX_REDIRECTS requests also fails here, as does any
			// reply other than 200 or 206.
			if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL) {
				return RESULT_FAILED;
			}

			InputStream input = conn.getInputStream();

			RandomAccessFile randomAccesser = null;
			FileOutputStream output = null;
			// A fresh download truncates dst; a resume writes through FileUtil.openForWrite, given
			// the start offset.
			if (startPos == 0) {
				output = new FileOutputStream(dst);
			} else {
				randomAccesser = FileUtil.openForWrite(context, dst, startPos);
			}

			byte[] buffer = new byte[BUFFER_SIZE];
			int read;
			int result = RESULT_FAILED;
			long total = startPos;
			int contentLength = conn.getContentLength();
			// An unknown or zero Content-Length skips the copy, so the result stays RESULT_FAILED.
			if (contentLength > 0) {
				while ((read = input.read(buffer)) != -1) {
					// Cancellation is polled once per buffer, before the write and again after it;
					// the second check marks the result, and the next pass breaks here.
					if (info.cancelled) {
						result = RESULT_CANCELLED;
						break;
					}
					if (startPos == 0)
						output.write(buffer, 0, read);
					else
						randomAccesser.write(buffer, 0, read);
					total += read;
					// For a 206 reply, Content-Length counts only the remaining bytes, hence the
					// sum with startPos.
					if (total == contentLength + startPos) {
						result = RESULT_SUCCESS;
					}

					if (!info.cancelled) {
						// Example: startPos 4000, contentLength 6000 and total 7000 give 90 * 7000
						// / 10000 = 63.
						int progress = (int) (PROGRESS_DOWNLOAD_MAX * total / (startPos + contentLength));
						// Stores the byte count, not the percentage; downloadFile later uses it as
						// the resume offset.
						info.progress = (int) total;
						listener.onProgress(info, progress);
					} else {
						result = RESULT_CANCELLED;
					}
				}
			}
			if (startPos == 0) {
				output.flush();
				output.close();
			} else {
				randomAccesser.close();
			}
			input.close();
			return result;
		} catch (Exception e) {
			// Element 0 is this catch block's own frame, so the report names this location, not
			// the line that threw.
			StackTraceElement ste = (new Throwable()).getStackTrace()[0];
            String className = ste.getFileName() + ":" + ste.getLineNumber();
            String dataString = e.toString();
            Analytics.reportError(className, dataString, "kkdown_error", "error_key");
		}

		return RESULT_FAILED;
	}
	
	/**
	 * Works like downloadWithRange but always from byte 0, with no Range header, overwriting dst.
	 */
	private int downloadPatch(String url, String dst) {
		try {
			HttpURLConnection conn;
			int redirectCount = 0;
			int responseCode;
			do {
				conn = (HttpURLConnection) new URL(AppConfig.serverUrl(url)).openConnection();
				// set HTTP Header
				conn.setRequestProperty("Host", new URL(url).getHost());
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setInstanceFollowRedirects(false);
				responseCode = conn.getResponseCode();
				url = conn.getHeaderField("Location");
				redirectCount++;
				if (responseCode == HttpURLConnection.HTTP_MOVED_PERM ||
                    responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                    Analytics.onEventWithParam(context, "kkdown_download_patch_30x",
                            "download_location_url", url);
                }
			} while (redirectCount < MAX_REDIRECTS &&
                    (responseCode == HttpURLConnection.HTTP_MOVED_PERM ||
                    responseCode == HttpURLConnection.HTTP_MOVED_TEMP));
            Analytics.onEventWithParam(context, "kkdown_download_patch_request",
                    "download_request_key", String.valueOf(responseCode));

			if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL) {
				return RESULT_FAILED;
			}

			InputStream input = conn.getInputStream();
			FileOutputStream output = new FileOutputStream(dst);

			byte[] buffer = new byte[BUFFER_SIZE];
			int read;
			int result = RESULT_FAILED;
			long total = 0;
			int contentLength = conn.getContentLength();

			if (contentLength > 0) {
				while ((read = input.read(buffer)) != -1) {
					if (info.cancelled) {
						result = RESULT_CANCELLED;
						break;
					}
					output.write(buffer, 0, read);
					total += read;
					if (total == contentLength) {
						result = RESULT_SUCCESS;
					}

					if (!info.cancelled) {
						// Example: contentLength 2000 and total 1000 give 90 * 1000 / 2000 = 45.
						int progress = (int) (PROGRESS_DOWNLOAD_MAX * total / contentLength);
						info.progress = (int) total;
						listener.onProgress(info, progress);
					} else {
						result = RESULT_CANCELLED;
					}
				}
			}
			output.flush();
			output.close();
			input.close();
			return result;
		} catch (Exception e) {
			StackTraceElement ste = (new Throwable()).getStackTrace()[0];
            String className = ste.getFileName() + ":" + ste.getLineNumber();
            String dataString = e.toString();
            Analytics.reportError(className, dataString, "kkdown_error", "error_key");
		}

		return RESULT_FAILED;
	}
	
	/**
	 * Writes the contents of every file entry in src to the single file dst and reports progress
	 * from 90 up to 100.
	 */
	private boolean unzipPackage(String src, String dst) {
		boolean success;
        try {
        	ZipFile zipFile = new ZipFile(src);
        	long totalSize = totalZipSize(zipFile);
    		Enumeration<? extends ZipEntry> entries = zipFile.entries();
    		long unzipSize = 0;
    		int oldProgress = 0, progress = 0;
    		while(entries.hasMoreElements()) {
    			ZipEntry entry = (ZipEntry) entries.nextElement();
    			if(!entry.isDirectory()) {
    				// dst is deleted and recreated for each entry, so only the last entry's
    				// contents remain.
    				File entryFile = new File(dst);
    				if(entryFile.exists())
    					entryFile.delete();
        			OutputStream output = new BufferedOutputStream(new FileOutputStream(entryFile));
            		InputStream input = new BufferedInputStream(zipFile.getInputStream(entry));
            		byte[] buffer = new byte[BUFFER_SIZE];
            		int readLen;
            		while ((readLen = input.read(buffer)) != -1) {
            			output.write(buffer, 0, readLen);
            			unzipSize += readLen;
            			// Example: totalSize 1000 and 500 bytes written give 10 * 500 / 1000 + 90
            			// = 95; only increases reach the callback.
            			progress = (int) (PROGRESS_PATCH_WEIGHT * unzipSize / totalSize) + PROGRESS_DOWNLOAD_MAX;
            			if(progress > oldProgress) {
            				oldProgress = progress;
            				listener.onProgress(info, progress);
            			}
            		}
            		input.close();
            		output.flush();
            		output.close();
    			}
    		}
    		zipFile.close();
    		success = true;
        } catch (Exception e) {
        	StackTraceElement ste = (new Throwable()).getStackTrace()[0];
            String className = ste.getFileName() + ":" + ste.getLineNumber();
            String dataString = e.toString();
            Analytics.reportError(className, dataString, "kkdown_error", "error_key");
            success = false;
        }
        return success;
	}
	
	/**
	 * Extracts the first file entry of the patch archive into info.directory, then asks PatchUtil
	 * to build info.tempPath from info.targetPath and that entry; the extracted file is deleted
	 * once the patch step has run.
	 */
	private boolean applyPatchPackage(String src) {
		boolean success;
		String patchFile = "";
        try {
        	ZipFile zipFile = new ZipFile(src);
    		Enumeration<? extends ZipEntry> entries = zipFile.entries();
    		while(entries.hasMoreElements()) {
    			ZipEntry entry = (ZipEntry) entries.nextElement();
    			if(!entry.isDirectory()) {
    				patchFile = info.directory + entry.getName();
    				File entryFile = new File(patchFile);
    				// Rejects an entry whose canonical path leaves info.directory, such as a name
    				// with parent-directory segments, before anything is written.
    				if(!isInsideDirectory(new File(info.directory), entryFile)) {
    					zipFile.close();
    					throw new IOException("Zip entry outside target directory: " + entry.getName());
    				}
    				if(entryFile.exists())
    					entryFile.delete();
        			OutputStream output = new BufferedOutputStream(new FileOutputStream(entryFile));
            		InputStream input = new BufferedInputStream(zipFile.getInputStream(entry));
            		byte[] buffer = new byte[BUFFER_SIZE];
            		int readLen;
            		while ((readLen = input.read(buffer)) != -1) {
            			output.write(buffer, 0, readLen);
            		}
            		input.close();
            		output.flush();
            		output.close();
    				// Only the first file entry is used; the rest are ignored.
    				break;
    			}
    		}
    		zipFile.close();
        } catch (Exception e) {
        	StackTraceElement ste = (new Throwable()).getStackTrace()[0];
            String className = ste.getFileName() + ":" + ste.getLineNumber();
            String dataString = e.toString();
            Analytics.reportError(className, dataString, "kkdown_error", "error_key");
            return false;
        }
        
        try {
        	int result = PatchUtil.applyPatch(info.targetPath, info.tempPath, patchFile);
        	// 0 means the patch was applied
        	success = (result == 0);
            // The raw result code is logged whatever its value.
            Analytics.onEventWithParam(context, "kkdown_patch_result",
                    "patch_result_key", String.valueOf(result));
		} catch (Exception e) {
			StackTraceElement ste = (new Throwable()).getStackTrace()[0];
            String className = ste.getFileName() + ":" + ste.getLineNumber();
            String dataString = e.toString();
            Analytics.reportError(className, dataString, "kkdown_error", "error_key");
            success = false;
		}
        new File(patchFile).delete();
        return success;
	}
	
	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		// The trailing separator stops a sibling such as /data/dl2 from matching the base
		// /data/dl.
		if (!base.endsWith(File.separator))
			base += File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Sums the declared uncompressed sizes of file entries; unzipPackage uses the sum as its
	 * progress denominator.
	 */
	private long totalZipSize(ZipFile zipFile) {
		long size = 0;
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		while(entries.hasMoreElements()) {
			ZipEntry ze = (ZipEntry) entries.nextElement();
			if(!ze.isDirectory())
				size += ze.getSize();
		}
		return size;
	}

    /**
     * Per-task state read by this task and handed to each callback.
     */
    public static class DownloadInfo {
    	public String id;
    	public String url;
    	public String name;
    	/**
    	 * Must end with a separator, because file paths are built by appending names to it.
    	 */
    	public String directory;
    	public String targetPath;
    	/**
    	 * Where the unzipped or patched result is written before it is renamed to targetPath.
    	 */
    	public String tempPath;
    	public int type;
    	public int flags;
    	/**
    	 * Bytes written so far in the current transfer; downloadFile uses it as the resume offset.
    	 */
    	public int progress;
    	public Object extra;
    	/**
    	 * Polled once per buffer by the download loops; setting it during a transfer ends the task
    	 * with onCancelled.
    	 */
    	public boolean cancelled;
    }
}
