/*
 * Checks that the message component from CoreInit sends GET and POST requests to the URL given
 * under msg_component_url, against a MockWebServer that answers with its queued bodies in order.
 * The GET carries pname and counter query parameters, and the POST sends a form body that starts
 * with an encoded JSON object. A map without the URL makes both calls return an empty string
 * without sending any request.
 */
package com.privevio.dzjianqian1.component.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltalor.corelib.CoreInit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ObserverComponentTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void componentGetAndPostReachServerThroughApiRequests() throws Exception {
        ObserverComponent component = (ObserverComponent) CoreInit.getMsgSerialize();
        server.enqueue(new MockResponse().setBody("got"));
        server.enqueue(new MockResponse().setBody("posted"));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("msg_component_url", server.url("/comp").toString());

        assertEquals("got", component.requestGet(params));
        RecordedRequest get = server.takeRequest();
        assertEquals("GET", get.getMethod());
        assertEquals("com.privevio.dzjianqian1", get.getRequestUrl().queryParameter("pname"));
        assertEquals("1", get.getRequestUrl().queryParameter("counter"));

        assertEquals("posted", component.requestPost(params));
        RecordedRequest post = server.takeRequest();
        // The first ten characters are exactly "POST /comp", so only the method and path are
        // checked and not the query that follows.
        assertEquals("POST /comp", post.getRequestLine().substring(0, 10));
        assertTrue(post.getBody().readUtf8().startsWith("json=%7B"));

        HashMap<String, String> empty = new HashMap<String, String>();
        assertEquals("", component.requestGet(empty));
        assertEquals("", component.requestPost(empty));
        // Two, not four, because the calls with the empty map never reached the server.
        assertEquals(2, server.getRequestCount());
    }
}
