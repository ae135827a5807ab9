/*
 * Runs the launch splash. It either shows one ad source straight away, when started with isPause
 * and an ad switch set in preferences, or runs the normal flow. That flow fetches a banner list,
 * waits until both splashReady and dataReady are set, and then shows an SDK ad picked by the
 * banner's adType, a banner image with a progress ring, or the next page. Network replies,
 * timeouts and worker-thread results all return as Messages on messageHandler and are handled in
 * onMessageHook. goNext is the common exit: it finishes in isPause mode, and otherwise goes
 * through openNextPage, where messageRoutingEnabled chooses between a dialog message and goHome.
 * On API 23+ permissions are checked, and once they are granted a one-time tracking request is
 * sent.
 */
package com.melredor.zhuanba.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bc.loader.code.DismissCode;
import com.bc.loader.listener.SplashViewListener;
import com.bc.loader.view.AdViewCreator;
import com.bc.loader.view.SplashView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.quavotix.common.image.ImageCallback;
import com.quavotix.common.image.ImageLoaderManager;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.api.HttpHelper2;
import com.melredor.zhuanba.api.NetUtil;
import com.melredor.zhuanba.api.response.ResponseParser;
import com.melredor.zhuanba.bean.ADShowedModle;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.Constdata;
import com.melredor.zhuanba.bean.QiDianAdModle;
import com.melredor.zhuanba.bean.QidianAdRequest;
import com.melredor.zhuanba.bean.UserInfoModle;
import com.melredor.zhuanba.service.SouGouAdDownLoadService;
import com.melredor.zhuanba.utils.AppUsageUtils;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.DateUtils;
import com.melredor.zhuanba.utils.DialogUtils;
import com.melredor.zhuanba.utils.HistoryUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.utils.ScreenUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.utils.image.ImageLoader;
import com.melredor.zhuanba.view.NewsCircleProgressView;
import com.melredor.zhuanba.view.ImageNetView;
import com.umeng.analytics.MobclickAgent;
import com.talnobex.allmodules.pot.splash.WMSplashad;
import com.talnobex.allmodules.pot.splash.WmAdListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements SplashADListener so that the SplashAD built in loadTencentSplash, which gets this
 * activity as its listener, reports straight to the onAD* callbacks further down.
 */
public class WelcomeActivity extends BaseActivity implements
        SplashADListener {
    private static final String TAG = "WelcomeActivity";
    /**
     * 广告flag key
     */
    private static String AD_FLAG_KEY = "adFlag";
    /**
     * 字符串空串
     */
    private static final String EMPTY_STRING = "";
    /**
     * 广告类型 key
     */
    private static String AD_TYPE_KEY = "adType";
    /**
     * 广告来源-腾讯优量汇
     */
    private static final int AD_SOURCE_TENCENT = 0;
    /**
     * 广告来源-头条
     */
    private static final int AD_SOURCE_TOUTIAO = 1;
    /**
     * 头条广告返回时间
     */
    private static int splashTimeout = 3000;
    /**
     * 腾讯广告最长显示时间
     */
    private long tencentVisibleTime;
    /**
     * 广告超时消息
     */
    private static final int MSG_AD_TIMEOUT = 4;
    /**
     * 广告来源-汪脉
     */
    private static final int AD_SOURCE_TALNOBEX = 2;
    /**
     * 广告来源-百测
     */
    private static final int AD_SOURCE_BAICE = 3;
    /**
     * 广告来源-qidian
     */
    private static final int AD_SOURCE_QIDIAN = 4; //搜狗广告
    /**
     * 旗点广告的消息类型
     */
    private static final int MSG_QIDIAN_AD = 6;
    /**
     * 权限请求码
     */
    private static final int REQUEST_CODE_PHONE_STATE = 11;
    /**
     * Per-permission request codes. checkPermissions itself asks with
     * REQUEST_CODE_ALL_PERMISSIONS, but onRequestPermissionsResult also accepts these two and then
     * reads only the first result.
     */
    private static final int REQUEST_CODE_STORAGE = 12;
    /**
     * On this code onRequestPermissionsResult only retries the one-time tracking request through
     * requestFirstUrlIfNeeded.
     */
    private static final int REQUEST_CODE_REQUEST_URL = 13;
    /**
     * Batch code that checkPermissions uses when it asks for every missing permission in one call.
     */
    private static final int REQUEST_CODE_ALL_PERMISSIONS = 20;

    /**
     * Message code for the banner-list reply. ConfigResponseHandler receives the same value as its
     * action, so the two switches must stay in step.
     */
    private static final int REQUEST_BANNER_LIST = 1;
    /**
     * Posted by openNextPage while messageRoutingEnabled is true, so the dialog is created in
     * onMessageHook instead of navigating directly.
     */
    private static final int MSG_SHOW_DIALOG = 2;

    /**
     * Message code for the tracking request. On success it writes first_request_url_ok_flag; on
     * failure it is dropped without unblocking the splash.
     */
    private static final int MSG_FIRST_REQUEST_OK = 3;
    /**
     * 横幅超时message
     */
    private static final int MSG_BANNER_TIMEOUT = 5;

    /*
     * 用户权限
     */
    private static PermissionItem REQUIRED_PERMISSIONS[] = {
            new PermissionItem(Manifest.permission.READ_PHONE_STATE, "", REQUEST_CODE_PHONE_STATE),
            new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "", REQUEST_CODE_STORAGE), //权限列表
    };
    /**
     * 请求是否OK(定时跳转相关信息使用)
     */
    private boolean dataReady = false;
    /**
     * 启动页是否就绪(定时跳转相关信息使用)
     */
    private boolean splashReady = false;
    /**
     * Holds the banner-list request started by requestConfig. Its reply comes back as
     * REQUEST_BANNER_LIST.
     */
    private ConfigRequestTask httpHelper;// 获取主图信息
    /**
     * resume标记
     */
    public boolean resumed = false;
    /**
     * 广告flag
     */
    private boolean adFlag = false;
    /**
     * Guide pager, used only on a first launch through bindGuidePager and buildGuidePages.
     */
    private ViewPager guidePager;
    private GuidePageChangeListener pageChangeListener;
    private GuidePagerAdapter guideAdapter;
    // 存放主图开始页面信息
    private LinkedList<BannerModle> banners;
    // 用户获取权限的提示框
    private Dialog permissionDialog;
    /**
     * Page views built once per first launch. guideImageRes supplies one drawable per page, so
     * both arrays share the index.
     */
    private View[] guidePages;
    private int[] guideImageRes;
    /**
     * Pages whose image has already been loaded. onPageSelected checks it so that scrolling back
     * does not reload.
     */
    private List<View> shownPages;
    private int pageCount;
    /**
     * Kept only as a reference. The SDK reports back through this activity's SplashADListener
     * methods.
     */
    private SplashAD tencentSplashAd;
    // 显示广告的页面
    private ViewGroup splashContainer;
    /**
     * Skip label shared by every ad source: showSplashAd wires it to goNext, the SplashAD timer
     * updates it in onADTick, and SkipCountDownTimer updates it in onTick.
     */
    private TextView skipText;
    private ImageView appLogo;
    // 倒计时
    private SkipCountDownTimer skipTimer;
    // 第一次开屏界面
    private boolean firstLaunch;
    // 跳过循环计时
    private long firstTickMillis = -1;
    // 中间回调 上报
    private boolean halfwayReported = false;
    /**
     * Set in onStop. The next onResume then clears all handler work and leaves through goNext, so
     * a splash sent to the background does not pick up where it stopped.
     */
    private boolean stopped = false;
    // true:弹出提示框,false:直接进入下一页面
    private boolean messageRoutingEnabled = false;
    /**
     * 进度倒计时剩余次数,每10毫秒一次
     */
    private int remainingTicks = 240;
    /**
     * Counts up while remainingTicks counts down. Their sum stays at 240, so the ring goes from 0
     * to the max that startSkipProgress sets.
     */
    private int elapsedTicks = 0;
    /**
     * Created at most once. While it is set, onMessageHook ignores further MSG_SHOW_DIALOG
     * messages.
     */
    private Dialog messageDialog;
    /**
     * 进度是否因页面停止而暂停
     */
    private boolean progressPaused = false;
    // 顶部图片显示的提示图标
    private NewsCircleProgressView skipProgress;

    /**
     * Checked by the MSG_BANNER_TIMEOUT case. If neither image callback has set it 3000 ms after
     * loading started, the splash moves on.
     */
    private boolean bannerImageLoaded = false;
    /**
     * Sent from a worker thread when a download ad's app is not installed, so that onMessageHook
     * builds the confirmation dialog.
     */
    private static final int MSG_QIDIAN_DOWNLOAD_CONFIRM = 7;

    /**
     * 非wifi提示框
     */
    private static Dialog mobileDownloadDialog;
    /**
     * 头条广告是否已回调
     */
    private boolean toutiaoResponded;
    /**
     * 是否暂停展示广告
     */
    private boolean isPause = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this activity is not the task root and the intent is the launcher's MAIN/LAUNCHER
        // one, the app task already has other activities. Finishing here brings that task back
        // instead of starting the splash again.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        // loadSettings must run before any request is built, because it overwrites the ApiUrls
        // host and port from preferences.
        setNoTitleFullScreen();
        setContentView(R.layout.a_show_images);
        loadSettings();
        // Automatic activity duration tracking is off; onResume and onPause report page start and
        // end by hand.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_DUM_NORMAL);
        CommonUtils.preloadAppList(WelcomeActivity.this);
        // The extras are kept in pageParams for the page tracking in onResume and onPause. Their
        // isPause flag switches the activity into ad-only mode, in which goNext just finishes.
        pageParams = this.getIntent().getExtras();
        if (pageParams != null) {
            isPause = pageParams.getBoolean("isPause", false);
        }
        // The ad switches are checked in this fixed order and the first one set to "1" wins. If
        // isPause is false, or no switch is set, the normal launch flow runs.
        if (isPause && "1".equals(PrefUtils.getString(WelcomeActivity.this, "show_toutiaoAD", "0"))) {
            //头条广告
            showSplashAd(AD_SOURCE_TOUTIAO);
        } else if (isPause && "1".equals(PrefUtils.getString(WelcomeActivity.this, "show_talnobexAD", "0"))) {
            //汪脉广告
            showSplashAd(AD_SOURCE_TALNOBEX);

        } else if (isPause && "1".equals(PrefUtils.getString(WelcomeActivity.this, "show_baiceAD", "0"))) {
            // 百测广告
            showSplashAd(AD_SOURCE_BAICE);

        } else if (isPause && "1".equals(PrefUtils.getString(WelcomeActivity.this, "show_sougouAD", "0"))) {
            //搜狗广告
            showSplashAd(AD_SOURCE_QIDIAN);
        } else {
            startLaunchFlow();
        }

        // 清理超过七天的插屏广告展示记录
        new Thread(new Runnable() {
            public void run() {
                try {
                    String rawData = PrefUtils.getString(WelcomeActivity.this, "chaping_showed_data_new", "");
                    if (!StringUtils.isBlank(rawData)) {
                        // The stored value is a prefix and a JSON array joined by an underscore. A
                        // split limit of 2 cuts only at the first underscore, which keeps
                        // underscores inside the JSON. A value without an underscore is left
                        // untouched.
                        String[] parts = rawData.split("_", 2);
                        if (2 == parts.length) {
                            List<ADShowedModle> modles = JsonUtils.parseList(new JSONArray(parts[1]), ADShowedModle.class);
                            Iterator<ADShowedModle> it = modles.iterator();
                            ADShowedModle modle;
                            while (it.hasNext()) {
                                modle = it.next();
                                // 604800000 ms is 7 × 24 × 3600 × 1000. For example, an entry
                                // whose end time was eight days ago is removed, while one from six
                                // days ago stays.
                                if ((System.currentTimeMillis() - modle.getEndTime()) > 604800000) {
                                    it.remove();
                                }
                            }
                            // The original prefix is put back, so only the list part of the value
                            // changes.
                            rawData = parts[0] + "_" + JsonUtils.toJson(modles, new TypeToken<LinkedList<ADShowedModle>>() {
                            }
                                    .getType());
                            PrefUtils.putString(WelcomeActivity.this, "chaping_showed_data_new", rawData);
                        }
                    }
                } catch (Exception e) {

                }

            }
        }).start();

    }

    private void startLaunchFlow() {
        // A zhuanke-scheme intent that handleUri accepts ends the splash at once; none of the
        // steps below run.
        if (handleDeepLink()) {
            finish();
            return;
        }

        // 判断是否第一次加载
        if ("0".equals(PrefUtils.getString(this, "is_first_load_melredor", "0"))) {
            // 第一次加载
            // 记录安装事件
            PrefUtils.putString(this, "is_first_load_melredor_date", DateUtils.formatNow(""));
            registerSuperProperty(this, "reg-date", DateUtils.formatNow(""));
            // 标记"新用户"
            PrefUtils.putString(this, "new_user", "1");
            // 注册应用通道
            registerSuperProperty(this, "", CommonUtils.getMetaDataString(this, "UMENG_CHANNEL"));
            // 需要引导页
            firstLaunch = true;
            // A first launch marks the splash side ready at once. The data side still waits for
            // requestConfig unless the device is offline.
            splashReady = true;
            // Both branches set an empty guide list, so buildGuidePages finds zero pages and
            // continues straight away through goNext.
            guideImageRes = new int[]{};
        } else {
            // 不需要引导页
            firstLaunch = false;
            // 引导页数据
            guideImageRes = new int[]{};
        }
        //检查是否有网络
        if (checkNetworkState()) {
            // Online, dataReady is set later by storeBanners or by the failure path in
            // onMessageHook. Offline there is no reply to wait for, so data counts as ready and
            // the splash falls through to navigation.
            requestConfig();
        } else {
            dataReady = true;
        }
        // Runs before the permission check, so the page flow never waits for the user's answer to
        // the permission prompt.
        showGuideOrProceed();
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            // 检测权限
            checkPermissions();
        }

    }

    private void showGuideOrProceed() {
        // Runs first so that messageRoutingEnabled is already decided before any navigation picks
        // between the dialog and goHome.
        updateVersionFlag();
        if (!firstLaunch) {
            try {
                // Blocks the calling thread for 100 ms. Whether or not the sleep is interrupted,
                // the splash is then marked ready and proceedFromSplash runs, which still waits
                // for dataReady.
                Thread.sleep(100);
                splashReady = true;
                proceedFromSplash();
            } catch (InterruptedException e) {
                splashReady = true;
                proceedFromSplash();
            }
            return;
        }
        // First launch only: the pager is found and filled, and with no pages buildGuidePages
        // navigates on at once.
        bindGuidePager();
        buildGuidePages(getLayoutInflater());
    }

    /**
     * 权限检测
     */
    private void checkPermissions() {
        // Collects only the permissions still denied and asks for all of them in one request. When
        // none are missing it goes straight to onPermissionsReady. Errors are logged and
        // swallowed, in which case no tracking request is sent.
        try {
            List<String> mRequst = new ArrayList<>();
            for (PermissionItem pItem : REQUIRED_PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(this, pItem.permission) != PackageManager.PERMISSION_GRANTED) {
                    mRequst.add(pItem.permission);
                }
            }
            if (mRequst.size() > 0) {
                ActivityCompat.requestPermissions(this, mRequst.toArray(new String[0]), WelcomeActivity.REQUEST_CODE_ALL_PERMISSIONS);
            } else {
                onPermissionsReady();
            }
        } catch (Throwable e) {
            Log.e("checkPermissions", "", e);
        }
    }

    @Override
    protected void onMessageHook(Message msg) {
        super.onMessageHook(msg);
        final Bundle bundle = msg.getData();
        // The three special message codes return early. Every other message is treated as a
        // request reply or a timeout in the block below.
        if (WelcomeActivity.MSG_SHOW_DIALOG == msg.what) {
            // 显示提示窗口
            if (null == messageDialog) {

                fillPageParams("", "", "", bundle);
                if (!isFinishing()) {
                    messageDialog = DialogUtils.createUserPhotoDialog(this, bundle);
                    messageDialog.show();
                }
            }
            return;
        } else if (WelcomeActivity.MSG_QIDIAN_AD == msg.what) {
            //旗点广告
            showQidianSplash((QiDianAdModle.QiDianSplashAdModle) bundle.getSerializable("QiDianSplashAdModle"));
            return;
        } else if (WelcomeActivity.MSG_QIDIAN_DOWNLOAD_CONFIRM == msg.what) {
            //旗点广告下载确认
            final QiDianAdModle.QiDianSplashAdModle qiDianSplashAdModle = (QiDianAdModle.QiDianSplashAdModle) bundle.getSerializable("qiDianSplashAdModle");
            if (qiDianSplashAdModle != null) {
                // On a mobile connection the user must confirm. The first button only dismisses
                // the dialog and calls skipTimer.start() again, which in CountDownTimer begins a
                // new countdown of the full length. The second button starts the download and
                // leaves. On any other connection the download starts without asking.
                if (NetUtil.isMobileConnected(this)) {
                    //当前是移动网络
                    mobileDownloadDialog = DialogUtils.createConfirmDialog(this, "当前为移动网络，是否继续下载", "", "",
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    mobileDownloadDialog.dismiss();
                                    // 恢复计时器
                                    if (skipTimer != null) {
                                        skipTimer.start();
                                    }
                                }
                            }, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    mobileDownloadDialog.dismiss();
                                    // 下载
                                    startDownloadService(qiDianSplashAdModle);
                                    goNext();
                                }
                            });
                    mobileDownloadDialog.show();
                } else {
                    // 下载
                    startDownloadService(qiDianSplashAdModle);
                    goNext();
                }
            } else {
                // Without ad data there is nothing to download, so the splash simply moves on.
                goNext();
            }
            return;
        }
        // && binds tighter than ||, so this reads as (requset_ok and error_code "0") or a timeout
        // message. Timeouts skip the bundle check. For example, a banner reply with requset_ok
        // true and error_code "0" enters the switch, while one without requset_ok goes to the else
        // branch.
        if (bundle.getBoolean("requset_ok") && bundle.getString("error_code").equals("0") || msg.what == WelcomeActivity.MSG_AD_TIMEOUT || msg.what == WelcomeActivity.MSG_BANNER_TIMEOUT) {
            switch (msg.what) {
                case REQUEST_BANNER_LIST:
                    try {
                        // If rows cannot be read, banners is reset to empty and the seen history
                        // is cleared. Either way, proceedFromSplash then decides what to show.
                        storeBanners((LinkedList<BannerModle>) bundle.getSerializable("rows"));
                    } catch (Exception e) {
                        banners = new LinkedList<>();
                        HistoryUtils.clear(this, "save_first_guide_image");
                    }
                    proceedFromSplash();
                    break;
                case WelcomeActivity.MSG_AD_TIMEOUT:
                    // Acts only if the TTAdNative load has not called back within splashTimeout;
                    // the SDK callbacks set toutiaoResponded.
                    if (!toutiaoResponded) {
                        goNext();
                    }
                    break;
                case MSG_BANNER_TIMEOUT:
                    // Acts only if the banner image has not loaded within the 3000 ms set in
                    // showBannerImage.
                    if (!bannerImageLoaded) {
                        goNext();
                    }
                    break;
                case WelcomeActivity.MSG_FIRST_REQUEST_OK:
                    // Persisted so that requestFirstUrlIfNeeded does not send the tracking request
                    // again on later launches.
                    PrefUtils.putString(this, "first_request_url_ok_flag", "1");
                    break;
                default:
                    break;
            }
        } else {
            // A failed tracking request is simply dropped. The flag stays "0", so a later
            // requestFirstUrlIfNeeded call sends the request again.
            if (msg.what == MSG_FIRST_REQUEST_OK) {
                return;
            }
            // Any other failed reply still unblocks the splash. Data counts as ready with banners
            // unchanged, so when there are no banners proceedFromSplash navigates on.
            dataReady = true;
            proceedFromSplash();
        }
    }

    private void bindGuidePager() {
        guidePager = (ViewPager) findViewById(R.id.imagePager);
    }

    private void buildGuidePages(LayoutInflater inflater) {
        pageCount = guideImageRes.length;
        guidePages = new View[pageCount];
        shownPages = new LinkedList<View>();
        for (int i = 0; i < pageCount; i++) {
            View pageView = inflater.inflate(R.layout.item_show_image, null);
            // On a first launch the second-to-last page is clickable. A click enters the next page
            // with flag "0" and records that the first load is done. With fewer than two pages no
            // page matches.
            if (firstLaunch && i == pageCount - 2) {
                // 跳转到主页面
                pageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        navigateNext("0");
                        PrefUtils.putString(WelcomeActivity.this, "is_first_load_melredor", "1");
                    }
                });
            }
            guidePages[i] = pageView;
        }
        guideAdapter = new GuidePagerAdapter();
        pageChangeListener = new GuidePageChangeListener();
        guidePager.setAdapter(guideAdapter);
        guidePager.setOnPageChangeListener(pageChangeListener);
        // Selecting page 0 by hand loads its image and marks it shown, because setting the adapter
        // does not call onPageSelected for the initial page.
        if (pageCount > 0) {
            pageChangeListener.onPageSelected(0);
        } else {
            // 没有引导图: 引导页即结束,同最后一页
            goNext();
            // The first-load flag is written only after goNext, so the guide counts as finished
            // once navigation has started.
            PrefUtils.putString(WelcomeActivity.this, "is_first_load_melredor", "1");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back and Home key codes are consumed here so that Back cannot leave the splash. All
        // other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private String buildConfigUrl() {
        // A LinkedHashMap keeps the parameters in insertion order for buildRequestUrl.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("identifier", "");
        return ApiUrls.buildRequestUrl(this, ApiUrls.bannerListUrl, params);
    }

    private void requestConfig() {
        // The reply is parsed by ConfigResponseHandler and delivered to onMessageHook as
        // REQUEST_BANNER_LIST.
        httpHelper = new ConfigRequestTask(WelcomeActivity.this, buildConfigUrl(), messageHandler, WelcomeActivity.REQUEST_BANNER_LIST);
        httpHelper.setListener(new ConfigResponseHandler());
        httpHelper.start2();
    }

    private void requestFirstUrl() {
        String url = ApiUrls.buildRequestUrl(this, ApiUrls.trackMonitorUrl, null);
        // Uses the same response handler, which for MSG_FIRST_REQUEST_OK only marks the reply as
        // successful.
        ConfigRequestTask hpt = new ConfigRequestTask(WelcomeActivity.this, url, messageHandler, WelcomeActivity.MSG_FIRST_REQUEST_OK);
        hpt.setListener(new ConfigResponseHandler());
        hpt.start2();
    }

    /**
     * 展示开屏主图
     */
    private void showBannerImage() {
        try {
            final SimpleDraweeView bannerView = (SimpleDraweeView) findViewById(R.id.inv_image);
            bannerView.setVisibility(View.VISIBLE);
            // Always shows the head of banners, which storeBanners has already filtered down to
            // banners not yet seen.
            final BannerModle banner = banners.get(0);
            bannerImageLoaded = false;
            BaseControllerListener controllerListener = new BaseControllerListener() {
                @Override
                public void onFailure(String id, Throwable throwable) {
                    super.onFailure(id, throwable);
                    goNext();
                }

                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    bannerImageLoaded = true;
                    trackAnalytics(WelcomeActivity.this, "", "", "read", banner.getBanner_title());
                    skipProgress = (NewsCircleProgressView) findViewById(R.id.cpv_skip);
                    skipProgress.setVisibility(View.VISIBLE);
                    // 跳过事件
                    skipProgress.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            goNext();
                        }
                    });
                    // 显示圆圈控制
                    startSkipProgress(banners.get(0));
                    bannerView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            trackAnalytics(WelcomeActivity.this, "", "", "click", banner.getBanner_title());
                            openSplashBanner(banner);
                        }
                    });
                    HistoryUtils.add(WelcomeActivity.this, "save_first_guide_image", banners.get(0).getArticle_id());
                }

                @Override
                public void onIntermediateImageFailed(String id, Throwable throwable) {
                    super.onIntermediateImageFailed(id, throwable);
                }
            };
            // Without a picture URL there is nothing to show, so the splash moves on at once.
            if (null != banner && !TextUtils.isEmpty(banner.getBanner_pic())) {
                // On success the skip ring is shown and started, the banner becomes clickable, and
                // its article id is added to the seen history so that the next launch picks
                // another banner. On failure the splash moves on.
                ImageLoaderManager.getInstance().loadImage(this, banner.getBanner_pic(),
                        bannerView, new ImageCallback<Drawable>() {
                            @Override
                            public void onSuccess(Drawable resource) {
                                bannerImageLoaded = true;
                                trackAnalytics(WelcomeActivity.this, "", "", "read", banner.getBanner_title());
                                skipProgress = (NewsCircleProgressView) findViewById(R.id.cpv_skip);
                                skipProgress.setVisibility(View.VISIBLE);
                                // 跳过事件
                                skipProgress.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        goNext();
                                    }
                                });
                                // 显示圆圈控制
                                startSkipProgress(banners.get(0));
                                bannerView.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        trackAnalytics(WelcomeActivity.this, "", "", "click", banner.getBanner_title());
                                        openSplashBanner(banner);
                                    }
                                });
                                HistoryUtils.add(WelcomeActivity.this, "save_first_guide_image", banners.get(0).getArticle_id());
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                goNext();
                            }
                        });
                // Safety net in case the loader never calls back: after 3000 ms MSG_BANNER_TIMEOUT
                // checks bannerImageLoaded.
                Message msg = new Message();
                msg.what = MSG_BANNER_TIMEOUT;
                messageHandler.sendMessageDelayed(msg, 3000);
            } else {
                goNext();
            }
        } catch (Exception e) {
            // Any exception while setting up the image, including an empty banners list, skips the
            // banner.
            goNext();
        }
    }

    /**
     * 启动网页
     *
     * @param banner 主页面信息
     */
    private void openSplashBanner(BannerModle banner) {
        // Routing is switched off so that a banner click opens its target directly instead of
        // showing the dialog.
        this.messageRoutingEnabled = false;
        Bundle outBundle = new Bundle();
        outBundle.putString("is_push", "1");
        String params = banner.getSub_value();
        // With a non-blank sub_value, one of the first two branches forwards the banner as
        // other_web_modle, because any string contains the empty string. handleBannerClick is
        // reached only when sub_value is blank.
        if (!StringUtils.isBlank(params) && buildTaobaoShowParams(params) != null) {
            outBundle.putSerializable("other_web_modle", banner);
            openNextPage("1", outBundle);
            return;
        } else if (!StringUtils.isBlank(params) && params.contains("")) {
            outBundle.putSerializable("other_web_modle", banner);
            openNextPage("1", outBundle);
            return;
        }
        // When handleBannerClick takes the click the splash just finishes. Otherwise the next page
        // opens with flag "1" and no extras.
        if (handleBannerClick(banner, outBundle)) {
            finish();
            return;
        } else {
            openNextPage("1", null);
            return;
        }
    }

    /**
     * Progress and max come from elapsedTicks and remainingTicks. On the first call that is 0 of
     * 240, and at one tick every 10 ms the ring fills in about 2.4 s, after which progressRunnable
     * calls goNext. The ring colour is the circleColor parameter of the banner.
     */
    private void startSkipProgress(BannerModle banner) {
        skipProgress.setProgress(elapsedTicks);
        skipProgress.setMaxProgress(remainingTicks);
        skipProgress.setProgressColor(JsonUtils.getParam(banner.getBanner_params(), "circleColor"));
        messageHandler.postDelayed(progressRunnable, 10);
    }

    private void proceedFromSplash() {
        // Every route to the banner or ad decision goes through here with flag "1".
        showSplashOrNavigate("1");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a visible ring is paused. progressPaused tells onStart to post the runnable again,
        // and it resumes from the saved tick counts.
        if (skipProgress != null && messageHandler != null && progressRunnable != null && skipProgress.isShown()) {
            progressPaused = true;
            messageHandler.removeCallbacks(progressRunnable);
        }
        stopped = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resumes only what onStop paused, 10 ms after the restart.
        if (skipProgress != null && messageHandler != null && progressRunnable != null && progressPaused) {
            messageHandler.postDelayed(progressRunnable, 10);
            progressPaused = false;
        }
    }

    /**
     * 启动页和数据都就绪后,展示主图或广告,否则进入下一个页面
     *
     * @param userPhotoFlag 进入下一个页面标志
     */
    private void showSplashOrNavigate(String userPhotoFlag) {
        // All three conditions must hold. A call that comes too early returns silently, and the
        // proceedFromSplash call made after the missing flag is set goes on. A first launch never
        // reaches this point; it leaves through the guide path.
        if (splashReady && dataReady && !firstLaunch) {
            if ((banners != null) && (banners.size() > 0)) {
                // A banner with an adType shows that SDK ad instead of its image. When adFlag is
                // set, no banner image is shown either.
                if (!showBannerAd(banners.get(0))) {
                    if (adFlag) {
                        return;
                    }
                    showBannerImage();
                }
                return;
            }
            // There are no banners to show, so the flow goes straight on with the given flag.
            navigateNext(userPhotoFlag);
        }
    }

    /**
     * 根据主图参数展示对应广告
     *
     * @param banner 主页面信息
     * @return 是否展示了广告
     */
    private boolean showBannerAd(BannerModle banner) {
        // adType "1" to "4" maps to TOUTIAO, TALNOBEX, BAICE and QIDIAN in that order; for example
        // "3" starts the AD_SOURCE_BAICE splash. A blank or any other value returns false, so the
        // caller falls back to the banner image.
        String adType = JsonUtils.getParam(banner.getBanner_params(), AD_TYPE_KEY);
        if (StringUtils.isBlank(adType)) {
            return false;
        }
        switch (adType) {
            case "1":
                //头条广告展示
                showSplashAd(AD_SOURCE_TOUTIAO);
                return true;
            case "2":
                //汪脉广告展示
                showSplashAd(AD_SOURCE_TALNOBEX);
                return true;
            case "3":
                //百测广告展示
                showSplashAd(AD_SOURCE_BAICE);
                return true;
            case "4":
                //搜狗广告展示
                showSplashAd(AD_SOURCE_QIDIAN);
                return true;
            default:
                return false;
        }
    }

    /**
     * 进入下一个页面,暂停状态下直接关闭
     */

    private void goNext() {
        // The shared exit for every timeout, skip and failure path. In isPause mode the activity
        // only closes, which returns to the screen that launched it.
        if (isPause) {
            finish();
        } else {
            navigateNext("1");
        }
    }

    /**
     * 进入下一个页面
     *
     * @param userPhotoFlag 进入下一个页面标志
     */
    private void navigateNext(String userPhotoFlag) {
        openNextPage(userPhotoFlag, null);
    }

    /**
     * 进入下一个页面
     *
     * @param userPhotoFlag 进入下一个页面标志
     * @param optionalBundle 其它参数
     */
    private void openNextPage(String userPhotoFlag, Bundle optionalBundle) {
        // With routing on, the bundle gets user_photo_bg and goes as MSG_SHOW_DIALOG to
        // onMessageHook, which shows the dialog once. Otherwise goHome receives the bundle
        // directly.
        if (optionalBundle == null) {
            optionalBundle = new Bundle();
        }
        if (messageRoutingEnabled) {
            optionalBundle.putString("user_photo_bg", userPhotoFlag);
            Message userPhotoMessage = messageHandler.obtainMessage();
            userPhotoMessage.what = WelcomeActivity.MSG_SHOW_DIALOG;
            userPhotoMessage.setData(optionalBundle);
            messageHandler.sendMessage(userPhotoMessage);
        } else {
            goHome(optionalBundle);
        }
    }

    /**
     * 获取主页面的图片信息
     *
     * @param bannerModleList 主页面的图片信息
     */
    private void storeBanners(LinkedList<BannerModle> bannerModleList) {
        // Drops banners whose article id is already in the seen history. If that leaves none, the
        // history is cleared and the full list is used again, so banners cycle. Example: with ids
        // A, B and C, where A and B are seen, the result is [C]; with all three seen it is [A, B,
        // C] and the history is empty.
        banners = new LinkedList<>();
        if ((bannerModleList != null) && (bannerModleList.size() > 0)) {
            // 如果返回的所有主图都看过，则重新加载
            for (BannerModle banner : bannerModleList) {
                if (HistoryUtils.contains(this, "save_first_guide_image", banner.getArticle_id())) {
                    continue;
                }
                banners.add(banner);
            }
            if (banners.size() == 0) {
                HistoryUtils.clear(this, "save_first_guide_image");
                banners = bannerModleList;
            }
        }
        // Set even for a null or empty list, so the splash can move on when there is nothing to
        // show.
        dataReady = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialogs and skipTimer are cancelled here so that none of them outlives the activity.
        // mobileDownloadDialog is static, so it is also shared across instances.
        DialogUtils.cancelDialogSafely(permissionDialog);
        DialogUtils.cancelDialogSafely(messageDialog);
        DialogUtils.cancelDialogSafely(mobileDownloadDialog);
        if (skipTimer != null) {
            skipTimer.cancel();
        }
    }

    /**
     * Only the zhuanke scheme is handled, and handleUri's result decides whether startLaunchFlow
     * finishes. Any other scheme, or none, continues the normal flow.
     */
    private boolean handleDeepLink() {
        Intent intent = getIntent();
        String urlSchema = intent.getScheme();
        if (!StringUtils.isBlank(urlSchema)) {
            if ("zhuanke".equals(urlSchema)) {
                // 处理自定义的urlschema
                Uri uri = intent.getData();
                return handleUri(uri);
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_ALL_PERMISSIONS: {
                boolean needShow = false;
                int i = 0;
                // Finds the first denied permission; i keeps its index for the rationale check
                // below.
                for (; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        needShow = true;
                        break;
                    }
                }
                if (needShow) {
                    // If the system will still show a rationale, a tip dialog offers a retry or an
                    // exit. Otherwise the user is sent to the app's settings with code 123, which
                    // onActivityResult handles.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        showPermissionDialog(getPermissionTip(permissions[i]));
                    } else {
                        Toast.makeText(WelcomeActivity.this, "部分权限被拒绝获取，将会会影响后续功能的使用，建议重新打开", Toast.LENGTH_LONG).show();
                        openAppSettings(123);
                    }
                } else {
                    // All grants in this answer can still leave others missing, so the full list
                    // is checked again before continuing.
                    if (hasAllPermissions()) {
                        onPermissionsReady();
                    } else {
                        checkPermissions();// 再次检查所有权限
                    }
                }
                return;
            }

            case REQUEST_CODE_STORAGE:
            case REQUEST_CODE_PHONE_STATE: {
                // These single-permission codes look only at the first result. A denial shows the
                // same rationale-or-settings choice as the batch case.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        showPermissionDialog(getPermissionTip(permissions[0]));
                    } else {
                        Toast.makeText(WelcomeActivity.this, "部分权限被拒绝获取，将会会影响后续功能的使用，建议重新打开", Toast.LENGTH_LONG).show();
                        openAppSettings(123);
                    }
                    return;
                }
                if (hasAllPermissions()) {
                    onPermissionsReady();
                } else {
                    checkPermissions();// 再次检查所有权限
                }
                return;
            }
            case REQUEST_CODE_REQUEST_URL: {
                requestFirstUrlIfNeeded();
                break;
            }

        }
    }

    /**
     * Pairs a permission with the tip shown in its rationale dialog and a request code.
     * getPermissionTip looks the tip up by permission name.
     */
    public static class PermissionItem {
        public String permission;
        public String tip;
        public int requestCode;

        public PermissionItem(String permission, String tip, int requestCode) {
            this.permission = permission;
            this.tip = tip;
            this.requestCode = requestCode;
        }
    }

    /**
     * Returns null when the permission is not in REQUIRED_PERMISSIONS.
     */
    private String getPermissionTip(String permission) {
        if (REQUIRED_PERMISSIONS != null) {
            for (PermissionItem pItem : REQUIRED_PERMISSIONS) {
                if (pItem != null && pItem.permission != null) {
                    if (pItem.permission.equals(permission)) {
                        return pItem.tip;
                    }
                }
            }
        }
        return null;
    }

    private boolean hasAllPermissions() {
        // Every required permission must be granted; the first denied one returns false.
        for (PermissionItem pItem : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, pItem.permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // Back from the app's settings with code 123: continue only if every required
            // permission is now granted; otherwise show a toast and close the activity.
            case 123: {
                if (hasAllPermissions()) {
                    onPermissionsReady();
                } else {
                    Toast.makeText(this, "", Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Opens this app's details page in the system settings for a result. Returns false if starting
     * it throws, in which case no result arrives in onActivityResult.
     */
    private boolean openAppSettings(int requestCode) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            WelcomeActivity.this.startActivityForResult(intent, requestCode);
            return true;
        } catch (Throwable e) {
            // ignore
        }
        return false;
    }

    private void onPermissionsReady() {
        requestFirstUrlIfNeeded();
    }

    /**
     * The flag becomes "1" only after an MSG_FIRST_REQUEST_OK reply succeeds, so the tracking URL
     * is sent each time permissions are ready until one request succeeds.
     */
    private void requestFirstUrlIfNeeded() {
        String value = PrefUtils.getString(this, "first_request_url_ok_flag", "0");
        if ("0".equals(value)) {
            requestFirstUrl();
        }
    }

    private void loadSettings() {
        // Debug switches and the API host come from preferences, with the current values as
        // defaults. QMM_SHOW_TRACK defaults to the QMM_DEBUG value read just before it.
        Constdata.QMM_DEBUG = PrefUtils.getBoolean(this, "qmm_i_is_test", Constdata.QMM_DEBUG);
        Constdata.QMM_SHOW_TRACK = PrefUtils.getBoolean(this, "qmm_i_show_track", Constdata.QMM_DEBUG);
        ApiUrls.baseUrl = PrefUtils.getString(this, "qmm_i_host", ApiUrls.baseUrl);
        String port = PrefUtils.getString(this, "qmm_i_port", "");
        // A port that is empty or fails to parse leaves ApiUrls.port unchanged.
        if (!"".equals(port)) {
            try {
                ApiUrls.port = Integer.parseInt(port);
            } catch (Exception e) {
                // ignore
            }

        }
        // The host and port are applied together here, after both may have been overridden.
        ApiUrls.setHost(ApiUrls.baseUrl, ApiUrls.port);
    }

    /**
     * A non-blank adFlag in banner_params switches adFlag on and starts the AD_SOURCE_TENCENT
     * splash. readAdFlag only ever sets the field to true.
     */
    private void applyAdFlag(BannerModle modle) {
        readAdFlag(modle);
        if (adFlag) {
            // 腾讯广告
            showSplashAd(AD_SOURCE_TENCENT);
        }
    }

    private void readAdFlag(BannerModle modle) {
        String flag = JsonUtils.getParam(modle.getBanner_params(), AD_FLAG_KEY);
        if (!StringUtils.isBlank(flag)) {
            adFlag = true;
        }
    }

    /**
     * 展示广告
     *
     * @param adType 广告展示类型
     */
    private void showSplashAd(int adType) {

        // Looks up the shared ad views on each call, hides the logo and wires the skip label to
        // goNext before any SDK starts.
        skipText = (TextView) findViewById(R.id.tv_skip);
        splashContainer = (ViewGroup) findViewById(R.id.splash_container);
        appLogo = (ImageView) findViewById(R.id.app_logo);
        appLogo.setVisibility(View.INVISIBLE);
        skipText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goNext();
            }
        });

        try {
            // tencentVisibleTime defaults to 3000 ms and loadAdOrTimeOut to 0. A non-numeric
            // preference throws into the catch, which skips the ad through goNext.
            tencentVisibleTime = Long.parseLong(PrefUtils.getString(this, "tencentAD_visibleTime", "3000"));
            int loadAdOrTimeOut = Integer.parseInt(PrefUtils.getString(this, "tencentAD_kp_loadTime", "0"));
            switch (adType) {
                case AD_SOURCE_TENCENT:
                    loadTencentSplash(WelcomeActivity.this, splashContainer, skipText, "", "",
                            this, loadAdOrTimeOut);
                    break;
                case AD_SOURCE_TOUTIAO:
                    showToutiaoSplash(loadAdOrTimeOut);
                    break;
                case AD_SOURCE_TALNOBEX:
                    //汪脉
                    showTalnobexSplash(splashContainer);
                    break;

                case AD_SOURCE_BAICE:
                    //百测
                    showBaiceSplash(splashContainer);
                    break;
                case AD_SOURCE_QIDIAN:
                    //搜狗
                    requestQidianSplash();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            goNext();
        }
    }

    /**
     * 获取旗点广告
     */
    private void requestQidianSplash() {
        // The user agent is read before the worker thread starts, so the thread only uses the
        // string.
        final String userAgent = new WebView(this).getSettings().getUserAgentString();
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Marks the current banner as seen before the request, so the rotation moves
                    // on whether or not an ad comes back.
                    if (banners != null && banners.size() > 0) {
                        HistoryUtils.add(WelcomeActivity.this, "save_first_guide_image", banners.get(0).getArticle_id());
                    }
                    QidianAdRequest qidianAdRequest = new QidianAdRequest(WelcomeActivity.this);
                    qidianAdRequest.setUserAgent(userAgent);
                    // 获取ip地址
                    String ip = PrefUtils.getString(WelcomeActivity.this, "ip_address", "");
                    qidianAdRequest.setIP(ip);
                    // Unless an exception is thrown, MSG_QIDIAN_AD is always posted. The bundle
                    // holds QiDianSplashAdModle only when the reply's data field parses to an ad;
                    // otherwise it is empty and showQidianSplash falls back to another source.
                    String respString = NetUtil.request("", JsonUtils.toJson(qidianAdRequest));
                    Message msg = new Message();
                    msg.what = MSG_QIDIAN_AD;
                    Bundle bundle = new Bundle();
                    if (!StringUtils.isBlank(respString)) {
                        Log.e("", respString);
                        // The data field is itself a JSON string, so it is parsed a second time
                        // into a JSONObject.
                        String data = (String) JsonUtils.toMap(respString).get("data");
                        if (!StringUtils.isBlank(data)) {
                            JSONObject jsonObject = new JSONObject(data);
                            QiDianAdModle qiDianAdModle = JsonUtils.parseObject(jsonObject, QiDianAdModle.class);
                            if (qiDianAdModle == null) {
                            } else {
                                QiDianAdModle.QiDianSplashAdModle qiDianSplashAdModle = qiDianAdModle.getAdModle();
                                if (qiDianSplashAdModle != null) {
                                    bundle.putSerializable("QiDianSplashAdModle", qiDianSplashAdModle);
                                }
                            }
                        }
                    }
                    msg.setData(bundle);
                    messageHandler.sendMessage(msg);
                } catch (Exception e) {
                    goNext();
                }
            }
        }).start();
    }

    /**
     * 展示旗点广告
     *
     * @param qiDianSplashAdModle 旗点广告数据
     */
    private void showQidianSplash(final QiDianAdModle.QiDianSplashAdModle qiDianSplashAdModle) {
        // Needs both the ad and the views that showSplashAd set up. If any of them is null, the
        // AD_SOURCE_TOUTIAO ad is tried instead. An ad with no images moves on.
        if (qiDianSplashAdModle != null && skipText != null && splashContainer != null) {
            List<QiDianAdModle.AdImageModle> imageModles = qiDianSplashAdModle.getImgs();
            if (imageModles != null && imageModles.size() != 0) {
                // Only the first image is loaded. Glide calls back with the drawable, or with a
                // failure that leaves the splash.
                Glide.with(this).load(imageModles.get(0).getUrl()).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                        showQidianImage(resource, qiDianSplashAdModle);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable placeholder) {
                        goNext();
                    }
                });
            } else {
                goNext();
            }
        } else {
            // 改为展示头条广告
            showSplashAd(AD_SOURCE_TOUTIAO);
        }
    }

    /**
     * 显示旗点广告的图片
     *
     * @param resource            广告图
     * @param qiDianSplashAdModle 旗点广告数据
     */
    private void showQidianImage(Drawable resource, final QiDianAdModle.QiDianSplashAdModle qiDianSplashAdModle) {
        // Any earlier timer is cancelled so that only one countdown updates skipText.
        if (skipTimer != null) {
            skipTimer.cancel();
        }
        skipText.setVisibility(View.VISIBLE);
        // A 6000 ms timer ticking every 1000 ms, with remainingSeconds starting at 6. Each onTick
        // shows one second less, and onFinish with adType AD_SOURCE_QIDIAN calls goNext.
        skipTimer = new SkipCountDownTimer(6000, 1000);
        skipTimer.setAdType(AD_SOURCE_QIDIAN);
        skipTimer.setRemainingSeconds(6);
        skipTimer.start();
        ImageNetView imageNetView = new ImageNetView(WelcomeActivity.this);
        imageNetView.setBackground(resource);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The image fills the container that showSplashAd looked up.
        splashContainer.addView(imageNetView, params);
        // 监听点击
        imageNetView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 停止定时任务
                if (skipTimer != null) {
                    // Stops the countdown so it cannot navigate away while the click is handled.
                    skipTimer.cancel();
                }
                final String link = qiDianSplashAdModle.getLink();
                if (StringUtils.isBlank(link)) {
                    // 没有链接,不处理
                    goNext();
                    return;
                }
                // Only the first click-tracking URL is fetched, on its own thread so the click is
                // not delayed.
                if (qiDianSplashAdModle.getClickTrackUrls() != null && qiDianSplashAdModle.getClickTrackUrls().length > 0) {
                    new Thread(new Runnable() {
                        ;

                        @Override
                        public void run() {
                            // 上报给旗点系统
                            NetUtil.fetch(qiDianSplashAdModle.getClickTrackUrls()[0], WelcomeActivity.this);
                        }
                    }).start();
                }
                // getDownloadAd "0" opens the link in the app and closes the splash. "1" checks on
                // a worker thread whether the advertised app is installed.
                switch (qiDianSplashAdModle.getDownloadAd()) {
                    case "0":
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("", true);
                        openUrl(link, bundle);
                        finish();
                        break;
                    case "1":
                        final QiDianAdModle.AdAppModle appInfo = qiDianSplashAdModle.getAppInfo();
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                if (appInfo != null) {
                                    // Not installed: the confirmation goes through messageHandler
                                    // so that onMessageHook builds the dialog outside this worker
                                    // thread.
                                    if (!AppUsageUtils.isUserInstalled(WelcomeActivity.this, appInfo.getPkgName())) {
                                        // 应用没有安装
                                        Message message = new Message();
                                        message.what = MSG_QIDIAN_DOWNLOAD_CONFIRM;
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("qiDianSplashAdModle", qiDianSplashAdModle);
                                        message.setData(bundle);
                                        messageHandler.sendMessage(message);
                                    } else {
                                        // 应用已安装,判断deepLink是否可用
                                        if (!StringUtils.isBlank(appInfo.getDeepLink())) {
                                            Uri uri = Uri.parse(appInfo.getDeepLink());
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            startActivity(intent);
                                            goNext();
                                        } else {
                                            // deepLink为空的情况
                                            goNext();
                                        }
                                    }
                                }
                            }
                        }).start();
                        break;
                    default:
                        break;
                }
            }
        });
        // 上报给旗点系统
        if (qiDianSplashAdModle.getImpTrackUrls() != null && qiDianSplashAdModle.getImpTrackUrls().length > 0) {
            new Thread(new Runnable() {
                ;

                @Override
                public void run() {
                    // 上报给旗点系统
                    NetUtil.fetch(qiDianSplashAdModle.getImpTrackUrls()[0], WelcomeActivity.this);
                }
            }).start();
        }
    }

    /**
     * 启动下载数据
     *
     * @param qiDianSplashAdModle 旗点的广告数据结构
     */
    private void startDownloadService(QiDianAdModle.QiDianSplashAdModle qiDianSplashAdModle) {
        // Without ad data no service is started.
        if (qiDianSplashAdModle == null) {
            // 下载数据为空
            return;
        }
        Intent intent = new Intent(this,
                SouGouAdDownLoadService.class);
        // The ad goes to SouGouAdDownLoadService as JSON in the sougou_download_app_info
        // preference, not in the intent, so the preference must be written before startService.
        PrefUtils.putString(this, "sougou_download_app_info", JsonUtils.toJson(qiDianSplashAdModle));
        startService(intent);
    }

    /**
     * 展示汪脉广告
     *
     * @param splashContainer 广告容器
     */

    private void showTalnobexSplash(final ViewGroup splashContainer) {
        List<String> apply_ad = new ArrayList<>();
        apply_ad.add("");
        apply_ad.add("");
        // The two list entries are hashed by CommonUtils.md5Hex into the fourth constructor
        // argument. Results come back through the WmAdListener below.
        WMSplashad wmSplashad = new WMSplashad(WelcomeActivity.this, splashContainer, "", CommonUtils.md5Hex(apply_ad), "",
                new WmAdListener() {
                    @Override
                    public void onWmAdPresent() {
                        Log.d(TAG, "");
                        // Marks the banner as seen only once the ad is actually on screen.
                        if (banners != null && banners.size() > 0) {
                            HistoryUtils.add(WelcomeActivity.this, "save_first_guide_image", banners.get(0).getArticle_id());
                        }
                    }

                    @Override
                    public void onWmAdDismissed() {
                        Log.d(TAG, "onWmAdDismissed: ");
                        // Goes through handleAdDismissed so that a dismiss while the activity is
                        // not resumed waits for the user to come back.
                        handleAdDismissed();
                    }

                    @Override
                    public void onWmAdClick() {
                        Log.d(TAG, "");
                    }

                    @Override
                    public void onWmAdfailed(String s) {
                        Log.d(TAG, "onWmAdfailed: " + s);
                        // A failed load is passed on as MSG_QIDIAN_AD with an empty bundle, so
                        // onMessageHook hands null to showQidianSplash, which tries the
                        // AD_SOURCE_TOUTIAO ad next.
                        Message message = new Message();
                        message.what = MSG_QIDIAN_AD;
                        message.setData(new Bundle());
                        messageHandler.sendMessage(message);
                    }

                    @Override
                    public void onWmAdTick(long time) {
                        Log.d(TAG, "");
                    }
                });

    }

    /**
     * 显示头条广告
     */
    private void showToutiaoSplash(int loadAdOrTimeOut) {
        //step1:创建TTAdNative对象,用于调用广告请求接口
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
        // Requests one ad sized to the full screen, with deep links allowed.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("")
                .setImageAcceptedSize(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this))
                .setSupportDeepLink(true)
                .setAdCount(1)
                .build();
        // An unset load time (0) keeps the default wait, so the timeout does not fire at once.
        if (loadAdOrTimeOut > 0) {
            splashTimeout = loadAdOrTimeOut;
        }
        // The handler timeout and the SDK timeout both use splashTimeout, and whichever reports
        // first leads to goNext. Example: with a tencentAD_kp_loadTime of 5000 both are 5000 ms;
        // with the default 0 both stay at 3000 ms.
        messageHandler.sendEmptyMessageDelayed(MSG_AD_TIMEOUT, splashTimeout);
        if (banners != null && banners.size() > 0) {
            HistoryUtils.add(this, "save_first_guide_image", banners.get(0).getArticle_id());
        }

        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                toutiaoResponded = true;
                goNext();
            }

            @Override
            public void onTimeout() {
                toutiaoResponded = true;
                goNext();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                //展示广告
                toutiaoResponded = true;
                // Clears every pending message and callback on messageHandler, including
                // MSG_AD_TIMEOUT, so the timeout cannot cut the ad short.
                messageHandler.removeCallbacksAndMessages(null);
                if (ad == null) {
                    goNext();
                    return;
                }
                // Replaces anything already in the container with the SDK's view, and reveals
                // tv_adv next to it.
                splashContainer.removeAllViews();
                //把SplashView添加到布局中
                splashContainer.addView(ad.getSplashView());
                findViewById(R.id.tv_adv).setVisibility(View.VISIBLE);
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        // Clicks and shows are reported separately; skip and time-over both leave
                        // the splash.
                        reportToutiaoAd("1");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        reportToutiaoAd("");
                    }

                    @Override
                    public void onAdSkip() {
                        goNext();
                    }

                    @Override
                    public void onAdTimeOver() {
                        goNext();
                    }
                });
            }
        }, splashTimeout);
    }

    @Override
    public void onADDismissed() {
        Log.e("AD_DEMO", "SplashADDismissed");
        // Goes through handleAdDismissed, so a dismiss that comes while the user is away waits for
        // onResume.
        handleAdDismissed();
    }

    @Override
    public void onNoAD(AdError adError) {
        Log.e("AD_DEMO",
                String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", adError.getErrorCode(),
                        adError.getErrorMsg()));
        // Any load failure reported by SplashAD skips straight to the next page.
        goNext();
    }

    @Override
    public void onADPresent() {
        // Marks the banner as seen, shows the skip label that onADTick updates, and reports a show
        // event.
        HistoryUtils.add(this, "save_first_guide_image", banners.get(0).getArticle_id());
        skipText.setVisibility(View.VISIBLE);
        reportTencentAd("");
    }

    @Override
    public void onADClicked() {
        reportTencentAd("1");
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onADTick(long millisUntilFinished) {
        Log.e("AD_DEMO", "" + millisUntilFinished);
        if (skipText != null) {
            // The first tick's remaining time is stored in firstTickMillis. Once the time elapsed
            // since then exceeds tencentVisibleTime, event "2" is reported once. Example: first
            // tick 5000, visible time 3000; the tick at 1900 gives 3100 > 3000 and reports.
            if (firstTickMillis > 0) {
                if (!halfwayReported && (firstTickMillis - millisUntilFinished) > tencentVisibleTime) {
                    reportTencentAd("2");
                    halfwayReported = true;
                }
            } else {
                firstTickMillis = millisUntilFinished;
            }
            // The label shows whole seconds, rounded; for example 2600 ms becomes 3.
            skipText.setText(String.format("", Math.round(millisUntilFinished / 1000f)));
        }
    }

    @Override
    public void onADExposure() {
    }

    /**
     * 广告的定时器
     */
    class SkipCountDownTimer extends CountDownTimer {
        /**
         * 广告剩余查看时间(s)
         */
        private int remainingSeconds;

        /**
         * Chooses what onFinish does: AD_SOURCE_QIDIAN leaves at once, while other types only
         * count down remainingSeconds.
         */
        private int adType;

        /**
         * 获取广告类型
         *
         * @return 广告类型
         */
        public int getAdType() {
            return adType;
        }

        /**
         * 设置广告类型
         *
         * @param adType 广告类型
         */
        public void setAdType(int adType) {
            this.adType = adType;
        }

        /**
         * 设置广告剩余查看时间(s)
         *
         * @param remainingSeconds 广告剩余查看时间
         */
        public void setRemainingSeconds(int remainingSeconds) {
            this.remainingSeconds = remainingSeconds;
        }

        /**
         * @param millisInFuture    The number of millis in the future from the call to {@link #start()}
         *                          until the countdown is done and {@link #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public SkipCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntilFinished) {
            // If remainingSeconds reaches zero before the timer ends, onTick calls goNext itself.
            // Otherwise the label shows one second less.
            if (remainingSeconds <= 0) {
                goNext();
            } else {
                remainingSeconds--;
                skipText.setText("" + remainingSeconds);
            }
        }

        /**
         * 旗点广告计时结束时直接进入下一页面
         */
        @SuppressLint("SetTextI18n")
        @Override
        public void onFinish() {
            // For other ad types with seconds left, onFinish only lowers the label once and does
            // not navigate.
            if (remainingSeconds > 0 && adType != AD_SOURCE_QIDIAN) {
                remainingSeconds--;
                skipText.setText("" + remainingSeconds);
            } else {
                goNext();
            }
        }
    }

    /**
     * Passes the handler and message code through to HttpHelper2. requestConfig and
     * requestFirstUrl pair each instance with a ConfigResponseHandler.
     */
    class ConfigRequestTask extends HttpHelper2 {

        public ConfigRequestTask(BaseActivity activity, String reqUrl, Handler handler, int what) {
            super(activity, reqUrl, handler, what);
        }

    }

    /**
     * Fills the reply bundle that onMessageHook reads: requset_ok marks success, rows holds the
     * parsed banners, and error_msg marks a parse failure.
     */
    class ConfigResponseHandler extends ResponseParser {
        @Override
        public void parseResponse(JSONObject jsonObject, Bundle data, int action) {
            switch (action) {
                case REQUEST_BANNER_LIST: {
                    try {
                        // A reply without rows still counts as success, with rows left unset.
                        // onMessageHook then passes null to storeBanners, which ends with an empty
                        // list and dataReady set.
                        if (jsonObject.has("rows")) {
                            String rowsStr = jsonObject.getString("rows");
                            if (rowsStr != null) {
                                JSONArray rows = new JSONArray(rowsStr);
                                data.putSerializable("rows", JsonUtils.parseList(rows, BannerModle.class));
                                data.putBoolean("requset_ok", true);
                            } else {
                                data.putString("error_msg", "");
                            }
                            // The saved ip_address is later read by requestQidianSplash for its ad
                            // request.
                            if (jsonObject.has("ip_address")) {
                                // 获取服务器返回的ip地址
                                PrefUtils.putString(WelcomeActivity.this, "ip_address", jsonObject.getString("ip_address"));
                            }
                        } else {
                            data.putBoolean("requset_ok", true);
                        }
                    } catch (Exception localException) {
                        data.putString("error_msg", "");
                    }
                    break;
                }
                // The tracking reply only needs to be marked successful; its content is not read.
                case WelcomeActivity.MSG_FIRST_REQUEST_OK: {
                    try {
                        data.putBoolean("requset_ok", true);
                    } catch (Exception localException) {
                        data.putString("error_msg", "");
                    }
                }
            }
        }
    }

    // 计时器
    Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            // Each run advances one tick. 240 runs spaced 10 ms apart take about 2.4 s; at zero
            // the runnable removes itself and calls goNext, otherwise it posts itself again.
            remainingTicks--;
            elapsedTicks++;
            skipProgress.setProgressNotInUiThread(elapsedTicks);

            if (remainingTicks == 0) {
                messageHandler.removeCallbacks(this);
                goNext();
            } else {
                messageHandler.postDelayed(this, 10);
            }
        }
    };

    /**
     * Serves the prebuilt guidePages array. Views are added and removed by position, and each view
     * is its own page key in isViewFromObject.
     */
    class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return guidePages.length;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(guidePages[position]);
            return guidePages[position];
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(guidePages[position]);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void startUpdate(View arg0) {

        }

        @Override
        public void finishUpdate(View arg0) {

        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

    }

    /**
     * 引导页面切换监听
     */
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // shownPages makes sure each page's image is loaded once, on its first selection.
            // Reaching the last page ends the guide through goNext and records that the first load
            // is done.
            if (shownPages.contains(guidePages[position])) {
                return;
            }
            shownPages.add(guidePages[position]);
            ImageLoader.loadResource((SimpleDraweeView) guidePages[position].findViewById(R.id.inv_image), guideImageRes[position]);

            if (position == pageCount - 1) {
                goNext();
                PrefUtils.putString(WelcomeActivity.this, "is_first_load_melredor", "1");
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause so that handleAdDismissed, called while the user is away, only arms the
        // return path.
        resumed = false;
        if (pageParams != null) {
            MobclickAgent.onPageEnd(pageParams.getString("currentpage", getClass().getSimpleName()));
        } else {
            MobclickAgent.onPageEnd(getClass().getSimpleName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // resumed is true here only after an earlier resume, so this branch runs when the user
        // comes back, for example after an ad opened another screen. handleAdDismissed then moves
        // on.
        if (resumed) {
            // 用户返回时
            handleAdDismissed();
        }
        resumed = true;
        if (pageParams != null) {
            MobclickAgent.onPageStart(pageParams.getString("currentpage", getClass().getSimpleName()));
        } else {
            MobclickAgent.onPageStart(getClass().getSimpleName());
        }
        // After any stop, all queued handler work is dropped and the splash leaves instead of
        // resuming timers or ads.
        if (stopped) {
            // 清理所有的任务
            messageHandler.removeCallbacksAndMessages(null);
            goNext();
        }
    }

    /**
     * Two-step latch shared by the ad dismiss callbacks and onResume. Example: an ad click opens
     * another screen, onPause clears resumed, and the SDK's dismiss then only sets resumed. On
     * return, onResume sees resumed set and calls this again, which now calls goNext.
     */
    private void handleAdDismissed() {
        if (resumed) {
            goNext();
        } else {
            resumed = true;
        }
    }

    private void showPermissionDialog(String description) {
        // The first button closes the app with a toast. The second dismisses the dialog and runs
        // checkPermissions again, which asks for whatever is still missing.
        permissionDialog = DialogUtils.createPermissionTipDialog(WelcomeActivity.this, description, "", "", "", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
                showToast("权限尚未开启，无法使用赚客");
                finish();
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
                checkPermissions();
            }
        });
        permissionDialog.show();
    }

    private void updateVersionFlag() {
        int code = CommonUtils.getVersionCode(this);
        int oldCode = PrefUtils.getInt(WelcomeActivity.this, "app_version", 0);
        // Routing through the dialog is switched on only when the user sex type is "0" and the
        // installed version code is above the stored app_version. With no stored value the default
        // 0 means any positive version qualifies.
        if ("0".equals(UserInfoModle.getUserSexType(this)) && code > oldCode) {
            messageRoutingEnabled = true;
        }
    }

    /**
     * 腾讯广告上报
     *
     * @param detailActionType 腾讯广告关键事件
     */
    private void reportTencentAd(String detailActionType) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("广告投放商家", "");
        params.put("", "");
        // Detail type "1" and "2" each pick their own action value and anything else the default.
        // The event is sent through trackUmeng.
        String action = "1".equals(detailActionType) ? "" : "";
        params.put("广告投放动作", "2".equals(detailActionType) ? "" : action);
        trackUmeng(this, "", params);
    }

    /**
     * 头条广告事件上报
     *
     * @param detailActionType 事件类型
     */
    private void reportToutiaoAd(String detailActionType) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("广告投放商家", "");
        params.put("", "");
        // Uses the same mapping of "1", "2" and others as reportTencentAd, for events from the
        // TTSplashAd listener.
        String action = "1".equals(detailActionType) ? "" : "";
        params.put("广告投放动作", "2".equals(detailActionType) ? "" : action);
        trackUmeng(this, "", params);
    }

    /**
     * 创建腾讯开屏广告
     */
    private void loadTencentSplash(Activity activity, ViewGroup splashContainer, View skipView, String appId, String posId, SplashADListener splashADListener, int adTimeOut) {
        // The instance is kept in tencentSplashAd. showSplashAd passes this activity as
        // splashADListener, so results arrive in the onAD* methods above.
        tencentSplashAd = new SplashAD(activity, splashContainer, skipView, appId, posId, splashADListener, adTimeOut);
    }

    /**
     * 百测广告展示
     *
     * @param splashContainer 广告容器
     */

    private void showBaiceSplash(ViewGroup splashContainer) {
        // 5000 ms load timeout. A failure and a skip or time-over dismissal call goNext, while a
        // click goes through handleAdDismissed so the splash waits until the user returns.
        SplashView.Builder splashViewBuilder = AdViewCreator.getInstance(getApplicationContext()).createSplashViewBuilder();
        splashViewBuilder.setActivity(this);
        splashViewBuilder.setPosId("YOUR_POS_ID");
        splashViewBuilder.setContainer(splashContainer);
        splashViewBuilder.setTimeout(5000L);
        splashViewBuilder.setListener(new SplashViewListener() {
            /**
             * 广告被成功展示
             */
            @Override
            public void onAdShow() {
                if (banners != null && banners.size() > 0) {
                    HistoryUtils.add(WelcomeActivity.this, "save_first_guide_image", banners.get(0).getArticle_id());
                }
            }

            /**
             * 广告被点击
             **/
            @Override
            public void onAdClick() {
                handleAdDismissed();
            }

            /**
             * 广告加载失败
             * */
            @Override
            public void onAdFailed(int errorCode, String errorMsg) {
                goNext();
            }

            /**
             * 广告关闭
             * */
            @Override
            public void onAdDismiss(int dismissCode) {
                // Dismiss codes other than CLICK_SKIP and TIME_OVER do not navigate here.
                if (dismissCode == DismissCode.CLICK_SKIP) {
                    goNext();
                } else if (dismissCode == DismissCode.TIME_OVER) {
                    goNext();
                }
            }
        });
        SplashView view = splashViewBuilder.build();
        // create() starts the load; its results come back through the listener set above.
        view.create();
    }
}
