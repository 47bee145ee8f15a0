/*
 * Robolectric tests of the main screen: tab switching, the badge on the my tab, the back-key exit
 * prompt, the notification prompt, update downloads, the network prompt, the loading dialog and a
 * hidden test screen. Each test starts the main activity with the shared startMain helper. Before
 * asserting, each test runs main-thread work with idle or the local pause helper. Values written
 * through SpStore partway through a test change which branch the next prompt or download takes, so
 * the order of steps inside a test matters. Resetting ShadowDialog before a prompt makes
 * getLatestDialog report only the dialog the next step opens.
 */
package com.privevio.dzjianqian1;

import static com.privevio.dzjianqian1.AppStartTest.TABS;
import static com.privevio.dzjianqian1.AppStartTest.idle;
import static com.privevio.dzjianqian1.AppStartTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jaltalor.corelib.CoreInit;
import com.jaltalor.lib.eventbus.util.EventBusUtils;
import com.jaltalor.lib.utils.SpStore;
import com.privevio.dzjianqian1.activity.BrowserActivity;
import com.privevio.dzjianqian1.activity.MainActivity;
import com.privevio.dzjianqian1.activity.SplashActivity;
import com.privevio.dzjianqian1.component.observer.ObserverComponent;
import com.privevio.dzjianqian1.dialog.LoadingDialog;
import com.privevio.dzjianqian1.dialog.NetworkTipsDialog;
import com.privevio.dzjianqian1.view.DzComTitle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Supplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Checks that the tab at index is the only one selected and that only its page fragment,
     * looked up by tag, is visible. The loop covers four tabs, so index must be 0 to 3. It calls
     * idle first so the check sees the screen after the switch.
     */
    private static void assertTab(MainActivity main, int index) {
        idle();
        for (int i = 0; i < 4; i++) {
            Fragment page = main.getSupportFragmentManager().findFragmentByTag(AppStartTest.TAGS[i]);
            assertEquals(i == index, main.findViewById(TABS[i]).isSelected());
            // A page that was never added is null here and counts as not visible.
            assertEquals(i == index, page != null && page.isVisible());
        }
    }

    /**
     * Posts a message on the app's event bus with a numeric code, a type string and a bundle
     * payload. The tests use code 1005 with type_switch_nav and code 1003 with type_badge_value.
     */
    private static void send(int code, String type, Bundle bundle) {
        EventBusUtils.getInstance().sendMessage(code, type, bundle);
    }

    /**
     * Builds the payload of a badge message, with the value under bundle_badgeValue.
     */
    private static Bundle badge(String value) {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_badgeValue", value);
        return bundle;
    }

    /**
     * Clicks a view inside a dialog and then calls idle, so the caller asserts on the state after
     * the click.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /**
     * Advances the main looper's clock by ms milliseconds and runs the delayed tasks that fall due
     * in that time.
     */
    private static void pause(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void tabsSwitchByTapEventAndSetSelectAndMyTabShowsBadge() {
        MainActivity main = startMain();
        main.findViewById(R.id.tab_money).performClick();
        assertTab(main, 0);
        Bundle nav = new Bundle();
        // A switch message carrying 3 moves the screen to the last tab.
        nav.putInt("bundle_switch_nav", 3);
        send(1005, "type_switch_nav", nav);
        assertTab(main, 3);
        main.setSelect(2);
        assertTab(main, 2);

        // The badge dot lives inside the my tab's own layout.
        TextView dot = (TextView) main.findViewById(R.id.tab_my).findViewById(R.id.imageView_dot);
        send(1003, "type_badge_value", badge("5"));
        assertEquals("5", dot.getText().toString());
        assertEquals(View.VISIBLE, dot.getVisibility());
        // Both 0 and the empty string hide the dot. The empty value also replaces the earlier 7 as
        // the dot's text.
        send(1003, "type_badge_value", badge("0"));
        assertEquals(View.INVISIBLE, dot.getVisibility());
        send(1003, "type_badge_value", badge("7"));
        send(1003, "type_badge_value", badge(""));
        assertEquals("", dot.getText().toString());
        assertEquals(View.INVISIBLE, dot.getVisibility());
    }

    /**
     * Sends a full back press, down and then up, and returns the dialog it opened. Resetting
     * ShadowDialog first ensures the returned dialog comes from this press and not from an earlier
     * step.
     */
    private static Dialog exitPrompt(MainActivity main) {
        ShadowDialog.reset();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void backShowsExitPromptWhoseButtonsOpenQuitPageOrInvitationOrEndTheApp() {
        MainActivity main = startMain();
        // No dialog is open right after start, so any dialog seen later comes from a step in this
        // test.
        assertNull(ShadowDialog.getLatestDialog());
        // With no quit URL stored, the right button leaves the screen on tab 2 and starts no
        // activity.
        click(exitPrompt(main), R.id.button_right);
        assertTab(main, 2);
        assertNull(shadowOf(main).getNextStartedActivity());

        // Once a quit URL and a user id are stored, the same button opens that quit URL in the
        // browser screen.
        SpStore.getDefault().putString("dz_quit_url", "http://localhost/quit");
        SpStore.getDefault().putString(SpStore.userIdKey, "42");
        click(exitPrompt(main), R.id.button_right);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://localhost/quit", browser.getStringExtra("url"));

        // The left button finishes the activity and kills the app's own process. ShadowProcess
        // records the kill instead of performing it.
        click(exitPrompt(main), R.id.button_left);
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void notificationPromptShowsWhenOffAndOpensAppDetails() {
        // Notifications are turned off before the screen starts, so the prompt is already the
        // latest dialog when startMain returns.
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        MainActivity main = startMain();
        click(ShadowDialog.getLatestDialog(), R.id.button_left);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent carries this app's package as a package: URI.
        assertEquals(Uri.parse("package:" + main.getPackageName()), settings.getData());
    }

    /** The component asks the app to download an apk; waits for what the finished download shows or starts. */
    private static <T> T download(MockWebServer server, String path, Supplier<T> shown) throws InterruptedException {
        // Clearing the dialog record stops a dialog left by an earlier download from ending the
        // wait below.
        ShadowDialog.reset();
        ((ObserverComponent) CoreInit.getMsgSerialize()).downLoadSingle(server.url(path).toString());
        T result = null;
        // Polls up to 500 rounds, stopping at the first non-null value from shown. Each round
        // sleeps 10 ms of real time for the download threads and advances the looper 10 ms for
        // posted callbacks, so the wait lasts about 5 s at most.
        for (int i = 0; i < 500 && (result = shown.get()) == null; i++) {
            Thread.sleep(10);
            pause(10);
        }
        // A null result here means nothing appeared within the polling limit.
        assertNotNull(result);
        return result;
    }

    /**
     * Reads the centred message of a prompt dialog, the text the update checks compare.
     */
    private static String tips(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.textview_show_center_tips)).getText().toString();
    }

    @Test
    public void componentDownloadOpensInstallerOrStoredTypesUpdatePromptThatInstallsToastsOrEndsTheApp() throws Exception {
        MockWebServer server = new MockWebServer();
        // Every response body is the request's own path, so the content of a downloaded file shows
        // which request produced it.
        server.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(request.getPath());
            }
        });
        MainActivity main = startMain();
        // With no update type stored, a finished download goes straight to the package installer
        // and opens no prompt.
        Intent plain = download(server, "/plain.apk", () -> shadowOf(main).getNextStartedActivity());
        assertEquals("application/vnd.android.package-archive", plain.getType());
        assertNull(ShadowDialog.getLatestDialog());

        // With update type 1, a finished download opens a prompt. Its left button starts the
        // install and finishes the main screen.
        SpStore.getDefault().putInt(SpStore.dzUpdateType, 1);
        Dialog update = download(server, "/update.apk", ShadowDialog::getLatestDialog);
        assertEquals("新的版本更新已经下载完成，是否安装？", tips(update));
        click(update, R.id.button_left);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The file passed to the installer contains /update.apk, the body the dispatcher echoed,
        // so it is the file just downloaded.
        assertEquals("/update.apk", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())));
        assertTrue(main.isFinishing());

        SpStore.getDefault().putInt(SpStore.dzUpdateType, 2);
        // Type 2 also opens a prompt. The loop below deletes every file in the external load
        // folder, so the click finds no package to install: it shows a toast and starts nothing.
        Dialog damaged = download(server, "/damaged.apk", ShadowDialog::getLatestDialog);
        for (File apk : main.getExternalFilesDir("load").listFiles()) {
            apk.delete();
        }
        click(damaged, R.id.button_left);
        assertEquals("安装包已损坏", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Clearing recorded kills makes the later wasKilled check depend only on cancelling the
        // forced prompt.
        ShadowProcess.clearKilledProcesses();
        SpStore.getDefault().putInt(SpStore.dzUpdateType, 3);
        Dialog forced = download(server, "/forced.apk", ShadowDialog::getLatestDialog);
        assertEquals("亲，老版本已经不再维护，请使用最新版本!", tips(forced));
        // Type 3 shows a forced-update prompt, and cancelling it ends the app's process.
        forced.cancel();
        idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        server.shutdown();
    }

    @Test
    public void connectionChangeOnMainScreenShowsNetworkPromptThatRestartsThroughSplash() {
        Context app = RuntimeEnvironment.getApplication();
        // The sticky broadcast goes out before the screen starts, and the next assertion shows
        // that this early broadcast opens no prompt. Only the broadcast sent while the screen is
        // up brings the network dialog.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        MainActivity main = startMain();
        assertNull(ShadowDialog.getLatestDialog());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        Dialog network = ShadowDialog.getLatestDialog();
        assertTrue(network instanceof NetworkTipsDialog && network.isShowing());
        click(network, R.id.button_ok);
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // The OK button schedules the restart through the alarm manager. The saved intent of the
        // alarm's pending intent names the splash screen.
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void loadingDialogShowsMessageHidesAndBlocksCancelDuringCountDown() {
        MainActivity main = startMain();
        main.showDialog("正在保存");
        LoadingDialog dialog = (LoadingDialog) ShadowDialog.getLatestDialog();
        TextView text = (TextView) dialog.findViewById(R.id.loading_text);
        assertTrue(dialog.isShowing());
        assertEquals("正在保存", text.getText().toString());
        // A 3000 ms count down makes the dialog non-cancelable and shows 3. After 3100 ms of
        // looper time the dialog is cancelable again.
        dialog.startCountDown(3000);
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("3", ((TextView) dialog.findViewById(R.id.count_down_text)).getText().toString());
        pause(3100);
        assertTrue(shadowOf(dialog).isCancelable());
        main.dismissDialog();
        assertFalse(dialog.isShowing());
        // Called with no message, showDialog puts the default text into the same text view found
        // earlier, so the dialog itself is reused.
        main.showDialog();
        assertEquals("加载中", text.getText().toString());
    }

    @Test
    public void sevenQuickTapsOnMyTitleOpenTheTestScreen() {
        MainActivity main = startMain();
        main.setSelect(3);
        // Ten seconds of looper time run the delayed work queued after switching to the my tab,
        // before the title is found and tapped.
        pause(10000);
        View title = ((DzComTitle) main.getSupportFragmentManager().findFragmentByTag("MyFrag").getView()
                .findViewById(R.id.comTitle)).getTitleView();
        // Six taps with no looper time between them start nothing. The seventh tap opens the test
        // screen.
        for (int i = 0; i < 6; i++) {
            title.performClick();
        }
        assertNull(shadowOf(main).getNextStartedActivity());
        title.performClick();
        Intent test = shadowOf(main).getNextStartedActivity();
        // The started intent is used to build the screen it targets. That screen's info text must
        // include version name 1.0 and the device model.
        Main2Activity screen = Robolectric.buildActivity(Main2Activity.class, test).setup().get();
        String info = ((TextView) screen.findViewById(R.id.tv_info)).getText().toString();
        assertTrue(info, info.contains("versionName: 1.0") && info.contains("model: " + Build.MODEL));
    }
}
