/*
 * Reads and writes records of downloadable resources in a table named "download", always going
 * through the content resolver at DictProvider.DOWNLOAD_URI and never touching a database
 * directly. Each row is matched on resource_name, and DownloadInfo carries one row's values
 * between callers and the provider. Every public method catches any exception, reports it to
 * Analytics with the same category and key, and then returns a neutral result: false, an empty
 * list, or a DownloadInfo with default field values. Callers therefore cannot tell "no matching
 * row" apart from "query failed", because both give the same return value.
 */
package com.kk.yingyu100.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.kk.yingyu100.stats.Analytics;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DownloadDao {
    /**
     * Name of the table that CREATE_TABLE_SQL creates; the provider behind DOWNLOAD_URI is
     * expected to serve this table.
     */
    public static final String TABLE_NAME = "download";

    /**
     * Default primary key column _id
     */
    private static final String COLUMN_ID = "_id";
    /**
     * the name of the resource
     */
    private static final String COLUMN_RESOURCE_NAME = "resource_name";
    /**
     * the version that the code of the resource supports.
     */
    private static final String COLUMN_SUPPORT_VERSION = "support_version";

    /**
     * the version code of the resource in service.
     */
    private static final String COLUMN_SERVICE_VERSION = "service_version";

    private static final String COLUMN_SERVICE_USERVERSION = "service_userversion";

    /**
     * update content for user to read.
     */
    private static final String COLUMN_UPDATE_CONTENT = "update_content";

    /**
     * the url of the update.
     */
    private static final String COLUMN_DOWNLOAD_URL = "download_url";

    /**
     * the size of the total update.
     */
    private static final String COLUMN_RESOURCE_SIZE = "resource_size";

    /**
     * the md5 of the resource
     */
    private static final String COLUMN_RESOURCE_MD5 = "resource_md5";

    private static final String COLUMN_PATCH_URL = "patch_url";

    private static final String COLUMN_PATCH_MD5 = "patch_md5";

    private static final String COLUMN_SOURCE_MD5 = "source_md5";

    private static final String COLUMN_LOCAL_DOWNLOAD_VERSION = "local_download_version";

    /**
     * the size which has been downloaded in the local.
     */
    private static final String COLUMN_LOCAL_DOWNLOADED_SIZE = "local_downloaded_size";

    /**
     * 1: true, 0/null: false
     */
    private static final String COLUMN_PATCH_UPDATE = "patch_update";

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
     * Creates the table only when it is absent, so running it again on an existing database leaves
     * that database's columns as they are. The table name is wrapped in double quotes, which makes
     * it a quoted SQL identifier. _id is an autoincrementing integer key, and none of the methods
     * below read it back into DownloadInfo.
     */
    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + "\"" + TABLE_NAME + "\"" + "("
                    + " " + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " " + COLUMN_RESOURCE_NAME + " TEXT,"
                    + " " + COLUMN_SERVICE_VERSION + " INTEGER,"
                    + " " + COLUMN_SERVICE_USERVERSION + " TEXT,"
                    + " " + COLUMN_SUPPORT_VERSION + " INTEGER,"
                    + " " + COLUMN_UPDATE_CONTENT + " TEXT,"
                    + " " + COLUMN_DOWNLOAD_URL + " TEXT,"
                    + " " + COLUMN_RESOURCE_SIZE + " INTEGER,"
                    + " " + COLUMN_RESOURCE_MD5 + " TEXT,"
                    + " " + COLUMN_PATCH_URL + " TEXT,"
                    + " " + COLUMN_PATCH_MD5 + " TEXT,"
                    + " " + COLUMN_SOURCE_MD5 + " TEXT,"
                    + " " + COLUMN_LOCAL_DOWNLOAD_VERSION + " INTEGER,"
                    + " " + COLUMN_LOCAL_DOWNLOADED_SIZE + " INTEGER,"
                    + " " + COLUMN_PATCH_UPDATE + " INTEGER,"
                    + " " + COLUMN_TEXT_1 + " TEXT,"
                    + " " + COLUMN_TEXT_2 + " TEXT,"
                    + " " + COLUMN_TEXT_3 + " TEXT,"
                    + " " + COLUMN_TEXT_4 + " TEXT,"
                    + " " + COLUMN_TEXT_5 + " TEXT,"
                    + " " + COLUMN_INT_1 + " INTEGER,"
                    + " " + COLUMN_INT_2 + " INTEGER,"
                    + " " + COLUMN_INT_3 + " INTEGER,"
                    + " " + COLUMN_INT_4 + " INTEGER,"
                    + " " + COLUMN_INT_5 + " INTEGER"
                    + ")";

    /**
     * Mutable holder for one row, with one public field for each column that the queries below
     * project. Text fields stay null and numeric fields stay 0 or false when a row is not found or
     * a read fails.
     */
    public static class DownloadInfo {
        public String resourceName;
        public int supportVersion;
        public int serviceVersion;
        public String serviceUserversion;
        public String updateContent;
        public String downloadUrl;
        public int resourceSize;
        public String resourceMd5;
        public String patchUrl;
        public String patchMd5;
        public String sourceMd5;
        public int localDownloadVersion;
        public int localDownloadedSize;
        public boolean patchUpdate;
    }

    /**
     * Doubles single quotes so the value can sit inside a quoted SQL literal.
     */
    private static String escapeSql(String value) {
        // For example, "it's" becomes "it''s", so a where clause reads resource_name = 'it''s' and
        // the quote stays part of the value instead of ending it. A null name stays null, and
        // string concatenation then inserts the four letters null between the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Reports whether the rows served at DOWNLOAD_URI include a column with this name. It asks for
     * every column (null projection) and inspects only the cursor's column names, not any row
     * data. It returns false when the cursor is null or when the query throws.
     */
    private static boolean columnExists(Context context, String columnName) {
        boolean ret = false;
        Cursor c = null;
        try {
            // The limit and offset are appended to the sort-order argument, so at most one row is
            // requested; only the column set is needed here.
            c = context.getContentResolver().query(
                    DictProvider.DOWNLOAD_URI,
                    null,
                    null,
                    null,
                    COLUMN_ID + " ASC"
                            + " limit " + 1 + " offset " + 0);
            if (c != null) {
                // getColumnIndex gives us the index (0 to ...) of the column -
                // otherwise we get a -1
                if (c.getColumnIndex(columnName) != -1) {
                    ret = true;
                }
            }
        }  catch (Exception e) {
            // Element 0 of a freshly created Throwable's stack trace is the current method's
            // frame. The reported caller is therefore this file's name plus the line where the
            // Throwable was built, not the line that threw e.
            StackTraceElement[] trace = new Throwable().getStackTrace();
            String methodCaller = trace[0].getFileName() + ":" + trace[0].getLineNumber();
            // Only e.toString() is sent, which is the class name and message, so the stack of the
            // original exception is not included in the report.
            Analytics.reportError(methodCaller, e.toString(),
                    "error_report_provider", "error_provider_key_download");
        }
        finally {
            // The cursor is closed in finally so it is released on success, on a null check, and
            // after a caught exception alike.
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Builds one DownloadInfo per row at DOWNLOAD_URI, with no selection and the provider's
     * default order. It returns an empty list when there are no rows, when the cursor is null, or
     * when the query fails. If a failure happens partway through the loop, the list still holds
     * the rows read before the exception, because downloads is returned after the catch block.
     */
    public static List<DownloadInfo> getAllDownloads(Context context) {
        List<DownloadInfo> downloads = new LinkedList<DownloadInfo>();
        String[] projection = new String[]{
                COLUMN_RESOURCE_NAME,
                COLUMN_SERVICE_VERSION,
                COLUMN_SERVICE_USERVERSION,
                COLUMN_SUPPORT_VERSION,
                COLUMN_UPDATE_CONTENT,
                COLUMN_DOWNLOAD_URL,
                COLUMN_RESOURCE_SIZE,
                COLUMN_RESOURCE_MD5,
                COLUMN_PATCH_URL,
                COLUMN_PATCH_MD5,
                COLUMN_SOURCE_MD5,
                COLUMN_LOCAL_DOWNLOAD_VERSION,
                COLUMN_LOCAL_DOWNLOADED_SIZE,
                COLUMN_PATCH_UPDATE
        };
        Cursor c = null;
        try {
            c = context.getContentResolver().query(DictProvider.DOWNLOAD_URI, projection,
                    null, null, null);
            // getCount() > 0 is checked first, so moveToFirst is only called on a cursor that has
            // a row; that is why its return value can be ignored.
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                // Column indexes are looked up once, before the loop, and reused for every row.
                // Since every name here is in the projection, each lookup should give a real index
                // rather than -1.
                int colResourceName = c.getColumnIndex(COLUMN_RESOURCE_NAME);
                int colServiceVersion = c.getColumnIndex(COLUMN_SERVICE_VERSION);
                int colServiceUserversion = c.getColumnIndex(COLUMN_SERVICE_USERVERSION);
                int colSupportVersion = c.getColumnIndex(COLUMN_SUPPORT_VERSION);
                int colUpdateContent = c.getColumnIndex(COLUMN_UPDATE_CONTENT);
                int colDownloadUrl = c.getColumnIndex(COLUMN_DOWNLOAD_URL);
                int colResourceSize = c.getColumnIndex(COLUMN_RESOURCE_SIZE);
                int colResourceMd5 = c.getColumnIndex(COLUMN_RESOURCE_MD5);
                int colPatchUrl = c.getColumnIndex(COLUMN_PATCH_URL);
                int colPatchMd5 = c.getColumnIndex(COLUMN_PATCH_MD5);
                int colSourceMd5 = c.getColumnIndex(COLUMN_SOURCE_MD5);
                int colLocalDownloadVersion = c.getColumnIndex(COLUMN_LOCAL_DOWNLOAD_VERSION);
                int colLocalDownloadedSize = c.getColumnIndex(COLUMN_LOCAL_DOWNLOADED_SIZE);
                int colPatchUpdate = c.getColumnIndex(COLUMN_PATCH_UPDATE);
                // A do-while is used because the cursor already sits on the first row; moveToNext
                // returns false after the last row, which ends the loop.
                do {
                    DownloadInfo di = new DownloadInfo();
                    di.resourceName = c.getString(colResourceName);
                    di.serviceVersion = c.getInt(colServiceVersion);
                    di.serviceUserversion = c.getString(colServiceUserversion);
                    di.supportVersion = c.getInt(colSupportVersion);
                    di.updateContent = c.getString(colUpdateContent);
                    di.downloadUrl = c.getString(colDownloadUrl);
                    di.resourceSize = c.getInt(colResourceSize);
                    di.resourceMd5 = c.getString(colResourceMd5);
                    di.patchUrl = c.getString(colPatchUrl);
                    di.patchMd5 = c.getString(colPatchMd5);
                    di.sourceMd5 = c.getString(colSourceMd5);
                    di.localDownloadVersion = c.getInt(colLocalDownloadVersion);
                    di.localDownloadedSize = c.getInt(colLocalDownloadedSize);
                    // Any stored value above 0 counts as true, and 0 or a negative value counts as
                    // false. For example, 1 gives true and 0 gives false.
                    if (c.getInt(colPatchUpdate)>0) {
                        di.patchUpdate = true;
                    } else {
                        di.patchUpdate = false;
                    }
                    downloads.add(di);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            StackTraceElement[] trace = new Throwable().getStackTrace();
            String methodCaller = trace[0].getFileName() + ":" + trace[0].getLineNumber();
            Analytics.reportError(methodCaller, e.toString(), "error_report_provider",
                    "error_provider_key_download");
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Callers get a LinkedList, so walking it in order is cheap but indexed get(i) costs time
        // proportional to i.
        return downloads;
    }

    /**
     * Returns the first row whose resource_name equals name, or a fresh DownloadInfo with all
     * defaults (null strings, 0 ints, false) when nothing matches or the query fails. To test
     * whether a row exists, callers can check resourceName for null, since a found row copies its
     * stored name into that field.
     */
    public static DownloadInfo getDownloadByName(Context context, String name) {
        DownloadInfo di = new DownloadInfo();
        String[] projection = new String[]{
                COLUMN_RESOURCE_NAME,
                COLUMN_SERVICE_VERSION,
                COLUMN_SERVICE_USERVERSION,
                COLUMN_SUPPORT_VERSION,
                COLUMN_UPDATE_CONTENT,
                COLUMN_DOWNLOAD_URL,
                COLUMN_RESOURCE_SIZE,
                COLUMN_RESOURCE_MD5,
                COLUMN_PATCH_URL,
                COLUMN_PATCH_MD5,
                COLUMN_SOURCE_MD5,
                COLUMN_LOCAL_DOWNLOAD_VERSION,
                COLUMN_LOCAL_DOWNLOADED_SIZE,
                COLUMN_PATCH_UPDATE
        };
        // The name is embedded as a quoted literal after escapeSql rather than passed as a
        // selection argument. The selection-args parameter of the query is null.
        String where = COLUMN_RESOURCE_NAME + " = '" + escapeSql(name) + "'";
        Cursor c = null;
        try {
            c = context.getContentResolver().query(DictProvider.DOWNLOAD_URI, projection,
                    where, null, null);
            // When several rows share the name, only the first one the cursor returns is copied;
            // the rest are ignored.
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                int colResourceName = c.getColumnIndex(COLUMN_RESOURCE_NAME);
                int colServiceVersion = c.getColumnIndex(COLUMN_SERVICE_VERSION);
                int colServiceUserversion = c.getColumnIndex(COLUMN_SERVICE_USERVERSION);
                int colSupportVersion = c.getColumnIndex(COLUMN_SUPPORT_VERSION);
                int colUpdateContent = c.getColumnIndex(COLUMN_UPDATE_CONTENT);
                int colDownloadUrl = c.getColumnIndex(COLUMN_DOWNLOAD_URL);
                int colResourceSize = c.getColumnIndex(COLUMN_RESOURCE_SIZE);
                int colResourceMd5 = c.getColumnIndex(COLUMN_RESOURCE_MD5);
                int colPatchUrl = c.getColumnIndex(COLUMN_PATCH_URL);
                int colPatchMd5 = c.getColumnIndex(COLUMN_PATCH_MD5);
                int colSourceMd5 = c.getColumnIndex(COLUMN_SOURCE_MD5);
                int colLocalDownloadVersion = c.getColumnIndex(COLUMN_LOCAL_DOWNLOAD_VERSION);
                int colLocalDownloadedSize = c.getColumnIndex(COLUMN_LOCAL_DOWNLOADED_SIZE);
                int colPatchUpdate = c.getColumnIndex(COLUMN_PATCH_UPDATE);
                // Same column-to-field mapping as getAllDownloads, applied to a single row with no
                // loop.
                di.resourceName = c.getString(colResourceName);
                di.serviceVersion = c.getInt(colServiceVersion);
                di.serviceUserversion = c.getString(colServiceUserversion);
                di.supportVersion = c.getInt(colSupportVersion);
                di.updateContent = c.getString(colUpdateContent);
                di.downloadUrl = c.getString(colDownloadUrl);
                di.resourceSize = c.getInt(colResourceSize);
                di.resourceMd5 = c.getString(colResourceMd5);
                di.patchUrl = c.getString(colPatchUrl);
                di.patchMd5 = c.getString(colPatchMd5);
                di.sourceMd5 = c.getString(colSourceMd5);
                di.localDownloadVersion = c.getInt(colLocalDownloadVersion);
                di.localDownloadedSize = c.getInt(colLocalDownloadedSize);
                if (c.getInt(colPatchUpdate)>0) {
                    di.patchUpdate = true;
                } else {
                    di.patchUpdate = false;
                }
            }
        } catch (Exception e) {
            StackTraceElement[] trace = new Throwable().getStackTrace();
            String methodCaller = trace[0].getFileName() + ":" + trace[0].getLineNumber();
            Analytics.reportError(methodCaller, e.toString(), "error_report_provider",
                    "error_provider_key_download");
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // di is never null, even on failure, so callers do not need a null check but must not read
        // "defaults" as "found".
        return di;
    }

    /**
     * Inserts a new row holding every DownloadInfo field. It does not check for an existing row
     * with the same resource_name, so calling it twice for one name leaves two rows, and
     * name-based reads then see only the first. It returns true only when the provider returns a
     * non-null Uri for the inserted row.
     */
    public static boolean insertDownload(Context context, DownloadInfo download) {
        boolean ret = false;
        try {
            ContentResolver cr = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(COLUMN_RESOURCE_NAME, download.resourceName);
            values.put(COLUMN_SERVICE_VERSION, download.serviceVersion);
            values.put(COLUMN_SERVICE_USERVERSION, download.serviceUserversion);
            values.put(COLUMN_SUPPORT_VERSION, download.supportVersion);
            values.put(COLUMN_UPDATE_CONTENT, download.updateContent);
            values.put(COLUMN_DOWNLOAD_URL, download.downloadUrl);
            values.put(COLUMN_RESOURCE_SIZE, download.resourceSize);
            values.put(COLUMN_RESOURCE_MD5, download.resourceMd5);
            values.put(COLUMN_PATCH_URL, download.patchUrl);
            values.put(COLUMN_PATCH_MD5, download.patchMd5);
            values.put(COLUMN_SOURCE_MD5, download.sourceMd5);
            values.put(COLUMN_LOCAL_DOWNLOAD_VERSION, download.localDownloadVersion);
            values.put(COLUMN_LOCAL_DOWNLOADED_SIZE, download.localDownloadedSize);
            // The boolean is stored as-is in ContentValues and read back elsewhere with getInt
            // compared against 0.
            values.put(COLUMN_PATCH_UPDATE, download.patchUpdate);
            // The result is dropped on any exception, including a NullPointerException when
            // download is null, which leads to a false return.
            Uri insertResult = cr.insert(DictProvider.DOWNLOAD_URI, values);
            if (insertResult != null) {
                ret = true;
            }
        } catch (Exception e) {
            StackTraceElement[] trace = new Throwable().getStackTrace();
            String methodCaller = trace[0].getFileName() + ":" + trace[0].getLineNumber();
            Analytics.reportError(methodCaller, e.toString(), "error_report_provider",
                    "error_provider_key_download");
        }
        return ret;
    }

    /**
     * Overwrites every stored field except resource_name for all rows whose name equals name. This
     * means download.resourceName is ignored, and the row keeps its key even if that field
     * differs. It returns true when at least one row changed; a missing row gives false and
     * inserts nothing.
     */
    public static boolean updateDownload(Context context, String name,
            DownloadInfo download) {
        boolean ret = false;
        try {
            ContentResolver cr = context.getContentResolver();
            ContentValues values = new ContentValues();
            // resource_name is deliberately left out of the values, so this method can never
            // rename a row.
            values.put(COLUMN_SERVICE_VERSION, download.serviceVersion);
            values.put(COLUMN_SERVICE_USERVERSION, download.serviceUserversion);
            values.put(COLUMN_SUPPORT_VERSION, download.supportVersion);
            values.put(COLUMN_UPDATE_CONTENT, download.updateContent);
            values.put(COLUMN_DOWNLOAD_URL, download.downloadUrl);
            values.put(COLUMN_RESOURCE_SIZE, download.resourceSize);
            values.put(COLUMN_RESOURCE_MD5, download.resourceMd5);
            values.put(COLUMN_PATCH_URL, download.patchUrl);
            values.put(COLUMN_PATCH_MD5, download.patchMd5);
            values.put(COLUMN_SOURCE_MD5, download.sourceMd5);
            values.put(COLUMN_LOCAL_DOWNLOAD_VERSION, download.localDownloadVersion);
            values.put(COLUMN_LOCAL_DOWNLOADED_SIZE, download.localDownloadedSize);
            values.put(COLUMN_PATCH_UPDATE, download.patchUpdate);
            String where = COLUMN_RESOURCE_NAME + " = '" + escapeSql(name) + "'";
            // update returns the number of rows changed; with duplicate names all of them are
            // overwritten, and the count is greater than 1.
            int updateResult = cr.update(DictProvider.DOWNLOAD_URI, values, where, null);
            if (updateResult > 0) {
                ret = true;
            }
        } catch (Exception e) {
            StackTraceElement[] trace = new Throwable().getStackTrace();
            String methodCaller = trace[0].getFileName() + ":" + trace[0].getLineNumber();
            Analytics.reportError(methodCaller, e.toString(), "error_report_provider",
                    "error_provider_key_download");
        }
        return ret;
    }

    /**
     * Writes only local_downloaded_size for the named resource and leaves every other column
     * untouched. That makes it cheaper than updateDownload for repeated progress writes. It
     * returns false when no row has that name.
     */
    public static boolean updateLocalDownloadedSize(Context context, String resourceName, int localDownloadedSize) {
        boolean ret = false;
        try {
            ContentResolver cr = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(COLUMN_LOCAL_DOWNLOADED_SIZE, localDownloadedSize);
            // The where clause puts "=" directly after the column name, with no space; SQL accepts
            // this just as it does the spaced form used in other methods.
            String where = COLUMN_RESOURCE_NAME + "= '" + escapeSql(resourceName) + "'";
            int updateResult = cr.update(DictProvider.DOWNLOAD_URI, values, where, null);
            if (updateResult > 0) {
                ret = true;
            }
        } catch (Exception e) {
            StackTraceElement[] trace = new Throwable().getStackTrace();
            String methodCaller = trace[0].getFileName() + ":" + trace[0].getLineNumber();
            Analytics.reportError(methodCaller, e.toString(), "error_report_provider",
                    "error_provider_key_download");
        }

        return ret;
    }

    /**
     * Sets only the patch_update flag for the named resource and returns true when at least one
     * row was changed.
     */
    public static boolean updatePatchUpdate(Context context, String resourceName,
            boolean patchUpdate) {
        boolean ret = false;
        try {
            ContentResolver cr = context.getContentResolver();
            ContentValues values = new ContentValues();
            // Stored as a Boolean value, matching insertDownload and updateDownload, so the
            // greater-than-zero test on read treats true as set.
            values.put(COLUMN_PATCH_UPDATE, patchUpdate);
            String where = COLUMN_RESOURCE_NAME + "= '" + escapeSql(resourceName) + "'";
            int updateResult = cr.update(DictProvider.DOWNLOAD_URI, values, where, null);
            if (updateResult > 0) {
                ret = true;
            }
        } catch (Exception e) {
            StackTraceElement[] trace = new Throwable().getStackTrace();
            String methodCaller = trace[0].getFileName() + ":" + trace[0].getLineNumber();
            Analytics.reportError(methodCaller, e.toString(), "error_report_provider",
                    "error_provider_key_download");
        }
        return ret;
    }

    /**
     * Removes every row whose resource_name equals name. It returns true when at least one row was
     * deleted, and false when none matched or the call threw.
     */
    public static boolean deleteDownload(Context context, String name) {
        boolean deleteResult = false;
        try {
            ContentResolver cr = context.getContentResolver();
            String where = COLUMN_RESOURCE_NAME + "= '" + escapeSql(name) + "'";
            // delete returns the count of removed rows, so deleting a name twice gives true and
            // then false.
            int deleteRows = cr.delete(DictProvider.DOWNLOAD_URI, where, null);
            if (deleteRows > 0) {
                deleteResult = true;
            }
        } catch (Exception e) {
            StackTraceElement[] trace = new Throwable().getStackTrace();
            String methodCaller = trace[0].getFileName() + ":" + trace[0].getLineNumber();
            Analytics.reportError(methodCaller, e.toString(), "error_report_provider",
                    "error_provider_key_download");
        }
        return deleteResult;
    }

    /**
     * Lists the names of rows whose stored resource_size equals their local_downloaded_size. For
     * example, 5000/5000 is listed and 4096/5000 is not. A row inserted with both sizes left at 0
     * also counts as equal and is listed. If either column is NULL, the SQL comparison is not true
     * and the row is left out. The result is an empty list when nothing matches or the query
     * fails.
     */
    public static ArrayList<String> getFinishedResourceNames(Context context) {
        ArrayList<String> names = new ArrayList<String>();
        String[] projection = new String[]{
                COLUMN_RESOURCE_NAME
        };
        // A null sort order leaves row order to the provider's default.
        String orderBy = null;
        Cursor c = null;
        try {
            // The selection compares two columns with each other rather than with a literal, so no
            // value is embedded and no escaping is needed.
            c = context.getContentResolver().query(DictProvider.DOWNLOAD_URI, projection,
                    COLUMN_RESOURCE_SIZE + "=" + COLUMN_LOCAL_DOWNLOADED_SIZE, null, orderBy);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                // Only resource_name is projected, so this index is the cursor's sole column.
                int colResourceName = c.getColumnIndex(COLUMN_RESOURCE_NAME);
                do {
                    names.add(c.getString(colResourceName));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            StackTraceElement[] trace = new Throwable().getStackTrace();
            String methodCaller = trace[0].getFileName() + ":" + trace[0].getLineNumber();
            Analytics.reportError(methodCaller, e.toString(), "error_report_provider",
                    "error_provider_key_download");
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return names;
    }

    /**
     * Writes support_version and service_version together for the named resource, without reading
     * the row first, and leaves every other column as it is. It returns true when at least one row
     * changed.
     */
    public static boolean updateVersions(Context context, String resourceName, int supportVersion,
            int serviceVersion) {
        // Despite its name, this holds only the success flag returned to the caller; no cursor is
        // used in this method.
        boolean resourceCursor = false;
        try {
            ContentResolver cr = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(COLUMN_SUPPORT_VERSION, supportVersion);
            values.put(COLUMN_SERVICE_VERSION, serviceVersion);
            // Escaped the same way as the other name-keyed methods, so a name containing a single
            // quote matches its stored value.
            String where = COLUMN_RESOURCE_NAME + "= '" + escapeSql(resourceName) + "'";
            int updateResult = cr.update(DictProvider.DOWNLOAD_URI, values, where, null);
            if (updateResult > 0) {
                resourceCursor = true;
            }
        } catch (Exception e) {
            StackTraceElement[] trace = new Throwable().getStackTrace();
            String methodCaller = trace[0].getFileName() + ":" + trace[0].getLineNumber();
            Analytics.reportError(methodCaller, e.toString(), "error_report_provider",
                    "error_provider_key_download");
        }
        // false covers both "no row with that name" and "update threw", just as in the other
        // update methods.
        return resourceCursor;
    }
}
