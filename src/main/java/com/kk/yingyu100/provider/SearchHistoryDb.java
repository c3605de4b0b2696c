/*
 * Keeps a capped list of search strings through the app's content provider at
 * DictProvider.SEARCH_HISTORY_URI, sorted newest first, with the table layout given by
 * CREATE_TABLE_SQL. addHistory calls trimHistory before each insert. Trimming keeps the list near
 * MAX_HISTORY_COUNT, and a repeated search of the same type moves to the top instead of appearing
 * twice. Every method is static and keeps no state. Read and insert failures are reported to
 * Analytics rather than thrown, so callers get an empty list, zero or false instead.
 */
package com.kk.yingyu100.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.kk.yingyu100.stats.Analytics;

import java.util.ArrayList;

/**
 * 搜索记录Db操作相关类
 */
public class SearchHistoryDb {

	/**
	 * Stored in the type column. The duplicate check in trimHistory removes an earlier row only
	 * when both string and type match, so the same word can be listed once per type.
	 */
	public static final int TYPE_DICT = 1; // 词典搜索
	public static final int TYPE_TRANSLATE = 2; // 云翻译搜索

    public static final String TABLE_NAME = "search_history";
    private static final String COLUMN_ID = "_id";
    public static final String COLUMN_STRING = "string";
    public static final String COLUMN_DETAIL = "detail";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_TIME = "time";

    /**
     * The time column holds System.currentTimeMillis() from addHistory and is the sort key for
     * every read in this class.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS \""
            + TABLE_NAME
            + "\"("
            + " "
            + COLUMN_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_STRING + " TEXT, "
            + COLUMN_DETAIL + " TEXT, "
            + COLUMN_TYPE + " INTEGER, "
            + COLUMN_TIME + " INTEGER" + ")";
	
	/**
	 * Cap counted after an insert: trimHistory leaves at most 14 older rows, so the new row makes
	 * 15.
	 */
	private static final int MAX_HISTORY_COUNT = 15;

    /**
     * Holder for one row; the id and time columns are not read into it.
     */
    public static class SearchEntry {
        public String text;
        public String detail;
        public int type;
    }

    /**
     * Returns entries newest first. A null or empty cursor, or any exception, yields the initial
     * empty list, and the exception goes to Analytics. The cursor is closed in finally on every
     * path.
     */
    public static ArrayList<SearchEntry> loadHistory(final Context context) {
        ArrayList<SearchEntry> history = new ArrayList<SearchEntry>(0);
		Cursor cs = null;
        String[] projection = new String[] { COLUMN_STRING, COLUMN_TYPE, COLUMN_DETAIL };
		try {
			cs = context.getContentResolver().query(DictProvider.SEARCH_HISTORY_URI,
                    projection, null, null,
                    COLUMN_TIME + " DESC");
			if (cs != null && cs.getCount() > 0) {
				cs.moveToFirst();
                // Replaces the zero-capacity placeholder with a list sized to the known row count.
                history = new ArrayList<SearchEntry>(cs.getCount());
                // Indexes are looked up once, outside the loop, from the projection above.
                int colIndString = cs.getColumnIndex(COLUMN_STRING);
                int colIndType = cs.getColumnIndex(COLUMN_TYPE);
                int colIndDetail = cs.getColumnIndex(COLUMN_DETAIL);
				do {
                    SearchEntry entry = new SearchEntry();
                    entry.text = cs.getString(colIndString);
                    entry.type = cs.getInt(colIndType);
                    entry.detail = cs.getString(colIndDetail);
					history.add(entry);
				} while (cs.moveToNext());
			}
		} catch (Exception e) {
			// Element 0 of a fresh Throwable's trace is the current method, so the reported source
			// is this file name with the line of this statement.
			StackTraceElement[] stackTrace = new Throwable().getStackTrace();
			StackTraceElement currMethod = stackTrace[0];
			String stringSource = currMethod.getFileName() + ":"
					+ currMethod.getLineNumber();
			Analytics.reportError(stringSource, e.toString(),
					"error_report_provider", "error_provider_key");
		} finally {
			if (cs != null) {
                cs.close();
            }
		}
		return history;
	}

	/**
	 * Queries all columns with no filter and returns the cursor's row count; returns 0 when the
	 * provider gives no cursor or the query throws.
	 */
	public static int countHistory(final Context context) {
		Cursor cs = null;
		try {
			cs = context.getContentResolver().query(DictProvider.SEARCH_HISTORY_URI, null, null,
					null, null);
			if (cs != null) {
				return cs.getCount();
			}
		} catch (Exception e) {
			StackTraceElement[] stackTrace = new Throwable().getStackTrace();
			StackTraceElement currMethod = stackTrace[0];
			String stringSource = currMethod.getFileName() + ":"
					+ currMethod.getLineNumber();
			Analytics.reportError(stringSource, e.toString(),
							"error_report_provider", "error_provider_key");
		} finally {
			if (cs != null) {
                cs.close();
            }
		}
		return 0;
	}

	/**
	 * Null or empty text returns false without touching the store. Otherwise the trim runs first,
	 * so the old list is cut and any same-string, same-type row is removed before the new row is
	 * written with the current time. Returns true only when the insert gives back a row Uri.
	 */
	public static boolean addHistory(final Context context,
                                     final String historyString, final String detail,
                                     final int type) {
		boolean added = false;
		if (!TextUtils.isEmpty(historyString)) {
			try {
				final ContentResolver cr = context.getContentResolver();

				trimHistory(cr, historyString, type);

				ContentValues values = new ContentValues();
				values.put(COLUMN_STRING, historyString);
				values.put(COLUMN_TYPE, type);
				values.put(COLUMN_DETAIL, detail);
				values.put(COLUMN_TIME, System.currentTimeMillis());
				final Uri itemUri = cr.insert(DictProvider.SEARCH_HISTORY_URI, values);
				added = (itemUri != null);
			} catch (Exception e) {
				StackTraceElement[] stackTrace = new Throwable()
						.getStackTrace();
				StackTraceElement currMethod = stackTrace[0];
				String stringSource = currMethod.getFileName() + ":"
						+ currMethod.getLineNumber();
				Analytics.reportError(stringSource, e.toString(),
								"error_report_provider", "error_provider_key");
			}
		}
		return added;
	}

	/**
	 * Removes every row whose string equals historyString, whatever its type. historyString must
	 * not be null because contains is called on it first. Provider errors are not caught here.
	 */
	public static void deleteHistory(final Context context,
                                     final String historyString) {
		final ContentResolver cr = context.getContentResolver();

		String clause;
		// Single quotes are doubled so the value stays one SQL string literal; text without quotes
		// goes in unchanged.
		if (historyString.contains("'")) {
			String query = historyString.replace("'", "''");
			clause = COLUMN_STRING + "=" + "'" + query + "'";
		} else {
			clause = COLUMN_STRING + "=" + "'" + historyString + "'";
		}

		cr.delete(DictProvider.SEARCH_HISTORY_URI, clause, null);
	}

	/**
	 * A null selection deletes all rows of every type.
	 */
	public static void clearHistory(final Context context) {
		final ContentResolver cr = context.getContentResolver();

		cr.delete(DictProvider.SEARCH_HISTORY_URI, null, null);
	}

    /**
     * Walks all rows newest first, numbering them from 1. Rows numbered 15 or more are gathered
     * for deletion by string alone, which removes every row with that text of any type. Among rows
     * 1 to 14, those equal to the new string and type are gathered for deletion by string and
     * type. Example: 20 rows and a new word → rows 15 to 20 go, 14 remain, and the insert makes
     * 15.
     */
    private static void trimHistory(final ContentResolver cr,
                                    final String historyString, final int type) {
		/*
		 * Trim to 15 entries
		 */
		Cursor cs = null;
		try {
            String[] projection = new String[]{COLUMN_STRING, COLUMN_TYPE};
			cs = cr.query(DictProvider.SEARCH_HISTORY_URI, projection, null, null,
					COLUMN_TIME + " DESC");
			if (cs != null) {
				// An empty table needs no trimming; the finally block still closes the cursor.
				if (cs.getCount() == 0) {
					return;
				}
                ArrayList<String> queryStringList = new ArrayList<String>();
                ArrayList<String> defaultTypeStringList = new ArrayList<String>();

                int colIndString = cs.getColumnIndex(COLUMN_STRING);
                int colIndType = cs.getColumnIndex(COLUMN_TYPE);
                cs.moveToFirst();
                int count = 0;
                do {
                    count += 1;
                    String queryString = cs.getString(colIndString);
                    /* the oldest entries are deleted below, so that with the new one there are MAX_HISTORY_COUNT */
                    if (count >= MAX_HISTORY_COUNT) {
                        queryStringList.add(queryString);
                    } else {
                        int queryType = cs.getInt(colIndType);
                        if (queryString.equals(historyString) && queryType == type) {
                            defaultTypeStringList.add(queryString);
                        }
                    }
                } while (cs.moveToNext());

                /* trim query string which num > MAX_HISTORY_COUNT */
                for (String string : queryStringList) {
                    String clause;
                    if (string.contains("'")) {
                        String query = string.replace("'", "''");
                        clause = COLUMN_STRING + "=" + "'" + query + "'";
                    } else {
                        clause = COLUMN_STRING + "=" + "'" + string + "'";
                    }
                    cr.delete(DictProvider.SEARCH_HISTORY_URI, clause, null);
                }

                /* trim same query string and same type */
                for (String string : defaultTypeStringList) {
                    String clause;
                    if (string.contains("'")) {
                        String query = string.replace("'", "''");
                        clause = COLUMN_STRING + "=" + "'" + query + "'" + " AND " + COLUMN_TYPE + " = " + type;
                    } else {
                        clause = COLUMN_STRING + "=" + "'" + string + "'" + " AND " + COLUMN_TYPE + " = " + type;
                    }
                    cr.delete(DictProvider.SEARCH_HISTORY_URI, clause, null);
                }
			}
		} catch (Exception e) {
			StackTraceElement[] stackTrace = new Throwable().getStackTrace();
			StackTraceElement currMethod = stackTrace[0];
			String stringSource = currMethod.getFileName() + ":"
					+ currMethod.getLineNumber();
			Analytics.reportError(stringSource, e.toString(),
								"error_report_provider", "error_provider_key");
		} finally {
            if (cs != null) {
                cs.close();
            }
        }
	}
}
