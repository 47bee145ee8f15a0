package com.privevio.dzjianqian1.component.observer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.HashMap;

/**
 * 公共组件的接口服务
 */
public interface ObserverInterface {

    /**
     * method desc：post请求方式
     */
    String requestPost(HashMap<String, String> params);

    /**
     * method desc：get请求方式
     */
    String requestGet(HashMap<String, String> params);


    /**
     * method desc：上传友盟的方法
     */
    void upLoadUmeng(String eventId, HashMap<String, String> params);

    /**
     * method desc：分享网页到微信
     */
    void shareWxWebPage(int shareType, String title, String description
            , String url, byte[] img, int objectId);

    /**
     * method desc：分享图片到微信
     */
    void shareWxWebImg(int shareType, Bitmap mBitmap, int objectId);

    /**
     * method desc：下载单个文件
     */
    void downLoadSingle(String downLoadUrl);

    /**
     * method desc：发送事件
     */
    void eventMain(int eventOrigin, String msg, Bundle mBundle);

    /**
     * method desc：jsBridge
     */
    void postMsgMM(WebView webView, String msg, HashMap hashMaps);


}
