/*
 * Reads dictionary entries from the word table of an SQLite database into WordRecord objects. Each
 * query method turns a bitmask of FLAG_* values into a column list through columnsFor, always
 * adding the id column. It then runs one query and hands every row to readRecord, which fills only
 * the fields for the columns in that list and parses the ext column's JSON into senses. A query
 * failure is reported through Analytics instead of being thrown, and the caller gets whatever was
 * built before it. The cursor is closed in the finally block, on the early-return paths too.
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

public class WordDao2 {
    /**
     * Each flag is a separate bit, so callers combine them with |; for example FLAG_WORD |
     * FLAG_EXPLAIN is 0x0A and selects the word and e columns.
     */
    public final static long FLAG_ID = 0x01;
    public final static long FLAG_WORD = 0x02;
    public final static long FLAG_PHONETIC = 0x04;
    public final static long FLAG_EXPLAIN = 0x08;
    public final static long FLAG_ATTR = 0x10;
    public final static long FLAG_EXT = 0x20;
    public final static long FLAG_DETAIL = 0x40;
    /**
     * The int literal 0xffffffff is -1, which widens to a long with all 64 bits set, so it turns
     * on every flag above.
     */
    public final static long FLAG_ALL = 0xffffffff;

    private static final String WORD_TABLE = "word";

    /**
     * Column names in the word table; columnsFor adds them in a fixed order and readRecord checks
     * for each one by name.
     */
    private static final String ID_COLUMN = "_id";
    private static final String WORD_QUERY_COLUMN = "word";
    private static final String PHONETIC_COLUMN = "p";
    private static final String EXPLAIN_COLUMN = "e";
    private static final String ATTR_COLUMN = "a";
    private static final String EXT_COLUMN = "ext";
    private static final String DETAIL_COLUMN = "detail";
    
    /**
     * One meaning within a sense, parsed from an "is" entry: the "i" string, plus the "s" example
     * sentences, which stay an empty list when "s" is absent.
     */
    public static class WordGloss {
        public String meaning;
        public List<String> examples;
    }

    /**
     * One part of speech from the ext JSON, where "p" holds the part and "is" the glosses.
     */
    public static class WordSense {
        public String part;
        public List<WordGloss> glosses;
    }

    /**
     * A row of the word table. Fields stay unset for columns that were not requested, and senses
     * stays null unless FLAG_EXT was given.
     */
    public static class WordRecord extends WordBase {
        public String explain;
        public String attr;
        public List<WordSense> senses;
    }
    
    /**
     * Looks up the row whose word equals the given text exactly, after trimming. When nothing
     * matches or the query fails, it returns a fresh WordRecord with no fields read, so a miss is
     * never null.
     */
    static WordRecord queryWord(SQLiteDatabase db, String word, long columnsFlag) {
        WordRecord rd = new WordRecord();
        // The word is pasted into the SQL text, so each single quote is doubled to keep it inside
        // the literal; for example it's becomes it''s.
        if (word.contains("'")) {
            word = word.replace("'", "''");
        }
        word = word.trim();
        List<String> columns = columnsFor(FLAG_ID | columnsFlag);
        String selction = "word='" + word + "'";
        
        Cursor cursor = null;
        try {
            cursor = db.query(WORD_TABLE, columns.toArray(new String[]{}), selction, null, null, null, null);
            
            // Only the first matching row is read, and any others are ignored.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                rd = readRecord(columns, cursor);
            }
        } catch (Exception e) {
            // Frame 0 of a new Throwable is this method, so where names this file and line for the
            // error report.
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            String where = ste.getFileName() + ":" + ste.getLineNumber();
            String error = e.toString() + " database:" + db.getPath();
            
            Analytics.reportError(where, error, "error_report_db", "error_db_key_dict");
            
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        if (rd.id > 0) {
            return rd;
        }
        
        return rd;
    }
    
    
    /**
     * Reads every row of the word table with no ORDER BY. With no rows it returns an empty list,
     * and if a failure comes midway it returns the rows read so far.
     */
    static List<WordRecord> queryAll(SQLiteDatabase db, long columnsFlag) {
        List<WordRecord> recordList = new ArrayList<WordRecord>(0);
        List<String> columns = columnsFor(FLAG_ID | columnsFlag);
        
        Cursor cursor = null;
        try {
            cursor = db.query(WORD_TABLE, columns.toArray(new String[]{}), null, null, null, null, null);
            
            if (cursor == null || cursor.getCount() <= 0) {
                return recordList;
            }
            
            cursor.moveToFirst();
            // Sized to the row count so the list doesn't have to grow while it is filled.
            recordList = new ArrayList<WordRecord>(cursor.getCount());
            do {
                recordList.add(readRecord(columns, cursor));
            } while (cursor.moveToNext());
        } catch (Exception e) {
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            String where = ste.getFileName() + ":" + ste.getLineNumber();
            String error = e.toString() + " database:" + db.getPath();
            
            Analytics.reportError(where, error, "error_report_db", "error_db_key_dict");
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return recordList;
    }
    
    /**
     * Fetches the rows whose word equals any of the given words, bound as arguments rather than
     * pasted into the SQL, so no quote escaping or trimming happens here. There is no ORDER BY, so
     * results need not follow the input order, and a word with no row simply adds nothing.
     */
    static List<WordRecord> queryByWords(SQLiteDatabase db, List<String> words, long columnsFlag) {
        List<WordRecord> list = new ArrayList<WordRecord>(0);
        if (words == null || words.size() == 0) return list;
        
        List<String> columns = columnsFor(FLAG_ID | columnsFlag);

        StringBuffer sb = new StringBuffer();
        // Adds one placeholder per word: for [a, b] this builds "word=? OR word=? OR ", and
        // cutting the last 4 characters leaves "word=? OR word=?".
        for (String word : words) {
            sb.append(WORD_QUERY_COLUMN);
            sb.append("=?");
            sb.append(" OR ");
        }
        // drop the trailing " OR "
        String selection = sb.substring(0, sb.length() - 4);

        Cursor cursor = null;
        try {
            // The placeholders and the argument array both come from words, so their counts match.
            cursor = db.query(WORD_TABLE, columns.toArray(new String[]{}), selection, words.toArray(new String[0]), null, null, null);
            
            if (cursor == null || cursor.getCount() <= 0) {
                return list;
            }
            cursor.moveToFirst();
            do {
                list.add(readRecord(columns, cursor));
            } while (cursor.moveToNext());
            
        } catch (Exception e) {
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            String where = ste.getFileName() + ":" + ste.getLineNumber();
            String error = e.toString() + " database:" + db.getPath();
            
            Analytics.reportError(where, error, "error_report_db", "error_db_key_dict");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }
    
    /**
     * Finds every row whose p column equals the given phonetic exactly. It returns an empty list
     * when none match or the query fails.
     */
    static List<WordRecord> queryByPhonetic(SQLiteDatabase db, String phonetic, long columnsFlag) {
        List<String> columns = columnsFor(FLAG_ID | columnsFlag);
        String selction = PHONETIC_COLUMN + "=?";

        List<WordRecord> list = new ArrayList<WordRecord>(0);
        
        Cursor cursor = null;
        try {
            cursor = db.query(WORD_TABLE, columns.toArray(new String[]{}), selction, new String[]{phonetic}, null, null, null);
            
            if (cursor == null || cursor.getCount() <= 0) {
                return list;
            }

            cursor.moveToFirst();
            list = new ArrayList<WordRecord>(cursor.getCount());
            do {
                list.add(readRecord(columns, cursor));
            } while (cursor.moveToNext());
        } catch (Exception e) {
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            String where = ste.getFileName() + ":" + ste.getLineNumber();
            String error = e.toString() + " database:" + db.getPath();
            
            Analytics.reportError(where, error, "error_report_db", "error_db_key_dict");
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return list;
    }
    
    /**
     * Builds a record from the cursor's current row. columns must be the list the query used,
     * since each field is read only when its column name is in that list, and getColumnIndex then
     * finds it by name. Null text values are replaced with empty strings.
     */
    private static WordRecord readRecord(List<String> columns, Cursor cursor) {
        WordRecord rd = new WordRecord();
        // This holds for every query in this class, since each one adds FLAG_ID before calling
        // columnsFor.
        if (columns.contains(ID_COLUMN)) {
            int idIndex = cursor.getColumnIndex(ID_COLUMN);
            rd.id = cursor.getInt(idIndex);
        }
        if (columns.contains(WORD_QUERY_COLUMN)) {
            int wordIndex = cursor.getColumnIndex(WORD_QUERY_COLUMN);
            rd.word = cursor.getString(wordIndex);
            if (rd.word == null) rd.word = "";
        }
        if (columns.contains(PHONETIC_COLUMN)) {
            int phoneticIndex = cursor.getColumnIndex(PHONETIC_COLUMN);
            rd.phonetic = cursor.getString(phoneticIndex);
            if (rd.phonetic == null) rd.phonetic = "";
        }
        if (columns.contains(EXPLAIN_COLUMN)) {
            int explainsIndex = cursor.getColumnIndex(EXPLAIN_COLUMN);
            rd.explain = cursor.getString(explainsIndex);
            if (rd.explain == null) rd.explain = "";
        }
        if (columns.contains(ATTR_COLUMN)) {
            int attrsIndex = cursor.getColumnIndex(ATTR_COLUMN);
            rd.attr = cursor.getString(attrsIndex);
            if (rd.attr == null) rd.attr = "";
        }
        if (columns.contains(DETAIL_COLUMN)) {
            int detailIndex = cursor.getColumnIndex(DETAIL_COLUMN);
            rd.phonetic = cursor.getString(detailIndex);
            if (rd.phonetic == null) rd.phonetic = "";
        }

        // the ext column holds a JSON array of senses, each with its glosses and their examples
        if (columns.contains(EXT_COLUMN)) {
            // Created before parsing, so senses is an empty list rather than null even when
            // parsing fails.
            rd.senses = new ArrayList<WordDao2.WordSense>();
            int extIndex = cursor.getColumnIndex(EXT_COLUMN);
            
            try {
                String extStr = cursor.getString(extIndex);
                JSONArray senseArray = new JSONArray(extStr);
                for (int i = 0, size = senseArray.length(); i < size; i++) {
                    WordSense sense = new WordSense();
                    JSONObject senseObj = senseArray.getJSONObject(i);
                    sense.part = senseObj.getString("p");
                    sense.glosses = new ArrayList<WordDao2.WordGloss>();
                    // A sense without "is" is logged, reported and left out of senses, while the
                    // remaining senses are still read.
                    if (!senseObj.has("is")) {
                        LogUtils.log("json error : no \"is\" 。 id="+rd.id + "  word:" + rd.word);
                        Analytics.reportError(AppConfig.TAG, "debug_errer", "errer_key_1", "json error : no \"is\" 。 id="+rd.id + "  word:" + rd.word);
                        continue;
                    }
                    JSONArray glossArray = senseObj.getJSONArray("is");
                    for (int j = 0, jsize = glossArray.length(); j < jsize; j++) {
                        WordGloss gloss = new WordGloss();
                        JSONObject glossObj = glossArray.getJSONObject(j);
                        gloss.meaning = glossObj.getString("i");
                        gloss.examples = new ArrayList<String>();
                        // Examples are optional, so a gloss without "s" keeps an empty list.
                        if (glossObj.has("s")) {
                            JSONArray sentenceArray = glossObj.getJSONArray("s");
                            for (int k = 0, ksize = sentenceArray.length(); k < ksize; k++) {
                                gloss.examples.add(sentenceArray.getString(k));
                            }
                        }
                        sense.glosses.add(gloss);
                    }
                    rd.senses.add(sense);
                }
            } catch (Exception e) {
                StackTraceElement ste = new Throwable().getStackTrace()[0];
                String where = ste.getFileName() + ":" + ste.getLineNumber();
                String error = e.toString();
                LogUtils.log(error + " word:" + rd.word);
                Analytics.reportError(where, error, "error_report_db", "error_db_key_dict");
                // Any parse error, such as a missing "p" or "i" key or text that is not a JSON
                // array, drops every sense parsed so far, so the record never holds a partial
                // list.
                rd.senses.clear();
            }
        }
        
        return rd;
    }



    // maps the FLAG_* bits to the column names to query
    private static List<String> columnsFor(long columnsFlag) {
        // Unknown bits are ignored and a flag of 0 yields an empty list. The column order here
        // stays the same however the flags were combined.
        List<String> columns = new LinkedList<String>();

        if ((columnsFlag & FLAG_ID) != 0) {
            columns.add(ID_COLUMN);
        }

        if ((columnsFlag & FLAG_WORD) != 0) {
            columns.add(WORD_QUERY_COLUMN);
        }

        if ((columnsFlag & FLAG_PHONETIC) != 0) {
            columns.add(PHONETIC_COLUMN);
        }

        if ((columnsFlag & FLAG_EXPLAIN) != 0) {
            columns.add(EXPLAIN_COLUMN);
        }

        if ((columnsFlag & FLAG_ATTR) != 0) {
            columns.add(ATTR_COLUMN);
        }

        if ((columnsFlag & FLAG_EXT) != 0) {
            columns.add(EXT_COLUMN);
        }
        
        if ((columnsFlag & FLAG_DETAIL) != 0) {
            columns.add(DETAIL_COLUMN);
        }

        return columns;
    }
}
