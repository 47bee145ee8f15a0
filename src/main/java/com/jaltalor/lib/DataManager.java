/*
 * Keeps one preference store, HTTP requester and local database in static fields created by init.
 * Each getter throws RuntimeException until init has run, so init must come first.
 */
package com.jaltalor.lib;

import android.content.Context;

import com.jaltalor.lib.image.LocalDatabase;
import com.jaltalor.lib.net.HttpRequester;
import com.jaltalor.lib.utils.SpStore;

public class DataManager {
    private static LocalDatabase database;
    private static SpStore preferences;
    private static HttpRequester httpClient;

    /**
     * Each call builds new instances and again calls recordInstallHour and incrementCounter, so
     * calling init more than once repeats those preference updates.
     */
    public static void init(Context context) {
        preferences = new SpStore("jiqnqian.sp");
        httpClient = new HttpRequester();
        database = new LocalDatabase(context);

        preferences.recordInstallHour();
        preferences.incrementCounter();
    }

    public static SpStore getPreferences() {
        if (preferences == null) {
            throw new RuntimeException("DataManager has not init");
        }
        return preferences;
    }

    public static HttpRequester getHttpClient() {
        if (httpClient == null) {
            throw new RuntimeException("DataManager has not init");
        }
        return httpClient;
    }

    public static LocalDatabase getDatabase() {
        if (database == null) {
            throw new RuntimeException("DataManager has not init");
        }
        return database;
    }
}
