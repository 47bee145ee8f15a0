/*
 * Hosts a web page inside a pull-to-refresh layout with a loading bar and a no-network
 * placeholder, and routes page loads through a Sonic session so its session client can answer
 * resource requests. loadPage is the entry point: it records the http URL, creates the Sonic
 * engine if needed, writes the sid cookie, then either binds a DzSonicSessionClient to the WebView
 * or loads the URL directly. The WebViewClient and WebChromeClient set in initView pass page start
 * and finish, errors, progress, titles and fullscreen video back into this class. Those callbacks
 * drive the refresh spinner, the progress animation, the placeholder and the host listeners.
 * loadedUrl is shared state that refresh, reload, the retry button and same-page link detection
 * all reuse.
 */
package com.privevio.dzjianqian1.sonic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.privevio.dzjianqian1.R;
import com.privevio.dzjianqian1.activity.MainActivity;
import com.privevio.dzjianqian1.util.ToastUtils;
import com.privevio.dzjianqian1.util.WeChatLogin;
import com.privevio.dzjianqian1.sonic.jsbridge.JsBridge;
import com.privevio.dzjianqian1.view.CustomSwipeRefreshLayout;
import com.privevio.dzjianqian1.view.DzDefaultView;
import com.jaltalor.lib.task.TaskExecutor;
import com.jaltalor.lib.DataManager;
import com.jaltalor.lib.net.ServerUrls;
import com.jaltalor.lib.utils.FileDownloadHelper;
import com.jaltalor.lib.utils.NetworkUtils;
import com.jaltalor.lib.utils.alog;
import com.jaltalor.lib.utils.SpStore;
import com.jaltalor.lib.utils.StringUtils;
import com.tencent.sonic.sdk.SonicConfig;
import com.tencent.sonic.sdk.SonicEngine;
import com.tencent.sonic.sdk.SonicSession;
import com.tencent.sonic.sdk.SonicSessionConfig;

import java.net.URL;

/**
 * 有缓存的webview，配合sonic转载缓存
 */
public class DzWebCacheLayout extends RelativeLayout {

    /**
     * Match-parent params used both for the video view inside the fullscreen container and for the
     * container inside the Activity decor view.
     */
    protected static final FrameLayout.LayoutParams fullParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    long[] timeStamps = new long[2];
    ProgressBar progressBar;
    DzDefaultView defaultView;
    DzWebView webView;
    CustomSwipeRefreshLayout swipeLayout;
    //加载的URL
    private String loadedUrl;

    private JsInjectListener jsInjectListener;

    /**
     * Replaced on every loadPage call; while non-null, resource requests, page-finish notices and
     * error handling all go through it.
     */
    private SonicSession sonicSession;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;

    private InitWebListener initWebListener;
    private PageChangedListener pageChangedListener;
    private WebLoadListener webLoadListener;
    private DzSonicRuntime sonicRuntime;
    private FrameLayout fullscreenContainer;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Bar value sampled at the start of each progress report, used as the starting point of the
     * next step animation.
     */
    private int lastProgress = 0;
    /**
     * Set when 100 is first reached so that further 100 reports do not restart the fade; cleared
     * when the fade ends.
     */
    private boolean progressFinished;
    /**
     * True while a step animation runs; progress reports arriving in that time are dropped, so the
     * bar catches up only on a later report.
     */
    private boolean progressAnimating;

    public DzWebCacheLayout(Context context) {
        this(context, null);
    }

    /**
     * Views must be inflated before initListeners runs, because it attaches listeners to
     * swipeLayout and defaultView.
     */
    public DzWebCacheLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initListeners(context);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initView(Context context) {
        // Inflating with this layout as root attaches the views here, so rootView is this view.
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_common_webview, this);
        swipeLayout = (CustomSwipeRefreshLayout) rootView.findViewById(R.id.layout_swipe);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar_loading);
        defaultView = (DzDefaultView) rootView.findViewById(R.id.defaultview_nonet);

        // Built in code from the application context and placed inside swipeLayout, so
        // pull-to-refresh wraps the page.
        webView = new DzWebView(getContext().getApplicationContext());
        swipeLayout.addView(webView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            swipeLayout.setColorSchemeResources(android.R.color.holo_orange_dark,
                    android.R.color.holo_green_light, android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
        }

        DzWebViewConfigurator webViewConfigurator = new DzWebViewConfigurator(getContext(), webView);
        webViewConfigurator.configureWebView();

        // Page scripts see the bridge under the name "jqjs"; it receives the hosting Activity,
        // this layout and the WebView.
        webView.addJavascriptInterface(new JsBridge(getActivity(), this, webView), "jqjs");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                onTitleReceived(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                updateProgress(view, newProgress);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Only while offline, a console message containing "not defined" shows the
                // no-network toast; every message is logged and then passed to the default
                // handling.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    if (consoleMessage.message().contains("not defined")) {
                        ToastUtils.showLongRes(R.string.net_work_notuse);
                    }
                }
                alog.logDebug("consoleMessage :" + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public View getVideoLoadingProgressView() {
                // An empty match-parent frame is returned, so nothing is drawn as the video
                // loading indicator.
                FrameLayout frameLayout = new FrameLayout(getActivity());
                frameLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                return frameLayout;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                showCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The Sonic session is told first, then the page-changed and init listeners, and
                // the spinner is stopped last.
                if (sonicSession != null) {
                    sonicSession.getSessionClient().pageFinish(url);
                }
                if (pageChangedListener != null) {
                    pageChangedListener.onPageChanged();
                }
                if (initWebListener != null) {
                    initWebListener.onInitWeb();
                }
                hideRefreshOnPageFinish(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return shouldOverrideLoad(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showRefreshOnPageStart(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                handleLoadError(view, errorCode, description, failingUrl);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // Fires on every history update, reloads included, so the listener can inject
                // script after each navigation.
                if (jsInjectListener != null) {
                    jsInjectListener.onJsInject();
                }
            }

            // On Lollipop and later the request is reduced to its URL and handled by the string
            // overload, so both paths share one lookup.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return shouldInterceptRequest(view, request.getUrl().toString());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // With a session, its client supplies the response for each resource URL; a null
                // response lets the WebView load the resource itself.
                return sonicSession != null ?
                        (WebResourceResponse) sonicSession.getSessionClient().requestResource(url) : super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                alog.logDebug("onReceivedSslError loadUrl=" + loadedUrl + " error= " + error);
                // Every SSL error cancels the load; the URL logged is loadedUrl, not the URL that
                // failed.
                handler.cancel();
            }
        });
    }

    private void initListeners(final Context context) {
        // When online, reloads loadedUrl through loadPage (so a new Sonic session is created)
        // unless it is empty or about:blank; when offline, shows a toast and stops the spinner at
        // once. In both cases the spinner is forced off after 4000 ms, so it stops even if no page
        // callback arrives.
        refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (!TextUtils.isEmpty(loadedUrl) && !"about:blank".equals(loadedUrl)) {
                        alog.logDebugObject("DzWebCacheLayout: ", "onRefresh reLoad: " + loadedUrl);
                        loadPage(loadedUrl);
                    }
                } else {
                    ToastUtils.showShortRes(R.string.net_work_notcool);
                    swipeLayout.setRefreshing(false);
                }
                swipeLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(false);
                    }
                }, 4000);
            }
        };
        swipeLayout.setOnRefreshListener(refreshListener);
        // Retry needs network and a non-empty loadedUrl; it shows the WebView again and loads the
        // URL on the WebView directly rather than through loadPage, so the current sonicSession is
        // kept.
        defaultView.setOperClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(getContext()) || TextUtils.isEmpty(loadedUrl)) {
                    ToastUtils.showShortRes(R.string.net_work_notcool);
                    return;
                }
                webView.setVisibility(View.VISIBLE);
                defaultView.setVisibility(View.GONE);
                webView.loadUrl(loadedUrl);
            }
        });
    }

    public DzWebView getWebView() {
        return webView;
    }

    /**
     * The spinner starts on each page start and is forced off after 3500 ms; onPageFinished turns
     * it off sooner when it arrives.
     */
    private void showRefreshOnPageStart(WebView view, String url, Bitmap favicon) {
        swipeLayout.setRefreshing(true);
        swipeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(false);
            }
        }, 3500);
    }

    private void hideRefreshOnPageFinish(WebView view, String url) {
        swipeLayout.setRefreshing(false);
    }

    /**
     * Three cases blank the page, call onLoadFailed and show the placeholder: no Sonic session; a
     * description containing ERR_CONNECTION_REFUSED; or a session whose final result code is
     * non-zero. A session with result code 0 only logs the error and leaves the page as it is.
     */
    private void handleLoadError(WebView view, int errorCode, String description, String failingUrl) {
        alog.logDebugObject("DzWebCacheLayout: ", "onReceivedError=" + description + " errorCode=" + errorCode
                + " failingUrl=" + failingUrl + (sonicSession == null ? "" : " sonicSession.getFinalResultCode=" + sonicSession.getFinalResultCode()));
        if (sonicSession == null) {
            view.loadUrl("about:blank");
            if (webLoadListener != null) {
                webLoadListener.onLoadFailed();
            }
            defaultView.setVisibility(View.VISIBLE);
        } else {
            if (!TextUtils.isEmpty(description) && description.contains("ERR_CONNECTION_REFUSED")) {
                view.loadUrl("about:blank");
                alog.logDebug("ERR_CONNECTION_REFUSED url:" + failingUrl);
                if (webLoadListener != null) {
                    webLoadListener.onLoadFailed();
                }
                defaultView.setVisibility(View.VISIBLE);
            } else {
                if (sonicSession.getFinalResultCode() != 0) {
                    view.loadUrl("about:blank");
                    if (webLoadListener != null) {
                        webLoadListener.onLoadFailed();
                    }
                    defaultView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void onTitleReceived(WebView view, String title) {
        if (webLoadListener != null) {
            webLoadListener.onTitleChanged(view, title);
        }
    }

    /**
     * The first report of 100 or more sets the bar and starts the fade; any other report starts a
     * 300 ms step from lastProgress unless one is already running. Example: bar at 20, a report of
     * 60 animates 20 to 60; a report of 70 during that step is dropped; a report of 100 then jumps
     * to 100 and fades.
     */
    private void updateProgress(WebView view, int newProgress) {
        if (progressBar != null) {
            lastProgress = progressBar.getProgress();
            if (newProgress >= 100 && !progressFinished) {
                progressFinished = true;
                progressBar.setProgress(newProgress);
                hideProgressBar(progressBar.getProgress());
            } else {
                if (!progressAnimating) {
                    progressAnimating = true;
                    animateProgressBar(newProgress);
                }
            }
        }
    }

    private void animateProgressBar(int newProgress) {
        // hideProgressBar leaves the bar GONE after the previous load, so the bar is made visible
        // again here.
        if (progressBar.getVisibility() == GONE) {
            progressBar.setVisibility(VISIBLE);
        }
        final ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", lastProgress, newProgress);
        progressAnimator.setDuration(300);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressAnimating = false;
            }
        });
    }

    /**
     * Fades alpha from 1 to 0 over 800 ms while filling from startProgress to 100 by the animated
     * fraction; for example, a start of 40 at fraction 0.5 gives 40 + 60 * 0.5 = 70. At the end
     * the bar is reset to 0, hidden, and progressFinished is cleared so the next load can finish
     * again.
     */
    protected void hideProgressBar(final int startProgress) {
        final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(progressBar, "alpha", 1, 0);
        alphaAnimator.setDuration(800);
        alphaAnimator.setInterpolator(new DecelerateInterpolator());
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentPercent = animation.getAnimatedFraction();
                int distance = 100 - startProgress;
                progressBar.setProgress((int) (startProgress + distance * currentPercent));
            }
        });
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setProgress(0);
                progressBar.setVisibility(GONE);
                progressFinished = false;
            }
        });
        alphaAnimator.start();
    }

    public void setCanRefresh(final boolean canRefresh) {
        // Posted to the main thread, so this may be called from any thread.
        TaskExecutor.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (swipeLayout != null) {
                    swipeLayout.setCanRefresh(canRefresh);
                    swipeLayout.postInvalidate();
                }
            }
        });
    }

    /**
     * 重新加载
     */
    public void reload() {
        // Same guard as pull-to-refresh: an empty or about:blank loadedUrl does nothing; the load
        // runs on the main thread.
        TaskExecutor.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(loadedUrl) && !loadedUrl.equals("about:blank")) {
                    loadPage(loadedUrl);
                }
            }
        });
    }

    public void setOnPageChangedListener(PageChangedListener pageChangedListener) {
        this.pageChangedListener = pageChangedListener;
    }

    public void setOnInitWebListener(InitWebListener initWebListener) {
        this.initWebListener = initWebListener;
    }

    public void setOnWebLoadListener(WebLoadListener webLoadListener) {
        this.webLoadListener = webLoadListener;
    }

    public void setJsInjectListener(JsInjectListener jsInjectListener) {
        this.jsInjectListener = jsInjectListener;
    }

    /**
     * Only URLs starting with "http" update loadedUrl, so other schemes still load, but refresh
     * and retry go back to the last http page. The engine is created when
     * SonicEngine.isGetInstanceAllowed() is false. The cookie is synced before the session is
     * created. Without a session the URL goes straight to the WebView; with one, a
     * DzSonicSessionClient is bound, given the WebView and marked clientReady.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void loadPage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.startsWith("http")) {
            loadedUrl = url;
        }
        alog.logError("tag_wz loadUrl " + loadedUrl);
        if (!SonicEngine.isGetInstanceAllowed()) {
            sonicRuntime = new DzSonicRuntime(getContext().getApplicationContext());
            SonicConfig sonicConfig = new SonicConfig.Builder().build();
            SonicEngine.createInstance(sonicRuntime, sonicConfig);
        }

        syncCookie();

        DzSonicSessionClient dzSonicSessionClient = null;
        SonicSessionConfig.Builder builder = new SonicSessionConfig.Builder();
        builder.setSupportLocalServer(true);
        sonicSession = SonicEngine.getInstance().createSession(url, builder.build());
        if (null != sonicSession) {
            dzSonicSessionClient = new DzSonicSessionClient();
            sonicSession.bindClient(dzSonicSessionClient);
        } else {
            webView.loadUrl(url);
        }
        if (dzSonicSessionClient != null) {
            dzSonicSessionClient.setWebView(webView);
            dzSonicSessionClient.clientReady();
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * The sid value comes from preferences under SpStore.encryptFlag, with
     * WeChatLogin.buildSignedCookie() as the fallback; if both are empty, an error is logged and
     * no cookie is set. The cookie is set only for the API base URL, and CookieSyncManager.sync()
     * runs only below Lollipop. Exceptions are logged and swallowed, so the page load goes on.
     */
    private void syncCookie() {
        try {
            String sidStr = DataManager.getPreferences().getStringOr(SpStore.encryptFlag, "");
            if (TextUtils.isEmpty(sidStr)) {
                sidStr = WeChatLogin.buildSignedCookie();
            }
            if (TextUtils.isEmpty(sidStr)) {
                alog.logError("initCookie-- error!sidStr is null!");
            } else {
                CookieSyncManager.createInstance(getContext());
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setCookie(ServerUrls.getApiBaseUrl(), "sid=" + sidStr);
                alog.logDefault("setCookie-- = sid=***");
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CookieSyncManager.createInstance(getContext()).sync();
                }
            }
        } catch (Exception e) {
            alog.stackTraceToString(e);
        }
    }

    private boolean shouldOverrideLoad(WebView view, String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                URL fetchURL = new URL(url);
                URL loadURL = new URL(loadedUrl);
                String fetchStr = fetchURL.getProtocol() + fetchURL.getHost() + fetchURL.getPath();
                String loadStr = loadURL.getProtocol() + loadURL.getHost() + loadURL.getPath();
                if (TextUtils.equals(loadStr, fetchStr)) {
                    alog.logDebugObject("DzWebCacheLayout: ", "url is equals loadUrl = " + fetchStr);
                    loadPage(StringUtils.appendOrReplaceParam(url, "timestamp", "" + System.currentTimeMillis()));
                    return true;
                }
            } catch (Exception e) {

            }
            final WebView.HitTestResult hitTestResult = view.getHitTestResult();
            if (!TextUtils.isEmpty(url) && hitTestResult == null) {
                view.loadUrl(url);
                return true;
            } else {
                alog.logDebugObject("DzWebCacheLayout: ", "shouldOverrideUrlLoading split after:" + url);
                if (URLUtil.isNetworkUrl(url)) {
                    if (webLoadListener != null) {
                        if (url.endsWith("apk") && DzWebViewConfigurator.isAppPage(view)) {
                            downloadApk(url);
                            return true;
                        }
                        return webLoadListener.shouldOverrideUrl(view, url);
                    }
                    return false;
                } else {
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();
                    if ("sms".equals(scheme) || "smsto".equals(scheme)) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                        getContext().startActivity(intent);
                        return true;
                    } else if ("tel".equals(scheme) || "tel:".equals(scheme)) {
                        Intent intent = new Intent(Intent.ACTION_CALL, uri);
                        // Without CALL_PHONE the tel link is still consumed; it is not dialled and
                        // not loaded in the page.
                        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            getContext().startActivity(intent);
                            return true;
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 下载apk
     */
    private void downloadApk(String apkUrl) {
        // Shows a long toast, then passes apkUrl and the Activity from getActivity to
        // FileDownloadHelper.downloadAndInstall.
        ToastUtils.showLong("\u6b63\u5728\u4e0b\u8f7d \n\u4e0b\u8f7d\u5b8c\u6210\u540e\u4f1a\u81ea\u52a8\u6253\u5f00\u5b89\u88c5\u754c\u9762");
        FileDownloadHelper.downloadAndInstall(getActivity(), apkUrl);
    }

    /**
     * Uses the view's own context when it is an Activity; otherwise falls back to the static
     * MainActivity.mInstance, and returns null when that is unset too.
     */
    public Activity getActivity() {
        if (getContext() != null && getContext() instanceof Activity) {
            return (Activity) getContext();
        }
        if (MainActivity.mInstance != null) {
            return MainActivity.mInstance;
        }
        return null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Only one custom view is shown at a time; a second request is dismissed at once through its
     * own callback. The video view goes into a black FullscreenContainer added to the Activity
     * decor view, and the status bar is hidden. customView and customViewCallback are kept so
     * hideCustomView can undo this.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        FrameLayout decor = (FrameLayout) getActivity().getWindow().getDecorView();
        fullscreenContainer = new FullscreenContainer(getActivity());
        fullscreenContainer.addView(view, fullParams);
        decor.addView(fullscreenContainer, fullParams);
        customView = view;
        setStatusBarVisibility(false);
        customViewCallback = callback;
    }

    /**
     * Does nothing when no custom view is shown; otherwise reverses showCustomView: restores the
     * status bar, removes the container, clears the state, then notifies the saved callback.
     */
    private void hideCustomView() {
        if (customView == null) {
            return;
        }
        setStatusBarVisibility(true);
        FrameLayout decor = (FrameLayout) getActivity().getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        getWebView().setVisibility(View.VISIBLE);
    }

    private void setStatusBarVisibility(boolean visible) {
        // With FLAG_FULLSCREEN as the mask, only that bit changes: a value of 0 clears it and
        // shows the status bar, and the flag value sets it.
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getActivity().getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (customView != null) {
                    hideCustomView();
                } else if (getWebView().canGoBack()) {
                    getWebView().goBack();
                } else {
                    getActivity().finish();
                }
                return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * shouldOverrideUrl decides the network links not handled here, onTitleChanged forwards page
     * titles, and onLoadFailed fires each time the placeholder is shown after an error.
     */
    public interface WebLoadListener {
        boolean shouldOverrideUrl(WebView view, String url);

        void onTitleChanged(WebView view, String title);

        void onLoadFailed();
    }

    public interface PageChangedListener {
        void onPageChanged();
    }

    public interface InitWebListener {
        void onInitWeb();
    }

    public interface JsInjectListener {
        void onJsInject();
    }

    /**
     * Black backdrop for fullscreen video; because onTouchEvent returns true, touches the video
     * view does not take stop here and do not reach the views beneath.
     */
    static class FullscreenContainer extends FrameLayout {
        public FullscreenContainer(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }
}
