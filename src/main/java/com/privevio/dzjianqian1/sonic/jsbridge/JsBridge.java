/*
 * Receives every call from page JavaScript through the single method jsBrige. It switches on the
 * trimmed method name and forwards the JSON argument to JsBridgeHandler, the cache layout or the
 * activity. Unmatched names fall through to ComponentImpl, with the cache layout attached under
 * msg_js_cache_view. Replies to the page go back through JsBridgeHandler.postMessageToWeb. The
 * object registers itself with the event bus when constructed and, as the ActivityProvider, gives
 * the handler access to its activity.
 */
package com.privevio.dzjianqian1.sonic.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.privevio.dzjianqian1.Main2Activity;
import com.privevio.dzjianqian1.component.mapping.ComponentImpl;
import com.privevio.dzjianqian1.jsbridge.JsBridgeHandler;
import com.privevio.dzjianqian1.mvp.view.ActivityProvider;
import com.privevio.dzjianqian1.sonic.DzWebCacheLayout;
import com.privevio.dzjianqian1.sonic.DzWebView;
import com.privevio.dzjianqian1.util.StatsReporter;
import com.privevio.dzjianqian1.util.ToastUtils;
import com.jaltalor.lib.eventbus.event.EventMessage;
import com.jaltalor.lib.eventbus.util.EventBusUtils;
import com.jaltalor.lib.task.TaskExecutor;
import com.jaltalor.lib.utils.SpStore;
import com.jaltalor.lib.utils.alog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 交互接口的默认实现类
 */

public class JsBridge implements ActivityProvider {

    private static final String TAG = JsBridge.class.getSimpleName();
    private JsBridgeHandler presenter;
    private Activity mActivity;
    private DzWebView mWebView;
    private DzWebCacheLayout cacheLayout;

    /**
     * Time of the last accepted 1007 event, in epoch milliseconds. It starts at 0, so the first
     * such event always passes the 1500 ms gap check.
     */
    long lastTime = 0;

    public JsBridge(Activity activity, DzWebCacheLayout cacheLayout, DzWebView webView) {
        this.mActivity = activity;
        this.mWebView = webView;
        this.cacheLayout = cacheLayout;
        // The handler receives this object as its ActivityProvider, which is how it reaches
        // mActivity through getActivity.
        presenter = new JsBridgeHandler(this);
        // Registration happens once per instance, and onEventMainThread receives events from then
        // on.
        EventBusUtils.getInstance().init(this);
    }

    @JavascriptInterface
    public void jsBrige(String methodName, String json) {
        alog.logDefault("methodName=" + methodName + " json=" + json);
        switch (methodName.trim()) {

            case "sharetowx":
                //微信分享
                presenter.shareContent(mActivity, mWebView,json);
                break;
            case "sharesystem":
                presenter.shareText(json);
                break;
            case "shareqQQBrowser":
                presenter.openFile(mActivity, json);
                break;
            case "saved2":
                presenter.downloadImage(mActivity,json);
                break;
            case "nav":
                //切换tab
                presenter.switchNav(json);
                break;
            case "aside":
                presenter.finishActivity();
                break;
            case "jumppage":
                //跳转页面
                presenter.openBrowser(json);
                break;
            case "reloadwebpage":
                //重新打开页面
                cacheLayout.reload();
                break;
            case "oldViewJumpPage":
                presenter.openUrl(mActivity, json);
                break;
            case "wxlogin":
                presenter.wxLogin();
                break;
            case "picker":
                presenter.showPicker(mActivity,mWebView,json);
                break;
            case "jpop":
                //弹窗提示
                try {
                    // Expects an object with a string field str. Malformed JSON or a missing field
                    // is caught and printed, and no toast appears.
                    JSONObject jsonObject = new JSONObject(json);
                    String str = jsonObject.getString("str");
                    ToastUtils.showShortText(str);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "pullable":
                //是否允许下拉刷新
                cacheLayout.setCanRefresh(true);
                break;
            case "rollball":
                presenter.showBall(json);
                break;
            case "showtest":
                mActivity.startActivity(new Intent(mActivity, Main2Activity.class));
                break;
            case "getpushtoken":
                presenter.sendPushToken(mWebView);
                break;
            case "showRedDot":
                presenter.setBadgeValue(json);
                break;
            case "writeToClipboard":
                presenter.copyToClipboard(json);
                break;
            case "firstLaunch":
                presenter.openCustomPage(json, mWebView);
                break;
            case "saveimgbybase64":
                presenter.saveImageBase64(json);
                break;
            case "isInstallQQBrowser":
                //检测是否安装qq浏览器
                presenter.checkQQBrowserInstalled(mWebView);
                break;
            case "clickPoint":
                presenter.showAd(json);
                break;
            case "readyGo":
                // The message is sent once per StatsReporter.readyGoValue. Storing that value
                // under readyGo makes later calls with the same value skip the whole block.
                if (!TextUtils.equals(SpStore.getDefault().getString("readyGo"),StatsReporter.readyGoValue)) {
                    SpStore.getDefault().putString("readyGo" ,StatsReporter.readyGoValue);
                    //第一次
                    int appCount = SpStore.getDefault().getCounter();
                    // type is 1 when the stored counter is exactly 1 and 4 for any other count.
                    // For example, a counter of 3 sends type 4.
                    int isfirst = 4;
                    if (appCount == 1) {
                        isfirst  = 1;
                    }
                    HashMap<String,Object> map = new HashMap<>();
                    map.put("type",isfirst);
                    JsBridgeHandler.postMessageToWeb(mWebView,"firstLaunch", map);
                }

                break;
            case "canStand":
                // The component call runs through TaskExecutor rather than directly on the calling
                // thread. Only a Boolean result is sent back as canStandBack; any other result,
                // including null, sends nothing.
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Object result = ComponentImpl.getDefault().operation(mActivity, 23, null, null);
                        if (result instanceof Boolean) {
                            HashMap<String,Object> map = new HashMap<>();
                            map.put("type",result);
                            JsBridgeHandler.postMessageToWeb(mWebView,"canStandBack", map);
                        }
                    }
                });
                break;
            default:
                // Any name not matched above is handed to the component layer with the raw json
                // and the cache layout, so new page calls can be handled there without adding
                // cases here.
                HashMap<String,Object> param = new HashMap<>();
                param.put("msg_js_cache_view",cacheLayout);
                ComponentImpl.getDefault().onJsBridgeInvoke(mActivity, mWebView,json,param);
                break;
        }
    }



    @Override
    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Acts only on events with request code 1007 that arrive more than 1500 ms after the last
     * accepted one. After one is accepted at 10000 ms, another at 11000 is dropped and one at
     * 11600 is accepted. lastTime is updated before the type is checked, so a 1007 event of
     * another type also starts a new window.
     */
    public void onEventMainThread(EventMessage event) {
        String type = event.getType();
        if (1007 == event.getRequestCode() && System.currentTimeMillis() - lastTime > 1500) {
            lastTime = System.currentTimeMillis();
            if (TextUtils.equals(type,"type_install_qq")) {
                if (mWebView != null && presenter != null) {
                    presenter.notifyUnableExecute(1,mWebView);
                }
            }
        }
    }


}
