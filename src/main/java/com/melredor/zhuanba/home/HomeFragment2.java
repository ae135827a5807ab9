/*
 * Shows a paged two-column list of items under optional banners and a header card. On the home
 * screen it also runs a search bar that fades in with scrolling, a message badge and a
 * coin/balance card. Loading is a chain. The list request (MSG_BANNER) parses banners and ad
 * slots, and its success starts the rows request (MSG_ROWS). The rows are filtered on a worker
 * thread and posted to dataHandler, which passes them to setListData. In find-other-like mode a
 * single similar-goods request (MSG_GOODS) is paged instead. HomeResponseParser turns each JSON
 * reply into a Bundle flagged with requset_ok, and onMessageReceived branches on msg.what. The
 * inherited page counter, with hasMoreData, noMoreData and canLoadMore, gates load-more from the
 * scroll listener, is reset by refreshData and is rolled back when a request fails.
 */
package com.melredor.zhuanba.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.activity.RefreshListActivity;
import com.melredor.zhuanba.activity.TaoKaSearchActivity;
import com.melredor.zhuanba.adapter.HomeAdapter;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.api.HttpHelper2;
import com.melredor.zhuanba.api.response.ResponseParser;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.BaseModle;
import com.melredor.zhuanba.bean.HomeModle;
import com.melredor.zhuanba.bean.MsgTypeModle;
import com.melredor.zhuanba.bean.SearchTagModle;
import com.melredor.zhuanba.bean.UserSignInfo;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.listener.ActionListener;
import com.melredor.zhuanba.manager.SwipeRefreshManager;
import com.melredor.zhuanba.user.UserInfoManager;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.utils.ScreenUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.ImageNetView;
import com.melredor.zhuanba.view.MenuItemView;
import com.melredor.zhuanba.view.SuperSwipeRefreshLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment2 extends HomeFragment implements HomeAdapter.OnTimerFinishListener, ActionListener, SuperSwipeRefreshLayout.OnSwipeRefreshListener {

    /**
     * Built once in onCreateView and handed out again whenever the view is recreated; it is
     * detached from any old parent before each return.
     */
    private View rootView13;
    private BaseActivity activity;
    /**
     * Holds the banner request built by loadListData; callers start it themselves with start2
     * after building it.
     */
    private HttpHelper2 listRequest;
    private RecyclerView recyclerView;
    private HttpHelper2 rowsRequest;
    /**
     * Set to the URL of the latest list or similar-goods request and used as that request's cache
     * key.
     */
    private String requestUrl;
    private View progressView, netErrorView, noDataView;
    /**
     * Banner models from the list request. On page 1 setListData puts them at the front of the
     * list, so the adapter's first bannerList.size() items are banners. The list is cleared only
     * when a page-1 banner reply succeeds.
     */
    private List<BaseModle> bannerList = new ArrayList<BaseModle>();
    private LinearLayout footerLoading;
    private RelativeLayout footerNoData, footerNoMoreData;
    private Bundle arguments;
    /**
     * Parameters from the "url_params" argument. buildListUrl and buildRowsUrl write keys into
     * this same map, so those keys stay in it for every later URL built from it.
     */
    private HashMap<String, String> urlParams;
    private HomeAdapter adapter;
    /**
     * Running sum of every vertical scroll delta; nothing in this class resets it. On the home
     * screen it is divided by the adapter's section height to get the search-bar fade level.
     */
    private int scrollDistance = 0;

    /**
     * A msg.what above this value skips the requset_ok and error_code check in onMessageReceived
     * and goes to handleRequestResult instead.
     */
    private static final int MAX_HANDLER_WHAT = 20;
    private static final int MSG_MSG_LIST = 21;
    private static final int MSG_BANNER = 1;
    private static final int MSG_ROWS = 2;
    private static final int MSG_GOODS = 3;
    private HttpHelper2 msgTypeRequest;
    /**
     * Login state seen at creation and at the last onResume; if the two differ, onResume reloads
     * the list.
     */
    private boolean lastLoginState = false;

    /**
     * Both flags are read once from the arguments; isWelfareHome comes from the "isFuliHome" key.
     */
    private boolean isHome;
    private boolean isWelfareHome;
    private boolean isFindOtherLike;
    /**
     * Starts at 1 and becomes the banner count once a non-empty banner list arrives.
     * updateScrollTop shows the go-up controls only after the first visible position passes this
     * value.
     */
    private int bannerCount = 1;
    private LinearLayoutManager layoutManager;
    private UserInfoManager userInfoManager;

    /**
     * Receives the filtered rows from the MSG_ROWS worker thread. A Handler built without a Looper
     * binds to the thread that creates the fragment, so setListData and the view changes run
     * there, not on the worker.
     */
    private Handler dataHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                Bundle data = msg.getData();
                if (data != null) {
                    List<BaseModle> listModles = (List<BaseModle>) data.getSerializable("listModles");
                    setListData(listModles);
                    hideLoading();
                    // setListData has already put the page-1 banners into listModles, so this size
                    // test counts them. If the server sent rows but filtering left at most one
                    // item beyond the banners, the next page is fetched at once. For example, 2
                    // banners and 20 raw rows filtered down to 1 give 3 <= 3, so page 2 loads. The
                    // flags are forced because setListData may have just marked the list as
                    // finished.
                    if (data.getBoolean("isHasData")
                            && (listModles == null || listModles.size() <= bannerList.size() + 1)) {
                        hasMoreData = true;
                        noMoreData = false;
                        loadMoreIfNeeded();
                    }
                }
            }
            // Returning false also lets the Handler's own handleMessage run, and for a plain
            // Handler that does nothing.
            return false;
        }
    });

    /**
     * Adds nothing to HttpHelper2. Each request here is created through it with the fragment's
     * handler and a msgWhat that selects the branch taken in HomeResponseParser and in
     * onMessageReceived.
     */
    protected class HomeRequest extends HttpHelper2 {

        public HomeRequest(BaseActivity a, String url, Handler dialogHandler, int msgWhat) {
            super(a, url, dialogHandler, msgWhat);
        }
    }

    /**
     * Fills the result Bundle for each msgWhat. A reply that parses sets requset_ok to true; an
     * exception sets it to false and adds error_msg. For the banner and rows cases, an empty or
     * "{}" reply counts as success with no data.
     */
    protected class HomeResponseParser extends ResponseParser {

        public HomeResponseParser() {
        }

        @Override
        public void parseResponse(JSONObject result, Bundle b, int msgWhat) {

            switch (msgWhat) {

                case MSG_BANNER:

                    try {
                        // An empty object is still a success, so onMessageReceived goes on to
                        // start the rows request.
                        if (StringUtils.isEmpty(result.toString()) || "{}".equals(result.toString())) {

                            b.putBoolean("requset_ok", true);
                            return;
                        }
                        // 顶部广告条
                        if (result.has("banner")) {
                            String banner = result.getString("banner");
                            if (null != banner) {
                                LinkedList<HomeModle> adList = JsonUtils.parseList(
                                        new JSONArray(banner), HomeModle.class);
                                b.putSerializable("banner", adList);
                                b.putBoolean("requset_ok", true);
                            } else {
                                b.putString("error_msg", "数据解析异常");
                            }
                        }

                        // 其他广告
                        for (int i = 0; i < bannerSlots.length; i++) {
                            if (result.has(BANNER_KEYS[i])) {
                                String bannerArray = result.getString(BANNER_KEYS[i]);
                                if (null != bannerArray) {
                                    LinkedList<BannerModle> adList = JsonUtils.parseList(
                                            new JSONArray(bannerArray), BannerModle.class);
                                    if (adList != null && adList.size() > 0) {
                                        BannerModle modle = new BannerModle();
                                        modle.setDialogModles(adList);
                                        // A slot is replaced only when its list is non-empty, so a
                                        // slot filled by an earlier reply keeps that value.
                                        bannerSlots[i] = modle;
                                        b.putSerializable(BANNER_KEYS[i], adList);
                                    }
                                    b.putBoolean("requset_ok", true);
                                } else {
                                    b.putString("error_msg", "数据解析异常");
                                }
                            }
                        }

                        // Only the home and welfare-home screens update the stored exit tip; when
                        // the key is missing, any earlier tip is overwritten with an empty string.
                        if (isHome || isWelfareHome) {
                            // 存储用户退出提示语
                            if (result.has("user_exit_tip")) {
                                String exitTip = result.getString("user_exit_tip");// user_exit_tip
                                if (null != exitTip) {
                                    PrefUtils.putString(activity, "user_exit_tip", exitTip);
                                } else {
                                    PrefUtils.putString(activity, "user_exit_tip", "");
                                }
                            } else {
                                PrefUtils.putString(activity, "user_exit_tip", "");
                            }
                            b.putBoolean("requset_ok", true);
                        }

                        parseHomeData(result, b);

                        // 热门优惠券

                        if (result.has("hot_youhui")) {
                            String hot_youhui = result.getString("hot_youhui");
                            if (null != hot_youhui) {
                                LinkedList<BannerModle> adList = JsonUtils.parseList(
                                        new JSONArray(hot_youhui), BannerModle.class);
                                b.putSerializable("hot_youhui", adList);
                                b.putBoolean("requset_ok", true);
                            } else {
                                b.putString("error_msg", "数据解析异常");
                            }
                        }

                    } catch (Exception e) {
                        // Any exception, even after earlier keys were stored, sets requset_ok to
                        // false, so onMessageReceived treats the whole banner reply as failed.
                        b.putBoolean("requset_ok", false);
                        b.putString("error_msg", "数据解析异常");
                    }

                    break;

                case MSG_ROWS:

                    try {

                        if (StringUtils.isEmpty(result.toString()) || "{}".equals(result.toString())) {

                            b.putBoolean("requset_ok", true);
                            return;
                        }

                        if (result.has("rows")) {
                            String rows = result.getString("rows");
                            if (null != rows) {
                                LinkedList<YouHuiListModle> rowList = JsonUtils.parseList(
                                        new JSONArray(rows), YouHuiListModle.class);
                                b.putSerializable("rows", rowList);
                                b.putBoolean("requset_ok", true);
                            } else {
                                b.putString("error_msg", "数据解析异常");
                            }
                        } else {
                            // A reply without "rows" counts as success with no list.
                            // onMessageReceived then posts an empty page, and setListData ends
                            // paging on it.
                            b.putBoolean("requset_ok", true);
                            return;
                        }

                    } catch (Exception e) {
                        b.putBoolean("requset_ok", false);
                        b.putString("error_msg", "数据解析异常");
                    }
                    break;

                case MSG_GOODS:

                    try {

                        // title and goods are read independently, and this branch sets requset_ok
                        // only when at least one of them is present.
                        if (result.has("title")) {
                            String title = result.getString("title");
                            b.putString("title", title);
                            b.putBoolean("requset_ok", true);
                        }

                        if (result.has("goods")) {
                            String goods = result.getString("goods");
                            if (null != goods) {
                                LinkedList<YouHuiListModle> goodList = JsonUtils.parseList(
                                        new JSONArray(goods), YouHuiListModle.class);
                                b.putSerializable("goods", goodList);
                                b.putBoolean("requset_ok", true);
                            } else {
                                b.putString("error_msg", "数据解析异常");
                            }
                        }

                    } catch (Exception e) {
                        b.putBoolean("requset_ok", false);
                        b.putString("error_msg", "数据解析异常");
                    }
                    break;

                case MSG_MSG_LIST:

                    // The message types for the badge, as discover.HomeFragment reads them.
                    try {
                        // onMessageReceived sends this result straight to handleRequestResult
                        // whether parsing worked or not; a missing list makes updateMsgBadge hide
                        // the badge.
                        if (result.has("rows")) {
                            b.putSerializable("rows", JsonUtils.parseList(
                                    new JSONArray(result.getString("rows")), MsgTypeModle.class));
                        }
                        b.putBoolean("requset_ok", true);
                    } catch (Exception e) {
                        b.putString("error_msg", "数据解析异常");
                    }
                    break;

            }
        }

    }

    private HashMap<String, String> extraParams;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // The view and the first requests are built only on the first call; later calls reuse
        // rootView13 and do not reload.
        if (rootView13 == null) {

            // The activity and arguments are cached here and used by every request builder and
            // click handler below.
            activity = getBaseActivity();
            arguments = getArguments();
            if (arguments != null) {
                urlParams = (HashMap<String, String>) arguments.getSerializable("url_params");
                isHome = arguments.getBoolean("isHome", false);
                isWelfareHome = arguments.getBoolean("isFuliHome", false);
                isFindOtherLike = arguments.getBoolean("isFindOtherLike", false);
                similarArticle = (YouHuiListModle) arguments.getSerializable("is_find_other_like_modle");
            }

            rootView13 = inflater.inflate(R.layout.f_home, container, false);
            initViews(rootView13);
            // The progress view stays up until hideLoading runs on the first reply.
            progressView.setVisibility(View.VISIBLE);

            // Find-other-like mode pages the similar-goods request on its own. Other screens start
            // the banner request, and its success starts the rows request.
            if (isFindOtherLike) {
                loadSimilarList();
            } else {
                // loadListData only builds listRequest, so start2 has to follow it.
                loadListData(urlParams);
                listRequest.start2();
            }

            lastLoginState = activity.isLogin(false);
        }

        // Runs on every onCreateView, including reuse, so the manager is registered and refreshed
        // each time the view is handed out; onDestroy unregisters it.
        userInfoManager = UserInfoManager.getInstance(getContext());
        userInfoManager.register(this);
        userInfoManager.refresh();

        // A reused view can still be attached to the container from its previous creation. Android
        // refuses to add a view that already has a parent, so it is removed first.
        if (null != rootView13.getParent()) {
            ((ViewGroup) rootView13.getParent()).removeView(rootView13);
        }

        return rootView13;
    }

    private SuperSwipeRefreshLayout swipeRefreshLayout;

    /**
     * The order matters. initRecyclerView creates the adapter that addFooter, initCoinLayout and
     * addFindOtherHeader attach to, and loginHead must be looked up before initSearchHead makes it
     * visible.
     */
    private void initViews(View view) {

        swipeRefreshLayout = (SuperSwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnSwipeRefreshListener(this);
        SwipeRefreshManager.getInstance().attach(swipeRefreshLayout);

        initProgressViews(view);

        initRecyclerView(view);

        initSearchHeadSection(view);

        loginHead = view.findViewById(R.id.login_head);
        loginHead.setVisibility(View.GONE);

        // A search tag in the arguments turns on the login head bar and shows the tag's title or
        // image in it.
        SearchTagModle tagModle = (SearchTagModle) arguments.getSerializable("modle");
        if (tagModle != null) {
            initSearchHead(view);
            bindSearchTag(tagModle);
        }

        addFooter();
        // Only one header is set: the coin card on the home screen, or the similar-item card in
        // find-other-like mode when an item was passed. Each call replaces the adapter's header
        // view.
        if (isHome) {
            initCoinLayout();
        } else if (isFindOtherLike && similarArticle != null) {
            addFindOtherHeader();
        }
        initScrollTopButtons(view);
    }

    protected BannerModle headerBanner;

    /**
     * Inflates the wallet card and wires its two rows to open their history pages with tracking
     * labels. It keeps the card's text views for showUserSummary and makes the card the adapter
     * header.
     */
    private void initCoinLayout() {
        View view = View.inflate(getContext(), R.layout.main_coin_money_layout, null);
        view.findViewById(R.id.rl_user_coin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    HashMap<String, Object> sensorsParams = new HashMap<>();
                    sensorsParams.put("标题", "可提金币");
                    sensorsParams.put("区域", "首页-我的钱包");
                    activity.openBannerLink(ApiUrls.coinsHistoryUrl, arguments, sensorsParams);
                }
            }
        });

        view.findViewById(R.id.rl_user_money).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    HashMap<String, Object> sensorsParams = new HashMap<>();
                    sensorsParams.put("标题", "可提余额");
                    sensorsParams.put("区域", "首页-我的钱包");
                    activity.openBannerLink(ApiUrls.withdrawHistoryAltUrl, arguments, sensorsParams);
                }
            }
        });

        headerView = view;
        // This method is only called when isHome is true, so the card is always made visible here.
        headerView.setVisibility(isHome ? View.VISIBLE : View.GONE);
        userCoinText = (TextView) view.findViewById(R.id.tv_user_coin);
        userCoinMoneyText = (TextView) view.findViewById(R.id.tv_user_coin_money);
        userMoneyText = (TextView) view.findViewById(R.id.tv_user_money);
        adapter.setHeaderView(headerView);
    }

    private TextView userCoinText, userMoneyText, userCoinMoneyText;

    @Override
    public void showUserSummary(String coin, String money, String coinToMoney) {
        // These text views exist only after initCoinLayout, which runs only on the home screen;
        // elsewhere (a bar tab, find-other-like) there is no coin card to fill.
        if (userCoinText == null) {
            return;
        }
        userCoinText.setText(coin);
        userMoneyText.setText(money);
        // An empty conversion text hides its line instead of leaving a blank gap.
        if (TextUtils.isEmpty(coinToMoney)) {
            userCoinMoneyText.setVisibility(View.GONE);
        } else {
            userCoinMoneyText.setVisibility(View.VISIBLE);
            userCoinMoneyText.setText(coinToMoney);
        }
    }


    private View headerView;

    /**
     * The retry button on the error page runs refreshData directly, without the pull-to-refresh
     * delay and without setting isRefreshing.
     */
    private void initProgressViews(View view) {

        progressView = view.findViewById(R.id.in_progress);
        netErrorView = view.findViewById(R.id.in_net_error_page);
        Button btTryAgain = (Button) netErrorView.findViewById(R.id.bt_try_again);
        btTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });
        noDataView = view.findViewById(R.id.in_no_data);
    }

    /**
     * Makes a one-pixel-high strip with the gradient background and sets it as the list header.
     */
    private void addHeaderSpace() {

        headerView = new View(activity);
        headerView.setBackgroundResource(R.drawable.head_graident_color_bg);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        headerView.setLayoutParams(params);
        adapter.setHeaderView(headerView);
    }

    private YouHuiListModle similarArticle;

    /**
     * Header for find-other-like mode. onMessageReceived later writes its tv_title view, and
     * setListData and the failure branch write its tv_find_other view.
     */
    private void addFindOtherHeader() {

        headerView = LayoutInflater.from(activity).inflate(R.layout.head_find_other_like, null);
        bindSimilarItem(headerView);
        adapter.setHeaderView(headerView);
    }

    /**
     * Fills the header from similarArticle, which must not be null; addFindOtherHeader is only
     * reached when it is set.
     */
    private void bindSimilarItem(View view) {

        ImageNetView imgItem = (ImageNetView) view.findViewById(R.id.inv_item_left_img);
        TextView txtTitle = (TextView) view.findViewById(R.id.tv_item_title);
        TextView txtOriginal = (TextView) view.findViewById(R.id.tv_item_price);
        TextView txtReal = (TextView) view.findViewById(R.id.tv_real_price);
        TextView txtDate = (TextView) view.findViewById(R.id.tv_dead_time);
        TextView txtRead = (TextView) view.findViewById(R.id.tv_sale);

        imgItem.setImageNetUrlWithDefaultHold(similarArticle.getArticle_pic());
        txtTitle.setText(similarArticle.getArticle_title());

        String date = similarArticle.getArticle_endtime();
        if (!StringUtils.isEmpty(date)) {
            txtDate.setVisibility(View.VISIBLE);
            txtDate.setText("有效期至: " + date);
        } else {
            // INVISIBLE rather than GONE keeps the row's space when there is no end date.
            txtDate.setVisibility(View.INVISIBLE);
        }

        // An optional label goes before the fee with a space; for example, label "X" and fee "9.9"
        // show "X 9.9".
        String priceTag = similarArticle.getArticle_buyFee_title();
        if (StringUtils.isEmpty(priceTag)) {
            txtReal.setText(similarArticle.getArticle_buyFee());
        } else {
            txtReal.setText(priceTag + " " + similarArticle.getArticle_buyFee());
        }
        txtOriginal.setText("原价 " + similarArticle.getArticle_oldPrice());

        txtRead.setText(similarArticle.getArticle_read_count_str());

        view.findViewById(R.id.include_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openYouHuiDetailBundle(similarArticle, arguments);
            }
        });

    }

    private ImageView searchIcon;
    private ImageView myCarIcon;
    private View loginHead;
    private TextView recentTitleText;
    private TextView searchText;

    private ImageView backButton;
    private ImageNetView middleImage;

    /**
     * Shows the tag head bar. On Android 5.0 and up, the bar is padded down by the status-bar
     * height and made taller by the same amount. For example, a 48px bar with a 24px status bar
     * becomes 72px tall with 24px of top padding.
     */
    private void initSearchHead(View view) {

        loginHead.setVisibility(View.VISIBLE);
        searchIcon = (ImageView) view.findViewById(R.id.iv_collection_head_del);
        searchIcon.setImageResource(R.drawable.ic_action_filter_search_black);
        myCarIcon = (ImageView) view.findViewById(R.id.iv_head_my_car);
        backButton = (ImageView) view.findViewById(R.id.iv_quan_head_back);
        recentTitleText = (TextView) view.findViewById(R.id.tv_title_recent);
        searchText = (TextView) view.findViewById(R.id.tv_search);
        middleImage = (ImageNetView) view.findViewById(R.id.inv_head_middle);

        int paddingTop = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0以上全透状态栏
            paddingTop = ScreenUtils.getStatusBarHeight(activity);
        }
        int height = getResources().getDimensionPixelOffset(R.dimen.title_bar_home_height_top) + paddingTop;
        loginHead.setPadding(0, paddingTop, 0, 0);
        ViewGroup.LayoutParams layoutParams = loginHead.getLayoutParams();
        layoutParams.height = height;
        loginHead.setLayoutParams(layoutParams);

        bindHeadClicks();
    }

    /**
     * Hides the back button and shows the two icons. Search goes through the activity's banner
     * handling as a "taoKeSearch" banner instead of opening a screen directly.
     */
    private void bindHeadClicks() {

        backButton.setVisibility(View.GONE);
        searchIcon.setVisibility(View.VISIBLE);
        myCarIcon.setVisibility(View.VISIBLE);

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BannerModle bannerModle = new BannerModle();
                bannerModle.setSub_type("taoKeSearch");
                bannerModle.setBanner_title(getString(R.string.tao_ke_search_quan));
                activity.handleBannerClick(bannerModle, arguments);
            }
        });

        myCarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openWebPage(activity, null, true);
            }
        });
    }

    /**
     * "1" in obviously forces the text title. Otherwise an image URL shows the image in the
     * title's place, and the text comes back if loading throws or fails. No URL also gives the
     * text.
     */
    private void bindSearchTag(SearchTagModle tagModle) {

        String title = tagModle.getTitle();
        recentTitleText.setText(title);

        String imgUrl = tagModle.getUrl();
        if ("1".equals(tagModle.getObviously())) {
            recentTitleText.setVisibility(View.VISIBLE);
            if (middleImage.isShown()) {
                middleImage.setVisibility(View.GONE);
            }
        } else if (!StringUtils.isEmpty(imgUrl)) {
            try {
                if (!middleImage.isShown()) {
                    middleImage.setVisibility(View.VISIBLE);
                }

                recentTitleText.setVisibility(View.GONE);
                com.bumptech.glide.request.RequestListener listener = new com.bumptech.glide.request.RequestListener() {

                    @Override
                    public boolean onLoadFailed(@Nullable com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {

                        recentTitleText.setVisibility(View.VISIBLE);
                        middleImage.setVisibility(View.GONE);
                        // Returning false lets Glide go on with its normal failure handling after
                        // the text fallback.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, com.bumptech.glide.load.DataSource resourceType, boolean isFirstResource) {
                        return false;
                    }
                };
                middleImage.loadImage(imgUrl, listener);
            } catch (Exception e) {
                recentTitleText.setVisibility(View.VISIBLE);
                middleImage.setVisibility(View.GONE);
            }
        } else {
            recentTitleText.setVisibility(View.VISIBLE);
            middleImage.setVisibility(View.GONE);
        }

        // Tapping the search text opens the search screen with this fragment's arguments.
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activity.openActivityWithBundle(TaoKaSearchActivity.class, arguments, 0);
            }
        });

    }


    private void initRecyclerView(View view) {

        recyclerView = (RecyclerView) view.findViewById(R.id.rlv_home);
        // Two columns. The manager is held as a LinearLayoutManager, which GridLayoutManager
        // extends, for the visible-position lookups.
        layoutManager = new GridLayoutManager(activity, 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = HomeAdapter.newInstanceWithListener(activity, arguments, this);
        adapter.setDetailMode(true);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);

                // Load-more fires only when scrolling stops with the last adapter item in view and
                // no rows request is pending. canLoadMore is false from loadRowsData until that
                // reply is handled.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    if (canLoadMore) {
                        loadMoreIfNeeded();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);
                // Positions are updated on every scroll event, so the idle check above uses the
                // values from the last movement.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                scrollDistance += dy;
                updateScrollTop(dy);
                if (isHome) {
                    // Fade level for the search bar: 0 at the top and 1 after one section height.
                    // For example, 300px scrolled with a 600px section gives 0.5.
                    float distance = scrollDistance * 1.0f / adapter.getSectionHeight();
                    updateSearchAlpha(distance);
                }
            }
        });

    }

    /**
     * Builds the footer whose three parts setFooterState switches. Its end-of-list text comes
     * URL-encoded from preferences, and if decoding fails the layout's own text stays.
     */
    private void addFooter() {

        LayoutInflater inflate = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footView = inflate.inflate(R.layout.item_recyclerview_footer, null);
        footerLoading = (LinearLayout) footView.findViewById(R.id.ll_recycler_footer);
        footerNoData = (RelativeLayout) footView.findViewById(R.id.rl_no_data);
        footerNoMoreData = (RelativeLayout) footView.findViewById(R.id.rl_no_more_data);
        TextView footText = (TextView) footView.findViewById(R.id.tv_no_more_data);

        String footStr = PrefUtils.getString(activity, "list_no_more_content");

        if (!StringUtils.isEmpty(footStr)) {
            try {
                footText.setText(URLDecoder.decode(footStr, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        adapter.setFooterView(footView);
    }

    private ImageView goUpButton;
    private View visibleCountView;
    private TextView visibleCountText;
    private TextView totalCountText;
    private int lastVisiblePosition;
    private int firstVisiblePosition;

    /**
     * Both controls act only while the go-up button is on screen; the counter scrolls to the top
     * directly, without going through backToTop.
     */
    private void initScrollTopButtons(View view) {

        goUpButton = (ImageView) view.findViewById(R.id.iv_go_up);
        visibleCountView = view.findViewById(R.id.in_lv_count);
        visibleCountText = (TextView) view.findViewById(R.id.tv_visible_count);
        totalCountText = (TextView) view.findViewById(R.id.tv_total_count);
        goUpButton.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // Scrolls to the top through backToTop.
                if (goUpButton.isShown()) {
                    backToTop();
                }
            }
        });
        visibleCountView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                if (goUpButton.isShown()) {
                    recyclerView.scrollToPosition(0);
                }
            }
        });
    }

    /**
     * Once the first visible position is past the banner rows, scrolling down by more than 5px
     * shows the counter and the go-up button. Scrolling up by more than 5px hides only the
     * counter. Returning into the banners hides both. Moves of 5px or less change nothing.
     */
    private void updateScrollTop(int dy) {

        if (firstVisiblePosition > bannerCount) {
            if (dy > 5) {
                if (!visibleCountView.isShown()) {
                    visibleCountView.setVisibility(View.VISIBLE);
                }
                if (!goUpButton.isShown()) {
                    goUpButton.setVisibility(View.VISIBLE);
                }
                int lastPosition = lastVisiblePosition;
                int total = adapter.getItems().size();
                // The last visible position can exceed the number of items in getItems(), so the
                // shown count is clamped; for example, position 42 with 40 items shows 40 of 40.
                if (lastPosition > total) {
                    lastPosition = total;
                }
                visibleCountText.setText("" + lastPosition);
                totalCountText.setText("" + total);
            } else if (dy < -5) {
                if (visibleCountView.isShown()) {
                    visibleCountView.setVisibility(View.GONE);
                }
            }
        } else {
            if (visibleCountView.isShown()) {
                visibleCountView.setVisibility(View.GONE);
            }
            if (goUpButton.isShown()) {
                goUpButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The guards run in order: list finished, error page showing, no more data, offline. Only when
     * all of them pass does the footer switch to loading and page move forward before the next
     * request; a failed request later moves page back.
     */
    private void loadMoreIfNeeded() {

        if (noMoreData) {
            return;
        }

        if (netErrorView.isShown()) {
            return;
        }

        if (!hasMoreData) {
            return;
        }

        // Offline: show the toast and the network-error footer without touching page.
        if (!activity.checkNetworkState()) {
            // Offline, page is not changed, so a later scroll retries the same page.
            activity.showToast("亲，网络好像走丢了(T＿T)");
            setFooterState(0);
            return;
        }
        setFooterState(1);
        // page must be advanced before the URL is built, because buildRowsUrl and buildSimilarUrl
        // read it.
        page += 1;
        if (isFindOtherLike) {
            loadSimilarList();
        } else {
            loadRowsData(urlParams);
        }
    }

    /**
     * State -1 hides all three parts. State 0 leaves only the no-more-data row, set to INVISIBLE
     * so the footer keeps its height. State 1 shows loading, 2 shows the no-data row and 3 the
     * no-more-data row. Any other value changes nothing.
     */
    public void setFooterState(int state) {

        // Does nothing until addFooter has attached a footer.
        if (adapter.getFooterView() == null)
            return;

        if (-1 == state) {
            footerLoading.setVisibility(View.GONE);
            footerNoData.setVisibility(View.GONE);
            footerNoMoreData.setVisibility(View.GONE);

        } else if (0 == state) {
            // 网络错误
            footerLoading.setVisibility(View.GONE);
            footerNoData.setVisibility(View.GONE);
            footerNoMoreData.setVisibility(View.INVISIBLE);

        } else if (1 == state) {

            footerLoading.setVisibility(View.VISIBLE);
            footerNoData.setVisibility(View.GONE);
            footerNoMoreData.setVisibility(View.GONE);

        } else if (2 == state) {
            footerLoading.setVisibility(View.GONE);
            footerNoData.setVisibility(View.VISIBLE);
            footerNoMoreData.setVisibility(View.GONE);
        } else if (3 == state) {
            footerLoading.setVisibility(View.GONE);
            footerNoData.setVisibility(View.GONE);
            footerNoMoreData.setVisibility(View.VISIBLE);
        }
    }

    private BannerModle homeBanner;
    private BannerModle footerBanner;
    /**
     * Field initializers run in the order they appear, and the three fields are still null here,
     * so the array starts as three nulls. The parser writes into the array slots, and the named
     * fields stay unchanged.
     */
    private BannerModle[] bannerSlots = {headerBanner, homeBanner, footerBanner};
    /**
     * One-shot flag: when it is set, the next home scroll slides the search bar down from one
     * bar-height above its place, then clears the flag.
     */
    private boolean needsSearchSlideIn = false;

    /**
     * Maps the fade level to the look of the search box. Above 1.1 or below 0 it turns solid main
     * colour. Up to 0.3 it uses the search_bg drawable at full opacity. Between 0.3 and 1.1 it
     * uses a translucent colour at that opacity, so 0.5 gives half alpha.
     */
    private void updateSearchAlpha(float distance) {

        if (needsSearchSlideIn) {
            ObjectAnimator.ofFloat(searchHeadView, "translationY", new float[]{-searchHeadView.getHeight(), 0.0F}).start();
            needsSearchSlideIn = false;
        }

        if (searchHeadView.isShown()) {
            if (distance > 1.1f || distance < 0) {

                // The view tag is "1" while solid and "0" otherwise. The solid switch runs only
                // while the tag is "0", so it happens once per crossing, and a tag never set to
                // "0" by the branch below leaves the view as it is.
                if ("0".equals(searchContentView.getTag())) {
                    searchContentView.setBackgroundColor(activity.getResources().getColor(R.color.main_color));

                    // A zero-length AlphaAnimation with fillAfter holds the view at a fixed
                    // opacity; from 1 to 1 it restores full opacity after a translucent step.
                    AlphaAnimation animation = new AlphaAnimation(1, 1);
                    animation.setDuration(0);
                    animation.setFillAfter(true);
                    searchContentView.startAnimation(animation);
                    searchContentView.setTag("1");
                }
            } else {

                if (!"0".equals(searchContentView.getTag())) {
                    searchContentView.setTag("0");
                }

                if (distance <= 0.3f) {
                    searchContentView.setBackgroundResource(R.drawable.search_bg);
                    AlphaAnimation animation = new AlphaAnimation(1, 1);
                    animation.setDuration(0);
                    animation.setFillAfter(true);
                    searchContentView.startAnimation(animation);
                } else {
                    searchContentView.setBackgroundColor(getResources().getColor(R.color.main_head_tran_color));
                    AlphaAnimation animation = new AlphaAnimation(distance, distance);
                    animation.setDuration(0);
                    animation.setFillAfter(true);
                    searchContentView.startAnimation(animation);
                }
            }
        } else if (isHome) {

        }
    }

    private View searchHeadView, searchContentView;
    private TextView searchHeadText;
    private RelativeLayout quanSearchLayout;
    private MenuItemView messageMenuItem, leftMenuItem;
    private ImageNetView rightImage;

    /**
     * Home screen only: sizes the search head for the status bar on API 21 and up, sets up its
     * menus and sends the message-type request once. Other screens hide the search head.
     */
    private void initSearchHeadSection(View view) {

        searchHeadView = view.findViewById(R.id.include_main_search_head);

        if (isHome) {

            if (Build.VERSION.SDK_INT >= 21) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) searchHeadView.getLayoutParams();
                layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.title_bar_home_height_top) + ScreenUtils.getStatusBarHeight(activity);
                searchHeadView.setLayoutParams(layoutParams);
                RelativeLayout headBar = (RelativeLayout) view.findViewById(R.id.rl_search_head);
                headBar.setPadding(0, ScreenUtils.getStatusBarHeight(activity), 0, 0);
            }

            initTopMenus(view);
            initMsgTypeRequest();

            startMsgTypeRequest();

        } else {
            searchHeadView.setVisibility(View.GONE);
        }
    }

    /**
     * The left menu is a fixed "任务" entry that opens the integral list as a web banner. The right
     * image stays hidden until bindHeadBanners fills it.
     */
    private void initTopMenus(View view) {

        searchHeadText = (TextView) view.findViewById(R.id.tv_search);
        searchContentView = view.findViewById(R.id.rl_head_home_search_content);
        quanSearchLayout = (RelativeLayout) view.findViewById(R.id.rl_quan_search);

        rightImage = (ImageNetView) view.findViewById(R.id.inv_head_right);
        rightImage.setVisibility(View.GONE);
        messageMenuItem = (MenuItemView) view.findViewById(R.id.miv_msg);
        leftMenuItem = (MenuItemView) view.findViewById(R.id.miv_head_left);
        leftMenuItem.setVisibility(View.VISIBLE);

        setMessageMenu(getResources().getDrawable(R.drawable.message));
        BannerModle bannerModle = new BannerModle();
        bannerModle.setBanner_title("任务");
        bannerModle.setSub_type("web");
        bannerModle.setSub_value(ApiUrls.integralListUrl);
        setLeftMenu(bannerModle, getResources().getDrawable(R.drawable.task));
        quanSearchLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                activity.openSearchPage();
            }
        });
    }

    private void initMsgTypeRequest() {

        String msgTypeUrl = buildMsgTypeUrl();
        // MSG_MSG_LIST is above MAX_HANDLER_WHAT, so this result goes to handleRequestResult.
        msgTypeRequest = new HomeRequest(activity, msgTypeUrl, handler, MSG_MSG_LIST);
        msgTypeRequest.setListener(new HomeResponseParser());
        msgTypeRequest.setCacheKey(msgTypeUrl);
        msgTypeRequest.setCacheVersion(300);
        msgTypeRequest.setNeedCache(false);
    }

    private String buildMsgTypeUrl() {
        HashMap<String, String> params = new HashMap<String, String>();
        return ApiUrls.buildRequestUrl(activity, ApiUrls.messageTypeListUrl, params);
    }

    /**
     * Skipped when offline, and when the request was never built, as on screens other than home.
     */
    private void startMsgTypeRequest() {

        if (msgTypeRequest != null && activity.checkNetworkState()) {
            msgTypeRequest.start2();
        }
    }

    /**
     * The flag dot starts as "1". Tapping resets the icon and calls openMessageCenter, which hides
     * the dot before opening the list.
     */
    private void setMessageMenu(final Drawable drawable) {
        messageMenuItem.setFlag("1");
        messageMenuItem.bind("消息", drawable,
                "", "#ffffffff", false, null, "1");
        messageMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                messageMenuItem.setIconState(null, null, "#ffffffff", true);
                openMessageCenter();
                activity.trackAnalytics(activity, "user_msg", "用户消息中心", "click", "用户消息中心");
            }
        });
    }

    /**
     * Opens the shared list screen in its message mode through the skip_to and skip_title extras.
     */
    private void openMessageCenter() {
        messageMenuItem.setFlagVisible(View.GONE);

        Bundle args = new Bundle();
        args.putString("skip_to", "my_msg");
        args.putString("skip_title", "消息中心");
        activity.openActivityWithBundle(RefreshListActivity.class, args, 0);
    }


    /**
     * Does nothing for a null banner or one with an empty title, so the menu keeps whatever the
     * layout defines.
     */
    private void setLeftMenu(final BannerModle b, Drawable drawable) {

        if (null == b)
            return;
        if (StringUtils.isEmpty(b.getBanner_title())) {
            return;
        }
        leftMenuItem.setFlag(b.getBanner_flag());
        leftMenuItem.bind(b.getBanner_title(), drawable,
                b.getBanner_pic(), "#ffffffff", false, null, "1");
        leftMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftMenuItem.setIconState(null, null, "#ffffffff", true);
                activity.handleBanner(b);
                activity.trackAnalytics(activity, "home_search", "首页检索左", "left",
                        b.getBanner_title());
            }
        });
    }

    /**
     * Builds the MSG_BANNER request and stores it in listRequest without starting it. setNeedCache
     * receives isRefreshing as it is when the request is built.
     */
    public void loadListData(HashMap<String, String> urlParams) {
        String url = buildListUrl(urlParams);
        listRequest = new HomeRequest(activity, url,
                handler, MSG_BANNER);
        requestUrl = url;
        listRequest.setCacheKey(requestUrl);
        listRequest.setCacheVersion(300);
        listRequest.setNeedCache(isRefreshing);
        ResponseParser parser = new HomeResponseParser();
        listRequest.setListener(parser);
    }

    /**
     * With explicit parameters, the URL goes to quanGetUrl, and barno is added into that same map.
     * With none, buildDefaultUrl sends identifier and barno to bannerListUrl.
     */
    protected String buildListUrl(HashMap<String, String> urlParams) {

        if (urlParams != null && urlParams.size() != 0) {
            if (arguments != null && arguments.containsKey("barno")) {
                urlParams.put("barno", arguments.getString("barno"));
            }
            return ApiUrls.buildRequestUrl(activity, ApiUrls.quanGetUrl, urlParams);
        } else {
            return buildDefaultUrl();
        }
    }

    /**
     * A LinkedHashMap keeps the parameters in the order they were added.
     */
    private String buildDefaultUrl() {

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("identifier", arguments.getString("identifier"));
        if (arguments != null && arguments.containsKey("barno")) {
            params.put("barno", arguments.getString("barno"));
        }
        return ApiUrls.buildRequestUrl(activity, ApiUrls.bannerListUrl, params);
    }

    /**
     * Unlike loadListData, this builds a new local request and starts it at once; the listRequest
     * field is not touched.
     */
    private void loadSimilarList() {
        String url = buildSimilarUrl();
        requestUrl = url;

        HttpHelper2 listRequest = new HomeRequest(activity, url,
                handler, MSG_GOODS);
        ResponseParser parser = new HomeResponseParser();
        listRequest.setListener(parser);
        listRequest.setNeedCache(this.isRefreshing);
        listRequest.setCacheKey(requestUrl);
        listRequest.setCacheVersion(300);
        listRequest.start2();
    }

    private String buildSimilarUrl() {

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // page is sent as pageindex, so loadMoreIfNeeded must advance page before calling this.
        params.put("postSysNo", similarArticle.getArticle_id());
        params.put("actionType", "getsimilarproduct");
        params.put("article_trackno", arguments.getString("article_trackno", ""));
        params.put("pageindex", String.valueOf(page));
        // Fixed page size of 20 at the current page.
        params.put("pagesize", "20");
        return ApiUrls.buildRequestUrl(activity, ApiUrls.superCouponDetailUrl, params);
    }

    /**
     * True from the delayed pull-to-refresh start until hideLoading. While it is true, new
     * requests get setNeedCache(true), and a failure restores the page instead of showing the
     * error page.
     */
    protected boolean isRefreshing = false;
    private boolean noMoreData = false;
    /** The page shown before a refresh, restored when the refresh fails. */
    private int lastPageIndex = 1;

    @Override
    public void onRefresh() {

        // The reload starts 2 seconds after the pull, and isRefreshing is set only when it runs.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                isRefreshing = true;
                refreshData();
            }
        }, 2000);
    }

    /**
     * Hides the spinner at once, reopens paging and restarts from page 1. Before page resets,
     * lastPageIndex takes the old page, for example 3. hasMoreData is left as it is until
     * setListData sets it again.
     */
    private void refreshData() {

        swipeRefreshLayout.setRefreshing(false);
        noMoreData = false;
        lastPageIndex = page;
        page = 1;

        if (isFindOtherLike) {
            loadSimilarList();
        } else {
            loadListData(urlParams);
            listRequest.start2();
        }
    }

    @Override
    public void onHeadScrollStateChanged(int scrollState) {

        if (scrollState == RecyclerView.SCROLL_STATE_IDLE && !searchHeadView.isShown()) {

            if (isHome) {

            }
        }
    }

    @Override
    public void onHeadVisibilityChanged(boolean visible) {

        // Hides the search head on the home screen whatever visibility is reported.
        if (isHome) {
            searchHeadView.setVisibility(View.GONE);
        }
    }

    /**
     * index is a position in the adapter's item list, so it counts the banners at the front; the
     * whole list is redrawn after the removal.
     */
    @Override
    public void onTimerFinished(int index) {

        if (adapter != null) {
            adapter.getItems().remove(index);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Entry point for request results. Values above MAX_HANDLER_WHAT go straight to
     * handleRequestResult. Any other result succeeds only when requset_ok is true and error_code
     * is "0"; otherwise the failure branch below rolls state back.
     */
    @Override
    protected void onMessageReceived(Message msg) {
        super.onMessageReceived(msg);

        int flag = msg.what;
        if (flag > MAX_HANDLER_WHAT) {
            handleRequestResult(msg);
            return;
        }

        Bundle b = msg.getData();
        // error_code is read without a null check, so every Bundle for the three list requests
        // must carry it.
        if (b.getBoolean("requset_ok") && b.getString("error_code").equals("0")) {
            switch (msg.what) {
                case MSG_BANNER:

                    if (netErrorView.isShown()) {
                        netErrorView.setVisibility(View.GONE);
                    }

                    // The banner list is rebuilt only on page 1; the adapter check only guards the
                    // clear.
                    if (1 == page && adapter != null)
                        bannerList.clear();

                    // 赋值
                    LinkedList<HomeModle> homeBannerlist = (LinkedList<HomeModle>) b
                            .getSerializable("banner");
                    if (homeBannerlist != null && homeBannerlist.size() > 0) {
                        bannerList.addAll(homeBannerlist);
                        bannerCount = bannerList.size();
                    }
                    // The first rows page is requested only from here, after the banners are in
                    // bannerList, so setListData can put them at the front.
                    loadRowsData(urlParams);
                    bindHeadBanners(b);

                    break;

                case MSG_ROWS:

                    // Filtering by login state runs on a worker thread. isHasData records whether
                    // the server sent any rows before filtering, which lets dataHandler tell a
                    // finished list from a page the filter emptied.
                    new Thread(new Runnable() {
                        public void run() {
                            List<BaseModle> modles = new ArrayList<BaseModle>();

                            // This b is the outer result Bundle; the inner Bundle declared below
                            // shadows it only from its own declaration on.
                            LinkedList<YouHuiListModle> listRow = (LinkedList<YouHuiListModle>) b
                                    .getSerializable("rows");
                            if (listRow != null && listRow.size() > 0) {
                                modles.addAll(CommonUtils.filterYouHuiList(activity, listRow,
                                        activity.isLogin(false)));
                            }
                            Message msg = new Message();
                            Bundle b = new Bundle();
                            if (listRow != null && listRow.size() != 0) {
                                b.putBoolean("isHasData", true);
                            } else {
                                b.putBoolean("isHasData", false);
                            }
                            b.putSerializable("listModles",
                                    (ArrayList<BaseModle>) modles);
                            msg.setData(b);
                            msg.what = 0;
                            dataHandler.sendMessage(msg);
                        }
                    }).start();

                    break;

                case MSG_GOODS:

                    // Page 1 replaces the list and sets the header title. setListData then clears
                    // the list again and puts bannerList at the front, and only the banner request
                    // fills bannerList.
                    if (1 == page) {
                        adapter.clearItems();
                        String title = b.getString("title");
                        if (!StringUtils.isEmpty(title) && headerView != null) {
                            TextView txtTitle = (TextView) headerView.findViewById(R.id.tv_title);
                            txtTitle.setText(title);
                        }
                    }

                    List<BaseModle> goodList = new ArrayList<BaseModle>();
                    LinkedList<YouHuiListModle> goods = (LinkedList<YouHuiListModle>) b
                            .getSerializable("goods");
                    if (goods != null && goods.size() > 0) {
                        goodList.addAll(goods);
                    }
                    setListData(goodList);
                    hideLoading();
                    break;

                default:
                    hideLoading();
                    break;
            }
        } else {
            // canLoadMore is reopened so a later scroll can retry. The order matters: isRefreshing
            // is read before hideLoading clears it.
            canLoadMore = true;
            //只有在非下拉刷新时，显示网络异常
            if (!isRefreshing && MSG_BANNER == flag)
                netErrorView.setVisibility(View.VISIBLE);
            // Undoes the page step of a failed load-more, for example from page 4 back to 3. A
            // failed refresh instead restores the page it started from.
            if (!isRefreshing && page > 1 && (msg.what == MSG_ROWS || msg.what == MSG_GOODS)) {
                page -= 1;
            }
            if (isRefreshing) {
                page = lastPageIndex;
            }
            hideLoading();
            // A failed banner request hides the whole footer; a failed rows or goods request shows
            // the network-error footer.
            if (MSG_BANNER == msg.what) {
                setFooterState(-1);
            } else if (MSG_ROWS == msg.what || MSG_GOODS == msg.what) {
                setFooterState(0);
            }
            activity.showToast(b.getString("error_msg"));

            // In this mode headerView is the find-other header, which contains tv_find_other.
            if (isFindOtherLike && 1 == page) {
                TextView txtEmpty = (TextView) headerView.findViewById(R.id.tv_find_other);
                txtEmpty.setText("暂无相关推荐");
            }
        }

    }

    /**
     * Replaces the list on page 1 and appends on later pages. An empty batch shows the no-data
     * view and ends paging.
     */
    private void appendListItems(List<BaseModle> appendList) {
        if (1 == page) {
            adapter.clearItems();
        }

        if (appendList.size() > 0) {
            if (noDataView.isShown()) {
                noDataView.setVisibility(View.GONE);
            }
            adapter.appendItems(appendList);
        } else {
            noDataView.setVisibility(View.VISIBLE);
            noMoreData = true;
        }
    }

    /**
     * Builds and starts the rows request for the current page. It then closes canLoadMore until
     * the reply is handled, so repeated idle scrolls cannot send duplicate requests.
     */
    private void loadRowsData(HashMap<String, String> urlParams) {

        String rowsUrl = buildRowsUrl(urlParams);
        rowsRequest = new HomeRequest(activity, rowsUrl,
                handler, MSG_ROWS);
        rowsRequest.setListener(new HomeResponseParser());
        rowsRequest.setCacheKey(rowsUrl);
        rowsRequest.setCacheVersion(300);
        rowsRequest.setNeedCache(isRefreshing);
        rowsRequest.start2();
        canLoadMore = false;
    }

    /**
     * Puts pagesize 20 and the current page into the given map. A null or empty map is replaced by
     * a new one, and that new map is not stored back into urlParams.
     */
    private String buildRowsUrl(HashMap<String, String> urlParams2) {

        if (urlParams2 == null || urlParams2.size() == 0) {
            urlParams2 = new HashMap<String, String>();
        }

        urlParams2.put("pagesize", "20");
        urlParams2.put("pageindex", String.valueOf(page));
        return ApiUrls.buildRequestUrl(activity, ApiUrls.taskListUrl, urlParams2);
    }

    private void handleRequestResult(Message msg) {
        Bundle b = msg.getData();

        // Only the message-type reply has a handler; any other message above the threshold is
        // dropped.
        if (msg.what == MSG_MSG_LIST) {
            updateMsgBadge(messageMenuItem, activity,
                    (LinkedList<MsgTypeModle>) b.getSerializable("rows"));
        }

    }

    /**
     * No list hides the badge, and no stored look time shows it. Otherwise the badge shows if any
     * message's latest date is equal to or later than the look time in string order; blank dates
     * are skipped. Any exception hides the badge.
     */
    private void updateMsgBadge(MenuItemView msgItem, Context context,
                                List<MsgTypeModle> modles) {
        try {
            if (modles != null) {
                String lookTime = PrefUtils.getString(context,
                        "msg_center_look_time", "");
                if (StringUtils.isEmpty(lookTime)) {
                    msgItem.setFlagVisible(View.VISIBLE);
                } else {
                    msgItem.setFlagVisible(View.GONE);
                    for (MsgTypeModle msg : modles) {
                        if (StringUtils.isEmpty(msg.getLatestMessageDate()))
                            continue;
                        // compareTo orders the strings character by character, so it matches time
                        // order only when both sides use the same fixed-width format.
                        boolean isMsgNew = lookTime.compareTo(msg
                                .getLatestMessageDate()) <= 0;
                        if (isMsgNew) {
                            msgItem.setFlagVisible(View.VISIBLE);
                            break;
                        }
                    }
                }
            } else {
                msgItem.setFlagVisible(View.GONE);
            }
        } catch (Exception e) {
            msgItem.setFlagVisible(View.GONE);
        }
    }

    /**
     * Also ends the refreshing state, so any code that checks isRefreshing must do so before
     * calling this.
     */
    private void hideLoading() {
        isRefreshing = false;
        progressView.setVisibility(View.GONE);
    }

    private boolean canLoadMore = false;
    private boolean hasMoreData = false;

    /**
     * Applies one page. On page 1 it clears the adapter and inserts the banners at the front of
     * memberList itself, which dataHandler's size check relies on. More items than banners means
     * more may follow. Page 1 with only banners shows them with the footer hidden. Anything else
     * ends paging. For example, 2 banners and 20 rows make 22 > 2, 2 banners and 0 rows take the
     * second case, and an empty page 2 takes the last.
     */
    private void setListData(List<BaseModle> memberList) {
        canLoadMore = true;
        int offsetHeader = 0;

        if (1 == page) {
            adapter.clearItems();
            offsetHeader = bannerList.size();
            memberList.addAll(0, this.bannerList);
        }

        if (memberList.size() > offsetHeader) {
            hasMoreData = true;
            // Footer state 3 is set even while more pages may follow; the next load-more switches
            // the footer to loading.
            setFooterState(3);
            adapter.appendItems(memberList);

        } else if (1 == page && memberList.size() == offsetHeader && offsetHeader > 0) {
            hasMoreData = false;
            setFooterState(-1);
            adapter.appendItems(memberList);

        } else {
            // An empty later page shows the no-more-data row. An empty first page hides the footer
            // and, in find-other-like mode, sets the header text instead.
            if (page > 1) {
                setFooterState(3);
            } else {
                if (isFindOtherLike) {
                    TextView txtEmpty = (TextView) headerView.findViewById(R.id.tv_find_other);
                    txtEmpty.setText("暂无相似优惠券");
                }
                setFooterState(-1);
            }
            hasMoreData = false;
            noMoreData = true;
        }
    }


    /**
     * Home screen only. Passes the left, head and top ad lists to the inherited handlers. It then
     * hides the right image and shows it again only when the first BANNER_KEYS list has an entry,
     * so an older banner does not stay on screen.
     */
    private void bindHeadBanners(Bundle b) {

        if (b == null || !isHome)
            return;

        LinkedList<BannerModle> homeLeft = (LinkedList<BannerModle>) b
                .getSerializable("home_head_left");
        if (null != homeLeft && homeLeft.size() > 0) {
            onHeadLeftBannerLoaded(homeLeft.get(0));
        }

        onHeadBannersLoaded((LinkedList<BannerModle>) b.getSerializable("head_ad"));

        onSideBannersLoaded((List<BannerModle>) b.getSerializable("home_head_top_ad"));

        rightImage.setVisibility(View.GONE);
        LinkedList<BannerModle> homeRight = (LinkedList<BannerModle>) b
                .getSerializable(ResponseParser.BANNER_KEYS[0]);
        if (null != homeRight && homeRight.size() > 0) {
            final BannerModle rightBanner = homeRight.getFirst();
            if (rightBanner != null) {

                rightImage.setVisibility(View.VISIBLE);
                // Loads the image with no listener, so a failed load leaves the image visible but
                // empty.
                rightImage.loadImage(rightBanner.getBanner_pic(), (com.bumptech.glide.request.RequestListener) null);
                rightImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.handleBanner(rightBanner);
                        activity.trackAnalytics(activity, "home_search", "首页检索右", "right",
                                rightBanner.getBanner_title());
                    }
                });
            }
        }
    }

    /**
     * Like setLeftMenu but without the empty-title check; the caller supplies the tracking action
     * and label.
     */
    private void bindBannerMenu(final BannerModle b, Drawable drawable, final MenuItemView menuItem, final String action, final String label) {
        if (null == b)
            return;
        menuItem.setFlag(b.getBanner_flag());
        menuItem.bind(b.getBanner_title(), drawable,
                b.getBanner_pic(), "#ffffffff", false, null, "1");
        menuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuItem.setIconState(null, null, "#ffffffff", true);
                activity.handleBanner(b);
                activity.trackAnalytics(activity, "home_search", label, action,
                        b.getBanner_title());
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

        // Logging in or out while the screen was away reloads from page 1, because row filtering
        // depends on login state; otherwise the adapter only refreshes what is visible.
        if (lastLoginState != activity.isLogin(false)) {
            lastLoginState = activity.isLogin(false);
            refreshData();
        } else if (adapter != null) {
            adapter.refreshIfVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with refreshIfVisible in onResume.
        if (adapter != null) {
            adapter.onHide();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the adapter's timers and removes the listener that onCreateView registered.
        if (adapter != null) {
            adapter.releaseTimers();
        }
        userInfoManager.unregister(this);
    }

    @Override
    public void backToTop() {
        super.backToTop();

        // Does not scroll when the adapter is empty.
        if (recyclerView != null && adapter != null && adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void reloadData() {
        // An outside reload takes the same path as the retry button on the error page.
        super.reloadData();
        refreshData();
    }

    @Override
    public void showSignInfo(UserSignInfo signInfo) {

    }
}
