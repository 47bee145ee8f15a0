/*
 * Starts MainActivity under Robolectric, reads the resolver out of the forward tab fragment by
 * reflection, and checks the URL it builds for four tab tags. Each URL starts with the
 * localhost:8080 base and the tab's own path. Its json query parameter holds the package name,
 * version, stored user id, counter, install hour and OS, and its timestamp is no older than the
 * start of the test. An unknown tag and a null tag both give an empty string.
 */
package com.privevio.dzjianqian1.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import com.jaltalor.lib.utils.SpStore;
import com.jaltalor.lib.utils.StringUtils;
import com.privevio.dzjianqian1.activity.MainActivity;
import com.privevio.dzjianqian1.fragment.main.ForWardFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UrlResolverTest {

    @Test
    public void eachTabUrlCarriesCommonParamsAndTimestamp() throws Exception {
        // Written before the activity is built, so the uid in every resolved URL's json is u7.
        SpStore.getDefault().putString(SpStore.userIdKey, "u7");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // Runs the main looper's posted tasks so the fragments are attached before they are looked
        // up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        Object fragment = main.getSupportFragmentManager().findFragmentByTag(ForWardFragment.TAG);
        // Reads the private field by its name, so renaming the field breaks this lookup.
        UrlResolver resolver = ReflectionHelpers.getField(fragment, "presenter");
        String[] tags = {"MoneyFrag", "ForwardFrag", "InvitationFrag", "MyFrag"};
        String[] paths = {"/app/index/index.shtml?", "/app/forward/forward?", "/app/invite/index?", "/app/cash/index?"};
        // Taken before any URL is built, so each URL's timestamp must be at least this value.
        long before = System.currentTimeMillis();
        for (int i = 0; i < tags.length; i++) {
            String url = resolver.resolveUrl(tags[i]);
            assertTrue(url, url.startsWith("http://localhost:8080" + paths[i]));
            JSONObject json = new JSONObject(StringUtils.getQueryParam(url, "json"));
            assertEquals("com.privevio.dzjianqian1", json.getString("pname"));
            assertEquals("1.0", json.getString("vn"));
            assertEquals("u7", json.getString("uid"));
            assertEquals(1, json.getInt("counter"));
            assertEquals(0, json.getInt("installhour"));
            assertEquals("android35", json.getString("os"));
            assertTrue(Long.parseLong(StringUtils.getQueryParam(url, "timestamp")) >= before);
        }
        assertEquals("", resolver.resolveUrl("OtherFrag"));
        assertEquals("", resolver.resolveUrl(null));
    }
}
