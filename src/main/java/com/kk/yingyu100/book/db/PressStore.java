/*
 * Reads the SQLite 'press' table into Press objects and picks columns with a bitmask of FLAG_
 * constants. loadPresses returns every row with the requested columns plus the id, and loadPress
 * fetches one row with all columns. Both turn a mask into a column list with projection, query,
 * and fill each row through readPress. Caught exceptions are reported to Analytics and give an
 * empty list or null instead of being thrown.
 */
package com.kk.yingyu100.book.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.yingyu100.stats.Analytics;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PressStore {
    // bitmasks
    public static final long FLAG_ID = 1;
    public static final long FLAG_NAME = 2;
    public static final long FLAG_SHORT_NAME = 4;
    public static final long FLAG_DESCRIPTION = 8;
    /**
     * ~0 is the int -1 widened to a long -1, so every bit is set and projection includes every
     * column.
     */
    public static final long FLAG_ALL = ~0;

    // table 'press'
    private static final String TABLE = "press";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_SHORT_NAME = "short_name";
    private static final String COLUMN_DESCRIPTION = "description";

    public static class Press {
        public int id;
        public String name;
        public String shortName;
        public String description;
    }

    /**
     * There is no selection or ORDER BY, so this returns all rows in database order. The list is
     * empty when the table has none or an exception comes before the first row, and partial if one
     * comes mid-read.
     */
    static List<Press> loadPresses(SQLiteDatabase db, long flags) {
        flags |= FLAG_ID;
        List<String> columnsList = projection(flags);
        // Starts non-null so the no-row and error paths return an empty list.
        List<Press> result = new ArrayList<Press>();
        Cursor cursor = null;
        try {
            cursor = db.query(
                    TABLE,
                    columnsList.toArray(new String[0]),
                    null,
                    null,
                    null,
                    null,
                    null
            );
            if (cursor != null && cursor.getCount() > 0) {
                result = new ArrayList<Press>(cursor.getCount());
                cursor.moveToFirst();
                do {
                    result.add(readPress(columnsList, cursor));
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            // Element 0 of a new Throwable's stack trace is this method's frame, so the report
            // names this file and line.
            StackTraceElement stackTrace = new Throwable().getStackTrace()[0];
            Analytics.reportError(stackTrace.getFileName() + ":" + stackTrace.getLineNumber(), e.toString() + " database:" + db.getPath() ,"error_report_db","error_db_key_book");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Ignores any caller mask and reads every column through FLAG_ALL. Returns null when the id
     * has no row or an exception is caught.
     */
    static Press loadPress(SQLiteDatabase db, int id) {
        List<String> columnsList = projection(FLAG_ALL);
        // id is an int, so the concatenated selection contains only digits and an optional minus
        // sign.
        String selection = COLUMN_ID + "=" + id;
        Press result = null;
        Cursor cursor = null;
        try {
            cursor = db.query(
                    TABLE,
                    columnsList.toArray(new String[0]),
                    selection,
                    null,
                    null,
                    null,
                    null
            );
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = readPress(columnsList, cursor);
            }
        } catch (Exception e) {
            StackTraceElement stackTrace = new Throwable().getStackTrace()[0];
            Analytics.reportError(stackTrace.getFileName() + ":" + stackTrace.getLineNumber(), e.toString() + " database:" + db.getPath() ,"error_report_db", "error_db_key_book");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Read a press from {@link Cursor}
     * @param columns all the columns in the cursor
     * @param cursor the cursor to read from
     * @return a press
     */
    private static Press readPress(List<String> columns, Cursor cursor) {
        Press press = new Press();

        // find the press id in this cursor row
        if (columns.contains(COLUMN_ID)) {
            // Looked up by name because the column's cursor position depends on the mask.
            press.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
        }

        // find the press's name
        if (columns.contains(COLUMN_NAME)) {
            // A NULL name becomes "" so requested text fields are never null; the short name and
            // description follow the same rule.
            press.name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
            if (press.name == null) {
                press.name = "";
            }
        }

        // find the press's short name
        if (columns.contains(COLUMN_SHORT_NAME)) {
            press.shortName = cursor.getString(cursor.getColumnIndex(COLUMN_SHORT_NAME));
            if (press.shortName == null) {
                press.shortName = "";
            }
        }

        // find the press's description
        if (columns.contains(COLUMN_DESCRIPTION)) {
            press.description = cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPTION));
            if (press.description == null) {
                press.description = "";
            }
        }

        return press;
    }

    /**
     * Create a 'SELECT *'-style projection for the given bitmask
     */
    private static List<String> projection(long bitmask) {
        // Columns are added in flag-bit order. readPress finds them by name, so the order is not
        // relied on.
        List<String> list = new LinkedList<String>();
        if ((bitmask & FLAG_ID) != 0) {
            list.add(COLUMN_ID);
        }
        if ((bitmask & FLAG_NAME) != 0) {
            list.add(COLUMN_NAME);
        }
        if ((bitmask & FLAG_SHORT_NAME) != 0) {
            list.add(COLUMN_SHORT_NAME);
        }
        if ((bitmask & FLAG_DESCRIPTION) != 0) {
            list.add(COLUMN_DESCRIPTION);
        }
        return list;
    }
}
