/*
 * Shows a web page that drives a file download. The page path comes from the intent extras, is
 * built into a full API URL and loaded into a WebView with a JS bridge. startDownload and
 * downloadFile queue work on DownloadManager2, which reports back through onProgress. onProgress
 * passes the byte counts to the page's fileDownloading function and opens the file once the
 * download is complete. Lifecycle events are forwarded to page JS functions and to MobclickAgent
 * page tracking. The manager is only obtained in loadPage, so both download entry points do
 * nothing before that runs.
 */
package com.melredor.zhuanba.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.swipeback.SwipeBackActivity;
import com.melredor.zhuanba.bean.FileInfoModel;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.listener.ActivityCallbacks;
import com.melredor.zhuanba.download.DownloadManager2;
import com.melredor.zhuanba.jsbridge.ActionWebChromeClient;
import com.melredor.zhuanba.jsbridge.JsBridge;
import com.melredor.zhuanba.utils.FileUtils2;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.utils.WebViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class DownLoadSimpleActivity extends SwipeBackActivity implements ActivityCallbacks{

	private WebView webView;
	private String pageUrl;
	/**
	 * Stays null until loadPage runs, and is never set when the intent has no extras.
	 */
	private DownloadManager2 downloadManager = null;
	/**
	 * The most recently requested file; onProgress opens its path when the download completes.
	 */
	private FileInfoModel fileInfo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_download_detail);
		applyStatusBarLayoutViews(findViewById(R.id.head_layout), findViewById(R.id.rl_head_content));
		//获取传送过来的数据
		extras = getIntent().getExtras();
		// Without extras neither the WebView nor the manager is set up, which is why the lifecycle
		// methods below check webView for null.
		if(extras != null){
			pageUrl = extras.getString("webview_url");
			initViews();
			loadPage();
		}else {
			showToast(getString(R.string.E_MSG_05));
		}
	}

	private void initViews(){
		webView = (WebView) findViewById(R.id.wv_detail);
		configureWebView(webView);
		findViewById(R.id.bottom_layout).setVisibility(View.GONE);
	}
	
	@Override
	public void startDownload(final FileInfoModel fileInfo) {
		// Modifies the caller's object, since this.fileInfo is the same reference: it gets a fixed
		// id and a progress of zero before being queued.
		if(downloadManager==null) return;
		downloadManager.bind(this);
		this.fileInfo =fileInfo;
		this.fileInfo.setFileId("-991");
		this.fileInfo.setFinished(0);
		downloadManager.addTask(this.fileInfo);
	}

	private void loadPage() {
		((TextView) findViewById(R.id.tv_title_recent)).setText("任务详情");
		webView.loadUrl(ApiUrls.buildUrl(this, pageUrl,new HashMap<String,String>()));
		// Fetched after the page load starts and bound to this activity so progress callbacks
		// arrive here.
		downloadManager = DownloadManager2.getInstance(this, this);
		downloadManager.bind(this);
	}

 

	@Override
	public void onProgress(int totalSize, int downloadSize) {
		try {
			// A total of 100 with 100 downloaded calls fileDownloading(100,100) and then opens the
			// file. A zero total with zero downloaded also counts as complete. Any exception from
			// either step is swallowed.
			webView.loadUrl("JavaScript:fileDownloading("+totalSize+","+downloadSize+")");
			if(downloadSize>=totalSize){
				FileUtils2.openFile(fileInfo.getFilePath(), this);
			}
		} catch (Exception e) {
			
		}
	}
	

	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebView(WebView webView) {
		// The view returned by initWebView is the one configured from here on. Caching is off, so
		// each load fetches the page again.
		webView = WebViewUtils.initWebView(webView, JsBridge.class,this);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				// Every navigation except about:blank goes to openUrl with the same extras.
				// Returning true means the WebView never loads these URLs itself.
				if ("about:blank".equals(url)) {
				} else {
					openUrl(url, extras);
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
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				showToast("网页加载失败，请原谅");
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				if (url.startsWith("android://") && url.endsWith(".js")) {
					try {
						Uri uri = Uri.parse(url);
						String path = uri.getPath();
						String[] segments = path.split("/");
						String fileName = segments[segments.length - 1];
						InputStream open = getAssets().open("js/" + fileName);
						WebResourceResponse webResourceResponse = new WebResourceResponse(
								"text/javascript", "UTF-8", open);
						return webResourceResponse;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return null;
			}
		});

		webView.setWebChromeClient(new ActionWebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();

		if (extras != null) {
			// Uses the same currentpage key and class-name fallback as onPause, so each page start
			// is paired with a matching page end.
			MobclickAgent.onPageStart(extras.getString("currentpage",getClass().getSimpleName()));
		} else {
			MobclickAgent.onPageStart(getClass().getSimpleName());
		}
		if(webView != null){
			webView.loadUrl("JavaScript:activityOnResume()");
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		if (extras != null) {
			MobclickAgent.onPageEnd(extras.getString("currentpage",getClass().getSimpleName()));
		} else {
			MobclickAgent.onPageEnd(getClass().getSimpleName());
		}
		if(webView != null){
			webView.loadUrl("JavaScript:activityOnPause()");
		}

	}



	@Override
	protected void onStop() {
		super.onStop();
		if(webView != null){
			webView.loadUrl("JavaScript:activityOnStop()");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(webView != null){
			webView.loadUrl("JavaScript:activityOnStart()");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null when the activity had no extras, hence the check.
		if(downloadManager!=null) downloadManager.unbind();
	}

	@Override
	public void downloadFile(FileInfoModel fileInfo) {
		// Unlike startDownload, this binds the file info itself and downloads by URL instead of
		// adding a task. A blank file name is filled in from the URL first.
		if(fileInfo != null && !StringUtils.isEmpty(fileInfo.getUrl()) && downloadManager != null) {
			// onProgress opens this.fileInfo's file when done, so it is kept here as in startDownload
			this.fileInfo = fileInfo;
			if (StringUtils.isEmpty(fileInfo.getFileName())) {
				fileInfo.setFileName(StringUtils.getFileName(fileInfo.getUrl()));
			}
			downloadManager.bind(fileInfo);
			downloadManager.downloadByUrl(fileInfo.getUrl());
		}
	}
	
}
