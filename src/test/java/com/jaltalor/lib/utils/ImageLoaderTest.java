/*
 * Checks ImageLoader's two entry points inside a real MainActivity. display puts an image from an
 * android.resource or file URI into an ImageView, and loadBitmap hands a bitmap from a server to
 * onLoaded or a 404 to onFailed. Loads run off the test thread, so a shared result slot is polled
 * while the main looper is idled.
 */
package com.jaltalor.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privevio.dzjianqian1.R;
import com.privevio.dzjianqian1.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    /**
     * Decoded with Android's Base64 using flag 0; the bitmap test expects these bytes to yield an
     * image one pixel wide.
     */
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=", 0);
    /**
     * Built and set up for each test, since JUnit creates a new test instance for every test
     * method.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
    private final Object[] result = new Object[1];

    /**
     * Polls up to 500 times, 20 ms apart. With a view, it takes the view's drawable as the result;
     * without one, it waits for a callback to fill the slot.
     */
    private void await(ImageView view) throws Exception {
        for (int i = 0; i < 500 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (view != null) {
                result[0] = view.getDrawable();
            }
            Thread.sleep(20);
        }
    }

    private Object display(Uri uri) throws Exception {
        ImageView view = new ImageView(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(48, 48));
        // Cleared so that await waits for this load rather than returning the previous result.
        result[0] = null;
        ImageLoader.getInstance().display(activity, view, uri, -1, true);
        await(view);
        return result[0];
    }

    @Test
    public void displayPutsResourceAndFileImageIntoView() throws Exception {
        assertNotNull(display(Uri.parse("android.resource://com.privevio.dzjianqian1/" + R.drawable.ic_launcher)));
        File file = new File(activity.getCacheDir(), "p.png");
        FileOutputStream out = new FileOutputStream(file);
        out.write(PNG);
        out.close();
        assertNotNull(display(Uri.fromFile(file)));
    }

    @Test
    public void loadBitmapHandsImageOrFailure() throws Exception {
        MockWebServer server = new MockWebServer();
        // The first loadBitmap gets the image bytes and the second gets the 404, in queue order.
        server.enqueue(new MockResponse().setBody(new Buffer().write(PNG)));
        server.enqueue(new MockResponse().setResponseCode(404));
        ImageLoader.BitmapCallback callback = new ImageLoader.BitmapCallback() {
            public void onLoaded(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation target) {
                result[0] = bitmap;
            }

            public void onFailed(Exception e, Drawable errorDrawable) {
                result[0] = "failed";
            }
        };
        ImageLoader.getInstance().loadBitmap(activity, server.url("/a.png").toString(), callback, false);
        await(null);
        assertEquals(1, ((Bitmap) result[0]).getWidth());
        result[0] = null;
        ImageLoader.getInstance().loadBitmap(activity, server.url("/none.png").toString(), callback, false);
        await(null);
        assertEquals("failed", result[0]);
        server.shutdown();
    }
}
