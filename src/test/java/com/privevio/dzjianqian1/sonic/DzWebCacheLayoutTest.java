/*
 * Drives the cache layout on the forward tab's page through the WebViewClient that the shadow
 * WebView records. A URL passed to loadPage must reach the WebView unchanged. A link to the same
 * page is taken over and reloaded with a timestamp appended after its query. A load error blanks
 * the page and shows the no-network view, for a failed name lookup and for a refused https
 * connection alike.
 */
package com.privevio.dzjianqian1.sonic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.jaltalor.lib.net.ServerUrls;
import com.privevio.dzjianqian1.R;
import com.privevio.dzjianqian1.activity.MainActivity;
import com.privevio.dzjianqian1.fragment.main.ForWardFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class DzWebCacheLayoutTest {

    @Test
    public void pageLoadsThroughSonicAndLoadErrorShowsDefaultView() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View page = main.getSupportFragmentManager().findFragmentByTag(ForWardFragment.TAG).getView();
        DzWebCacheLayout cacheLayout = (DzWebCacheLayout) page.findViewById(R.id.dzCacheLayout);
        WebView webView = cacheLayout.getWebView();
        ShadowWebView shadow = shadowOf(webView);
        String url = ServerUrls.getApiBaseUrl() + "/page?a=1";
        cacheLayout.loadPage(url);
        assertEquals(url, shadow.getLastLoadedUrl());

        // a link to the loaded page reloads it here, its query kept as written
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, url + "&q=a%26b"));
        assertTrue(shadow.getLastLoadedUrl().startsWith(url + "&q=a%26b&timestamp="));

        View defaultView = page.findViewById(R.id.defaultview_nonet);
        // -2 and -6 are the WebViewClient codes ERROR_HOST_LOOKUP and ERROR_CONNECT.
        shadow.getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        assertEquals("about:blank", shadow.getLastLoadedUrl());
        assertEquals(View.VISIBLE, defaultView.getVisibility());

        // a refused https connection is neither downgraded to http nor retried: the page shows the no-network view
        defaultView.setVisibility(View.GONE);
        shadow.getWebViewClient().onReceivedError(webView, -6, "net::ERR_CONNECTION_REFUSED", "https://localhost/p");
        assertEquals("about:blank", shadow.getLastLoadedUrl());
        assertEquals(View.VISIBLE, defaultView.getVisibility());
    }
}
