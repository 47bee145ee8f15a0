/*
 * WebView with a quintic ease-out Scroller run from computeScroll, and one-gesture touch capture
 * that stops parent layouts from intercepting. When preventParentTouch is false, down and move
 * events claim the gesture; up or cancel releases it and sets the flag back to true.
 */
package com.privevio.dzjianqian1.sonic;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Interpolator;
import android.webkit.WebView;
import android.widget.Scroller;

import java.lang.reflect.Method;

public class DzWebView extends WebView {

    /**
     * Computes (t-1)^5 + 1: t=0 gives 0, t=0.5 gives 0.96875, t=1 gives 1, so most of the motion
     * happens early.
     */
    private static final Interpolator QUINT_OUT_INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * (t * t * t * t) + 1.0f;
        }
    };

    private Scroller scroller;

    private boolean preventParentTouch = true;

    public DzWebView(Context context) {
        super(context);
        initScroller();
    }


    public DzWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    public DzWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScroller();
    }

    private void initScroller() {
        scroller = new Scroller(getContext(), QUINT_OUT_INTERPOLATOR);
        resetAccessibilityState();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if(!preventParentTouch) {
            int action = ev.getAction();

            if (action == MotionEvent.ACTION_MOVE
                    || action == MotionEvent.ACTION_DOWN) {
                // Down and move return true without calling super, so the page does not handle
                // these events while the capture lasts.
                requestDisallowInterceptTouchEvent(true);
                return true;

            } else if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL) {
                requestDisallowInterceptTouchEvent(false);
                preventParentTouch = true;
            }
        }

        return super.onTouchEvent(ev);
    }

    public boolean isPreventParentTouch(){
        return preventParentTouch;
    }

    @Override public void computeScroll() {
        // While the scroller runs, each frame moves to its current position and schedules another
        // frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    private void resetAccessibilityState() {
        // Only on API 17, and only when accessibility is enabled, calls
        // AccessibilityManager.setState(0) by reflection; any failure is ignored.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Context ctx = getContext();

            if (ctx != null) {
                try {
                    AccessibilityManager am = (AccessibilityManager) ctx.getSystemService(Context.ACCESSIBILITY_SERVICE);

                    if (am.isEnabled()) {
                        Method method = am.getClass().getDeclaredMethod("setState", int.class);
                        method.setAccessible(true);
                        method.invoke(am, 0);
                    }
                }
                catch (Exception e) {}
            }
        }
    }



}
