/*
 * Robolectric tests of the web pages: the forward tab's embedded page, its load-error view, and
 * the separate browser screen. Each test reaches the WebView, through the shared web helper or the
 * browser's cache layout. It then drives the page by calling the clients and listeners that
 * Robolectric's shadow recorded. Results are read back from the shadow's last loaded URL, toasts
 * or the next started activity.
 */
package com.privevio.dzjianqian1;

import static com.privevio.dzjianqian1.AppStartTest.idle;
import static com.privevio.dzjianqian1.AppStartTest.startMain;
import static com.privevio.dzjianqian1.AppStartTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jaltalor.lib.net.ServerUrls;
import com.privevio.dzjianqian1.activity.BrowserActivity;
import com.privevio.dzjianqian1.activity.MainActivity;
import com.privevio.dzjianqian1.sonic.DzWebCacheLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;


import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    /**
     * Prefix of the forward tab's page URL, built from the configured API base. A json query
     * follows it, so the checks use startsWith.
     */
    private static final String FORWARD = ServerUrls.getApiBaseUrl() + "/app/forward/forward?json=";

    @Test
    public void tabPageShowsItsTitleOpensLinksInBrowserAndDownloadsApksOfItsOwnPages() throws Exception {
        MainActivity main = startMain();
        WebView web = web(main, 1);
        // secure pages load no plain-http scripts
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());
        View comTitle = main.getSupportFragmentManager().findFragmentByTag("ForwardFrag").getView().findViewById(R.id.comTitle);
        // A title that is the forward URL itself hides the title bar. A real title shows the bar
        // with that text.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, FORWARD);
        assertEquals(View.GONE, comTitle.getVisibility());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "转发赚钱");
        assertEquals(View.VISIBLE, comTitle.getVisibility());
        assertEquals("转发赚钱", ((TextView) comTitle.findViewById(R.id.tv_wifi_title)).getText().toString());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // Links to the API host are handled by the app: the client returns true and opens them in
        // the browser screen instead of the tab.
        assertTrue(client.shouldOverrideUrlLoading(web, ServerUrls.getApiBaseUrl() + "/app/news/1"));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(ServerUrls.getApiBaseUrl() + "/app/news/1", browser.getStringExtra("url"));

        Application app = main.getApplication();
        MockWebServer server = new MockWebServer();
        // Responses are queued so a download could be served, and the request count below shows
        // whether one was made.
        server.enqueue(new MockResponse().setBody("apk"));
        server.enqueue(new MockResponse().setBody("apk"));
        // a page of another host neither downloads nor installs: its apk link opens as any link
        web.loadUrl("http://other.example/page");
        // Both entry points are tried, the download listener and the link override. The checks
        // that follow show that neither reached the server nor showed a toast.
        shadowOf(web).getDownloadListener().onDownloadStart(server.url("/app/new.apk").toString(), "", "", "", 3);
        assertTrue(client.shouldOverrideUrlLoading(web, server.url("/app/new.apk").toString()));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(BrowserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, server.getRequestCount());

        // Robolectric's WebView reports the last loadUrl, scripts too, as its page: the tab shows its own page again
        web.loadUrl(FORWARD);
        // With the tab's own page current again, the same apk link starts a download, and its
        // toast begins with the downloading text.
        assertTrue(client.shouldOverrideUrlLoading(web, server.url("/app/new.apk").toString()));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("正在下载"));
        Intent next = null;
        // Polls up to 500 rounds of 10 ms real sleep plus 10 ms of looper time, about 5 s, for the
        // installer that the finished download starts from the application context.
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            next = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", next.getType());
        server.shutdown();
    }

    @Test
    public void tabPageLoadErrorShowsDefaultViewWhoseRetryAndPullReload() {
        MainActivity main = startMain();
        WebView web = web(main, 1);
        View page = main.getSupportFragmentManager().findFragmentByTag("ForwardFrag").getView();
        View defaultView = page.findViewById(R.id.defaultview_nonet);
        // Error code -2 with a name-resolution message makes the tab show its no-network view and
        // load about:blank.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "x");
        idle();
        assertEquals(View.VISIBLE, defaultView.getVisibility());
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = cm.getActiveNetworkInfo();
        // With no active network, retry shows the not-connected toast and leaves the error view
        // showing.
        shadowOf(cm).setActiveNetworkInfo(null);
        defaultView.findViewById(R.id.button_retry).performClick();
        idle();
        assertEquals(main.getString(R.string.net_work_notcool), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, defaultView.getVisibility());

        // With the network restored, retry hides the error view and loads the forward page again.
        shadowOf(cm).setActiveNetworkInfo(up);
        defaultView.findViewById(R.id.button_retry).performClick();
        assertEquals(View.GONE, defaultView.getVisibility());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(FORWARD));

        // Blanking the page first means the next check proves the refresh reloaded the forward
        // URL.
        web.loadUrl("about:blank");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) page.findViewById(R.id.layout_swipe);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(FORWARD));
    }

    @Test
    public void browserOpensUrlShowsChineseTitleAndGoesBackThenCloses() {
        String url = ServerUrls.getApiBaseUrl() + "/app/news/1";
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra("url", url)).setup().get();
        idle();
        WebView web = ((DzWebCacheLayout) browser.findViewById(R.id.dzCacheLayout)).getWebView();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // After a second of looper time, the page is sent a firstLaunch message through a
        // javascript: URL, which the shadow reports as the last load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("javascript:postMsgToMM({\"func\":\"firstLaunch\",\"params\":{\"type\":1}})",
                shadowOf(web).getLastLoadedUrl());

        TextView title = (TextView) browser.findViewById(R.id.tv_wifi_title);
        String appTitle = title.getText().toString();
        // The title News page leaves the app's title in place, while 新闻 page replaces it.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "News page");
        assertEquals(appTitle, title.getText().toString());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "新闻 page");
        assertEquals("新闻 page", title.getText().toString());

        // Three history entries allow two steps back. The toolbar arrow and the back key each go
        // back one page, and only back with no earlier page finishes the screen.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).pushEntryToHistory(url + "/a");
        shadowOf(web).pushEntryToHistory(url + "/b");
        browser.findViewById(R.id.iv_wifi_back).performClick();
        assertEquals(url + "/a", web.getOriginalUrl());
        pressBack(browser);
        assertEquals(url, web.getOriginalUrl());
        assertFalse(browser.isFinishing());
        pressBack(browser);
        assertTrue(browser.isFinishing());
    }

    /**
     * Dispatches a full back press, down and then up, directly to the activity.
     */
    private static void pressBack(BrowserActivity browser) {
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
