/*
 * Downloads a file through the system DownloadManager and hands the finished file to a
 * caller-supplied callback or to the package installer. download first checks for a complete local
 * copy by comparing sizes; otherwise it enqueues a request and registers a completion receiver
 * once. The receiver calls onDownloadStatus, which queries the tracked download and on success
 * calls installApk. All state is static, so only one download is tracked at a time: each enqueue
 * overwrites the id and path of the previous one.
 */
package com.jaltalor.corelib.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.jaltalor.lib.utils.StringUtils;
import com.jaltalor.lib.utils.alog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

public class SystemDownloader {
    /**
     * Set by callers before download; installApk clears it after delivering one success.
     */
    public static DownloadCallback callback;
    /**
     * -1 means no download is tracked; it is reset only after a successful completion, not after a
     * failure.
     */
    private static long downloadId = -1;
    private static DownloadManager downloadManager;
    private static String downloadPath = "";
    /**
     * Keeps completeReceiver from being registered twice; nothing in this class resets the flag or
     * unregisters the receiver.
     */
    private static boolean receiverRegistered = false;
    private static BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onDownloadStatus(context);
        }
    };

    protected static void installApk(Context context, File file) {
        if(file.exists()) {
            if(callback != null) {
                callback.onSuccess(file.getAbsolutePath());
                callback = null;
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    alog.logThrowableWithTag("SystemDownload", e);
                }
            }
        }

    }

    public static void download(Context context, String url, String dir, String fileName) {
        if(context != null) {
            try {
                context = context.getApplicationContext();
                File file = new File(dir, fileName);
                File parentDir = new File(file.getParent());
                if(!parentDir.exists()) {
                    parentDir.mkdirs();
                }

                // An existing file with the same size as the remote one is treated as already downloaded.
                if(file.exists()) {
                    // Identity encoding makes Content-Length report raw bytes rather than a
                    // compressed size; when the length is unknown getContentLength returns -1,
                    // which no local size matches, so the file is downloaded again.
                    HttpURLConnection connection = (HttpURLConnection)(new URL(url)).openConnection();
                    connection.setRequestProperty("Accept-Encoding", "identity");
                    connection.connect();
                    int remoteLength = connection.getContentLength();
                    connection.disconnect();
                    int localLength = (int) file.length();

                    if(remoteLength == localLength) {
                        // This early success path hands over the path without clearing callback,
                        // unlike installApk.
                        if(callback != null) {
                            callback.onSuccess(file.getAbsolutePath());
                            return;
                        }

                        installApk(context, file);
                        return;
                    }
                }
            } catch (Exception e) {
                // Failures in the size check, such as a bad URL or no network, are logged and fall
                // through to a fresh download.
                alog.logThrowableWithTag("SystemDownload", e);
            }

            try {
                // When dir or fileName is reported empty nothing is enqueued, and the callback
                // hears neither success nor failure.
                if(!StringUtils.anyEmpty(dir, fileName)) {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setAllowedOverRoaming(false);
                    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                    // The MIME type comes from the URL's extension; an extension the map does not
                    // know gives a null type.
                    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                    String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
                    request.setMimeType(mimeType);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                    request.setVisibleInDownloadsUi(true);
                    File destination = new File(dir, fileName);
                    // Stored because the completion handler only has the download id and needs the
                    // path to find the file.
                    downloadPath = destination.getPath();
                    Uri destinationUri = Uri.fromFile(destination);
                    request.setDestinationUri(destinationUri);
                    if(downloadManager == null) {
                        // Fetched once and cached, so later calls reuse the service obtained from
                        // the first context.
                        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    }

                    downloadId = downloadManager.enqueue(request);
                    if(!receiverRegistered) {
                        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                        context.registerReceiver(completeReceiver, filter);
                        receiverRegistered = true;
                    }
                }
            } catch (Exception e) {
                alog.logThrowableWithTag("SystemDownload", e);
            }
        }

    }

    /**
     * Ignores which download the broadcast reports and always queries the tracked downloadId, so
     * any completion broadcast received re-checks that one download.
     */
    private static void onDownloadStatus(Context context) {
        try {
            if(downloadId != -1L && downloadManager != null) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor cursor = downloadManager.query(query);
                if(cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    cursor.close();
                    // Paused, pending and running states only log, and unknown status codes return
                    // silently.
                    switch(status) {
                        case DownloadManager.STATUS_PAUSED:
                            alog.logInfoWithTag("SystemDownload", ">>>下载暂停");
                            return;
                        case DownloadManager.STATUS_PENDING:
                            alog.logInfoWithTag("SystemDownload", ">>>下载延迟");
                            return;
                        case DownloadManager.STATUS_RUNNING:
                            alog.logInfoWithTag("SystemDownload", ">>>正在下载");
                            return;
                        default:
                            return;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            alog.logInfoWithTag("SystemDownload", ">>>下载完成");
                            File file = new File(downloadPath);
                            installApk(context, file);
                            // Cleared so that a later broadcast does not install the same file
                            // again.
                            downloadId = -1L;
                            return;
                        case DownloadManager.STATUS_FAILED:
                            alog.logInfoWithTag("SystemDownload", ">>>下载失败");
                            if(callback != null) {
                                callback.onFailure();
                                return;
                            } else {
                                // The toast is shown only when no callback is waiting.
                                Toast.makeText(context, "下载失败，您也可以到各大应用市场下载安装", Toast.LENGTH_LONG).show();
                                return;
                            }
                    }
                }
                // Reached only when the query returns no row for the tracked id.
                cursor.close();
            }

            return;
        } catch (Exception e) {
            alog.logThrowableWithTag("SystemDownload", e);
        }
    }

    public interface DownloadCallback {
        void onFailure();

        void onSuccess(String path);
    }
}
