/*
 * Reads rows of the SQLite 'page' table into Page objects and fetches only the columns picked by a
 * bitmask of FLAG_ constants. Each loader first forces FLAG_ID on and turns the mask into a column
 * list with projection. It then queries and hands each cursor row to readPage, which fills only
 * the fields whose columns are in that list. Anchors are stored as a blob that goes through
 * BlobCodec and is then parsed as a JSON array, and images are a blob decoded into a Bitmap.
 * Caught errors are reported to Analytics rather than thrown, and an OutOfMemoryError in a list
 * load frees the decoded bitmaps and reloads without images.
 */
package com.kk.yingyu100.book.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.BlobCodec;
import com.kk.yingyu100.utils.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageStore {
    // bitmasks

    public static final long FLAG_ID = 1;
    /**
     * Each flag is a separate bit, so callers OR them together, for example FLAG_PAGE_NO |
     * FLAG_IMG gives 40. projection maps each set bit to one column.
     */
    public static final long FLAG_BOOK_ID = 2;
    public static final long FLAG_UNIT_ID = 4;
    public static final long FLAG_PAGE_NO = 8;
    public static final long FLAG_ANCHORS = 16;
    public static final long FLAG_IMG = 32;
    public static final long FLAG_IMG_URI = 64;


    // table 'page'
    private static final String TABLE = "page";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_BOOK_ID = "book_id";
    private static final String COLUMN_UNIT_ID = "unit_id";
    private static final String COLUMN_IMG = "img";
    private static final String COLUMN_IMG_URI = "img_uri";
    private static final String COLUMN_PAGE_NO = "page_no";
    private static final String COLUMN_ANCHORS = "anchors";
    /**
     * This column is never put in a projection; it is used only to order the pages of a book.
     */
    private static final String COLUMN_SEQUENCE = "sequence";

    /**
     * Fields whose flag was not requested keep Java defaults (0 or null). String fields that were
     * requested but hold NULL in the row are set to "".
     */
    public static class Page {
        public int id;
        public int bookId;
        public int unitId;
        public String pageNo;
        /**
         * Null when the anchors column was not requested or its decoded text could not be parsed
         * as a JSON array.
         */
        public Anchor[] anchors;
        /**
         * Null when FLAG_IMG was not requested, when the blob was NULL or undecodable, or after an
         * out-of-memory reload.
         */
        public Bitmap image;
        public String imageUri;
    }

    /**
     * One rectangle read from the JSON keys x1, y1, x2, y2 and bid. No ordering between the
     * corners is checked.
     */
    public static class Anchor {
        public int x1;
        public int y1;
        public int x2;
        public int y2;
        public int bid;
    }

    /**
     * Returns the book's pages sorted by sequence, ascending. With no rows, or an exception before
     * the first row, it returns an empty list. An exception mid-read returns the pages read so
     * far.
     */
    static List<Page> loadPagesByBook(SQLiteDatabase db, int bookId, long flags) {
        flags |= FLAG_ID;
        List<String> columnsList = projection(flags);
        // bookId is an int, so concatenating it into the selection can only add digits and a minus
        // sign.
        String selection = COLUMN_BOOK_ID + "=" + bookId;
        // A zero-capacity list, so the no-row and error paths still return a non-null list.
        List<Page> result = new ArrayList<Page>(0);
        Cursor cursor = null;
        try {
            cursor = db.query(
                    TABLE,
                    columnsList.toArray(new String[0]),
                    selection,
                    null,
                    null,
                    null,
                    COLUMN_SEQUENCE + " ASC"
            );
            if (cursor != null && cursor.getCount() > 0) {
                result = new ArrayList<Page>(cursor.getCount());
                cursor.moveToFirst();

                 do {
                     result.add(readPage(columnsList, cursor));
                 } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            // Element 0 of a fresh Throwable's stack trace is this method's own frame, so the
            // reported location is this file and the line of this statement.
            StackTraceElement stackTrace = new Throwable().getStackTrace()[0];
            Analytics.reportError(stackTrace.getFileName() + ":" + stackTrace.getLineNumber(), e.toString() + " database:" + db.getPath() ,"error_report_db","error_db_key_book");
        } catch (OutOfMemoryError error) {
            StackTraceElement stackTrace = new Throwable().getStackTrace()[0];
            Analytics.reportError(stackTrace.getFileName() + ":" + stackTrace.getLineNumber(), error.toString() + " database:" + db.getPath() ,"error_report_db","error_db_key_book");
            // result holds the pages read before memory ran out. Recycling their bitmaps releases
            // pixel memory before the reload.
            for (Page page: result) {
                if (page.image != null) {
                    page.image.recycle();
                    page.image = null;
                }
            }
            result.clear();
            // The reload's list replaces the cleared one and all its images are null. Callers that
            // passed FLAG_IMG must still handle a page without an image.
            System.gc();
            // retry without the page images
            result = loadPagesByBook(db, bookId, flags & ~FLAG_IMG);
        } finally {
            // The reload opens and closes its own cursor, so this closes only the cursor of the
            // failed attempt.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * A null or empty id list returns an empty list without touching the database. There is no
     * ORDER BY, so results come in database order, not pageIds order. Ids with no row yield no
     * page, and a repeated id matches its row once.
     */
    static List<Page> loadPagesByIds(SQLiteDatabase db, List<Integer> pageIds, long flags) {
        List<Page> result = new ArrayList<Page>(0);
        if (pageIds == null || pageIds.size() == 0) {
            return result;
        }
        flags |= FLAG_ID;
        List<String> columnsList = projection(flags);
        final StringBuffer whereClause = new StringBuffer();
        final int length = pageIds.size();
        for (int i = 0; i < length; i++) {
            final int id = pageIds.get(i);
            whereClause.append(COLUMN_ID);
            whereClause.append("=");
            whereClause.append(id);
            whereClause.append(" OR ");
        }
        // Drops the trailing " OR " (4 characters). Example: ids [3, 7] build "_id=3 OR _id=7 OR
        // ", which becomes "_id=3 OR _id=7".
        final String selection = whereClause.substring(0, whereClause.length() - 4);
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
                result = new ArrayList<Page>(cursor.getCount());
                cursor.moveToFirst();
                 do {
                     result.add(readPage(columnsList, cursor));
                 } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            StackTraceElement stackTrace = new Throwable().getStackTrace()[0];
            Analytics.reportError(stackTrace.getFileName() + ":" + stackTrace.getLineNumber(), e.toString() + " database:" + db.getPath() ,"error_report_db","error_db_key_book");
        } catch (OutOfMemoryError error) {
            StackTraceElement stackTrace = new Throwable().getStackTrace()[0];
            Analytics.reportError(stackTrace.getFileName() + ":" + stackTrace.getLineNumber(), error.toString() + " database:" + db.getPath() ,"error_report_db","error_db_key_book");
            for (Page page: result) {
                if (page.image != null) {
                    page.image.recycle();
                    page.image = null;
                }
            }
            result.clear();
            System.gc();
            // retry without the page images
            result = loadPagesByIds(db, pageIds, flags & ~FLAG_IMG);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Returns the single matching page, or null when no row matches or an error is caught before
     * readPage returns. Unlike the list loaders, an out-of-memory error here is logged but not
     * retried without images.
     */
    static Page loadPage(SQLiteDatabase db, int pageId, long flags) {
        flags |= FLAG_ID;
        List<String> columnsList = projection(flags);
        String selection = COLUMN_ID + "=" + pageId;
        Page result = null;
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
            // Load page
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = readPage(columnsList, cursor);
            }
        } catch (Exception e) {
            StackTraceElement stackTrace = new Throwable().getStackTrace()[0];
            String errorlocation = stackTrace.getFileName() + ":" +
                    stackTrace.getLineNumber();
            String errormsg = e.toString() + " database:" + db.getPath();
            Analytics.reportError(errorlocation, errormsg, "error_report_db","error_db_key_book");
            LogUtils.log(errormsg);
        } catch (OutOfMemoryError error) {
            StackTraceElement stackTrace = new Throwable().getStackTrace()[0];
            String errorlocation = stackTrace.getFileName() + ":" +
                    stackTrace.getLineNumber();
            String errormsg = error.toString() + " database:" + db.getPath();
            Analytics.reportError(errorlocation, errormsg, "error_report_db","error_db_key_book");
            if (result != null && result.image != null) {
                result.image.recycle();
                result.image = null;
            }
            LogUtils.log(errormsg);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Read a page from {@link Cursor}
     * @param columns all the columns in the cursor
     * @param cursor the cursor to read from
     * @return a page
     */
    private static Page readPage(List<String> columns, Cursor cursor) throws FileNotFoundException {
        Page page = new Page();

        // 1. find the page id in this cursor row
        if (columns.contains(COLUMN_ID)) {
            // Columns are looked up by name because their position in the cursor depends on which
            // flags were set.
            page.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
        }

        // 2. find the page number
        if (columns.contains(COLUMN_PAGE_NO)) {
            page.pageNo = cursor.getString(cursor.getColumnIndex(COLUMN_PAGE_NO));
            // NULL becomes "" so a caller that requested the page number always gets a non-null
            // string.
            if (page.pageNo == null) {
                page.pageNo = "";
            }
        }

        // 3. find the  owner book id
        if (columns.contains(COLUMN_BOOK_ID)) {
            page.bookId = cursor.getInt(cursor.getColumnIndex(COLUMN_BOOK_ID));
        }

        // 4. find the owner unit id
        if (columns.contains(COLUMN_UNIT_ID)) {
            page.unitId = cursor.getInt(cursor.getColumnIndex(COLUMN_UNIT_ID));
        }

        // 5. read the anchors
        if (columns.contains(COLUMN_ANCHORS)) {
            final int index = cursor.getColumnIndex(COLUMN_ANCHORS);
            byte[] ciphered = cursor.getBlob(index);
            String jsonUtf8 = "";
            if (ciphered != null) {
                // only whole 16-byte blocks are decoded
                int newLen = ciphered.length-(ciphered.length%16);
                // Example: a 37-byte blob gives newLen 32 and its last 5 bytes are ignored. A blob
                // shorter than 16 bytes leaves jsonUtf8 as "".
                if (newLen >= 16) {
                    jsonUtf8 = BlobCodec.decode(ciphered, newLen);
                    if (jsonUtf8 == null) {
                        jsonUtf8 = "";
                    }
                }
            }
            try {
                // An empty or unparsable string makes the JSONArray constructor throw, so
                // page.anchors stays null. A bad element later in the loop leaves the array
                // allocated with null entries from that index on.
                JSONArray anchors = new JSONArray(jsonUtf8);
                final int a_length = anchors.length();
                page.anchors = new Anchor[a_length];
                for (int i = 0; i < a_length; i++) {
                    Anchor anchor = new Anchor();
                    JSONObject anchor_obj = anchors.getJSONObject(i);
                    anchor.x1 = anchor_obj.getInt("x1");
                    anchor.x2 = anchor_obj.getInt("x2");
                    anchor.y1 = anchor_obj.getInt("y1");
                    anchor.y2 = anchor_obj.getInt("y2");
                    anchor.bid = anchor_obj.getInt("bid");
                    page.anchors[i] = anchor;
                }
            } catch (Exception e) {
                // Anchor errors are logged and reported but do not abort the page; the image and
                // URI steps still run.
                StackTraceElement stackTrace = new Throwable().getStackTrace()[0];
                String errorlocation = stackTrace.getFileName() + ":" +
                        stackTrace.getLineNumber();
                String errormsg = e.toString();
                LogUtils.log(errormsg + " PageId:" + page.id);
                Analytics.reportError(errorlocation, errormsg, "error_report_db", "error_db_key_book");
            }
        }

        // 6. find the image
        if (columns.contains(COLUMN_IMG)) {
            byte[] data = cursor.getBlob(cursor.getColumnIndex(COLUMN_IMG));
            if (data != null) {
                // BitmapFactory returns null for bytes it cannot decode, leaving image null. An
                // OutOfMemoryError thrown here propagates to the loader's handler.
                page.image = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
            }
        }

        // 7. find the image uri
        if (columns.contains(COLUMN_IMG_URI)) {
            page.imageUri = cursor.getString(cursor.getColumnIndex(COLUMN_IMG_URI));
            if (page.imageUri == null) {
                page.imageUri = "";
            }
        }

        return page;
    }

    /**
     * Create a 'SELECT *'-style projection for the given bitmask
     */
    private static List<String> projection(long bitmask) {
        // Column order follows the flag bits rather than the caller's wishes. readPage finds
        // columns by name, so the order does not matter.
        List<String> list = new LinkedList<String>();
        if ((bitmask & FLAG_ID) != 0) {
            list.add(COLUMN_ID);
        }
        if ((bitmask & FLAG_BOOK_ID) != 0) {
            list.add(COLUMN_BOOK_ID);
        }
        if ((bitmask & FLAG_UNIT_ID) != 0) {
            list.add(COLUMN_UNIT_ID);
        }
        if ((bitmask & FLAG_PAGE_NO) != 0) {
            list.add(COLUMN_PAGE_NO);
        }
        if ((bitmask & FLAG_ANCHORS) != 0) {
            list.add(COLUMN_ANCHORS);
        }
        if ((bitmask & FLAG_IMG) != 0) {
            list.add(COLUMN_IMG);
        }
        if ((bitmask & FLAG_IMG_URI) != 0) {
            list.add(COLUMN_IMG_URI);
        }
        return list;
    }
}
