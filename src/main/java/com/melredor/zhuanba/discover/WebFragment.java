/*
 * Shows a URL from the fragment arguments in a WebView, with pull-to-refresh, a network-error page
 * that has a retry button, and routing of some links out of the WebView. The root view is inflated
 * once and kept, and init reads the arguments, binds the views and starts the first load.
 * shouldOverrideUrlLoading sends non-http links to system intents and site-id links to the detail
 * screen, and it sends new-window, JD and Taobao links to the activity's openUrl. Any other link
 * stays in the WebView. URLs that need a user token start the login screen when the user is not
 * logged in, and onActivityResult reloads the page after a successful login.
 */
package com.melredor.zhuanba.discover;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.activity.LoginActivity;
import com.melredor.zhuanba.activity.MainActivity;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.home.BannerFragment;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.WebViewUtils;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.utils.image.BitmapCodec;
import com.melredor.zhuanba.manager.SwipeRefreshManager;
import com.melredor.zhuanba.jsbridge.JsBridge;
import com.melredor.zhuanba.jsbridge.ActionWebChromeClient;
import com.melredor.zhuanba.view.GetTopWebView;
import com.melredor.zhuanba.view.SuperSwipeRefreshLayout;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Its own onRefresh reloads the WebView when the user pulls to refresh.
 */
public class WebFragment extends BannerFragment implements SuperSwipeRefreshLayout.OnSwipeRefreshListener {
    private WebView webView;


    private RelativeLayout progressBar;
    private String url;
    private View rootView4;
    private WebViewClient webViewClient;
    private WebChromeClient chromeClient;
    /**
     * Set to true whenever the is_push argument is non-empty.
     */
    private boolean isPush = false;
    public static final int REQUEST_LOGIN = 3;
    private BaseActivity activity;
    private SuperSwipeRefreshLayout swipeRefresh;
    private Bundle args;
    private final int loadType = 1;
    /**
     * False when the URL contains "isnoshare="; otherwise it comes from the isNeedShare argument,
     * which defaults to true.
     */
    private boolean needShare = false;
    private Map<String, String> params = new HashMap<String, String>();
    private View netErrorView;
    private Button tryAgainButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getBaseActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflating only once means the same WebView and its loaded page are reused when the
        // fragment's view is created again.
        if (rootView4 == null) {
            rootView4 = inflater.inflate(R.layout.f_webview, container, false);
            init(rootView4);
        }
        // 缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        if (rootView4.getParent() != null) {
            ((ViewGroup) rootView4.getParent()).removeView(rootView4);
        }
        return rootView4;

    }

    /**
     * If there are no arguments, only a toast is shown and no views are bound, so the later
     * handlers that use webView or swipeRefresh must not run.
     */
    private void init(View view) {
        args = getArguments();
        if (args != null) {
            url = args.getString("webview_url");
            updateShareFlag(url);
            updatePushFlag(args.getString("is_push"));
            bindViews(view);
            loadPage();
        } else {
            activity.showToast(getString(R.string.E_MSG_05));
        }
    }


    /**
     * Receives the Bitmap that loadImage downloads on its background thread, encodes it as Base64
     * and passes the string to the activity's openUrl.
     */
    @Override
    protected void onMessageReceived(Message msg) {
        super.onMessageReceived(msg);
        if (msg.what == 1) {
            Bitmap bitmap = (Bitmap) msg.obj;
            String bit64 = BitmapCodec.encodeToBase64(bitmap);
            activity.openUrl(bit64, null);
        }
    }


    /**
     * The WebView is given the refresh layout, so it can take part in deciding when a pull starts
     * a refresh.
     */
    private void bindViews(View view) {
        swipeRefresh = (SuperSwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefresh.setOnSwipeRefreshListener(this);
        SwipeRefreshManager.getInstance().attach(swipeRefresh);


        webView = (GetTopWebView) view.findViewById(R.id.wb_details);
        webView.setVerticalScrollbarOverlay(false);
        ((GetTopWebView) webView).setSwipeRefreshLayout(swipeRefresh);
        webView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        progressBar = (RelativeLayout) view.findViewById(R.id.rl_progressBar);
        netErrorView = view.findViewById(R.id.include_net_error_page);
        tryAgainButton = (Button) view.findViewById(R.id.bt_try_again);
        // The retry button hides the error page and calls loadPage again, which checks the network
        // once more before loading.
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView != null) {
                    netErrorView.setVisibility(View.GONE);
                    loadPage();
                }
            }
        });
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // initWebView returns a WebView that replaces the field, so the clients are set on the
        // returned instance.
        webView = WebViewUtils.initWebView(webView, JsBridge.class, activity);
        webViewClient = new WebViewClient() {

            // Returning true keeps the URL out of the WebView. The checks run in order: non-http
            // schemes, then site-id links, then special links, and only then a normal load.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("LoadUrl_OverrideUrl", WebFragment.this.url);

                // 非 http(s) 链接交给系统处理
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    try {
                        // Hands the URL to whatever app handles its scheme. If starting that app
                        // fails, the load is still cancelled.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        WebFragment.this.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        return true;
                    }
                }

                // Also turns pull-to-refresh on or off for each URL, depending on whether it
                // contains forbitswipeback=1.
                if (WebFragment.this.handleUrl(url, false)) {
                    return true;
                }
                if (WebFragment.this.handleSpecialUrl(url)) {
                    return true;
                }
                // Only a URL that stays in the WebView updates the share flag.
                WebFragment.this.updateShareFlag(url);
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e("LoadUrl_onPageStarted", url);


            }

            // A page can finish loading while the device is offline, so the network is checked
            // here again to show the retry page.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e("LoadUrl_onPageFinished", url);
                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                if (!activity.checkNetworkState()) {
                    netErrorView.setVisibility(View.VISIBLE);
                }
            }

            // Hides the progress indicators, shows the error page and shows a failure toast.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                if (!activity.checkNetworkState()) {
                    netErrorView.setVisibility(View.VISIBLE);
                }
                netErrorView.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                activity.showToast("网页加载失败，请原谅");
            }

            // Cancels every SSL error, so a page whose certificate fails is never shown.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }


            @TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // android:// 开头的 js 请求从 assets/js 目录读取本地文件
                if (url.startsWith("android://") && url.endsWith(".js")) {
                    try {
                        String[] sArray = Uri.parse(url).getPath().split("/");
                        url = sArray[sArray.length - 1];
                        return new WebResourceResponse("text/javascript", "UTF-8", activity.getAssets().open("js/" + url));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // If the asset cannot be read, or the URL does not match, returning null lets the
                // WebView fetch the URL itself.
                return null;
            }
        };
        webView.setWebViewClient(webViewClient);

        // The title arriving is taken as a sign the page is shown, so the progress indicators are
        // hidden before onPageFinished runs.
        chromeClient = new ActionWebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

                return super.onJsAlert(view, url, message, result);
            }
        };
        webView.setWebChromeClient(chromeClient);
    }


    /**
     * Only a RESULT_OK from the login screen reloads the page. loadUrl then finds the login flag
     * set and adds the token parameters.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_LOGIN:
                    loadUrl(url);
                    break;
            }
        }
    }

    @Override
    public void onHeadVisibilityChanged(boolean visiable) {

    }

    private void goBack() {
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).onBackPressed();
                }
            }
        }
    }

    /**
     * Any non-empty is_push value counts as a push.
     */
    private void updatePushFlag(String flag) {
        if (StringUtils.isEmpty(flag)) {
            isPush = false;
        } else {
            isPush = true;
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onTabSelected(int index) {
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Downloads the image off the main thread and sends it back as message 1, where
     * onMessageReceived handles it.
     */
    private void loadImage(final String url) {

        if (!StringUtils.isEmpty(url)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = CommonUtils.loadBitmapFromUrl(url);
                    handler.sendMessage(handler.obtainMessage(1, bitmap));
                }
            }).start();
        }

    }

    /**
     * When offline, it shows the error page and does not load anything.
     */
    private void loadPage() {
        if (activity.checkNetworkState()) {
            loadUrl(url);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            activity.showToast(getString(R.string.not_network));
            progressBar.setVisibility(View.GONE);
            netErrorView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A URL that contains needUserToken= and does not yet contain &usertoken= needs a logged-in
     * user. A URL that contains needMobileInfo= only has parameters added.
     */
    private void loadUrl(String url) {
        if (url.contains("needUserToken=") && !url.contains("&usertoken=")) {
            // 未登录时先跳转登录页
            if (PrefUtils.getInt(activity, "uer_login_flaSg", 0) == 0) {
                // Starts the login screen for a result. The URL is still loaded below without
                // changes, and onActivityResult loads it again after login.
                Intent intent = new Intent(activity, LoginActivity.class);
                startActivityForResult(intent, REQUEST_LOGIN, null);
            } else {
                // Rebuilds the URL through ApiUrls.buildUrlWithParams before it is loaded.
                url = ApiUrls.buildUrlWithParams(activity, url);
            }
        } else {
            if (url.contains("needMobileInfo=")) {
                url = ApiUrls.buildUrlWithParams(activity, url);
            }
        }
        webView.loadUrl(url);
    }


    /**
     * Reads args, so it can only be called after init has set them.
     */
    private void updateShareFlag(String url) {
        needShare = true;
        if (url.contains("isnoshare=")) {
            needShare = false;
        } else {
            needShare = args.getBoolean("isNeedShare", true);
        }
    }


    /**
     * Reloads after a 2000 ms delay. The refresh indicator is cleared by onPageFinished,
     * onReceivedTitle or onReceivedError.
     */
    @Override
    public void onRefresh() {

        swipeRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != webView) {

                    webView.reload();

                }
            }
        }, 2000);

    }

    /**
     * Returns true only when ApiUrls.getSiteId finds a non-empty site id, in which case the detail
     * screen is opened in place of the page.
     */
    private boolean handleUrl(String url, boolean useLocalZfyf) {

        if (url.contains("forbitswipeback=1")) {
            swipeRefresh.setEnabled(false);
        } else {
            swipeRefresh.setEnabled(true);
        }

        String containerSiteId = ApiUrls.getSiteId(url);
        if (!StringUtils.isEmpty(containerSiteId)) {
            activity.openYouHuiDetail(containerSiteId, null);

            return true;
        }
        return false;
    }


    /**
     * 新窗口打开的链接及京东/淘宝链接交给 activity 打开
     */
    private boolean handleSpecialUrl(String url) {


        // Replaces the marker with web_has_opened_web=1, so the URL opened in the new window no
        // longer asks for a new window.
        if (url.contains("web_open_new_web=1")) {
            String newUrl = url.replace("web_open_new_web=1", "web_has_opened_web=1");
            this.activity.openUrl(newUrl, null);
            return true;
        } else {
            // A link is treated as JD when its host contains jd.com or the URL carries
            // zfyfqmmtag_jd=.
            Uri uri = Uri.parse(url);

            boolean isJd = uri.getHost().contains("jd.com") || url.contains("zfyfqmmtag_jd=");

            // A link that is neither JD nor Taobao, meaning buildTaobaoShowParams returns null,
            // goes back to normal WebView loading.
            if (!isJd && BaseActivity.buildTaobaoShowParams(url) == null) {
                return false;
            }
            this.activity.openUrl(url, null);
            return true;
        }


    }

    /**
     * Reloads only when the WebView has been set up and a URL is present, and it goes through
     * loadPage so the network is checked first.
     */
    @Override
    public void reloadData() {
        super.reloadData();
        if (null != webView && !StringUtils.isEmpty(url)) {
            loadPage();
        }
    }

}
