/*
 * Each URL maps to a file in one cache directory, named by the MD5 hex of the URL's bytes, so
 * callers address files by URL and never by file name. A download can be written to the ".temp"
 * sibling from getTempFile and then moved into place with renameToNormal, so getFile and
 * isFileExist see only finished files. Every lookup hashes its argument, deleteFile included.
 */
package com.kk.yingyu100.utils.net;

import com.kk.yingyu100.utils.SignatureUtil;
import android.content.Context;

import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Disk cache of files named by a hash of their URL, under AppConfig.getBaseDir().
 */
public class FileCache {
	
	public static final String IMAGE_PATH="image";
	private File mCacheDir;
	
	/**
	 * mkdirs also creates any missing parent directories.
	 */
	public FileCache(Context context,String path) {
		// 找到保存缓存的地方
		mCacheDir = new File(AppConfig.getBaseDir(), path);
		// 如果路徑不存在，则创建该路徑
		if (!mCacheDir.exists()) 
			mCacheDir.mkdirs();
	}

	// 通过URL的哈希值创建本地文件名
	public File getFile(String URL) {  
		// getBytes uses the platform default charset, so on one device a given URL maps to the
		// same name on every call.
		String filename = SignatureUtil.md5Hex(URL.getBytes());
		File f = new File(mCacheDir, filename);
		return f;
	}
	
	public File getTempFile(String URL){
		String filename = SignatureUtil.md5Hex(URL.getBytes())+".temp";
		File file = new File(mCacheDir, filename);
		return file;
	}
	
	public boolean renameToNormal(String URL){
		String filename = SignatureUtil.md5Hex(URL.getBytes());
		String tempfilename = filename+".temp";
		File file = new File(mCacheDir, filename);
		
		// False when the temp file is missing or the move fails.
		boolean isRenameSuccess = new File(mCacheDir,tempfilename).renameTo(file);
		return isRenameSuccess;
	}

	public boolean isFileExist(String fileURL){
		String filename = SignatureUtil.md5Hex(fileURL.getBytes());
		File file = new File(mCacheDir,filename);
		return file.exists();
	}
	
	public String getFileFullPath(String fileURL){
		String filename = SignatureUtil.md5Hex(fileURL.getBytes());
		return mCacheDir+"/"+filename;
	}

	public boolean deleteFile(String fileName) {
		// 利用URL的哈希值得到本地文件名
		String filename = SignatureUtil.md5Hex(fileName.getBytes());
		File f = new File(mCacheDir, filename);
		return f.delete();
	}

	public File[] listFiles() {
		ArrayList<File> fileList = new ArrayList<File>();
		innerListFiles(mCacheDir,fileList);
		return fileList.toArray(new File[fileList.size()]);
	}
	public void clear() {
		// Deletes direct children only; File.delete fails on a non-empty subdirectory, although
		// listFiles still walks into it.
		File[] files = mCacheDir.listFiles();
		if(files==null) return;
		for (File f : files)
			f.delete();
	}
	private void innerListFiles(File dirFile,ArrayList<File> fileList){
		// listFiles returns null when the path is not a readable directory, which is treated as
		// empty.
		File[] files = dirFile.listFiles();
		if(files==null) return;
		for (File f : files){
			if(f.isDirectory()){
				innerListFiles(f,fileList);
			}else{
				fileList.add(f);
			}
		}
	}
}
