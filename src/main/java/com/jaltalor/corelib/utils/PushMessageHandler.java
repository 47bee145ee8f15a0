/*
 * Routes push-message payloads and a few host-app operation codes. handlePushMessage turns a raw
 * payload into a JSONObject. The payload can be a JSON object, possibly wrapped in a "content"
 * field, or text carrying a customContent= segment. dispatchJsonMessage acts only on type "1", and
 * openBrowser starts a browser activity loaded by class name with the message's URL, then reports
 * a "xg_jump" event through the object returned by CoreInit.getMsgSerialize. The class also
 * answers operation codes, returns fixed config values by key and maps each non-system installed
 * package to a digest of its first signing certificate.
 */
package com.jaltalor.corelib.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.jaltalor.corelib.CoreInit;

import com.jaltalor.lib.utils.alog;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageHandler {
    /**
     * Returns null for every code except 23, where the result says whether AdManager.fetch
     * returned a non-null value; codes 17 to 19 only log, and the map and serializable arguments
     * are never read.
     */
    public static Object handleOperation(Context context, int operation, Map<String, Object> map, Serializable serializable) {
        Context applicationContext = context.getApplicationContext();
        Boolean result = null;
        switch (operation) {
            case 17:
                alog.logDebug("operation  AD_LIST_CODE");
                break;
            case 18:
                alog.logDebug("operation  BROWER_ONRESUME");
                break;
            case 19:
                alog.logDebug("operation  MAIN_ONRESUME");
                break;
            case 23:
                result = AdManager.fetch(applicationContext) != null;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Only key selects the result; context and name are ignored, and any other key yields the
     * empty string.
     */
    public static String getConfigValue(Context context, String name, String key) {
        String value = "";
        if ("msg_qq_download_url".equals(key)) {
            value = "http://cdn.example/qqbrowser_7.9.0.3630_20820.apk";
        } else if ("msg_wx_api".equals(key)) {
            value = "YOUR_WX_APP_ID";
        }
        return value;
    }

    public static Map<String, String> getInstalledSignatures(Context context) {
        HashMap<String, String> hashMap = new HashMap<>();
        try {
            List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < installedPackages.size(); i++) {
                PackageInfo packageInfo = installedPackages.get(i);
                // The flags test skips apps marked FLAG_SYSTEM, so only user-installed packages
                // are mapped.
                if (packageInfo != null && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    String packageName = packageInfo.packageName;
                    if (!TextUtils.isEmpty(packageName)) {
                        // A second lookup with GET_SIGNATURES is needed because the package list
                        // was fetched with flags 0, which leaves signatures unfilled.
                        Signature[] signatures = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
                        if (signatures != null && signatures.length != 0 && signatures[0] != null && !TextUtils.isEmpty(packageName)) {
                            // Only the first signature is hashed, and a package whose digest comes
                            // back empty is left out of the map.
                            String signature = DigestUtils.digest(signatures[0].toByteArray());
                            if (!TextUtils.isEmpty(signature)) {
                                hashMap.put(packageInfo.packageName, signature);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The whole scan shares one try, so an exception on any package stops the loop and
            // returns only the entries gathered before it.
            alog.logThrowable(e);
            return hashMap;
        }
        return hashMap;
    }

    public static void handlePushMessage(Context context, Object obj) {
        Context applicationContext = context.getApplicationContext();
        // Null payloads and payloads whose text is empty are ignored without logging.
        if (!(obj == null || TextUtils.isEmpty(obj.toString()))) {
            String message = obj.toString().trim();
            alog.logDebugObject("handleXGCmd ", message);
            try {
                if (message.startsWith("{")) {
                    // Any JSON text with the substring "content" anywhere is treated as a wrapper,
                    // and its "content" string is parsed as the inner object; if that key is
                    // absent getString throws and the catch below logs it.
                    if (message.contains("content")) {
                        String content = new JSONObject(message).getString("content");
                        dispatchJsonMessage(applicationContext, new JSONObject(content));
                    } else {
                        dispatchJsonMessage(applicationContext, new JSONObject(message));
                    }
                } else if (message.startsWith("通知")) {
                    // For text such as "... customContent={"type":"1","url":"u"},
                    // activityName=..." this yields {"type":"1","url":"u"}; text without the
                    // marker throws ArrayIndexOutOfBoundsException, which is caught below, and
                    // payloads matching neither form are dropped.
                    String customContent = message.split("customContent=")[1].split(", activityName")[0];
                    alog.logDebug("handleXGCmd2 content = " + customContent);
                    dispatchJsonMessage(applicationContext, new JSONObject(customContent));
                }
            } catch (Exception e) {
                alog.logThrowable(e);
            }
        }
    }

    private static void dispatchJsonMessage(Context context, JSONObject jSONObject) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException, JSONException {
        // getString throws JSONException when "type" is missing, and for type "1" a missing "url"
        // throws too; both reach handlePushMessage's catch.
        if (jSONObject != null && "1".equals(jSONObject.getString("type"))) {
            openBrowser(context, jSONObject.getString("url"));
        }
    }

    /**
     * Context is unused; the result is true only for the exact text "needkeep", and null gives
     * false.
     */
    public static boolean isKeepMessage(Context context, String str) {
        return TextUtils.equals(str, "needkeep");
    }

    private static void openBrowser(Context context, String url) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (!TextUtils.isEmpty(url)) {
            // The activity class is resolved by name through the context's class loader, so a
            // missing class throws ClassNotFoundException, which handlePushMessage catches.
            Class browserClass = context.getClass().getClassLoader().loadClass("com.privevio.dzjianqian1.activity.BrowserActivity");
            Intent intent = new Intent(context, browserClass);
            intent.putExtra("url", url);
            // NEW_TASK is required because the activity is started from the application context,
            // not from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            Serializable msgSerialize = CoreInit.getMsgSerialize();
            if (msgSerialize != null) {
                // The reflective upLoadUmeng(String, HashMap) call passes a null map and runs
                // after startActivity, so a reflection failure still leaves the browser open.
                msgSerialize.getClass().getDeclaredMethod("upLoadUmeng", String.class, HashMap.class).invoke(msgSerialize, "xg_jump", null);
            }
        }
    }
}
