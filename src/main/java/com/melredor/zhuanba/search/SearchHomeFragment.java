/*
 * Builds the search start screen: hot-search tags and a banner fetched from the server, plus
 * locally saved search keywords. loadData creates a SearchRequest whose SearchResponseCallback
 * parses the tag and banner arrays into hotTags and the result bundle. onMessageReceived then
 * either shows the tags and banner or passes the status to handleError, which may try
 * RequestHelper's fallback keyed by pageName. The is_dynamic_search argument picks both pageName
 * and which saved history list is cleared. Tapping any tag turns it into a BannerModle, hands it
 * to the host activity's banner-click handling and finishes the activity.
 */
package com.melredor.zhuanba.search;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.adapter.SearchHistoryAdapter;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.api.HttpHelper2;
import com.melredor.zhuanba.api.response.RequestHelper;
import com.melredor.zhuanba.api.response.ResponseParser;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.BaseModle;
import com.melredor.zhuanba.bean.SearchTagModle;
import com.melredor.zhuanba.home.BannerFragment;
import com.melredor.zhuanba.utils.DateUtils;
import com.melredor.zhuanba.utils.DialogUtils;
import com.melredor.zhuanba.utils.HistoryUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.BannerThreeImages;
import com.melredor.zhuanba.view.TagListView;
import com.melredor.zhuanba.view.TagListView.OnTagClickListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchHomeFragment extends BannerFragment implements OnClickListener {
	private static final int REQUEST_SEARCH = 1;

	// 页面
	private String pageName;
	/**
	 * Inflated once and reused across view recreations; initViews, and with it the first load,
	 * runs only when the layout is inflated.
	 */
	private View rootView5;
	private BaseActivity activity;
	Dialog clearHistoryDialog;

	// 请求
	private HttpHelper2 request;
	private ScrollView scrollView;

	// 公共
	private RelativeLayout progressLayout;
	private View netErrorView;
	private Button tryAgainButton;

	// 头图文
	private RelativeLayout bannerLayout;
	private BannerThreeImages bannerView;
	private ImageView bannerCloseButton;

	// 热词/历史
	private LinkedList<SearchTagModle> hotTags, historyTags;
	private TextView hotTagTitle;
	private TagListView hotTagList;
	private RelativeLayout historyDeleteLayout;
	private TagListView historyTagList;
	private ImageView historyDeleteButton;
	private View historyDivider;

	Bundle arguments;
	/**
	 * Chooses the dynamic-search history key and page name; stays false when no arguments are
	 * given.
	 */
	private boolean isDynamicSearch = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getBaseActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		arguments = getArguments();
		if(arguments != null){
			isDynamicSearch = arguments.getBoolean("is_dynamic_search",false);
			// pageName serves as the request cache key and the fallback key; without arguments it
			// stays null and handleError skips the fallback.
			pageName = isDynamicSearch ? "DynamicSearchFragment":"QuanSearchFragment";
		}

		if(rootView5 == null) {
        	rootView5 = inflater.inflate(R.layout.f_search_home, container, false);
            initViews(rootView5);
        }
        // A reused root may still be attached to the previous container and must be detached
        // before it is returned, since a view can have only one parent.
        ViewGroup parent = (ViewGroup) rootView5.getParent();
        if (parent != null) {
            parent.removeView(rootView5);
        }

        return rootView5;
	}

	@Override
	protected void onMessageReceived(Message msg) {
		super.onMessageReceived(msg);
        Bundle data = msg.getData();
		// A search response counts as failed unless the parser set requset_ok and error_code is
		// "0"; the failure path passes arg1 to handleError as the status.
		if(msg.what == REQUEST_SEARCH && (!data.getBoolean("requset_ok") || !data.getString("error_code").equals("0"))){
			activity.showToast(data.getString("error_msg"));
			handleError(msg.arg1);
			return;
		}

        if(msg.what == REQUEST_SEARCH){
            showHotTags();
        	showBanner(data);
        }
        // Reached for any other message and after a successful search, so the progress bar hides
        // in both cases.
        progressLayout.setVisibility(View.GONE);
	}

    /**
     * 更新广告显示数据
     */
    private void showBanner(Bundle data) {
    	// The banner key is present only when the response held a non-empty banner array.
    	if(data==null||!data.containsKey("banner") ||data.getSerializable("banner")==null){
			return;
		}

    	final List<BannerModle> banners = (List<BannerModle>) data.getSerializable("banner");
    	if (banners.size() > 0){
			// Only the first banner's article id decides whether the user closed the section
			// within the interval read from preferences; if it was closed, nothing is bound.
			if(!HistoryUtils.isClosed(activity, "search_banner" + banners.get(0).getArticle_id(),banners.get(0).getArticle_id(),PrefUtils.getString(activity, "search_page_ad_close_interval"))){
				//实现是否展示关闭按钮
				try {
					// The close button appears only when the banner's params JSON has showCloseBtn
					// equal to "1"; a parse failure is printed and the banner is still bound
					// without the button.
					HashMap<String , String> params = JsonUtils.toMap(banners.get(0).getBanner_params());
					if(params != null && "1".equals(params.get("showCloseBtn"))){
						bannerCloseButton.setVisibility(View.VISIBLE);
						bannerCloseButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								bannerLayout.setVisibility(View.GONE);

								// Records the close under the same key and interval that isClosed
								// checks above, so later visits within the interval skip the
								// banner.
								HistoryUtils.saveClosed(activity, "search_banner" + banners.get(0).getArticle_id(),banners.get(0).getArticle_id(),PrefUtils.getString(activity, "search_page_ad_close_interval"));
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				bindBanner(bannerView, banners, "search_section", "search_banner", "搜索多宫格",null);
			}
		}
	}

	/**
     * 绑定banner的广告
     * @param bannerView
     * @param banners
     * @param section
     * @param position
     */
    private void bindBanner(BannerThreeImages bannerView, final List<BannerModle> banners, final String section, final String position, final String title, String adType) {
        bannerView.bindBanners(banners,adType);
        bannerView.setBannerOnClick(new BannerThreeImages.OnBannerClickListener() {
            @Override
            public void onBannerClick(View view, BannerModle banner) {
                // A fresh Bundle receives the fragment arguments through copyBannerParams; the
                // click is then routed and tracked with the section, title and position strings
                // passed to this method.
                Bundle params = new Bundle();
				activity.copyBannerParams(arguments, params);
                activity.handleBannerClick(banner, params);

                activity.trackAnalytics(activity, section, title, position, banner.getBanner_title());
            }
        });
    }
	
	/**
	 * 初始化视图
	 * @param view
	 */
	private void initViews(View view){
		progressLayout = (RelativeLayout) view.findViewById(R.id.rl_progressBar);
		netErrorView = view.findViewById(R.id.include_net_error_page);
		tryAgainButton = (Button) view.findViewById(R.id.bt_try_again);
        tryAgainButton.setOnClickListener(this);
        bannerLayout = (RelativeLayout) view.findViewById(R.id.rl_banner);
        bannerView = (BannerThreeImages) view.findViewById(R.id.bti_little_banner);
		bannerCloseButton = (ImageView) view.findViewById(R.id.iv_banner_close);

		//初始化hotViews
        initHotViews(view);

		//初始化历史记录
        initHistory();

        // Runs last because it toggles progressLayout and netErrorView, which must already be
        // looked up.
        loadData();
	}

    /**
     * 初始化热词卡片
     * @param view
     */
    private void initHotViews(View view) {
    	// Also binds the history views; initHistory uses them, so this method must run before it.
    	scrollView = (ScrollView) view.findViewById(R.id.scoll_lyout);
        hotTagTitle = (TextView) view.findViewById(R.id.tv_hot_tag);
        hotTagList = (TagListView) view.findViewById(R.id.tag_list_view);
        historyDeleteLayout = (RelativeLayout) view.findViewById(R.id.rl_history_del);
        historyTagList = (TagListView) view.findViewById(R.id.tag_history_list_view);
        historyDeleteButton = (ImageView)view.findViewById(R.id.iv_history_del);
        historyDivider = view.findViewById(R.id.v_history_line);
    }
    private void initHistory() {
        final SearchHistoryAdapter adapter = new SearchHistoryAdapter(activity);
        adapter.setDynamicMode(isDynamicSearch);
        List<String> historys = adapter.loadHistory();
        // With no saved keywords the whole history section is hidden, header and divider included.
        if(historys != null && historys.size() > 0){
            historyDeleteLayout.setVisibility(View.VISIBLE);
            historyTagList.setVisibility(View.VISIBLE);
            historyDivider.setVisibility(View.VISIBLE);
            historyTags = new LinkedList<SearchTagModle>();
            // Each saved keyword becomes a tag of link type keyword whose display title, title and
            // link value are all the keyword itself, so tapping it searches for that word.
            for(int i=0;i<historys.size();i++) {
                SearchTagModle tag = new SearchTagModle();
                tag.setDisplay_title(historys.get(i));
                tag.setTitle(historys.get(i));
                tag.setLink_type("keyword");
                tag.setLink_value(historys.get(i));
                historyTags.add(tag);
            }
            showTags(historyTags,historyTagList);
        }else{
            historyDeleteLayout.setVisibility(View.GONE);
            historyTagList.setVisibility(View.GONE);
            historyDivider.setVisibility(View.GONE);
        }
        historyDeleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created on each press and kept in the field so its buttons and
                // onDestroy can dismiss it.
                clearHistoryDialog = DialogUtils.createConfirmDialog(activity, "确认清除历史记录", "取消", "确认", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clearHistoryDialog != null && clearHistoryDialog.isShowing()) {
                            clearHistoryDialog.dismiss();
                        }
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing writes an empty string to the preference key matching the mode,
                        // reloads the adapter and hides the history section.
                        if (clearHistoryDialog != null && clearHistoryDialog.isShowing()) {
                            if(isDynamicSearch){
                                PrefUtils.putString(activity, "dynamic_search_history", "");
                            }else{
                                PrefUtils.putString(activity, "search_history", "");
                            }
                            adapter.reload();
                            historyDeleteLayout.setVisibility(View.GONE);
                            historyTagList.setVisibility(View.GONE);
                            historyDivider.setVisibility(View.GONE);
                            clearHistoryDialog.dismiss();
                        }
                    }
                });
                clearHistoryDialog.setCancelable(true);
                clearHistoryDialog.setCanceledOnTouchOutside(true);
                clearHistoryDialog.show();
            }
        });
    }

    @Override
	public void onClick(View view) {
		// Only the retry button is registered with this listener; it reruns the whole load.
		switch (view.getId()) {
		case R.id.bt_try_again:
			loadData();
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DialogUtils.cancelDialogSafely(clearHistoryDialog);
	}

	/**
	 * 构建请求url
	 * @return
	 */
	private String buildRequestUrl(){
		// Query parameters come from the url_params argument; an empty map is used when it is
		// absent.
		HashMap<String, String> params = null;
		if(arguments != null){
			params = (HashMap<String, String>) arguments.getSerializable("url_params");
		}
		if(params == null){
			params = new HashMap<String, String>();
		}
		return ApiUrls.buildRequestUrl(activity, ApiUrls.searchPageUrl, params);
	}
	
	/**
	 * 创建网络请求
	 */
	private void createRequest(){
		// A new request is built for every load, cached under pageName and parsed by
		// SearchResponseCallback.
		request = new SearchRequest(activity, buildRequestUrl(), handler, REQUEST_SEARCH);
		request.setCacheKey(pageName);
		request.setListener(new SearchResponseCallback());
	}
	
	/**
	 * 加载搜索页面数据
	 */
	private void loadData(){
		progressLayout.setVisibility(View.VISIBLE);
		netErrorView.setVisibility(View.GONE);
		createRequest();
        // Caching is turned off for this request, and the cache tag is today's date in yyyy-MM-dd
        // form.
        request.setNeedCache(false);
        request.setCacheTag(DateUtils.formatNow("yyyy-MM-dd"));
        request.start2();
	}

	/**
	 * 错误处理
	 * @param status
	 */
	private void handleError(int status) {
		// Only a 404 gets a second attempt, through RequestHelper keyed by pageName; the error
		// page appears when that returns false. Other statuses hide the progress bar and show the
		// error view.
		if(status == 404){
			if(!StringUtils.isEmpty(pageName)){
				if(!RequestHelper.loadFallbackCache(REQUEST_SEARCH, new SearchResponseCallback(), activity, pageName, handler)){
					netErrorView.setVisibility(View.VISIBLE);
				}
			}else{
				netErrorView.setVisibility(View.VISIBLE);
			}
		}else{
			netErrorView.setVisibility(View.VISIBLE);
		}
		// Reached on every path, so the progress bar hides whatever the outcome.
		progressLayout.setVisibility(View.GONE);
	}

	/**
	 * 显示热词
	 */
    private void showHotTags() {
        // hotTags is assigned by the parser before a successful message arrives, so it is set when
        // this runs; afterwards the view scrolls to y = 20.
        if (hotTags.size() > 0) {
        	hotTagTitle.setVisibility(View.VISIBLE);
        	hotTagList.setVisibility(View.VISIBLE);
            showTags(hotTags, hotTagList);
        }else{
        	hotTagTitle.setVisibility(View.GONE);
        	hotTagList.setVisibility(View.GONE);
        }
		scrollView.smoothScrollTo(0, 20);
    }
    
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			// Showing the fragment again repeats the same scroll to y = 20 that follows loading
			// the tags.
			scrollView.smoothScrollTo(0, 20);
		}
	}
	
	private void showTags(List<SearchTagModle> tags, TagListView tagListView){
		tagListView.setTags(tags);
        tagListView.setOnTagClickListener(new OnTagClickListener() {
			@Override
			public void onTagClick(TextView view, BaseModle element,int index) {
				// Elements that are not SearchTagModle are ignored.
				if(element instanceof SearchTagModle){
					SearchHomeFragment.this.onTagSelected((SearchTagModle) element);
				}
			}
		});
	}

	private void onTagSelected(SearchTagModle tag){
		BannerModle banner = new BannerModle();
		banner.setBanner_title(tag.getDisplay_title());
		banner.setSub_type(tag.getLink_type());
		banner.setSub_value(tag.getLink_value());
		banner.setSub_name(tag.getDisplay_title());
		// banner_params becomes {type:value} without quoting: a tag with link type keyword and
		// value shoes gives {keyword:shoes}.
		banner.setBanner_params(new StringBuffer().append("{").append(tag.getLink_type()).append(":").append(tag.getLink_value()).append("}").toString());
		//点击热词/搜索记录时，跳入搜索列表时的打点
		HashMap<String , Object> param = new HashMap<String , Object>();
		param.put("eventName", "点击");
		param.put("searchkeyword",tag.getLink_value());
		param.put("searchaction", "点击搜索");
		param.put("行为", "点击搜索");
		banner.setClick_track(JsonUtils.toJson(param));

		// The page params set for this click go into a copy, not into the fragment's own
		// arguments.
		Bundle args = arguments != null ? new Bundle(arguments) : new Bundle();
		activity.setPageParams("搜索页面","",args);
		activity.handleBannerClick(banner, args);

		activity.finish();
	}
	
	/**
	 * Adds nothing to HttpHelper2; the constructor only passes the host, URL, handler and request
	 * code through.
	 */
	class SearchRequest extends HttpHelper2 {	
		public SearchRequest(BaseActivity host, String url,Handler handler, int requestWhat) {
			super(host, url, handler, requestWhat);
		}
	}
	
	class SearchResponseCallback extends ResponseParser{
		@Override
		public void parseResponse(JSONObject json, Bundle data, int requestWhat) {
			// A missing tag key makes getString throw, so error_msg is set and requset_ok stays
			// unset, which onMessageReceived treats as a failure; any other parse exception ends
			// the same way.
			if(requestWhat == REQUEST_SEARCH){
				try {
					String tags = json.getString("tag");
					hotTags = new LinkedList<SearchTagModle>();
					if(tags != null) hotTags = JsonUtils.parseList(new JSONArray(tags), SearchTagModle.class);

					// The banner key is optional; only a non-empty value is parsed and stored
					// under the key showBanner reads.
					if (json.has("banner")) {
						String bannerJson = json.getString("banner");
						if(!StringUtils.isEmpty(bannerJson)){
							LinkedList<BannerModle> banners = JsonUtils.parseList(new JSONArray(bannerJson), BannerModle.class);
							data.putSerializable("banner", banners);
						}
					}

					data.putBoolean("requset_ok", true);
				} catch (Exception e) {
					data.putString("error_msg", "数据解析异常");
				}
			}
		}
	}
}
