/*
 * Web page screen. show starts it with the url extra; onCreate wires the title bar's back button
 * and page-load callbacks to DzWebCacheLayout, then hands the url to FirstLaunchReporter and lets
 * it post through the layout. The back key goes to the layout, and each resume sends component
 * operation 18.
 */
package com.privevio.dzjianqian1.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.privevio.dzjianqian1.R;
import com.privevio.dzjianqian1.component.mapping.ComponentImpl;
import com.privevio.dzjianqian1.jsbridge.FirstLaunchReporter;
import com.privevio.dzjianqian1.mvp.view.BrowserView;
import com.privevio.dzjianqian1.sonic.DzWebCacheLayout;
import com.privevio.dzjianqian1.view.DzComTitle;

/**
 * 打开intent中url的网页
 */
public class BrowserActivity extends BaseActivity implements BrowserView {
    private DzComTitle comTitle;
    private DzWebCacheLayout cacheLayout;

    public static void show(Context context, String url) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("url", url);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        comTitle = (DzComTitle) findViewById(R.id.comTitle);
        cacheLayout = (DzWebCacheLayout) findViewById(R.id.dzCacheLayout);
        comTitle.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title's back button takes the same path as the hardware back key in onKeyUp,
                // with a null event.
                cacheLayout.onKeyUp(KeyEvent.KEYCODE_BACK, null);
            }
        });
        cacheLayout.setOnWebLoadListener(new DzWebCacheLayout.WebLoadListener() {
            @Override
            public boolean shouldOverrideUrl(WebView view, String url) {
                // Returning false overrides no URL.
                return false;
            }

            @Override
            public void onTitleChanged(WebView view, String title) {
                comTitle.setTitle(title);
            }

            @Override
            public void onLoadFailed() {
                // A failed load replaces the page title with a fixed message.
                comTitle.setTitle("网页无法打开");
            }
        });
        FirstLaunchReporter reporter = new FirstLaunchReporter(this);
        reporter.loadUrl(getIntent().getStringExtra("url"));
        reporter.postFirstLaunch(cacheLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Operation 18 runs on every resume through the mapped component; its result is ignored.
        ComponentImpl.getDefault().operation(this, 18, null, null);
    }

    @Override
    public void loadUrl(String url) {
        cacheLayout.loadPage(url);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is left entirely to the layout, and its return value decides whether
            // the event counts as handled.
            return cacheLayout.onKeyUp(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }
}
