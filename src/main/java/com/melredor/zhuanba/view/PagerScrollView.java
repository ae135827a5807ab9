/*
 * A vertical ScrollView that does not claim horizontal swipes, so horizontally scrolling children
 * keep them; a GestureDetector classifies each move by its direction.
 */
package com.melredor.zhuanba.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class PagerScrollView extends ScrollView {
    private GestureDetector gestureDetector;

    public PagerScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGesture();
    }

    public PagerScrollView(Context context) {
        super(context);
        initGesture();
    }

    public PagerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGesture();
    }

    private void initGesture() {
        gestureDetector = new GestureDetector(getContext(),
                new GestureListener());
        // Removes the fading edge drawn at the scroll boundaries.
        setFadingEdgeLength(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts only when ScrollView would and the detector sees a mostly vertical scroll,
        // leaving horizontal swipes to children. With &, the detector receives every event,
        // including the down event.
        return super.onInterceptTouchEvent(ev)
                & gestureDetector.onTouchEvent(ev);
    }

    private class GestureListener extends
            GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {

            // True when a move is at least as vertical as horizontal, ties included: 10 across and
            // 3 down give false, so the ScrollView does not intercept.
            return Math.abs(distanceY) >= Math.abs(distanceX);
        }

    }
}
