/*
 * Starts the app as the launcher would and checks the main screen. The splash opens MainActivity
 * and finishes, each tab's fragment loads its page with json and timestamp parameters, and the sid
 * cookie follows the stored login. A second test follows the keep-alive path from the service
 * started with the app, through the one-pixel activity shown on screen off, to its closing on
 * unlock.
 */
package com.privevio.dzjianqian1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaltalor.lib.DataManager;
import com.jaltalor.lib.net.ServerUrls;
import com.jaltalor.lib.utils.SpStore;
import com.privevio.dzjianqian1.activity.MainActivity;
import com.privevio.dzjianqian1.activity.SplashActivity;
import com.privevio.dzjianqian1.keepalive.KeepLiveActivity;
import com.privevio.dzjianqian1.keepalive.KeepLiveService;
import com.privevio.dzjianqian1.sonic.DzWebCacheLayout;
import com.privevio.dzjianqian1.util.WeChatLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Fragment tags and tab view ids share index order: 0 money, 1 forward, 2 invitation, 3 my.
     */
    static final String[] TAGS = {"MoneyFrag", "ForwardFrag", "InvitationFrag", "MyFrag"};
    static final int[] TABS = {R.id.tab_money, R.id.tab_forward, R.id.tab_invitation, R.id.tab_my};

    /** The launcher's splash, then the main screen it opens, created and started. */
    static ActivityController<MainActivity> launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.privevio.dzjianqian1", SplashActivity.class.getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The controller is returned created and started but not resumed, so a test can inspect
        // the first page load before the screen is shown.
        return Robolectric.buildActivity(MainActivity.class, next).create().start();
    }

    static MainActivity startMain() {
        MainActivity main = launch().resume().visible().get();
        idle();
        return main;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static WebView web(MainActivity main, int tab) {
        // Finds the tab's fragment by its tag, then its DzWebCacheLayout, to reach the WebView.
        return ((DzWebCacheLayout) main.getSupportFragmentManager().findFragmentByTag(TAGS[tab])
                .getView().findViewById(R.id.dzCacheLayout)).getWebView();
    }

    private static void assertPage(MainActivity main, int tab, String path) {
        String url = shadowOf(web(main, tab)).getLastLoadedUrl();
        // Wrapping the base URL and path in \Q and \E makes them literal; the rest of the pattern
        // requires a json object parameter followed by a numeric timestamp.
        assertTrue(url, url.matches("\\Q" + ServerUrls.getApiBaseUrl() + path + "\\E\\?json=\\{.+\\}&timestamp=\\d+"));
    }

    @Test
    public void launcherReachesMainScreenWhoseTabsLoadTheirPagesWithSidCookie() {
        // Storing a uid and token before launch gives the page cookie a signed sid.
        SpStore.getDefault().putString(SpStore.userIdKey, "42");
        SpStore.getDefault().putString(SpStore.wxToken, "tok");
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();
        // Tab 1 is the default tab, and its page has loaded before resume.
        assertPage(main, 1, "/app/forward/forward");
        String cookie = CookieManager.getInstance().getCookie(ServerUrls.getApiBaseUrl());
        assertEquals("sid=" + WeChatLogin.buildSignedCookie(), cookie);
        assertTrue(cookie.startsWith("sid=42_"));

        controller.resume().visible();
        idle();
        String[] titles = {"Money", "Forward", "Invitation", "My"};
        for (int i = 0; i < 4; i++) {
            TextView title = (TextView) main.findViewById(TABS[i]).findViewById(R.id.textView);
            assertEquals(titles[i], title.getText().toString());
            // Only the forward tab is selected at start.
            assertEquals(i == 1, main.findViewById(TABS[i]).isSelected());
        }
        DataManager.getPreferences().putString(SpStore.encryptFlag, "enc");
        // Entry 1 is not used, because the forward tab was checked above.
        String[] paths = {"/app/index/index.shtml", "", "/app/invite/index", "/app/cash/index"};
        for (int i : new int[]{0, 2, 3}) {
            main.setSelect(i);
            // Runs the fragment switch now, so the tab's view and WebView exist to be read.
            main.getSupportFragmentManager().executePendingTransactions();
            assertPage(main, i, paths[i]);
        }
        // Once encryptFlag holds a value, the page loads set the sid cookie from it.
        assertEquals("sid=enc", CookieManager.getInstance().getCookie(ServerUrls.getApiBaseUrl()));
    }

    @Test
    public void startStartsKeepAliveWhoseScreenOffOpensOnePixelScreenAndUnlockClosesIt() {
        Application app = RuntimeEnvironment.getApplication();
        // No activity has been started in this test, so this service was started as the app itself
        // started.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(KeepLiveService.class.getName(), started.getComponent().getClassName());
        // Creating the service lets it react to the screen broadcasts sent below.
        Robolectric.buildService(KeepLiveService.class, started).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        Intent pixel = shadowOf(app).getNextStartedActivity();
        assertEquals(KeepLiveActivity.class.getName(), pixel.getComponent().getClassName());
        KeepLiveActivity activity = Robolectric.buildActivity(KeepLiveActivity.class, pixel).setup().get();
        // The keep-alive screen's window is one pixel wide.
        assertEquals(1, activity.getWindow().getAttributes().width);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        assertTrue(activity.isFinishing());
    }
}
