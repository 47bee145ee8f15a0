package com.privevio.dzjianqian1.keepalive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class KeepLiveReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_SCREEN_OFF)) {

            Log.e("KeepLiveReceiver", "KeepLiveReceiver -> ACTION_SCREEN_OFF");

            //关屏的时候启动1像素的Activity
            startKeepLiveActivity(context);

        } else if (action.equals(Intent.ACTION_USER_PRESENT)) {

            Log.e("KeepLiveReceiver", "KeepLiveReceiver -> ACTION_USER_PRESENT");

            //解锁时结束1像素的Activity
            finishKeepLiveActivity();
        }
    }

    /**
     * 开启保活Activity
     */
    public void startKeepLiveActivity(Context context) {
        KeepLiveActivity.launch(context);
    }

    /**
     * 结束掉保活Activity
     */
    public void finishKeepLiveActivity() {
        if (KeepLiveActivity.instance != null) {
            Log.e("KeepLiveReceiver", "KeepLiveReceiver -> finishKeepLiveActivity");
            KeepLiveActivity.instance.finish();
        }
    }

}
