/*
 * Tells the web page whether this launch counts as the first by posting a "firstLaunch" message
 * with a type to a cache layout's web view, one second after postFirstLaunch is called. It also
 * passes plain URL loads straight to the held browser view.
 */
package com.privevio.dzjianqian1.jsbridge;

import com.privevio.dzjianqian1.sonic.DzWebCacheLayout;
import com.privevio.dzjianqian1.mvp.view.BrowserView;
import com.jaltalor.lib.task.TaskExecutor;
import com.jaltalor.lib.utils.SpStore;
import com.jaltalor.lib.utils.alog;

import java.util.HashMap;

public class FirstLaunchReporter {
    private BrowserView browserView;

    public FirstLaunchReporter(BrowserView browserView) {
        this.browserView = browserView;
    }


    public void loadUrl(String url) {
        browserView.loadUrl(url);
    }

    public void postFirstLaunch(final DzWebCacheLayout layout) {
        //延后1s
        TaskExecutor.executeDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The type is 1 only when the stored counter equals exactly 1. Any other
                    // count, including 0, sends 4.
                    int type = 1;
                    if (SpStore.getDefault().getCounter() != 1) {
                        type = 4;
                    }
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("type", type);
                    JsBridgeHandler.postMessageToWeb(layout.getWebView(), "firstLaunch", params);
                } catch (Exception e) {
                    alog.logThrowableWithTag("postFirstLaunch", e);
                }
            }
        }, 1000);
    }
}
