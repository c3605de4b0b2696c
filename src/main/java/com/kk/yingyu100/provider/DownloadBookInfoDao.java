/*
 * Reads and writes the download_book_info table through the content provider at
 * DictProvider.DOWNLOAD_BOOK_INFO_URI, not by opening the database directly. BookInfo carries one
 * row's book id, support version, service version and resource size. insertBookInfos replaces the
 * whole table with a new list, queryBookInfo looks up one newer entry for a book, and
 * queryAllBookInfos lists ids and sizes. The delete methods remove one book or all rows. Every
 * method catches exceptions, reports them through Analytics and returns null, an empty list or
 * false.
 */
package com.kk.yingyu100.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.LogUtils;

import java.util.ArrayList;

/**
 * 下载列表数据访问类
 */
public class DownloadBookInfoDao {
    public static final String TABLE_NAME = "download_book_info";
    /**
     * DictDatabaseHelper runs this in onCreate and in the upgrade from versions 1 and 2. IF NOT
     * EXISTS leaves an existing table untouched.
     */
    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS \"download_book_info\"( _id INTEGER PRIMARY KEY AUTOINCREMENT , book_id INTEGER , support_version INTEGER, service_version INTEGER, resource_size INTEGER,text_1 TEXT, text_2 TEXT, text_3 TEXT, text_4 TEXT, text_5 TEXT, int_1 INTEGER, int_2 INTEGER, int_3 INTEGER, int_4 INTEGER, int_5 INTEGER)";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_BOOK_ID = "book_id";//book_id
    private static final String COLUMN_SUPPORT_VERSION = "support_version";//资源支持的版本号
    private static final String COLUMN_SERVICE_VERSION = "service_version";//资源最新的版本号
    private static final String COLUMN_RESOURCE_SIZE = "resource_size";//资源大小
    private static final String COLUMN_TEXT_1 = "text_1";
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
     * Fetches at most one row with all columns and checks whether the result has the named column.
     * The limit text is carried in the sort-order argument because this query call has no separate
     * limit parameter. Returns false when the cursor is null or the query throws, and always
     * closes the cursor.
     */
    private static boolean columnExists(Context context, String columnName) {
        Cursor cursor = null;

        boolean exists = false;

        try {
            cursor = context.getContentResolver().query(DictProvider.DOWNLOAD_BOOK_INFO_URI,
                    null, null, null, "book_id ASC limit 1 offset 0");

            exists = (cursor != null && cursor.getColumnIndex(columnName) != -1);
        } catch (Exception e) {

            StackTraceElement[] elements = (new Throwable()).getStackTrace();
            Analytics.reportError(elements[0].getFileName() + ":" + elements[0].getLineNumber(),
                    e.toString(), "error_report_provider", "error_provider_key_download");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return exists;
    }

    /**
     * Plain row holder. Any field not read from a cursor stays 0.
     */
    public static class BookInfo {
        public int bookId;//资源id
        public long resourceSize;//资源大小
        public int supportVersion;//支持的版本
        public int serviceVersion;//服务版本

        public BookInfo() {
        }

        /**
         * version maps to supportVersion and currentVersion maps to serviceVersion. The int size
         * is widened into the long field.
         */
        public BookInfo(int bookId, int version, int currentVersion, int resourceSize) {
            this.bookId = bookId;
            this.supportVersion = version;
            this.serviceVersion = currentVersion;
            this.resourceSize = resourceSize;
        }
    }

    /**
     * 通过BookId查询BookInfo
     */
    public static BookInfo queryBookInfo(final Context context, int bookId,
                                         int supportVersion, int serviceVersion) {

        BookInfo bookInfo = null;

        String[] columns = new String[]{
                COLUMN_BOOK_ID,
                COLUMN_SERVICE_VERSION,
                COLUMN_SUPPORT_VERSION,
                COLUMN_RESOURCE_SIZE
        };

        // The values are concatenated into the SQL as integers. For example, bookId 12,
        // supportVersion 2 and serviceVersion 5 give "book_id = 12 and support_version = 2 and
        // service_version > 5". A row therefore matches only if its stored service version is
        // above the one passed in; otherwise null is returned.
        String selection = COLUMN_BOOK_ID + " = " + bookId
                + " and " + COLUMN_SUPPORT_VERSION + " = " + supportVersion
                + " and " + COLUMN_SERVICE_VERSION + " > " + serviceVersion;

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(DictProvider.DOWNLOAD_BOOK_INFO_URI,
                    columns, selection, null, null);

            // If several rows match, only the first is read. No sort order is given, so which row
            // comes first is left to the provider.
            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();

                bookInfo = new BookInfo();

                int idIndex = cursor.getColumnIndex(COLUMN_BOOK_ID);
                int textIndex4 = cursor.getColumnIndex(COLUMN_RESOURCE_SIZE);
                int textIndex2 = cursor.getColumnIndex(COLUMN_SUPPORT_VERSION);
                int textIndex3 = cursor.getColumnIndex(COLUMN_SERVICE_VERSION);


                bookInfo.bookId = cursor.getInt(idIndex);
                bookInfo.resourceSize = cursor.getLong(textIndex4);
                bookInfo.supportVersion = cursor.getInt(textIndex2);
                bookInfo.serviceVersion = cursor.getInt(textIndex3);

                Log.i("HLyingyu100", "DatabaseInfoTable[" + (new Throwable()).getStackTrace()[0].getLineNumber()
                        + "] queryDownloadInfoByBookId()  mBookId:" + bookInfo.bookId
                        + " mResourceSize:" + bookInfo.resourceSize
                        + " mSupportVersion:" + bookInfo.supportVersion
                        + " mServiceSupportVersion:" + bookInfo.serviceVersion);
            }

        } catch (Exception e) {

            StackTraceElement[] elements = (new Throwable()).getStackTrace();
            Analytics.reportError(elements[0].getFileName() + ":" + elements[0].getLineNumber(),
                    e.toString(), "error_report_provider", "error_provider_key_download");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bookInfo;
    }


    /**
     * Only book id and size are projected, so supportVersion and serviceVersion stay 0 in every
     * returned item. When there are no rows the list is empty, never null. If the query fails
     * partway, items added before the failure stay in the list.
     */
    public static ArrayList<BookInfo> queryAllBookInfos(final Context context) {

        ArrayList<BookInfo> bookInfoList = new ArrayList<BookInfo>();

        String[] columns = new String[]{
                COLUMN_BOOK_ID,
                COLUMN_RESOURCE_SIZE
        };

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(DictProvider.DOWNLOAD_BOOK_INFO_URI, columns, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();

                int idIndex = cursor.getColumnIndex(COLUMN_BOOK_ID);
                int textIndex2 = cursor.getColumnIndex(COLUMN_RESOURCE_SIZE);

                // moveToFirst has already placed the cursor on the first row, so the body reads
                // that row before moveToNext is tried.
                do {
                    BookInfo bookInfo = new BookInfo();
                    bookInfo.resourceSize = cursor.getLong(textIndex2);
                    bookInfo.bookId = cursor.getInt(idIndex);

                    bookInfoList.add(bookInfo);
                } while (cursor.moveToNext());
            }


        } catch (Exception e) {

            StackTraceElement[] elements = (new Throwable()).getStackTrace();
            Analytics.reportError(elements[0].getFileName() + ":" + elements[0].getLineNumber(),
                    e.toString(), "error_report_provider", "error_provider_key_download");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bookInfoList;
    }


    /**
     * Deletes every row with this book id and returns true if at least one was removed. A null
     * book throws on book.bookId inside the try block, so the error is reported and the method
     * returns false.
     */
    public static boolean deleteBookInfo(final Context context, BookInfo book) {

        boolean isSuccess = false;

        try {
            ContentResolver resolver = context.getContentResolver();

            String whereStr = COLUMN_BOOK_ID + "=" + book.bookId;

            int count = resolver.delete(DictProvider.DOWNLOAD_BOOK_INFO_URI, whereStr, null);
            if (count > 0) {
                isSuccess = true;
            }

        } catch (Exception e) {

            StackTraceElement[] elements = (new Throwable()).getStackTrace();
            Analytics.reportError(elements[0].getFileName() + ":" + elements[0].getLineNumber(),
                    e.toString(), "error_report_provider", "error_provider_key");
        }

        return isSuccess;
    }

    /**
     * A null selection removes all rows. An already empty table returns false, not an error.
     */
    public static boolean deleteAllBookInfos(final Context context) {

        boolean isSuccess = false;

        try {
            ContentResolver resolver = context.getContentResolver();

            int count = resolver.delete(DictProvider.DOWNLOAD_BOOK_INFO_URI, null, null);

            if (count > 0) {
                isSuccess = true;
            }
        } catch (Exception e) {
            StackTraceElement[] elements = (new Throwable()).getStackTrace();
            Analytics.reportError(elements[0].getFileName() + ":" + elements[0].getLineNumber(),
                    e.toString(), "error_report_provider", "error_provider_key");
        }

        return isSuccess;
    }

    /**
     * Replaces the table contents with the given list. Null or empty input is logged and returns
     * false without touching the stored rows.
     */
    public static boolean insertBookInfos(final Context context, final ArrayList<BookInfo> bookInfos) {

        boolean isSuccess = false;

        if (bookInfos == null) {
            LogUtils.logInvalidInput();
            return isSuccess;
        }

        if (bookInfos.size() == 0) {
            LogUtils.logInvalidInput();
            return isSuccess;
        }

        try {
            int len = bookInfos.size();

            // All ContentValues are built before the delete. A failure while converting, such as a
            // null element, therefore throws before any stored row is removed.
            ContentValues[] contentValuesArrays = new ContentValues[len];
            for (int index = 0; index < len; index++) {
                BookInfo bookInfo = bookInfos.get(index);
                contentValuesArrays[index] = toContentValues(bookInfo);
            }

            // The delete result is ignored. The delete and the bulk insert are two separate
            // provider calls, not one transaction.
            deleteAllBookInfos(context);
            ContentResolver resolver = context.getContentResolver();
            int count = resolver.bulkInsert(DictProvider.DOWNLOAD_BOOK_INFO_URI, contentValuesArrays);

            // Success means the provider reported at least one inserted row.
            if (count > 0) {
                isSuccess = true;
            }

        } catch (Exception e) {

            StackTraceElement[] elements = (new Throwable()).getStackTrace();
            Analytics.reportError(elements[0].getFileName() + ":" + elements[0].getLineNumber(),
                    e.toString(), "error_report_provider", "error_provider_key_download");
        }

        return isSuccess;
    }

    /**
     * _id is left out so that AUTOINCREMENT assigns it. The text_n and int_n columns are not set.
     */
    private static ContentValues toContentValues(BookInfo bookInfo) {
        ContentValues contentValue = new ContentValues();
        contentValue.put(COLUMN_SUPPORT_VERSION, bookInfo.supportVersion);
        contentValue.put(COLUMN_SERVICE_VERSION, bookInfo.serviceVersion);
        contentValue.put(COLUMN_RESOURCE_SIZE, bookInfo.resourceSize);
        contentValue.put(COLUMN_BOOK_ID, bookInfo.bookId);
        return contentValue;
    }
}
