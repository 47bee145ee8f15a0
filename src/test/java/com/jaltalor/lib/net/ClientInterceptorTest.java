/*
 * Checks the shared HTTP client's interceptors. Requests carry a sid cookie taken from the stored
 * encryptFlag value once one is stored, and a second interceptor appears only when debug is
 * enabled and the client is rebuilt.
 */
package com.jaltalor.lib.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaltalor.lib.DataManager;
import com.jaltalor.lib.utils.SpStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.Interceptor;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class ClientInterceptorTest {

    @Test
    public void sessionCookieRidesOnEachRequest() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("a"));
        server.enqueue(new MockResponse().setBody("b"));
        String url = server.url("/c").toString();
        ApiRequests.post(url);
        // Nothing is stored under encryptFlag yet, so the first request goes out with no Cookie
        // header.
        assertNull(server.takeRequest().getHeader("Cookie"));
        SpStore.getDefault().putString(SpStore.encryptFlag, "s1");
        assertEquals("b", ApiRequests.get(url));
        assertEquals("sid=s1", server.takeRequest().getHeader("Cookie"));
        server.shutdown();
    }

    @Test
    public void logInterceptorOnlyWhenDebugEnabled() {
        assertEquals(1, HttpRequester.getClient().interceptors().size());
        DebugConfig.enabled = true;
        // Clearing the cached static client makes DataManager.init build a new one that sees the
        // debug flag.
        ReflectionHelpers.setStaticField(HttpRequester.class, "client", null);
        DataManager.init(RuntimeEnvironment.getApplication());
        assertEquals(2, HttpRequester.getClient().interceptors().size());
        Interceptor first = HttpRequester.getClient().interceptors().get(0);
        // The added interceptor goes after ClientInterceptor, which stays first in the list.
        assertTrue(first instanceof ClientInterceptor);
    }
}
