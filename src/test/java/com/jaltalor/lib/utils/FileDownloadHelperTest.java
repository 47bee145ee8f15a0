/*
 * Drives FileDownloadHelper against a local server whose answer is the request path, so each saved
 * file's text names the URL it came from. Three downloads run in turn: with a callback set, the
 * path reaches onSuccess; a 404 reaches onFailed; and with no callback, a finished download starts
 * the package installer.
 */
package com.jaltalor.lib.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadHelperTest {

    @Test
    public void downloadsIntoLoadFolderThenCallsBackTellsFailureOrOpensInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest request) {
                // Only /gone.apk fails; every other path gets its own path back as the body.
                return request.getPath().equals("/gone.apk") ? new MockResponse().setResponseCode(404)
                        : new MockResponse().setBody(request.getPath());
            }
        });
        final String[] path = new String[1];
        final boolean[] failed = new boolean[1];
        DownloadHelper.DownloadCallback callback = new DownloadHelper.DownloadCallback() {
            public void onSuccess(String file) {
                path[0] = file;
            }

            public void onFailed() {
                failed[0] = true;
            }
        };
        FileDownloadHelper.downloadCallback = callback;
        FileDownloadHelper.downloadAndInstall(app, server.url("/app1.apk").toString());
        // Waits up to about five seconds. The real sleep lets the background download run, while
        // idleFor advances the main looper so any tasks posted to it run.
        for (int i = 0; i < 500 && path[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // The file lands in the app's external files load folder.
        assertEquals(app.getExternalFilesDir("load"), new File(path[0]).getParentFile());
        assertEquals("/app1.apk", new String(Files.readAllBytes(new File(path[0]).toPath())));

        // a failed download tells the waiting caller, whose callback then no longer takes the next download
        FileDownloadHelper.downloadCallback = callback;
        FileDownloadHelper.downloadAndInstall(app, server.url("/gone.apk").toString());
        for (int i = 0; i < 500 && !failed[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(failed[0]);

        // The installer intent is polled for because it is started only after the download
        // finishes on another thread.
        FileDownloadHelper.downloadAndInstall(app, server.url("/app2.apk").toString());
        Intent install = null;
        for (int i = 0; i < 500 && install == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data points at the saved file, and its text shows the file came from
        // /app2.apk.
        assertEquals("/app2.apk", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())));
        server.shutdown();
    }
}
