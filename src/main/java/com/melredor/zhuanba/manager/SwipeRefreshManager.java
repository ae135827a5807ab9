/*
 * A lazily created singleton whose attach methods set shared options on the refresh layout or list
 * they are given. Both ignore null and keep no reference to what they set up.
 */
package com.melredor.zhuanba.manager;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.melredor.zhuanba.view.SuperSwipeRefreshLayout;
import com.melredor.zhuanba.wedget.swiptlistview.SwipeListView;

/**
 * Gives every pull-to-refresh layout and load-more list of the app the same behaviour: the list
 * moves down with the refresh header over a clear background, and lists do not glow at their ends.
 */
public class SwipeRefreshManager {

    private static SwipeRefreshManager instance;

    /**
     * synchronized so that two threads making their first call still share one instance.
     */
    public static synchronized SwipeRefreshManager getInstance() {
        if (instance == null) {
            instance = new SwipeRefreshManager();
        }
        return instance;
    }

    public void attach(SuperSwipeRefreshLayout layout) {
        if (layout == null) {
            return;
        }
        layout.setHeaderViewBackgroundColor(Color.TRANSPARENT);
        layout.setTargetScrollWithLayout(true);
    }

    public void attach(SwipeListView listView, Activity activity) {
        if (listView == null) {
            return;
        }
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // No divider is drawn above footer views such as a load-more row.
        listView.setFooterDividersEnabled(false);
    }
}
