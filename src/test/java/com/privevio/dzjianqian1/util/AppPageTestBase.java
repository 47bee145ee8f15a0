/*
 * Shared setup for the bridge, login and share tests. Each test starts a MockWebServer and points
 * the api.base.url system property at it before MainActivity is built, so the pages the activity
 * loads are on that server. Setup then picks up the tab's WebView and the JsBridge registered
 * under the name jqjs. idle and await run the main looper so posted work completes, fakeWx swaps
 * in a recording WeChat API, install registers packages with the shadow package manager, and next
 * pops started activities.
 */
package com.privevio.dzjianqian1.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.privevio.dzjianqian1.R;
import com.privevio.dzjianqian1.activity.MainActivity;
import com.privevio.dzjianqian1.sonic.DzWebCacheLayout;
import com.privevio.dzjianqian1.sonic.jsbridge.JsBridge;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Proxy;
import java.util.*;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** The main screen started with its pages on a loopback server, and the bridge its tab's WebView holds. */
public abstract class AppPageTestBase {
    static final String LINK = "http://localhost/share?id=1";
    MockWebServer server = new MockWebServer();
    String base;
    MainActivity main;
    WebView web;
    JsBridge bridge;
    /**
     * Synchronized because the proxy can add to it from whichever thread calls sendReq while the
     * test thread reads its size.
     */
    final List<BaseReq> sent = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void start() throws Exception {
        server.start();
        base = "http://" + server.getHostName() + ":" + server.getPort();
        System.setProperty("api.base.url", base);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        web = ((DzWebCacheLayout) main.findViewById(R.id.dzCacheLayout)).getWebView();
        bridge = (JsBridge) shadowOf(web).getJavascriptInterface("jqjs");
    }

    @After
    public void stop() throws Exception {
        // Cleared so later test classes do not inherit this server's address.
        System.clearProperty("api.base.url");
        server.shutdown();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 times at 10 ms, about three seconds, and idles the looper each time so
        // work posted back from background threads runs. The final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Stands in for the WeChat app: records the requests the app hands to the WeChat API. */
    void fakeWx() {
        // Replaces the static wxApi field with a dynamic proxy that records only sendReq. Every
        // other method returns true, 0 or null according to its return type, so boolean queries
        // such as an install check answer true.
        ReflectionHelpers.setStaticField(WxApiHelper.class, "wxApi", Proxy.newProxyInstance(
                IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class}, (p, m, a) -> {
                    if (m.getName().equals("sendReq")) sent.add((BaseReq) a[0]);
                    return m.getReturnType() == boolean.class ? (Object) true : m.getReturnType() == int.class ? (Object) 0 : null;
                }));
    }

    void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(main.getPackageManager()).installPackage(info);
    }

    Intent next() {
        // Pops the next started activity's intent, or null when there is none; each call consumes
        // one.
        return shadowOf(main).getNextStartedActivity();
    }
}
