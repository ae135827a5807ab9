/*
 * Shows one article or deal page, and the same screen also serves the "all comments" list or a
 * single comment's reply thread; the intent extras read in onCreate pick the mode. Each network
 * call is a DetailRequestTask: ResponseParser turns the JSON into a Bundle, and onMessageHook
 * switches on the message code. In the detail mode, MSG_DETAIL_LOADED binds the header and the
 * WebView and then requests comments, which return as MSG_COMMENT_SORTS; the child mode requests
 * replies directly, which return as MSG_HOT_COMMENTS. Paging, refresh, the shown list and login
 * status live in shared fields (page, noMoreComments, refreshPending, items, loginState), and
 * every handler reads and updates them. Page scripts reach the activity through onJsCall and get
 * one answer each through jsCallback.
 */
package com.melredor.zhuanba.activity;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.swipeback.SwipeBackActivity;
import com.melredor.zhuanba.adapter.CommentListAdapter;
import com.melredor.zhuanba.adapter.NoOpAnimationAdapter;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.api.HttpHelper2;
import com.melredor.zhuanba.bean.ArticlePageActionModle;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.CommentModle;
import com.melredor.zhuanba.bean.EmojiModle;
import com.melredor.zhuanba.bean.OrderModel;
import com.melredor.zhuanba.bean.SearchUrlModle;
import com.melredor.zhuanba.bean.ShareModle;
import com.melredor.zhuanba.bean.UserInfoModle;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.adapter.emoji.EmojiGridAdapter;
import com.melredor.zhuanba.adapter.emoji.FacePagerAdapter;
import com.melredor.zhuanba.jsbridge.ActionWebChromeClient;
import com.melredor.zhuanba.jsbridge.JsBridge;
import com.melredor.zhuanba.jsbridge.JsCallback;
import com.melredor.zhuanba.manager.SwipeRefreshManager;
import com.melredor.zhuanba.utils.AppUsageUtils;
import com.melredor.zhuanba.utils.ArticleUtils;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.DialogUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.utils.ScreenUtils;
import com.melredor.zhuanba.utils.ScreenUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.utils.WebViewUtils;
import com.melredor.zhuanba.utils.ActivityListStoreUtils;
import com.melredor.zhuanba.utils.anim.LoadingAnimation;
import com.melredor.zhuanba.utils.image.BitmapCodec;
import com.melredor.zhuanba.view.ImageNetView;
import com.melredor.zhuanba.view.MyListView;
import com.melredor.zhuanba.view.RotateTextView;
import com.melredor.zhuanba.view.SuperSwipeRefreshLayout;
import com.melredor.zhuanba.wedget.swiptlistview.SwipeListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuanYouHuiDetailActivity extends SwipeBackActivity implements OnClickListener,
		NativeExpressAD.NativeExpressADListener, SuperSwipeRefreshLayout.OnSwipeRefreshListener {

	public static String ACTIVITY_NAME = "com.melredor.zhuanba.activity.QuanYouHuiDetailActivity";
	/**
	 * Request code for a login started on behalf of the page's script; onActivityResult marks the
	 * user logged in and reports the user info back through sendLoginResult.
	 */
	public static final int REQUEST_SHARE_JS = 4;
	/**
	 * One shared match-parent parameter set, used both for the video view inside the full-screen
	 * frame and for adding that frame to the window's content view.
	 */
	protected static final FrameLayout.LayoutParams FULL_SCREEN_PARAMS = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	/**
	 * Message codes, used both as request tags and as msg.what. onMessageHook runs its success
	 * check on every code except MSG_SHARE_RESULT, MSG_CAPTCHA_IMAGE and MSG_MONEY. Every other
	 * code needs "requset_ok" true and "error_code" equal to "0" before its switch case runs.
	 */
	private static final int MSG_DETAIL_LOADED = 1;
	private static final int MSG_FAVORITE = 2;
	private static final int MSG_COMMENT_SORTS = 3;
	private static final int MSG_ZAN = 4;
	private static final int MSG_COMMENT_POSTED = 5;
	private static final int MSG_CAPTCHA_IMAGE = 7;
	private static final int MSG_COUPON = 8;
	private static final int MSG_COMMENT_ZAN = 9;
	private static final int MSG_MONEY = 10;
	private static final int MSG_HOT_COMMENTS = 11;
	/**
	 * Request codes passed to openActivityWithBundle; onActivityResult uses them to resume the
	 * action that needed a login or to merge likes from a child page.
	 */
	private static final int REQUEST_FAVORITE_LOGIN = 1;
	private static final int REQUEST_POST_LOGIN = 2;
	private static final int REQUEST_COUPON_LOGIN = 3;
	private static final int REQUEST_QUAN_LOGIN = 3;
	private static final int REQUEST_ALL_COMMENTS = 5;
	private static final int REQUEST_CHILD_COMMENTS = 6;
	/**
	 * Intent extra carrying the text just posted from the hot-comment view. The all-comments
	 * screen it opens turns this text into localComment, so the new comment shows even before the
	 * server lists it.
	 */
	private static final String USER_COMMENT_KEY = "user_comment_content";
	/**
	 * Code of the message posted by shareWithImage's background thread; msg.obj holds the
	 * downloaded share bitmap, or null when the download failed.
	 */
	private final int MSG_SHARE_RESULT = 6;

	/**
	 * One-shot answer channel to the page's script: callJs does nothing while this is null and
	 * clears it after delivering one result.
	 */
	public JsCallback jsCallback;
	protected com.nhaarman.listviewanimations.appearance.AnimationAdapter animationAdapter;
	/**
	 * 1-based page index for the comment and reply lists. loadNextPage raises it before
	 * requesting, and applySort sets it to 0 so the next request asks for page 1.
	 */
	public int page = 1;// 当前加载页

	private String articleId;
	private SuperSwipeRefreshLayout swipeRefreshLayout;// 顶部刷新视图控件
	private SwipeListView listView;// 底部列表控件
	private CommentListAdapter adapter;
	private CommentListAdapter hotCommentAdapter;
	/**
	 * Same list object as adapter.items once a page has been bound. The item click and long-click
	 * handlers index into it by list position minus the header count.
	 */
	private List<CommentModle> items;
	private boolean fromPush;
	/**
	 * Favorite state. bindFavoriteState can only set it to true, and toggleFavorite flips it
	 * before the request. favoriteUrl then sends actiontype 100 when it is true and 101 when it is
	 * false. Example: an unfavorited article that is tapped becomes true and sends 100.
	 */
	private boolean favorited = false;
	private TextView saveText, zanText, commentCountText, replyCountText, sortText, commentTitleText, linkText,
			zanCountText, buzhiCountText, allCommentText;
	private RelativeLayout progressLayout;
	private WebView web;
	/**
	 * True when the article's link type value is 3. The link button passes its inverse to
	 * performLink, so a coupon article starts the coupon flow and any other article opens its link
	 * or page action.
	 */
	private boolean isCouponLink = false;
	private HttpHelper2 detailRequest;
	private HttpHelper2 commentsRequest;
	private HttpHelper2 zanRequest;
	private HttpHelper2 favoriteRequest;
	private HttpHelper2 commentPostRequest;
	private HttpHelper2 couponRequest;
	private HttpHelper2 commentZanRequest;
	private HttpHelper2 childCommentsRequest;
	private LinearLayout noCommentLayout;
	/**
	 * Anchor view for the worth / not-worth popup; showZanPopup places the popup just above it.
	 */
	private RelativeLayout zanRow;

	private Dialog couponDialog, actionDialog;// 领取失败提示对话框，页面动作/验证码对话框
	private String captchaMessage;// 验证码提示
	private ImageView captchaImage;

	private PopupWindow zanPopup, sortPopup;// 顶赞弹出层 和 评论排序弹出层
	private boolean zanPopupShowing;// 顶赞弹出层是否显示
	private Button retryButton;// 重试按钮
	private View netErrorView;// 网络错误视图

	private String LOGIN_KEY = "isLogin";// 是否登录set key
	/**
	 * Cached login flag, read from preferences in onCreate. It is set to 1 by each login result in
	 * onActivityResult, and it gates favorites, posting, coupons and the share and read reports.
	 */
	private int loginState = 0;// 0未登录，1已登录
	/**
	 * Set by a pull refresh or a new sort. The next MSG_COMMENT_SORTS empties the adapter and
	 * items once and then clears this flag, so the fresh first page replaces the old list instead
	 * of being appended.
	 */
	private boolean refreshPending;// 是否刷新
	/**
	 * True from onCreate until the first detail is bound. bindHeaderContent only works while it is
	 * true, so a pull refresh does not rebuild the listeners, the share model or the comment
	 * dialog.
	 */
	private boolean firstLoad;// 首次加载
	/**
	 * Set when a page comes back empty, so loadNextPage stops without another request. Cleared by
	 * a non-empty page and by applySort.
	 */
	private boolean noMoreComments;// 无更多评论
	private Dialog shareDialog, commentDialog;// 分享弹出层和评论弹出层
	private ShareModle shareModel;// 分享model
	private LoadingAnimation loadingAnimation;
	private ImageView loadingImage;
	private FrameLayout adContainer;
	private NativeExpressADView adView;
	private NativeExpressAD adLoader;
	private EditText commentInput;
	private ViewPager facePager;// 表情页
	private LinearLayout facePanel, faceDots;
	private List<EmojiModle> emojiList;
	private ImageView emojiButton;
	private View headerContainer, detailHeaderView, placeholderView;// 头部容器，详情头部视图，占地空间视图
	private TextView sendText;// 发送评论按钮
	private LinearLayout hotCommentContainer;
	private MyListView hotCommentList;
	private int lastPosition = 0;

	/**
	 * Binds the progress overlay, the retry button and the network error page, which are used by
	 * every mode.
	 */
	private void initViews() {
		progressLayout = (RelativeLayout) findViewById(R.id.rl_progressBar);
		retryButton = (Button) findViewById(R.id.bt_try_again);
		retryButton.setOnClickListener(this);
		netErrorView = findViewById(R.id.include_net_error_page);

	}

	/**
	 * Central handler for all request results and background-thread messages. A failed request
	 * returns here before the switch: it hides the loaders, shows the server message, and for
	 * coupon failures shows the coupon dialog instead.
	 */
	@Override
	protected void onMessageHook(Message msg) {
		super.onMessageHook(msg);
		Bundle bd = msg.getData();
		// These three codes skip the generic check. Share and captcha messages are built by this
		// class's own threads and carry no requset_ok flag, and the money result checks error_code
		// inside its own case.
		if (msg.what != MSG_SHARE_RESULT && msg.what != MSG_CAPTCHA_IMAGE && msg.what != MSG_MONEY) {
			if (!bd.getBoolean("requset_ok") || !bd.getString("error_code").equals("0")) {
				hideLoading();
				if (msg.what == MSG_COUPON) {
					if (actionDialog != null) {
						actionDialog.dismiss();
					}
					// A coupon failure with arg1 404 or 405 only shows a toast. Any other coupon
					// failure opens a confirm dialog whose second button leads to the coupon list
					// screen ("myQuan").
					if (msg.arg1 == 404 || msg.arg1 == 405) {
						showToast(bd.getString("error_msg"));
					} else if (this != null) {
						couponDialog = DialogUtils.createConfirmDialog(this,
								bd.getString("error_msg"), "确定", "查看券包", new OnClickListener() {

									@Override
									public void onClick(View v) {
										couponDialog.dismiss();
									}
								}, new OnClickListener() {

									@Override
									public void onClick(View v) {
										Bundle b = new Bundle();
										b.putString("skip_to", "myQuan");
										b.putString("skip_title", "卡券");
										openActivityWithBundle(RefreshListActivity.class, b, 0);
									}
								});
						if (!isFinishing()) {
							couponDialog.show();
						}

					}
				} else {
					showToast(bd.getString("error_msg"));
				}
				// An arg1 of 404 also shows the network error page, whose retry button calls
				// loadData again.
				if (msg.arg1 == 404) {
					netErrorView.setVisibility(View.VISIBLE);
				}
				return;
			}
		}

		switch (msg.what) { // 网络请求返回
		case MSG_MONEY:
			// The parser stores "money" only when the value is not blank and not "0", so the award
			// dialog appears only for a real amount.
			if ("0".equals(bd.getString("error_code"))) {
				moneyDialog = DialogUtils.createShareAwardDialog(this, null, bd.getString("money"), new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						moneyDialog.dismiss();
					}
				},false);
				showDialogIfAllowed(moneyDialog, this);
			}
			break;
		case MSG_DETAIL_LOADED:// 详情加载完毕
			// youhuiDetail is stored before anything else because the link, coupon and page-action
			// handlers read it later. The header must be bound while firstLoad is still true, and
			// the comments are requested only after the detail has been bound.
			YouHuiListModle detailModle = (YouHuiListModle) bd.getSerializable("data");
			if (detailModle != null) {
				youhuiDetail = detailModle;
				netErrorView.setVisibility(View.GONE);
				bindHeaderContent(detailModle);
				bindDetail(detailModle);
				loadComments();
				firstLoad = false;
				trackEventWithParams(this, "ReadEvent", "详情阅读", detailModle.getRead_track());// 详情阅读
				BannerModle banner = new BannerModle();
				banner.setClick_track(youhuiDetail.getRead_track());
				// Sends the read-tracking value through trackBundle with a BannerModle that
				// carries only that value as its click track.
				trackBundle(banner, bd, false);
			} else {
				netErrorView.setVisibility(View.VISIBLE);
			}
			break;
		case MSG_FAVORITE:// 收藏成功
			// The script gets its answer only when the server returned a non-blank msg and a
			// callback is still waiting.
			if (!StringUtils.isBlank(bd.getString("msg")) && jsCallback != null) {
				callJs(0, "收藏成功", new JSONObject());// 给js
			}
			break;
		case MSG_COMMENT_SORTS:// 评论和排序方式加载完毕
			// Clear the old rows before binding, so a refreshed or re-sorted first page replaces
			// the list rather than being added after it.
			if (refreshPending) {
				adapter.clearItems();
				if (items != null) {
					items.clear();
				}
				refreshPending = false;
			}
			OrderModel order = (OrderModel) bd.getSerializable("selectsort");
			List<OrderModel> sorts = (List<OrderModel>) bd.getSerializable("allsort");
			// showSortMenuFor returns at once once sortPopup exists, so the sort menu is built
			// from the first response only.
			showSortMenuFor(order, sorts);
			List<CommentModle> comments = (List<CommentModle>) bd.getSerializable("rows");
			bindComments(comments);
			break;
		// Only the reply-thread mode reaches this case, because loadChildComments is the only
		// request that uses this tag. Hot comments are read on page 1 only, and an empty or
		// missing hot list hides its section.
		case MSG_HOT_COMMENTS:// 热门评论和子评论
			progressLayout.setVisibility(View.GONE);
			listView.stopLoadMore();
			if (page == 1) {// 本页是第一页
				List<CommentModle> hotComments = (List<CommentModle>) bd.getSerializable("hotcmt");
				if (hotComments != null && hotComments.size() > 0) {
					hotCommentAdapter.addUniqueItems(hotComments);
				} else {
					hotCommentContainer.setVisibility(View.GONE);
				}
			}
			List<CommentModle> rows = (List<CommentModle>) bd.getSerializable("rows");
			onCommentsLoaded(rows);
			break;
		// A successful rating stores the article id under "dynamic_CacheZan". From then on the
		// popup, the script call and bindZanState treat the article as already rated.
		case MSG_ZAN:// 点赞成功
			String msgText = bd.getString("msg");
			if (!StringUtils.isBlank(msgText)) {
				showToast(msgText);
			}
			String zhi = bd.getString("worthy_num");
			String bu = bd.getString("unworthy_num");
			markZanned(zhi, bu);
			ActivityListStoreUtils.appendValue(this, "dynamic_CacheZan", articleId);
			if (jsCallback != null) {
				callJs(0, "点赞成功", new JSONObject());// 给js
			}
			break;
		case MSG_COMMENT_POSTED:// 评论成功
			String commentMsg = bd.getString("msg");
			if (!StringUtils.isBlank(commentMsg)) {
				showToast(commentMsg);
			}
			onCommentPosted();
			break;
		case MSG_COUPON:// 领取优惠
			handleCouponResult();
			break;
		// When the bitmap encodes to a non-blank Base64 string, the dialog gets mode "1" and the
		// model's URL is replaced by that string. Otherwise the dialog gets mode "2" and the
		// model's own showMedia is set to "1". An exception falls into the same branch as a
		// missing image.
		case MSG_SHARE_RESULT:// 分享
			ShareModle shareM = (ShareModle) bd.getSerializable("model");
			if (shareM != null) {
				String showMedia = "2";
				try {
					Bitmap imgB = (Bitmap) msg.obj;
					if (imgB != null) {
						String b64string = BitmapCodec.encodeToBase64(imgB);
						if (!StringUtils.isBlank(b64string)) {
							showMedia = "1";
							shareM.setUrl(b64string);
						} else {
							shareM.setShowMedia("1");
						}
					} else {
						shareM.setShowMedia("1");
					}
				} catch (Exception e) {
					shareM.setShowMedia("1");
				}
				shareResultDialog = DialogUtils.createShareDialog(this, shareM, showMedia);
				if (!isFinishing()) {
					shareResultDialog.show();
				}
			}
			break;
		// If the captcha dialog is already open with its image view (a tap asked for a new image),
		// only the bitmap is swapped. Otherwise a new dialog is built and shown first, because
		// createCaptchaView is what assigns captchaImage.
		case MSG_CAPTCHA_IMAGE:// 验证码图片
			if (actionDialog != null && actionDialog.isShowing() && captchaImage != null) {
				Object imgObj = msg.obj;
				if (imgObj != null) {
					captchaImage.setImageBitmap((Bitmap) imgObj);
				}
			} else {
				createCaptchaDialog();
				if (!isActivityDestroyed(this) && actionDialog != null) {
					actionDialog.show();
				}
				Object imgObj = msg.obj;
				if (imgObj != null) {
					captchaImage.setImageBitmap((Bitmap) imgObj);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Binds one page of replies in the reply-thread mode. An empty first page shows the
	 * empty-state layout, and an empty later page shows a toast; both set noMoreComments so paging
	 * stops.
	 */
	private void onCommentsLoaded(final List<CommentModle> comments) {
		noCommentLayout.setVisibility(View.GONE);
		if (comments != null && comments.size() > 0) {
			noMoreComments = false;
			adapter.addUniqueItems(comments);
			items = adapter.items;
		} else {
			if (page > 1) {// 可能已经没有数据
				noMoreComments = true;
				showToast(getString(R.string.E_MSG_04));
			} else {
				noMoreComments = true;
				noCommentLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 加载详情或子评论
	 */
	private void loadData() {
		// Hide the error page first, so a retry or refresh starts from a clean screen before the
		// result decides again.
		netErrorView.setVisibility(View.GONE);
		if (isChildComment) {
			loadChildComments();
		} else {
			loadDetail();
		}
	}

	/**
	 * 加载子评论
	 */
	private void loadChildComments() {
		// The result comes back as MSG_HOT_COMMENTS, and its parser expects both "hotcmt" and
		// "rows".
		childCommentsRequest = new DetailRequestTask(this, childCommentUrl(), messageHandler, MSG_HOT_COMMENTS);
		childCommentsRequest.setListener(new ResponseParser());
		childCommentsRequest.setNeedCache(false);
		childCommentsRequest.start2();
	}

	/**
	 * 子评论列表链接
	 * 
	 * @return
	 */
	private String childCommentUrl() {
		// Reply-thread page request: the article and parent comment ids, 20 replies per page, and
		// the current page index.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("postSysNo", childComment.getArticle_id());
		params.put("cmtsysno", childComment.getComment_id());// 父评论ID
		params.put("pagesize", "20");
		params.put("pageindex", "" + page);
		return ApiUrls.buildRequestUrl(this, ApiUrls.commentChildListUrl, params);
	}

	/**
	 * 详情链接
	 * 
	 * @return
	 */
	private String detailUrl() {
		// Called twice in loadDetail, once for the request and once as its cache key, so the two
		// strings are the same.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("postSysNo", articleId);
		return ApiUrls.buildRequestUrl(this, ApiUrls.zdmDetailUrl, params);
	}

	/**
	 * 评论列表链接
	 * 
	 * @return
	 */
	private String commentListUrl() {
		// Hot mode sends only type=hot, with no paging or sort. All-comments mode adds 20 per
		// page, the page index and, when a sort with a non-blank name has been chosen, that sort
		// and its UTF-8 URL-encoded name.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("postSysNo", articleId);
		if (!showAllComments) {
			params.put("type", "hot");
			return ApiUrls.buildRequestUrl(this, ApiUrls.commentListV2Url, params);
		} else {
			params.put("type", "all");
			params.put("pagesize", "20");
			params.put("pageindex", String.valueOf(page));

			try {
				if (selectedSort != null && !StringUtils.isBlank(selectedSort.getName())) {
					params.put("sort", selectedSort.getSort());
					params.put("name", URLEncoder.encode(selectedSort.getName(), "UTF-8"));
				}
			} catch (Exception e) {
			}
			return ApiUrls.buildRequestUrl(this, ApiUrls.commentListV2Url, params);
		}
	}

	/**
	 * 收藏链接 request url
	 * 
	 * @return
	 */
	private String favoriteUrl() {
		// Built after toggleFavorite has flipped favorited, so the action code describes the new
		// state: 100 when now favorited, 101 when not.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("postSysNo", articleId);
		if (!favorited) {
			params.put("actiontype", "101");
		} else {
			params.put("actiontype", "100");
		}
		return ApiUrls.buildRequestUrl(this, ApiUrls.userActionUrl, params);
	}

	/**
	 * 评论请求URL
	 * 
	 * @param content
	 * @param replayId
	 * @return
	 */
	private String commentSubmitUrl(String content, String replayId) {
		// A top-level post sends parentid from replyParentId (an empty string after the
		// write-comment button), and a reply-thread post also names the thread's parent comment.
		// Any exception, including in encoding, returns null, which postComment reports as illegal
		// characters.
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("postSysNo", articleId);
			if (isChildComment) {
				params.put("cmtsysno", childComment.getComment_id());
			}
			params.put("parentid", replayId);
			params.put("content", URLEncoder.encode(content, "UTF-8"));
			return ApiUrls.buildRequestUrl(this, ApiUrls.commentSubmitUrl, params);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Pull-to-refresh handler. After a 2000 ms delay it only stops the spinner if the page's
	 * loading image is still showing. Otherwise it hides the WebView (onPageFinished shows it
	 * again), marks the list for replacement and reloads.
	 */
	@Override
	public void onRefresh() {
		DialogUtils.dismissPopupSafely(moreMenuPopup);
		swipeRefreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (loadingImage != null && loadingImage.isShown()) {
					swipeRefreshLayout.setRefreshing(false);
					return;
				}
				if (loadingAnimation != null) {
					loadingAnimation.stop();
				}
				if (web != null) {
					web.setVisibility(View.GONE);
				}
				swipeRefreshLayout.setRefreshing(false);
				refreshPending = true;
				loadData();
			}
		}, 2000);
	}

	/**
	 * 加载详情
	 */
	private void loadDetail() {
		// The request is created with caching turned off, yet it still gets a cache key (its own
		// URL) and cache version 300, both passed straight to HttpHelper2.
		detailRequest = new DetailRequestTask(this, detailUrl(), messageHandler, MSG_DETAIL_LOADED);
		detailRequest.setListener(new ResponseParser());
		detailRequest.setNeedCache(false);
		detailRequest.setCacheKey(detailUrl());
		detailRequest.setCacheVersion(300);
		detailRequest.start2();
	}

	/**
	 * Reads the mode from the extras. "is_all_comment" is checked before "is_child_comment", so
	 * the all-comments mode wins if both are set. Without extras only a toast is shown and no
	 * views or requests are set up. The result intent is set to RESULT_OK here, so the parent
	 * receives the liked-comment list however this screen is closed.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_dynamic_detail);// 详情
		// Starting login state comes from this preference key; 0 means logged out for
		// checkLoggedIn.
		loginState = PrefUtils.getInt(this, "uer_login_flaSg", 0);
		PrefUtils.getString(this, "login_type", "0");
		// Ids of comments liked on this screen. The parent adds one to each matching comment's
		// count when this screen returns.
		zanedCommentIds = new ArrayList<String>();// 本次进入点赞的评论，返回上级时用于显示点赞状态
		pageParams = getIntent().getExtras();
		openTime = new Date();
		if (pageParams != null) {
			firstLoad = true;
			articleId = pageParams.getString("postSysNo");
			setFromPush(pageParams.getString("is_push"));
			showAllComments = pageParams.getBoolean("is_all_comment", false);
			isChildComment = pageParams.getBoolean("is_child_comment", false);
			headerContainer = findViewById(R.id.include_quan_head);
			if (showAllComments) {// 显示所有评论
				if (pageParams.containsKey(USER_COMMENT_KEY)) {// 包含用户刚发表的评论留存
					// localComment is built from the user's stored nickname and avatar, then given
					// the posted text so bindComments can put it first.
					buildLocalComment();
					localComment.setComment_content(pageParams.getString(USER_COMMENT_KEY));
				}
				applyStatusBarLayoutViews(headerContainer, headerContainer.findViewById(R.id.rl_head_content));
			} else if (isChildComment) {// 显示子评论
				// The reply thread is dismissed by dragging down (dispatchTouchEvent) rather than
				// by swipe-back. On Lollipop and later its header is pushed down by the status bar
				// height, the same offset the drag code restores.
				disableSwipeBack();
				headerContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_child_comment_title));
				childComment = (CommentModle) pageParams.getSerializable("childCommentModle");
				// In this mode the article id comes from the parent comment rather than from
				// "postSysNo", and replies default to that comment as their parent.
				articleId = childComment.getArticle_id();
				replyParentId = childComment.getComment_id();

				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
					RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) headerContainer.getLayoutParams();
					lp.setMargins(0, ScreenUtils.getStatusBarHeight(this), 0, 0);// 透明状态栏，头部下移状态栏高度
					headerContainer.setLayoutParams(lp);
				}
			} else {// 详情页
				View v = findViewById(R.id.include_dynamic_detail_head);
				applyStatusBarLayoutViews(v, v.findViewById(R.id.rl_head_content));
			}
			// Views, adapter and listeners must exist before loadData, because its results are
			// bound directly to them.
			initLayoutViews();
			loadData();// 加载内容
		} else {
			showToast(getString(R.string.E_MSG_05));
		}
		resultIntent = new Intent();
		if (showAllComments) {// 保留是否登录状态返回上级适配ui
			resultIntent.putStringArrayListExtra(ZANED_KEY, (ArrayList<String>) zanedCommentIds);
			resultIntent.putExtra(LOGIN_KEY, loginState);
		}
		resultIntent.putStringArrayListExtra(ZANED_KEY, (ArrayList<String>) zanedCommentIds);
		setResult(Activity.RESULT_OK, resultIntent);
	}

	/**
	 * The local comment is marked with isUser "0". openChildComments ignores it, and
	 * createCommentMenu offers only copy for it.
	 */
	private void buildLocalComment() {
		localComment = new CommentModle();
		localComment.setComment_author(UserInfoModle.getNickName(this));
		localComment.setHead(UserInfoModle.getHeadUrl(this));
		localComment.setFormat_date_client("刚刚");
		localComment.setIsUser("0");
	}

	/**
	 * Order matters: the header view is inflated before setupSwipeAndList, which adds it to the
	 * list in the reply-thread mode. That mode also creates the comment dialog here, because
	 * bindHeaderContent, which creates it otherwise, runs only after a detail load, and this mode
	 * never loads one.
	 */
	private void initLayoutViews() {
		initViews();
		initHeadViews();
		if (isChildComment) {
			initChildHeader();
		} else {
			initCommentHeader();
		}
		setupSwipeAndList();
		setupListListeners();

		if (isChildComment) {
			commentDialog = createCommentDialog(this);// 评论
			bindChildBottom();
		} else {
			bindBottomBar();
		}
	}

	/**
	 * 头显示
	 */
	private void initHeadViews() {
		if (showAllComments) {
			findViewById(R.id.include_dynamic_detail_head).setVisibility(View.GONE);
			headerContainer.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tv_title_recent)).setText("所有评论");
			ImageView iv = (ImageView) findViewById(R.id.iv_collection_head_del);
			iv.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.ic_action_repost_pressed);
			iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showDialogIfAllowed(shareDialog, QuanYouHuiDetailActivity.this);
				}
			});
		} else if (isChildComment) {
			findViewById(R.id.include_dynamic_detail_head).setVisibility(View.GONE);
			headerContainer.setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.iv_quan_head_back)).setImageResource(R.drawable.webview_close);
			TextView title = (TextView) findViewById(R.id.tv_title_recent);
			if (StringUtils.isBlank(childComment.getReplyNum()) || "0".equals(childComment.getReplyNum())) {
				title.setText("暂无评论");
			} else {
				title.setText(childComment.getReplyNum() + "条回复");
			}
		}
	}

	/**
	 * 头部内容
	 * 
	 * @param modle
	 */
	private void bindHeaderContent(YouHuiListModle modle) {
		// Runs once per screen (firstLoad). resolveLinkType must come before the isCouponLink
		// test, and bindTextContent needs the zan popup views that bindZanState creates.
		if (firstLoad) {
			updateForumType(modle);
			resolveLinkType(modle);
			bindTextContent(modle);
			bindClickListeners();
			if (isCouponLink) {
				bindTimeout(modle);
			}
			setupShareRuleDialog();
			shareModel = buildShareModel(modle);// 分享
			commentDialog = createCommentDialog(this);// 评论
		}
	}

	private void updateForumType(YouHuiListModle modle) {
		// Article type 19 marks a forum page; the only effect here is the page label that
		// reportAdEvent attaches to ad events.
		if (19 == modle.getArticle_youhuitype1()) {
			isForumDetail = true;
		} else {
			isForumDetail = false;
		}
	}

	private void setupShareRuleDialog() {
		// Builds the share-rule dialog at three quarters of the screen width (1080 px gives 810
		// px). Its "share now" text closes it and opens the share dialog.
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_share_rule, null);
		ImageView iv = (ImageView) v.findViewById(R.id.iv_close);
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareRuleDialog.dismiss();
			}
		});
		TextView tv = (TextView) v.findViewById(R.id.tv_share_now);
		tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareRuleDialog.dismiss();
				showDialogIfAllowed(shareDialog, QuanYouHuiDetailActivity.this);
			}
		});

		TextView inviteContent = (TextView) v.findViewById(R.id.tv_invite);
		String des = getResources().getString(R.string.share_invite_content);
		String sp = getResources().getString(R.string.share_invite_click);
		// The invite text is the plain description followed by a clickable span over the whole
		// HTML-parsed link text; LinkMovementMethod is what makes the span react to taps.
		SpannableString spannableString = new SpannableString(Html.fromHtml(sp));// 构建文本
		spannableString.setSpan(new InviteLinkSpan(this), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);// 开始，结束，flag
		inviteContent.setText(des);
		inviteContent.append(spannableString);
		inviteContent.setMovementMethod(LinkMovementMethod.getInstance());
		shareRuleDialog = new Dialog(this, R.style.loading_dialog_tran);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(this) * 3 / 4,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		shareRuleDialog.setContentView(v, params);
	}

	/**
	 * Link span drawn in the app's main color without an underline. A tap opens the invite page
	 * and closes the share-rule dialog.
	 */
	public class InviteLinkSpan extends ClickableSpan{
		private Context context;

		public InviteLinkSpan(Context context){
			this.context = context;
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(context.getResources().getColor(R.color.main_color));
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			openUrl(ApiUrls.hongbaoInviteUrl, null);
			shareRuleDialog.dismiss();
		}
	}

	/**
	 * The comment count is shown in both the bottom bar and the comment header only when the
	 * formatted value is neither blank nor "0"; otherwise both labels keep their layout
	 * visibility.
	 */
	private void bindTextContent(YouHuiListModle modle) {
		bindFavoriteState(modle);
		bindZanState(modle);
		String commentCount = ArticleUtils.formatCount(modle.getArticle_comment(), false);
		if (!StringUtils.isBlank(commentCount) && !"0".equals(commentCount)) {
			commentCountText.setVisibility(View.VISIBLE);
			commentCountText.setText(commentCount);
			replyCountText.setVisibility(View.VISIBLE);
			replyCountText.setText(commentCount);
		}
		bindLinkType(modle);
	}

	/**
	 * Binds one page in the detail or all-comments mode. A null list means no data at all. An
	 * empty list means past the last page, unless this is page 1 and a local comment exists, in
	 * which case that comment is shown alone.
	 */
	private void bindComments(List<CommentModle> comments) {
		if (comments == null) {
			if (1 == page) {
				noCommentLayout.setVisibility(View.VISIBLE);
			}
			noMoreComments = true;
		} else {
			if (comments.size() > 0) {
				noCommentLayout.setVisibility(View.GONE);
				// The local comment is put first only when the server's first row differs from it
				// in both content and author. Example: a server list that already starts with the
				// same text and author is left as it is.
				if (localComment != null && 1 == page
						&& !localComment.getComment_content().equals(comments.get(0).getComment_content())
						&& !localComment.getComment_author().equals(comments.get(0).getComment_author())) {// 服务器数据有延迟时，把刚发布的本地评论放到第一条
					comments.add(0, localComment);
				}
				adapter.addUniqueItems(comments);
				items = adapter.items;
				if (!showAllComments) {
					allCommentText.setVisibility(View.VISIBLE);
				}
			} else {// 已经超过最后一页
				if (page <= 1) {// 第一页没有数据
					noCommentLayout.setVisibility(View.VISIBLE);
					sortText.setVisibility(View.GONE);
					if (localComment != null) {// 把刚发布的本地评论放到第一条
						comments.add(0, localComment);
						adapter.addUniqueItems(comments);
						noCommentLayout.setVisibility(View.GONE);
					}
				}
				noMoreComments = true;
			}
		}
		hideLoading();
	}

	/**
	 * Shows the chosen sort's name and builds the menu once. A missing order or blank name hides
	 * the sort label.
	 */
	private void showSortMenuFor(OrderModel order, List<OrderModel> sorts) {
		if (sortPopup != null) {
			return;
		}
		if (order != null && !StringUtils.isBlank(order.getName())) {
			sortText.setVisibility(View.VISIBLE);
			sortText.setText(order.getName());
			showSortMenu(sorts);
		} else {
			sortText.setVisibility(View.GONE);
		}
	}

	private void bindClickListeners() {
		findViewById(R.id.rl_save).setOnClickListener(this);
		findViewById(R.id.rl_zan).setOnClickListener(this);
		findViewById(R.id.rl_comment).setOnClickListener(this);
		findViewById(R.id.iv_quan_head_share).setOnClickListener(this);// 分享
		findViewById(R.id.rl_write_comment).setOnClickListener(this);// 写评论
		linkText.setOnClickListener(this);

		if (showAllComments) {
			headerContainer.setVisibility(View.VISIBLE);
			findViewById(R.id.include_dynamic_detail_head).setVisibility(View.GONE);
			((TextView) findViewById(R.id.tv_title_recent)).setText("所有评论");
			findViewById(R.id.rl_save).setVisibility(View.GONE);
		}
	}

	/**
	 * Sets up the WebView through WebViewUtils with JsBridge, no cache, and network images blocked
	 * until the page finishes. Every navigation is consumed: about:blank is ignored, and any other
	 * URL goes to openUrl instead of loading in place.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView(WebView webView) {
		final WebView bridgedView = WebViewUtils.initWebView(webView, JsBridge.class, this);
		bridgedView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		bridgedView.getSettings().setBlockNetworkImage(true);
		bridgedView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				if (!"about:blank".equals(url)) {
					openUrl(url, null);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The page is ready: load its images, stop the loading animation, and show the ad
				// slot and the WebView that onRefresh may have hidden.
				view.getHitTestResult();
				bridgedView.getSettings().setBlockNetworkImage(false);
				loadingAnimation.stop();
				loadingImage.setVisibility(View.GONE);
				adContainer.setVisibility(View.VISIBLE);
				bridgedView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// A load error stops the loader and reveals the ad slot, but leaves the WebView's
				// visibility unchanged.
				showToast("网页加载失败，请原谅");
				loadingAnimation.stop();
				loadingImage.setVisibility(View.GONE);
				adContainer.setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// 证书错误时取消加载
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				// android://xxx/name.js 形式的请求从 assets/js 目录读取
				if (url.startsWith("android://") && url.endsWith(".js")) {
					try {
						Uri uri = Uri.parse(url);
						String[] parts = uri.getPath().split("/");
						String fileName = parts[parts.length - 1];
						InputStream is = getAssets().open("js/" + fileName);
						return new WebResourceResponse("text/javascript", "UTF-8", is);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

		});
		// The chrome client hands full-screen video views to showCustomView and hideCustomView,
		// and supplies an empty full-size frame as the video loading view.
		bridgedView.setWebChromeClient(new ActionWebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public View getVideoLoadingProgressView() {
				FrameLayout frameLayout = new FrameLayout(QuanYouHuiDetailActivity.this);
				frameLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT));
				return frameLayout;
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				showCustomView(view, callback);
			}

			@Override
			public void onHideCustomView() {
				hideCustomView();
			}

		});
	}

	private FrameLayout fullScreenContainer;
	private CustomViewCallback fullScreenCallback;
	private View fullScreenView;

	/**
	 * Only one full-screen view at a time: a second request is answered as hidden at once. The
	 * video sits in a black, touch-swallowing frame over the content, with a 40 dp back button 20
	 * dp from the top-left corner. The callback is kept so hideCustomView can answer it.
	 */
	private void showCustomView(View view, CustomViewCallback callback) {
		if (fullScreenView != null) {
			// 不要在一个视图显示的时候显示另一个。
			callback.onCustomViewHidden();
			return;
		}
		// 添加全屏视图
		FrameLayout decor = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
		fullScreenContainer = new FullScreenFrame(this);
		fullScreenContainer.addView(view, FULL_SCREEN_PARAMS);
		ImageView iv1 = new ImageView(this);
		iv1.setImageResource(R.mipmap.head_arrow_back_gray);
		iv1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideCustomView();
			}
		});
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(CommonUtils.dpToPx(this, 20), CommonUtils.dpToPx(this, 20), 0, 0);
		layoutParams.width = CommonUtils.dpToPx(this, 40);
		layoutParams.height = CommonUtils.dpToPx(this, 40);
		iv1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		fullScreenContainer.addView(iv1, layoutParams);
		decor.addView(fullScreenContainer, FULL_SCREEN_PARAMS);
		fullScreenView = view;
		setFullScreenFlag(false);
		fullScreenCallback = callback;
	}

	/**
	 * Undoes showCustomView: clears the full-screen flag, removes the frame, tells the stored
	 * callback the view is hidden and shows the WebView again. It does nothing when no full-screen
	 * view is showing.
	 */
	private void hideCustomView() {

		if (fullScreenView == null) {
			return;
		}
		// 隐藏全屏视图
		setFullScreenFlag(true);
		FrameLayout decor = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
		decor.removeView(fullScreenContainer);
		fullScreenContainer = null;
		fullScreenView = null;
		fullScreenCallback.onCustomViewHidden();
		web.setVisibility(View.VISIBLE);
	}

	/**
	 * Black full-screen holder whose onTouchEvent returns true for every event, so touches that
	 * reach it do not fall through to the page beneath.
	 */
	static class FullScreenFrame extends FrameLayout
    {
        public FullScreenFrame(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

	/**
	 * 设置全屏标记
	 * 
	 * @param enabled true 退出全屏
	 */
	private void setFullScreenFlag(boolean enabled) {
		// The mask is FLAG_FULLSCREEN, so passing true writes 0 and clears the flag (leaving full
		// screen), while false sets it.
		int flags = enabled ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setFlags(flags, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Pull-to-refresh is turned off in the all-comments and reply-thread modes. The adapter is set
	 * up here, but the detail header joins the list only in the reply-thread mode; the detail mode
	 * adds it in bindDetail once the article arrives.
	 */
	private void setupSwipeAndList() {
		swipeRefreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeRefreshLayout.setOnSwipeRefreshListener(this);// 顶部刷新
		SwipeRefreshManager.getInstance().attach(swipeRefreshLayout);
		if (isChildComment || showAllComments) {
			swipeRefreshLayout.setEnabled(false);// 不使用swip
		} else {
			swipeRefreshLayout.setEnabled(true);
		}
		listView = (SwipeListView) findViewById(R.id.listview);// 底部评论列表
		SwipeRefreshManager.getInstance().attach(listView, this);

		adapter = CommentListAdapter.create(this);
		adapter.setDetailMode(isChildComment);
		adapter.setNoCollapse(showAllComments);
		adapter.setCommentZanListener(commentActionListener);
		adapter.setRequestCode(REQUEST_CHILD_COMMENTS);
		if (!showAllComments && !isChildComment) {// 全部评论详情和子评论详情没有“全部评论”footer
			addAllCommentFooter();
		}
		
		if (isChildComment) {
			listView.addHeaderView(detailHeaderView);
		} else {
			swipeRefreshLayout.setOnSwipeRefreshListener(this);
		}
	}

	/**
	 * 全部评论入口
	 */
	private void addAllCommentFooter() {
		// Replaces the list's own load-more footer with an "all comments" entry. Its click sets
		// "is_all_comment" in this screen's extras bundle and opens another instance with that
		// bundle.
		listView.removeFooterView(listView.getFooterLayout());
		View v = LayoutInflater.from(this).inflate(R.layout.item_hot_comment_footer, null);
		listView.addFooterView(v);
		allCommentText = (TextView) v.findViewById(R.id.tv_all_comment);
		allCommentText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pageParams.putBoolean("is_all_comment", true);
				openYouHuiDetailWithAnim(articleId, pageParams, REQUEST_ALL_COMMENTS, false);
			}
		});
	}

	/**
	 * The list is given the plain adapter. Reaching the bottom asks for the next page. An item
	 * click opens that comment's reply thread, with the position shifted by the header count: with
	 * one header, position 3 is items[2].
	 */
	private void setupListListeners() {
		if (listView != null) {
			NoOpAnimationAdapter noOpAnim = new NoOpAnimationAdapter(adapter);
			noOpAnim.setAbsListView(listView);
			listView.setAdapter(adapter);
			listView.setOnBottomListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					loadNextPage();
				}
			});

			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (items != null && !isChildComment) {// 子评论页不可以进入子评论（多级评论）
						if (position >= listView.getHeaderViewsCount() && position - listView.getHeaderViewsCount() < items.size()) {
							openChildComments(items.get(position - listView.getHeaderViewsCount()));
						}
					}
				}
			});

			listView.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// screenLocation is refreshed in dispatchTouchEvent from the detail header. No
					// menu is offered while that header's top is still below the title bar plus
					// status bar height.
					if (screenLocation[1] > getResources().getDimensionPixelOffset(R.dimen.title_bar_home_height_top)+ ScreenUtils.getStatusBarHeight(QuanYouHuiDetailActivity.this)) {
						return false;
					}
					if (position >= listView.getHeaderViewsCount() && items != null && position - listView.getHeaderViewsCount() < items.size()) {
						createCommentMenu(items.get(position - listView.getHeaderViewsCount()));
						if (commentMenuDialog != null) {
							if (commentMenuDialog.isShowing()) {
								commentMenuDialog.dismiss();
							} else {
								commentMenuDialog.show();
							}
						}
						return true;
					}
					return false;
				}
			});

		}

	}

	/**
	 * 加载下一页
	 */
	private void loadNextPage() {
		// Only the all-comments and reply-thread modes page; the hot list loads once. The
		// empty-page and network checks come before page++, so a refused request does not skip a
		// page.
		if (showAllComments || isChildComment) {
			if (noMoreComments) {
				listView.stopLoadMore();
				return;
			}
			if (!checkNetworkState()) {
				showToast("亲，网络好像走丢了(T＿T)");
				listView.stopLoadMore();
				return;
			}
			page++;
			if (isChildComment) {
				loadChildComments();
			} else {
				loadComments();
			}
		}
	}

	/**
	 * Detail-mode bottom bar: favorite, rating, comment count and the link button. These views are
	 * used later by the header binding.
	 */
	private void bindBottomBar() {
		findViewById(R.id.include_detail_bottom).setVisibility(View.VISIBLE);
		saveText = (TextView) findViewById(R.id.tv_save);
		zanText = (TextView) findViewById(R.id.tv_zan);
		zanRow = (RelativeLayout) findViewById(R.id.rl_zan);
		linkText = (TextView) findViewById(R.id.tv_link);
		commentCountText = (TextView) findViewById(R.id.tv_comment_count);
	}

	/**
	 * Reply-thread bottom bar. The emoji button opens the comment dialog and shows the emoji panel
	 * 100 ms later, after the dialog is up.
	 */
	private void bindChildBottom() {
		findViewById(R.id.ll_child_bottom).setVisibility(View.VISIBLE);
		findViewById(R.id.tv_child_comment).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialogIfAllowed(commentDialog, QuanYouHuiDetailActivity.this);
				CommonUtils.showSoftInput2(commentInput, commentDialog);
			}
		});
		findViewById(R.id.iv_face).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialogIfAllowed(commentDialog, QuanYouHuiDetailActivity.this);
				if (facePanel != null) {
					facePanel.postDelayed(new Runnable() {
						@Override
						public void run() {
							facePanel.setVisibility(View.VISIBLE);
						}
					}, 100);
				}
			}
		});
	}

	/**
	 * 构建分享对象
	 * 
	 * @param detail
	 * @return
	 */
	private ShareModle buildShareModel(YouHuiListModle detail) {
		// A server share model is used as it is when it has an image. Otherwise one is built, with
		// a fallback for each field: the local share icon, the article link, the app name and the
		// article title.
		ShareModle sharemodel = detail.getShareModle();
		if (sharemodel != null && !StringUtils.isBlank(sharemodel.getImg())) {
			return sharemodel;
		}
		ShareModle shareM;
		shareM = new ShareModle();
		if (StringUtils.isBlank(detail.getArticle_share_pic())) {
			shareM.setLocalImg(R.drawable.share_icon);
		} else {
			shareM.setImg(detail.getArticle_share_pic());
		}
		String url = StringUtils.isBlank(detail.getArticle_share_url()) ? detail.getArticle_link() : detail
				.getArticle_share_url();
		shareM.setTitle(StringUtils.isBlank(detail.getArticle_share_title()) ? getString(R.string.app_name) : detail
				.getArticle_share_title());
		shareM.setText(StringUtils.isBlank(detail.getArticle_share_vicetitle()) ? detail.getArticle_title() : detail
				.getArticle_share_vicetitle());
		shareM.setUrl(url);
		return shareM;
	}

	private void bindFavoriteState(YouHuiListModle modle) {
		if (modle != null) {
			if ("1".equals(modle.getArticle_isfav())) {
				favorited = true;
			}
			updateFavoriteIcon(modle);
		}
	}

	/**
	 * The parameter is not read; every call passes null. On KitKat and later the new state is also
	 * pushed to the page through submitFavourAction, and the bounce plays only after a tap on the
	 * favorite button (needsSaveAnim).
	 */
	private void updateFavoriteIcon(YouHuiListModle modle) {
		Drawable d;
		if (favorited) {
			if(web!=null){
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	                web.loadUrl("JavaScript:submitFavourAction('100')");
	            } 
			}
			d = getResources().getDrawable(R.drawable.tab_btn_faved);
		} else {
			if(web!=null){
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	                web.loadUrl("JavaScript:submitFavourAction('101')");
	            } 
			}
			d = getResources().getDrawable(R.drawable.tab_btn_fav);
		}
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		saveText.setCompoundDrawables(null, d, null, null);
		if (needsSaveAnim) {
			pulseView(saveText);
			needsSaveAnim = false;
		}
	}

	/**
	 * 值/不值弹出层、点赞数量与icon显示
	 * 
	 * @param modle
	 */
	private void bindZanState(YouHuiListModle modle) {
		// createZanPopup must run first because it assigns zanCountText and buzhiCountText, which
		// setZanCounts writes. An article already rated on this device shows the rated icon.
		createZanPopup();
		setZanCounts(modle.getArticle_worthy(), modle.getArticle_unworthy());
		if (ActivityListStoreUtils.containsValue(this, "dynamic_CacheZan", articleId)) {
			Drawable zanDrawable = this.getResources().getDrawable(R.drawable.tab_btn_zan);
			zanDrawable.setBounds(0, 0, zanDrawable.getMinimumWidth(), zanDrawable.getMinimumHeight());
			zanText.setCompoundDrawables(null, zanDrawable, null, null);
		}
	}

	/**
	 * Click dispatcher for every view registered with this activity as its listener.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_quan_head_share:// 分享
			showMoreMenu(findViewById(R.id.iv_quan_head_share));
			break;
		case R.id.rl_save:
			needsSaveAnim = true;
			toggleFavorite();

			break;
		case R.id.rl_zan:
			toggleZanPopup();
			break;
		case R.id.rl_comment:
			pulseView(findViewById(R.id.rl_comment));
			// In the detail mode, tapping the comment icon while the list is scrolled to its end
			// opens the all-comments screen. Otherwise it scrolls to list position 1, 58 dp from
			// the top, just past the detail header.
			if (!showAllComments && listView.getLastVisiblePosition() == listView.getCount() - 1) {
				pageParams.putBoolean("is_all_comment", true);
				openYouHuiDetailWithAnim(articleId, pageParams, REQUEST_ALL_COMMENTS, false);
			} else {
				listView.setSelectionFromTop(1, CommonUtils.dpToPx(this, 58));

			}
			break;
		case R.id.tv_link:
			// The link button passes the inverse of isCouponLink. true goes through the page action
			// or opens the article link; false starts the coupon flow.
			performLink(!isCouponLink);
			break;
		case R.id.bt_try_again:
			loadData();
			break;
		case R.id.iv_send_emoji:
			toggleFacePanel();
			break;
		case R.id.et_comment:
			facePanel.setVisibility(View.GONE);
			break;
		case R.id.tv_send_comment:
			sendCommentAction();
			break;
		// Writing a fresh comment clears any reply target, so the post is a top-level comment.
		case R.id.rl_write_comment:
			listView.setSelectionFromTop(1, CommonUtils.dpToPx(this, 58));

			showDialogIfAllowed(commentDialog, this);
			CommonUtils.showSoftInput2(commentInput, commentDialog);
			facePanel.setVisibility(View.GONE);
			replyParentId = "";
			commentInput.setHint("");
			break;
		default:
			break;
		}
	}

	/**
	 * 发表评论action 检查一下登录状态
	 */
	private void sendCommentAction() {
		// When logged out, this opens login with REQUEST_POST_LOGIN and onActivityResult calls
		// sendCommentNow afterwards; the typed text stays in the field in the meantime.
		if (checkLoggedIn(REQUEST_POST_LOGIN)) {
			sendCommentNow();
		}
	}

	/**
	 * 发送评论
	 */
	private void sendCommentNow() {
		String content = commentInput.getText().toString();
		if (StringUtils.isBlank(content)) {
			showToast("评论为空，不能起飞");
		} else {
			postComment(content, replyParentId);
		}
	}

	/**
	 * The showing flag is tracked here, not read from the popup; the popup's own buttons reset it
	 * when they dismiss it.
	 */
	private void toggleZanPopup() {
		if (zanPopup != null && zanPopupShowing) {
			zanPopup.dismiss();
			zanPopupShowing = false;
		} else {
			showZanPopup(zanRow);
			zanPopupShowing = true;
		}
	}

	/**
	 * Optimistic toggle: the icon changes before the request is sent, and favoriteUrl reads the
	 * new value.
	 */
	private void toggleFavorite() {
		if (checkLoggedIn(REQUEST_FAVORITE_LOGIN)) {
			favorited = !favorited;
			updateFavoriteIcon(null);
			requestFavorite();
		}
	}

	/**
	 * Returns true when logged in. Otherwise it starts login with the given code, so
	 * onActivityResult can repeat the action, and returns false.
	 */
	private boolean checkLoggedIn(int requestCode) {
		if (loginState == 0) {
			openActivityWithBundle(LoginActivity.class, null, requestCode);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Results go to the share SDK first. On RESULT_OK, each login code marks the user logged in
	 * and repeats the action that asked for login.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get( this ).onActivityResult( requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_FAVORITE_LOGIN:
				loginState = 1;
				toggleFavorite();
				break;
			case REQUEST_POST_LOGIN:
				loginState = 1;
				sendCommentNow();
				break;
			case REQUEST_COUPON_LOGIN:
				loginState = 1;
				handleCoupon();
				break;
			case REQUEST_SHARE_JS:
				loginState = 1;
				sendLoginResult();
				break;
			case REQUEST_ALL_COMMENTS:// 全部评论页面返回
				// Coming back from all comments: take its login state and the ids it liked. Each
				// matching comment here gains one like, with a blank count read as "0"; for
				// example "5" becomes "6".
				if(data.hasExtra(LOGIN_KEY)){
					loginState = data.getIntExtra(LOGIN_KEY, loginState);
				}
				if(data.hasExtra(ZANED_KEY)){
					zanedCommentIds = data.getStringArrayListExtra(ZANED_KEY);
					if(items==null){
						return;
					}
					for (String string: zanedCommentIds) {
						for (CommentModle commentModle : items) {
							if(string.equals(commentModle.getComment_id())){
								if(StringUtils.isBlank(commentModle.getSupport_count())){
									commentModle.setSupport_count("0");
								}
								int oldPJ=Integer.valueOf(commentModle.getSupport_count());
								commentModle.setSupport_count(""+(oldPJ+1));
								commentModle.setZaned(true);
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
				// The all-comments screen can rate the article too, so the rated icon is refreshed
				// from the stored set.
				if (ActivityListStoreUtils.containsValue(this, "dynamic_CacheZan", articleId)) {
					Drawable zanDrawable = this.getResources().getDrawable(R.drawable.tab_btn_zan);
					zanDrawable.setBounds(0, 0, zanDrawable.getMinimumWidth(), zanDrawable.getMinimumHeight());
					zanText.setCompoundDrawables(null, zanDrawable, null, null);
				}
				break;
			case REQUEST_CHILD_COMMENTS:// 子评论页面返回
				// Coming back from a reply thread merges likes the same way, but without reading a
				// login state.
				if(data.hasExtra(ZANED_KEY)){
					zanedCommentIds = data.getStringArrayListExtra(ZANED_KEY);
					if(items==null){
						return;
					}
					for (String string: zanedCommentIds) {
						for (CommentModle commentModle : items) {
							if(string.equals(commentModle.getComment_id())){
								if(StringUtils.isBlank(commentModle.getSupport_count())){
									commentModle.setSupport_count("0");
								}
								int oldPJ=Integer.valueOf(commentModle.getSupport_count());
								commentModle.setSupport_count(""+(oldPJ+1));
								commentModle.setZaned(true);
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Extra key for the list of comment ids liked on this screen, used both in the result intent
	 * and when reading a child's result.
	 */
	private String ZANED_KEY="clickedStr";
	private Intent resultIntent;
	private List<String> zanedCommentIds;
	
	/**
	 * The back key first leaves full-screen video, then goBack. Both cases consume the key, and
	 * other keys return false without calling the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fullScreenView != null) {
				// 正在全屏播放视频时，返回键先退出全屏
				hideCustomView();
			} else {
				goBack();
			}

			return true;
		}
		return false;
	}

	/**
	 * Any non-blank "is_push" extra counts as opened from a notification.
	 */
	private void setFromPush(String isPush) {
		fromPush = StringUtils.isBlank(isPush) ? false : true;
	}

	/**
	 * Opened from a notification as the only screen in its task: go to the home screen instead of
	 * finishing, so the user is not dropped out of the app.
	 */
	private void goBack() {
		if (fromPush && isTaskRoot()) {
			goHome(null);
		} else {
			finish();
		}
	}

	/**
	 * Public entry for a share request; it starts shareWithImage with the given model.
	 */
	public void onShareResult(ShareModle shareM) {
		shareWithImage(shareM);
	}

	/**
	 * 分享 先加载图片
	 * 
	 * @param shareM
	 */
	private void shareWithImage(final ShareModle shareM) {
		// Downloads the share image on a background thread and hands the result to the UI thread
		// as MSG_SHARE_RESULT. A failed download still posts the model with a null bitmap, and a
		// blank image URL posts nothing.
		if (!StringUtils.isBlank(shareM.getImg())) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Bitmap resImage = CommonUtils.loadBitmapFromUrl(shareM.getImg());
						Message m = messageHandler.obtainMessage(MSG_SHARE_RESULT);
						m.obj = resImage;
						Bundle b = new Bundle();
						b.putSerializable("model", shareM);
						m.setData(b);
						messageHandler.sendMessage(m);
					} catch (Exception e) {
						Message m = messageHandler.obtainMessage(MSG_SHARE_RESULT);
						Bundle b = new Bundle();
						b.putSerializable("model", shareM);
						m.setData(b);
						messageHandler.sendMessage(m);
					}
				}
			}).start();
		}
	}

	@Override
	public void doBack(View v) {
		super.doBack(v);
		goBack();
	}

	/**
	 * 检查是否可以显示
	 * 
	 * @param dialog
	 * @param ac
	 */
	private void showDialogIfAllowed(Dialog dialog, Activity ac) {
		// Shows an existing dialog unless it is already showing or the activity is finishing. A
		// null argument matches shareDialog while that field is null as well, and then a new share
		// dialog is built from shareModel on each call.
		if (dialog != null) {
			if (!dialog.isShowing() && ac != null && !ac.isFinishing()) {
				dialog.show();
			}
		} else {
			if (ac != null && !ac.isFinishing() && shareModel != null && dialog == shareDialog) {// 分享，每次新建
				Dialog dialog2 = DialogUtils.createShareDialog(ac, shareModel, "");
				if (dialog2 != null && ac != null && !ac.isFinishing()) {
					dialog2.show();
				}
			}
		}
	}

	/**
	 * 加载详情
	 * 
	 * @param detail
	 */
	private void bindDetail(YouHuiListModle detail) {
		// Re-runs on every detail load. The header is removed first and added again at the end, so
		// a refresh does not add a second copy. The title block appears only when the server asks
		// for it and only in the detail mode.
		if (detailHeaderView == null) {
			return;
		}
		listView.removeHeaderView(detailHeaderView);
		View headView = detailHeaderView.findViewById(R.id.include_detail_main);// 标题
		if ("1".equals(detail.getArticle_show_head_img()) && !isChildComment & !showAllComments) {// 显示标题
			headView.setVisibility(View.VISIBLE);
			View rl_fee = detailHeaderView.findViewById(R.id.rl_fee);
			ImageNetView imageView = (ImageNetView) detailHeaderView.findViewById(R.id.inv_web_pic);
			imageView.setImageNetUrl(detail.getArticle_pic());
			TextView mailTV = (TextView) detailHeaderView.findViewById(R.id.tv_article_mall);
			mailTV.setText(detail.getArticle_mall());
			((TextView) detailHeaderView.findViewById(R.id.tv_date)).setText(detail.getArticle_format_date());
			((TextView) detailHeaderView.findViewById(R.id.tv_read_count)).setText(detail.getArticle_read_count_str());
			TextView typeTV = ((TextView) detailHeaderView.findViewById(R.id.tv_type));
			typeTV.setText(detail.getArticle_link_type());
			((TextView) detailHeaderView.findViewById(R.id.tv_title)).setText(detail.getArticle_title());
			((TextView) detailHeaderView.findViewById(R.id.tv_vicetitle)).setText(detail.getArticle_vicetitle());

			if (StringUtils.isBlank(detail.getArticle_costPoint())) {
				rl_fee.setVisibility(View.GONE);
			} else {
				rl_fee.setVisibility(View.VISIBLE);
				((TextView) detailHeaderView.findViewById(R.id.tv_fee)).setText(detail.getArticle_costPoint());
			}
		} else {// 隐藏标题
			headView.setVisibility(View.GONE);
		}

		web = (WebView) detailHeaderView.findViewById(R.id.wv_dynatic_detail);
		loadingImage = (ImageView) detailHeaderView.findViewById(R.id.iv_anim);
		adContainer = (FrameLayout) detailHeaderView.findViewById(R.id.fl_banner_ad);// 广告容器

		if (!showAllComments) {
			// Without a head image the WebView is pushed below the status bar on Lollipop and
			// later. When the flag is null, only forum articles (type 19) get that margin; any
			// other non-"1" value gets it for all types.
			if (detail != null && !"1".equals(detail.getArticle_show_head_img())) {// 设置上外边距,防止遮挡
				if(detail.getArticle_show_head_img()==null){
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP && 19 == detail.getArticle_youhuitype1()){
						RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) web.getLayoutParams();
						lp.setMargins(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
						web.setLayoutParams(lp);
					}
				}else{
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
						RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) web.getLayoutParams();
						lp.setMargins(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
						web.setLayoutParams(lp);
					}
				}
			}
			// The loading image stays and the ad slot stays hidden until onPageFinished or
			// onReceivedError. The HTML is loaded with the asset folder as its base, so relative
			// asset references in it resolve.
			loadingImage.setVisibility(View.VISIBLE);
			adContainer.setVisibility(View.GONE);
			loadingAnimation = new LoadingAnimation(loadingImage, 80, 80L);
			setupWebView(web);
			web.loadDataWithBaseURL("file:///android_asset", detail.getArticle_filter_content(), "text/html", "utf-8",
					null);
		} else {
			web.setVisibility(View.GONE);
			loadingImage.setVisibility(View.GONE);
			adContainer.setVisibility(View.GONE);
			detailHeaderView.findViewById(R.id.v_line).setVisibility(View.GONE);
		}
		// The header is added as a non-selectable item. Because of it, item positions in the click
		// handlers are offset by getHeaderViewsCount.
		listView.addHeaderView(detailHeaderView, null, false);
	}

	private Date openTime;// 打开时间

	/**
	 * A reply thread leaves with a push-out-top animation, matching its drag-down dismissal.
	 */
	@Override
	public void finish() {
		super.finish();
		if (isChildComment) {
			overridePendingTransition(0, R.anim.f_push_top_out);
		}
	}

	/**
	 * Detail and all-comments header: the empty-state layout, the sort label with its popup, and a
	 * section title that depends on the mode.
	 */
	private void initCommentHeader() {
		detailHeaderView = LayoutInflater.from(this).inflate(R.layout.item_head_dynamic_detail, null);
		noCommentLayout = (LinearLayout) detailHeaderView.findViewById(R.id.ll_no_comment);
		sortText = (TextView) detailHeaderView.findViewById(R.id.tv_comment_sort);
		sortText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSortPopup(sortText);
			}
		});
		commentTitleText = (TextView) detailHeaderView.findViewById(R.id.tv_comment);
		if (showAllComments) {
			commentTitleText.setText("所有评论");
		} else {
			commentTitleText.setText("热门评论");
		}
		replyCountText = (TextView) detailHeaderView.findViewById(R.id.tv_reply_num);
	}

	private CommentModle childComment;

	/**
	 * Builds the reply-thread header from the parent comment. The level icon index is capped at
	 * the last icon: with 6 icons, level "9" uses index 5. A non-numeric or negative level hides
	 * the icon.
	 */
	private void initChildHeader() {
		detailHeaderView = LayoutInflater.from(this).inflate(R.layout.head_child_comment, listView, false);
		if (!StringUtils.isBlank(childComment.getHead())) {
			((ImageNetView) detailHeaderView.findViewById(R.id.iv_comment_head)).setImageNetUrlWithDefaultHold(childComment
					.getHead());
		}
		((TextView) detailHeaderView.findViewById(R.id.tv_comment_author)).setText(childComment.getComment_author());
		ImageView userLevelImage = (ImageView) detailHeaderView.findViewById(R.id.iv_user_level);
		String level = childComment.getUserlevel();
		int[] levels = CommentListAdapter.getLevelIcons();
		if (StringUtils.isBlank(level)) {
			userLevelImage.setVisibility(View.INVISIBLE);
		} else {
			userLevelImage.setVisibility(View.VISIBLE);
			try {
				int leveli = Integer.parseInt(level);
				userLevelImage.setImageResource(levels[leveli > levels.length - 1 ? levels.length - 1 : leveli]);
			} catch (Exception e) {
				userLevelImage.setVisibility(View.INVISIBLE);
			}
		}

		((TextView) detailHeaderView.findViewById(R.id.tv_comment_content)).setText(buildEmojiText(childComment
				.getComment_content()));
		((TextView) detailHeaderView.findViewById(R.id.tv_format_date)).setText(childComment.getFormat_date_client());
		detailHeaderView.findViewById(R.id.tv_reply).setVisibility(View.GONE);
		RelativeLayout rlDS = (RelativeLayout) detailHeaderView.findViewById(R.id.rl_ds);
		RotateTextView rhd1 = (RotateTextView) detailHeaderView.findViewById(R.id.rtv_dashang);
		if (!StringUtils.isBlank(childComment.getFlag())) {
			rhd1.setText(childComment.getFlag());
			rhd1.setDegrees(-11);
			rlDS.setVisibility(View.VISIBLE);
		} else {
			rlDS.setVisibility(View.GONE);
		}
		
		final ImageView ivZan=(ImageView) detailHeaderView.findViewById(R.id.iv_zan);
		final TextView tvZan=(TextView) detailHeaderView.findViewById(R.id.tv_zan);
		String supCount=childComment.getSupport_count();
		if (Integer.valueOf(supCount)>0) {
			tvZan.setText(supCount);
		}else{
			tvZan.setText("赞");
		}
		
		// 赞后状态
		if (ActivityListStoreUtils.containsValue(this, "comment_CacheZan", childComment.getArticle_id() + childComment.getComment_id())) {
			ivZan.setImageResource(R.drawable.comment_zaned);
			tvZan.setTextColor(getResources().getColor(R.color.main_color));
		} else {
			ivZan.setImageResource(R.drawable.comment_zan);
			tvZan.setTextColor(getResources().getColor(R.color.gray));
			final RelativeLayout rl_comment_zan = (RelativeLayout) detailHeaderView.findViewById(R.id.rl_comment_zan);
			// Liking the parent comment needs a network connection. It records the id for the
			// parent screen, sends the rating, stores the key and shows the count plus one,
			// treating a blank count as 0. Then it plays the bounce and the rising "+1" and turns
			// the button off so it cannot be liked twice.
			rl_comment_zan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(checkNetworkState()){
						zanedCommentIds.add(childComment.getComment_id());
						zanComment(childComment.getComment_id(), true);
						ActivityListStoreUtils.appendValue(QuanYouHuiDetailActivity.this, "comment_CacheZan", childComment.getArticle_id() + childComment.getComment_id());
						try {
							String supCount=childComment.getSupport_count();
							int allCount=(Integer.valueOf(StringUtils.isBlank( supCount)?"0":supCount)+1);
							supCount=""+allCount;
							childComment.setSupport_count(supCount);
							tvZan.setText(supCount);
							tvZan.setTextColor(getResources().getColor(R.color.main_color));
						} catch (Exception e) {
						}
						final View tvOne = detailHeaderView.findViewById(R.id.tv_add_one);
				        ivZan.setImageResource(R.drawable.comment_zaned);
				        tvOne.setVisibility(View.VISIBLE);
				        AnimatorSet set = new AnimatorSet();
						// The icon scales 1.0, 1.2, 1.0, 1.1, 1.0 over 800 ms while the "+1" label
						// rises 30 px over 600 ms and is hidden when that animation ends.
						ObjectAnimator scaleX = ObjectAnimator.ofFloat(ivZan, "scaleX", 1.0f, 1.2f, 1.0f, 1.1f, 1.0f);
				        ObjectAnimator scaleY = ObjectAnimator.ofFloat(ivZan, "scaleY", 1.0f, 1.2f, 1.0f, 1.1f, 1.0f);
				        ObjectAnimator anim = ObjectAnimator.ofFloat(tvOne, "translationY", 0.f, -30.0f);
				        anim.setDuration(600);
				        set.setDuration(800);
				        set.play(scaleX).with(scaleY);
				        set.start();
				        anim.start();
				        anim.addListener(new AnimatorListener() {
							
							@Override
							public void onAnimationStart(Animator animation) {
								
							}
							
							@Override
							public void onAnimationRepeat(Animator animation) {
								
							}
							
							@Override
							public void onAnimationEnd(Animator animation) {
								tvOne.setVisibility(View.GONE);
							}
							
							@Override
							public void onAnimationCancel(Animator animation) {
								
							}
						});
				        rl_comment_zan.setClickable(false);
					}else{
						showToast("网络连接异常");
					}
				}
			});
		}
		hotCommentContainer = (LinearLayout) detailHeaderView.findViewById(R.id.ll_hot_comment);
		hotCommentList = (MyListView) detailHeaderView.findViewById(R.id.lv_hot_comment);
		hotCommentAdapter = CommentListAdapter.create(this);
		hotCommentAdapter.setDetailMode(isChildComment);
		hotCommentAdapter.setCommentZanListener(commentActionListener);
		hotCommentList.setAdapter(hotCommentAdapter);
		noCommentLayout = (LinearLayout) detailHeaderView.findViewById(R.id.ll_no_comment);

		// Touching the hot-reply list resets the input hint to the default reply hint and hides
		// the keyboard and emoji panel. It returns false, so the list still scrolls and clicks.
		hotCommentList.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				commentInput.setHint(getResources().getString(R.string.reply_hint));
				CommonUtils.hideSoftInput(commentInput, QuanYouHuiDetailActivity.this);
				if (facePanel.getVisibility() == View.VISIBLE) {
					facePanel.setVisibility(View.GONE);
				}
				return false;
			}
		});

		// The same header-position guard as the main list. The rest of this method reads the hot
		// adapter's items by position minus the header count.
		hotCommentList.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (screenLocation[1] > getResources().getDimensionPixelOffset(R.dimen.title_bar_home_height_top)+ ScreenUtils.getStatusBarHeight(QuanYouHuiDetailActivity.this)) {
					return false;
				}
				if (position < hotCommentList.getHeaderViewsCount()) {
					return false;
				} else {
					createCommentMenu(hotCommentAdapter.items.get(position - hotCommentList.getHeaderViewsCount()));
					if (commentMenuDialog != null) {
						if (commentMenuDialog.isShowing()) {
							commentMenuDialog.dismiss();
						} else {
							commentMenuDialog.show();
						}
					}
					return true;
				}
			}
		});
	}

	private Dialog commentMenuDialog;
	private PopupWindow moreMenuPopup;

	/**
	 * 发表评论对话框
	 * 
	 * @param contetx
	 * @return
	 */
	private Dialog createCommentDialog(Context contetx) {

		View view = LayoutInflater.from(contetx).inflate(R.layout.dialog_dynamic_comment, null);
		final Dialog dialog = new Dialog(contetx, R.style.rp_dialog_tran);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		bindCommentDialog(view);

		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.dialogShareAnim);

		if (contetx instanceof BaseActivity) {
			WindowManager.LayoutParams params = dialogWindow.getAttributes();
			params.width = ScreenUtils.getScreenWidth((BaseActivity) contetx);
			dialogWindow.setAttributes(params);
		}

		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// On dismiss, an empty input drops a pending reply target back to the default: the
				// thread's parent comment in the reply-thread mode, or no parent otherwise. If
				// text was typed, both the text and the target are kept for next time.
				if (StringUtils.isBlank(commentInput.getText().toString()) && !StringUtils.isBlank(replyParentId)) {
					commentInput.setText("");
					commentInput.setHint(getResources().getString(R.string.reply_hint));
					if (isChildComment) {
						replyParentId = childComment.getComment_id();
					} else {
						replyParentId = "";
					}
				}
				CommonUtils.hideSoftInput(commentInput, QuanYouHuiDetailActivity.this);// 隐藏软键盘
				if (facePanel.getVisibility() == View.VISIBLE) {
					facePanel.setVisibility(View.GONE);
				}
			}
		});

		// Back inside the dialog closes the dialog instead of reaching the activity's onKeyDown.
		dialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					return true;
				}
				return false;
			}
		});

		return dialog;
	}

	private Dialog moneyDialog;

	/**
	 * Wires the dialog's emoji pager, send button and input. The send text turns blue when the
	 * input has any text and gray when it is empty.
	 */
	private void bindCommentDialog(View view) {
		facePanel = (LinearLayout) view.findViewById(R.id.chat_face_container);
		facePager = (ViewPager) view.findViewById(R.id.face_viewpager);
		facePager.setOnPageChangeListener(new PageChangeListener());
		faceDots = (LinearLayout) view.findViewById(R.id.face_dots_container);
		 sendText=(TextView) view.findViewById(R.id.tv_send_comment);
	        sendText.setOnClickListener(this);//发送评论
		emojiButton = (ImageView) view.findViewById(R.id.iv_send_emoji);//表情图标
		emojiButton.setOnClickListener(this);
		commentInput = (EditText) view.findViewById(R.id.et_comment);//输入的内容
		commentInput.setOnClickListener(this);
		commentInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				facePanel.setVisibility(View.GONE);
			}
		});
		commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
               if(s.length()>0){
            	   sendText.setTextColor(getResources().getColor(R.color.comment_post_color_blue));
               }
               if(s.length()<=0){
            	   sendText.setTextColor(getResources().getColor(R.color.comment_post_color_gray));
               }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	
            }
        });
		loadEmojiList();
		loadFacePages();
	}

	/**
	 * Creates one emoji grid and one 20×20 px page dot per page and selects the first dot. With no
	 * emoji there are no pages and no adapter is set.
	 */
	private void loadFacePages() {
		for (int i = 0; i < facePageCount(); i++) {
			faceViews.add(createFaceGrid(i));
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(20, 20);
			faceDots.addView(createFaceDot(i), lp);
		}
		if (faceViews.size() > 0) {
			FacePagerAdapter faceAdapter = new FacePagerAdapter(faceViews);
			facePager.setAdapter(faceAdapter);
			faceDots.getChildAt(0).setSelected(true);
		}
	}


	/**
	 * 表情页切换时更新小点
	 */
	class PageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			for (int i = 0; i < faceDots.getChildCount(); i++) {
				faceDots.getChildAt(i).setSelected(false);
			}
			faceDots.getChildAt(index).setSelected(true);
		}
	}

	/**
	 * A page grid of 4 rows by 7 columns gives 28 cells: 27 emoji and a final delete cell.
	 */
	private int faceRows = 4, faceColumns = 7;

	/**
	 * Rounds up to whole pages of 27 emoji: 54 emoji give 2 pages, and 100 give 3 full pages plus
	 * one of 19, so 4.
	 */
	private int facePageCount() {
		int emojiCount = emojiList.size();
		int perPage = faceColumns * faceRows - 1;// 每一页的表情数量（最后一格是删除键）
		return (emojiCount % perPage == 0) ? emojiCount / perPage : (emojiCount / perPage) + 1;
	}

	private List<View> faceViews = new ArrayList<View>();

	/**
	 * Reads the emoji list from the assets file and drops its first 58 entries. If the file is
	 * missing or fails to parse, the list is empty and no pages are built.
	 */
	private void loadEmojiList() {
		try {
			emojiList = new ArrayList<EmojiModle>();
			String emojiJson = CommonUtils.readAssetFile(this, "emoji/emoji.txt");
			if (emojiJson != null) {
				JSONArray moji = new JSONArray(emojiJson);
				emojiList = JsonUtils.parseList(moji, emojiList, EmojiModle.class);
				emojiList = emojiList.subList(58, emojiList.size());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Page i covers emojiList indexes from i*27 up to (i+1)*27, cut at the list end. Page 3 of 100
	 * holds indexes 81 to 99 (19 emoji) plus the delete cell with key "000".
	 */
	private View createFaceGrid(int i) {
		GridView gridView = (GridView) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.item_face_gridview, null).findViewById(R.id.chart_face_gv);
		List<EmojiModle> faces = new ArrayList<EmojiModle>();
		int perPage = faceColumns * faceRows - 1;// 每一页的表情数量
		int emojiCount = emojiList.size();
		int start = i * perPage;
		int end = (i + 1) * perPage;
		if (end > emojiCount) {
			end = emojiCount;
		}
		faces.addAll(emojiList.subList(start, end));
		faces.add(new EmojiModle("000", "删除"));// 添加删除标记
		EmojiGridAdapter adter = new EmojiGridAdapter(faces, this);
		gridView.setAdapter(adter);
		gridView.setNumColumns(faceColumns);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				try {
					// The tapped cell is read as a LinearLayout: child 1 holds the emoji's text
					// value and child 2 its key. A key containing "000" means delete.
					TextView imgStringView = (TextView) ((LinearLayout) itemView).getChildAt(1);// value
					String value = imgStringView.getText().toString();
					TextView faceIdView = (TextView) ((LinearLayout) itemView).getChildAt(2);// key
					String key = faceIdView.getText().toString();
					if (!key.contains("000")) {// 不是删除按钮
						SpannableStringBuilder emojiSpan = buildEmojiSpanWithText(key, value);
						insertText(emojiSpan);
					} else {
						deleteEmojiBeforeCursor();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return gridView;
	}

	/**
	 * 构建带emoji的富文本
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	private SpannableStringBuilder buildEmojiSpanWithText(String key, String value) {
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
		try {
			spannableStringBuilder.append(value);
			ImageSpan imageSpan2 = new ImageSpan(this, BitmapFactory.decodeStream(getAssets().open(
					"emoji/png/f" + key + ".png")));// 表情图片
			spannableStringBuilder.setSpan(imageSpan2, spannableStringBuilder.length() - value.length(),
					spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return spannableStringBuilder;
	}

	/**
	 * 输入框输入内容
	 * 
	 * @param ssb
	 */
	private void insertText(CharSequence ssb) {
		// Any selected text is removed first, then the emoji goes in at the cursor.
		Editable text = commentInput.getText();
		int start = Selection.getSelectionStart(text);// 获得光标前端的位置
		int end = Selection.getSelectionEnd(text);// 获得光标最后的位置
		if (start != end)// 光标选中了文字，先把选中的文字删除
			text.replace(start, end, "");
		text.insert(Selection.getSelectionEnd(text), ssb);// 在光标处插入表情
	}

	/**
	 * 输入框删除表情
	 */
	private void deleteEmojiBeforeCursor() {
		// With no selection, the whole emoji value ending at the cursor is deleted if one is found
		// there, otherwise one character. With a selection, the selection is deleted. Example: a
		// 4-character value ending at cursor 10 deletes positions 6 to 10.
		Editable editable = commentInput.getText();
		if (editable.length() != 0) {
			int cursor = Selection.getSelectionEnd(editable);
			int selectStart = Selection.getSelectionStart(editable);
			if (cursor > 0) {
				if (cursor == selectStart) {// 没有选中文字
					int emojiCodeLength = emojiCodeLengthAt(cursor);
					if (emojiCodeLength > 0) {
						editable.delete(cursor - emojiCodeLength, cursor);
					} else {
						editable.delete(cursor - 1, cursor);
					}
				} else {
					editable.delete(selectStart, cursor);
				}
			}
		}
	}

	/**
	 * 查找某个位置前的emoji code 返回该emoji原始code的长度
	 * 
	 * @param index
	 * @return
	 */
	private int emojiCodeLengthAt(int index) {
		// Looks at the text before index and, when it ends in "]", takes everything from the last
		// "[". It returns that length only if the text equals a value in emojiList, the list with
		// the first 58 entries dropped.
		String preString = commentInput.getText().toString().substring(0, index);
		if (preString.substring(preString.length() - 1).equals("]")) {
			String lastStr = preString.substring(preString.lastIndexOf("["));
			for (int i = 0; i < emojiList.size(); i++) {
				if (emojiList.get(i).getValue().equals(lastStr)) {
					return lastStr.length();
				}
			}
		}
		return 0;
	}

	/**
	 * 创建表情小点
	 * 
	 * @param id
	 * @return
	 */
	private ImageView createFaceDot(int id) {
		// The dot's view id is set to its page index.
		ImageView img = (ImageView) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.dot_image, null).findViewById(R.id.face_dot);
		img.setId(id);
		return img;
	}

	/**
	 * Showing the emoji panel hides the keyboard; hiding the panel brings the keyboard back.
	 */
	private void toggleFacePanel() {
		if (facePanel.getVisibility() == View.GONE) {
			CommonUtils.hideSoftInput(commentInput, this);
			facePanel.setVisibility(View.VISIBLE);
		} else {
			facePanel.setVisibility(View.GONE);
			CommonUtils.toggleSoftInput2(this);
		}

	}

	private boolean showAllComments = false;
	private YouHuiListModle youhuiDetail;
	private String replyParentId;
	private Dialog expendTipDialog;
	private OrderModel selectedSort;
	private boolean isChildComment = false;
	private CommentModle localComment;

	/**
	 * Comments marked isUser "0" (including local ones) do not open a reply thread. The thread
	 * opens with the comment itself as its extra.
	 */
	private void openChildComments(CommentModle commentModle) {
		if ("0".equals(commentModle.getIsUser())) {
			return;
		}
		Bundle args = new Bundle();
		args.putSerializable("childCommentModle", commentModle);
		args.putBoolean("is_child_comment", true);
		openYouHuiDetailWithAnim(articleId, args, REQUEST_CHILD_COMMENTS, true);
	}

	/**
	 * 子评论回复
	 * 
	 * @param commentModle
	 */
	public void onReplyClick(CommentModle commentModle) {
		if (isChildComment) {
			setReplyTarget(commentModle.getComment_author(), commentModle.getComment_id());
		}
	}

	/**
	 * Rebuilt on each long press for that comment. "Reply" is offered only in the reply-thread
	 * mode and only for comments not marked isUser "0".
	 */
	private void createCommentMenu(final CommentModle comment) {
		String[] items;
		boolean isTourist = "0".equals(comment.getIsUser());
		if (!isChildComment || isTourist) {
			items = new String[] { "复制" };
		} else {
			items = new String[] { "复制", "回复" };
		}

		commentMenuDialog = new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onMenuItem(which, comment);
			}
		}).create();
		commentMenuDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Menu index 0 copies the comment text; index 1 makes the comment the reply target.
	 */
	private void onMenuItem(int which, CommentModle comment) {
		switch (which) {
		case 0:
			copyToClipboard(comment.getComment_content());
			Toast.makeText(this, "已复制", Toast.LENGTH_LONG).show();
			break;
		case 1:
			setReplyTarget(comment.getComment_author(), comment.getComment_id());
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the comment dialog with an empty input, hides the emoji panel, and names the author in
	 * the hint. The keyboard is raised here only in the reply-thread mode.
	 */
	private void setReplyTarget(String author, String parentId) {
		showDialogIfAllowed(commentDialog, this);
		commentInput.setText("");
		facePanel.setVisibility(View.GONE);
		replyParentId = parentId;
		commentInput.setHint("回复:   " + author);
		if (isChildComment) {// 弹出键盘
			CommonUtils.showSoftInput2(commentInput, commentDialog);
		}
	}

	/**
	 * The text is read before the input is cleared. From the hot view, the post opens the
	 * all-comments screen carrying that text. In the other modes a local copy is put first in the
	 * list, and if no list exists yet a new one goes to the adapter and the empty state is hidden.
	 */
	private void onCommentPosted() {
		String content = commentInput.getText().toString();
		commentInput.setText("");
		CommonUtils.hideSoftInput(commentInput, this);//隐藏软键盘
		DialogUtils.cancelDialogSafely(commentDialog);
		if (!showAllComments && !isChildComment) {
			Bundle args = new Bundle();
			args.putBoolean("is_all_comment", true);
			args.putString(USER_COMMENT_KEY, content);
			openYouHuiDetailWithAnim(articleId, args, REQUEST_ALL_COMMENTS, false);
		} else {
			buildLocalComment();
			localComment.setComment_content(content);
			if (items==null) {
				items= new ArrayList<CommentModle>();
				items.add(0, localComment);
				adapter.addUniqueItems(items);
				noCommentLayout.setVisibility(View.GONE);
			}else{
				items.add(0, localComment);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Closes every dialog and popup before the window goes away. If the user is logged in, a stay
	 * longer than 4000 ms reports action "401" on a background thread; 3900 ms sends nothing. The
	 * ad view and the share SDK are released last.
	 */
	@Override
	public void onDestroy() {
		DialogUtils.cancelDialogSafely(commentDialog);
		DialogUtils.cancelDialogSafely(shareDialog);
		DialogUtils.cancelDialogSafely(couponDialog);
		DialogUtils.cancelDialogSafely(commentMenuDialog);
		DialogUtils.cancelDialogSafely(pendingDialog);
		DialogUtils.cancelDialogSafely(expendTipDialog);
		DialogUtils.dismissPopupSafely(zanPopup);
		DialogUtils.dismissPopupSafely(sortPopup);
		DialogUtils.cancelDialogSafely(shareRuleDialog);
		DialogUtils.cancelDialogSafely(moneyDialog);
		DialogUtils.cancelDialogSafely(shareResultDialog);
		DialogUtils.dismissPopupSafely(moreMenuPopup);// 更多选项

		web = null;

		if (this.loadingAnimation != null) {
			loadingAnimation.stop();
		}
		long openSpan = System.currentTimeMillis() - openTime.getTime();
		if (1 == loginState && openSpan > 4 * 1000 && !StringUtils.isBlank(articleId)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("postSysNo", articleId);
					params.put("isSuperCoupon", "0");
					sendAction(params, "401");
				}
			}).start();
		}
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
		UMShareAPI.get( this ).release();
	}

	/**
	 * Builds a new worth / not-worth popup. Its background drawable lets outside touches dismiss
	 * it. "1" means worth and "2" not worth, and the request goes out only if this article has not
	 * been rated before on this device.
	 */
	private void createZanPopup() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.item_zhi_buzhi, null);
		zanPopup = new PopupWindow(contentView, (int) getResources().getDimension(R.dimen.zhi_window_width),
				(int) getResources().getDimension(R.dimen.zhi_window_height));
		zanPopup.setBackgroundDrawable(new BitmapDrawable());
		zanPopup.setOutsideTouchable(true);
		zanCountText = (TextView) contentView.findViewById(R.id.tv_zhi_num);
		contentView.findViewById(R.id.ll_zhi).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {// 值
				if (ActivityListStoreUtils.containsValue(QuanYouHuiDetailActivity.this, "dynamic_CacheZan", articleId)) {
					showToast("亲，已评价哦");// 已经点赞
				} else {
					requestZan("1");
				}
				// The rating is sent to the page on KitKat and later even when the rating request
				// above was refused as a repeat.
				if (web != null && web != null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						web.loadUrl("JavaScript:submitZanAction('1')");
	                } 
				}

				zanPopup.dismiss();
				zanPopupShowing = false;
			}
		});
		buzhiCountText = (TextView) contentView.findViewById(R.id.tv_buzhi_num);
		contentView.findViewById(R.id.ll_bu_zhi).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {// 不值
				if (ActivityListStoreUtils.containsValue(QuanYouHuiDetailActivity.this, "dynamic_CacheZan", articleId)) {
					showToast("亲，已评价哦");// 已经点赞
				} else {
					requestZan("2");
				}
				if (web != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    web.loadUrl("JavaScript:submitZanAction('2')");
                }
				zanPopup.dismiss();
				zanPopupShowing = false;
			}
		});
	}

	/**
	 * popupWindow 两个气泡 值和不值
	 * 
	 * @param anchor
	 */
	private void showZanPopup(View anchor) {
		// 显示在锚点视图上方
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		zanPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] - zanPopup.getHeight());
	}

	private void requestZan(String zanType) {
		sendZanAction(articleId, zanType);
	}

	/**
	 * Counts above 999 show as "999+". The worth percentage comes from CommonUtils.getPercent, and
	 * 0% shows as a bare "0". With no votes at all the label reads 100%. Both arguments must be
	 * numeric strings.
	 */
	private void setZanCounts(String zhi, String bu) {
		int zhiCount = Integer.valueOf(zhi);
		int buCount = Integer.valueOf(bu);
		zanCountText.setText(zhiCount > 999 ? "999+" : "" + zhiCount);
		buzhiCountText.setText(buCount > 999 ? "999+" : "" + buCount);
		int total = buCount + zhiCount;
		if (total == 0) {
			zanText.setText(" 100%");// 如果总的点赞数量为0 那么好评率为百分百
		} else {
			int zhiPercent = CommonUtils.getPercent(zhiCount, total);
			if (zhiPercent == 0) {
				zanText.setText("0");
			} else {
				zanText.setText(" " + zhiPercent + "%");
			}
		}
	}

	/**
	 * The link button is shown and labelled only when the page action has a non-blank name;
	 * otherwise it keeps its layout visibility.
	 */
	private void bindLinkType(YouHuiListModle modle) {
		if (modle.getArticle_pageaction() != null) {
			String actionName = modle.getArticle_pageaction().getActionName();
			if (!StringUtils.isBlank(actionName)) {
				linkText.setVisibility(View.VISIBLE);
				linkText.setText(actionName);
			}
		}
	}

	private void resolveLinkType(YouHuiListModle modle) {
		// Integer.valueOf throws on a null or non-numeric link type value. Type 3 sets isCouponLink,
		// which also makes bindHeaderContent apply the timeout and remaining-count checks.
		if (3 == Integer.valueOf(modle.getArticle_link_type_value())) {
			isCouponLink = true;
		} else {
			isCouponLink = false;
		}
	}

	/**
	 * A timed-out coupon ("1") or a remaining count of 0 or less disables the link button with a
	 * matching label. A count that is blank or not a number leaves the button enabled.
	 */
	private void bindTimeout(YouHuiListModle modle) {// 是否过期或领完
		if ("1".equals(modle.getArticle_is_timeout())) {
			linkText.setText(getString(R.string.quan_time_out));
			linkText.setBackgroundResource(R.drawable.join_btn_disable);
			linkText.setClickable(false);
		} else {
			String surplusNums = modle.getArticle_remaincount();// 剩余数量
			if (!StringUtils.isBlank(surplusNums)) {
				try {
					if (Integer.valueOf(surplusNums) <= 0) {
						linkText.setText(getString(R.string.surplus_nums_zoro));
						linkText.setBackgroundResource(R.drawable.join_btn_disable);
						linkText.setClickable(false);
					}
				} catch (Exception e) {
				}
			}

		}
	}

	/**
	 * 点赞成功，更新图标和数量
	 * 
	 * @param zhi
	 * @param buzhi
	 */
	private void markZanned(String zhi, String buzhi) {
		Drawable zanDrawable = this.getResources().getDrawable(R.drawable.tab_btn_zan);
		zanDrawable.setBounds(0, 0, zanDrawable.getMinimumWidth(), zanDrawable.getMinimumHeight());
		zanText.setCompoundDrawables(null, zanDrawable, null, null);
		setZanCounts(zhi, buzhi);
	}

	/**
	 * 处理立即领取或者立即购买
	 * 
	 * @param performAction
	 */
	private void performLink(boolean performAction) {// 立即领取或者立即购买
		// The expend tip, when present, is shown in a confirm dialog with cancel and OK buttons
		// before anything runs.
		String tip = youhuiDetail.getExpend_tip();
		if (StringUtils.isBlank(tip)) {
			performLinkAction(performAction);
		} else {
			// When an expend tip exists, the action waits for confirmation. The confirm listener
			// repeats the same !isCouponLink choice.
			expendTipDialog = DialogUtils.createDismissableConfirmDialog(this, tip, "取消", "确定", expendTipListener);
			expendTipDialog.show();
		}
	}

	/**
	 * 公共处理流程 1.有动作处理 2.立即购买或者立即领取
	 */
	private void performLinkAction(boolean performAction) {
		if (performAction) {// 立即购买
			if (handlePageAction()) {
				return;
			}
			openUrl(youhuiDetail.getArticle_link(), null);
			trackEventWithParams(this, "ClickEvent", "详情值得买链接", youhuiDetail.getClick_track());// 行为追踪
		} else {
			handleCoupon();
			trackEventWithParams(this, "ClickEvent", "详情领取优惠", youhuiDetail.getClick_track());// 行为追踪
		}
		BannerModle bm = new BannerModle();
		bm.setClick_track(youhuiDetail.getClick_track());
		trackBundle(bm, pageParams, true);
	}

	/**
	 * Confirm button of the expend-tip dialog: closes it and runs the link action that performLink
	 * was holding back.
	 */
	View.OnClickListener expendTipListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (expendTipDialog != null) {
				expendTipDialog.dismiss();
			}
			performLinkAction(!isCouponLink);
		}
	};

	/**
	 * 处理页面动作
	 * 
	 * @return
	 */
	private boolean handlePageAction() {
		ArticlePageActionModle modle = youhuiDetail.getArticle_pageaction();
		if (modle != null) {
			String action = modle.getAction();
			if (StringUtils.isBlank(action)) {
				return false;
			}
			if ("lingquan".equals(action) || "redirect".equals(action)
					|| StringUtils.isBlank(modle.getActionParamsForAndroid())) {
				return false;
			} else {// 其他行为
				if ("banner".equals(action)) {
					BannerModle banner = new BannerModle();
					banner.setSub_type("taoKeCategory");
					banner.setBanner_params(modle.getActionParamsForAndroid());
					handleBanner(banner);
					return true;
				}
				showActionDialog(modle);
				return true;
			}
		}
		return false;
	}

	/**
	 * With no dialog text the action runs at once; otherwise a dialog asks first and its confirm
	 * button does the launch.
	 */
	private void showActionDialog(ArticlePageActionModle modle) {
		String tipDialog = youhuiDetail.getArticle_AppDialogContent();
		if (StringUtils.isBlank(tipDialog)) {
			openAppOrUrl(modle.getActionParamsForAndroid());// tip 为空时候直接打开
		} else {
			AlertDialog.Builder buidler = new AlertDialog.Builder(this);
			buidler.setView(buildActionView(tipDialog, modle));// 构建view
			actionDialog = buidler.create();
			actionDialog.setCanceledOnTouchOutside(true);
			actionDialog.show();
		}
	}

	/**
	 * A non-blank target without "://" is treated as an app to launch, and one with "://" is
	 * opened as a URL. A blank target does nothing.
	 */
	private void openAppOrUrl(String url) {
		if (isAppScheme(url)) {
			AppUsageUtils.launchAppOrPrompt(this, url, getActionAppName());
		} else if (url.contains("://")) {
			openUrl(url, null);
		}
	}

	private boolean isAppScheme(String url) {
		return !StringUtils.isBlank(url) && !url.contains("://");
	}

	/**
	 * Derives the app name shown in messages: an action name of 打开 followed by a name gives just
	 * that name, and any other action name gives "".
	 */
	private String getActionAppName() {
		String actionName = youhuiDetail.getArticle_pageaction().getActionName();
		try {
			if (StringUtils.isBlank(actionName)) {
				return "";
			}
			if (actionName.startsWith("打开")) {
				return actionName.substring("打开".length());
			}
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Confirm copies the article's clipboard text, tells the user to paste it in the named app,
	 * closes the dialog and then launches the target the same way openAppOrUrl does.
	 */
	private View buildActionView(String tip, final ArticlePageActionModle modle) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_item_detail_page_action, null);
		((TextView) view.findViewById(R.id.tv_dialog_content)).setText(tip);
		((TextView) view.findViewById(R.id.tv_sure)).setText(modle.getActionName());

		view.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (actionDialog != null && actionDialog.isShowing()) {
					actionDialog.dismiss();
				}
			}
		});
		view.findViewById(R.id.tv_sure).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				copyToClipboard(youhuiDetail.getArticle_AppClipBoard());// 复制到剪贴板
                Toast.makeText(QuanYouHuiDetailActivity.this, "内容已复制，请到" + getActionAppName() + "app中粘贴", Toast.LENGTH_LONG).show();
				if (actionDialog != null && actionDialog.isShowing()) {
					actionDialog.dismiss();
				}
				String url = modle.getActionParamsForAndroid();
				if (isAppScheme(url)) {
					AppUsageUtils.launchAppOrPrompt(QuanYouHuiDetailActivity.this, url, getActionAppName());
				} else if (url.contains("://")) {
					openUrl(url, null);
				}
			}
		});
		return view;
	}

	/**
	 * Below Honeycomb this does nothing; blank text is not copied.
	 */
	@SuppressLint("NewApi")
	private void copyToClipboard(String text) {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			return;
		}
		if (!StringUtils.isBlank(text)) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);
		}
	}

	/**
	 * 处理优惠券相关流程
	 */
	private void handleCoupon() {

		if (couponDialog != null) {
			couponDialog.dismiss();
		}
		if (youhuiDetail != null && youhuiDetail.getArticle_coupontype() != null) {
			// 判断是否有自定义行为
			if (handlePageAction()) {
				return;
			}
			if (youhuiDetail.getArticle_coupontype().equals("1")) {// 跳转领取
				openUrl(youhuiDetail.getArticle_link(), null);
				return;
			} else {
				if (loginState == 0) {// 需要登录状态
					openActivityWithBundle(LoginActivity.class, null, REQUEST_COUPON_LOGIN);
				} else {
					if ("1".equals(youhuiDetail.getArticle_has_verifycode())) {// 需要验证码
						loadCaptcha();
					} else {
						grabCoupon("");
					}
				}
			}
		}
	}

	/**
	 * Fetches the captcha image with the session cookie on a background thread and posts the
	 * decoded bitmap as MSG_CAPTCHA_IMAGE. No bytes or a failed decode posts nothing, so the
	 * dialog keeps its previous state.
	 */
	private void loadCaptcha() {
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					byte[] imageBytes = CommonUtils.fetchBytesWithCookie(captchaUrl(),
							QuanYouHuiDetailActivity.this);
					if (imageBytes != null) {
						try {
							Bitmap srcImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
							if (srcImage != null) {
								Message m = messageHandler.obtainMessage();
								m.what = MSG_CAPTCHA_IMAGE;
								m.obj = srcImage;
								m.setData(null);
								messageHandler.sendMessage(m);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			}).start();
		} catch (Exception e) {
			Message m = messageHandler.obtainMessage(MSG_CAPTCHA_IMAGE);
			m.obj = null;
			m.setData(null);
			messageHandler.sendMessage(m);
		}
	}

	/**
	 * 验证码图片链接
	 * 
	 * @return
	 */
	private String captchaUrl() {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		return ApiUrls.buildRequestUrl(this, ApiUrls.captchaUrl, params);
	}

	/**
	 * 领取优惠券
	 */
	private void grabCoupon(String code) {
		String couponUrl = couponUrl(code);
		if (StringUtils.isBlank(couponUrl)) {
			showToast("券已领完...");
			return;
		}
		couponRequest = new DetailRequestTask(this, couponUrl, messageHandler, MSG_COUPON);
		couponRequest.setListener(new ResponseParser());
		couponRequest.start2();
	}

	/**
	 * 评论点赞
	 * 
	 * @param comment_id
	 * @param isGood
	 */
	private void zanComment(String comment_id, boolean isGood) {
		if (ActivityListStoreUtils.containsValue(this, "comment_CacheZan", articleId + comment_id)) {
			showToast("已操作");// 已经点赞
			return;
		}
		commentZanRequest = new DetailRequestTask(this, commentZanUrl(comment_id, isGood), messageHandler,
				MSG_COMMENT_ZAN);
		commentZanRequest.setListener(new ResponseParser());
		commentZanRequest.start2();
	}

	/**
	 * 评论打分请求链接
	 * 
	 * @param comment_id
	 * @param isGood
	 * @return
	 */
	private String commentZanUrl(String comment_id, boolean isGood) {
		// ratingtype "1" marks a like and "0" a dislike on one comment.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("postSysNo", articleId);
		if (isGood) {
			params.put("ratingtype", "1");// 好评
		} else {
			params.put("ratingtype", "0");// 差评
		}
		params.put("commentid", comment_id);
		return ApiUrls.buildRequestUrl(this, ApiUrls.commentRatingUrl, params);
	}

	/**
	 * Copies the read and click tracking values from the row's "track" array. If several entries
	 * carry the same event, the last one wins; parse errors are printed and ignored.
	 */
	private void applyTrackFields(YouHuiListModle bm, JSONObject obj) {
		try {
			if (obj.has("track")) {
				JSONArray tracks = obj.getJSONArray("track");
				for (int i = 0; i < tracks.length(); i++) {
					JSONObject track = tracks.getJSONObject(i);
					if (track.has("ReadEvent")) {
						bm.setRead_track(track.getString("ReadEvent"));// 阅读
					}
					if (track.has("ClickEvent")) {
						bm.setClick_track(track.getString("ClickEvent"));// 点击
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 领取优惠券结果
	 */
	private void handleCouponResult() {
		int couponType = Integer.valueOf(youhuiDetail.getArticle_coupontype());
		switch (couponType) {
		case 1:// 直接跳转领取链接
			openUrl(youhuiDetail.getArticle_link(), null);
			break;
		case 4:
		case 5:
			onCouponSuccess(youhuiDetail.getArticle_id(), youhuiDetail.getArticle_coupon_code());
			openQuanGet();
			break;
		default:
			break;
		}
	}

	/**
	 * Closes the captcha dialog and locks the link button with the "taken" label; the two
	 * parameters are not read.
	 */
	private void onCouponSuccess(String articleId, String code) {
		if (actionDialog != null && actionDialog.isShowing()) {// 关闭对话框
			actionDialog.dismiss();
		}
		linkText.setText(getString(R.string.quan_geted));
		linkText.setClickable(false);
	}

	/**
	 * 进入优惠券领取状态页面
	 */
	private void openQuanGet() {
		pageParams.putInt("skip_from", 2);
		pageParams.putSerializable("quanMode", youhuiDetail);
		openActivityWithBundle(QuanGetActivity.class, pageParams, 0);
	}

	/**
	 * 领取优惠券链接
	 * 
	 * @return
	 */
	private String couponUrl(String code) {
		String sign = couponSign();
		if (StringUtils.isBlank(sign)) {// 没有用户token 或者长度小于20
			return null;
		}
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("postSysNo", articleId);
		params.put("verifycode", code);
		params.put("sign", sign);
		return ApiUrls.buildRequestUrl(this, ApiUrls.couponUrl, params);
	}

	/**
	 * The captcha dialog stays open on outside touches; only its own buttons or a coupon result
	 * close it.
	 */
	private void createCaptchaDialog() {
		AlertDialog.Builder buidler = new AlertDialog.Builder(this);// 验证码
		buidler.setView(createCaptchaView());
		actionDialog = buidler.create();
		actionDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Tapping the image loads a new captcha. Cancel and OK both null captchaImage, so the next
	 * captcha message builds a fresh dialog. OK leaves the dialog open; the coupon result handlers
	 * close it.
	 */
	private View createCaptchaView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_item_check_cold, null);
		captchaImage = (ImageView) view.findViewById(R.id.iv_code);
		captchaImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadCaptcha();
			}
		});
		final EditText input = (EditText) view.findViewById(R.id.et_code);
		view.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (actionDialog != null && actionDialog.isShowing()) {
					captchaImage = null;
					actionDialog.dismiss();
				}
			}
		});
		view.findViewById(R.id.tv_sure).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = input.getText().toString();
				if (StringUtils.isBlank(code)) {
					showToast(getString(R.string.E_MSG_02));
				} else {
					captchaImage = null;
					grabCoupon(code);
				}

			}
		});
		return view;
	}

	/**
	 * 评论排序菜单
	 */
	protected void showSortMenu(List<OrderModel> orders) {
		if (orders == null || orders.size() <= 0) {
			return;
		}
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.item_menu_comment_sort, null);
		sortPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		sortPopup.setBackgroundDrawable(new BitmapDrawable());
		sortPopup.setOutsideTouchable(true);
		sortPopup.setFocusable(true);
		final LinearLayout ll = (LinearLayout) contentView.findViewById(R.id.ll_menu);
		int optionsCount = orders.size();
		final int p5 = CommonUtils.dpToPx(this, 5);
		int divider = CommonUtils.dpToPx(this, 1);
		for (int i = 0; i < optionsCount; i++) {
			final OrderModel order = orders.get(i);
			TextView tv = new TextView(ll.getContext());
			tv.setBackgroundColor(getResources().getColor(R.color.transparent));
			tv.setTextColor(getResources().getColor(R.color.white));
			tv.setGravity(Gravity.CENTER);
			tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			tv.setText(order.getName());
			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					applySort(order);
					sortPopup.dismiss();
				}
			});

			if (i == optionsCount - 1) {// 最后一项不加分割线
				tv.setPadding(p5, 0, p5, 0);
				ll.addView(tv);
			} else {
				tv.setPadding(p5, 0, p5, p5);
				View v = new View(ll.getContext());
				v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, divider));
				v.setBackgroundColor(getResources().getColor(R.color.white));
				ll.addView(tv);
				ll.addView(v);
			}
		}

		View v = contentView.findViewById(R.id.v_space);
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sortPopup.dismiss();
			}
		});
	}

	/**
	 * 排序生效
	 * 
	 * @param order
	 */
	private void applySort(OrderModel order) {
		sortText.setText(order.getName());
		selectedSort = order;
		page = 0;
		refreshPending = true;
		noMoreComments = false;
		loadNextPage();
		listView.setSelectionFromTop(1, CommonUtils.dpToPx(this, 58));
	}

	/**
	 * 在锚点视图下方显示排序菜单
	 * 
	 * @param anchor
	 */
	protected void showSortPopup(View anchor) {
		if (sortPopup == null) {
			return;
		}
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		sortPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] + anchor.getHeight());
	}

	/**
	 * 评论点赞监听器
	 */
	CommentListAdapter.OnCommentZanListener commentActionListener = new CommentListAdapter.OnCommentZanListener() {
		@Override
		public void onZanClick(View zanView, CommentModle modle) {// 点赞
			zanComment(modle.getComment_id(), true);// 针对某条评论的点赞
			ActivityListStoreUtils.appendValue(QuanYouHuiDetailActivity.this, "comment_CacheZan", modle.getArticle_id() + modle.getComment_id());
			if(zanView instanceof RelativeLayout){
				final View ivZan=zanView.findViewById(R.id.iv_zan);
				final View tvOne = zanView.findViewById(R.id.tv_add_one);
				if(ivZan instanceof ImageView){
					zanedCommentIds.add(modle.getComment_id());
					((ImageView)ivZan).setImageResource(R.drawable.comment_zaned);
					tvOne.setVisibility(View.VISIBLE);
					AnimatorSet set = new AnimatorSet();
					ObjectAnimator scaleX = ObjectAnimator.ofFloat(ivZan, "scaleX", 1.0f, 1.2f, 1.0f, 1.1f, 1.0f);
			        ObjectAnimator scaleY = ObjectAnimator.ofFloat(ivZan, "scaleY", 1.0f, 1.2f, 1.0f, 1.1f, 1.0f);
			        ObjectAnimator anim = ObjectAnimator.ofFloat(tvOne, "translationY", 0.f, -30.0f);
			        anim.setDuration(600);
			        set.setDuration(800);
			        set.play(scaleX).with(scaleY);
			        set.start();
			        anim.start();
			        anim.addListener(new AnimatorListener() {
						
						@Override
						public void onAnimationStart(Animator animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animator animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animator animation) {
							tvOne.setVisibility(View.GONE);
						}
						
						@Override
						public void onAnimationCancel(Animator animation) {
							
						}
					});
				}
				zanView.setClickable(false);
			}
		}
	};

	/**
	 * 加载评论列表
	 */
	private void loadComments() {
		commentsRequest = new DetailRequestTask(this, commentListUrl(), messageHandler, MSG_COMMENT_SORTS);
		commentsRequest.setListener(new ResponseParser());
		commentsRequest.setNeedCache(false);
		commentsRequest.start2();
	}

	/**
	 * 收藏/取消收藏请求
	 */
	private void requestFavorite() {
		favoriteRequest = new DetailRequestTask(this, favoriteUrl(), messageHandler, MSG_FAVORITE);
		favoriteRequest.setListener(new ResponseParser());
		favoriteRequest.start2();
	}

	/**
	 * 点赞请求
	 * 
	 * @param postId
	 * @param zanType
	 */
	private void sendZanAction(String postId, String zanType) {
		String url = buildZanUrl(postId, zanType);
		zanRequest = new DetailRequestTask(this, url, messageHandler, MSG_ZAN);
		zanRequest.setListener(new ResponseParser());
		zanRequest.setNeedCache(false);
		zanRequest.start2();
	}

	/**
	 * 构建点赞url
	 * 
	 * @param postId
	 * @param zanType
	 * @return
	 */
	private String buildZanUrl(String postId, String zanType) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("actiontype", zanType);
		params.put("postSysNo", postId);
		return ApiUrls.buildRequestUrl(this, ApiUrls.userActionUrl, params);
	}

	/**
	 * Resets all three loading indicators after any result or failure.
	 */
	private void hideLoading() {
		progressLayout.setVisibility(View.GONE);
		listView.stopLoadMore();
		swipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * 评论发表
	 * 
	 * @param content
	 * @param parentId
	 */
	private void postComment(String content, String parentId) {
		String url = commentSubmitUrl(content, parentId);
		if (StringUtils.isBlank(url)) {
			showToast("亲，评论包含非法字符，不能起飞");
			return;
		}
		commentPostRequest = new DetailRequestTask(this, url, messageHandler, MSG_COMMENT_POSTED);
		commentPostRequest.setListener(new ResponseParser());
		commentPostRequest.start2();
	}

	/**
	 * Requests one native ad at full width and automatic height; onADLoaded puts it in the detail
	 * header's ad slot.
	 */
	private void loadAd() {
		ADSize adSize = new ADSize(-1, -2);// 全宽，自适应高度
		adLoader = new NativeExpressAD(this, adSize, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID", this);
		adLoader.loadAD(1);
	}

	/**
	 * Request subclass used for every call here; each is created with a MSG_ code as its tag, and
	 * parseResponse receives that tag.
	 */
	class DetailRequestTask extends HttpHelper2 {
		public DetailRequestTask(BaseActivity activity, String url, Handler messageHandler, int tag) {
			super(activity, url, messageHandler, tag);
		}
	}

	/**
	 * Turns each response into Bundle keys that match onMessageHook. A case that does not set
	 * "requset_ok" leaves the result to the handler's failure path, which shows "error_msg".
	 */
	class ResponseParser extends com.melredor.zhuanba.api.response.ResponseParser {
		@Override
		public void parseResponse(JSONObject object, Bundle bundle, int tag) {
			switch (tag) {
			case MSG_COMMENT_SORTS:// 评论列表
				try {
					// A missing "rows" key throws and fails the response; the sort keys are
					// optional and parsed only when present.
					String rowsStr = object.getString("rows");
					if (rowsStr != null) {
						JSONArray rowsArray = new JSONArray(rowsStr);
						bundle.putSerializable("rows", JsonUtils.parseList(rowsArray, CommentModle.class));
						bundle.putBoolean("requset_ok", true);
					} else {
						bundle.putString("error_msg", "数据解析异常");
					}

					// 排序
					if (object.has("selectsort")) {
						String selectsortStr = object.getString("selectsort");
						if (selectsortStr != null) {
							JSONObject selectsortObject = new JSONObject(selectsortStr);
							bundle.putSerializable("selectsort", JsonUtils.parseObject(selectsortObject, OrderModel.class));
							bundle.putBoolean("requset_ok", true);
						} else {
							bundle.putString("error_msg", "数据解析异常");
						}
					}
					if (object.has("allsort")) {
						String allsortStr = object.getString("allsort");
						if (allsortStr != null) {
							JSONArray allsortArray = new JSONArray(allsortStr);
							bundle.putSerializable("allsort", JsonUtils.parseList(allsortArray, OrderModel.class));
							bundle.putBoolean("requset_ok", true);
						} else {
							bundle.putString("error_msg", "数据解析异常");
						}
					}

				} catch (Exception e) {
					bundle.putString("error_msg", "数据解析异常");
				}
				break;
			case MSG_DETAIL_LOADED:// 详情
				try {
					// Only the first row is used as the detail, with its tracking fields copied on
					// before it is stored.
					if (object != null && object.has("rows")) {
						String rowsStr = object.getString("rows");
						JSONArray rowsArray = new JSONArray(rowsStr);
						JSONObject cell = rowsArray.getJSONObject(0);
						YouHuiListModle modle = JsonUtils.parseObject(cell, YouHuiListModle.class);
						applyTrackFields(modle, cell);
						bundle.putSerializable("data", modle);
						bundle.putBoolean("requset_ok", true);
					}
				} catch (Exception e) {
					bundle.putBoolean("requset_ok", false);
					bundle.putString("error_msg", "数据解析异常");

				}
				break;
			case MSG_ZAN:// 点赞
				try {
					if (object.has("msg")) {
						String msg = object.getString("msg");
						bundle.putString("msg", msg);
						if (object.has("worthy_num")) {
							bundle.putString("worthy_num", object.getString("worthy_num"));
						}
						if (object.has("unworthy_num")) {
							bundle.putString("unworthy_num", object.getString("unworthy_num"));
						}
					} else {
						bundle.putString("msg", null);
					}
					bundle.putBoolean("requset_ok", true);
				} catch (Exception e) {
					bundle.putString("error_msg", "数据解析异常");
				}
				break;
			case MSG_FAVORITE:// 收藏
				try {
					if (object.has("msg")) {
						String msg = object.getString("msg");
						bundle.putString("msg", msg);
					} else {
						bundle.putString("msg", null);
					}
					bundle.putBoolean("requset_ok", true);
				} catch (Exception e) {
					bundle.putString("error_msg", "数据解析异常");
				}
				break;
			case MSG_COMMENT_POSTED:
				try {
					if (object.has("msg")) {
						String msg = object.getString("msg");
						bundle.putString("msg", msg);
					} else {
						bundle.putString("msg", null);
					}
					bundle.putBoolean("requset_ok", true);
				} catch (Exception e) {
					bundle.putString("error_msg", "数据解析异常");
				}
				break;

			// The server's msg is the coupon code and is written straight into youhuiDetail. A
			// missing or blank msg leaves requset_ok unset, so the handler shows the coupon
			// failure dialog.
			case MSG_COUPON:// 领取优惠券
				try {
					if (object.has("msg")) {
						String couponCode = object.getString("msg");
						if (!StringUtils.isBlank(couponCode)) {
							youhuiDetail.setArticle_coupon_code(couponCode);
							bundle.putBoolean("requset_ok", true);
						}
					}
				} catch (Exception e) {
					bundle.putString("error_msg", "数据解析异常");
				}
				break;
			// Stores the server message in captchaMessage; the handler skips the success check for
			// this code.
			case MSG_CAPTCHA_IMAGE:// 验证码
				try {
					if (object.has("msg")) {
						captchaMessage = object.getString("msg");
						if (!StringUtils.isBlank(captchaMessage)) {
							bundle.putBoolean("requset_ok", true);
						}
					}
				} catch (Exception e) {
					bundle.putString("error_msg", "数据解析异常");
				}
				break;
			// Both "hotcmt" and "rows" must be present, because a missing key throws and the whole
			// response counts as failed.
			case MSG_HOT_COMMENTS:// 热门评论和子评论
				try {
					String reHotComment = object.getString("hotcmt");
					if (reHotComment != null) {
						JSONArray rowsArray = new JSONArray(reHotComment);
						bundle.putSerializable("hotcmt", JsonUtils.parseList(rowsArray, CommentModle.class));
					}

					String rowsStr = object.getString("rows");
					if (rowsStr != null) {
						JSONArray rowsArray = new JSONArray(rowsStr);
						bundle.putSerializable("rows", JsonUtils.parseList(rowsArray, CommentModle.class));
						bundle.putBoolean("requset_ok", true);
					} else {
						bundle.putString("error_msg", "数据解析异常");
					}

				} catch (Exception e) {
					bundle.putString("error_msg", "数据解析异常");
				}
				break;
			case MSG_COMMENT_ZAN:// 评论点赞
				try {
					if (object.has("msg")) {
						String msg = object.getString("msg");
						bundle.putString("msg", msg);
					} else {
						bundle.putString("msg", null);
					}
					bundle.putBoolean("requset_ok", true);
				} catch (Exception e) {
					bundle.putString("error_msg", "数据解析异常");
				}
				break;
			// Keeps the amount only when it is non-blank and not "0"; the handler decides success
			// from error_code.
			case MSG_MONEY:
				try {
					String money = object.getString("money");
					if(!StringUtils.isBlank(money)&&!"0".equals(money)){
						bundle.putString("money", money);
					}
				} catch (Exception e) {
					bundle.putString("error_msg", "数据解析异常");
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Needs a stored user token of at least 20 characters, else null. The first 20 characters, the
	 * article id and a fixed string go to CommonUtils.md5Short8 in that order; for example, a
	 * 32-character token contributes its first 20.
	 */
	private String couponSign() {
		String token = PrefUtils.getString(this, "usertoken", "");
		if (StringUtils.isBlank(token) || token.length() < 20) {// 没有用户token 或者长度小于20
			return null;
		}
		LinkedList<String> strs = new LinkedList<String>();
		strs.add(token.substring(0, 20));
		strs.add(articleId);
		strs.add("YOUR_SIGN_SALT");
		return CommonUtils.md5Short8(strs);
	}

	/**
	 * Destroys any earlier ad, renders the first one in the list and puts it alone in the ad slot,
	 * then reports it as shown.
	 */
	@Override
	public void onADLoaded(List<NativeExpressADView> adList) {
		if (adView != null) {
			adView.destroy();
		}
		adView = adList.get(0);
		adView.render();
		if (adContainer.getChildCount() > 0) {
			adContainer.removeAllViews();
		}
		adContainer.addView(adView);
		reportAdEvent("");
	}

	@Override
	public void onRenderFail(NativeExpressADView adView) {
		
	}

	@Override
	public void onRenderSuccess(NativeExpressADView adView) {
		
	}

	@Override
	public void onADExposure(NativeExpressADView adView) {
		
	}

	@Override
	public void onADClicked(NativeExpressADView adView) {
		reportAdEvent("1");
	}

	/**
	 * "1" reports a click and any other value a successful showing. The page label depends on
	 * isForumDetail.
	 */
	private void reportAdEvent(String clickOrExpose) {
		HashMap<String, Object> t = new HashMap<String, Object>();
		t.put("广告投放商家", "广点通");
		t.put("广告投放类型", "广点通详情页原生广告");
		if (isForumDetail) {
			t.put("广告投放页面", "论坛详情页");
		} else {
			t.put("广告投放页面", "值得买详情页");
		}
		t.put("广告投放动作", "1".equals(clickOrExpose) ? "点击" : "展示成功");// "1" 点击，其他为展示
		trackUmeng(this, "广告联盟变现", t);
	}

	@Override
	public void onADClosed(NativeExpressADView arg0) {
		
	}

	@Override
	public void onADCloseOverlay(NativeExpressADView arg0) {
		
	}

	@Override
	public void onADLeftApplication(NativeExpressADView arg0) {
		
	}

	@Override
	public void onADOpenOverlay(NativeExpressADView arg0) {
		
	}

	@Override
	public void onNoAD(AdError arg0) {
		
	}

	/**
	 * Starts as true and is replaced by updateForumType on the first detail load.
	 */
	private boolean isForumDetail = true;

	/**
	 * Answers the script after a login: the user info when available, otherwise "error" with an
	 * empty object.
	 */
	private void sendLoginResult() {
		JSONObject object = getUserInfo(this);
		if (object != null) {
			callJs(0, "ok", object);// 回调
		} else {
			callJs(0, "error", new JSONObject());// 给js
		}
	}

	/**
	 * Wraps status, message and result through JsBridge.getJSONObject and delivers them once, then
	 * drops the callback.
	 */
	private void callJs(int status, String msg, JSONObject result) {
		if (jsCallback == null) {
			return;
		}
		jsCallback.onResult(JsBridge.getJSONObject(status, msg, result));
		jsCallback = null;
	}

	/**
	 * Script command: type "1" rates the article as worth and "2" toggles favorite. The answer
	 * arrives later from the MSG_ZAN or MSG_FAVORITE handler through callJs. A model that fails to
	 * parse, or a blank type, is answered at once with status -1.
	 */
	public void onJsCall(JSONObject jsParams) {
		SearchUrlModle shareMode = JsonUtils.parseObject(jsParams, SearchUrlModle.class);
		if (shareMode == null) {
			callJs(-1, "转换对象失败", new JSONObject());
			return;
		}
		String type = shareMode.getType();
		if (StringUtils.isBlank(type)) {
			callJs(-1, "转换对象失败1", new JSONObject());
			return;
		}
		if ("1".equals(type)) {// 点赞
			if (ActivityListStoreUtils.containsValue(this, "dynamic_CacheZan", articleId)) {
				showToast("亲，已评价哦");// 已经点赞
			} else {
				requestZan("1");
			}
		} else if ("2".equals(type)) {// 收藏/取消收藏
			toggleFavorite();
		}
	}

	private boolean needsSaveAnim = false;

	/**
	 * 缩放动画
	 * 
	 * @param v
	 */
	private void pulseView(final View v) {
		AnimatorSet set = new AnimatorSet();
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, "scaleX", 1.0f, 1.2f, 1.0f, 1.2f, 1.0f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY", 1.0f, 1.2f, 1.0f, 1.2f, 1.0f);
		set.setDuration(800);
		set.play(scaleX).with(scaleY);
		set.start();
	}
	
	/**
	 * A successful share by a logged-in user reports action "403" for this article.
	 */
	@Override
	public void onShareResult(SHARE_MEDIA platform, boolean isSuccess) {
		super.onShareResult(platform, isSuccess);
		if (isSuccess && 1 == loginState) {// 分享成功且已登录
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("postSysNo", articleId );
            params.put("isSuperCoupon", "0");
            sendAction(params, "403");
		}
	}

	/**
	 * 分享红包奖励
	 */
	private void requestMoney() {
		HttpHelper2 request = new DetailRequestTask(this, moneyUrl(),
				messageHandler, MSG_MONEY);
		request.setListener(new ResponseParser());
		request.setNeedCache(false);
		request.start2();
	}

	/**
	 * 分享红包链接
	 * @return
	 */
	private String moneyUrl() {
		return ApiUrls.buildRequestUrl(this, ApiUrls.hongbaoShareUrl, new HashMap<String, String>());
	}
	private Dialog shareRuleDialog;
	private Dialog shareResultDialog;

	/**
	 * Hides the emoji panel and ends page tracking under the "currentpage" extra, or the class
	 * name when there is none; onResume starts tracking under the same name.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (facePanel != null && facePanel.isShown()) {
			facePanel.setVisibility(View.GONE);
		}
		if (pageParams != null) {
			MobclickAgent.onPageEnd(pageParams.getString("currentpage", getClass().getSimpleName()));
		} else {
			MobclickAgent.onPageEnd(getClass().getSimpleName());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (pageParams != null) {
			MobclickAgent.onPageStart(pageParams.getString("currentpage", getClass().getSimpleName()));
		} else {
			MobclickAgent.onPageStart(getClass().getSimpleName());
		}
	}

	/**
	 * Rebuilds the more-options popup on each open. The options refresh the page, go home, open
	 * sharing, or go home with skipToPage 4; the space below them closes it.
	 */
	private void createMoreMenu() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.item_menu_detail, null);
		moreMenuPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		moreMenuPopup.setBackgroundDrawable(new BitmapDrawable());
		moreMenuPopup.setOutsideTouchable(true);
		moreMenuPopup.setFocusable(true);
		contentView.findViewById(R.id.v_space).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtils.dismissPopupSafely(moreMenuPopup);
			}
		});
		contentView.findViewById(R.id.tv_one).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshPage();
				DialogUtils.dismissPopupSafely(moreMenuPopup);
			}
		});
		contentView.findViewById(R.id.tv_two).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goHome(null);
				DialogUtils.dismissPopupSafely(moreMenuPopup);
			}
		});
		contentView.findViewById(R.id.v_4).setVisibility(View.VISIBLE);
		contentView.findViewById(R.id.tv_three).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialogIfAllowed(shareDialog, QuanYouHuiDetailActivity.this);
				DialogUtils.dismissPopupSafely(moreMenuPopup);
			}
		});
		contentView.findViewById(R.id.tv_five).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putInt("skipToPage", 4);
				goHome(b);
				DialogUtils.dismissPopupSafely(moreMenuPopup);
			}
		});

	}

	/**
	 * Places the popup 13 dp higher than the anchor's bottom edge, so it overlaps the title bar a
	 * little.
	 */
	private void showMoreMenu(View anchor) {
		createMoreMenu();
		// 显示在锚点视图下方
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		moreMenuPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] + anchor.getHeight()
				- CommonUtils.dpToPx(this, 13));
	}

	/**
	 * Drag-down dismissal for the reply thread, plus the header position used by the long-press
	 * guards. It runs only while the emoji panel is hidden and the header is not scrolled under
	 * the title bar. A drag starts after more than 50 px down, moves the header with the finger
	 * and, past one sixth of the screen (320 px on a 1920 px screen), finishes on release; a
	 * shorter drag snaps back.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int minMove = 50;// 最小距离
		if (detailHeaderView == null || headerContainer == null) {
			return super.dispatchTouchEvent(ev);
		}
		detailHeaderView.getLocationOnScreen(screenLocation);
		RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) headerContainer.getLayoutParams();
		if (isChildComment && facePanelHidden()) {// 表情面板隐藏时才可下拉关闭
			if (screenLocation[1] < getResources().getDimensionPixelOffset(R.dimen.title_bar_home_height_top)+ ScreenUtils.getStatusBarHeight(this)) {// 移动到头部时候不能再移动
				return super.dispatchTouchEvent(ev);
			}
			touchX = 0;
			touchY = 0;
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				dragging = false;
				touchDownX = ev.getX();
				touchDownY = ev.getY();
			}

			if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				touchX = ev.getX();
				touchY = ev.getY();
				if ((touchY - touchDownY) > minMove || dragging) {
					dragging = true;
					if (touchY - touchDownY >= 0) {
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
							// On Lollipop and later the header's resting margin is the status bar
							// height, so the drag offset is added on top of it.
							lp.setMargins(0, (int) (touchY - touchDownY + ScreenUtils.getStatusBarHeight(this)), 0, 0);
						}else{
							lp.setMargins(0, (int) (touchY - touchDownY), 0, 0);
						}
					}
					headerContainer.setLayoutParams(lp);
					if (touchY - touchDownY > ScreenUtils.getScreenHeight(this) / 6) {
						dismissReady = true;
					} else {
						dismissReady = false;
					}
				}

			}

			if (ev.getAction() == MotionEvent.ACTION_UP) {
				dragging = false;
				if (dismissReady) {
					finish();
				} else {
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
						lp.setMargins(0,  ScreenUtils.getStatusBarHeight(this), 0, 0);
					}else{
						lp.setMargins(0,  0, 0, 0);
					}
					headerContainer.setLayoutParams(lp);
				}
			}
			detailHeaderView.getLocationOnScreen(screenLocation);
			// While dragging, events are consumed here so the list does not scroll under the
			// moving header.
			if (dragging) {
				return true;
			}
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Only GONE counts as hidden; an INVISIBLE panel would block the drag.
	 */
	private boolean facePanelHidden() {
		return facePanel.getVisibility()==View.GONE;
	}

	private boolean dismissReady;
	private float touchX, touchY, touchDownX, touchDownY;
	private boolean dragging;
	private int[] screenLocation = new int[2];

	private Dialog pendingDialog;

	/**
	 * Replaces each bracketed run in a stored comment with its emoji image when the value is
	 * known, and leaves unknown runs as plain text.
	 */
	private SpannableStringBuilder buildEmojiText(String value) {
		SpannableStringBuilder spannableString = new SpannableStringBuilder(value);
		Pattern in = Pattern.compile("\\[[^\\]]+\\]");// 正则匹配emoji
		Matcher m = in.matcher(value);
		while (m.find()) {
			String out = m.group();
			try {
				String assetPath = emojiAssetPath(out);
				if (assetPath != null) {
					ImageSpan imageSpan2 = new ImageSpan(this, BitmapFactory.decodeStream(getAssets().open(assetPath)));// 表情图片
					spannableString.setSpan(imageSpan2, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return spannableString;
	}

	/**
	 * Searches the full emoji file, including the 58 entries that loadEmojiList drops, and reads
	 * and parses the asset on every call. The search sits in finally, so a parse error still
	 * returns null rather than throwing.
	 */
	private String emojiAssetPath(String emojiValue) {
		List<EmojiModle> emojis = new ArrayList<EmojiModle>();
		try {
			String emojiJson = CommonUtils.readAssetFile(this, "emoji/emoji.txt");
			if (emojiJson != null) {
				JSONArray moji = new JSONArray(emojiJson);
				emojis = JsonUtils.parseList(moji, emojis, EmojiModle.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			int length = emojis.size();
			for (int i = 0; i < length; i++) {
				if (emojis.get(i).getValue().equals(emojiValue)) {
					return "emoji/png/f" + emojis.get(i).getKey() + ".png";
				}
			}
		}
		return null;
	}

	@Override
	public void onPullDistance(int progress) {
		
	}

	@Override
	public void onPullEnable(boolean enable) {
		
	}
}
