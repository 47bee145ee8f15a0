/*
 * Singleton that passes JarClassLoader.CLASS_UTIL_DZPAY to DzpayAbs and forwards each method's
 * arguments unchanged to the inherited invokeString or invokeObject helper. Its three methods have
 * the same signatures as the corelib ComponentImpl methods.
 */
package com.privevio.dzjianqian1.component.mapping;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.privevio.dzjianqian1.component.JarClassLoader;
import com.privevio.dzjianqian1.component.abs.AutoTest;
import com.privevio.dzjianqian1.component.abs.DzpayAbs;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 组件接口映射：同名方法由 DzpayAbs 转到 JarClassLoader 选中的组件类
 */
public class ComponentImpl extends DzpayAbs {
    private static ComponentImpl instance;

    private ComponentImpl() {
        super(JarClassLoader.CLASS_UTIL_DZPAY);
    }

    /**
     * Synchronized lazy creation gives one instance per process, even when called from several
     * threads.
     */
    public static synchronized ComponentImpl getDefault() {
        if (instance == null) {
            instance = new ComponentImpl();
        }
        return instance;
    }

    @AutoTest
    public String getStrByType(Context context, String name, String key) {
        return invokeString(context, name, key);
    }

    @AutoTest
    public Object operation(Context context, int operation, Map<String, Object> map, Serializable serializable) {
        return invokeObject(context, operation, map, serializable);
    }

    @AutoTest
    public void onJsBridgeInvoke(Activity activity, WebView webView, String json, HashMap<String, Object> params) {
        // The result is discarded because this method returns nothing.
        invokeObject(activity, webView, json, params);
    }
}
