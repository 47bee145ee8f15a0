/*
 * Main screen with four bottom tabs, each backed by one fragment. Fragments are added on first
 * display and then only hidden and shown. The screen listens on the event bus for tab-switch and
 * badge messages, shows an exit dialog on back, warns on network changes, and sends component
 * operation 19 on each resume.
 */
package com.privevio.dzjianqian1.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.privevio.dzjianqian1.R;
import com.privevio.dzjianqian1.component.mapping.ComponentImpl;
import com.privevio.dzjianqian1.dialog.CommonButtonDialog;
import com.privevio.dzjianqian1.dialog.NetworkTipsDialog;
import com.privevio.dzjianqian1.fragment.main.ForWardFragment;
import com.privevio.dzjianqian1.fragment.main.InvitationFragment;
import com.privevio.dzjianqian1.fragment.main.MoneyFragment;
import com.privevio.dzjianqian1.fragment.main.MyFragment;
import com.privevio.dzjianqian1.util.NotificationSettings;
import com.privevio.dzjianqian1.view.navigation.BottomBarLayout;
import com.privevio.dzjianqian1.view.navigation.NavigationTabView;
import com.jaltalor.lib.eventbus.event.EventMessage;
import com.jaltalor.lib.eventbus.util.EventBusUtils;

/**
 * 主页面：底部四个标签 赚钱、转发、邀请、我的
 */
public class MainActivity extends BaseActivity implements BottomBarLayout.NavigationListener {
    /**
     * Set in onCreate and cleared in onDestroy only if it still points to this instance.
     */
    public static MainActivity mInstance;
    /**
     * BottomBarLayout starts on its second tab.
     */
    private static final int DEFAULT_INDEX = 1;
    /**
     * Indexes match the fragments array, so TAGS[i] is the tag of fragments[i].
     */
    private static final String[] TAGS = {MoneyFragment.TAG, ForWardFragment.TAG, InvitationFragment.TAG, MyFragment.TAG};
    /**
     * Created with the activity; each one is added to fl_content the first time its index is
     * shown.
     */
    private Fragment[] fragments = {new MoneyFragment(), new ForWardFragment(), new InvitationFragment(), new MyFragment()};
    private BottomBarLayout bottomBar;
    private NavigationTabView myTab;
    /**
     * -1 means no fragment has been shown yet.
     */
    private int currentIndex = -1;
    /**
     * 网络变化时提示重启应用；注册时收到的粘性广播不算变化
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isInitialStickyBroadcast()) {
                new NetworkTipsDialog(MainActivity.this).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved state stops the fragment manager from restoring old
        // fragments, so only the new instances in fragments get added.
        super.onCreate(null);
        mInstance = this;
        setContentView(R.layout.activity_main);
        bottomBar = (BottomBarLayout) findViewById(R.id.bottom_bar);
        myTab = (NavigationTabView) findViewById(R.id.tab_my);
        bottomBar.setNavigationListener(this);
        EventBusUtils.getInstance().init(this);
        // Shows ForWardFragment directly, without going through the bottom bar's listener.
        showFragment(DEFAULT_INDEX);
        NotificationSettings.checkNotificationEnabled(this);
        // Registered here and unregistered in onDestroy.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Operation 19 runs on every resume; its result is ignored.
        ComponentImpl.getDefault().operation(this, 19, null, null);
    }

    public void setSelect(int index) {
        bottomBar.setSelect(index);
    }

    private void showFragment(int index) {
        // Showing the current index again, or an out-of-range one such as 4 or -1, does nothing.
        if (index == currentIndex || index < 0 || index >= fragments.length) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The current fragment is hidden first, so only one fragment stays visible.
        if (currentIndex >= 0) {
            transaction.hide(fragments[currentIndex]);
        }
        // A fragment added once is shown again and not added a second time, so it keeps its state.
        if (fragments[index].isAdded()) {
            transaction.show(fragments[index]);
        } else {
            transaction.add(R.id.fl_content, fragments[index], TAGS[index]);
        }
        // commitAllowingStateLoss does not throw when this runs after the state has been saved.
        transaction.commitAllowingStateLoss();
        // Updated at once, although the transaction itself runs later.
        currentIndex = index;
    }

    @Override
    public void onTabReselected(View view, int index) {
    }

    @Override
    public void onTabClicked(View view, int index, int lastIndex) {
    }

    @Override
    public void onTabSelected(View view, int index, int selectedIndex) {
        showFragment(index);
    }

    /**
     * Code 1005 with type_switch_nav selects the tab index from bundle_switch_nav, and code 1003
     * with type_badge_value sets the badge text of the "my" tab. Other codes, such as 1007 from
     * ShareHelper.openFile, are ignored here.
     */
    public void onEventMainThread(EventMessage event) {
        Bundle bundle = event.getBundle();
        if (1005 == event.getRequestCode() && "type_switch_nav".equals(event.getType())) {
            setSelect(bundle.getInt("bundle_switch_nav"));
        } else if (1003 == event.getRequestCode() && "type_badge_value".equals(event.getType())) {
            myTab.setBadge(bundle.getString("bundle_badgeValue"));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so the activity does not finish by itself; the dialog decides.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //退出提示
            new CommonButtonDialog(this, 0).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkReceiver);
        // The check avoids clearing a newer instance that has already replaced this one.
        if (mInstance == this) {
            mInstance = null;
        }
        super.onDestroy();
    }
}
