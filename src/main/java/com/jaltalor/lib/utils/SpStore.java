/*
 * Wraps a named SharedPreferences file, keeping one wrapper per file name in a static map. Writes
 * use apply. Helpers on top store a calendar day as a yyyyMMdd string, an install time in whole
 * hours since the epoch, and an integer counter.
 */
package com.jaltalor.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaltalor.lib.AppContext;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SpStore {
	private SharedPreferences prefs;
	private static Map<String, SpStore> cache = new HashMap<String, SpStore>();

	// 共享参数key
	public static String wxToken = "wx_token";
	public static String xgToken = "xg_token";
	public static String userIdKey = "UID";
	public static String encryptFlag = "encrypt";
	public static String dzUpdateType = "dz_update_type";

	public static SpStore getDefault() {
		return get("jiqnqian.sp");
	}

	/**
	 * The first call for a name creates and caches the wrapper; later calls return the same one.
	 */
	public static SpStore get(String file) {
		SpStore temp = cache.get(file);
		if (temp == null) {
			temp = new SpStore(file);
			cache.put(file, temp);
		}
		return temp;
	}

	public SpStore(String file) {
		prefs = AppContext.getInstance().getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public void putString(String key, String value) {
		// apply updates memory at once and writes to disk in the background, so a following get
		// sees the new value.
		prefs.edit().putString(key, value).apply();
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	public void putLong(String key, long value) {
		prefs.edit().putLong(key, value).apply();
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	public String getString(String key) {
		return getStringOr(key, "");
	}

	public String getStringOr(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public boolean isToday(String timeKey) {
		String today = formatDate("yyyyMMdd");
		String timestamp = getStringOr(timeKey, "");
		// True only when markToday ran on the same local day for this key; an unset key gives ""
		// and false.
		return today.equals(timestamp);
	}

	public void markToday(String timeKey) {
		String today = formatDate("yyyyMMdd");
		putString(timeKey, today);
	}

	private String formatDate(String pattern) {
		// Uses the device's default time zone, so the day changes at local midnight.
		DateFormat format = new SimpleDateFormat(pattern);
		Date today = new Date();
		return format.format(today);
	}

	public void recordInstallHour() {
		long curHour = System.currentTimeMillis() / (60 * 60 * 1000);
		long installHour = getLong("dz.app.install.hour", -1);
		// A missing value (-1), or one later than now as after the clock is set back, is replaced
		// by the current hour.
		if (installHour < 0 || installHour > curHour) {
			putLong("dz.app.install.hour", curHour);
		}
	}

	public long getHoursSinceInstall() {
		long curHour = System.currentTimeMillis() / (60 * 60 * 1000);
		long installHour = getLong("dz.app.install.hour", -1);
		if (installHour < 0 || installHour > curHour) {
			putLong("dz.app.install.hour", curHour);
		}

		installHour = getLong("dz.app.install.hour", -1);

		// A clock at 1,800,000,000,000 ms gives hour 500,000; with an install hour of 499,976 the
		// result is 24. Right after the reset above, the result is 0.
		return curHour - installHour;
	}

	public void incrementCounter() {
		// Starts from 0 when unset, so the first call stores 1.
		int counter = getCounter() + 1;
		putInt("app.counter", counter);
	}

	public int getCounter() {
		return getInt("app.counter", 0);
	}

	public void setUncaughtExceptionTime(long crashTime) {
		putLong("key_uncaught_exception_time", crashTime);
	}

}
