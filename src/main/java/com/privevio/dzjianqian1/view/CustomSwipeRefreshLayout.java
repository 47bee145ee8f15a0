/*
 * Swipe-to-refresh container that can be switched off and that leaves mostly horizontal drags to
 * its children. The position recorded on ACTION_DOWN is compared with later move, up and cancel
 * events. When the horizontal distance exceeds the vertical one, the event is not intercepted.
 * Exceptions from the base class's touch handling are swallowed.
 */
package com.privevio.dzjianqian1.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自定义下拉刷新控件
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
    // 定义按下时 y坐标
    private float mInitialDownY;
    // 定义按下时 x坐标
    private float mInitialDownX;
    //是否允许下拉刷新，默认是允许
    private boolean canRefresh = true;

    public CustomSwipeRefreshLayout(Context context) {
        this(context, null);
    }
    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //下拉刷新滑动控件冲突解决方案
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(!canRefresh){
            //不允许刷新时不拦截
            return false;
        }
        boolean result = false;
        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // 获得按下时的坐标
                mInitialDownY = ev.getY();
                mInitialDownX = ev.getX();
                result = super.onInterceptTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A move 30 px sideways and 10 px down gives dx 30 > dy 10, so the child keeps the
                // gesture. A move with dx 0 never counts as horizontal, even when dy is also 0.
                float dy = Math.abs(ev.getY() - mInitialDownY);
                float dx = Math.abs(ev.getX() - mInitialDownX);
                if(dx > 0 && dx > dy) {
                    // 横向滑动时不拦截该事件
                    result = false;
                } else {
                    result = super.onInterceptTouchEvent(ev);
                }
                break;
            default:
                result =  super.onInterceptTouchEvent(ev);
                break;
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result ;
        try {
            result = super.onTouchEvent(ev);
        } catch (Exception e) {
            // Any exception from the base handling is reported as a consumed event, so the gesture
            // carries on as handled.
            result = true;
        }
        return result;
    }

    //是否允许刷新
    public void setCanRefresh(boolean canRefresh){
        this.canRefresh = canRefresh;
    }
}
