/*
 * Implements the component service interface by forwarding each call to app helpers. HTTP requests
 * go through ApiRequests, analytics events through StatsUtils, page and image sharing through
 * ShareHelper, and package downloads through FileDownloadHelper. Event posting goes through
 * EventBusUtils, and messages into a WebView go through JsBridgeHandler. The class has no fields,
 * so its methods need no call order. The only shared state it touches is the static download
 * callback on FileDownloadHelper and the MainActivity instance that downLoadSingle reads.
 */
package com.privevio.dzjianqian1.component.observer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.privevio.dzjianqian1.activity.MainActivity;
import com.privevio.dzjianqian1.dialog.CommonButtonDialog;
import com.privevio.dzjianqian1.util.WxApiHelper;
import com.privevio.dzjianqian1.util.ShareHelper;
import com.privevio.dzjianqian1.jsbridge.JsBridgeHandler;
import com.jaltalor.lib.AppContext;
import com.jaltalor.lib.eventbus.util.EventBusUtils;
import com.jaltalor.lib.net.ApiRequests;
import com.jaltalor.lib.utils.DownloadHelper;
import com.jaltalor.lib.utils.FileDownloadHelper;
import com.jaltalor.lib.utils.SpStore;
import com.jaltalor.lib.utils.StatsUtils;
import com.jaltalor.lib.utils.alog;

import java.io.Serializable;
import java.util.HashMap;

public class ObserverComponent implements ObserverInterface, Serializable {

    /**
     * method desc：post请求方式
     */
    @Override
    public String requestPost(HashMap<String, String> params) {
        // The URL comes from the "msg_component_url" entry. A null or empty map skips the request
        // and returns "". If the post throws, the exception is logged and "" is returned as well.
        String requestUrl = "";
        String resultStr = "";
        if (params != null && params.size() > 0) {
            requestUrl = params.get("msg_component_url");
            try {
                resultStr = ApiRequests.post(requestUrl);
                alog.logDefault("requestPost -- Response=" + resultStr);
            } catch (Exception e) {
                alog.logThrowable(e);
            }
        }
        return resultStr;
    }

    /**
     * method desc：get请求方式
     */
    @Override
    public String requestGet(HashMap<String, String> params) {
        // Same contract as requestPost but through ApiRequests.get: "" is returned for a null or
        // empty map or when the request throws.
        String requestUrl = "";
        String resultStr = "";
        if (params != null && params.size() > 0) {
            requestUrl = params.get("msg_component_url");
            try {
                resultStr = ApiRequests.get(requestUrl);
                alog.logDefault("requestGet -- Response=" + resultStr);
            } catch (Exception e) {
                alog.logThrowable(e);
            }
        }
        return resultStr;
    }

    /**
     * method desc：上传友盟的方法
     */
    @Override
    public void upLoadUmeng(String eventId, HashMap<String, String> params) {
        // Null or empty event ids are dropped. Otherwise the event is reported with the given map
        // and the third argument fixed at 1.
        if (!TextUtils.isEmpty(eventId)) {
            StatsUtils.reportComputeEvent(eventId, params, 1);
        }
    }

    @Override
    public void shareWxWebPage(int shareType, String title, String description
            , String url, byte[] img, int objectId) {
        ShareHelper.shareWebpageToWx(AppContext.getInstance(), WxApiHelper
                .getWxApi(), shareType, title, description, url, img, true, objectId);
    }

    @Override
    public void shareWxWebImg(int shareType, Bitmap mBitmap, int objectId) {
        ShareHelper.shareImageToWx(AppContext.getInstance(), WxApiHelper
                .getWxApi(), shareType, mBitmap, true, objectId);
    }

    /**
     * method desc：下载安装包；组件存了更新类型（1、2、3）且主页面在时，下载完成弹更新框而不是直接安装
     */
    @Override
    public void downLoadSingle(String downLoadUrl) {
        // The stored type defaults to 0 when nothing was saved. In that case no callback is
        // assigned here and the helper handles the finished download on its own.
        final int updateType = SpStore.getDefault().getInt(SpStore.dzUpdateType, 0);
        if (updateType >= 1 && updateType <= 3 && MainActivity.mInstance != null) {
            // The callback is a static field on the helper, so it must be assigned before
            // downloadAndInstall starts for the helper to find it when the download ends. Failures
            // are ignored.
            FileDownloadHelper.downloadCallback = new DownloadHelper.DownloadCallback() {
                @Override
                public void onSuccess(String file) {
                    // updateType is final so the anonymous callback can capture it. The dialog
                    // receives it together with the path of the downloaded file.
                    new CommonButtonDialog(MainActivity.mInstance, updateType, file).show();
                }

                @Override
                public void onFailed() {
                }
            };
        }
        FileDownloadHelper.downloadAndInstall(AppContext.getInstance(), downLoadUrl);
    }

    @Override
    public void eventMain(int eventOrigin, String msg, Bundle mBundle) {
        // Forwards the origin, message and bundle unchanged to the app-wide event bus.
        EventBusUtils.getInstance().sendMessage(eventOrigin, msg, mBundle);
    }

    @Override
    public void postMsgMM(WebView webView, String msg, HashMap hashMaps) {
        // Forwards the message and map to the given WebView through the JS bridge.
        JsBridgeHandler.postMessageToWeb(webView, msg, hashMaps);
    }

}
