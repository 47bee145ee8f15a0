/*
 * Application start. In the main process only, it sets up the shared libraries with a debug flag,
 * registers ObserverComponent as the observer that CoreInit hands to components, registers WeChat
 * and starts KeepLiveService.
 */
package com.privevio.dzjianqian1;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.privevio.dzjianqian1.component.observer.ObserverComponent;
import com.privevio.dzjianqian1.keepalive.KeepLiveService;
import com.privevio.dzjianqian1.util.WxApiHelper;
import com.jaltalor.corelib.CoreInit;
import com.jaltalor.lib.AppContext;
import com.jaltalor.lib.DataManager;
import com.jaltalor.lib.utils.DeviceInfo;
import com.jaltalor.lib.utils.alog;

/**
 * 应用入口：主进程里初始化公共库、组件观察者和微信，启动保活服务
 */
public class DzApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Other processes of the app skip all of this setup.
        if (!DeviceInfo.isMainProcess(this)) {
            return;
        }
        // Debug mode follows FLAG_DEBUGGABLE of the installed build, not a constant.
        boolean debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        AppContext.init(this, debug);
        DataManager.init(this);
        alog.setDebugMode(debug);
        CoreInit.init(new ObserverComponent());
        WxApiHelper.registerWxApi(this);
        startService(new Intent(this, KeepLiveService.class));
    }
}
