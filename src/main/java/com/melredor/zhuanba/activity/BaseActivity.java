/*
 * Gives every screen its shared behaviour. onCreate captures the launch extras and builds a
 * main-thread handler, and the lifecycle callbacks track whether the screen is in front and cancel
 * its dialogs on destroy. Taps, links and list items are routed to other screens; banner routing
 * funnels through handleBannerClick, which openUrl, handleUri, openBannerLink and handleBanner all
 * feed, and which reports the click before opening anything. Network work (milestone query, action
 * reports, ad picture preloading) runs off the main thread and comes back through runOnUiThread or
 * a handler, checking isActivityDestroyed before it touches the screen. The status bar helpers
 * compute topInset and shift the head views by it.
 */
package com.melredor.zhuanba.activity;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.api.HttpHelper2;
import com.melredor.zhuanba.api.NetUtil;
import com.melredor.zhuanba.api.response.ResponseParser;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.RequestModle;
import com.melredor.zhuanba.bean.SearchUrlModle;
import com.melredor.zhuanba.bean.ShareModle;
import com.melredor.zhuanba.bean.UserInfoModle;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.home.BannerFragment;
import com.melredor.zhuanba.tracking.ActionTracker;
import com.melredor.zhuanba.utils.BannerUtil;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.DialogUtils;
import com.melredor.zhuanba.utils.HistoryUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.LogUtils;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.utils.ScreenUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.utils.WebViewUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.dplus.UMADplus;
import com.umeng.message.tag.TagManager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Base of every screen. It holds the launch extras, a main-thread handler whose messages reach
 * onMessageHook, and the app-wide jobs: opening screens, the routing of banners and links, the
 * login check, page parameters and tracking, status bar and head set-up, fragments, loading and
 * sharing.
 *
 * Banner routing (handleBannerClick) by sub_type:
 * web → openUrl(sub_value); detail → goods detail (banner_params detail_type "taoke") or article
 * detail of the id sub_value; push → the activity class named by sub_value, with banner_params as
 * extras; site → the store (banner_params isKfc "1": coupon store list) of site sub_value;
 * taoKeSearch → coupon search; taoKeSearchResult → coupon search results for sub_value;
 * tagSysNo, brand → RefreshListActivity's goods list of that tag or brand;
 * taoKeCategory → coupon goods list of banner_params; any other non-empty type (keyword, category,
 * tags of the search page) → search results with search_key (sub_type, sub_value, sub_name) and
 * banner_params as url_params.
 */
public class BaseActivity extends FragmentActivity {

    /** Login screen for result: RESULT_OK means the user is logged in. */
    public static final int REQUEST_LOGIN = 9001;
    /**
     * Fallback page for openWebPage when its bundle carries no webview_url.
     */
    private static final String TAOBAO_CART_URL = "https://h5.m.taobao.com/mlapp/cart.html";

    /** Launch extras (the same bundle under the three names screens use). */
    public Bundle pageParams;
    public Bundle extras;
    public Bundle intentExtras;

    /** Main-thread handler; its messages go to onMessageHook. */
    public Handler messageHandler;

    /** The page's interstitial ad dialog. */
    public Dialog adDialog;
    /** While true, a screen's content ignores touches (an animation runs). */
    public boolean touchBlocked;
    /** While true, list countdowns are pending and lists refresh on return. */
    public boolean countDownPending;
    /** While true, a milestone query runs or its banner shows. */
    public boolean milestoneActive;
    /** Height the status bar takes from the top of the window (0 below API 21). */
    public int topInset;
    /** Push tags of the user (RequestModle user_tags). */
    public TagManager tagManager;

    /**
     * Created lazily by showLoading and then reused; canShowAdDialog treats it as covering the
     * screen while it shows.
     */
    private Dialog loadingDialog;
    /**
     * Held by onMilestoneLoaded, which cancels the old one before building a new one;
     * hideMilestone cancels it and clears it.
     */
    private Dialog milestoneDialog;
    /**
     * True between onResume and onPause; canShowAdDialog uses it so the interstitial appears only
     * while this screen is in front.
     */
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras returns null when the launching intent had no extras, so all three fields may
        // be null and screens must check before reading them.
        intentExtras = getIntent().getExtras();
        pageParams = intentExtras;
        extras = intentExtras;
        // The handler is bound to the main looper, so messages sent from worker threads are
        // handled on the UI thread. handleMessage drops them once the activity is finishing or
        // destroyed, so subclasses never get onMessageHook on a dead screen.
        messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (!isActivityDestroyed(BaseActivity.this)) {
                    onMessageHook(msg);
                }
            }
        };
        tagManager = TagManager.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // This hook lives in onRestart rather than onResume, so onBackRefresh fires only when the
        // screen returns after being stopped, never on the first launch.
        onBackRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears both pending messages and posted runnables, so nothing still queued reaches
        // onMessageHook after destruction. The dialogs are cancelled so their windows do not
        // outlive the activity.
        messageHandler.removeCallbacksAndMessages(null);
        DialogUtils.cancelDialogSafely(loadingDialog);
        DialogUtils.cancelDialogSafely(adDialog);
        DialogUtils.cancelDialogSafely(milestoneDialog);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the share SDK, which needs it to complete platform logins
        // and share callbacks. Subclasses that override this method must still call super.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    // ------------------------------------------------------------------ hooks

    /** Messages sent to messageHandler. */
    protected void onMessageHook(Message msg) {
    }

    /** The result of shareContent. */
    public void onShareResult(SHARE_MEDIA platform, boolean success) {
    }

    /** The head's back button. */
    public void doBack(View view) {
        finish();
    }

    /** The screen shows again after another one on top of it closed. */
    public void onBackRefresh() {
    }

    /** The "refresh" entry of a screen's more menu: the screen opens afresh with its extras. */
    public void refreshPage() {
        // The same intent is restarted after finish, so the new instance gets identical extras.
        // Both transitions use 0, which suppresses the close and open animations so the reload
        // looks as if it happens in place.
        Intent intent = getIntent();
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /** The right icon of the main head: search. */
    public void onHeadRightClick() {
        openSearchPage();
    }

    // ------------------------------------------------------------------ messages

    public void showToast(String msg) {
        // Null or empty messages are dropped silently instead of showing a blank toast.
        if (!StringUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showLoading() {
        // The dialog is built once and reused. The isShowing check prevents a second show from
        // stacking, and isFinishing keeps it off a closing window.
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createProgressDialog(this);
        }
        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        DialogUtils.cancelDialogSafely(loadingDialog);
    }

    // ------------------------------------------------------------------ state

    public static boolean isActivityDestroyed(Activity activity) {
        // A null activity counts as destroyed, so callers can pass a reference that may be
        // missing. isDestroyed exists only from API 17, so older devices rely on isFinishing
        // alone.
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        return Build.VERSION.SDK_INT >= 17 && activity.isDestroyed();
    }

    public boolean checkNetworkState() {
        return NetUtil.checkNetwork(this);
    }

    /** Whether the user is logged in; when not and goLogin, the login screen opens. */
    public boolean isLogin(boolean goLogin) {
        boolean login = UserInfoModle.isLogin(this);
        // The login screen is only started, not awaited, so the returned value is the state before
        // the user logs in.
        if (!login && goLogin) {
            openActivity(LoginActivity.class);
        }
        return login;
    }

    /**
     * true when the user is logged in; otherwise from opens the login screen for requestCode and
     * gets the result (RESULT_OK = logged in) in its onActivityResult.
     */
    public boolean checkLogin(int requestCode, Activity from) {
        if (UserInfoModle.isLogin(this)) {
            return true;
        }
        // When from is null, this activity makes the request and receives the result in its own
        // onActivityResult.
        Activity host = from == null ? this : from;
        host.startActivityForResult(new Intent(host, LoginActivity.class), requestCode);
        applyEnterAnim();
        return false;
    }

    /** How the user logged in (settings login_type); "" when logged out. */
    public String getLoginTypeName() {
        if (!UserInfoModle.isLogin(this)) {
            return "";
        }
        // A stored null type comes back as "", so callers can compare the value without a null
        // check.
        String type = UserInfoModle.getLoginType(this);
        return type == null ? "" : type;
    }

    /** The logged-in user for a web page: token, ids, name, head picture and login type; null when logged out. */
    public JSONObject getUserInfo(Context context) {
        if (!UserInfoModle.isLogin(context)) {
            return null;
        }
        // Any failure while building the object yields null, the same result as being logged out,
        // so callers cannot tell the two apart.
        try {
            JSONObject user = new JSONObject();
            user.put("usertoken", UserInfoModle.getToken(context));
            user.put("uId", UserInfoModle.getUId(context));
            user.put("mid", UserInfoModle.getMid(context));
            user.put("nickName", UserInfoModle.getNickName(context));
            user.put("headUrl", UserInfoModle.getHeadUrl(context));
            user.put("loginType", UserInfoModle.getLoginType(context));
            return user;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Whether the app may read app usage (needed to check download tasks). When it may not and
     * askUser, the system settings page opens with the hint screen on top.
     */
    public boolean checkUsageStatsPermission(boolean askUser) {
        // Usage access and OPSTR_GET_USAGE_STATS exist only from API 21, so older devices always
        // report not granted and never see the settings page.
        if (Build.VERSION.SDK_INT < 21) {
            return false;
        }
        AppOpsManager ops = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing. Only MODE_ALLOWED counts as granted,
        // so MODE_DEFAULT (never decided by the user) reads as not granted.
        boolean granted = ops != null && ops.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), getPackageName()) == AppOpsManager.MODE_ALLOWED;
        if (!granted && askUser) {
            // If the device has no usage access settings page, the exception is logged, the tip
            // screen is not opened either, and the method still returns not granted.
            try {
                startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                openActivity(AppUseDataTipActivity.class);
            } catch (ActivityNotFoundException e) {
                LogUtils.logError(e);
            }
        }
        return granted;
    }

    // ------------------------------------------------------------------ prefs

    public String getCachedValue(String key) {
        // A missing key reads as "" rather than null.
        return PrefUtils.getString(this, key, "");
    }

    public void saveKeyValue(String key, String value) {
        PrefUtils.putString(this, key, value);
    }

    // ------------------------------------------------------------------ opening screens

    public void openActivity(Class<?> cls) {
        // A requestCode of 0 means no result is requested.
        openActivityWithBundle(cls, null, 0);
    }

    /** Opens cls with bundle; a requestCode above 0 asks for its result. */
    public void openActivityWithBundle(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Any code of 0 or below starts without a result, so result code 0 cannot be requested
        // through this method.
        if (requestCode > 0) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
        // The slide-in animation applies to both kinds of start.
        applyEnterAnim();
    }

    /** The main screen with bundle (tab to show, banner to open); the calling screen closes. */
    public void goHome(Bundle bundle) {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses a running main screen and closes every screen
        // above it. The existing instance then receives the bundle through onNewIntent instead of
        // being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        finish();
    }

    public void applyEnterAnim() {
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
    }

    /**
     * Opens a link: the app's own deal pages as article details, zhuanke:// links by handleUri,
     * http(s) and data links in the web screen (after adding the user's parameters to links that
     * ask for them with needMobileInfo= or needUserToken=; the latter needs a login), other
     * schemes (other apps) by the system.
     */
    public void openUrl(String url, Bundle bundle) {
        if (StringUtils.isBlank(url)) {
            return;
        }
        // The url is trimmed and parsed once, and its scheme is lower-cased. A url without a
        // scheme gets "", which is neither http(s) nor data, so it goes to the system viewer
        // branch and, when nothing handles it, ends in the toast.
        url = url.trim();
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        if ("zhuanke".equals(scheme)) {
            handleUri(uri);
            return;
        }
        if ("http".equals(scheme) || "https".equals(scheme)) {
            // When ApiUrls finds a non-empty site id in the url, the article detail opens natively
            // instead of the web screen.
            String siteId = ApiUrls.getSiteId(url);
            if (!StringUtils.isEmpty(siteId)) {
                openYouHuiDetail(siteId, bundle);
                return;
            }
            if (url.contains("needMobileInfo=") || url.contains("needUserToken=")) {
                // Only needUserToken without needMobileInfo requires a login; a url with both
                // markers gets parameters added even when logged out. For example,
                // "...?needUserToken=1" while logged out opens the login screen, and the page
                // itself is not opened.
                if (url.contains("needUserToken=") && !url.contains("needMobileInfo=")
                        && !UserInfoModle.isLogin(this)) {
                    openActivity(LoginActivity.class);
                    return;
                }
                // buildRequestUrl receives an empty map, so only the parameters it adds on its own
                // are appended to the url.
                url = ApiUrls.buildRequestUrl(this, url, new HashMap<String, String>());
            }
        } else if (!"data".equals(scheme)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                showToast("未安装可打开此链接的应用");
            }
            return;
        }
        // The caller's bundle is copied and never modified before webview_url is added. Data urls
        // reach this point unchanged.
        Bundle b = bundle == null ? new Bundle() : new Bundle(bundle);
        b.putString("webview_url", url);
        openActivityWithBundle(WebActivity.class, b, 0);
    }

    /**
     * zhuanke://... links: the query names a banner (sub_type, sub_value, sub_name, banner_params,
     * banner_title, article_id), which is routed like a tapped banner. true when it opened
     * something.
     */
    public boolean handleUri(Uri uri) {
        // A link without sub_type is not a banner link. The method returns false so the caller can
        // fall back to other handling.
        if (uri == null || StringUtils.isEmpty(uri.getQueryParameter("sub_type"))) {
            return false;
        }
        BannerModle banner = new BannerModle();
        banner.setSub_type(uri.getQueryParameter("sub_type"));
        banner.setSub_value(uri.getQueryParameter("sub_value"));
        banner.setSub_name(uri.getQueryParameter("sub_name"));
        banner.setBanner_params(uri.getQueryParameter("banner_params"));
        banner.setBanner_title(uri.getQueryParameter("banner_title"));
        banner.setArticle_id(uri.getQueryParameter("article_id"));
        Bundle bundle = new Bundle();
        // is_push "1" ends up in the extras of whatever screen the banner routes to, because
        // handleBannerClick copies this bundle.
        bundle.putString("is_push", "1");
        return handleBannerClick(banner, bundle);
    }

    /** Params of a Taobao or Tmall page link (its query), or null when url is no such link. */
    public static HashMap<String, String> buildTaobaoShowParams(String url) {
        if (StringUtils.isBlank(url)) {
            return null;
        }
        Uri uri = Uri.parse(url.trim());
        String host = uri.getHost();
        // endsWith means subdomains such as h5.m.taobao.com match as well as the bare domains.
        if (host == null || !(host.endsWith("taobao.com") || host.endsWith("tmall.com") || host.endsWith("tb.cn"))) {
            return null;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        // A failure while reading the query is logged and the pairs read so far are returned, so a
        // matching link always yields a non-null map.
        try {
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
        } catch (Exception e) {
            LogUtils.logError(e);
        }
        return params;
    }

    // ------------------------------------------------------------------ banners

    public void handleBanner(BannerModle banner) {
        handleBannerClick(banner, null);
    }

    /** Reports the tap (click_track) and opens the banner's target; true when a screen opened. */
    public boolean handleBannerClick(BannerModle banner, Bundle bundle) {
        if (banner == null) {
            return false;
        }
        // The click is reported before routing, so it counts even when the type turns out empty or
        // the target does not open.
        trackBundle(banner, bundle, true);
        // The copy keeps the caller's bundle unchanged; banner_title becomes skip_title for the
        // opened screen.
        Bundle b = bundle == null ? new Bundle() : new Bundle(bundle);
        if (!StringUtils.isEmpty(banner.getBanner_title())) {
            b.putString("skip_title", banner.getBanner_title());
        }
        // A null sub_type becomes "" because a switch on a null String throws
        // NullPointerException; "" then takes the empty case.
        String type = banner.getSub_type() == null ? "" : banner.getSub_type();
        String value = banner.getSub_value();
        // banner_params is JSON text turned into a map. The routes below read detail_type, isKfc
        // or skip_to from it, or pass it along whole as url_params.
        HashMap<String, String> params = JsonUtils.toMap(banner.getBanner_params());
        switch (type) {
            case "":
                return false;
            case "web":
                if (StringUtils.isBlank(value)) {
                    return false;
                }
                openUrl(value, b);
                return true;
            case "detail":
                if (StringUtils.isEmpty(value)) {
                    return false;
                }
                // detail_type "taoke" selects the goods detail, with the id as postSysNo. Any
                // other value, or none, opens the article detail, which also records the id in its
                // history.
                if ("taoke".equals(params.get("detail_type"))) {
                    b.putString("postSysNo", value);
                    openActivityWithBundle(TaoKeDetailActivity.class, b, 0);
                } else {
                    openYouHuiDetail(value, b);
                }
                return true;
            case "push":
                return openPushTarget(banner, params, b);
            case "site":
                // Only the exact string "1" selects the coupon store list, and sub_name is passed
                // as its ename.
                if ("1".equals(params.get("isKfc"))) {
                    openKfcStore(banner.getBanner_title(), banner.getSub_name(), value, b);
                } else {
                    openMall(banner.getBanner_title(), value, b);
                }
                return true;
            case "taoKeSearch":
                openSuperQuanSearch(null, b);
                return true;
            case "taoKeSearchResult":
                // In this branch the search key is always of kind keyword, with sub_value as the
                // search text and sub_name as its label.
                b.putSerializable("search_key", new SearchUrlModle("keyword", value, banner.getSub_name()));
                openActivityWithBundle(TaoKaSearchResultActivity.class, b, 0);
                return true;
            case "tagSysNo":
            case "brand":
                // the list of the tag or brand: sub_type and sub_value are its request's key and value
                b.putString("skip_to", type);
                b.putSerializable("BannerModle", banner);
                openActivityWithBundle(RefreshListActivity.class, b, 0);
                return true;
            case "taoKeCategory":
                // Here the key keeps the type taoKeCategory, and the coupon goods list also
                // receives the whole params map.
                b.putSerializable("search_key", new SearchUrlModle(type, value, banner.getSub_name()));
                b.putSerializable("url_params", params);
                openActivityWithBundle(TaoKaFrameActivity.class, b, 0);
                return true;
            default:
                // For example, sub_type "keyword" with sub_value "phone" opens search results for
                // SearchUrlModle("keyword", "phone", sub_name) with the params attached.
                b.putSerializable("url_params", params);
                openSearchResult(new SearchUrlModle(type, value, banner.getSub_name()), b);
                return true;
        }
    }

    /** A link opened as a web banner whose tap reports clickTrack. */
    public boolean openBannerLink(String url, Bundle bundle, HashMap<String, Object> clickTrack) {
        BannerModle banner = new BannerModle();
        // The banner built here carries only a type, a url and an optional click track, so
        // handleBannerClick always takes its web case and opens the url through openUrl.
        banner.setSub_type("web");
        banner.setSub_value(url);
        if (clickTrack != null) {
            banner.setClick_track(JsonUtils.toJson(clickTrack));
        }
        return handleBannerClick(banner, bundle);
    }

    /**
     * sub_value names an activity of the app; banner_params become its string extras (isMdTask
     * as a boolean) and its url_params, the banner itself goes along as "BannerModle".
     */
    private boolean openPushTarget(BannerModle banner, HashMap<String, String> params, Bundle b) {
        Class<?> cls;
        try {
            // sub_value must be a fully qualified class name. A name that does not resolve makes
            // the route return false without opening anything.
            cls = Class.forName(banner.getSub_value());
        } catch (Exception e) {
            return false;
        }
        // The class must be an Activity, and its name must start with the package name; otherwise
        // false is returned and nothing opens.
        if (!Activity.class.isAssignableFrom(cls) || !cls.getName().startsWith(getPackageName())) {
            return false;
        }
        // Every banner param becomes a string extra under its JSON key.
        for (Map.Entry<String, String> e : params.entrySet()) {
            b.putString(e.getKey(), e.getValue());
        }
        if (params.containsKey("isMdTask")) {
            // the 美豆 bar (RefreshListActivity bar_page) reads its flag as a boolean
            b.putBoolean("isMdTask", "1".equals(params.get("isMdTask")));
        }
        // The whole map also goes along as url_params, for screens that read the params as one
        // map.
        b.putSerializable("url_params", params);
        BannerModle routed = banner;
        String skipTo = params.get("skip_to");
        if ("tagSysNo".equals(skipTo) || "brand".equals(skipTo)) {
            // a tag or brand list takes its banner's sub_type/sub_value as its request's key and
            // value: those that skip_to names, not the push pair (a class name)
            routed = new BannerModle();
            // For example, params {skip_to: "brand", brand: "12"} produce a banner with sub_type
            // "brand" and sub_value "12".
            routed.setSub_type(skipTo);
            routed.setSub_value(params.get(skipTo));
            routed.setBanner_params(banner.getBanner_params());
        }
        b.putSerializable("BannerModle", routed);
        // article_id from the banner is added only when banner_params did not already supply one,
        // so the params take precedence.
        if (!StringUtils.isEmpty(banner.getArticle_id()) && !b.containsKey("article_id")) {
            b.putString("article_id", banner.getArticle_id());
        }
        openActivityWithBundle(cls, b, 0);
        return true;
    }

    /** The red packet rain for banner. */
    public void openRedPacket(Context context, BannerModle banner, Bundle bundle) {
        Bundle b = bundle == null ? new Bundle() : new Bundle(bundle);
        // The whole banner travels under the key redPacket, on a copy of the caller's bundle.
        b.putSerializable("redPacket", banner);
        openActivityWithBundle(RedPacketActivity.class, b, 0);
    }

    /** A web banner over the whole screen; its links open as links and close it. */
    public void showHolidayDialog(final BannerModle banner) {
        // Nothing shows when the page url is missing or blank, or when the screen is closing,
        // since a dialog cannot be shown on a finishing activity.
        if (banner == null || StringUtils.isBlank(banner.getSub_value()) || isFinishing()) {
            return;
        }
        // The translucent full-screen theme and the transparent WebView background let the page
        // draw over the screen with its own transparency.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        WebView webView = WebViewUtils.initWebView(new WebView(this), null, this);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Every navigation the page starts is intercepted: the dialog closes and the link goes
        // through openUrl, so in-page links never load inside the dialog. The first loadUrl below
        // is not intercepted.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                dialog.dismiss();
                openUrl(url, null);
                return true;
            }
        });
        webView.loadUrl(banner.getSub_value());
        dialog.setContentView(webView);
        dialog.setCancelable(true);
        // The showing is reported with the show track just before the dialog appears. The dialog
        // is cancelable, so back dismisses it.
        trackBundle(banner, null, false);
        dialog.show();
    }

    /**
     * Picks the interstitial of banners, loads its picture and then builds adDialog and sends
     * what (obj = the banner) to handler.
     */
    public void preloadBanners(final Activity activity, final LinkedList<BannerModle> banners,
                               final Handler handler, final int what) {
        // pickBanner chooses one banner from the list. When none is chosen, or there is no handler
        // to notify, nothing is loaded.
        final BannerModle banner = BannerUtil.pickBanner(activity, banners, false);
        if (banner == null || handler == null) {
            return;
        }
        // The download blocks on the Glide future, which Glide refuses on the main thread, so it
        // runs on a plain worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!StringUtils.isEmpty(banner.getBanner_pic())) {
                    try {
                        // The wait for the picture to reach Glide's cache lasts at most ten
                        // seconds, and the application context keeps the request independent of
                        // the activity. On timeout or failure the thread returns without building
                        // the dialog or sending the message, so the ad is skipped.
                        Glide.with(activity.getApplicationContext()).downloadOnly()
                                .load(banner.getBanner_pic()).submit().get(10, TimeUnit.SECONDS);
                    } catch (Exception e) {
                        return;
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have closed during the download, so the dialog is built
                        // only if it is still alive.
                        if (isActivityDestroyed(activity)) {
                            return;
                        }
                        // adDialog is assigned on the main thread before the message goes out, so
                        // the handler's owner can show it at once and can ask canShowAdDialog
                        // whether now is a good time.
                        adDialog = DialogUtils.createBannerDialog(activity, ScreenUtils.getScreenWidth(activity),
                                Collections.singletonList(banner), intentExtras);
                        handler.sendMessage(handler.obtainMessage(what, banner));
                    }
                });
            }
        }).start();
    }

    /** The interstitial may show: this screen is in front and nothing else covers it. */
    public boolean canShowAdDialog() {
        // For example, a resumed screen whose loading dialog is showing gets false, so the
        // interstitial does not stack over the spinner.
        return resumed && !isActivityDestroyed(this) && (loadingDialog == null || !loadingDialog.isShowing());
    }

    /**
     * The page banners of a reply (slot index of ResponseParser.BANNER_KEYS) that the screen
     * shows beside those its fragments show; a screen with own banner places overrides it.
     */
    public void showBanners(Bundle data, int index) {
    }

    /**
     * Asks the server about the user's task award progress (the milestone, signed user action
     * action); a reply with a banner shows it.
     */
    public void requestMilestone(String action) {
        // The flag is set before the request and cleared on any failed or banner-less reply. It
        // therefore stays true while the query runs, and after a banner arrives it stays true
        // until hideMilestone.
        milestoneActive = true;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("actiontype", action);
        // The signature covers the action and the timestamp that is also sent as signdate, so both
        // must come from this one call.
        String date = CommonUtils.getCurrentTimestamp();
        params.put("sign", CommonUtils.buildRequestSign(this, action, date));
        params.put("signdate", date);
        // A new handler is made on each call. The reply must carry requset_ok, an error_code of
        // "0" and a banner, and the activity must still be alive; otherwise milestoneActive is
        // cleared and nothing shows.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                BannerModle banner = (BannerModle) data.getSerializable("banner");
                if (isActivityDestroyed(BaseActivity.this) || !data.getBoolean("requset_ok")
                        || !"0".equals(data.getString("error_code")) || banner == null) {
                    milestoneActive = false;
                    return;
                }
                onMilestoneLoaded(banner);
            }
        };
        HttpHelper2 task = new HttpHelper2(this, ApiUrls.buildRequestUrl(this, ApiUrls.userActionMonitorUrl, params),
                handler, 0);
        task.setListener(new ResponseParser() {
            @Override
            public void parseResponse(JSONObject root, Bundle out, int what) {
                // A reply without a banner still sets requset_ok, and the handler then ends the
                // query because the banner is missing.
                JSONObject banner = root.optJSONObject("banner");
                if (banner != null) {
                    out.putSerializable("banner", JsonUtils.parseObject(banner, BannerModle.class));
                }
                out.putBoolean("requset_ok", true);
            }
        });
        task.start2();
    }

    /** Shows the milestone banner of requestMilestone. */
    protected void onMilestoneLoaded(BannerModle banner) {
        // The previous milestone dialog is cancelled first, so at most one is held at a time.
        DialogUtils.cancelDialogSafely(milestoneDialog);
        milestoneDialog = DialogUtils.createBannerDialogFromModle(this, ScreenUtils.getScreenWidth(this), banner, intentExtras);
    }

    public void hideMilestone() {
        DialogUtils.cancelDialogSafely(milestoneDialog);
        // Nulling the field and clearing milestoneActive let the next requestMilestone start
        // fresh.
        milestoneDialog = null;
        milestoneActive = false;
    }

    // ------------------------------------------------------------------ details and lists

    /** The article (deal, coupon, post) detail of id. */
    public void openYouHuiDetail(String id, Bundle bundle) {
        // An empty id opens nothing and adds nothing to the history.
        if (StringUtils.isEmpty(id)) {
            return;
        }
        Bundle b = bundle == null ? new Bundle() : new Bundle(bundle);
        b.putString("postSysNo", id);
        // The id is recorded in the save_zdm_history list before the screen opens.
        HistoryUtils.add(this, "save_zdm_history", id);
        openActivityWithBundle(QuanYouHuiDetailActivity.class, b, 0);
    }

    /** The detail of a comment: the article screen in one of its comment modes, opening upwards. */
    public void openYouHuiDetailWithAnim(String id, Bundle bundle, int requestCode, boolean anim) {
        // Unlike openYouHuiDetail, this method has no empty-id check and adds no history entry,
        // and it starts for a result with requestCode. The fade animation replaces the default
        // only when anim is true.
        Bundle b = bundle == null ? new Bundle() : new Bundle(bundle);
        b.putString("postSysNo", id);
        Intent intent = new Intent(this, QuanYouHuiDetailActivity.class);
        intent.putExtras(b);
        startActivityForResult(intent, requestCode);
        if (anim) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * A list item's detail: goods (article_trackno set, or a coupon sysno) in the goods detail,
     * which is also recorded in the browse history; else the article detail.
     */
    public void openYouHuiDetailBundle(YouHuiListModle item, Bundle bundle) {
        if (item == null) {
            return;
        }
        Bundle b = bundle == null ? new Bundle() : new Bundle(bundle);
        if (!StringUtils.isEmpty(item.getArticle_trackno()) || !StringUtils.isEmpty(item.getCoupon_detail_sysno())) {
            // A coupon sysno takes precedence as postSysNo; without one the article id is used.
            // For example, trackno "t1" with no sysno gives postSysNo = article_id.
            b.putString("postSysNo", StringUtils.isEmpty(item.getCoupon_detail_sysno())
                    ? item.getArticle_id() : item.getCoupon_detail_sysno());
            b.putString("article_trackno", item.getArticle_trackno());
            b.putString("article_icode", item.getArticle_icode());
            b.putString("article_link", item.getArticle_link());
            // The history records the article id even when a coupon sysno was used as postSysNo.
            HistoryUtils.add(this, "save_taoka_history", item.getArticle_id());
            // ActionTracker saves the item only for logged-in users.
            if (UserInfoModle.isLogin(this)) {
                new ActionTracker().save(this, item);
            }
            openActivityWithBundle(TaoKeDetailActivity.class, b, 0);
        } else {
            openYouHuiDetail(item.getArticle_id(), b);
        }
    }

    /**
     * A task of a task list. Tasks need a login. Third-party wall tasks open their task detail,
     * reading tasks (article_link with readSecond) the timed reader, app tasks the app detail.
     */
    public void handleTaskClick(YouHuiListModle item, Bundle bundle) {
        // When checkLogin returns false it has already opened the login screen for REQUEST_LOGIN,
        // so the tap ends here and the user must tap again after logging in.
        if (item == null || !checkLogin(REQUEST_LOGIN, this)) {
            return;
        }
        Bundle b = bundle == null ? new Bundle() : new Bundle(bundle);
        // The kinds are checked in order: adData, appSummaryObject, the ZhongYi ad, then a reading
        // task, then a plain app task. The first one present wins.
        if (item.getAdData() != null) {
            b.putSerializable("adData", item.getAdData());
            openActivityWithBundle(MdTaskDetailActivity.class, b, 0);
            return;
        }
        if (item.getAppSummaryObject() != null) {
            b.putSerializable("appSummaryObject", item.getAppSummaryObject());
            openActivityWithBundle(MdTaskDetailActivity.class, b, 0);
            return;
        }
        if (item.getZhongYiModle() != null) {
            b.putString("zyAdId", item.getZhongYiModle().getAdsId());
            openActivityWithBundle(MdTaskDetailActivity.class, b, 0);
            return;
        }
        // Here article_link holds JSON text. A readSecond key marks a timed reading task, and the
        // whole map goes to the reader as url_params.
        HashMap<String, String> read = JsonUtils.toMap(item.getArticle_link());
        if (read.containsKey("readSecond")) {
            b.putSerializable("url_params", read);
            openActivityWithBundle(WebNewsActivity.class, b, 0);
            return;
        }
        b.putString("postSysNo", item.getArticle_id());
        openActivityWithBundle(DownLoadTaskActivity.class, b, 0);
    }

    /** The coupon list of a store (KFC-like stores). */
    public void openKfcStore(String name, String ename, String site, Bundle bundle) {
        Bundle b = bundle == null ? new Bundle() : new Bundle(bundle);
        b.putString("storeName", name);
        b.putString("ename", ename);
        b.putString("site", site);
        openActivityWithBundle(KdjListActivity.class, b, 0);
    }

    /** The deals of a mall. */
    public void openMall(String name, String site, Bundle bundle) {
        Bundle b = bundle == null ? new Bundle() : new Bundle(bundle);
        b.putString("skip_to", "store_detail");
        // skip_title carries name, the same extra that handleBannerClick sets from banner_title,
        // so the name given here replaces it.
        b.putString("skip_title", name);
        b.putString("site", site);
        openActivityWithBundle(RefreshListActivity.class, b, 0);
    }

    /** The search page. */
    public void openSearchPage() {
        openActivityWithBundle(QuanSearchActivity.class, null, 0);
    }

    /** The search page with bundle (forum search: is_dynamic_search, url_params). */
    public void openSearchNext(Bundle bundle) {
        openActivityWithBundle(QuanSearchActivity.class, bundle, 0);
    }

    /** Search results for searchKey. */
    public void openSearchResult(SearchUrlModle searchKey, Bundle bundle) {
        Bundle b = bundle == null ? new Bundle() : new Bundle(bundle);
        b.putSerializable("search_key", searchKey);
        openActivityWithBundle(QuanSearchResultActivity.class, b, 0);
    }

    /** The coupon (Taobao) search page, with keyword in the box when given. */
    public void openSuperQuanSearch(String keyword, Bundle bundle) {
        Bundle b = bundle == null ? new Bundle() : new Bundle(bundle);
        // An empty keyword opens the page with an empty box. Otherwise the keyword serves as both
        // the search text and its label.
        if (!StringUtils.isEmpty(keyword)) {
            b.putSerializable("search_key", new SearchUrlModle("keyword", keyword, keyword));
        }
        openActivityWithBundle(TaoKaSearchActivity.class, b, 0);
    }

    /**
     * The user's shopping cart: the web page webview_url of bundle, else the Taobao cart page;
     * needLogin asks for a login first.
     */
    public void openWebPage(Context context, Bundle bundle, boolean needLogin) {
        // With needLogin and no login, the login screen opens and the method stops; the cart does
        // not open by itself after the login.
        if (needLogin && !checkLogin(REQUEST_LOGIN, this)) {
            return;
        }
        // The bundle, webview_url included, is passed on, and openUrl copies it before writing its
        // own webview_url.
        String url = bundle == null ? null : bundle.getString("webview_url");
        openUrl(StringUtils.isEmpty(url) ? TAOBAO_CART_URL : url, bundle);
    }

    // ------------------------------------------------------------------ page params and tracking

    /** Page names for tracking: the page to open (currentpage) and the one it comes from (prepage). */
    public void setPageParams(String currentPage, String prePage, Bundle bundle) {
        // A null bundle is ignored rather than created, so callers must pass the bundle they will
        // launch with.
        if (bundle == null) {
            return;
        }
        bundle.putString("currentpage", currentPage);
        bundle.putString("prepage", prePage);
    }

    /** setPageParams plus the page's own name (key "页面"). */
    public void fillPageParams(String page, String currentPage, String prePage, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        bundle.putString("页面", page);
        setPageParams(currentPage, prePage, bundle);
    }

    /** Copies the page names (currentpage, prepage, 页面, 子类) from one bundle to another. */
    public void copyBannerParams(Bundle from, Bundle to) {
        if (from == null || to == null) {
            return;
        }
        // Only keys present in from are copied, as strings, so values already in to stay unless
        // from has the same key.
        for (String key : new String[]{"currentpage", "prepage", "页面", "子类"}) {
            if (from.containsKey(key)) {
                to.putString(key, from.getString(key));
            }
        }
    }

    /**
     * Reports a banner's tap (click, its click_track) or its showing (its show_track) with the
     * page names of bundle.
     */
    public void trackBundle(BannerModle banner, Bundle bundle, boolean click) {
        if (banner == null) {
            return;
        }
        // The track map is copied, so adding page names never changes the banner's own map. An
        // empty track means the banner has nothing to report.
        HashMap<String, Object> map = new HashMap<String, Object>(click ? banner.getClickTrack() : banner.getShowTrack());
        if (map.isEmpty()) {
            return;
        }
        if (bundle != null) {
            // A page name fills in only when the track lacks that key, so the banner's own values
            // win. For example, a click track {currentpage: "home"} keeps "home" even when bundle
            // says "list".
            for (String key : new String[]{"currentpage", "prepage", "页面", "子类"}) {
                if (bundle.getString(key) != null && !map.containsKey(key)) {
                    map.put(key, bundle.getString(key));
                }
            }
        }
        // The banner derives the event name from the final map and from whether this is a click.
        trackUmeng(this, banner.getTrackEventName(map, click), map);
    }

    /** An event with one attribute (key = value). */
    public void trackAnalytics(Context context, String eventId, String label, String key, String value) {
        // label is put under 标题 after key, so a key of 标题 is overwritten by label.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        map.put("标题", label);
        MobclickAgent.onEvent(context, eventId, map);
    }

    /** An event whose attributes are the JSON object text track, titled label. */
    public void trackEventWithParams(Context context, String eventId, String label, String track) {
        // Unlike trackAnalytics, a 标题 already present in track is kept, and label fills in only
        // when it is missing.
        HashMap<String, String> map = JsonUtils.toMap(track);
        if (!map.containsKey("标题")) {
            map.put("标题", label);
        }
        MobclickAgent.onEvent(context, eventId, map);
    }

    /** A tracked event with properties. */
    public void trackUmeng(Context context, String eventName, Map<String, ?> properties) {
        // A null properties map is sent as an empty map, and the copy leaves the caller's map
        // untouched.
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (properties != null) {
            map.putAll(properties);
        }
        UMADplus.track(context, eventName, map);
    }

    /** A counted event with text attributes. */
    public void umengEvent(Context context, String eventId, HashMap<String, String> attributes) {
        MobclickAgent.onEvent(context, eventId, attributes);
    }

    public void registerSuperProperty(Context context, String key, String value) {
        UMADplus.registerSuperProperty(context, key, value);
    }

    /**
     * Reports a user action (actionType, e.g. a read or a share) with params to the server as a
     * signed action; the reply's toasts and coins show. The request runs on its own thread: the
     * share and task callers report from the main thread.
     */
    public void sendAction(HashMap<String, String> params, String actionType) {
        // The caller's params are copied, so actiontype, sign and signdate never appear in its
        // map; they overwrite any same-named keys in the copy.
        HashMap<String, String> map = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
        String date = CommonUtils.getCurrentTimestamp();
        map.put("actiontype", actionType);
        map.put("sign", CommonUtils.buildRequestSign(this, actionType, date));
        map.put("signdate", date);
        // The url and its signature are built on the calling thread; only the fetch moves off it.
        final String url = ApiUrls.buildRequestUrl(this, ApiUrls.userActionMonitorUrl, map);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String body = NetUtil.fetch(url, BaseActivity.this);
                // An empty body ends the report quietly, with no retry and no message to the user.
                if (StringUtils.isEmpty(body)) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing happens back on the main thread because analyseRequestData works
                        // with the activity's UI; bad JSON is only logged.
                        try {
                            RequestModle reply = JsonUtils.parseObject(new JSONObject(body), RequestModle.class);
                            if (reply != null && !isActivityDestroyed(BaseActivity.this)) {
                                reply.analyseRequestData(new Bundle(), BaseActivity.this);
                            }
                        } catch (Exception e) {
                            LogUtils.logError(e);
                        }
                    }
                });
            }
        }).start();
    }

    // ------------------------------------------------------------------ sharing

    /** Shares modle to platform; the result comes to onShareResult. */
    public void shareContent(ShareModle modle, final SHARE_MEDIA platform, String showMedia) {
        // When modle or platform is null nothing is shared, and onShareResult is not called.
        if (modle == null || platform == null) {
            return;
        }
        // showMedia is set first so that it is in place when getUmengShareContent builds the
        // content right after.
        modle.setShowMedia(showMedia);
        new ShareAction(this).setPlatform(platform)
                .setShareContent(modle.getUmengShareContent(this, platform))
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA media) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA media) {
                        // Success is reported only from onResult. Errors and cancels both report
                        // false, so onShareResult cannot tell them apart.
                        onShareResult(media, true);
                    }

                    @Override
                    public void onError(SHARE_MEDIA media, Throwable t) {
                        onShareResult(media, false);
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA media) {
                        onShareResult(media, false);
                    }
                }).share();
    }

    // ------------------------------------------------------------------ window and head

    /** No title, full screen (splash). */
    public void setNoTitleFullScreen() {
        // requestWindowFeature must run before setContentView, so this method belongs early in
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * From API 21 the screen draws under a clear status bar: head (the head background) grows by
     * the status bar height and content (the head's bar) moves down by it.
     */
    public void applyStatusBarLayoutViews(View head, View content) {
        applyStatusBarLayoutFlag(head, content, false);
    }

    /** applyStatusBarLayoutViews with dark status bar icons when lightBar (API 23+). */
    public void applyStatusBarLayoutFlag(View head, View content, boolean lightBar) {
        // Below API 21 nothing changes and topInset is 0, so callers can add it to offsets without
        // checking the version.
        if (Build.VERSION.SDK_INT < 21) {
            topInset = 0;
            return;
        }
        Window window = getWindow();
        // The translucent flag is cleared and system bar backgrounds are enabled so the
        // transparent colour takes effect. LAYOUT_FULLSCREEN with LAYOUT_STABLE then lets the
        // window draw beneath the status bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (lightBar && Build.VERSION.SDK_INT >= 23) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        // topInset is the amount the head and content are shifted by below.
        topInset = ScreenUtils.getStatusBarHeight(this);
        if (head != null) {
            ViewGroup.LayoutParams lp = head.getLayoutParams();
            // Only a fixed positive height grows; MATCH_PARENT and WRAP_CONTENT are negative and
            // stay as they are. For example, a 48 px head under a 24 px status bar becomes 72 px.
            if (lp != null && lp.height > 0) {
                lp.height += topInset;
                head.setLayoutParams(lp);
            }
            // Without a content view, the head itself gets extra top padding so its children clear
            // the status bar.
            if (content == null) {
                head.setPadding(head.getPaddingLeft(), head.getPaddingTop() + topInset,
                        head.getPaddingRight(), head.getPaddingBottom());
            }
        }
        // The content moves down only when its layout params carry margins. Each call adds the
        // inset again, so calling twice on the same views doubles the shift.
        if (content != null && content.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
            lp.topMargin += topInset;
            content.setLayoutParams(lp);
        }
    }

    /** Dark status bar icons (for light heads) when dark, light ones otherwise (API 23+). */
    public void setStatusBarStyle(boolean dark) {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        View decor = getWindow().getDecorView();
        // The other visibility flags are kept; only the light-status-bar bit is set or cleared.
        int flags = decor.getSystemUiVisibility();
        flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    /** The status bar in the colour colorRes (API 21+). */
    public void setStatusBarColor(Activity activity, int colorRes) {
        if (Build.VERSION.SDK_INT >= 21) {
            // colorRes is a resource id that is resolved here, not a colour value.
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
        }
    }

    /** The usual head: status bar spacing and the back button. */
    public void initBaseView() {
        // A view missing from the layout is passed as null. Without a head nothing is resized, and
        // without a content view the head is padded instead.
        applyStatusBarLayoutViews(findViewById(R.id.head_layout), findViewById(R.id.rl_head_content));
        View back = findViewById(R.id.iv_quan_head_back);
        // Screens whose layout has no back button simply get no listener; subclasses can override
        // doBack to change what the button does.
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doBack(v);
                }
            });
        }
    }

    // ------------------------------------------------------------------ fragments

    /** fragment in place of what containerId shows. */
    protected void replaceFragment(int containerId, BannerFragment fragment) {
        // This form never adds the change to the back stack.
        replaceFragment(containerId, fragment, false);
    }

    /** fragment in place of what containerId shows; with addToBackStack back returns to it. */
    public void replaceFragment(int containerId, Fragment fragment, boolean addToBackStack) {
        // Null fragments and dying activities are ignored, since a transaction on a destroyed
        // activity throws IllegalStateException.
        if (fragment == null || isActivityDestroyed(this)) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(containerId, fragment);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        // commitAllowingStateLoss avoids the exception that commit throws after
        // onSaveInstanceState, but the change may then be lost if the activity is recreated.
        ft.commitAllowingStateLoss();
    }

    /** Shows fragment in containerId and hides the others there, which keep their state. */
    public void showFragment(int containerId, Fragment fragment) {
        if (fragment == null || isActivityDestroyed(this)) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Only visible fragments in the same container are hidden; fragments in other containers
        // are untouched.
        for (Fragment f : fm.getFragments()) {
            if (f != fragment && f.getId() == containerId && !f.isHidden()) {
                ft.hide(f);
            }
        }
        // An already added fragment is shown and a new one is added, so switching between
        // fragments keeps each one's views and state.
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(containerId, fragment);
        }
        ft.commitAllowingStateLoss();
    }
}
