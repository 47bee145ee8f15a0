/*
 * Lazily created singleton around the default greenrobot EventBus. init registers a subscriber,
 * and sendMessage wraps its arguments in an EventMessage and posts it to the registered
 * subscribers.
 */
package com.jaltalor.lib.eventbus.util;

import android.os.Bundle;

import com.jaltalor.lib.eventbus.event.EventMessage;

import de.greenrobot.event.EventBus;

/**
 * 事件总线工具类，订阅者以 onEventMainThread(EventMessage) 接收消息
 */
public class EventBusUtils {
    private static EventBusUtils instance;

    public static synchronized EventBusUtils getInstance() {
        if (instance == null) {
            instance = new EventBusUtils();
        }
        return instance;
    }

    /**
     * 注册订阅者，重复注册时忽略
     */
    public void init(Object subscriber) {
        // The isRegistered check is needed because EventBus throws when the same subscriber is
        // registered twice.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public void sendMessage(int requestCode, String type, Bundle bundle) {
        EventBus.getDefault().post(new EventMessage(requestCode, type, bundle));
    }
}
