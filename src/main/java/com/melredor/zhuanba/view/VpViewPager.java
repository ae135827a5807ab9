/*
 * Claims a gesture for the pager as soon as it is clearly horizontal, so an enclosing
 * pull-to-refresh layout does not get it. The flag only blocks interception between an up or
 * cancel and the next down, since a down always clears it.
 */
package com.melredor.zhuanba.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 解决下拉刷新控件SwipeReFreshLayout与控件ViewPager的冲突
 */
public class VpViewPager extends ViewPager {
    public VpViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Slop in pixels from the platform's view configuration.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // 记录viewPager是否拖拽的标记
    private boolean horizontalDrag;
    private final int touchSlop;
    private float downX, downY;

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        switch (ev.getAction()) {
            // 事件开始
            case MotionEvent.ACTION_DOWN:
                // 记录按下时的坐标
                downY = ev.getY();
                downX = ev.getX();
                // 初始化标记
                horizontalDrag = false;
                break;
            // 横向滑动时拦截事件
            case MotionEvent.ACTION_MOVE:
                // The flag is set only by ACTION_UP or ACTION_CANCEL, so within a gesture it is
                // false here.
                if (horizontalDrag) {
                    return false;
                }
                float moveX = ev.getX();
                float moveY = ev.getY();
                float diffX = Math.abs(moveX - downX);
                float diffY = Math.abs(moveY - downY);
                // Past the slop and wider than tall, such as 30 px across and 5 px down with a
                // slop of 16, the pager intercepts and takes over the drag.
                if (diffX > touchSlop && diffX > diffY) {
                    horizontalDrag = false;
                    return true;
                }
                break;
            // 事件结束
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Marks the gesture as finished; the next ACTION_DOWN clears the flag before any
                // move is checked.
                horizontalDrag = true;
                break;
        }
        // Any event not claimed here goes to ViewPager's own interception, including the down it
        // needs to start tracking.
        return super.onInterceptTouchEvent(ev);
    }
}
