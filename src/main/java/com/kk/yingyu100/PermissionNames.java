/*
 * Holds the custom permission name used for receiving Xiaomi push messages.
 */
package com.kk.yingyu100;

public final class PermissionNames {

	public static final class MiPushPermission{
		public static final String MIPUSH_RECEIVE_PERMISSION = "com.kk.yingyu100.permission.MIPUSH_RECEIVE";
	}
	
}
