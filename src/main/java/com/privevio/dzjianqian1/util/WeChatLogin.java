/*
 * Runs WeChat sign-in. login checks that the WeChat app is present and sends an authorization
 * request, and the code that comes back through the WeChat callback activity goes to onAuthCode.
 * That method posts the code to the login endpoint on a background task, stores the returned uid
 * and token, stores a cookie value built from them, and broadcasts a refresh event.
 * buildSignedCookie reads only the stored uid and token, so it reflects whatever the last
 * successful login saved.
 */
package com.privevio.dzjianqian1.util;

import android.app.Activity;
import android.text.TextUtils;

import com.jaltalor.lib.DataManager;
import com.jaltalor.lib.eventbus.util.EventBusUtils;
import com.jaltalor.lib.net.ServerUrls;
import com.jaltalor.lib.net.bean.LoginBean;
import com.jaltalor.lib.task.TaskExecutor;
import com.jaltalor.lib.utils.SpStore;
import com.jaltalor.lib.utils.alog;
import com.jaltalor.lib.utils.crypto.Hasher;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONObject;

/**
 * 微信授权登录：授权码换取 uid 和 token，保存后刷新页面
 */
public class WeChatLogin {
    public static final String LOGIN_PATH = "/app/user/wxlogin";
    private static final String TAG = "WeChatLogin";
    private static WeChatLogin instance;

    public static synchronized WeChatLogin getInstance(Activity activity) {
        if (instance == null) {
            instance = new WeChatLogin();
        }
        return instance;
    }

    public void login() {
        IWXAPI api = WxApiHelper.getWxApi();
        // A missing API object and an uninstalled app both end with the same toast, and no request
        // is sent.
        if (api == null || !api.isWXAppInstalled()) {
            ToastUtils.showShortText("您还没有安装微信");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "jq_wx_login";
        api.sendReq(req);
    }

    /**
     * 微信回调的授权码发到登录接口，成功后保存登录信息并刷新所有页面
     */
    public static void onAuthCode(final String code) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = DataManager.getHttpClient().sendSignedRequest(ServerUrls.getApiBaseUrl(), LOGIN_PATH, code, TAG);
                    JSONObject object = new JSONObject(response);
                    LoginBean bean = new LoginBean();
                    bean.uid = object.optString("uid");
                    bean.token = object.optString("token");
                    // Both fields must be non-empty; a response missing either one leaves the
                    // stored login untouched.
                    if (TextUtils.isEmpty(bean.uid) || TextUtils.isEmpty(bean.token)) {
                        ToastUtils.showShortText("登录失败，请重试");
                        return;
                    }
                    SpStore.getDefault().putString(SpStore.userIdKey, bean.uid);
                    SpStore.getDefault().putString(SpStore.wxToken, bean.token);
                    // This must follow the two puts above, because buildSignedCookie reads uid and
                    // token back from the store.
                    SpStore.getDefault().putString(SpStore.encryptFlag, buildSignedCookie());
                    EventBusUtils.getInstance().sendMessage(1001, "type_refresh_all", null);
                } catch (Exception e) {
                    alog.logThrowableWithTag(TAG, e);
                    ToastUtils.showShortText("登录失败，请重试");
                }
            }
        });
    }

    /**
     * 网页cookie的sid：uid加uid和token的签名，未登录时为空
     */
    public static String buildSignedCookie() {
        String uid = SpStore.getDefault().getString(SpStore.userIdKey);
        String token = SpStore.getDefault().getString(SpStore.wxToken);
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            return "";
        }
        // For uid 42 and token tok, this returns 42_ followed by Hasher.hash of 42tok.
        return uid + "_" + Hasher.hash(uid + token);
    }
}
