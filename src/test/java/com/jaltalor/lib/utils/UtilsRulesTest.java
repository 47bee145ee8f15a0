/*
 * Pins down the rules of several small utilities: how a query parameter is appended, replaced or
 * read; how the install hour and the counter behave in SpStore; how file extensions and cache
 * names are made from URLs; and how nested maps and lists become JSON.
 */
package com.jaltalor.lib.utils;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    @Test
    public void appendOrReplaceParamAndGetQueryParam() {
        assertEquals("http://h/p?json=v", StringUtils.appendOrReplaceParam("http://h/p", "json", "v"));
        assertEquals("http://h/p?a=1&json=v", StringUtils.appendOrReplaceParam("http://h/p?a=1", "json", "v"));
        // Keys match only as whole names, so xjson is left alone and json is appended.
        assertEquals("http://h/p?xjson=1&json=v", StringUtils.appendOrReplaceParam("http://h/p?xjson=1", "json", "v"));
        // Matching ignores case and keeps the existing key's spelling and position, replacing only
        // its value.
        assertEquals("http://h/p?JSON=v&b=2", StringUtils.appendOrReplaceParam("http://h/p?JSON=old&b=2", "json", "v"));
        assertEquals("http://h/p?a=1&json=v", StringUtils.appendOrReplaceParam("http://h/p?a=1&json=old", "json", "v"));
        // An empty value adds nothing to the URL.
        assertEquals("http://h/p", StringUtils.appendOrReplaceParam("http://h/p", "json", ""));

        assertEquals("1", StringUtils.getQueryParam("http://h/p?aa=2&a=1", "a"));
        // Values come back exactly as written, without URL decoding.
        assertEquals("{\"x\":1}", StringUtils.getQueryParam("http://h/p?json={\"x\":1}", "json"));
        assertEquals("", StringUtils.getQueryParam("http://h/p?aa=2", "a"));
        assertEquals("", StringUtils.getQueryParam(null, "a"));
    }

    @Test
    public void installHourAndCounter() {
        SpStore store = SpStore.getDefault();
        assertEquals(1, store.getCounter());
        store.incrementCounter();
        assertEquals(2, store.getCounter());
        long hour = System.currentTimeMillis() / 3600000;
        assertEquals(0, store.getHoursSinceInstall());
        // hour counts whole hours since the epoch. recordInstallHour must not overwrite an hour
        // that is already stored, so hour minus 3 still reads as 3.
        store.putLong("dz.app.install.hour", hour - 3);
        store.recordInstallHour();
        assertEquals(3, store.getHoursSinceInstall());
        store.putLong("dz.app.install.hour", hour + 5);
        // An install hour in the future yields 0, not a negative count.
        assertEquals(0, store.getHoursSinceInstall());
    }

    @Test
    public void fileNames() {
        assertEquals("apk", FileNameUtil.getFileExtension("http://h/a.b/app.apk"));
        // A trailing dot, no dot at all, or null all fall back to dz.
        assertEquals("dz", FileNameUtil.getFileExtension("app."));
        assertEquals("dz", FileNameUtil.getFileExtension("app"));
        assertEquals("dz", FileNameUtil.getFileExtension(null));
        String url = "http://h/app.apk";
        // The cache name is the URL's String.hashCode, then a dot and the extension.
        assertEquals(url.hashCode() + ".apk", FileNameUtil.buildCacheFileName(url));
    }

    @Test
    public void jsonNesting() throws Exception {
        HashMap<String, Object> inner = new HashMap<String, Object>();
        inner.put("k", "v");
        ArrayList<Object> list = new ArrayList<Object>();
        list.add(inner);
        list.add(new ArrayList<Object>(list));
        list.add(2);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("map", inner);
        map.put("list", list);
        assertEquals("{\"k\":\"v\"}", new JSONObject(JsonConverter.toJsonString(map)).getJSONObject("map").toString());
        assertEquals("[{\"k\":\"v\"},[{\"k\":\"v\"}],2]",
                new JSONObject(JsonConverter.toJsonString(map)).getJSONArray("list").toString());
        // org.json rejects NaN, and the converter then returns an empty string for the whole map.
        map.put("bad", Double.NaN);
        assertEquals("", JsonConverter.toJsonString(map));
    }
}
