/*
 * Adapts the Sonic SDK runtime hooks to this app. Delayed work runs on a new named thread after
 * sleeping, and cookies go through the platform CookieManager. The user agent and host resolution
 * come from shared library helpers, and SDK log output goes to alog. Every URL is treated as a
 * Sonic URL and the network is always reported valid, so neither check holds back a session.
 * Toasts and error notifications from the SDK are ignored.
 */
package com.privevio.dzjianqian1.sonic;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;

import com.jaltalor.lib.net.DebugConfig;
import com.jaltalor.lib.utils.DeviceInfo;
import com.jaltalor.lib.utils.alog;
import com.tencent.sonic.sdk.SonicRuntime;
import com.tencent.sonic.sdk.SonicSessionClient;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class DzSonicRuntime extends SonicRuntime {
    private final String appId = "YOUR_APP_ID";

    public DzSonicRuntime(Context context) {
        super(context);
    }

    @Override
    public void showToast(CharSequence text, int duration) {

    }

    @Override
    public void postTaskToThread(final Runnable task, final long delayMillis) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(delayMillis);
                task.run();
            }
        },"SonicThread").start();
    }

    @Override
    public boolean setCookie(String url, List<String> cookies) {
        boolean success = false;
        if (!TextUtils.isEmpty(url) && cookies != null && cookies.size() > 0) {
            CookieManager cookieManager = CookieManager.getInstance();
            for (String cookie : cookies) {
                cookieManager.setCookie(url, cookie);
                // cookie values are not written to the log
                alog.logDefaultWithTag("setCookie ", "url=" + url);
                success = true;
            }
        }
        return success;
    }

    @Override
    public String getCookie(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        return  cookieManager.getCookie(url);
    }

    @Override
    public String getUserAgent() {
        return DeviceInfo.getUserAgent();
    }

    @Override
    public String getCurrentUserAccount() {
        return "dz-sonic";
    }

    @Override
    public boolean isNetworkValid() {
        return true;
    }

    @Override
    public void log(String tag, int level, String message) {
        switch (level) {
            case Log.ERROR:
                alog.logDebugObject(tag, message);
                break;
            case Log.INFO:
                alog.logDebugObject(tag, message);
                break;
            default:
                alog.logDebugObject(tag, message);
                break;
        }
    }

    @Override
    public File getSonicCacheDir() {
        return super.getSonicCacheDir();
    }

    @Override
    public Object createWebResourceResponse(String mimeType, String encoding, InputStream data, Map<String, String> headers) {
        WebResourceResponse response = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            response = new WebResourceResponse(mimeType, encoding, data);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            response.setResponseHeaders(headers);
        }
        return response;
    }

    @Override
    public void notifyError(SonicSessionClient client, String url, int errorCode) {
    }

    @Override
    public boolean isSonicUrl(String url) {
        return true;
    }

    @Override
    public String getHostDirectAddress(String host) {
        try {
            if (!TextUtils.isEmpty(host)) {
                String hostAddress = host.contains("://") ? new URL(host).getHost() : host;
                return DebugConfig.getInstance().resolveHost(hostAddress);
            }

        } catch (Exception e) {
            alog.logThrowable(e);
        }
        return null;
    }
}
