/*
 * Base activity that keeps a static list of live activities so killApp can finish them all. It
 * holds one lazily created loading dialog whose show and dismiss both go through the UI thread,
 * and it offers page-view reporting and Weibo sharing through ShareHelper.
 */
package com.privevio.dzjianqian1.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.privevio.dzjianqian1.dialog.LoadingDialog;
import com.privevio.dzjianqian1.util.ShareHelper;
import com.jaltalor.lib.utils.StatsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 页面基类：加载框、退出应用、页面统计和微博分享
 */
public abstract class BaseActivity extends FragmentActivity {
    /**
     * An activity is added in onCreate and removed in onDestroy, so the list holds created and not
     * yet destroyed activities, in creation order.
     */
    private static final List<BaseActivity> activities = new ArrayList<BaseActivity>();
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activities.add(this);
    }

    @Override
    protected void onDestroy() {
        activities.remove(this);
        // onDestroy runs on the main thread, so runOnUiThread runs this dismiss at once, before
        // super.onDestroy.
        dismissDialog();
        super.onDestroy();
    }

    public void showDialog() {
        showDialog(null, true);
    }

    public void showDialog(CharSequence message) {
        showDialog(message, true);
    }

    /**
     * 显示加载框，可在任意线程调用
     */
    public void showDialog(final CharSequence message, final boolean cancel) {
        // runOnUiThread runs at once on the main thread and posts from any other thread, so show
        // and dismiss keep their call order.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finishing activity gets no dialog, because showing a window for it would fail.
                if (isFinishing()) {
                    return;
                }
                // The dialog is created once and reused; later calls only update its message and
                // cancelable flag.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(BaseActivity.this);
                }
                // A null message falls back to the default loading text.
                loadingDialog.setMessage(message != null ? message : "加载中");
                loadingDialog.setCancelable(cancel);
                loadingDialog.show();
            }
        });
    }

    /**
     * 隐藏加载框，和 showDialog 一样经由主线程，顺序不乱
     */
    public void dismissDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * 结束所有页面并退出进程
     */
    public void killApp() {
        // The loop walks a copy, so changes to the shared list during finishing cannot disturb it.
        for (BaseActivity activity : new ArrayList<BaseActivity>(activities)) {
            activity.finish();
        }
        // The process is killed right after finish is requested, so the activities' onDestroy may
        // never run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void logPv(String pageId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pageId", pageId);
        params.put("page", getClass().getSimpleName());
        // Reports a page_view event with value 1, tagged with the caller's pageId and this
        // activity's class name.
        StatsUtils.reportComputeEvent("page_view", params, 1);
    }

    /**
     * 通过微博的分享界面分享链接
     */
    public void requestWbShare(String title, String desc, String imgUrl, String link) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Title, description and link are joined by single spaces into one text.
        intent.putExtra(Intent.EXTRA_TEXT, title + " " + desc + " " + link);
        ShareHelper.shareToApp(this, ShareHelper.WEIBO_PACKAGE, intent, "微博");
    }

    /**
     * 通过微博的分享界面分享本地图片
     */
    public void requestWbShare(String imagePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // ShareHelper shows a toast instead when Weibo is not installed.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        ShareHelper.shareToApp(this, ShareHelper.WEIBO_PACKAGE, intent, "微博");
    }
}
