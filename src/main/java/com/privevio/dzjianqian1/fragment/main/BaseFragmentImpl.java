/*
 * Shared implementation for the web-based main pages. initView inflates a layout with a cached web
 * container, a title bar and a floating icon. initData asks UrlResolver for the URL matching the
 * page tag and loads it, and setListener sends link clicks to BrowserActivity and keeps the title
 * bar in step with the page title. The fragment registers with the event bus on each onCreateView.
 * Code 1001 with "type_refresh_all" reloads the page, and code 1002 shows or hides the floating
 * icon on the money and forward pages. Each resume sends "initweb" to the page and logs a page
 * view for the tag.
 */
package com.privevio.dzjianqian1.fragment.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.privevio.dzjianqian1.R;
import com.privevio.dzjianqian1.activity.BrowserActivity;
import com.privevio.dzjianqian1.mvp.view.ContextView;
import com.privevio.dzjianqian1.fragment.BaseFragment;
import com.privevio.dzjianqian1.jsbridge.JsBridgeHandler;
import com.privevio.dzjianqian1.jsbridge.UrlResolver;
import com.privevio.dzjianqian1.sonic.DzWebCacheLayout;
import com.privevio.dzjianqian1.view.DzComTitle;
import com.jaltalor.lib.eventbus.event.EventMessage;
import com.jaltalor.lib.eventbus.util.EventBusUtils;
import com.jaltalor.lib.utils.alog;

public abstract class BaseFragmentImpl extends BaseFragment
        implements ContextView {
    protected UrlResolver presenter;
    protected View titleView;
    protected View backView;
    protected DzWebCacheLayout dzCacheLayout;
    private String loadUrl;
    private DzComTitle comTitle;
    private ImageView iv_ic_gravity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("AddJavascriptInterface")
    @Override
    protected View initView(LayoutInflater inflater) {
        // Inflated without a parent because BaseFragment caches the view and attaches it to
        // containers itself.
        View view = inflater.inflate(R.layout.fragment_base, null);
        dzCacheLayout = (DzWebCacheLayout) view.findViewById(R.id.dzCacheLayout);
        iv_ic_gravity = (ImageView) view.findViewById(R.id.iv_ic_gravity);
        comTitle = (DzComTitle) view.findViewById(R.id.comTitle);
        backView = comTitle.getBackView();
        titleView = comTitle.getTitleView();
        // The presenter is created here because initData, which uses it, runs right after initView
        // in BaseFragment.onCreateView.
        presenter = new UrlResolver(this);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration runs before the cached-view check in the base class, so it repeats every
        // time the view is requested.
        EventBusUtils.getInstance().init(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void initData() {
        // Also called from onEventMainThread to reload, which recomputes the URL from the page tag
        // each time.
        loadUrl = presenter.resolveUrl(getPageTag());
        dzCacheLayout.loadPage(loadUrl);
    }

    @Override
    protected void setListener() {
        dzCacheLayout.setOnWebLoadListener(new DzWebCacheLayout.WebLoadListener() {
            @Override
            public boolean shouldOverrideUrl(WebView view, String url) {
                // An empty URL returns false and leaves loading to the WebView. Any other URL
                // opens in BrowserActivity and is not loaded in this page's WebView.
                if (TextUtils.isEmpty(url)) {
                    return false;
                } else {
                    BrowserActivity.show(getContext(), url);
                    return true;
                }
            }

            @Override
            public void onTitleChanged(WebView view, String title) {
                // A title such as "Wallet" shows the bar with that text. An empty title, or one
                // containing "http", hides the bar.
                if (!TextUtils.isEmpty(title) && !title.contains("http")) {
                    comTitle.setVisibility(View.VISIBLE);
                    comTitle.setTitle(title);
                } else {
                    comTitle.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadFailed() {
                // A failure changes only the text; the bar's visibility stays whatever
                // onTitleChanged last set.
                comTitle.setTitle("网页无法打开");
            }
        });
    }

    @Override
    public void onEventMainThread(EventMessage mBean) {
        String type = mBean.getType();
        int mRequestCode = mBean.getRequestCode();
        final Bundle bundle = mBean.getBundle();
        alog.logDefault("onEventMainThread -> " + getPageTag() + " type=" + type + " code=" + mRequestCode);
        // Under code 1001 only the full-refresh type acts; any other type is ignored.
        if (1001 == mRequestCode) {
            if ("type_refresh_all".equals(type)) {
                //重新加载整个页面
                initData();
            }
        } else if (1002 == mRequestCode) {
            if (!TextUtils.isEmpty(type)) {
                // The bundle is read for every non-empty type under code 1002, so those messages
                // must carry a bundle.
                final String switchUrl = (String) bundle.get("bundle_switch_url");
                // Only the money and forward pages react here; other pages ignore code 1002.
                if (MoneyFragment.TAG.equals(getPageTag()) || ForWardFragment.TAG.equals(getPageTag())) {
                    switch (type) {
                        case "type_show_ball_1":
                                //显示悬浮球，点击后用浏览器打开切换地址
                                iv_ic_gravity.setVisibility(View.VISIBLE);
                                // Without a switch URL the icon is still shown but no new click
                                // listener is set, so any earlier listener remains.
                                if (!TextUtils.isEmpty(switchUrl)) {
                                    iv_ic_gravity.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            BrowserActivity.show(getContext(), switchUrl);
                                        }
                                    });
                                }
                            break;
                        case "type_show_ball_2":
                            // This type hides the icon only on the money page; the forward page
                            // keeps its current state.
                            if (TextUtils.equals(getPageTag(), MoneyFragment.TAG)) {
                                iv_ic_gravity.setVisibility(View.GONE);//直接隐藏图标
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    protected DzWebCacheLayout getDzCacheLayout() {
        return dzCacheLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        //通知网页初始化
        JsBridgeHandler.postMessageToWeb(dzCacheLayout.getWebView(), "initweb", null);
        logPvByTag(getPageTag());
    }
}
