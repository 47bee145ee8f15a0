/*
 * Applies this app's WebView settings in one call. It turns on JavaScript, DOM storage and
 * databases, turns off password and form saving, and sets a wide viewport, no zoom, the shared
 * user agent and a transparent background without scroll bars. It also installs a long-press
 * handler and a download listener. The listener hands a network URL to FileDownloadHelper only
 * when the current page comes from the same host as the API base URL. configureWebView does
 * nothing if the WebView passed to the constructor was null.
 */
package com.privevio.dzjianqian1.sonic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.privevio.dzjianqian1.util.ToastUtils;
import com.jaltalor.lib.net.ServerUrls;
import com.jaltalor.lib.utils.DeviceInfo;
import com.jaltalor.lib.utils.FileDownloadHelper;

public class DzWebViewConfigurator {
    private WebView webView;
    private Context context;

    public DzWebViewConfigurator(Context context,WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void configureWebView() {
        if(webView != null){
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // 移除默认的搜索接口
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webSettings.setAllowContentAccess(true);
            }
            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setSavePassword(false);
            webSettings.setSaveFormData(false);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Compatibility mode lets an HTTPS page load some HTTP subresources instead of
                // blocking all mixed content.
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(false);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setAllowFileAccess(true);
            webSettings.setSavePassword(false);
            webSettings.setTextSize(WebSettings.TextSize.NORMAL);
            // This matches the user agent reported to Sonic by DzSonicRuntime.getUserAgent, since
            // both read DeviceInfo.getUserAgent.
            webSettings.setUserAgentString(DeviceInfo.getUserAgent());
            webSettings.setAppCacheEnabled(true);
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setFocusable(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            //长按事件监听
            webView.setOnLongClickListener(new WebView.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {

                    // Returning true consumes the long press, so the WebView's default long-press
                    // handling does not start.
                    return true;
                }
            });
            webView.setDownloadListener(new DownloadListener(){

                @Override
                public void onDownloadStart(String url,
                                            String userAgent, String contentDisposition,
                                            String mimetype, long contentLength) {
                    // A download goes ahead only if both checks pass: the visible page belongs to
                    // the API host, and the URL is a network URL according to URLUtil.
                    if (!isAppPage(webView) || !URLUtil.isNetworkUrl(url)) {
                        return;
                    }
                    ToastUtils.showLongText("正在下载 \n下载完成后会自动打开安装界面");
                    // The toast is shown before the download starts, and the helper receives the
                    // configurator's context rather than the WebView's.
                    FileDownloadHelper.downloadAndInstall(context,url);
                }
            });
        }
    }

    /**
     * 只有应用自己服务器上的网页才能下载安装包
     */
    static boolean isAppPage(WebView view) {
        String page = view.getUrl();
        // Only hosts are compared, so scheme, port and path are ignored: a page on the API host
        // over plain HTTP still matches an HTTPS base URL. A null page URL returns false.
        return page != null && TextUtils.equals(Uri.parse(page).getHost(), Uri.parse(ServerUrls.getApiBaseUrl()).getHost());
    }
}
