/*
 * Main web page identified by the "ForwardFrag" tag; its initData only defers to the inherited
 * page loading.
 */
package com.privevio.dzjianqian1.fragment.main;

public class ForWardFragment extends BaseFragmentImpl {
    public static final String TAG = "ForwardFrag";

    @Override
    protected String getPageTag() {
        return TAG;
    }

    @Override
    protected void initData() {
        super.initData();
    }
}
