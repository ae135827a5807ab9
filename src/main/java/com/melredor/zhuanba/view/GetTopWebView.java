/*
 * Keeps a SuperSwipeRefreshLayout enabled only while this WebView is scrolled to its top.
 * setSwipeRefreshLayout sets the state once from the current scroll, and every later scroll change
 * updates it from the new vertical offset.
 */
package com.melredor.zhuanba.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView inside a pull-to-refresh layout: the pull is allowed only while the page is scrolled
 * to its top, so scrolling the page back up does not start a refresh.
 */
public class GetTopWebView extends WebView {

    private SuperSwipeRefreshLayout swipeRefreshLayout;

    public GetTopWebView(Context context) {
        super(context);
    }

    public GetTopWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeRefreshLayout(SuperSwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
        // The layout must not be null here, unlike in onScrollChanged, which skips the update
        // until a layout is set.
        swipeRefreshLayout.setEnabled(getScrollY() == 0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(t == 0);
        }
    }
}
