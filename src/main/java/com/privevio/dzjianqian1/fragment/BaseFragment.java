/*
 * Base for the main pages hosted in MainActivity. onCreateView builds the layout once through the
 * subclass hooks initView, initData, setListener and getPageTag, in that order, and reuses the
 * cached view on later calls. The page tag drives Umeng page start and end reporting on resume,
 * pause and hide changes. logPvByTag maps known fragment tags to page ids for the host activity's
 * logPv. The dialog helpers forward to the attached MainActivity and do nothing while none is set.
 */
package com.privevio.dzjianqian1.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privevio.dzjianqian1.activity.BaseActivity;
import com.privevio.dzjianqian1.activity.MainActivity;
import com.privevio.dzjianqian1.fragment.main.ForWardFragment;
import com.privevio.dzjianqian1.fragment.main.InvitationFragment;
import com.privevio.dzjianqian1.fragment.main.MoneyFragment;
import com.privevio.dzjianqian1.fragment.main.MyFragment;
import com.jaltalor.lib.eventbus.event.EventMessage;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {
    private View view;
    public MainActivity mActivity;
    private String tag;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity != null) {
            // Assumes the host is a MainActivity; any other activity makes this cast throw.
            mActivity = (MainActivity) getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view outlives onDestroyView and is cleared only in onDestroy. A fragment whose view
        // is requested again therefore skips reinitialisation and keeps its loaded state.
        if (view == null) {
            view = initView(inflater);
            initData();
            setListener();
            // The tag is read last, so Umeng calls made before the first onCreateView see a null
            // tag and are skipped.
            tag = getPageTag();
        }
        // A cached view may still be attached to its old container. Removing it first avoids the
        // IllegalStateException Android throws when a view that already has a parent is added
        // again.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (null != parent) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * Umeng统计
     */
    public void onShowForUmeng() {
        // Pages without a tag are never reported.
        if (!TextUtils.isEmpty(tag)) {
            MobclickAgent.onPageStart(tag);
        }
    }

    public void onHideForUmeng() {
        if (!TextUtils.isEmpty(tag)) {
            MobclickAgent.onPageEnd(tag);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onShowForUmeng();
    }

    @Override
    public void onPause() {
        super.onPause();
        onHideForUmeng();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show and hide transactions do not call onResume or onPause. Reporting them here keeps
        // page start and end calls paired.
        if (hidden)
            onHideForUmeng();
        else
            onShowForUmeng();
    }

    /**
     * 显示对话框
     */
    public void showDialog() {
        if (mActivity != null)
            this.mActivity.showDialog();
    }

    public void showDialog(CharSequence message, boolean cancel) {
        if (mActivity != null)
            this.mActivity.showDialog(message, cancel);
    }

    public void showDialog(CharSequence message) {
        if (mActivity != null)
            this.mActivity.showDialog(message);
    }

    public void dismissDialog() {
        if (mActivity != null)
            this.mActivity.dismissDialog();
    }

    protected abstract String getPageTag();

    protected abstract View initView(LayoutInflater mInflater);

    protected abstract void initData();

    protected abstract void setListener();


    /**
     * Empty by default; subclasses override it to handle event bus messages.
     */
    public void onEventMainThread(EventMessage mBeanMsg) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        view = null;
    }

    public void logPv(String pageId) {
        // Only BaseActivity hosts can log page views; for any other host the call is ignored.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).logPv(pageId);
        }
    }

    public void logPvByTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        // Each listed tag maps to a fixed page id string. Tags not listed here log nothing.
        switch (tag) {
            case ForWardFragment.TAG:
                logPv("4000");
                break;
            case InvitationFragment.TAG:
                logPv("6000");
                break;
            case MoneyFragment.TAG:
                logPv("3000");
                break;
            case MyFragment.TAG:
                logPv("9000");
                break;
        }
    }
}
