/*
 * Title bar view that inflates view_com_title into itself and colours its inner rl_mainbg layout
 * from the theme values in SpStore. It uses the same main and second rules as DzBackgroundLayout.
 * The colour type comes from the DzComTitle styleable attribute and defaults to main when absent.
 * Callers attach a click listener to show the back button and set the text through setTitle.
 */
package com.privevio.dzjianqian1.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privevio.dzjianqian1.R;
import com.jaltalor.lib.utils.SpStore;
import com.jaltalor.lib.utils.StringUtils;
import com.jaltalor.lib.utils.alog;

public class DzComTitle extends RelativeLayout {
    private ImageView backView;
    private TextView titleText;
    private Context context;
    /**
     * The default applies when the attribute is missing or null, so an unattributed title bar
     * still gets the main colour.
     */
    private String colorType ="main";
    private RelativeLayout backgroundLayout;

    public DzComTitle(Context context, AttributeSet attrs)
    {
        super(context,attrs);
        this.context = context;
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.DzComTitle, 0, 0);
            if (ta!= null) {
                String type = ta.getString(0);
                if (type != null) {
                    colorType = type;
                }
                ta.recycle();
            }
        }
        initView();
    }

    private void initView() {
        // Inflating with this as root attaches the layout's views as children and returns this, so
        // the later lookups search this view's own children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_com_title, this);
        backgroundLayout = (RelativeLayout) view.findViewById(R.id.rl_mainbg);
        // Runs only once, so the background reflects the stored colours at construction time and
        // is never refreshed.
        applyBackground(backgroundLayout);
        backView = (ImageView) view.findViewById(R.id.iv_wifi_back);
        titleText = (TextView) view.findViewById(R.id.tv_wifi_title);
    }

    /**
     * 设置背景颜色颜色，或者背景
     */
    private void applyBackground(RelativeLayout backgroundLayout) {
        String mainColor = SpStore.getDefault().getStringOr("dz_main_color","");
        String extColor = SpStore.getDefault().getStringOr("dz_second_color","");
        alog.logErrorWithTag("tag_wz DzComTitle ","mainColor=" + mainColor + " secondColor=" + extColor + " type=" + colorType);
        if (!TextUtils.isEmpty(colorType)) {
            switch (colorType) {
                case "main":
                    try {
                        if (!TextUtils.isEmpty(mainColor)) {
                            // The same rule as DzBackgroundLayout applies: the stored hex string
                            // gets a # prefix, and a value Color.parseColor rejects falls back to
                            // color_ffd946.
                            backgroundLayout.setBackgroundColor(Color.parseColor("#" + mainColor));
                        } else {
                            backgroundLayout.setBackgroundResource(R.color.color_ffd946);
                        }
                    } catch (Exception e) {
                        backgroundLayout.setBackgroundResource(R.color.color_ffd946);
                    }

                    break;
                case "second":
                    try {
                        if (!TextUtils.isEmpty(extColor)) {
                            backgroundLayout.setBackgroundColor(Color.parseColor("#" + extColor));
                        } else {
                            backgroundLayout.setBackgroundResource(R.color.white);
                        }
                    } catch (Exception e) {
                        backgroundLayout.setBackgroundResource(R.color.white);
                    }
                    break;
                default:
                    backgroundLayout.setBackgroundResource(R.color.white);
                    break;
            }
        }

    }

    public void setLeftClickListener(OnClickListener onClick) {
        // The back button becomes visible only once a listener is set, and nothing in this class
        // hides it again.
        backView.setVisibility(VISIBLE);
        backView.setOnClickListener(onClick);
    }

    public void setTitle(String text) {
        // The text is set only when StringUtils.containsChinese returns true; otherwise the
        // previous title stays unchanged.
        if (StringUtils.containsChinese(text)) {
            titleText.setText(text);
        }
    }

    public View getBackView() {
        return backView;
    }

    public View getTitleView() {
        return titleText;
    }

    public String getTitle() {
        // Returns null only when tv_wifi_title was not found in the inflated layout. Otherwise it
        // returns the displayed text, which setTitle may have left at its earlier value.
        return (titleText != null)?titleText.getText().toString():null;
    }
}
