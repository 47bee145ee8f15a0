/*
 * Builds the device and app parameter map for requests, and sends component requests through the
 * shared HTTP client from DataManager, tagging each one with TAG.
 */
package com.jaltalor.lib.net;

import android.content.Context;

import com.jaltalor.lib.DataManager;
import com.jaltalor.lib.utils.DeviceInfo;
import com.jaltalor.lib.utils.SpStore;

import java.util.HashMap;

/**
 * 公共参数和组件请求
 */
public class ApiRequests {
    public static final String TAG = "ApiRequests";

    /**
     * 设备和应用的公共参数
     */
    public static HashMap<String, Object> buildCommonParams(Context context) {
        SpStore store = SpStore.getDefault();
        // Each call builds a new map, so callers may add to or change it freely.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("os", DeviceInfo.getOsVersionTag());
        params.put("brand", DeviceInfo.getBrand());
        params.put("model", DeviceInfo.getModel());
        params.put("imei", DeviceInfo.getImei(context));
        params.put("imsi", DeviceInfo.getImsi(context));
        params.put("mac", DeviceInfo.getWifiMacAddress(context));
        params.put("width", DeviceInfo.getScreenWidth(context));
        params.put("height", DeviceInfo.getScreenHeight(context));
        params.put("pname", DeviceInfo.getCachedPackageName(context));
        params.put("vn", DeviceInfo.getAppVersionName());
        params.put("ch", DeviceInfo.getChannel(context));
        // uid and device_id are read from the default SpStore: the first under its user id key,
        // the second under the literal key device_id.
        params.put("uid", store.getString(SpStore.userIdKey));
        params.put("device_id", store.getString("device_id"));
        // These are the same install-hour and launch-counter values that Main2Activity displays.
        params.put("installhour", store.getHoursSinceInstall());
        params.put("counter", store.getCounter());
        return params;
    }

    /**
     * Exceptions from the client reach the caller; post goes through requestComponent and get
     * through getWithQuery.
     */
    public static String post(String url) throws Exception {
        return DataManager.getHttpClient().requestComponent(url, TAG);
    }

    public static String get(String url) throws Exception {
        return DataManager.getHttpClient().getWithQuery(url, TAG);
    }
}
