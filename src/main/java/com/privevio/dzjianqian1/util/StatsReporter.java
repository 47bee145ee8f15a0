/*
 * Reports web-page click events to the stats library. A lazily created shared instance merges the
 * module, zone and adid fields with every key of an optional JSON object into one string map, then
 * sends the map under the given tag with a count of 1.
 */
package com.privevio.dzjianqian1.util;

import com.jaltalor.lib.utils.StatsUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 网页打点上报
 */
public class StatsReporter {
    public static final String DEFAULT_TAG = "click_point";
    /**
     * 每次启动不同，网页的 readyGo 每次启动只回应一次
     */
    public static final String readyGoValue = String.valueOf(System.currentTimeMillis());
    private static StatsReporter instance;

    public static synchronized StatsReporter getInstance() {
        if (instance == null) {
            instance = new StatsReporter();
        }
        return instance;
    }

    public void reportEvent(String module, String zone, String adid, JSONObject map, String tag) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("module", module);
        params.put("zone", zone);
        params.put("adid", adid);
        if (map != null) {
            Iterator<String> keys = map.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Keys from the JSON object are put after module, zone and adid, so a key with the
                // same name replaces them. Non-string values are stored as their optString text.
                params.put(key, map.optString(key));
            }
        }
        StatsUtils.reportComputeEvent(tag, params, 1);
    }
}
