/*
 * A WebView subclass whose behaviour comes from a pluggable WebViewCallback, which supplies the
 * WebViewClient, WebChromeClient and DownloadListener. The callback routes page events into
 * overridable hooks (the ...2 methods). These hooks drive a small PageSession tracker and from
 * there call the abstract onSessionStart, onProgress, onError, onTitle and onSessionEnd. The
 * callback also reports numbered actions to an IWebViewListener and sends non-web URLs to other
 * apps through intents. APK downloads go to the listener, and other downloads are queued with
 * DownloadManager. Every load or reload resets the session first.
 */
package com.bc.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.provider.Browser;
import android.support.annotation.CallSuper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bc.aidl.IWebViewListener;
import com.bc.common.util.PackageUtil;
import com.bc.codec.UrlEncoder;
import com.bc.common.util.ActivityUtil;
import com.bc.common.util.AdLog;
import com.bc.common.util.MessageNotifier;
import com.bc.loader.R;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeakWebView extends WebView {
    protected Context context;
    private WebViewCallback callback;
    /**
     * Shared by all instances and created on the first queued download.
     */
    private static DownloadManager downloadManager;
    /**
     * Static, so a touch on any instance marks every instance as touched for the rest of the
     * process. Only the touch listener writes it, and only to true.
     */
    private static boolean touched = false;

    static boolean isTouched() {
        return touched;
    }

    public WeakWebView(Context context) {
        super(context);
        initialize(context);
    }

    public WeakWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * Only this constructor enables the vertical scroll bar.
     */
    public WeakWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setVerticalScrollBarEnabled(true);
        initialize(context);
    }

    private void initialize(Context context) {
        this.context = context;
        // The listener only records that a touch happened. It returns false so the WebView still
        // handles the event.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (WeakWebView.isTouched() == false) {
                    touched = true;
                }
                return false;
            }
        });
    }

    /**
     * Passing null while a callback is set releases the old callback and clears all three clients.
     * Passing a new callback installs its clients over the old ones, without releasing the old
     * session. Returns this for chaining.
     */
    public WeakWebView setCallback(WebViewCallback callback) {

        if (this.callback != null && callback == null) {
            WebViewCallback lastone = this.callback;
            lastone.release();
            setWebViewClient(null);
            setWebChromeClient(null);
            setDownloadListener(null);
            this.callback = null;
        }

        this.callback = callback;
        if (this.callback != null) {
            setWebViewClient(this.callback.getViewClient());
            setWebChromeClient(this.callback.getChromeClient());
            setDownloadListener(this.callback.getDownloadListener());
        }

        return this;
    }

    /**
     * Every load entry point resets the callback's session first. Without that, the next page
     * start, which opens a session only when none is open, would be ignored while an old session
     * is still open.
     */
    public void loadUrl(String url) {
        if (callback != null) {
            callback.release();
        }
        super.loadUrl(url);
    }

    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (callback != null) {
            callback.release();
        }
        super.loadUrl(url, additionalHttpHeaders);
    }

    public void loadData(String data, String mimeType, String encoding) {
        if (callback != null) {
            callback.release();
        }
        super.loadData(data, mimeType, encoding);
    }

    public void loadDataWithBaseURL(String baseUrl, String data,
                                    String mimeType, String encoding, String historyUrl) {
        if (callback != null) {
            callback.release();
        }
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public void reload() {
        if (callback != null) {
            callback.release();
        }
        super.reload();
    }

    /**
     * Owns the web clients for one WeakWebView and turns their events into session callbacks and
     * listener actions. Subclasses implement the abstract session hooks. The ...2 hooks may be
     * overridden but must call super to keep session tracking intact.
     */
    public static abstract class WebViewCallback {

        private IWebViewListener listener;
        /**
         * Holds the URLs that handleUrl let the WebView load itself. An entry is removed, and
         * action 40 is reported, when that URL finishes loading. Access is synchronized on the
         * list.
         */
        private List<String> pendingUrls = new ArrayList<String>();

        /**
         * Each callback dispatches through self and catches exceptions, so a failing subclass hook
         * does not propagate into the WebView.
         */
        private WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                try {
                    self.onProgressChanged2(view, progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                try {
                    self.onReceivedTitle2(view, title);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        private WebViewClient viewClient = new WebViewClient() {

            // These flags belong to the client instance and are never reset, so actions 38 and 39
            // fire at most once for the whole life of the callback, not once per page.
            private boolean started = false;
            private boolean finished = false;
            private long pageStartTime;
            private String startUrl = null;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                try {
                    self.onPageStarted2(view, url, favicon);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                //统计代码
                if (started == false) {
                    started = true;
                    startUrl = url;
                    pageStartTime = System.currentTimeMillis();
                    try {
                        if (listener != null) {
                            listener.action(38, null);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                try {
                    self.onPageFinished2(view, url);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //统计代码
                if (finished == false) {
                    finished = true;
                    try {
                        if (listener != null) {
                            Map<String, Object> args = new HashMap<String, Object>();
                            long startTime = pageStartTime;
                            // The elapsed time since the first page start, e.g. start 1000 and
                            // finish 1450 gives 450. Math.abs keeps the value non-negative even if
                            // the clock went backwards.
                            args.put("costTime", Math.abs(System.currentTimeMillis() - startTime));
                            listener.action(39, args);
                        }
                    } catch (Exception e) {
                    }
                }

                boolean bNeedReport = false;
                synchronized (pendingUrls) {
                    // remove(Object) drops one matching entry and reports whether it existed, so
                    // each time handleUrl adds a URL it leads to at most one action 40.
                    bNeedReport = pendingUrls.remove(url);
                }
                try {
                    if (bNeedReport && listener != null) {
                        Map<String, Object> args = new HashMap<String, Object>();
                        args.put("url", UrlEncoder.encode(url));
                        args.put("isTouch", isTouched());
                        listener.action(40, args);
                    }
                } catch (Exception e) {
                }
            }

            // The newer error callback. The hook turns it into an error code, using 0 before
            // Android M.
            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                try {
                    self.onReceivedError3(view, request, error);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                try {
                    self.onReceivedError2(view, errorCode, description, failingUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

                try {
                    self.onReceivedHttpError2(view, request, errorResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                // The hook runs first and switches the session to the target URL. handleUrl then
                // decides: false lets the WebView load the URL, and true means the URL was
                // consumed. If anything throws, false is returned and the WebView loads the URL
                // normally.
                try {
                    self.onUrlLoading(view, request);

                    return handleUrl(view, request.getUrl().toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    self.onUrlLoadingLegacy(view, url);
                    return handleUrl(view, url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                try {
                    return super.shouldInterceptRequest(view, request);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书无效时不继续加载
                handler.cancel();
            }
        };

        private DownloadListener downloadListener = new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                AdLog.debug("WeakWebView", "mimetype = " + mimetype + " , url = " + url);
                try {
                    // APK downloads are spotted by their mime type or a .apk ending and handed to
                    // the listener with the URL. Other files are queued with DownloadManager.
                    if ("application/vnd.android.package-archive".equals(mimetype) || (null != url && url.endsWith(".apk"))) {
                        if (listener != null) {
                            listener.requestDownload(url);
                        }
                    } else {
                        long enqueId = enqueueDownload(context, url, mimetype);
                        // enqueueDownload returns -1 on failure, so only a real download id
                        // triggers the start message and requestDownload(null).
                        if (enqueId > 0) {
                            MessageNotifier noti = MessageNotifier.getInstance(context);
                            noti.showMessage(context.getString(R.string.bcad_download_status_start));
                            if (listener != null) {
                                listener.requestDownload(null);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };


        public DownloadListener getDownloadListener() {
            return downloadListener;
        }

        /**
         * Replaces what getDownloadListener returns. WeakWebView reads that only inside
         * setCallback, so this must be set before the callback is attached.
         */
        public void setDownloadListener2(DownloadListener listener) {
            this.downloadListener = listener;
        }

        public void setListener(IWebViewListener listener) {
            this.listener = listener;
        }

        public WebChromeClient getChromeClient() {
            return chromeClient;
        }

        /**
         * Set to this in the constructor; the anonymous clients call the hooks through it.
         */
        private WebViewCallback self;
        private Context context;
        private PageSession session;

        /**
         * Returns false for http(s) and file URLs so the WebView loads them itself, and true for
         * everything else. Empty URLs are swallowed. For other schemes it first tries tel:,
         * mailto: and geo:0,0?q= with a plain view intent, then market details links, then
         * intent-style URIs. It then runs the finish hook for the URL and reports action 37 if an
         * activity was launched.
         */
        private boolean handleUrl(WebView view, String url) {
            //广告处理跳转=>

            if (TextUtils.isEmpty(url)) {
                return true;
            }

            // Network URLs are remembered so onPageFinished can later report action 40, and action
            // 33 is sent right away.
            if (URLUtil.isNetworkUrl(url)) {
                synchronized (pendingUrls) {
                    pendingUrls.add(url);
                }
                //统计代码
                try {
                    if (listener != null) {
                        Map<String, Object> args = new HashMap<String, Object>();
                        args.put("url", UrlEncoder.encode(url));
                        args.put("isTouch", isTouched());
                        listener.action(33, args);
                    }
                } catch (Exception e) {
                }
                return false;
            } else if (url.startsWith("file:")) {
                return false;
            }

            Intent intent = null;
            boolean launched = false;

            // geo: links match only on the exact prefix geo:0,0?q=. Other geo URIs take the
            // intent-URI route below.
            if (url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("geo:0,0?q=")) {

                try {
                    if (ActivityUtil.isActivity(context)) {
                        prepareActivity((Activity) context);
                    }
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    launched = true;
                } catch (Exception e) {
                    Log.e("WeakWebView", "ActivityNotFoundException: " + e.getLocalizedMessage());
                }
            }

            // This block runs only when no intent exists yet. If the tel/mailto/geo start above
            // failed after its intent was built, this branch is skipped and nothing else is tried.
            if (intent == null) {
                try {
                    if (url.startsWith("market://details?id=")) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // When the Play Store package is installed, the intent is pinned to it;
                        // otherwise any market handler may open the link.
                        if (PackageUtil.isInstalled(context, "com.android.vending")) {
                            intent.setPackage("com.android.vending");
                        }

                    } else {
                        // The component and the selector are cleared, so the parsed intent is
                        // resolved only by its action, data and categories.
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.setComponent(null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.setSelector(null);
                        }
                        List<ResolveInfo> handlers = context.getPackageManager().queryIntentActivities(
                                intent, PackageManager.GET_RESOLVED_FILTER);
                        // When some activity can handle the intent, it is marked browsable,
                        // started in a new task and tagged with this app's id. When none can, it
                        // is still started below, and the resulting ActivityNotFoundException is
                        // caught.
                        if (!handlers.isEmpty()) {
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                        } else {
                            Log.i("WeakWebView", "intent: " + intent);
                        }
                    }

                    if (intent != null) {
                        if (ActivityUtil.isActivity(context)) {
                            prepareActivity((Activity) context);
                        }
                        context.startActivity(intent);
                        launched = true;
                    }

                } catch (URISyntaxException ex) {
                    Log.e("WeakWebView", "URISyntaxException: " + ex.getLocalizedMessage());
                } catch (ActivityNotFoundException e) {
                    Log.e("WeakWebView", "ActivityNotFoundException: " + e.getLocalizedMessage());
                }
            }

            // Runs the finish hook for this URL so the session opened for it by onUrlLoading can
            // end. If the hook throws, true is returned without reporting action 37.
            try {
                onPageFinished2(view, url);
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }

            try {
                if (launched && listener != null) {
                    Map<String, Object> args = new HashMap<String, Object>();
                    args.put("url", UrlEncoder.encode(url));
                    args.put("isTouch", isTouched());
                    listener.action(37, args);
                }
            } catch (Exception e) {
            }
            return true;
        }

        private static void prepareActivity(Activity activity) {
            ActivityUtil.notifyLaunch(activity);
        }

        /**
         * Keeps the context used to start activities and downloads, and creates the single
         * PageSession reused for every page.
         */
        public WebViewCallback(Context ctx) {
            context = ctx;
            self = this;
            session = new PageSession();
        }

        public abstract void onSessionStart();

        public abstract void onProgress(int progress);

        public abstract void onError(int errorType, String url);

        public abstract void onTitle(String title);

        public abstract void onSessionEnd(boolean success);

        public WebViewClient getViewClient() {
            return viewClient;
        }

        /**
         * 不要直接重写此方法来监听浏览器进度，而应该重写onProgress(int progress)方法<br/>
         * 请调用super.onProgressChanged2()以便保持默认行为
         */
        @CallSuper
        public void onProgressChanged2(WebView view, int newProgress) {
            onProgress(newProgress);
        }

        /**
         * 不要直接重写此方法来监听标题变化，而应该重写onTitle(String title)方法<br/>
         * 请调用super.onReceivedTitle2()以便保持默认行为
         */
        @CallSuper
        public void onReceivedTitle2(WebView view, String title) {
            onTitle(title);
        }

        /**
         * 不要重写此方法来监听会话开始，而应该重写onSessionStart()方法<br/>
         * 请调用super.onPageStarted2()以便保持默认行为
         */
        @CallSuper
        public void onPageStarted2(WebView view, String url, Bitmap bitmap) {
            startSession(url, false);
        }

        /**
         *  不要重写此方法来监听会话结束，而应该重写onSessionEnd(boolean success)方法<br/>
         *  请调用super.onPageFinished2()以便保持默认行为
         */
        @CallSuper
        public void onPageFinished2(WebView view, String url) {
            handleFinish(url);
        }

        /**
         * Before Android M the error code is not read and 0 is reported, which maps to
         * unknownError.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @CallSuper
        public void onReceivedError3(WebView view, WebResourceRequest request, WebResourceError error) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                reportError(0, request.getUrl().toString());
            } else {
                reportError(error.getErrorCode(), request.getUrl().toString());
            }
        }

        /**
         * 请重写onError(int errorType, String url)方法来监听网页错误
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @CallSuper
        public void onReceivedHttpError2(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // HTTP status codes such as 404 never equal the WebViewClient error constants, so they
            // always map to unknownError.
            reportError(errorResponse.getStatusCode(), request.getUrl().toString());
        }

        /**
         * 不要重写此方法来监听网页错误，请重写onError(int errorType, String url)方法<br/>
         * 请调用super.onReceivedError2()以便保持默认行为
         */
        public void onReceivedError2(WebView view, int errorCode, String description, String failingUrl) {
            reportError(errorCode, failingUrl);
        }

        /**
         * 不要重写此方法来检测会话开始，请重写onSessionStart()方法<br/>
         * 请调用super.onUrlLoading()以便保持默认行为
         */
        @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
        public void onUrlLoading(WebView view, WebResourceRequest request) {
            AdLog.debug("WeakWebView", "shouldOverrideUrlLoading: url=" + request.getUrl().toString());
            startSession(request.getUrl().toString(), true);
        }

        /**
         * 不要重写此方法来检测会话开始，请重写onSessionStart()方法<br/>
         * 请调用super.onUrlLoadingLegacy()以便保持默认行为
         */
        public void onUrlLoadingLegacy(WebView view, String url) {
            AdLog.debug("WeakWebView", "shouldOverrideUrlLoading: url= " + url);
            startSession(url, true);
        }

        /**
         * With merge true (URL loading), begin always switches the session to the given URL. With
         * merge false (page start), it opens a session only when none is open. onSessionStart runs
         * only when begin returns true.
         */
        private void startSession(String url, boolean merge) {
            if (session.begin(url, merge)) {
                AdLog.debug("WeakWebView", String.format("onStart url=%s", url));
                onSessionStart();
            }
        }

        /**
         * Only an error for the current session URL reaches onError; errors for other URLs are
         * dropped. For example, ERROR_TIMEOUT on the page URL gives onError(-2, url), and 404
         * gives onError(-1, url).
         */
        private void reportError(int errorCode, String url) {
            if (session.checkError(url)) {
                AdLog.debug("WeakWebView", String.format("onError code=%d", errorCode));
                int errorType = unknownError;

                switch (errorCode) {
                    // 域名解析、代理认证、连接、IO、超时错误视为网络错误
                    case WebViewClient.ERROR_HOST_LOOKUP:
                    case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                    case WebViewClient.ERROR_CONNECT:
                    case WebViewClient.ERROR_IO:
                    case WebViewClient.ERROR_TIMEOUT:
                        errorType = netError;
                        break;

                    default:
                        errorType = unknownError;
                        break;
                }

                onError(errorType, url);
            }
        }

        /**
         * onSessionEnd fires when the finished URL equals the session URL, with success false if a
         * matching error was seen. end does not close the session, so a second finish for the same
         * URL fires onSessionEnd again.
         */
        private void handleFinish(String url) {
            if (session.end(url)) {
                boolean success = !session.sessionError;
                AdLog.debug("WeakWebView", "onFinish success=" + success);
                onSessionEnd(success);
            }
        }

        public void release() {
            session.reset();
        }

        /**
         * The error type values passed to onError.
         */
        public static int netError = -2;
        public static int unknownError = -1;
        public static int noError = 0;

        /**
         * Tracks one page at a time: its URL, whether a session is open and whether an error hit
         * that URL. All methods synchronize on the instance.
         */
        private static class PageSession {
            private String pageUrl;
            private boolean inSession = false;
            private boolean sessionError = false;

            public synchronized void reset() {
                sessionError = false;
                inSession = false;
                pageUrl = null;
            }

            public synchronized boolean begin(String url, boolean merge) {
                boolean ret = false;

                // Example: with a session open for A, a page start for B (merge false) returns
                // false and keeps A. URL loading for B (merge true) switches the session to B and
                // clears the error flag.
                if (!inSession || merge) {
                    inSession = true;
                    sessionError = false;
                    pageUrl = url;
                    ret = true;
                }

                return ret;
            }

            public synchronized boolean checkError(String url) {
                // An error for another URL, such as a subresource, returns false and leaves the
                // flag as it was. Once set, the flag stays set until begin or reset.
                boolean match = TextUtils.equals(url, pageUrl);
                sessionError = sessionError || match;

                AdLog.debug("WeakWebView", "onError. sessionError:"+sessionError+" url:"+url+" pageUrl:"+pageUrl);

                return match;
            }

            public synchronized boolean end(String url) {
                // TextUtils.equals treats two nulls as equal, so a null URL matches a null
                // pageUrl.
                boolean ret = inSession && TextUtils.equals(url, pageUrl);

                AdLog.debug("WeakWebView", "endSession. endSession:"+ret+" inSession:"+inSession+" url:"+url+" pageUrl:"+pageUrl);

                return ret;
            }
        }
    }

    /**
     * Queues a download limited to Wi-Fi that shows a notification while it runs and after it
     * completes. Returns the download id, or -1 if building or queueing throws, as
     * DownloadManager.Request does for a non-http(s) URL.
     */
    private static long enqueueDownload(Context context, String url, String mimeType) {
        try {
            DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url));
            req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI); // 默认
            // wifi下载
            req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            req.setMimeType(mimeType);
            // The system service is fetched once and cached in the static field for all instances.
            if(downloadManager == null) {
                downloadManager = (DownloadManager) context.getSystemService(
                        Context.DOWNLOAD_SERVICE);
            }
            return downloadManager.enqueue(req);
        } catch (Exception e) {
            AdLog.error("WeakWebView", "enqueue Exception = " + e);
            return -1;
        }
    }

}
