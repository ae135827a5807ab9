/*
 * Shows a paged deal list in a RecyclerView with pull-to-refresh, a sticky tag bar and a
 * back-to-top/count overlay. The root view is inflated and bound once, then reused. bindViews
 * wires the list, banner header, footer, sticky bar and overlay in that order. Scroll callbacks
 * drive load-more, the sticky bar's visibility and the overlay. requestData builds a URL from
 * either the selected hot tag or the page's site, parseListPage stores parsed rows under "rows",
 * and onListPageLoaded reads that key to replace or extend the list; a pull-to-refresh reaches
 * resetList after a two-second delay.
 */
package com.melredor.zhuanba.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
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
import com.melredor.zhuanba.adapter.MultiTypeDealAdapter;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.BaseModle;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.manager.SwipeRefreshManager;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.SuperSwipeRefreshLayout;
import com.melredor.zhuanba.view.TagListView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the swipe listener so the refresh layout calls onRefresh and the pull callbacks on
 * this fragment.
 */
public class DynamicFragment extends BaseHomeFragment implements SuperSwipeRefreshLayout.OnSwipeRefreshListener{
    private SuperSwipeRefreshLayout swipeContainer;
    private RecyclerView recyclerView;
    private MultiTypeDealAdapter adapter;
    private LinearLayoutManager layoutManager;

    private RelativeLayout stickyHeader;
    private ImageView stickyMoreView;
    private View stickySpaceView;
    private RecyclerView stickyRecyclerView;

    /**
     * Updated on every onScrolled and read by the load-more check, the back-to-top click and the
     * count overlay.
     */
    private int lastVisiblePosition;
    private ImageView goUpView;
    private View countView;
    private TextView visibleCountView;
    private TextView totalCountView;
    /**
     * True while the sticky RecyclerView still needs hotYouhuiAdapter; syncStickyAdapter clears it
     * on success, and resetList sets it again so the next display re-binds.
     */
    private boolean stickyAdapterPending=true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view tree survives view recreation, so inflate and bind only the first time, then
        // detach it from any old parent, because a View with a parent cannot be added to a new
        // container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.f_dynamic, container, false);
            bindViews(rootView);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }
    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        bindListViews(rootView);
        initHeadBanner();
        // The adapter is created inside bindListViews, so the footer can only be added
        // after that call.
        addFooter(adapter);
        bindStickyViews(rootView);
        bindGoUpViews(rootView);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void bindListViews(View rootView) {
        swipeContainer = (SuperSwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeContainer.setOnSwipeRefreshListener(this);
        // 添加
        SwipeRefreshManager.getInstance().attach(swipeContainer);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rlv_dynamic);
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = MultiTypeDealAdapter.create(activity);
        recyclerView.setAdapter(adapter);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page only when scrolling stops, the last adapter position is
                // visible and canLoadMore is set; with 21 adapter rows it fires when
                // lastVisiblePosition is 20.
                if (newState == RecyclerView.SCROLL_STATE_IDLE  && lastVisiblePosition + 1 == adapter.getItemCount() && canLoadMore) {
                    loadMore(adapter);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                int firstVisibileViewPoisition = layoutManager.findFirstVisibleItemPosition();
                // Once position 1 is first visible, the header has scrolled off and the bar shows;
                // otherwise item 1's top is compared with the bar height, e.g. top 300 and height
                // 120 gives 180 > 0 and hides it, top 100 shows it, and an unlaid-out item 1 hides
                // it.
                if (hasHotYouhui) {
                    // 顶部悬浮订阅选项栏
                    if (firstVisibileViewPoisition>=1) {
                        if (!stickyHeader.isShown()) {
                            // The adapter is bound just before the first display so the bar never
                            // appears empty.
                            syncStickyAdapter();
                            stickyHeader.setVisibility(View.VISIBLE);
                        }
                    }else {
                        View p1View=layoutManager.findViewByPosition(1);
                        if (p1View!=null) {
                            if (p1View.getTop() - stickyHeader.getHeight() > 0) {       // 列表第二项的位置 在 悬浮栏之下 就不显示悬浮栏
                                if (stickyHeader.isShown()) {
                                    stickyHeader.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                if (!stickyHeader.isShown()) {
                                    syncStickyAdapter();
                                    stickyHeader.setVisibility(View.VISIBLE);
                                }
                            }
                        }else {
                            if (stickyHeader.isShown()) {
                                stickyHeader.setVisibility(View.INVISIBLE);
                            }
                        }

                    }
                }
                updateGoUpViews(dy);
            }
        });

        // A deal tap is turned into a "detail" banner carrying the article id, click track and
        // title, and handed to the activity with pageArgs.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<YouHuiListModle>() {
            @Override
            public void onItemClick(View v, int position, YouHuiListModle data) {
                BannerModle bannerModle = new BannerModle();
                bannerModle.setSub_type("detail");
                bannerModle.setSub_value(data.getArticle_id());
                bannerModle.setClick_track(data.getClick_track());
                bannerModle.setBanner_title(data.getArticle_title());
                activity.handleBannerClick(bannerModle, pageArgs);
            }
        });

        adapter.setOnFuliClickListener(new MultiTypeDealAdapter.OnFuliClickListener() {

            @Override
            public void onClick(View v, YouHuiListModle data) {
                // Opening a category needs the network; without it only a toast is shown.
                if (activity.checkNetworkState()) {
                    openCategory(data);
                } else {
                    activity.showToast(activity.getString(R.string.not_network));
                }
            }
        });

    }

    private void syncStickyAdapter() {
        // Runs at most once until the pending flag is set again; an exception keeps the flag true
        // so the next time the bar is shown it retries.
        if (stickyAdapterPending && hotYouhuiAdapter!=null) {
            try {
                // The more button and its spacer show only when there are more hot tags than the
                // bar holds.
                if (hasMoreHotYouhui) {
                    stickySpaceView.setVisibility(View.VISIBLE);
                    stickyMoreView.setVisibility(View.VISIBLE);
                } else {
                    stickySpaceView.setVisibility(View.GONE);
                    stickyMoreView.setVisibility(View.GONE);
                }
                stickyRecyclerView.setAdapter(hotYouhuiAdapter);
                stickyAdapterPending=false;
            }catch (Exception e) {
                stickyAdapterPending=true;
            }
        }
    }

    // 操作区：回到顶部，已查看 / 总条数
    private void bindGoUpViews(View rootView) {
        rootView.findViewById(R.id.iv_post_dynamic).setVisibility(View.INVISIBLE);

        goUpView = (ImageView) rootView.findViewById(R.id.iv_go_up);
        countView = rootView.findViewById(R.id.in_lv_count);
        visibleCountView = (TextView) rootView.findViewById(R.id.tv_visible_count);
        totalCountView = (TextView) rootView.findViewById(R.id.tv_total_count);

        if (youhuiColorFrame) {
            goUpView.setBackgroundResource(R.drawable.shape_circle_youhui_color_frame);
            countView.setBackgroundResource(R.drawable.shape_circle_youhui_color_frame);
        }
        // 回到顶部
        goUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goUpView.isShown()) {
                    // More than 20 rows down jumps straight to the top; nearer positions animate
                    // the scroll.
                    if (lastVisiblePosition>20) {
                        recyclerView.scrollToPosition(0);       // 快速
                    }else {
                        recyclerView.smoothScrollToPosition(0); // 平滑
                    }
                }
            }
        });
        // 跳到列表第二项，留出悬浮栏高度
        countView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goUpView.isShown()) {
                    // Using the bar height as the offset places item 1 just below the sticky bar
                    // instead of under it.
                    layoutManager.scrollToPositionWithOffset(1, stickyHeader.getHeight());  // 快速
                }
            }
        });
    }

    private void updateGoUpViews(int dy) {
        // Both controls stay hidden until past position 1; the ±5 pixel dy threshold ignores small
        // jitters, an upward swipe shows both and refreshes the count, a downward swipe hides only
        // the count.
        if(lastVisiblePosition>1){
            if (dy > 5) {       // 手指向上滑，已查看 / 总条数
                if (!countView.isShown()) {
                    countView.setVisibility(View.VISIBLE);
                }
                if (!goUpView.isShown()) {
                    goUpView.setVisibility(View.VISIBLE);
                }
                int current = lastVisiblePosition;
                int total = adapter.getItems().size();
                // Adapter positions can run past the item list, so the visible count is capped;
                // with 40 items and last position 41 the overlay reads 40 / 40.
                if (current > total) {
                    current = total;
                }
                visibleCountView.setText(""+current);
                totalCountView.setText(""+total);
            } else if (dy < -5) {                   // 手指向下滑，已查看 / 总条数
                if (countView.isShown()) {
                    countView.setVisibility(View.GONE);
                }
            }
        }else {
            if (countView.isShown()) {
                countView.setVisibility(View.GONE);
            }
            if (goUpView.isShown()) {
                goUpView.setVisibility(View.GONE);
            }
        }
    }


    private void bindStickyViews(View rootView) {
        stickySpaceView = rootView.findViewById(R.id.v_sticky_space);
        stickyRecyclerView = (RecyclerView)rootView.findViewById(R.id.sticky_recyclerView);
        stickyRecyclerView.setLayoutManager(hotYouhuiLayoutManager);

        stickyHeader = (RelativeLayout) rootView.findViewById(R.id.rl_hot_houhui_sticky);
        // The bar starts hidden and only the scroll listener shows it.
        stickyHeader.setVisibility(View.GONE);

        stickyMoreView = (ImageView) rootView.findViewById(R.id.iv_sticky_more);
        stickyMoreView.setVisibility(View.GONE);
        stickyMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup lists the hot tags and is anchored to the sticky bar.
                showTagPopup(hotYouhuiList, tagClickListener);
                showPopupAt(stickyHeader);
            }
        });
    }
    TagListView.OnTagClickListener tagClickListener = new TagListView.OnTagClickListener() {
        @Override
        public void onTagClick(TextView v, BaseModle data, int position) {
            if (activity.checkNetworkState()) {
                // Tapping the already selected tag does nothing and leaves the popup open; a new
                // tag notifies the guide, selects the tab, moves item 1 under the bar and closes
                // the popup.
                if (selectedTabIndex!=position) {
                    onHotYouhuiGuideClick(hotYouhuiList.get(position));
                    selectTab(position, true, true);
                    layoutManager.scrollToPositionWithOffset(1, stickyHeader.getHeight());  // 快速
                    tagPopupWindow.dismiss();
                }
            } else {
                activity.showToast(activity.getString(R.string.not_network));
            }
        }
    };

    @Override
    protected void hideLoading() {
        super.hideLoading();
        // Stops the pull-to-refresh spinner together with the loading indicator.
        swipeContainer.setRefreshing(false);
    }

    @Override
    protected void onListPageLoaded(Bundle bundle) {
        canLoadMore=true;
        // The list comes from the "rows" key that parseListPage fills.
        List mList = (List) bundle.getSerializable("rows");
        // An empty first page with no other content shows the empty view. isLastPage is left true
        // so no further pages are requested.
        if (1 == currentPage && 0 == mList.size() && !hasAnyContent()) {
            emptyView.setVisibility(View.VISIBLE);
            isLastPage=true;
            return;
        } else if (emptyView.isShown()) {
            emptyView.setVisibility(View.GONE);
        }
        // Page 1 clears existing items so a refresh replaces the list; later pages append, and
        // footer state 0 marks that more may follow.
        if (mList.size() > 0) {
            if (1 == currentPage) {
                adapter.getItems().clear();
            }
            adapter.appendItems(mList);
            isLastPage=false;
            setFooterState(adapter, 0);
        } else {
            // An empty later page uses footer state 3 and an empty first page uses -1. In both
            // cases isLastPage stays true, which stops paging.
            if (currentPage > 1) {
                setFooterState(adapter, 3);
            } else {
                setFooterState(adapter, -1);
            }
            isLastPage=true;
        }
    }

    @Override
    protected void refreshData() {
        requestData();
    }


    private void requestData() {
        // Paging is blocked while a request is in flight. buildListUrl turns it back on in
        // detail mode.
        canLoadMore=false;
        String url = buildListUrl();
        // The URL doubles as cache key, so each tab and page index is cached separately under
        // version 300, and caching is on only when forceRefresh is set.
        filterRequest = new HomeRequestTask(activity, url, handler, MSG_LIST);
        filterRequest.setListener(new HomeResponseParser());
        filterRequest.setCacheKey(url);
        filterRequest.setCacheVersion(300);
        filterRequest.setNeedCache(forceRefresh);
        filterRequest.start2();
    }

    private String buildListUrl() {
        Map<String, String> map = new LinkedHashMap<>();
        String url;
        // Tag mode needs a non-empty tag list and no forced refresh; it uses the selected tag's
        // banner params, its article id as subcategoryno, or "0" when that id is empty. Otherwise
        // detail mode queries storeUrl with the page's site.
        if (null != hotYouhuiList && hotYouhuiList.size() > 0 && !forceRefresh) {
            map = JsonUtils.toMap(hotYouhuiList.get(selectedTabIndex).getBanner_params());
            url = ApiUrls.zdmListUrl;
            if (!StringUtils.isEmpty(hotYouhuiList.get(selectedTabIndex).getArticle_id())) {
                map.put("subcategoryno", hotYouhuiList.get(selectedTabIndex).getArticle_id());
            } else {
                map.put("subcategoryno", "0");
            }
        } else {
            canLoadMore=true;
            map.put("type", "detail");
            map.put("site", pageArgs.getString("site"));
            url = ApiUrls.storeUrl;
        }
        // Both modes add a fixed page size of 20 and the current page, e.g. page 3 gives
        // pageindex=3.
        map.put("pagesize", "20");
        map.put("pageindex", String.valueOf(currentPage));
        if (!StringUtils.isEmpty(identifier)) {
            map.put("identifier", identifier);
        }
        return ApiUrls.buildRequestUrl(activity, url, map);
    }

    @Override
    protected void parseListPage(JSONObject localJSONObject, Bundle resultBundle) {
        try {
            // JSONObject.getString throws when "rows" is missing, which lands in the catch with
            // the same error message as the null branch.
            String object = localJSONObject.getString("rows");
            if (null != object) {
                JSONArray array = new JSONArray(object);
                        resultBundle.putSerializable("rows", JsonUtils.parseList(array, YouHuiListModle.class));
                resultBundle.putBoolean("requset_ok", true);
            } else {
                resultBundle.putString("error_msg","数据解析异常");
            }
        } catch (Exception e) {
            resultBundle.putString("error_msg","数据解析异常");
        }
    }

    @Override
    protected void addHeaderView(View headView) {
        adapter.setHeaderView(headView);
    }

    @Override
    protected void setRefreshEnabled(boolean enabled) {
        // Guards calls that arrive before bindListViews has assigned swipeContainer.
        if (null != swipeContainer) {
            swipeContainer.setEnabled(enabled);
        }
    }

    @Override
    protected void handleResultMessage(Message msg) {
        super.handleResultMessage(msg);
    }

    @Override
    protected void parseExtra(JSONObject externs, Bundle resultBundle,int type) {
        super.parseExtra(externs, resultBundle,type);
        try {
            // A missing "msg" still stores the key with a null value.
            if (externs.has("msg")) {
                resultBundle.putString("msg", externs.getString("msg"));
            } else {
                resultBundle.putString("msg", null);
            }
            resultBundle.putBoolean("requset_ok", true);
        } catch (Exception e) {
            resultBundle.putString("error_msg","数据解析异常");
        }
    }
    private void openCategory(YouHuiListModle data) {
        BannerModle bannerModle = new BannerModle();
        bannerModle.setSub_type("category");
        // Name and title both join the mall and the article title with a space; the params JSON
        // carries the link type as youhuitype and the article's site.
        bannerModle.setSub_name(data.getArticle_mall() + " " + data.getArticle_title());
        bannerModle.setBanner_title(data.getArticle_mall() + " " + data.getArticle_title());
        Map<String, Object> map = new HashMap<>();
        map.put("youhuitype", data.getArticle_link_type());
        map.put("site", data.getArticle_site());
        bannerModle.setBanner_params(JsonUtils.toJson(map));
        activity.handleBanner(bannerModle);
    }

    @Override
    public void onRefresh() {
        // The reset starts 2000 ms after the pull, and the spinner keeps running until hideLoading
        // stops it.
        swipeContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetList();
            }
        }, 2000L);
    }

    @Override
    protected void resetList() {
        super.resetList();
        // Back to page 1 with forceRefresh set, so buildListUrl takes the detail branch and
        // caching is enabled; the sticky adapter will re-bind, tab 0 is selected and the bar is
        // hidden.
        isLastPage=false;
        lastPage=currentPage;
        currentPage=1;
        forceRefresh = true;
        stickyAdapterPending = true;
        selectedTabIndex=0;
        stickyHeader.setVisibility(View.GONE);
        // The last page shown goes through the same path again while the first page reloads.
        onListPageLoaded(lastData);
        sectionRequest.start2();
    }

    @Override
    protected String getSearchUrlKey() {
        // No search URL key is supplied for this page.
        return null;
    }
    /**
     * This and the next three hooks do nothing here.
     */
    @Override
    protected void onItemSelected() {

    }

    @Override
    protected void onRefreshDone() {

    }

    @Override
    protected void onDataReady() {

    }

    @Override
    protected void onLoadFailed() {

    }

    @Override
    public void onPullEnable(boolean isRefreshing) {

    }

    @Override
    public void onPullDistance(int top) {

    }

}
