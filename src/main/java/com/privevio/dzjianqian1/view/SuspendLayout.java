/*
 * Hosts a floating view, the last child, that the user can drag anywhere inside the layout through
 * ViewDragHelper; on release it slides to the nearer left or right edge, leaving visiblePercent of
 * its width on screen. Touches reach the helper through onInterceptTouchEvent and onTouchEvent,
 * and computeScroll drives the slide by invalidating until settling ends. The position, home x,
 * lowest top and visiblePercent are static, so every instance shares them, and onLayout places the
 * floating view from the shared position on each pass. The first layout of each instance resets
 * that position to a home point near the screen's bottom right.
 */
package com.privevio.dzjianqian1.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.privevio.dzjianqian1.R;
import com.jaltalor.lib.utils.DensityUtils;
import com.jaltalor.lib.utils.DeviceInfo;

/**
 * 悬浮层
 */
public class SuspendLayout extends DzBackgroundLayout {

    private View floatingView;
    private ViewDragHelper dragHelper;
    private boolean initialized;
    /**
     * Written by the first layout and by each release; onLayout reads it every pass so a settled
     * spot is kept across relayouts.
     */
    private static Point position = new Point();
    private static int homeX = 0;
    private static int maxTop = 0;
    /**
     * 1.0 keeps the docked view fully on screen and 0.5 hides half of it past the edge; as a
     * static, a change affects every instance on its next release.
     */
    public static float visiblePercent = 1.0f;//表示隐藏后露出的百分比

    public SuspendLayout(Context context) {
        this(context, null);
    }

    public SuspendLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuspendLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SuspendLayout);
        // Styleable index 0; the default is the current static value, so a layout without the
        // attribute keeps whatever was set last.
        visiblePercent = a.getFloat(0, visiblePercent);
        a.recycle();
        initDragHelper();
    }

    private void initDragHelper() {
        dragHelper = ViewDragHelper.create(this, 1.0F, new ViewDragHelper.Callback() {

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the floating view can be captured; touches on other children are not turned
                // into drags.
                return child == floatingView;
            }

            @Override
            public void onEdgeDragStarted(int capturedChild, int activePointerId) {
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                // A positive range lets the helper capture the view even when the view consumes
                // clicks itself.
                return SuspendLayout.this.getMeasuredHeight() - child.getMeasuredHeight();
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return SuspendLayout.this.getMeasuredWidth() - child.getMeasuredWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                int leftBound = getPaddingLeft();
                int rightBound = getWidth() - child.getWidth() - leftBound;
                // Example: layout width 1080, child width 150, no padding, so left is kept within
                // 0 to 930.
                return Math.min(Math.max(left, leftBound), rightBound);
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                int topBound = getPaddingTop();
                int bottomBound = getHeight() - child.getHeight() - topBound;
                return Math.min(Math.max(top, topBound), bottomBound);
            }

            //松手后吸附到左侧或右侧边缘
            @Override
            public void onViewReleased(View releasedChild, float xvel,
                                       float yvel) {
                if (releasedChild == floatingView) {
                    int top = releasedChild.getTop();
                    if (releasedChild.getTop() < 0) {
                        top = 0;
                    }
                    if (releasedChild.getBottom() > getHeight()) {
                        top = getHeight() - releasedChild.getMeasuredHeight();
                    }
                    // The child's center x picks the side; width 1080, child 150, right 700 gives
                    // center 625, above 540, so it docks right at x = 1080 - 150 * 1.0 = 930, or
                    // 1005 when visiblePercent is 0.5.
                    if ((releasedChild.getRight() - releasedChild.getMeasuredWidth() / 2) > getWidth() / 2) {
                        position.x = (int) (getWidth() - floatingView.getWidth() * visiblePercent);
                        position.y = top;
                        // homeX and maxTop are nonzero only after the first layout; then the view
                        // never settles lower than its home top.
                        if (homeX != 0 && maxTop != 0 && position.y > maxTop) {
                            //不低于初始位置
                            position.y = maxTop;
                        }

                        // This only starts the slide; computeScroll moves it step by step
                        // afterwards.
                        dragHelper.settleCapturedViewAt(position.x, position.y);
                    } else {
                        // Left dock: with child width 150 and visiblePercent 0.5, x = -150 * 0.5 =
                        // -75, half hidden past the left edge.
                        position.x = (int) (0 - floatingView.getWidth() * (1 - visiblePercent));
                        position.y = top;
                        if (homeX != 0 && maxTop != 0 && position.y > maxTop) {
                            //不低于初始位置
                            position.y = maxTop;
                        }
                        dragHelper.settleCapturedViewAt(position.x, position.y);
                    }
                    // computeScroll keeps invalidating for as long as dragHelper.continueSettling(true) returns
                    // true.
                    invalidate();
                }
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                super.onViewPositionChanged(changedView, left, top, dx, dy);
            }
        });
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT | ViewDragHelper.EDGE_RIGHT);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper decides when a drag on the floating view begins; until then children keep
        // their events.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here so the helper can track it.
        return true;
    }

    @Override
    public void computeScroll() {
        // Each call moves the captured view one step and returns true while more remains, so
        // invalidate schedules the next step.
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!initialized) {
            // Home is 10dp from the screen's right edge and 80dp above its bottom, measured from
            // screen size, not this layout's size; on a 1080x1920 screen at density 3 with a 150px
            // view, x = 1080 - 30 - 150 = 900 and y = 1920 - 240 - 150 = 1530.
            position.x = homeX = DeviceInfo.getScreenWidth(getContext())-DensityUtils.dp2px(getContext(),10)-this.floatingView.getMeasuredWidth();
            position.y = maxTop = DeviceInfo.getScreenHeight(getContext())-DensityUtils.dp2px(getContext(),80)-floatingView.getMeasuredHeight();
            initialized = true;
        }

        // Replaces whatever spot the base layout gave the floating view, so drag and settle
        // results survive a relayout.
        floatingView.layout(position.x, position.y,
                position.x + floatingView.getMeasuredWidth(),
                position.y + floatingView.getMeasuredHeight());
    }

    /**
     * 设置隐藏后露出的百分比
     * @param percent 露出的百分比
     */
    public void setShowPercent(float percent) {
        SuspendLayout.visiblePercent = percent;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must have at least one child after inflation, since onLayout uses this view
        // without a null check.
        floatingView = getChildAt(getChildCount() - 1);
    }
}
