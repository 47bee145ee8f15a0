/*
 * Checks what SystemDownloader does when the system download manager reports completion, using
 * Robolectric's shadow download manager to play out the finished download. With no callback set,
 * it opens the package installer on the file; with a callback set, it hands the file path to
 * onSuccess instead of opening anything.
 */
package com.jaltalor.corelib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SystemDownloaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String dir = app.getCacheDir() + "/load";

    /**
     * Plays one download to the end. The request with the given id must target the URL and
     * dir/name; the file is then created so it exists, the status is set to successful, and the
     * completion broadcast is delivered by idling the main looper.
     */
    private File finish(int id, String url, String name) throws Exception {
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf((DownloadManager)
                app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id));
        File file = new File(dir, name);
        assertEquals(Uri.parse(url), request.getUri());
        assertEquals(Uri.fromFile(file), request.getDestination());
        file.createNewFile();
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        return file;
    }

    @Test
    public void finishedDownloadOpensInstallerOrCallsBack() throws Exception {
        SystemDownloader.download(app, "http://localhost:1/a.apk", dir, "a.apk");
        // Ids count up from 0 in the order requests are enqueued, so the first download is 0 and
        // the second is 1.
        File apk = finish(0, "http://localhost:1/a.apk", "a.apk");
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        final String[] path = new String[1];
        SystemDownloader.callback = new SystemDownloader.DownloadCallback() {
            public void onFailure() {
            }

            public void onSuccess(String p) {
                path[0] = p;
            }
        };
        SystemDownloader.download(app, "http://localhost:1/b.apk", dir, "b.apk");
        assertEquals(finish(1, "http://localhost:1/b.apk", "b.apk").getAbsolutePath(), path[0]);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
