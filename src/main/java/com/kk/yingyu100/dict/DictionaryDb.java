/*
 * Gives read-only access to the dictionary database file under the app's dict directory and
 * forwards word lookups to WordDao and WordDao2. One shared instance holds the SQLiteDatabase.
 * Each lookup first calls openIfNeeded, which opens the file once and caches the handle and its
 * version. When the file is missing or will not open, lookups return empty objects or lists, not
 * null. close resets the state so the next lookup reopens the file.
 */
package com.kk.yingyu100.dict;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.kk.yingyu100.data.DbCorruptionHandler;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.FileCrcUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DictionaryDb {

    public static final String FILE_NAME = "dictionary.db";
	
    private static DictionaryDb instance;
    
    private SQLiteDatabase db;
    private boolean opened;
    private int version;
    
    private DictionaryDb() {};
    
    /**
     * The first call creates the instance and the dict directory, including any missing parent
     * directories; later calls return the same instance without touching the disk.
     */
    public static DictionaryDb getInstance() {
    	if (instance == null) {
    		instance = new DictionaryDb();
            String dictDir = AppConfig.getBaseDir() + "dict/";
            File file = new File(dictDir);
            if (!file.exists()) file.mkdirs();
    	}
    	return instance;
    }
    
    public String getDirectory(){
    	return AppConfig.getBaseDir() + "dict/";
    }
    
    public String getFileName(){
    	return DictionaryDb.FILE_NAME;
    }
    
    /**
     * Only checks that the file exists; it does not open or validate it.
     */
    public boolean isInstalled() {
    	String dbPath = getDirectory() + getFileName();
    	File dbFile = new File(dbPath);
		return dbFile.exists();
    }
    
    public void close() {
        if (db != null) {
        	db.close();
        	db = null;
        }
        this.opened = false;
    }
    
    /**
     * Returns the version read when the file was opened, or 0 when the file is missing or fails to
     * open.
     */
    public int getVersion() {
    	return openIfNeeded() ? version : 0;
    }
    
    public long getFileCrc(){

		String dbPath = getDirectory() + getFileName();
		return FileCrcUtil.computeCrc32(dbPath);
	}
    
    /**
     * Opens the file at most once until close is called. SDK 15 and below use the overload without
     * an error handler; later versions pass a DbCorruptionHandler. On failure, opened stays false,
     * so the next call tries again.
     */
    @SuppressLint("NewApi")
	private boolean openIfNeeded(){
    	if(!this.opened){
        	String dbPath = getDirectory() + FILE_NAME;
    		File dbFile = new File(dbPath);
    		if(!dbFile.exists()) 
    			return false;
    		
    		try{

					if(Build.VERSION.SDK_INT<=15){
						this.db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
					}else{
						this.db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY ,new DbCorruptionHandler());
					}

    			this.version = this.db.getVersion();
    		}catch (Exception e) {
    			StackTraceElement[] elements = new Throwable().getStackTrace();
				Analytics.reportError(elements[0].getFileName()+":"+elements[0].getLineNumber(),
						e.toString(),
						"error_report_db",
						"error_db_key_dict");

       			return false;
    		}
    		this.opened = true;
    	}
    	return true;
    }
    
    public WordDao2.WordRecord lookupWord(String word,final long flags){
    	if (!openIfNeeded()) {
    	    return new WordDao2.WordRecord();
    	}
        return WordDao2.queryWord(db, word, flags);
    }
    
    public WordDao.WordEntry lookupWordEntry(String word,final long flags){
    	if (!openIfNeeded()) {
    	    return new WordDao.WordEntry();
    	}
        return WordDao.queryWord(db, word, flags);
    }

    public List<WordDao2.WordRecord> listAllWords(final long flags){
    	if (!openIfNeeded()) {
    		return new ArrayList<WordDao2.WordRecord>(0);
    	}
    	return WordDao2.queryAll(db, flags);
    }
    
    public List<WordDao2.WordRecord> listWords(List<String> words,final long flags){
    	if (!openIfNeeded()) {
    		return new ArrayList<WordDao2.WordRecord>(0);
    	}
    	return WordDao2.queryByWords(db, words, flags);
    }
    
    public List<WordDao2.WordRecord> listWordsByPinyin(String pinyin,final long flags){
    	if (!openIfNeeded()) {
    		return new ArrayList<WordDao2.WordRecord>(0);
    	}
    	return WordDao2.queryByPhonetic(db, pinyin, flags);
    }

    public List<WordDao.WordEntry> listWordEntriesByPinyin(String pinyin, long flags){
        if (!openIfNeeded()) {
            return new ArrayList<WordDao.WordEntry>(0);
        }
        return WordDao.queryWordsByPinyin(db, pinyin, flags);
    }

}
