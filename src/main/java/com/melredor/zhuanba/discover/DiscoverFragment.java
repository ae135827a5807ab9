/*
 * Shows one configurable recycler list of deals, gifts, tasks, articles, news or posts, and picks
 * its adapter, layout and request endpoint from the cellType page argument. refreshData either
 * starts an HTTP list request, whose JSON is parsed by parseListPage, or asks one of several ad or
 * task SDKs for rows. Each source posts to the shared handler, and onListPageLoaded converts the
 * rows by taskType and then clears, appends or inserts them. Scrolling drives the go-up button and
 * the visible/total counter, floating copies of the hot tab bar and top navigation, the fading
 * dynamic header, and scroll deltas sent to a host listener. Paging state (currentPage,
 * nextPosition, otherSdkLoaded, needBindYouhui) is reset together in reloadData before a new first
 * page is requested.
 */
package com.melredor.zhuanba.discover;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.mdad.sdk.mdsdk.AdManager;
import com.mdad.sdk.mdsdk.AppDownloadListener;
import com.mdad.sdk.mdsdk.GetAdListListener;
import com.mdad.sdk.mdsdk.RewardListener;
import com.mdad.sdk.mdsdk.common.AdData;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.adapter.ArticleAdapter;
import com.melredor.zhuanba.adapter.BaseRecyclerAdapter;
import com.melredor.zhuanba.adapter.DiscoverAdapter;
import com.melredor.zhuanba.adapter.GiftAdapter;
import com.melredor.zhuanba.adapter.NewsAdapter;
import com.melredor.zhuanba.adapter.RankAdapter;
import com.melredor.zhuanba.adapter.SimpleDynamicAdapter;
import com.melredor.zhuanba.adapter.SuperQuanAdapter;
import com.melredor.zhuanba.adapter.TaoKaListAdapter;
import com.melredor.zhuanba.adapter.TaoKeGridAdapter;
import com.melredor.zhuanba.adapter.TaoKeListAdapter;
import com.melredor.zhuanba.adapter.YouHuiListAdapter4;
import com.melredor.zhuanba.adapter.YouHuiRecyclerAdapter;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.activity.LoginActivity;
import com.melredor.zhuanba.activity.MainActivity;
import com.melredor.zhuanba.activity.QuanSearchResultActivity;
import com.melredor.zhuanba.activity.TaoKaFrameActivity;
import com.melredor.zhuanba.activity.TaoKaSearchResultActivity;
import com.melredor.zhuanba.activity.WritePostActivity;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.BaseModle;
import com.melredor.zhuanba.bean.RecommendNavigaitonModle;
import com.melredor.zhuanba.bean.SearchNavigatonNewModle;
import com.melredor.zhuanba.bean.SearchUrlModle;
import com.melredor.zhuanba.bean.YiTongModle;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.bean.ZhongYiModle;
import com.melredor.zhuanba.home.BaseHomeFragment;
import com.melredor.zhuanba.manager.SwipeRefreshManager;
import com.melredor.zhuanba.utils.AppUsageUtils;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.DialogUtils;
import com.melredor.zhuanba.utils.HistoryUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.utils.ProgressFormatter;
import com.melredor.zhuanba.utils.ScreenUtils;
import com.melredor.zhuanba.utils.ScreenUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.ImageNetView;
import com.melredor.zhuanba.view.SuperSwipeRefreshLayout;
import com.melredor.zhuanba.view.TagListView;
import com.melredor.zhuanba.wedget.headerviewpager.HeaderScrollable;

import fdg.ewa.wda.c.a.m;
import fdg.ewa.wda.c.a.o;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the ad SDK download listener so the task dialog can follow downloads, the article
 * adapter's countdown callback, the pull-to-refresh callback and the header pager callbacks.
 */
public class DiscoverFragment extends BaseHomeFragment implements AppDownloadListener,
        ArticleAdapter.OnCountdownListener, SuperSwipeRefreshLayout.OnSwipeRefreshListener,
        HeaderScrollable.HeaderPagerListener {

    /**
     * 登录请求
     */
    private static final int REQUEST_CODE_LOGIN = 1;

    /**
     * Index into the cellTypes table of initCellType, or -1 when neither cellType nor celltype
     * matched. createAdapter picks the adapter from it and buildListUrl picks the endpoint from
     * it, and onListModeChanged switches it between 4 and 5.
     */
    private int cellTypeIndex = -1;
    public SuperSwipeRefreshLayout swipeRefreshLayout;
    /**
     * The instance is replaced by onListModeChanged, so the item listener and header view have to
     * be set again on each new adapter.
     */
    private BaseRecyclerAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * In grid mode this holds a two-span GridLayoutManager; because GridLayoutManager extends
     * LinearLayoutManager, the scroll listener's position lookups work for both layouts.
     */
    private LinearLayoutManager linearLayoutManager;
    // 返回顶部按钮区域
    private LinearLayout upActionLayout;
    private ImageView goUpImage;
    private View countLayout;
    private TextView visibleCountText, totalCountText;
    // 列表累计滚动距离
    private int scrollOffset = 0;
    /**
     * Refreshed on every onScrolled call; onScrollStateChanged compares the last position with the
     * item count to trigger the next page, and updateScrollUi uses both.
     */
    private int lastVisiblePosition, firstVisiblePosition;
    /**
     * Set from the modes table in initCellType; true gives a two-column grid in initRecyclerView.
     */
    private boolean gridMode;
    private View youhuiLayout, topDividerLine, bottomDividerLine;
    private LinearLayout moreBarLayout;
    private View youhuiSpaceView;
    private RecyclerView youhuiRecycler;
    /**
     * True until showHotYouhui has attached hotYouhuiAdapter to the floating recycler; reloadData
     * sets it back so the next show binds again with fresh data.
     */
    private boolean needBindYouhui = true;
    private LinearLayout countTimerLayout;
    private TextView countTimerStatusText;
    // 剩余时间
    private LinearLayout countTimeLayout;
    private TextView hoursText, minutesText, secondsText;
    /**
     * Only one instance runs at a time: startBuyCountdown cancels the previous one before creating
     * the next, and onDestroy cancels the current one.
     */
    private BuyCountDownTimer buyCountDownTimer;
    // 顶部导航
    private RelativeLayout topNavLayout;
    private RecyclerView navRecycler;
    private LinearLayoutManager navLayoutManager;
    // 更多按键
    private ImageView navMoreImage;
    private View navSpaceView;
    // 悬浮导航菜单条
    private View smallNavView;
    private RecyclerView smallNavRecycler;
    private LinearLayoutManager smallNavLayoutManager;
    // 推荐导航
    private View recommendNavView;
    private RecyclerView recommendNavRecycler;
    private LinearLayoutManager recommendNavLayoutManager;
    /**
     * Optional key/value pair from the search_key argument or a clicked recommendation. For search
     * cell types its type becomes a query key and its URL-encoded value the query value.
     */
    private SearchUrlModle searchUrlModel;
    /**
     * Screen y, in pixels, of the bottom of the title bars. Floating bars appear once their inline
     * copy scrolls above this line.
     */
    private int barNavHeight;
    /**
     * Event name used to track item clicks; null or empty turns tracking off.
     */
    private String skipPageName;

    /**
     * Receives the filtered task list built on the worker thread in onListPageLoaded, so the
     * adapter is changed on the looper of the thread that created this fragment rather than on the
     * worker.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 0:
                    if (bundle != null) {
                        List<YouHuiListModle> result = (List<YouHuiListModle>) bundle.getSerializable("listModles");
                        // An empty filtered list asks for the next page instead of leaving the
                        // list unchanged.
                        if (null == result || result.size() == 0) {
                            loadMore(adapter);
                            break;
                        }
                        // For wakeup and mixed tasks the value returned by insertItems is kept as
                        // the position for the next insertion, and the SDK rows are requested only
                        // after the server rows are in place.
                        if (isWakeupTask || isMixedTask) {
                            nextPosition = adapter.insertItems(result, nextPosition);
                            loadOtherSdks();
                        } else {
                            adapter.appendItems(result);
                        }
                        setFooterState(adapter, 0);
                    }
                    break;

            }

            // Returning false lets the Handler's own handleMessage run as well; this Handler
            // doesn't override it, so nothing more happens.
            return false;
        }
    });
    private int loginFlag;

    /**
     * Used by the popup opened from the hot bar's more button: it marks the tag, switches the tab,
     * applies the tapped banner through onHotYouhuiGuideClick and closes the popup. When offline
     * it only shows a toast and leaves the selection alone.
     */
    TagListView.OnTagClickListener tagClickListener = new TagListView.OnTagClickListener() {
        @Override
        public void onTagClick(TextView view, BaseModle modle, int position) {
            if (activity.checkNetworkState()) {
                view.setSelected(true);
                selectTab(position, true, true);
                onHotYouhuiGuideClick((BannerModle) hotYouhuiList.get(position));
                onItemSelected();
                tagPopupWindow.dismiss();
            } else {
                activity.showToast(activity.getString(R.string.not_network));
            }
        }
    };
    /**
     * Receives the lists requested by loadAdSdk. Success is moved onto the handler thread as
     * taskType 0 rows; failure and empty results only show sdkFailView on the matching kind of
     * page.
     */
    GetAdListListener adListener = new GetAdListListener() {
        @Override
        public void onLoadAdSuccess(List<AdData> adDataList) {
            // The rows are copied into an ArrayList, which is Serializable, so the cast below
            // holds whatever list type the SDK passed in.
            List<AdData> adData = new ArrayList<>();
            for (AdData data : adDataList) {
                adData.add(data);
            }
            if (adData.size() > 0) {
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putSerializable("rows", (Serializable) adData);
                data.putInt("taskType", 0);
                data.putBoolean("requset_ok", true);
                data.putString("error_code", "0");
                msg.setData(data);
                // SDK results use what 2 and the same "rows"/"taskType"/"requset_ok"/"error_code"
                // keys as the HomeRequestTask created with code 2. That way they go through the
                // same handler path into onListPageLoaded. An empty ad list posts nothing.
                msg.what = MSG_LIST;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onLoadAdFailure() {
            // A failed ad request shows the failure view only on pages whose main source is the ad
            // SDK, that is, when isMdTask is set.
            if (sdkFailView != null) {
                if (isMdTask) {
                    sdkFailView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onAdEmpty() {
            if (sdkFailView != null) {
                if (isMcTask) {
                    sdkFailView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Callbacks for the list SDK queried in loadSdkList. The no-argument and int overloads show
     * the failure view on isMcTask pages, and the two-argument overload posts its payload as
     * taskType 1 rows.
     */
    m sdkListener = new m() {

        @Override
        public void a() {
            if (sdkFailView != null) {
                if (isMcTask) {
                    sdkFailView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void a(Context context, o data) {
            Message msg = new Message();
            Bundle bd = new Bundle();
            // A null payload is replaced with an empty instance, so the cast in onListPageLoaded
            // always gets an object.
            bd.putSerializable("rows", data == null ? new o() : data);
            bd.putInt("taskType", 1);
            bd.putBoolean("requset_ok", true);
            bd.putString("error_code", "0");
            msg.setData(bd);
            msg.what = MSG_LIST;
            handler.sendMessage(msg);
        }

        @Override
        public void a(int code) {
            if (sdkFailView != null) {
                if (isMcTask) {
                    sdkFailView.setVisibility(View.VISIBLE);
                }
            }
        }

    };
    /**
     * 1 when the activity implements OnDiscoverScrollListener, 2 when the parent fragment does, -1
     * when neither does. initEntryMode sets it once and dispatchScroll reads it.
     */
    private int entryMode = -1;
    /**
     * From is_show_suspend_navigation, default true; false keeps the floating hot bar and the
     * floating top navigation hidden while scrolling.
     */
    private boolean showSuspendNav = true;
    private boolean isNewsZhuan = false;
    // 记录登录状态
    private boolean loggedIn2 = false;
    /**
     * Never reassigned, so onResume reloads whenever the stored other_task_success_flag is
     * anything other than "0", then writes "0" back so that reload happens once.
     */
    private String lastTaskFlag = "0";
    // 记录其他sdk是否已加载
    private boolean otherSdkLoaded = false;
    /**
     * Insert index for SDK rows added to wakeup or mixed task lists; reloadData sets it back to 0.
     */
    private int nextPosition = 0;
    private Dialog itemDialog;
    // 任务弹出框
    private Dialog taskDialog;
    // 任务弹出框广告
    private AdData taskAdData;
    /**
     * These views live inside taskDialog and are updated from download callbacks; the reward
     * callbacks set them to null when the task finishes or fails.
     */
    private TextView downloadInfoText;
    private ProgressBar downloadProgress;
    private View headView;
    private ImageView headBackImage;
    private TextView headTitleText;
    private ImageView headSearchImage;
    /**
     * When true, the next updateHeadAlpha slides the header down from one header height above its
     * place and clears the flag.
     */
    private boolean headTranslated = false;

    /**
     * rootView is kept across view recreation. The first call inflates and binds it, and later
     * calls reuse it and only hide the floating hot bar. Detaching it from its old parent is
     * needed because a View can have only one parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Runs before binding because initHotYouhui uses barNavHeight for the floating bar's top
        // margin.
        computeBarHeight(activity);
        if (pageArgs != null) {
            if (pageArgs.containsKey("search_key")){
                searchUrlModel = (SearchUrlModle) pageArgs.getSerializable("search_key");
            }
            showSuspendNav = pageArgs.getBoolean("is_show_suspend_navigation", true);
            skipPageName = getBundleParam(pageArgs, "skip_page_name");
            isNewsZhuan = pageArgs.getBoolean("is_news_zhuan", false);
        }
        // initEntryMode runs before bindViews, so entryMode is known before the scroll listener
        // can fire.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.f_faxian, container, false);
            initEntryMode();
            bindViews(rootView);
        } else {
            if (null != youhuiLayout) {
                youhuiLayout.setVisibility(View.GONE);
            }
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Baseline for the login comparison in onResume.
        loggedIn2 = activity.isLogin(false);

        return rootView;
    }

    /**
     * Order matters here: initCellType must run before createAdapter and initRecyclerView, the
     * adapter exists before the footer is added, and countTimerLayout is found in initCountTimer
     * only when isTimeToBuy, which is the same condition that later shows it.
     */
    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        initCellType();
        // 初始化下拉刷新布局
        swipeRefreshLayout = (SuperSwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnSwipeRefreshListener(this);
        SwipeRefreshManager.getInstance().attach(swipeRefreshLayout);
        // 初始化列表
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        createAdapter();
        // 发布按键
        ImageView postDynamicView = (ImageView) view.findViewById(R.id.iv_post_dynamic);
        // Dynamic pages get a post button and a header whose background fades as the list scrolls.
        if (isDynamic) {
            postDynamicView.setVisibility(View.VISIBLE);
            postDynamicView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When not logged in, checkLogin starts LoginActivity and returns false; the
                    // post page then opens from onActivityResult after a RESULT_OK.
                    if (checkLogin(REQUEST_CODE_LOGIN)) openPostActivity();
                }
            });
            initHeadView(view);
        }
        // 返回顶部/商品个数显示
        initGoUp(view);
        if (isTimeToBuy) initCountTimer(view);
        initTopNavigation(view);
        initHeadBanner();
        initSmallNavigation(view);
        initRecommendNavigation(view);
        initRecyclerView();
        initHotYouhui(view);
        addFooter(adapter);
        if (isTimeToBuy) {
            // the time-to-buy countdown that onStart starts
            countTimerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 悬浮小菜单栏
     *
     * @param view
     */
    private void initSmallNavigation(View view) {
        smallNavView = view.findViewById(R.id.include_suspend_small_navigation);
        smallNavRecycler = (RecyclerView) smallNavView.findViewById(R.id.rlv_small_navigation);
        smallNavLayoutManager = new LinearLayoutManager(activity);
        smallNavLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        smallNavRecycler.setLayoutManager(smallNavLayoutManager);
        smallNavRecycler.setAdapter(smallNavigationAdapter);
        // Hidden until data arrives; reloadData hides it again.
        smallNavView.setVisibility(View.GONE);
    }

    /**
     * 悬浮推荐导航条
     *
     * @param view
     */
    private void initRecommendNavigation(View view) {
        recommendNavView = view.findViewById(R.id.include_suspend_recommend_navigation);
        // Uses the same recycler id as initSmallNavigation because both floating bars are includes
        // of one layout.
        recommendNavRecycler = (RecyclerView) recommendNavView.findViewById(R.id.rlv_small_navigation);
        recommendNavLayoutManager = new LinearLayoutManager(activity);
        recommendNavLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recommendNavRecycler.setLayoutManager(recommendNavLayoutManager);
        recommendNavRecycler.setAdapter(recommendNavigationAdapter);
        recommendNavView.setVisibility(View.GONE);
    }

    /**
     * 顶部导航栏
     */
    private void initTopNavigation(View view) {
        topNavLayout = (RelativeLayout) view.findViewById(R.id.rl_top_area);
        // 顶部横向导航栏
        navRecycler = (RecyclerView) view.findViewById(R.id.rv_navigation);
        // 更多按键
        navMoreImage = (ImageView) view.findViewById(R.id.iv_navigation_bar_more);
        navSpaceView = view.findViewById(R.id.v_suspend_navigation_space);
        navLayoutManager = new LinearLayoutManager(activity);
        navLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        navRecycler.setLayoutManager(navLayoutManager);
        // Stays hidden until updateTopNavVisibility sees the inline navigation scroll under the
        // title bars.
        topNavLayout.setVisibility(View.GONE);
        // 搜索结果页显示分割线
        View searchDividerView = view.findViewById(R.id.v_search_divdier);
        if (isTaoKaSearchPage) {
            searchDividerView.setVisibility(View.VISIBLE);
        } else {
            searchDividerView.setVisibility(View.GONE);
        }
    }

    /**
     * 重新加载列表
     */
    @Override
    public void reloadData() {
        // 重置数据
        otherSdkLoaded = false;
        nextPosition = 0;
        isLastPage = false;
        // lastPage keeps the page reached before the reload; paging then restarts at 1, and
        // forceRefresh goes to setNeedCache in loadListData.
        lastPage = currentPage;
        currentPage = 1;
        forceRefresh = true;
        needBindYouhui = true;
        if (null != youhuiLayout) {
            youhuiLayout.setVisibility(View.GONE);
        }
        if (null != smallNavView) {
            smallNavView.setVisibility(View.GONE);
        }
        if (null != recommendNavView) {
            recommendNavView.setVisibility(View.GONE);
        }
        refreshWithParams(filterParams);
        bannerHelper.reset();
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        // Touch is blocked for the 2000 ms delay. After it, the spinner stops, reloadData starts
        // and touch is unblocked, all in the same runnable.
        activity.touchBlocked = true;
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
                reloadData();
                activity.touchBlocked = false;
            }
        }, 2000);
    }

    @Override
    public void hideSuspendViews(boolean add) {
        // The add flag is not used; both floating bars are hidden in every case.
        youhuiLayout.setVisibility(View.GONE);
        topNavLayout.setVisibility(View.GONE);
    }

    /**
     * 头部布局
     *
     * @param view
     */
    private void initHeadView(View view) {
        headView = view.findViewById(R.id.include_head);
        headView.setVisibility(View.VISIBLE);
        // 设置头部高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the header extends under the status bar, so its height is the
            // title bar height plus the status bar height and the same amount becomes its top
            // padding.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) headView.getLayoutParams();
            lp.height = getResources().getDimensionPixelOffset(R.dimen.title_bar_home_height_top) + ScreenUtils.getStatusBarHeight(activity);
            headView.setLayoutParams(lp);
            headView.setPadding(0, ScreenUtils.getStatusBarHeight(activity), 0, 0);
        }
        headBackImage = (ImageView) view.findViewById(R.id.iv_dynamic_head_back);
        headTitleText = (TextView) view.findViewById(R.id.tv_title_recent);
        headSearchImage = (ImageView) view.findViewById(R.id.iv_dynamic_head_search);
        // The title starts invisible, and updateHeadAlpha shows it once the list has scrolled.
        headTitleText.setVisibility(View.INVISIBLE);
        // 设置搜索按钮
        headSearchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pageArgs is changed in place, so nextpage, is_dynamic_search and the youhuitype
                // 19 entry in the shared url_params map stay in this fragment's arguments after
                // the search page opens.
                pageArgs.putString("nextpage", "论坛搜索页面");
                pageArgs.putBoolean("is_dynamic_search", true);
                HashMap<String, String> params = (HashMap<String, String>) pageArgs.getSerializable("url_params");
                if (null == params) params = new HashMap<>();
                params.put("youhuitype", "19");
                pageArgs.putSerializable("url_params", params);
                activity.openSearchNext(pageArgs);
            }
        });
    }

    /**
     * 更换标题
     *
     * @param title
     */
    @Override
    public void setTitle(String title) {
        headTitleText.setText(title);
    }

    /**
     * 设置头部背景处理
     *
     * @param alpha
     */
    private void updateHeadAlpha(float alpha) {
        // alpha is scrollOffset divided by the header height. Outside 0 to 1.1 the header switches
        // once to the solid white style, guarded by tag "1"; inside that range tag "0" allows the
        // switch again. Up to 0.3 the header keeps dot_bg with no title, and above that it uses
        // whitetran at the given alpha. Example: with a 150 px header, offset 90 gives 0.6, the
        // translucent style, and offset 200 gives 1.33, the solid style.
        if (headTranslated) {
            // Slides the header from one header height above back to its place.
            ObjectAnimator.ofFloat(headView, "translationY", new float[]{-headView.getHeight(), 0}).start();
            headTranslated = false;
        }
        if (headView.isShown()) {
            if (alpha > 1.1f || alpha < 0f) {
                if ("0".equals(headView.getTag())) {
                    headBackImage.setImageResource(R.drawable.dynamic_back_black);
                    headSearchImage.setImageResource(R.drawable.dynamic_search_black);
                    headTitleText.setVisibility(View.VISIBLE);
                    headView.setBackgroundColor(getResources().getColor(R.color.white));
                    // A zero-length AlphaAnimation with fillAfter holds the view at that alpha
                    // without changing the view's own alpha property.
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1, 1);
                    alphaAnimation.setDuration(0);
                    alphaAnimation.setFillAfter(true);
                    headView.startAnimation(alphaAnimation);
                    headView.setTag("1");
                }
                return;
            } else if (!"0".equals(headView.getTag())) {
                headView.setTag("0");
            }
            // Both branches below run on every scroll event inside the range, so the style follows
            // the alpha continuously.
            if (alpha <= 0.3f) {
                headTitleText.setVisibility(View.GONE);
                headView.setBackgroundColor(getResources().getColor(R.color.dot_bg));
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 1);
                alphaAnimation.setDuration(0);
                alphaAnimation.setFillAfter(true);
                headView.startAnimation(alphaAnimation);
            } else {
                headTitleText.setVisibility(View.VISIBLE);
                headBackImage.setImageResource(R.drawable.dynamic_back_white);
                headSearchImage.setImageResource(R.drawable.dynamic_search_white);
                headView.setBackgroundColor(getResources().getColor(R.color.whitetran));
                AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
                alphaAnimation.setDuration(0);
                alphaAnimation.setFillAfter(true);
                headView.startAnimation(alphaAnimation);
            }
        } else {
            // A header that isn't shown is only made visible here; its styling waits for the next
            // scroll event.
            headView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 倒计时模块
     *
     * @param view
     */
    private void initCountTimer(View view) {
        countTimerLayout = (LinearLayout) view.findViewById(R.id.ll_suspend_count_timer);
        // Hidden here and shown at the end of bindViews, once the rest of the page is set up.
        countTimerLayout.setVisibility(View.GONE);
        countTimerStatusText = (TextView) view.findViewById(R.id.tv_suspend_count_timer_status);
        // 时间组件
        countTimeLayout = (LinearLayout) view.findViewById(R.id.ll_suspend_time);
        hoursText = (TextView) view.findViewById(R.id.tv_suspend_timer_hours);
        minutesText = (TextView) view.findViewById(R.id.tv_suspend_timer_minutes);
        secondsText = (TextView) view.findViewById(R.id.tv_suspend_timer_seconds);
    }

    /**
     * 根据cellType确定列表类型及是否网格显示
     */
    private void initCellType() {
        // The two arrays are index-aligned: modes[i] is the grid flag for cellTypes[i], and i is
        // the index createAdapter and buildListUrl switch on. Every entry is checked, through
        // getBundleParam, so a url_params value takes priority over the top-level argument.
        // Example: cellType "taokaGride" gives index 5 and grid mode, and no match leaves -1 with
        // gridMode false.
        String[] cellTypes = {"baicai", "lipinka", "timetobuy", "faxian", "taoka", "taokaGride", "dailyquan", "hotList", "luntancell", "appzhuan", "newszhuan"};
        boolean[] modes = {true, false, false, true, false, true, false, false, false, true, false};
        for (int i = 0; i < cellTypes.length; i++) {
            if (isBundleParamEqual(pageArgs, "cellType", cellTypes[i]) || isBundleParamEqual(pageArgs, "celltype", cellTypes[i])) {
                gridMode = modes[i];
                cellTypeIndex = i;
            }
        }
    }

    /**
     * 返回顶部与列表计数
     *
     * @param view
     */
    private void initGoUp(View view) {
        goUpImage = (ImageView) view.findViewById(R.id.iv_go_up);
        countLayout = view.findViewById(R.id.in_lv_count);
        visibleCountText = (TextView) view.findViewById(R.id.tv_visible_count);
        totalCountText = (TextView) view.findViewById(R.id.tv_total_count);
        // Pages with youhuiColorFrame give both floating controls the framed circle background.
        if (youhuiColorFrame) {
            goUpImage.setBackgroundResource(R.drawable.shape_circle_youhui_color_frame);
            countLayout.setBackgroundResource(R.drawable.shape_circle_youhui_color_frame);
        }
        goUpImage.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // Clicks count only while the button is showing; backToTop jumps and also resets
                // the header.
                if (goUpImage.isShown()) backToTop();
            }
        });
        countLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // The counter scrolls smoothly to the top but does not reset scrollOffset or the
                // header the way backToTop does.
                if (goUpImage.isShown()) recyclerView.smoothScrollToPosition(0);
            }
        });
        upActionLayout = (LinearLayout) view.findViewById(R.id.ll_up_action);
        // 搜索结果页调整按钮位置
        if (isTaoKaSearchPage) {
            // On the search result page the button area sits 10 dp from the right and 80 dp from
            // the bottom; setMargins takes left, top, right, bottom.
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) upActionLayout.getLayoutParams();
            rl.setMargins(0, 0, CommonUtils.dpToPx(activity, 10), CommonUtils.dpToPx(activity, 80));
        }
    }

    /**
     * 根据滑动更新返回顶部与计数显示
     *
     * @param dy
     */
    private void updateScrollUi(int dy) {
        // Nothing shows until the first visible position passes 1. A downward step of more than 5
        // px shows both widgets and writes visible/total with visible capped at the item count. An
        // upward step of more than 5 px hides only the counter, and steps between -5 and 5 change
        // nothing.
        if (firstVisiblePosition > 1) {
            if (dy > 5) {
                if (goUpImage.isShown() == false) goUpImage.setVisibility(View.VISIBLE);
                if (countLayout.isShown() == false) countLayout.setVisibility(View.VISIBLE);
                int lastRow = lastVisiblePosition;
                int itemCount = adapter.getItems().size();
                // Example: lastVisiblePosition 23 with 20 items shows 20 of 20, since positions
                // can include header and footer.
                int visible = lastRow > itemCount ? itemCount : lastRow;
                visibleCountText.setText(visible + "");
                totalCountText.setText(itemCount + "");
            } else if (dy < -5) {
                if (countLayout.isShown()) countLayout.setVisibility(View.GONE);
            }
        } else {
            if (countLayout.isShown()) countLayout.setVisibility(View.GONE);

            if (goUpImage.isShown()) goUpImage.setVisibility(View.GONE);

        }
    }

    /**
     * 计算顶部栏高度
     *
     * @param activity
     */
    private void computeBarHeight(Activity activity) {
        // A positive bar_navigation_height argument is used as it is. Otherwise the height comes
        // from the host: title bar plus status bar, plus the navigation bar on MainActivity. Any
        // other host keeps -1 from the argument default, or 0 when there are no arguments.
        if (null != pageArgs) barNavHeight = pageArgs.getInt("bar_navigation_height", -1);
        if (barNavHeight > 0) {
            // 已被计算高度
            return;
        }
        if (activity instanceof TaoKaFrameActivity) {
            barNavHeight = activity.getResources().getDimensionPixelSize(R.dimen.title_bar_home_height_top) + ScreenUtils.getStatusBarHeight(activity);
        } else if (activity instanceof TaoKaSearchResultActivity) {
            barNavHeight = ScreenUtils.getStatusBarHeight(activity) + activity.getResources().getDimensionPixelSize(R.dimen.title_bar_home_height_top);
        } else if (activity instanceof MainActivity) {
            barNavHeight = ScreenUtils.getStatusBarHeight(activity) + activity.getResources().getDimensionPixelSize(R.dimen.title_bar_home_height_top) + activity.getResources().getDimensionPixelSize(R.dimen.title_bar_navigation_height);
        }
    }

    /**
     * 创建适配器
     */
    private void createAdapter() {
        // The cases follow initCellType's table; -1 or any unlisted index uses
        // YouHuiRecyclerAdapter.
        switch (cellTypeIndex) {
            case 0:
                adapter = YouHuiListAdapter4.create(activity);
                break;
            case 1:
                adapter = GiftAdapter.create(activity);
                break;
            case 2:
                adapter = SuperQuanAdapter.create(activity);
                break;
            case 3:
                adapter = DiscoverAdapter.create(activity);
                break;
            case 4:
                adapter = TaoKeListAdapter.create(activity);
                break;
            case 5:
                // The grid adapter is set to no margins and 5 spacing; onListModeChanged applies
                // the same settings when switching to grid.
                adapter = TaoKeGridAdapter.create(activity);
                ((TaoKeGridAdapter) adapter).setMarginEnabled(false);
                ((TaoKeGridAdapter) adapter).setSpacing(5);
                break;
            case 6:
                adapter = TaoKaListAdapter.create(activity);
                break;
            case 7:
                adapter = RankAdapter.create(activity);
                break;
            case 8:
                adapter = SimpleDynamicAdapter.create(activity);
                break;
            case 9:
                // ArticleAdapter reports finished countdowns back through this fragment's
                // onCountdownFinished.
                adapter = ArticleAdapter.create(activity, this);
                // 里程碑
                if (!(activity instanceof MainActivity)) {
                    // Outside MainActivity, a milestone query is sent when the
                    // zhuankeTaskNeedMileTone preference is "0" or missing.
                    if ("0".equals(PrefUtils.getString(activity, "zhuankeTaskNeedMileTone", "0"))) {
                        activity.requestMilestone("query");
                    }
                }
                break;
            case 10:
                adapter = NewsAdapter.newInstance(activity);
                break;
            default:
                adapter = YouHuiRecyclerAdapter.create(activity);
                break;
        }
        // itemListener is set again on the new adapter in onListModeChanged, because it belongs to
        // the adapter instance.
        adapter.setOnItemClickListener(itemListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only one action runs per resume, in this order of priority: a changed login state
        // reloads, a finished external task (flag not "0") reloads, and otherwise the rows are
        // just redrawn.
        if (loggedIn2 != activity.isLogin(false)) { //登录状态发生改变的时候
            loggedIn2 = activity.isLogin(false);
            reloadData();
        } else if (!lastTaskFlag.equals(PrefUtils.getString(activity, "other_task_success_flag", "0"))) {
            // The flag is cleared before reloading so the next resume doesn't reload again.
            PrefUtils.putString(activity, "other_task_success_flag", "0");
            reloadData();
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // 更新下载按钮文字
        refreshDownloadText();
    }

    /**
     * 初始化列表
     */
    private void initRecyclerView() {
        // GridLayoutManager with 2 spans puts two items in each row.
        if (gridMode) {
            linearLayoutManager = new GridLayoutManager(activity, 2);
        } else {
            linearLayoutManager = new LinearLayoutManager(activity);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        }
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The next page loads only when scrolling stops with the last adapter position on
                // screen (lastVisiblePosition + 1 equals the item count) and canLoadMore is set;
                // loadListData clears canLoadMore while a request is pending.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    if (canLoadMore) loadMore(adapter);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
                // Accumulates signed deltas, so scrolling back up lowers the offset again.
                scrollOffset += dy;
                dispatchScroll(dy);
                updateScrollUi(dy);
                // 显示悬浮热门模块
                int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
                // Checked only near the top (first position 0 or 1), where the inline hotYouhuiBar
                // can be on screen: the floating copy shows when the bar's top reaches
                // barNavHeight and hides when it moves back below.
                if (hasHotYouhui && showSuspendNav) {
                    if (firstPosition <= 1) {
                        int[] location = new int[2];
                        hotYouhuiBar.getLocationOnScreen(location);
                        if (location[1] <= barNavHeight) {
                            if (!youhuiLayout.isShown()) {
                                showHotYouhui();
                            }
                        } else {
                            if (youhuiLayout.isShown()) {
                                youhuiLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                // 头部透明度随滚动变化
                if (isDynamic) {
                    // The factor 1f avoids integer division. Example: scrollOffset 75 over a 150
                    // px header gives 0.5.
                    float alpha = 1f * scrollOffset / getResources().getDimensionPixelOffset(R.dimen.title_bar_home_height_top);
                    updateHeadAlpha(alpha);
                }
                // 悬浮顶部导航
                if (hasSearchNavigation && showSuspendNav) {
                    // Like the hot bar, the floating top navigation is updated only while the
                    // first visible position is 0 or 1.
                    if (firstPosition <= 1) {
                        updateTopNavVisibility();
                    }
                }

            }
        });
        recyclerView.setHasFixedSize(false);
        // On time-to-buy pages, SuperQuanAdapter receives the start calendar before it is attached
        // to the list.
        if (isTimeToBuy) {
            if (adapter instanceof SuperQuanAdapter) {
                ((SuperQuanAdapter) adapter).setCalendar(buyStartCalendar);
            }
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * 初始化悬浮热门模块
     *
     * @param view
     */
    private void initHotYouhui(View view) {
        youhuiLayout = view.findViewById(R.id.include_item_youhui_recyclerview);
        bottomDividerLine = view.findViewById(R.id.v_bottom_divider_line);
        topDividerLine = view.findViewById(R.id.v_top_divider_line);
        youhuiSpaceView = youhuiLayout.findViewById(R.id.v_space);
        youhuiRecycler = (RecyclerView) youhuiLayout.findViewById(R.id.recyclerView);
        // The floating recycler uses the base fragment's hotYouhuiLayoutManager.
        youhuiRecycler.setLayoutManager(hotYouhuiLayoutManager);
        moreBarLayout = (LinearLayout) youhuiLayout.findViewById(R.id.ll_bar_more);
        youhuiLayout.setVisibility(View.GONE);
        moreBarLayout.setVisibility(View.GONE);
        youhuiSpaceView.setVisibility(View.GONE);
        // The more bar opens the tag popup with hotYouhuiList and anchors it to the floating bar;
        // tagClickListener handles the choice.
        moreBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTagPopup(hotYouhuiList, tagClickListener);
                showPopupAt(youhuiLayout);
            }
        });
        // On dynamic pages the floating bar sits below the header. Before API 21 the header has no
        // status bar part (see initHeadView), so the status bar height is taken off barNavHeight.
        if (isDynamic) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) youhuiLayout.getLayoutParams();
            if (Build.VERSION.SDK_INT < 21) {
                lp.setMargins(0, barNavHeight - ScreenUtils.getStatusBarHeight(activity), 0, 0);
            } else {
                lp.setMargins(0, barNavHeight, 0, 0);
            }
            youhuiLayout.setLayoutParams(lp);
            view.findViewById(R.id.v_bottom_divider_line).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示悬浮热门模块
     */
    private void showHotYouhui() {
        // Binding happens once per reload. If anything in the block throws, needBindYouhui is set
        // back to true so the next scroll tries again.
        if (needBindYouhui && hotYouhuiAdapter != null) {
            try {
                if (hasMoreHotYouhui) {
                    youhuiSpaceView.setVisibility(View.VISIBLE);
                    moreBarLayout.setVisibility(View.VISIBLE);
                } else {
                    youhuiSpaceView.setVisibility(View.GONE);
                    moreBarLayout.setVisibility(View.GONE);
                }
                if (hotYouhuiAdapter.isTimeBar()) {
                    topDividerLine.setVisibility(View.GONE);
                    bottomDividerLine.setVisibility(View.GONE);
                } else {
                    topDividerLine.setVisibility(View.VISIBLE);
                    bottomDividerLine.setVisibility(View.VISIBLE);
                }
                youhuiRecycler.setAdapter(hotYouhuiAdapter);
                needBindYouhui = false;
            } catch (Exception e) {
                needBindYouhui = true;
            }
        }
        // The bar is made visible only when hotYouhuiAdapter has more than one item, even after
        // binding.
        if (null != hotYouhuiAdapter && hotYouhuiAdapter.getItemCount() > 1) {
            youhuiLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param adapter
     */
    @Override
    protected void loadMore(BaseRecyclerAdapter adapter) {
        // Zhongyi task pages and searchType "0" pages never page further; all others use the base
        // paging.
        if (isZhongYiTask) return;
        if (isSearchTypeZero()) return;
        super.loadMore(adapter);
    }

    /**
     * searchType为0时不加载更多
     *
     * @return
     */
    private boolean isSearchTypeZero() {
        // urlParams is filled the first time buildParams runs, so before the first request this
        // returns false.
        if (null != urlParams && urlParams.size() > 0) {
            String sign = urlParams.get("searchType");
            if (null != sign && "0".equals(sign)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 悬浮顶部导航的显示与隐藏
     */
    private void updateTopNavVisibility() {
        boolean topViewInVisible = false;
        int[] location = new int[2];
        searchNavigationBar.getLocationOnScreen(location);
        // The inline navigation counts as scrolled away once its top is above barNavHeight - 1 on
        // screen.
        topViewInVisible = location[1] < barNavHeight - 1;
        if (topViewInVisible) {
            // The floating bar shows only with at least one navigation entry; an empty list leaves
            // its current state.
            if (null != searchNavigationList && searchNavigationList.size() > 0) {
                topNavLayout.setVisibility(View.VISIBLE);
                // A youhuiCellWidth above -1 hides the more button and its spacer; -1 shows them.
                if (youhuiCellWidth > -1) {
                    navMoreImage.setVisibility(View.GONE);
                    navSpaceView.setVisibility(View.GONE);
                } else {
                    navMoreImage.setVisibility(View.VISIBLE);
                    navSpaceView.setVisibility(View.VISIBLE);
                }
                // The floating bar shares the searchNavigationAdapter instance, which is attached
                // again each time this branch runs.
                navRecycler.setAdapter(searchNavigationAdapter);
            }
        } else {
            if (topNavLayout.isShown()) {
                topNavLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 列表请求地址
     */
    private String buildListUrl() {
        HashMap<String, String> params = buildParams();
        // Cell types 2, 4, 5, 6 and 7 use the search endpoint and add the keyword pair; 9 uses the
        // task list, 10 the news list, and every other index, including -1, the youhui list.
        if (2 == cellTypeIndex || 4 == cellTypeIndex || 5 == cellTypeIndex || 6 == cellTypeIndex || 7 == cellTypeIndex) {
            if (searchUrlModel != null) {
                String key = searchUrlModel.getType();
                String value = searchUrlModel.getValue();
                if (!StringUtils.isEmpty(key) && !StringUtils.isEmpty(value)) {
                    try {
                        // Example: type keyword with value "a b" adds keyword=a+b, since
                        // URLEncoder writes a space as "+". UTF-8 is required on every Java
                        // platform, so the catch only shows a toast if that fails.
                        params.put(key, URLEncoder.encode(value, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        activity.showToast("参数解析异常");
                    }
                }
            }
            return ApiUrls.buildRequestUrl(activity, ApiUrls.searchListUrl, params);
        } else if (9 == cellTypeIndex) {
            return ApiUrls.buildRequestUrl(activity, ApiUrls.taskListUrl, params);
        } else if (10 == cellTypeIndex) {
            return ApiUrls.buildRequestUrl(activity, ApiUrls.newsListUrl, params);
        }
        return ApiUrls.buildRequestUrl(activity, ApiUrls.youhuiListUrl, params);
    }

    @Override
    public String buildFilterUrl() {
        // Uses the same parameters and keyword pair as buildListUrl, but every cell type goes to
        // the filter endpoint.
        HashMap<String, String> params = buildParams();
        if (2 == cellTypeIndex || 4 == cellTypeIndex || 5 == cellTypeIndex || 6 == cellTypeIndex || 7 == cellTypeIndex) {
            if (searchUrlModel != null) {
                String key = searchUrlModel.getType();
                String value = searchUrlModel.getValue();
                if (!StringUtils.isEmpty(key) && !StringUtils.isEmpty(value)) {
                    try {
                        params.put(key, URLEncoder.encode(value, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        activity.showToast("参数解析异常");
                    }
                }
            }
        }
        return ApiUrls.buildRequestUrl(activity, ApiUrls.searchFilterUrl, params);
    }

    /**
     * 组装请求参数
     *
     * @return
     */
    private HashMap<String, String> buildParams() {
        // Later puts replace earlier ones: filterParams, barno, identifier, the selected hot tab's
        // params, the selected small tab's params, paging, url_params, and then
        // appendFilterParams. So a pageindex in url_params would replace currentPage.
        HashMap<String, String> params = new HashMap<>();
        if (null != filterParams && filterParams.size() > 0) {
            params.putAll(filterParams);
        }
        if (null != pageArgs && pageArgs.containsKey("barno")) {
            params.put("barno", pageArgs.getString("barno"));
        }
        if (!StringUtils.isEmpty(identifier)) {
            params.put("identifier", identifier);
        }
        if (null != hotYouhuiList && hotYouhuiList.size() > 0) {
            // selectedTabIndex must be a valid index into hotYouhuiList. subcategoryno falls back to
            // "0" when the tab has no article id.
            HashMap<String, String> t = JsonUtils.toMap(hotYouhuiList.get(selectedTabIndex).getBanner_params());
            if (t.size() > 0) params.putAll(t);
            if (!StringUtils.isEmpty(hotYouhuiList.get(selectedTabIndex).getArticle_id())) {
                params.put("subcategoryno", hotYouhuiList.get(selectedTabIndex).getArticle_id());
            } else {
                params.put("subcategoryno", "0");
            }
        }
        // 悬浮小导航参数
        if (null != smallNavigationList && smallNavigationList.size() > 0) {
            // A negative selected position means no small tab is chosen, and its params are
            // skipped.
            if (smallNavigationAdapter.getSelectedPosition() >= 0) {
                HashMap<String, String> t = JsonUtils.toMap(smallNavigationList.get(smallNavigationAdapter.getSelectedPosition()).getBanner_params());
                if (null != t) params.putAll(t);
            }
        }
        // The page size is fixed at 20; pageindex is currentPage, which starts at 1.
        params.put("pagesize", "20");
        params.put("pageindex", String.valueOf(currentPage));
        // urlParams is read from pageArgs on first use and then kept; a missing map becomes an
        // empty one, so putAll below always gets a map.
        if (null == urlParams) {
            urlParams = (HashMap<String, String>) pageArgs.getSerializable("url_params");
            if (urlParams == null) {
                urlParams = new HashMap<>();
            }
        }
        params.putAll(urlParams);
        appendFilterParams(params);
        return params;
    }

    /**
     * 请求列表数据
     */
    private void loadListData() {
        String url = this.buildListUrl();
        // The result comes back on handler with MSG_LIST and is parsed by HomeResponseParser.
        filterRequest = new HomeRequestTask(activity, url, handler, MSG_LIST);
        filterRequest.setListener(new HomeResponseParser());
        // The full URL is the cache key, so each page and filter combination is cached separately.
        filterRequest.setCacheKey(url);
        filterRequest.setCacheVersion(300);
        filterRequest.setNeedCache(forceRefresh);
        filterRequest.start2();
        // canLoadMore stays false here, so the scroll listener won't start another page while this
        // request is pending.
        canLoadMore = false;
    }

    @Override
    protected void hideLoading() {
        super.hideLoading();
        swipeRefreshLayout.setRefreshing(false);
        // Footer state 3 is applied only when the list already has rows; an empty list keeps its
        // current footer.
        if (null != adapter && null != adapter.getItems() && adapter.getItems().size() > 0) {
            setFooterState(adapter, 3);
        }
    }

    @Override
    protected void onListPageLoaded(Bundle bundle) {
        List result = new ArrayList<>();
        // taskType tells where the rows came from. 0 is the ad SDK, 1 is sdkListener, 2 is the
        // zhongyi loader, and 3 is read as a YiTongModle list. A missing value (-1) means the
        // server list from parseListPage.
        int taskType = bundle.getInt("taskType", -1);
        switch (taskType) {
            case 0:
                List<AdData> adDataList = (List<AdData>) bundle.getSerializable("rows");
                List<String> pkgs = new ArrayList<String>();
                if (adDataList != null) {
                    for (AdData ad : adDataList) {
                        // With adTaskType "1", ads are de-duplicated by package name and the first
                        // one is kept; "0" keeps every ad. Example: packages a, b, a give two
                        // rows.
                        if ("1".equals(adTaskType)) {
                            if (!pkgs.contains(ad.getPackage_name())) {
                                pkgs.add(ad.getPackage_name());
                            } else {
                                continue;
                            }
                        }
                        result.add(CommonUtils.convertAdData(ad, adTaskType));
                    }
                }
                break;
            case 1:
                o tasks = (o) bundle.getSerializable("rows");
                if (tasks != null) {
                    // Rows are converted only when f() is above 0 and b() is above a(); the loop
                    // then runs f() times.
                    if (tasks.f() > 0) {
                        if (tasks.b() > tasks.a()) {
                            for (int i = 0; i < tasks.f(); i++) {
                                result.add(CommonUtils.convertAppSummary(tasks.a(i)));
                            }
                        }
                    }
                }
                break;
            case 2:
                LinkedList<ZhongYiModle> tasks2 = (LinkedList<ZhongYiModle>) bundle.getSerializable("rows");
                if (tasks2 != null) {
                    if (tasks2.size() > 0) {
                        for (int i = 0; i < tasks2.size(); i++) {
                            result.add(CommonUtils.convertZhongYiModle(tasks2.get(i)));
                        }
                    }
                }

                break;
            case 3:
                LinkedList<YiTongModle> tasks3 = (LinkedList<YiTongModle>) bundle.getSerializable("rows");
                if (tasks3 != null) {
                    if (tasks3.size() > 0) {
                        for (int i = 0; i < tasks3.size(); i++) {
                            result.add(CommonUtils.convertYiTongModle(tasks3.get(i)));
                        }
                    }
                }
                break;

            default:
                // Server rows from parseListPage need no conversion; a missing "rows" key gives
                // null here.
                result = (List<YouHuiListModle>) bundle.getSerializable("rows");
                break;
        }
        // 第一页或列表为空，且返回空数据
        boolean pageOneHaveTask = (1 == currentPage || adapter.getItems().size() == 0);
        // A null result is not counted as empty. It goes to the else branch, which hides the empty
        // view and ends paging.
        boolean noAualTask = (result != null && result.size() == 0);

        // The empty view is shown only when the first page is empty and hasAnyContent finds
        // nothing else on the page.
        if (pageOneHaveTask && noAualTask && !hasAnyContent()) {
            // Only page 1 clears old rows; an empty list on a later page keeps what it has.
            if (1 == currentPage) adapter.clearItems();
            // An empty server list still pulls SDK rows for wakeup or mixed tasks. Those rows
            // arrive later through handler and take the else branch.
            if (isWakeupTask || isMixedTask) {
                loadOtherSdks();
            }
            // 显示空布局
            emptyView.setVisibility(View.VISIBLE);
            // Marks the last page so the base paging stops asking for more.
            isLastPage = true;
            setFooterState(adapter, 0);
        } else {
            if (emptyView.isShown()) emptyView.setVisibility(View.GONE);
            if (null != result && result.size() > 0) {
                // On page 1, old rows are replaced only for server lists or for pages whose main
                // source is an SDK. SDK rows that follow server rows in wakeup or mixed lists are
                // added to them instead.
                if (1 == currentPage && (taskType < 0 || isZhongYiTask || isMcTask || isMdTask)) adapter.clearItems();
                isLastPage = false;
                // 任务列表在子线程中排序
                if (9 == cellTypeIndex && taskType < 0) {
                    // Task server lists (cell type 9) are filtered by CommonUtils.filterYouHuiList
                    // off the UI thread. The result returns to messageHandler as what 0 under
                    // listModles, and the footer is not updated until then.
                    List<YouHuiListModle> tasks = result;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The copy goes into an ArrayList, which is Serializable, for
                            // putSerializable.
                            ArrayList<YouHuiListModle> result = new ArrayList<>();
                            result.addAll(CommonUtils.filterYouHuiList(activity, tasks, activity.isLogin(false)));
                            Bundle data = new Bundle();
                            data.putSerializable("listModles", result);
                            Message msg = new Message();
                            msg.what = 0;
                            msg.setData(data);
                            messageHandler.sendMessage(msg);
                        }
                    }).start();

                } else {
                    adapter.appendItems(result);
                    setFooterState(adapter, 0);
                }
            } else {
                // No rows: a later page gets footer state 3 and page 1 gets -1, and both stop
                // paging.
                if (currentPage > 1) {
                    setFooterState(adapter, 3);
                } else {
                    setFooterState(adapter, -1);
                }
                isLastPage = true;
            }
            // The search button is made clickable again once a non-empty-page result has been
            // handled.
            if (activity instanceof TaoKaSearchResultActivity)
                ((TaoKaSearchResultActivity) activity).searchButton.setClickable(true);
        }
    }

    @Override
    protected void refreshData() {
        // The flags are checked in the order md, mc, zhongyi, and the first true one wins; pages
        // with none of them use the HTTP list.
        loadingView.setVisibility(View.VISIBLE);
        if (isMdTask) {
            loadAdSdk();
        } else if (isMcTask) {
            loadSdkList();
        } else if (isZhongYiTask) {
            loadZhongyiAds();
        } else {
            loadListData();
        }
    }

    /**
     * 加载其他sdk
     */
    private void loadOtherSdks() {
        // needLoadOtherSdkDat_22 holds a comma list of SDK codes, default "1,2": 1 is the ad SDK,
        // 2 the list SDK and 3 the zhongyi SDK, and the last two load only for wakeup tasks.
        String needSdkList = PrefUtils.getString(this.activity, "needLoadOtherSdkDat_22", "1,2");
        if (!otherSdkLoaded) {
            // "0" means the ad SDK, plus both others for wakeup tasks.
            if ("0".equals(needSdkList)) {
                loadAdSdk();
                if (isWakeupTask) {
                    loadSdkList();
                    loadZhongyiAds();
                }
            } else {
                // Example: "1,3" on a mixed (non-wakeup) task loads only the ad SDK; unknown codes
                // are ignored.
                String[] sdkArray = needSdkList.split(",");
                for (int i = 0; i < sdkArray.length; i++) {
                    switch (sdkArray[i]) {
                        case "1":
                            loadAdSdk();
                            break;
                        case "2":
                            if (isWakeupTask) {
                                loadSdkList();
                            }
                            break;
                        case "3":
                            if (isWakeupTask) {
                                loadZhongyiAds();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // Set even when a loader's network check fails, so nothing is retried until reloadData
            // clears it.
            otherSdkLoaded = true;
        }
    }

    /**
     * 加载广告
     */
    private void loadAdSdk() {
        if (activity.checkNetworkState()) {
            // adTaskType "0" asks for the normal list and any other value for the sign-in list;
            // both pass currentPage and 50.
            if ("0".equals(adTaskType)) {
                AdManager.getInstance(activity).getAdListAsync(activity, adListener, currentPage, 50);
            } else {
                AdManager.getInstance(activity).getSignListAsync(activity, adListener, currentPage, 50);
            }
            // 添加下载的监听
            AdManager.getInstance(activity).setDownloadListener(this);
            // 添加任务的监听
            AdManager.getInstance(activity).setRewardListener(new RewardListener() {
                @Override
                public void doTaskSuccess(String id) {
                    // Only the task shown in taskDialog is handled here. Success closes the
                    // dialog, drops the view references and reloads the list through refreshTasks.
                    if (taskAdData != null && id.equals(taskAdData.getId())) {
                        DialogUtils.cancelDialogSafely(taskDialog);
                        taskAdData = null;
                        downloadInfoText = null;
                        downloadProgress = null;
                        refreshTasks();
                    }

                }

                @Override
                public void doTaskFail(String id) {
                    // Failure closes the dialog and drops the references but doesn't reload.
                    if (taskAdData != null && id.equals(taskAdData.getId())) {
                        DialogUtils.cancelDialogSafely(taskDialog);
                        taskAdData = null;
                        downloadInfoText = null;
                        downloadProgress = null;
                    }

                }
            });
        }
    }

    /**
     * 加载列表sdk
     */
    private void loadSdkList() {
        if (activity.checkNetworkState()) {
            // Results and failures arrive through sdkListener.
            fdg.ewa.wda.c.a.q.a(activity).a(4, currentPage, 50, sdkListener);
        }
    }

    /**
     * 加载中易sdk
     */
    private void loadZhongyiAds() {
        if (activity.checkNetworkState()) {
            // The response's AdsList string is parsed into ZhongYiModle rows and posted as
            // taskType 2. A JSON error only prints the trace and posts nothing, and a response
            // without AdsList is ignored.
            com.erm.integralwall.core.d_2.a().a(new com.erm.integralwall.core.request.b_2<JSONObject>() {
                @Override
                public void a(JSONObject response) {
                    if (response != null && response.has("AdsList")) {
                        try {
                            JSONArray zhongyiArray = new JSONArray(response.getString("AdsList"));
                            // The cast needs JsonUtils.parseList to return a LinkedList; case 2 of
                            // onListPageLoaded casts the rows to LinkedList as well.
                            LinkedList result = (LinkedList) JsonUtils.parseList(zhongyiArray, ZhongYiModle.class);
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putSerializable("rows", result);
                            data.putInt("taskType", 2);
                            data.putBoolean("requset_ok", true);
                            data.putString("error_code", "0");
                            msg.setData(data);
                            msg.what = MSG_LIST;
                            handler.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void a(com.android.volley.VolleyError error) {
                    // A request error shows the failure view only on pages whose main source is
                    // this SDK.
                    if (sdkFailView != null) {
                        if (isZhongYiTask) {
                            sdkFailView.setVisibility(View.VISIBLE);
                        }

                    }
                }

                @Override
                public void a() {
                }
            });
        }
    }

    /**
     * 解析列表数据
     *
     * @param response
     * @param bundle
     */
    @Override
    protected void parseListPage(JSONObject response, Bundle bundle) {
        try {
            // The rows array is read as a string and parsed again. Any exception sets error_msg
            // without requset_ok, so the page counts as failed.
            if (response.has("rows")) {
                String arrStr = response.getString("rows");
                if (arrStr != null) {
                    JSONArray ja = new JSONArray(arrStr);
                    List list = JsonUtils.parseList(ja, YouHuiListModle.class);
                    bundle.putSerializable("rows", (Serializable) list);
                    bundle.putBoolean("requset_ok", true);
                } else {
                    bundle.putString("error_msg", "数据解析异常");
                }
            } else {
                // A response without "rows" still counts as success, and its null list ends paging
                // in onListPageLoaded.
                bundle.putBoolean("requset_ok", true);
            }
        } catch (Exception e) {
            bundle.putString("error_msg", "数据解析异常");
        }
    }

    /**
     * 关闭筛选弹窗
     */
    @Override
    protected void dismissFilterPopup() {
        if (null != filterPopup && filterPopup.isShowing()) {
            filterPopup.dismiss();
            SearchNavigatonNewModle mdel = filterAdapter.getSelectedModel();
            if (null != mdel) {
                // Toggles the model's default index: a valid one (>= 0) is cleared to "-1",
                // otherwise the adapter's current selection is stored.
                if (toIndex(mdel.getDefaultItemIndex()) >= 0) {
                    mdel.setDefaultItemIndex("-1");
                } else {
                    mdel.setDefaultItemIndex(filterAdapter.getSelectedIndex());
                }
            }
            filterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * @param view
     */
    @Override
    protected void addHeaderView(View view) {
        // The header goes into the list adapter itself, so onListModeChanged has to move it to a
        // new adapter.
        adapter.setHeaderView(view);
    }

    /**
     * 设置是否可下拉刷新
     *
     * @param bool
     */
    @Override
    protected void setRefreshEnabled(boolean bool) {
        // swipeRefreshLayout exists only after bindViews, hence the null check.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(bool);
        }
    }

    /**
     * 列表请求地址
     *
     * @return
     */
    @Override
    protected String getListUrl() {
        // Lets the base fragment build the same URL that loadListData requests.
        return buildListUrl();
    }

    /**
     * 从bundle或其url_params中取参数，url_params优先
     *
     * @param bundle
     * @param key
     * @return
     */
    private String getBundleParam(Bundle bundle, String key) {

        // A url_params value wins over a top-level key. Example: cellType "faxian" at top level
        // and "taoka" in url_params returns "taoka"; neither present returns null.
        String tasksource = bundle.getString(key);

        HashMap<String, String> params = (HashMap<String, String>) bundle.getSerializable("url_params");
        if (params != null && params.size() > 0 && params.containsKey(key)) {
            return params.get(key);
        }

        return tasksource;
    }

    /**
     * 判断bundle中的参数是否等于给定值
     *
     * @param bundle
     * @param key
     * @param sourceName
     * @return
     */
    private boolean isBundleParamEqual(Bundle bundle, String key, String sourceName) {
        String value = getBundleParam(bundle, key);
        // A null or empty value never matches.
        return !StringUtils.isEmpty(value) && sourceName.equals(value);
    }

    /**
     * @param bannerModle
     */
    @Override
    protected void onHotYouhuiGuideClick(BannerModle bannerModle) {
        super.onHotYouhuiGuideClick(bannerModle);
        // After the tab changes, the list jumps to position 1, just past the header. If the
        // floating bar covers the top, it then scrolls back by the bar's height so the first row
        // isn't hidden under it.
        if (adapter.getItemCount() > 1) {
            recyclerView.scrollToPosition(1);
            if (youhuiLayout.isShown() && linearLayoutManager.findFirstVisibleItemPosition() > 0) {
                recyclerView.smoothScrollBy(0, -youhuiLayout.getHeight());
            }
        }
    }

    @Override
    protected void onRefreshDone() {
    }

    /**
     * 回到列表顶部
     */
    @Override
    public void backToTop() {
        // A jump rather than a smooth scroll. Resetting scrollOffset keeps the header alpha in
        // step, and dynamic pages get the transparent header look back without waiting for a
        // scroll event.
        if (null != recyclerView && null != adapter && adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(0);
            scrollOffset = 0;
            if (isDynamic) {
                headTitleText.setVisibility(View.GONE);
                headView.setBackgroundColor(getResources().getColor(R.color.dot_bg));
                headBackImage.setImageResource(R.drawable.dynamic_back_white);
                headSearchImage.setImageResource(R.drawable.dynamic_search_white);
            }
        }
    }

    @Override
    protected void onItemSelected() {
    }

    @Override
    protected void onDataReady() {
    }


    @Override
    public void onStart() {
        super.onStart();
        // Each start redraws the rows (the parent's too) and restarts the countdown from the
        // current time.
        if (isTimeToBuy) {
            notifyAdapters();
            startBuyCountdown();
        }
    }

    /**
     * 刷新父页面导航与列表
     */
    public void notifyAdapters() {
        Fragment parentFragment = getParentFragment();
        // When hosted in HomeBarFragment, its adapter is redrawn as well.
        if (parentFragment instanceof HomeBarFragment) {
            HomeBarFragment homeBarFragment = (HomeBarFragment) parentFragment;
            if (null != homeBarFragment.adapter) {
                homeBarFragment.adapter.notifyDataSetChanged();
            }
        }
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 启动活动倒计时
     */
    public void startBuyCountdown() {
        // Without both calendars nothing is shown or started.
        if (buyStartCalendar == null || buyStopCalendar == null) {
            return;
        }
        if (buyCountDownTimer != null) buyCountDownTimer.cancel();
        // 获取当前时间
        Calendar currentCalendar = Calendar.getInstance();
        long instanceTime;
        // Before the start it counts down to the start, before the stop it counts down to the
        // stop, and after the stop it shows the ended text and hides the digits. Example: 90
        // seconds before the start gives 90000 ms, shown as 00:01:30.
        if (buyStartCalendar.after(currentCalendar)) {
            countTimerStatusText.setText(getResources().getText(R.string.buy_to_start));
            instanceTime = buyStartCalendar.getTimeInMillis() - currentCalendar.getTimeInMillis();
        } else if (buyStopCalendar.after(currentCalendar)) {
            countTimerStatusText.setText(getResources().getText(R.string.buy_to_stop));
            instanceTime = buyStopCalendar.getTimeInMillis() - currentCalendar.getTimeInMillis();
        } else {
            countTimerStatusText.setText(R.string.buy_stop);
            countTimeLayout.setVisibility(View.GONE);
            return;
        }
        // The first value is drawn at once rather than waiting a second for the first tick.
        updateCountText(instanceTime);
        // Ticks every second. onFinish calls startBuyCountdown again, so the timer moves from "to
        // start" to "to stop" to ended.
        buyCountDownTimer = new BuyCountDownTimer(instanceTime, 1000);
        buyCountDownTimer.start();
    }

    /**
     * 更新时分秒显示
     *
     * @param time
     */
    public void updateCountText(long time) {
        // Milliseconds are dropped first, then seconds and minutes are split off. Hours don't wrap
        // at 24, so 90000000 ms shows 25:00:00.
        time = time / 1000;
        // 秒
        long seconds = time % 60;
        if (seconds < 10) {
            secondsText.setText("0" + seconds);
        } else secondsText.setText(seconds + "");
        // 分钟
        time = time / 60;
        long minutes = time % 60;
        if (minutes < 10) {
            minutesText.setText("0" + minutes);
        } else {
            minutesText.setText(minutes + "");
        }
        // 小时
        time = time / 60;
        long hours = time;
        if (hours < 10) {
            hoursText.setText("0" + hours);
        } else {
            hoursText.setText(hours + "");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 清理掉弹窗
        DialogUtils.cancelDialogSafely(itemDialog);
        DialogUtils.cancelDialogSafely(taskDialog);
        // Cancelling stops onFinish from calling startBuyCountdown on the destroyed fragment's
        // views.
        if (null != buyCountDownTimer) {
            buyCountDownTimer.cancel();
        }
        // 取消所有倒计时
        if (null != adapter && adapter instanceof ArticleAdapter) {
            // Each per-row countdown held by ArticleAdapter is cancelled too.
            List<CountDownTimer> timers = ((ArticleAdapter) adapter).getCountDownTimers();
            if (null != timers && timers.size() > 0) {
                for (CountDownTimer item : timers
                        ) {
                    item.cancel();
                }
            }
        }
    }

    /**
     * An inner class, so its callbacks can reach updateCountText and startBuyCountdown on this
     * fragment.
     */
    public class BuyCountDownTimer extends CountDownTimer {

        public BuyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            updateCountText(millisUntilFinished);
        }

        @Override
        public void onFinish() {
            // The rows are redrawn for the new phase before the next countdown starts.
            notifyAdapters();
            startBuyCountdown();
        }
    }

    /**
     * 切换顶部导航时重新加载
     *
     * @param param
     */
    @Override
    public void onSearchNavigationChanged(String param) {


        currentPage = 1;
        // isFirstPage is true only for param "1". Rows are cleared and the floating navigation
        // hidden before refreshData loads page 1 again.
        isFirstPage = null != param && "1".equals(param);
        adapter.clearItems();
        if (countLayout.isShown())
            countLayout.setVisibility(View.GONE);

        searchNavigationAdapter.notifyDataSetChanged();

        // The floating copy is hidden so it shows again only after the inline bar scrolls away.
        topNavLayout.setVisibility(View.GONE);
        refreshData();
    }

    @Override
    public void scrollToTop() {
        // Smooth scroll, unlike backToTop; scrollOffset is left as it is.
        recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    /**
     * 删除列表项
     *
     * @param position
     */
    @Override
    public void removeItem(int position) {
        try {
            if (null != adapter) {
                List list = adapter.getItems();
                // A position past the end is ignored but the adapter is still notified; a negative
                // position throws, and the empty catch swallows it.
                if (position < list.size()) {
                    list.remove(position);
                }
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }

    }

    /**
     * 未登录时跳转登录页
     *
     * @param requestCode
     * @return
     */
    private boolean checkLogin(int requestCode) {
        // Login is judged from the uer_login_flaSg preference, where 0 means not logged in.
        loginFlag = PrefUtils.getInt(activity, "uer_login_flaSg", 0);
        if (loginFlag == 0) {
            // The result comes back in onActivityResult with the given code.
            startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
            activity.applyEnterAnim();
            return false;
        }
        return true;
    }

    /**
     * 打开发帖页面
     */
    private void openPostActivity() {
        activity.openActivityWithBundle(WritePostActivity.class, pageArgs, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful login opens the post page the user asked for before being sent to log in.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_LOGIN) {
            loginFlag = 1;
            openPostActivity();
        }
    }

    /**
     * Implemented by the host activity or parent fragment to follow list scrolling; dispatchScroll
     * passes 0 as the first argument in both of its calls.
     */
    public interface OnDiscoverScrollListener {
        void onScrollDelta(int alpha, int delta);

        void onScrollTop();
    }

    /**
     * 判断滚动事件的接收方
     */
    private void initEntryMode() {
        // The activity is checked first, so it wins when both it and the parent fragment implement
        // the listener.
        if (activity instanceof OnDiscoverScrollListener) {
            entryMode = 1;
        } else if (getParentFragment() instanceof OnDiscoverScrollListener) {
            entryMode = 2;
        } else {
            entryMode = -1;
        }
    }

    /**
     * 将滚动事件分发给宿主
     *
     * @param scrollDelta
     */
    private void dispatchScroll(int scrollDelta) {
        if (entryMode > 0) {
            if (1 == entryMode) {
                // Deltas are sent only while the first fully visible item is past position 0. At
                // position 0 onScrollTop is sent instead, and -1 (no item fully visible) sends
                // nothing.
                if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() >= 1) {
                    ((OnDiscoverScrollListener) activity).onScrollDelta(0, scrollDelta);
                } else if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    ((OnDiscoverScrollListener) activity).onScrollTop();
                }

            } else if (2 == entryMode) {
                if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() >= 1) {
                    ((OnDiscoverScrollListener) getParentFragment()).onScrollDelta(0, scrollDelta);
                } else if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    ((OnDiscoverScrollListener) getParentFragment()).onScrollTop();
                }
            }

        }

    }

    /**
     * 点击推荐搜索词
     *
     * @param modle
     */
    @Override
    public void onRecommendNavigationClick(RecommendNavigaitonModle modle) {
        super.onRecommendNavigationClick(modle);
        // An existing pair keeps its type; otherwise a new keyword pair is made.
        if (null != searchUrlModel) searchUrlModel.setValue(modle.getValue());
        else {
            searchUrlModel = new SearchUrlModle();
            searchUrlModel.setType("keyword");
            searchUrlModel.setValue(modle.getValue());
        }
        if (activity instanceof TaoKaSearchResultActivity) {
            ((TaoKaSearchResultActivity) activity).setSearchText(modle.getValue());
        }
        if (activity instanceof QuanSearchResultActivity) {
            ((QuanSearchResultActivity) activity).setKeyword(modle.getValue());
        }

        // Old rows and both navigations are cleared so the new search starts on an empty page.
        if (null != adapter) adapter.clearItems();
        // 清除推荐导航
        if (null != recommendNavigationAdapter) {
            recommendNavigationAdapter.clearItems();
            hasRecommendNavigation = false;
        }
        // 清除顶部导航
        if (null != searchNavigationAdapter) {
            searchNavigationAdapter.clearItems();
            searchNavigationAdapter.setSelectedPosition(0);
        }
        // Paging restarts at 1 before the first page and the filters are requested.
        currentPage = 1;
        isLastPage = false;
        // 发起请求
        requestFirstPage();
        requestFilters();
    }

    /**
     * 列表与网格切换
     *
     * @param tab
     */
    @Override
    public void onListModeChanged(boolean listMode) {
        if (null != adapter) {
            // The current rows and header move to a new adapter of the other type, so the list
            // keeps its content without a new request.
            LinkedList items = adapter.getItems();
            View header = adapter.getHeaderView();
            if (listMode) {
                cellTypeIndex = 4;
                linearLayoutManager = new LinearLayoutManager(activity);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                adapter = TaoKeListAdapter.create(activity);
            } else {
                cellTypeIndex = 5;
                linearLayoutManager = new GridLayoutManager(activity, 2);
                adapter = TaoKeGridAdapter.create(activity);
                ((TaoKeGridAdapter) adapter).setMarginEnabled(false);
                ((TaoKeGridAdapter) adapter).setSpacing(5);
            }
            // The scroll listener reads linearLayoutManager, which is replaced too, so its
            // position lookups follow the new layout.
            recyclerView.setLayoutManager(linearLayoutManager);
            adapter.setHeaderView(header);
            recyclerView.setAdapter(adapter);
            // Rows are added after the adapter is attached, so they show at once.
            adapter.appendItems(items);
            adapter.setOnItemClickListener(itemListener);
        }
    }

    // 列表项点击
    BaseRecyclerAdapter.ItemClickListener<YouHuiListModle> itemListener = new BaseRecyclerAdapter.ItemClickListener<YouHuiListModle>() {
        @Override
        public void onItemClick(View view, int position, final YouHuiListModle item) {
            // Exceptions thrown while handling a click are printed and the click is dropped.
            // Before the start time, time-to-buy items only show a toast.
            try {
                // 活动尚未开始
                if (isTimeToBuy && !buyStartCalendar.before(Calendar.getInstance())) {
                    if (isTimeToBuy) {
                        activity.showToast("活动未开始");
                    }
                    return;
                }
                // Clicks are tracked under skipPageName with the item's title.
                if (!StringUtils.isEmpty(skipPageName)) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("item", item.getArticle_title());
                    // 统计点击事件
                    if (activity instanceof BaseActivity)
                        activity.trackUmeng(activity, skipPageName, params);
                }
                // The ydz rule dialog shows at most once, recorded under showYDZDialog in
                // HistoryUtils. The need_show_ydz_ruler_dialog preference, default "1", can turn
                // it off.
                if (isYdzTask && !HistoryUtils.contains(activity, "showYDZDialog", "1")) {
                    String showYDZDialog = PrefUtils.getString(activity, "need_show_ydz_ruler_dialog", "1");
                    if ("1".equals(showYDZDialog)) {
                        // The dialog's button runs the normal task click with a copy of the banner
                        // params.
                        itemDialog = DialogUtils.createYdzRulerDialog(activity, item, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Bundle bundle = new Bundle();
                                activity.copyBannerParams(pageArgs, bundle);
                                activity.handleTaskClick(item, bundle);
                                itemDialog.dismiss();
                            }
                        });
                        if (!activity.isFinishing()) {
                            itemDialog.show();
                        }
                        // Recorded even if the activity was finishing and the dialog didn't show.
                        HistoryUtils.add(activity, "showYDZDialog", "1");
                        return;
                    }
                }
                // Task lists (cell type 9) go through the task paths; all other lists open the
                // item detail.
                if (9 == cellTypeIndex) {
                    Bundle bundle = new Bundle();
                    activity.copyBannerParams(pageArgs, bundle);
                    AdData adData = item.getAdData();
                    // SDK-backed tasks open in openTaskItem when login isn't required or
                    // isLogin(true) returns true; everything else goes to handleTaskClick.
                    if (null != adData && (!AppUsageUtils.isLoginRequired() || activity.isLogin(true))) {
                        openTaskItem(item, bundle);
                    } else {
                        activity.handleTaskClick(item, bundle);
                    }
                } else {
                    activity.openYouHuiDetailBundle(item, pageArgs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 打开任务
     *
     * @param item
     * @param bundle
     */
    private void openTaskItem(YouHuiListModle item, Bundle bundle) {
        // An empty start time skips the check. "-1" means not started, and any other value is
        // parsed as yyyyMMddHHmmss and compared with now.
        if (!StringUtils.isEmpty(item.getArticle_start_time())) {
            if ("-1".equals(item.getArticle_start_time())) {
                activity.showToast("任务尚未开始");
                return;
            }
            Date requetstTime = null;
            long time = 0;
            try {
                // A value that doesn't parse leaves time at 0, so the task opens. Example: a start
                // one hour ahead gives about 3600000 ms and a toast.
                requetstTime = new SimpleDateFormat("yyyyMMddHHmmss").parse(item.getArticle_start_time());
                time = requetstTime.getTime() - System.currentTimeMillis();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (time > 0) {
                activity.showToast("任务尚未开始");
                return;
            }
        }
        final AdData ad = item.getAdData();
        try {
            // Type "3" ads open through openJsTask. Others log a click event and show the download
            // dialog.
            if ("3".equals(ad.getType())) {
                AdManager.getInstance(activity).openJsTask(activity, ad.getJsParamsBean());
            } else {
                // 事件统计
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("currentpage", bundle.getString("currentpage"));
                params.put("子类", bundle.getString("子类"));
                params.put("标题", (item.getAdData().getName() + "-每日赚"));
                params.put("行为", "查看详情-每日赚");
                params.put("分类", "应用任务");
                params.put("区域", "信息流");
                // The 子类 value copied from the bundle is replaced for adTaskType "0" or "1".
                if ("0".equals(adTaskType)) {
                    params.put("子类", "普通");
                } else if ("1".equals(adTaskType)) {
                    params.put("子类", "签到");
                }
                activity.trackUmeng(activity, "点击", params);
                taskDialog = createTaskDialog(activity, item, adTaskType);
                taskDialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 创建任务下载dialog
     *
     * @param activity
     * @param modle
     * @param type
     * @return
     */
    private Dialog createTaskDialog(final BaseActivity activity,
                                    YouHuiListModle modle, final String type) {
        // Sets taskAdData as a side effect, which makes the download and reward callbacks match
        // this ad.
        taskAdData = modle.getAdData();

        if (null == taskAdData) return null;

        View downloadDialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_md_task_layout, null);
        final Dialog downloadDialog = new Dialog(activity, R.style.loading_dialog_tran);
        // The dialog is two thirds of the screen width wide, with its height wrapping the content.
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams((int) (ScreenUtils.getScreenWidth(activity) * 2 / 3), LinearLayout.LayoutParams.WRAP_CONTENT);
        downloadDialog.setContentView(downloadDialogView, mLayoutParams);
        // icon
        ImageNetView downLoadIcon = (ImageNetView) downloadDialogView.findViewById(R.id.inv_task_img);
        downLoadIcon.setImageNetUrlWithDefaultHold(taskAdData.getLogo());
        // title
        TextView titleTxv = (TextView) downloadDialogView.findViewById(R.id.tv_task_name);
        titleTxv.setText(taskAdData.getName());
        // award
        TextView awardTxv = (TextView) downloadDialogView.findViewById(R.id.tv_task_download_award);
        TextView ruleInfo = (TextView) downloadDialogView.findViewById(R.id.tv_task_rule);
        if ("0".equals(type)) {// 普通任务
            setPriceSpan(awardTxv, taskAdData.getPrice(), "+", taskAdData.getExdw());
            ruleInfo.setText(taskAdData.getDescription());
        } else {// 签到
            setPriceSpan(awardTxv, taskAdData.getPrice(), "+", taskAdData.getExdw());
            ruleInfo.setText(taskAdData.getSign_description());
        }
        // progress download
        downloadProgress = (ProgressBar) downloadDialogView.findViewById(R.id.pb_download);
        // info
        downloadInfoText = (TextView) downloadDialogView.findViewById(R.id.tv_download_info);
        // An app that is already installed shows the open text instead of the layout's default.
        if (AppUsageUtils.isUserInstalled(activity, taskAdData.getPackage_name())) {
            downloadInfoText.setText("立即打开");
        }
        downloadInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // adTaskType is passed to the SDK as a number, the same type that picked the
                // normal or sign-in list.
                AdManager.getInstance(activity).openOrDownLoadApps(activity, taskAdData, Integer.parseInt(type));
            }
        });
        ImageView closeImage = (ImageView) downloadDialogView.findViewById(R.id.iv_close);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
            }
        });

        return downloadDialog;
    }

    /**
     * 刷新下载按钮文字
     */
    private void refreshDownloadText() {
        // Runs only while a dialog's views and ad are tracked. The install check runs on a worker
        // thread and the text is set on the UI thread.
        if (null == downloadInfoText || null == taskAdData) return;
        final String packageName = taskAdData.getPackage_name();
        if (!StringUtils.isEmpty(packageName)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String info = "";
                    if (AppUsageUtils.isUserInstalled(activity, packageName))
                        info = "立即打开";
                    else info = "下载安装";
                    final String infox = info;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadInfoText.setText(infox);
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public void onDownloadStart(String pkg) {
        // Matches by package name here, while success and progress match by ad id.
        if (taskAdData != null && pkg.equals(taskAdData.getPackage_name())) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadInfoText.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                }
            });
        }
    }

    @Override
    public void onDownloadFail(String id) {
        // Shown for any id, not only the ad in the dialog.
        activity.showToast("下载失败请退出重试");
    }

    @Override
    public void onDownloadSuccess(String id) {
        // Download callbacks may come off the UI thread, so the view updates are posted with
        // runOnUiThread.
        if (taskAdData != null && id.equals(taskAdData.getId())) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (AppUsageUtils.isUserInstalled(activity, taskAdData.getPackage_name())) {
                        downloadInfoText.setText("立即打开");
                    } else {
                        downloadInfoText.setText("立即安装");
                    }
                    downloadInfoText.setBackground(activity.getResources().getDrawable(
                            R.drawable.shape_md_task_btn_bg));
                }
            });
        }
    }

    @Override
    public void onProgressUpdate(String id, final int progress) {
        if (taskAdData != null && id.equals(taskAdData.getId())) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadProgress.setMax(100);
                    downloadProgress.setProgress(progress);
                    downloadInfoText.setBackgroundColor(activity.getResources()
                            .getColor(R.color.transparent));
                    // Writes the formatted progress; at 100 the text switches to open or install
                    // depending on whether the package is installed.
                    downloadInfoText.setText(ProgressFormatter.format(progress, 100, 0));
                    if (progress >= 100) {
                        if (AppUsageUtils
                                .isUserInstalled(activity, taskAdData.getPackage_name())) {
                            // 如果已安装该应用
                            downloadInfoText.setText("立即打开");

                        } else {
                            downloadInfoText.setText("立即安装");
                        }
                        downloadInfoText.setBackground(activity.getResources().getDrawable(
                                R.drawable.shape_md_task_btn_bg));
                    }
                }
            });
        }
    }

    /**
     * 设置价格样式
     *
     * @param priceText
     * @param price
     */
    private void setPriceSpan(TextView priceText, String price, String prefix,
                              String suffixStr) {
        // An empty price hides the view.
        if (StringUtils.isEmpty(price)) {
            priceText.setVisibility(View.GONE);
            return;
        }
        boolean hasSuf = false;
        String s = "元";
        // A price containing 元 loses its last character and uses 元 as the suffix in place of
        // suffixStr.
        if (price.contains(s)) {
            price = price.substring(0, price.length() - 1);
            hasSuf = true;
        }
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        if (hasSuf) {
            suffixStr = s;
        }
        if (!StringUtils.isEmpty(prefix))
            spannable.append(prefix);

        spannable.append(price);
        if (!StringUtils.isEmpty(suffixStr))
            spannable.append(suffixStr);

        // The number between prefix and suffix is drawn at 16 sp in bold.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(CommonUtils.spToPx(priceText.getContext(), 16));
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        // Example: price "5元" with prefix "+" gives "+5元"; start 1 and end 3 - 1 = 2, so only "5"
        // is styled. A null suffix makes end the full length.
        int start = prefix == null ? 0 : prefix.length();
        int end = spannable.length() - (suffixStr == null ? 0 : suffixStr.length());
        spannable.setSpan(sizeSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(styleSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceText.setText(spannable);
        priceText.setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshTasks() {
        super.refreshTasks();
        // Reloads the list after the base work, so a finished task's row is updated.
        reloadData();
    }

    /**
     * Required by ArticleAdapter.OnCountdownListener; finished article countdowns need no action
     * here.
     */
    @Override
    public void onCountdownFinished(int position) {

    }
}
