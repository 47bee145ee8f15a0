/*
 * Reacts to a DownloadManager broadcast by looking up one download and acting on its status. The
 * receiver calls queryDownloadStatus, which reads the row for downloadId. On success it hands the
 * file at downloadPath to installApk, which either passes the path to the callback or starts the
 * package installer. On failure it notifies the callback or shows a toast. All state is static, so
 * one download is tracked at a time.
 */
package com.jaltalor.lib.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.jaltalor.lib.AppContext;

import java.io.File;

/**
 * 类描述：系统下载辅助类
 **/
public class DownloadHelper {

    /**
     * -1 means no download is tracked; queryDownloadStatus does nothing while it holds -1 or while
     * downloadManager is null.
     */
    private static long downloadId = -1;
    private static DownloadManager downloadManager;
    /**
     * Public and static; installApk clears it after onSuccess, so a callback serves one completed
     * download.
     */
    public static DownloadCallback callback;
    private static String downloadPath = "";

    /**
     * 查询下载状态
     */
    private static void queryDownloadStatus() {
        try{
            if (downloadId != -1 && downloadManager != null) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = downloadManager.query(query);
                if (c.moveToFirst()) {
                    final String tag = "SystemDownload";
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    switch (status) {
                        case DownloadManager.STATUS_PAUSED:
                            alog.logInfoWithTag(tag, ">>>下载暂停");
                            break;
                        case DownloadManager.STATUS_PENDING:
                            alog.logInfoWithTag(tag, ">>>下载延迟");
                            break;
                        case DownloadManager.STATUS_RUNNING:
                            alog.logInfoWithTag(tag, ">>>正在下载");
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            alog.logInfoWithTag(tag, ">>>下载完成");
                            installApk(new File(DownloadHelper.downloadPath));
                            // Clearing the id makes later broadcasts skip the query, so the
                            // install step runs once per download.
                            downloadId = -1;
                            break;
                        case DownloadManager.STATUS_FAILED:
                            alog.logInfoWithTag(tag, ">>>下载失败");
                            if (callback != null) {
                                callback.onFailed();
                            } else {
                                Toast.makeText(AppContext.getInstance(), "下载失败，您也可以到各大应用市场下载安装", Toast.LENGTH_LONG).show();
                            }
                            break;
                    }
                }
                c.close();
            }
        }catch (Exception e){
            alog.logThrowableWithTag("SystemDownload", e);
        }
    }



    /**
     * 安装Apk
     *
     * @param file apk文件
     */
    protected static void installApk(File file) {
        // A missing file ends the method silently, with neither the callback nor the installer
        // involved.
        if (file.exists()) {
            // 用户自定义安装动作
            if (callback != null) {
                callback.onSuccess(file.getAbsolutePath());
                callback = null;
                return;
            }

            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
                // Needed because the activity is started from the application context, not from an
                // Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.getInstance().startActivity(i);
            }catch (Exception e){
                alog.logThrowableWithTag("SystemDownload", e);
            }
        }
    }

    /**
     * 下载完成广播接收者
     */
    private static BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            queryDownloadStatus();
        }
    };

    /**
     * 下载完成回调
     */
    public interface DownloadCallback {
        void onSuccess(String file);
        void onFailed();
    }
}
