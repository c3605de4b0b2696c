package com.kk.yingyu100.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.kk.yingyu100.R;
import com.kk.yingyu100.provider.SettingDao;
import com.kk.yingyu100.stats.Analytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Static helpers of the app: process and device, storage and files, screen, bitmaps, other apps.
 */
public class AppUtils {

    /** Space a download must leave free on the storage. */
    private static final long MIN_FREE_BYTES = 64L * 1024 * 1024;

    // ---- process and device

    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return context.getPackageName().equals(info.processName);
            }
        }
        return true;
    }

    /** True while one of this app's screens is in front. */
    public static boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.processName.equals(context.getPackageName())) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static boolean isXiaomiDevice() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** True on a MIUI system, which has its own dark status bar. */
    public static boolean isMiui() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Object name = properties.getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
            return name != null && name.toString().length() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** Push notifications stay silent from 22:00 to 08:00. */
    public static boolean isInQuietTime() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= 22 || hour < 8;
    }

    /** The install channel, from the manifest's UMENG_CHANNEL. */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object channel = info.metaData.get("UMENG_CHANNEL");
                if (channel != null) {
                    return channel.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logError(e);
        }
        return "";
    }

    /**
     * Tasks for each start of the background service, after its daily work. This version of the
     * app has none.
     */
    public static void runLaunchTasks(Context context) {
    }

    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- storage and files

    public static boolean isStorageReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static long getAvailableSize(String path) {
        try {
            return new StatFs(path).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /** Free bytes on the storage the app keeps its files on. */
    public static long getAvailableStorage(Context context) {
        return getAvailableSize(SettingDao.getSdcardPath(context));
    }

    public static long getInternalAvailableBytes() {
        return getAvailableSize(Environment.getDataDirectory().getPath());
    }

    public static long getInternalTotalBytes() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public static long getExternalTotalBytes() {
        if (!isStorageReady()) {
            return 0;
        }
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes();
    }

    /** Size with a unit (B, KB, MB, GB) and the given number of decimals. */
    public static String formatSize(long size, int decimals) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        StringBuilder pattern = new StringBuilder("0");
        if (decimals > 0) {
            pattern.append('.');
            for (int i = 0; i < decimals; i++) {
                pattern.append('0');
            }
        }
        return new DecimalFormat(pattern.toString()).format(value) + units[unit];
    }

    /** Bytes of a file, or of all files below a folder. */
    public static long getFileSize(File file) {
        if (file.isDirectory()) {
            return getDirSize(file);
        }
        return file.length();
    }

    public static long getDirSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.isDirectory() ? getDirSize(f) : f.length();
            }
        }
        return size;
    }

    public static void deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteDir(f);
                } else {
                    f.delete();
                }
            }
        }
        dir.delete();
    }

    /** Copies the tree below src into target (paths end in "/"); false if any file fails. */
    public static boolean copyDir(String src, String target) {
        File[] files = new File(src).listFiles();
        new File(target).mkdirs();
        if (files == null) {
            return false;
        }
        for (File f : files) {
            boolean ok = f.isDirectory()
                    ? copyDir(f.getPath() + "/", target + f.getName() + "/")
                    : copyFile(f, new File(target + f.getName()));
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    public static boolean copyFile(File src, File target) {
        try {
            File parent = target.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(target);
            try {
                copyStream(in, out);
            } finally {
                in.close();
                out.close();
            }
            return true;
        } catch (IOException e) {
            LogUtils.logError(e);
            return false;
        }
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /** Last part of a path or URL. */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * A download needs the storage and 64 MB left free on it; otherwise the user is told why
     * and false is returned.
     */
    public static boolean canDownload(Context context, String resName) {
        if (!isStorageReady()) {
            Toast.makeText(context, R.string.splash_sdcard_notfound, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (getAvailableStorage(context) < MIN_FREE_BYTES) {
            Toast.makeText(context, R.string.download_sdcard_full, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /** File path of a picked content Uri (the Uri's own path for a file Uri). */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    // ---- screen

    public static float getDensity(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Id of the string resource named name (a part of speech such as "n" or "adj"). */
    public static int getStringResId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    // ---- bitmaps

    public static void saveBitmap(Bitmap bitmap, String path) {
        try {
            OutputStream out = new FileOutputStream(path);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            LogUtils.logError(e);
        }
    }

    /** Scales the bitmap so that its longer side is size pixels; null for a null bitmap. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int size) {
        if (bitmap == null) {
            return null;
        }
        float scale = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /** JPEG bytes of at most maxKb kilobytes, lowering the quality as needed. */
    public static byte[] bitmapToByteArray(Bitmap bitmap, float maxKb, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxKb * 1024 && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    // ---- network and other apps

    /** GET of url; the body goes into result, the HTTP status is returned (-1 on failure). */
    public static int httpGet(String url, ValueHolder<String> result) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.serverUrl(url)).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copyStream(in, out);
                in.close();
                result.value = out.toString("UTF-8");
            }
            conn.disconnect();
            return code;
        } catch (IOException e) {
            LogUtils.logError(e);
            return -1;
        }
    }

    public static void openUrlInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            LogUtils.logError(e);
        }
    }

    /** Hosts a web page of the app may load over plain http (suffixes): the app's own domain. */
    public static List<String> getAllowedHosts(Context context) {
        List<String> hosts = new ArrayList<String>();
        hosts.add(".example");
        return hosts;
    }

    /** A query of English letters, spaces, hyphens, apostrophes and dots. */
    public static boolean isValidQuery(String query) {
        return query.matches("[A-Za-z .'\\-]*");
    }

    /**
     * Whether the current press's books may be opened and downloaded: a paid level kept in the
     * preferences "press_level" under "level". Nothing in this version obtains or writes one
     * (PressLevelRequest is never started), so without it the callers refuse.
     */
    public static boolean hasPressLevel(Context context) {
        return context.getSharedPreferences("press_level", Context.MODE_PRIVATE).getInt("level", 0) > 0;
    }

    /** Cover image of a book; the app ships one cover for all books. */
    public static int getBookCoverResId(int bookId) {
        return R.drawable.default_cover_image;
    }

    /** The English app for primary school, package com.kk.yingyu100k (download resource kkyingyu100k). */
    private static final String YINGYU_PACKAGE = "com.kk.yingyu100k";

    /** The Chinese app, package com.kk.yuwen (download resource kkyuwen). */
    private static final String YUWEN_PACKAGE = "com.kk.yuwen";

    /** The shared handler for banner ad events: each event tag is reported as an analytics event. */
    public static void handleAdEvent(Context context, String tag) {
        Analytics.onEvent(context, tag);
    }

    public static boolean isYingyuInstalled(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(YINGYU_PACKAGE) != null;
    }

    public static void openYingyu(Context context) {
        context.startActivity(context.getPackageManager().getLaunchIntentForPackage(YINGYU_PACKAGE));
    }

    public static boolean isYuwenInstalled(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(YUWEN_PACKAGE) != null;
    }

    public static void openYuwen(Context context) {
        context.startActivity(context.getPackageManager().getLaunchIntentForPackage(YUWEN_PACKAGE));
    }
}
