/*
 * Registers itself as its own scroll listener and passes every callback on to an outside listener,
 * so paging can check each stop of the scroll. When scrolling stops with the footer row visible,
 * or when the footer is tapped, loadMore fires the bottom listener once. The loading flag then
 * blocks further requests until stopLoadMore or setHasMore(false) ends the load.
 */
package com.melredor.zhuanba.wedget.swiptlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView that asks for the next page when it is scrolled to its last row. A footer shows a
 * spinner while a page loads and, once the list has no more pages, the "no more" text.
 */
public class SwipeListView extends ListView implements AbsListView.OnScrollListener {

    private final LinearLayout footerLayout;
    private final ProgressBar footerProgress;
    private final TextView footerText;
    /**
     * Receives the footer view as its argument whenever the next page is requested.
     */
    private OnClickListener onBottomListener;
    private OnScrollListener externalScrollListener;
    /**
     * True from a request until stopLoadMore, so only one request is in flight at a time.
     */
    private boolean loading;
    private boolean hasMore = true;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 12 dp of vertical footer padding, converted by screen density.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        footerLayout = new LinearLayout(context);
        footerLayout.setGravity(Gravity.CENTER);
        footerLayout.setPadding(0, padding, 0, padding);
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerLayout.addView(footerProgress);
        footerText = new TextView(context);
        footerText.setTextColor(0xFF999999);
        footerLayout.addView(footerText);
        footerProgress.setVisibility(GONE);
        footerText.setVisibility(GONE);
        // A tap on the footer asks for the next page as well, e.g. after a failed load.
        footerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        // Added as a non-selectable footer, so it is not a normal list item, but it still counts
        // in getCount.
        addFooterView(footerLayout, null, false);
        // Calls the superclass directly, because this class's setOnScrollListener only stores an
        // outside listener.
        super.setOnScrollListener(this);
    }

    /** Called with the footer view whenever the next page is wanted. */
    public void setOnBottomListener(OnClickListener onBottomListener) {
        this.onBottomListener = onBottomListener;
    }

    /** Ends the current load: hides the spinner and lets the next bottom reach ask again. */
    public void stopLoadMore() {
        loading = false;
        footerProgress.setVisibility(GONE);
    }

    /** false shows the "no more" text and stops asking for pages; true starts asking again. */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        footerText.setVisibility(hasMore ? GONE : VISIBLE);
        if (!hasMore) {
            stopLoadMore();
        }
    }

    public void setFooterNoMoreText(String text) {
        footerText.setText(text);
    }

    public View getFooterLayout() {
        return footerLayout;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // The outside listener is kept aside and called from this class's callbacks instead of
        // replacing them.
        this.externalScrollListener = listener;
    }

    private void loadMore() {
        // Skips the request when a page is already loading, when no pages remain, or when nobody
        // is listening.
        if (loading || !hasMore || onBottomListener == null) {
            return;
        }
        loading = true;
        footerProgress.setVisibility(VISIBLE);
        onBottomListener.onClick(footerLayout);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes headers and the footer, so the first check needs at least one data row
        // and the second means the footer row is visible. Example: 1 header, 10 rows and the
        // footer give 12 items, so the last visible position must reach 11.
        if (scrollState == SCROLL_STATE_IDLE && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                && getLastVisiblePosition() >= getCount() - 1) {
            loadMore();
        }
        if (externalScrollListener != null) {
            externalScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (externalScrollListener != null) {
            externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
