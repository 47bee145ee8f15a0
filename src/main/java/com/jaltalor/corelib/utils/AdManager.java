package com.jaltalor.corelib.utils;

import android.content.Context;

/**
 * Stand-in for the ad service, which is not rebuilt here: it answers "no ad" (null) unless a
 * test's own call to setAd gives it one.
 */
public class AdManager {
    private static Object ad;

    public static void setAd(Object value) {
        ad = value;
    }

    public static Object fetch(Context context) {
        return ad;
    }
}
