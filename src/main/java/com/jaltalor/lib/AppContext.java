/*
 * Holds a process-wide ContextWrapper around the application context plus a debug flag; init must
 * run before getInstance, which throws IllegalStateException otherwise.
 */
package com.jaltalor.lib;

import android.content.Context;
import android.content.ContextWrapper;

public class AppContext extends ContextWrapper {
    public static boolean debug;
    private static AppContext instance;

    /**
     * A null context leaves both the instance and the flag unchanged; each non-null call replaces
     * both.
     */
    public static void init(Context context, boolean debugMode) {
        if (context != null) {
            instance = new AppContext(context.getApplicationContext());
            debug = debugMode;
        }
    }

    public static AppContext getInstance() {
        if (instance == null) {
            throw new IllegalStateException("AppContext must be initialized first!");
        }
        return instance;
    }

    public AppContext(Context base) {
        super(base);
    }
}
