/*
 * Adds a process-wide millisecond offset, set by setOffset, to the device clock.
 */
package com.jaltalor.lib.utils;

public class TimeSync {

	private static long offset = 0L;

	public static void setOffset(long offset) {
		TimeSync.offset = offset;
	}

	public static long getCurrentTime() {
		return System.currentTimeMillis() + offset;
	}

}
