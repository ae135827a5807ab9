/*
 * Keeps the pull-to-refresh layout from taking sideways swipes away from its children. Once a move
 * in a gesture is judged mostly horizontal, every later move of that gesture is declined, so the
 * child keeps the drag.
 */
package com.melredor.zhuanba.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 解决下拉刷新控件SwipeReFreshLayout与控件ViewPager的冲突
 */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Touch slop is the distance in pixels a finger must move before it counts as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // 记录viewPager是否拖拽的标记
    private boolean horizontalDrag;
    private final int touchSlop;
    private float downX, downY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 记录按下时的坐标
                downY = ev.getY();
                downX = ev.getX();
                // Each new gesture starts undecided.
                horizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a gesture is judged horizontal, later moves are declined without asking the
                // parent class.
                if (horizontalDrag) {
                    return false;
                }
                float moveX = ev.getX();
                float moveY = ev.getY();
                // A move is horizontal once it passes the slop and is wider than it is tall: 30 px
                // across and 5 px down with a slop of 16 qualifies.
                float diffX = Math.abs(moveX - downX);
                float diffY = Math.abs(moveY - downY);
                //横向
                if (diffX > touchSlop && diffX > diffY) {
                    horizontalDrag = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                horizontalDrag = false;
                break;
        }
        // Small and vertical moves fall through to SwipeRefreshLayout, which decides whether to
        // start the refresh pull.
        return super.onInterceptTouchEvent(ev);
    }
}
