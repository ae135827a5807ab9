/*
 * Shows a reading-task web page inside a WebView and runs a reading countdown that must finish
 * before the task is reported to the server. Start-up first asks the server whether the task is
 * already done. Only when that reply arrives are the views bound, the WebView configured, an ad
 * requested and the page loaded. The timer advances a NewsProgressBar one step per tick, and it
 * pauses at 80% until the required number of taps and link clicks has been reached. Taps,
 * navigations, scroll moves, page loads and lifecycle events start or stop that one shared timer.
 * Exit paths ask the user to confirm while the task is unfinished, and login results are passed
 * back to the page's JavaScript callback.
 */
package com.melredor.zhuanba.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.auth.third.ui.context.CallbackContext;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.swipeback.SwipeBackActivity;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.api.HttpHelper2;
import com.melredor.zhuanba.api.response.ResponseParser;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.UserInfoModle;
import com.melredor.zhuanba.manager.SwipeRefreshManager;
import com.melredor.zhuanba.jsbridge.ActionWebChromeClient;
import com.melredor.zhuanba.jsbridge.JsBridge;
import com.melredor.zhuanba.jsbridge.JsCallback;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.DialogUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.utils.WebViewUtils;
import com.melredor.zhuanba.view.GetTopWebView;
import com.melredor.zhuanba.view.NewsProgressBar;
import com.melredor.zhuanba.view.SuperSwipeRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *	浏览新闻页面
 *
 */
public class WebNewsActivity extends SwipeBackActivity implements SuperSwipeRefreshLayout.OnSwipeRefreshListener {

	/**
	 * Pending JavaScript callback for a login request; callbackJs invokes it at most once and then
	 * clears it.
	 */
	public JsCallback jsCallback;

	/** 登录页面请求码 */
	public static final int REQUEST_LOGIN = 0;

	/**
	 * Handled in onMessageHook by opening the login screen with REQUEST_LOGIN.
	 */
	private static final int MSG_NEED_LOGIN = 1;

	/**
	 * Login request code used by loadUrl when the page needs a user token; on success the page is
	 * loaded again, and on cancel the activity closes.
	 */
	private static final int REQUEST_LOGIN_RELOAD = 2;

	// 任务是否已完成的回调消息
	private static final int MSG_DETAIL = 3;

	// 广告接口消息
	private static final int MSG_AD = 4;

	private WebView webView;
	private WebViewClient webViewClient;
	private WebChromeClient chromeClient;
	private ProgressBar progressBar;

	// 异常页面（加载出错的时候显示）
	private View errorPage;
	private Button retryButton;


	private TextView titleView;
	private ImageView backButton, finishButton, refreshButton;

	// 阅读倒计时
	private NewsProgressBar newsProgressBar;
	private RelativeLayout progressLayout;
	private TextView taskExplainView;
	private TextView successView;
	private SuperSwipeRefreshLayout swipeLayout;

	// 阅读时间（秒）
	private int readSecond = 40;
	// 倒计时剩余时间
	private long remainingTime = 40*1000;

	// 定时器是否暂停
	private boolean timerStopped = false;
	// 阅读是否完成
	private boolean taskDone = false;

	// 是否是推送
	private boolean isPush = false;

	// 任务需要点击的次数
	private int touchRequired = 0;
	/**
	 * Number of in-page link navigations the task requires, compared with linkCount before the
	 * timer may pass 80%.
	 */
	private int linkRequired = 0;

	/**
	 * Taps counted by the WebView touch listener; a tap is a press and release that moved less
	 * than 20dp on both axes.
	 */
	private int touchCount = 0;
	/**
	 * Incremented on every navigation that reaches shouldOverrideUrlLoading, including non-http
	 * schemes and URLs that handleUrl takes over.
	 */
	private int linkCount = 0;

	// 请求地址
	private String url;
	private String readTitle;
	private String taskTitle;
	private String rebate;
	/**
	 * Task id sent with both the detail request and the completion report; without it onCreate
	 * closes the activity.
	 */
	private String sysNo;

	// 阅读倒计时
	private CountDownTimer timer;

	// 按下事件坐标
	private float downX = 0;
	private float downY = 0;

	/**
	 * Ad request task; it posts MSG_AD, which onMessageHook lets through its error check and then
	 * ignores.
	 */
	private HttpHelper2 adTask;

	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_news_webview);

        applyStatusBarLayoutViews(findViewById(R.id.include_detail_head), findViewById(R.id.rl_head_content));

		// Extras may be missing; in that case only a toast is shown and nothing is requested or
		// loaded.
		pageParams = getIntent().getExtras();
		if(pageParams != null){
			// Every value is optional; counts and seconds are parsed only when non-empty, so the
			// field defaults (40 seconds, zero required taps and links) otherwise stay.
			HashMap<String, String> urlParams = (HashMap<String, String>) pageParams.getSerializable("url_params");
			if(urlParams != null){
				url = urlParams.get("url");
				readTitle = urlParams.get("readTitle");
				// 默认值为40秒
				if(!StringUtils.isEmpty(urlParams.get("readSecond")))
					readSecond = Integer.valueOf(urlParams.get("readSecond"));

				if(!StringUtils.isEmpty(urlParams.get("taskTitle")))
					taskTitle = urlParams.get("taskTitle");

				if(!StringUtils.isEmpty(urlParams.get("touchClickedCount")))
					touchRequired = Integer.valueOf(urlParams.get("touchClickedCount"));
				if(!StringUtils.isEmpty(urlParams.get("linkClickedCount")))
					linkRequired = Integer.valueOf(urlParams.get("linkClickedCount"));

				if(!StringUtils.isEmpty(urlParams.get("rebate")))
					rebate = urlParams.get("rebate");

				sysNo = urlParams.get("readSysNo");
			}

			String isFromPush = pageParams.getString("is_push");
			// Only http or https URLs with a non-empty readSysNo start the task; anything else
			// closes the activity at once.
			if(url != null && (url.startsWith("http:") || url.startsWith("https:")) && !StringUtils.isEmpty(sysNo)){
				// 从http的地址中获取返利金额，不传的情况
				if(StringUtils.isEmpty(rebate) && url.contains("rebate"))
					rebate = ApiUrls.getUrlParam(url, "rebate");

				// 解析push的标示，用于退出的时候是否返回首页
				parsePushFlag(isFromPush);
				// 检测任务状态
				requestDetail();
			}else{
				finish();
			}
		}else{
			showToast(getString(R.string.E_MSG_05));
		}
	}

	/**
	 *	检测任务完成请求状态
	 *
	 */
	private void requestDetail(){
		// The reply comes back through messageHandler as MSG_DETAIL, after DetailCallback has
		// copied isDone into the message bundle.
		DetailTask detailTask = new DetailTask(this, buildDetailUrl(), messageHandler, MSG_DETAIL);
		detailTask.setListener(new DetailCallback());
		// The task status is always fetched fresh, so a finished task is not shown as pending from
		// a cached reply.
		detailTask.setNeedCache(false);
		detailTask.start2();
	}

	/**
	 *	获取任务完成请求地址
	 */
	private String buildDetailUrl(){
		HashMap<String, String> params = new HashMap<>();
		params.put("action", "getdetail");
		params.put("sysno", sysNo);
		// Builds the huodong endpoint URL with action=getdetail and the task sysno.
		return ApiUrls.buildRequestUrl(this, ApiUrls.huodongUrl, params);
	}

	@Override
	protected void onMessageHook(Message msg) {
		// Runs on the handler for detail and ad replies; views exist only after the first
		// MSG_DETAIL, which is why later code checks for null.
		super.onMessageHook(msg);

		Bundle bundle = msg.getData();
		// Every non-ad message needs requset_ok true and error_code "0"; DetailCallback sets
		// requset_ok only when isDone is present and non-empty, so a reply without it stops here
		// with a toast.
		if(MSG_AD != msg.what && (!bundle.getBoolean("requset_ok") || !bundle.getString("error_code").equals("0"))){
			showToast(bundle.getString("error_msg"));
			return;
		}

		switch (msg.what) {
		case MSG_NEED_LOGIN:
			openActivityWithBundle(LoginActivity.class, null, REQUEST_LOGIN);
			break;

		case MSG_DETAIL:
			// Views are bound here, not in onCreate, so nothing on screen is wired until the
			// server has answered.
			initViews();

			// An already finished task fills the bar and shows the success text; remainingTime 0
			// means later restarts create a zero-length timer.
			if("1".equals(bundle.getString("isDone"))){
				taskDone = true;
				remainingTime = 0;
				newsProgressBar.setProgress(newsProgressBar.getMaxProgress());
				successView.setVisibility(View.VISIBLE);
			}else{
				taskDone = false;
			}

			// Loads the task URL, or shows the error page when there is no network.
			refresh();
			break;

		default:
			break;
		}

	}

	private void initViews(){
		initHeader();
		progressBar = (ProgressBar) this.findViewById(R.id.pb_web_load);
		swipeLayout = (SuperSwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setOnSwipeRefreshListener(this);
		SwipeRefreshManager.getInstance().attach(swipeLayout);
		// The layout view is a GetTopWebView; it is given the swipe layout so pull-to-refresh can
		// be coordinated with the page's scroll position.
		webView = (GetTopWebView) this.findViewById(R.id.webview);
		((GetTopWebView)webView).setSwipeRefreshLayout(swipeLayout);
		webView.setOverScrollMode(android.view.View.OVER_SCROLL_ALWAYS);
		progressLayout = (RelativeLayout) this.findViewById(R.id.rl_progressBar);
		// Kept hidden; the page-finished, title and error callbacks hide it again.
		progressLayout.setVisibility(View.GONE);

		errorPage = findViewById(R.id.include_net_error_page);
		retryButton = (Button) findViewById(R.id.bt_try_again);
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(webView != null){
					errorPage.setVisibility(View.GONE);
					// Retrying reloads the original task URL through refresh, not the page that
					// failed.
					refresh();
				}
			}
		});

		newsProgressBar = (NewsProgressBar) findViewById(R.id.pb_news);
		taskExplainView = (TextView) findViewById(R.id.tv_task_explain);
		// 可能会解码失败
		if(!StringUtils.isEmpty(readTitle))
			try {
				// readTitle arrives URL-encoded; an unsupported charset only logs, leaving the
				// default text.
				taskExplainView.setText(URLDecoder.decode(readTitle, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		successView = (TextView) findViewById(R.id.tv_task_success);

		// Clients are installed before the ad request and touch listener, and the page itself is
		// loaded only later by refresh in onMessageHook.
		setupWebView();
		loadAd();

		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent m) {
			// Only down and up events are examined; movement in between is ignored, so a drag that
			// returns near its start still counts as a tap.
			if(m.getAction() == MotionEvent.ACTION_DOWN){
				downX = m.getX();
				downY = m.getY();
			} else if(m.getAction() == MotionEvent.ACTION_UP){
				// 点击事件
				if(Math.abs(m.getX() - downX) < CommonUtils.dpToPx(WebNewsActivity.this, 20)
					&& Math.abs(m.getY() - downY) < CommonUtils.dpToPx(WebNewsActivity.this, 20)){
					touchCount++;

				// With a max of 100 the threshold is 100*8/10 = 80; once the bar has reached it
				// and both counts are met, the timer resumes from remainingTime.
				if (newsProgressBar.getCurrentProgress() >= newsProgressBar
						.getMaxProgress() * 8 / 10
						&& linkCount >= linkRequired && touchCount >= touchRequired)
					// 启动定时器
					startProgress(remainingTime);
				}
			}
				// Returning false leaves the event to the WebView, so tapping never blocks links
				// or scrolling.
				return false;
			}
		});
	}

	/**
	 *	启动阅读计时等
	 * @param ms  要计时的毫秒数
	 */
	private void startProgress(long ms){
		// Cancelling first keeps a single live timer; stopProgress sets timerStopped only when a
		// timer existed.
		stopProgress();
		remainingTime = ms;
		// 如果已经加载到80%了，等下次用户点击后再开始任务
		if(newsProgressBar.getCurrentProgress() >= newsProgressBar
				.getMaxProgress() * 8 / 10
				&& (linkCount < linkRequired || touchCount < touchRequired)) {
			// Returns without a new timer, so progress holds at 80% until a tap or link click
			// meets both counts and calls this again.
			return;
		}

		// Tick interval spreads readSecond over the bar: with readSecond 40 and a max of 100 it is
		// 40*1000/100 = 400 ms, so a 4000 ms run gives about ten one-step advances.
		timer = new CountDownTimer(ms, (readSecond * 1000)/newsProgressBar.getMaxProgress()) {
			@Override
			public void onTick(long millisUntilFinished) {
				newsProgressBar.setProgress(newsProgressBar.getCurrentProgress() + 1);
				// Saving the remaining time lets a later restart continue from here instead of
				// starting over.
				remainingTime = millisUntilFinished;
			}
			@Override
			public void onFinish() {
				// 定时器到时间后，没能上报阅览任务,等待用户触发
				if (newsProgressBar.getCurrentProgress() != newsProgressBar.getMaxProgress()) {
					// Marks the timer as paused so the next move gesture in dispatchTouchEvent
					// starts another short run.
					timerStopped = true;
				}
			}
		};
		timer.start();
		// Cleared after start so dispatchTouchEvent does not restart a running timer.
		timerStopped = false;
	}

	private void stopProgress(){
		// With no timer yet, timerStopped is left unchanged.
		if(timer != null){
			timer.cancel();
			timerStopped = true;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        // 如果用户在滑动 --- 如果暂停了定时器  ---  如果还没到100%
        if (ev.getAction() == MotionEvent.ACTION_MOVE && timerStopped && newsProgressBar != null && newsProgressBar.getCurrentProgress() != newsProgressBar.getMaxProgress()) {
            // 再次启动定时器
            startProgress(readSecond * 100);
        }
		// Resuming is checked before the event reaches any view, so a scroll anywhere on screen
		// counts; each restart runs readSecond*100 ms, 4000 ms for the default 40 seconds.
		return super.dispatchTouchEvent(ev);
	}

	@Override
    public void onRefresh() {
        // Waits two seconds before hiding the spinner and reloading.
        swipeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(false);
                try {
                    if (webView!= null) {
                        webView.reload();
                    }
                } catch (Exception e) {
                    // Errors from reload are only logged, so the spinner is still cleared.
                    e.printStackTrace();
                }
                // 关闭T叉
                finishButton.setVisibility(View.INVISIBLE);
            }
        }, 2000);
    }

	@Override
    public void onPullDistance(int distance) {
    }

    @Override
    public void onPullEnable(boolean canRefresh) {
    }

    /**
	 *   生成获取广告地址
	 */
	private String buildAdUrl(){
		// Any failure, including a null url rejected by the encoder, yields null, and loadAd then
		// skips the request.
		try {
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("identifier", "webpagead");
			// The page URL is sent encoded so its own query does not merge with the ad request's
			// parameters.
			params.put("ad_web", URLEncoder.encode(url, "UTF-8"));
			return ApiUrls.buildRequestUrl(this, ApiUrls.bannerListUrl, params);
		} catch (Exception e) {
			return null;
		}
	}

	private void loadAd() {
		String requestUrl = buildAdUrl();
		if(requestUrl != null){
			adTask = new DetailTask(this, requestUrl, messageHandler, MSG_AD);
			adTask.setListener(new DetailCallback());
			adTask.setCacheKey(requestUrl);
			// Sets a cache key and lifetime, though setNeedCache(false) follows, so the cache is
			// not used for this request.
			adTask.setCacheVersion(60 * 5);// 缓存
			adTask.setNeedCache(false);
			adTask.start2();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		// 开启WebView相关状态与设置
		this.webView = WebViewUtils.initWebView(webView, JsBridge.class, this);

		this.webViewClient = new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation counts toward linkRequired before it is known whether the
				// WebView will load it.
				linkCount++;
				// 检测能否完成任务
				if (newsProgressBar.getCurrentProgress() >= newsProgressBar
						.getMaxProgress() * 8 / 10
						&& linkCount >= linkRequired&& touchCount >= touchRequired)
					// 启动定时器
					startProgress(remainingTime);

				if (url.startsWith("http:") || url.startsWith("https:")) {
					// 如果返回true说明要加载URL已经在handleUrl中处理了，返回false，则要继续加载URL
					if(handleUrl(url, false)){
						return true;
					}

					// 右上角叉
					finishButton.setVisibility(View.VISIBLE);
					// Returning false lets the WebView load the http link itself; the close button
					// is shown once the user has left the first page.
					return false;
				} else {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(url));
						startActivity(intent);
						return true;
					} catch (Exception e) {
						// Other schemes go to an external app; true is returned even on failure so
						// the WebView never tries to load them.
						return true;
					}
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				progressLayout.setVisibility(View.GONE);
				// A page can finish while offline, so the network is checked again before deciding
				// on the error page.
				if(!checkNetworkState()){
					errorPage.setVisibility(View.VISIBLE);
				}
				progressBar.setVisibility(View.GONE);

				// 自动以定时器倒计时时进会再这个时机
				if(!taskDone && newsProgressBar.getCurrentProgress() == 0){
					remainingTime = readSecond*1000;
					// startProgress overwrites remainingTime, so with readSecond 40 it becomes
					// 4000 ms, not the 40000 set on the line above.
					startProgress(readSecond * 100);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
                errorPage.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				showToast("网页加载失败，请原谅");
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// 证书校验失败时取消加载
				handler.cancel();
			}
			// 拦截android://协议的js请求，从assets中加载
			@Override
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				if (url.startsWith("android://") && url.endsWith(".js")) {
					try {
						Uri uri = Uri.parse(url);
						String[] pathes = uri.getPath().split("/");
						String jsFileName = pathes[pathes.length - 1];
						InputStream is = getAssets().open("js/" + jsFileName);
						return new WebResourceResponse("text/javascript", "UTF-8", is);
					} catch (IOException e) {
						// A missing asset only logs, and returning null lets the WebView try the
						// URL itself.
						e.printStackTrace();
					}
				}
				return null;
			}
		};
		webView.setWebViewClient(webViewClient);


		chromeClient = new ActionWebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				progressLayout.setVisibility(View.GONE);
			}
			@Override
			public boolean onJsAlert(WebView view, String url,
					String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The thin load bar shows only while a page is below 100% and hides at completion.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					if (progressBar.getVisibility() == View.GONE)
						progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		};
		webView.setWebChromeClient(chromeClient);
	}

	/**
	 * 初始化头部
	 */
	private void initHeader() {
		titleView = (TextView) findViewById(R.id.tv_title_recent);
		titleView.setText("任务说明");
		// Back, close and the hardware back key share one exit rule, but only back and the key
		// step back through web history first.
		backButton = (ImageView) findViewById(R.id.iv_quan_head_back); // 返回按钮
		finishButton = (ImageView) findViewById(R.id.iv_quan_head_finish);
		refreshButton = (ImageView) findViewById(R.id.iv_web_more_action); // 刷新按钮
		refreshButton.setImageResource(R.drawable.news_refresh);

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (webView != null && webView.canGoBack()) {
					webView.goBack();
				} else {
					if(taskDone){
						// 阅读任务站内信跳转到homeactivity
						if(isPush && isTaskRoot()){
							goHome(null);
						}else{
							finish();
						}
					}else{
						// An unfinished task always asks for confirmation, and the dialog pauses
						// the timer.
						showExitDialog();
					}
				}
			}
		});

		finishButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(taskDone){
					// 阅读任务站内信跳转到homeactivity
					if(isPush && isTaskRoot()){
						goHome(null);
					}else{
						finish();
					}
				}else{
					showExitDialog();
				}
			}
		});

		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(webView != null){
					webView.reload();
				}
				// A finished bar is left alone; otherwise the reset to zero lets onPageFinished
				// start a fresh countdown after the reload.
				if (newsProgressBar != null && newsProgressBar.getCurrentProgress() != newsProgressBar.getMaxProgress()) {
					remainingTime = readSecond*1000;
					newsProgressBar.setCurrentProgress(0);
					newsProgressBar.setProgress(0);
					stopProgress();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
			} else {
				if(taskDone){
					// 阅读任务站内信跳转到homeactivity
					if(isPush && isTaskRoot()){
						goHome(null);
					}else{
						finish();
					}
				}else{
					showExitDialog();
				}
			}
			// The back key is always consumed; other keys return false without calling super.
			return true;
		}
		return false;
	}

	/**
	 * 显示阅读任务未完成，空退窗
	 */
	public void showExitDialog(){
		// The timer is paused first; choosing to stay only dismisses the dialog, and reading
		// resumes with the next scroll gesture in dispatchTouchEvent.
		stopProgress();
		// The dialog is built once and reused on later calls.
		if(dialog != null && !isFinishing()){
			dialog.show();
		}else{
			BannerModle modle = new BannerModle();
			modle.setBanner_title("您的任务即将完成，真的要退出吗？");
			dialog = DialogUtils.createExitDialogWithTips(this, modle, "当前任务未完成", "去意已决", "再看看",
					new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							if(isPush && isTaskRoot()){
								goHome(null);
							}else{
								finish();
							}
						}
					},
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					}, false);
			if (!isFinishing()) {
				dialog.show();
			}

		}
		return;
	}

	/**
	 * 解析push的标示
	 */
	private void parsePushFlag(String flag){
		// Any non-empty is_push value marks the page as opened from a push.
		if(StringUtils.isEmpty(flag)){
			isPush = false;
		}else{
			isPush = true;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(pageParams != null){
			// Uses the caller's currentpage name for analytics when given, otherwise the class
			// name; onResume must use the same key.
			MobclickAgent.onPageEnd(pageParams.getString("currentpage", this.getClass().getSimpleName()));
		}else{
			MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(pageParams != null){
			MobclickAgent.onPageStart(pageParams.getString("currentpage", this.getClass().getSimpleName()));
		}else{
			MobclickAgent.onPageStart(this.getClass().getSimpleName());
		}
	}

	@Override
	protected void onStop() {
		// Leaving the screen pauses reading; nothing restarts it on return until the next scroll.
		if(timer != null)
			stopProgress();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if(webView != null){
			webView.onPause();
			// Destroying the WebView and nulling it lets the handlers above that check for null
			// skip work.
			webView.destroy();
			webView = null;
		}
		stopProgress();
		DialogUtils.cancelDialogSafely(dialog);
		if(newsProgressBar != null){
			// Bitmaps are recycled last, after the timer is stopped, since ticks update this bar.
			newsProgressBar.recycleBitmaps();
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The auth SDK's CallbackContext gets every result first, before the login request codes
		// are handled.
		CallbackContext.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){// 成功登陆
			switch (requestCode) {
			case REQUEST_LOGIN:
				sendLoginResult();
				break;
			case REQUEST_LOGIN_RELOAD: // 登陆后重新加载URL
				refresh();

				break;
			}
		}else if(resultCode == RESULT_CANCELED){
			switch (requestCode) {
			case REQUEST_LOGIN:
				// A cancelled login still answers the page with code -1 so its pending callback is
				// not left waiting.
				callbackJs(-1, "登录取消", new JSONObject());
				break;
			case REQUEST_LOGIN_RELOAD:
				// When login is cancelled for a page that needs a token, the activity closes
				// because the page cannot load.
				finish();

				break;
			}
		}
	}

	/**
	 * 上报网页中登陆回调参数，供H5使用
	 */
	private void sendLoginResult() {
		JSONObject commonParams = getUserInfo(this);
		if (commonParams != null) {
			// Code 0 is returned in both cases; only the message tells whether user info was read.
			callbackJs(0, "ok", commonParams);
		} else {
			callbackJs(0, "error", new JSONObject());
		}
	}

	/**
	 * Js请求回调
	 */
	private void callbackJs(int code, String message, JSONObject data){
		// 没有JS回调，直接返回
		if(jsCallback == null) return;
		JSONObject result = JsBridge.getJSONObject(code, message, data);
		// The callback is used once and then dropped, so a second result for the same request is
		// ignored.
		jsCallback.onResult(result);
		// 置空原有的回调接口
		jsCallback = null;
	}

	/**
	 * 	刷新方法，无网络时显示错误页
	 */
	private void refresh() {
		if(checkNetworkState()){
			// Always loads the original task URL, not the page currently shown.
			loadUrl(this.url);
		}else{
			showToast(getString(R.string.not_network));
			progressLayout.setVisibility(View.GONE);
			errorPage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 	加载页面 url : 地址
	 * 
	 */
	private void loadUrl(String url) {
		// 拦截地址，如果是有惠购详情地址，直接跳转详情页
		if(handleUrl(url, true)){
			// A detail-page URL opens that page and, because isHeadFinish is true here, closes
			// this activity.
			return;
		}else if(url.contains("needMobileInfo=")){// 检测是否需要拼接手机参数
			url = ApiUrls.buildUrlWithParams(this, url);
		}else if (url.contains("needUserToken=")) {// 检测是否需要登陆获取Token
			// A URL that already carries &usertoken= is loaded unchanged.
			if (!(url.contains("&usertoken="))) { // 没有Token
				if (UserInfoModle.isLogin(this)) {
					url = ApiUrls.buildUrlWithParams(this, url);
				} else {
					// Without a login, loading waits; the REQUEST_LOGIN_RELOAD result calls
					// refresh, which runs this again.
					openActivityWithBundle(LoginActivity.class, null, REQUEST_LOGIN_RELOAD);
					return;
				}
			}
		}

		if(webView != null){
			webView.loadUrl(url);
		}
	}

	/**
	 * 拦截URL，返回true说明已经在代码中处理好了，不需要再去加载
	 * @param url
	 */
	private boolean handleUrl(String url, boolean isHeadFinish){
		//检测是否允许滑动返回
		if(url.contains("forbitswipeback=1")){
			// Every handled URL sets swipe-back again, so leaving a page with the flag turns it
			// back on.
			setSwipeBackEnabled(false);
		}else{
			setSwipeBackEnabled(true);
		}

		String siteId = ApiUrls.getSiteId(url);
		if(!StringUtils.isEmpty(siteId)){// 判断是有惠购详情地址，直接获取到siteId跳转到详情页
			// A URL with a site id opens the detail page, and only the initial load also closes
			// this activity.
			openYouHuiDetail(siteId, null);
			if(isHeadFinish){
				finish();
			}
			return true;
		}else{
			return false;
		}
	}

	/**
	 *	任务页面阅读完成，通知服务器
	 */
	public void finishTask(){
		// Calls after completion only stop the timer, so the report is sent once per task.
		if(taskDone){
			stopProgress();
			return;
		}
		successView.setVisibility(View.VISIBLE);
		remainingTime = 0;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sysno", sysNo);
		if(!StringUtils.isEmpty(rebate))
			params.put("rebate", rebate);
		// The report carries sysno and the rebate when present; taskDone is set right after
		// without waiting for a server reply.
		sendAction(params, "409");
		taskDone = true;

		stopProgress();
	}

    /**
	 * 任务/广告回调
	 */
	class DetailCallback extends ResponseParser{

		@Override
		public void parseResponse(JSONObject json, Bundle data, int what) {
			// Only detail replies are parsed; ad replies leave the bundle untouched.
			if(MSG_DETAIL == what){// 阅读任务是否完成
				if(json != null){
					try {
						// An empty isDone adds neither field, so onMessageHook rejects the reply.
						if(!StringUtils.isEmpty(json.getString("isDone"))){
							data.putString("isDone", json.getString("isDone"));
							data.putBoolean("requset_ok", true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A missing isDone key throws JSONException here, and the bundle gets an
						// error message for the toast.
						data.putString("error_msg", "数据解析异常");
					}
				}else{
					data.putString("error_msg", "数据解析异常");
				}
			}

		}
	}

	/**
	 * 	任务/广告回调接口实现类
	 */
	class DetailTask extends HttpHelper2 {

		/**
		 * Used for both the detail and ad requests, each with its own message code.
		 */
		public DetailTask(BaseActivity activity, String url, Handler handler,
						  int what) {
			super(activity, url, handler, what);
		}
	}

}
