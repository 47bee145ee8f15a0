/*
 * RelativeLayout that paints itself from theme colours stored in SpStore, chosen by a type
 * attribute read from the DzComTitle styleable. Type main uses dz_main_color and type second uses
 * dz_second_color. Each is stored as a hex string without the leading #, with a colour resource as
 * fallback when the value is empty or cannot be parsed. Any other non-empty type gets white.
 * Colours are applied once, during construction, so later changes to the stored values do not
 * repaint existing layouts.
 */
package com.privevio.dzjianqian1.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.privevio.dzjianqian1.R;
import com.jaltalor.lib.utils.SpStore;
import com.jaltalor.lib.utils.alog;

public class DzBackgroundLayout extends RelativeLayout {
    /**
     * Only the attrs constructor reads this attribute, so the other two constructors leave it
     * empty. applyColors then sets no background at all. A missing attribute makes getString
     * return null, which is also treated as no type.
     */
    String type = "";
    public DzBackgroundLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.DzComTitle, 0, 0);
            if (ta!= null) {
                type = ta.getString(0);
                ta.recycle();
            }
        }
        applyColors();
    }

    private void applyColors() {
        String mainColor = SpStore.getDefault().getStringOr("dz_main_color","");
        String extColor = SpStore.getDefault().getStringOr("dz_second_color","");
        if (!TextUtils.isEmpty(type)) {

            alog.logErrorWithTag("tag_wz DzBackgroundLayout ---DzComTitle ","mainColor=" + mainColor + " secondColor=" + extColor + " type=" + type);
            switch (type) {
                case "main":
                    try {
                        if (!TextUtils.isEmpty(mainColor)) {
                            // The stored value gets a # prefix, so ff0000 parses as opaque red. A
                            // value that Color.parseColor rejects throws IllegalArgumentException,
                            // which is caught below and replaced by the fallback resource.
                            setBackgroundColor(Color.parseColor("#" + mainColor));
                        } else {
                            setBackgroundResource(R.color.color_ffd946);
                        }
                    } catch (Exception e) {
                        setBackgroundResource(R.color.color_ffd946);
                    }

                    break;
                case "second":
                    try {
                        if (!TextUtils.isEmpty(extColor)) {
                            setBackgroundColor(Color.parseColor("#" + extColor));
                        } else {
                            setBackgroundResource(R.color.white);
                        }
                    } catch (Exception e) {
                        setBackgroundResource(R.color.white);
                    }
                    break;
                default:
                    setBackgroundResource(R.color.white);
                    break;
            }
        }
    }

    public DzBackgroundLayout(Context context)
    {
        super(context);
        applyColors();
    }

    public DzBackgroundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyColors();
    }

}
