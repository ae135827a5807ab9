/*
 * Extends the support SwipeRefreshLayout by watching every touch in dispatchTouchEvent before
 * passing it on. A downward move from the press point becomes a pull while the layout is enabled,
 * not refreshing and its child cannot scroll up. onPull hands the scaled pull distance to the
 * listener, optionally to the child's translation, and compares it with the trigger distance.
 * Release or cancel runs endPull, which eases the child back. The refresh itself is still started
 * by the support layout, through the OnRefreshListener that setOnSwipeRefreshListener installs.
 */
package com.melredor.zhuanba.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Pull-to-refresh layout around one scrolling child. Besides the refresh itself it reports the
 * pull distance and whether a release would refresh, and can let the child follow the finger.
 */
public class SuperSwipeRefreshLayout extends SwipeRefreshLayout {

    /** Same ratio and trigger distance as the support layout's own drag. */
    private static final float DRAG_RATE = 0.5f;
    private static final int TRIGGER_DISTANCE_DP = 64;

    private OnSwipeRefreshListener swipeListener;
    private final View spinnerView;
    private final int triggerDistance;
    /**
     * Remembered so initHeader can apply it again after setHeaderViewBackgroundColor.
     */
    private int headerBackgroundColor = 0xFFFAFAFA;
    private boolean targetScrollWithLayout;
    private float downY;
    private boolean pulling;
    private boolean pullEnabled;

    public SuperSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The support layout adds its spinner as the first child in its constructor.
        spinnerView = getChildAt(0);
        triggerDistance = (int) (TRIGGER_DISTANCE_DP * getResources().getDisplayMetrics().density);
    }

    public void setOnSwipeRefreshListener(OnSwipeRefreshListener listener) {
        this.swipeListener = listener;
        // A null listener also removes the support layout's refresh callback.
        setOnRefreshListener(listener == null ? null : new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (swipeListener != null) {
                    swipeListener.onRefresh();
                }
            }
        });
    }

    public void setHeaderViewBackgroundColor(int color) {
        headerBackgroundColor = color;
        setProgressBackgroundColorSchemeColor(color);
    }

    /** When true, the list moves down with the finger while pulling. */
    public void setTargetScrollWithLayout(boolean targetScrollWithLayout) {
        this.targetScrollWithLayout = targetScrollWithLayout;
    }

    /** Applies the header's background and spinner colours. */
    public void initHeader() {
        setProgressBackgroundColorSchemeColor(headerBackgroundColor);
        setColorSchemeColors(0xFFFF5A00, 0xFFFFB400, 0xFFFF2D4B);
    }

    /** Loading more is done by the list's own footer (SwipeListView); this only resets the pull. */
    public void initFooter() {
        endPull();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // These checks run before super handles the event, so the pull is tracked even when the
        // child consumes the touches.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                pullEnabled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Once pulling, the child's scroll position is no longer checked, so the pull goes
                // on until release. For example a 200 px finger move gives a pull of 100 px; with
                // a 64 dp trigger at density 3 (192 px) the finger must travel 384 px.
                if (isEnabled() && !isRefreshing() && dy > 0 && (pulling || !canChildScrollUp())) {
                    pulling = true;
                    onPull((int) (dy * DRAG_RATE));
                } else if (pulling && dy <= 0) {
                    onPull(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endPull();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void onPull(int distance) {
        if (targetScrollWithLayout) {
            View target = getTarget();
            if (target != null) {
                // The child follows the pull, but never more than twice the trigger distance.
                target.setTranslationY(Math.min(distance, triggerDistance * 2));
            }
        }
        if (swipeListener != null) {
            swipeListener.onPullDistance(distance);
        }
        // onPullEnable fires only when the answer changes, not on every move.
        boolean enable = distance >= triggerDistance;
        if (enable != pullEnabled) {
            pullEnabled = enable;
            if (swipeListener != null) {
                swipeListener.onPullEnable(enable);
            }
        }
    }

    private void endPull() {
        if (pulling) {
            View target = getTarget();
            if (target != null && target.getTranslationY() != 0) {
                // Only a pull that left the child moved animates it back, over 200 ms.
                target.animate().translationY(0).setDuration(200).start();
            }
        }
        pulling = false;
        pullEnabled = false;
    }

    /**
     * The first child that is not the spinner is taken as the scrolling child.
     */
    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != spinnerView) {
                return child;
            }
        }
        return null;
    }

    /**
     * onRefresh runs when a pull past the trigger distance is released. While pulling,
     * onPullDistance gets the distance in pixels and onPullEnable reports whether a release now
     * would refresh. Implementers that only refresh need not override the two pull callbacks.
     */
    public interface OnSwipeRefreshListener {
        void onRefresh();

        default void onPullDistance(int distance) {
        }

        default void onPullEnable(boolean enable) {
        }
    }
}
