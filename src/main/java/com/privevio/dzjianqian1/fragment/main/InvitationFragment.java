/*
 * Main web page identified by the "InvitationFrag" tag, with all behaviour inherited.
 */
package com.privevio.dzjianqian1.fragment.main;

public class InvitationFragment extends BaseFragmentImpl {
    public static final String TAG = "InvitationFrag";

    @Override
    protected String getPageTag() {
        return TAG;
    }

}
