/*
 * Covers the WeChat login round trip, the toasts shown when WeChat is missing, statistics events
 * and the jpop toast. Login runs in steps. wxlogin sends a SendAuth request through the faked API,
 * then WXEntryActivity receives the response code and posts it to the login path on the mock
 * server. The returned uid and token are then stored, a signed cookie is set for the base URL, and
 * the forward page reloads. Later component requests send that cookie, while cancelled auths and
 * failed exchanges leave the stored uid and the cookie empty.
 */
package com.privevio.dzjianqian1.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.widget.Toast;

import com.jaltalor.corelib.CoreInit;
import com.jaltalor.lib.utils.SpStore;
import com.jaltalor.lib.utils.alog;
import com.privevio.dzjianqian1.component.observer.ObserverComponent;
import com.privevio.dzjianqian1.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginStatsToastTest extends AppPageTestBase {
    static final String NO_WX = "您还没有安装微信";

    /** WeChat hands the result of an auth request back to its entry activity. */
    void authResult(String code, int err) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.errCode = err;
        // A fresh entry activity is built for each result.
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
    }

    @Test
    public void wxLoginStoresExchangedLoginSetsCookieForPagesAndApiAndReloadsPages() throws Exception {
        fakeWx();
        bridge.jsBrige("wxlogin", "{}");
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(0)).scope);
        server.enqueue(new MockResponse().setBody("{\"uid\":\"42\",\"token\":\"tk\"}"));
        // Blanked first so the await below sees the reload that the login causes.
        web.loadUrl("about:blank");
        authResult("c0de", 0);
        // Waits up to five seconds for the code exchange request.
        RecordedRequest req = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals(WeChatLogin.LOGIN_PATH, req.getPath());
        assertTrue(req.getBody().readUtf8().contains("code=c0de"));
        await(() -> shadowOf(web).getLastLoadedUrl().startsWith(base + "/app/forward/forward"));
        assertEquals("42", SpStore.getDefault().getString(SpStore.userIdKey));
        assertEquals("tk", SpStore.getDefault().getString(SpStore.wxToken));
        // The cookie for base must be sid= followed by the signed value that WeChatLogin builds
        // from the stored login.
        assertEquals("sid=" + WeChatLogin.buildSignedCookie(), CookieManager.getInstance().getCookie(base));
        server.enqueue(new MockResponse().setBody("ok"));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("msg_component_url", base + "/api");
        assertEquals("ok", ((ObserverComponent) CoreInit.getMsgSerialize()).requestGet(params));
        // The component's GET to the same host carries the same cookie string.
        assertEquals(CookieManager.getInstance().getCookie(base), server.takeRequest(5, TimeUnit.SECONDS).getHeader("Cookie"));
    }

    @Test
    public void cancelledOrFailedLoginStoresNothing() throws Exception {
        // Consumed in order by the two bad attempts: a 500, then a body that has a uid but no
        // token.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("error"));
        server.enqueue(new MockResponse().setBody("{\"uid\":\"42\"}"));
        // Error code -2 is the SDK's user-cancel code; no request follows, since the two
        // takeRequest calls below receive only the bad codes.
        authResult("cancelled", -2);
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            authResult("bad", 0);
            assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8().contains("code=bad"));
            await(() -> "登录失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals("", SpStore.getDefault().getString(SpStore.userIdKey));
        // An empty signed cookie shows that no login was stored.
        assertEquals("", WeChatLogin.buildSignedCookie());
    }

    @Test
    public void withoutWeChatLoginAndShareToastItIsMissing() {
        // Without fakeWx, the API in place reports that WeChat is missing, so both the login and
        // the component's web page share show NO_WX.
        bridge.jsBrige("wxlogin", "{}");
        assertEquals(NO_WX, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        ((ObserverComponent) CoreInit.getMsgSerialize()).shareWxWebPage(0, "T", "D", LINK, null, 1);
        assertEquals(NO_WX, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clickPointAndPageViewReachUmengWithoutEmptyFields() {
        alog.setDebugMode(true); // as a debug build does: StatsUtils logs what it hands to Umeng
        bridge.jsBrige("clickPoint", "{\"module\":\"m\",\"zone\":\"\",\"adid\":\"a\",\"map\":{\"k\":\"v\"}}");
        // Selecting tab 0 produces the page_view event with pageId 3000.
        main.setSelect(0);
        idle();
        String click = "", pv = "";
        // Searches the debug log for the click event by its DEFAULT_TAG event id and for the page
        // view by page_view.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("tag_main umeng")) {
            if (item.msg.endsWith("event_id=" + StatsReporter.DEFAULT_TAG)) click = item.msg;
            if (item.msg.endsWith("event_id=page_view")) pv = item.msg;
        }
        for (String field : new String[]{"module=m", "adid=a", "k=v"}) assertTrue(click.contains(field));
        // The empty zone field is left out of the click event entirely.
        assertFalse(click.contains("zone"));
        assertTrue(pv.contains("pageId=3000"));
    }

    @Test
    public void toastsShowFromMainAndWorkerThreads() throws Exception {
        bridge.jsBrige("jpop", "{\"str\":\"main\"}");
        assertEquals("main", ShadowToast.getTextOfLatestToast());
        // A call from a plain thread without a looper must still show its toast, which appears
        // once the main looper is idled.
        Thread worker = new Thread(() -> bridge.jsBrige("jpop", "{\"str\":\"worker\"}"));
        worker.start();
        worker.join();
        idle();
        assertEquals("worker", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }
}
