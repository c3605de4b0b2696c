/*
 * Records uncaught exceptions to a text report and then hands them on. When storage is ready,
 * uncaughtException writes a file under the base dir's crash/ folder. The file holds the device,
 * app and memory report from buildReport followed by the cause chain from getStackTrace. Any
 * Exception or OutOfMemoryError during reporting is printed and swallowed, so the hand-off still
 * runs. It then delegates to the handler given at construction, or kills the process if that
 * handler is null.
 */
package com.kk.yingyu100.stats;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.telephony.TelephonyManager;

import com.kk.yingyu100.utils.AppConfig;
import com.kk.yingyu100.utils.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String NEWLINE = "\n";
    private static final String FILE_EXTENSION = ".txt";
    private Context context;
    /**
     * Gets every exception after the report; null makes uncaughtException kill the process
     * instead.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    // 构造拦截器方法。参数为进行处理的页面上下文和处理异常的类
    public CrashHandler(Context context, Thread.UncaughtExceptionHandler handler) {
        super();
        this.context = context;
        defaultHandler = handler;
    }

    // 重写系统错误回调函数
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // 获取case e信息
        ex.printStackTrace();
        // do something about the exception 进行异常处理
        try {
            // 存储可用时把崩溃信息写入文件
            if (AppUtils.isStorageReady()) {
                // The report text comes first and the stack trace follows it in the same file.
                String crashInfo = buildReport(context) + getStackTrace(ex);
                String dir = AppConfig.getBaseDir() + "crash/";
                File file = new File(dir);
                // The mkdirs result is not checked; if the folder is missing, writeFile's stream
                // fails and the IOException is printed there.
                if (!file.exists()) {
                    file.mkdirs();
                }
                writeFile(crashInfo, dir + createReportFileName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        if (null != defaultHandler) {
            // 执行系统默认异常处理方法
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // killProcess normally ends the process at once; System.exit follows if it returns.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }

    }

    /**
     * After the throwable's full trace, each cause in the chain is printed again as its own trace,
     * with one newline before the first. Returns an empty string if writing fails.
     */
    private String getStackTrace(Throwable throwable) {
        String stackTrace = "";
        PrintWriter printWriter = null;
        try {
            final StringWriter result = new StringWriter();
            printWriter = new PrintWriter(result);

            throwable.printStackTrace(printWriter);
            Throwable cause = throwable.getCause();

            if (cause != null) {
                printWriter.append(NEWLINE);
            }
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }

            stackTrace = result.toString();

        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            if (printWriter != null) {
                printWriter.close();
            }
        }
        return stackTrace;
    }

    /**
     * Builds four sections, SystemInfo, MachineInfo, AppInfo and StatusInfo, each closed by a
     * blank line, under a header of the form "# <millis>(<yyyy-MM-dd HH:mm:ss.S>)".
     */
    private String buildReport(Context context) {
        StringBuilder buffer = new StringBuilder();

        String prefix1 = "# ";
        String ts = currentTimestamp();
        buffer.append(prefix1).append(System.currentTimeMillis()).append("(").append(ts).append(")").append(NEWLINE);

        buffer.append("SystemInfo:").append(NEWLINE);
        // 系统信息
        // 获取系统版本号
        String androidVersion = "Android Version: " + Build.VERSION.RELEASE + "(R" + Build.VERSION.SDK_INT + ")";
        buffer.append(androidVersion).append(NEWLINE);
        String display = "Display: " + Build.DISPLAY;
        buffer.append(display).append(NEWLINE);
        String fingerPrint = "FingerPrint: " + Build.FINGERPRINT;
        buffer.append(fingerPrint).append(NEWLINE);
        String type = "Type: " + Build.TYPE;
        buffer.append(type).append(NEWLINE);
        // Build.TIME is in epoch milliseconds, printed raw and then formatted.
        String buildTime = "BuildTime: " + Build.TIME + "(" + formatTime(Build.TIME) + ")";
        buffer.append(buildTime).append(NEWLINE);

        buffer.append(NEWLINE);

        buffer.append("MachineInfo: ").append(NEWLINE);
        // 手机info信息
        // 手机型号
        String model = "Model: " + Build.MODEL;
        buffer.append(model).append(NEWLINE);
        // 手机制造商
        String band = "Manufacturer: " + Build.MANUFACTURER;
        buffer.append(band).append(NEWLINE);

        // TelephonyManager.getDeviceId needs READ_PHONE_STATE. A SecurityException here aborts the
        // report, and uncaughtException catches it, so no file is written.
        String deviceId = "DeviceId: " + getDeviceId2(context);
        buffer.append(deviceId).append(NEWLINE);

        String board = "Board: " + Build.BOARD;
        buffer.append(board).append(NEWLINE);

        String device = "Device: " + Build.DEVICE;
        buffer.append(device).append(NEWLINE);

        String abi = "CPU ABI: " + Build.CPU_ABI;
        buffer.append(abi).append(NEWLINE);

        String hardWare = "Hardware: " + Build.HARDWARE;
        buffer.append(hardWare).append(NEWLINE);

        String product = "Product: " + Build.PRODUCT;
        buffer.append(product).append(NEWLINE);

        String resolution = "Resolution: " + getResolution(context);
        buffer.append(resolution).append(NEWLINE);

        buffer.append(NEWLINE);

        buffer.append("AppInfo: ").append(NEWLINE);
        // 应用信息
        String packageName = "PackageName: " + context.getPackageName();
        buffer.append(packageName).append(NEWLINE);

        String versionName = "App Version: " + getAppVersion();
        buffer.append(versionName).append(NEWLINE);

        buffer.append(NEWLINE);

        buffer.append("StatusInfo: ").append(NEWLINE);
        // 状态信息
        long maxHeapSize = Runtime.getRuntime().maxMemory();
        long appMemory = getAppMemory(context);
        long systemAvailMemory = getSystemAvailMemory(context);
        long systemTotalMemory = getSystemTotalMemory();

        long innerPartitionAvailByte = AppUtils.getInternalAvailableBytes();
        long innerPartitionTotalByte = AppUtils.getInternalTotalBytes();

        long externalPartitionAvailByte = AppUtils.getAvailableStorage(context);
        long externalPartitionTotalByte = AppUtils.getExternalTotalBytes();

        String heapSize = "HeapSize: " + maxHeapSize + " Bytes(" + AppUtils.formatSize(maxHeapSize, 0) + ")";
        buffer.append(heapSize).append(NEWLINE);

        String appMemoryStr = "AppMemory: " + appMemory + " Bytes(" + AppUtils.formatSize(appMemory, 2) + ")";
        buffer.append(appMemoryStr).append(NEWLINE);

        String systemAvailMemoryStr = "SystemAvailMemory: " + systemAvailMemory + " Bytes("
                + AppUtils.formatSize(systemAvailMemory, 2) + ")";
        buffer.append(systemAvailMemoryStr).append(NEWLINE);

        String systemTotalMemoryStr = "SystemTotalMemory: " + systemTotalMemory + " Bytes("
                + AppUtils.formatSize(systemTotalMemory, 2) + ")";
        buffer.append(systemTotalMemoryStr).append(NEWLINE);

        String innerPartitionAvail = "InnerPartitionAvail: " + innerPartitionAvailByte + " Bytes("
                + AppUtils.formatSize(innerPartitionAvailByte, 2) + ")";
        buffer.append(innerPartitionAvail).append(NEWLINE);

        String innerPartitionTotal = "InnerPartitionTotal: " + innerPartitionTotalByte + " Bytes("
                + AppUtils.formatSize(innerPartitionTotalByte, 2) + ")";
        buffer.append(innerPartitionTotal).append(NEWLINE);

        String externalPartitionAvail = "ExternalPartitionAvail: " + externalPartitionAvailByte + " Bytes("
                + AppUtils.formatSize(externalPartitionAvailByte, 2) + ")";
        buffer.append(externalPartitionAvail).append(NEWLINE);

        String externalPartitionTotal = "ExternalPartitionTotal: " + externalPartitionTotalByte + " Bytes("
                + AppUtils.formatSize(externalPartitionTotalByte, 2) + ")";
        buffer.append(externalPartitionTotal).append(NEWLINE);

        buffer.append(NEWLINE);

        return buffer.toString();
    }

    private String currentTimestamp() {
        Calendar calendar = Calendar.getInstance();
        // The single S prints milliseconds without zero padding, so 7 ms shows as .7.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");

        return sdf.format(calendar.getTime());
    }

    private String formatTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        // SimpleDateFormat.format accepts a boxed Long and treats it as epoch milliseconds.
        return sdf.format(time);
    }

    // 获取IMEI码
    private String getDeviceId2(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    private String getResolution(Context context) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        // Puts the larger side first so the string is the same in either orientation; 1080 by 1920
        // gives "1920*1080".
        if (width >= height) {
            return String.valueOf(width) + "*" + String.valueOf(height);
        } else {
            return String.valueOf(height) + "*" + String.valueOf(width);
        }
    }

    private String getAppVersion() {
        return AppConfig.versionName + "(R" + AppConfig.versionCode + ")";
    }

    private long getAppMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(new int[] { android.os.Process
                .myPid() });
        // PSS values are in kilobytes, so the sum is scaled by 1024 to bytes; 30000 KB gives
        // 30720000.
        int memSize = memInfo[0].dalvikPss + memInfo[0].nativePss + memInfo[0].otherPss;
        return memSize * 1024;
    }

    private long getSystemAvailMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(outInfo);
        return outInfo.availMem;
    }

    private long getSystemTotalMemory() {
        long totalSize = 0L;
        FileReader localFileReader;
        try {
            // The first line of /proc/meminfo has the form "MemTotal: <n> kB". Splitting on
            // whitespace puts the number at index 1, which is scaled from kB to bytes. An
            // IOException leaves the result at 0.
            localFileReader = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            String[] totalSizes = localBufferedReader.readLine().split("\\s+");
            totalSize = Integer.valueOf(totalSizes[1]) * 1024L;
            localBufferedReader.close();
        } catch (IOException localIOException) {
            localIOException.printStackTrace();
        }

        return totalSize;
    }

    private void writeFile(String string, String path) {
        try {
            File file = new File(path);
            // Overwrites any file at the path and encodes with the platform's default charset.
            FileOutputStream outStream = new FileOutputStream(file);
            OutputStreamWriter writer = new OutputStreamWriter(outStream);
            writer.write(string);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String createReportFileName() {
        // The name runs from year to seconds, then an underscore and milliseconds, so two crashes
        // in the same millisecond share a file and the later one overwrites it.
        return new SimpleDateFormat("yyyyMMddHHmmss_SSS").format(new Date()) + FILE_EXTENSION;
    }

}
