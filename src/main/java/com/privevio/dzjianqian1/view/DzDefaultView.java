/*
 * Default page shown when a web page cannot be opened. The constructor inflates the view_default
 * layout into this LinearLayout, and setOperClickListener attaches the given listener to the retry
 * button inside it.
 */
package com.privevio.dzjianqian1.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.privevio.dzjianqian1.R;

/**
 * 网页无法打开时的默认页，带重试按钮
 */
public class DzDefaultView extends LinearLayout {

    public DzDefaultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_default, this);
    }

    public void setOperClickListener(OnClickListener listener) {
        findViewById(R.id.button_retry).setOnClickListener(listener);
    }
}
