/*
 * Shows paged search results in a RecyclerView that switches between a vertical list and a
 * two-column grid, with a loading footer, swipe-to-refresh, a go-up button with a visible/total
 * counter, and a pinned copy of the navigation bar. requestData builds the URL with
 * buildSearchKeyUrl and starts a SearchRequestTask whose reply goes to the handler as
 * MSG_SEARCH_PAGE. The parse* overrides turn the JSON into Bundle entries. onDataReady and
 * showSearchResults then clear or extend the adapter. Paging state is shared through the inherited
 * fields page, isFirstPage, isLoadingMore and noMoreData, which loadMore, onRefresh2,
 * onRefreshType and showSearchResults set in turn.
 */
package com.melredor.zhuanba.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.adapter.BaseRecyclerAdapter;
import com.melredor.zhuanba.adapter.SimpleDynamicAdapter;
import com.melredor.zhuanba.adapter.YouHuiListAdapter;
import com.melredor.zhuanba.api.response.RequestHelper;
import com.melredor.zhuanba.bean.SearchMallModle;
import com.melredor.zhuanba.bean.SearchNavigatonNewModle;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.manager.SwipeRefreshManager;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.ScreenUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.SuperSwipeRefreshLayout;
import com.melredor.zhuanba.wedget.headerviewpager.HeaderScrollable;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询结果页
 */
public class SearchResultFragment extends SearchFragment implements SuperSwipeRefreshLayout.OnSwipeRefreshListener, HeaderScrollable.HeaderPagerListener {


    /**
     * Public so other code can reach the result list; it is also what getScrollableView returns.
     */
    public RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    /**
     * Adapter position of the last visible row, updated in onScrolled and read by the idle check
     * and by updateCountView.
     */
    private int lastVisiblePosition;
    private ImageView goUpButton;
    /**
     * Counter badge showing visibleCountText over totalCountText; shown only while scrolling down
     * past position 1.
     */
    private View countLayout;
    private TextView visibleCountText;
    private TextView totalCountText;
    /**
     * Value that page is reset to on every refresh; loadMore increments page from here.
     */
    private static final int FIRST_PAGE = 1;
    private LinearLayoutManager navigationLayoutManager2;
    /**
     * Second horizontal navigation list inside topArea, pinned under the title bar and fed the
     * same adapter as the header's navigationRecycler.
     */
    private RecyclerView navigationRecycler2;
    private RelativeLayout topArea;
    /**
     * Shown in place of footerView when the first page has no rows; setFooterHidden leaves it
     * alone.
     */
    private View noDataView;
    private View footerView;
    private ImageView navigationMoreButton;
    /**
     * Either a SimpleDynamicAdapter or a YouHuiListAdapter, chosen once in initAdapter from
     * isDynamicSearch.
     */
    private BaseRecyclerAdapter adapter;
    private View navigationSpaceView;
    private SuperSwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Arguments must be set before the fragment is shown, since they are dereferenced here and
        // later in onResume, onPause and item clicks.
        arguments = getArguments();
        showFilter = arguments.getBoolean("isVertical",true);
        // The root view is inflated and initialised only once and then reused, so list state
        // survives view recreation.
        if (rootView10 == null) {
            rootView10 = inflater.inflate(R.layout.f_search_result_new_layout, container,
                    false);
            initViews(rootView10);
        }
        // A view can have only one parent, so the cached root is detached from its old container
        // before being returned again.
        if (rootView10.getParent() != null) {
            ((ViewGroup) rootView10.getParent()).removeView(rootView10);
        }
        return rootView10;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        swipeRefreshLayout = (SuperSwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnSwipeRefreshListener(this);
        SwipeRefreshManager.getInstance().attach(swipeRefreshLayout);
        // Pull-to-refresh stays off until setRefreshEnabled(true) is called.
        swipeRefreshLayout.setEnabled(false);
        recyclerView = (RecyclerView) view.findViewById(R.id.mRecyclerView);
        initSuspendNavigation(view);
        // initAdapter creates the adapter, so it must run before initRecyclerView and
        // initFooterViews, which both use it.
        initAdapter();
        initRecyclerView();
        initHeader();
        initFooterViews();
        initGoUpViews(view);
    }

    /**
     * 初始化列表底部加载视图和无数据视图
     */
    private void initFooterViews() {
        // Inflated with recyclerView as parent only for layout params; attachToRoot is false
        // because the adapter places the views itself.
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        footerView = layoutInflater.inflate(R.layout.f_search_recycle_footer_layout, recyclerView, false);
        // Starts hidden; loadMore shows it while a page is loading and showSearchResults hides it
        // again.
        footerView.setVisibility(View.GONE);
        adapter.setFooterView(footerView);
        noDataView = layoutInflater.inflate(R.layout.page_search_no_data, recyclerView, false);
    }

    private void initSuspendNavigation(View view) {
        topArea = (RelativeLayout) view.findViewById(R.id.rl_top_area);
        navigationRecycler2 = (RecyclerView) view.findViewById(R.id.rv_navigation);
        navigationMoreButton = (ImageView) view.findViewById(R.id.iv_navigation_bar_more);
        navigationSpaceView = view.findViewById(R.id.v_suspend_navigation_space);
        navigationLayoutManager2 = new LinearLayoutManager(activity);
        navigationLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        navigationRecycler2.setLayoutManager(navigationLayoutManager2);
        // The pinned bar stays hidden until updateNavigationVisibility sees the header navigation
        // scroll under the title bar.
        topArea.setVisibility(View.GONE);
    }

    private void initAdapter() {
        if (isDynamicSearch) {
            adapter = SimpleDynamicAdapter.create(activity);
        } else {
            adapter = new YouHuiListAdapter(activity);
            ((YouHuiListAdapter) adapter).setYouHuiMode(showFilter);
        }
        // A fresh list is created here, so any earlier rows in resultList are dropped when the
        // views are built.
        resultList = new LinkedList<>();
    }

    /**
     * Swaps the list between a vertical list (true) and a two-column grid (false) and keeps the
     * top row. It reads the first visible position from the manager being replaced, so that
     * manager must already exist, and the cast needs the YouHuiListAdapter, not dynamic search.
     * Example: grid showing item 7 first, setVertical(true) attaches the list and scrolls to 7.
     */
    public void setVertical(boolean showFilterTag) {
        showFilter = showFilterTag;
        int topPosition;
        if (showFilterTag) {
            if (linearLayoutManager == null) {
                linearLayoutManager = new LinearLayoutManager(activity);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            }
            topPosition = gridLayoutManager.findFirstVisibleItemPosition();
            recyclerView.setLayoutManager(linearLayoutManager);
        } else {
            if (gridLayoutManager == null) {
                gridLayoutManager = new GridLayoutManager(activity, 2);
            }
            topPosition = linearLayoutManager.findFirstVisibleItemPosition();
            recyclerView.setLayoutManager(gridLayoutManager);
        }
        ((YouHuiListAdapter) adapter).setYouHuiMode(showFilterTag);
        // Re-setting the adapter makes it rebind all rows with the layouts of the new mode.
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(topPosition);
    }


    /**
     * Page dots are not used in this screen, so this override does nothing.
     */
    protected void buildDot(int select) {

    }

    private void initRecyclerView() {
        // showFilter, read from the "isVertical" argument, picks the starting layout; the other
        // manager is created later by setVertical.
        if (showFilter) {
            linearLayoutManager = new LinearLayoutManager(activity);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
        } else {
            gridLayoutManager = new GridLayoutManager(activity, 2);
            recyclerView.setLayoutManager(gridLayoutManager);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int
                    newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The last adapter position is the footer, so being idle with it visible means the
                // bottom was reached; isLoadingMore is set by loadMore, so no second page starts
                // while it is true.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 ==
                        adapter.getItemCount()) {
                    if (!isLoadingMore) {
                        loadMore();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Stays 0 when no manager matches, which still lets the navigation check below
                // run.
                int firstCompletelyPosition = 0;
                if (showFilter) {
                    if (linearLayoutManager != null) {
                        lastVisiblePosition = linearLayoutManager
                                .findLastVisibleItemPosition();
                        firstCompletelyPosition = linearLayoutManager
                                .findFirstCompletelyVisibleItemPosition();
                    }
                } else {
                    if (gridLayoutManager != null) {
                        lastVisiblePosition = gridLayoutManager
                                .findLastVisibleItemPosition();
                        firstCompletelyPosition = gridLayoutManager
                                .findFirstCompletelyVisibleItemPosition();
                    }
                }
                updateCountView(dy);
                if (hasNavigation) {
                    // Only while position 0 or 1 is the first fully visible row, that is near the
                    // header, is the navigation bar position checked again.
                    if (firstCompletelyPosition <= 1) {
                        updateNavigationVisibility();
                    }
                }
            }
        });

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<YouHuiListModle>() {
            @Override
            public void onItemClick(View view, int position, YouHuiListModle data) {
                // The flag is written into the fragment's own arguments bundle, which is then
                // passed on to the detail screen.
                arguments.putBoolean("is_dynamic_search", isDynamicSearch);
                activity.openYouHuiDetailBundle(data, arguments);
            }
        });
    }

    /**
     * Pins the navigation bar under the title bar once the header's navigationRecycler has
     * scrolled above it. The threshold is title bar height plus status bar height minus 1 pixel.
     * Example: 144 px bar and 72 px status bar give 215; a header list at y 200 shows topArea, at
     * y 300 hides it.
     */
    private void updateNavigationVisibility() {
        int[] location = new int[2];
        navigationRecycler.getLocationOnScreen(location);
        if (location[1] < activity.getResources().getDimension(R.dimen
                .title_bar_home_height_top) + ScreenUtils.getStatusBarHeight(activity) - 1) {
            if (!topArea.isShown()) {
                // Without an adapter there is nothing to show, so the bar stays hidden.
                if (navigationAdapter != null) {
                    topArea.setVisibility(View.VISIBLE);
                    // When navigationItemWidth is -1, the more button and its spacer are shown.
                    if (navigationItemWidth  > -1) {
                        navigationMoreButton.setVisibility(View.GONE);
                        navigationSpaceView.setVisibility(View.GONE);
                    } else {
                        navigationMoreButton.setVisibility(View.VISIBLE);
                        navigationSpaceView.setVisibility(View.VISIBLE);
                    }
                    // The same navigationAdapter now backs both the header list and this pinned
                    // list.
                    navigationRecycler2.setAdapter(navigationAdapter);
                }
            }
        } else {
            if (topArea.isShown()) {
                topArea.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 分页加载更多数据
     */
    private void loadMore() {
        // noMoreData is set by showSearchResults when a page comes back empty or null, so no further
        // page is requested.
        if (noMoreData) {
            setFooterHidden(true);
            activity.showToast(activity.getString(R.string.E_MSG_04));
        } else {
            if (!activity.checkNetworkState()) {
                setFooterHidden(true);
                activity.showToast("亲，网络好像走丢了(T＿T)");
            } else {
                // isLoadingMore is set before the request so repeated scroll-idle events cannot
                // start parallel loads; page is advanced before requestData.
                isLoadingMore = true;
                setFooterHidden(false);
                page++;
                hasNavigationList = false;
                requestData();
            }
        }
    }

    /**
     * Toggles only the loading footer; when noDataView is the footer it stays visible whatever
     * flag is passed.
     */
    private void setFooterHidden(boolean flag) {
        View relativeLayout = adapter.getFooterView();
        if (relativeLayout != null && relativeLayout != noDataView) {
            if (flag) {
                relativeLayout.setVisibility(View.GONE);
            } else {
                relativeLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 刷新数据
     *
     * @param search_type 搜索类型
     */
    @Override
    public void onRefreshType(String search_type) {
        // A change of search type starts again from page 1 with an empty list; navigationAdapter
        // must already exist for the notify below.
        page = FIRST_PAGE;
        // Only type "1" asks for the navigation list along with this request.
        hasNavigationList = (search_type != null && "1".equals(search_type));
        adapter.clearItems();
        if (countLayout.isShown()) {
            countLayout.setVisibility(View.GONE);
        }
        navigationAdapter.notifyDataSetChanged();
        topArea.setVisibility(View.GONE);
        requestData();
    }

    /**
     * Counts below 5 pixels of scroll in either direction change nothing, which avoids flicker.
     * Scrolling down shows both the counter and go-up, scrolling up keeps go-up but hides the
     * counter, and at position 1 or above the top both are hidden.
     */
    private void updateCountView(int dy) {
        if (lastVisiblePosition > 1) {
            if (dy > 5) {
                if (!countLayout.isShown()) {
                    countLayout.setVisibility(View.VISIBLE);
                }
                if (!goUpButton.isShown()) {
                    goUpButton.setVisibility(View.VISIBLE);
                }
                int count = lastVisiblePosition;
                int total = adapter.getItems().size();
                // lastVisiblePosition counts the header and footer positions too, so it is
                // clamped. Example: last visible position 12 with 10 rows shows 10 / 10.
                if (count > total) {
                    count = total;
                }
                visibleCountText.setText("" + count);
                totalCountText.setText("" + total);
            } else if (dy < -5) {
                if (!goUpButton.isShown()) {
                    goUpButton.setVisibility(View.VISIBLE);
                }
                if (countLayout.isShown()) {
                    countLayout.setVisibility(View.GONE);
                }
            }
        } else {
            if (countLayout.isShown()) {
                countLayout.setVisibility(View.GONE);
            }
            if (goUpButton.isShown()) {
                goUpButton.setVisibility(View.GONE);
            }
        }

    }

    private void requestData() {
        currentUrl = buildSearchKeyUrl();
        // With no URL nothing is requested and only a toast is shown.
        if (StringUtils.isEmpty(currentUrl)) {
            activity.showToast(activity.getString(R.string.E_MSG_03));
        } else {
            // The reply is posted to handler under MSG_SEARCH_PAGE and handled by
            // SearchResponseCallback.
            secondaryTask = new SearchRequestTask(activity, currentUrl, handler, MSG_SEARCH_PAGE);
            secondaryTask.setListener(new SearchResponseCallback());
            secondaryTask.setCacheKey(currentUrl);
            secondaryTask.setCacheVersion(300);
            // Keyed by URL with version 300, but caching is switched off for these page requests.
            secondaryTask.setNeedCache(false);
            secondaryTask.start2();
            hasResultItems = false;
        }
    }


    @Override
    protected void hideLoading() {
        progressLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * isFirstPage is set by onRefresh2; the old rows are cleared only when the new first page
     * arrives, so they stay visible while it loads.
     */
    @Override
    protected void onDataReady() {
        if (isFirstPage) {
            isFirstPage = false;
            adapter.clearItems();
            resultList.clear();
            hasNavigation = true;
            hasNavigationList = true;
        }
    }


    @Override
    protected void showSearchResults(Bundle bundle) {
        setFooterHidden(true);
        // The rows list is stored by parseListCategory as a Serializable LinkedList.
        List<YouHuiListModle> list = (List<YouHuiListModle>) bundle.getSerializable("rows");
        if (list != null) {
            if (list.size() > 0) {
                // The footer sits at the last position; it is removed and set again so it stays
                // after the newly appended rows.
                adapter.notifyItemRemoved(adapter.getItemCount() - 1);
                adapter.setFooterView(footerView);
                adapter.appendItems(list);
                noDataLayout.setVisibility(View.GONE);
                noMoreData = false;
            } else {
                // An empty later page only means the end of the list. An empty first page swaps
                // the footer for noDataView.
                if (page > 1) {
                    noDataLayout.setVisibility(View.GONE);
                    activity.showToast(activity.getString(R.string.E_MSG_04));
                    if (adapter.getFooterView() != null) {
                        adapter.getFooterView().setVisibility(View.GONE);
                    }
                } else {
                    activity.showToast("没有符合条件的结果");
                    adapter.notifyItemRemoved(adapter.getItemCount() - 1);
                    adapter.setFooterView(noDataView);
                }
                // Once set, loadMore shows the end-of-list toast instead of requesting, until
                // onRefresh2 clears it.
                noMoreData = true;
            }
        } else {
            activity.showToast("没有符合条件的结果");
            adapter.notifyItemRemoved(adapter.getItemCount() - 1);
            adapter.setFooterView(noDataView);
            noMoreData = true;
        }
    }

    @Override
    protected void refreshData() {
        requestData();
    }

    @Override
    protected void parseSearchFenlei(JSONObject json, Bundle data) {
        // If the key is missing, the bundle is left untouched.
        if (json.has("search_fenlei")) {
            try {
                String fenleiString = json.getString("search_fenlei");
                if (fenleiString != null) {
                    data.putSerializable("search_fenlei", JsonUtils.parseList(new
                            JSONArray(fenleiString), SearchNavigatonNewModle.class));
                    // The "requset_ok" key is spelled as shown and must be read with the same
                    // spelling.
                    data.putBoolean("requset_ok",true);
                } else {
                    data.putString("error_msg", "数据解析异常");
                }
            } catch (Exception e) {
                e.printStackTrace();
                data.putBoolean("requset_ok", false);
                data.putString("error_msg", "数据解析异常");
            }
        }
    }

    @Override
    protected void parseSectionData(JSONObject json, Bundle data) {
        // Same pattern as parseSearchFenlei, for the store list parsed into SearchMallModle items.
        if (json.has("storelist")) {
            try {
                String storeString = json.getString("storelist");
                if (storeString != null) {
                    data.putSerializable("storelist", JsonUtils.parseList(new
                            JSONArray(storeString), SearchMallModle.class));
                    data.putBoolean("requset_ok",true);
                } else {
                    data.putString("error_msg", "数据解析异常");
                }
            } catch (Exception e) {
                e.printStackTrace();
                data.putBoolean("requset_ok", false);
                data.putString("error_msg", "数据解析异常");
            }
        }
    }

    @Override
    protected void parseListCategory(JSONObject json, Bundle data) {
        // No has() check here: a missing "rows" key throws and is recorded as a failed request in
        // the catch.
        try {
            String rowsString = json.getString("rows");
            if (rowsString != null) {
                List<YouHuiListModle> list = new LinkedList<>();
                // Parsed into a LinkedList, which is Serializable, so showSearchResults can read
                // it back with getSerializable.
                data.putSerializable("rows", (Serializable) JsonUtils.parseList(new JSONArray(rowsString),
                        list, YouHuiListModle.class));
                data.putBoolean("requset_ok",true);
            } else {
                data.putString("error_msg", "数据解析异常");
            }
        } catch (Exception e) {
            data.putBoolean("requset_ok", false);
            data.putString("error_msg", "数据解析异常");
        }
    }

    @Override
    protected void dismissProgress() {
        super.dismissProgress();
        // When hot categories are shown first, both the main search URL and, if one was built, the
        // current page URL are handed to loadFallbackCache under their message ids.
        if (showHotCategoryFirst) {
            RequestHelper.loadFallbackCache(MSG_SEARCH_DATA, new SearchResponseCallback(), activity, lastUrl, handler);
            if (currentUrl != null) {
                RequestHelper.loadFallbackCache(MSG_SEARCH_PAGE, new SearchResponseCallback(), activity, currentUrl, handler);
            }
        }
    }

    @Override
    protected void addHeaderView(View headerView) {
        // The header becomes the adapter's position 0, ahead of the result rows.
        adapter.setHeaderView(headerView);
    }

    @Override
    protected void setRefreshEnabled(boolean state) {
        // May be called before initViews has found the layout, hence the null check.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(state);
        }
    }
    private void initGoUpViews(View view) {
        goUpButton = (ImageView) view.findViewById(R.id.iv_go_up);
        countLayout = view.findViewById(R.id.in_lv_count);
        visibleCountText = (TextView) view.findViewById(R.id.tv_visible_count);
        totalCountText = (TextView) view.findViewById(R.id.tv_total_count);
        // In YouHui mode both floating controls get the YouHui-coloured round frame.
        if (isYouHuiMode) {
            goUpButton.setBackgroundResource(R.drawable.shape_circle_youhui_color_frame);
            countLayout.setBackgroundResource(R.drawable.shape_circle_youhui_color_frame);
        }
        goUpButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // Ignores clicks while the button is hidden.
                if (goUpButton.isShown()) {
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        });

        countLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Scrolls to position 1, the row just after position 0.
                recyclerView.smoothScrollToPosition(1);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name includes "youhuitype" (0 when absent) and matches onPause, so each start
        // pairs with an end.
        MobclickAgent.onPageStart("SearchMainFragment" + arguments.getInt("youhuitype", 0));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SearchMainFragment" + arguments.getInt("youhuitype", 0));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh() {
        // Scrolls to the top right away; the reload itself is delayed by onRefresh2.
        recyclerView.smoothScrollToPosition(0);
        onRefresh2();
    }

    public void onRefresh2() {
        // Paging is reset 2000 ms after the swipe. isFirstPage makes onDataReady clear the old
        // rows, and hasContent chooses between a keyword search and the plain result request.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Cleared so that loadMore can page again after an earlier list had ended.
                noMoreData = false;
                page = FIRST_PAGE;
                isFirstPage = true;
                topArea.setVisibility(View.GONE);
                if (hasContent()) {
                    requestSearch(urlParams);
                    primaryTask.start2();
                } else {
                    requestData();
                }
            }
        }, 2000);

    }

    @Override
    public void onPullEnable(boolean isSwipeDown) {
        // The pinned bar is hidden on any pull, whatever the direction.
        topArea.setVisibility(View.GONE);
    }

    /**
     * Returns the result list as this page's scrollable view for the header pager.
     */
    @Override
    public View getScrollableView() {
        return recyclerView;
    }
}
