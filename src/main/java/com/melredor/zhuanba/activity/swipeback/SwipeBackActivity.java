/*
 * Watches every touch in dispatchTouchEvent before the views see it. A down within the left edge
 * starts tracking, and a matching up closes the screen; every other event still reaches the views.
 */
package com.melredor.zhuanba.activity.swipeback;

import android.view.MotionEvent;

import com.melredor.zhuanba.activity.BaseActivity;

/**
 * A screen that closes when swiped from its left edge to the right (a third of the width, mostly
 * sideways). Screens turn it off for themselves (isSwipeBackEnabled) or for a while
 * (setSwipeBackEnabled, disableSwipeBack).
 */
public class SwipeBackActivity extends BaseActivity {

    private boolean swipeBackEnabled = true;
    private boolean tracking;
    private float downX;
    private float downY;

    public void setSwipeBackEnabled(boolean enabled) {
        swipeBackEnabled = enabled;
    }

    public void disableSwipeBack() {
        setSwipeBackEnabled(false);
    }

    protected boolean isSwipeBackEnabled() {
        return swipeBackEnabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isSwipeBackEnabled()) {
            float edge = 20 * getResources().getDisplayMetrics().density;
            int width = getResources().getDisplayMetrics().widthPixels;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // The edge is 20 dp; at density 3 that is 60 px, so only a down at x ≤ 60 is
                    // tracked.
                    tracking = ev.getX() <= edge;
                    downX = ev.getX();
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    if (tracking) {
                        tracking = false;
                        float dx = ev.getX() - downX;
                        // On a 1080 px wide screen, dx must exceed 360 and also twice the vertical
                        // drift. A down at (30, 500) and an up at (430, 600) give dx 400 > 360 and
                        // 400 > 200, so the screen closes and the up is consumed.
                        if (dx > width / 3f && dx > 2 * Math.abs(ev.getY() - downY)) {
                            finish();
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    tracking = false;
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
