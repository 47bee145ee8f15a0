/*
 * Built-in component that hands config lookups and numbered operations to PushMessageHandler, and
 * answers JS bridge calls the app did not handle through the observer stored in CoreInit.
 * onJsBridgeInvoke looks up the observer's postMsgMM(WebView, String, HashMap) by reflection, so
 * nothing is sent before CoreInit.init has run.
 */
package com.jaltalor.corelib.api;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.jaltalor.corelib.CoreInit;
import com.jaltalor.corelib.utils.PushMessageHandler;
import com.jaltalor.lib.utils.alog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 内置组件：没有更新的组件时由 JarClassLoader 加载
 */
public class ComponentImpl {

    public ComponentImpl() {
    }

    public static String getPayDexTime() {
        return "2018-01-01 00:00:00";
    }

    public String getStrByType(Context context, String name, String key) {
        return PushMessageHandler.getConfigValue(context, name, key);
    }

    public Object operation(Context context, int operation, Map<String, Object> map, Serializable serializable) {
        return PushMessageHandler.handleOperation(context, operation, map, serializable);
    }

    /**
     * 应用未处理的js桥接调用：通过注册的观察者告诉网页无法执行
     */
    public void onJsBridgeInvoke(Activity activity, WebView webView, String json, HashMap<String, Object> params) {
        Serializable msgSerialize = CoreInit.getMsgSerialize();
        // No observer registered yet: the call is dropped without any message to the page.
        if (msgSerialize == null) {
            return;
        }
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("type", 0);
            // getDeclaredMethod finds only a method declared on the observer's own class, not an
            // inherited one. A failed lookup or invoke is logged and not thrown.
            msgSerialize.getClass().getDeclaredMethod("postMsgMM", WebView.class, String.class, HashMap.class)
                    .invoke(msgSerialize, webView, "unableExecute", map);
        } catch (Exception e) {
            alog.logThrowable(e);
        }
    }
}
