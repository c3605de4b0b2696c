/*
 * Owns the SQLite schema for the app's local database and offers generic row operations on it.
 * onCreate builds the setting, download, download_listen, download_book_info and search_history
 * tables and inserts the default setting row. onUpgrade adds the tables a version 1 or 2 database
 * lacks, and onDowngrade deletes the database file. insertRow, queryTable, deleteRows, updateRows
 * and replaceRow each take a table name, report any exception through Analytics and return 0 or
 * null instead of throwing. bulkInsertRows runs a whole batch in one transaction, and queryTable
 * reuses a cached database handle and a single shared query builder.
 */
package com.kk.yingyu100.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.LogUtils;

public class DictDatabaseHelper extends SQLiteOpenHelper {

    private final static String TAG = "DictDataBaseHelper";

    private final Context context;

    /**
     * Set by onCreate or onUpgrade, or on the first queryTable call. Only queryTable reads it; the
     * write operations call getWritableDatabase each time.
     */
    private SQLiteDatabase database;
    /**
     * One builder is reused by every queryTable call, so its table has to be set again at the
     * start of each call.
     */
    private final SQLiteQueryBuilder queryBuilder;

    public static final String DATABASE_NAME = "Dict.db";

    /**
     * Current schema version. The steps in onUpgrade cover stored versions 1 and 2.
     */
    public static final int DATABASE_VERSION = 3;

    /**
     * No cursor factory is passed, so SQLiteOpenHelper uses its default cursors. The context is
     * kept so that onUpgrade and onDowngrade can delete the database file.
     */
    public DictDatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);

        this.context = context;

        this.queryBuilder = new SQLiteQueryBuilder();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Keeps the handle so that a later queryTable call reuses it instead of opening the
        // database again.
        this.database = db;

        String sql = "CREATE TABLE IF NOT EXISTS \"setting\"( sdcard_path TEXT, login_type TEXT, login_info TEXT, text_4 TEXT, text_5 TEXT, text_6 TEXT, text_7 TEXT, text_8 TEXT, text_9 TEXT, text_10 TEXT, display_mode INTEGER, auto_download INTEGER, push INTEGER, push_vibrate INTEGER, push_voice INTEGER, book_id INTEGER, first_start INTEGER, mobile_voice INTEGER, main_prompt INTEGER, page_prompt INTEGER, page_prompt1 INTEGER, page_prompt2 INTEGER, page_prompt3 INTEGER, page_prompt4 INTEGER, page_prompt5 INTEGER, page_prompt6 INTEGER, int_10 INTEGER, int_11 INTEGER, int_12 INTEGER, _id INTEGER PRIMARY KEY AUTOINCREMENT )";
        db.execSQL(sql);

        // The setting table gets its default row right after it is created, within the same
        // onCreate call.
        sql = SettingDao.INSERT_DEFAULT_SQL;
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS \"download\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, resource_name TEXT, service_version INTEGER, service_userversion TEXT, support_version INTEGER, update_content TEXT, download_url TEXT, resource_size INTEGER, resource_md5 TEXT, patch_url TEXT, patch_md5 TEXT, source_md5 TEXT, local_download_version INTEGER, local_downloaded_size INTEGER, patch_update INTEGER, text_1 TEXT, text_2 TEXT, text_3 TEXT, text_4 TEXT, text_5 TEXT, int_1 INTEGER, int_2 INTEGER, int_3 INTEGER, int_4 INTEGER, int_5 INTEGER)";
        db.execSQL(sql);

        String createDownloadLog = "CREATE TABLE IF NOT EXISTS \"download_listen\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, info_id INTEGER, name TEXT, title TEXT, cover TEXT, audio TEXT, text_2 TEXT, text_3 TEXT, text_4 TEXT, text_5 TEXT, category INTEGER, grade INTEGER, size INTEGER, sequence INTEGER, english INTEGER, chinese INTEGER, volume INTEGER, step INTEGER, int_1 INTEGER, int_2 INTEGER, int_3 INTEGER, int_4 INTEGER, int_5 INTEGER)";
        db.execSQL(createDownloadLog);

        String createDownloadBookInfoTable = DownloadBookInfoDao.CREATE_TABLE_SQL;
        db.execSQL(createDownloadBookInfoTable);

        //搜索历史记录
        String searchHistoryTable = "CREATE TABLE IF NOT EXISTS \"search_history\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, string TEXT, detail TEXT, type INTEGER, time INTEGER)";

        db.execSQL(searchHistoryTable);


        Log.i(TAG, "onCreate success !!!-----------------------------------------------------!!!");

    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int curVer) {
        this.database = db;
        if (oldVer > curVer) {
            context.deleteDatabase(DATABASE_NAME);
        } else {
            // Case 1 has no break, so a version 1 database runs both steps: it gains
            // download_listen, then download_book_info and search_history. A version 2 database
            // runs only the second step. Any other stored version is logged and returns before the
            // success log.
            switch (oldVer) {
            case 1:
                db.execSQL("CREATE TABLE IF NOT EXISTS \"download_listen\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, info_id INTEGER, name TEXT, title TEXT, cover TEXT, audio TEXT, text_2 TEXT, text_3 TEXT, text_4 TEXT, text_5 TEXT, category INTEGER, grade INTEGER, size INTEGER, sequence INTEGER, english INTEGER, chinese INTEGER, volume INTEGER, step INTEGER, int_1 INTEGER, int_2 INTEGER, int_3 INTEGER, int_4 INTEGER, int_5 INTEGER)");
                // 继续执行版本 2 的升级
            case 2:
                db.execSQL(DownloadBookInfoDao.CREATE_TABLE_SQL);
                db.execSQL("CREATE TABLE IF NOT EXISTS \"search_history\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, string TEXT, detail TEXT, type INTEGER, time INTEGER)");
                break;
            default:
                LogUtils.logUnexpectedValue(oldVer);
                return;
            }
            Log.i(TAG, "onUpgrade success !!!-----------------------------------------------------!!!");
        }
    }

    /**
     * Deletes the file named DATABASE_NAME, whatever name was passed to the constructor.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        context.deleteDatabase(DATABASE_NAME);
    }

    /**
     * Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails without
     * throwing. 0 means an exception was caught and reported.
     */
    public long insertRow(final String tableName, final ContentValues contentValues) {

        long insertId = 0;

        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();

            insertId = db.insert(tableName, null, contentValues);
        } catch (Exception e) {
            // Element 0 of a fresh Throwable's stack trace is this method's own frame, so the
            // report names this file and line, not the caller's.
            StackTraceElement[] elements = (new Throwable()).getStackTrace();
            Analytics.reportError(elements[0].getFileName() + ":" + elements[0].getLineNumber(),
                    e.toString(), "error_report_provider", "error_provider_key");
        }


        return insertId;
    }

    /**
     * Returns a cursor the caller must close, or null if the query throws. getReadableDatabase is
     * called only when no handle is cached yet, for example when neither onCreate nor onUpgrade
     * ran in this process.
     */
    public Cursor queryTable(final String tableName, final String[] columns,
                             final String selection, final String[] selectionArgs,
                             final String groupBy, final String having,
                             final String sortOrder, final String limit) {
        if (database == null) {
            database = super.getReadableDatabase();
        }

        // This must come before the query because the builder is shared between calls.
        this.queryBuilder.setTables(tableName);

        Cursor cursor = null;

        try {
            cursor = this.queryBuilder.query(database, columns,
                    selection, selectionArgs, groupBy,
                    having, sortOrder, limit);

        } catch (Exception e) {

            StackTraceElement[] elements = (new Throwable()).getStackTrace();
            Analytics.reportError(elements[0].getFileName() + ":" + elements[0].getLineNumber(),
                    e.toString(), "error_report_provider", "error_provider_key");

        }

        return cursor;

    }

    /**
     * Returns the number of deleted rows. The result is 0 both when nothing matched and when an
     * exception was reported; a null where clause deletes every row.
     */
    public int deleteRows(final String tableName, final String where, final String[] whereArgs) {

        int rowCount = 0;
        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();

            rowCount = db.delete(tableName, where, whereArgs);

        } catch (Exception e) {

            StackTraceElement[] elements = (new Throwable()).getStackTrace();
            Analytics.reportError(elements[0].getFileName() + ":" + elements[0].getLineNumber(),
                    e.toString(), "error_report_provider", "error_provider_key");

        }

        return rowCount;
    }

    /**
     * Returns the count of changed rows, or 0 after a reported exception.
     */
    public int updateRows(final String tableName, final ContentValues contentValues,
                          final String where, final String[] whereArgs) {
        int rowCount = 0;

        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();

            rowCount = db.update(tableName, contentValues, where, whereArgs);

        } catch (Exception e) {

            StackTraceElement[] elements = (new Throwable()).getStackTrace();
            Analytics.reportError(elements[0].getFileName() + ":" + elements[0].getLineNumber(),
                    e.toString(), "error_report_provider", "error_provider_key");
        }
        return rowCount;
    }

    /**
     * The result is the row id of the replaced or inserted row, despite the variable name. It is
     * -1 when the replace fails without throwing, and 0 after a reported exception.
     */
    public long replaceRow(final String tableName, final ContentValues contentValues) {

        long rowCount = 0;
        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();

            rowCount = db.replace(tableName, null, contentValues);

        } catch (Exception e) {

            StackTraceElement[] elements = (new Throwable()).getStackTrace();

            Analytics.reportError(elements[0].getFileName() + ":" + elements[0].getLineNumber(),
                    e.toString(), "error_report_provider", "error_provider_key");
        }

        return rowCount;
    }

    /**
     * All rows go in one transaction. Either every row is committed and the array length is
     * returned, or the first negative row id ends the loop and 0 is returned with nothing
     * committed. Unlike the other operations, exceptions are not caught here, and a null array
     * throws.
     */
    public int bulkInsertRows(final String tableName, final ContentValues[] contentValuesArray) {
        int insertCount = 0;

        SQLiteDatabase db = this.getWritableDatabase();

        db.beginTransaction();

        try {
            int len = contentValuesArray.length;

            for (int index = 0; index < len; index++) {
                ContentValues value = contentValuesArray[index];
                long rowId = db.insert(tableName, null, value);

                if (rowId < 0) {
                    // 插入失败时不提交事务，整批回滚
                    return insertCount;
                }
            }

            db.setTransactionSuccessful();
        } finally {
            // endTransaction in the finally block also runs on the early return and on exceptions.
            // Because setTransactionSuccessful was not reached in those cases, the whole batch is
            // rolled back.
            db.endTransaction();
        }

        // This line runs only after the transaction commits, so every row in the array was
        // inserted.
        insertCount = contentValuesArray.length;

        return insertCount;
    }
}
