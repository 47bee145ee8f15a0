/*
 * Base dialog that runs the subclass setup hooks whenever content is set: each setContentView
 * overload calls initViews, initData and initListeners, in that order, right after the framework
 * call. Subclasses must therefore assign any field these hooks read before calling setContentView.
 * show and dismiss log exceptions instead of throwing them.
 */
package com.privevio.dzjianqian1.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jaltalor.lib.utils.alog;

public abstract class BaseDialog extends Dialog {

    public Context context;

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract void initListeners();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initViews();
        initData();
        initListeners();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initViews();
        initData();
        initListeners();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initViews();
        initData();
        initListeners();
    }

    @Override
    public void dismiss() {
        // Exceptions from the framework, such as dismissing when the window is already gone, are
        // logged through alog rather than propagated.
        try {
            super.dismiss();
        } catch (Exception e) {
            alog.logThrowable(e);
        }
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            alog.logThrowable(e);
        }
    }
}
