/*
 * Drives SuperSwipeRefreshLayout with synthetic touch events on a ListView child and records what
 * its OnSwipeRefreshListener hears. pull sends a down, then moves every 20 px, then an up. It then
 * draws the children at times spread over a second so that animation ends reach the listener. A
 * long pull must report the pull as enabled and then a refresh; a short one reports nothing.
 */
package com.melredor.zhuanba.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SuperSwipeRefreshLayoutTest {

    /** The layout with a frame drawn at a given time. */
    static class DrawnLayout extends SuperSwipeRefreshLayout {
        /**
         * The 10 x 10 bitmap is only a target for drawChild; what matters is the drawing time
         * passed with each frame.
         */
        private final Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));

        DrawnLayout(Context context) {
            super(context);
        }

        void drawChildren(long time) {
            for (int i = 0; i < getChildCount(); i++) {
                drawChild(canvas, getChildAt(i), time);
            }
        }
    }

    private static void touch(DrawnLayout layout, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Every event uses x = 100 and one time for both down and event time; only y changes, so
        // the gesture is purely vertical.
        MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
        layout.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Pulls the list down from y=10 to y=to and lets go; returns what the listener heard. */
    private static List<String> pull(float to) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DrawnLayout layout = new DrawnLayout(activity);
        layout.addView(new ListView(activity));
        activity.setContentView(layout);
        final List<String> heard = new ArrayList<>();
        layout.setOnSwipeRefreshListener(new SuperSwipeRefreshLayout.OnSwipeRefreshListener() {
            @Override
            public void onRefresh() {
                heard.add("refresh");
            }

            @Override
            public void onPullEnable(boolean enable) {
                heard.add("enable " + enable);
            }
        });
        // Lets queued main-looper work run so the layout is attached before the first touch.
        shadowOf(Looper.getMainLooper()).idle();
        touch(layout, MotionEvent.ACTION_DOWN, 10);
        // For pull(400) the moves run at y = 30, 50, ... 390 and the up is sent at 400; for
        // pull(90) they stop at 90, only 80 px below the down at 10.
        for (float y = 30; y <= to; y += 20) {
            touch(layout, MotionEvent.ACTION_MOVE, y);
        }
        touch(layout, MotionEvent.ACTION_UP, to);
        // the support layout tells the listener when its spinner's view animation has ended, which
        // happens as the layout draws its children
        for (long t = 0; t <= 1000; t += 100) {
            layout.drawChildren(SystemClock.uptimeMillis() + t);
        }
        return heard;
    }

    @Test
    public void aPullPastTheTriggerDistanceRefreshesOnRelease() {
        // 64 dp at a 0.5 drag rate: the release may refresh once the finger is 128 dp down
        assertEquals(Arrays.asList("enable true", "refresh"), pull(400));
    }

    @Test
    public void aShortPullNeitherEnablesNorRefreshes() {
        // The 80 px of travel stays short of the trigger distance that pull(400) crosses, so
        // neither onPullEnable nor onRefresh is called.
        assertEquals(new ArrayList<String>(), pull(90));
    }
}
