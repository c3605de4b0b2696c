/*
 * Reads dictionary words from the word_zh table, either one by exact word text or all rows sharing
 * a value in the p column. A flag mask chooses the projected columns through buildColumns.
 * readWord turns the current row into a WordEntry and parses the ext column as a JSON array of
 * Sense objects, each built from its p string and its is array. Database and JSON errors are
 * reported through Analytics and swallowed, so callers get empty entries or lists instead of
 * exceptions.
 */
package com.kk.yingyu100.dict;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.LogUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WordDao {

	// Word info
	static public class WordEntry extends WordBase {
		public List<Sense> senses;
	}
	
	// Word sense
	static public class Sense {
		public String partOfSpeech;
		public List<String> translations;
	}

	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_WORD = "word";
	private static final String COLUMN_PINYIN = "p";
	private static final String COLUMN_EXT = "ext";

	public static final long FLAG_ID   = 0x1;
	public static final long FLAG_WORD = 0x2;
	public static final long FLAG_PINYIN = 0x4;
	public static final long FLAG_EXT   = 0x8;
	public static final long FLAG_ALL  = 0xFFFFFFFF;
	
	private static final String TABLE_NAME = "word_zh";
	
	/**
	 * Returns the first row whose word equals the argument, which must not be null. Single quotes
	 * are doubled so the text stays inside the SQL literal; for example, rock'n'roll becomes
	 * word='rock''n''roll'.
	 */
	static WordEntry queryWord(SQLiteDatabase db, String word, long flags) {
		Cursor cursor = null;
		WordEntry entry = null;
		
		if(word.contains("'")){
			word = word.replace("'", "''");
		}
		
		flags |= FLAG_ID;
		List<String> columns = buildColumns(flags);
		
		String whereClause = "word"+"='"+ word + "'";
		
		try {
			// Starting from an empty entry means that no match, or a query error, returns an entry
			// with id 0 instead of null.
			entry = new WordEntry();
			cursor = db.query(TABLE_NAME, 
					columns.toArray(new String[0]),
					whereClause, null, null, null, null);

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				entry = readWord(columns, cursor);
			}
		}catch (Exception e){
			StackTraceElement sts[] = new Throwable().getStackTrace();
			Analytics.reportError(sts[0].getFileName() + ":" + sts[0].getLineNumber(),
					e.toString() + " database:" + db.getPath(),
					"error_report_db",
					"error_db_key_dict");
		}
		finally {
			if (cursor != null) cursor.close();
		}
		
		if(entry.id <= 0){

		}
		
		return entry;
	}

	/**
	 * The value is a bound argument, so no quoting is needed. String.valueOf turns a null argument
	 * into the text null. The result is an empty list when nothing matches or the query fails, and
	 * holds the rows read so far if a later row throws.
	 */
	static List<WordEntry> queryWordsByPinyin(SQLiteDatabase db, String pinyin, long flags) {
		Cursor cursor = null;
		List<WordEntry> entries = new ArrayList<WordEntry>(0);
		
		flags |= FLAG_ID;
		List<String> columns = buildColumns(flags);
		
		String whereClause =  "p"+"=?";
		
		try {
			cursor = db.query(TABLE_NAME, 
					columns.toArray(new String[0]),
					whereClause, new String[]{String.valueOf(pinyin)}, null, null, null);

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				entries = new ArrayList<WordEntry>(cursor.getCount());
				
				do {
					WordEntry word = readWord(columns, cursor);
					entries.add(word);
				} while (cursor.moveToNext());
			}
		}catch (Exception e){
			StackTraceElement sts[] = new Throwable().getStackTrace();
			Analytics.reportError(sts[0].getFileName() + ":" + sts[0].getLineNumber(),
					e.toString() + " database:" + db.getPath(),
					"error_report_db",
					"error_db_key_dict");
		}
		finally {
			if (cursor != null) cursor.close();
		}
		return entries;
	}
	
	/**
	 * Reads only the fields whose columns were projected; NULL text columns become empty strings.
	 */
	private static WordEntry readWord(List<String> columns, Cursor cursor) {
		WordEntry entry = new WordEntry();
		
		if (columns.contains(COLUMN_ID)) {
			entry.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
		}

		if (columns.contains(COLUMN_WORD)) {
			entry.word = cursor.getString(cursor.getColumnIndex(COLUMN_WORD));
			if (entry.word == null) {
				entry.word = "";
			}
		}

		if (columns.contains(COLUMN_PINYIN)) {
			entry.pinyin = cursor.getString(cursor.getColumnIndex(COLUMN_PINYIN));
			if (entry.pinyin == null) {
				entry.pinyin = "";
			}
		}
		
		if (columns.contains(COLUMN_EXT)) {
			// senses is never null once ext is projected. Example: [{"p":"n.","is":["a","b"]}]
			// yields one Sense with partOfSpeech n. and translations a and b.
			entry.senses = new ArrayList<Sense>();
			
			int field = cursor.getColumnIndex(COLUMN_EXT);
			try {
				String sensesStr = cursor.getString(field);
				JSONArray jsonSenses = new JSONArray(sensesStr);
				int size = jsonSenses.length();
				
				for (int i = 0; i < size; ++i) {
					Sense sense = new Sense();
					JSONObject jsonSense = jsonSenses.getJSONObject(i);
					
					sense.partOfSpeech = jsonSense.getString("p");

					sense.translations = new ArrayList<String>();
					
					// a sense without translations is reported and skipped
					if(!jsonSense.has("is")){

						String errLocation = AppConfig.TAG;
						String errorMessage = "json error : no \"is\" 。 id="+entry.id + "  word:"+ entry.word;
						LogUtils.log(errorMessage);
						Analytics.reportError(errLocation, "debug_errer", "errer_key_1", errorMessage);
						continue;
					}
					
					JSONArray jsonTranslations = jsonSense.getJSONArray("is");
					int transCount = jsonTranslations.length();
					
					for (int j = 0; j < transCount; ++j) {
						String translation = jsonTranslations.getString(j);
						sense.translations.add(translation);
					}
					entry.senses.add(sense);
				}
			}catch (Exception e){
				StackTraceElement[] elements = new Throwable().getStackTrace();
				String errLocation = elements[0].getFileName()+":"+elements[0].getLineNumber();
				String errorMessage = e.toString();
				LogUtils.log(errorMessage+" word:"+entry.word);
				Analytics.reportError(errLocation, errorMessage,
						"error_report_db",
						"error_db_key_dict");
				// Clearing also drops senses parsed before the failing element, so a partly bad
				// array yields no senses at all.
				entry.senses.clear();
			}
		}
		
		return entry;
	}
	
	/**
	 * Turns set flags into column names in a fixed order; both query methods add FLAG_ID first, so
	 * _id is always projected.
	 */
	private static List<String> buildColumns(long flags) {
		List<String> columns = new LinkedList<String>();
		if ((flags & FLAG_ID) != 0) {
			columns.add(COLUMN_ID);
		}
		if ((flags & FLAG_WORD) != 0) {
			columns.add(COLUMN_WORD);
		}
		if ((flags & FLAG_PINYIN) != 0) {
			columns.add(COLUMN_PINYIN);
		}
		if ((flags & FLAG_EXT) != 0) {
			columns.add(COLUMN_EXT);
		}
		return columns;
	}
}
