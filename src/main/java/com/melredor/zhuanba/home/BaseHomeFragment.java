/*
 * Drives the shared header and paging of a list page: onCreate reads the page arguments,
 * initHeadBanner builds a vertical header of banners and horizontal bars, and requestSection
 * starts the chain. Every request posts its reply to the handler with a what code, and
 * HomeResponseParser and onMessageReceived both route on that code. A section reply fills the
 * header, then starts the list at page 1 and asks for the filter groups; list replies fill the
 * small and recommend bars and go to the subclass. Paging state (currentPage, isLastPage, the
 * footer) is shared by loadMore, the tab and navigation taps and the failure path, which rolls the
 * page back.
 */
package com.melredor.zhuanba.home;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.adapter.BaseRecyclerAdapter;
import com.melredor.zhuanba.adapter.RecommendNavigationAdapter;
import com.melredor.zhuanba.adapter.SearchNavigationAdapter;
import com.melredor.zhuanba.adapter.SearchNavigationAdapter2;
import com.melredor.zhuanba.adapter.SearchNavigationAdapter3;
import com.melredor.zhuanba.adapter.SmallNavigationAdapter;
import com.melredor.zhuanba.adapter.TabNavigationAdapter;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.api.HttpHelper2;
import com.melredor.zhuanba.api.response.ResponseParser;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.BaseModle;
import com.melredor.zhuanba.bean.RecommendNavigaitonModle;
import com.melredor.zhuanba.bean.SearchNavigationItemModle;
import com.melredor.zhuanba.bean.SearchNavigatonNewModle;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.utils.ScreenUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.BannerPopupWindow;
import com.melredor.zhuanba.view.BannerThreeImages;
import com.melredor.zhuanba.view.TagListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Base of the paged list pages (DiscoverFragment, the forum list, DynamicFragment,
 * MallListFragment). A header built here holds the page's banners ("rows" of bannerListUrl for the
 * page's identifier), the hot-youhui tab bar, the small, recommend and search navigation bars;
 * the subclass puts it on top of its list through addHeaderView and loads the list in
 * refreshData. Messages: 1 header section, 2 list page, 3 search filters, above 20 the
 * subclass's own (parseExtra, handleResultMessage).
 */
public abstract class BaseHomeFragment extends BannerFragment implements SearchNavigationAdapter3.NavigationListener,
        SearchNavigationAdapter2.OnFilterSelectedListener {

    protected static final int MSG_SECTION = 1;
    protected static final int MSG_LIST = 2;
    protected static final int MSG_FILTER = 3;
    /**
     * The test against this is strictly greater, so 20 itself still goes through the switch and
     * lands in its default branch.
     */
    private static final int MSG_EXTRA_BASE = 20;

    protected BaseActivity activity;
    protected Bundle pageArgs;
    protected String identifier;
    /** The page's url_params, read once by the subclass that needs them. */
    protected HashMap<String, String> urlParams;
    protected HashMap<String, String> filterParams;
    /** The last list page delivered; starts as an empty page. */
    protected Bundle lastData;
    protected HttpHelper2 sectionRequest;
    protected HttpHelper2 filterRequest;

    /**
     * Page the next refreshData asks for. loadMore raises it before the request, and a failed
     * later page lowers it again, so a retry asks for the same page.
     */
    protected int currentPage = 1;
    protected int lastPage = 1;
    /**
     * Set back to true by every list reply, whether it succeeded or failed.
     */
    protected boolean canLoadMore = true;
    /**
     * Cleared whenever the list starts again at page 1; while it is true, loadMore returns without
     * asking.
     */
    protected boolean isLastPage = false;
    /** Passed to setNeedCache: true asks the server again instead of a fresh cached copy. */
    protected boolean forceRefresh = false;
    /**
     * Stays true until the first list page succeeds. While true, a failed first page shows the
     * error view instead of failing quietly.
     */
    protected boolean firstLoad = true;
    protected boolean isFirstPage = false;
    protected boolean needAddHeader = true;
    protected boolean bannerReady = false;

    protected View emptyView;
    protected View loadingView;
    protected View errorView;
    protected View sdkFailView;

    protected boolean isDynamic, isTimeToBuy, isTaoKaSearchPage;
    protected boolean isWakeupTask, isMixedTask, isMdTask, isMcTask, isZhongYiTask, isYdzTask;
    /**
     * Kept at "0" unless url_params carries md_task_type.
     */
    protected String adTaskType = "0";
    protected Calendar buyStartCalendar, buyStopCalendar;
    protected boolean youhuiColorFrame;

    protected HeadBanner bannerHelper;
    protected View hotYouhuiBar;
    protected LinkedList<BannerModle> hotYouhuiList;
    /**
     * Index into hotYouhuiList. Reset to 0 when a new section brings fewer tabs than this, and by
     * HeadBanner.reset.
     */
    protected int selectedTabIndex = 0;
    protected TabNavigationAdapter hotYouhuiAdapter;
    /** Layout manager for the subclass's pinned copy of the hot-youhui bar. */
    protected LinearLayoutManager hotYouhuiLayoutManager;
    protected boolean hasHotYouhui = false;
    protected boolean hasMoreHotYouhui = false;
    /**
     * -1 means no fixed width: more than four tabs scroll with the adapter's own cell width.
     */
    protected int youhuiCellWidth = -1;
    protected PopupWindow tagPopupWindow;

    protected SmallNavigationAdapter smallNavigationAdapter;
    protected LinkedList<BannerModle> smallNavigationList;
    protected RecommendNavigationAdapter recommendNavigationAdapter;
    protected boolean hasRecommendNavigation = false;
    protected SearchNavigationAdapter3 searchNavigationAdapter;
    protected View searchNavigationBar;
    protected List<SearchNavigatonNewModle> searchNavigationList;
    /**
     * True only while the last filter reply held groups; onRecommendNavigationClick clears it.
     */
    protected boolean hasSearchNavigation = false;
    protected BannerPopupWindow filterPopup;
    protected SearchNavigationAdapter2 filterAdapter;

    /**
     * Remembered by addFooter so a failed later page can put the footer back into its error state
     * without the subclass passing it in.
     */
    private BaseRecyclerAdapter footerAdapter;
    private View footerLoading, footerNoData, footerNoMoreData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getBaseActivity();
        // From here on pageArgs is never null, so the later reads need no check.
        pageArgs = getArguments() != null ? getArguments() : new Bundle();
        HashMap<String, String> params = (HashMap<String, String>) pageArgs.getSerializable("url_params");
        if (params == null) {
            params = new HashMap<>();
        }
        // An identifier argument wins; the one inside url_params is only the fallback.
        identifier = pageArgs.getString("identifier", params.get("identifier"));
        isDynamic = pageArgs.getBoolean("is_dynamic", false);
        isTimeToBuy = pageArgs.getBoolean("is_time_to_buy", false);
        isTaoKaSearchPage = pageArgs.getBoolean("is_taoka_search_page", false);
        youhuiColorFrame = pageArgs.getBoolean("isYouHuiStyle", false);
        buyStartCalendar = (Calendar) pageArgs.getSerializable("buy_start_calendar");
        buyStopCalendar = (Calendar) pageArgs.getSerializable("buy_stop_calendar");
        // The task kinds come with the banner params that RefreshListActivity and HomeBarFragment
        // pass on as url_params.
        if ("2005".equals(params.get("youhuitype"))) {
            isWakeupTask = "1".equals(params.get("isWakeUp"));
            isMixedTask = !isWakeupTask;
        }
        isMcTask = "1".equals(params.get("isMcTask"));
        isZhongYiTask = "1".equals(params.get("isZyTask"));
        isMdTask = "1".equals(params.get("isMdTask"));
        if (params.containsKey("md_task_type")) {
            adTaskType = params.get("md_task_type");
        }
        // An empty "rows" list, so a subclass reading lastData before the first page arrives gets
        // an empty list and not null.
        lastData = new Bundle();
        lastData.putSerializable("rows", new LinkedList<BaseModle>());
        // A separate manager from the header's hotLayoutManager, since a RecyclerView cannot share
        // its layout manager with another one.
        hotYouhuiLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        smallNavigationAdapter = new SmallNavigationAdapter(activity);
        recommendNavigationAdapter = new RecommendNavigationAdapter(activity);
        // The adapters exist before initHeadBanner because HeadBanner attaches them to its bars;
        // the fragment itself listens for bar and filter taps.
        searchNavigationAdapter = new SearchNavigationAdapter3(activity, this);
        filterAdapter = new SearchNavigationAdapter2(activity, this);
    }

    /** Finds the page's loading, empty and error views; the retry button calls reload. */
    protected void bindViews(View view) {
        emptyView = view.findViewById(R.id.in_no_data);
        loadingView = view.findViewById(R.id.in_progress);
        errorView = view.findViewById(R.id.in_net_error_page);
        sdkFailView = view.findViewById(R.id.in_net_error);
        // The retry button is optional; pages without one simply get no retry.
        View retry = view.findViewById(R.id.bt_try_again);
        if (retry != null) {
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reload();
                }
            });
        }
    }

    /** Builds the header, hands it to addHeaderView and asks for the page's header section. */
    protected void initHeadBanner() {
        // The header must exist before requestSection, because the reply handlers write straight
        // into its bars. The loading view stays up until the first list reply calls hideLoading.
        bannerHelper = new HeadBanner();
        addHeaderView(bannerHelper.view);
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        requestSection();
    }

    /**
     * The header section of bannerListUrl for the page's identifier; without one the request
     * fails at once and the list loads with an empty header.
     */
    protected void requestSection() {
        String url = "";
        if (!StringUtils.isEmpty(identifier)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("identifier", identifier);
            url = ApiUrls.buildRequestUrl(activity, ApiUrls.bannerListUrl, map);
        }
        // Each call makes a new task and replaces the one held in sectionRequest.
        sectionRequest = new HomeRequestTask(activity, url, handler, MSG_SECTION);
        sectionRequest.setListener(new HomeResponseParser());
        sectionRequest.setCacheKey(url);
        sectionRequest.setCacheVersion(300);
        // forceRefresh decides the section's cache use; the filter request below always passes
        // true.
        sectionRequest.setNeedCache(forceRefresh);
        sectionRequest.start2();
    }

    /** Asks for the bar's groups of the page's search (buildFilterUrl). */
    protected void requestFilters() {
        String url = buildFilterUrl();
        // Both are needed: a URL from buildFilterUrl and a search_key argument. With the default
        // buildFilterUrl returning null, no filter request is ever made.
        if (StringUtils.isEmpty(url) || !pageArgs.containsKey("search_key")) {
            return;
        }
        HomeRequestTask request = new HomeRequestTask(activity, url, handler, MSG_FILTER);
        request.setListener(new HomeResponseParser());
        request.setNeedCache(true);
        request.start2();
    }

    @Override
    protected void onMessageReceived(Message msg) {
        super.onMessageReceived(msg);
        // Codes above 20 skip the ok check and the switch; the subclass reads their bundle itself.
        if (msg.what > MSG_EXTRA_BASE) {
            handleResultMessage(msg);
            return;
        }
        Bundle data = msg.getData();
        // A reply counts as ok only when the parser marked it ok and error_code is exactly "0"; a
        // missing error_code fails.
        boolean ok = data.getBoolean("requset_ok") && "0".equals(data.getString("error_code"));
        switch (msg.what) {
            case MSG_SECTION:
                if (ok) {
                    onDataReady();
                    showHeadBanners((LinkedList<BannerModle>) data.getSerializable("rows"));
                    showHotYouhui((LinkedList<BannerModle>) data.getSerializable("hot_youhui"));
                }
                // This runs whether or not the section succeeded, so a failed header still loads
                // the list from page 1, with the header blocks left hidden.
                currentPage = 1;
                isLastPage = false;
                refreshData();
                // The filter groups are asked for only after the list request has started, and
                // only once per section reply.
                requestFilters();
                break;
            case MSG_LIST:
                hideLoading();
                canLoadMore = true;
                if (!ok) {
                    // A later page failed: undo the increment from loadMore. For example, if page
                    // 3 fails, currentPage goes back to 2 and the next loadMore asks for 3 again,
                    // while the footer shows its error state.
                    if (currentPage > 1) {
                        currentPage--;
                        setFooterState(footerAdapter, 0);
                    } else if (firstLoad && errorView != null) {
                        errorView.setVisibility(View.VISIBLE);
                    }
                    onLoadFailed();
                    if (!StringUtils.isEmpty(data.getString("error_msg"))) {
                        activity.showToast(data.getString("error_msg"));
                    }
                    return;
                }
                firstLoad = false;
                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }
                // The same hook runs for section and list replies, each time before any header
                // block or list row is shown.
                onDataReady();
                showSmallNavigation((LinkedList<BannerModle>) data.getSerializable("small_navigation"));
                showRecommendNavigation((LinkedList<RecommendNavigaitonModle>) data.getSerializable("recommend_navigation"));
                // Only a successful page replaces lastData, so after a failure it still holds the
                // last good page.
                lastData = data;
                onListPageLoaded(data);
                onRefreshDone();
                break;
            case MSG_FILTER:
                if (ok) {
                    showSearchNavigation((List<SearchNavigatonNewModle>) data.getSerializable("search_fenlei"));
                }
                break;
            default:
                break;
        }
    }

    /** Messages above 20, the subclass's own requests. */
    protected void handleResultMessage(Message msg) {
    }

    /** Retry after a failed first load. */
    protected void reload() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // Starts over from the header section, which in turn reloads the list and the filters.
        requestSection();
    }

    /** Reloads header and list, the list with these filter params. */
    protected void refreshWithParams(HashMap<String, String> params) {
        // The list reloads only after the section reply comes back, and it reads filterParams
        // then, not now.
        filterParams = params;
        currentPage = 1;
        isLastPage = false;
        requestSection();
    }

    protected void requestFirstPage() {
        currentPage = 1;
        isLastPage = false;
        refreshData();
    }

    /** Asks for the next page, unless the last one came or the phone is offline. */
    protected void loadMore(BaseRecyclerAdapter adapter) {
        if (isLastPage) {
            return;
        }
        // Offline: the page counter stays as it is and the footer shows its error state, so
        // scrolling again retries the same page.
        if (!activity.checkNetworkState()) {
            activity.showToast(activity.getString(R.string.not_network));
            setFooterState(adapter, 0);
            return;
        }
        setFooterState(adapter, 1);
        // The increment must come before refreshData, which reads currentPage to build its
        // request.
        currentPage++;
        onLoadMore(true);
        refreshData();
    }

    protected void addFooter(BaseRecyclerAdapter adapter) {
        View footView = LayoutInflater.from(activity).inflate(R.layout.item_recyclerview_footer, null);
        footerLoading = footView.findViewById(R.id.ll_recycler_footer);
        footerNoData = footView.findViewById(R.id.rl_no_data);
        footerNoMoreData = footView.findViewById(R.id.rl_no_more_data);
        TextView footText = (TextView) footView.findViewById(R.id.tv_no_more_data);
        // Text saved in preferences replaces the footer's default no-more text. It is URL-decoded
        // first, and if decoding fails the layout's own text stays.
        String footStr = PrefUtils.getString(activity, "list_no_more_content");
        if (!StringUtils.isEmpty(footStr)) {
            try {
                footText.setText(URLDecoder.decode(footStr, "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        footerAdapter = adapter;
        adapter.setFooterView(footView);
    }

    /** -1 hides the footer rows, 0 network error, 1 loading, 2 no data, 3 no more data. */
    protected void setFooterState(BaseRecyclerAdapter adapter, int state) {
        // Does nothing until addFooter has run and the adapter holds a footer view.
        if (adapter == null || adapter.getFooterView() == null || footerLoading == null) {
            return;
        }
        footerLoading.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        footerNoData.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        // For the error state (0), the no-more row turns INVISIBLE and so keeps its space; for -1,
        // every row is GONE.
        footerNoMoreData.setVisibility(state == 3 ? View.VISIBLE : state == 0 ? View.INVISIBLE : View.GONE);
    }

    /** True when the header shows anything, so an empty list needs no empty view. */
    protected boolean hasAnyContent() {
        // The small-navigation list counts only when it holds at least one item; an empty one does
        // not.
        return bannerReady || hasHotYouhui || hasSearchNavigation || hasRecommendNavigation
                || (smallNavigationList != null && smallNavigationList.size() > 0);
    }

    /** Shows banners in the header; the subclass may keep them too. */
    protected void showHeadBanners(LinkedList<BannerModle> banners) {
        if (bannerHelper == null) {
            return;
        }
        // An empty or missing list hides the banner block but leaves bannerReady as it was; within
        // this class only HeadBanner.reset clears it.
        if (banners == null || banners.size() == 0) {
            bannerHelper.banners.setVisibility(View.GONE);
            return;
        }
        bannerHelper.banners.setVisibility(View.VISIBLE);
        bannerHelper.banners.bindBanners(banners, null);
        bannerReady = true;
    }

    /**
     * Needs the header built first: hotYouhuiBar is created by HeadBanner.
     */
    private void showHotYouhui(LinkedList<BannerModle> list) {
        hotYouhuiList = list;
        hasHotYouhui = list != null && list.size() > 0;
        if (!hasHotYouhui) {
            hotYouhuiBar.setVisibility(View.GONE);
            return;
        }
        // Keeps the previous tab selected across reloads while it still exists; otherwise falls
        // back to the first tab.
        if (selectedTabIndex >= list.size()) {
            selectedTabIndex = 0;
        }
        // Up to four tabs share the width; more scroll and get the "more" button.
        int screenWidth = ScreenUtils.getScreenWidth(activity);
        hasMoreHotYouhui = list.size() > 4;
        // The list is never empty here, so the division is safe. For example, a 1080-pixel screen
        // with 3 tabs gives 360 per tab, while 5 tabs give -1 and a scrolling bar.
        youhuiCellWidth = hasMoreHotYouhui ? -1 : screenWidth / list.size();
        hotYouhuiAdapter = youhuiCellWidth > 0 ? TabNavigationAdapter.newInstance(activity, youhuiCellWidth)
                : TabNavigationAdapter.newInstance(activity);
        hotYouhuiAdapter.appendItems(list);
        hotYouhuiAdapter.selectedIndex = selectedTabIndex;
        hotYouhuiAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<BannerModle>() {
            @Override
            public void onItemClick(View view, int position, BannerModle item) {
                // Offline taps change nothing, so the selected tab always matches the loaded list.
                if (!activity.checkNetworkState()) {
                    activity.showToast(activity.getString(R.string.not_network));
                    return;
                }
                // Tapping the tab that is already selected neither reloads nor reports the tap.
                if (position != selectedTabIndex) {
                    selectTab(position, true, true);
                    onHotYouhuiGuideClick(item);
                    onItemSelected();
                }
            }
        });
        ((RecyclerView) hotYouhuiBar).setAdapter(hotYouhuiAdapter);
        hotYouhuiBar.setVisibility(View.VISIBLE);
    }

    /** Marks tab position; reload asks for its first page, scroll brings it into view. */
    protected void selectTab(int position, boolean reload, boolean scroll) {
        selectedTabIndex = position;
        if (hotYouhuiAdapter != null) {
            hotYouhuiAdapter.selectedIndex = position;
            hotYouhuiAdapter.notifyDataSetChanged();
        }
        if (scroll) {
            // Keeps up to two tabs before the selected one in view. For example, position 5
            // scrolls to 3, so the tab shows third from the left; positions 0 to 2 scroll to the
            // start.
            int target = position > 2 ? position - 2 : 0;
            bannerHelper.hotLayoutManager.scrollToPositionWithOffset(target, 0);
            // The header bar and the subclass's pinned copy are scrolled to the same place so they
            // line up. Needs bannerHelper to be built when scroll is true.
            hotYouhuiLayoutManager.scrollToPositionWithOffset(target, 0);
        }
        if (reload) {
            requestFirstPage();
        }
    }

    /** A hot-youhui tab was tapped: reports the tap with the tab's own click track. */
    protected void onHotYouhuiGuideClick(BannerModle banner) {
        activity.trackBundle(banner, pageArgs, true);
    }

    /** The popup of all tags; false when there are none. */
    protected boolean showTagPopup(List<? extends BaseModle> tags, TagListView.OnTagClickListener listener) {
        if (tags == null || tags.size() == 0) {
            return false;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.item_bar_expand, null);
        tagPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A PopupWindow closes on outside taps only when it has a background, so an empty
        // BitmapDrawable is set.
        tagPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        tagPopupWindow.setOutsideTouchable(true);
        tagPopupWindow.setFocusable(true);
        view.findViewById(R.id.ll_dismiss_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tagPopupWindow.dismiss();
            }
        });
        TagListView tagList = (TagListView) view.findViewById(R.id.tag_list_view);
        // Marks the currently selected hot-youhui tab among the tags.
        tagList.setCurrentLocation(selectedTabIndex);
        tagList.setTags(tags);
        tagList.setOnTagClickListener(listener);
        return true;
    }

    /**
     * Shows the popup built by showTagPopup with its top-left at parent's screen position, so it
     * covers parent instead of dropping below it; before that it does nothing.
     */
    protected void showPopupAt(View parent) {
        if (tagPopupWindow == null) {
            return;
        }
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        tagPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1]);
    }

    private void showSmallNavigation(LinkedList<BannerModle> list) {
        // A missing list leaves the bar as it was; an empty list clears it and hides it.
        if (list == null) {
            return;
        }
        smallNavigationList = list;
        smallNavigationAdapter.clearItems();
        smallNavigationAdapter.appendItems(list);
        bannerHelper.smallNavigation.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /** The words a keyword search recommends; a tap searches for one (onRecommendNavigationClick). */
    private void showRecommendNavigation(LinkedList<RecommendNavigaitonModle> list) {
        // A missing list leaves the bar untouched; an empty one clears it, hides it and clears
        // hasRecommendNavigation.
        if (list == null) {
            return;
        }
        hasRecommendNavigation = list.size() > 0;
        recommendNavigationAdapter.clearItems();
        recommendNavigationAdapter.appendItems(list);
        bannerHelper.recommendNavigation.setVisibility(hasRecommendNavigation ? View.VISIBLE : View.GONE);
    }

    // ---------------------------------------------------------------- search navigation, filters

    private void showSearchNavigation(List<SearchNavigatonNewModle> list) {
        // Needs the header built first, since it hides or fills searchNavigationBar.
        hasSearchNavigation = list != null && list.size() > 0;
        if (!hasSearchNavigation) {
            searchNavigationBar.setVisibility(View.GONE);
            return;
        }
        // As on the search pages: a filter group's first item is its title; the groups go to the
        // filter popup, and the bar gets one "筛选" entry that opens it.
        Collections.sort(list);
        List<SearchNavigatonNewModle> filters = new ArrayList<>();
        List<String> filterTitles = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            SearchNavigatonNewModle model = list.get(i);
            List<SearchNavigationItemModle> items = model.getItemModles();
            if ("filter".equals(model.getType()) && items != null && items.size() > 0) {
                // Removing the title item shifts every index down by one, so the default index is
                // lowered to match.
                filterTitles.add(items.remove(0).getTitle());
                // For example, a default of "2" becomes "1", a default of "0" (the title) becomes
                // "-1", meaning nothing is chosen, and an unreadable one becomes -3;
                // appendFilterParams skips anything below 0.
                model.setDefaultItemIndex("" + (toIndex(model.getDefaultItemIndex()) - 1));
                filters.add(model);
            } else if ("sort".equals(model.getType()) || StringUtils.isEmpty(model.getType())) {
                // a sort group keeps a selection only when it comes first, so one sort applies
                model.setDefaultItemIndex(i == 0 ? "0" : "-1");
            }
        }
        // Filter groups with items move to the popup. A filter group without items stays in the
        // bar.
        list.removeAll(filters);
        // If there are any popup groups, the bar gets one extra entry of type filter with a single
        // item. Tapping it opens the popup in onItemClick2.
        if (filters.size() > 0) {
            SearchNavigationItemModle tag = new SearchNavigationItemModle();
            tag.setTitle("筛选");
            List<SearchNavigationItemModle> tagItems = new ArrayList<>();
            tagItems.add(tag);
            SearchNavigatonNewModle filterModel = new SearchNavigatonNewModle();
            filterModel.setDefaultItemIndex("0");
            filterModel.setType("filter");
            filterModel.setItemModles(tagItems);
            list.add(filterModel);
        }
        searchNavigationList = list;
        // The popup's groups are replaced outright, so a new filter reply drops earlier popup
        // choices and prices.
        filterAdapter.clearModels();
        filterAdapter.setFilterTitles(filterTitles);
        filterAdapter.addModels(filters);
        // the bar's entries share its width, as on the search pages when they fit
        searchNavigationAdapter.setItemWidth(ScreenUtils.getScreenWidth(activity) / list.size());
        searchNavigationAdapter.clearItems();
        // The bar's adapter also gets the popup groups, alongside its visible entries.
        searchNavigationAdapter.setModels(filters);
        searchNavigationAdapter.appendItems(list);
        searchNavigationBar.setVisibility(View.VISIBLE);
    }

    /** Adds the chosen items of the navigation groups and the filter popup to params. */
    protected void appendFilterParams(HashMap<String, String> params) {
        // Bar groups come first and popup groups after, so when two chosen items share a key, the
        // popup's value wins.
        List<SearchNavigatonNewModle> groups = new ArrayList<>();
        if (searchNavigationList != null) {
            groups.addAll(searchNavigationList);
        }
        groups.addAll(filterAdapter.getModels());
        for (SearchNavigatonNewModle model : groups) {
            int index = toIndex(model.getDefaultItemIndex());
            List<SearchNavigationItemModle> items = model.getItemModles();
            // Skips groups with no valid choice or no params. It also skips filter-type groups
            // sitting in the bar, such as the synthetic entry, so only the popup's own groups add
            // filter params.
            if (index < 0 || items == null || index >= items.size() || items.get(index).getParams() == null
                    || ("filter".equals(model.getType()) && searchNavigationList != null && searchNavigationList.contains(model))) {
                continue;
            }
            // A chosen item's post params are merged into the caller's map, overwriting any keys
            // already there.
            params.putAll(JsonUtils.<String>toMap(items.get(index).getParams().getPostParams()));
        }
        // The price bounds are added only when not empty, so after a reset no price keys are sent.
        if (!StringUtils.isEmpty(filterAdapter.getMinPrice())) {
            params.put("low_price", filterAdapter.getMinPrice());
        }
        if (!StringUtils.isEmpty(filterAdapter.getMaxPrice())) {
            params.put("high_price", filterAdapter.getMaxPrice());
        }
    }

    /** The number in s, or -2 when there is none. */
    protected int toIndex(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return -2;
        }
    }

    /**
     * Called for a tap on a bar entry. Filter and select entries open a full-size popup; any other
     * type does nothing here.
     */
    @Override
    public void onItemClick2(final SearchNavigationAdapter3.NavigationViewHolder holder, View view,
                             final SearchNavigatonNewModle model, final int position) {
        // The popup lists the groups held by filterAdapter; choices made in it stay in those
        // models until confirm.
        if ("filter".equals(model.getType())) {
            View filterView = LayoutInflater.from(activity).inflate(R.layout.f_search_filter_layout, null);
            ((ListView) filterView.findViewById(R.id.mlv_filter_list)).setAdapter(filterAdapter);
            filterView.findViewById(R.id.iv_filter_dismiss).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissFilterPopup();
                }
            });
            filterView.findViewById(R.id.tv_filter_reset).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reset only clears the choices and prices on screen; the list reloads only
                    // when confirm is pressed.
                    for (SearchNavigatonNewModle m : filterAdapter.getModels()) {
                        m.setDefaultItemIndex("-1");
                    }
                    filterAdapter.setMinPrice("");
                    filterAdapter.setMaxPrice("");
                    filterAdapter.notifyDataSetChanged();
                }
            });
            // Confirm always restarts the list from page 1. The new choices reach the request when
            // the subclass calls appendFilterParams.
            filterView.findViewById(R.id.tv_filter_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterPopup.dismiss();
                    onSearchNavigationChanged("0");
                }
            });
            filterPopup = new BannerPopupWindow(filterView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        } else if ("select".equals(model.getType())) {
            View content = LayoutInflater.from(activity).inflate(R.layout.f_search_navigation_popwindow, null);
            ListView listView = (ListView) content.findViewById(R.id.f_search_navigaton_lv);
            final SearchNavigationAdapter adapter = new SearchNavigationAdapter(activity);
            // Opens with the group's current choice marked; an unreadable index gives -2, so
            // nothing is marked.
            adapter.setSelectedIndex(toIndex(model.getDefaultItemIndex()));
            adapter.addItems(model.getItemModles());
            listView.setAdapter(adapter);
            filterPopup = new BannerPopupWindow(content, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            content.findViewById(R.id.ll_f_search_navigation).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterPopup.dismiss();
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int which, long id) {
                    // The bar entry is marked even when the same item is picked again.
                    searchNavigationAdapter.selectItem(holder, model, position);
                    filterPopup.dismiss();
                    // Only a different choice is stored and reloads the list, using that item's
                    // refreshType.
                    if (toIndex(model.getDefaultItemIndex()) != which) {
                        model.setDefaultItemIndex("" + which);
                        onSearchNavigationChanged(model.getItemModles().get(which).getRefreshType());
                    }
                }
            });
        } else {
            // Other types return before filterPopup is touched, so an open popup is left as it
            // was.
            return;
        }
        // A semi-transparent black backdrop; with it set, outside taps close the popup.
        filterPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
        filterPopup.setFocusable(true);
        filterPopup.setOutsideTouchable(true);
        // Drops below the tapped entry, or below the whole bar when no view is given.
        filterPopup.showAsDropDown(view != null ? view : searchNavigationBar, 0, 0);
    }

    /** A tag of the filter popup with refreshType "1" asks for the filter groups again. */
    @Override
    public void onSelected(String refreshType) {
        // A new filter reply rebuilds the bar and replaces every popup group, dropping the choices
        // made so far.
        if ("1".equals(refreshType)) {
            requestFilters();
        }
    }

    @Override
    public void onRefreshType(String refreshType) {
        onSearchNavigationChanged(refreshType);
    }

    /**
     * Pull to refresh reloads only the list; the header section is not asked for again.
     */
    @Override
    public void onRefresh() {
        requestFirstPage();
    }

    /** A navigation choice changed: the list starts again from page 1. */
    public void onSearchNavigationChanged(String refreshType) {
        // refreshType is not used here; every change restarts the list from page 1.
        requestFirstPage();
    }

    @Override
    public void onListModeChanged(boolean listMode) {
    }

    /**
     * Safe to call when no popup was ever built or it is already closed.
     */
    protected void dismissFilterPopup() {
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
        }
    }

    /** The URL of the page's filter groups; null when it has none. */
    public String buildFilterUrl() {
        // The default null means requestFilters never sends a request.
        return null;
    }

    /**
     * A recommend word starts a search of its own: the old bar's groups and choices go, so the
     * word's requests carry none of them until its own bar comes (requestFilters).
     */
    public void onRecommendNavigationClick(RecommendNavigaitonModle modle) {
        // Only the stored choices are dropped here; the bar's view keeps its entries until the
        // next filter reply.
        searchNavigationList = null;
        hasSearchNavigation = false;
        filterAdapter.clearModels();
        filterAdapter.setMinPrice("");
        filterAdapter.setMaxPrice("");
    }

    // ---------------------------------------------------------------- hooks

    /** Puts the header above the subclass's list. */
    protected void addHeaderView(View view) {
    }

    /** The list request of the current page (currentPage). */
    protected abstract void refreshData();

    /** Reads a list page from the response into the bundle (rows, requset_ok). */
    protected abstract void parseListPage(JSONObject json, Bundle data);

    /** A list page arrived (also the pages the task SDKs deliver as message 2). */
    protected abstract void onListPageLoaded(Bundle data);

    /**
     * Called by the parser for codes above 20; it fills the bundle that handleResultMessage reads
     * later.
     */
    protected void parseExtra(JSONObject json, Bundle data, int what) {
    }

    /**
     * Called at the start of every list reply, successful or not.
     */
    protected void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /** Pull to refresh allowed or not. */
    protected void setRefreshEnabled(boolean enabled) {
    }

    /**
     * In this class it resets only the header, leaving the paging fields as they are.
     */
    protected void resetList() {
        if (bannerHelper != null) {
            bannerHelper.reset();
        }
    }

    /**
     * Null by default; no code in this class reads it.
     */
    protected String getListUrl() {
        return null;
    }

    protected String getSearchUrlKey() {
        return null;
    }

    /**
     * Runs on every successful section or list reply, before anything is shown.
     */
    protected void onDataReady() {
    }

    /**
     * Runs after onListPageLoaded, only for a successful page.
     */
    protected void onRefreshDone() {
    }

    /**
     * Runs after the failure footer or error view is set and before any toast.
     */
    protected void onLoadFailed() {
    }

    /**
     * Runs after a hot-youhui tab tap has changed the tab and asked for its first page.
     */
    protected void onItemSelected() {
    }

    /**
     * Called from loadMore with true, after the page counter is raised and before refreshData.
     */
    public void onLoadMore(boolean isUpScroll) {
    }

    public void hideSuspendViews(boolean hide) {
    }

    public void setTitle(String title) {
    }

    public void removeItem(int position) {
    }

    public void refreshTasks() {
    }

    /** The header: banners, hot-youhui tabs, small, recommend and search navigation. */
    protected class HeadBanner {
        /**
         * Vertical container handed to addHeaderView; every block inside starts hidden.
         */
        final LinearLayout view;
        final BannerThreeImages banners;
        final LinearLayoutManager hotLayoutManager;
        final RecyclerView smallNavigation;
        final RecyclerView recommendNavigation;

        /**
         * Children are added in this order, which is the order they appear: banners, hot-youhui
         * tabs, small, recommend and search navigation.
         */
        HeadBanner() {
            view = new LinearLayout(activity);
            view.setOrientation(LinearLayout.VERTICAL);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            banners = new BannerThreeImages(activity);
            banners.setBannerOnClick(new BannerThreeImages.OnBannerClickListener() {
                @Override
                public void onBannerClick(View v, BannerModle banner) {
                    activity.handleBannerClick(banner, pageArgs);
                }
            });
            add(banners);
            hotLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            // Stored in the outer field with no adapter yet; showHotYouhui sets one for each
            // section.
            hotYouhuiBar = bar(hotLayoutManager, null);
            smallNavigation = bar(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false), smallNavigationAdapter);
            smallNavigationAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<BannerModle>() {
                @Override
                public void onItemClick(View v, int position, BannerModle item) {
                    // A small-navigation tap marks the item and restarts the list from page 1; the
                    // subclass can read the selection when it builds the request.
                    smallNavigationAdapter.setSelectedPosition(position);
                    smallNavigationAdapter.notifyDataSetChanged();
                    requestFirstPage();
                }
            });
            recommendNavigation = bar(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false), recommendNavigationAdapter);
            recommendNavigationAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<RecommendNavigaitonModle>() {
                @Override
                public void onItemClick(View v, int position, RecommendNavigaitonModle item) {
                    onRecommendNavigationClick(item);
                }
            });
            searchNavigationBar = bar(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false), searchNavigationAdapter);
        }

        /**
         * Every bar gets its own layout manager and is added hidden at the bottom of the header.
         */
        private RecyclerView bar(LinearLayoutManager manager, RecyclerView.Adapter adapter) {
            RecyclerView bar = new RecyclerView(activity);
            bar.setLayoutManager(manager);
            bar.setAdapter(adapter);
            add(bar);
            return bar;
        }

        /**
         * Hidden until its data arrives; the show methods make it visible.
         */
        private void add(View child) {
            child.setVisibility(View.GONE);
            view.addView(child, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        /** Back to the first tab with every block hidden until the next section arrives. */
        public void reset() {
            // Clears the header flags in this class except hasSearchNavigation and
            // hasRecommendNavigation, which keep their last values while their bars are hidden.
            selectedTabIndex = 0;
            bannerReady = false;
            hasHotYouhui = false;
            for (int i = 0; i < view.getChildCount(); i++) {
                view.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    /** A request of this page: results come to handler with its what. */
    public class HomeRequestTask extends HttpHelper2 {
        /**
         * Adds nothing to HttpHelper2: the what passed in is the code the reply carries to the
         * handler and the parser.
         */
        public HomeRequestTask(BaseActivity activity, String url, Handler handler, int what) {
            super(activity, url, handler, what);
        }
    }

    /** Parses the answers of the page's requests by their what. */
    public class HomeResponseParser extends ResponseParser {
        /**
         * Anything thrown while parsing ends in the catch below, so the reply reaches the handler
         * with error_msg set instead of crashing.
         */
        @Override
        public void parseResponse(JSONObject json, Bundle data, int what) {
            try {
                if (what > MSG_EXTRA_BASE) {
                    parseExtra(json, data, what);
                } else if (what == MSG_SECTION) {
                    // Keys that are missing stay unset, so showHeadBanners and showHotYouhui get
                    // null and hide their blocks.
                    for (String key : new String[]{"rows", "hot_youhui"}) {
                        if (json.has(key)) {
                            data.putSerializable(key, JsonUtils.parseList(new JSONArray(json.getString(key)), BannerModle.class));
                        }
                    }
                    // Marked ok even when both keys are missing; a parse error before this line
                    // leaves it unset, and the reply counts as failed.
                    data.putBoolean("requset_ok", true);
                } else if (what == MSG_LIST) {
                    if (json.has("small_navigation")) {
                        data.putSerializable("small_navigation",
                                JsonUtils.parseList(new JSONArray(json.getString("small_navigation")), BannerModle.class));
                    }
                    if (json.has("recommend_navigation")) {
                        data.putSerializable("recommend_navigation", JsonUtils.parseList(
                                new JSONArray(json.getString("recommend_navigation")), RecommendNavigaitonModle.class));
                    }
                    // Here requset_ok is not set by this class; parseListPage must set it, or
                    // every list reply is treated as failed.
                    parseListPage(json, data);
                } else if (what == MSG_FILTER && json.has("search_fenlei")) {
                    data.putSerializable("search_fenlei", JsonUtils.parseList(
                            new JSONArray(json.getString("search_fenlei")), SearchNavigatonNewModle.class));
                    data.putBoolean("requset_ok", true);
                }
            } catch (Exception e) {
                // The handler shows this message as a toast only on failed list replies; section
                // and filter failures stay silent.
                data.putString("error_msg", "数据解析异常");
            }
        }
    }
}
