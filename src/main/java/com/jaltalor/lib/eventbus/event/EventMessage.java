/*
 * Event-bus message holding a request code, a type string and a Bundle. MainActivity checks both
 * the code and the type before it reads the bundle.
 */
package com.jaltalor.lib.eventbus.event;

import android.os.Bundle;

/**
 * 事件总线消息：请求码、类型和附带数据
 */
public class EventMessage {
    private int requestCode;
    private String type;
    /**
     * May be null: ShareHelper.openFile posts with no bundle.
     */
    private Bundle bundle;

    public EventMessage(int requestCode, String type, Bundle bundle) {
        this.requestCode = requestCode;
        this.type = type;
        this.bundle = bundle;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String getType() {
        return type;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
