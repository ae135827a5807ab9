/*
 * Checks that VpSwipeRefreshLayout leaves horizontal drags to a child such as a pager, calling
 * onInterceptTouchEvent directly. After a down at (10, 10), a move to (200, 12) is 190 px sideways
 * and 2 px down, so it counts as horizontal and is not intercepted.
 */
package com.melredor.zhuanba.view;

import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VpSwipeRefreshLayoutTest {

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void horizontalDragIsLeftToTheChildPagerUntilTheGestureEnds() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        VpSwipeRefreshLayout layout = new VpSwipeRefreshLayout(activity, null);
        layout.addView(new android.view.View(activity));
        // Measures once with zero, that is UNSPECIFIED, specs before any event is sent.
        layout.measure(0, 0);
        layout.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
        assertFalse(layout.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 200, 12)));
        // once judged horizontal, a later vertical move still goes to the children
        assertFalse(layout.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 200, 400)));
    }
}
