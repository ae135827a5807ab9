/*
 * Builds and fills the scrolling header of a search or home results page, and runs its navigation
 * and filter bar. initHeader inflates the header and starts one request for header content, while
 * result pages and filter reloads arrive under MSG_SEARCH_PAGE. Each request's JSON is parsed by
 * SearchResponseCallback into a Bundle keyed by its message code, and the handler then passes it
 * to onMessageReceived, which draws each block or hands results to the subclass. The has* flags
 * are shared across these steps: they decide which header views get looked up and are cleared when
 * a block comes back empty. Filter choices live in filterModels and are snapshotted so that a
 * popup closed without confirming can be rolled back.
 */
package com.melredor.zhuanba.home;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.quavotix.common.image.ImageCallback;
import com.quavotix.common.image.ImageLoaderManager;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.adapter.BaseRecyclerAdapter;
import com.melredor.zhuanba.adapter.CategoryBannerAdapter;
import com.melredor.zhuanba.adapter.HotMallAdapter;
import com.melredor.zhuanba.adapter.SearchNavigationAdapter;
import com.melredor.zhuanba.adapter.SearchNavigationAdapter2;
import com.melredor.zhuanba.adapter.SearchNavigationAdapter3;
import com.melredor.zhuanba.adapter.SearchStoreAdapter;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.activity.RefreshListActivity;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.api.HttpHelper2;
import com.melredor.zhuanba.api.response.ResponseParser;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.BannerSectionModle;
import com.melredor.zhuanba.bean.Constdata;
import com.melredor.zhuanba.bean.SearchMallModle;
import com.melredor.zhuanba.bean.SearchNavigationItemModle;
import com.melredor.zhuanba.bean.SearchNavigatonNewModle;
import com.melredor.zhuanba.bean.SearchUrlModle;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.adapter.emoji.FacePagerAdapter;
import com.melredor.zhuanba.utils.ArticleUtils;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.DateUtils;
import com.melredor.zhuanba.utils.DialogUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.utils.ScreenUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.BannerPopupWindow;
import com.melredor.zhuanba.view.BannerThreeImages;
import com.melredor.zhuanba.view.MyListView;
import com.melredor.zhuanba.wedget.viewimage.Animations.SliderAnimation;
import com.melredor.zhuanba.wedget.viewimage.Animations.SliderLayout;
import com.melredor.zhuanba.wedget.viewimage.Indicators.PagerIndicator;
import com.melredor.zhuanba.wedget.viewimage.slider.BannerSlideItem;
import com.melredor.zhuanba.wedget.viewimage.slider.BaseSlideItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索数据展示
 */
public abstract class SearchFragment extends BannerFragment implements SearchNavigationAdapter2.OnFilterSelectedListener,
        SearchNavigationAdapter3.NavigationListener, PagerIndicator.PageChangeListener, BaseSlideItem.OnSliderClickListener {


    /**
     * Minimum spare pixels per navigation tab that calcColumnFit requires before it spreads the
     * tabs evenly across the screen.
     */
    public static final int MIN_ITEM_SPACING = 60;
    /**
     * Message code for header content (banners, malls, categories, bulletin, sections, topics)
     * requested through requestSearch.
     */
    protected static final int MSG_SEARCH_DATA = 1;
    /**
     * Message code for a page of search results; onSelected also uses it to reload only the filter
     * groups, and isDynamicLoading tells the two apart.
     */
    protected static final int MSG_SEARCH_PAGE = 2;
    /**
     * Codes above this value skip the built-in handling: parseExtra parses them and
     * handleRequestResult receives them, and both are empty hooks here.
     */
    private static final int MSG_EXTRA_BASE = 20;
    /**
     * Local timer message with no response data, so onMessageReceived skips the error check for
     * it; it restarts the banner auto-cycle.
     */
    private static final int MSG_SLIDER_START = 10;
    /**
     * Posted by the bulletin TimerTask at each tick, so the TextSwitcher is advanced on the
     * handler thread.
     */
    private static final int MSG_BULLETIN_TICK = 11;
    /**
     * Header content task; requestSearch builds it and initHeader starts it.
     */
    protected HttpHelper2 primaryTask;
    /**
     * Filter reload task started in onSelected.
     */
    protected HttpHelper2 secondaryTask;
    protected Bundle arguments;
    protected View headView;
    /**
     * Number of numbered keys, section1 to section10, that are both parsed from the response and
     * drawn by loadSections; it is static, so every instance shares it.
     */
    private static int sectionCount =10;//每个搜索结果页数据板块个数
    protected AutoCompleteTextView searchEdit;
    protected HashMap<String, String> urlParams;
    protected String pageTag;
    protected RelativeLayout navigationLayout;
    protected RecyclerView navigationRecycler;
    protected List<SearchNavigatonNewModle> navigationList;
    protected SearchNavigationAdapter3 navigationAdapter;
    /**
     * Extra request parameters from the url_params argument, loaded once by buildSearchKeyUrl and
     * merged into every result URL it builds.
     */
    protected HashMap<String, String> savedUrlParams;
    private Timer tickTimer;
    private TimerTask tickTask;
    private ImageView navigationMoreIcon;
    private View navigationSpace;
    private LinearLayoutManager navigationLayoutManager;
    private BannerPopupWindow filterPopup;
    private SearchNavigationAdapter2 filterAdapter;
    private TextView noDataText;
    private View storeListLayout;
    private MyListView storeListView;
    private TextView storeShowMore;
    private SearchStoreAdapter storeAdapter;
    private Dialog progressDialog;
    protected List<SearchMallModle> storeList;
    protected String identifier;
    private RelativeLayout bannerLayout;
    private SliderLayout bannerSlider;
    private RelativeLayout hotMallsLayout;
    private RelativeLayout mallTagLayout;
    private View hotMallsDivider;
    private TextView mallsMoreText;
    private ViewPager mallsPager;
    private LinearLayout mallsDotsContainer;
    /**
     * Page views of the hot-mall pager, kept as a field and cleared before each rebuild.
     */
    private List<View> mallPageViews = new ArrayList<>();
    private View bulletinItem;
    private RelativeLayout hotCategoryLayout;
    private ViewPager categoryPager;
    private LinearLayout categoryDotsContainer;
    private BannerThreeImages littleBanner;
    protected BaseActivity activity;
    protected String lastUrl;
    protected String currentUrl;
    protected int screenWidth;

    protected RelativeLayout progressLayout;
    protected RelativeLayout noDataLayout;
    protected View rootView10;
    protected TextSwitcher bulletinSwitcher;
    /**
     * Bulletin items cycled by the ticker; the response callback replaces this list, and each tick
     * reads whichever list is current.
     */
    protected LinkedList<BannerModle> bulletinList;
    /**
     * Bulletin shown most recently; the switcher's text views open this item when tapped.
     */
    BannerModle currentBulletin;

    protected List<YouHuiListModle> resultList;

    protected boolean noMoreData = false;
    protected boolean hasHotMalls = true;
    protected boolean hasBulletin = true;
    /**
     * Hot-mall grid size, fixed at 4 columns by 2 rows, so one normal mall page holds 8 stores.
     */
    private final int columnCount = 4;//每页列
    private final int rowCount = 2;//每页行

    /**
     * Next bulletin to show; each tick reduces it modulo the list size before use, so a shorter
     * new list cannot push it out of range.
     */
    private int bulletinIndex = 0;
    /**
     * Gap in milliseconds between bulletin ticks, handed to the Timer on each resume.
     */
    private long bulletinIntervalMs = 3000;
    protected boolean hasCategories = true;
    /**
     * Hot-category grid size; the defaults of 5 by 2 are replaced by the column and row counts in
     * the first category item's section data.
     */
    private int categoryColumns = 5;
    private int categoryRows = 2;
    protected boolean hasLittleBanner = true;
    protected boolean hasBanner = true;
    /**
     * False from initHeader until header content arrives; hideLoading runs only once this and
     * hasResultItems are both true.
     */
    protected boolean loadingDone = true;
    protected boolean hasResultItems = true;

    protected boolean isFirstPage = false;
    protected boolean showHotCategoryFirst = true;
    protected boolean isYouHuiStyle = true;
    protected boolean isHome=false;
    protected boolean hasNavigation = true;//是否有分类导航
    protected boolean hasNavigationList = true;
    /**
     * Width per navigation tab from calcColumnFit, or -1 when the titles don't fit and the bar
     * scrolls with a more icon.
     */
    protected int navigationItemWidth = MIN_ITEM_SPACING;
    /**
     * Titles shown on the navigation bar in bar order, used to measure whether the tabs fit.
     */
    List<String> navigationTitles = new ArrayList<>();
    /**
     * Filter groups being edited in the filter popup; each group's default index is its chosen
     * item, with -1 for none.
     */
    protected List<SearchNavigatonNewModle> filterModels = new ArrayList<>();
    /**
     * Snapshot taken when the filter panel opens and when it is confirmed. This list holds the
     * same model objects as filterModels, so the chosen indexes are also copied as strings into
     * savedFilterIndexes and reapplied on restore.
     */
    protected List<SearchNavigatonNewModle> savedFilterModels = new ArrayList<>();
    protected List<String> savedFilterIndexes = new ArrayList<>();
    private List<String> filterTitles = new ArrayList<>();
    private List<String> savedFilterTitles = new ArrayList<>();
    private String savedLowPrice = "";
    private String savedHighPrice = "";
    /**
     * When true, closing a popup rolls the filter state back to the snapshot; the select popup and
     * the confirm button set it false first.
     */
    private boolean restoreFiltersOnDismiss = true;
    /**
     * Set by onSelected so the next MSG_SEARCH_PAGE reply refreshes only the filter groups instead
     * of the result list; loadFilters clears it.
     */
    private boolean isDynamicLoading = false;
    protected boolean showFilter = true;
    protected boolean isLoadingMore = false;
    protected boolean hasStores = true;
    public boolean isDynamicSearch = false;
    protected boolean isYouHuiMode;

    private boolean hasHotTopics = false;
    private boolean hasSections = false;
    private LinearLayout hotTopicsContainer;
    private RelativeLayout hotTopicsLayout;
    private LinearLayout sectionContainer;

    /**
     * Reads the launch arguments into fields and creates both navigation adapters. The arguments
     * bundle must be present, since getBoolean is called on it directly. A missing url_params
     * leaves urlParams null, which makes buildUrl fall back to the identifier argument. The search
     * box is looked up on the host activity, not in this fragment's own views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        isDynamicSearch = arguments.getBoolean("is_dynamic_search", false);
        urlParams = (HashMap<String, String>) arguments.getSerializable("url_params");
        isYouHuiMode = arguments.getBoolean("isYouHuiStyle", false);
        isHome=arguments.getBoolean("isHome",false);
        activity = getBaseActivity();
        screenWidth = ScreenUtils.getScreenWidth(activity);

        bulletinList = new LinkedList<BannerModle>();
        searchEdit = (AutoCompleteTextView) activity.findViewById(R.id.edit_search);
        navigationAdapter = new SearchNavigationAdapter3(activity, this);
        filterAdapter = new SearchNavigationAdapter2(activity, this);
    }

    /**
     * Runs on the handler for every task result and timer message. Codes above MSG_EXTRA_BASE go
     * straight to handleRequestResult. For the two response codes, a false requset_ok flag from
     * SearchResponseCallback or an error_code other than "0" counts as failure: error_msg is shown
     * as a toast and any filter progress dialog is closed. Timer messages carry no response
     * Bundle, so they skip that check.
     */
    @Override
    protected void onMessageReceived(Message msg) {
        super.onMessageReceived(msg);
        int what = msg.what;
        if (what > MSG_EXTRA_BASE) {
            handleRequestResult(msg);
        } else {
            Bundle data = msg.getData();
            if (what != MSG_BULLETIN_TICK && what != MSG_SLIDER_START && (!data.getBoolean("requset_ok") || !data.getString("error_code").equals("0"))) {
                isFirstPage = false;
                hideLoading();
                // A failed results page rolls the page counter back, so the next load-more asks
                // for the same page again; page 1 is left as it is.
                if (what == MSG_SEARCH_PAGE && page > 1) {
                    page--;
                }
                activity.showToast(data.getString("error_msg"));
                dismissProgress();
            } else {
                // Every successful message, timer ticks included, calls the subclass hook before
                // it is dispatched.
                onDataReady();
                switch (what) {
                    case MSG_SEARCH_PAGE:
                        // A filter-only reload started by onSelected refreshes the filter popup
                        // and leaves the result list untouched.
                        if (isDynamicLoading) {
                            loadFilters(data);
                        } else {
                            isLoadingMore = false;
                            showSearchResults(data);
                            // Navigation and stores are redrawn from each results page; once
                            // either comes back empty its flag stays false, so later pages skip
                            // it.
                            if (hasNavigation && hasNavigationList) {
                                loadNavigation(data);
                            }
                            if (hasStores) {
                                loadStores(data);
                            }
                            hasResultItems = true;
                        }
                        break;
                    case MSG_SEARCH_DATA:
                        // Blocks are drawn in this order, and showHotMalls reads hasBanner,
                        // hasLittleBanner and hasCategories, so the first two already reflect this
                        // response while hasCategories still holds its earlier value.
                        if (hasBanner) {
                            showBanners((LinkedList<BannerModle>) data.getSerializable("rows"));
                        }
                        if (hasLittleBanner) {
                            showLittleBanner((LinkedList<BannerModle>) data.getSerializable("little_banner"));
                        }
                        if (hasHotMalls) {
                            showHotMalls((LinkedList<SearchMallModle>) data.getSerializable("hot_malls"));
                        }
                        if (hasCategories) {
                            showHotCategory((LinkedList<BannerModle>) data.getSerializable("guid_category"));
                        }
                        // Sections and hot topics are not gated by a flag; initHeader looks up
                        // their views regardless.
                        loadSections(data);
                        showHotTopics((LinkedList<BannerModle>) data.getSerializable("hot_topics"));
                        if (hasBulletin) {
                            showBulletin((LinkedList<BannerModle>) data.getSerializable("welfare_bulletin"));
                        }
                        // Hands over to the subclass's refreshData once the header blocks are
                        // drawn.
                        loadHomeData(data);

                        loadingDone = true;
                        showHotCategoryFirst = false;
                        break;
                    case MSG_SLIDER_START:
                        if (bannerSlider != null) {
                            bannerSlider.stopAutoCycle();
                            bannerSlider.startAutoCycle(500L, 5000L, true);
                        }
                        break;
                    case MSG_BULLETIN_TICK:
                        try {
                            if (hasBulletin && bulletinList != null) {
                                int bulletinNum = bulletinList.size();
                                if (bulletinNum > 0) {
                                    // Wraps the index into range; with 3 bulletins, an index of 4
                                    // shows item 1 and leaves the index at 2 for the next tick.
                                    bulletinIndex = bulletinIndex % bulletinNum;
                                    if (bulletinIndex >= 0 && bulletinIndex <= bulletinNum) {
                                        currentBulletin = bulletinList.get(bulletinIndex);
                                        bulletinIndex++;
                                        //给前缀字段设置字体颜色
                                        String prefix = currentBulletin.getBanner_vicetitle() + " ";
                                        // The vice title plus a space forms the red prefix; a vice
                                        // title of "Hot" gives a red span over the first 4
                                        // characters.
                                        SpannableStringBuilder builder = new SpannableStringBuilder(prefix + currentBulletin.getBanner_title());
                                        if (activity!=null){
                                            builder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.red)), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                        }
                                        // getNextView is null until showBulletin installs the
                                        // factory, so ticks that come before the first bulletin
                                        // load change nothing.
                                        if (null != bulletinSwitcher && null != bulletinSwitcher.getNextView()) {
                                            bulletinSwitcher.setText(builder);
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // A failure while showing one bulletin is dropped, and the code
                            // carries on to the loading check.
                            if (Constdata.QMM_DEBUG) {
                                ex.printStackTrace();
                            }
                        }
                        break;
                    default:
                        break;
                }
                // The loading view hides only when header content and result items have both
                // arrived; timer ticks also pass through this check.
                if (loadingDone && hasResultItems) {
                    hideLoading();
                }
            }
        }
    }

    /**
     * Empty hook for codes above MSG_EXTRA_BASE, letting subclasses run their own requests through
     * the same handler.
     */
    protected void handleRequestResult(Message msg) {
    }

    /**
     * @category <h3>Resolve Store Data</h3>
     */
    protected void loadStores(Bundle data) {
        // Shows the store list from the storelist key. The adapter starts collapsed, and the
        // expand toggle appears only when there are more than 2 stores. An empty or missing list
        // hides the block and clears hasStores, so later pages stop loading stores.
        storeList = (List<SearchMallModle>) data.getSerializable("storelist");
        if (storeList != null && storeList.size() > 0) {
            storeAdapter = new SearchStoreAdapter(activity, storeList);
            storeAdapter.setExpanded(false);
            storeListView.setAdapter(storeAdapter);
            storeListLayout.setVisibility(View.VISIBLE);
            if (storeList.size() > 2) {
                storeShowMore.setVisibility(View.VISIBLE);
                storeShowMore.setText("展开全部");
            } else {
                storeShowMore.setVisibility(View.GONE);
            }
        } else {
            hasStores = false;
            storeListLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Logs a click through a banner that carries only tracking data, then opens the store. The
     * search keyword is added when the arguments hold a search_key. Stores with isKfc "1" open
     * through openKfcStore, which also takes the English name; all others open through openMall.
     */
    private void openStore(SearchMallModle store) {
        // fake BannerModle
        BannerModle banner = new BannerModle();
        // forge special banner, upload track message
        HashMap<String, Object> trackParams = new HashMap<>();
        trackParams.put("eventName", "点击");
        if (arguments.containsKey("search_key")) {
            SearchUrlModle searchKey = (SearchUrlModle) arguments.getSerializable("search_key");
            if (searchKey != null) {
                trackParams.put("searchkeyword", searchKey.getValue());
            }
        }
        trackParams.put("searchaction", "点击搜索结果");
        trackParams.put("标题", "商家-" + store.getName());
        banner.setClick_track(JsonUtils.toJson(trackParams));
        activity.trackBundle(banner, arguments, true);
        // open store
        if ("1".equals(store.getIsKfc())) {
            activity.openKfcStore(store.getName(), store.getEname(), store.getSite(), null);
        } else {
            activity.openMall(store.getName(), store.getSite(), null);
        }
    }

    /**
     * @category <h3>Resolve filter category</h3>
     */
    private void loadFilters(Bundle data) {
        // Handles the reply to onSelected. It closes the progress dialog, then rebuilds the filter
        // groups from search_fenlei, keeping only filter entries that have items. The first item
        // of each group is its heading: it moves to filterTitles and is removed, and the default
        // index is lowered by one to match, so "2" becomes "1" and "0" becomes "-1", meaning
        // nothing chosen. The groups are sorted before the adapter gets them.
        isDynamicLoading = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        List<SearchNavigatonNewModle> newList = (List<SearchNavigatonNewModle>) data.getSerializable("search_fenlei");
        // An empty reply empties the popup list and shows the no-data text, while filterModels
        // keeps its old content.
        if (newList == null || newList.size() == 0) {
            filterAdapter.clearModels();
            noDataText.setVisibility(View.VISIBLE);
            return;
        }
        filterModels.clear();
        filterTitles.clear();
        for (SearchNavigatonNewModle navigationModel : newList) {
            List<SearchNavigationItemModle> items = navigationModel.getItemModles();
            if (items != null && items.size() > 0 && "filter".equals(navigationModel.getType())) {
                filterTitles.add(items.get(0).getTitle());
                navigationModel.setDefaultItemIndex("" + (parseIndex(navigationModel.getDefaultItemIndex()) - 1));
                items.remove(0);
                filterModels.add(navigationModel);
            }
        }
        // clear old models
        filterAdapter.clearModels();
        filterAdapter.setFilterTitles(filterTitles);
        // load new models
        Collections.sort(filterModels);
        filterAdapter.addModels(filterModels);
    }

    /**
     * Called at the start of every successful message, before it is dispatched.
     */
    protected abstract void onDataReady();

    /**
     * Subclass parsing for MSG_SEARCH_PAGE replies; the three parse hooks run in order, and an
     * exception in any of them marks the request failed.
     */
    protected abstract void parseSearchFenlei(JSONObject rs, Bundle data);

    protected abstract void parseSectionData(JSONObject rs, Bundle data);

    protected abstract void parseListCategory(JSONObject rs, Bundle data);

    /**
     * Draws the result list from a MSG_SEARCH_PAGE Bundle.
     */
    protected abstract void showSearchResults(Bundle data);

    /**
     * Fills a BannerThreeImages block and wires its clicks. Each click copies the fragment
     * arguments into a fresh Bundle, hands the banner to the activity, and logs an analytics event
     * with the given position, name and section plus the banner title.
     */
    private void bindBannerImages(BannerThreeImages container, List<BannerModle> bannerList,
                                  final String position, final String section,
                                  final String navName, final String clickTrack) {
        container.bindBanners(bannerList, clickTrack);
        container.setBannerOnClick(new BannerThreeImages.OnBannerClickListener() {
            @Override
            public void onBannerClick(View view, BannerModle banner) {
                Bundle b = new Bundle();
                activity.copyBannerParams(arguments, b);
                activity.handleBannerClick(banner, b);
                activity.trackAnalytics(activity, position, navName, section, banner.getBanner_title());
            }
        });
    }

    /**
     * 初始化热门专题
     *
     * @param hotTopics 热门专题
     */
    private void showHotTopics(List<BannerModle> hotTopics) {
        // Shows up to 4 hot topics, each as an inflated row with a formatted time, a title and a
        // click that opens the topic; 6 topics give 4 rows. The container is emptied first, so a
        // repeated load replaces the rows instead of adding to them.
        if (hotTopics == null || hotTopics.size() < 1) {
            hasHotTopics = false;
            hotTopicsLayout.setVisibility(View.GONE);
            return;
        }
        hasHotTopics = true;
        hotTopicsLayout.setVisibility(View.VISIBLE);
        if (hotTopicsContainer == null) {
            return;
        }
        hotTopicsContainer.removeAllViews();
        final int show_count = hotTopics.size() > 4 ? 4 : hotTopics.size();
        //最多显示4个热门专题
        for (int i = 0; i < show_count; i++) {
            final BannerModle hot = hotTopics.get(i);
            View item_li = LayoutInflater.from(activity).inflate(R.layout.item_hot_topics, null);
            TextView topicTime = (TextView) item_li.findViewById(R.id.tv_topic_time);
            String showTime = DateUtils.formatSmartTime(hot.getBanner_version());
            topicTime.setText(showTime);

            TextView topicTitle = (TextView) item_li.findViewById(R.id.tv_topic_title);
            topicTitle.setText(hot.getBanner_title());
            try {
                // titleColor in the banner params sets the title color; a value Color.parseColor
                // cannot read throws and is ignored, which keeps the layout's color.
                String tcolor = JsonUtils.getParam(hot.getBanner_params(), "titleColor");
                if (!StringUtils.isEmpty(tcolor)) {
                    topicTitle.setTextColor(Color.parseColor(tcolor));
                }
            } catch (Exception e) {

            }
            item_li.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null) {
                        Bundle b = new Bundle();
                        activity.copyBannerParams(arguments, b);
                        activity.handleBannerClick(hot, b);
                    }
                }
            });
            hotTopicsContainer.addView(item_li);
        }
    }

    /**
     * 初始化多宫格模块数据
     */

    private void loadSections(Bundle data) {
        //初始化标志位
        hasSections = false;
        // Rebuilds the section area from scratch: it clears hasSections and the container, adds
        // the new-user block if present, then adds one BannerThreeImages per non-empty key from
        // section1 to section10, in key order. If only section2 and section5 are present, two
        // blocks are added, tracked as 多宫格2 and 多宫格5.
        if (sectionContainer != null) {
            sectionContainer.removeAllViews();
        }
        //新手模块
        loadNewUserSection(data);
        for (int i = 1; i <= sectionCount; i++) {
            String section_position = "section" + i;
            String section_name = "多宫格" + i;
            LinkedList<BannerModle> bannerModles = (LinkedList<BannerModle>) data.getSerializable(section_position);
            if (bannerModles != null && bannerModles.size() > 0) {
                BannerThreeImages mSection = new BannerThreeImages(activity);
                mSection.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                bindBannerImages(mSection, bannerModles, "home_section", section_position, section_name, null);
                sectionContainer.addView(mSection);
                hasSections = true;

            }
        }
    }

    /**
     * 新用户模块
     */

    private void loadNewUserSection(Bundle data) {
        // The new-user block appears only while the new_user preference is "1", and it is placed
        // ahead of the numbered sections.
        String new_user = PrefUtils.getString(activity, "new_user", "0");
        if ("1".equals(new_user)) {
            LinkedList<BannerModle> bannerModles = (LinkedList<BannerModle>) data.getSerializable("new_user");
            if (bannerModles != null && bannerModles.size() > 0) {
                BannerThreeImages mSection = new BannerThreeImages(activity);
                mSection.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                bindBannerImages(mSection, bannerModles, "new_user", "new_user", "新手活动", null);
                sectionContainer.addView(mSection);
                hasSections = true;
            }
        }
    }

    /**
     * The Bundle is not read; this only asks the subclass to refresh.
     */
    private void loadHomeData(Bundle data) {
        refreshData();
    }


    @Override
    public void onResume() {
        // The slider restarts 4 s after resume. The bulletin ticker begins after 500 ms and
        // repeats every bulletinIntervalMs.
        handler.sendEmptyMessageDelayed(MSG_SLIDER_START, 4000);
        // Each resume makes a new Timer, which pairs with the cancel in onPause.
        if (handler != null) {
            startBulletinTimer(500, bulletinIntervalMs);
        }
        super.onResume();
    }

    /**
     * Finds the progress and no-data layouts inside the given view.
     */
    protected void initViews(View view) {
        progressLayout = (RelativeLayout) view.findViewById(R.id.rl_progressBar);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_no_data);
    }

    /**
     * Hiding the page stops the slider, and showing it again schedules the restart message after 4
     * s. The bulletin timer is not touched either way.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (bannerSlider != null) {
                bannerSlider.stopAutoCycle();
            }
        } else {
            handler.sendEmptyMessageDelayed(MSG_SLIDER_START, 4000);
        }
    }

    /**
     * Stops both the slider and the bulletin timer while the page is paused.
     */
    @Override
    public void onPause() {
        if (bannerSlider != null) {
            bannerSlider.stopAutoCycle();
        }
        stopBulletinTimer();
        super.onPause();
    }

    /**
     * Empty here; the store list's collapse action calls it, so subclasses can refresh at that
     * point.
     */
    @Override
    public void onRefresh() {

    }

    /**
     * banner轮播图（导航）
     */
    private void showBanners(LinkedList<BannerModle> result) {
        // Sizes the slider box and loads one slide per banner. The default height is
        // screenWidth*4/9, which is 480 px on a 1080 px screen. When the first banner's section
        // gives a row count and height ratios, the height is the sum of screenWidth/ratio over the
        // rows; 2 rows with ratios 2 and 4 give 540 + 270 = 810. Any exception while building
        // hides the banner and clears hasBanner.
        try {
            if (result == null || result.size() <= 0) {
                hasBanner = false;
                bannerLayout.setVisibility(View.GONE);
                return;
            }
            ViewGroup.LayoutParams layoutParams = bannerLayout.getLayoutParams();
            float bannerHeight = screenWidth * 4 / 9;//默认比例

            BannerModle banner = result.get(0);
            BannerSectionModle bannerSectionModle = banner.getBannerSectionObject();
            if (bannerSectionModle != null) {
                if (!StringUtils.isEmpty(bannerSectionModle.getSection_row_count())) {
                    int section_row_count = Integer.parseInt(bannerSectionModle.getSection_row_count());
                    float[] heightRatio = bannerSectionModle.getHeightRatio();
                    if (heightRatio != null && heightRatio.length > 0) {
                        bannerHeight = 0;
                        for (int i = 0; i < section_row_count; i++) {
                            bannerHeight += screenWidth / heightRatio[i];
                        }
                    }
                }
            }
            // A computed height of 0 or less falls back to the 4:9 default.
            layoutParams.height = (int) (bannerHeight > 0 ? bannerHeight : screenWidth * 4 / 9);
            bannerLayout.setLayoutParams(layoutParams);
            bannerLayout.setVisibility(View.VISIBLE);
            bannerSlider.removeAllSliders();
            for (BannerModle item : result) {
                BannerSlideItem bannerSlideItem = new BannerSlideItem(getActivity());
                bannerSlideItem.setOnSliderClickListener(this);
                bannerSlideItem.setImageUrl(item.getBanner_pic(), screenWidth, bannerLayout.getLayoutParams().height);
                // Each slide keeps its banner and title in its own Bundle, and onSliderClick reads
                // them back under extra and position.
                Bundle b = bannerSlideItem.getBundle();
                b.putSerializable("extra", item);
                b.putString("position", item.getBanner_title());
                bannerSlider.addSlider(bannerSlideItem);
            }
            bannerSlider.setPresetTransformer(SliderLayout.PresetTransformer.Default);
            bannerSlider.setCustomIndicator((PagerIndicator) headView.findViewById(R.id.custom_indicator));
            bannerSlider.setCustomAnimation(new SliderAnimation());
            bannerSlider.getPagerIndicator().setVPPageChangeAction(this);

        } catch (Exception e) {
            if (Constdata.QMM_DEBUG) {
                e.printStackTrace();
            }
            hasBanner = false;
            bannerLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Builds the header request URL from the identifier argument and an optional barno, and
     * records the identifier for later result URLs. The LinkedHashMap keeps identifier ahead of
     * barno.
     */
    private String buildSearchUrl() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("identifier", arguments.getString("identifier"));
        if (arguments != null && arguments.containsKey("barno")) {
            params.put("barno", arguments.getString("barno"));
        }
        identifier = arguments.getString("identifier");
        return ApiUrls.buildRequestUrl(activity, ApiUrls.bannerListUrl, params);
    }

    /**
     * Subclass hook, run after the header content is drawn.
     */
    protected abstract void refreshData();

    /**
     * Builds the header URL from the caller's parameters, or from the arguments when those are
     * null or empty. barno is written into the caller's own map, and identifier is taken from that
     * map, so a map without that key sets identifier to null.
     */
    protected String buildUrl(HashMap<String, String> params) {
        if (params == null || params.size() == 0) {
            return buildSearchUrl();
        }
        if (arguments != null && arguments.containsKey("barno")) {
            params.put("barno", arguments.getString("barno"));
        }
        identifier = params.get("identifier");
        return ApiUrls.buildRequestUrl(activity, ApiUrls.bannerListUrl, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissPopupSafely(filterPopup);
        DialogUtils.cancelDialogSafely(progressDialog);
    }

    /**
     * Opens the banner stored in the slide's Bundle and logs its title. A failure here hides the
     * whole banner block and clears hasBanner.
     */
    @Override
    public void onSliderClick(BaseSlideItem baseSlideItem) {
        try {
            Bundle b2 = new Bundle();
            activity.copyBannerParams(arguments, b2);
            BannerModle banner = (BannerModle) baseSlideItem.getBundle().getSerializable("extra");
            activity.handleBannerClick(banner, b2);
            String position = baseSlideItem.getBundle().getString("position");
            activity.trackAnalytics(activity, "home_banner_rows", "轮转图", "position", position);
        } catch (Exception e) {
            if (Constdata.QMM_DEBUG) {
                e.printStackTrace();
            }
            hasBanner = false;
            bannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the filter adapter, and only "1" starts a reload. It resets page to 1, sets
     * isDynamicLoading so the reply goes to loadFilters, and shows a progress dialog the user
     * cannot cancel. loadFilters closes the dialog on success; on failure, dismissProgress closes
     * it. The request URL is built from the current navigation and filter choices.
     */
    @Override
    public void onSelected(String filter) {
        // 改变数据请求模式
        if (filter == null || !"1".equals(filter)) {
            return;
        }
        isDynamicLoading = true;
        page = 1;
        progressDialog = DialogUtils.createProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        String requestUrl = buildSearchKeyUrl();
        secondaryTask = new SearchRequestTask(activity, requestUrl, handler, MSG_SEARCH_PAGE);
        secondaryTask.setListener(new SearchResponseCallback());
        secondaryTask.setCacheKey(requestUrl);
        secondaryTask.setCacheVersion(300);
        secondaryTask.setNeedCache(false);
        secondaryTask.start2();
    }


    /**
     * Builds the result URL for the current page and choices. It returns null when search_key is
     * missing or has an empty type or value, or when encoding fails. Keys go in this order, with
     * any later put replacing an equal key: the search type mapped to the URL-encoded value,
     * barno, the url_params argument, the navigation and filter choices, pagesize 20, pageindex
     * and identifier. A value of "a b" is encoded as "a+b".
     */
    public String buildSearchKeyUrl() {
        SearchUrlModle search_key = (SearchUrlModle) arguments.getSerializable("search_key");
        if (search_key == null) {
            return null;
        }
        String type = search_key.getType();
        String search_value = search_key.getValue();
        if (StringUtils.isEmpty(type) || StringUtils.isEmpty(search_value)) {
            return null;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            params.put(type, URLEncoder.encode(search_value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            activity.showToast("参数解析异常");
            return null;
        }
        // url_params is read only once and then kept, so later calls reuse the same map.
        if (savedUrlParams == null) {
            savedUrlParams = (HashMap<String, String>) arguments.getSerializable("url_params");
            if (savedUrlParams == null) {
                savedUrlParams = new HashMap<String, String>();
            }
        }
        if (arguments != null && arguments.containsKey("barno")) {
            params.put("barno", arguments.getString("barno"));
        }
        params.putAll(savedUrlParams);
        appendFilterParams(params);
        params.put("pagesize", "20");
        params.put("pageindex", String.valueOf(page));
        if (!StringUtils.isEmpty(identifier)) {
            params.put("identifier", identifier);
        }
        // Dynamic search uses the other list endpoint and adds youhuitype 19.
        if (isDynamicSearch) {
            params.put("youhuitype", "19");
            return ApiUrls.buildRequestUrl(activity, ApiUrls.zdmListUrl, params);
        } else {
            return ApiUrls.buildRequestUrl(activity, ApiUrls.searchResultUrl, params);
        }

    }

    /**
     * Adds request parameters for each chosen option. For every bar entry that isn't a filter and
     * has a valid index, it merges in the chosen item's post parameters along with subcategoryno,
     * which is the entry's article_id or "0"; later entries overwrite equal keys. Filter groups
     * follow with the same index rule, then the adapter's price range. Nothing is added, prices
     * included, when navigationList is null or empty.
     */
    protected void appendFilterParams(HashMap<String, String> params) {
        if (navigationList != null && navigationList.size() > 0) {

            for (int i = 0; i < navigationList.size(); i++) {
                SearchNavigatonNewModle model = navigationList.get(i);
                if ("filter".equals(model.getType())) {
                    continue;
                }
                String s = model.getDefaultItemIndex();
                int index = parseIndex(s);

                // -1, from an unset or unreadable index, means nothing is chosen in this entry.
                if (index < 0) {
                    continue;
                }
                if (model.getItemModles().size() > index) {
                    SearchNavigationItemModle item = model.getItemModles().get(index);
                    params.putAll(JsonUtils.toMap(item.getParams().getPostParams()));
                    if (!StringUtils.isEmpty(model.getArticle_id())) {
                        params.put("subcategoryno", model.getArticle_id());
                    } else {
                        params.put("subcategoryno", "0");
                    }
                }
            }
            if (filterModels != null && filterModels.size() > 0) {
                for (int i = 0; i < filterModels.size(); i++) {
                    int index;
                    String str = filterModels.get(i).getDefaultItemIndex();
                    // Same rule as parseIndex: a missing or non-numeric index counts as -1.
                    try {
                        index = Integer.parseInt(str);
                    } catch (Exception e) {
                        e.printStackTrace();
                        index = -1;
                    }


                    if (index < 0) {
                        continue;
                    }
                    if (filterModels.get(i).getItemModles().size() > index) {
                        SearchNavigationItemModle item = filterModels.get(i).getItemModles().get(index);
                        params.putAll(JsonUtils.toMap(item.getParams().getPostParams()));
                    }
                }
            }
            if (filterAdapter != null) {
                params.put("low_price", filterAdapter.getMinPrice());
                params.put("high_price", filterAdapter.getMaxPrice());
            }
        }
    }

    /**
     * Prepares the header content task but does not start it; the caller must start it, as
     * initHeader does with start2. The URL is kept in lastUrl and also serves as the cache key,
     * while caching itself is turned off.
     */
    public void requestSearch(HashMap<String, String> params) {
        String url = buildUrl(params);
        primaryTask = new SearchRequestTask(activity, url, handler, MSG_SEARCH_DATA);
        lastUrl=url;
        primaryTask.setCacheKey(lastUrl);
        primaryTask.setCacheVersion(300);
        primaryTask.setNeedCache(false);
        primaryTask.setListener(new SearchResponseCallback());
    }

    /**
     * The TimerTask runs on the Timer's own thread, so it only posts MSG_BULLETIN_TICK and leaves
     * the view update to the handler. A java.util.Timer cannot be scheduled again once cancelled,
     * which is why each call makes a new one.
     */
    private void startBulletinTimer(long delay, long period) {
        tickTimer = new Timer();
        tickTask = new TimerTask() {

            @Override
            public void run() {
                if (hasBulletin) {
                    handler.sendEmptyMessage(MSG_BULLETIN_TICK);
                }
            }
        };
        tickTimer.schedule(tickTask, delay, period);
    }

    /**
     * Cancels both the task and the timer; the null checks let it run before any timer has been
     * made.
     */
    public void stopBulletinTimer() {
        if (null != tickTask) {
            tickTask.cancel();
        }

        if (null != tickTimer) {
            tickTimer.cancel();
        }
    }

    /**
     * Sets the view's background from a remote image; an empty URL or a failed load falls back to
     * white.
     */
    private void loadBackground(final View target, String url) {
        if (StringUtils.isEmpty(url)) {
            if (activity != null) {
                target.setBackgroundColor(activity.getResources().getColor(R.color.white));
            }
        } else {
            ImageLoaderManager.getLoader(0).loadDrawable(activity, url, new ImageCallback<Drawable>() {
                @Override
                public void onSuccess(Drawable result) {
                    target.setBackgroundDrawable(result);
                }

                @Override
                public void onFailure(Throwable e) {
                    if (activity != null) {
                        target.setBackgroundColor(activity.getResources().getColor(R.color.white));
                    }
                }
            });
        }
    }

    /**
     * The little banner stays hidden until showLittleBanner has data.
     */
    private void initLittleBanner(View view) {
        littleBanner = (BannerThreeImages) view.findViewById(R.id.bti_little_banner);
        littleBanner.setVisibility(View.GONE);
    }

    /**
     * Only lists of 1 to 3 banners are shown; 4 banners hide the block and clear hasLittleBanner.
     */
    private void showLittleBanner(LinkedList<BannerModle> result) {
        if (result == null || result.size() <= 0 || result.size() > 3) {
            hasLittleBanner = false;
            littleBanner.setVisibility(View.GONE);
            return;
        }
        littleBanner.setVisibility(View.VISIBLE);
        bindBannerImages(littleBanner, result, "home_little_banner", "position", "三宫格", "littleBanner");
    }

    /**
     * Finds the hot-mall views and starts the block hidden; MallPageListener keeps the dots in
     * step with the pager.
     */
    private void initHotMalls(View view) {
        hotMallsLayout = (RelativeLayout) view.findViewById(R.id.rl_hot_malls);
        mallTagLayout = (RelativeLayout) view.findViewById(R.id.rl_mall_tag);
        hotMallsDivider = view.findViewById(R.id.v_hot_malls);
        mallsMoreText = (TextView) view.findViewById(R.id.tv_malls_more);
        mallsPager = (ViewPager) view.findViewById(R.id.vp_main_malls);
        mallsPager.setOnPageChangeListener(new MallPageListener());
        mallsDotsContainer = (LinearLayout) view.findViewById(R.id.ll_malls_dots_container);
        hotMallsLayout.setVisibility(View.GONE);
        hotMallsDivider.setVisibility(View.GONE);
    }

    /**
     * Shows the hot-mall pager. The divider and tag appear only when a block above may be showing,
     * and the more text opens the full store list.
     */
    private void showHotMalls(LinkedList<SearchMallModle> malls) {
        if (malls == null || malls.size() <= 0) {
            hasHotMalls = false;
            hotMallsLayout.setVisibility(View.GONE);
            return;
        }

        hotMallsLayout.setVisibility(View.VISIBLE);
        if (hasBanner || hasLittleBanner || hasCategories) {
            hotMallsDivider.setVisibility(View.VISIBLE);
            mallTagLayout.setVisibility(View.VISIBLE);
        }
        showMallPages(malls);
        mallsMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAllStores();
            }
        });
    }

    @Override
    public void onListModeChanged(boolean listMode) {

    }

    @Override
    public void onRefreshType(String type) {

    }

    private void initBulletin(View view) {
        bulletinSwitcher = (TextSwitcher) view.findViewById(R.id.ts_bulletin_title);
        bulletinItem = view.findViewById(R.id.in_item_bulletin);
    }

    /**
     * Shows the bulletin row and installs the text factory, while the ticker supplies the text.
     * Pending ticks are dropped and the switcher's views removed first, because ViewSwitcher
     * accepts only two children and setFactory adds two new ones. An empty list hides the row and
     * clears hasBulletin, which also stops the TimerTask from posting ticks.
     */
    private void showBulletin(LinkedList<BannerModle> bulletins) {
        if (bulletins == null || bulletins.size() <= 0) {
            hasBulletin = false;
            bulletinItem.setVisibility(View.GONE);
            return;
        }
        handler.removeMessages(MSG_BULLETIN_TICK);
        bulletinSwitcher.removeAllViews();
        int list_size = bulletins.size();
        bulletinItem.setVisibility(View.VISIBLE);
        bulletinSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                // Each generated view is a single line, ellipsized at the end, and when tapped it
                // opens whichever bulletin is current at that moment.
                TextView tv = new TextView(activity);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tv.setSingleLine();
                tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (currentBulletin != null) {
                            Bundle b = new Bundle();
                            activity.copyBannerParams(arguments, b);
                            activity.handleBannerClick(currentBulletin, b);
                            activity.trackAnalytics(activity, "home_welfare_bulletin", "优惠快报", "position", currentBulletin.getBanner_title());
                        }
                    }
                });
                return tv;
            }
        });

    }

    /**
     * Finds the category views and starts the block hidden; CategoryPageListener keeps the dots in
     * step with the pager.
     */
    private void initHotCategory(View view) {
        hotCategoryLayout = (RelativeLayout) view.findViewById(R.id.rl_hot_category);
        categoryPager = (ViewPager) view.findViewById(R.id.vp_main_category);
        categoryPager.setOnPageChangeListener(new CategoryPageListener());
        categoryDotsContainer = (LinearLayout) view.findViewById(R.id.ll_dots_container);
        hotCategoryLayout.setVisibility(View.GONE);
    }

    /**
     * Draws the hot-category pager, sized from the first item's section data. Column and row
     * counts replace the defaults when given, and non-positive values reset to 5 and 2. The height
     * is the sum of screenWidth/ratio over the first categoryRows ratios, or screenWidth*2*rows/9
     * when there are no ratios, which is 1080*2*2/9 = 480. Without section data the height stays
     * screenWidth*4/9 and the background is white.
     */
    protected void showHotCategory(LinkedList<BannerModle> categories) {
        if (categories == null || categories.size() <= 0) {
            hasCategories = false;
            hotCategoryLayout.setVisibility(View.GONE);
            return;
        }
        hotCategoryLayout.setVisibility(View.VISIBLE);
        float bannerHeight = screenWidth * 4 / 9;//默认比例
        BannerModle banner = categories.get(0);
        BannerSectionModle bannerSectionModle = banner.getBannerSectionObject();
        if (bannerSectionModle != null) {
            loadBackground(hotCategoryLayout, bannerSectionModle.getSection_bg_n());
            if (!StringUtils.isEmpty(bannerSectionModle.getSection_column_count())) {
                categoryColumns = Integer.parseInt(bannerSectionModle.getSection_column_count());
                categoryColumns = categoryColumns > 0 ? categoryColumns : 5;//默认5列
            }
            if (!StringUtils.isEmpty(bannerSectionModle.getSection_row_count())) {
                categoryRows = Integer.parseInt(bannerSectionModle.getSection_row_count());
                categoryRows = categoryRows > 0 ? categoryRows : 2;//默认2行
            }
            float[] heightRatio = bannerSectionModle.getHeightRatio();
            if (heightRatio != null && heightRatio.length > 0) {
                bannerHeight = 0;
                for (int i = 0; i < categoryRows && i < heightRatio.length; i++) {
                    bannerHeight += screenWidth / heightRatio[i];
                }
            } else {
                bannerHeight = screenWidth * 2 * categoryRows / 9;
            }
        } else {
            if (activity != null) {
                hotCategoryLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
            }
        }
        ViewGroup.LayoutParams layoutParams = hotCategoryLayout.getLayoutParams();
        layoutParams.height = (int) bannerHeight;
        hotCategoryLayout.setLayoutParams(layoutParams);
        showCategoryPages(categories);
    }

    /**
     * True when any header block is still enabled; initHeader builds no header when every flag is
     * false.
     */
    protected boolean hasContent() {
        return hasBanner || hasLittleBanner || hasHotMalls || hasCategories || hasBulletin || hasSections || hasHotTopics;
    }

    /**
     * Inflates the header and looks up views only for blocks whose flag is set, so a flag cleared
     * before this call leaves that block's views unset; the same flags gate the show calls in
     * onMessageReceived. The header is added before the content request starts, and loadingDone is
     * cleared so the loading view stays up until the content arrives.
     */
    protected void initHeader() {
        if (!hasContent()) {
            return;
        }
        headView = LayoutInflater.from(activity).inflate(R.layout.item_head_banner_new, null);
        isYouHuiStyle = true;
        sectionContainer = (LinearLayout) headView.findViewById(R.id.ll_section);
        if (hasBanner) {
            bannerLayout = (RelativeLayout) headView.findViewById(R.id.rl_slider);
            bannerSlider = (SliderLayout) headView.findViewById(R.id.slider);
        }
        if (hasLittleBanner) {
            initLittleBanner(headView);
        }
        if (hasHotMalls) {
            initHotMalls(headView);
        }
        if (hasCategories) {
            initHotCategory(headView);
        }
        if (hasBulletin) {
            initBulletin(headView);
        }
        if (hasNavigation) {
            initNavigation(headView);
        }
        if (hasStores) {
            initStoreList(headView);
        }

        // Hot topics and sections are always looked up, because their show calls are not gated by
        // a flag.
        hotTopicsLayout = (RelativeLayout) headView.findViewById(R.id.rl_hot_topics);
        hotTopicsContainer = (LinearLayout) headView.findViewById(R.id.ll_hot_topics);

        addHeaderView(headView);
        if (isYouHuiStyle) {
            requestSearch(urlParams);
        } else {
            categoryColumns = 4;
            hasBanner = false;
        }
        if (primaryTask != null) {
            primaryTask.start2();
        }
        loadingDone = false;
    }

    /**
     * Subclass places the header view in its own list.
     */
    protected abstract void addHeaderView(View view);

    /**
     * Empty hook that parses responses for codes above MSG_EXTRA_BASE.
     */
    protected void parseExtra(JSONObject rs, Bundle data, int msgWhat) {
    }

    /**
     * 初始化店铺列表
     */
    private void initStoreList(View view) {
        // Wires the store list: a tap opens the tapped entry of storeList, and the toggle switches
        // the adapter between expanded and collapsed, calling onRefresh after it collapses.
        storeListLayout = view.findViewById(R.id.include_store_list);
        storeListView = (MyListView) storeListLayout.findViewById(R.id.lv_stores);
        storeShowMore = (TextView) storeListLayout.findViewById(R.id.tv_store_show_more);
        storeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openStore(storeList.get(position));
            }
        });
        storeShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!storeAdapter.isExpanded()) {
                    storeAdapter.setExpanded(true);
                    storeShowMore.setText("收起");
                } else {
                    storeAdapter.setExpanded(false);
                    storeShowMore.setText("展开全部");
                    onRefresh();
                }
            }
        });
    }

    @Override
    public void onRefreshVisibility(boolean idle) {
        // Passes the idle state straight to setRefreshEnabled.
        setRefreshEnabled(idle);
    }

    /**
     * Rounds total/(columns*rows) up. In a 5 x 2 grid, 11 items give 1 full page plus 1 left over,
     * so 2 pages; 0 items give 0 pages.
     */
    private int countPages(int total, int columnCount, int rowCount) {
        int pages = total / (columnCount * rowCount);
        int mod = total % (columnCount * rowCount);
        if (mod != 0) {
            pages++;
        }
        return pages;
    }

    /**
     * Builds one pager page holding the slice for pageIndex, laid out in a grid of categoryColumns
     * columns. With 11 items and 10 per page, page 0 takes items 0 to 9 and page 1 takes item 10
     * alone, since the end is clamped to the size. A tap reads JSON from the tv_category_info text
     * in the tapped view and rebuilds the banner from it.
     */
    private View buildCategoryPage(LinkedList<BannerModle> allBanners, int pageIndex) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pageRoot = inflater.inflate(R.layout.item_main_category_recycleview, null);
        RecyclerView rv = (RecyclerView) pageRoot.findViewById(R.id.rv_main_category);
        final GridLayoutManager glm = new GridLayoutManager(activity, categoryColumns);
        List<BannerModle> pageItems = new ArrayList<>();
        int perPageCount = categoryColumns * categoryRows;
        int totalCount = allBanners.size();
        int endIndex = (pageIndex + 1) * perPageCount;
        int startIndex = pageIndex * perPageCount;
        endIndex = endIndex > totalCount ? totalCount : endIndex;
        pageItems.addAll(allBanners.subList(startIndex, endIndex));
        CategoryBannerAdapter adapter = CategoryBannerAdapter.create(activity);
        JsonUtils.toMap(allBanners.get(0).getBanner_params());
        adapter.appendItems(pageItems);
        rv.setLayoutManager(glm);
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<BannerModle>() {
            @Override
            public void onItemClick(View view, int position, BannerModle model) {
                TextView info = (TextView) view.findViewById(R.id.tv_category_info);
                View flag = view.findViewById(R.id.v_flag);
                if (info != null) {
                    try {
                        String json = info.getText().toString();
                        JSONObject jsonObject = new JSONObject(json);
                        BannerModle banner = JsonUtils.parseObject(jsonObject, BannerModle.class);
                        if (banner != null) {
                            // A banner flagged "1" loses its marker on tap and is recorded as read
                            // under its title.
                            if ("1".equals(banner.getBanner_flag())) {
                                if (flag != null) {
                                    flag.setVisibility(View.GONE);
                                    ArticleUtils.markRead(activity, banner.getBanner_title());
                                }
                            }
                            // Both branches open the banner; only the analytics event differs
                            // between the two styles.
                            if (isYouHuiStyle) {
                                activity.trackAnalytics(activity, "home_hot_category", "热门分类", "type", banner.getBanner_title());
                                Bundle b = new Bundle();
                                activity.copyBannerParams(arguments, b);
                                activity.handleBannerClick(banner, b);
                            } else {
                                activity.trackAnalytics(activity, "malls", "商家大全_推荐", "shop", banner.getBanner_title());
                                Bundle b = new Bundle();
                                activity.copyBannerParams(arguments, b);
                                activity.handleBannerClick(banner, b);
                            }
                        }
                    } catch (Exception e) {
                        if (Constdata.QMM_DEBUG) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        return pageRoot;
    }

    /**
     * Replaces the pager pages and the dot row, adding one page and one dot per page. The dots are
     * hidden when there is a single page, and the first dot starts selected.
     */
    @SuppressLint("NewApi")
    private void showCategoryPages(LinkedList<BannerModle> categories) {
        int pageCount = countPages(categories.size(), categoryColumns, categoryRows);
        List<View> categoryPageViews = new ArrayList<>();
        if (pageCount > 0) {
            categoryPageViews.clear();
            categoryPager.removeAllViews();
            categoryDotsContainer.removeAllViews();
            if (pageCount > 1) {
                categoryDotsContainer.setVisibility(View.VISIBLE);
            } else {
                categoryDotsContainer.setVisibility(View.GONE);
            }
            for (int i = 0; i < pageCount; i++) {
                categoryPageViews.add(buildCategoryPage(categories, i));
                // add dot
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                categoryDotsContainer.addView(buildDot(i), params);
            }
            if (categoryPageViews.size() > 0) {
                FacePagerAdapter categoryAdapter = new FacePagerAdapter(
                        categoryPageViews);
                categoryPager.setAdapter(categoryAdapter);
                categoryDotsContainer.getChildAt(0).setSelected(true);
            }
        }
    }

    /**
     * Inflates a dot, pads the inflated layout by 10 px, and gives the dot the page index as its
     * view id.
     */
    private ImageView buildDot(int i) {
        LayoutInflater mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vItem = mInflater.inflate(R.layout.item_home_dot_image, null);
        vItem.setPadding(10, 10, 10, 10);
        ImageView vDot = (ImageView) vItem.findViewById(R.id.face_dot);
        vDot.setId(i);
        return vDot;
    }


    /**
     * Lays out hot malls on 4 x 2 pages. A count from 9 to 15 is put on one sideways-scrolling
     * page (see buildMallPage) instead of two, so 12 malls give 1 page while 16 give 2. The pager
     * is screenWidth/8 high for up to 4 malls and screenWidth/4 otherwise, which is 135 or 270 px
     * on a 1080 px screen.
     */
    private void showMallPages(LinkedList<SearchMallModle> malls) {
        int pageColumn = columnCount;
        int pageRow = rowCount;
        int pageCount = countPages(malls.size(), pageColumn, pageRow);
        if (malls.size() > pageColumn * pageRow && malls.size() < pageColumn * pageRow * 2) {
            pageCount = 1;
        }
        if (pageCount > 0) {
            mallPageViews.clear();
            mallsPager.removeAllViews();
            mallsDotsContainer.removeAllViews();
            ViewGroup.LayoutParams layoutParams = mallsPager.getLayoutParams();
            if (layoutParams != null) {
                if (malls.size() <= 4) {
                    layoutParams.height = (screenWidth) * 1 / 8;
                } else {
                    layoutParams.height = (screenWidth) * 1 / 4;
                }
                mallsPager.setLayoutParams(layoutParams);
            }
            if (pageCount > 1) {
                mallsDotsContainer.setVisibility(View.VISIBLE);
            } else {
                mallsDotsContainer.setVisibility(View.GONE);
            }
            for (int i = 0; i < pageCount; i++) {
                mallPageViews.add(buildMallPage(malls, i, pageColumn, pageRow));
                // add dot
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                mallsDotsContainer.addView(buildDot(i), params);
            }
            if (mallPageViews.size() > 0) {
                FacePagerAdapter mallAdapter = new FacePagerAdapter(mallPageViews);
                mallsPager.setAdapter(mallAdapter);
                mallsDotsContainer.getChildAt(0).setSelected(true);
            }
        }
    }

    /**
     * For 9 to 15 malls, the grid runs horizontally with pageRow (2) rows and holds every mall,
     * reordered by CommonUtils.interleaveList. Otherwise it is a vertical grid of pageColumn (4)
     * columns over this page's slice, cut as in buildCategoryPage. Each cell is screenWidth/4
     * wide.
     */
    private View buildMallPage(LinkedList<SearchMallModle> allMalls, int pageIndex, int pageColumn, int pageRow) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pageRoot = inflater.inflate(R.layout.item_main_category_recycleview, null);
        RecyclerView rv = (RecyclerView) pageRoot.findViewById(R.id.rv_main_category);
        //先设置布局管理器
        GridLayoutManager mallsGlm = new GridLayoutManager(activity, pageRow);
        List<SearchMallModle> pageItems = new ArrayList<>();
        int perPageCount = pageColumn * pageRow;
        int totalCount = allMalls.size();
        if (totalCount > perPageCount && totalCount < perPageCount * 2) {
            mallsGlm.setOrientation(GridLayoutManager.HORIZONTAL);
            pageItems = CommonUtils.interleaveList(allMalls, pageRow);
        } else {
            mallsGlm = new GridLayoutManager(activity, pageColumn);
            int endIndex = (pageIndex + 1) * perPageCount;
            int startIndex = pageIndex * perPageCount;
            endIndex = endIndex > totalCount ? totalCount : endIndex;
            pageItems = allMalls.subList(startIndex, endIndex);
        }
        HotMallAdapter adapter = HotMallAdapter.create(activity);
        rv.setLayoutManager(mallsGlm);
        adapter.setItemWidth(screenWidth / pageColumn);
        adapter.appendItems(pageItems);
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<SearchMallModle>() {
            @Override
            public void onItemClick(View view, int position, SearchMallModle model) {
                // A tap rebuilds the mall from JSON in the tapped cell and opens it as a site
                // banner; stores with isKfc "1" also get isKfc "1" in the banner params.
                TextView info = (TextView) view.findViewById(R.id.tv_category_info);
                try {
                    String json = info.getText().toString();
                    JSONObject jsonObject = new JSONObject(json);
                    SearchMallModle mall = JsonUtils.parseObject(jsonObject, SearchMallModle.class);
                    if (mall != null) {
                        activity.trackAnalytics(activity, "hot_malls", "热门商家", "position", mall.getName());
                        // fake otherwise banner
                        BannerModle otherwise = new BannerModle();
                        otherwise.setSub_type("site");
                        otherwise.setBanner_title(mall.getName());
                        otherwise.setSub_name(mall.getEname());
                        otherwise.setSub_value(mall.getSite());
                        if ("1".equals(mall.getIsKfc())) {
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("isKfc", "1");
                            otherwise.setBanner_params(JsonUtils.toJson(params));
                        }
                        Bundle b = new Bundle();
                        activity.copyBannerParams(arguments, b);
                        activity.handleBannerClick(otherwise, b);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return pageRoot;
    }


    /**
     * Opens the full store list activity, titled 商家大全, with skip_to set to all_stores.
     */
    private void openAllStores() {
        Bundle b = new Bundle();
        activity.setPageParams("商家大全", arguments.getString("currentpage"), b);
        b.putString("skip_to", "all_stores");
        b.putString("skip_title", "商家 ");
        activity.openActivityWithBundle(RefreshListActivity.class, b, 0);
    }

    /**
     * Keeps the category dots in step with the pager, and allows refresh only while the pager is
     * idle.
     */
    class CategoryPageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
            setRefreshEnabled(arg0 == ViewPager.SCROLL_STATE_IDLE);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            for (int i = 0; i < categoryDotsContainer.getChildCount(); i++) {
                categoryDotsContainer.getChildAt(i).setSelected(false);
            }
            // Dot i matches page i, because showCategoryPages adds one dot per page in order.
            categoryDotsContainer.getChildAt(arg0).setSelected(true);
        }
    }

    /**
     * Same as CategoryPageListener, for the hot-mall pager and its dots.
     */
    class MallPageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
            setRefreshEnabled(arg0 == ViewPager.SCROLL_STATE_IDLE);

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            for (int i = 0; i < mallsDotsContainer.getChildCount(); i++) {
                mallsDotsContainer.getChildAt(i).setSelected(false);
            }
            mallsDotsContainer.getChildAt(arg0).setSelected(true);
        }
    }

    /**
     * Builds the navigation bar from the sorted search_fenlei list. Filter groups hand their
     * heading item to filterTitles, lower their index by one and are gathered into filterModels.
     * Other entries add their chosen title, or the first title when the index is invalid. Sort and
     * untyped entries keep a selection only at position 0, so three sort tabs get "0", "-1", "-1".
     * An empty list hides the bar and drops the adapter.
     */
    private void loadNavigation(Bundle data) {
        navigationList = (List<SearchNavigatonNewModle>) data.getSerializable("search_fenlei");
        if (navigationList == null || navigationList.size() < 1) {
            hasNavigation = false;
            navigationLayout.setVisibility(View.GONE);
            navigationAdapter = null;
            return;
        }
        navigationLayout.setVisibility(View.VISIBLE);
        filterModels.clear();
        filterTitles.clear();
        navigationTitles.clear();
        Collections.sort(navigationList);
        for (int i = 0; i < navigationList.size(); i++) {
            SearchNavigatonNewModle navigationModel = navigationList.get(i);
            List<SearchNavigationItemModle> items = navigationModel.getItemModles();
            if (items == null || items.size() <= 0) {
                continue;
            }
            if ("filter".equals(navigationModel.getType())) {
                filterTitles.add(items.get(0).getTitle());
                items.remove(0);
                navigationModel.setDefaultItemIndex("" + (parseIndex(navigationModel.getDefaultItemIndex()) - 1));
                filterModels.add(navigationModel);
            } else {
                int index = parseIndex(navigationModel.getDefaultItemIndex());
                if (index >= 0 && items.size() > index) {
                    navigationTitles.add(items.get(index).getTitle());
                } else {
                    navigationTitles.add(items.get(0).getTitle());
                }
                if ("sort".equals(navigationModel.getType()) || StringUtils.isEmpty(navigationModel.getType())) {
                    if (i == 0) {
                        navigationModel.setDefaultItemIndex("0");
                    } else {
                        navigationModel.setDefaultItemIndex("-1");
                    }
                }
            }
        }
        // The filter groups leave the bar and one synthetic 筛选 tab is appended in their place;
        // tapping that tab opens the filter panel in onItemClick2.
        if (filterModels.size() > 0) {
            navigationList.removeAll(filterModels);
            SearchNavigationItemModle filterTag = new SearchNavigationItemModle();
            filterTag.setTitle("筛选");
            List<SearchNavigationItemModle> tagItems = new ArrayList<>();
            tagItems.add(filterTag);
            SearchNavigatonNewModle filterModel = new SearchNavigatonNewModle();
            filterModel.setDefaultItemIndex("0");
            filterModel.setType("filter");
            filterModel.setItemModles(tagItems);
            navigationList.add(filterModel);
            navigationTitles.add("筛选");
        }
        // -1 means the titles don't fit, so the bar shows the more icon and spacer and pads each
        // tab by 30.
        navigationItemWidth = calcColumnFit(navigationTitles, navigationAdapter.getTextSize());
        if (navigationItemWidth > -1) {
            navigationMoreIcon.setVisibility(View.GONE);
            navigationSpace.setVisibility(View.GONE);
        } else {
            navigationMoreIcon.setVisibility(View.VISIBLE);
            navigationSpace.setVisibility(View.VISIBLE);
            navigationAdapter.setItemPadding(30);
        }
        navigationAdapter.setItemWidth(navigationItemWidth);
        navigationAdapter.clearItems();
        navigationAdapter.setModels(filterModels);
        navigationAdapter.appendItems(navigationList);
    }

    /**
     * Estimates the bar width as each title's length times the text unit width, plus
     * CommonUtils.dpToPx of 25 for padding. If the screen leaves more than MIN_ITEM_SPACING spare
     * per tab, every tab gets an equal share of the screen; otherwise the result is -1. With 4
     * two-character titles, a 40 px unit and 75 px padding, the total is 620 px, and 620 + 240 <
     * 1080, so each tab is 270 px wide.
     */
    private int calcColumnFit(List<String> texts, int textUnitWidth) {
        int total = 0;
        int count = texts.size();
        int textPadding = 25;//文字两边的padding
        for (int i = 0; i < count; i++) {
            total += texts.get(i).length() * textUnitWidth + CommonUtils.dpToPx(activity, textPadding);
        }
        if (screenWidth > total) {
            if (screenWidth > (total + count * MIN_ITEM_SPACING)) {
                return screenWidth / count;
            }
        }

        return -1;
    }

    /**
     * Opens a popup under the tapped tab, or under the bar when the tab view is null. A select
     * entry shows its sorted options in a list, and a filter entry shows the filter panel. Either
     * popup gets a translucent backdrop, takes focus and closes on an outside tap.
     */
    @Override
    public void onItemClick2(SearchNavigationAdapter3.NavigationViewHolder holder, View view, final SearchNavigatonNewModle model, final int position) {
        if ("select".equals(model.getType())) {
            // Closing the select popup never rolls the filters back.
            restoreFiltersOnDismiss = false;
            LayoutInflater inflate = LayoutInflater.from(activity);
            final View filterContent = inflate.inflate(R.layout.f_search_navigation_popwindow, null);
            LinearLayout ll = (LinearLayout) filterContent.findViewById(R.id.ll_f_search_navigation);
            ListView lv_Filter = (ListView) filterContent.findViewById(R.id.f_search_navigaton_lv);
            // navigation layout
            final SearchNavigationAdapter adapter = new SearchNavigationAdapter(activity);
            adapter.setSelectedIndex(parseIndex(model.getDefaultItemIndex()));
            Collections.sort(model.getItemModles());
            adapter.addItems(model.getItemModles());
            lv_Filter.setAdapter(adapter);
            filterPopup = new BannerPopupWindow(filterContent, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (filterPopup.isShowing()) {
                        filterPopup.dismiss();
                    }
                }
            });
            lv_Filter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                    navigationAdapter.selectItem(holder, model, position);
                    // Tapping the option already chosen changes nothing but still closes the
                    // popup.
                    if (parseIndex(model.getDefaultItemIndex()) != which) {
                        model.setDefaultItemIndex(which + "");
                        String refreshType = model.getItemModles().get(which).getRefreshType();
                        //更新下方栏
                        if (!"1".equals(refreshType)) {
                            // Unless the option triggers a full refresh ("1"), the tab shows the
                            // option's title and the bar's fit is measured again.
                            navigationTitles.set(position, model.getItemModles().get(which).getTitle());
                            navigationItemWidth = calcColumnFit(navigationTitles, navigationAdapter.getTextSize());
                            if (navigationItemWidth > -1) {
                                navigationMoreIcon.setVisibility(View.GONE);
                                navigationSpace.setVisibility(View.GONE);
                            } else {
                                navigationMoreIcon.setVisibility(View.VISIBLE);
                                navigationSpace.setVisibility(View.VISIBLE);
                            }
                            navigationAdapter.setItemWidth(navigationItemWidth);
                        }
                        // The subclass decides what each refresh type triggers.
                        onRefreshType(refreshType);
                    }
                    filterPopup.dismiss();
                }
            });
        } else if ("filter".equals(model.getType())) {
            // Starts true, so closing the filter panel without confirming restores the snapshot
            // taken in refreshFilterList.
            restoreFiltersOnDismiss = true;
            LayoutInflater inflate = LayoutInflater.from(activity);
            View filterView = inflate.inflate(R.layout.f_search_filter_layout, null);
            initFilterView(filterView);
            filterPopup = new BannerPopupWindow(filterView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }
        filterPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
        filterPopup.setFocusable(true);
        filterPopup.setOutsideTouchable(true);
        if (view != null) {
            filterPopup.showAsDropDown(view, 0, 0);
        } else {
            filterPopup.showAsDropDown(navigationRecycler, 0, 0);
        }
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Redraws the tapped tab to show the new choice or its absence.
                navigationAdapter.notifyItemChanged(position);
                // restoreFiltersOnDismiss is true when the filter popup closes without the confirm button,
                // for example by the close icon or a tap outside. In that case the snapshot taken
                // when it opened is put back, so unconfirmed choices are dropped. It is reset to
                // true afterwards, so the next popup starts from the same rule.
                if (restoreFiltersOnDismiss) {
                    // filter
                    filterTitles.clear();
                    filterTitles.addAll(savedFilterTitles);
                    filterModels.clear();
                    filterModels.addAll(savedFilterModels);
                    filterAdapter.setMinPrice(savedLowPrice);
                    filterAdapter.setMaxPrice(savedHighPrice);
                    // The models are shared with the snapshot, so their indexes have to be put
                    // back from the saved strings.
                    for (int i = 0; i < filterModels.size(); i++) {
                        filterModels.get(i).setDefaultItemIndex(savedFilterIndexes.get(i));
                    }
                    filterAdapter.setFilterTitles(filterTitles);
                    filterAdapter.addModels(filterModels);
                }
                restoreFiltersOnDismiss = true;
            }
        });
    }

    /**
     * Wires the filter panel. Close dismisses it, and so restores the snapshot. Reset clears the
     * choices and prices, then reloads the groups through onSelected("1"). Confirm stores a new
     * snapshot before asking the subclass for a full refresh.
     */
    private void initFilterView(View filterView) {
        ListView mlv_filter_list = (ListView) filterView.findViewById(R.id.mlv_filter_list);
        noDataText = (TextView) filterView.findViewById(R.id.tv_no_data);
        mlv_filter_list.setAdapter(filterAdapter);
        ImageView iv_filter_dismiss = (ImageView) filterView.findViewById(R.id.iv_filter_dismiss);
        TextView tv_filter_reset = (TextView) filterView.findViewById(R.id.tv_filter_reset);
        TextView tv_filter_confirm = (TextView) filterView.findViewById(R.id.tv_filter_confirm);
        iv_filter_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPopup.dismiss();
            }
        });
        tv_filter_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterModels.clear();
                filterTitles.clear();
                filterAdapter.setMinPrice("");
                filterAdapter.setMaxPrice("");
                onSelected("1");
            }
        });
        tv_filter_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before dismiss, so the dismiss listener keeps the confirmed choices
                // instead of restoring.
                restoreFiltersOnDismiss = false;
                filterPopup.dismiss();
                int position = 0;
                StringBuffer items = new StringBuffer();
                for (int i = 0; i < filterModels.size(); i++) {
                    position = parseIndex(filterModels.get(i).getDefaultItemIndex());
                    if (position < 0) {
                        continue;
                    }
                    items.append(" #");
                    items.append(filterAdapter.getModels().get(i).getItemModles().get(position).getTitle());
                }
                // The snapshot taken here becomes the state that a later unconfirmed close
                // restores to.
                savedFilterIndexes.clear();
                for (SearchNavigatonNewModle model : filterModels) {
                    String s = model.getDefaultItemIndex();
                    savedFilterIndexes.add(s);
                }

                savedFilterModels.clear();
                savedFilterModels.addAll(filterModels);
                savedFilterTitles.clear();
                savedFilterTitles.addAll(filterTitles);
                savedLowPrice = filterAdapter.getMinPrice();
                savedHighPrice = filterAdapter.getMaxPrice();
                onRefreshType("1");
            }
        });
        refreshFilterList(mlv_filter_list);
    }

    /**
     * Runs each time the filter panel opens. With at least one non-empty group, it snapshots the
     * current choices, prices and titles, then refills the adapter in sorted order; otherwise it
     * shows the no-data text in place of the list.
     */
    private void refreshFilterList(ListView mlv_filter_list) {
        if (filterModels.size() > 0) {
            boolean hasContent = false;
            for (SearchNavigatonNewModle filterModel : filterModels) {
                if (filterModel.getItemModles() != null && filterModel.getItemModles().size() > 0) {
                    hasContent = true;
                }
            }
            if (hasContent) {
                filterAdapter.clearModels();
                savedFilterIndexes.clear();
                for (SearchNavigatonNewModle filterModel : filterModels) {
                    String s = filterModel.getDefaultItemIndex();
                    savedFilterIndexes.add(s);
                }

                savedFilterModels.clear();
                savedFilterModels.addAll(filterModels);
                savedFilterTitles.clear();
                savedFilterTitles.addAll(filterTitles);
                savedLowPrice = filterAdapter.getMinPrice();
                savedHighPrice = filterAdapter.getMaxPrice();
                filterAdapter.setFilterTitles(filterTitles);
                Collections.sort(filterModels);
                filterAdapter.addModels(filterModels);
                mlv_filter_list.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
            } else {
                noDataText.setVisibility(View.VISIBLE);
                mlv_filter_list.setVisibility(View.GONE);
            }
        } else {
            noDataText.setVisibility(View.VISIBLE);
            mlv_filter_list.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the bar as a horizontal RecyclerView that uses the adapter made in onCreate.
     */
    private void initNavigation(View view) {
        navigationLayout = (RelativeLayout) view.findViewById(R.id.rl_navigation);
        navigationRecycler = (RecyclerView) view.findViewById(R.id.rv_navigation);
        navigationMoreIcon = (ImageView) view.findViewById(R.id.iv_navigation_bar_more);
        navigationSpace = view.findViewById(R.id.v_navigation_space);
        //创建布局管理器
        navigationLayoutManager = new LinearLayoutManager(activity);
        //设置下条目的方向
        navigationLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        navigationRecycler.setLayoutManager(navigationLayoutManager);
        navigationRecycler.setAdapter(navigationAdapter);
    }

    /**
     * Turns a stored index string into an int; null or non-numeric text gives -1, the value used
     * throughout for nothing chosen.
     */
    protected int parseIndex(String text) {
        int position = -1;
        try {
            position = Integer.parseInt(text);
        } catch (Exception e) {
            e.printStackTrace();
            position = -1;
        }
        return position;
    }

    /**
     * onMessageReceived calls it when a response fails. It acts only while the filter progress
     * dialog is showing: it closes the dialog and flips the adapter's selected group, so a chosen
     * index becomes -1 and an unchosen one takes the adapter's selected index, then redraws the
     * list.
     */
    protected void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            SearchNavigatonNewModle selectedModel = filterAdapter.getSelectedModel();
            if (selectedModel != null) {
                if (parseIndex(selectedModel.getDefaultItemIndex()) >= 0) {
                    selectedModel.setDefaultItemIndex("-1");
                } else {
                    selectedModel.setDefaultItemIndex(filterAdapter.getSelectedIndex());
                }
            }
            filterAdapter.notifyDataSetChanged();
        }
    }

    protected abstract void hideLoading();

    /**
     * Lets the subclass turn refresh on or off; the pagers pass true only while idle.
     */
    protected abstract void setRefreshEnabled(boolean idle);

    /**
     * Plain HttpHelper2 whose what code selects both the parsing branch and the handler message.
     */
    protected class SearchRequestTask extends HttpHelper2 {

        public SearchRequestTask(BaseActivity act, String url, Handler mHandler, int what) {
            super(act, url, mHandler, what);
        }
    }

    /**
     * Parses a response into the Bundle that the handler later receives, with the branch chosen by
     * the what code.
     */
    protected class SearchResponseCallback extends ResponseParser {
        public SearchResponseCallback() {
        }

        @Override
        public void parseResponse(JSONObject rs, Bundle data, int msgWhat) {
            // Codes above MSG_EXTRA_BASE go to parseExtra and nothing else.
            if (msgWhat > MSG_EXTRA_BASE) {
                parseExtra(rs, data, msgWhat);
                return;
            }
            switch (msgWhat) {
                case MSG_SEARCH_PAGE:
                    // An exception in any of the three subclass hooks marks the request failed,
                    // with a parse error message.
                    try {
                        parseSectionData(rs, data);
                        parseSearchFenlei(rs, data);
                        parseListCategory(rs, data);
                    } catch (Exception e) {
                        data.putBoolean("requset_ok", false);
                        data.putString("error_msg", "数据解析异常");
                    }
                    break;
                case MSG_SEARCH_DATA:
                    try {
                        // An empty object counts as success with no blocks, so every show call
                        // receives null and hides its block.
                        if (StringUtils.isEmpty(rs.toString()) || "{}".equals(rs.toString())) {
                            data.putBoolean("requset_ok", true);
                            return;
                        }
                        // Each key present is parsed into a list of models stored under the same
                        // Bundle key, and marks the request ok; a missing key leaves its block
                        // null, which hides it.
                        if (rs.has("rows")) {
                            String rows = rs.getString("rows");
                            if (rows != null) {
                                data.putSerializable("rows", JsonUtils
                                        .parseList(new JSONArray(rows), BannerModle.class));
                                data.putBoolean("requset_ok", true);
                            } else {
                                data.putString("error_msg", "数据解析异常");
                            }
                        }
                        if (rs.has("little_banner")) {
                            String little_banner = rs.getString("little_banner");
                            if (little_banner != null) {
                                data.putSerializable("little_banner", JsonUtils
                                        .parseList(new JSONArray(little_banner), BannerModle.class));
                                data.putBoolean("requset_ok", true);
                            } else {
                                data.putString("error_msg", "数据解析异常");
                            }
                        }

                        if (rs.has("hot_malls")) {
                            String hot_malls = rs.getString("hot_malls");
                            if (hot_malls != null) {
                                data.putSerializable("hot_malls", JsonUtils
                                        .parseList(new JSONArray(hot_malls),
                                                SearchMallModle.class));
                                data.putBoolean("requset_ok", true);
                            } else {
                                data.putString("error_msg", "数据解析异常");
                            }
                        }
                        if (rs.has("guid_category")) {
                            String guid_category = rs.getString("guid_category");
                            if (guid_category != null) {
                                data.putSerializable("guid_category", JsonUtils
                                        .parseList(new JSONArray(guid_category), BannerModle.class));
                                data.putBoolean("requset_ok", true);
                            } else {
                                data.putString("error_msg", "数据解析异常");
                            }
                        }
                        if (rs.has("welfare_bulletin")) {
                            String s_b = rs.getString("welfare_bulletin");
                            if (s_b != null) {
                                // The field is cleared and then replaced, so the ticker moves to
                                // the new list at its next tick.
                                bulletinList.clear();
                                bulletinList = JsonUtils.parseList(
                                        new JSONArray(s_b), BannerModle.class);
                                data.putSerializable("welfare_bulletin", bulletinList);
                                data.putBoolean("requset_ok", true);
                            } else {
                                data.putString("error_msg", "数据解析异常");
                            }
                        }
                        if (rs.has("hot_topics")) {
                            String hot_topics = rs.getString("hot_topics");
                            if (hot_topics != null) {
                                data.putSerializable("hot_topics", JsonUtils.parseList(
                                        new JSONArray(hot_topics), BannerModle.class));
                                data.putBoolean("requset_ok", true);
                            } else {
                                data.putString("error_msg", "数据解析异常");
                            }
                        }
                        // Keys section1 to section10 match the keys loadSections reads.
                        for (int i = 1; i <= sectionCount; i++) {
                            String section_position = "section" + i;
                            if (rs.has(section_position)) {
                                String sectionStr = rs.getString(section_position);
                                data.putSerializable(section_position, JsonUtils.parseList(new JSONArray(sectionStr), BannerModle.class));
                                data.putBoolean("requset_ok", true);
                            }
                        }
                        if (rs.has("new_user")) {
                            String new_userObj = rs.getString("new_user");
                            if (new_userObj != null) {
                                LinkedList<BannerModle> model = JsonUtils.parseList(
                                        new JSONArray(new_userObj), BannerModle.class);
                                // An empty new_user list is not stored, so loadNewUserSection gets
                                // null and adds no block.
                                if (model != null && model.size() > 0) {
                                    data.putSerializable("new_user", model);
                                    data.putBoolean("requset_ok", true);
                                }
                                data.putBoolean("requset_ok", true);
                            } else {
                                data.putString("error_msg", "数据解析异常");
                            }
                        }
                    } catch (Exception e) {
                        // A JSON error in any block fails the whole header response, even though
                        // blocks parsed earlier stay in the Bundle.
                        data.putBoolean("requset_ok", false);
                        data.putString("error_msg", "数据解析异常");
                    }
                    break;
                default:
                    break;
            }
        }
    }


}
