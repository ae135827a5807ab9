/*
 * Shows one promotional article page in a WebView, keyed by the "sid" and "webview_url" extras.
 * onCreate validates the extras, builds the views and starts a server request; its parsed result
 * comes back through messageHandler to onMessageHook, which binds the title and bottom bar, loads
 * the URL and may show a prompt dialog. A Timer running between onResume and onPause posts a
 * message every few seconds that spins the bottom icon on the main thread. Back navigation, the
 * overflow menu, sharing and a JsBridge login callback all work on the same webView, webUrl,
 * needShare and isPush state set during onCreate.
 */
package com.melredor.zhuanba.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KelperTask;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.swipeback.SwipeBackActivity;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.api.HttpHelper2;
import com.melredor.zhuanba.api.response.ResponseParser;
import com.melredor.zhuanba.bean.ShareModle;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.jsbridge.ActionWebChromeClient;
import com.melredor.zhuanba.jsbridge.JsBridge;
import com.melredor.zhuanba.jsbridge.JsCallback;
import com.melredor.zhuanba.utils.DialogUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.ScreenUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.utils.WebViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FanLiWebActivity extends SwipeBackActivity {

	/**
	 * Message codes carried by messageHandler; onMessageHook switches on them, and MSG_LOAD_DATA
	 * is also the code the data request and ParseCallback use.
	 */
	private static final int MSG_OPEN_APP = 1;
	private static final int MSG_LOAD_DATA = 2;
	private static final int MSG_ICON_ROTATE = 3;
	/**
	 * Request code for a login started from a page; onActivityResult matches it to answer
	 * jsCallback.
	 */
	public static final int REQUEST_LOGIN = 1;

	public JsCallback jsCallback; // a page's JsBridge login, answered in onActivityResult

	private WebView webView;
	private WebViewClient webViewClient;
	private WebChromeClient webChromeClient;
	private FrameLayout webviewContainer;

	private RelativeLayout progressBar;

	private String webUrl;
	/**
	 * Article id sent as the only query parameter of the data request; onCreate stops when it is
	 * empty.
	 */
	private String sid;

	private HttpHelper2 dataRequest;

	private PopupWindow menuPopup;
	private ImageView moreIcon;
	private ImageView backIcon;
	private ImageView finishIcon;
	private Button retryButton;
	private View errorPage; // 网络连接错误时的页面

	private Dialog shareDialog;
	private boolean isPush = false; // 是不是消息推送
	/**
	 * Fixed once in onCreate by parseNeedShare; decides whether the menu offers share and
	 * open-in-browser.
	 */
	private boolean needShare = false; // 是不是要分享

	private FrameLayout bottomLayout;
	private ImageView tipIcon;

	private ObjectAnimator rotateAnimator;
	private Timer refreshTimer;
	private TimerTask refreshTask;

	/**
	 * Task returned by KeplerApiManager when a page is opened in the other app; openAppAction
	 * clears it on any status except 1.
	 */
	private KelperTask keplerTask;
	private Dialog promptDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_fanli_webview);
		applyStatusBarLayoutViews(findViewById(R.id.include_detail_head), findViewById(R.id.rl_head_content));
		// pageParams is read again in onResume, onPause and parseNeedShare, so it must be set
		// before those run.
		pageParams = getIntent().getExtras();

		if (pageParams != null) {
			sid = pageParams.getString("sid", "");
			if(StringUtils.isEmpty(sid)){
				showToast(getString(R.string.E_MSG_05));
				// Early returns leave webView, progressBar and tipIcon null; onKeyDown, onResume
				// and the rotate message all tolerate that.
				return;
			}

			webUrl = pageParams.getString("webview_url");
			if (StringUtils.isEmpty(webUrl)) {
				showToast(getString(R.string.E_MSG_05));
				return;
			}
			// 从url中判断是否需要分享
			parseNeedShare(webUrl);
			String pushId = pageParams.getString("is_push");
			parseIsPush(pushId);

			initViews();
			loadData();
		} else {
			showToast(getString(R.string.E_MSG_05));
		}
	}

	/**
	 * 绑定优惠文章信息
	 */
	private void bindArticle(final YouHuiListModle youHuiListModle){
		//设置标题
		((TextView)findViewById(R.id.tv_title_recent)).setText(youHuiListModle.getArticle_mall());
		//设置底部栏
		bindBottomBar(youHuiListModle);
		//加载页面
		loadPage();
		//加载弹窗
		showPromoDialog(youHuiListModle.getArticle_mall_icon2(), youHuiListModle.getArticle_simpletitle());
	}

	@Override
	protected void onMessageHook(Message msg) {
		super.onMessageHook(msg);

		Bundle data = msg.getData();
		boolean requset_ok = data.getBoolean("requset_ok");
		String error_code = data.getString("error_code");

		// The && short-circuits, so error_code is only read for MSG_LOAD_DATA. A load counts as
		// failed unless ParseCallback put requset_ok true and the server code is exactly "0". A
		// parse exception sets only error_msg, so it lands here as well.
		if(msg.what == MSG_LOAD_DATA && (!requset_ok || !error_code.equals("0"))){
			String error_msg = data.getString("error_msg");
			showToast(error_msg);

			progressBar.setVisibility(View.GONE);

			// Only an arg1 of 404 shows the retry page; other failures just show the toast and
			// hide the spinner.
			if(msg.arg1 == 404){
				errorPage.setVisibility(View.VISIBLE);
			}
			return;
		}
		switch (msg.what) {
			case MSG_OPEN_APP:
				// Acts only while the prompt dialog is still up, so a late or repeated message
				// after the dialog closes does nothing. The other app is opened only for URLs
				// carrying the "zfyfqmmtag_jd=" marker.
				if(promptDialog != null && promptDialog.isShowing()){
					promptDialog.dismiss();
					if(webUrl.contains("zfyfqmmtag_jd=")){
						keplerTask = KeplerApiManager.getWebViewService().openAppWebViewPage(this, webUrl, keplerAttachParameter, openAppAction);
					}
				}
				break;

			case MSG_LOAD_DATA:
				// Present only when ParseCallback parsed the JSON, so a success code with no
				// usable body shows the error page instead.
				YouHuiListModle youHuiListModle = (YouHuiListModle) data.getSerializable("data");
				if(youHuiListModle == null){//返回error=0 但数据为null
					errorPage.setVisibility(View.VISIBLE);
				}else{
					errorPage.setVisibility(View.GONE);
					//绑定数据
					bindArticle(youHuiListModle);
				}
				break;

			case MSG_ICON_ROTATE:
				// tipIcon is null when onCreate returned early, yet the timer still runs from
				// onResume.
				if(tipIcon != null){
					startIconRotation();
				}
				break;
		}
	}

	@Override
	public void onResume() {
		// The first rotation comes 2000 ms after resume and then every 4000 ms, e.g. at 2 s, 6 s,
		// 10 s; each one posts MSG_ICON_ROTATE.
		startRefreshTimer(2000, 4000); // 每4秒
		super.onResume();
		if (pageParams != null) {
			MobclickAgent.onPageStart(pageParams.getString("currentpage", this.getClass().getSimpleName())); // 统计页面
		} else {
			MobclickAgent.onPageStart(getClass().getSimpleName());
		}
	}

	@Override
	public void onPause() {
		stopRefreshTimer();
		super.onPause();
		if (pageParams != null) {
			MobclickAgent.onPageEnd(pageParams.getString("currentpage", this.getClass().getSimpleName()));
		} else {
			MobclickAgent.onPageEnd(getClass().getSimpleName());
		}
	}

	/**
	 * 底部图标翻转
	 */
	private void startIconRotation() {
		// The animator is built once and restarted, so every spin turns the icon about its Y axis
		// from 0 to 360 degrees over 2000 ms.
		if(rotateAnimator == null){
			rotateAnimator = ObjectAnimator.ofFloat(tipIcon, "rotationY", new float[]{0.0F, 360.0F});
			rotateAnimator.setDuration(2000L);
		}
		rotateAnimator.start();
	}

	/**
	 * A cancelled Timer cannot take new tasks, so each start cancels the old pair and builds a new
	 * Timer and TimerTask. This keeps at most one schedule alive across repeated onResume calls.
	 */
	private void startRefreshTimer(long delay, long period){
		stopRefreshTimer();
		refreshTimer = new Timer();
		refreshTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's own thread, so it only posts a message; the animation then
				// starts on the handler's thread.
				messageHandler.sendEmptyMessage(MSG_ICON_ROTATE);
			}
		};
		refreshTimer.schedule(refreshTask, delay, period);
	}

	private void stopRefreshTimer(){
		if(refreshTask != null){
			refreshTask.cancel();
		}
		if(refreshTimer != null){
			refreshTimer.cancel();
		}
	}

	KeplerAttachParameter keplerAttachParameter = new KeplerAttachParameter();
	OpenAppAction openAppAction = new OpenAppAction() {

		@Override
		public void onStatus(final int status, String error) {
			// The status arrives from the library callback and is handled on messageHandler's
			// thread, so keplerTask is only changed there.
			messageHandler.post(new Runnable() {
				@Override
				public void run() {
					int tmpStatus = status;
					if (tmpStatus != 1) {
						keplerTask = null;
					}
					if (tmpStatus != 3 && tmpStatus != 4 &&  2 != tmpStatus && 0 != tmpStatus) {
						// 其他错误状态不做处理
					}
				}
			});
		}
	};

	/**
	 * 请求服务器数据
	 */
	private void loadData() {
		// The request object is built once and reused, so a retry resends the same sid URL through
		// start2.
		if (dataRequest == null) {
			createDataRequest();
		}
		dataRequest.start2();
	}

	private void createDataRequest() {
		dataRequest = new DataRequest(this, buildRequestUrl(), messageHandler, MSG_LOAD_DATA);
		dataRequest.setListener(new ParseCallback());
	}

	/**
	 * 构建请求地址
	 *
	 * @return String
	 */
	private String buildRequestUrl() {
		// Insertion order is kept, so the query parameters come out in the order they are put;
		// here there is only "sid".
		LinkedHashMap<String, String> inParams = new LinkedHashMap<>();
		inParams.put("sid", sid);
		return ApiUrls.buildRequestUrl(this, ApiUrls.fanliInfoUrl, inParams);
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		initHeadViews();

		webviewContainer = (FrameLayout) findViewById(R.id.fl_webview);
		// The WebView is made in code rather than in the layout; index 0 puts it beneath any view
		// the layout already placed in the container.
		webView = new WebView(this);
		webviewContainer.addView(webView, 0);

		progressBar = (RelativeLayout) findViewById(R.id.rl_progressBar);

		errorPage = findViewById(R.id.include_net_error_page);
		retryButton = (Button) findViewById(R.id.bt_try_again);
		retryButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Retry repeats the whole chain: a new data request, then on success bindArticle
				// reloads the page.
				if (webView != null) {
					errorPage.setVisibility(View.GONE);
					loadData(); // 重新加载
				}
			}
		});

		initWebView();

		initBottomBar();
	}

	private void bindBottomBar(final YouHuiListModle youHuiListModel){
		//绑定标题
		((TextView)findViewById(R.id.tv_tip)).setText(youHuiListModel.getArticle_title());
		//设置点击事件
		bottomLayout.setVisibility(View.VISIBLE);
		bottomLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps do nothing while the article has no link; the link is read at tap time from
				// the bound model.
				if (StringUtils.isEmpty(youHuiListModel.getArticle_link())) {
					return;
				}
				openUrl(youHuiListModel.getArticle_link(), null);
			}
		});
	}

	private void initBottomBar(){
		bottomLayout = (FrameLayout) findViewById(R.id.fl_bottom);
		// Hidden until bindBottomBar runs after a successful load.
		bottomLayout.setVisibility(View.GONE);
		tipIcon = (ImageView)findViewById(R.id.iv_tip);
	}


	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		// 为WebView注册JS接口
		webView = WebViewUtils.initWebView(webView, JsBridge.class, this);

		webViewClient = new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load web links itself. Any other scheme is
				// handed to the system as ACTION_VIEW, and true is returned even when no app can
				// take it, so the WebView never tries to load that URL.
				if (url.startsWith("http:") || url.startsWith("https:")) {
					return false;
				}
				// Otherwise allow the OS to handle things like tel,
				// mailto, etc.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent); // 尝试启动别的app
					return true;
				} catch (Exception e) {
					return true;
				}
			};

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE); // 进度条结束
				// A page can finish while offline; the error page is shown over it in that case.
				if (!checkNetworkState()) {
					errorPage.setVisibility(View.VISIBLE);
				}
				/**如果不需要分享, 就清理弹出框*/
				if (!needShare){
					// Dropping the popup reference makes showMenu rebuild it on next use; with
					// needShare false that build hides the share entries again.
					clearMenu();
				}
			};



			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				errorPage.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE); // 进度条错误时候结束
				showToast("网页加载失败，请原谅");
			};

			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// 证书错误时不继续加载
				super.onReceivedSslError(view, handler, error);
			}
		};

		webChromeClient = new ActionWebChromeClient() {
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The spinner is hidden as soon as a title arrives, which can be before
				// onPageFinished.
				progressBar.setVisibility(View.GONE);
			}

			/**
			 * 拦截webview的提示消息alert
			 */
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		};

		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);
	}

	private void initHeadViews() {
		findViewById(R.id.include_detail_head).setBackgroundResource(R.drawable.shape_green_to_lightgreen1);
		findViewById(R.id.iv_quan_bg).setVisibility(View.INVISIBLE);

		backIcon = (ImageView) findViewById(R.id.iv_quan_head_back);
		finishIcon = (ImageView) findViewById(R.id.iv_quan_head_finish);

		moreIcon = (ImageView) findViewById(R.id.iv_web_more_action);
		backIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back steps through the WebView history first; at its start a push-opened page
				// goes home, otherwise the activity just closes.
				if (webView != null) {
					if (webView.canGoBack()) {
						webView.goBack();
					} else {
						if (isPush) {
							goHome(null);
						} else {
							finish();
						}
					}
				}
			}
		});
		finishIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the page regardless of history, with the same push-versus-normal choice
				// as back.
				if (isPush) {
					goHome(null);
				} else {
					finish();
				}
			}
		});

		moreIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu(v);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back key press is consumed here; other keys return false without passing through
		// the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (webView != null) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					if (isPush) {
						goHome(null);
					} else {
						finish();
					}
				}
			} else {
				finish();
			}
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 从url中判断是否需要分享
	 *
	 * @param url
	 */
	private void parseNeedShare(String url) {
		needShare = false;
		// A URL containing "hasShare" forces sharing on; otherwise the "isNeedShare" extra
		// decides, defaulting to false.
		if (url.contains("hasShare")) { // 分享判断
			needShare = true;
		} else {
			needShare = pageParams.getBoolean("isNeedShare", false);
		}
	}

	private void parseIsPush(String pushId){
		// Any non-empty "is_push" extra counts as a push, so closing sends the user home instead
		// of just finishing.
		if(StringUtils.isEmpty(pushId)){
			isPush = false;
		}else{
			isPush = true;
		}
	}

	@Override
	protected void onStop() {
		if (webView != null) {
			// Stops network and page work while hidden; the prompt dialog is cancelled so it is
			// not shown again on return.
			webView.stopLoading();
		}
		DialogUtils.cancelDialogSafely(promptDialog);
		super.onStop();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {
		// The WebView is paused and destroyed before the container drops its child, and the field
		// is nulled so later back presses take the null branch.
		if (webView != null) {
			webView.onPause();
			webView.destroy();
			webView = null;
		}

		if (webviewContainer != null) {
			webviewContainer.removeAllViews();
		}
		System.gc();

		AlibcTradeSDK.destory();

		if(promptDialog != null && promptDialog.isShowing()){
			promptDialog.dismiss();
		}

		DialogUtils.dismissPopupSafely(menuPopup);
		DialogUtils.cancelDialogSafely(shareDialog);

		super.onDestroy();
	}

	class ParseCallback extends ResponseParser{
		@Override
		public void parseResponse(JSONObject data, Bundle resultData, int what) {
			// Only the article request is parsed. On success both the model and requset_ok are
			// stored in the result bundle that onMessageHook reads.
			if(what == MSG_LOAD_DATA){
				try {
					YouHuiListModle youHuiListModel = JsonUtils.parseObject(data, YouHuiListModle.class);
					resultData.putSerializable("data", youHuiListModel);
					resultData.putBoolean("requset_ok", true);
				} catch (Exception e) {
					// requset_ok stays unset here, so onMessageHook treats the load as failed and
					// toasts this text.
					resultData.putString("error_msg", "数据解析异常");
				}
			}
		}
	}

	class DataRequest extends HttpHelper2{

		public DataRequest(BaseActivity activity, String urlString,
						   Handler messageHandler, int msgWhat) {
			super(activity, urlString, messageHandler, msgWhat);
		}

	}

	/**
	 * 加载优惠券文章网页
	 */
	private void loadPage() {
		// Offline at load time, no URL is requested: the toast and retry page are shown instead.
		if (checkNetworkState()) {
			webView.loadUrl(webUrl);
			progressBar.setVisibility(View.VISIBLE);// 进度条开始
		} else {
			showToast(getString(R.string.not_network));
			progressBar.setVisibility(View.GONE);// 进度条结束
			errorPage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示标签弹出框
	 *
	 * @param url 标签图片url
	 * @param des 标签描述/折扣
	 */
	public void showPromoDialog(String url, String des) {
		// Without a description no dialog is built, and the MSG_OPEN_APP branch then never finds a
		// showing dialog.
		if(StringUtils.isEmpty(des)){
			return;
		}
		int screenWidth = ScreenUtils.getScreenWidth(this);
		// 80% of screen width, e.g. 1080 px gives 864 px, used both for the dialog content and for
		// its window width.
		int dialogWidth = (int) (screenWidth * 0.8);

		// The dialog gets the MSG_OPEN_APP code and messageHandler; the handler branch for that
		// code only acts while this dialog is showing.
		promptDialog = DialogUtils.createSuperQuanTipDialog(this, url, des, dialogWidth, MSG_OPEN_APP, messageHandler);
		WindowManager.LayoutParams params = promptDialog.getWindow().getAttributes();
		params.width = dialogWidth;
		promptDialog.getWindow().setAttributes(params);
		promptDialog.show();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// CallbackContext gets the result first for its own requests; the login answer then goes
		// to the waiting page callback.
		CallbackContext.onActivityResult(this, requestCode, resultCode, data);
		if (requestCode == REQUEST_LOGIN) {
			JsBridge.answerLogin(this, jsCallback, resultCode);
			// Cleared after answering so a later result cannot answer the same page callback
			// twice.
			jsCallback = null;
		}
	}



	/**
	 * 显示popup菜单
	 */
	private void showMenu(View v) {
		if (menuPopup == null) {
			createMenu();
		}
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// The popup opens at the anchor's left edge just under it, e.g. an icon at (900, 60) with
		// height 120 opens at (900, 180).
		menuPopup.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] + v.getHeight());
	}

	public void clearMenu() {
		menuPopup = null;
	}

	/**
	 * 新建popup
	 */
	private void createMenu() {
		LayoutInflater infater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = infater.inflate(R.layout.item_menu_web, null);

		menuPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The background drawable and outside-touchable flag together let a tap outside close the
		// popup; focusable lets it take the back key.
		menuPopup.setBackgroundDrawable(new BitmapDrawable());
		menuPopup.setOutsideTouchable(true);
		menuPopup.setFocusable(true);

		view.findViewById(R.id.v_space).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.dismissPopupSafely(menuPopup);
			}
		});

		view.findViewById(R.id.tv_refresh).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.reload();
				// After a reload the finish icon stays hidden while the menu's popup is closed.
				finishIcon.setVisibility(View.INVISIBLE);
				DialogUtils.dismissPopupSafely(menuPopup);
			}
		});

		// Share and open-in-browser exist only when needShare was true at creation; otherwise
		// their rows and divider are hidden.
		if (needShare) {
			view.findViewById(R.id.tv_share).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ShareModle shareModle = buildShareModel(null);
					showShareDialog(shareModle);
					DialogUtils.dismissPopupSafely(menuPopup);
				}
			});

			view.findViewById(R.id.v_web_open).setVisibility(View.VISIBLE);
			view.findViewById(R.id.tv_web_open).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The browser intent may find no handler; the popup is closed whether or not
					// it starts.
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
						startActivity(intent); // 尝试启动别的app
						DialogUtils.dismissPopupSafely(menuPopup);
					} catch (Exception e) {
						DialogUtils.dismissPopupSafely(menuPopup);
					}
				}
			});
		} else {
			view.findViewById(R.id.tv_share).setVisibility(View.GONE);
			view.findViewById(R.id.tv_web_open).setVisibility(View.GONE);
			view.findViewById(R.id.v_web_open).setVisibility(View.GONE);
		}

		view.findViewById(R.id.tv_one).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openSearchPage();
				DialogUtils.dismissPopupSafely(menuPopup);
			}
		});

		view.findViewById(R.id.tv_two).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goHome(null);
				DialogUtils.dismissPopupSafely(menuPopup);
			}
		});

		view.findViewById(R.id.tv_five).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A local bundle that only asks RefreshListActivity to show the "my_center"
				// screen; it does not touch this activity's pageParams.
				Bundle pageParams = new Bundle();
				pageParams.putString("skip_to", "my_center");
				pageParams.putString("skip_title", "我的");
				openActivityWithBundle(RefreshListActivity.class, pageParams, 0);
				DialogUtils.dismissPopupSafely(menuPopup);
			}
		});
	}

	/**
	 * 分享
	 */
	public void showShareDialog(ShareModle shareModle) {
		// Only one share dialog is kept; an earlier one is dismissed before a new one is made.
		if(shareDialog != null){
			shareDialog.dismiss();
		}
		shareDialog = DialogUtils.createShareDialog(this, shareModle, "");
		// The utility may return null, in which case nothing is shown and shareDialog stays null.
		if(shareDialog == null){
			return;
		}
		showDialogFullWidth(shareDialog, this);
	}

	private void showDialogFullWidth(Dialog dialog, Activity activity){
		// Width is set on the window before show so the dialog spans the full screen width.
		LayoutParams dialogParams = dialog.getWindow().getAttributes();
		dialogParams.width = ScreenUtils.getScreenWidth(activity);
		dialog.getWindow().setAttributes(dialogParams);
		dialog.show();
	}

	/**
	 * 构建分享数据
	 *
	 * @return ShareModle
	 */
	private ShareModle buildShareModel(String data) {
		ShareModle shareModle = new ShareModle();
		// Null or empty data shares the current page: the app name as title, the page title as
		// text or a fixed fallback text, webUrl, and a local image.
		if (StringUtils.isEmpty(data)) {
			String text = StringUtils.isEmpty(webView.getTitle()) ? "优惠尽在赚客" : webView.getTitle();
			String url = webUrl;
			shareModle.setTitle(getString(R.string.app_name));
			shareModle.setText(text);
			shareModle.setUrl(url);
			shareModle.setLocalImg(R.drawable.ijk);

			return shareModle;
		}
		try {
			JSONObject shareJson = new JSONObject(data);
			// JSON input must carry "url"; without it, or on malformed JSON, null is returned.
			// E.g. {"url":"u","title":"t"} keeps title "t", and with no "img" it takes the local
			// share_icon image.
			if (shareJson.has("url")) {
				shareModle.setUrl(shareJson.getString("url"));
				if (shareJson.has("text")) {
					shareModle.setText(shareJson.getString("text"));
				} else {
					shareModle.setText(shareJson.getString("优惠尽在赚客"));
				}

				if (shareJson.has("title")) {
					shareModle.setTitle(shareJson.getString("title"));
				} else {
					shareModle.setTitle(getString(R.string.app_name));
				}

				if (shareJson.has("img") && !StringUtils.isEmpty(shareJson.getString("img"))) {
					shareModle.setImg(shareJson.getString("img"));
				} else {
					shareModle.setLocalImg(R.drawable.share_icon);
				}
				return shareModle;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

}
