/*
 * Reports the vertical scroll offset to a listener, both while the finger is down and while the
 * view keeps moving after release.
 */
package com.melredor.zhuanba.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
    private int lastScrollY;
    private OnScrollListener scrollListener;

    public interface OnScrollListener {

        void onScroll(int scrollY);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.scrollListener = onScrollListener;
    }

    public MyScrollView(Context context) {
        this(context, null);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Polls every 5 ms after release: each changed scrollY is stored and another poll queued, so
     * polling stops at the first unchanged read. The listener hears every poll; with lastScrollY
     * 200, reads of 250, 300, 300 report all three.
     */
    private Handler scrollHandler = new Handler() {
        public void handleMessage(Message msg) {
            int scrollY = getScrollY();

            if (lastScrollY != scrollY) {
                lastScrollY = scrollY;
                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 5);
            }
            if (scrollListener != null) {
                scrollListener.onScroll(scrollY);
            }

        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollListener != null) {
            // Also sets lastScrollY, which the first poll compares against.
            scrollListener.onScroll(lastScrollY = this.getScrollY());
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // Only the release starts polling, which then follows a fling until it settles.
                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 5);
                break;
        }
        return super.onTouchEvent(ev);
    }
}
