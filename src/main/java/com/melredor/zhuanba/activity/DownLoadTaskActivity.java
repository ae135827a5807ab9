/*
 * Shows one download task: a WebView renders the task page while a bottom status button drives
 * downloading, installing and opening the task's app. onCreate requires login, then requestDetail
 * fetches JSON that TaskDetailParser turns into detail and fileInfo. onMessageHook then calls
 * loadDetail, which loads the page and, unless the task has timed out, attaches DownloadManager2
 * and derives the button state in updateButtonState. Download progress returns through onProgress,
 * which advances state and clicks the button itself when finished; the click handler switches on
 * state. When the app is found already installed without a finished download, a signed
 * REQUEST_JOIN call reports it and its result goes to the pending jsCallback.
 */
package com.melredor.zhuanba.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.swipeback.SwipeBackActivity;
import com.melredor.zhuanba.bean.FileInfoModel;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.api.HttpHelper2;
import com.melredor.zhuanba.api.response.ResponseParser;
import com.melredor.zhuanba.listener.ActivityCallbacks;
import com.melredor.zhuanba.download.DownloadManager2;
import com.melredor.zhuanba.jsbridge.ActionWebChromeClient;
import com.melredor.zhuanba.jsbridge.JsBridge;
import com.melredor.zhuanba.jsbridge.JsCallback;
import com.melredor.zhuanba.service.OpenOthersService;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.utils.AppUsageUtils;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.WebViewUtils;
import com.melredor.zhuanba.utils.DialogUtils;
import com.melredor.zhuanba.utils.FileUtils2;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.ProgressFormatter;
import com.melredor.zhuanba.utils.PrefUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @category 赚客下载详情
 */
public class DownLoadTaskActivity extends SwipeBackActivity implements ActivityCallbacks {

    /**
     * Message "what" codes for the two HTTP requests; REQUEST_CODE_LOGIN is the request code
     * passed to checkLogin and matched in onActivityResult.
     */
    private static final int REQUEST_DETAIL = 1;
    private static final int REQUEST_CODE_LOGIN = 2;
    private static final int REQUEST_JOIN = 3;
    /**
     * Appended to the list hashed in makeSign, after the token slice and task number.
     */
    private static final String SIGN_SALT = "YOUR_SIGN_SALT";

    private WebView webView;
    private ProgressBar progressBar;
    private TextView statusText;
    private View bottomLayout;
    private View netErrorView;
    private Dialog dialog;


    /**
     * Stays null until loadDetail sees a task that has not timed out; onStart and onStop check for
     * null before touching it.
     */
    private DownloadManager2 downloadManager = null;
    /**
     * 按钮状态
     * -1 已安装,
     * 1,下载中
     * 2.已下载
     * 3 未下载
     * 4 点击打开
     **/
    private int state = -1;
    /**
     * "1" when the app is installed but this task has no finished download record, otherwise "0";
     * it is signed in makeSign, sent as isInvalidUserFlag, and openApp checks it before launching.
     */
    private String invalidUserFlag = "0";
    private HttpHelper2 detailRequest;
    private HttpHelper2 taskStatusRequest;

    /**
     * State of the last accepted download click, so a second click in the same state 1 or 3
     * returns early; onProgress resets it to -1 when a download reports progress 0.
     */
    private int lastState = -1;
    /**
     * True until the first updateButtonState; onStart recomputes the button only after that first
     * pass.
     */
    private boolean needsRefresh = true;
    /**
     * Set when the extras carry a non-empty is_push; handleBack then goes home instead of just
     * finishing when this is the task root.
     */
    private boolean fromPush = false;
    private YouHuiListModle detail;
    private FileInfoModel fileInfo;
    private String postSysNo;
    /**
     * Non-null once OpenOthersService has been started; it blocks a second start and is used to
     * stop the service in onDestroy.
     */
    private Intent serviceIntent;
    /**
     * Set when the article link contains isWakeUpTask=1; onResume then asks the page for
     * getWakeUpTaskAward.
     */
    private boolean wakeUpTask=false;
    /**
     * Consumed at most once: callJsCallback delivers one result and then clears it.
     */
    public JsCallback jsCallback;

     

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_download_detail);
        applyStatusBarLayoutViews(findViewById(R.id.head_layout),
                findViewById(R.id.rl_head_content));
        // pageParams is the inherited field also passed to openUrl and read for the analytics page
        // name.
        pageParams = getIntent().getExtras();
        if (pageParams != null) {
            postSysNo = pageParams.getString("postSysNo");
            //push过来才有值
            if(!StringUtils.isEmpty(pageParams.getString("is_push"))){
                fromPush = true;
            }else {
                fromPush = false;
            }
            initViews();
            // When checkLogin returns false the detail request waits for onActivityResult with
            // REQUEST_CODE_LOGIN, which requests it on RESULT_OK and finishes otherwise.
            if (checkLogin(REQUEST_CODE_LOGIN, this)) {
                requestDetail();
            }
        } else {
            // Without extras only a toast is shown; initViews never runs, so webView stays null
            // and the lifecycle hooks skip their page calls.
            showToast(getString(R.string.E_MSG_05));
        }
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.wv_detail);
        setupWebView(webView);
        statusText = (TextView) findViewById(R.id.tv_download_info);
        bottomLayout = findViewById(R.id.bottom_layout);
        progressBar = (ProgressBar) findViewById(R.id.pb_download);
        netErrorView = findViewById(R.id.include_net_error_page);
        // The button acts on the current state. Example: in state 3 a click stores lastState 3 and
        // starts the download, a second click returns early, and once onProgress reports 0 the
        // state is 1 and lastState is -1 so a click may resume.
        statusText.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                switch (state) {
                    case -1:
                        showToast("您已经安装过此应用，换个任务试试看吧。");
                        break;
                    case 1: //当按钮是下载时,且未点击,注意执行顺序,先置状态
                        if (state == lastState) {//已经点过了  不处理
                            return;
                        }
                        // Resuming proceeds only when checkUsageStatsPermission(true) returns
                        // true; below Lollipop a toast explains the task cannot be joined.
                        if (checkUsageStatsPermission(true)) {
                            webView.loadUrl("JavaScript:startDownloadApp()");
                            statusText.setBackgroundColor(getResources().getColor(R.color.transparent));
                            downloadManager.resumeDownload(fileInfo.getUrl());
                            lastState = state;//标记已经点过
                        }else {
                            if (!AppUsageUtils.isLollipopOrLater()){
                                showToast("您系统版本过低，无法参与任务");
                            }
                        }
                        break;
                    // Also reached from onProgress when a download completes, so installation
                    // starts without a user tap.
                    case 2: //点击安装
                        if(Build.VERSION.SDK_INT >= 19){
                            webView.loadUrl("JavaScript:installApp()");
                        }
                        FileUtils2.installApk(fileInfo.getFilePath(), DownLoadTaskActivity.this);
                        //安装打开
                        detail.setInstallAction("0");
                        startOpenService(detail);
                        state = 4;
                        statusText.setText("点击打开");
                        break;
                    case 3: //点击下载
                        if (state == lastState) {//已经点过了  不处理
                            return;
                        }
                        if(Build.VERSION.SDK_INT >= 19){
                            webView.loadUrl("JavaScript:startDownloadApp()");
                        }
                        statusText.setBackgroundColor(getResources().getColor(R.color.transparent));
                        downloadManager.startDownload(fileInfo.getUrl());
                        lastState = state;//标记已经点过
                        break;
                    case 4:
                        // Opening needs checkInstallStatus to return 1; otherwise the state is
                        // recomputed from disk and install status instead.
                        if(1 != checkInstallStatus()){
                            updateButtonState();
                            return;
                        }
                        if(Build.VERSION.SDK_INT >= 19){
                            webView.loadUrl("JavaScript:downloadApp()");
                        }else {
                            showToast("手机安卓系统版本低于4.4,不支持此功能！");
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }


    public void startOpenService(YouHuiListModle model){
        // Starts the service at most once per activity, and only when the model carries both a
        // package name (article_title) and a success message.
        if(model == null || serviceIntent != null)
            return;
        if(StringUtils.isEmpty(model.getArticle_title()) || StringUtils.isEmpty(model.getSuccess_toast_message()))
            return;
        // serviceIntent is assigned before startService, so even if starting throws, later calls
        // still return early; the exception is ignored.
        try {
            serviceIntent = new Intent(this,OpenOthersService.class);
            Bundle bundle = new Bundle();
            bundle.putString("toastMessage", model.getOpen_toast_message());
            bundle.putString("successToastMessage", model.getSuccess_toast_message());
            bundle.putString("packageName", model.getArticle_title());
            bundle.putString("needUseTime", model.getArticle_use_time());
            bundle.putString("installApp", model.getInstallAction());
            if(!StringUtils.isEmpty(model.getNotificationTitle())){
                bundle.putString("notificationTitle", model.getNotificationTitle());
            }
            if(!StringUtils.isEmpty(model.getNotificationContent())){
                bundle.putString("notificationContent", model.getNotificationContent());
            }
            serviceIntent.putExtras(bundle);
            startService(serviceIntent);
        } catch (Exception e) {
        }
    }
    
    /**
     * Does nothing when the service was never started; serviceIntent is not cleared, so
     * startOpenService stays blocked afterwards.
     */
    public void stopOpenService() {
    	if(serviceIntent != null)
        	stopService(serviceIntent);
    }
    /**
     * Recomputes state from disk and install status, then sets the label; states 1 and 3 both read
     * "click download" until progress arrives.
     */
    private void updateButtonState() {
        //获取上次state
        checkDownloadState();
        switch (state) {
            case -1://已经安装过
                statusText.setText("已安装");
                break;
            case 1: //下载中
            case 3://未下载
                statusText.setVisibility(View.VISIBLE);
                statusText.setText("点击下载");
                //查询任务状态
                downloadManager.bind(fileInfo);
                break;
            case 2: //已下载,安装
                statusText.setText("点击安装");
                break;
            case 4: //点击打开
                statusText.setText("点击打开");
                break;
            default:
        }
        // From now on onStart refreshes the button each time the page returns to the foreground.
        needsRefresh = false;
    }

    /**
     * Installed app: done task or finished record gives 4, otherwise the flag becomes "1", the
     * server is told and state is -1. Not installed: finished record gives 2 (or 4 if installed
     * meanwhile), unfinished record 1, no record or no file 3.
     */
    private void checkDownloadState() {
        invalidUserFlag = "0";
        if (AppUsageUtils.isUserInstalled(DownLoadTaskActivity.this, fileInfo.getFileId())) {//当前已安装,显示
            if (fileInfo.isDoneTask()) {//已完成,但是已安装
                state = 4;
            } else {
                FileInfoModel model = downloadManager.findDownloadRecord(fileInfo);
                if (model == null || !model.isDownloadFinished()) {
                    invalidUserFlag = "1";
                    requestTaskStatus(postSysNo);
                    state = -1;
                }else {
                    state = 4;
                }
            }
        } else {
            if (fileInfo.isFileExist()) {//已存在,判断是否已完成
                FileInfoModel model = downloadManager.findDownloadRecord(fileInfo);
                if (model == null) {
                    state = 3;  //未下载
                } else {
                    // The stored record replaces fileInfo so later installs use its file path and
                    // progress.
                    fileInfo = model;
                    if (model.isDownloadFinished()) {//已经完成
                        //是否已经安装
                        if (AppUsageUtils.isUserInstalled(DownLoadTaskActivity.this, model.getFileId())) {
                            state = 4;//已安装,去打开(如果可以获取信息的话)
                        } else {
                            state = 2;// 已下载,去安装
                        }
                    } else {
                        state = 1;//正在下载中
                    }
                }
            } else {
                state = 3;// 未点击下载
            }
        }
    }

    private void loadDetail() {
        ((TextView) findViewById(R.id.tv_title_recent)).setText("应用详情");
        String url = detail.getArticle_link();
        if(!StringUtils.isEmpty(url) && url.contains("isWakeUpTask=1")){
            wakeUpTask=true;
        }
        // The article link is loaded through ApiUrls.buildRequestUrl with no extra parameters.
        webView.loadUrl(ApiUrls.buildRequestUrl(this, url, new HashMap<String, String>()));
        // Retry hides the error page and fetches the detail again, which leads back here on
        // success.
        findViewById(R.id.bt_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netErrorView.setVisibility(View.GONE);
                requestDetail();
            }
        });
        // "1" marks a timed-out task: the bottom bar is hidden and no download manager is created,
        // so state stays -1.
        if ("1".equals(detail.getArticle_is_timeout())) {//超时
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            //数据加载成功,且未过期,才初始化下载管理相关
            downloadManager = DownloadManager2.getInstance(this, this);
            // Callbacks are set before updateButtonState, because binding there can start progress
            // callbacks into this activity.
            downloadManager.setCallbacks(this);//最后设置
            updateButtonState(); //更新状态
        }
    }

    @Override
    protected void onMessageHook(Message msg) {
        super.onMessageHook(msg);
        Bundle bundle = msg.getData();
        // Only a parse that set requset_ok and an error_code of "0" counts as success; anything
        // else goes to the error branch.
        if (bundle.getBoolean("requset_ok") && bundle.getString("error_code").equals("0")) {
            switch (msg.what) {
                case REQUEST_DETAIL:
                    // fileInfo is null when the response had no rows or the detail carried no file
                    // model.
                    if (fileInfo != null) {
                        loadDetail();
                    }else{
                        showToast("数据解析异常");
                    }
                    break;
                // The server message goes to the pending page callback, an award dialog shows
                // amount and message, and state -1 leaves the button in its "installed" response.
                case REQUEST_JOIN:
                    callJsCallback(0, bundle.getString("msg"),new JSONObject());
                    dialog = DialogUtils.createShareAwardDialog(this, bundle.getString("msg"),
                            bundle.getString("amount"), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            }, false);
                    if (!isFinishing()) {
                        dialog.show();
                    }
                    state=-1;
                    break;
                default:
                    break;
            }
        } else {
            // arg1 404 reveals the error page whose retry button calls requestDetail.
            if (msg.arg1 == 404) {
                netErrorView.setVisibility(View.VISIBLE);
            }
            // A failed report is passed back to the page as error -1 before the toast.
            if(REQUEST_JOIN==msg.what){
                callJsCallback(-1, bundle.getString("error_msg"),new JSONObject());
            }
            showToast(bundle.getString("error_msg"));
        }
    }

    /**
     * A fresh request is built for each call; caching is off, so the key and version set here are
     * not used for reading.
     */
    private void requestDetail() {
        detailRequest = new DetailRequest(this, buildDetailUrl(), messageHandler, REQUEST_DETAIL);
        detailRequest.setListener(new TaskDetailParser());
        detailRequest.setNeedCache(false);
        detailRequest.setCacheKey(buildDetailUrl());
        detailRequest.setCacheVersion(300);
        detailRequest.start2();
    }




    /**
     * Called by the download manager. Example: max 1000 and progress 1000 turns the bar colour,
     * sets state 2 and clicks the button, which installs the APK; max 0 is ignored.
     */
    @Override
    public void onProgress(int max, int progress) {
        if (max <= 0) {
            return;
        }
        //开始下载,初始state =-1的首次启动
        if (0 == progress) {
            state = 1;
            lastState = -1;
        }
        progressBar.setMax(max);
        progressBar.setProgress(progress);
        statusText.setText(ProgressFormatter.format(progress, max, 0));
        if (progress >= max) {//标记为已完成,
            statusText.setBackgroundColor(getResources().getColor(R.color.zhuanke_download_color));
            state = 2;
            statusText.performClick();
        }
    }

    /**
     * postSysNo is the only parameter; LinkedHashMap keeps insertion order for the built URL.
     */
    private String buildDetailUrl() {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("postSysNo", postSysNo);
        return ApiUrls.buildRequestUrl(this, ApiUrls.zhuanKeDetailUrl, params);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs only after loadDetail has set things up, rebinding the record that onStop released.
        if (fileInfo != null && !needsRefresh && downloadManager != null) {
            updateButtonState();
        }
        if(webView != null){
            webView.loadUrl("JavaScript:activityOnStart()");
        }
    }

    @Override
    protected void onStop() {
        // The record is unbound by URL before super.onStop, so no progress arrives while the page
        // is hidden.
        if (fileInfo != null && downloadManager != null) {
            downloadManager.unbind(fileInfo.getUrl()); //解除绑定
        }
        super.onStop();
        if(webView != null){
            webView.loadUrl("JavaScript:activityOnStop()");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_LOGIN:
                    //成功登陆了再请求
                    requestDetail();
                    break;
                default:
                    break;
            }
        }else {
            // Leaving the login screen without success closes this page, since no detail can be
            // fetched.
            if(requestCode == REQUEST_CODE_LOGIN){
                finish();
            }
        }
    }

    /**
     * Returns 1 when installed and either the task is done or the record is complete, -1 when
     * installed without a complete record, 0 when not installed. Example: finished 500 of length
     * 500 gives 1; finished 0 gives -1.
     */
    private int checkInstallStatus() {
        //是否已经安装
        final String packageName = fileInfo.getFileId();
        int status = 1;
        if (AppUsageUtils.isUserInstalled(DownLoadTaskActivity.this, packageName)) {
            if(fileInfo.isDoneTask()){
                status = 1;
            }else {
                FileInfoModel model = DownLoadTaskActivity.this.downloadManager.findDownloadRecord(fileInfo);
                if(model != null && model.getFinished() > 0 && model.getFinished() == model.getLength()){
                    status = 1;
                }else {
                    status = -1;
                }
            }
        }else {
            status = 0;
        }
        return status;
    }





    /**
     * Returns null for a missing token or one under 20 characters; otherwise the 15 characters at
     * index 5 to 19, the task number, the salt and the flag are passed to md5Short8 in that order.
     */
    private String makeSign(final String taskDetailNo) {
        String token = PrefUtils.getString(this, "usertoken", "");
        if (StringUtils.isEmpty(token) || token.length() < 20) {
            return null;
        }
        LinkedList<String> list = new LinkedList<String>();
        list.add(token.substring(5, 20));
        list.add(taskDetailNo);
        list.add(SIGN_SALT);
        list.add(invalidUserFlag);
        return CommonUtils.md5Short8(list);
    }

    /**
     * Uses REQUEST_JOIN so the reply reaches the join branch of onMessageHook and the same parser.
     */
    private void requestTaskStatus(final String postSysNo) {
        taskStatusRequest = new HttpHelper2(
                DownLoadTaskActivity.this, true, buildTaskParams(postSysNo),
                REQUEST_JOIN, ApiUrls.downloadCallbackUrl,
                messageHandler);
        taskStatusRequest.setListener(new TaskDetailParser());
        taskStatusRequest.setNeedCache(false);
        taskStatusRequest.start2();
    }

    /**
     * Signs and sends the same invalidUserFlag value; returns null when no sign can be made, and
     * that null is what the request helper receives.
     */
    private HashMap<String, String> buildTaskParams(String postSysNo) {
        String signCode = makeSign(postSysNo);
        if (StringUtils.isEmpty(signCode)) {
            return null;
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("taskDetailNo", postSysNo);
        params.put("sign", signCode);
        params.put("isInvalidUserFlag", invalidUserFlag);
        return ApiUrls.buildCommonParams(this, params);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(WebView webview) {
        // The WebView returned by initWebView, wired to JsBridge, is the one whose settings and
        // clients are set below.
        webview = WebViewUtils.initWebView(webview, JsBridge.class, this);
        final WebSettings settings = webview.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!"about:blank".equals(url)) {
                    openUrl(url, pageParams);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.getHitTestResult();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any main-frame load error only shows a toast; the page stays as it is.
                showToast("网页加载失败，请原谅");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // the default implementation cancels the load
                super.onReceivedSslError(view, handler, error);
            }

            /**
             * 拦截 android:// 开头的 .js 请求, 从 assets/js 目录加载
             */
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              String url) {
                if (url.startsWith("android://") && url.endsWith(".js")) {
                    try {
                        url = Uri.parse(url).getPath();
                        String[] u = url.split("/");
                        String fileName = u[u.length - 1];
                        InputStream open = getAssets()
                                .open("js/" + fileName);
                        return new WebResourceResponse("text/javascript",
                                "UTF-8", open);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        });
        webview.setWebChromeClient(new ActionWebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

    }
    
    /**
     * One-shot delivery: the result is wrapped by JsBridge.getJSONObject and the callback cleared,
     * so a later result without a new callback is dropped.
     */
    private void callJsCallback(int error, String msg, JSONObject data) {
        if (jsCallback == null) {
            return;
        }

        jsCallback.onResult(JsBridge.getJSONObject(error, msg, data));
        jsCallback = null;
    }
    
    
    /**
     * @param event
     * @function 打开app 事件
     */
    public void openApp(String event) {
        
        // Refuses when checkDownloadState marked the user as having the app without this task's
        // download, reporting -1 to the page.
        if ("0" != invalidUserFlag) {
            showToast("您已经安装过此应用，换个任务试试看吧。");
            callJsCallback(-1, "您已经安装过此应用，换个任务试试看吧。",new JSONObject());
            return;
        }
        
        int status = checkInstallStatus();
        if (1 == status) {
            // The package name is the file id and the prompt label is the file name up to its
            // first dot, so "game.apk" gives "game".
            final String packageName = fileInfo.getFileId();
            boolean success = AppUsageUtils.launchAppOrPrompt(DownLoadTaskActivity.this, packageName, fileInfo
                    .getFileName().split("\\.")[0]);
            if (!success) {
                callJsCallback(-1, "打开app失败",new JSONObject());
            }
        } else {
            callJsCallback(-1, "未安装该app",new JSONObject());
            // When not installed, the button is clicked programmatically so the current state
            // proceeds, for example starting the download or installing.
            statusText.performClick();
            return;
        }
        
    }

     
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the open service started by the install branch and dismisses the award dialog if
        // one was created.
        if(serviceIntent != null){
        	stopService(serviceIntent);
        }
        DialogUtils.cancelDialogSafely(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics page name comes from the currentpage extra, falling back to the class
        // name; onPause ends the same name.
        if (pageParams != null) {
            MobclickAgent.onPageStart(pageParams.getString("currentpage", getClass().getSimpleName()));
        } else {
            MobclickAgent.onPageStart(getClass().getSimpleName());
        }
        if(wakeUpTask && webView != null){
            // The wake-up award call is made only on API 19 and above, before the general resume
            // notification.
            if(Build.VERSION.SDK_INT >= 19){
                webView.loadUrl("JavaScript:getWakeUpTaskAward()");
            }
        }
        if(webView != null){
            webView.loadUrl("JavaScript:activityOnResume()");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pageParams != null) {
            MobclickAgent.onPageEnd(pageParams.getString("currentpage", getClass().getSimpleName()));
        } else {
            MobclickAgent.onPageEnd(getClass().getSimpleName());
        }
        if(webView != null){
            webView.loadUrl("JavaScript:activityOnPause()");
        }
    }
    @Override
    public void doBack(View view) {
        // Runs the base back handling, then the same push-aware exit as the back key.
        super.doBack(view);
        handleBack();
    }
    
    /**
     * @function 当前Activity 处理返回
     */
    private void handleBack() {
        // An activity opened from a push that is the task root sends the user home instead of
        // closing the app.
        if (fromPush && isTaskRoot()) {
            goHome(null);
        } else {
            finish();
        }
    }

    /**
     * Adds no behaviour to HttpHelper2; it only fixes the constructor used by requestDetail.
     */
    class DetailRequest extends HttpHelper2 {
        public DetailRequest(BaseActivity activity, String url,
                             Handler messageHandler, int what) {
            super(activity, url, messageHandler, what);
        }
    }

    /**
     * Fills the message bundle read by onMessageHook; it also sets detail and fileInfo as a side
     * effect of REQUEST_DETAIL.
     */
    class TaskDetailParser extends ResponseParser {

        @Override
        public void parseResponse(JSONObject response, Bundle data, int what) {
            switch (what) {
                case REQUEST_DETAIL:
                    try {
                        if (response != null && response.has("rows")) {
                            JSONArray rows = new JSONArray(
                                    response.getString("rows"));
                            // Only the first row is used; an empty array throws and is reported as
                            // a parse error.
                            JSONObject rowsObject = rows.getJSONObject(0);
                            detail = JsonUtils.parseObject(rowsObject, YouHuiListModle.class);
                            if (detail != null) {
                                fileInfo = detail.getFileInfoModel();
                            }
                            // Without rows, requset_ok is never set, so onMessageHook reads false
                            // and takes the error branch.
                            data.putBoolean("requset_ok", true);
                        }
                    } catch (Exception e) {
                        data.putBoolean("requset_ok", false);
                        data.putString("error_msg", "数据解析异常");
                    }
                    break;
                case REQUEST_JOIN:
                    try {
                        // A null response throws inside the try, leaving only error_msg and no
                        // requset_ok.
                        if(response.has("msg")){
                            data.putString("msg", response.getString("msg"));
                        }
                        if(response.has("amount")){
                            data.putString("amount", response.getString("amount"));
                        }
                        data.putBoolean("requset_ok", true);
                    } catch (Exception e) {
                        data.putString("error_msg", "数据解析异常");
                    }
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed to handleBack; other keys return false without
        // calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return false;
    }

    @Override
    public void setSwipeBackEnabled(boolean enabled) {
        super.setSwipeBackEnabled(enabled);
    }

}
