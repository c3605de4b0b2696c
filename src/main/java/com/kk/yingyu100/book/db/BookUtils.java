/*
 * Resolves the current book's name, caching it in the reader settings, and closes the old book's
 * database when the book switches. The other helpers return fixed layout counts and a fixed image
 * size cap.
 */
package com.kk.yingyu100.book.db;

import android.content.Context;
import android.text.TextUtils;

import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.LogUtils;

public class BookUtils {

    public static final String BOOK_NAME = "bookyingyu";
    public static final String PRONUNCIATION_NAME = "pronunciation";

    /**
     * Returns the cached name when it is set. Otherwise, for a positive book id, it fetches the
     * entry with flag 128 and caches that entry's resource as the name. A zero or negative id
     * gives an empty string. So does an entry still missing after a second lookup, which also
     * reports a "bookinfo==null" error tagged with this call site's file and line.
     */
    public static String getBookName(Context context) {
        String name = SettingDao.getReaderSettingsText(context);
        if (TextUtils.isEmpty(name)) {
            int bookId = SettingDao.getBookId(context);
            if (bookId > 0) {
                DictionaryDb dict = DictionaryDb.getInstance(BOOK_NAME);
                BookDao.Book bookInfo = dict.getEntry(bookId, 128L);
                if (bookInfo == null) {
                    // The id is read from settings again and the lookup repeated once before
                    // giving up.
                    int id = SettingDao.getBookId(context);
                    bookInfo = dict.getEntry(id, 128L);
                }
                if (bookInfo != null) {
                    name = bookInfo.resource;
                    SettingDao.setReaderSettingsText(context, name);
                } else {
                    name = "";
                    LogUtils.logMissingArgument();
                    StackTraceElement e = (new Throwable()).getStackTrace()[0];
                    String executeError = e.getFileName() + ':' + e.getLineNumber();
                    Analytics.reportError(executeError, "bookinfo==null ", "error_report_db", "error_db_key_null");
                }
            } else {
                name = "";
            }
        }
        return name;
    }

    /**
     * Before the current book changes: the old book's database is closed.
     */
    public static void onBookChanged(Context context) {
        // The name comes from getBookName, so this must run while settings still point at the old
        // book.
        String name = getBookName(context);
        if (!TextUtils.isEmpty(name)) {
            DictionaryDb.getInstance(name).close();
        }
    }

    public static boolean isPictureKey(String key) {
        return key != null && key.startsWith("picture");
    }

    // 30 MB
    public static long getMaxImageSize(String key) {
        // 30 << 20 is 31,457,280 bytes; the key is not consulted.
        return 30 << 20;
    }

    /**
     * Always 2; an empty or null argument only triggers a log call.
     */
    public static int getColumnCount(String any) {
        if (TextUtils.isEmpty(any)) {
            LogUtils.logMissingArgument();
        }
        return 2;
    }

    public static int getRowCount(String any) {
        if (TextUtils.isEmpty(any)) {
            LogUtils.logMissingArgument();
        }
        return 4;
    }
}
