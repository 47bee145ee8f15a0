package com.privevio.dzjianqian1;

import static com.privevio.dzjianqian1.AppStartTest.idle;
import static com.privevio.dzjianqian1.AppStartTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jaltalor.lib.eventbus.util.EventBusUtils;
import com.jaltalor.lib.utils.SpStore;
import com.privevio.dzjianqian1.activity.BrowserActivity;
import com.privevio.dzjianqian1.activity.MainActivity;
import com.privevio.dzjianqian1.activity.SplashActivity;
import com.privevio.dzjianqian1.dialog.CommonButtonDialog;
import com.privevio.dzjianqian1.dialog.LoadingDialog;
import com.privevio.dzjianqian1.dialog.NetworkTipsDialog;
import com.privevio.dzjianqian1.fragment.main.MyFragment;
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
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final int[] TABS = {R.id.tab_money, R.id.tab_forward, R.id.tab_invitation, R.id.tab_my};

    private static void assertTab(MainActivity main, int index) {
        idle();
        for (int i = 0; i < TABS.length; i++) {
            assertEquals(i == index, main.findViewById(TABS[i]).isSelected());
            assertEquals(i == index, main.getSupportFragmentManager().findFragmentByTag(AppStartTest.TAGS[i]) != null
                    && main.getSupportFragmentManager().findFragmentByTag(AppStartTest.TAGS[i]).isVisible());
        }
    }

    private static void send(int code, String type, String key, Object value) {
        Bundle bundle = new Bundle();
        if (value instanceof Integer) bundle.putInt(key, (Integer) value); else bundle.putString(key, (String) value);
        EventBusUtils.getInstance().sendMessage(code, type, bundle);
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    @Test
    public void tabsSwitchByTapEventAndSetSelectAndMyTabShowsBadge() {
        MainActivity main = startMain();
        main.findViewById(R.id.tab_money).performClick();
        assertTab(main, 0);
        send(1005, "type_switch_nav", "bundle_switch_nav", 3);
        assertTab(main, 3);
        main.setSelect(2);
        assertTab(main, 2);
        main.setSelect(1);
        assertTab(main, 1);

        TextView badge = (TextView) main.findViewById(R.id.tab_my).findViewById(R.id.imageView_dot);
        send(1003, "type_badge_value", "bundle_badgeValue", "5");
        assertEquals("5", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        send(1003, "type_badge_value", "bundle_badgeValue", "0");
        assertTrue(badge.getVisibility() != View.VISIBLE);
        send(1003, "type_badge_value", "bundle_badgeValue", "7");
        send(1003, "type_badge_value", "bundle_badgeValue", "");
        assertEquals("", badge.getText().toString());
        assertTrue(badge.getVisibility() != View.VISIBLE);
    }

    private static CommonButtonDialog backPrompt(MainActivity main) {
        assertNull(ShadowDialog.getLatestDialog());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        CommonButtonDialog dialog = (CommonButtonDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void backShowsExitPromptWhoseButtonsOpenQuitPageOrInvitationOrEndTheApp() {
        MainActivity main = startMain();
        click(backPrompt(main), R.id.button_right);
        assertTab(main, 2);
        assertNull(shadowOf(main).getNextStartedActivity());

        ShadowDialog.reset();
        SpStore.getDefault().putString("dz_quit_url", "http://localhost/quit");
        SpStore.getDefault().putString(SpStore.userIdKey, "42");
        click(backPrompt(main), R.id.button_right);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://localhost/quit", browser.getStringExtra("url"));

        ShadowDialog.reset();
        click(backPrompt(main), R.id.button_left);
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void notificationPromptShowsWhenOffAndOpensAppDetails() {
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        MainActivity main = startMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog, R.id.button_left);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + main.getPackageName()), settings.getData());
    }

    @Test
    public void updatePromptInstallsApkOrToastsAndNetworkPromptRestartsThroughSplash() throws Exception {
        MainActivity main = startMain();
        File apk = new File(main.getFilesDir(), "new.apk");
        apk.createNewFile();
        CommonButtonDialog update = new CommonButtonDialog(main, 1, apk.getPath());
        CommonButtonDialog damaged = new CommonButtonDialog(main, 2, apk.getPath() + ".gone");
        CommonButtonDialog forced = new CommonButtonDialog(main, 3, apk.getPath());
        NetworkTipsDialog network = new NetworkTipsDialog(main);

        update.show();
        click(update, R.id.button_left);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(main.isFinishing());

        damaged.show();
        click(damaged, R.id.button_left);
        assertEquals("安装包已损坏", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        ShadowProcess.clearKilledProcesses();
        forced.show();
        forced.cancel();
        idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        network.show();
        click(network, R.id.button_ok);
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void loadingDialogShowsHidesAndBlocksCancelDuringCountDown() {
        MainActivity main = startMain();
        main.showDialog("加载中");
        idle();
        LoadingDialog dialog = (LoadingDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("加载中", ((TextView) dialog.findViewById(R.id.loading_text)).getText().toString());
        dialog.startCountDown(3000);
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("3", ((TextView) dialog.findViewById(R.id.count_down_text)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertTrue(shadowOf(dialog).isCancelable());
        main.dissMissDialog();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sevenQuickTapsOnMyTitleOpenTheTestScreen() {
        MainActivity main = startMain();
        main.setSelect(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        MyFragment my = (MyFragment) main.getSupportFragmentManager().findFragmentByTag(MyFragment.TAG);
        View title = ((DzComTitle) my.getView().findViewById(R.id.comTitle)).getTitleView();
        for (int i = 0; i < 6; i++) {
            title.performClick();
        }
        assertNull(shadowOf(main).getNextStartedActivity());
        title.performClick();
        Intent test = shadowOf(main).getNextStartedActivity();
        Main2Activity screen = Robolectric.buildActivity(Main2Activity.class, test).setup().get();
        String info = ((TextView) screen.findViewById(R.id.tv_info)).getText().toString();
        assertTrue(info, info.contains("versionName: 1.0") && info.contains("model: " + Build.MODEL));
    }
}
