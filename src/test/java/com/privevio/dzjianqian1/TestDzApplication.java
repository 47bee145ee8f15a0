package com.privevio.dzjianqian1;

import com.privevio.dzjianqian1.activity.MainActivity;
import com.jaltalor.corelib.utils.AdManager;
import com.jaltalor.lib.net.DebugConfig;
import com.jaltalor.lib.net.HttpRequester;
import com.jaltalor.lib.utils.SpStore;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Robolectric starts this in place of DzApplication for each test. Every test is a new process on a
 * device, so the statics a new process would not carry over are cleared before the app's own start.
 */
public class TestDzApplication extends DzApplication {

    @Override
    public void onCreate() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(SpStore.class, "cache")).clear();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(HttpRequester.class, "client", null);
        MainActivity.mInstance = null;
        DebugConfig.enabled = false;
        AdManager.setAd(null);
        super.onCreate();
    }
}
