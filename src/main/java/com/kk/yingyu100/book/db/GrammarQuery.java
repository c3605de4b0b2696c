/*
 * Reads rows of the grammar table into GrammarRecord objects: the decoded content of one entry by
 * id, all entries of a book, or whether a book has any entry. A bit mask passes through columnsFor
 * to name the projected columns, and readGrammarRecord fills just the fields for those names. It
 * looks each column up by name, so the projection order does not matter. Exceptions are reported
 * to Analytics with the database path and turned into null, an empty or partial list, or false.
 */
package com.kk.yingyu100.book.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.BlobCodec;

import java.util.LinkedList;
import java.util.List;

public class GrammarQuery {

    /**
     * Each flag is a single distinct bit, so masks combine with OR without overlap; for example,
     * FLAG_TITLE | FLAG_CONTENT is 12.
     */
    public static final long FLAG_ID = 1;
    public static final long FLAG_BOOK_ID = FLAG_ID << 1; // 2
    public static final long FLAG_TITLE = FLAG_BOOK_ID << 1; // 4
    public static final long FLAG_CONTENT = FLAG_TITLE << 1; // 8
    public static final long FLAG_SEQUENCE = FLAG_CONTENT << 1; // 16

    private static final String TABLE_NAME = "grammar";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_BOOK_ID = "book_id";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_CONTENT = "content";
    private static final String COLUMN_SEQUENCE = "sequence";

    /**
     * Returns the content of the row with this _id, or null when no row matches or an exception
     * occurs. If flag lacks FLAG_CONTENT, the content field is never set, so the result is null
     * even when the row exists. With that flag, a NULL or too-short blob gives "".
     */
    static String loadContent(final SQLiteDatabase db, final int id, long flag) {
        flag |= FLAG_ID;
        List<String> columnNames = GrammarQuery.columnsFor(flag);

        String[] columnStrings = columnNames.toArray(new String[0]);
        // A String plus a char appends the character, so for id 7 this gives "_id=7", the same
        // text as using "=".
        String selection = COLUMN_ID + '=' + id;
        GrammarRecord grammar;

        Cursor c = null;
        try {
            c = db.query(TABLE_NAME, columnStrings, selection, null, null, null,
                    null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                grammar = GrammarQuery.readGrammarRecord(columnNames, c);
                // Returning inside try still runs the finally block, so the cursor is closed
                // before the content is handed back.
                return grammar.content;
            }
        } catch (Exception e) {
            StackTraceElement stackTraceElem = new Throwable().getStackTrace()[0];
            StringBuilder sb = new StringBuilder();
            sb.append(stackTraceElem.getFileName()).append(":").append(
                    stackTraceElem.getLineNumber());
            Analytics.reportError(sb.toString(),
                    e.toString() + " database:" + db.getPath(), "error_report_db", "error_db_key_book");
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return null;
    }

    /**
     * Returns one GrammarRecord for each row with this book_id, with _id always included. The list
     * is empty when nothing matches, and after an exception it keeps the rows read before the
     * failure.
     */
    static List<GrammarRecord> queryByBook(final SQLiteDatabase db, final int bookId, long flag) {

        flag |= FLAG_ID;
        List<String> columnNames = GrammarQuery.columnsFor(flag);
        List<GrammarRecord> grammars = new LinkedList<>();

        String[] columnStrings = columnNames.toArray(new String[0]);
        String selection = COLUMN_BOOK_ID + '=' + bookId;

        Cursor c = null;
        try {
            c = db.query(TABLE_NAME, columnStrings, selection, null, null, null, null);
            if (c != null && c.getCount() > 0) {
                // Reads the first row and then advances until isLast; the getCount guard is what
                // makes moveToFirst safe to rely on here.
                for (c.moveToFirst(); ; c.moveToNext()) {
                    GrammarRecord grammar = GrammarQuery.readGrammarRecord(columnNames, c);
                    grammars.add(grammar);
                    if (c.isLast()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            StackTraceElement stackTraceElem = new Throwable().getStackTrace()[0];
            StringBuilder sb = new StringBuilder();
            sb.append(stackTraceElem.getFileName()).append(":").append(
                    stackTraceElem.getLineNumber());
            Analytics.reportError(sb.toString(),
                    e.toString() + " database:" + db.getPath(), "error_report_db", "error_db_key_book");
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return grammars;
    }

    /**
     * Returns true when at least one grammar row has this book_id. Only _id is projected because
     * just the row count is used. It returns false both when no row matches and when an error
     * occurs.
     */
    static boolean hasBook(final SQLiteDatabase db, final int bookId) {
        List<String> columnNames = GrammarQuery.columnsFor(FLAG_ID);
        String[] columnStrings = columnNames.toArray(new String[0]);

        String selection = COLUMN_BOOK_ID + "=" + bookId;
        boolean rs = false;
        Cursor c = null;
        try {
            c = db.query(TABLE_NAME, columnStrings, selection, null, null, null,
                    null);
            if (c != null && c.getCount() > 0) {
                rs = true;
            }
        } catch (Exception e) {
            StackTraceElement stackTraceElem = new Throwable().getStackTrace()[0];
            StringBuilder sb = new StringBuilder();
            sb.append(stackTraceElem.getFileName()).append(":").append(
                    stackTraceElem.getLineNumber());
            Analytics.reportError(sb.toString(),
                    e.toString() + " database:" + db.getPath(), "error_report_db", "error_db_key_book");
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return rs;
    }

    /**
     * Builds a record from the current row using only the columns in names; unselected fields keep
     * 0 or null. A selected title or content that is NULL or cannot be decoded becomes "".
     */
    private static GrammarRecord readGrammarRecord(final List<String> names, final Cursor c) {
        GrammarRecord grammar = new GrammarRecord();
        if (names.contains(COLUMN_ID)) {
            grammar.id = c.getInt(c.getColumnIndex(COLUMN_ID));
        }
        if (names.contains(COLUMN_BOOK_ID)) {
            grammar.bookId = c.getInt(c.getColumnIndex(COLUMN_BOOK_ID));
        }
        if (names.contains(COLUMN_SEQUENCE)) {
            grammar.sequence = c.getInt(c
                    .getColumnIndex(COLUMN_SEQUENCE));
        }
        if (names.contains(COLUMN_CONTENT)) {
            byte[] detail = c.getBlob(c.getColumnIndex(COLUMN_CONTENT));
            if (detail != null) {
                // The blob length is truncated to a multiple of 16 in the same way as word
                // details: a 20-byte blob is decoded with length 16, and a 15-byte blob is
                // skipped, so content ends up as "".
                int blen = detail.length;
                blen = (blen / 16) * 16; // fix the input strings to have a
                // length that is a
                // multiple of 16.
                if (blen >= 16) {
                    String decrypted = BlobCodec.decode(detail, blen);
                    grammar.content = decrypted;
                }
            }

            if (grammar.content == null) {
                grammar.content = "";
            }
        }
        if (names.contains(COLUMN_TITLE)) {
            grammar.title = c.getString(c.getColumnIndex(COLUMN_TITLE));
            if (grammar.title == null) {
                grammar.title = "";
            }
        }
        return grammar;
    }

    /**
     * The order here differs from the flag order, which does not affect reading, since
     * readGrammarRecord finds each column by name.
     */
    private static List<String> columnsFor(final long flag) {
        List<String> names = new LinkedList<>();
        if ((flag & FLAG_ID) != 0) {
            names.add(COLUMN_ID);
        }
        if ((flag & FLAG_BOOK_ID) != 0) {
            names.add(COLUMN_BOOK_ID);
        }
        if ((flag & FLAG_CONTENT) != 0) {
            names.add(COLUMN_CONTENT);
        }
        if ((flag & FLAG_SEQUENCE) != 0) {
            names.add(COLUMN_SEQUENCE);
        }
        if ((flag & FLAG_TITLE) != 0) {
            names.add(COLUMN_TITLE);
        }
        return names;
    }

    /**
     * Holds one grammar row; which fields carry data depends on the mask used to read it.
     */
    public static class GrammarRecord {
        public int id;
        public int bookId;
        public int sequence;
        public String title;
        public String content;
    }
}
