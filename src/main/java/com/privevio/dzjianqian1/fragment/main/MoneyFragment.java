/*
 * Main web page identified by the "MoneyFrag" tag, with all behaviour inherited.
 */
package com.privevio.dzjianqian1.fragment.main;

public class MoneyFragment extends BaseFragmentImpl {
    public static final String TAG = "MoneyFrag";

    @Override
    protected String getPageTag() {
        return TAG;
    }
}
