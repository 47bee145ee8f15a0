package com.privevio.dzjianqian1.keepalive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.jaltalor.lib.utils.alog;

import java.util.concurrent.TimeUnit;

/**
 * 一个1像素的Activity，关屏时启动，用户解锁时结束。
 */
public class KeepLiveActivity extends Activity {
    private final String tag = "KeepLiveActivity";
    private KeepAliveTimer timer;

    public static KeepLiveActivity instance;

    public static void launch(Context context) {
        Intent intent = new Intent(context, KeepLiveActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
        Window window = getWindow();
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.height = 1;
        params.width = 1;
        window.setAttributes(params);

        timer = new KeepAliveTimer(TimeUnit.SECONDS.toMillis(Integer.MAX_VALUE), TimeUnit.SECONDS.toMillis(1));
        timer.start();

    }

    public class KeepAliveTimer extends CountDownTimer {

        public KeepAliveTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            alog.logErrorWithTag(tag, "启动了一个像素");
        }

        @Override
        public void onFinish() {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(tag, "关闭了一个像素");
        if (instance == this) {
            instance = null;
        }
        if (timer != null) {
            timer.cancel();
        }
    }
}
