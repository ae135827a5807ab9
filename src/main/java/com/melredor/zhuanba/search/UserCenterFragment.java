/*
 * Drives a user-center screen: a header with avatar, name and sign-in button, asset figures, a
 * banner slider, a shortcut grid and stacked banner sections. The view is inflated once per
 * instance, and the settings-banner request is built and started at that point. Responses arrive
 * as Messages on the inherited handler after DataParser has filled their Bundle, and
 * onMessageReceived checks the status keys before passing them to onDataLoaded or bindUserInfo.
 * Resuming or unhiding re-reads login state, fetches user data and schedules a slider tick;
 * pausing or hiding stops the cycling. Login-gated taps go through startActivityForResult, and
 * onActivityResult marks the user as logged in.
 */
package com.melredor.zhuanba.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.adapter.BannerAdapter;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.activity.LoginActivity;
import com.melredor.zhuanba.activity.MainActivity;
import com.melredor.zhuanba.activity.SettingActivity;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.api.HttpHelper2;
import com.melredor.zhuanba.api.response.ResponseParser;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.BannerSectionModle;
import com.melredor.zhuanba.bean.Constdata;
import com.melredor.zhuanba.bean.UserInfoModle;
import com.melredor.zhuanba.bean.UserSignInfo;
import com.melredor.zhuanba.manager.SwipeRefreshManager;
import com.melredor.zhuanba.listener.ActionListener;
import com.melredor.zhuanba.home.BannerFragment;
import com.melredor.zhuanba.user.UserInfoManager;
import com.melredor.zhuanba.utils.ArticleUtils;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.utils.ScreenUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.BannerThreeImages;
import com.melredor.zhuanba.view.ImageNetView;
import com.melredor.zhuanba.view.MyGridView;
import com.melredor.zhuanba.view.MyScrollView;
import com.melredor.zhuanba.view.SuperSwipeRefreshLayout;
import com.melredor.zhuanba.wedget.viewimage.Animations.SliderAnimation;
import com.melredor.zhuanba.wedget.viewimage.Animations.SliderLayout;
import com.melredor.zhuanba.wedget.viewimage.Indicators.PagerIndicator;
import com.melredor.zhuanba.wedget.viewimage.slider.BannerSlideItem;
import com.melredor.zhuanba.wedget.viewimage.slider.BaseSlideItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own listener for clicks, scrolling, swipe refresh, pager changes and slider
 * taps, so each callback below shares the same fields.
 */
public class UserCenterFragment extends BannerFragment
        implements View.OnClickListener, ActionListener, MyScrollView.OnScrollListener,
        SuperSwipeRefreshLayout.OnSwipeRefreshListener, PagerIndicator.PageChangeListener, BaseSlideItem.OnSliderClickListener {

    /**
     * Request code for both the login screen and the settings screen; a RESULT_OK from either sets
     * loginState to 1.
     */
    private static final int REQUEST_LOGIN = 1;
    /**
     * On a successful login, onActivityResult replays the click on the second shortcut banner.
     */
    private static final int REQUEST_LOGIN_BANNER = 6;
    /**
     * On a successful login, onActivityResult replays the click on the first shortcut banner. Its
     * value matches MSG_HOME_DATA, but request codes and message codes are compared in separate
     * places and never mix.
     */
    private static final int REQUEST_SIGN_IN_LOGIN = 2;


    /**
     * Passed to the settings-banner request and used by DataParser to pick the list-parsing
     * branch.
     */
    private static final int MSG_HOME_DATA = 2;
    /**
     * Passed to each user-asset request and used by DataParser to pick the single-object branch.
     */
    private static final int MSG_USER_INFO = 7;

    /**
     * Posted locally with no Bundle data, so onMessageReceived skips the status check for this
     * code only.
     */
    private static final int MSG_SLIDER_TICK = 3;

    private RelativeLayout sliderContainer;
    private BaseActivity activity;
    /**
     * Cached so that later onCreateView calls return the same inflated tree instead of inflating
     * again.
     */
    private View rootView8;
    private Button retryButton;
    /**
     * Created once by loadSettingData and restarted with start2 on retry, pull-to-refresh and
     * unhide.
     */
    private HttpHelper2 dataRequest;
    private Bundle arguments;
    private ImageNetView avatarView;
    private TextView userNameView;
    private View userHeadView;
    private MyScrollView scrollView;
    private ProgressBar progressBar;
    private View netErrorPage;
    private ImageView serviceImage, qrImage;

    private MyGridView areaGrid;

    /*资产*/
    private TextView coinView, getMoneyView, moneyView, coinMoneyView;

    /**
     * 0 means logged out and 1 means logged in. refreshLoginState reads it from prefs, and
     * onActivityResult sets it to 1 after a login.
     */
    private int loginState = 0;

    /**
     * banner轮转
     */
    private SliderLayout slider;

    /**
     * Upper bound shared by the parse loop and the bind loop, which both look for keys "section1"
     * through "section10".
     */
    private static int sectionCount = 10;

    /*
    数据区块
     */
    private LinearLayout sectionContainer;

    private BannerThreeImages littleBanner;
    private BannerThreeImages newUserBanner;

    private ImageNetView firstBannerView;
    private ImageNetView secondBannerView;


    private SuperSwipeRefreshLayout swipeContainer;
    private TextView signInButton;

    /*
    用户管理器
     */
    private UserInfoManager userInfoManager;

    /*
    数据是否加载成功
     */
    private boolean dataLoaded = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached here because every binding method and click handler below uses it, and onCreate
        // always runs before onCreateView.
        activity = getBaseActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call inflates, binds and starts loading; later calls reuse the cached
        // tree.
        if (rootView8 == null) {
            arguments = getArguments();
            rootView8 = inflater.inflate(R.layout.f_user_center, container, false);
            bindViews(rootView8);

            // Must run before start2, because it is what assigns dataRequest.
            loadSettingData();
            dataRequest.start2();


        }

        // Runs on every onCreateView, so the manager receives this fragment and is asked for fresh
        // data each time the view is handed out.
        userInfoManager = UserInfoManager.getInstance(getContext());
        userInfoManager.register(this);
        userInfoManager.refresh();

        // A reused view may still belong to the previous container, and Android throws if a view
        // that has a parent is added again.
        if (rootView8.getParent() != null) {
            ((ViewGroup) rootView8.getParent()).removeView(rootView8);
        }
        return rootView8;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the register call in onCreateView so the manager stops calling back into a
        // destroyed fragment.
        userInfoManager.unregister(this);
    }

    @Override
    protected void onMessageReceived(Message msg) {
        super.onMessageReceived(msg);

        // Request messages carry "requset_ok", "error_code" and "error_msg" in this Bundle; the
        // slider tick carries nothing.
        Bundle bundle = msg.getData();


        // A request message fails when the parser did not set requset_ok or the error code is not
        // "0". For example, a home response with requset_ok true and error code "1" shows
        // error_msg and leaves dataLoaded false, so onHiddenChanged requests the data again.
        if (msg.what != MSG_SLIDER_TICK && (!bundle.getBoolean("requset_ok") || !bundle.getString("error_code").equals("0"))) {
            if (MSG_HOME_DATA == msg.what) {
                this.dataLoaded = false;
            }

            activity.showToast(bundle.getString("error_msg"));

            hideLoading(msg.arg1);

            return;
        }


        switch (msg.what) {
            case MSG_USER_INFO:
                // DataParser puts the parsed UserInfoModle under "data" for this code.
                bindUserInfo((UserInfoModle) bundle.getSerializable("data"));

                break;
            case MSG_HOME_DATA:
                // dataLoaded becomes true only after binding, which stops onHiddenChanged from
                // refetching.
                onDataLoaded(bundle);
                this.dataLoaded = true;

                break;

            case MSG_SLIDER_TICK:
                // Stopping before starting keeps repeated ticks from resume and unhide from
                // stacking up cycles.
                if (slider != null) {
                    slider.stopAutoCycle();
                    slider.startAutoCycle(500, 5000, true);
                }

                break;
        }

        // Reached only by messages that passed the status check; failures hide the bar through
        // hideLoading instead.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 绑定组件
     *
     * @param view 主view
     */
    private void bindViews(View view) {
        this.swipeContainer = (SuperSwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        this.swipeContainer.setOnSwipeRefreshListener(this);
        // Hands the refresh layout to the shared SwipeRefreshManager in addition to wiring this
        // fragment as its listener.
        SwipeRefreshManager.getInstance().attach(this.swipeContainer);

        this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        this.netErrorPage = view.findViewById(R.id.include_net_error_page);
        this.retryButton = (Button) view.findViewById(R.id.bt_try_again);
        retryButton.setOnClickListener(this);

        scrollView = (MyScrollView) view.findViewById(R.id.scoll_lyout);
        scrollView.setOnScrollListener(this);
        // Posted so the scroll to the top happens after the first layout pass, when the content
        // has a measured height.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_UP);
            }
        });


        bindUserHeader(view);

        bindBannerViews(view);
    }

    /**
     * 绑定组件
     *
     * @param view 主view
     */
    private void bindBannerViews(View view) {
        this.sliderContainer = (RelativeLayout) view.findViewById(R.id.rl_slider);
        ViewGroup.LayoutParams params = this.sliderContainer.getLayoutParams();
        // The slider is a quarter of the screen width tall; a 1080 px wide screen gives 270 px.
        // setupSlider reuses this height to size slide images.
        params.height = CommonUtils.getScreenWidth(activity) / 4;

        this.sliderContainer.setLayoutParams(params);


        this.slider = (SliderLayout) view.findViewById(R.id.slider);
        this.sectionContainer = (LinearLayout) view.findViewById(R.id.ll_section);

        // 快捷入口
        this.areaGrid = (MyGridView) view.findViewById(R.id.gv_area2);
        // The shortcut grid is fixed at four columns, whatever the number of items.
        this.areaGrid.setNumColumns(4);

        bindLittleBanner(view);

        bindNewUserBanner(view);

        bindAssetViews(view);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /*-------------以下是用户信息相关代码-----------------*/
    private void bindUserHeader(View view) {
        this.userHeadView = view.findViewById(R.id.include_user_head);
        this.userNameView = (TextView) view.findViewById(R.id.tv_user_name);
        this.userNameView.setOnClickListener(this);
        this.avatarView = (ImageNetView) view.findViewById(R.id.iv_user_photo);
        this.avatarView.setOnClickListener(this);

        this.qrImage = (ImageView) view.findViewById(R.id.iv_head_qr);
        this.serviceImage = (ImageView) view.findViewById(R.id.iv_head_kf);

        // On API 21 and above the header is padded down by the status-bar height so its content
        // clears that strip.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            userHeadView.setPadding(0, ScreenUtils.getStatusBarHeight(activity), 0, 0);
        }

        qrImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the avatar, this icon opens settings whatever the login state, and no
                // result is requested.
                activity.openActivity(SettingActivity.class);
            }
        });

        serviceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        signInButton = (TextView) view.findViewById(R.id.tv_qiandao);
        // Stays hidden until bindUserInfo receives both a sign URL and a sign title.
        signInButton.setVisibility(View.GONE);
    }


    /*-----------以下是入口模块的数据绑定方法-----------*/

    /**
     * 绑定快捷栏目
     *
     * @param grid       GridView控件
     * @param bannerList banner列表
     * @param section    信息来源栏目
     */
    private void setupGrid(MyGridView grid, final List<BannerModle> bannerList, final String section) {
        // A null or empty list hides the grid, and no adapter is set.
        if (bannerList == null || bannerList.size() <= 0) {
            grid.setVisibility(View.GONE);
            return;
        }

        grid.setVisibility(View.VISIBLE);

        final BannerAdapter adapter = BannerAdapter.newInstance(activity);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list handed to the adapter, so the two stay
                // aligned as long as that list is not changed.
                BannerModle banner = bannerList.get(position);

                // Items flagged "1" carry a marker view; the first tap records the title through
                // ArticleUtils.markRead and hides the marker before the banner opens.
                if ("1".equals(banner.getBanner_flag())) {
                    View flagView = view.findViewById(R.id.v_flag);
                    if (flagView != null) {
                        ArticleUtils.markRead(activity, banner.getBanner_title());
                        flagView.setVisibility(View.GONE);
                    }

                }

                activity.handleBannerClick(banner, arguments);
                // Analytics event under page "user_center_setting", using the section name passed
                // in ("area2" from onDataLoaded).
                activity.trackAnalytics(activity, "user_center_setting", banner.getBanner_title(), section, banner.getBanner_title());
            }
        });
        adapter.setBanners(bannerList);
        grid.setAdapter(adapter);
    }

    /**
     * 刷新用户登录状态
     */
    private void refreshLoginState() {
        // Missing prefs default to 0, so a fresh install shows the logged-out header.
        loginState = PrefUtils.getInt(activity, "uer_login_flaSg", 0);


        // Logged out: the default avatar and a "登录" prompt are shown, and every stored asset
        // figure is reset to "0".
        if (loginState == 0) {
            userNameView.setText("登录");
            avatarView.setImageDrawable(activity.getResources().getDrawable(R.mipmap.default_avatar_circle));
            UserInfoModle.setCoinCount(activity, "0");
            UserInfoModle.setPrepayMoney(activity, "0");
            UserInfoModle.setTodayMakeMoney(activity, "0");
            UserInfoModle.setTotalMoney(activity, "0");
            UserInfoModle.setMyTask(activity, "0");
            UserInfoModle.setWithDrewAmount(activity, "0");

            clearUserInfo();
        } else if (1 == loginState) {
            showUserInfo();
        }

        // User asset data is requested in both states, after the header has been updated from
        // prefs.
        loadUserData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_user_photo:
                // Logged-out taps open login; logged-in taps open settings. Both use
                // REQUEST_LOGIN, so either RESULT_OK sets loginState to 1.
                if (loginState == 0) { //交由用户管理页面处理
                    startLoginForResult(REQUEST_LOGIN);
                } else { //已登录时打开设置页面
                    startActivityForResult(new Intent(activity, SettingActivity.class), REQUEST_LOGIN);
                    activity.applyEnterAnim();
                }

                break;

            case R.id.tv_user_name:
                // The name only reacts while logged out; logged in, it is plain text.
                if (loginState == 0) {
                    startLoginForResult(REQUEST_LOGIN);
                }

                break;


            case R.id.bt_try_again:
                // Shows the spinner and hides the error page, then restarts the settings-banner
                // request and fetches user data again.
                progressBar.setVisibility(View.VISIBLE);
                netErrorPage.setVisibility(View.GONE);
                dataRequest.start2();
                loadUserData();
                break;

            default:
                break;
        }
    }

    /**
     * 打开banner或签到页面
     *
     * @param banner 精选banner链接
     */
    private void openBannerOrSignIn(BannerModle banner) {
        // With no banner or an empty sub_value, a web banner is built that points at the check-in
        // task URL and carries click-track JSON, so the tap still leads somewhere.
        if (banner == null || StringUtils.isEmpty(banner.getSub_value())) {
            HashMap<String, Object> trackData = new HashMap<>();
            banner = new BannerModle();
            banner.setSub_type("web");
            trackData.put("标题", "签到");
            trackData.put("位置", "广告位");
            banner.setClick_track(JsonUtils.toJson(trackData));
            banner.setSub_value(ApiUrls.buildRequestUrl(activity, ApiUrls.checkinTaskUrl, new HashMap<String, String>()));
        }

        activity.handleBannerClick(banner, arguments);
    }

    /**
     * 打开banner页面
     *
     * @param banner 精选banner链接
     */
    private void openBanner(BannerModle banner) {
        activity.handleBannerClick(banner, arguments);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results leave loginState unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_LOGIN:
                loginState = 1;
                break;

            case REQUEST_SIGN_IN_LOGIN:
                loginState = 1;
                // Replays the tap that triggered the login so the user goes on to the sign-in
                // target.
                firstBannerView.performClick();

                break;
            case REQUEST_LOGIN_BANNER:
                loginState = 1;
                secondBannerView.performClick();
                break;
        }
    }

    /*------------以下是网络数据请求的代码-------------*/

    private String buildLoginUrl() {
        // LinkedHashMap keeps the parameters in the order they are put.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("mid", PrefUtils.getString(activity, "login_mid"));
        params.put("head", PrefUtils.getString(activity, "uer_logo_url"));
        params.put("name", PrefUtils.getString(activity, "uer_nick_name"));
        params.put("type", PrefUtils.getString(activity, "login_type"));

        return ApiUrls.buildRequestUrl(activity, ApiUrls.userLoginUrl, params);
    }

    /**
     * 构建设置页面的URL
     *
     * @return 设置页面的URL
     */
    private String buildSettingUrl() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // This identifier selects which banner list the bannerListUrl endpoint returns.
        params.put("identifier", "zhuankeusersetting");

        return ApiUrls.buildRequestUrl(activity, ApiUrls.bannerListUrl, params);
    }

    /**
     * 构建用户资产信息的URL
     *
     * @return 用户资产信息的URL
     */
    private String buildUserDataUrl() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // No extra parameters; anything else in the request comes from buildRequestUrl.
        return ApiUrls.buildRequestUrl(activity, ApiUrls.userAmountUrl, params);
    }


    /**
     * Attached to each request through setListener; it writes parsed lists and status flags into
     * the Bundle that onMessageReceived later reads.
     */
    class DataParser extends ResponseParser {

        @Override
        public void parseResponse(JSONObject json, Bundle bundle, int what) {
            switch (what) {
                case MSG_HOME_DATA:
                    try {
                        // An empty body is treated as success with nothing to bind.
                        if (StringUtils.isEmpty(json.toString())) {
                            bundle.putBoolean("requset_ok", true);
                            return;
                        }

                        //轮转图
                        if (json.has("rows")) {
                            String rows = json.getString("rows");

                            if (rows != null) {
                                bundle.putSerializable("rows", (LinkedList) JsonUtils.parseList(new JSONArray(rows),
                                        BannerModle.class));
                                bundle.putBoolean("requset_ok", true);
                            } else {
                                bundle.putString("error_msg", "数据解析异常");
                            }
                        }

                        if (json.has("guid_category")) {
                            String rows = json.getString("guid_category");
                            if (rows != null) {
                                bundle.putSerializable("guid_category", (LinkedList) JsonUtils.parseList(new JSONArray(rows),
                                        BannerModle.class));
                                bundle.putBoolean("requset_ok", true);
                            } else {
                                bundle.putString("error_msg", "数据解析异常");
                            }
                        }

                        if (json.has("user_base")) {
                            String rows = json.getString("user_base");
                            if (rows != null) {
                                bundle.putSerializable("user_base", (LinkedList) JsonUtils.parseList(new JSONArray(rows),
                                        BannerModle.class));
                                bundle.putBoolean("requset_ok", true);
                            } else {
                                bundle.putString("error_msg", "数据解析异常");
                            }
                        }

                        if (json.has("user_head")) {
                            String rows = json.getString("user_head");
                            if (rows != null) {
                                bundle.putSerializable("user_head", (LinkedList) JsonUtils.parseList(new JSONArray(rows),
                                        BannerModle.class));
                                bundle.putBoolean("requset_ok", true);
                            } else {
                                bundle.putString("error_msg", "数据解析异常");
                            }
                        }

                        if (json.has("little_banner")) {
                            String rows = json.getString("little_banner");
                            if (rows != null) {
                                bundle.putSerializable("little_banner", (LinkedList) JsonUtils.parseList(new JSONArray(rows),
                                        BannerModle.class));
                                bundle.putBoolean("requset_ok", true);
                            } else {
                                bundle.putString("error_msg", "数据解析异常");
                            }
                        }

                        // Section keys are parsed without the null check used above; any failure
                        // falls through to the catch.
                        for (int i = 1; i <= sectionCount; i++) {
                            String bannerSection = "section" + i;
                            if (json.has(bannerSection)) {
                                String rows = json.getString(bannerSection);

                                bundle.putSerializable(bannerSection, (LinkedList) JsonUtils.parseList(new JSONArray(rows),
                                        BannerModle.class));
                                bundle.putBoolean("requset_ok", true);
                            }
                        }


                    } catch (Exception e) {
                        // Overwrites any true flag set by earlier keys, so one bad key fails the
                        // whole response.
                        bundle.putBoolean("requset_ok", false);
                        bundle.putString("error_msg", "数据解析异常");
                    }
                    break;

                case MSG_USER_INFO:
                    try {
                        UserInfoModle data = JsonUtils.parseObject(json, UserInfoModle.class);
                        // A null parse result is reported as a failure to get asset data rather
                        // than as a parse error.
                        if (data != null) {
                            bundle.putSerializable("data", data);

                            bundle.putBoolean("requset_ok", true);
                        } else {
                            bundle.putBoolean("requset_ok", false);
                            bundle.putString("error_msg", "获取用户资产数据失败");
                        }
                    } catch (Exception e) {
                        bundle.putBoolean("requset_ok", false);
                        bundle.putString("error_msg", "数据解析异常");
                    }
                    break;
            }
        }
    }

    /**
     * Adds nothing to HttpHelper2; it only lets the requests here be created under their own type.
     */
    class ApiRequest extends HttpHelper2 {

        public ApiRequest(BaseActivity activity, String url, Handler handler, int msg) {
            super(activity, url, handler, msg);
        }
    }


    /**
     * 加载设置页面banner的数据
     */
    private void loadSettingData() {
        // Only configures the request; callers start it with start2.
        dataRequest = new ApiRequest(activity, buildSettingUrl(), handler, MSG_HOME_DATA);
        dataRequest.setListener(new DataParser());
    }


    /**
     * 获取用户资产数据
     */
    private void loadUserData() {
        // A new request object is built on each call, with its own parser, and started at once.
        HttpHelper2 apiRequest = new ApiRequest(activity, buildUserDataUrl(), handler, MSG_USER_INFO);
        apiRequest.setListener(new DataParser());
        apiRequest.start2();
    }

    @Override
    public void onSliderClick(BaseSlideItem slider) {
        //广告轮播图处理
        try {
            // "extra" and "position" are written by setupSlider for each slide.
            BannerModle curBanner = (BannerModle) slider.getBundle().getSerializable("extra");

            activity.handleBannerClick(curBanner, arguments);

            activity.trackAnalytics(activity, "user_center_setting", "轮转图", "lunzhuantu",
                    slider.getBundle().getString("position"));
        } catch (Exception e) {
            if (Constdata.QMM_DEBUG) {
                e.printStackTrace();
            }
            // A slide that cannot be handled hides the whole slider area.
            sliderContainer.setVisibility(View.GONE);
        }
    }


    @Override
    public void onRefresh() {
        // The spinner stays visible for 2000 ms, then is cleared just before both requests
        // restart.
        swipeContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(false);

                reloadData();
            }
        }, 2000);

    }

    @Override
    public void reloadData() {
        super.reloadData();


        // Both indicators are hidden, so a reload runs without the progress bar.
        this.progressBar.setVisibility(View.GONE);
        this.netErrorPage.setVisibility(View.GONE);
        dataRequest.start2();
        loadUserData();

    }

    private void hideLoading(int what) {
        progressBar.setVisibility(View.GONE);
    }


    @Override
    public void onResume() {
        // The tick fires 4000 ms after resume and restarts slider cycling; login state is
        // refreshed before super.onResume.
        handler.sendEmptyMessageDelayed(MSG_SLIDER_TICK, 4000);

        refreshLoginState();

        super.onResume();
    }

    @Override
    public void onPause() {
        // Cycling stops while the fragment is paused; the next resume schedules a new tick.
        if (this.slider != null) {
            this.slider.stopAutoCycle();
        }

        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            // Unhiding does the same work as onResume: a delayed slider tick and a login-state
            // refresh.
            handler.sendEmptyMessageDelayed(MSG_SLIDER_TICK, 4000);

            this.progressBar.setVisibility(View.GONE);

            refreshLoginState();

            // The home request is only repeated if the last one did not finish binding. The null
            // check covers an unhide that comes before onCreateView has built the request.
            if (!this.dataLoaded && this.dataRequest != null) {

                this.dataRequest.start2();
            }
        } else {
            if (this.slider != null) {
                this.slider.stopAutoCycle();
            }
        }
    }


    /**
     * 打开广告或网页
     *
     * @param endpoint    url连接
     * @param needppshare 是否需要分享
     * @param params      附带参数
     */
    private void openWebPage(String endpoint, boolean needppshare, HashMap<String, String> params) {
        // A null map is replaced so buildRequestUrl always receives parameters.
        if (params == null) {
            params = new HashMap<>();
        }

        Bundle bundle = new Bundle();
        // The share flag is only put when sharing is off; when it is on, the Bundle stays empty.
        if (!needppshare) {
            bundle.putBoolean("isNeedShare", false);
        }

        activity.openUrl(ApiUrls.buildRequestUrl(activity, endpoint, params), bundle);

    }

    /**
     * 显示用户信息
     */
    private void showUserInfo() {
        // The avatar comes from the stored logo URL, or the default circle image when that URL is
        // empty.
        String url = PrefUtils.getString(activity, "uer_logo_url");

        if (!StringUtils.isEmpty(url)) {
            avatarView.setCircleImage(url);

        } else {
            avatarView.setImageDrawable(activity.getResources().getDrawable(R.mipmap.default_avatar_circle));
        }

        userNameView.setText(PrefUtils.getString(activity, "uer_nick_name"));

    }

    /*----------以下是banner的数据绑定方法--------*/

    /**
     * 绑定banner轮转
     */
    private void setupSlider(LinkedList<BannerModle> banners) {
        try {

            // A null or empty list hides the slider container instead of leaving an empty pager.
            if (banners != null && banners.size() > 0) {
                this.sliderContainer.setVisibility(View.VISIBLE);

                // Old slides are cleared first, so a reload replaces them instead of appending.
                this.slider.removeAllSliders();

                for (BannerModle row : banners) {
                    BannerSlideItem textSliderView = new BannerSlideItem(getActivity());
                    textSliderView.setOnSliderClickListener(this);

                    // Each image is requested at screen width by the container height set in
                    // bindBannerViews.
                    textSliderView.setImageUrl(row.getBanner_pic(), CommonUtils.getScreenWidth(activity),
                            this.sliderContainer.getLayoutParams().height);
                    // The banner and its title ride in the slide's Bundle, where onSliderClick
                    // reads them back.
                    textSliderView.getBundle().putSerializable("extra", row);
                    textSliderView.getBundle().putString("position", row.getBanner_title());
                    this.slider.addSlider(textSliderView);
                }

                this.slider.setPresetTransformer(SliderLayout.PresetTransformer.Default);

                this.slider.setCustomIndicator((PagerIndicator) rootView8.findViewById(R.id.custom_indicator));
                this.slider.setCustomAnimation(new SliderAnimation());
                // Page changes on the indicator are reported to this fragment, which implements
                // PageChangeListener.
                this.slider.getPagerIndicator().setVPPageChangeAction(this);
            } else {
                this.sliderContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            if (Constdata.QMM_DEBUG) {
                e.printStackTrace();
            }
            this.sliderContainer.setVisibility(View.GONE);
        }
    }



    private void bindSections(Bundle bundle) {
        // The new-user banner is bound before the section container is rebuilt.
        bindNewUserData(bundle);

        if (this.sectionContainer != null) {
            // The container is emptied so repeated loads do not stack duplicate sections.
            this.sectionContainer.removeAllViews();
        }

        for (int i = 1; i <= sectionCount; i++) {
            String bannerSection = "section" + i;
            // Analytics title for the section; "section3", for example, is tracked as "多宫格3".
            String section = "多宫格" + i;
            LinkedList<BannerModle> banners = (LinkedList<BannerModle>) bundle.getSerializable(bannerSection);
            // Missing or empty section keys add no view, so numbering gaps simply collapse.
            if (banners != null && banners.size() > 0) {
                BannerThreeImages threeImages = new BannerThreeImages(activity);
                threeImages.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                bindBannerItems(threeImages, banners, "user_center_setting", bannerSection, section, null);
                sectionContainer.addView(threeImages);
            }
        }
    }

    /**
     * 绑定三宫格组件
     *
     * @param view 主view
     */
    private void bindLittleBanner(View view) {
        this.littleBanner = (BannerThreeImages) view.findViewById(R.id.bti_little_banner);
        // Hidden until bindLittleBannerData receives a list it accepts.
        littleBanner.setVisibility(View.GONE);
    }

    /**
     * 绑定新手banner组件
     */
    private void bindNewUserBanner(View view) {
        this.newUserBanner = (BannerThreeImages) view.findViewById(R.id.bti_new_user);
        // Hidden until bindNewUserData finds banners under "setting_new_user".
        this.newUserBanner.setVisibility(View.GONE);
    }


    /**
     * 绑定资产视图
     *
     * @param view 主view
     */
    private void bindAssetViews(View view) {
        this.coinView = (TextView) view.findViewById(R.id.tv_user_coin);
        this.getMoneyView = (TextView) view.findViewById(R.id.tv_get_money);
        this.moneyView = (TextView) view.findViewById(R.id.tv_user_money);
        this.coinMoneyView = (TextView) view.findViewById(R.id.tv_user_coin_money);

        getMoneyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }


    /**
     * 绑定三宫格
     *
     * @param threeImages 三宫格组件
     */
    private void bindLittleBannerData(LinkedList<BannerModle> threeImages) {
        // Only 1 to 3 items are shown; 0 or 4 items hide the block.
        if (threeImages == null || threeImages.size() <= 0 || threeImages.size() > 3) {
            this.littleBanner.setVisibility(View.GONE);
            return;
        }

        this.littleBanner.setVisibility(View.VISIBLE);
        // The extra "littleBanner" argument is the markData passed to bindBanners; sections and
        // the new-user banner pass null there.
        bindBannerItems(littleBanner, threeImages, "user_center_setting", "littleBanner",
                "三宫格", "littleBanner");
    }

    /**
     * 绑定新手banner
     *
     * @param bundle 包裹数据
     */
    private void bindNewUserData(Bundle bundle) {
        // Banners flagged "1" are collected as unread.
        List<BannerModle> banners = (List<BannerModle>) bundle.getSerializable("setting_new_user");
        List<BannerModle> unReadBanners = new ArrayList<>();

        if (banners != null && banners.size() > 0) {
            this.newUserBanner.setVisibility(View.VISIBLE);
            for (BannerModle banner : banners) {
                if ("1".equals(banner.getBanner_flag())) {
                    unReadBanners.add(banner);
                }
            }

            // For a user whose "new_user" pref is "1" and who has unread items, only the unread
            // items are shown, with the first styled as a single full cell. For example, [A(flag
            // 1), B(flag 0)] binds just [A].
            if ("1".equals(PrefUtils.getString(activity, "new_user", "0"))
                    && unReadBanners.size() > 0) {
                BannerSectionModle section = new BannerSectionModle();
                section.setSection_column_count("1");
                section.setSection_row_count("1");
                section.setSection_ratio("1");
                section.setSection_height("4");
                section.setSection_combine("");

                unReadBanners.get(0).setBanner_section(JsonUtils.toJson(section));
            } else {
                if (unReadBanners.size() > 0) {
                    // Otherwise the unread items are removed from the Bundle's own list and the
                    // rest are shown, so the same example binds [B].
                    banners.removeAll(unReadBanners);
                }

                unReadBanners = banners;
            }

            bindBannerItems(newUserBanner, unReadBanners, "user_center_setting", "setting_new_user",
                    "新手活动", null);
        } else {
            this.newUserBanner.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定组件条目
     *
     * @param threeImages 多宫格
     * @param banners     条目列表
     * @param section     信息来源栏目
     */
    private void bindBannerItems(BannerThreeImages threeImages, List<BannerModle> banners, final String page,
                                 final String section, final String title, String markData) {
        // Every click on a bound item opens the banner and logs analytics under the page, title
        // and section given here.
        threeImages.bindBanners(banners, markData);
        threeImages.setBannerOnClick(new BannerThreeImages.OnBannerClickListener() {
            @Override
            public void onBannerClick(View view, BannerModle banner) {
                activity.handleBannerClick(banner, arguments);
                activity.trackAnalytics(activity, page, title, section, banner.getBanner_title());
            }
        });
    }

    /**
     * 加载完成
     *
     * @param bundle 包裹数据
     */
    private void onDataLoaded(Bundle bundle) {
        // Each step reads its own key; an exception in one step skips the steps after it.
        if (bundle == null) {
            return;
        }

        try {
            // Shortcut grid first, then slider, little banner and numbered sections.
            setupGrid(areaGrid, (LinkedList<BannerModle>) bundle.getSerializable("guid_category"), "area2");

            setupSlider((LinkedList<BannerModle>) bundle.getSerializable("rows"));

            bindLittleBannerData((LinkedList<BannerModle>) bundle.getSerializable("little_banner"));

            bindSections(bundle);
        } catch (Exception e) {
        }
    }


    @Override
    public void onRefreshVisibility(boolean isLoading) {

    }

    @Override
    public void onPullEnable(boolean isReady) {

    }


    @Override
    public void backToTop() {
        // Scrolls the page back to the top.
        if (this.scrollView != null) {
            this.scrollView.scrollTo(0, 0);
        }
    }

    @Override
    public void onScroll(int scrollY) {
    }

    private void clearUserInfo() {

    }

    @Override
    public void onTaskCount(int count) {
    }

    @Override
    public void onCoinChanged(int aliCoin) {
    }

    @Override
    public void showSignInfo(UserSignInfo signInInfo) {
    }

    /**
     * 请求登录
     *
     * @param requestCode 区分请求类型的code
     */
    private void startLoginForResult(int requestCode) {
        // Opens login with the activity's enter animation; the request code decides what
        // onActivityResult replays.
        startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
        activity.applyEnterAnim();
    }

    /**
     * 绑定用户数据
     *
     * @param userInfo 用户数据实体类
     */
    private void bindUserInfo(final UserInfoModle userInfo) {
        // A null user leaves the header as it is.
        if (userInfo == null) {
            return;
        }

        //签到
        if (!StringUtils.isEmpty(userInfo.getSignUrl()) && !StringUtils.isEmpty(userInfo.getSignTitle())) {
            signInButton.setVisibility(View.VISIBLE);
            signInButton.setText(userInfo.getSignTitle());
            signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.openUrl(userInfo.getSignUrl(), null);
                }
            });
        }


        //剩下的交给主activity去刷新数据
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).saveUserInfo(userInfo);
        }
    }

    @Override
    public void showUserSummary(String coinText, String moneyText, String coinMoneyText) {
        coinView.setText(coinText);
        moneyView.setText(moneyText);

        // A digits-only value hides this field, while any other text is shown. For example, "120"
        // is hidden and "1.20元" is displayed.
        if (TextUtils.isDigitsOnly(coinMoneyText)) {
            coinMoneyView.setVisibility(View.GONE);
        } else {
            coinMoneyView.setVisibility(View.VISIBLE);
            coinMoneyView.setText(coinMoneyText);
        }
    }


    /**
     * 绑定快捷入口
     *
     * @param banners 快捷入口列表
     */
    private void bindBannerShortcuts(LinkedList<BannerModle> banners) {
        // A null or empty list leaves both shortcut banners untouched.
        if (banners == null || banners.size() <= 0) {
            return;
        }

        final BannerModle first = banners.get(0);

        final int size = banners.size();

        // Logged out, a tap on the first banner goes to login with REQUEST_SIGN_IN_LOGIN so the
        // tap is replayed afterwards; logged in, openBannerOrSignIn falls back to the check-in
        // page if this banner has no target.
        if (size >= 1) { //设置签到信息
            firstBannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loginState == 0) {
                        startLoginForResult(REQUEST_SIGN_IN_LOGIN);
                    } else {
                        openBannerOrSignIn(first);
                    }
                }
            });
        }

        if (size >= 2) {
            final BannerModle second = banners.get(1);

            //设置第二块图片的数据
            if (!StringUtils.isEmpty(second.getSub_value())) {
                secondBannerView.setVisibility(View.VISIBLE);
                secondBannerView.setImageNetUrl(banners.get(1).getBanner_pic());
                secondBannerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (loginState == 0) {
                            startLoginForResult(REQUEST_LOGIN_BANNER);
                        } else {
                            openBanner(second);
                        }
                    }
                });
            } else {
                secondBannerView.setVisibility(View.GONE);
            }
        }
    }
}
