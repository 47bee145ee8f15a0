/*
 * Tests HttpRequester against a local MockWebServer. A signed request posts a form, returns the
 * body, adjusts TimeSync from the server's Date header, and reports a net_fail count event when
 * the server is gone. File and bitmap downloads write or decode the body, and a 404 download
 * returns false. A Robolectric shadow of MobclickAgent records event ids instead of sending them.
 */
package com.jaltalor.lib.net;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;

import com.jaltalor.lib.DataManager;
import com.jaltalor.lib.utils.TimeSync;
import com.jaltalor.lib.utils.crypto.Hasher;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HttpRequesterTest.Umeng.class, instrumentedPackages = "com.umeng.analytics")
public class HttpRequesterTest {
    /** Records the Umeng count events the app reports. */
    @Implements(MobclickAgent.class)
    public static class Umeng {
        /**
         * This list is static and shared across tests, so a test that reads it clears it first.
         */
        static List<String> events = new ArrayList<String>();

        @Implementation
        protected static void onEvent(Context context, String id) {
            events.add(id);
        }
    }

    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // Resets the clock offset that the Date header set, so later tests see the device time.
        TimeSync.setOffset(0);
    }

    @Test
    public void signedRequestPostsFormReturnsBodySyncsClockAndReportsFailure() throws Exception {
        Umeng.events.clear();
        server.enqueue(new MockResponse().setBody("{\"ok\":1}").setHeader("Date", "Thu, 01 Jan 2015 00:00:00 GMT"));
        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("page", 2);
        HttpRequester http = DataManager.getHttpClient();
        String base = server.url("/").toString();
        assertEquals("{\"ok\":1}", http.sendSignedRequestWithParams(base, "api/login", "c0de", extra, "t"));
        RecordedRequest request = server.takeRequest();
        assertEquals("POST /api/login HTTP/1.1", request.getRequestLine());
        // Prefixing a dummy URL lets HttpUrl decode the url-encoded form body as query parameters.
        HttpUrl form = HttpUrl.parse("http://form/?" + request.getBody().readUtf8());
        assertTrue(form.queryParameter("json").startsWith("{\""));
        // the signature hashes code, timestamp and secret in sorted order
        String timestamp = form.queryParameter("timestamp");
        assertEquals(Hasher.hash(timestamp + "SIGNATURE_SECRET_PLACEHOLDER" + "c0de"), form.queryParameter("signature"));
        assertEquals("c0de 2 2", form.queryParameter("code") + " " + form.queryParameter("ostype") + " " + form.queryParameter("page"));
        // The expected value is the Date header converted to epoch milliseconds; the delta allows
        // a minute of drift.
        assertEquals(1420070400000L, TimeSync.getCurrentTime(), 60000);

        // With the server shut down the connection fails, so the request must throw and record the
        // failure event.
        server.shutdown();
        try {
            http.sendSignedRequest(base, "api/login", "c0de", "t");
            fail();
        } catch (Exception expected) {
            assertTrue(Umeng.events.contains("net_fail"));
        }
    }

    @Test
    public void downloadsFileAndBitmapFromServer() throws Exception {
        byte[] png = Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
        // MockWebServer serves queued responses in order whatever the path, so the three downloads
        // below must run in this order.
        server.enqueue(new MockResponse().setBody("apk"));
        server.enqueue(new MockResponse().setBody(new Buffer().write(png)));
        server.enqueue(new MockResponse().setResponseCode(404));
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "d/a.apk");
        // This returns true and writes the first body into d/a.apk under the app's files folder.
        assertTrue(DataManager.getHttpClient().downloadToFile(server.url("/a.apk").toString(), file.getPath()));
        assertEquals("apk", new String(Files.readAllBytes(file.toPath())));
        Bitmap bitmap = HttpRequester.downloadBitmap(server.url("/b.png").toString());
        assertEquals(1, bitmap.getWidth());
        // The queued 404 makes this download report false.
        assertFalse(DataManager.getHttpClient().downloadToFile(server.url("/gone").toString(), file.getPath()));
    }
}
