/*
 * Declares JNI methods backed by the native library "mad"; loadNativeLibrary must run first, or
 * any native call throws UnsatisfiedLinkError.
 */
package com.teltanix.libmad;

public class NativeMP3Decoder {

    public static void loadNativeLibrary() throws Exception {
        System.loadLibrary("mad");
    }

    public native int init(String filePath, long skip);
    public native int getAudioBuf(short[] buf, int BufSize);
    public native void closeAduioFile();
    public native long getAduioBitrate();
    public native int getAudioSamplerate();
    public native int getChannels();
    public native int getTime();
}
