package com.kk.yingyu100.utils;

import android.annotation.SuppressLint;
import android.os.Build;

/**
 * CPU 架构判断
 */
public class CpuUtils {

    /**
     * Whether the device runs code built for the given ABI, e.g. "armeabi-v7a".
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public static boolean supportsAbi(String abi) {
        if (Build.VERSION.SDK_INT < 21) {
            // Before API 21 only these two fields exist, so at most two ABIs are known.
            return abi.equals(Build.CPU_ABI) || abi.equals(Build.CPU_ABI2);
        }
        // Matching is exact and case-sensitive.
        for (String supported : Build.SUPPORTED_ABIS) {
            if (abi.equals(supported)) {
                return true;
            }
        }
        return false;
    }
}
