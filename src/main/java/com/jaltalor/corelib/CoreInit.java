/*
 * Holds one process-wide Serializable observer, set by init and read back by getMsgSerialize; it
 * is null until init has run.
 */
package com.jaltalor.corelib;

import java.io.Serializable;

/**
 * 公共组件的初始化：保存应用注册的消息观察者
 */
public class CoreInit {
    private static Serializable msgSerialize;

    public static void init(Serializable observer) {
        msgSerialize = observer;
    }

    public static Serializable getMsgSerialize() {
        return msgSerialize;
    }
}
