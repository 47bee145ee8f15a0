/*
 * Callback base whose subclasses must implement onSuccess and onFail, while onStatusChange and
 * onRechargeStatus default to doing nothing.
 */
package com.privevio.dzjianqian1.component.abs;

import java.util.Map;

/**
 * 回调
 */
public abstract class Listener {

    /**
     * 异步接口调用回调
     */
    public abstract void onSuccess(int iCode, Map<String, String> data);

    public abstract void onFail(Map<String, String> data);

    public void onStatusChange(int iStatus, Map<String, String> data) {
    }


    /**
     * 充值状态回调
     */
    public void onRechargeStatus(int iMsg, Map<String, String> data) {
    }
}
