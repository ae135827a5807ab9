/*
 * Search start page for coupon search: one request fetches hot search tags and a banner list,
 * while saved search history is read locally and shown as tags. initViews binds the views, starts
 * the request and loads history once for each inflated view. The reply returns through handler to
 * onMessageReceived, which shows the tags and the banner or, on failure, shows a toast and tries a
 * cached reply when the status is 404. Tapping any tag calls startSearch, which hands a
 * result-page banner to the activity and finishes it. SearchResponseHandler parses both live and
 * cached replies into the same Bundle keys.
 */
package com.melredor.zhuanba.search;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.melredor.zhuanba.utils.HistoryUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.BannerThreeImages;
import com.melredor.zhuanba.view.TagListView;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 淘宝券 - 搜索首页
 *
 */
public class TaoKaSearchFragment extends BannerFragment {

    /**
     * Message index of the tag request; both onMessageReceived and SearchResponseHandler act only
     * on this index.
     */
    private static final int REQUEST_TAG = 1;

    private BaseActivity activity;

    private RelativeLayout progressBar;

    private View netErrorView;
    private Button retryButton;

    private HttpHelper2 request;
    /**
     * Set in onCreate, so it is ready before onCreateView sends the first request; it is used both
     * for the request and for the 404 cache fallback.
     */
    private String cacheKey;
    private Bundle arguments;

    private View rootView7;

    //banner和热门搜索
    private RelativeLayout bannerLayout;
    private BannerThreeImages bannerImages;
    private ImageView closeBannerButton;
    private TextView tvHotTag;
    private TagListView hotTagList;
    private View hotTagDivider;

    //搜索历史
    private LinearLayout historyLayout;
    private TagListView historyTagList;
    private ImageView clearHistoryButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getBaseActivity();
        cacheKey = "TaoKaSearchPageCache";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are read again on each view creation; banner clicks copy them into the
        // outgoing bundle.
        arguments = getArguments();
        if (rootView7 == null) {
            rootView7 = inflater.inflate(R.layout.f_tao_ke_search_home, container, false);
            initViews(rootView7);
        }
        // The view is kept across view recreation and detached from its old parent, since a
        // ViewGroup refuses a child that already has a parent.
        if (rootView7.getParent() != null) {
            ((ViewGroup) rootView7.getParent()).removeView(rootView7);
        }
        return rootView7;
    }

    @Override
    protected void onMessageReceived(Message msg) {
        super.onMessageReceived(msg);
        Bundle data = msg.getData();

        // Success needs requset_ok and an error_code of "0"; any other reply for this index shows
        // error_msg and passes the HTTP status from arg1 to handleError.
        if (msg.what == REQUEST_TAG && (data.getBoolean("requset_ok")
                && data.getString("error_code").equals("0"))) {
            showHotTags((List<SearchTagModle>) data.get("tag"));
            showBanner(data);

        } else if (msg.what == REQUEST_TAG) {
            activity.showToast(data.getString("error_msg"));
            handleError(msg.arg1);

        }
        // The spinner is hidden for every message, including messages with other indexes.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 显示Banner
     */
    private void showBanner(Bundle data) {
        if (data != null
                && data.containsKey("banner")
                && data.getSerializable("banner") != null) {
            final List<BannerModle> banners = (List<BannerModle>) data.get("banner");
            // Only the first banner is checked: "search_banner" plus its article id is the key
            // tested against the close interval from preferences, and if that banner was closed
            // within the interval, no banner is bound.
            if (banners.size() > 0) {
                boolean ignoreBanner = HistoryUtils.isClosed(activity,
                        "search_banner" + banners.get(0).getArticle_id(),
                        banners.get(0).getArticle_id(),
                        PrefUtils.getString(activity, "search_page_ad_close_interval"));    //是否忽略banner
                if (!ignoreBanner) {
                    try {
                        final HashMap<String, String> map = JsonUtils.toMap(banners.get(0).getBanner_params());

                        // The close button appears only when the first banner's params have
                        // showCloseBtn equal to "1"; a click hides the area and records the close
                        // under the same key, so later visits skip the banner.
                        if (map != null && "1".equals(map.get("showCloseBtn"))) {
                            closeBannerButton.setVisibility(View.VISIBLE);
                            closeBannerButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    bannerLayout.setVisibility(View.GONE);
                                    HistoryUtils.saveClosed(activity,
                                            "search_banner" + banners.get(0).getArticle_id(),
                                            banners.get(0).getArticle_id(),
                                            PrefUtils.getString(activity, "search_page_ad_close_interval"));
                                }
                            });
                        }

                    } catch (Exception e) {
                        // A failure while reading the params only skips the close button; the
                        // banners are still bound below.
                        e.printStackTrace();
                    }

                    bindBanner(bannerImages, banners, "search_section", "search_banner", "搜索多宫格", null);
                }
            }
        }
    }

    /**
     * 绑定banner相关逻辑
     */
    private void bindBanner(final BannerThreeImages images,
                            final List<BannerModle> banners,
                            final String section, final String bannerName,
                            final String pageTitle, final String tag) {
        images.bindBanners(banners, tag);
        images.setBannerOnClick(new BannerThreeImages.OnBannerClickListener() {
            @Override
            public void onBannerClick(View v, BannerModle banner) {
                Bundle bundle = new Bundle();
                // Each click copies the page arguments into a new bundle before handling the
                // banner, then sends an analytics event with the section, page title, banner name
                // and the clicked banner's title.
                activity.copyBannerParams(arguments, bundle);
                activity.handleBannerClick(banner, bundle);
                activity.trackAnalytics(activity, section, pageTitle, bannerName, banner.getBanner_title());
            }
        });
    }

    private void initViews(View rootView) {
        progressBar = (RelativeLayout) rootView.findViewById(R.id.rl_progressBar);
        netErrorView = rootView.findViewById(R.id.include_net_error_page);
        retryButton = (Button) rootView.findViewById(R.id.bt_try_again);

        // bindViews must come before refresh and bindListeners, because clearHistoryButton, which
        // bindListeners uses, is found there.
        bindViews(rootView);
        refresh();

        loadHistory();

        bindListeners();
    }

    private void bindListeners() {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes an empty string under the history preference key and hides the section at
                // once.
                PrefUtils.putString(activity, "taoka_search_history", "");
                historyLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 绑定banner、热门搜索和搜索历史控件
     */
    private void bindViews(View view) {
        bannerLayout = (RelativeLayout) view.findViewById(R.id.rl_banner);
        bannerImages = (BannerThreeImages) view.findViewById(R.id.bti_little_banner);
        closeBannerButton = (ImageView) view.findViewById(R.id.iv_banner_close);
        tvHotTag = (TextView) view.findViewById(R.id.tv_hot_tag);
        hotTagList = (TagListView) view.findViewById(R.id.tlv_search_hot);
        hotTagDivider = view.findViewById(R.id.v_line);

        //搜索历史
        historyLayout = (LinearLayout) view.findViewById(R.id.ll_search_history);
        historyTagList = (TagListView) view.findViewById(R.id.tlv_search_history);
        clearHistoryButton = (ImageView) view.findViewById(R.id.iv_search_history_clear);
    }

    /**
     * 读取搜索历史, 并显示
     */
    public void loadHistory() {
        SearchHistoryAdapter historyAdapter = new SearchHistoryAdapter(activity);
        historyAdapter.setTaokaMode(true);
        // Each history string becomes a tag whose title and display title are both that text; a
        // null or empty list hides the section.
        List<String> historyList = historyAdapter.loadHistory();
        if (historyList != null && historyList.size() > 0) {
            List<SearchTagModle> historyModles = new LinkedList<>();
            for (String item : historyList) {
                SearchTagModle historyModle = new SearchTagModle();
                historyModle.setTitle(item);
                historyModle.setDisplay_title(item);
                historyModles.add(historyModle);
            }
            historyTagList.setTags(historyModles);
            historyTagList.setOnTagClickListener(new TagListView.OnTagClickListener() {
                @Override
                public void onTagClick(TextView tv, BaseModle data, int position) {
                    if (data instanceof SearchTagModle) {
                        startSearch(((SearchTagModle) data).getDisplay_title());
                    }
                }
            });
            historyLayout.setVisibility(View.VISIBLE);
        } else {
            historyLayout.setVisibility(View.GONE);
        }
    }

    private String buildTaoKaUrl() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("searchpage", "taoke"); //淘宝券目录

        // Only searchpage=taoke is added; ApiUrls builds the rest of the URL.
        return ApiUrls.buildRequestUrl(activity, ApiUrls.searchPageUrl, params);
    }

    private void startRequest() {
        // Creates the request and its parser but does not send it; refresh sets the cache options
        // and calls start2.
        request = new SearchRequest(activity, buildTaoKaUrl(), handler, REQUEST_TAG);
        request.setListener(new SearchResponseHandler());
    }

    private void refresh() {
        progressBar.setVisibility(View.VISIBLE);
        netErrorView.setVisibility(View.GONE);

        //发请求
        startRequest();
        // These settings must come after startRequest because it replaces request. Reading from
        // cache is off, and the cache tag is today's date in yyyy-MM-dd form.
        request.setCacheKey(cacheKey);
        request.setNeedCache(false);
        request.setCacheTag(DateUtils.formatNow("yyyy-MM-dd"));
        request.start2();
    }

    private void handleError(int httpStatus) {
        // Only HTTP 404 tries the cache fallback; for other failures the caller has already shown
        // the toast, and only the spinner is hidden here.
        if (httpStatus == HttpURLConnection.HTTP_NOT_FOUND) {
            //404时尝试读取缓存
            if (!StringUtils.isEmpty(cacheKey)) {
                // REQUEST_TAG is the only index SearchResponseHandler parses.
                boolean flag = RequestHelper.loadFallbackCache(
                        REQUEST_TAG,
                        new SearchResponseHandler(), //解析缓存数据
                        activity,
                        cacheKey,
                        handler);
                // loadFallbackCache is given the handler and a fresh parser, as a live request is;
                // when it returns false, no cached reply is used and the error page is shown
                // instead.
                if (!flag) {
                    //没有找到缓存, 就显示错误信息
                    netErrorView.setVisibility(View.VISIBLE);
                }
            } else {
                netErrorView.setVisibility(View.VISIBLE);
            }
        }
        progressBar.setVisibility(View.GONE);
    }

    private void showHotTags(List<SearchTagModle> list) {
        // A null or empty list hides the heading, the tags and the divider together.
        if (list != null && list.size() > 0) {
            tvHotTag.setVisibility(View.VISIBLE);
            hotTagList.setVisibility(View.VISIBLE);
            hotTagDivider.setVisibility(View.VISIBLE);
            hotTagList.setTags(list);
            hotTagList.setOnTagClickListener(new TagListView.OnTagClickListener() {
                @Override
                public void onTagClick(TextView tv, BaseModle data, int position) {
                    if (data instanceof SearchTagModle) {
                        startSearch(((SearchTagModle) data).getDisplay_title());
                    }
                }
            });
        } else {
            tvHotTag.setVisibility(View.GONE);
            hotTagList.setVisibility(View.GONE);
            hotTagDivider.setVisibility(View.GONE);
        }
    }

    private void startSearch(String keyword) {
        BannerModle tagBanner = new BannerModle();
        // The search is launched as a synthetic banner of type taoKeSearchResult whose value and
        // name are both the keyword; click_track carries the click event as JSON.
        tagBanner.setSub_type("taoKeSearchResult");
        tagBanner.setSub_value(keyword);
        tagBanner.setSub_name(keyword);
        tagBanner.setBanner_title("淘宝券搜索");
        //保存点击事件
        HashMap<String, Object> params = new HashMap<>();
        params.put("eventName", "点击");
        params.put("searchkeyword", keyword);
        params.put("searchaction", "点击搜索");
        params.put("行为", "点击搜索");
        tagBanner.setClick_track(JsonUtils.toJson(params));

        //启动结果页面
        Bundle bundle = new Bundle();
        activity.setPageParams(
                "淘宝券搜索", "",
                bundle);
        activity.handleBannerClick(
                tagBanner,
                bundle);
        activity.finish();
    }

    /**
     * 搜索请求, 解析搜索标签
     */
    class SearchResponseHandler extends ResponseParser {

        @Override
        public void parseResponse(JSONObject jsonObject, Bundle data, int index) {
            // Other indexes leave the Bundle untouched. requset_ok is set when either tags or
            // banners parse, so a reply with only banners still counts as success; a parse error
            // adds error_msg, and any part already stored stays.
            if (index == REQUEST_TAG) {
                try {
                    if (jsonObject.has("tag")) {
                        String tagJson = jsonObject.getString("tag");
                        if (tagJson != null) {
                            LinkedList<SearchTagModle> tags = JsonUtils.parseList(
                                    new JSONArray(tagJson), SearchTagModle.class);
                            data.putSerializable("tag", tags);
                            data.putBoolean("requset_ok", true);
                        }
                    }

                    if (jsonObject.has("banner")) {
                        String bannerJson = jsonObject.getString("banner");
                        if (!StringUtils.isEmpty(bannerJson)) {
                            LinkedList<BannerModle> banners = JsonUtils.parseList(
                                    new JSONArray(bannerJson), BannerModle.class);
                            data.putSerializable("banner", banners);
                            data.putBoolean("requset_ok", true);
                        }
                    }
                } catch (Exception e) {
                    data.putString("error_msg", "数据解析异常");
                }
            }
        }
    }

    /**
     * A plain subclass of HttpHelper2 that passes its constructor arguments through unchanged.
     */
    class SearchRequest extends HttpHelper2 {

        public SearchRequest(BaseActivity activity, String url,
                             Handler handler, int index) {
            super(activity, url, handler, index);
        }
    }
}
