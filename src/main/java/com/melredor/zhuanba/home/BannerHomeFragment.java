/*
 * Builds a home page of banner blocks from one banner-list response: an image slider, a hot
 * category pager, a bulletin ticker, hot topics, numbered sections, a three-image banner and a hot
 * malls pager. initViews looks up the views and starts one REQUEST_HOME request.
 * HomeResponseCallback.parseResponse stores each block's raw JSON array string in cacheMap and
 * puts parsed lists in the result bundle, which reaches onMessageReceived under the same code.
 * There each block is redrawn through parseCachedList, which compares cacheMap with
 * cacheMapLoaded, the strings last rendered, so unchanged blocks are skipped and vanished ones
 * hidden. Handler messages also restart the slider and, fed by a Timer, step the bulletin ticker.
 */
package com.melredor.zhuanba.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.activity.RefreshListActivity;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.api.HttpHelper2;
import com.melredor.zhuanba.api.response.ResponseParser;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.BannerSectionModle;
import com.melredor.zhuanba.bean.Constdata;
import com.melredor.zhuanba.bean.SearchMallModle;
import com.melredor.zhuanba.adapter.emoji.FacePagerAdapter;
import com.melredor.zhuanba.utils.ArticleUtils;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.DateUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.utils.ScreenUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.BannerThreeImages;
import com.melredor.zhuanba.view.ImageNetView;
import com.melredor.zhuanba.wedget.viewimage.Animations.SliderAnimation;
import com.melredor.zhuanba.wedget.viewimage.Animations.SliderLayout;
import com.melredor.zhuanba.wedget.viewimage.Indicators.PagerIndicator;
import com.melredor.zhuanba.wedget.viewimage.slider.BannerSlideItem;
import com.melredor.zhuanba.wedget.viewimage.slider.BaseSlideItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses implement onPageVisibilityChanged and must call initViews with a root view that
 * contains every id looked up there before a REQUEST_HOME result arrives, because the show methods
 * use those views without null checks. onCreate needs non-null fragment arguments.
 */
public abstract class BannerHomeFragment extends BannerFragment implements PagerIndicator.PageChangeListener, BaseSlideItem.OnSliderClickListener {

    /**
     * Request code for the banner list; the same number is the what of its result message, handled
     * in onMessageReceived and in HomeResponseCallback.
     */
    protected static final int REQUEST_HOME = 1;
    /**
     * Message and request codes greater than this value go to the subclass hooks
     * handleRequestResult and onExtraResponse instead of being handled here.
     */
    private static final int MSG_EXTRA_BASE = 20;
    /**
     * Handler message that restarts the slider's auto cycle; it carries no result data.
     */
    private static final int MSG_SLIDER_START = 10;
    /**
     * Handler message posted by the bulletin Timer for each step of the ticker; it carries no
     * result data.
     */
    private static final int MSG_BULLETIN_TICK = 11;
    /**
     * How many numbered keys, section1 up to section10, parseResponse reads and addSectionBanners
     * renders, in that order.
     */
    private static int sectionCount = 10;
    protected HttpHelper2 currentRequest, previousRequest;
    protected BaseActivity activity;
    public View noDataView;
    public View loadingView;
    protected int screenWidth;
    protected HashMap<String, String> urlParams;
    protected BannerModle banner;
    /**
     * Slider container height minus 50dp as converted by CommonUtils.dpToPx; set each time
     * showTopBanner lays out slides and not read elsewhere in this class.
     */
    protected int sliderHeightOffset;
    /**
     * A hot malls page holds mallColumns times mallRows, 4 x 2 = 8 malls; calcPageCount and
     * buildMallPage both take these two as column then row.
     */
    private final int mallColumns = 4;
    private final int mallRows = 2;
    private SliderLayout slider;
    private RelativeLayout mallTagContainer;
    private ViewPager mallsPager;
    private LinearLayout mallDotsContainer;
    protected Bundle arguments;
    protected boolean hasHotMalls = false;
    protected boolean hasTabs = false;
    /**
     * Replaced by parseResponse with the parsed hot_youhui array, which also goes into the result
     * bundle for onExtraList.
     */
    protected LinkedList<BannerModle> hotYouHuiList = new LinkedList<>();
    protected boolean hasBulletinList = false;
    /**
     * Ticker source: parseResponse replaces this list with the parsed welfare_bulletin array and
     * every MSG_BULLETIN_TICK reads from it, while showBulletin only uses the list from
     * parseCachedList to set up the switcher and visibility.
     */
    protected LinkedList<BannerModle> bulletinList = new LinkedList<>();
    protected View cachedRootView;
    private TextView mallsMoreView;
    private ViewPager categoryPager;
    private RelativeLayout categoryContainer;
    private ImageNetView categoryBackground;
    private LinearLayout categoryDots;
    /**
     * Index of the next bulletin to show; it is wrapped by the list size on every tick, so a
     * leftover value still works after the list shrinks.
     */
    private int bulletinIndex = 0;
    /**
     * Timer period in milliseconds between bulletin ticks.
     */
    private long scrollInterval = 3000;
    private ImageNetView floatingLayer;
    protected TextSwitcher bulletinSwitcher;
    /**
     * Bulletin most recently set on the switcher; clicks on the switcher's text views dispatch
     * this one.
     */
    BannerModle currentBulletin;
    protected boolean hasHotCategory = false;
    /**
     * Default grid of 5 columns by 2 rows; showHotCategory overwrites both from the section's
     * counts, and the values stay for later loads whose section omits them.
     */
    private int categoryColumns = 5;
    private int categoryRows = 2;
    protected boolean hasLittleBanner = false;
    private BannerThreeImages littleBanner;
    protected boolean hasSlider = false;
    protected boolean loadingVisible = true;
    protected boolean isRefreshing = false;
    protected boolean isMainTab = true;
    /**
     * Page views of the hot malls pager, rebuilt on every showMallPages call and handed to
     * FacePagerAdapter.
     */
    private List<View> mallViews = new ArrayList<View>();
    protected boolean isYouHuiStyle = false;
    private boolean hasSection = false;
    private boolean hasHotTopics = false;
    protected boolean isHome = false;
    private RelativeLayout sliderContainer;
    private RelativeLayout hotMallsContainer;
    private View hotMallsDivider;
    /**
     * Raw JSON array string per block key from the latest parsed response; cleared at the start of
     * each parse, so a key missing from the response counts as removed.
     */
    private ConcurrentHashMap<String, String> cacheMap = new ConcurrentHashMap<String, String>();
    /**
     * Raw JSON string per block key as last rendered; parseCachedList compares it with cacheMap to
     * skip unchanged blocks, and addSectionBanners uses it to know which section views exist.
     */
    private ConcurrentHashMap<String, String> cacheMapLoaded = new ConcurrentHashMap<String, String>();
    private LinearLayout sectionContainer;
    private View bulletinContainer;
    private RelativeLayout hotTopicsContainer;
    private LinearLayout hotTopicsList;
    private View jinXuanView;
    private BannerModle dialogBannerOne;
    private BannerModle dialogBannerTwo;
    /**
     * The initializer runs while the instance is built, before banner or either dialog field is
     * assigned, so all three slots start as null; parseResponse later replaces slot i with a
     * BannerModle wrapping the list found under BANNER_KEYS[i].
     */
    private BannerModle[] dialogBanners = {banner, dialogBannerTwo, dialogBannerOne};
    /**
     * The latest Timer and task made by startAutoScroll; stopTimers cancels only the pair held
     * here, which is why showBulletin stops before starting another.
     */
    private Timer refreshTimer;
    private TimerTask refreshTimerTask;
    protected View rootView3;

    /**
     * url_params may be absent, leaving urlParams null, in which case buildRequestUrl falls back
     * to the identifier and barno arguments. screenWidth is the base for every height and cell
     * width computed below.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        urlParams = (HashMap<String, String>) arguments.getSerializable("url_params");
        isYouHuiStyle = arguments.getBoolean("isYouHuiStyle", false);
        isHome = arguments.getBoolean("isHome", false);
        activity = getBaseActivity();
        screenWidth = ScreenUtils.getScreenWidth(activity);
    }

    /**
     * Runs for each handler message. For REQUEST_HOME the result bundle decides success; when it
     * is ok each block is redrawn from cacheMap through parseCachedList, so blocks whose raw JSON
     * did not change since the last render are left as they are.
     */
    @Override
    protected void onMessageReceived(Message msg) {
        super.onMessageReceived(msg);
        int what = msg.what;
        // Codes above MSG_EXTRA_BASE belong to subclasses. MSG_SLIDER_START and MSG_BULLETIN_TICK
        // are internal timer messages that carry no result bundle, so they skip the success check.
        if (what > MSG_EXTRA_BASE) {
            handleRequestResult(msg);
            return;
        }
        Bundle data = msg.getData();
        // Success needs requset_ok, spelled exactly as parseResponse writes it, and an error_code
        // of "0" in the same bundle.
        boolean ok = (what == MSG_BULLETIN_TICK || what == MSG_SLIDER_START) || (data.getBoolean("requset_ok") && data.getString("error_code").equals("0"));
        if (ok) {
            switch (what) {
                case REQUEST_HOME:
                    // Order matters: showTopBanner, showHotCategory and showLittleBanner set
                    // hasSlider, hasHotCategory and hasLittleBanner before showHotMalls reads them
                    // to decide on its divider. Each show method returns early on the null that
                    // parseCachedList gives for an unchanged block.
                    showTopBanner((LinkedList<BannerModle>) parseCachedList("rows", BannerModle.class));
                    showHotCategory((LinkedList<BannerModle>) parseCachedList("guid_category", BannerModle.class));
                    showBulletin((LinkedList<BannerModle>) parseCachedList("welfare_bulletin", BannerModle.class));
                    showHotTopics((LinkedList<BannerModle>) parseCachedList("hot_topics", BannerModle.class));
                    addSectionBanners();
                    showLittleBanner((LinkedList<BannerModle>) parseCachedList("little_banner", BannerModle.class));
                    showHotMalls((LinkedList<SearchMallModle>) parseCachedList("hot_malls", SearchMallModle.class));
                    // hot_youhui bypasses the cache comparison: the subclass gets the list from
                    // the bundle on every success, or null when the response lacked the key.
                    onExtraList((LinkedList<BannerModle>) data.getSerializable("hot_youhui"), false);
                    onExtraBundle(data);
                    loadingVisible = true;
                    // hideLoading also clears isRefreshing, so a later failed load takes the
                    // onExtraList(null, true) path.
                    hideLoading();
                    // The empty view is only hidden here, never shown, and only when some block
                    // flag or hasTabs is set.
                    if (hasContent()) {
                        noDataView.setVisibility(View.GONE);
                    }
                    break;
                case MSG_SLIDER_START:
                    // Stops and then restarts the cycle with the fixed arguments 500 and 5000;
                    // before initViews has found the slider the message does nothing.
                    if (slider != null) {
                        slider.stopAutoCycle();
                        slider.startAutoCycle(500, 5000, true);
                    }
                    break;
                case MSG_BULLETIN_TICK:
                    try {
                        if (hasBulletinList) {
                            if (bulletinList != null) {
                                int size = bulletinList.size();
                                if (size > 0) {
                                    // Wrap the index to the current size: with 3 bulletins the
                                    // ticks show items 0, 1, 2, 0 and so on, and an index left
                                    // from a longer list still lands inside a shorter one.
                                    bulletinIndex = bulletinIndex % size;
                                    if (bulletinIndex < 0 || bulletinIndex > size) {
                                        return;
                                    }
                                    currentBulletin = bulletinList.get(bulletinIndex);
                                    bulletinIndex++;
                                    // The vice title plus one space is coloured with R.color.red
                                    // and the title follows: vice title "Hot" and title "Deal"
                                    // give "Hot Deal" with characters 0 to 4 coloured.
                                    String title = currentBulletin.getBanner_vicetitle() + " ";
                                    SpannableStringBuilder ssb = new SpannableStringBuilder(title + currentBulletin.getBanner_title());
                                    if (activity != null) {
                                        ForegroundColorSpan fcsBlue = new ForegroundColorSpan(activity.getResources().getColor(R.color.red));
                                        ssb.setSpan(fcsBlue, 0, title.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                    }
                                    // TextSwitcher.setText writes into getNextView(), which has
                                    // nothing to return until showBulletin has set the factory, so
                                    // ticks before that are skipped.
                                    if (bulletinSwitcher != null && bulletinSwitcher.getNextView() != null) {
                                        bulletinSwitcher.setText(ssb);
                                    }
                                }
                            }
                        } else {
                            // With no bulletins the Timer is cancelled rather than left posting
                            // ticks.
                            stopTimers();
                        }
                    } catch (Exception e) {
                        if (Constdata.QMM_DEBUG) e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        } else {
            // A failed load while not refreshing tells the subclass through onExtraList(null,
            // true); the loading view is hidden for any failed REQUEST_HOME.
            if (!isRefreshing && REQUEST_HOME == what) {
                onExtraList(null, true);
            }
            if (REQUEST_HOME == what) {
                hideLoading();
            }
            // error_msg is whatever parseResponse or the request put in the bundle.
            activity.showToast(data.getString("error_msg"));
        }

    }

    /**
     * Binds the list into a BannerThreeImages and sets one click listener for all its images. On
     * click the fragment arguments are copied into a new bundle for handleBannerClick, and
     * trackAnalytics receives the event id, default value, label and banner title in that order.
     */
    private void bindBannerThreeImages(BannerThreeImages banner, List<BannerModle> modles, final String anEventId, final String anLabel, final String defaultValue, String section) {
        banner.bindBanners(modles, section);
        banner.setBannerOnClick(new BannerThreeImages.OnBannerClickListener() {

            @Override
            public void onBannerClick(View view, BannerModle banner) {
                Bundle data = new Bundle();
                activity.copyBannerParams(arguments, data);
                activity.handleBannerClick(banner, data);
                activity.trackAnalytics(activity, anEventId, defaultValue, anLabel, banner.getBanner_title());
            }
        });
    }

    /**
     * Shows at most 4 topics. An empty list hides the block and clears hasHotTopics. A null
     * list, meaning unchanged, leaves everything as it is.
     */
    private void showHotTopics(List<BannerModle> hotTopics) {
        if (hotTopics == null) return;
        int size = hotTopics.size();
        if (size < 1) {
            hasHotTopics = false;
            hotTopicsContainer.setVisibility(View.GONE);
            return;
        }
        hasHotTopics = true;
        hotTopicsContainer.setVisibility(View.VISIBLE);
        if (hotTopicsList == null) return;
        hotTopicsList.removeAllViews();
        // At most four rows: 6 topics give 4 rows, 2 topics give 2.
        int num = (hotTopics.size() > 4) ? 4 : hotTopics.size();
        for (int i = 0; i < num; i++) {
            final BannerModle topic = hotTopics.get(i);
            LayoutInflater inflater = LayoutInflater.from(activity);
            View view = inflater.inflate(R.layout.item_hot_topics, null);
            TextView tvTime = (TextView) view.findViewById(R.id.tv_topic_time);
            TextView tvTopic = (TextView) view.findViewById(R.id.tv_topic_title);
            // banner_version is passed to DateUtils.formatSmartTime to produce the time text.
            tvTime.setText(DateUtils.formatSmartTime(topic.getBanner_version()));
            tvTopic.setText(topic.getBanner_title());
            try {
                // An optional titleColor in the banner params is applied with Color.parseColor; a
                // missing or unparsable value keeps the layout's colour because the exception is
                // swallowed.
                String titleColor = JsonUtils.getParam(topic.getBanner_params(), "titleColor");
                if (!StringUtils.isEmpty(titleColor)) {
                    tvTopic.setTextColor(Color.parseColor(titleColor));
                }
            } catch (Exception ignored) {

            }
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (activity != null) {
                        Bundle data = new Bundle();
                        activity.copyBannerParams(arguments, data);
                        activity.handleBannerClick(topic, data);
                    }
                }
            });
            hotTopicsList.addView(view);
        }
    }

    /**
     * Keeps sectionContainer in step with the response without rebuilding it. The container holds
     * the new-user banner at index 0 when present, then one view per section whose last rendered
     * array was non-empty; index walks these slots so a changed section replaces its view in place
     * and an unchanged one is stepped over.
     */
    private void addSectionBanners() {
        hasSection = false;
        // Section views start after the new-user banner when that banner occupies index 0.
        int index = addNewUserBanner() ? 1 : 0;
        for (int i = 1; i <= sectionCount; i++) {
            String key = "section" + i;
            String defaultValue = "多宫格" + i;

            // Read before parseCachedList updates cacheMapLoaded, so this is the value the current
            // view, if any, was built from.
            String sectionKey = cacheMapLoaded.get(key);

            LinkedList<BannerModle> banners = (LinkedList<BannerModle>) parseCachedList(key, BannerModle.class);
            // Unchanged or absent: an unchanged non-empty section already has a view at index, so
            // only the index moves past it.
            if (banners == null) {
                String currentSectionVal = cacheMap.get(key);
                if (isNonEmptyArray(currentSectionVal)) {
                    index++;
                }
                continue;
            } else {
                // Changed: the old view is removed only if the old value held items, since an
                // empty array never produced a view.
                if (isNonEmptyArray(sectionKey)) {
                    sectionContainer.removeViewAt(index);
                }
            }

            // Example: new-user banner present, section1 unchanged with items, section2 changed.
            // index starts at 1, section1 moves it to 2, section2's old view at 2 is removed and
            // the new one inserted at 2, and index becomes 3.
            if (banners.size() > 0) {
                BannerThreeImages smallBanner = new BannerThreeImages(activity);
                smallBanner.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                bindBannerThreeImages(smallBanner, banners, "home_section", key, defaultValue, null);
                sectionContainer.addView(smallBanner, index);
                index++;
                hasSection = true;
            }
        }
    }

    /**
     * Whether a raw section value holds at least one item, and so has a view in sectionContainer.
     */
    private static boolean isNonEmptyArray(String value) {
        // Null, empty text or text that does not parse as a JSON array all count as empty rather
        // than throwing.
        if (StringUtils.isEmpty(value)) return false;
        try {
            return new JSONArray(value).length() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Handles the new-user banner at index 0 of sectionContainer when the new_user preference is
     * "1", and returns whether index 0 holds that banner afterwards, which addSectionBanners uses
     * as its starting offset. With the preference at any other value it returns false without
     * looking at the data.
     */
    private boolean addNewUserBanner() {
        String isNewUser = PrefUtils.getString(activity, "new_user", "0");
        if ("1".equals(isNewUser)) {
            String sectionKey = cacheMapLoaded.get("new_user");
            List<BannerModle> banners = parseCachedList("new_user", BannerModle.class);
            // Unchanged: a view exists exactly when a value was rendered before, because
            // parseResponse caches new_user only when its list has items.
            if (banners == null) {
                return !StringUtils.isEmpty(sectionKey);
            } else {
                // Changed or removed: the previous banner is dropped before the new one is added
                // at the same index.
                if (!StringUtils.isEmpty(sectionKey)) {
                    sectionContainer.removeViewAt(0);
                }
            }
            if (banners.size() > 0) {
                BannerThreeImages smallBanner = new BannerThreeImages(activity);
                smallBanner.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                bindBannerThreeImages(smallBanner, banners, "new_user", "new_user", "新手活动", null);
                sectionContainer.addView(smallBanner, 0);
                hasSection = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Schedules a slider restart 4 seconds after resuming and, when bulletins exist, starts a new
     * bulletin Timer; onPause stops the slider cycle and the Timer.
     */
    @Override
    public void onResume() {
        handler.sendEmptyMessageDelayed(MSG_SLIDER_START, 4000);
        if (handler != null) {
            if (hasBulletinList) {
                startAutoScroll(500, scrollInterval);
            }
        }
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding stops only the slider; the bulletin Timer keeps running until onPause. Showing
        // again posts the same delayed restart as onResume.
        if (hidden) {
            // Call when the fragment is hidden
            if (slider != null) {
                slider.stopAutoCycle();
            }
        } else {
            // Call when the fragment is visible
            handler.sendEmptyMessageDelayed(MSG_SLIDER_START, 4000);
        }
    }

    @Override
    public void onPause() {
        if (slider != null) {
            slider.stopAutoCycle();
        }
        // A cancelled Timer cannot be scheduled again, so startAutoScroll always creates a new
        // Timer and task.
        stopTimers();
        super.onPause();
    }

    /**
     * Lays out the slider for the rows block. The container height comes from the first banner's
     * section: with a row count and height ratios it is the sum of screenWidth / ratio over the
     * rows, otherwise 4/9 of the screen width. Any exception while building hides the slider and
     * clears hasSlider.
     */
    private void showTopBanner(LinkedList<BannerModle> banners) {
        if (banners == null) return;
        try {
            if (banners.size() > 0) {
                LayoutParams top = sliderContainer.getLayoutParams();
                // Integer arithmetic before widening: a 1080 px screen gives 480, a 1000 px screen
                // gives 444.
                float defaultHeight = screenWidth * 4 / 9;
                BannerSectionModle section = banners.get(0).getBannerSectionObject();
                if (section != null) {
                    // The section background goes to the floating layer; loadImage hides the layer
                    // if the image fails.
                    loadImage(floatingLayer, section.getSection_bg_n());
                    String rows = section.getSection_row_count();
                    if (!StringUtils.isEmpty(rows)) {
                        int level = Integer.parseInt(rows);
                        float[] ratios = section.getHeightRatio();
                        if (ratios != null && ratios.length > 0) {
                            defaultHeight = 0;
                            // Example: 1080 px wide, two rows, ratios 2.0 and 4.0 give 540 + 270 =
                            // 810 px. ratios needs at least as many entries as the row count; a
                            // shorter array throws into the catch below.
                            for (int i = 0; i < level; i++) {
                                defaultHeight += screenWidth / ratios[i];
                            }
                        }
                    }
                }

                // A non-positive sum, such as from a row count of zero, falls back to 4/9 of the
                // width.
                top.height = (int) (defaultHeight > 0 ? defaultHeight : (screenWidth * 4 / 9));
                sliderHeightOffset = top.height - CommonUtils.dpToPx(activity, 50);
                sliderContainer.setLayoutParams(top);
                sliderContainer.setVisibility(View.VISIBLE);
                slider.removeAllSliders();
                for (BannerModle bannerModle : banners) {
                    final BannerSlideItem slideItem = new BannerSlideItem(getActivity());
                    slideItem.setOnSliderClickListener(this);
                    String url = bannerModle.getBanner_pic();
                    // Each image is requested at the full screen width and the container height
                    // just set.
                    slideItem.setImageUrl(url, screenWidth, sliderContainer.getLayoutParams().height);
                    // The banner is stored under "extra" and its title under "position";
                    // onSliderClick reads both back.
                    slideItem.getBundle().putSerializable("extra", bannerModle);
                    slideItem.getBundle().putString("position", bannerModle.getBanner_title());
                    slider.addSlider(slideItem);
                }
                slider.setPresetTransformer(SliderLayout.PresetTransformer.Default);
                slider.setCustomIndicator((PagerIndicator) rootView3.findViewById(R.id.custom_indicator));
                slider.setCustomAnimation(new SliderAnimation());
                slider.getPagerIndicator().setVPPageChangeAction(this);
                hasSlider = true;
            } else {
                hasSlider = false;
                sliderContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            if (Constdata.QMM_DEBUG) e.printStackTrace();
            hasSlider = false;
            sliderContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the default query from the fragment arguments: identifier first, then barno when
     * given, kept in that order by the LinkedHashMap. Also stores identifier in the field as a
     * side effect.
     */
    private String buildRequestUrl() {
        LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();
        identifier = arguments.getString("identifier");
        urlParams.put("identifier", arguments.getString("identifier"));
        if (arguments != null && arguments.containsKey("barno")) {
            urlParams.put("barno", arguments.getString("barno"));
        }
        return ApiUrls.buildRequestUrl(activity, ApiUrls.bannerListUrl, urlParams);
    }

    /**
     * Uses the caller's map when it has entries, adding barno from the arguments to that same map,
     * which from initViews is the urlParams field itself, and taking identifier from it; a null or
     * empty map falls back to the argument-based query.
     */
    protected String buildRequestUrl(HashMap<String, String> urlParams) {
        if (urlParams == null || urlParams.size() == 0) {
            return buildRequestUrl();
        }
        if (arguments != null && arguments.containsKey("barno")) {
            urlParams.put("barno", arguments.getString("barno"));
        }
        identifier = urlParams.get("identifier");
        return ApiUrls.buildRequestUrl(activity, ApiUrls.bannerListUrl, urlParams);
    }

    protected String identifier;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Dispatches the banner stored on the slide and logs its title; if that throws, the whole
     * slider is hidden and hasSlider cleared.
     */
    @Override
    public void onSliderClick(BaseSlideItem slider) {
        try {
            Bundle data = new Bundle();
            activity.copyBannerParams(arguments, data);
            activity.handleBannerClick((BannerModle) slider.getBundle().getSerializable("extra"), data);
            activity.trackAnalytics(activity, "home_banner_rows", "轮转图", "position", slider.getBundle().getString("position"));
        } catch (Exception e) {
            if (Constdata.QMM_DEBUG) e.printStackTrace();
            hasSlider = false;
            sliderContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Prepares but does not start the request; initViews starts it with start2. The URL is also
     * the cache key, so each parameter set is cached separately, with cache version 300, and
     * setNeedCache receives the current isRefreshing flag.
     */
    public void requestData(HashMap<String, String> urlParams) {
        String url = buildRequestUrl(urlParams);
        currentRequest = new HomeRequest(activity, url, handler, REQUEST_HOME);
        currentRequest.setCacheKey(url);
        currentRequest.setCacheVersion(300);
        currentRequest.setNeedCache(isRefreshing);
        // HomeResponseCallback parses the response, filling the result bundle and cacheMap that
        // onMessageReceived reads.
        currentRequest.setListener(new HomeResponseCallback());
    }

    /**
     * The little banner stays hidden until showLittleBanner gets between one and three items.
     */
    private void initLittleBanner(View rootView) {
        littleBanner = (BannerThreeImages) rootView.findViewById(R.id.bti_little_banner);
        littleBanner.setVisibility(View.GONE);
    }

    private void showLittleBanner(LinkedList<BannerModle> modles) {
        if (modles == null) {
            return;
        }
        int sizeLittle;
        // Only one to three items are shown; an empty list or four or more hide the block and
        // clear hasLittleBanner.
        if ((sizeLittle = modles.size()) > 0 && (sizeLittle <= 3)) {
            hasLittleBanner = true;
            littleBanner.setVisibility(View.VISIBLE);
            bindBannerThreeImages(littleBanner, modles, "home_little_banner", "position", "三宫格", "littleBanner");
        } else {
            hasLittleBanner = false;
            littleBanner.setVisibility(View.GONE);
        }

    }

    /**
     * Finds the hot mall views and hides the block and its divider until showHotMalls has data.
     */
    private void initHotMalls(View rootView) {
        hotMallsContainer = (RelativeLayout) rootView.findViewById(R.id.rl_hot_malls);
        mallTagContainer = (RelativeLayout) rootView.findViewById(R.id.rl_mall_tag);
        hotMallsDivider = rootView.findViewById(R.id.v_hot_malls);
        mallsMoreView = (TextView) rootView.findViewById(R.id.tv_malls_more);
        mallsPager = (ViewPager) rootView.findViewById(R.id.vp_main_malls);
        mallsPager.setOnPageChangeListener(new MallPageChangeListener());
        mallDotsContainer = (LinearLayout) rootView.findViewById(R.id.ll_malls_dots_container);
        hotMallsContainer.setVisibility(View.GONE);
        hotMallsDivider.setVisibility(View.GONE);
    }

    private void showHotMalls(LinkedList<SearchMallModle> mallModles) {
        if (mallModles == null) {
            return;
        }
        if (mallModles.size() > 0) {
            hasHotMalls = true;
            hotMallsContainer.setVisibility(View.VISIBLE);
            // The divider and tag row appear only when a block above the malls is visible, which
            // is why showHotMalls runs after the slider, category and little banner.
            if (hasSlider || hasLittleBanner || hasHotCategory) {
                hotMallsDivider.setVisibility(View.VISIBLE);
                mallTagContainer.setVisibility(View.VISIBLE);
            }
            showMallPages(mallModles);
            // The more link opens the full store list through openAllMalls.
            mallsMoreView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openAllMalls();
                }
            });
        } else {
            hasHotMalls = false;
            hotMallsContainer.setVisibility(View.GONE);
        }
    }

    private void initBulletin(View rootView) {
        bulletinSwitcher = (TextSwitcher) rootView.findViewById(R.id.ts_bulletin_title);
        bulletinContainer = rootView.findViewById(R.id.in_item_bulletin);
    }

    /**
     * Sets up the ticker for a changed welfare_bulletin block. An empty list hides it and clears
     * hasBulletinList, which makes the next tick stop the Timer; null means unchanged and leaves
     * the running ticker alone.
     */
    private void showBulletin(LinkedList<BannerModle> bulletins) {
        if (bulletins == null) {
            return;
        }
        if (bulletins.size() <= 0) {
            hasBulletinList = false;
            bulletinContainer.setVisibility(View.GONE);
            return;
        }
        hasBulletinList = true;
        // Pending ticks are dropped before the switcher's children are replaced.
        handler.removeMessages(MSG_BULLETIN_TICK);
        // A ViewSwitcher accepts at most two children and setFactory adds two, so the old views
        // must go first or a second load would throw.
        bulletinSwitcher.removeAllViews();
        int size = bulletins.size();
        bulletinContainer.setVisibility(View.VISIBLE);
        bulletinSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                TextView text = new TextView(activity);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                text.setSingleLine();
                text.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                text.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Clicks go to the bulletin last shown by a tick, not to anything read
                        // from the view's text.
                        if (currentBulletin != null) {
                            Bundle data = new Bundle();
                            activity.copyBannerParams(arguments, data);
                            activity.handleBannerClick(currentBulletin, data);
                            activity.trackAnalytics(activity, "home_welfare_bulletin", "优惠快报", "position", currentBulletin.getBanner_title());
                        }
                    }
                });
                return text;
            }
        });
        // The ticks start here too, so the first load does not wait for the next onResume.
        stopTimers();
        startAutoScroll(500, scrollInterval);
    }

    /**
     * The category block stays hidden until showHotCategory gets items; page changes move the
     * selected dot.
     */
    private void initHotCategory(View rootView) {
        categoryContainer = (RelativeLayout) rootView.findViewById(R.id.rl_hot_category);
        categoryBackground = (ImageNetView) rootView.findViewById(R.id.inv_banner_hot_category_bg);
        categoryPager = (ViewPager) rootView.findViewById(R.id.vp_main_category);
        categoryPager.setOnPageChangeListener(new CategoryPageChangeListener());
        categoryDots = (LinearLayout) rootView.findViewById(R.id.ll_dots_container);
        categoryContainer.setVisibility(View.GONE);
    }

    /**
     * Sizes and fills the hot category pager. Column and row counts come from the first item's
     * section and fall back to 5 and 2 when zero or negative; the height is the sum of screenWidth
     * / ratio per row when ratios exist, else 2/9 of the width per row, else 4/9 of the width when
     * there is no section.
     */
    protected void showHotCategory(LinkedList<BannerModle> categories) {
        if (categories == null) return;
        if (categories.size() > 0) {
            hasHotCategory = true;
            categoryContainer.setVisibility(View.VISIBLE);
            float defaultHeight = screenWidth * 4 / 9;
            BannerSectionModle section = categories.get(0).getBannerSectionObject();
            if (section != null) {
                loadImage(categoryBackground, section.getSection_bg_n());
                String columns = section.getSection_column_count();
                if (!StringUtils.isEmpty(columns)) {
                    categoryColumns = Integer.parseInt(columns);
                    categoryColumns = categoryColumns > 0 ? categoryColumns : 5;
                }
                String rows = section.getSection_row_count();
                if (!StringUtils.isEmpty(rows)) {
                    categoryRows = Integer.parseInt(rows);
                    categoryRows = categoryRows > 0 ? categoryRows : 2;
                }
                float[] ratios = section.getHeightRatio();
                if (ratios != null && ratios.length > 0) {
                    defaultHeight = 0;
                    // One ratio is read per row, so ratios must have at least categoryRows
                    // entries.
                    for (int i = 0; i < categoryRows; i++) {
                        defaultHeight += screenWidth / ratios[i];
                    }
                } else {
                    // Integer arithmetic: 1080 px and 2 rows give 1080 * 2 * 2 / 9 = 480 px; 3
                    // rows give 720 px.
                    defaultHeight = screenWidth * 2 * categoryRows / 9;
                }
            }

            LayoutParams top = categoryContainer.getLayoutParams();
            top.height = (int) defaultHeight;
            categoryContainer.setLayoutParams(top);
            showCategoryDots(categories);

        } else {
            hasHotCategory = false;
            categoryContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every block's views, hides the ones that wait for data, then builds and starts the
     * home request. loadingVisible is set false here and back to true once a successful result has
     * been shown.
     */
    protected void initViews(View rootView) {
        rootView3 = rootView;
        isMainTab = true;
        jinXuanView = rootView.findViewById(R.id.v_jin_xuan);
        jinXuanView.setVisibility(View.GONE);
        sectionContainer = (LinearLayout) rootView3.findViewById(R.id.ll_section);
        sliderContainer = (RelativeLayout) rootView3.findViewById(R.id.rl_slider);
        slider = (SliderLayout) rootView3.findViewById(R.id.slider);
        floatingLayer = (ImageNetView) rootView3.findViewById(R.id.inv_banner_floating_layer);

        // The init helpers must run before the request starts, because the result handling uses
        // their views directly.
        initLittleBanner(rootView3);
        initHotMalls(rootView3);
        initHotCategory(rootView3);
        initBulletin(rootView3);

        hotTopicsContainer = (RelativeLayout) rootView3.findViewById(R.id.rl_hot_topics);
        hotTopicsList = (LinearLayout) rootView3.findViewById(R.id.ll_hot_topics);

        if (isMainTab) {
            requestData(urlParams);
        } else {
            categoryColumns = 4;
            hasSlider = false;
        }
        // The request built by requestData is started only here.
        if (currentRequest != null)
            currentRequest.start2();
        loadingVisible = false;
    }

    /*
    * 计算页数
    * total:总个数
    * column、row:每页的列数与行数
    * */
    private int calcPageCount(int total, int column, int row) {
        // Rounds total / (column * row) up, except that a total strictly between one and two full
        // pages is forced to one page, which the page builders then fill with the whole list. With
        // 10 per page: 0 gives 0, 7 gives 1, 10 gives 1, 15 gives 1, 20 gives 2, 25 gives 3.
        int countInRow = column * row;
        int divisor = total % countInRow;
        int pageCount = divisor == 0 ? (total / countInRow) : (total / countInRow + 1);
        if (total > countInRow && total < 2 * countInRow) {
            pageCount = 1;
        }
        return pageCount;
    }

    /*
    * 构建热门分类的一页（横向排列）
    * */
    private View buildCategoryPage(LinkedList<BannerModle> categories, int cur) {
        // Builds page cur of the category pager as a RecyclerView. A horizontal GridLayoutManager
        // with categoryRows spans fills each column top to bottom. When calcPageCount folded 11 to
        // 19 items (at 10 per page) into one page, the whole list goes on it and scrolls sideways;
        // otherwise page cur holds items from cur * perPage up to the end of that page or of the
        // list.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.item_main_category_recycleview, null);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.rv_main_category);
        GridLayoutManager manager = new GridLayoutManager(activity, categoryRows);
        manager.setOrientation(GridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        int countInRow = categoryColumns * categoryRows;
        int total = categories.size();
        List<BannerModle> panelBannerLists = categories;
        CategoryBannerAdapter mAdapter = CategoryBannerAdapter.create(activity);
        int end = 0;
        if (total <= countInRow || total >= 2 * countInRow) {
            end = (cur + 1) * countInRow;
            //定义每页显示的数据
            if (end > total) {
                end = total;
            }
            // Example: 25 items at 10 per page, page 2 takes indexes 20 to 24.
            panelBannerLists = categories.subList(cur * countInRow, end);
        }
        // The page's list is passed through CommonUtils.interleaveList with the row count before
        // binding.
        panelBannerLists = CommonUtils.interleaveList(panelBannerLists, categoryRows);
        // Each cell is a fixed share of the screen: 1080 px over 5 columns gives 216 px.
        mAdapter.setItemWidth(screenWidth / categoryColumns);
        mAdapter.appendItems(panelBannerLists);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<BannerModle>() {

            @Override
            public void onItemClick(View itemView, int position, BannerModle item) {
                // The clicked model is rebuilt from the JSON text in the item's tv_category_info
                // view, not from the item argument; parse errors are swallowed.
                TextView textView = (TextView) itemView.findViewById(R.id.tv_category_info);
                View vFlag = itemView.findViewById(R.id.v_flag);
                if (textView != null) {
                    try {
                        String json = textView.getText().toString();
                        JSONObject jsonObject = new JSONObject(json);
                        BannerModle modle = JsonUtils.parseObject(jsonObject, BannerModle.class);
                        if (modle != null) {
                            // For a flagged item (banner_flag "1") the flag view is hidden and the
                            // title marked read through ArticleUtils.
                            if ("1".equals(modle.getBanner_flag()) && vFlag != null) {
                                vFlag.setVisibility(View.GONE);
                                ArticleUtils.markRead(activity, modle.getBanner_title());
                            }
                            // Both branches dispatch the same way and differ only in the analytics
                            // event recorded.
                            if (isMainTab) {
                                activity.trackAnalytics(activity, "home_hot_category", "热门分类", "type", modle.getBanner_title());
                                Bundle data = new Bundle();
                                activity.copyBannerParams(arguments, data);
                                activity.handleBannerClick(modle, data);
                            } else {
                                activity.trackAnalytics(activity, "malls", "商家大全_推荐", "shop", modle.getBanner_title());
                                Bundle data = new Bundle();
                                activity.copyBannerParams(arguments, data);
                                activity.handleBannerClick(modle, data);
                            }
                        }
                    } catch (Exception e) {
                        if (Constdata.QMM_DEBUG)
                            e.printStackTrace();
                    }
                }
            }
        });

        return v;
    }

    /*
    * 添加dots
    * */
    @SuppressLint("NewApi")
    private void showCategoryDots(LinkedList<BannerModle> categories) {
        // Rebuilds the category pages and one dot per page; with a single page the dots are
        // hidden. Dot i follows page i through CategoryPageChangeListener, and the first dot
        // starts selected.
        int pageCount = calcPageCount(categories.size(), categoryColumns, categoryRows);
        List<View> categoryViews = new ArrayList<View>();
        if (pageCount > 0) {
            categoryViews.clear();
            categoryPager.removeAllViews();
            categoryDots.removeAllViews();
            if (pageCount > 1) {
                categoryDots.setVisibility(View.VISIBLE);
            } else {
                categoryDots.setVisibility(View.GONE);
            }
            for (int i = 0; i < pageCount; i++) {
                categoryViews.add(buildCategoryPage(categories, i));
                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                categoryDots.addView(createDotImage(i), layoutParams);
            }
            if (categoryViews.size() > 0) {
                FacePagerAdapter adapter = new FacePagerAdapter(categoryViews);
                categoryPager.setAdapter(adapter);
                categoryDots.getChildAt(0).setSelected(true);
            }
        }
    }


    /**
     * Inflates a dot, pads the inflated layout by 10 px on each side and gives the ImageView the
     * page index as its id.
     */
    private ImageView createDotImage(int pos) {
        LayoutInflater inflaterDot = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflaterDot.inflate(R.layout.item_home_dot_image, null);
        layout.setPadding(10, 10, 10, 10);
        ImageView item = (ImageView) layout.findViewById(R.id.face_dot);
        item.setId(pos);
        return item;
    }

    /**
     * loadingView is not assigned in this class, so it must be set before any REQUEST_HOME result
     * arrives.
     */
    protected void hideLoading() {
        isRefreshing = false;
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Opens RefreshListActivity on the all_stores list with request code 0, carrying the page
     * parameters built by setPageParams.
     */
    private void openAllMalls() {
        Bundle data = new Bundle();
        activity.setPageParams("商家大全", arguments.getString("currentpage"), data);
        data.putString("skip_to", "all_stores");
        data.putString("skip_title", "商家");
        activity.openActivityWithBundle(RefreshListActivity.class, data, 0);
    }

    private void showMallPages(LinkedList<SearchMallModle> mallModles) {
        // Called with mallColumns (4) as the column count and mallRows (2) as the row
        // count, so a page holds 8 malls. This argument order must match buildMallPage below.
        int pageCount = calcPageCount(mallModles.size(), mallColumns, mallRows);
        if (pageCount > 0) {
            mallViews.clear();
            mallsPager.removeAllViews();
            mallDotsContainer.removeAllViews();
            // Pager height: a single row of up to 4 malls takes 1/8 of the width, more malls take
            // 1/4; on a 1080 px screen that is 135 or 270 px.
            LayoutParams top = mallsPager.getLayoutParams();
            if (top != null) {
                if (mallModles.size() <= mallColumns) {
                    top.height = screenWidth * 1 / 8;
                } else {
                    top.height = screenWidth * 1 / 4;
                }
                mallsPager.setLayoutParams(top);
            }
            if (pageCount > 1) {
                mallDotsContainer.setVisibility(View.VISIBLE);
            } else {
                mallDotsContainer.setVisibility(View.GONE);
            }
            // One page view and one dot per page; with calcPageCount, 9 to 15 malls make a single
            // sideways-scrolling page and 16 make two.
            for (int i = 0; i < pageCount; i++) {
                mallViews.add(buildMallPage(mallModles, i, mallColumns, mallRows));
                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                mallDotsContainer.addView(createDotImage(i), layoutParams);
            }
            if (mallViews.size() > 0) {
                FacePagerAdapter adapter = new FacePagerAdapter(mallViews);
                mallsPager.setAdapter(adapter);
                mallDotsContainer.getChildAt(0).setSelected(true);
            }
        }
    }

    /**
     * Two layouts: for 9 to 15 malls, more than one page but less than two, every mall goes on one
     * horizontal grid with row spans after CommonUtils.interleaveList; otherwise a vertical grid
     * with column spans shows only page cur, such as malls 8 to 15 for page 1 of 20.
     */
    private View buildMallPage(LinkedList<SearchMallModle> mallModles, int cur, int column, int row) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.item_main_category_recycleview, null);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.rv_main_category);
        GridLayoutManager manager = new GridLayoutManager(activity, row);
        List<SearchMallModle> panelBannerLists = new ArrayList<>();
        int countInRow = column * row;
        int total = mallModles.size();
        HotMallAdapter mAdapter = HotMallAdapter.create(activity);
        List<SearchMallModle> newMalls = null;
        if (total > countInRow && total < 2 * countInRow) {
            manager.setOrientation(GridLayoutManager.HORIZONTAL);
            panelBannerLists = mallModles;
            newMalls = CommonUtils.interleaveList(panelBannerLists, row);
        } else {
            manager = new GridLayoutManager(activity, column);
            int end = (cur + 1) * countInRow;
            //定义每页显示的数据
            if (end > total) {
                end = total;
            }
            panelBannerLists = mallModles.subList(cur * countInRow, end);
            newMalls = panelBannerLists;
        }
        recyclerView.setLayoutManager(manager);
        // 1080 px over 4 columns gives 270 px per mall cell.
        mAdapter.setItemWidth(screenWidth / column);
        mAdapter.appendItems(newMalls);
        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<SearchMallModle>() {
            @Override
            public void onItemClick(View itemView, int position, SearchMallModle item) {
                try {
                    // As with categories, the mall is rebuilt from the JSON text in
                    // tv_category_info rather than from the item argument.
                    TextView textView = (TextView) itemView.findViewById(R.id.tv_category_info);
                    String json = textView.getText().toString();
                    JSONObject jsonObject = new JSONObject(json);
                    SearchMallModle modle = JsonUtils.parseObject(jsonObject, SearchMallModle.class);
                    if (modle != null) {
                        activity.trackAnalytics(activity, "hot_malls", "热门商家", "position", modle.getName());
                        // A mall click becomes a site banner with title from name, sub_name from
                        // ename and sub_value from site, so it goes through the same
                        // handleBannerClick path as other banners.
                        BannerModle banner = new BannerModle();
                        banner.setSub_type("site");
                        banner.setBanner_title(modle.getName());
                        banner.setSub_name(modle.getEname());
                        banner.setSub_value(modle.getSite());
                        // isKfc "1" is carried on as a params map with isKfc set to "1",
                        // serialized by JsonUtils.toJson.
                        if ("1".equals(modle.getIsKfc())) {
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("isKfc", "1");
                            banner.setBanner_params(JsonUtils.toJson(params));
                        }
                        Bundle data = new Bundle();
                        activity.copyBannerParams(arguments, data);
                        activity.handleBannerClick(banner, data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return v;
    }

    /**
     * 子类实现，传递可见性（或滚动是否停止）的变化
     **/
    protected abstract void onPageVisibilityChanged(boolean isVisible);

    /**
     * Hook for the hot_youhui list: called with the parsed list, or null if the key was absent,
     * and false after a successful load, and with null and true after a failed load that was not a
     * refresh.
     */
    protected void onExtraList(LinkedList<BannerModle> list, boolean isLocal) {

    }

    /**
     * Hook that receives the whole result bundle after a successful REQUEST_HOME has been
     * rendered, including keys this class does not draw such as home_head_left and the dialog
     * lists.
     */
    protected void onExtraBundle(Bundle data) {

    }

    /**
     * Parsing hook for request codes above MSG_EXTRA_BASE; runs in place of the home parsing
     * inside HomeResponseCallback.
     */
    protected void onExtraResponse(JSONObject json, Bundle data, int what) {

    }

    /**
     * Hook for result messages above MSG_EXTRA_BASE; these skip the success check and error toast
     * in onMessageReceived.
     */
    protected void handleRequestResult(Message msg) {

    }

    /**
     * Forwards refresh visibility to the subclass, as the pager listeners do when scrolling
     * settles.
     */
    @Override
    public void onRefreshVisibility(boolean isVisible) {
        onPageVisibilityChanged(isVisible);
    }

    /**
     * Differs from hasContentWithoutCache only by including hasTabs.
     */
    protected boolean hasContent() {
        return hasSlider || hasLittleBanner || hasHotMalls || hasHotCategory || hasTabs || hasBulletinList || hasSection || hasHotTopics;
    }

    protected boolean hasContentWithoutCache() {
        return hasSlider || hasLittleBanner || hasHotMalls || hasHotCategory || hasBulletinList || hasSection || hasHotTopics;
    }

    /**
     * Keeps the mall dots in step with the pager and tells the subclass when scrolling settles.
     * showMallPages adds one dot per page, so getChildAt(cur) exists for every selected page.
     */
    class MallPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int cur) {
            for (int i = 0; i < mallDotsContainer.getChildCount(); i++) {
                mallDotsContainer.getChildAt(i).setSelected(false);
            }
            mallDotsContainer.getChildAt(cur).setSelected(true);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1,
                                   int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // State 0 is ViewPager.SCROLL_STATE_IDLE, so true means the pager has stopped moving.
            onPageVisibilityChanged(state == 0);
        }
    }

    /**
     * Starts a new Timer that, after delay ms and then every interval ms, posts MSG_BULLETIN_TICK
     * to handler, so the switcher is updated on the handler's thread rather than the Timer's
     * thread. The task sends nothing while hasBulletinList is false.
     */
    private void startAutoScroll(long delay, long interval) {
        refreshTimer = new Timer();
        refreshTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (hasBulletinList)
                    handler.sendEmptyMessage(MSG_BULLETIN_TICK);
            }
        };
        refreshTimer.schedule(refreshTimerTask, delay, interval);
    }

    /**
     * Cancelling the task and Timer stops new ticks; messages already queued are left, and
     * showBulletin removes those itself.
     */
    public void stopTimers() {
        if (refreshTimerTask != null)
            refreshTimerTask.cancel();
        if (refreshTimer != null)
            refreshTimer.cancel();
    }

    /**
     * Same dot and idle handling as MallPageChangeListener, for the category pager.
     */
    class CategoryPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int cur) {
            for (int i = 0; i < categoryDots.getChildCount(); i++) {
                categoryDots.getChildAt(i).setSelected(false);
            }
            categoryDots.getChildAt(cur).setSelected(true);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1,
                                   int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            onPageVisibilityChanged(state == 0);
        }
    }

    /**
     * Loads url into the view and shows it; a null view is ignored, an empty url leaves the view's
     * visibility unchanged, and a failed load hides it.
     */
    private void loadImage(final ImageNetView image, String url) {
        if (image == null) {
            return;
        }
        if (!StringUtils.isEmpty(url)) {
            image.setVisibility(View.VISIBLE);
            ImageLoaderManager.getInstance().loadImage(activity, url, image, new ImageCallback<Drawable>() {
                @Override
                public void onSuccess(Drawable drawable) {
                }

                @Override
                public void onFailure(Throwable throwable) {
                    image.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Turns the banner list JSON into the result bundle and cacheMap. For each known key present
     * it parses the array into a list for the bundle, stores the raw string in cacheMap for
     * parseCachedList and sets requset_ok. Any exception marks the whole result failed with a
     * parse error message.
     */
    public class HomeResponseCallback extends ResponseParser {

        @Override
        public void parseResponse(JSONObject json, Bundle data, int what) {
            if (what > MSG_EXTRA_BASE) {
                onExtraResponse(json, data, what);
            } else if (what == REQUEST_HOME) {
                String value, sectionKey;
                try {
                    // Cleared first so keys missing from this response read as removed when the
                    // blocks are redrawn; an exception part way through leaves only the keys
                    // parsed so far.
                    cacheMap.clear();
                    // An empty object counts as success with nothing cached, so every block drawn
                    // through parseCachedList is hidden on the next render.
                    if (!StringUtils.isEmpty(json.toString()) && !"{}".equals(json.toString())) {
                        // A non-empty response with none of the keys below leaves requset_ok unset
                        // unless isHome is set, and onMessageReceived then takes the failure path.
                        if (json.has("rows")) {
                            value = json.getString("rows");
                            if (value != null) {
                                LinkedList<BannerModle> bannerModles = JsonUtils.parseList(new JSONArray(value), BannerModle.class);
                                cacheMap.put("rows", value);
                                data.putSerializable("rows", bannerModles);
                                data.putBoolean("requset_ok", true);
                            } else {
                                data.putString("error_msg", "数据解析异常");
                            }
                        }
                        if (json.has("little_banner")) {
                            value = json.getString("little_banner");
                            if (value != null) {
                                LinkedList<BannerModle> rushList = JsonUtils.parseList(new JSONArray(value), BannerModle.class);
                                data.putSerializable("little_banner", rushList);
                                cacheMap.put("little_banner", value);
                                data.putBoolean("requset_ok", true);
                            } else {
                                data.putString("error_msg", "数据解析异常");
                            }
                        }
                        if (json.has("hot_malls")) {
                            value = json.getString("hot_malls");
                            if (value != null) {
                                LinkedList<SearchMallModle> malls = JsonUtils.parseList(new JSONArray(value), SearchMallModle.class);
                                data.putSerializable("hot_malls", malls);
                                cacheMap.put("hot_malls", value);
                                data.putBoolean("requset_ok", true);
                            } else {
                                data.putString("error_msg", "数据解析异常");
                            }
                        }
                        if (json.has("guid_category")) {
                            value = json.getString("guid_category");
                            if (value != null) {
                                LinkedList<BannerModle> categories = JsonUtils.parseList(new JSONArray(value), BannerModle.class);
                                data.putSerializable("guid_category", categories);
                                cacheMap.put("guid_category", value);
                                data.putBoolean("requset_ok", true);
                            } else {
                                data.putString("error_msg", "数据解析异常");
                            }
                        }
                        if (json.has("welfare_bulletin")) {
                            value = json.getString("welfare_bulletin");
                            if (value != null) {
                                bulletinList.clear();
                                // The field itself is replaced, so the ticker reads the new list
                                // on its next tick even when showBulletin sees the block as
                                // unchanged.
                                bulletinList = JsonUtils.parseList(new JSONArray(value), BannerModle.class);
                                data.putSerializable("welfare_bulletin", bulletinList);
                                cacheMap.put("welfare_bulletin", value);
                                data.putBoolean("requset_ok", true);
                            } else {
                                data.putString("error_msg", "数据解析异常");
                            }
                        }
                        if (json.has("hot_topics")) {
                            value = json.getString("hot_topics");
                            if (value != null) {
                                LinkedList<BannerModle> hotTopics = JsonUtils.parseList(new JSONArray(value), BannerModle.class);
                                data.putSerializable("hot_topics", hotTopics);
                                cacheMap.put("hot_topics", value);
                                data.putBoolean("requset_ok", true);
                            } else {
                                data.putString("error_msg", "数据解析异常");
                            }
                        }
                        // section1 to section10 are cached even when empty; addSectionBanners
                        // relies on isNonEmptyArray to tell empty ones apart.
                        for (int i = 1; i <= sectionCount; i++) {
                            sectionKey = "section" + i;
                            if (json.has(sectionKey)) {
                                value = json.getString(sectionKey);
                                LinkedList<BannerModle> sectionList = JsonUtils.parseList(new JSONArray(value), BannerModle.class);
                                data.putSerializable(sectionKey, sectionList);
                                cacheMap.put(sectionKey, value);
                                data.putBoolean("requset_ok", true);
                            }
                        }
                        // Dialog lists fill dialogBanners by index, using the key at the same
                        // index of BANNER_KEYS; they are not cached, and an empty list leaves the
                        // slot as it was.
                        for (int i = 0; i < dialogBanners.length; i++) {
                            if (json.has(BANNER_KEYS[i])) {
                                value = json.getString(BANNER_KEYS[i]);
                                if (value != null) {
                                    LinkedList<BannerModle> dialogList = JsonUtils.parseList(new JSONArray(value), BannerModle.class);
                                    if (dialogList != null && dialogList.size() > 0) {
                                        BannerModle toShow = new BannerModle();
                                        toShow.setDialogModles(dialogList);
                                        dialogBanners[i] = toShow;
                                        data.putSerializable(BANNER_KEYS[i], dialogList);
                                    }
                                    data.putBoolean("requset_ok", true);
                                } else {
                                    data.putString("error_msg", "数据解析异常");
                                }
                            }
                        }
                        // new_user is cached only when it has items, so an empty array reads as
                        // removed and addNewUserBanner drops its view.
                        if (json.has("new_user")) {
                            value = json.getString("new_user");
                            if (value != null) {
                                LinkedList<BannerModle> newUserList = JsonUtils.parseList(new JSONArray(value), BannerModle.class);
                                if (newUserList != null && newUserList.size() > 0) {
                                    data.putSerializable("new_user", newUserList);
                                    cacheMap.put("new_user", value);
                                    data.putBoolean("requset_ok", true);
                                }
                                data.putBoolean("requset_ok", true);
                            } else {
                                data.putString("error_msg", "数据解析异常");
                            }
                        }
                        // Only the home page stores the exit tip; when the key is missing the
                        // stored tip is cleared. This branch marks the result ok even when no
                        // other key was present.
                        if (isHome) {
                            if (json.has("user_exit_tip")) {
                                value = json.getString("user_exit_tip");
                                if (value != null) {
                                    PrefUtils.putString(activity, "user_exit_tip", value);
                                } else {
                                    PrefUtils.putString(activity, "user_exit_tip", "");
                                }
                            } else {
                                PrefUtils.putString(activity, "user_exit_tip", "");
                            }
                            data.putBoolean("requset_ok", true);
                        }
                        // Like bulletinList, the field is replaced; the list also goes in the
                        // bundle for onExtraList.
                        if (json.has("hot_youhui")) {
                            value = json.getString("hot_youhui");
                            if (value != null) {
                                hotYouHuiList.clear();
                                hotYouHuiList = JsonUtils.parseList(new JSONArray(value), BannerModle.class);
                                data.putSerializable("hot_youhui", hotYouHuiList);
                                cacheMap.put("hot_youhui", value);
                                data.putBoolean("requset_ok", true);
                            } else {
                                data.putString("error_msg", "数据解析异常");
                            }
                        }
                        // home_head_left is parsed and cached but not drawn here; it reaches
                        // subclasses through onExtraBundle.
                        if (json.has("home_head_left")) {
                            value = json.getString("home_head_left");
                            if (value != null) {
                                LinkedList<BannerModle> headerLeft = JsonUtils.parseList(new JSONArray(value), BannerModle.class);
                                data.putSerializable("home_head_left", headerLeft);
                                cacheMap.put("home_head_left", value);
                                data.putBoolean("requset_ok", true);
                            } else {
                                data.putString("error_msg", "数据解析异常");
                            }
                        }
                    } else {
                        data.putBoolean("requset_ok", true);
                    }
                } catch (Exception e) {
                    data.putBoolean("requset_ok", false);
                    data.putString("error_msg", "数据解析异常");
                }

            }
        }
    }

    /**
     * Adds nothing to HttpHelper2; it passes the activity, URL, handler and request code straight
     * through.
     */
    public class HomeRequest extends HttpHelper2 {

        public HomeRequest(BaseActivity activity, String url, Handler handler, int requestCode) {
            super(activity, url, handler, requestCode);
        }
    }

    /*
    * 仅在缓存内容变化时返回解析结果：未变化返回null，被移除返回空列表
    * */
    private <T> List<T> parseCachedList(String keyPrefix, Class<T> cls) {
        // Returns a block's list only when its raw JSON changed since it was last rendered. null
        // means unchanged or never present, so callers leave the block alone; an empty list means
        // it was rendered before but is missing now; otherwise the new string is recorded in
        // cacheMapLoaded and parsed. Example: loaded string A with current A gives null, current
        // missing gives an empty list, current B gives the parsed list of B.
        String sectionKey = cacheMapLoaded.get(keyPrefix);
        String currentSectionVal = cacheMap.get(keyPrefix);
        if (sectionKey != null) {
            if (sectionKey.equals(currentSectionVal)) return null;
        }
        List<T> list;
        try {
            if (currentSectionVal == null && sectionKey != null) {
                cacheMapLoaded.remove(keyPrefix);
                return new LinkedList<>();
            } else if (currentSectionVal == null && sectionKey == null) {
                return null;
            }
            // Recorded before parsing; the catch below writes the previous loaded value back if
            // parsing fails.
            cacheMapLoaded.put(keyPrefix, currentSectionVal);
            list = JsonUtils.parseList(new JSONArray(currentSectionVal), cls);
            return list;
        } catch (Exception ignored) {
            cacheMapLoaded.put(keyPrefix, sectionKey);
        }
        return null;
    }

}
