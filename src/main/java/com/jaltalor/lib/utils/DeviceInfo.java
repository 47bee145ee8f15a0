/*
 * Static helpers that read device, app and environment data, including the User-Agent that
 * HttpRequester sends. Several lookups cache their result after the first non-empty answer. The
 * IMEI, IMSI and channel are cached in SpStore, and the Wi-Fi MAC, version name and package name
 * in static fields. Most methods catch exceptions and return an empty string, null, false, -1 or a
 * default channel instead of throwing. A utdid and a test mode value are kept in system settings
 * rather than app storage.
 */
package com.jaltalor.lib.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.jaltalor.lib.AppContext;

import java.io.File;

public class DeviceInfo {
    /**
     * Reads the default display through the window manager; the result is in pixels. Unlike most
     * methods here, exceptions are not caught.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        return width;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        return height;
    }

    /**
     * Same value as getScreenWidth, returned as decimal text.
     */
    public static String getScreenWidthText(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        return ""+width;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Returns the stored "imei" value when present. Otherwise it asks TelephonyManager and stores
     * the answer only if it is non-empty, so a failed lookup is retried on the next call. A null
     * from getDeviceId is returned as null. Any exception, such as a SecurityException without
     * phone permission, yields an empty string.
     */
    public static String getImei(Context context) {
        String imei = "";
        try {
            SpStore prefStore = SpStore.getDefault();
            imei = prefStore.getStringOr("imei", null);
            if (TextUtils.isEmpty(imei)) {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();
                if (!TextUtils.isEmpty(imei)) {
                    prefStore.putString("imei", imei);
                }
            }
        } catch (Exception ex) {
            imei = "";
        }
        return imei;
    }

    /**
     * Empty until a non-empty MAC has been read; after that the value is returned for the rest of
     * the process lifetime.
     */
    private static String cachedWifiMac = "";

    /**
     * A null WifiInfo, a null MAC or any exception leaves the cache empty and returns an empty
     * string.
     */
    public static String getWifiMacAddress(Context context) {
        String macAddress = "";
        if (!TextUtils.isEmpty(cachedWifiMac)) {
            macAddress = cachedWifiMac;
        } else {
            try {
                WifiManager wifimanager = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiinfo = wifimanager.getConnectionInfo();
                if (wifiinfo != null) {
                    String mac = wifiinfo.getMacAddress();
                    if (!TextUtils.isEmpty(mac)) {
                        cachedWifiMac = mac;
                    }
                }
            } catch (Exception ex) {
            }
            macAddress = cachedWifiMac;
        }
        return macAddress;
    }

    /**
     * 构建UserAgent， 格式:  android{SDK};{品牌};{型号};jaltalor_android;vn={版本名};ch={渠道}
     */
    public static String getUserAgent() {
        // For example, SDK 30, brand "B", model "M", version "1.0" and channel "K201002" give
        // android30;B;M;jaltalor_android;vn=1.0;ch=K201002. The first call may trigger
        // getChannel's manifest lookup and an SpStore write.
        return "android" + Build.VERSION.SDK_INT
                + ";" + DeviceInfo.getBrand()
                + ";" + DeviceInfo.getModel()
                + ";jaltalor_android"
                + ";vn=" + DeviceInfo.getAppVersionName()
                + ";ch=" + DeviceInfo.getChannel(AppContext.getInstance());
    }

    /**
     * Same text as the start of the User-Agent, for example "android30".
     */
    public static String getOsVersionTag() {
        String tag = "";
        try {
            tag = "android" + Build.VERSION.SDK_INT;
        } catch (Exception ex) {

        }
        return tag;
    }

    private static String cachedVersionName = "";

    /**
     * A null versionName is returned as null and leaves the cache empty, so the lookup repeats on
     * the next call. Any exception thrown before assignment gives an empty string.
     */
    public static String getAppVersionName() {
        String versionName = "";
        try {
            if (!TextUtils.isEmpty(cachedVersionName)) {
                versionName = cachedVersionName;
            } else {
                cachedVersionName = AppContext.getInstance().getPackageManager().getPackageInfo(
                        AppContext.getInstance().getPackageName(), 0).versionName;
                versionName = cachedVersionName;
            }
        } catch (Exception ex) {
        }
        return versionName;
    }

    public static int getSdkVersion() {
        int version = -1;
        try {
            version = Build.VERSION.SDK_INT;
        } catch (Exception ex) {

        }
        return version;
    }

    /**
     * Checks in this order: the stored "dz_app_channel" value, then the UMENG_CHANNEL meta-data
     * read as a string, then read as an int, then the fixed "K201002". The chosen value is stored,
     * so later calls skip the manifest unless the stored text is empty. Any exception returns
     * "K00000" and stores nothing.
     */
    public static String getChannel(Context context) {
        String channel = "K00000";
        try {
            SpStore prefStore = SpStore.getDefault();
            channel = prefStore.getString("dz_app_channel");
            if (TextUtils.isEmpty(channel)) {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = appInfo.metaData;
                if (bundle != null) {
                    channel = bundle.getString("UMENG_CHANNEL");
                    if (channel == null) {
                        // A numeric meta-data value is kept as an int, for which getString returns
                        // null; hence this second lookup. -1 doubles as the "missing" marker, so a
                        // channel value of -1 falls through to the default.
                        int channelInt = bundle.getInt("UMENG_CHANNEL", -1);
                        if (-1 != channelInt) {
                            channel = String.valueOf(channelInt);
                        } else {
                            channel = "K201002";
                        }
                    }
                } else {
                    channel = "K201002";
                }

                prefStore.putString("dz_app_channel", channel);
            }
        } catch (Exception ex) {
            /**
             * 如果某个地方抛异常了到这里的话, 会造成整个channel为空, 到时候什么都定位不了
             * 所以这里暂时赋值为K00000.
             */
            alog.logThrowable(ex);
            channel = "K00000";
        }
        return channel;
    }

    /**
     * Returns null when the name is absent or its value is not a string. It also returns null when
     * the app has no meta-data bundle, because the resulting NullPointerException lands in the
     * outer catch.
     */
    public static String getMetaData(Context context, String name) {
        String value = null;
        try {
            ApplicationInfo appInfo;
            try {
                appInfo = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                value = appInfo.metaData.getString(name);
            } catch (PackageManager.NameNotFoundException e) {
                alog.logThrowable(e);
            }
        } catch (Throwable ex) {
            // ignore it.
        }
        return value;
    }

    /**
     * 缓存包名
     */
    public static String cachedPackageName = "";

    /**
     * 获取缓存的包名
     *
     * @param context 上下文
     * @return 包名
     */
    public static String getCachedPackageName(Context context) {
        // Only a non-empty name is kept. The field is public, so any value other code writes there
        // is returned as-is.
        String packageName = null;
        try {
            if (!TextUtils.isEmpty(cachedPackageName)) {
                packageName = cachedPackageName;
            } else {
                cachedPackageName = context.getPackageName();
                packageName = cachedPackageName;
            }
        } catch (Exception ex) {
            alog.logThrowable(ex);
        }
        return packageName;
    }

    /**
     * 获取当前进程的processName
     *
     * @param context 上下文
     * @return processName
     */
    private static String getCurrentProcessName(Context context) {
        // Matches this process's pid against the running app processes and returns null if none
        // matches. If getRunningAppProcesses returns null, the exception reaches the caller, which
        // isMainProcess catches.
        String processName = null;
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo procInfo : activityManager
                .getRunningAppProcesses()) {
            if (procInfo.pid == pid) {
                processName = procInfo.processName;
                break;
            }
        }
        return processName;
    }

    /**
     * 是否为主进程
     *
     * @param context 上下文
     * @return 是否主进程
     */
    public static boolean isMainProcess(Context context) {
        boolean isMain = false;
        try {
            // True only when the process name equals the package name, which is the default name
            // of the app's main process. A process named like "pkg:remote" gives false, as does
            // any exception.
            isMain = TextUtils.equals(getCachedPackageName(context),
                    getCurrentProcessName(context));
        } catch (Exception e) {

        }
        return isMain;
    }

    /**
     * 判断应用是否已安装
     *
     * @param context     上下文
     * @param packageName 包名
     * @return 是否已安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        try {
            // When no package matches, getPackageInfo throws NameNotFoundException, which leaves
            // installed false. GET_UNINSTALLED_PACKAGES also matches packages that were removed
            // but kept their data.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            installed = true;
        } catch (Exception e) {
        }
        return installed;
    }

    /**
     * 保存取得的UtDid
     *
     * @param context 上下文
     * @param value  utdid
     */
    public static void saveUtDid(Context context, String value) {
        // Empty values are ignored, so a stored value is never replaced by nothing. Writing to
        // Settings.System needs the WRITE_SETTINGS grant; without it, the exception is logged and
        // nothing is stored.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        try {
            Settings.System.putString(context.getContentResolver(), "dz_utdid", value);
        } catch (Exception ex) {
            alog.logThrowableWithTag("checkUtDid-save", ex);
        }
    }

    /**
     * 读取保存的UtDid
     *
     * @param context 上下文
     * @return utdid
     */
    public static String readUtDid(Context context) {
        String value = "";
        try {
            // Settings.System.getString gives null for a missing name, so an unsaved utdid returns
            // null; only an exception yields the empty string.
            value = Settings.System.getString(context.getContentResolver(), "dz_utdid");
        } catch (Exception ex) {
            alog.logThrowableWithTag("checkUtDid-read", ex);
        }
        return value;
    }

    /**
     * 判断是否是root用户
     *
     * @return 是否是root
     */
    public static boolean isRooted() {
        // Checks only two fixed su paths and returns true if either file exists.
        boolean isRooted = false;
        try {
            File suFile1 = new File("/system/bin/su");
            File suFile2 = new File("/system/xbin/su");
            if (suFile1.exists() || suFile2.exists()) {
                isRooted = true;
            }
        } catch (Exception e) {
        }
        return isRooted;
    }

    public static String getMetaDataOrEmpty(Context context, String name) {
        String value = getMetaData(context, name);
        // Maps both null and empty meta-data to an empty string.
        return TextUtils.isEmpty(value) ? "" : value;
    }

    public static String getGitCode(Context context) {
        return getMetaDataOrEmpty(context, "GIT_CODE");
    }

    public static String getGitTag(Context context) {
        return getMetaDataOrEmpty(context, "GIT_TAG");
    }

    /**
     * Same caching as getImei but under the "dz_imsi" key, and a null from getSubscriberId becomes
     * an empty string.
     */
    public static String getImsi(Context context) {
        String imsi = "";
        try {
            SpStore prefStore = SpStore.getDefault();
            imsi = prefStore.getStringOr("dz_imsi", "");
            if (TextUtils.isEmpty(imsi)) {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                imsi = tm.getSubscriberId();
                if (!TextUtils.isEmpty(imsi)) {
                    prefStore.putString("dz_imsi", imsi);
                }
                if (imsi == null) {
                    imsi = "";
                }
            }
        } catch (Exception ex) {
            imsi = "";
        }
        return imsi;
    }

    /**
     * 保存取得的 test模式
     *
     * @param context 上下文
     * @param value  test模式。
     */
    public static void storeTestMode(Context context, String value) {
        try {
            // Unlike saveUtDid, this writes even an empty or null value.
            Settings.System.putString(context.getContentResolver(), "jqtest", value);
        } catch (Exception ex) {
            alog.logThrowableWithTag("storeTestMode", ex);
        }
    }

    /**
     * 读取保存的test模式。
     *
     * @param context 上下文
     * @return test模式值
     */
    public static String readTestMode(Context context) {
        String value = "";
        try {
            // Returns null when no value was ever stored, as readUtDid does.
            value = Settings.System.getString(context.getContentResolver(), "jqtest");
        } catch (Exception ex) {
            alog.logThrowableWithTag("readTestMode", ex);
        }
        return value;
    }
}
