/*
 * Keeps a local record of listen items in the download_listen table, reached only through the
 * content resolver at DictProvider.DOWNLOAD_LISTEN_URI, with info_id as the key that every lookup,
 * update and delete matches on. DownloadListenItem holds one row: it is built from a ListenInfo
 * before saveItem inserts it, and rebuilt column by column when queryItems reads rows back.
 * saveItem first asks existsItem whether the info_id is present, so saving the same id again
 * neither inserts nor overwrites. Most methods catch any exception, pass it to
 * Analytics.reportError with the current file and line, and return false or an empty list instead
 * of throwing, while deleteByInfoId and deleteByInfoIds let exceptions through.
 */
package com.kk.yingyu100.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.net.ListenListRequest;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class DownloadListenDb {
	/**
	 * One row of the table in memory; fields match the like-named columns, and infoId maps to
	 * info_id rather than to the autoincrement _id.
	 */
	public static class DownloadListenItem{
	    public int infoId;

        public String name;

        public String title;

        public int category;

        public int grade;

        public String cover;

        public int size;

        public String audio;

        public int sequence;

        public int english;

        public int chinese;

        public int volume;
        
        /**-1未开始**/
        public int step;
        
        /**
         * Copies each matching field from the ListenInfo and starts step at -1, so a freshly saved
         * item is stored as not yet begun.
         */
        public DownloadListenItem(ListenListRequest.ListenData.ListenInfo listenInfo) {
			super();
			this.infoId = listenInfo.id;
			this.name = listenInfo.name;
			this.title = listenInfo.title;
			this.category = listenInfo.category;
			this.grade = listenInfo.grade;
			this.cover = listenInfo.cover;
			this.size = listenInfo.size;
			this.audio = listenInfo.audio;
			this.sequence = listenInfo.sequence;
			this.english = listenInfo.english;
			this.chinese = listenInfo.chinese;
			this.volume = listenInfo.volume;
			this.step = -1;
		}
        
        /**
         * Used by queryItems, which sets every field from the cursor afterwards.
         */
        public DownloadListenItem(){
        	
        }
        
	}
	
	public static final String TABLE_NAME = "download_listen";
	
	/**
	 * info_id has no UNIQUE constraint, so one row per info_id holds only because saveItem checks
	 * existsItem before inserting.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS \"" +

			TABLE_NAME + 

			"\"(" +
			" " + BaseColumns._ID  + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			" info_id" + " INTEGER," +
			" name" + " TEXT," +
			" title" + " TEXT," +
			" cover" + " TEXT," +
			" audio" + " TEXT," +
			" text_2" + " TEXT," +
			" text_3" + " TEXT," +
			" text_4" + " TEXT," +
			" text_5" + " TEXT," +
			" category" + " INTEGER," +
			" grade" + " INTEGER," +
			" size" + " INTEGER," +					
			" sequence" + " INTEGER," +
			" english" + " INTEGER," +
			" chinese" + " INTEGER," +
			" volume" + " INTEGER," +
			" step" + " INTEGER," +
			" int_1" + " INTEGER," +
			" int_2" + " INTEGER," +
			" int_3" + " INTEGER," +
			" int_4" + " INTEGER," +
			" int_5" + " INTEGER)";

	private static final String COLUMN_ID = BaseColumns._ID;
	private static final String COLUMN_INFO_ID = "info_id";
	private static final String COLUMN_NAME = "name";
	private static final String COLUMN_TITLE = "title";
	private static final String COLUMN_CATEGORY = "category";
	private static final String COLUMN_GRADE = "grade";
	private static final String COLUMN_COVER = "cover";
	private static final String COLUMN_SIZE = "size";
	private static final String COLUMN_AUDIO = "audio";
	private static final String COLUMN_SEQUENCE = "sequence";
	private static final String COLUMN_ENGLISH = "english";
	private static final String COLUMN_CHINESE = "chinese";
	private static final String COLUMN_VOLUME = "volume";
	
	private static final String COLUMN_STEP = "step";

	// reserve
	private static final String COLUMN_TEXT_2 = "text_2";
	private static final String COLUMN_TEXT_3 = "text_3";
	private static final String COLUMN_TEXT_4 = "text_4";
	private static final String COLUMN_TEXT_5 = "text_5";
	private static final String COLUMN_INT_1 = "int_1";
	private static final String COLUMN_INT_2 = "int_2";
	private static final String COLUMN_INT_3 = "int_3";
	private static final String COLUMN_INT_4 = "int_4";
	private static final String COLUMN_INT_5 = "int_5";

	/**
	 * Builds the where clause by concatenation, e.g. infoId 5 gives "info_id= 5"; returns true
	 * only if at least one row was deleted, and false both when nothing matched and when an
	 * exception was caught.
	 */
	public static boolean removeByInfoId(Context context, int infoId) {
		boolean isSuccess = false;
		try {
			ContentResolver res = context.getContentResolver();
    		String where = COLUMN_INFO_ID + "= " + infoId;
    		int count = res.delete(DictProvider.DOWNLOAD_LISTEN_URI, where, null);
    		if (count > 0) {
    			isSuccess = true;
    		}
			
		} catch (Exception e) {
			// Element 0 of a fresh Throwable's stack trace is the current method, so the report
			// names this file and the line of the new Throwable, not the place the exception was
			// thrown.
			StackTraceElement traceElt = new Throwable().getStackTrace()[0];
			Analytics.reportError(traceElt.getFileName() + ":" + traceElt.getLineNumber(),
					e.toString(), "error_report_provider", "error_provider_key_download");
		}
		
		return isSuccess;
	}
	
	
	/**
	 * Writes only the step column, on every row with this info_id; true means at least one row
	 * changed, so an id that was never saved yields false.
	 */
	public static boolean updateStep(Context context, int infoId, int step) {
		boolean isSuccess = false;
		try {
			ContentResolver res = context.getContentResolver();
			ContentValues values = new ContentValues();
			
			values.put(COLUMN_STEP, step);
			
			String where = COLUMN_INFO_ID + "= " + infoId;
			int count = res.update(DictProvider.DOWNLOAD_LISTEN_URI, values, where, null);
			if (count > 0) {
				isSuccess = true;
			}
		} catch (Exception e) {
			StackTraceElement traceElt = new Throwable().getStackTrace()[0];
			Analytics.reportError(traceElt.getFileName() + ":" + traceElt.getLineNumber(),
					e.toString(), "error_report_provider", "error_provider_key_download");
		}
		
		return isSuccess;
	}
    
    /**
     * Deletes one id at a time through deleteByInfoId and ignores each result; elements are
     * unboxed, so the array and its elements must be non-null, and an exception from one delete
     * stops the remaining ones.
     */
    public static void deleteByInfoIds(final Context context, final Integer[] infoIds) {
        for (int infoId : infoIds) {
            deleteByInfoId(context, infoId);
        }
    }
    
    /**
     * Joins the ids into one OR selection so all rows go in a single delete call; a null or empty
     * set returns false without touching the resolver.
     */
    public static boolean deleteItems(Context context,Set<DownloadListenItem> paramList) {
		boolean isSuccess = false;
		String selection = null;
		
		if(paramList == null || paramList.size() == 0) {
			return isSuccess;
		}
		StringBuffer sb = new StringBuffer();
		for(DownloadListenItem paramMap : paramList) {
			int infoId = paramMap.infoId;
			sb.append(COLUMN_INFO_ID).append("=").append(infoId).append(" OR ");
		}
		// Trims the trailing " OR " (four characters): ids 3 and 7 give "info_id=3 OR info_id=7 OR
		// ", cut to "info_id=3 OR info_id=7".
		selection = sb.substring(0, sb.length() - 4);
		
		try { 
			ContentResolver res = context.getContentResolver();
			int count = res.delete(DictProvider.DOWNLOAD_LISTEN_URI, selection, null);
			if (count > 0) {
				isSuccess = true;
			}
		} catch (Exception e) {
			StackTraceElement traceElt = new Throwable().getStackTrace()[0];
			Analytics.reportError(traceElt.getFileName() + ":" + traceElt.getLineNumber(),
					e.toString(), "error_report_provider", "error_provider_key_download");
		}
		
		return isSuccess;
	}
    
    /**
     * Unlike removeByInfoId, passes the id as a bound argument and has no try/catch, so a failure
     * in the delete reaches the caller.
     */
    public static boolean deleteByInfoId(Context context, int infoId) {
        String selection = COLUMN_INFO_ID + " = ?";
        String[] selectionArgs = { Integer.toString(infoId) };

        int rowsDeleted = context.getContentResolver().delete(DictProvider.DOWNLOAD_LISTEN_URI, selection, selectionArgs);
        return rowsDeleted > 0;
    }

    /**
     * Passes null selection and null sort order, so all rows come back in the provider's default
     * order.
     */
    public static List<DownloadListenItem> queryAll(Context context) {
        return queryItems(context, null, null);
    }

    /**
     * Always returns a list, never null; it is empty when the cursor is null or has no rows, and
     * on a caught exception it holds only the rows read before the failure.
     */
    private static List<DownloadListenItem> queryItems(final Context context, final String selection, final String sortOrder) {
        List<DownloadListenItem> result = new LinkedList<DownloadListenItem>();

        Cursor c = null;
        try {
			final ContentResolver contentResolver = context.getContentResolver();
			c = contentResolver.query(DictProvider.DOWNLOAD_LISTEN_URI, null, selection, null, sortOrder);
			if (c != null && c.getCount() > 0) {
			    c.moveToFirst();  
			
			    // Column indexes are looked up once before the loop; the null projection returns
			    // every column, so each name below is present in the cursor.
			    int COLUMN_INFO_ID_Index = c.getColumnIndex(COLUMN_INFO_ID);
				int COLUMN_NAME_Index = c.getColumnIndex(COLUMN_NAME);
				int COLUMN_TITLE_Index = c.getColumnIndex(COLUMN_TITLE);
				int COLUMN_COVER_Index = c.getColumnIndex(COLUMN_COVER);
				int COLUMN_AUDIO_Index = c.getColumnIndex(COLUMN_AUDIO);
				int COLUMN_CATEGORY_Index = c.getColumnIndex(COLUMN_CATEGORY);
				int COLUMN_SIZE_Index = c.getColumnIndex(COLUMN_SIZE);
				int COLUMN_SEQUENCE_Index = c.getColumnIndex(COLUMN_SEQUENCE);
				int COLUMN_ENGLISH_Index = c.getColumnIndex(COLUMN_ENGLISH);
				int COLUMN_CHINESE_Index = c.getColumnIndex(COLUMN_CHINESE);
				int COLUMN_VOLUME_Index = c.getColumnIndex(COLUMN_VOLUME);
			
				int COLUMN_GRADE_Index = c.getColumnIndex(COLUMN_GRADE);
				int COLUMN_STEP_Index = c.getColumnIndex(COLUMN_STEP);
				
			    do {  
			    	DownloadListenItem item = new DownloadListenItem();
			    	item.audio = c.getString(COLUMN_AUDIO_Index);
			    	item.category = c.getInt(COLUMN_CATEGORY_Index);
			    	item.chinese = c.getInt(COLUMN_CHINESE_Index);
			    	item.cover = c.getString(COLUMN_COVER_Index);
			    	item.english = c.getInt(COLUMN_ENGLISH_Index);
			    	
			    	item.grade = c.getInt(COLUMN_GRADE_Index);
			    	item.infoId = c.getInt(COLUMN_INFO_ID_Index);
			    	item.name = c.getString(COLUMN_NAME_Index);
			    	item.sequence = c.getInt(COLUMN_SEQUENCE_Index);
			    	item.size = c.getInt(COLUMN_SIZE_Index);
			    	item.title = c.getString(COLUMN_TITLE_Index);
			    	item.volume = c.getInt(COLUMN_VOLUME_Index);
			    	
			    	item.step = c.getInt(COLUMN_STEP_Index);
			        result.add(item);
			    } while (c.moveToNext());
			}
		} catch (Exception e) {
			StackTraceElement traceElt = new Throwable().getStackTrace()[0];
			Analytics.reportError(traceElt.getFileName() + ":" + traceElt.getLineNumber(),
					e.toString(), "error_report_provider", "error_provider_key_download");
		} finally {
			// The cursor is closed on every path, including after a caught exception.
			if (c != null) {
				c.close();
			}
		}

		return result;
	}
    
	
	/**
	 * Returns true both when a new row was inserted and when a row with the same infoId already
	 * existed; in that case the stored row, its step included, is left unchanged. false means the
	 * insert returned a null Uri or threw.
	 */
	public static boolean saveItem(Context context,DownloadListenItem item) {
		boolean isSuccess = true;
		try {
			ContentResolver res = context.getContentResolver();
			// check exists
			if(existsItem(res,item)){
				return isSuccess;
			}
			ContentValues values = new ContentValues();
			values.put(DownloadListenDb.COLUMN_INFO_ID, item.infoId);
			values.put(DownloadListenDb.COLUMN_NAME, item.name);
			values.put(DownloadListenDb.COLUMN_TITLE, item.title);
			values.put(DownloadListenDb.COLUMN_COVER, item.cover);
			values.put(DownloadListenDb.COLUMN_AUDIO, item.audio);
			values.put(DownloadListenDb.COLUMN_CATEGORY, item.category);
			values.put(DownloadListenDb.COLUMN_SIZE, item.size);
			values.put(DownloadListenDb.COLUMN_SEQUENCE, item.sequence);
			values.put(DownloadListenDb.COLUMN_ENGLISH, item.english);
			values.put(DownloadListenDb.COLUMN_CHINESE, item.chinese);
			values.put(DownloadListenDb.COLUMN_VOLUME, item.volume);
			
			values.put(DownloadListenDb.COLUMN_GRADE, item.grade);
			// step is stored as given, so an item built from a ListenInfo is saved with -1.
			values.put(DownloadListenDb.COLUMN_STEP, item.step);

			Uri uri = res.insert(DictProvider.DOWNLOAD_LISTEN_URI, values);
			if (uri == null) {
				isSuccess = false;
			}
		} catch (Exception e) {
			StackTraceElement traceElt = new Throwable().getStackTrace()[0];
			Analytics.reportError(traceElt.getFileName() + ":" + traceElt.getLineNumber(),
					e.toString(), "error_report_provider", "error_provider_key_download");
			isSuccess = false;
		}
		
		return isSuccess;
	}
	
	/**
	 * true only when the query yields a non-null cursor with at least one row for this infoId; a
	 * caught exception is reported under a different key than the other methods use and counts as
	 * not existing.
	 */
	private static boolean existsItem(ContentResolver res, DownloadListenItem item) {
		boolean isSuccess = false;
		Cursor c = null;
		try {
            String selection = COLUMN_INFO_ID + "=" + item.infoId;
			c = res.query(DictProvider.DOWNLOAD_LISTEN_URI, null, selection, null, null);
			if (c != null && c.getCount() > 0) {
			    isSuccess = true;
			} 
		} catch (Exception e) {
			StackTraceElement traceElt = new Throwable().getStackTrace()[0];
			Analytics.reportError(traceElt.getFileName() + ":" + traceElt.getLineNumber(),
					e.toString(), "error_report_provider", "error_provider_key");
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return isSuccess;
	}
	
	

}
