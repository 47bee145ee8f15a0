package com.privevio.dzjianqian1;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.liulishuo.filedownloader.FileDownloadServiceProxy;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService;
import com.privevio.dzjianqian1.activity.MainActivity;
import com.privevio.dzjianqian1.component.JarClassLoader;
import com.jaltalor.corelib.utils.AdManager;
import com.jaltalor.lib.net.DebugConfig;
import com.jaltalor.lib.net.HttpRequester;
import com.jaltalor.lib.utils.SpStore;
import com.tencent.sonic.sdk.SonicEngine;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Robolectric starts this in place of DzApplication for each test. Every test is a new process on a
 * device, so the statics a new process would not carry over are cleared before the app's own start,
 * and the download service is connected as the system would connect it.
 */
public class TestDzApplication extends DzApplication {

    @Override
    public void onCreate() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(SpStore.class, "cache")).clear();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(HttpRequester.class, "client", null);
        ReflectionHelpers.setStaticField(SonicEngine.class, "instance", null);
        MainActivity.mInstance = null;
        ReflectionHelpers.setStaticField(JarClassLoader.class, "jarClassLoader", null);
        DebugConfig.enabled = false;
        AdManager.setAd(null);
        // FileDownloader's process-wide singletons: no connected service, no task waiting for one
        FileDownloader.setup(this);
        Object serviceGuard = ReflectionHelpers.getField(FileDownloadServiceProxy.getImpl(), "handler");
        ReflectionHelpers.setField(serviceGuard, "service", null);
        ((List<?>) ReflectionHelpers.getField(serviceGuard, "bindContexts")).clear();
        ((List<?>) ReflectionHelpers.getField(
                ReflectionHelpers.callInstanceMethod(FileDownloader.getImpl(), "getLostConnectedHandler"), "mWaitingList")).clear();
        super.onCreate();
        // On a device the system connects FileDownloader's download service; Robolectric connects none.
        Intent bind = new Intent(this, SeparateProcessService.class);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(this, SeparateProcessService.class),
                Robolectric.buildService(SeparateProcessService.class, bind).create().get().onBind(bind));
        // The service runs in its own process there, so it can't take over the app side's message receiver
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }
}
