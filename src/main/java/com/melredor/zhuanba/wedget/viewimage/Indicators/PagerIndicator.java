/*
 * Attaches one listener to a ViewPager: a page selection recolours the dots, and scroll state
 * changes go to the PageChangeListener. redraw must run whenever the adapter's count changes,
 * because the dots are rebuilt from that count and nothing else updates it.
 */
package com.melredor.zhuanba.wedget.viewimage.Indicators;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of dots, one per slide, with the current slide's dot highlighted. It also tells its
 * listener whether the pager is at rest, so a host can keep pull-to-refresh off while the user
 * drags the slider.
 */
public class PagerIndicator extends LinearLayout {

    private static final int SELECTED_COLOR = 0xFFFFFFFF;
    /**
     * The same white at half alpha.
     */
    private static final int UNSELECTED_COLOR = 0x80FFFFFF;

    private ViewPager pager;
    private PageChangeListener pageChangeListener;
    /**
     * Dots are 6 dp wide with 3 dp side margins, converted by density at construction.
     */
    private final int dotSize;
    private final int dotMargin;

    private final ViewPager.OnPageChangeListener pagerListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                // True only at SCROLL_STATE_IDLE; dragging and settling both report false.
                pageChangeListener.onRefreshVisibility(state == ViewPager.SCROLL_STATE_IDLE);
            }
        }
    };

    public PagerIndicator(Context context) {
        this(context, null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        dotSize = (int) (6 * density);
        dotMargin = (int) (3 * density);
    }

    public void setVPPageChangeAction(PageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /** Follows the pager; calling it again with the same pager only redraws the dots. */
    public void setViewPager(ViewPager viewPager) {
        if (pager != viewPager) {
            if (pager != null) {
                // Detaches from the previous pager so it no longer moves these dots.
                pager.removeOnPageChangeListener(pagerListener);
            }
            pager = viewPager;
            pager.addOnPageChangeListener(pagerListener);
        }
        redraw();
    }

    /** Rebuilds the dots after slides were added or removed. */
    public void redraw() {
        // No pager or no adapter gives zero dots.
        int count = (pager == null || pager.getAdapter() == null) ? 0 : pager.getAdapter().getCount();
        removeAllViews();
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(dotSize, dotSize);
            lp.setMargins(dotMargin, 0, dotMargin, 0);
            addView(dot, lp);
        }
        // A single slide needs no dots.
        setVisibility(count > 1 ? VISIBLE : INVISIBLE);
        // The highlight follows the pager's current page, or the first dot when there is no pager.
        select(pager == null ? 0 : pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // Each dot gets a fresh oval, so the dots never share one drawable's colour.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? SELECTED_COLOR : UNSELECTED_COLOR);
            getChildAt(i).setBackgroundDrawable(dot);
        }
    }

    public interface PageChangeListener {
        /** true when the slider is at rest, false while it is being dragged or settling. */
        void onRefreshVisibility(boolean visible);
    }
}
