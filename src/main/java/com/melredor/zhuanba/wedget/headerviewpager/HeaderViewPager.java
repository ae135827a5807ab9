/*
 * Scrolls the whole layout vertically between 0 and maxY, so the header slides off while the
 * content below keeps the screen's height minus topOffset. onMeasure derives maxY from the
 * header's height. The touch methods take a vertical drag only when the header can still move that
 * way, and a drag down waits until the current page's list is at its top. A release with enough
 * speed starts a Scroller fling, which computeScroll replays frame by frame. Every position change
 * goes through the clamped scrollTo, which reports it to the listener.
 */
package com.melredor.zhuanba.wedget.headerviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * A vertical layout whose first child is a header that scrolls away before the content below it
 * (usually a tab strip and a ViewPager). A drag up first collapses the header down to topOffset;
 * a drag down expands it again once the current page's list is back at its top.
 */
public class HeaderViewPager extends LinearLayout {

    /**
     * Drives flings after a release and is stepped forward in computeScroll.
     */
    private final Scroller scroller;
    private final int touchSlop;
    private final int minimumVelocity;
    private final int maximumVelocity;
    /**
     * Created on the first tracked event of a drag and recycled in endDrag.
     */
    private VelocityTracker velocityTracker;

    private int topOffset;
    /**
     * Largest scrollY: the header height minus topOffset, never below 0, and 0 when there is no
     * visible header.
     */
    private int maxY;
    private float downX;
    private float downY;
    /**
     * Y of the previous handled event, used for the scroll delta of each move.
     */
    private float lastY;
    /**
     * Set once a vertical move passes touchSlop; onTouchEvent scrolls only while it is set.
     */
    private boolean dragging;

    /**
     * May stay null, in which case a drag down is allowed whenever the header is not fully shown.
     */
    private HeaderScrollable.HeaderPagerListener container;
    private OnHeaderScrollListener onScrollListener;

    public HeaderViewPager(Context context) {
        this(context, null);
    }

    public HeaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /** How much of the header stays on screen when it is fully collapsed, in pixels. */
    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
        requestLayout();
    }

    public void setOnScrollListener(OnHeaderScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /** The page whose list decides when the header may be pulled back down. */
    public void setCurrentScrollableContainer(HeaderScrollable.HeaderPagerListener container) {
        this.container = container;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View headView = getChildAt(0);
        maxY = 0;
        if (headView != null && headView.getVisibility() != GONE) {
            // The header is measured with unlimited height, so maxY reflects its full size.
            measureChildWithMargins(headView, widthMeasureSpec, 0,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
            // Example: a 1000 px tall layout with a 300 px header and topOffset 100 gives maxY
            // 200; the layout then measures 1200 and the content gets 900, which is 1000 minus
            // topOffset.
            maxY = Math.max(0, headView.getMeasuredHeight() - topOffset);
        }
        // The content below the header gets the visible height minus topOffset, so it fills the
        // screen once the header is collapsed.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + maxY, MeasureSpec.EXACTLY));
        // A re-measure can shrink maxY below the current scroll, so the scroll is pulled back
        // within range.
        if (getScrollY() > maxY) {
            scrollTo(0, maxY);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                // A touch stops a running fling so the finger takes over from the header's current
                // position.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Only a mainly vertical move beyond touchSlop counts; horizontal swipes stay with
                // the children. Example: dx 5 and dy -20 with a slop of 8 gives a drag up.
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    boolean up = dy < 0;
                    // A drag up is taken while the header can still collapse. A drag down is taken
                    // only while the header is partly hidden and the page's list cannot scroll
                    // further up, so otherwise the list gets the scroll.
                    if ((up && getScrollY() < maxY) || (!up && getScrollY() > 0 && isContainerTop())) {
                        dragging = true;
                        lastY = ev.getY();
                        addVelocity(ev);
                        // Returning true takes the rest of the gesture, so later events come to
                        // onTouchEvent.
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event reaching here feeds the velocity tracker that is read on release.
        addVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down lets this layout receive the moves that follow when no child
                // takes them.
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getY() - lastY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // A finger moving up gives a positive delta, which scrolls the header further
                    // off; scrollTo clamps the result to 0..maxY.
                    float deltaY = lastY - ev.getY();
                    lastY = ev.getY();
                    scrollBy(0, (int) deltaY);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging && velocityTracker != null) {
                    // Velocity in pixels per second, capped at the system maximum.
                    velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                    int velocityY = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > minimumVelocity) {
                        // The sign is flipped because an upward fling has a negative finger
                        // velocity but must raise scrollY; the fling is bounded to 0..maxY.
                        scroller.fling(0, getScrollY(), 0, -velocityY, 0, 0, 0, maxY);
                        postInvalidate();
                    }
                }
                endDrag();
                return true;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                return true;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // Runs on each draw; while a fling is under way it moves to the next position and asks for
        // another frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Example: with maxY 200, y 250 gives 200 and y -10 gives 0. x is ignored, so the layout
        // never scrolls sideways.
        int target = Math.max(0, Math.min(y, maxY));
        // The listener hears only about real changes, so repeated clamped calls stay silent.
        if (target != getScrollY()) {
            super.scrollTo(0, target);
            if (onScrollListener != null) {
                onScrollListener.onScroll(target, maxY);
            }
        }
    }

    private boolean isContainerTop() {
        if (container == null) {
            return true;
        }
        View view = container.getScrollableView();
        // canScrollVertically(-1) is true while the content can still scroll toward its start; a
        // missing view counts as being at the top.
        return view == null || !view.canScrollVertically(-1);
    }

    private void addVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    /**
     * Recycles the tracker so the next gesture starts with fresh velocity data.
     */
    private void endDrag() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    public interface OnHeaderScrollListener {
        /** currentY runs from 0 (header fully shown) to maxY (header collapsed to topOffset). */
        void onScroll(int currentY, int maxY);
    }
}
