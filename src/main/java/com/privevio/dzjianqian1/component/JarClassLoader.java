/*
 * Chooses between two copies of the same component class: the one bundled with the app and one in
 * a dex/jar file in the app's files directory. Each copy reports a timestamp string through a
 * static getPayDexTime method, and the newer parsable one wins. getInstance creates the singleton
 * and evaluates once, and the static listener re-runs the evaluation when it receives code 1.
 * loadClass then resolves names through the winning source, or returns null when neither copy
 * reported a usable time.
 */
package com.privevio.dzjianqian1.component;

import android.content.Context;
import android.text.TextUtils;

import com.privevio.dzjianqian1.component.abs.Listener;
import com.jaltalor.lib.AppContext;
import com.jaltalor.lib.utils.alog;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 类/jar  class loader
 */

public class JarClassLoader {

    private final String TAG = JarClassLoader.class.getSimpleName();
    private static JarClassLoader jarClassLoader;
    /**
     * Acts only once the singleton exists, so a success callback arriving before the first
     * getInstance call is ignored; any code other than 1 does nothing.
     */
    public static Object listener = new Listener() {
        @Override
        public void onSuccess(int code, Map<String, String> data) {
            if (1 == code && JarClassLoader.jarClassLoader != null) {
                JarClassLoader.jarClassLoader.judgeLoadSource();
            }
        }

        @Override
        public void onFail(Map<String, String> data) {

        }
    };
    /**
     * Stays LOAD_NULL until judgeLoadSource sees at least one parsable version; while it holds,
     * loadClass returns null for every name.
     */
    private ClassResult.LOAD_AT loader_switch = ClassResult.LOAD_AT.LOAD_NULL;

    private DexClassLoader dexClassLoader;
    public String DEX_PATH = null;// 更新组件的jar包，在应用私有目录内，其他应用写不进来
    public static final String CLASS_UTIL_DZPAY = "com.jaltalor.corelib.api.ComponentImpl";


    private String DEX_OUTPUT_PATH = null;// jar包的内部存储释放路径

    /**
     * If AppContext is not yet available, both paths stay null and judgeLoadSource tries to fill
     * them again on each call.
     */
    private JarClassLoader() {
        if (AppContext.getInstance() != null) {
            DEX_OUTPUT_PATH = AppContext.getInstance().getDir("app_dex", Context.MODE_PRIVATE).getAbsolutePath();
            DEX_PATH = new File(AppContext.getInstance().getFilesDir(), "map.dzlib").getAbsolutePath();
        }
    }

    public synchronized void judgeLoadSource() {
        // Using the system loader's parent keeps the app's own classes out of the delegation
        // chain, so the dex loader reads the component class from the file at DEX_PATH rather than
        // finding the bundled copy.
        ClassLoader parent = ClassLoader.getSystemClassLoader().getParent();
        if (TextUtils.isEmpty(DEX_OUTPUT_PATH) && AppContext.getInstance() != null) {
            DEX_OUTPUT_PATH = AppContext.getInstance().getDir("app_dex", Context.MODE_PRIVATE).getAbsolutePath();
            DEX_PATH = new File(AppContext.getInstance().getFilesDir(), "map.dzlib").getAbsolutePath();
        }
        // A new loader is built on every evaluation, so a replaced file at DEX_PATH is picked up;
        // ClassResults returned earlier keep classes from the previous loader.
        dexClassLoader = new DexClassLoader(DEX_PATH, DEX_OUTPUT_PATH, null, parent);
        String buildVersion = getBuildInVersion();
        String sdVersion = getSDJarVersion();

        alog.logError("tag_wz load_jar: " + buildVersion + " (build)  --" + sdVersion + " (sd)");
        // timeToMs yields -1 for an empty or unparsable string, so a failed lookup ranks below any
        // real time.
        long iVersionBuild = timeToMs(buildVersion);
        long iVersionSD = timeToMs(sdVersion);

        // Examples: both -1 gives LOAD_NULL; sd -1 with a positive build time gives LOAD_BUILD;
        // build -1 with a positive sd time gives LOAD_SD; equal times give LOAD_BUILD, because the
        // file copy must be strictly newer.
        if (iVersionSD < 0 && iVersionBuild < 0) {
            loader_switch = ClassResult.LOAD_AT.LOAD_NULL;
        } else if (iVersionSD > iVersionBuild) {
            loader_switch = ClassResult.LOAD_AT.LOAD_SD;
        } else {
            loader_switch = ClassResult.LOAD_AT.LOAD_BUILD;
        }

    }

    /**
     * Synchronized so the first caller constructs and evaluates before any other caller can see
     * the instance.
     */
    public static synchronized JarClassLoader getInstance() {
        if (jarClassLoader == null) {
            jarClassLoader = new JarClassLoader();
            jarClassLoader.judgeLoadSource();
        }
        return jarClassLoader;
    }

    public ClassResult loadClass(String sClassName) {
        try {
            // LOAD_SD resolves through the dex loader, while LOAD_BUILD uses Class.forName with
            // this class's own loader; a missing class is logged and, like LOAD_NULL, ends in
            // null.
            switch (loader_switch) {

                case LOAD_SD:
                    return (new ClassResult(loader_switch, dexClassLoader.loadClass(sClassName)));
                case LOAD_BUILD:
                    return (new ClassResult(loader_switch, Class.forName(sClassName)));
                case LOAD_NULL:
                    alog.logError("JarClassLoader loader_switch=LOAD_NULL");
                    break;
            }
        } catch (ClassNotFoundException e) {
            alog.logThrowable(e);
        }
        return null;
    }

    /**
     * Any failure returns "": a missing class or method, a non-static method invoked with a null
     * receiver, or a null result whose toString throws.
     */
    public String getBuildInVersion() {
        String s = "";
        try {
            Class classInstance = Class.forName(CLASS_UTIL_DZPAY);
            if (classInstance != null) {
                Method mVersion = classInstance.getDeclaredMethod("getPayDexTime");
                s = mVersion.invoke(null).toString();
                return s;
            } else {
                return "";
            }
        } catch (ClassNotFoundException e) {
            alog.logThrowable(e);
            return "";
        } catch (Exception e) {
            alog.logThrowable(e);
            return "";
        }
    }

    /**
     * Same lookup, but through the dex loader and without logging, so an absent or broken file
     * simply makes the sd version -1.
     */
    public String getSDJarVersion() {
        String s = "";
        try {
            Class classInstance = dexClassLoader.loadClass(CLASS_UTIL_DZPAY);
            if (classInstance != null) {
                Method mVersion = classInstance.getDeclaredMethod("getPayDexTime");
                s = mVersion.invoke(null).toString();
                return s;
            } else {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone; both versions go through the same
     * zone, so their order is unaffected.
     */
    long timeToMs(String s) {
        long i = -1;
        if (!TextUtils.isEmpty(s)) {
            String DATE_FORMAT_SHORT = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_SHORT);
            Date dateTime = null;
            try {
                dateTime = sdf.parse(s);
                i = dateTime.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return i;
    }
}
