/*
 * Shows toasts from any thread. Every public method funnels into one private helper, which shows
 * the toast at once on the main thread and otherwise posts the same call to it; the resource
 * variants first resolve the string through the application context.
 */
package com.privevio.dzjianqian1.util;

import android.os.Looper;
import android.widget.Toast;

import com.jaltalor.lib.AppContext;
import com.jaltalor.lib.task.TaskExecutor;

/**
 * 任意线程都可调用的Toast
 */
public class ToastUtils {

    public static void showLongText(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    public static void showShortText(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(String text) {
        showLongText(text);
    }

    public static void showLongRes(int resId) {
        showLongText(AppContext.getInstance().getString(resId));
    }

    public static void showShortRes(int resId) {
        showShortText(AppContext.getInstance().getString(resId));
    }

    private static void show(final String text, final int duration) {
        // On the main thread the toast is shown inline; from any other thread the identical call
        // is posted to the main thread instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(AppContext.getInstance(), text, duration).show();
        } else {
            TaskExecutor.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppContext.getInstance(), text, duration).show();
                }
            });
        }
    }
}
