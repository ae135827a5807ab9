/*
 * Lets a header pager ask the current page for its scrolling view, so it can tell whether that
 * content is at its top.
 */
package com.melredor.zhuanba.wedget.headerviewpager;

import android.view.View;

/**
 * What a HeaderViewPager needs from the page below its header.
 */
public interface HeaderScrollable {

    interface HeaderPagerListener {

        /** The page's scrolling view (list, grid, scroll view); null if it has none. */
        View getScrollableView();

        /** Scrolls the page's content back to its start. */
        default void scrollToTop() {
        }
    }
}
