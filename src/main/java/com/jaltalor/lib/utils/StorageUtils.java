/*
 * Reports whether the primary external storage is mounted with read and write access.
 */
package com.jaltalor.lib.utils;

import android.os.Environment;

public class StorageUtils {

	public static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	
}
