/*
 * A bottom navigation bar that, after its first global layout, finds a container by a resource id
 * from XML, records each child by position, applies the default selection and makes itself every
 * child's click listener. A click is mapped back to a position, reported to the
 * NavigationListener, and then passed to setSelect, which deselects the old Selectable, selects
 * the new one and reports the result. Children that are not Selectable are recorded and clickable
 * but never change the selection.
 */
package com.privevio.dzjianqian1.view.navigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.privevio.dzjianqian1.R;
import com.jaltalor.lib.utils.DensityUtils;

/**
 * 底部导航栏
 */
public class BottomBarLayout extends RelativeLayout implements View.OnClickListener {

    private NavigationListener listener;
    /**
     * Keys are positions 0 to n-1 in the container, so a key and its index in the array are the
     * same.
     */
    SparseArray<View> childViews;
    private int containerId;//存放选项控件容器
    private ViewGroup container;
    /**
     * -1 means nothing is selected yet; the first layout replaces it with defaultIndex if the
     * container has a Selectable.
     */
    private int selectedIndex = -1;
    /**
     * Zero-based, so the second child starts selected.
     */
    private int defaultIndex = 1;
    private final float elevationDp = 4.0f;

    public BottomBarLayout(Context context) {
        this(context, null);
    }

    public BottomBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        childViews = new SparseArray<>();
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BottomBarLayout, 0, 0);
            // Styleable index 0; a missing attribute leaves 0, which skips collecting children in
            // the layout callback.
            containerId = a.getResourceId(0, 0);
            a.recycle();
        }
        //设置底部阴影
        ViewCompat.setElevation(this, DensityUtils.dp2px(context, elevationDp));
        this.setClipToPadding(false);
        //布局完成后收集容器中的选项控件并设置初始选中状态
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the scan runs once; the older method name is used below API 16.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                if (containerId != 0) {
                    // The cast assumes the id names a ViewGroup within this layout; a missing view
                    // would throw on the next line.
                    container = (ViewGroup) findViewById(containerId);
                    int childCount = container.getChildCount();
                    childViews.clear();
                    for (int i = 0; i < childCount; i++) {
                        View view = container.getChildAt(i);
                        if (view instanceof Selectable) {
                            if (selectedIndex < 0) {
                                selectedIndex = defaultIndex;
                            }
                            if (i == selectedIndex) {
                                ((Selectable) view).select();
                            } else {
                                ((Selectable) view).deselect();
                            }
                        }
                        // Every child, Selectable or not, is stored and gets this as its click
                        // listener.
                        childViews.put(i, view);
                        //添加标签点击事件
                        view.setOnClickListener(BottomBarLayout.this);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Because keys run 0 to n-1 in order, this index is the child's position; it is -1 for a
        // view that was never stored.
        int index = childViews.indexOfValue(v);
        if (listener != null) {
            // onTabClicked sees the old index before anything changes.
            listener.onTabClicked(v, index, selectedIndex);
            if (index == selectedIndex) {
                listener.onTabReselected(v, index);
            }
        }
        // Runs on reselect too, deselecting and reselecting the same tab and firing onTabSelected
        // again.
        setSelect(index);
    }

    public void setNavigationListener(NavigationListener listener) {
        this.listener = listener;
    }


    public interface NavigationListener {
        /**
         * 选中状态点击后调用
         * @param view 被点击的选项控件
         * @param index 控件角标
         */
        void onTabReselected(View view, int index);
        /**
         * 切换状态时调用
         * @param view 被点击的选项控件
         * @param index 控件角标
         * @param lastIndex 上一个选项角标
         */
        void onTabClicked(View view, int index, int lastIndex);
        /**
         * 选项被选中后调用
         * @param view 被选中的选项控件
         * @param index 控件角标
         * @param selectedIndex 当前选中的选项角标
         */
        void onTabSelected(View view, int index, int selectedIndex);
    }

    /**
     * 模拟用户点击选项
     * @param selectedIndex 选项角标
     */
    public void setSelect(int selectedIndex) {
        // Unknown positions, including -1, give null, so the call does nothing.
        View currentView = childViews.get(selectedIndex);
        //判断当前选项控件是否为Selectable
        if (currentView != null && currentView instanceof Selectable) {
            //获取上一个选项控件
            View lastSelect = childViews.get(this.selectedIndex);
            if (lastSelect != null && lastSelect instanceof Selectable) {
                ((Selectable) lastSelect).deselect();
            }
            this.selectedIndex = selectedIndex;
            //选中此选项
            ((Selectable) currentView).select();
            if (listener != null) {
                // Both index arguments are equal here, since the field was already updated; only
                // onTabClicked sees the previous index.
                listener.onTabSelected(currentView, selectedIndex, this.selectedIndex);
            }
        }
    }
}
