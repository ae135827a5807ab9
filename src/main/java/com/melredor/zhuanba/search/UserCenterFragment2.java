/*
 * Drives a user-center screen: a pull-to-refresh, two-column list whose header shows the avatar,
 * name, coin and money totals and a daily sign-in row, and whose body holds banner items fetched
 * from the server. Requests go out as HttpHelper2 tasks bound to the handler and a request code.
 * UserCenterResponseParser turns each JSON response into Bundle entries, and onMessageReceived
 * reads those entries to fill the list, save user info or open a returned banner. Summary and
 * sign-in data arrive separately through UserInfoManager callbacks once the fragment registers in
 * onCreateView. onResume, pull-to-refresh, the retry button and re-showing the fragment all lead
 * to reloading banners and user info.
 */
package com.melredor.zhuanba.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.activity.LoginActivity;
import com.melredor.zhuanba.activity.MainActivity;
import com.melredor.zhuanba.activity.SettingActivity;
import com.melredor.zhuanba.adapter.BaseRecyclerAdapter;
import com.melredor.zhuanba.adapter.HomeAdapter;
import com.melredor.zhuanba.adapter.SignInCoinAdapter;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.api.HttpHelper2;
import com.melredor.zhuanba.api.response.ResponseParser;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.BannerSectionModle;
import com.melredor.zhuanba.bean.BaseModle;
import com.melredor.zhuanba.bean.HomeModle;
import com.melredor.zhuanba.bean.MissionListModle;
import com.melredor.zhuanba.bean.UserInfoModle;
import com.melredor.zhuanba.bean.UserSignInfo;
import com.melredor.zhuanba.listener.ActionListener;
import com.melredor.zhuanba.home.BannerFragment;
import com.melredor.zhuanba.listener.MissionClickListener;
import com.melredor.zhuanba.user.UserInfoManager;
import com.melredor.zhuanba.manager.SwipeRefreshManager;
import com.melredor.zhuanba.utils.ArticleUtils;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.utils.ScreenUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.ImageNetView;
import com.melredor.zhuanba.view.SuperSwipeRefreshLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户中心，支持整体下拉刷新
 */
public class UserCenterFragment2 extends BannerFragment implements View.OnClickListener,
        ActionListener, SuperSwipeRefreshLayout.OnSwipeRefreshListener {

    /**
     * Request code for both the login screen and the settings screen opened from the avatar;
     * onActivityResult treats any RESULT_OK under this code as a login and sets loginState to 1.
     */
    private static final int REQUEST_LOGIN = 1;

    /**
     * Message code for the banner list request; a failure clears bannerLoaded, and success
     * replaces the list contents.
     */
    private static final int REQUEST_BANNER_LIST = 2;

    /**
     * 用户资产数据
     */
    private static final int REQUEST_USER_INFO = 7;

    /**
     * 用于签到
     */
    private static final int REQUEST_SIGN_ACTION = 4;

    /**
     * 用于任务列表项点击
     */
    private static final int REQUEST_MISSION_ACTION = 5;

    /**
     * Host activity captured in onCreate; used for navigation, toasts, tracking, link opening and
     * as the context for requests.
     */
    private BaseActivity activity;

    /**
     * Fragment arguments read once, when the root view is first inflated; passed along when header
     * links open, and its currentpage entry feeds click tracking.
     */
    private Bundle arguments;

    private BannerModle topBanner;

    //下拉刷新相关

    private SuperSwipeRefreshLayout swipeContainer;

    /**
     * Main list; adapter position 0 holds the header view when one is set, so item indexes shift
     * by one when scrolling to a given item.
     */
    private RecyclerView rlvUserCenter;

    /**
     * Two-column grid; onScrolled reads its last visible position to drive the count badge and the
     * go-up button.
     */
    private GridLayoutManager gridLayoutManager;

    /**
     * Adapter holding the header (profile, wallet, sign-in), the banner items and the footer; it
     * must exist before initHeadView and initFooterView run because both attach views to it.
     */
    private HomeAdapter listAdapter;

    //末尾回到顶部按钮

    private ImageView ivGoUp;

    /**
     * Top block of the header; on Lollipop and above it gets top padding equal to the status bar
     * height so its content sits below the status bar.
     */
    private View includeUserHead;

    /**
     * Footer section made visible only by setFooterState(1).
     */
    private LinearLayout llRecyclerFooter;

    /**
     * Footer section made visible only by setFooterState(2).
     */
    private RelativeLayout rlNoData;

    /**
     * Footer section shown by setFooterState(3) and kept invisible but still taking space by
     * setFooterState(0).
     */
    private RelativeLayout rlNoMoreData;

    private boolean loadingMore;

    //自定义头布局>>>>>>>>>>>>>>>>>>>>>>>>>

    private ImageNetView ivBanner;

    private ImageNetView ivBannerNet;

    private TextView tvCountdown;

    private TextView tvTitle;

    private TextView tvSubtitle;

    private TextView tvExtraHint;

    private TextView tvCoinHint;

    private RelativeLayout rlBalance;

    //可提金币

    private TextView tvUserCoin;

    /**
     * Withdraw button; opens the cash-withdraw page as a banner link.
     */
    private TextView tvGetMoney;

    //可提余额

    private TextView tvUserMoney;

    /**
     * Optional line under the coin total; showUserSummary hides it with GONE when its text is null
     * or empty.
     */
    private TextView tvUserCoinMoney;

    //用户信息（昵称）

    private ImageNetView ivUserPhoto;

    /**
     * Shows the nickname when logged in or the login prompt when not; clicking it starts login
     * only in the logged-out state.
     */
    private TextView tvUserName;

    /**
     * Opens the settings screen.
     */
    private ImageView ivHeadQr;

    /**
     * Opens the help page as a banner link with the fragment arguments.
     */
    private ImageView ivHeadKf;

    //签到信息

    private TextView tvSignDay;

    /**
     * Sign-in button; its tag carries the latest UserSignInfo set by bindSignInfo, and the click
     * handler reads that tag to choose between signing in and opening the sign-in banner.
     */
    private TextView tvOnceSign;

    /**
     * Grid of per-day sign-in rewards, laid out seven columns per row.
     */
    private RecyclerView rvDayCoin;

    private BaseRecyclerAdapter<UserSignInfo.SignInfoListBean> dayCoinAdapter;

    //自定义头布局<<<<<<<<<<<<<<<<<<<<<<<<<

    private int loginState = 0;

    /**
     * Records whether the last banner response succeeded: true after a success, false after a
     * failure.
     */
    private boolean bannerLoaded = false;

    /**
     * Timer whose ticks format the remaining time; cancelled in onDestroy and by its own tick when
     * countdownText is empty.
     */
    private CoinCountDownTimer countDownTimer;

    /**
     * A non-empty value keeps the countdown ticking; an empty one makes the next tick cancel
     * countDownTimer.
     */
    private String countdownText;

    /**
     * Text written to the countdown label when the timer finishes.
     */
    private String countdownFinishText;

    private RelativeLayout rlUserCoin;

    //列表中banner数量

    private int bannerCount = 0;

    /**
     * Working copy of the banner items; cleared and refilled on each successful banner response,
     * then handed to the adapter through setItems.
     */
    List<BaseModle> bannerList = new ArrayList<>();

    /**
     * Adapter position of the last visible row, updated on every scroll callback and compared with
     * bannerCount to decide whether the badge and go-up button show.
     */
    private int lastVisiblePosition;

    /**
     * Badge showing visible and total item counts; tapping it jumps to the top while the go-up
     * button is shown.
     */
    private View inLvCount;

    private TextView tvVisibleCount;

    private TextView tvTotalCount;

    //加载失败数据

    private View inProgress;

    /**
     * Network error page; a banner success hides it only when it was INVISIBLE, leaving a VISIBLE
     * page as it is.
     */
    private View inNetErrorPage;

    private View inNoData;

    /**
     * Instance from UserInfoManager.getInstance that calls back showUserSummary and showSignInfo;
     * registered in onCreateView and unregistered in onDestroy.
     */
    private UserInfoManager userInfoManager;

    /**
     * Root view kept across onCreateView calls so the views, adapter and listeners are built only
     * once per fragment instance.
     */
    private View rootView9;

    /**
     * Captures the host activity before any view setup, since every initializer and request below
     * uses it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getBaseActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate and wire views only the first time; later calls reuse the cached tree with its
        // adapter and listeners intact.
        if (rootView9 == null) {
            arguments = getArguments();
            rootView9 = inflater.inflate(R.layout.f_main_user_center_list, container, false);
            initViews(rootView9);
        }

        // Registration and refresh run on every onCreateView, so each new view asks the manager
        // for current summary and sign-in data right away.
        userInfoManager = UserInfoManager.getInstance(getContext());
        userInfoManager.register(this);
        userInfoManager.refresh();

        // 复用的根布局先从旧的父布局中移除
        if (rootView9.getParent() != null) {
            ((ViewGroup) rootView9.getParent()).removeView(rootView9);
        }

        return rootView9;

    }

    /**
     * Callback from UserInfoManager; the coin and money texts are written as given, and the
     * converted-coin line appears only when it has text.
     */
    @Override
    public void showUserSummary(String coinText, String moneyText, String coinMoneyText) {
        tvUserCoin.setText(coinText);

        tvUserMoney.setText(moneyText);

        if (TextUtils.isEmpty(coinMoneyText)) {
            tvUserCoinMoney.setVisibility(View.GONE);
        } else {
            tvUserCoinMoney.setVisibility(View.VISIBLE);
            tvUserCoinMoney.setText(coinMoneyText);
        }
    }

    /**
     * Callback from UserInfoManager that forwards to bindSignInfo; a null value leaves the sign-in
     * header unchanged.
     */
    @Override
    public void showSignInfo(UserSignInfo signInfo) {
        bindSignInfo(signInfo);
    }

    /**
     * Handles each response posted by the HTTP tasks started here. The progress view is hidden
     * first for any result. A response counts as failed when requset_ok is not true or error_code
     * is anything but the string "0"; failures show error_msg as a toast and stop, so none of the
     * success branches run.
     */
    @Override
    protected void onMessageReceived(Message msg) {
        super.onMessageReceived(msg);
        Bundle data = msg.getData();
        inProgress.setVisibility(View.GONE);
        // Example: a banner parse error leaves requset_ok false with error_msg set by the parser,
        // so that message is toasted and bannerLoaded becomes false.
        if (!data.getBoolean("requset_ok") || !"0".equals(data.getString("error_code"))) {
            if (REQUEST_BANNER_LIST == msg.what) {
                bannerLoaded = false;
            }
            activity.showToast(data.getString("error_msg"));
            return;
        }

        switch (msg.what) {
            case REQUEST_BANNER_LIST:

                // Cleared before the null check; setItems below runs only for a non-empty
                // response, so an empty one does not hand the adapter a new list.
                bannerList.clear();
                if (inNetErrorPage.getVisibility() == View.INVISIBLE) {
                    inNetErrorPage.setVisibility(View.GONE);
                }
                LinkedList<HomeModle> banner = (LinkedList<HomeModle>) data.getSerializable("banner");
                if (banner != null && banner.size() > 0) {
                    bannerList.addAll(banner);
                    // bannerCount is the threshold updateScrollButtons uses: the badge and go-up
                    // button appear only once the last visible position passes it.
                    bannerCount = bannerList.size();
                    listAdapter.setItems(bannerList);

                    // Runs after setItems so the search sees the new items.
                    scrollToBannerSection();
                }

                // -1 hides all three footer sections.
                setFooterState(-1);
                bannerLoaded = true;
                break;
            case REQUEST_USER_INFO:
                applyUserInfo((UserInfoModle) data.getSerializable("data"));
                break;
            case REQUEST_SIGN_ACTION:
            case REQUEST_MISSION_ACTION:
                if (data.getBoolean("requset_ok")) {
                    // The parser stores the banner returned by the sign-in or task action here; it
                    // is passed to handleBannerClick with no extra parameters.
                    BannerModle bannerData = (BannerModle) data.getSerializable("bannerData");

                    if (activity != null) {
                        activity.handleBannerClick(bannerData, null);
                    }

                    // Only task actions reload the banner list afterwards; sign-in actions leave
                    // the list as it is.
                    if (msg.what == REQUEST_MISSION_ACTION) {
                        requestBannerList();
                    }
                }
                break;
        }
    }

    /**
     * Scrolls to the banner section the main activity asked for. It returns early when the list,
     * adapter or items are missing, when the host is not MainActivity, or when takePendingString
     * yields an empty value. Otherwise it walks the items for a HomeModle whose section show type
     * is "22" and whose section params JSON has a DlSectionName equal to the requested string, and
     * scrolls to the first match.
     */
    private void scrollToBannerSection() {
        if (rlvUserCenter == null) {
            return;
        }
        if (listAdapter == null) {
            return;
        }
        LinkedList<BaseModle> items = listAdapter.getItems();
        if (items.isEmpty()) {
            return;
        }
        if (!(activity instanceof MainActivity)) {
            return;
        }
        String s = ((MainActivity) activity).takePendingString();
        if (TextUtils.isEmpty(s)) {
            return;
        }
        // The header occupies adapter position 0, so item index i sits at position i + 1 when a
        // header exists; a match at index 3 with a header scrolls to position 4.
        int offset = listAdapter.getHeaderView() != null ? 1 : 0;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            BaseModle item = items.get(i);
            if (!(item instanceof HomeModle)) {
                continue;
            }
            BannerSectionModle section = ((HomeModle) item).getBannerSectionContent();
            if (section == null || !"22".equals(section.getSection_show_type())) {
                continue;
            }
            if (TextUtils.isEmpty(section.getSection_params())) {
                continue;
            }
            // Entries whose params parse to an empty map are skipped before the key lookup.
            HashMap<String, String> params = JsonUtils.toMap(section.getSection_params());
            if (params.size() <= 0) {
                continue;
            }
            if (params.containsKey("DlSectionName") && TextUtils.equals(s, params.get("DlSectionName"))) {
                rlvUserCenter.scrollToPosition(offset != 0 ? i + 1 : i);
                break;
            }
        }
    }

    /**
     * Order matters: initRecyclerView creates listAdapter, which initHeadView and initFooterView
     * then attach their views to, so the recycler setup must come before them.
     */
    private void initViews(View rootView) {
        swipeContainer = (SuperSwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeContainer.setOnSwipeRefreshListener(this);
        SwipeRefreshManager.getInstance().attach(swipeContainer);
        initStateViews(rootView);
        initRecyclerView(rootView);
        //顶部布局
        initHeadView();
        initFooterView();
        initGoUpButton(rootView);
    }

    private void initStateViews(View rootView) {
        inProgress = rootView.findViewById(R.id.in_progress);
        // Progress stays visible from first inflation until the first response of any kind hides
        // it in onMessageReceived.
        inProgress.setVisibility(View.VISIBLE);
        inNetErrorPage = rootView.findViewById(R.id.in_net_error_page);
        inNoData = rootView.findViewById(R.id.in_no_data);
    }

    /**
     * Inflates the header and binds its click targets: name and avatar go to onClick, while
     * settings, help, withdraw, coin history, balance history and sign-in use inline listeners.
     * Link targets open through openBannerLink with the fragment arguments and a title and area
     * map. Ends by setting the header on listAdapter, so the adapter must already exist.
     */
    private void initHeadView() {
        View headView = LayoutInflater.from(activity).inflate(R.layout.user_center_head_layout, null);
        includeUserHead = headView.findViewById(R.id.include_user_head);
        tvUserName = (TextView) headView.findViewById(R.id.tv_user_name);
        tvUserName.setOnClickListener(this);
        ivUserPhoto = (ImageNetView) headView.findViewById(R.id.iv_user_photo);
        ivUserPhoto.setOnClickListener(this);

        ivHeadQr = (ImageView) headView.findViewById(R.id.iv_head_qr);
        ivHeadKf = (ImageView) headView.findViewById(R.id.iv_head_kf);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            includeUserHead.setPadding(0, ScreenUtils.getStatusBarHeight(activity), 0, 0);
        }

        ivHeadQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.openActivity(SettingActivity.class);
            }
        });

        ivHeadKf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity != null) {
                    HashMap<String, Object> bannerParams = new HashMap<>();
                    bannerParams.put("标题", "客服");
                    bannerParams.put("区域", "个人中心右侧头部");
                    activity.openBannerLink(ApiUrls.baseUrl + "/t/help/help_zhuanke.aspx?tdsourcetag=s_pcqq_aiomsg", arguments, bannerParams);
                }
            }
        });

        tvUserCoin = (TextView) headView.findViewById(R.id.tv_user_coin);
        tvGetMoney = (TextView) headView.findViewById(R.id.tv_get_money);
        tvUserMoney = (TextView) headView.findViewById(R.id.tv_user_money);
        tvUserCoinMoney = (TextView) headView.findViewById(R.id.tv_user_coin_money);

        tvGetMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity != null) {
                    HashMap<String, Object> bannerParams = new HashMap<>();
                    bannerParams.put("标题", "提现");
                    bannerParams.put("区域", "个人中心-我的钱包");
                    activity.openBannerLink(ApiUrls.cashWithdrawAltUrl, arguments, bannerParams);
                }
            }
        });

        headView.findViewById(R.id.rl_user_coin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity != null) {
                    HashMap<String, Object> bannerParams = new HashMap<>();
                    bannerParams.put("标题", "可提金币");
                    bannerParams.put("区域", "个人中心-我的钱包");
                    activity.openBannerLink(ApiUrls.coinsHistoryUrl, arguments, bannerParams);
                }
            }
        });

        headView.findViewById(R.id.rl_user_money).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity != null) {
                    HashMap<String, Object> bannerParams = new HashMap<>();
                    bannerParams.put("标题", "可提余额");
                    bannerParams.put("区域", "个人中心-我的钱包");
                    activity.openBannerLink(ApiUrls.withdrawHistoryAltUrl, arguments, bannerParams);
                }
            }
        });

        rvDayCoin = (RecyclerView) headView.findViewById(R.id.rv_day_coin);
        rvDayCoin.setLayoutManager(new GridLayoutManager(getContext(), 7));
        dayCoinAdapter = new SignInCoinAdapter(getContext());
        rvDayCoin.setAdapter(dayCoinAdapter);

        tvSignDay = (TextView) headView.findViewById(R.id.tv_sign_day);
        tvOnceSign = (TextView) headView.findViewById(R.id.tv_once_sign);
        // Logged-out users go to login. Logged-in users act on the UserSignInfo in the tag: if
        // getIsSignToday is "0" the sign action 10005 is sent and tracked, otherwise the sign-in
        // banner opens. With no UserSignInfo tag yet, a logged-in click does nothing.
        tvOnceSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (loginState == 0) {
                    startLoginForResult(REQUEST_LOGIN);
                } else {
                    Object tag = view.getTag();
                    if (tag instanceof UserSignInfo) {
                        UserSignInfo signInfo = (UserSignInfo) tag;
                        if ("0".equals(signInfo.getIsSignToday())) {
                            //没有签到的状态
                            requestSignAction("10005");

                            // Tracking has its own try so a missing arguments bundle or a tracking
                            // error cannot affect the sign request already sent above.
                            try {
                                HashMap<String, Object> trackParams = new HashMap<>();
                                trackParams.put("currentpage", arguments.getString("currentpage"));
                                trackParams.put("标题", "签到");
                                trackParams.put("区域", "个人中心-签到");
                                activity.trackUmeng(activity, "点击", trackParams);

                            } catch (Exception e) {
                            }

                        } else {
                            if (activity != null) {
                                Bundle simpleParams = new Bundle();
                                activity.copyBannerParams(arguments, simpleParams);
                                BannerModle signInBanner = signInfo.getSignInBanner();
                                // When the banner carries no click-track JSON, one is built from
                                // the button's current text and area and stored on the banner
                                // itself, so later clicks reuse it.
                                if (StringUtils.isEmpty(signInBanner.getClick_track())) {
                                    HashMap<String, Object> bannerParams = new HashMap<>();
                                    bannerParams.put("标题", tvOnceSign.getText().toString());
                                    bannerParams.put("区域", "个人中心-签到");
                                    signInBanner.setClick_track(JsonUtils.toJson(bannerParams));
                                }
                                activity.handleBannerClick(signInBanner, simpleParams);
                            }
                        }
                    }
                }
            }
        });

        listAdapter.setHeaderView(headView);

    }

    /**
     * Inflates the footer, applies the "no more" text saved in preferences, and attaches the
     * footer to the adapter.
     */
    private void initFooterView() {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.item_recyclerview_footer, null);
        llRecyclerFooter = (LinearLayout) footerView.findViewById(R.id.ll_recycler_footer);
        rlNoData = (RelativeLayout) footerView.findViewById(R.id.rl_no_data);
        rlNoMoreData = (RelativeLayout) footerView.findViewById(R.id.rl_no_more_data);
        TextView tvNoMoreData = (TextView) footerView.findViewById(R.id.tv_no_more_data);
        // The saved text is URL-encoded and decoded as UTF-8 before display; an empty value leaves
        // the layout's default text.
        String noMoreContent = PrefUtils.getString(activity, "list_no_more_content");
        if (!StringUtils.isEmpty(noMoreContent)) {
            try {
                tvNoMoreData.setText(URLDecoder.decode(noMoreContent, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        listAdapter.setFooterView(footerView);
    }

    /**
     * Builds the two-column grid and its adapter, then wires mission clicks and the scroll
     * listener.
     */
    private void initRecyclerView(View rootView) {
        rlvUserCenter = (RecyclerView) rootView.findViewById(R.id.rlv_user_center);
        gridLayoutManager = new GridLayoutManager(activity, 2);
        rlvUserCenter.setLayoutManager(gridLayoutManager);
        listAdapter = HomeAdapter.newInstance(activity, arguments);
        // Marks the article read, parses banner_params JSON into MissionListModle and adds an
        // action entry (the milestone button text) to the banner's click-track JSON before
        // choosing a path. The outer try swallows any failure, so a banner with unparsable params
        // does nothing on click.
        listAdapter.setMissionClickListener(new MissionClickListener() {
            @Override
            public void onMissionClick(BannerModle modle, Bundle bundle) {

                try {
                    ArticleUtils.markRead(activity, modle.getArticle_id());
                    String bannerParams = modle.getBanner_params();
                    MissionListModle missionListModle = JsonUtils.parseObject(new JSONObject(bannerParams), MissionListModle.class);

                    HashMap<String, Object> trackParams = new HashMap<>();

                    // Inner try keeps a bad click-track string or a null parse result from
                    // blocking the action; a null model skips the track update and falls to the
                    // normal banner open below.
                    try {
                        if (!StringUtils.isEmpty(modle.getClick_track())) {
                            trackParams = JsonUtils.toMap(modle.getClick_track());
                        }
                        trackParams.put("action", missionListModle.getTaskMilestoneBtnDes());

                        modle.setClick_track(JsonUtils.toJson(trackParams));
                    } catch (Exception e) {
                    }

                    // Status "1" sends action 20002 with the task type and title, answered as
                    // REQUEST_MISSION_ACTION. Any other status opens the banner normally.
                    if (missionListModle != null && "1".equals(missionListModle.getTaskMilestoneStatus())) {
                        HashMap<String, String> extraParams = new HashMap<>();
                        extraParams.put("taskType", missionListModle.getTaskType());
                        try {
                            // The title is URL-encoded before it joins the request parameters; an
                            // encoding failure just leaves it out.
                            extraParams.put("taskMilestoneTitle", URLEncoder.encode(missionListModle.getTaskMilestoneTitle(), "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                        }
                        requestSignActionWithParams("20002", extraParams);

                        trackParams.put("currentpage", bundle.getString("currentpage"));

                        activity.trackUmeng(activity, "点击", trackParams);

                    } else {
                        //普通状态
                        if (activity != null) {
                            activity.handleBannerClick(modle, bundle);
                        }
                    }

                } catch (Exception e) {
                }
            }
        });
        rlvUserCenter.setAdapter(listAdapter);

        rlvUserCenter.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisiblePosition + 1 == listAdapter.getItemCount()) {
                    boolean isLoadingMore = loadingMore;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Recomputed on every scroll so the badge count and threshold checks use the
                // current position.
                lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();
                updateScrollButtons(dy);
            }
        });
    }

    private void initGoUpButton(View rootView) {
        ivGoUp = (ImageView) rootView.findViewById(R.id.iv_go_up);
        inLvCount = rootView.findViewById(R.id.in_lv_count);
        tvVisibleCount = (TextView) rootView.findViewById(R.id.tv_visible_count);
        tvTotalCount = (TextView) rootView.findViewById(R.id.tv_total_count);
        ivGoUp.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // Delegates to backToTop, which scrolls to the top only when the adapter has
                // items.
                if (ivGoUp.isShown()) {
                    backToTop();
                }
            }
        });

        // Jumps straight to position 0 without the item-count check backToTop performs.
        inLvCount.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                if (ivGoUp.isShown()) {
                    rlvUserCenter.scrollToPosition(0);
                }
            }
        });
    }

    /**
     * Shows the badge and go-up button once the last visible position is past bannerCount. A move
     * of 5 pixels or less either way changes nothing, scrolling up hides only the badge, and
     * falling back to bannerCount or below hides both. Example: with bannerCount 10 and 40 items,
     * scrolling down with lastVisiblePosition 12 shows 12 and 40.
     */
    private void updateScrollButtons(int dy) {

        if (lastVisiblePosition > bannerCount) {
            //dy>5 列表向下滚动
            if (dy > 5) {

                if (!inLvCount.isShown()) {
                    inLvCount.setVisibility(View.VISIBLE);
                }
                if (!ivGoUp.isShown()) {
                    ivGoUp.setVisibility(View.VISIBLE);
                }
                int currentVisible = lastVisiblePosition;

                List sourceList = listAdapter.getItems();
                int currentTotal = sourceList.size();

                // Positions count the header, so the last position can exceed the item count; the
                // shown number is capped at the total, so with 20 items and position 21 last
                // visible the badge reads 20 and 20.
                currentVisible = currentVisible > currentTotal ? currentTotal : currentVisible;

                tvVisibleCount.setText("" + currentVisible);
                tvTotalCount.setText("" + currentTotal);

            } else if (dy < -5) {
                //列表向上滚动
                if (inLvCount.isShown()) {
                    inLvCount.setVisibility(View.GONE);
                }
            }
        } else {
            if (inLvCount.isShown()) {
                inLvCount.setVisibility(View.GONE);
            }
            if (ivGoUp.isShown()) {
                ivGoUp.setVisibility(View.GONE);

            }

        }
    }

    /**
     * Maps a state code to the footer sections: -1 hides all, 0 hides all but leaves the no-more
     * area taking space, 1 shows the main footer section, 2 the no-data section and 3 the no-more
     * section. Other codes change nothing, and nothing happens before a footer is set.
     */
    public void setFooterState(int state) {

        if (listAdapter.getFooterView() == null) {
            return;
        }
        if (-1 == state) {

            llRecyclerFooter.setVisibility(View.GONE);
            rlNoData.setVisibility(View.GONE);
            rlNoMoreData.setVisibility(View.GONE);
        } else if (0 == state) {

            llRecyclerFooter.setVisibility(View.GONE);
            rlNoData.setVisibility(View.GONE);
            rlNoMoreData.setVisibility(View.INVISIBLE);

        } else if (1 == state) {

            llRecyclerFooter.setVisibility(View.VISIBLE);
            rlNoData.setVisibility(View.GONE);
            rlNoMoreData.setVisibility(View.GONE);

        } else if (2 == state) {

            llRecyclerFooter.setVisibility(View.GONE);
            rlNoData.setVisibility(View.VISIBLE);
            rlNoMoreData.setVisibility(View.GONE);
        } else if (3 == state) {
            llRecyclerFooter.setVisibility(View.GONE);
            rlNoData.setVisibility(View.GONE);
            rlNoMoreData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the saved login flag. Logged out: the login prompt and default avatar show, the stored
     * asset values are reset to "0", and the manager refreshes. Logged in: the cached avatar and
     * nickname show. Either way the user amount request follows, and a flag other than 0 or 1 goes
     * straight to it.
     */
    private void refreshUserState() {
        loginState = PrefUtils.getInt(activity, "uer_login_flaSg", 0);
        if (loginState == 0) {
            //未登录
            tvUserName.setText("登录");
            ivUserPhoto.setImageDrawable(activity.getResources().getDrawable(R.mipmap.default_avatar_circle));

            // Stored asset values are zeroed before reloadUserInfo, so the manager refresh that
            // follows runs after the reset.
            UserInfoModle.setCoinCount(activity, "0");
            UserInfoModle.setPrepayMoney(activity, "0");
            UserInfoModle.setTodayMakeMoney(activity, "0");
            UserInfoModle.setTotalMoney(activity, "0");
            UserInfoModle.setMyTask(activity, "0");
            UserInfoModle.setWithDrewAmount(activity, "0");

            reloadUserInfo();

        } else if (1 == loginState) {
            showCachedUserInfo();
        }

        requestUserInfo();
    }

    private void reloadUserInfo() {
        userInfoManager.refresh();

    }

    /**
     * Hands a successful user amount response to MainActivity for saving; a null model or another
     * host activity drops it.
     */
    private void applyUserInfo(UserInfoModle modle) {
        if (modle != null) {
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).saveUserInfo(modle);
            }
        }

    }

    /**
     * Writes the streak count and button title, stores the whole object as the button's tag for
     * its click handler, and fills the reward row when the adapter exists; null input leaves
     * everything as it was.
     */
    private void bindSignInfo(UserSignInfo Modles) {

        if (Modles != null) {
            tvSignDay.setText(Modles.getSerialDays());
            tvOnceSign.setText(Modles.getSignInBanner().getBanner_title());
            tvOnceSign.setTag(Modles);

            if (dayCoinAdapter != null) {
                dayCoinAdapter.setItems(Modles.getSignInfoList());
            }
        }
    }

    /**
     * Handles clicks routed to this fragment: name, avatar and retry. The avatar opens login when
     * logged out and settings when logged in, both under REQUEST_LOGIN; retry shows progress,
     * hides the error page and reloads.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_user_name:
                if (loginState == 0) {
                    startLoginForResult(REQUEST_LOGIN);
                }
                break;

            case R.id.iv_user_photo:
                if (loginState == 0) {
                    startLoginForResult(REQUEST_LOGIN);
                } else {
                    startActivityForResult(new Intent(activity, SettingActivity.class), REQUEST_LOGIN);
                    activity.applyEnterAnim();
                }
                break;

            case R.id.bt_try_again:
                inProgress.setVisibility(View.VISIBLE);
                inNetErrorPage.setVisibility(View.GONE);
                reloadData();
                break;
            default:
                break;
        }
    }

    /**
     * Marks the user logged in for this fragment on RESULT_OK; refreshUserState rereads the stored
     * flag on the next onResume.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_LOGIN) {
            loginState = 1;

        }
    }

    //顶部广告信息--------start-----------------

    private String buildBannerUrl() {
        // Banner list URL: the list endpoint with a fixed identifier parameter, passed through
        // buildRequestUrl.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("identifier", "zhuankeusersetting");
        return ApiUrls.buildRequestUrl(activity, ApiUrls.zdmListNewUrl, params);
    }

    /**
     * Each call starts a new task; its response arrives in onMessageReceived as
     * REQUEST_BANNER_LIST.
     */
    private void requestBannerList() {
        HttpHelper2 httpTask = new UserCenterHttpTask(activity, buildBannerUrl(),
                handler, REQUEST_BANNER_LIST);
        httpTask.setListener(new UserCenterResponseParser());
        httpTask.start2();
    }

    //顶部广告信息--------end-----------------

    private void requestUserInfo() {
        HttpHelper2 httpTask = new UserCenterHttpTask(activity, buildUserInfoUrl(),
                handler, REQUEST_USER_INFO);
        httpTask.setListener(new UserCenterResponseParser());
        httpTask.start2();
    }

    /**
     * Builds the action monitor URL: it adds actiontype, a timestamp as signdate and a sign
     * computed from the action type and that same timestamp, so both must come from one timestamp
     * read. A passed map is changed in place; null gets a fresh map.
     */
    private String buildSignedUrl(String actionType, HashMap<String, String> extraParams) {
        if (extraParams == null) {
            extraParams = new HashMap<>();
        }
        extraParams.put("actiontype", actionType);
        String timestamp = CommonUtils.getCurrentTimestamp();
        String sign = CommonUtils.buildRequestSign(getContext(), actionType, timestamp);
        extraParams.put("sign", sign);
        extraParams.put("signdate", timestamp);
        return ApiUrls.buildRequestUrl(getContext(), ApiUrls.userActionMonitorUrl, extraParams);
    }

    /**
     * Sign action with no extra parameters; the response comes back as REQUEST_SIGN_ACTION.
     */
    private void requestSignAction(String actionType) {
        String url = buildSignedUrl(actionType, null);
        HttpHelper2 httpTask = new HttpHelper2(activity, url, handler, REQUEST_SIGN_ACTION);
        httpTask.setListener(new UserCenterResponseParser());
        httpTask.start2();
    }

    /**
     * Task action with extra parameters; the response comes back as REQUEST_MISSION_ACTION, which
     * also reloads the banner list.
     */
    private void requestSignActionWithParams(String actionType, HashMap<String, String> extraParams) {
        String url = buildSignedUrl(actionType, extraParams);
        HttpHelper2 httpTask = new HttpHelper2(activity, url, handler, REQUEST_MISSION_ACTION);
        httpTask.setListener(new UserCenterResponseParser());
        httpTask.start2();
    }

    /**
     * User amount URL with no parameters beyond what buildRequestUrl adds.
     */
    private String buildUserInfoUrl() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        return ApiUrls.buildRequestUrl(activity, ApiUrls.userAmountUrl, params);
    }

    //下拉刷新>>>>>>>>>>>>>>>>>>>>>>

    @Override
    public void onRefresh() {
        // The spinner stays for two seconds, then is hidden and the reload starts; hiding it does
        // not wait for the responses.
        swipeContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(false);
                /**
                 * 开始执行刷新的逻辑
                 */
                reloadData();
            }
        }, 2000);
    }

    //下拉刷新<<<<<<<<<<<<<<<

    public void onPageSelected(int position) {

    }

    /**
     * Each resume refreshes visible adapter items, reloads banners and reruns the login state
     * check, which also requests user info.
     */
    @Override
    public void onResume() {

        if (listAdapter != null) {
            listAdapter.refreshIfVisible();
        }

        requestBannerList();
        refreshUserState();
        super.onResume();
    }

    @Override
    public void onPause() {
        if (listAdapter != null) {
            listAdapter.onHide();
        }
        super.onPause();
    }

    public void onVisibilityChanged(boolean visible) {
    }

    private void openWebPage(String webUri, boolean isNeedShare, HashMap<String, String> parameters) {

        if (parameters == null) {
            parameters = new HashMap<>();
        }
        Bundle bundle = new Bundle();
        if (!isNeedShare) {
            bundle.putBoolean("isNeedShare", false);
        }
        activity.openUrl(ApiUrls.buildRequestUrl(activity, webUri, parameters), bundle);
    }

    /**
     * Logged-in header from preferences: the avatar URL when present, the default avatar
     * otherwise, and the stored nickname.
     */
    private void showCachedUserInfo() {
        String logoUrl = PrefUtils.getString(activity, "uer_logo_url");
        if (!StringUtils.isEmpty(logoUrl)) {
            ivUserPhoto.setCircleImage(logoUrl);
        } else {
            ivUserPhoto.setImageDrawable(activity.getResources().getDrawable(R.drawable.default_avatar_circle));

        }
        tvUserName.setText(PrefUtils.getString(activity, "uer_nick_name"));
    }

    /**
     * Opens login for a result so onActivityResult can update loginState.
     */
    private void startLoginForResult(int requestCode) {
        Intent mainIntent = new Intent(activity, LoginActivity.class);
        startActivityForResult(mainIntent, requestCode);
        activity.applyEnterAnim();
    }

    /**
     * Turns each raw JSON response into Bundle entries that onMessageReceived reads, using the
     * same request codes. Each branch sets requset_ok and, on failure, error_msg.
     */
    class UserCenterResponseParser extends ResponseParser {
        @Override
        public void parseResponse(JSONObject response, Bundle data, int requestCode) {
            switch (requestCode) {

                case REQUEST_BANNER_LIST:
                    //顶部广告

                    try {
                        // An empty object counts as success with no banner entry, so the handler
                        // clears bannerList and leaves the adapter's items. A non-empty response
                        // without a banner key leaves requset_ok unset, which the handler reads as
                        // false.
                        if (StringUtils.isEmpty(response.toString()) || "{}".equals(response.toString())) {
                            data.putBoolean("requset_ok", true);
                            return;
                        }

                        boolean hasBanner = response.has("banner");
                        if (hasBanner) {
                            // The banner value is read as a string and parsed again into an array.
                            JSONArray array = new JSONArray(response.getString("banner"));
                            LinkedList<HomeModle> banner = JsonUtils.parseList(array, HomeModle.class);
                            data.putSerializable("banner", banner);
                            data.putBoolean("requset_ok", true);
                        }

                    } catch (Exception e) {
                        data.putBoolean("requset_ok", false);
                        data.putString("error_msg", "数据解析异常");
                    }
                    break;

                case REQUEST_USER_INFO:
                    //用户信息

                    try {
                        // A null parse result is reported as a failure with its own message.
                        UserInfoModle modle = JsonUtils.parseObject(response, UserInfoModle.class);
                        if (modle == null) {
                            data.putBoolean("requset_ok", false);
                            data.putString("error_msg", "获取用户资产数据失败");
                        } else {
                            data.putSerializable("data", modle);
                            data.putBoolean("requset_ok", true);
                        }
                    } catch (Exception ex) {
                        data.putBoolean("requset_ok", false);
                        data.putString("error_msg", "数据解析异常");
                    }
                    break;

                case REQUEST_SIGN_ACTION:
                case REQUEST_MISSION_ACTION:
                    try {
                        // Both action types return their result under banner; a missing key throws
                        // and is reported as a failure.
                        JSONObject jobj = response.getJSONObject("banner");
                        BannerModle bData = JsonUtils.parseObject(jobj, BannerModle.class);
                        if (bData == null) {
                            data.putBoolean("requset_ok", false);
                            data.putString("error_msg", "获取用户资产数据失败");
                        } else {
                            data.putSerializable("bannerData", bData);
                            data.putBoolean("requset_ok", true);
                        }
                    } catch (Exception e) {
                        data.putBoolean("requset_ok", false);
                        data.putString("error_msg", "获取用户资产数据失败");
                    }
                    break;
            }

        }
    }

    /**
     * Adds nothing to HttpHelper2; banner and user info requests use it, while action requests use
     * HttpHelper2 directly.
     */
    class UserCenterHttpTask extends HttpHelper2 {
        public UserCenterHttpTask(BaseActivity activity, String url, Handler handler, int requestCode) {
            super(activity, url, handler, requestCode);
        }
    }


    //倒计时------------------------start-------------------------

    private void updateCountdown(long countDown) {

        // Formats milliseconds as HH:MM:SS with two-digit padding; hours are not wrapped, so
        // 3723500 ms gives 01:02:03 and 100 hours shows as 100.
        StringBuilder sb = new StringBuilder();

        long time = countDown / 1000;
        long minute = time / 60;
        long hour = minute / 60;

        if (hour < 10) {
            sb.append("0" + hour);
        } else {
            sb.append("" + hour);
        }

        sb.append(":");

        minute = minute % 60;
        if (minute < 10) {
            sb.append("0" + minute);
        } else {
            sb.append("" + minute);
        }

        sb.append(":");

        time = time % 60;
        if (time < 10) {
            sb.append("0" + time);
        } else {
            sb.append("" + time);
        }

        if (tvCountdown != null) {
            tvCountdown.setText(sb.toString());
        }
    }

    /**
     * Each tick updates the label while countdownText is non-empty; once it is empty, the tick
     * cancels the timer stored in countDownTimer.
     */
    public class CoinCountDownTimer extends CountDownTimer {

        public CoinCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (!StringUtils.isEmpty(countdownText)) {
                updateCountdown(millisUntilFinished);
            } else {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
        }

        @Override
        public void onFinish() {
            tvCountdown.setText(countdownFinishText);
        }
    }

    /**
     * Cancels this fragment's timer and the adapter's timers and unregisters from the user info
     * manager before the base teardown.
     */
    @Override
    public void onDestroy() {
        if (workerThread != null) {
            workerThread = null;
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (listAdapter != null) {
            listAdapter.releaseTimers();
        }

        userInfoManager.unregister(this);

        super.onDestroy();
    }

    @Override
    public void backToTop() {
        if (rlvUserCenter != null && listAdapter != null && listAdapter.getItemCount() > 0) {
            rlvUserCenter.scrollToPosition(0);
        }
    }

    private Thread workerThread;

    /**
     * Shared reload path for refresh, retry and re-showing: the base reload first, then banners
     * and user info; it does not reread the login flag.
     */
    @Override
    public void reloadData() {
        super.reloadData();
        requestBannerList();
        requestUserInfo();
    }

    /**
     * fragment 重新显示时刷新数据
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads only when the fragment becomes shown, not when it is hidden.
        if (!hidden) {
            reloadData();
        }
    }

}
