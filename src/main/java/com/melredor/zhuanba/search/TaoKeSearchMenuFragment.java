/*
 * Shows a coupon-search menu screen: an optional title bar, a header with a search entry, an
 * animated coupon total, a guide link, keyword tags and a banner, and then a two-column grid of
 * menu items. The flow runs initViews, then loadData, which builds a fresh HttpHelper2 request.
 * SearchHomeResponseParser fills a Bundle and stores the raw JSON in lastResponseCache. The
 * handler then calls onMessageReceived, which re-parses that JSON through parseCache, fills the
 * adapter in bindMenuModel and shows the banner. Pull-to-refresh, the retry button and reloadData
 * all go through reloadData2, which resets the running item count before loading again.
 */
package com.melredor.zhuanba.search;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.activity.TaoKaSearchActivity;
import com.melredor.zhuanba.adapter.SearchMenuAdapter;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.api.HttpHelper2;
import com.melredor.zhuanba.api.response.ResponseParser;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.BaseModle;
import com.melredor.zhuanba.bean.SearchTagModle;
import com.melredor.zhuanba.bean.TaoKeSearchHomeMenuModel;
import com.melredor.zhuanba.bean.TaoKeSearchMenuModel;
import com.melredor.zhuanba.home.BannerFragment;
import com.melredor.zhuanba.manager.SwipeRefreshManager;
import com.melredor.zhuanba.utils.DateUtils;
import com.melredor.zhuanba.utils.HistoryUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.utils.ScreenUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.utils.anim.TextViewAnimator;
import com.melredor.zhuanba.view.BannerThreeImages;
import com.melredor.zhuanba.view.ImageNetView;
import com.melredor.zhuanba.view.SuperSwipeRefreshLayout;
import com.melredor.zhuanba.view.TagListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also implements the swipe-refresh listener, so the same instance receives refresh callbacks from
 * the SuperSwipeRefreshLayout that initViews attaches.
 */
public class TaoKeSearchMenuFragment extends BannerFragment implements SuperSwipeRefreshLayout.OnSwipeRefreshListener {
    private static final int MSG_LOAD_DATA = 1;
    private TagListView keywordTagList;

    private ImageView backButton;
    private TextView titleText;
    private ImageNetView headImage;
    private ImageView deleteButton;
    private ImageView myCarButton;
    private TextView searchText;

    private View loginHeadView;
    private View rootView;
    /**
     * Read from the arguments only when the root view is first built; when true, initViews can
     * show and bind the title bar.
     */
    private boolean isSearchHome = false;
    private BaseActivity activity;
    private Bundle arguments;

    private HttpHelper2 request;
    private String requestUrl;

    /**
     * Holds, per key, the raw JSON string that parseCache last turned into a model, so it can tell
     * an unchanged response from a new one.
     */
    private ConcurrentHashMap<String, String> lastParsedCache;
    /**
     * Holds, per key, the latest raw JSON string written by the response parser; parseCache
     * compares it with lastParsedCache.
     */
    private ConcurrentHashMap<String, String> lastResponseCache;
    private View listCountView;
    private SearchMenuAdapter adapter;

    private ImageView goUpButton;
    private TextView visibleCountText;
    private TextView totalCountText;
    private TextView quanTotalCountText;
    private LinearLayout guideLayout;
    private TextView guideText;
    private BannerThreeImages bannerImages;
    private ImageView bannerCloseButton;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SuperSwipeRefreshLayout swipeRefresh;

    private View inProgressView;
    private View netErrorView;
    private View noDataView;
    private RelativeLayout bannerLayout;

    /**
     * True from reloadData2 until hideLoading; loadData also passes it to the request as its
     * need-cache flag.
     */
    private boolean isRefreshing = false;
    /**
     * Number of grid entries counted by bindMenuModel (image-only, column "4" and untagged column
     * "3" menus). It accumulates across binds, so reloadData2 must reset it to zero. It serves as
     * the adapter header offset and as the scroll threshold for the go-up controls.
     */
    private int displayedCount = 0;
    /**
     * Updated on every scroll from the layout manager and compared with displayedCount in
     * updateGoUpVisibility.
     */
    private int lastVisiblePosition;

    /**
     * activity and arguments are captured here because initViews, which runs from onCreateView,
     * uses both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getBaseActivity();
        arguments = getArguments();
    }

    /**
     * The root view is inflated and initialised once and reused, so views, listeners and the first
     * data request are not rebuilt when the view is recreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.f_tao_ke_menu_search, container, false);
            if (arguments != null) {
                isSearchHome = arguments.getBoolean("isSearchHome", false);
            }
            initViews(rootView);
            // Created right after initViews has started the request; the response parser and
            // parseCache both read and write these maps.
            lastResponseCache = new ConcurrentHashMap<String, String>();
            lastParsedCache = new ConcurrentHashMap<String, String>();
        }
        // A reused root view may still be attached to the container of an earlier view; it has to
        // be detached before it is returned, or adding it again would fail.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    /**
     * Shows the progress view at once, since initViews starts loading right after this;
     * hideLoading later hides it. The retry button on the network-error page reloads through
     * reloadData2.
     */
    private void bindLoadingViews(View view) {
        inProgressView = view.findViewById(R.id.in_progress);
        inProgressView.setVisibility(View.VISIBLE);
        netErrorView = view.findViewById(R.id.in_net_error_page);
        Button retryButton = (Button) view.findViewById(R.id.bt_try_again);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadData2();
            }
        });
        noDataView = view.findViewById(R.id.in_no_data);

    }

    /**
     * Both the go-up arrow and the position counter scroll back to the top, but only while the
     * arrow is visible.
     */
    private void bindGoUpViews(View view) {
        goUpButton = (ImageView) view.findViewById(R.id.iv_go_up);
        listCountView = view.findViewById(R.id.in_lv_count);
        visibleCountText = (TextView) view.findViewById(R.id.tv_visible_count);
        totalCountText = (TextView) view.findViewById(R.id.tv_total_count);
        goUpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @SuppressLint("NewApi")
            public void onClick(View v) {
                if (goUpButton.isShown()) {
                    backToTop();
                }
            }
        });
        listCountView.setOnClickListener(new View.OnClickListener() {

            @Override
            @SuppressLint("NewApi")
            public void onClick(View v) {
                if (goUpButton.isShown()) {
                    backToTop();
                }
            }
        });
    }

    /**
     * Fails when the request flag is missing or false, or when error_code is not "0". On failure
     * only the spinner is hidden and error_msg is toasted; the grid and banner keep their previous
     * content.
     */
    @Override
    protected void onMessageReceived(Message msg) {
        super.onMessageReceived(msg);
        Bundle rb = msg.getData();
        if (msg.what == MSG_LOAD_DATA) {
            if (!rb.getBoolean("requset_ok") || !rb.getString("error_code").equals("0")) {
                boolean wasRefreshing = isRefreshing;
                hideLoading();
                activity.showToast(rb.getString("error_msg"));
                return;
            }
        }

        if (msg.what == MSG_LOAD_DATA) {
            if (netErrorView.isShown()) {
                netErrorView.setVisibility(View.GONE);
            }
            // Uses the raw JSON kept in lastResponseCache rather than the model stored in the
            // Bundle. If the JSON matches what was last parsed, parseCache returns null and
            // bindMenuModel leaves the grid as it is.
            TaoKeSearchHomeMenuModel menuModel = parseCache("data", TaoKeSearchHomeMenuModel.class, new TaoKeSearchHomeMenuModel());
            bindMenuModel(menuModel);
            // Runs even when the menu was unchanged, so the banner state is re-evaluated on every
            // successful load.
            handleBannerData(rb);

            hideLoading();
        }

    }

    /**
     * Shows the banner section only when the Bundle carries a non-empty banner list whose first
     * entry was not closed earlier. Close state is keyed by "taoke_menu_search_banner" plus the
     * first article id, using the interval from the "search_page_ad_close_interval" preference. In
     * every other case the banner layout is hidden.
     */
    private void handleBannerData(Bundle rb) {
        if (rb != null && rb.containsKey("banner") && rb.getSerializable("banner") != null) {
            final List<BannerModle> banners = (List<BannerModle>) rb.getSerializable("banner");
            boolean closed = true;
            if (banners.size() > 0) {
                closed = HistoryUtils.isClosed(activity, "taoke_menu_search_banner" + banners.get(0).getArticle_id(), banners.get(0).getArticle_id(), PrefUtils.getString(activity, "search_page_ad_close_interval"));
            }

            if (banners.size() > 0 && !closed) {
                // The close button appears only when the first banner's params parse to a map
                // whose "showCloseBtn" is "1". A parse error is only printed and the banner is
                // still shown, just without a close button.
                try {
                    HashMap<String, String> params = JsonUtils.toMap(banners.get(0).getBanner_params());
                    if (params != null && "1".equals(params.get("showCloseBtn"))) {
                        bannerCloseButton.setVisibility(View.VISIBLE);
                        bannerCloseButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bannerLayout.setVisibility(View.GONE);
                                // Records the close with the same key and interval that isClosed
                                // checked, so the banner stays hidden on later loads for that
                                // interval.
                                HistoryUtils.saveClosed(activity, "taoke_menu_search_banner" + banners.get(0).getArticle_id(), banners.get(0).getArticle_id(), PrefUtils.getString(activity, "search_page_ad_close_interval"));
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                showBanner(bannerImages, banners, "taoke_menu_search_section", "taoke_menu_search_banner", "搜淘宝券多宫格", null);
            } else {
                bannerLayout.setVisibility(View.GONE);
            }
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the banners and makes the layout visible. Each click copies this fragment's arguments
     * into a new Bundle, hands the clicked banner to the activity, and reports the given section,
     * title and banner keys to analytics.
     */
    private void showBanner(BannerThreeImages images, final List<BannerModle> banners, final String section, final String banner, final String title, String error_msg) {
        images.bindBanners(banners, error_msg);
        bannerLayout.setVisibility(View.VISIBLE);
        images.setBannerOnClick(new BannerThreeImages.OnBannerClickListener() {
            @Override
            public void onBannerClick(View view, BannerModle modle) {
                Bundle bundle = new Bundle();
                activity.copyBannerParams(arguments, bundle);
                activity.handleBannerClick(modle, bundle);
                activity.trackAnalytics(activity, section, title, banner, modle.getBanner_title());
            }
        });

    }


    /**
     * Clears the refreshing flag, so the next plain loadData passes false as the need-cache flag
     * again.
     */
    private void hideLoading() {
        isRefreshing = false;
        inProgressView.setVisibility(View.GONE);
    }


    /**
     * Makes the title bar tall enough for the bar itself plus the status bar. The status-bar
     * height is added only on API 21 and up, and is also used as top padding so the content sits
     * below the status bar.
     */
    private void bindHeadViews(View view) {
        loginHeadView.setVisibility(View.VISIBLE);
        deleteButton = (ImageView) view.findViewById(R.id.iv_collection_head_del);
        deleteButton.setImageResource(R.drawable.ic_action_filter_search_black);
        myCarButton = (ImageView) view.findViewById(R.id.iv_head_my_car);
        backButton = (ImageView) view.findViewById(R.id.iv_quan_head_back);
        titleText = (TextView) view.findViewById(R.id.tv_title_recent);
        searchText = (TextView) loginHeadView.findViewById(R.id.tv_search);
        headImage = (ImageNetView) view.findViewById(R.id.inv_head_middle);
        int statusBarHeight = 0;
        if (Build.VERSION.SDK_INT >= 21) {    // 21表示5.0
            statusBarHeight = ScreenUtils.getStatusBarHeight(activity);
        }
        int headHeight = getResources().getDimensionPixelOffset(R.dimen.title_bar_home_height_top) + statusBarHeight;
        loginHeadView.setPadding(0, statusBarHeight, 0, 0);
        ViewGroup.LayoutParams layoutParam = loginHeadView.getLayoutParams();
        layoutParam.height = headHeight;
        loginHeadView.setLayoutParams(layoutParam);
        setupHeadButtons();
    }

    /**
     * In this screen the back and delete buttons are hidden. The remaining button opens a web page
     * through the activity with this fragment's arguments.
     */
    private void setupHeadButtons() {
        backButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        myCarButton.setVisibility(View.VISIBLE);


        myCarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                activity.openWebPage(activity, arguments, true);
            }
        });
    }

    /**
     * Order matters here. The title bar is bound only on the search-home path and only when a
     * "modle" tag was passed. Loading views, header, refresh layout, list and go-up views must all
     * exist before loadData, because the response path touches them.
     */
    private void initViews(View rootView) {
        loginHeadView = rootView.findViewById(R.id.login_head);
        loginHeadView.setVisibility(View.GONE);
        if (isSearchHome) {
            SearchTagModle tagModle = (SearchTagModle) arguments.getSerializable("modle");
            if (tagModle != null) {
                bindHeadViews(rootView);
                bindSearchTag(tagModle);
            }
        }

        bindLoadingViews(rootView);

        // Inflated with no parent because it is handed to the adapter as the list header instead
        // of being added to the root.
        View header = LayoutInflater.from(activity).inflate(R.layout.head_tao_ka_search_menu, null);
        bindMenuViews(header);

        swipeRefresh = (SuperSwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefresh.setOnSwipeRefreshListener(this);
        SwipeRefreshManager.getInstance().attach(swipeRefresh);

        bindRecyclerView(rootView, header);

        bindGoUpViews(rootView);
        // Runs only once per fragment, since initViews is reached only when the root view is first
        // created.
        loadData();


    }

    /**
     * Chooses between a text title and a header image. When obviously is "1" the text is shown.
     * Otherwise a non-empty URL loads the image and hides the text. With neither, the whole title
     * bar is hidden again.
     */
    private void bindSearchTag(SearchTagModle searchTag) {
        titleText.setText(searchTag.getTitle());
        String url = searchTag.getUrl();
        if ("1".equals(searchTag.getObviously())) {
            titleText.setVisibility(View.VISIBLE);
            if (headImage.isShown()) {
                headImage.setVisibility(View.GONE);
            }
        } else if (!StringUtils.isEmpty(url)) {
            try {
                if (!headImage.isShown()) {
                    headImage.setVisibility(View.VISIBLE);
                }
                titleText.setVisibility(View.GONE);
                // Built with text fallback behaviour, but this listener is not given to
                // setImageNetUrlWithDefaultHold.
                RequestListener listener = new RequestListener() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                        titleText.setVisibility(View.VISIBLE);
                        headImage.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                };
                headImage.setImageNetUrlWithDefaultHold(url);
            } catch (Exception e) {
                // If the image setup throws, the text title is shown instead.
                titleText.setVisibility(View.VISIBLE);
                headImage.setVisibility(View.GONE);
            }
        } else {
            loginHeadView.setVisibility(View.GONE);
        }
        searchText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.openActivityWithBundle(TaoKaSearchActivity.class, arguments, 0);
            }
        });
    }

    /**
     * The search header gets a 30 px top inset only on API 21 and up; the side padding is the same
     * on all versions.
     */
    private void bindMenuViews(View view) {
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_search_head);
        if (Build.VERSION.SDK_INT >= 21) { // 21表示5.0
            relativeLayout.setPadding(activity.getResources().getDimensionPixelOffset(R.dimen.tao_ka_padding_left_right), 30, activity.getResources().getDimensionPixelOffset(R.dimen.tao_ka_padding_left_right), 0);
        } else {
            relativeLayout.setPadding(activity.getResources().getDimensionPixelOffset(R.dimen.tao_ka_padding_left_right), 0, activity.getResources().getDimensionPixelOffset(R.dimen.tao_ka_padding_left_right), 0);
        }

        quanTotalCountText = (TextView) view.findViewById(R.id.tv_quan_total_count);
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/DINCondensedBold.ttf");
        quanTotalCountText.setTypeface(typeface);
        guideLayout = (LinearLayout) view.findViewById(R.id.ll_tao_ke_guide);
        guideText = (TextView) view.findViewById(R.id.tv_tao_ke_guide);
        keywordTagList = (TagListView) view.findViewById(R.id.tlv_search_keyword);
        keywordTagList.setTaoKeMenuSearch(true);
        // The search entry opens the search activity with a fresh Bundle that only sets
        // currentpage, unlike the title bar search text, which forwards the fragment's arguments.
        view.findViewById(R.id.ll_tao_ke_search).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                activity.trackAnalytics(activity, "search_taobao_quan", "搜淘宝券", "goods_category", "search");
                Bundle bundle = new Bundle();
                bundle.putString("currentpage", "淘客检索");
                activity.openActivityWithBundle(TaoKaSearchActivity.class, bundle, 0);
            }
        });
        bannerImages = (BannerThreeImages) view.findViewById(R.id.bti_search_section);
        bannerLayout = (RelativeLayout) view.findViewById(R.id.rl_banner);
        bannerCloseButton = (ImageView) view.findViewById(R.id.iv_banner_close);
    }

    private void bindRecyclerView(View view, View header) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // GridLayoutManager extends LinearLayoutManager, so the field can hold it and still offer
        // findLastVisibleItemPosition for the scroll listener.
        layoutManager = new GridLayoutManager(activity, 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = SearchMenuAdapter.create(activity);
        adapter.setHeaderView(header);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                updateGoUpVisibility(dy);
            }
        });
    }

    /**
     * Applies only past the counted entries. Scrolling down by more than 5 px shows the counter
     * and arrow; scrolling up by more than 5 px hides the counter only. Back within the counted
     * range, both are hidden.
     */
    private void updateGoUpVisibility(int dy) {
        if (lastVisiblePosition > displayedCount) {
            if (dy > 5) {
                if (!listCountView.isShown()) {
                    listCountView.setVisibility(View.VISIBLE);
                }
                if (!goUpButton.isShown()) {
                    goUpButton.setVisibility(View.VISIBLE);
                }
                int visiblePosition = lastVisiblePosition;
                int totalCount = adapter.getItems().size();
                // Clamps the displayed position to the item count. For example, with
                // lastVisiblePosition 10 and 8 items, the counter reads 8 of 8.
                visiblePosition = visiblePosition > totalCount ? totalCount : visiblePosition;
                visibleCountText.setText(visiblePosition + "");
                totalCountText.setText(totalCount + "");
            } else if (dy < -5) {
                if (listCountView.isShown()) {
                    listCountView.setVisibility(View.GONE);
                }
            }
        } else {
            if (listCountView.isShown()) {
                listCountView.setVisibility(View.GONE);
            }
            if (goUpButton.isShown()) {
                goUpButton.setVisibility(View.GONE);
            }

        }
    }

    /**
     * The parameter map is empty, so the URL holds only what ApiUrls.buildRequestUrl adds for this
     * endpoint.
     */
    private String buildRequestUrl() {
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap();
        return ApiUrls.buildRequestUrl(activity, ApiUrls.superCouponSearchPageUrl, paramsMap);
    }

    /**
     * A new request object is built for every load. requestUrl is kept because loadData uses it as
     * the cache key.
     */
    private void startRequest() {

        requestUrl = buildRequestUrl();
        request = new SearchHomeRequest(activity, buildRequestUrl(), handler, MSG_LOAD_DATA);
        request.setListener(new SearchHomeResponseParser());
    }


    /**
     * The reload starts 2 seconds after the pull is released.
     */
    @Override
    public void onRefresh() {
        swipeRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                reloadData2();
            }
        }, 2 * 1000);
    }


    /**
     * The displayedCount reset is needed because bindMenuModel only increments it. The refresh
     * indicator is stopped right away, while the request itself is still running.
     */
    private void reloadData2() {
        isRefreshing = true;
        displayedCount = 0;
        swipeRefresh.setRefreshing(false);
        loadData();
    }

    private void loadData() {
        startRequest();
        request.setCacheKey(requestUrl);
        // The cache tag is the current date in yyyy-MM-dd form, so cached entries are grouped by
        // day.
        request.setNeedCache(isRefreshing);
        request.setCacheTag(DateUtils.formatNow("yyyy-MM-dd"));
        request.start2();
    }

    /**
     * Sorts menus by column type. "2" adds an image-only tile when a picture exists, then its
     * coupon items. "4" is added as is. "3" either feeds the keyword tags when showTagsFlag is "1"
     * or becomes a tile. Other types are dropped. For example, [a "2" with a picture and 5
     * coupons, a "4", a tagged "3" with 6 words] gives 7 grid items, displayedCount 2 and 6 tags.
     */
    private void bindMenuModel(TaoKeSearchHomeMenuModel modle) {
        if (modle == null) {
            return;
        }
        List<BannerModle> allWordList = new ArrayList<>();
        List<BaseModle> menuModles = new ArrayList<>();
        for (TaoKeSearchMenuModel menuModle : modle.getTaoKeSearchMenuModels()) {
            if ("2".equals(menuModle.getColumnNum())) {
                if (!StringUtils.isEmpty(menuModle.getPic())) {
                    menuModle.setOnlyShowImage(true);
                    menuModles.add(menuModle);
                    displayedCount++;
                }
                if (menuModle.getSearchSuperCouponModles() != null) {
                    menuModles.addAll(menuModle.getSearchSuperCouponModles());
                }
            } else if ("4".equals(menuModle.getColumnNum())) {
                displayedCount++;
                menuModles.add(menuModle);
            } else if ("3".equals(menuModle.getColumnNum())) {
                if ("1".equals(menuModle.getShowTagsFlag())) {
                    allWordList.addAll(menuModle.getSearchUrlModles());
                } else {
                    displayedCount++;
                    menuModles.add(menuModle);
                }
            }
        }
        // The header is filled before the adapter is cleared and refilled with the new offset and
        // items.
        bindTopInfo(modle, allWordList);
        adapter.clearItems();
        adapter.setHeaderOffset(displayedCount);
        adapter.appendItems(menuModles);
    }

    /**
     * Animates the coupon total, then sets the guide link and keyword tags. Everything runs in one
     * try block, so an exception, such as a total that Float.parseFloat rejects, skips the guide
     * and tag updates without any message.
     */
    private void bindTopInfo(final TaoKeSearchHomeMenuModel modle, List<BannerModle> allWordList) {
        try {
            TextViewAnimator.animateNumber(quanTotalCountText, Float.parseFloat(modle.getQuan_total_count()));
            if (!StringUtils.isEmpty(modle.getRight_title())) {
                guideLayout.setVisibility(View.VISIBLE);
                guideText.setText(modle.getRight_title());
                guideLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.openUrl(modle.getRight_url(), null);
                    }
                });
            } else {
                guideLayout.setVisibility(View.GONE);
            }

            if (allWordList != null && allWordList.size() > 0) {
                keywordTagList.setVisibility(View.VISIBLE);
                keywordTagList.setTags(allWordList);
                keywordTagList.setOnTagClickListener(new TagListView.OnTagClickListener() {
                    @Override
                    public void onTagClick(TextView view, BaseModle baseModle, int position) {
                        if (baseModle instanceof BannerModle) {
                            // Only BannerModle tags are handled; a tag of any other type does
                            // nothing.
                            activity.handleBanner((BannerModle) baseModle);
                        }
                    }
                });

            } else {
                keywordTagList.setVisibility(View.GONE);
            }


        } catch (Exception e) {

        }
    }

    /**
     * Scrolls only when the adapter holds items; otherwise only the base class behaviour runs.
     */
    @Override
    public void backToTop() {
        super.backToTop();
        if (recyclerView != null && adapter.getItems() != null && adapter.getItems().size() > 0) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Required by the refresh listener; pull progress is not used, and reloading starts only from
     * onRefresh.
     */
    @Override
    public void onPullDistance(int newCount) {

    }

    @Override
    public void onPullEnable(boolean refreshing) {

    }

    /**
     * External reloads take the same path as pull-to-refresh, but without the 2-second delay.
     */
    @Override
    public void reloadData() {
        super.reloadData();
        reloadData2();
    }

    /**
     * Returns null when the stored JSON equals the last parsed JSON. It returns the supplied
     * default when there is no stored JSON but a parsed value exists, and null when neither
     * exists. Otherwise it parses the stored JSON. Callers treat null as nothing new to bind.
     */
    private <T> T parseCache(String key, Class<T> clazz, T modle) {
        String childParsed = lastParsedCache.get(key);
        String child = lastResponseCache.get(key);

        if (childParsed != null && childParsed.equals(child)) {
            return null;
        }

        if (child == null && childParsed != null) {
            return modle;
        }

        if (child == null && childParsed == null) {
            return null;
        }

        try {
            // Recorded before parsing so that a successful parse needs no second write.
            lastParsedCache.put(key, child); // assume no failure
            return JsonUtils.parseObject(new JSONObject(child), clazz);
        } catch (Exception e) {
            // Puts back the previous value so the same string is not treated as already parsed and
            // will be tried again on the next call.
            lastParsedCache.put(key, childParsed); // restore old value
            return null;
        }
    }

    /**
     * Adds nothing to HttpHelper2; it forwards the activity, URL, handler and message id, so
     * responses arrive at onMessageReceived as MSG_LOAD_DATA.
     */
    class SearchHomeRequest extends HttpHelper2 {

        public SearchHomeRequest(BaseActivity context, String url, Handler handler, int requestMsg) {
            super(context, url, handler, requestMsg);
        }
    }

    /**
     * Fills the Bundle that onMessageReceived later reads. The model goes under "data", the
     * banners under "banner", success under "requset_ok" and a parse-error text under "error_msg".
     * It also stores the raw JSON in lastResponseCache for parseCache.
     */
    class SearchHomeResponseParser extends ResponseParser {

        @Override
        public void parseResponse(JSONObject response, Bundle bundle, int type) {
            if (type == MSG_LOAD_DATA) {

                try {
                    // The raw string goes into lastResponseCache only after the model has parsed,
                    // so a response that fails to parse never reaches parseCache.
                    if (response != null) {
                        String object = response.toString();
                        TaoKeSearchHomeMenuModel modle = JsonUtils.parseObject(response, TaoKeSearchHomeMenuModel.class);
                        bundle.putSerializable("data", modle);
                        lastResponseCache.put("data", object);
                        bundle.putBoolean("requset_ok", true);
                    }
                    // Banners are read only when "banner" is a non-empty string holding a JSON
                    // array. Lists are stored through a LinkedList cast, and any exception from it
                    // goes to the catch below.
                    if (response != null && response.has("banner")) {
                        String bannerJson = response.getString("banner");
                        if (!StringUtils.isEmpty(bannerJson)) {
                            JSONArray banner = new JSONArray(bannerJson);
                            List<BannerModle> banners = JsonUtils.parseList(banner, BannerModle.class);
                            bundle.putSerializable("banner", (LinkedList) banners);
                            bundle.putBoolean("requset_ok", true);
                        }
                    }
                } catch (Exception e) {
                    // Success set earlier for the menu data stays in the Bundle, so a banner
                    // failure after a good menu parse still counts as a successful load.
                    bundle.putString("error_msg", "数据解析异常");

                }
            }

        }
    }
}
