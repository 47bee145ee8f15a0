/*
 * Robolectric tests of the app's component layer: config values, the page bridge's canStand and
 * unknown calls, push-message handling, the choice of the built-in component, and signature
 * digests of installed packages. The helpers read captured logs from ShadowLog. They drive the
 * JavaScript bridge of a real browser screen and take its reply from the page's last loaded URL.
 */
package com.privevio.dzjianqian1.component;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.jaltalor.corelib.utils.AdManager;
import com.jaltalor.corelib.utils.PushMessageHandler;
import com.jaltalor.lib.utils.alog;
import com.privevio.dzjianqian1.R;
import com.privevio.dzjianqian1.activity.BrowserActivity;
import com.privevio.dzjianqian1.component.mapping.ComponentImpl;
import com.privevio.dzjianqian1.sonic.DzWebCacheLayout;
import com.privevio.dzjianqian1.sonic.jsbridge.JsBridge;
import com.privevio.dzjianqian1.util.WxApiHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ComponentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Joins the messages logged under tag, one per line. Level 0 keeps every entry, and any other
     * value keeps only entries of that Log level.
     */
    private String logs(String tag, int level) {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (level == 0 || item.type == level) sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    /** Calls the bridge of a BrowserActivity's page and returns the message the page is sent. */
    private String bridge(String method, String func) throws Exception {
        Intent intent = new Intent(app, BrowserActivity.class).putExtra("url", "http://localhost/p");
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        WebView page = ((DzWebCacheLayout) activity.findViewById(R.id.dzCacheLayout)).getWebView();
        ((JsBridge) shadowOf(page).getJavascriptInterface("jqjs")).jsBrige(method, "{}");
        // Waits up to 500 rounds of 10 ms sleep plus a looper idle for a loaded URL that contains
        // func. If none arrives, the last URL is still returned and the caller's check fails.
        for (int i = 0; i < 500 && !shadowOf(page).getLastLoadedUrl().contains(func); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void configValuesComeThroughTheComponent() {
        // Clearing the helper's cached api field makes registration build a new one from the
        // configured app id.
        ReflectionHelpers.setStaticField(WxApiHelper.class, "wxApi", null);
        WxApiHelper.registerWxApi(app);
        assertEquals("YOUR_WX_APP_ID", ReflectionHelpers.getField(WxApiHelper.getWxApi(), "appId"));
        assertEquals("http://cdn.example/qqbrowser_7.9.0.3630_20820.apk",
                ComponentImpl.getDefault().getStrByType(app, "", "msg_qq_download_url"));
    }

    @Test
    public void canStandAnswersWhetherTheAdSourceHasAnAd() throws Exception {
        // With no ad set, the reply carries type false. After setAd it carries true.
        assertTrue(bridge("canStand", "canStandBack").contains("\"type\":false"));
        AdManager.setAd(new Object());
        assertTrue(bridge("canStand", "canStandBack").contains("\"type\":true"));
        // Calling operation code 17 directly through the component returns null even while an ad
        // is set.
        assertNull(ComponentImpl.getDefault().operation(app, 17, null, null));
    }

    @Test
    public void unknownBridgeCallTellsThePageItCannotBeExecuted() throws Exception {
        assertTrue(bridge("noSuchCall", "unableExecute").startsWith("javascript:postMsgToMM({\"func\":\"unableExecute\""));
    }

    @Test
    public void pushMessageOfType1OpensTheBrowserAndRecordsTheJump() {
        String json = "{\"type\":\"1\",\"url\":\"http://localhost/a\"}";
        // The same payload in three forms: bare JSON, JSON quoted inside a content field, and JSON
        // after customContent= in a text line. Every form must open the browser with its url.
        String[] forms = {json, "{\"content\":" + org.json.JSONObject.quote(json) + "}",
                "通知 title=t, customContent=" + json + ", activityName=x"};
        alog.setDebugMode(true);
        for (String form : forms) {
            ShadowLog.clear();
            PushMessageHandler.handlePushMessage(app, form);
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
            assertEquals("http://localhost/a", started.getStringExtra("url"));
            assertTrue(logs("tag_main umeng", 0).contains("event_id=xg_jump"));
        }
        // A type 2 message opens no screen.
        PushMessageHandler.handlePushMessage(app, "{\"type\":\"2\",\"url\":\"http://localhost/a\"}");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void builtInComponentIsChosenAndMatchesTheMapping() {
        JarClassLoader loader = JarClassLoader.getInstance();
        // a newer component is looked for only in the app's private files, where no other app writes
        assertEquals(new File(app.getFilesDir(), "map.dzlib").getPath(), loader.DEX_PATH);
        // No file exists at that path, so judgeLoadSource must select the built-in component.
        assertFalse(new File(loader.DEX_PATH).exists());
        loader.judgeLoadSource();
        assertEquals(ClassResult.LOAD_AT.LOAD_BUILD, ReflectionHelpers.getField(loader, "loader_switch"));
        assertTrue(loader.timeToMs(loader.getBuildInVersion()) > 0);
        // timeToMs gives a positive millisecond count for the built-in version and -1 for text it
        // cannot parse.
        assertEquals(-1, loader.timeToMs("junk"));
        alog.setDebugMode(true);
        ShadowLog.clear();
        ComponentImpl.getDefault().apiAutoTest();
        assertEquals("", logs("tag_extra", Log.ERROR));
        // Splitting on a newline followed by "( " counts the messages after the first that begin
        // with "( ", and apiAutoTest must log exactly three such debug messages and no errors.
        assertEquals(3, logs("tag_extra", Log.DEBUG).split("\n\\( ").length - 1);
    }

    @Test
    public void installedSignaturesAreDigestedForNonSystemPackages() {
        // Both packages get the same signature. Only the one without FLAG_SYSTEM appears in the
        // map, keyed by package name.
        install("com.other.app", 0);
        install("com.system.app", ApplicationInfo.FLAG_SYSTEM);
        assertEquals(Collections.singletonMap("com.other.app", "0cb988d042a7f28dd5fe2b55b3f5ac7a"),
                PushMessageHandler.getInstalledSignatures(app));
    }

    /**
     * Registers a package with the shadow package manager, carrying one fixed signature and the
     * given application flags.
     */
    private void install(String name, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        info.signatures = new Signature[]{new Signature("0102")};
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
