/*
 * Builds one TextView per adapter page inside a horizontal LinearLayout and keeps it in step with
 * the pager through PageListener. While the pager scrolls, onPageScrolled stores the left page and
 * its fraction, and onDraw blends the indicator between that tab and the next. The row also
 * scrolls so the moving tab stays centred. When a page is selected or scrolling stops, updateTabs
 * recolours the titles and reapplies the width mode and padding. There are no tabs until
 * setViewPager is called with a pager that already has its adapter.
 */
package com.melredor.zhuanba.wedget.headerviewpager.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tab titles for a ViewPager, taken from the adapter's page titles, with an indicator
 * line under the current tab that follows the pager while it scrolls. The tabs either keep their
 * own width (and the row scrolls) or share the row's width equally.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** Left and right padding of each tab, in pixels, when the tabs are not spread evenly. */
    public static final int DEFAULT_TAB_PADDING = 24;

    /**
     * Title colour for every tab except the current one; the current tab and the indicator use
     * SELECTED_COLOR.
     */
    private static final int TEXT_COLOR = 0xFF666666;
    private static final int SELECTED_COLOR = 0xFFFF5A00;

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint;
    /**
     * 2 dp, converted to pixels once at construction.
     */
    private final int indicatorHeight;
    private final int textSize;

    private ViewPager pager;
    private int tabPadding = DEFAULT_TAB_PADDING;
    private boolean navigateBarAverage;
    /**
     * Index of the tab the indicator starts from: the current page when idle, or the left of the
     * two visible pages while scrolling.
     */
    private int currentPosition;
    /**
     * Fraction from 0 to 1 of the way toward the next tab, as reported by the pager.
     */
    private float currentPositionOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to at least the strip's width, which the equal-width mode needs so
        // its weights fill the row.
        setFillViewport(true);
        // Lets onDraw run for this view group, which would otherwise skip drawing itself and the
        // indicator.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(SELECTED_COLOR);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics());
    }

    /** The tab text size in pixels. */
    public int getTextSize() {
        return textSize;
    }

    /** true: the tabs share the row's width equally; false: each tab is as wide as its text. */
    public void setNavigateBarAverage(boolean navigateBarAverage) {
        this.navigateBarAverage = navigateBarAverage;
        updateTabs();
    }

    public void setTabPaddingLeftRight(int padding) {
        this.tabPadding = padding;
        updateTabs();
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // The single listener slot is used, so a later clearOnPageChangeListeners() on the pager
        // leaves the strip attached.
        pager.setOnPageChangeListener(new PageListener());
        // Starts the indicator on the pager's current page with no partial offset.
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        // Rebuilds every tab from scratch, so it can run again after the adapter changes.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            // A null title gives an empty tab.
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // Copied into a final local so each click listener keeps its own index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab);
        }
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // A width of 0 with weight 1 splits the row equally among the tabs; WRAP_CONTENT keeps
            // each tab at its text width and lets the row scroll.
            tab.setLayoutParams(navigateBarAverage
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            // The same padding also insets the indicator in onDraw.
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            // Only currentPosition gets the highlight, so this must run again whenever that index
            // changes.
            tab.setTextColor(i == currentPosition ? SELECTED_COLOR : TEXT_COLOR);
        }
        invalidate();
    }

    private void scrollToChild(int position, int offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        // Keeps the current tab near the middle of the row.
        int scrollX = tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2;
        scrollTo(scrollX, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View current = tabsContainer.getChildAt(currentPosition);
        if (isInEditMode() || current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        // next is null on the last tab, so there the indicator stays under the current tab.
        View next = tabsContainer.getChildAt(currentPosition + 1);
        if (currentPositionOffset > 0f && next != null) {
            // Linear blend between the two tabs. Example: current 0..100, next 100..250 and offset
            // 0.5 give 50..175.
            left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
        }
        int height = getHeight();
        // Drawn along the bottom edge, indicatorHeight tall, and narrowed by tabPadding on each
        // side so it sits under the text.
        canvas.drawRect(left + tabPadding, height - indicatorHeight, right - tabPadding, height, indicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                // The scroll offset grows with the fraction of the way to the next tab, so the row
                // follows the drag smoothly.
                scrollToChild(position, (int) (positionOffset * tab.getWidth()));
            }
            // Redraws only the indicator; the title colours change once a page is selected.
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            currentPositionOffset = 0f;
            updateTabs();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // On settling, the strip snaps to the pager's actual page and clears any leftover
            // partial offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                currentPositionOffset = 0f;
                currentPosition = pager.getCurrentItem();
                scrollToChild(currentPosition, 0);
                updateTabs();
            }
        }
    }
}
