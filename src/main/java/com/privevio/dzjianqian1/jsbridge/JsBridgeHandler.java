/*
 * Carries out requests that a web page sends through the JS bridge. Many take a JSON string, read
 * a few keys with org.json, and then start an activity, show a dialog or toast, share content, or
 * post an event bus message for other screens to act on. The current activity is fetched from the
 * ActivityProvider each time it is needed. Replies go back to the page through postMessageToWeb,
 * which wraps an event name and parameters into a call to the page's postMsgToMM function on a
 * background task. Parse errors are mostly caught and then logged or shown as a toast.
 */
package com.privevio.dzjianqian1.jsbridge;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.WebView;

import com.privevio.dzjianqian1.R;
import com.privevio.dzjianqian1.activity.BaseActivity;
import com.privevio.dzjianqian1.activity.BrowserActivity;
import com.privevio.dzjianqian1.activity.MainActivity;
import com.privevio.dzjianqian1.component.mapping.ComponentImpl;
import com.privevio.dzjianqian1.dialog.AdDialog;
import com.privevio.dzjianqian1.dialog.PickerDialog;
import com.privevio.dzjianqian1.util.ShareHelper;
import com.privevio.dzjianqian1.util.StatsReporter;
import com.privevio.dzjianqian1.util.ToastUtils;
import com.privevio.dzjianqian1.util.WeChatLogin;
import com.privevio.dzjianqian1.sonic.DzWebView;
import com.privevio.dzjianqian1.mvp.view.ActivityProvider;
import com.jaltalor.lib.eventbus.util.EventBusUtils;
import com.jaltalor.lib.net.bean.PickerBean;
import com.jaltalor.lib.net.bean.ShareBean;
import com.jaltalor.lib.task.TaskExecutor;
import com.jaltalor.lib.utils.DeviceInfo;
import com.jaltalor.lib.utils.ImageLoader;
import com.jaltalor.lib.utils.ImageStore;
import com.jaltalor.lib.utils.SpStore;
import com.jaltalor.lib.utils.StatsUtils;
import com.jaltalor.lib.utils.StringUtils;
import com.jaltalor.lib.utils.alog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Js桥接事件处理
 */
public class JsBridgeHandler {
    /**
     * The provider is asked again on every use rather than cached, so the activity may be null, or
     * differ between two calls inside one method.
     */
    private ActivityProvider activityProvider;

    public JsBridgeHandler(ActivityProvider activityProvider) {
        this.activityProvider = activityProvider;
    }


    /**
     * 打开微信授权 注册/登录
     */
    public void wxLogin() {
        if (activityProvider.getActivity() != null) {
            WeChatLogin.getInstance(activityProvider.getActivity()).login();
        }
    }

    /**
     * 打开新浏览器Activity
     */
    public void openBrowser(String jsonString) {
        if (activityProvider.getActivity() != null) {
            // An empty string from parseUrl, from a missing key or bad JSON, means no activity is
            // started.
            String url = parseUrl(jsonString);
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent();
                intent.putExtra("url", url);
                intent.setClass(activityProvider.getActivity(), BrowserActivity.class);
                activityProvider.getActivity().startActivity(intent);
            }
        }
    }

    /**
     * 解析打开页面url
     */
    public String parseUrl(String jsonString) {
        // Starts empty, so any parse failure, such as a missing "url" key or malformed JSON,
        // returns "" rather than null.
        String url = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            url = jsonObject.getString("url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }


    /**
     * 解析分享内容
     */
    public ShareBean parseShareBean(String jsonString) {
        ShareBean shareBean = null;
        try {
            // The bean is created before parsing, so a failure partway still returns a non-null
            // bean holding the fields read so far. Callers catch that case through their
            // empty-field checks. All six keys are required: desc, imgUrl, link, title, type and
            // style, read in that order.
            shareBean = new ShareBean();
            JSONObject jsonObject = new JSONObject(jsonString);
            shareBean.desc = jsonObject.getString("desc");
            shareBean.imgUrl = jsonObject.getString("imgUrl");
            shareBean.link = jsonObject.getString("link");
            shareBean.title = jsonObject.getString("title");
            shareBean.type = jsonObject.getInt("type");
            shareBean.style = jsonObject.getInt("style");
        } catch (Exception e) {
            alog.logThrowable(e);
        }
        return shareBean;
    }

    /**
     * 保存图片
     */
    private void saveImage(final Activity activity, String url, final String path) {
        // The progress dialog is shown only for BaseActivity screens, and every exit path below
        // dismisses it under the same check.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showDialog("正在下载");
        }
        // The bitmap loads asynchronously, and the disk work then moves to a TaskExecutor task. A
        // failed load only dismisses the dialog, with no toast and no switch to another app.
        ImageLoader.getInstance().loadBitmap(activity, url, new ImageLoader.BitmapCallback() {

            @Override
            public void onLoaded(final Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation transition) {
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Writes the file, requests a media scan of it, and inserts a copy
                            // into MediaStore titled with the path. A throw at any of these steps
                            // shows the failure toast instead of the success one.
                            ImageStore.saveBitmap(path, bitmap);
                            ImageStore.notifyMediaScan(activityProvider.getActivity(), new File(path));
                            MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, path, "趣读");
                            ToastUtils.showLongText("保存成功 \n 您也可以截图后 在微信里选择相册扫码");

                            if (activity instanceof BaseActivity) {
                                ((BaseActivity) activity).dismissDialog();
                            }
                        } catch (Exception ex) {
                            ToastUtils.showLongText("抱歉，保存失败 \n 您也可以截图后 在微信里选择相册扫码");
                            if (activity instanceof BaseActivity) {
                                ((BaseActivity) activity).dismissDialog();
                            }
                        }
                        //打开微信
                        try {
                            // Runs after either outcome. It tries to bring the launcher activity
                            // of a hard-coded external package to the front, matching the toast's
                            // hint. If that package is absent, the exception is swallowed.
                            Intent intent = new Intent();
                            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                            intent.setAction(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setComponent(cmp);
                            activityProvider.getActivity().startActivityForResult(intent, 0);
                        } catch (Exception ex) {
                            //ignore
                        }
                    }
                });

            }

            @Override
            public void onFailed(Exception e, Drawable errorDrawable) {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).dismissDialog();
                }
            }
        }, false);
    }


    /**
     * 分享文本内容
     */
    public void shareText(String shareString) {
        // The dialog is shown before parsing and dismissed in finally, so the early return for an
        // invalid bean still clears it.
        if (activityProvider.getActivity() != null && activityProvider.getActivity() instanceof BaseActivity) {
            ((BaseActivity) activityProvider.getActivity()).showDialog();
        }

        try {
            ShareBean shareBean = parseShareBean(shareString);
            //不合法时
            if (shareBean == null || StringUtils.anyEmpty(shareBean.title, shareBean.desc, shareBean.link)) {
                return;
            }

            // Shares plain text through the system chooser. The title goes in as the subject and
            // only the link as the body; desc is not sent.
            Intent it = new Intent(Intent.ACTION_SEND);
            it.setType("text/*");
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            it.putExtra(Intent.EXTRA_SUBJECT, shareBean.title);
            it.putExtra(Intent.EXTRA_TEXT, shareBean.link);
            activityProvider.getActivity().startActivity(Intent.createChooser(it,
                    "来自" + activityProvider.getActivity().getResources().getString(R.string.app_name)));

        } catch (Exception ex) {
            ToastUtils.showLongText("抱歉，分享失败");
            alog.logThrowable(ex);
        } finally {
            if (activityProvider.getActivity() != null && activityProvider.getActivity() instanceof BaseActivity) {
                ((BaseActivity) activityProvider.getActivity()).dismissDialog();
            }
        }
    }

    /**
     * 下载图片
     */
    public void downloadImage(Activity activity, String jsonString) {
        String url = parseUrl(jsonString);
        // Each download gets a file named by the current millisecond time, so two downloads
        // overwrite each other only if they start in the same millisecond.
        String savePath = ImageStore.getImageDir() + System.currentTimeMillis() + ".jpg";
        saveImage(activity, url, savePath);
    }

    /**
     * 关闭Activity
     */
    public void finishActivity() {
        // The page can never finish MainActivity, so a page hosted there cannot close the main
        // screen this way.
        if (activityProvider.getActivity() != null && !(activityProvider.getActivity() instanceof MainActivity)) {
            activityProvider.getActivity().finish();
        }
    }

    /**
     * 发送切换主页面的导航
     */
    public void switchNav(String json) {
        // An empty or null string is ignored before any parsing.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            String index = object.getString("index");
            int top = 0;
            try {
                // A non-numeric index leaves top at 0, which is then handled as "no switch".
                top = Integer.parseInt(index);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The page counts tabs from 1, while the bundle carries a 0-based index: "3" becomes
            // 2. An index of "0" returns without sending anything.
            if (top != 0) {
                --top;
            } else {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("bundle_switch_nav", top);
            // The receiver of event code 1005 reads the target index from the bundle_switch_nav
            // key.
            EventBusUtils.getInstance().sendMessage(1005, "type_switch_nav", bundle);
        } catch (Exception ex) {
            alog.logThrowableWithTag("switchNav", ex);
        }

    }

    public void showBall(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            String tag = object.getString("switch");
            String url = "" + object.getString("url");
            Bundle bundle = new Bundle();
            bundle.putString("bundle_switch_url", url);

            // Only the exact string "1" selects type_show_ball_1. Any other switch value picks
            // type_show_ball_2. Both carry the same URL bundle under event code 1002, and a
            // missing "switch" or "url" key throws into the silent catch.
            if ("1".equals(tag)) {
                EventBusUtils.getInstance().sendMessage(1002, "type_show_ball_1", bundle);
            } else {
                EventBusUtils.getInstance().sendMessage(1002, "type_show_ball_2", bundle);
            }
        } catch (Exception ex) {
            //ignore
        }
    }

    public void sendPushToken(WebView view) {
        // The token is read with "" as the default, so an unset token is only logged and nothing
        // is posted.
        final String token = SpStore.getDefault().getStringOr(SpStore.xgToken, "");
        if (!TextUtils.isEmpty(token)) {
            try {
                final HashMap<String, Object> map = new HashMap<>();
                map.put("pushToken", token);
                // postMessageToWeb schedules its own background task as well, so this adds a
                // second hop before the message is built.
                TaskExecutor.executeBackground(new Runnable() {
                    @Override
                    public void run() {
                        postMessageToWeb(view, "returnpushtoken", map);
                    }
                });
            } catch (Exception ex) {
                alog.logThrowable(ex);
            }
        } else {
            alog.logDefault("getPushToken error!  xgToken = " + token);
        }
    }

    public void openUrl(Context context, String jsonString) {
        String url = parseUrl(jsonString);
        if (!TextUtils.isEmpty(url)) {
            // Unlike openBrowser, this uses the given context and does no current-activity check.
            Intent intent = new Intent(context, BrowserActivity.class);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }

    }

    /**
     * js桥接分享内容
     */
    public void shareContent(Activity activity, WebView view, String shareString) {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showDialog();
        }
        ShareBean shareBean = parseShareBean(shareString);
        //不合法时，调用默认的分享
        if (shareBean == null || StringUtils.anyEmpty(shareBean.imgUrl, shareBean.desc, shareBean.title, shareBean.link)) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).dismissDialog();
            }
            ComponentImpl.getDefault().onJsBridgeInvoke(activity, view, shareString, null);
            return;
        }

        // Type 1 and type 2 share a web page with an image, passing flag 1 for type 1 and 0 for
        // type 2. Types 3 and 4 go to shareDirectToQq with their own number. Type 5 calls
        // requestWbShare only on a BaseActivity. Any other type falls back to shareText, which
        // parses the same string again.
        if (shareBean.type == 1 || shareBean.type == 2) {
            ShareHelper.shareWebPageWithImageUrl(activity, shareBean.title, shareBean.desc, shareBean.link,
                    shareBean.imgUrl, shareBean.type == 1 ? 1 : 0, shareBean.style);
        } else if (shareBean.type == 3 || shareBean.type == 4) {
            ShareHelper.shareDirectToQq(activity, shareBean.link, shareBean.title, shareBean.desc, shareBean.imgUrl,
                    shareBean.type == 3 ? 3 : 4);
        } else if (shareBean.type == 5) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).requestWbShare(shareBean.title, shareBean.desc, shareBean.imgUrl, shareBean.link);
                ((BaseActivity) activity).dismissDialog();
            }
        } else {
            shareText(shareString);
        }

        // Reported for every valid bean whatever branch ran, with the type as a string, e.g.
        // shareType "3".
        HashMap<String, String> params = new HashMap<>();
        params.put("shareType", shareBean.type + "");
        StatsUtils.reportComputeEvent("list_share", params, 1);
    }

    public void openFile(Activity activity, String json) {
        String url = parseUrl(json);
        if (!TextUtils.isEmpty(url)) {
            ShareHelper.openFile(activity, url);
        }
    }

    public void showPicker(Activity activity, WebView view, String json) {
        try {
            // ele, max and option are all required keys, and option must be an array of integers.
            // A non-numeric entry throws and shows the same failure toast as an empty ele or max.
            PickerBean pickerBean = new PickerBean();
            JSONObject object = new JSONObject(json);
            pickerBean.ele = object.getString("ele");
            pickerBean.max = object.getString("max");
            JSONArray jsonArray = object.getJSONArray("option");
            List<Integer> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.getInt(i));
            }
            pickerBean.option = list;

            if (!StringUtils.anyEmpty(pickerBean.ele, pickerBean.max)) {
                new PickerDialog(activity, view, pickerBean).show();
            } else {
                ToastUtils.showShortText("抱歉 提现失败 请重试或者联系客服解决");
            }
        } catch (Exception ex) {
            alog.logThrowableWithTag("togglePicker", ex);
            ToastUtils.showShortText("抱歉 提现失败 请重试或者联系客服解决");
        }
    }

    public void setBadgeValue(String json) {
        try {
            JSONObject object = new JSONObject(json);
            String badgeValue = object.getString("badgeValue");
            Bundle bundle = new Bundle();
            bundle.putString("bundle_badgeValue", badgeValue);
            EventBusUtils.getInstance().sendMessage(1003, "type_badge_value", bundle);
        } catch (Exception e) {
            // A parse failure still posts code 1003 with an empty badge value, so every call sends
            // one message, with "" standing for a failed parse.
            alog.logThrowable(e);
            Bundle bundle = new Bundle();
            bundle.putString("bundle_badgeValue", "");
            EventBusUtils.getInstance().sendMessage(1003, "type_badge_value", bundle);
        }
    }

    public void copyToClipboard(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String content = jsonObject.getString("content");
            // A null current activity throws here and ends in the failure toast, the same as a
            // missing "content" key.
            ClipboardManager clipboard = (ClipboardManager) activityProvider.getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
            clipboard.setText(content);
            ToastUtils.showShortText("复制成功,您可以分享了");
            StatsUtils.reportCountEvent("clip_share");
        } catch (Exception ex) {
            ToastUtils.showShortText("复制失败");
        }
    }

    public void openCustomPage(final String jsonString, final WebView view) {
        // Parsing and dialog creation run on a background task. The url is read first: if only
        // "type" is missing, the url is kept and type stays 0. If "url" is missing, the url stays
        // empty and no dialog is created.
        TaskExecutor.executeBackground(new Runnable() {
            @Override
            public void run() {
                String url = "";
                int type = 0;
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    url = jsonObject.getString("url");
                    type = jsonObject.getInt("type");
                } catch (Exception e) {
                    //ignore
                }
                if (!TextUtils.isEmpty(url)) {
                    AdDialog adDialog = new AdDialog(activityProvider.getActivity(), url, view, type);
                    adDialog.loadAndShow();
                }
            }
        });
    }


    /**
     * Builds {"func": event, "params": {...}} and runs it in the web view as
     * javascript:postMsgToMM(<that JSON>). For example, firstLaunch with type 1 becomes
     * javascript:postMsgToMM({"func":"firstLaunch","params":{"type":1}}). Entries with a null or
     * empty key are dropped, and a null map sends empty params. The whole step runs on a
     * background task, and errors are only logged.
     */
    public static void postMessageToWeb(WebView view, final String event, final HashMap<String, Object> params) {
        TaskExecutor.executeBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject param = new JSONObject();
                    if (params != null) {
                        Set<Map.Entry<String, Object>> sets = params.entrySet();
                        for (Map.Entry<String, Object> entry : sets) {
                            if (!TextUtils.isEmpty(entry.getKey())) {
                                param.put(entry.getKey(), entry.getValue());
                            }
                        }
                    }
                    alog.logError("postMsgToMM " + event + " " + param);

                    JSONObject object = new JSONObject();
                    object.put("func", event);
                    object.put("params", param);
                    view.loadUrl("javascript:postMsgToMM(" + object + ")");
                } catch (Exception e) {
                    alog.logThrowableWithTag("postMsgToMM " , e);
                }
            }
        });
    }


    public void saveImageBase64(final String json) {
        // When the current activity is not a BaseActivity, the dialog falls back to
        // MainActivity.mInstance. The finally block makes the same choice again to dismiss it.
        if (activityProvider.getActivity() instanceof BaseActivity) {
            ((BaseActivity) activityProvider.getActivity()).showDialog("正在保存");
        } else if (MainActivity.mInstance != null) {
            MainActivity.mInstance.showDialog("正在保存");
        }

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject(json);
                    // type is required, while style defaults to 1 when its key is absent.
                    int type = obj.getInt("type");
                    int style = 1;
                    try {
                        style = obj.getInt("style");
                    } catch (Exception e) {
                        //ignore 忽略异常;
                    }
                    String base64 = obj.getString("base64");
                    // Keeps the text after the first "base64," marker, up to any second one. For
                    // example, "data:image/png;base64,AAAA" yields "AAAA". Input without the
                    // marker throws and ends in the failure toast.
                    String data = base64.split("base64,")[1];
                    // The file name is fixed, so each save replaces the previous share image.
                    String savePath = ImageStore.getImageDir() + "share_direct.jpg";
                    if (ImageStore.saveBase64Image(data, savePath)) {
                        ToastUtils.showShortText("保存成功");
                    } else {
                        ToastUtils.showLongText("抱歉，保存失败\n请截图后发送");
                        return;
                    }
                    // The share stat is sent only after a successful save; a failed save returned
                    // above without reporting.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("shareType", type + "");
                    StatsUtils.reportComputeEvent("save_share", params, 1);
                    // Type 5 goes to requestWbShare with the file path. Every other type,
                    // including unknown ones, is passed to shareLocalImage together with style.
                    if (type != 5) {
                        ShareHelper.shareLocalImage(activityProvider.getActivity(), type, savePath,style);
                    } else {
                        if (activityProvider.getActivity() instanceof BaseActivity) {
                            ((BaseActivity) activityProvider.getActivity()).requestWbShare(savePath);
                        } else if (MainActivity.mInstance != null) {
                            MainActivity.mInstance.requestWbShare(savePath);
                        }
                    }
                } catch (Exception e) {
                    alog.logThrowableWithTag("saveImgBase64", e);
                    ToastUtils.showLongText("抱歉，保存失败\n请截图后发送");
                } finally {
                    if (activityProvider.getActivity() instanceof BaseActivity) {
                        ((BaseActivity) activityProvider.getActivity()).dismissDialog();
                    } else if (MainActivity.mInstance != null) {
                        MainActivity.mInstance.dismissDialog();
                    }
                }
            }
        });
    }


    public void checkQQBrowserInstalled(DzWebView view) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            // The reply carries isInstall as a boolean saying whether the hard-coded package is
            // installed, checked against the current activity.
            params.put("isInstall", DeviceInfo.isPackageInstalled(activityProvider.getActivity(), "com.tencent.mtt"));
            postMessageToWeb(view, "isInstallQQBrowserBack", params);

        } catch (Exception ex) {
            alog.logThrowableWithTag("isInstallQQBrowser", ex);
        }
    }

    public void showAd(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // opt getters are used here, so missing keys become empty strings, or a null map,
                // instead of throwing.
                jsonObject.optString("tag");
                String module = jsonObject.optString("module");
                String zone = jsonObject.optString("zone");
                String adid = jsonObject.optString("adid");
                JSONObject map = jsonObject.optJSONObject("map");
                StatsReporter.getInstance().reportEvent(module, zone, adid, map, StatsReporter.DEFAULT_TAG);
            } catch (Exception ex) {
                alog.logThrowable(ex);
            }
        }
    }

    public void notifyUnableExecute(int type, WebView view) {
        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("type", type);
            // Tells the page, through the unableExecute event, which request type could not be
            // carried out.
            postMessageToWeb(view, "unableExecute", map);
        } catch (Exception e) {
            alog.logThrowableWithTag("unableExecute", e);
        }

    }
}
