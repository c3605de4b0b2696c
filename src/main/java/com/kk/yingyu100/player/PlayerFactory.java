/*
 * Chooses the playback back end: a NativePlayer when a non-1.0 speed is requested and the native
 * decoder can run, otherwise a SystemPlayer.
 */
package com.kk.yingyu100.player;

import com.teltanix.libmad.NativeMP3Decoder;
import com.kk.yingyu100.utils.CpuUtils;

public class PlayerFactory {
    public static Player createPlayer(float speed) {
        return createPlayer(false, 0, speed);
    }

    public static Player createPlayer(boolean repeat, int delayTime, float speed) {
        if (supportsNative(speed)) {
            return new NativePlayer(speed);
        } else {
            return new SystemPlayer();
        }
    }

    /**
     * A speed of exactly 1.0 always gives a SystemPlayer; the ABI check runs first, so the library
     * is loaded only on armeabi-v7a-capable devices.
     */
    private static boolean supportsNative(double speed) {
        // CPU 必须支持
        return (speed != 1.0
            && CpuUtils.supportsAbi("armeabi-v7a")
                && loadLibraries());
    }

    /**
     * Any Exception or Error from loading yields false instead of propagating.
     */
    private static boolean loadLibraries() {
        // 可以加载到so库
        boolean success = false;
        try {
            NativeMP3Decoder.loadNativeLibrary();
            success = true;
        } catch (Exception | Error ignored) {
        }
        return success;
    }
}
