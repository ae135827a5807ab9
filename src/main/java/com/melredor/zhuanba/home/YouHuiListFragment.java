/*
 * Shows a paged coupon list with an optional horizontal row of sub-navigation entries above it,
 * plus floating back-to-top and position-count buttons. onCreateView reads the arguments and
 * builds the view once. initListeners then wires up the list and calls loadData, which builds a
 * request URL from the arguments, the banner, the selected navigation entry and the current page.
 * ListResponseHandler turns the JSON reply into a Bundle, and onMessageReceived reads that Bundle
 * to refresh the navigation row and append rows, or to roll the page back on failure. The fields
 * page, noMoreData, refreshing and the navigation selection are shared by these steps, which is
 * why a navigation click resets page and noMoreData before it reloads.
 */
package com.melredor.zhuanba.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.adapter.BaseRecyclerAdapter;
import com.melredor.zhuanba.adapter.NoOpAnimationAdapter;
import com.melredor.zhuanba.adapter.SmallNavigationAdapter;
import com.melredor.zhuanba.adapter.YouHuiListAdapter3;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.api.HttpHelper2;
import com.melredor.zhuanba.api.response.ResponseParser;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.Constdata;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.discover.HomeFragment;
import com.melredor.zhuanba.manager.SwipeRefreshManager;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.wedget.headerviewpager.HeaderScrollable;
import com.melredor.zhuanba.wedget.swiptlistview.SwipeListView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券列表界面
 */
public class YouHuiListFragment extends BannerFragment implements HeaderScrollable.HeaderPagerListener{

    /**
     * Host activity, set from getBaseActivity only when arguments exist; it supplies network
     * checks, toasts, the detail screen and the request context.
     */
    private BaseActivity activity;
    /**
     * Most recent list request; loadData replaces it on every call.
     */
    YouHuiRequest request;

    /**
     * Message what for list requests; onMessageReceived and parseResponse act only on this value.
     */
    private static final int REQUEST_LIST = 0x01;

    /**
     * Items backing row clicks; after the first non-empty page it refers to the adapter's own
     * items, so a click indexes the same data the rows display.
     */
    private List<YouHuiListModle> youHuiList;
    private YouHuiListAdapter3 youHuiAdapter;

    private SwipeListView listView;

    private View netErrorView;

    private View noDataView;

    private Button retryButton;

    ImageView goUpView;

    View countView;

    View dividerView;

    TextView visibleCountView;

    TextView totalCountView;

    /**
     * Set once an empty page comes back; the bottom listener then stops paging until a navigation
     * click clears it.
     */
    private boolean noMoreData = false;

    /**
     * First visible position recorded at the last change seen by onListScrolled, used to tell the
     * scroll direction.
     */
    private int lastFirstVisible = 0;

    /**
     * Inflated once and reused when the view is recreated, so initView and the first load run only
     * once per fragment instance.
     */
    private View rootView12;

    private Bundle args;

    private BannerModle banner;

    /**
     * True switches the adapter and the floating buttons to the coupon-colored style.
     */
    private boolean isYouHuiStyle = false;

    /**
     * Read from the isRefresh argument; while true, loadData asks for the cached response and a
     * failed reply leaves page and the error view alone. Every reply sets it back to false.
     */
    private boolean refreshing = false;

    /**
     * The no-data view is shown or hidden only when this is true.
     */
    private boolean canShowNoData = false;

    /**
     * When true, only the network error page is shown and the list is never set up.
     */
    private boolean showError = false;

    private static final int REQUEST_REFRESH = 1;

    @Override
    public void onAttach(Context activity) {

        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Arguments are re-read on every view creation, but the setup flags take effect only the
        // first time, because initView runs only while rootView12 is null.
        args = getArguments();
        if (args != null) {
            banner = (BannerModle) args.getSerializable("BannerHotYouHuiModle");
            activity = getBaseActivity();
            isYouHuiStyle = args.getBoolean("isYouHuiStyle", false);
            refreshing = args.getBoolean("isRefresh", false);
            canShowNoData = args.getBoolean("isCanShowNoData", false);
            showError = args.getBoolean("isShowError", false);
        }

        if (rootView12 == null) {
            rootView12 = inflater.inflate(R.layout.f_main_new_list, container,
                    false);
            initView(rootView12);
        }

        // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView12.getParent();
        if (parent != null) {
            parent.removeView(rootView12);
        }

        return rootView12;
    }

    /**
     * Builds either the error-only screen or the full list. In the full case initListeners starts
     * the first load, so the navigation views and the adapter are created before it runs.
     */
    private void initView(View rootView12) {

        listView = (SwipeListView) rootView12.findViewById(R.id.f_main_new_listview);
        initErrorView(rootView12);
        if (showError) {
            listView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.VISIBLE);
        } else {
            initNavigation(rootView12);
            SwipeRefreshManager.getInstance().attach(listView, activity);
            initAdapter();
            initListeners();
            initCountViews(rootView12);
            noDataView = rootView12.findViewById(R.id.in_no_data);
        }

    }

    /**
     * Looks up the network error page and its retry button; both modes use them, so this runs
     * before the showError branch.
     */
    private void initErrorView(View rootView12) {
        netErrorView = rootView12.findViewById(R.id.in_net_error_page);
        retryButton = (Button) rootView12.findViewById(R.id.bt_try_again);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In error mode retry asks the parent HomeFragment to reload its page
                // instead of loading this list, because the list was never set up.
                if (showError) {
                    if (getParentFragment() instanceof HomeFragment) {
                        ((HomeFragment) getParentFragment()).reloadPage();
                    }
                } else {
                    loadData();
                }
            }
        });
    }


    /**
     * Container for the navigation row; setNavigations shows it for a non-empty list and hides it
     * when setup throws.
     */
    private View navigationContainer;  // 导航入口容器
    private RecyclerView navigationList; // 导航入口
    private LinearLayoutManager layoutManager; // 导航入口布局管理器
    /**
     * Entries from the last successful reply; buildListUrl reads the selected one.
     */
    private List<BannerModle> navigations;  // 导航入口集合

    protected SmallNavigationAdapter navigationAdapter; // 导航入口适配器

    /**
     * Makes the navigation row scroll horizontally; its adapter is created later in
     * setNavigations, once a reply brings entries.
     */
    private void initNavigation(View rootView12) {
        navigationContainer = rootView12.findViewById(R.id.include_small_navigation);
        navigationList = (RecyclerView) rootView12.findViewById(R.id.rlv_small_navigation);
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL); //水平方向布局
        navigationList.setLayoutManager(layoutManager);
    }

    /**
     * Finds the back-to-top and count buttons and sets their clicks, while onScroll decides which
     * of them is visible.
     */
    private void initCountViews(View rootView12) {
        goUpView = (ImageView) rootView12.findViewById(R.id.f_main_new_iv_go_up);
        countView = rootView12.findViewById(R.id.f_main_new_in_lv_count);
        dividerView = rootView12.findViewById(R.id.v_line);
        visibleCountView = (TextView) rootView12.findViewById(R.id.tv_visible_count);
        totalCountView = (TextView) rootView12.findViewById(R.id.tv_total_count);
        if (isYouHuiStyle) {
            goUpView.setBackgroundResource(R.drawable.shape_circle_youhui_color_frame);
            countView.setBackgroundResource(R.drawable.shape_circle_youhui_color_frame);
        }

        goUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click acts only while the button is visible. Past position 30 (for example,
                // last visible 45) the current touch is cancelled and the list jumps to the top;
                // at 30 or below it scrolls there smoothly.
                if (goUpView.isShown()) {
                    // 通常如果最后一个可见的条目大于30，就快速滚动到顶部
                    if (listView.getLastVisiblePosition() > 30) {
                        // 发送取消事件，停止当前的滚动
                        MotionEvent cancelEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                                MotionEvent.ACTION_CANCEL, 0, 0, 0);
                        listView.dispatchTouchEvent(cancelEvent);
                        // 然后快速滚动
                        listView.setSelection(0);
                    } else {
                        // 正常的慢慢回滚到顶部
                        listView.smoothScrollToPosition(0);
                    }
                }
            }
        });
        // Same jump-or-smooth rule as the back-to-top button, without the isShown check.
        countView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 通常如果最后一个可见的条目大于30，就快速滚动到顶部
                if (listView.getLastVisiblePosition() > 30) {
                    // 发送取消事件，停止当前的滚动
                    MotionEvent cancelEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_CANCEL, 0, 0, 0);
                    listView.dispatchTouchEvent(cancelEvent);
                    // 然后快速滚动
                    listView.setSelection(0);
                } else {
                    // 正常的慢慢回滚到顶部
                    listView.smoothScrollToPosition(0);
                }
            }
        });
    }

    /*
     * 初始化Adapter
     */
    private void initAdapter() {
        // The adapter is created here but attached to the list in initListeners, wrapped in
        // NoOpAnimationAdapter.
        youHuiAdapter = YouHuiListAdapter3.createWithFlag(getActivity(), isYouHuiStyle);
        youHuiList = new LinkedList<YouHuiListModle>();
    }

    /**
     * 添加监听事件
     */
    private void initListeners() {
        // 设置底部没有更多数据时的提示文字
        String noMoreText = PrefUtils.getString(activity, "list_no_more_content");
        // The stored footer text is URL-encoded and is decoded as UTF-8. When it is empty or
        // decoding fails, the built-in string resource is used instead.
        if (!StringUtils.isEmpty(noMoreText)) {
            try {
                listView.setFooterNoMoreText(URLDecoder.decode(noMoreText, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                listView.setFooterNoMoreText(activity.getResources().getString(R.string.net_no_more_data));
            }
        } else {
            listView.setFooterNoMoreText(activity.getResources().getString(R.string.net_no_more_data));
        }
        // Wraps the adapter for the list animation library; setAbsListView is called before
        // setAdapter so the wrapper knows its list.
        com.nhaarman.listviewanimations.appearance.AnimationAdapter animAdapter = new NoOpAnimationAdapter(youHuiAdapter);
        animAdapter.setAbsListView(listView);
        listView.setAdapter(animAdapter);

        // Requests the first page during view setup, so the list starts loading as soon as the
        // view is built.
        loadData();

        // 加载下一页
        listView.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Load-more is ignored and the footer loading stopped when paging has ended, the
                // error page is up or the network is down. Otherwise page goes up by one before
                // loading, and a failed reply later takes it back down.
                if (noMoreData) {
                    listView.stopLoadMore();
                    return;
                }
                if (netErrorView.isShown()) {
                    listView.stopLoadMore();
                    return;
                }
                //  检测网络
                if (!activity.checkNetworkState()) {
                    activity.showToast("亲，网络好像走丢了(T＿T)");
                    listView.stopLoadMore();
                    return;
                }
                page++;
                loadData();
            }
        });

        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View itemView,
                                        int position, long id) {
                    // List positions include header views, so the header count is subtracted: with
                    // two headers, position 5 maps to index 3. Header taps and out-of-range
                    // positions do nothing.
                    if (position >= listView.getHeaderViewsCount()
                            && youHuiList.size() > position - listView.getHeaderViewsCount()) {
                        YouHuiListModle youHuiModle = youHuiList.get(position - listView.getHeaderViewsCount());
                        activity.openYouHuiDetailBundle(youHuiModle, args);
                    }
                }
            });
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Idle and moving states make different calls.
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Glide image loading is paused while the list moves and resumed when it comes
                    // to rest.
                    com.bumptech.glide.Glide.with(YouHuiListFragment.this).resumeRequests();

                } else {
                    com.bumptech.glide.Glide.with(YouHuiListFragment.this).pauseRequests();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // With fewer than two rows scrolled off the top, both floating buttons are hidden;
                // further down, onListScrolled picks which one shows.
                if (firstVisibleItem >= 2) {
                    // 监听Scroll滑动
                    onListScrolled(view,firstVisibleItem, visibleItemCount, totalItemCount);
                } else {
                    countView.setVisibility(View.GONE);
                    goUpView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Direction is judged only from changes in the first visible position, so scrolling within one
     * row changes nothing. A larger index means the content moved up, which sets direction to
     * true.
     */
    private void onListScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (listView.getChildCount() > 0) {
            boolean direction = false;  // 滚动方向
            View firstItem = view.getChildAt(0);
            int[] locations = new int[2];
            firstItem.getLocationOnScreen(locations);
            Log.d("onScroll", "firstVisibleItem= " + firstVisibleItem + " , y=" + locations[1]);
            if (firstVisibleItem != lastFirstVisible) {
                if (firstVisibleItem > lastFirstVisible) {
                    Log.e("--->", "向上滑动");
                    direction = true;
                } else {
                    Log.e("--->", "向下滑动");
                }
                lastFirstVisible = firstVisibleItem;
                // 根据滚动方向切换回到顶部按钮和计数视图
                updateScrollButtons(direction, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    }

    /**
     * Scrolling up shows the count badge and hides back-to-top; scrolling down does the reverse.
     */
    private void updateScrollButtons(boolean direction, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (direction) {  // 向上滚动
            if (!countView.isShown()) {
                countView.setVisibility(View.VISIBLE);
            }
            if (goUpView.isShown()) {
                goUpView.setVisibility(View.GONE);
            }
            // Counts exclude headers and footers. Example: first visible 10, 5 visible and one
            // header gives 14 seen; 42 items with one header and one footer gives 40 total, and
            // the seen count is capped at the total.
            int visibleCount = firstVisibleItem + visibleItemCount - listView.getHeaderViewsCount();
            int totalCount = totalItemCount - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
            if (visibleCount > totalCount) {
                visibleCount = totalCount;
            }
            visibleCountView.setText(visibleCount + "");
            totalCountView.setText(totalCount + "");
        } else {
            if (!goUpView.isShown()) {
                goUpView.setVisibility(View.VISIBLE);
            }
            if (countView.isShown()) {
                countView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onMessageReceived(Message msg) {
        super.onMessageReceived(msg);

        int what = msg.what;
        Bundle data = msg.getData();
        if (data.getBoolean("requset_ok")) {
            if (data.getString("error_code").equals("0")) {
                switch (what) {
                    case REQUEST_LIST:
                        // A successful reply clears any error page left from an earlier failure.
                        if (netErrorView.isShown()) {
                            netErrorView.setVisibility(View.GONE);
                        }
                        // This local list shadows the navigations field; setNavigations stores it
                        // there.
                        List<BannerModle> navigations = (List<BannerModle>) data.getSerializable("small_navigation");
                        if (navigations != null && navigations.size() > 0) {
                            // setNavigations builds a new adapter, which loses the selection, so
                            // the old index is saved and restored when it still fits. Selection 2
                            // survives a three-entry list but not a two-entry one.
                            int selected = navigationAdapter != null ? navigationAdapter.getSelectedPosition() : -1;
                            setNavigations(navigations);
                            if (selected >= 0 && selected < navigations.size() && navigationAdapter != null) {
                                navigationAdapter.setSelectedPosition(selected);
                                navigationAdapter.notifyDataSetChanged();
                            }
                        }
                        showYouHuiList(data);
                        refreshing = false;
                        break;
                }
            } else {
                switch (what) {
                    case REQUEST_LIST:
                        // While not refreshing, a failed first page shows the error page, and a
                        // failed later page undoes the bottom listener's increment. For example,
                        // page 4 failing goes back to 3, so the next scroll to the bottom asks for
                        // 4 again.
                        if (!refreshing && page > 0) {
                            if (1 == page) {
                                netErrorView.setVisibility(View.VISIBLE);
                            } else {
                                page--;
                                listView.stopLoadMore();
                            }
                        }
                        break;
                }
                refreshing = false;
                activity.showToast(data.getString("error_msg"));
            }
        } else {
            // Parse and transport failures get the same page rollback as server errors.
            if (REQUEST_LIST == what && !refreshing && page > 0) {
                if (1 == page) {
                    netErrorView.setVisibility(View.VISIBLE);
                } else {
                    page--;
                    listView.stopLoadMore();
                }
            }
            refreshing = false;
            activity.showToast(data.getString("error_msg"));
        }
    }

    /**
     * Stores the entries and builds a fresh adapter with its click listener; any exception hides
     * the navigation row instead of failing the reply.
     */
    protected void setNavigations(List<BannerModle> navigations) {
        try {
            this.navigations = navigations;
            if (navigations.size() > 0) {
                navigationContainer.setVisibility(View.VISIBLE);
                navigationAdapter = new SmallNavigationAdapter(activity);
                navigationAdapter.appendItems(navigations);
                navigationList.setAdapter(navigationAdapter);
                navigationAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<BannerModle>() {
                    @Override
                    public void onItemClick(View view, int position, BannerModle data) {
                        // Clicking the already selected entry does nothing. A new entry resets to
                        // page 1, empties the list and the paging state, and reloads so that
                        // buildListUrl merges that entry's parameters.
                        if (navigationAdapter.getSelectedPosition() != position) {
                            navigationAdapter.setSelectedPosition(position);
                            navigationAdapter.notifyDataSetChanged();
                            navigationList.smoothScrollToPosition(position);
                            page = 1;
                            if (youHuiAdapter != null) {
                                youHuiAdapter.clearItems();
                            }
                            if (youHuiList != null && youHuiList.size() > 0) {
                                youHuiList.clear();
                            }
                            noMoreData = false;
                            loadData();
                        }
                    }
                });
            } else {
                navigationContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            if (Constdata.QMM_DEBUG) {
                e.printStackTrace();
            }
            navigationContainer.setVisibility(View.GONE);
        }

    }

    /**
     * 加载数据
     */
    public void loadData() {
        // The URL is built from current state, so page and the navigation selection have to be set
        // before this is called.
        String url = buildListUrl();
        request = new YouHuiRequest(activity, url, handler, REQUEST_LIST);
        request.setListener(new ListResponseHandler());
        // The full URL, including pageindex, is the cache key, so each page of each navigation
        // entry is cached separately. The cache version is 300, and the cache is requested only
        // while refreshing.
        request.setCacheKey(url);
        request.setCacheVersion(5 * 60);
        request.setNeedCache(refreshing);
        request.start2();
    }

    /**
     * Parameters are layered: first url_params from the arguments; then a banner replaces them all
     * with its own parameters plus subcategoryno; then the selected navigation entry's parameters
     * overwrite matching keys.
     */
    private String buildListUrl() {
        HashMap<String, String> params = new HashMap<String, String>();
        if (args != null) {
            HashMap<String, String> url_params = (HashMap<String, String>) args.getSerializable("url_params");
            if (url_params != null) {
                params.putAll(url_params);
            }
        }
        if (banner != null) {
            params = JsonUtils.toMap(banner.getBanner_params());
            // An empty article id sends subcategoryno as 0.
            if (!StringUtils.isEmpty(banner.getArticle_id())) {
                params.put("subcategoryno", banner.getArticle_id());
            } else {
                params.put("subcategoryno", "0");
            }
        }

        if (navigations != null && navigations.size() > 0) {
            BannerModle bannerModle = null;
            // With no selection yet, the first navigation entry's parameters are used.
            if (navigationAdapter.getSelectedPosition() < 0) {
                bannerModle = navigations.get(0);
            } else {
                bannerModle = navigations.get(navigationAdapter.getSelectedPosition());
            }
            HashMap<String, String> map = JsonUtils.toMap(bannerModle.getBanner_params());
            if (map != null && map.size() > 0) {
                params.putAll(map);
            }
        }

        // youhuitype from the arguments is sent only when nothing else gave parameters;
        // Bundle.getInt yields 0 when the key is missing.
        if (params.size() == 0) {
            int youhuiType = args.getInt("youhuitype");
            params.put("youhuitype", String.valueOf(youhuiType));
        }
        if (args != null && args.containsKey("identifier")) {
            params.put("identifier", args.getString("identifier"));
        }

        // Pages hold 20 rows, and pageindex is the current page, for example 3 on the third load.
        params.put("pagesize", "20");
        params.put("pageindex", String.valueOf(page));
        String url = ApiUrls.buildRequestUrl(activity, ApiUrls.zdmListUrl,
                params);
        return url;
    }

    @Override
    public View getScrollableView() {
        return listView;
    }

    /**
     * Request type for the list; it adds no behavior to HttpHelper2.
     */
    private class YouHuiRequest extends HttpHelper2 {

        public YouHuiRequest(BaseActivity activity, String url, Handler handler,
                             int what) {
            super(activity, url, handler, what);
        }

    }

    /**
     * 显示返回的优惠券列表数据
     *
     * @param response
     */
    private void showYouHuiList(Bundle response) {
        // The no-data view is hidden first, so a non-empty reply clears it.
        if (canShowNoData) {
            noDataView.setVisibility(View.GONE);
        }

        List<YouHuiListModle> rows = (List<YouHuiListModle>) response.getSerializable("rows");

        // Page 1 clears the old items, so a reload or a navigation switch replaces the list; later
        // pages append through addUniqueItems.
        if (rows.size() > 0) {
            if (1 == page) {
                youHuiAdapter.clearItems();
                youHuiList.clear();
            }

            youHuiAdapter.addUniqueItems(rows);
            youHuiList = youHuiAdapter.items;

        } else {
            // An empty reply ends paging; only on the first page does it also show the no-data
            // view.
            if (page <= 1) {
                if (canShowNoData) {
                    noDataView.setVisibility(View.VISIBLE);
                }
            }
            listView.setHasMore(false);
            noMoreData = true;
        }

        // The footer's loading state is stopped for both empty and non-empty replies.
        listView.stopLoadMore();
    }

    /**
     * Fills the Bundle that onMessageReceived later reads. The rows step runs last, so its
     * requset_ok value decides the result even after navigation parsing set it to true.
     */
    private class ListResponseHandler extends ResponseParser {

        @Override
        public void parseResponse(JSONObject obj, Bundle data, int what) {
            if (what == REQUEST_LIST) {
                try {
                    // 解析导航入口
                    parseSmallNavigation(obj, data);
                    // 解析优惠券列表
                    parseYouHuiRows(obj, data);
                } catch (Exception e) {
                    data.putBoolean("requset_ok", false);
                    data.putString("error_msg", "数据解析异常");
                }

            }
        }
    }

    /**
     * A missing rows key makes getString throw; the exception is caught and marks the reply failed
     * with a parse error message.
     */
    private void parseYouHuiRows(JSONObject obj, Bundle data) {
        try {
            String rows = obj.getString("rows");
            if (rows != null) {
                List<YouHuiListModle> youhuis = JsonUtils.parseList(new JSONArray(rows), YouHuiListModle.class);
                data.putSerializable("rows", (Serializable) youhuis);
                data.putBoolean("requset_ok", true);
            } else {
                data.putString("error_msg", "数据解析异常");
            }
        } catch (Exception e) {
            data.putBoolean("requset_ok", false);
            data.putString("error_msg", "数据解析异常");
        }
    }

    /**
     * Refreshes the visible rows and starts page timing under a name built from youhuitype, for
     * example QuanYouHuiFragment3; onPause ends the same name.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (youHuiAdapter != null) {
            youHuiAdapter.notifyDataSetChanged();
        }

        MobclickAgent.onPageStart("QuanYouHuiFragment"+ args.getInt("youhuitype", 0)); // 注：此方法是用来统计Fragment页面时长

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("QuanYouHuiFragment"+ args.getInt("youhuitype", 0));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * 解析二级导航入口
     * @param obj
     * @param data
     */
    protected void parseSmallNavigation(JSONObject obj, Bundle data) {
        // Navigation is optional: a reply without small_navigation leaves the Bundle untouched,
        // and a JSONException here is only printed.
        if (obj.has("small_navigation")) {
            try {
                String cahceHomes = obj.getString("small_navigation");
                if (cahceHomes != null) {
                    List<BannerModle> navigations = JsonUtils.parseList(new JSONArray(cahceHomes), BannerModle.class);
                    // The parsed list is cast to LinkedList. Any other list type would throw
                    // ClassCastException, which this catch does not take, so parseResponse marks
                    // the reply failed.
                    data.putSerializable("small_navigation", (LinkedList<BannerModle>) navigations);
                    data.putBoolean("requset_ok", true);
                } else {
                    data.putString("error_msg", "数据解析异常");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void backToTop() {
        // Jumps to the top only when the list exists and has items, cancelling the touch in
        // progress first, as the back-to-top button does for long lists.
        if (listView != null) {
            if (youHuiAdapter != null) {
                if (!youHuiAdapter.isEmpty()) {
                    // 发送取消事件，停止当前的滚动
                    MotionEvent cancelEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_CANCEL, 0, 0, 0);
                    listView.dispatchTouchEvent(cancelEvent);
                    // 然后快速滚动
                    listView.setSelection(0);
                }
            }
        }
    }
}
