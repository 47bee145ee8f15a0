/*
 * One tab of the bottom bar: it inflates an icon, title and badge, fills them from XML attributes,
 * and gives the inner tab container a rounded background showing a stored color when pressed,
 * focused or selected and white otherwise. select marks the view selected, hides the badge and,
 * for scalable icons, hides the title and enlarges the icon box; deselect reverses that and shows
 * a kept nonzero badge again. setBadge keeps the text in the badge view even while hidden, which
 * is how a badge outlasts a selection.
 */
package com.privevio.dzjianqian1.view.navigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privevio.dzjianqian1.R;
import com.privevio.dzjianqian1.view.RoundedBitmapDrawable;
import com.jaltalor.lib.utils.SpStore;

/**
 * 底部导航栏项
 */

public class NavigationTabView extends LinearLayout implements Selectable {

    private LinearLayout tabContainer;
    private String title;
    private ColorStateList textColor;
    private boolean iconScalable;
    private int iconResId;
    private TextView titleView;
    private TextView badgeView;
    private ImageView iconView;
    private FrameLayout iconContainer;

    ScaleAnimation scaleAnimation = new ScaleAnimation(0,1f,0,1f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);

    public NavigationTabView(Context context) {
        this(context,null);
    }

    public NavigationTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        if (attrs != null) {
            // Styleable indices: 0 icon, 1 text color, 2 title, 3 scalable flag.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.NavigationTabView, 0, 0);
            iconResId = a.getResourceId(0, 0);
            title = a.getString(2);
            iconScalable = a.getBoolean(3, false);
            textColor = a.getColorStateList(1);
            a.recycle();
        }
        // Attached to this view, so the lookups below find the inflated children.
        LayoutInflater.from(context).inflate(R.layout.view_navigation_tab, this);
        iconView = (ImageView) findViewById(R.id.imageView);
        tabContainer = (LinearLayout) findViewById(R.id.ll_tab);
        titleView = (TextView) findViewById(R.id.textView);
        badgeView = (TextView) findViewById(R.id.imageView_dot);
        iconContainer = (FrameLayout) findViewById(R.id.layout_container);
        if (iconResId != 0) {
            Drawable drawable = ContextCompat.getDrawable(context, iconResId);
            iconView.setImageDrawable(drawable);
        }
        if (title != null) {
            titleView.setText(title);
        }
        if (textColor != null) {
            titleView.setTextColor(textColor);
        }

        // A tiny solid bitmap is enough, since the clamped shader spreads its edge color over the
        // whole rounded background.
        Bitmap selectedBitmap = Bitmap.createBitmap(5,5, Bitmap.Config.RGB_565);

        // The stored value is hex without the leading '#', so "ff0000" becomes "#ff0000"; an empty
        // or unparseable value falls back to the color resource.
        String navigateHexColor = SpStore.getDefault().getStringOr("dz_navi_color","");
        if(!TextUtils.isEmpty(navigateHexColor)){
            try{
                selectedBitmap.eraseColor(Color.parseColor("#"+ navigateHexColor));
            }catch (Exception e){
                selectedBitmap.eraseColor(getResources().getColor(R.color.color_ffd946));
            }
        }else{
            selectedBitmap.eraseColor(getResources().getColor(R.color.color_ffd946));
        }

        Bitmap defaultBitmap = Bitmap.createBitmap(5,5, Bitmap.Config.RGB_565);
        defaultBitmap.eraseColor(getResources().getColor(R.color.white));
        RoundedBitmapDrawable.applyStateBackground(this.tabContainer,selectedBitmap,defaultBitmap);
    }

    @Override
    public void select() {
        // A view group passes the selected state to its children, so the tab container's state
        // list switches to the colored bitmap.
        setSelected(true);
        // Badges show only on unselected tabs; deselect shows a kept badge again.
        badgeView.setVisibility(INVISIBLE);
        if (iconScalable) {
            titleView.setVisibility(GONE);
            ViewGroup.LayoutParams layoutParams = iconContainer.getLayoutParams();
            // The icon box grows to 40dp while selected and returns to 26dp on deselect.
            layoutParams.width = getResources().getDimensionPixelOffset(R.dimen.dp_40);
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.dp_40);
            iconContainer.setLayoutParams(layoutParams);
        }

    }

    @Override
    public void deselect() {
        setSelected(false);

        if (iconScalable) {
            titleView.setVisibility(VISIBLE);
            ViewGroup.LayoutParams layoutParams = iconContainer.getLayoutParams();
            layoutParams.width = getResources().getDimensionPixelOffset(R.dimen.dp_26);
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.dp_26);
            iconContainer.setLayoutParams(layoutParams);
        }
        // Re-applies the kept badge text: "0" clears it, and any other text, numeric or not, is
        // shown again.
        String message = badgeView.getText().toString();
        if (!TextUtils.isEmpty(message)) {
            // Non-numeric text such as "new" leaves -1 and is still shown.
            int number = -1;
            try {
                number = Integer.parseInt(message);
            } catch (Exception e) {
            }
            if (number == 0) {
                clearBadge();
            } else {
                setBadge(message);
            }
        }
    }

    /**
     * Set the badge to show
     */
    public void setBadge(String number) {
        // Null, empty or "0" clears the badge; other text is stored, but shown only while
        // unselected, so "3" on a selected tab stays hidden until deselect.
        if (!TextUtils.isEmpty(number)) {
            int n = -1;
            try {
                n = Integer.parseInt(number);
            } catch (Exception e) {
            }
            if (n == 0) {
                clearBadge();
            } else {
                badgeView.setText(number);
                if (!isSelected()) {
                    badgeView.setVisibility(VISIBLE);
                }
            }
        }else{
            clearBadge();
        }
    }

    /**
     * Clear the badges
     */
    public void clearBadge() {
        badgeView.setText("");
        // INVISIBLE rather than GONE, so the badge keeps its space in the layout.
        badgeView.setVisibility(INVISIBLE);
    }

}
