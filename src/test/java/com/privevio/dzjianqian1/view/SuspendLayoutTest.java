/*
 * Drives a draggable view inside the main activity's forward-fragment layout with synthetic
 * touches under Robolectric. It checks that the view tracks the finger and then snaps to the
 * nearer side edge, keeping its vertical offset. The second drag starts where the first left the
 * ball, so the two calls must keep this order.
 */
package com.privevio.dzjianqian1.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.privevio.dzjianqian1.R;
import com.privevio.dzjianqian1.activity.MainActivity;
import com.privevio.dzjianqian1.fragment.main.ForWardFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SuspendLayoutTest {
    private SuspendLayout layout;
    private View ball;

    @Test
    public void ballFollowsDragAndSettlesAtNearerEdge() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        layout = (SuspendLayout) main.getSupportFragmentManager().findFragmentByTag(ForWardFragment.TAG).getView();
        ball = layout.findViewById(R.id.iv_ic_gravity);
        ball.setVisibility(View.VISIBLE); // as a page's "rollball" shows it
        // Runs pending main-looper work so the views are laid out and their sizes and positions
        // are real.
        shadowOf(Looper.getMainLooper()).idle();
        // With midpoint M, the first drag ends at M-40 and expects left 0; the second ends at M+40
        // and expects width minus ball width.
        int middle = layout.getWidth() / 2;
        drag(middle - 40, -50, 0);
        drag(middle + 40, -20, layout.getWidth() - ball.getWidth());
    }

    /** Drags the ball to x and by dy, checks it followed, releases it and checks where it settles. */
    private void drag(int x, int dy, int settledLeft) {
        int top = ball.getTop();
        float fromX = ball.getLeft() + ball.getWidth() / 2f, fromY = top + ball.getHeight() / 2f;
        // A 20-pixel nudge in the direction of the target x, so the capture move never goes
        // against the later move.
        float step = Math.signum(x - fromX) * 20;
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, fromX + step, fromY); // past the touch slop, still on the ball: caught by now
        // Read after the capture move, so the next check counts only the motion past it.
        int caughtLeft = ball.getLeft();
        touch(MotionEvent.ACTION_MOVE, x, fromY + dy);
        // For example, with fromX 100, x 60 and step -20, the ball should end 20 pixels left of
        // caughtLeft.
        assertEquals(caughtLeft + (int) (x - fromX - step), ball.getLeft());
        assertEquals(top + dy, ball.getTop());
        touch(MotionEvent.ACTION_UP, x, fromY + dy);
        // Gives the release animation a second of looper time, and computeScroll then applies any
        // last step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        layout.computeScroll();
        assertEquals(settledLeft, ball.getLeft());
        assertEquals(top + dy, ball.getTop());
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The events go straight to the layout, so x and y are in its coordinates, the same ones
        // getLeft and getTop use.
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
