/*
 * Shows a paged, pull-to-refresh list of deal items with a header, a footer and a hot-deal tab
 * strip that pins to the top once its list row scrolls under it. Scroll events drive three things:
 * load-more when scrolling stops on the last row, showing or hiding the pinned strip, and the
 * go-up button with its seen/total counter. Each page request is built by buildListUrl from the
 * selected tab, the page arguments and the head banner, parsed by parseListPage into a Bundle, and
 * applied by onListPageLoaded. Page 1 replaces the adapter contents and later pages append to
 * them. Posting needs a login, which is checked before the write screen opens and again when the
 * login screen returns.
 */
package com.melredor.zhuanba.discover;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import com.melredor.zhuanba.adapter.SimpleDynamicAdapter;
import com.melredor.zhuanba.activity.LoginActivity;
import com.melredor.zhuanba.activity.WritePostActivity;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.BaseModle;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.manager.SwipeRefreshManager;
import com.melredor.zhuanba.home.BaseHomeFragment;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.SuperSwipeRefreshLayout;
import com.melredor.zhuanba.view.TagListView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class YouHuiListFragment extends BaseHomeFragment implements SuperSwipeRefreshLayout.OnSwipeRefreshListener {

    private SuperSwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private SimpleDynamicAdapter adapter;
    private LinearLayoutManager layoutManager;

    // 最后一个可见项的位置
    private int lastVisiblePosition;

    private int loginState;              //登录状态

    /**
     * Index into bannerList whose params feed both showHeadBanners and buildListUrl; it stays 0 in
     * this class, so the first banner is always the one used.
     */
    private int bannerIndex = 0;        //显示第一个banner
    private LinkedList<BannerModle> bannerList;    //将要展示的banner 列表

    private RelativeLayout stickyBanner;
    private ImageView stickyMoreButton;
    private View stickySpace;
    private RecyclerView stickyRecycler;
    /**
     * True until bindStickyAdapter has attached the hot-tab adapter to the pinned strip; resetList
     * sets it back so the strip is rebound after a refresh.
     */
    private boolean stickyNeedsBind = true;

    private static final int REQUEST_LOGIN = 1;

    private ImageView goUpButton;
    private View countLayout;
    private TextView visibleCountText;
    private TextView totalCountText;
    private ImageView postButton;

    /**
     * Handles a tab picked in the popup opened from the pinned strip: without network it only
     * shows a toast, and picking the tab that is already selected does nothing. Otherwise it
     * records the click, switches tabs, scrolls so list row 1 sits just below the pinned strip
     * (the offset equals the strip height) and closes the popup.
     */
    TagListView.OnTagClickListener tagClickListener = new TagListView.OnTagClickListener() {
        @Override
        public void onTagClick(TextView tagView, BaseModle data, int position) {
            if (!activity.checkNetworkState()) {
                activity.showToast(activity.getString(R.string.not_network));
                return;
            }
            if (selectedTabIndex != position) {
                // 热门优惠导航点击统计
                onHotYouhuiGuideClick(hotYouhuiList.get(position));
                selectTab(position, true, true);

                // 点击tab后,重新定位到热门优惠区
                layoutManager.scrollToPositionWithOffset(1,
                        stickyBanner.getHeight());
                tagPopupWindow.dismiss();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.f_dynamic, container, false);
            bindViews(rootView);
        }
        // The same view is reused when the fragment's view is recreated, so it is detached from
        // its old parent first, because a ViewGroup refuses a child that already has a parent.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        return rootView;
    }

    @Override
    protected void bindViews(View v) {
        super.bindViews(v);

        bindListViews(v);
        initHeadBanner();
        // The adapter is created in bindListViews, so that call must come before addFooter.
        addFooter(adapter);

        bindStickyViews(v);

        bindGoUpViews(v);

        //发布动态
        postButton = (ImageView) v.findViewById(R.id.iv_post_dynamic);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkLogin returns false after it launches the login screen; the post screen
                // then opens from onActivityResult once login returns RESULT_OK.
                if (checkLogin(REQUEST_LOGIN)) {
                    openWritePost();
                }

            }
        });
    }

    /**
     * 绑定下拉刷新和列表
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void bindListViews(View view) {
        // Registers this fragment for pull-to-refresh and hands the layout to the shared
        // SwipeRefreshManager instance.
        swipeRefresh = (SuperSwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefresh.setOnSwipeRefreshListener(this);
        SwipeRefreshManager.getInstance().attach(swipeRefresh);

        recyclerView = (RecyclerView) view.findViewById(R.id.rlv_dynamic);
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = SimpleDynamicAdapter.create(activity);
        recyclerView.setAdapter(adapter);

        // Scroll 监听滚动加载更多
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load-more fires only when scrolling has stopped and the last visible row is the
                // adapter's last row; e.g. 21 rows (header and footer included) and
                // lastVisiblePosition 20 gives 20 + 1 == 21.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    if (canLoadMore) {
                        // 加载更多
                        loadMore(adapter);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView1, int dx, int dy) {
                super.onScrolled(recyclerView1, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                // Row 1 holds the hot-deal tab section. Once the first visible row is 1 or later,
                // that section is off the top, so the pinned copy is bound if needed and shown.
                if (hasHotYouhui) {
                    if (firstVisiblePosition >= 1) {
                        if (!stickyBanner.isShown()) {
                            bindStickyAdapter();
                            stickyBanner.setVisibility(View.VISIBLE);
                        }
                    } else {
                        View view = layoutManager.findViewByPosition(1);
                        if (view != null) {
                            // While row 1 is still on screen, its top is compared with the strip
                            // height: with a strip height of 120, a row top of 300 gives 180, so
                            // the section is still below the strip and the strip is hidden; a row
                            // top of 100 gives -20, so the section has reached the strip and the
                            // strip is shown.
                            int top = view.getTop() - stickyBanner.getHeight();
                            if (top > 0) {
                                if (stickyBanner.isShown()) {
                                    stickyBanner.setVisibility(View.INVISIBLE);
                                }

                            } else {
                                if (!stickyBanner.isShown()) {
                                    bindStickyAdapter();
                                    stickyBanner.setVisibility(View.VISIBLE);
                                }

                            }
                        } else {
                            // Row 0 is first and row 1 has no laid-out view, so the section is far
                            // below and the strip stays hidden.
                            if (stickyBanner.isShown()) {
                                stickyBanner.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }

                updateGoUpViews(dy);
            }
        });

        // 点击事件
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<YouHuiListModle>() {
            @Override
            public void onItemClick(View v, int position, YouHuiListModle data) {
                // pageArgs are passed along with the clicked item so the detail screen gets this
                // page's arguments.
                activity.openYouHuiDetailBundle(data, pageArgs);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is null until the view has been bound, so the redraw on return is skipped before
        // that.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // resetList runs 2000 ms after the pull gesture; the spinner is cleared in hideLoading.
        swipeRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetList();
            }
        }, 2000);
    }

    @Override
    protected void resetList() {
        super.resetList();
        // The current page is kept in lastPage, paging restarts at 1 with the cache enabled,
        // and the sticky bar is marked to rebind on its next show.
        isLastPage = false;
        lastPage = currentPage;
        currentPage = 1;
        forceRefresh = true;
        stickyNeedsBind = true;

        stickyBanner.setVisibility(View.GONE);

        //请求数据
        onListPageLoaded(lastData);
        // onListPageLoaded runs on lastData after currentPage is already 1, so that data replaces
        // the adapter contents; sectionRequest is then started.
        sectionRequest.start2();
    }

    /**
     * 绑定吸顶区域的适配器
     */
    private void bindStickyAdapter() {

        // Binding happens once per reset and only after the hot-tab adapter exists; the more
        // button and its spacer are shown only when hasMoreHotYouhui is set.
        if (stickyNeedsBind && hotYouhuiAdapter != null) {
            try {
                if (hasMoreHotYouhui) {
                    stickySpace.setVisibility(View.VISIBLE);
                    stickyMoreButton.setVisibility(View.VISIBLE);
                } else {
                    stickySpace.setVisibility(View.GONE);
                    stickyMoreButton.setVisibility(View.GONE);
                }

                stickyRecycler.setAdapter(hotYouhuiAdapter);
                stickyNeedsBind = false;
            } catch (Exception e) {
                // If binding throws, the flag stays set, so binding is tried again the next time
                // the strip is shown.
                stickyNeedsBind = true;
            }
        }
    }

    /**
     * 绑定回到顶部按钮和计数控件
     *
     * @param view 父布局
     */
    private void bindGoUpViews(View view) {
        goUpButton = (ImageView) view.findViewById(R.id.iv_go_up);
        countLayout = view.findViewById(R.id.in_lv_count);
        visibleCountText = (TextView) view.findViewById(R.id.tv_visible_count);
        totalCountText = (TextView) view.findViewById(R.id.tv_total_count);

        if (youhuiColorFrame) {
            goUpButton.setBackgroundResource(R.drawable.shape_circle_youhui_color_frame);
            countLayout.setBackgroundResource(R.drawable.shape_circle_youhui_color_frame);
        }

        goUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goUpButton.isShown()) {
                    // More than 20 rows from the top, the list jumps back instantly; nearer than
                    // that, it scrolls smoothly.
                    if (lastVisiblePosition > 20) {
                        recyclerView.scrollToPosition(0);
                    } else {
                        recyclerView.smoothScrollToPosition(0);
                    }
                }
            }
        });
        countLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while the go-up button is visible, which is only after the list has
                // scrolled past row 1.
                if (goUpButton.isShown()) {
                    // 回到有效的热门优惠区
                    layoutManager.scrollToPositionWithOffset(1,
                            stickyBanner.getHeight());
                }
            }
        });
    }

    /**
     * 根据滚动距离更新回到顶部按钮和计数
     */
    private void updateGoUpViews(int dy) {
        // Both controls appear only past row 1. A dy above 5 (scrolling down) shows them and
        // updates the counter, a dy below -5 hides only the counter and leaves go-up visible, and
        // moves from -5 to 5 change nothing.
        if (lastVisiblePosition > 1) {
            if (dy > 5) {
                if (!countLayout.isShown()) {
                    countLayout.setVisibility(View.VISIBLE);
                }
                if (!goUpButton.isShown()) {
                    goUpButton.setVisibility(View.VISIBLE);
                }

                // lastVisiblePosition counts header rows too and can exceed the item count, so it
                // is clamped; e.g. position 23 with 20 items shows 20 / 20.
                int visibleCount = lastVisiblePosition;
                int itemCount = adapter.getItems().size();
                if (visibleCount > itemCount) {
                    visibleCount = itemCount;
                }
                visibleCountText.setText(visibleCount + "");
                totalCountText.setText(itemCount + "");
            } else if (dy < -5) {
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

    private void bindStickyViews(View view) {
        stickySpace = view.findViewById(R.id.v_sticky_space);
        stickyRecycler = (RecyclerView) view.findViewById(R.id.sticky_recyclerView);
        stickyRecycler.setLayoutManager(hotYouhuiLayoutManager);

        stickyBanner = (RelativeLayout) view.findViewById(R.id.rl_hot_houhui_sticky);
        // The strip and its more button start hidden; the scroll handling and bindStickyAdapter
        // decide when they appear.
        stickyBanner.setVisibility(View.GONE);

        stickyMoreButton = (ImageView) view.findViewById(R.id.iv_sticky_more);
        stickyMoreButton.setVisibility(View.GONE);
        stickyMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the tab popup anchored at the pinned strip; choosing a tab there is
                // handled by tagClickListener.
                showTagPopup(hotYouhuiList, tagClickListener);
                showPopupAt(stickyBanner);
            }
        });
    }

    @Override
    protected void showHeadBanners(LinkedList<BannerModle> banners) {
        super.showHeadBanners(banners);

        // A null or empty list leaves bannerList unchanged, so buildListUrl keeps using the
        // earlier banner's params.
        if (banners == null || banners.size() == 0) {
            return;
        }
        // A new list is built from the given one, so later changes to the caller's list do not
        // change the banner used for requests.
        bannerList = new LinkedList<>();
        bannerList.addAll(banners);

        //取出banner参数
        HashMap<String, String> params = JsonUtils.toMap(
                bannerList.get(bannerIndex).getBanner_params());
        if (params != null) {
            params.containsKey("url");
        }
    }

    private boolean checkLogin(int code) {
        // A stored value of 0, which is also the default when nothing is stored, counts as logged
        // out; any other value counts as logged in.
        loginState = PrefUtils.getInt(activity, "uer_login_flaSg", 0);
        if (loginState == 0) {
            // The login screen is started for a result with the given code, which onActivityResult
            // matches in order to continue.
            startActivityForResult(new Intent(activity, LoginActivity.class), code);
            activity.applyEnterAnim();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onTabSelected(int tabIndex) {
    }

    @Override
    protected void hideLoading() {
        super.hideLoading();
        swipeRefresh.setRefreshing(false);
    }

    @Override
    protected void onListPageLoaded(Bundle data) {
        // Set before any check, so any result, even an empty page, allows the next load-more.
        canLoadMore = true;
        List<YouHuiListModle> list = (List<YouHuiListModle>) data.getSerializable("rows");

        // The empty view shows only for an empty first page when hasAnyContent reports nothing
        // else on screen; this path also marks the last page and skips footer handling.
        if (1 == currentPage && list.size() == 0 && !hasAnyContent()) {
            emptyView.setVisibility(View.VISIBLE);
            isLastPage = true;
            return;
        } else if (emptyView.isShown()) {
            emptyView.setVisibility(View.GONE);
        }

        if (list.size() > 0) {
            if (1 == currentPage) {
                adapter.getItems().clear();
            }
            isLastPage = false;
            adapter.appendItems(list);
            setFooterState(adapter, 0);
        } else {
            // An empty later page sets footer state 3 and an empty first page sets state -1; both
            // mark the list as ended.
            if (currentPage > 1) {
                setFooterState(adapter, 3);
            } else {
                //显示 没有数据
                setFooterState(adapter, -1);
            }
            isLastPage = true;
        }
    }

    @Override
    protected void onLoadFailed() { }

    @Override
    protected void onDataReady() { }

    @Override
    protected void onItemSelected() { }

    @Override
    protected void onRefreshDone() { }

    @Override
    public void onLoadMore(boolean isUpScroll) { }

    @Override
    protected void refreshData() {
        requestList();
    }

    private void requestList() {
        String url = buildListUrl();

        // filterRequest is replaced on each call, and its result returns to handler under
        // MSG_LIST, parsed by HomeResponseParser. The full URL, pageindex included, is the cache
        // key, so each page of each filter is cached separately.
        filterRequest = new HomeRequestTask(activity, url, handler, MSG_LIST);
        filterRequest.setListener(new HomeResponseParser());
        filterRequest.setCacheKey(url);
        filterRequest.setCacheVersion(300);
        //读取缓存
        filterRequest.setNeedCache(forceRefresh);
        filterRequest.start2();

        // Load-more stays off until onListPageLoaded turns it back on, which keeps a second
        // page from being requested while this one is in flight.
        canLoadMore = false;
    }

    private String buildListUrl() {
        HashMap<String, String> params = null;

        //动态选中所带上的参数
        if (hotYouhuiList != null && hotYouhuiList.size() > 0) {
            params = JsonUtils.toMap(hotYouhuiList.get(selectedTabIndex).getBanner_params());

            //子类目id
            if (params != null) {
                if (!StringUtils.isEmpty(hotYouhuiList.get(selectedTabIndex).getArticle_id())) {
                    params.put("subcategoryno", hotYouhuiList.get(selectedTabIndex).getArticle_id());
                } else {
                    params.put("subcategoryno", "0");
                }
            }
        } else {
            //动态banner传递
            params = (HashMap<String, String>) pageArgs.getSerializable("url_params");
        }

        // With no params, youhuitype comes from pageArgs, where the callers put it as a string
        // ("19" for the forum); "0" when absent.
        if (params == null) {
            params = new HashMap<>();
            params.put("youhuitype", pageArgs.getString("youhuitype", "0"));
        }

        // Banner params are merged with putAll, so they override tab or page values that have the
        // same key.
        if (bannerList != null && bannerList.size() > 0) {
            HashMap<String, String> params2 = JsonUtils.toMap(
                    bannerList.get(bannerIndex).getBanner_params());
            params.putAll(params2);
        }

        // url_params are merged last, and only when youhuitype is still missing; e.g. tab params
        // without youhuitype pick it up from url_params if it is there.
        if (!params.containsKey("youhuitype")) {
            HashMap<String, String> urlParams = (HashMap<String, String>) pageArgs
                    .getSerializable("url_params");
            if (urlParams != null) {
                params.putAll(urlParams);
            }
        }

        // 设置渠道属性
        if (!StringUtils.isEmpty(identifier)) {
            params.put("identifier", identifier);
        }

        // The page size is fixed at 20, and pageindex is currentPage, e.g. "3" for the third page.
        params.put("pagesize", "20");
        params.put("pageindex", String.valueOf(currentPage));

        // A url page argument replaces the default list endpoint.
        String url = pageArgs.getString("url", "");

        if (StringUtils.isEmpty(url)) {
            url = ApiUrls.zdmListUrl;
        }
        url = ApiUrls.buildRequestUrl(activity, url, params);

        return url;
    }

    @Override
    protected void parseListPage(JSONObject jsonObject, Bundle data) {
        try {
            // getString throws when rows is absent, so that case reaches the catch and gets the
            // same error message.
            String rows = jsonObject.getString("rows");
            if (rows != null) {
                List<YouHuiListModle> youhuis = (List<YouHuiListModle>) JsonUtils
                        .parseList(new JSONArray(rows), YouHuiListModle.class);
                // The parsed rows are stored under "rows", where onListPageLoaded casts them back
                // to a list of YouHuiListModle.
                data.putSerializable("rows", (Serializable) youhuis);
                data.putBoolean("requset_ok", true);
            } else {
                data.putString("error_msg", "数据解析异常");
            }
        } catch (Exception e) {
            data.putString("error_msg", "数据解析异常");
        }
    }

    @Override
    protected void addHeaderView(View view) {
        // Header views become rows of the list adapter rather than sitting above the list.
        adapter.setHeaderView(view);
    }

    @Override
    protected void setRefreshEnabled(boolean enabled) {
        // swipeRefresh is still null if this is called before bindViews.
        if (swipeRefresh != null) {
            swipeRefresh.setEnabled(enabled);
        }

    }

    @Override
    protected void handleResultMessage(Message msg) {
        super.handleResultMessage(msg);
    }

    @Override
    protected void parseExtra(JSONObject jsonObject, Bundle data, int index) {
        super.parseExtra(jsonObject, data, index);

        try {
            // A missing msg is stored as null, and requset_ok is set either way once the base
            // parse and this step succeed.
            if (jsonObject.has("msg")) {
                data.putString("msg", jsonObject.getString("msg"));
            } else {
                data.putString("msg", null);
            }
            data.putBoolean("requset_ok", true);
        } catch (Exception e) {
            data.putString("error_msg", "数据解析异常");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * 打开发布动态页面
     */
    private void openWritePost() {
        // 设置type
        pageArgs.putString("youhuitype", "19");

        // youhuitype "19" is written into the shared pageArgs, so later buildListUrl calls that
        // fall back to page arguments also send 19.
        activity.openActivityWithBundle(WritePostActivity.class, pageArgs, 0);
    }

    @Override
    protected String getSearchUrlKey() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_LOGIN) {
                // After a successful login, loginState is set to 1 here and the post screen opens
                // without another check.
                loginState = 1;
                openWritePost();
            }
        }
    }

}
