/*
 * Shows paged search results in a RecyclerView with a header, a footer that shows load-more
 * progress, a floating copy of the navigation bar, and a go-up button with a scroll counter.
 * initViews wires these views in a fixed order. A scroll that settles on the last adapter position
 * calls loadNextPage, which bumps page and calls requestSearch. The parse methods fill a Bundle
 * whose "rows" entry showSearchResults appends or turns into the no-data footer. Pull-to-refresh
 * and onRefreshType reset page to FIRST_PAGE before requesting again. The page, noMoreData,
 * isLoadingMore and URL fields are shared with the superclass.
 */
package com.melredor.zhuanba.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.melredor.zhuanba.adapter.YouHuiSearchAdapter;
import com.melredor.zhuanba.api.response.RequestHelper;
import com.melredor.zhuanba.bean.SearchMallModle;
import com.melredor.zhuanba.bean.SearchNavigatonNewModle;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.manager.SwipeRefreshManager;
import com.melredor.zhuanba.utils.JsonUtils;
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
 * 搜索结果页
 */
public class SearchResultFragment2 extends SearchFragment implements SuperSwipeRefreshLayout.OnSwipeRefreshListener, HeaderScrollable.HeaderPagerListener {
    /**
     * Pages are numbered from 1, so in showSearchResults a page greater than 1 marks a load-more
     * response.
     */
    private static final int FIRST_PAGE = 1;
    public RecyclerView recyclerView;
    private View footerView;
    /**
     * Adapter position of the last visible row, refreshed in onScrolled; the idle-scroll check
     * compares it with the adapter's item count to detect the end of the list.
     */
    private int lastVisiblePosition;
    private LinearLayoutManager linearLayoutManager;
    private ImageView goUpButton;
    /**
     * Shows "visible / total" while scrolling down; tapping it scrolls to position 1.
     */
    private View countLayout;
    private TextView visibleCountText;
    private TextView totalCountText;
    private SuperSwipeRefreshLayout refreshLayout;

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null until initViews has run, so a resume before view creation skips the
        // rebind.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The analytics page name adds the "youhuitype" argument (default 0), so each type is
        // tracked separately; onPause must end the same name.
        MobclickAgent.onPageStart("SearchMainFragment" + arguments.getInt("youhuitype", 0));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SearchMainFragment" + arguments.getInt("youhuitype", 0));
    }



    private YouHuiSearchAdapter adapter;

    private RelativeLayout topArea;// 上面部分
    private RecyclerView navigationRecycler3;// 上面的导航栏
    private LinearLayoutManager navigationLayoutManager3;
    private ImageView navigationMoreButton;// 上面的更多按钮
    private View navigationSpace2;
    /**
     * Screen-y threshold for showing the floating bar, read from "bar_navigation_height"; -1 when
     * the argument is absent.
     */
    private int navigationBarHeight;

    /**
     * Defaults to true and is overridden by the "is_show_suspend_navigation" argument; when false,
     * scrolling never shows the floating bar.
     */
    private boolean showSuspendNavigation = true;
    private View noDataView;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are re-read on every call, but the flag only affects behaviour through the
        // scroll listener, which reads it live.
        arguments = getArguments();
        if (arguments != null) {
            showSuspendNavigation = arguments.getBoolean("is_show_suspend_navigation", true);
        }
        // The inflated root is kept across calls, so initViews and all listener wiring happen only
        // once per fragment instance.
        if (rootView10 == null) {
            rootView10 = inflater.inflate(R.layout.f_search_result_new_layout, container, false);
            // 初始化页面UI
            initViews(rootView10);
        }
        // A View can have only one parent; returning it while still attached to the old container
        // would make the framework throw when adding it again.
        if (rootView10.getParent() != null) {
            ((ViewGroup) rootView10.getParent()).removeView(rootView10);
        }
        return rootView10;
    }

    @Override
    protected void initViews(View rootView3) {
        super.initViews(rootView3);
        refreshLayout = (SuperSwipeRefreshLayout) rootView3.findViewById(R.id.swipe_container);
        // The fragment itself receives pull-to-refresh callbacks (onRefresh, onPullEnable,
        // onPullDistance).
        refreshLayout.setOnSwipeRefreshListener(this);
        SwipeRefreshManager.getInstance().attach(refreshLayout);
        // 默认不允许下拉刷新
        refreshLayout.setEnabled(false);
        recyclerView = (RecyclerView) rootView3.findViewById(R.id.mRecyclerView);
        /* 初始化顶部悬浮导航区域 */
        initSuspendNavigation(rootView3);

        // Creates the adapter; this must run before initRecyclerView and initFooterViews, which
        // both use it.
        initAdapter();

        // 设置adapter和滚动监听
        initRecyclerView();

        initHeader();

        initFooterViews();

        // 回到顶部按钮和滚动计数
        initGoUpViews(rootView3);
    }

    /**
     * 创建页脚部分的UI 下拉加载相关
     */
    private void initFooterViews() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating against recyclerView with attachToRoot false gives the footer proper layout
        // params without adding it to the list directly.
        footerView = inflater.inflate(R.layout.f_search_recycle_footer_layout, recyclerView, false);
        // Stays hidden until loadNextPage shows it for a pending request.
        footerView.setVisibility(View.GONE);
        adapter.setFooterView(footerView);

        // noDataView is swapped into the footer slot when a first page comes back empty, and
        // setFooterHidden never hides it.
        noDataView = inflater.inflate(R.layout.page_search_no_data, recyclerView, false);

    }

    /**
     * 初始化顶部悬浮导航区域
     * @param rootView3
     */
    private void initSuspendNavigation(View rootView3) {
        /* top 区域 */
        topArea = (RelativeLayout) rootView3.findViewById(R.id.rl_top_area);
        /* top area 导航栏 */
        navigationRecycler3 = (RecyclerView) rootView3.findViewById(R.id.rv_navigation);
        /* top area 更多按钮 */
        navigationMoreButton = (ImageView) rootView3.findViewById(R.id.iv_navigation_bar_more);
        // Spacer shown or hidden together with the more button in updateNavigationVisibility.
        navigationSpace2 = rootView3.findViewById(R.id.v_suspend_navigation_space);

        navigationLayoutManager3 = new LinearLayoutManager(activity);
        navigationLayoutManager3.setOrientation(LinearLayoutManager.HORIZONTAL);
        navigationRecycler3.setLayoutManager(navigationLayoutManager3);

        // The floating area starts hidden; only updateNavigationVisibility shows it once the
        // in-list bar scrolls past the threshold.
        topArea.setVisibility(View.GONE);

        navigationBarHeight = arguments.getInt("bar_navigation_height", -1);
    }

    private void initAdapter() {
        // resultList is reset to an empty LinkedList here; after the first non-empty response it
        // points at the adapter's own list.
        adapter = new YouHuiSearchAdapter(activity);
        // 得到列表项
        resultList = new LinkedList<YouHuiListModle>();

    }

    private void initRecyclerView() {
        linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loads the next page only when scrolling has stopped on the final adapter
                // position: with 21 positions and lastVisiblePosition 20, 20 + 1 == 21 triggers
                // it; isLoadingMore stops a second request while one is pending.
                super.onScrollStateChanged(recyclerView, newState);
                // 如果滑到末尾
                if ((newState == RecyclerView.SCROLL_STATE_IDLE) && (lastVisiblePosition + 1 == adapter.getItemCount()) && !isLoadingMore) {
                    // 加载下一页
                    loadNextPage();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Stays 0 if the layout manager is missing, so the navigation check below then
                // behaves as if the list were at the top.
                int firstVisibleItemPosition = 0;
                if (linearLayoutManager != null) {
                    // 获取最后一个可见的位置
                    lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                    // Returns -1 when no row is fully visible, which also passes the <= 1 check
                    // below.
                    firstVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                }
                // 更新滚动计数
                updateCountOnScroll(dy);
                // The floating bar is only updated when navigation data exists and the arguments
                // allow it, and only while the list is near its top.
                if (hasNavigation && showSuspendNavigation) {
                    // 列表靠近顶部时更新悬浮导航栏
                    if (firstVisibleItemPosition <= 1) {
                        updateNavigationVisibility();
                    }
                }
            }
        });

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<YouHuiListModle>() {
            @Override
            public void onItemClick(View itemView, int position, YouHuiListModle item) {
                // This writes into the fragment's own arguments Bundle, so "is_search" stays true
                // for later readers of that Bundle.
                arguments.putBoolean("is_search", true);
                activity.openYouHuiDetailBundle(item, arguments);
            }
        });
    }

    /**
     * Compares the on-screen y of the in-list navigationRecycler with navigationBarHeight. With a
     * height of 120, a bar at y 80 is above 119 and the floating copy is shown; at y 200 it is
     * hidden.
     */
    private void updateNavigationVisibility() {
        int[] location = new int[2];
        navigationRecycler.getLocationOnScreen(location);
        if (location[1] < (navigationBarHeight - 1)) {
            // Acts only on the hidden-to-visible change, so the adapter is attached once each time
            // the floating area appears.
            if (!topArea.isShown() && navigationAdapter != null) {
                topArea.setVisibility(View.VISIBLE);
                // A known item width (anything above -1) hides the more button and spacer; -1
                // shows them.
                if (navigationItemWidth > -1) {
                    navigationMoreButton.setVisibility(View.GONE);
                    navigationSpace2.setVisibility(View.GONE);
                } else {
                    navigationMoreButton.setVisibility(View.VISIBLE);
                    navigationSpace2.setVisibility(View.VISIBLE);
                }
                // The same navigationAdapter instance backs both the in-list bar and this floating
                // copy.
                navigationRecycler3.setAdapter(navigationAdapter);
            }
        } else {
            if (topArea.isShown()) {
                topArea.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 上拉加载
     */
    private void loadNextPage() {
        // Search type "0" disables paging entirely.
        if (isSearchTypeZero()) {
            return;
        }

        // 没有更多数据
        if (noMoreData) {
            // All early exits happen before page or isLoadingMore change, so a refused load leaves
            // the paging state untouched.
            setFooterHidden(true);
            activity.showToast(activity.getString(R.string.E_MSG_04));
            return;
        }

        // 没有网络
        if (!activity.checkNetworkState()) {
            setFooterHidden(true);
            activity.showToast("亲，网络好像走丢了(T＿T)");
            return;
        }

        // Set before the request so the idle-scroll check cannot queue a duplicate load.
        isLoadingMore = true;
        // 显示footerview
        setFooterHidden(false);

        // 当前页+1
        page++;

        // Only the first page carries navigation data; later pages request without it.
        hasNavigationList = false;

        requestSearch();
    }

    /**
     * Does nothing while noDataView occupies the footer slot, so the empty-result message stays
     * visible.
     */
    private void setFooterHidden(boolean isHidden) {
        View footerView = adapter.getFooterView();
        if (footerView != null){
            if (footerView == noDataView){
                return;
            }
            if (isHidden) {
                footerView.setVisibility(View.GONE);
            } else {
                footerView.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onRefreshType(String goToIndex) {
        // 设置上拉加载公用变量
        page = FIRST_PAGE;
        // True only for the exact string "1"; null or any other value clears the flag.
        hasNavigationList = (goToIndex != null && "1".equals(goToIndex));

        // 清空现有数据
        adapter.clearItems();
        // 隐藏滚动计数
        if (countLayout.isShown()) {
            // The counter would show stale numbers from the cleared list, so it is hidden before
            // the new search.
            countLayout.setVisibility(View.GONE);
        }
        // 导航栏部分
        navigationAdapter.notifyDataSetChanged();
        // 隐藏最上部区域
        topArea.setVisibility(View.GONE);

        // 请求搜索
        requestSearch();
    }

    /**
     * Only positions past 1 count as scrolled. Moves of 5 px or less are ignored, so small jitters
     * do not toggle the buttons. Scrolling down shows the counter and hides go-up, and scrolling
     * up does the opposite.
     */
    private void updateCountOnScroll(int dy) {
        if (lastVisiblePosition > 1) {
            // For search type "0" only the go-up button is used, since paging and counting are off
            // there.
            if (isSearchTypeZero()) {
                if (!goUpButton.isShown()) {
                    goUpButton.setVisibility(View.VISIBLE);
                }
                return;
            }
            if (dy > 5) {
                // 向下滚动时显示滚动结果计数
                if (!countLayout.isShown()) {
                    countLayout.setVisibility(View.VISIBLE);
                }

                // 向下滚动时隐藏“向上”按钮
                if (goUpButton.isShown()) {
                    goUpButton.setVisibility(View.GONE);
                }
                // The last visible position is used as the visible count and clamped to the item
                // count: position 26 with 25 items shows "25 / 25".
                int approximateVisibleCount = lastVisiblePosition;
                int realCount = adapter.getItems().size();
                if (approximateVisibleCount > realCount) {
                    approximateVisibleCount = realCount;
                }
                visibleCountText.setText(approximateVisibleCount + "");
                totalCountText.setText(realCount + "");
            } else if (dy < -5) {
                // 向上滚动时显示“向上”按钮
                if (!goUpButton.isShown()) {
                    goUpButton.setVisibility(View.VISIBLE);
                }
                // 当前是向上滚动，隐藏滚动计数
                if (countLayout.isShown()) {
                    countLayout.setVisibility(View.GONE);
                }
            }
        } else {
            // 列表靠近顶部时隐藏计数和“向上”按钮
            if (countLayout.isShown()) {
                countLayout.setVisibility(View.GONE);
            }
            if (goUpButton.isShown()) {
                goUpButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when savedUrlParams holds "searchType" equal to "0"; a null or empty map gives
     * false.
     */
    private boolean isSearchTypeZero() {
        if (savedUrlParams != null && savedUrlParams.size() > 0) {
            String searchType = savedUrlParams.get("searchType");
            if (searchType != null && "0".equals(searchType)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("rawtypes")
    private void requestSearch() {
        currentUrl = buildSearchKeyUrl();
        // An empty URL shows an error toast and sends no request, leaving hasResultItems
        // unchanged.
        if (StringUtils.isEmpty(currentUrl)) {
            activity.showToast(activity.getString(R.string.E_MSG_03));
        } else {
            // The response is posted to handler under MSG_SEARCH_PAGE, and SearchResponseCallback
            // receives the result.
            secondaryTask = new SearchRequestTask(activity, currentUrl, handler, MSG_SEARCH_PAGE);
            secondaryTask.setListener(new SearchResponseCallback());
            // The full URL is the cache key, so each page has its own entry; dismissProgress
            // passes the same currentUrl to loadFallbackCache.
            secondaryTask.setCacheKey(currentUrl);
            secondaryTask.setCacheVersion(300);
            secondaryTask.setNeedCache(false);
            secondaryTask.start2();
            // Cleared right after starting, so the flag describes only the request now in flight.
            hasResultItems = false;
        }

    }

    /**
     * Ends both the progress layout and the pull-to-refresh spinner, whichever started the load.
     */
    @Override
    protected void hideLoading() {
        // 隐藏进度条
        progressLayout.setVisibility(View.GONE);
        // 刷新结束
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void onDataReady() {
        // Only the first response after a refresh clears old rows, so refreshed data replaces the
        // list, while later pages are appended.
        if (isFirstPage) {
            isFirstPage = false;
            adapter.clearItems();
            resultList.clear();
            hasNavigation = true;
            hasNavigationList = true;
        }

    }

    @SuppressWarnings("unchecked")
    @Override
    protected void showSearchResults(Bundle urlParams) {
        // Hides the loading footer first; this is a no-op if noDataView is currently the footer.
        setFooterHidden(true);
        // "rows" is written by parseListCategory; it is null when that parse failed.
        List<YouHuiListModle> results = (List<YouHuiListModle>) urlParams.getSerializable("rows");
        if (results != null) {
            if (results.size() > 0) {
                // Removes the last adapter position, the footer slot, before putting the normal
                // footer back, which replaces a noDataView footer left by an earlier empty search.
                adapter.notifyItemRemoved(adapter.getItemCount() - 1);
                adapter.setFooterView(footerView);
                adapter.appendItems(results);
                // resultList now refers to the adapter's list rather than a separate copy.
                resultList = adapter.getItems();
                noDataLayout.setVisibility(View.GONE);
                noMoreData = false;
            } else {
                // An empty later page keeps the existing rows and just hides the footer; an empty
                // first page replaces the footer with noDataView.
                if (page > 1) {// 上拉加载请求后，搜索后得到的数据为0时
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
                // noMoreData makes loadNextPage show the end message instead of requesting again.
                noMoreData = true;
            }
        } else {
            // A missing "rows" entry (the parse failed) is treated like an empty first page.
            activity.showToast("没有符合条件的结果");
            adapter.notifyItemRemoved(adapter.getItemCount() - 1);
            adapter.setFooterView(noDataView);
            noMoreData = true;
        }
    }

    @Override
    protected void refreshData() {
        requestSearch();
    }

    @Override
    protected void parseSearchFenlei(JSONObject result, Bundle bundle) {
        // If "search_fenlei" is absent the Bundle is left unchanged; a parse failure sets
        // requset_ok to false together with an error message.
        if (result.has("search_fenlei")) {
            try {
                String rows = result.getString("search_fenlei");
                if (rows != null) {
                    bundle.putSerializable("search_fenlei", JsonUtils.parseList(new JSONArray(rows), SearchNavigatonNewModle.class));
                    // 设置请求状态
                    bundle.putBoolean("requset_ok", true);
                } else {
                    bundle.putString("error_msg", "数据解析异常");
                }
            } catch (Exception e) {
                e.printStackTrace();
                bundle.putBoolean("requset_ok", false);
                bundle.putString("error_msg", "数据解析异常");
            }
        }

    }

    @Override
    protected void parseSectionData(JSONObject result, Bundle bundle) {
        // Same pattern as parseSearchFenlei, but for "storelist", parsed into SearchMallModle
        // items.
        if (result.has("storelist")) {
            try {
                String rows = result.getString("storelist");
                if (rows != null) {
                    bundle.putSerializable("storelist",
                            JsonUtils.parseList(new JSONArray(rows), SearchMallModle.class));
                    // 设置请求状态
                    bundle.putBoolean("requset_ok", true);
                } else {
                    bundle.putString("error_msg", "数据解析异常");
                }
            } catch (Exception e) {
                e.printStackTrace();
                bundle.putBoolean("requset_ok", false);
                bundle.putString("error_msg", "数据解析异常");
            }
        }

    }

    @Override
    protected void parseListCategory(JSONObject result, Bundle bundle) {
        // Unlike the other parsers there is no has() check: a missing "rows" key throws, the catch
        // marks the request failed, and showSearchResults then sees a null list.
        try {
            String rows = result.getString("rows");
            if (rows != null) {
                List<YouHuiListModle> youhuiList = new LinkedList<YouHuiListModle>();
                // parseList fills the LinkedList passed in, which is Serializable, so it can be
                // stored in the Bundle.
                bundle.putSerializable("rows",
                        (Serializable) JsonUtils.parseList(new JSONArray(rows), youhuiList, YouHuiListModle.class));
                // 设置请求状态
                bundle.putBoolean("requset_ok", true);
            } else {
                bundle.putString("error_msg", "数据解析异常");
            }
        } catch (Exception e) {
            bundle.putBoolean("requset_ok", false);
            bundle.putString("error_msg", "数据解析异常");
        }

    }

    @Override
    protected void dismissProgress() {
        super.dismissProgress();

        // In this mode the cached responses are replayed for lastUrl and, if a page request has
        // been made, for currentUrl, each under its own message code.
        if (showHotCategoryFirst) {
            RequestHelper.loadFallbackCache(MSG_SEARCH_DATA,
                    new SearchResponseCallback(),
                    activity, lastUrl, handler);
            if (currentUrl != null) {
                RequestHelper.loadFallbackCache(MSG_SEARCH_PAGE,
                        new SearchResponseCallback(),
                        activity, currentUrl, handler);
            }
        }
    }

    @Override
    protected void addHeaderView(View headerView) {
        // The header lives inside the adapter, so adapter positions include it.
        adapter.setHeaderView(headerView);
    }

    @Override
    protected void setRefreshEnabled(boolean flag) {
        // refreshLayout is null until initViews runs, so early calls are ignored.
        if (refreshLayout != null) {
            refreshLayout.setEnabled(flag);
        }
    }

    private void initGoUpViews(View rootView3) {
        goUpButton = (ImageView) rootView3.findViewById(R.id.iv_go_up);
        countLayout = rootView3.findViewById(R.id.in_lv_count);
        visibleCountText = (TextView) rootView3.findViewById(R.id.tv_visible_count);
        totalCountText = (TextView) rootView3.findViewById(R.id.tv_total_count);

        // Youhui mode swaps both floating controls to the same framed background.
        if (isYouHuiMode) {
            goUpButton.setBackgroundResource(R.drawable.shape_circle_youhui_color_frame);
            countLayout.setBackgroundResource(R.drawable.shape_circle_youhui_color_frame);
        }
        goUpButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // Ignores taps while the button is hidden.
                if (goUpButton.isShown()) {
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        });
        countLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls to position 1, whereas the go-up button and scrollToTop use 0.
                recyclerView.smoothScrollToPosition(1);
            }
        });

    }

    @Override
    public void scrollToTop() {
        recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void onRefresh() {
        // The reset and reload run after a fixed 2 * 1000 ms delay.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 加载数据为假
                noMoreData = false;
                // 设置当前页变量
                page = FIRST_PAGE;
                // 设置首页为真
                isFirstPage = true;
                // 隐藏上部分
                topArea.setVisibility(View.GONE);
                // 加载这个页面的内容
                if (hasContent()) {
                    // 显示初次加载内容
                    requestSearch(urlParams);
                    // When content is already present, the header request is rebuilt from the
                    // stored urlParams and restarted.
                    primaryTask.start2();
                } else {
                    // Sent with page already reset to FIRST_PAGE above.
                    requestSearch();
                }
            }
        }, 2 * 1000);
    }

    /**
     * Starting a pull hides the floating area so it does not overlap the refresh indicator.
     */
    @Override
    public void onPullEnable(boolean isRefreshing) {
        // 隐藏上部分
        topArea.setVisibility(View.GONE);
    }

    /**
     * Exposes the result list as the scrollable view for the header pager.
     */
    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    @Override
    public void onPullDistance(int top) {
    }

}
