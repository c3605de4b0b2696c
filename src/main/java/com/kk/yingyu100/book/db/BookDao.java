/*
 * Reads rows of the book table from a SQLite database passed in by the caller and turns them into
 * Book objects, fetching only the columns whose bits are set in a flags mask. Every query forces
 * the id bit on and turns the mask into a column list with buildColumns. It then runs one query
 * and hands each row, with that same list, to readBook, which fills only the fields for listed
 * columns. Failures are caught, reported through Analytics, and returned as an empty or partial
 * list or a null book, and each cursor is closed in a finally block. The class keeps no state and
 * never opens or closes the database itself.
 */
package com.kk.yingyu100.book.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.yingyu100.stats.Analytics;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BookDao {
    private static final String TABLE_NAME = "book";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_PRESS_ID = "press_id";
    private static final String COLUMN_GRADE = "grade";
    private static final String COLUMN_STAGE = "stage";
    private static final String COLUMN_BARCODE = "barcode";
    private static final String COLUMN_SEQUENCE = "sequence";
    private static final String COLUMN_RESOURCE = "resource";


    /**
     * One row of the book table; a field whose column was not requested keeps its Java default, 0
     * for ints and null for strings.
     */
    public static class Book {
        public int bookId;
        public String name;
        public int pressId;
        public int grade;
        public String stage;
        public int sequence;
        public String barcode;
        public String resource;
    }

    // Column selection flags, combined into the flags argument of the queries
    public static final long FLAG_ID       = 0x1;
    public static final long FLAG_NAME     = 0x1 << 1;
    public static final long FLAG_PRESS_ID = 0x1 << 2;
    public static final long FLAG_STAGE    = 0x1 << 3;
    public static final long FLAG_SEQUENCE = 0x1 << 4;
    public static final long FLAG_BARCODE  = 0x1 << 5;
    public static final long FLAG_GRADE = 0x1 << 6;
    public static final long FLAG_RESOURCE = 0x1 << 7;
    /**
     * The int literal 0xFFFFFFFF is -1, which sign-extends to a long with all 64 bits set, so this
     * mask selects every column that buildColumns knows.
     */
    public static final long FLAG_ALL     =  0xFFFFFFFF;
    public static final int FLAG_SIMPLE = 1;
    public static final int FLAG_FULL = 2;

    static List<Book> queryAll(SQLiteDatabase db, long flags) {
        // Forcing the id bit means every returned Book has bookId filled, whatever mask the caller
        // passed.
        flags |= FLAG_ID;
        List<String> columns = BookDao.buildColumns(flags);
        Cursor cursor = null;

        List<Book> bookList = new ArrayList<>(0);
        try {
            cursor = db.query(TABLE_NAME, columns.toArray(new String[0]), null, null, null, null, null);
            // An empty table leaves the zero-capacity list from above, so callers get an empty
            // list and never null.
            if (cursor != null && cursor.getCount() > 0) {
                // Sized to the row count because the cursor is read in full once.
                bookList = new ArrayList<>(cursor.getCount());
                cursor.moveToFirst();
                do {
                    Book book = readBook(columns, cursor);
                    bookList.add(book);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Element 0 of a fresh Throwable's stack trace is this method's own frame, so the
            // report title names this file and the line where the Throwable was built.
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            String title = ste.getFileName() + ":" + ste.getLineNumber();
            String content = (e.toString() + " database:" + db.getPath());
            Analytics.reportError(title, content, "error_report_db", "error_db_key_book");

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // If readBook throws partway through the rows, the books read so far are still returned
        // after the error is reported.
        return bookList;
    }

    static Book queryById(SQLiteDatabase db, int bookId, long flags) {
        flags |= FLAG_ID;
        List<String> columns = BookDao.buildColumns(flags);
        // The id is an int, so concatenating it straight into the WHERE clause yields a clause
        // like _id=42.
        String selection = COLUMN_ID + "=" + bookId;
        Cursor cursor = null;

        Book book = null;
        try {
            cursor = db.query(TABLE_NAME, columns.toArray(new String[0]), selection, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Only the first row is read; with no match the method returns null.
                book = readBook(columns, cursor);
            }
        } catch (Exception e) {
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            String title = ste.getFileName() + ":" + ste.getLineNumber();
            String content = (e.toString() + " database:" + db.getPath());
            Analytics.reportError(title, content, "error_report_db", "error_db_key_book");

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return book;
    }

    static List<Book> queryByIds(SQLiteDatabase db, List<Integer> bookIds, long flags) {
        List<Book> bookList = new ArrayList<>(0);
        // A null or empty id list returns at once, so no query with an empty WHERE clause is
        // built.
        if (bookIds == null || bookIds.size() == 0) {
            return bookList;
        }

        List<String> columns = BookDao.buildColumns(flags | FLAG_ID);
        StringBuffer selectionBf = new StringBuffer();
        int idCount = bookIds.size();

        for (int i = 0; i < idCount; i++) {
            // Unboxing happens here, outside the try block, so a null element throws to the caller
            // before any query runs.
            int id = bookIds.get(i);
            // For ids 3 and 7 the buffer becomes "_id=3 OR _id=7 OR "; the trim below removes the
            // last four characters, the trailing " OR ". Repeated ids still match each row only
            // once, and with no orderBy the row order is left to SQLite.
            selectionBf.append(COLUMN_ID).append("=").append(id).append(" OR ");
        }
        // Drop the trailing " OR "
        String selection = selectionBf.substring(0,selectionBf.length() - 4);

        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, columns.toArray(new String[0]), selection, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                bookList = new ArrayList<>(cursor.getCount());
                cursor.moveToFirst();
                do {
                    Book book = readBook(columns, cursor);
                    bookList.add(book);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            String title = ste.getFileName() + ":" + ste.getLineNumber();
            String content = (e.toString() + " database:" + db.getPath());
            Analytics.reportError(title, content, "error_report_db", "error_db_key_book");

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bookList;
    }


    static List<Book> queryByStage(SQLiteDatabase db, String stage, long flags) {
        flags |= FLAG_ID;
        List<String> columns = BookDao.buildColumns(flags);
        String selection = COLUMN_STAGE + "=?";
        // String.valueOf turns a null stage into the text "null", so a null argument matches only
        // rows whose stage is that literal text, not SQL NULL rows.
        String[] selectionArgs = new String[]{String.valueOf(stage)};

        List<Book> bookList = new ArrayList<>(0);
        Cursor cursor = null;

        try {
            cursor = db.query(TABLE_NAME, columns.toArray(new String[0]), selection, selectionArgs, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                bookList = new ArrayList<>(cursor.getCount());
                cursor.moveToFirst();
                do {
                    Book book = readBook(columns, cursor);
                    bookList.add(book);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            String title = ste.getFileName() + ":" + ste.getLineNumber();
            String content = (e.toString() + " database:" + db.getPath());
            Analytics.reportError(title, content, "error_report_db", "error_db_key_book");

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bookList;
    }

    static List<Book> queryByStageAndPress(SQLiteDatabase db, String stage, int pressId,
                                       long flags) {
        flags |= FLAG_ID;
        List<String> columns = BookDao.buildColumns(flags);
        // The stage is bound as a parameter while the int pressId is concatenated, giving a clause
        // like stage=? AND press_id=5.
        String selection = COLUMN_STAGE + "=? AND " + COLUMN_PRESS_ID + "=" + pressId;
        String[] selectionArgs = new String[]{String.valueOf(stage)};

        List<Book> bookList = new ArrayList<>(0);
        Cursor cursor = null;
        try {
            // Unlike the other list queries, this one sorts the books by their sequence column,
            // lowest first.
            cursor = db.query(TABLE_NAME, columns.toArray(new String[0]), selection, selectionArgs, null, null, COLUMN_SEQUENCE + " ASC");
            if (cursor != null && cursor.getCount() > 0) {
                bookList = new ArrayList<>(cursor.getCount());
                cursor.moveToFirst();
                do {
                    Book book = readBook(columns, cursor);
                    bookList.add(book);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            String title = ste.getFileName() + ":" + ste.getLineNumber();
            String content = (e.toString() + " database:" + db.getPath());
            Analytics.reportError(title, content, "error_report_db", "error_db_key_book");

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bookList;
    }

    static Book queryByBarcode(SQLiteDatabase db, String barcode, long flags) {
        flags |= FLAG_ID;
        List<String> columns = BookDao.buildColumns(flags);
        String selection = COLUMN_BARCODE + "=?";
        String[] selectionArgs = new String[]{String.valueOf(barcode)};
        Cursor cursor = null;

        Book book = null;
        try {
            cursor = db.query(TABLE_NAME, columns.toArray(new String[0]), selection, selectionArgs, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // If several books share a barcode, only the first row SQLite returns is used.
                book = readBook(columns, cursor);
            }
        } catch (Exception e) {
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            String title = ste.getFileName() + ":" + ste.getLineNumber();
            String content = (e.toString() + " database:" + db.getPath());
            Analytics.reportError(title, content, "error_report_db", "error_db_key_book");

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return book;
    }

    static Book queryByResource(SQLiteDatabase db, String resourcePath, long flags) {
        flags |= FLAG_ID;
        List<String> columns = BookDao.buildColumns(flags);
        String selection = COLUMN_RESOURCE + "= ?";
        String[] selectionArgs = new String[]{String.valueOf(resourcePath)};
        Cursor cursor = null;

        Book book = null;
        try {
            cursor = db.query(TABLE_NAME, columns.toArray(new String[0]), selection, selectionArgs, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                book = readBook(columns, cursor);
            }
        } catch (Exception e) {
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            String title = ste.getFileName() + ":" + ste.getLineNumber();
            // This report carries only the exception text, without the database path that the
            // other queries append.
            String content = (e.toString());
            Analytics.reportError(title, content, "error_report_db", "error_db_key_book");

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return book;
    }

    /**
     * Expects the cursor to be on a valid row and the column list to be the same one passed to the
     * query, so every getColumnIndex call finds its column. Each contains call scans the list;
     * string columns that hold SQL NULL become the empty string, so requested string fields are
     * never null.
     */
    private static Book readBook(List<String> columns,Cursor cursor) {
        Book book = new Book();
        if (columns.contains(COLUMN_ID)) {
            book.bookId = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
        }
        if (columns.contains(COLUMN_NAME)) {
            book.name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
            if (book.name == null) {
                book.name = "";
            }
        }
        if (columns.contains(COLUMN_PRESS_ID)) {
            book.pressId = cursor.getInt(cursor.getColumnIndex(COLUMN_PRESS_ID));
        }
        if (columns.contains(COLUMN_GRADE)) {
            book.grade = cursor.getInt(cursor.getColumnIndex(COLUMN_GRADE));
        }
        if (columns.contains(COLUMN_STAGE)) {
            book.stage = cursor.getString(cursor.getColumnIndex(COLUMN_STAGE));
            if (book.stage == null) {
                book.stage = "";
            }
        }
        if (columns.contains(COLUMN_SEQUENCE)) {
            book.sequence = cursor.getInt(cursor.getColumnIndex(COLUMN_SEQUENCE));
        }
        if (columns.contains(COLUMN_BARCODE)) {
            book.barcode = cursor.getString(cursor.getColumnIndex(COLUMN_BARCODE));
            if (book.barcode == null) {
                book.barcode = "";
            }
        }
        if (columns.contains(COLUMN_RESOURCE)) {
            book.resource = cursor.getString(cursor.getColumnIndex(COLUMN_RESOURCE));
            if (book.resource == null) {
                book.resource = "";
            }
        }
        return book;
    }

    /**
     * The columns always come out in this fixed order, whatever the bit order of the mask. For
     * example, FLAG_NAME | FLAG_STAGE is 0xA, and after callers OR in FLAG_ID it is 0xB, which
     * yields [_id, name, stage]. Bits above 0x80 add nothing.
     */
    private static List<String> buildColumns(long flags) {
        // Returned as a list so readBook can test membership by column name; a mask with none of
        // the known bits gives an empty list.
        List<String> columnList = new LinkedList<>();

        if ((flags & FLAG_ID) != 0) {
            columnList.add(COLUMN_ID);
        }
        if ((flags & FLAG_NAME) != 0) {
            columnList.add(COLUMN_NAME);
        }
        if ((flags & FLAG_PRESS_ID) != 0) {
            columnList.add(COLUMN_PRESS_ID);
        }
        if ((flags & FLAG_STAGE) != 0) {
            columnList.add(COLUMN_STAGE);
        }
        if ((flags & FLAG_SEQUENCE) != 0) {
            columnList.add(COLUMN_SEQUENCE);
        }
        if ((flags & FLAG_BARCODE) != 0) {
            columnList.add(COLUMN_BARCODE);
        }
        if ((flags & FLAG_GRADE) != 0) {
            columnList.add(COLUMN_GRADE);
        }
        if ((flags & FLAG_RESOURCE) != 0) {
            columnList.add(COLUMN_RESOURCE);
        }
        return columnList;
    }

}
