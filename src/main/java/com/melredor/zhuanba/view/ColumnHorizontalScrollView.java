/*
 * Lets a horizontally scrolling tab row ignore touches while its content fits. setup stores the
 * inner row and the width it is compared against. Both touch overrides ask canScroll before
 * handing the event to HorizontalScrollView, so a row that fits neither intercepts nor scrolls.
 */
package com.melredor.zhuanba.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * The scrolling row of channel tabs. It scrolls only when its tabs are wider than the screen.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

    private LinearLayout columnContent;
    private int screenWidth;

    public ColumnHorizontalScrollView(Context context) {
        super(context);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The tab row inside this view and the screen width it is measured against. */
    public void setup(Activity activity, int screenWidth, LinearLayout columnContent) {
        this.screenWidth = screenWidth;
        this.columnContent = columnContent;
    }

    private boolean canScroll() {
        // Until setup is called there is no row to measure, so the view acts as a plain
        // HorizontalScrollView; a row 720 px wide against a 1080 px width fails the test.
        return columnContent == null || columnContent.getWidth() > screenWidth;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canScroll() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll() && super.onTouchEvent(ev);
    }
}
