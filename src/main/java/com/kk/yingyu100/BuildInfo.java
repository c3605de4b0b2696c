/*
 * Compile-time constants for this build: package id, release build type, empty flavor, version
 * code and name, with debug off.
 */
package com.kk.yingyu100;

public final class BuildInfo {

	public static final String APPLICATION_ID = "com.kk.yingyu100";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "";
	public static final int VERSION_CODE = 259;
	public static final String VERSION_NAME = "1.3.20";


    public static final boolean DEBUG = false;
}
