package com.kk.yingyu100.utils;

/**
 * Folders under the app's storage root.
 */
public class StoragePaths {

    /** Word and sentence voices, downloaded or written out of the book databases; ends in "/". */
    public static final String VOICE_DIR = AppConfig.getBaseDir() + "audio/";
}
