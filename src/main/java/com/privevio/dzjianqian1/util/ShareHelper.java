/*
 * Sharing helpers. WeChat shares build a WXMediaMessage and send it through the given IWXAPI after
 * an install check. QQ, Qzone and Weibo shares restrict an ACTION_SEND intent to that app's
 * package. Other shares go through the system chooser, and openFile uses QQ Browser or starts its
 * download. Flows that the caller may cover with a BaseActivity loading dialog close it when they
 * finish.
 */
package com.privevio.dzjianqian1.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.privevio.dzjianqian1.activity.BaseActivity;
import com.privevio.dzjianqian1.component.mapping.ComponentImpl;
import com.jaltalor.lib.eventbus.util.EventBusUtils;
import com.jaltalor.lib.utils.BitmapCompressor;
import com.jaltalor.lib.utils.DeviceInfo;
import com.jaltalor.lib.utils.FileDownloadHelper;
import com.jaltalor.lib.utils.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;

/**
 * 分享到微信、QQ、微博和系统分享；用QQ浏览器打开文件
 */
public class ShareHelper {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String QZONE_PACKAGE = "com.qzone";
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String QQ_BROWSER_PACKAGE = "com.tencent.mtt";
    /**
     * Thumbnails are scaled to 150 by 150 pixels, so the aspect ratio is not kept.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * 分享网页到微信，scene 0 为会话、1 为朋友圈；checkInstalled 时未安装微信会提示
     */
    public static void shareWebpageToWx(Context context, IWXAPI api, int scene, String title, String desc, String url,
                                        byte[] thumb, boolean checkInstalled, int style) {
        // When WeChat is not ready the user gets a toast and nothing is sent.
        if (!isWxReady(api, checkInstalled)) {
            return;
        }
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
        msg.title = title;
        msg.description = desc;
        // thumb may be null; shareWebPageWithImageUrl passes null when the image fails to load.
        msg.thumbData = thumb;
        sendToWx(api, "webpage", msg, scene);
    }

    /**
     * 分享图片到微信
     */
    public static void shareImageToWx(Context context, IWXAPI api, int scene, Bitmap bitmap, boolean checkInstalled, int style) {
        // A null bitmap, for example from decodeFile on an unreadable path, returns without a
        // toast.
        if (bitmap == null || !isWxReady(api, checkInstalled)) {
            return;
        }
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
        msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
        sendToWx(api, "img", msg, scene);
    }

    /**
     * 加载网页的分享图作缩略图后分享到微信
     */
    public static void shareWebPageWithImageUrl(final Activity activity, final String title, final String desc, final String link,
                                                String imgUrl, final int scene, final int style) {
        // The image loads asynchronously. Both callbacks share and then dismiss the caller's
        // loading dialog, so the dialog closes whether the image loads or not.
        ImageLoader.getInstance().loadBitmap(activity, imgUrl, new ImageLoader.BitmapCallback() {
            @Override
            public void onLoaded(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation target) {
                Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
                // The limit is given in kilobytes: the SDK's byte limit for thumbnails divided by
                // 1024.
                byte[] thumbData = BitmapCompressor.compressToLimit(activity, thumb, WXMediaMessage.THUMB_LENGTH_LIMIT / 1024);
                shareWebpageToWx(activity, WxApiHelper.getWxApi(), scene, title, desc, link, thumbData, true, style);
                dismissDialog(activity);
            }

            @Override
            public void onFailed(Exception e, Drawable errorDrawable) {
                // A failed image load still shares the page, only without a thumbnail.
                shareWebpageToWx(activity, WxApiHelper.getWxApi(), scene, title, desc, link, null, true, style);
                dismissDialog(activity);
            }
        }, true);
    }

    /**
     * 通过QQ(type 3)或QQ空间(type 4)的分享界面分享链接
     */
    public static void shareDirectToQq(Activity activity, String link, String title, String desc, String imgUrl, int type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // Title, description and link go on separate lines of the text; the title is also the
        // subject.
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + desc + "\n" + link);
        // Only type 4 goes to Qzone; every other type goes to QQ.
        if (type == 4) {
            shareToApp(activity, QZONE_PACKAGE, intent, "QQ空间");
        } else {
            shareToApp(activity, QQ_PACKAGE, intent, "QQ");
        }
        // The dialog is dismissed right after the hand-off, even when the target app is missing.
        dismissDialog(activity);
    }

    /**
     * 分享本地图片：type 1、2 微信，3 QQ，4 QQ空间，其他为系统分享
     */
    public static void shareLocalImage(Activity activity, int type, String path, int style) {
        // Type 1 maps to scene 1 (Moments) and type 2 to scene 0 (chat).
        if (type == 1 || type == 2) {
            shareImageToWx(activity, WxApiHelper.getWxApi(), type == 1 ? 1 : 0, BitmapFactory.decodeFile(path), true, style);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        if (type == 3) {
            shareToApp(activity, QQ_PACKAGE, intent, "QQ");
        } else if (type == 4) {
            shareToApp(activity, QZONE_PACKAGE, intent, "QQ空间");
        } else {
            // Any type other than 1 to 4 opens the system chooser titled "分享到".
            activity.startActivity(Intent.createChooser(intent, "分享到"));
        }
    }

    /**
     * 用QQ浏览器打开，未安装时下载QQ浏览器并通知网页
     */
    public static void openFile(Activity activity, String url) {
        if (DeviceInfo.isPackageInstalled(activity, QQ_BROWSER_PACKAGE)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage(QQ_BROWSER_PACKAGE);
            // NEW_TASK starts QQ Browser in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else {
            // The download URL comes from the component config key msg_qq_download_url, with an
            // empty name.
            String downloadUrl = ComponentImpl.getDefault().getStrByType(activity, "", "msg_qq_download_url");
            ToastUtils.showLongText("正在下载QQ浏览器 \n下载完成后会自动打开安装界面");
            FileDownloadHelper.downloadAndInstall(activity, downloadUrl);
            // Posts code 1007 with type_install_qq and a null bundle; MainActivity's handler does
            // not match this code.
            EventBusUtils.getInstance().sendMessage(1007, "type_install_qq", null);
        }
    }

    /**
     * 交给指定应用的分享界面，未安装时提示
     */
    public static void shareToApp(Activity activity, String packageName, Intent intent, String appName) {
        // A missing app gives a toast naming it, and nothing is started.
        if (!DeviceInfo.isPackageInstalled(activity, packageName)) {
            ToastUtils.showShortText("您还没有安装" + appName);
            return;
        }
        // The package is set on the caller's own intent, so that intent is changed.
        intent.setPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    private static boolean isWxReady(IWXAPI api, boolean checkInstalled) {
        // A null api counts as not installed. With checkInstalled false, only the null check
        // applies.
        if (api == null || (checkInstalled && !api.isWXAppInstalled())) {
            ToastUtils.showShortText("您还没有安装微信");
            return false;
        }
        return true;
    }

    private static void sendToWx(IWXAPI api, String type, WXMediaMessage msg, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The type prefix plus current milliseconds gives the transaction id; for example "img"
        // and 1234 give "img1234".
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    private static void dismissDialog(Activity activity) {
        // Only a BaseActivity has a loading dialog to dismiss; any other activity is left as it
        // is.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissDialog();
        }
    }
}
