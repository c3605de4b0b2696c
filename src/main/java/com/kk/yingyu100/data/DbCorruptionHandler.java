/*
 * On SQLite corruption, reports the damaged database's path, a CRC32 of its file and the device
 * model to analytics. The checksum is computed on a new thread started from onCorruption, so the
 * file read happens off the thread that hit the error.
 */
package com.kk.yingyu100.data;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.CRC32;

public class DbCorruptionHandler implements DatabaseErrorHandler {
    @Override
    public void onCorruption(SQLiteDatabase dbObj) {
        String path = dbObj.getPath();
        Thread thread = new CorruptionReporter(path);
        thread.start();
    }

    /**
     * Reports the corrupted database's path, CRC32 checksum and device model.
     */
    private class CorruptionReporter extends Thread {

        private String databasePath;

        public CorruptionReporter(String path) {
            databasePath = path;
        }

        @Override
        public void run() {
            super.run();
            // The checksum stays -1 when the file does not exist. computeCrc returns 0 when
            // reading fails, so the report tells the two cases apart.
            long crc32 = -1;
            if (new File(databasePath).exists()) {
                crc32 = computeCrc(databasePath);
            }
            String desc = databasePath + "(CRC32: " + crc32 + ")" + "(" + Build.MODEL + ")";
            Analytics.reportError(AppConfig.TAG, "database_corruption3", "database_corruption_key", desc);
        }

        public long computeCrc(String filename) {
            CRC32 digest = new CRC32();
            try {
                // The file is read in 32 KB chunks. Each chunk's actual length goes to the digest,
                // so a short final read is counted correctly.
                byte buf[] = new byte[1024 * 32];
                FileInputStream fis = new FileInputStream(filename);

                int len = 0;
                while ((len = fis.read(buf, 0, buf.length)) != -1) {
                    digest.update(buf, 0, len);
                }
                fis.close();
            } catch (Exception e) {
                StackTraceElement e0 = (new Throwable()).getStackTrace()[0];
                String executeError = e0.getFileName() + ':' + e0.getLineNumber();
                Analytics.reportError(executeError, e.toString(), "error_report_db", "error_db_key");
                return 0L;
            }
            return digest.getValue();
        }
    }
}
