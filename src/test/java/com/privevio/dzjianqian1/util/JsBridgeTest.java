/*
 * Calls the tab page's JsBridge directly with a method name and a JSON string, then checks the
 * effect. The calls cover tab switching, opening and closing pages, pull-to-refresh, the
 * clipboard, the badge, push token and package queries, the floating ball, the amount picker,
 * first-launch handling, the ad dialog and image saving. Replies to the page are read as the last
 * URL loaded into the WebView, which is a javascript:postMsgToMM call, so call loads about:blank
 * first and any other URL afterwards is a reply. Work that finishes on other threads is waited for
 * with await.
 */
package com.privevio.dzjianqian1.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltalor.lib.utils.SpStore;
import com.privevio.dzjianqian1.Main2Activity;
import com.privevio.dzjianqian1.R;
import com.privevio.dzjianqian1.activity.BrowserActivity;
import com.privevio.dzjianqian1.dialog.AdDialog;
import com.privevio.dzjianqian1.dialog.PickerDialog;
import com.privevio.dzjianqian1.sonic.DzWebCacheLayout;
import com.privevio.dzjianqian1.sonic.jsbridge.JsBridge;
import com.privevio.dzjianqian1.view.CustomSwipeRefreshLayout;

import java.io.File;
import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The bridge methods of the tab page's own bridge that the share, login and component tests leave out. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest extends AppPageTestBase {
    static final String BLANK = "about:blank";

    /** Calls the tab's bridge; returns the message then posted to the page, BLANK when none. */
    String call(String method, String json) {
        web.loadUrl(BLANK);
        bridge.jsBrige(method, json);
        // Idles so that replies posted to the main looper are loaded before the URL is read.
        idle();
        return shadowOf(web).getLastLoadedUrl();
    }

    static String msg(String func, String params) {
        // For example, msg("f", "{}") gives javascript:postMsgToMM({"func":"f","params":{}}).
        return "javascript:postMsgToMM({\"func\":\"" + func + "\",\"params\":" + params + "})";
    }

    boolean selected(int tab) {
        return main.findViewById(tab).isSelected();
    }

    View ball(String page) {
        // Looks the view up in the named tab fragment, so that fragment must already exist or the
        // lookup fails.
        return main.getSupportFragmentManager().findFragmentByTag(page).getView().findViewById(R.id.iv_ic_gravity);
    }

    /** A downward drag on the page: does its pull-to-refresh take it? */
    static boolean pulls(CustomSwipeRefreshLayout swipe) {
        swipe.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // A 300-pixel drop between the down and move events is a plain downward drag; true means
        // the layout intercepts it.
        return swipe.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 300, 0));
    }

    @Test
    public void navigationSwitchesTabOpensClosesAndReloadsPages() {
        // Index 0 and the non-numeric x both leave the forward tab selected, and 4 selects the my
        // tab.
        call("nav", "{\"index\":\"0\"}");
        call("nav", "{\"index\":\"x\"}");
        assertTrue(selected(R.id.tab_forward));
        call("nav", "{\"index\":\"4\"}");
        assertTrue(selected(R.id.tab_my));
        assertFalse(selected(R.id.tab_forward));

        Intent page = null;
        // Both method names open a URL the same way: without url nothing starts, and with one
        // BrowserActivity receives it as the url extra.
        for (String method : new String[]{"jumppage", "oldViewJumpPage"}) {
            call(method, "{}");
            assertNull(next());
            call(method, "{\"url\":\"" + LINK + "\"}");
            page = next();
            assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(LINK, page.getStringExtra("url"));
        }
        // On the main activity aside does not finish it, but the same call does finish the
        // BrowserActivity built from the last intent.
        call("aside", "{}");
        assertFalse(main.isFinishing());
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, page).setup().get();
        ((JsBridge) shadowOf(((DzWebCacheLayout) browser.findViewById(R.id.dzCacheLayout)).getWebView())
                .getJavascriptInterface("jqjs")).jsBrige("aside", "{}");
        assertTrue(browser.isFinishing());

        // A reload loads the forward tab's URL on the server base.
        assertTrue(call("reloadwebpage", "{}").startsWith(base + "/app/forward/forward?"));
        CustomSwipeRefreshLayout swipe = (CustomSwipeRefreshLayout) web.getParent();
        // With refreshing turned off the drag is not taken; the pullable call turns it back on.
        swipe.setCanRefresh(false);
        assertFalse(pulls(swipe));
        call("pullable", "{}");
        assertTrue(pulls(swipe));
        call("showtest", "{}");
        assertEquals(Main2Activity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void pageFeedbackCopiesSetsBadgeAndAnswersTokenAndQqBrowserQueries() {
        call("writeToClipboard", "{\"content\":\"C\"}");
        assertEquals("C", ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        call("showRedDot", "{\"badgeValue\":\"3\"}");
        TextView dot = (TextView) main.findViewById(R.id.tab_my).findViewById(R.id.imageView_dot);
        assertEquals("3", dot.getText().toString());
        assertEquals(View.VISIBLE, dot.getVisibility());

        // There is no reply while no push token is stored; once tk is saved, it is returned.
        assertEquals(BLANK, call("getpushtoken", "{}"));
        SpStore.getDefault().putString(SpStore.xgToken, "tk");
        assertEquals(msg("returnpushtoken", "{\"pushToken\":\"tk\"}"), call("getpushtoken", "{}"));
        assertEquals(msg("isInstallQQBrowserBack", "{\"isInstall\":false}"), call("isInstallQQBrowser", "{}"));
        // The answer follows the shadow package manager: false before the package is installed and
        // true after.
        install(ShareHelper.QQ_BROWSER_PACKAGE);
        assertEquals(msg("isInstallQQBrowserBack", "{\"isInstall\":true}"), call("isInstallQQBrowser", "{}"));
    }

    @Test
    public void rollballShowsBallOnMoneyAndForwardPagesAndHidesItOnMoney() {
        // Selecting these tabs creates their fragments, since ball() needs each page it checks to
        // exist.
        main.setSelect(3);
        main.setSelect(0);
        idle();
        String url = base + "/ball";
        // With switch 1 and a url, the ball shows on both pages and a tap opens the url, while the
        // MyFrag ball stays invisible. Switch 0 then sets it to GONE only on MoneyFrag, and
        // ForwardFrag keeps it visible.
        call("rollball", "{\"switch\":\"1\",\"url\":\"" + url + "\"}");
        for (String page : new String[]{"MoneyFrag", "ForwardFrag"}) {
            assertEquals(View.VISIBLE, ball(page).getVisibility());
            ball(page).performClick();
            assertEquals(url, next().getStringExtra("url"));
        }
        assertEquals(View.INVISIBLE, ball("MyFrag").getVisibility());
        call("rollball", "{\"switch\":\"0\",\"url\":\"\"}");
        assertEquals(View.GONE, ball("MoneyFrag").getVisibility());
        assertEquals(View.VISIBLE, ball("ForwardFrag").getVisibility());
    }

    @Test
    public void pickerOffersOptionsUpToMaxAndPostsTheChosenOneElseToastsAndCloses() throws Exception {
        // Options above max are dropped, so with max 50.9 only 10 and 50 are listed, and item 1
        // posts value 50 back together with the ele id.
        call("picker", "{\"ele\":\"e\",\"max\":\"50.9\",\"option\":[10,50,100]}");
        PickerDialog picker = (PickerDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) picker.findViewById(R.id.listView);
        assertEquals(2, list.getCount());
        shadowOf(list).performItemClick(1);
        assertFalse(picker.isShowing());
        // The reply arrives later, so await polls the loaded URL.
        await(() -> !BLANK.equals(shadowOf(web).getLastLoadedUrl()));
        String posted = shadowOf(web).getLastLoadedUrl();
        assertTrue(posted, posted.contains("\"func\":\"picker\"") && posted.contains("\"ele\":\"e\"") && posted.contains("\"value\":50"));

        // A negative max and a max below every option both toast and close the dialog after a
        // delay; 300 ms of looper time is enough for that close.
        for (String max : new String[]{"-1", "5"}) {
            call("picker", "{\"ele\":\"e\",\"max\":\"" + max + "\",\"option\":[10]}");
            assertEquals("可提现金额不足", ShadowToast.getTextOfLatestToast());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // Without ele, a different failure toast is shown.
        call("picker", "{\"max\":\"5\",\"option\":[1]}");
        assertEquals("抱歉 提现失败 请重试或者联系客服解决", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readyGoPostsFirstLaunchOnceALaunchTypeOneOnlyOnTheFirstRun() {
        // The first run posts type 1 once and a repeat posts nothing. After a stored readyGo value
        // and a counter increment, the type becomes 4.
        assertEquals(msg("firstLaunch", "{\"type\":1}"), call("readyGo", "{}"));
        assertEquals(BLANK, call("readyGo", "{}"));
        SpStore.getDefault().putString("readyGo", "an earlier launch");
        SpStore.getDefault().incrementCounter();
        assertEquals(msg("firstLaunch", "{\"type\":4}"), call("readyGo", "{}"));
    }

    /** The page's firstLaunch ad: waits for its downloaded image, taps the view id, returns what the page is sent. */
    String ad(int type, int id) throws Exception {
        // Queues the 400x300 PNG as the ad image; the width of 400 checked below confirms that the
        // dialog shows the downloaded bitmap.
        server.enqueue(new MockResponse().setBody(new Buffer().write(ShareTest.png())));
        // Reset so await waits for this dialog and not one left over from an earlier call.
        ShadowDialog.reset();
        bridge.jsBrige("firstLaunch", "{\"url\":\"" + server.url("/ad.png") + "\",\"type\":" + type + "}");
        await(() -> ShadowDialog.getLatestDialog() != null);
        AdDialog dialog = (AdDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(400, ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.iv_ad)).getDrawable()).getBitmap().getWidth());
        // Reset after the dialog appears so only the tap's reply is read.
        web.loadUrl(BLANK);
        dialog.findViewById(id).performClick();
        assertFalse(dialog.isShowing());
        idle();
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void adShowsDownloadedImageAndPostsBonusCodeOfItsType() throws Exception {
        // Tapping the image or the cancel view on a type 2 ad posts type 1 or type 2. On a type 6
        // ad, the image posts type 5 and cancel posts nothing.
        assertEquals(msg("openForwardListBonus", "{\"type\":1}"), ad(2, R.id.iv_ad));
        assertEquals(msg("openForwardListBonus", "{\"type\":2}"), ad(2, R.id.iv_cancel));
        assertEquals(msg("openForwardListBonus", "{\"type\":5}"), ad(6, R.id.iv_ad));
        assertEquals(BLANK, ad(6, R.id.iv_cancel));
    }

    @Test
    public void saved2SavesTheDownloadedImageAndAnIncompleteShareFallsToTheComponent() throws Exception {
        // A share with only a title cannot run and is answered with unableExecute type 0.
        assertEquals(msg("unableExecute", "{\"type\":0}"), call("sharetowx", "{\"title\":\"T\"}"));
        server.enqueue(new MockResponse().setBody(new Buffer().write(ShareTest.png())));
        bridge.jsBrige("saved2", "{\"url\":\"" + server.url("/qr.png") + "\"}");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("保存成功"));
        // Exactly one non-empty jpg file is written under PriveVio/img on external storage.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "PriveVio/img").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
        // After the save, the dialog closes and an activity of the package checked below is
        // started.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("com.tencent.mm", next().getComponent().getPackageName());
    }
}
