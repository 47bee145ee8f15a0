package com.privevio.dzjianqian1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.privevio.dzjianqian1.activity.MainActivity;
import com.privevio.dzjianqian1.activity.SplashActivity;
import com.privevio.dzjianqian1.view.navigation.NavigationTabView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherReachesMainScreenWithFourTabsAndForwardSelected() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.privevio.dzjianqian1", SplashActivity.class.getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        int[] tabs = {R.id.tab_money, R.id.tab_forward, R.id.tab_invitation, R.id.tab_my};
        String[] titles = {"Money", "Forward", "Invitation", "My"};
        for (int i = 0; i < tabs.length; i++) {
            NavigationTabView tab = (NavigationTabView) main.findViewById(tabs[i]);
            assertEquals(titles[i], ((TextView) tab.findViewById(R.id.textView)).getText().toString());
            assertEquals(i == 1, tab.isSelected());
        }
    }
}
