/*
 * Keeps the pull-to-refresh layout from intercepting vertical moves so that children receive them,
 * unless the finger travels far from its down point.
 */
package com.melredor.zhuanba.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MySwipeRefreshLayout extends SwipeRefreshLayout {

    private float lastTouchY;

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Y of the down event; every move distance is measured from here.
                lastTouchY = MotionEvent.obtain(ev).getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 竖直移动距离小于2000像素时不拦截
                float dy = Math.abs(ev.getY() - lastTouchY);
                if (dy < 2000) {
                    return false;
                }
                break;
        }
        // Down events and moves past the threshold still go through the base layout's own
        // interception.
        return super.onInterceptTouchEvent(ev);
    }

}
