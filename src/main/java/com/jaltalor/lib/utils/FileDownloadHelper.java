/*
 * Downloads a url with the FileDownloader library into the app's download folder. On completion it
 * either hands the file path to a waiting callback or opens the file as an Android package for
 * installation. The target path is derived from the url alone, so the completion handler finds the
 * file by recomputing it. downloadCallback is a single static slot shared by all downloads:
 * whichever download completes or fails first consumes it and clears it.
 */
package com.jaltalor.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jaltalor.lib.AppContext;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

public class FileDownloadHelper {
    /**
     * Set by callers before starting a download. When it is null, a completed download launches
     * the installer instead.
     */
    public static DownloadHelper.DownloadCallback downloadCallback;

    public static void downloadAndInstall(final Context context, final String url) {
        if (context == null || StringUtils.isBlank(url)) {
            return;
        }
        // Called on every download because FileDownloader must be set up before getImpl is used.
        FileDownloader.setup(context);
        FileDownloader.getImpl().create(url).setPath(buildDownloadPath(context, url)).setListener(
                new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        try {
                            // Recomputes the path from the url rather than reading it from the
                            // task. Nothing happens if the file is missing.
                            final File mFile = getDownloadedFile(context, url);
                            if (mFile != null) {
                                alog.logError("FileDownloaderHelper  mFile.Path = " + mFile.getAbsolutePath());
                                if (downloadCallback != null) {
                                    downloadCallback.onSuccess(mFile.getAbsolutePath());
                                    downloadCallback = null;
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.parse("file://" + mFile.toString()), "application/vnd.android.package-archive");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    AppContext.getInstance().startActivity(intent);
                                }
                            }
                        } catch (Exception exception) {
                            alog.logThrowableWithTag("FileDownloaderHelper", exception);
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        alog.logThrowableWithTag("FileDownloaderHelper", e);
                        // Without a callback, a failure produces only the log entry and no
                        // installer is started.
                        if (downloadCallback != null) {
                            downloadCallback.onFailed();
                            downloadCallback = null;
                        }
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }
                }
        ).start();
    }

    private static String buildDownloadPath(Context context, String url) {
        // For example, a url ending in "app.apk" gives <download dir>/<hashCode of url>.apk.
        return getDownloadDir(context) + File.separator +
                FileNameUtil.buildCacheFileName(url);
    }

    private static String getDownloadDir(Context context) {
        // Uses the app-specific external folder "load". getExternalFilesDir returns null when
        // external storage is unavailable, and internal file storage is used instead.
        File mFile = context.getExternalFilesDir("load");
        if (mFile == null) {
            mFile = context.getFilesDir();
        }

        return mFile.getAbsolutePath();
    }

    private static File getDownloadedFile(Context context, String url) {
        File mFile = new File(buildDownloadPath(context, url));
        if (!mFile.exists()) {
            mFile = null;
        }
        return mFile;
    }

}
