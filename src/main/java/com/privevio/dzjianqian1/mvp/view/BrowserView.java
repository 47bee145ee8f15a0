/*
 * Implemented by BrowserActivity, which loads the URL into its cache layout.
 */
package com.privevio.dzjianqian1.mvp.view;

public interface BrowserView {
    void loadUrl(String url);
}
