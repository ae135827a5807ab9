/*
 * Adapter for a mixed feed. Each HomeModle carries a section whose show-type string picks a
 * layout: banner carousel, paged category grid, image strip, time-to-buy list, bulletin ticker or
 * my-task card. Each YouHuiListModle becomes a two-column product card, or in detail mode a game
 * title, task row or app row. getDataItemType picks the view type, createItemViewHolder builds the
 * matching holder, and bindViewHolder dispatches on the holder class to a bind method that sizes
 * views from screenWidth and the section settings and passes clicks to the BaseActivity. App rows
 * start CountDownTimers and category pages create CategoryBannerAdapters; both are collected in
 * lists so releaseTimers can cancel them later.
 */
package com.melredor.zhuanba.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.BannerSectionModle;
import com.melredor.zhuanba.bean.BaseModle;
import com.melredor.zhuanba.bean.Constdata;
import com.melredor.zhuanba.bean.HomeModle;
import com.melredor.zhuanba.bean.HomeSectionParamModle;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.listener.MissionClickListener;
import com.melredor.zhuanba.adapter.emoji.FacePagerAdapter;
import com.melredor.zhuanba.utils.ArticleUtils;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.HistoryUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.ScreenUtils;
import com.melredor.zhuanba.utils.SpannableTextUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.BannerThreeImages;
import com.melredor.zhuanba.view.ImageNetView;
import com.melredor.zhuanba.view.MyTextSwitcher;
import com.melredor.zhuanba.view.RectangleProgressView;
import com.melredor.zhuanba.view.TimeToBuyView;
import com.melredor.zhuanba.wedget.viewimage.Animations.SliderAnimation;
import com.melredor.zhuanba.wedget.viewimage.Animations.SliderLayout;
import com.melredor.zhuanba.wedget.viewimage.Indicators.PagerIndicator;
import com.melredor.zhuanba.wedget.viewimage.slider.BannerSlideItem;
import com.melredor.zhuanba.wedget.viewimage.slider.BaseSlideItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页适配器
 */
public class HomeAdapter extends BaseRecyclerAdapter<BaseModle> implements PagerIndicator.PageChangeListener, BaseSlideItem.OnSliderClickListener {

    /**
     * View-type codes produced by getDataItemType and used by createItemViewHolder and the grid
     * span lookup; codes 3, 4, 5 and 8 all build the same HomeListHolder from the same layout.
     */
    private static final int TYPE_SLIDER = 1;//普通轮播
    private static final int TYPE_HOT_CATEGORY = 2;//热门分类
    private static final int TYPE_HOME_LIST = 3; //首页信息混排
    private static final int TYPE_HOME_LIST_4 = 4; //首页信息混排
    private static final int TYPE_HOME_LIST_5 = 5; //首页信息混排
    private static final int TYPE_SECTION = 6; // 小六张分类
    private static final int TYPE_TAOKE_GRID = 7; //赚客海淘列表
    private static final int TYPE_HOME_LIST_8 = 8; //首页信息混排
    private static final int TYPE_APP = 9; //赚客APP列表；
    private static final int TYPE_GAME_TITLE = 10; //赚客游戏标签；
    private static final int TYPE_TASK = 11; //赚客任务；
    private static final int TYPE_BULLETIN = 12; //优惠快报
    private static final int TYPE_MY_TASK = 13; //我的任务
    /**
     * Created on the first createItemViewHolder call from the activity and reused for every later
     * holder.
     */
    private LayoutInflater inflater;
    private BaseActivity activity;
    private MissionClickListener missionClickListener;
    /**
     * Launch parameters of the host; banner and product clicks copy them into a new Bundle, while
     * app and task clicks pass this object itself and create it when it is null.
     */
    private Bundle extras;
    private int screenWidth;
    /**
     * Horizontal inset in pixels read from a dimension resource; used for card margins,
     * rounded-card padding and to narrow category pages when a section has a card background.
     */
    private int listPadding = 0;
    /**
     * Slider height minus 50dp, recomputed on every slider bind, so it reflects the most recently
     * bound carousel; it keeps 300 until the first bind.
     */
    private int sectionHeight = 300;
    /**
     * Number of rows in front of the data rows; the product grid subtracts it from the position to
     * decide which column an item falls in.
     */
    private int headerCount = 0;
    /**
     * Set each time a product-card holder is created; bindTaokeGridHolder splits it between the
     * two columns as a gutter and uses it as the bottom gap.
     */
    private int itemSpacing = 0;
    private int itemPadding = 0;
    /**
     * Passed to each CategoryBannerAdapter when a category page is built, so a change only affects
     * pages created after it.
     */
    private boolean userCenterMode = false;
    /**
     * Switches YouHuiListModle rows from product cards to game/task/app rows, and gives slider
     * holders created while it is set a white background.
     */
    private boolean detailMode = false;
    /**
     * Told the adapter position of an app row whose end countdown reaches zero; may stay null, in
     * which case the finish is ignored.
     */
    public OnTimerFinishListener finishListener;
    /**
     * Every timer started by bindAppHolder is appended here so releaseTimers can cancel all of
     * them; entries are never removed.
     */
    private List<CountDownTimer> countDownTimers = new ArrayList<>();
    /**
     * Each category page adds its adapter here so releaseTimers can cancel the countdowns those
     * adapters run.
     */
    private List<CategoryBannerAdapter> bannerAdapters = new ArrayList<>();

    public int getHeaderCount() {
        return headerCount;
    }

    /**
     * Must be kept equal to the real header count, or product cards get the left/right margins of
     * the wrong column.
     */
    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    /**
     * Returns the height computed by the last slider bind, or 300 if no slider has been bound yet.
     */
    public int getSectionHeight() {
        return sectionHeight;
    }

    public boolean isUserCenterMode() {
        return userCenterMode;
    }

    public void setUserCenterMode(boolean userCenterMode) {
        this.userCenterMode = userCenterMode;
    }

    public boolean isDetailMode() {
        return detailMode;
    }

    /**
     * Takes effect on the next view-type lookup; slider holders that already exist keep the
     * background chosen when they were created.
     */
    public void setDetailMode(boolean detailMode) {
        this.detailMode = detailMode;
    }

    public void setMissionClickListener(MissionClickListener missionClickListener) {
        this.missionClickListener = missionClickListener;
    }

    /**
     * Builds an adapter without a timer-finish listener, so end countdowns on app rows finish
     * silently.
     */
    public static HomeAdapter newInstance(BaseActivity activity, Bundle bundle) {
        return new HomeAdapter(activity, bundle);
    }

    /**
     * Same as newInstance but registers the listener that receives the position of each app row
     * whose end time runs out.
     */
    public static HomeAdapter newInstanceWithListener(BaseActivity activity, Bundle bundle, OnTimerFinishListener l) {
        return new HomeAdapter(activity, bundle, l);
    }

    /**
     * Reads the screen width and list padding once; later layout math uses these cached values
     * even if the screen size changes.
     */
    public HomeAdapter(BaseActivity activity, Bundle bundle) {
        this.activity = activity;
        this.extras = bundle;
        this.screenWidth = ScreenUtils.getScreenWidth(activity);
        listPadding = activity.getResources().getDimensionPixelOffset(R.dimen.zdm_list_padding);
    }

    /**
     * Same setup as the two-argument constructor, plus the listener that EndTimeTimer calls in end
     * mode.
     */
    public HomeAdapter(BaseActivity activity, Bundle bundle, final OnTimerFinishListener l) {
        this.activity = activity;
        this.extras = bundle;
        this.screenWidth = ScreenUtils.getScreenWidth(activity);
        listPadding = activity.getResources().getDimensionPixelOffset(R.dimen.zdm_list_padding);
        finishListener = l;
    }

    /**
     * Header and footer codes from the base class are returned unchanged first; data rows are then
     * classified by model class and, for HomeModle, by the section show-type string.
     */
    @Override
    protected int getDataItemType(int position) {

        if (super.getDataItemType(position) == TYPE_FOOTER) {
            return TYPE_FOOTER;
        } else if (super.getDataItemType(position) == TYPE_HEADER) {
            return TYPE_HEADER;
        }
        // With an empty item list, or an item that matches no case below, the base class decides
        // the type.
        if (getItems() != null && getItems().size() > 0) {

            BaseModle item = getItems().get(position);

            //首页分类数据；
            if (item instanceof HomeModle) {
                HomeModle bannerItem = (HomeModle) item;

                if (bannerItem != null && bannerItem.getBannerSectionContent() != null) {

                    BannerSectionModle section = bannerItem.getBannerSectionContent();
                    // Maps show-type strings to layouts: 0 image strip, 1 carousel, 2 category
                    // pager, 3/4/5/13 time-to-buy lists, 22 also to the type-5 list, 12 bulletin,
                    // 20 my-task card; any other value falls through to the base type.
                    switch (section.getSection_show_type()) {
                        case "0":
                            return TYPE_SECTION;
                        case "1":
                            return TYPE_SLIDER;
                        case "2":
                            return TYPE_HOT_CATEGORY;
                        case "3":
                            return TYPE_HOME_LIST;
                        case "4":
                            return TYPE_HOME_LIST_4;
                        case "5":
                            return TYPE_HOME_LIST_5;
                        case "20":
                            return TYPE_MY_TASK;
                        case "22":
                            return TYPE_HOME_LIST_5;
                        case "12":
                            return TYPE_BULLETIN;
                        case "13":
                            return TYPE_HOME_LIST_8;
                        default:
                            break;
                    }
                }
            } else if (item instanceof YouHuiListModle) {
                // In detail mode the article show flag chooses the row: 1 gives a game title, 0 a
                // task row, anything else (including null) an app row; outside detail mode every
                // article is a grid product card.
                if (detailMode) {
                    YouHuiListModle task = (YouHuiListModle) item;
                    if ("1".equals(task.getArticle_show_flag())) { //游戏标签
                        return TYPE_GAME_TITLE;
                    } else if ("0".equals(task.getArticle_show_flag())) { //普通任务列表
                        return TYPE_TASK;
                    } else
                        return TYPE_APP;
                } else return TYPE_TAOKE_GRID;
            }
        }
        return super.getDataItemType(position);
    }

    /**
     * Builds one holder per view type; each holder constructor calls its init method, which finds
     * the child views once so bind methods only fill them.
     */
    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(activity);
        }
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case TYPE_SLIDER:
                // Layouts inflated with a null parent lose the layout parameters set on their root
                // in XML; the slider and product-card binds set their own parameters for this
                // reason.
                view = inflater.inflate(R.layout.item_slider, null);
                holder = new SliderHolder(view);
                break;
            case TYPE_HOT_CATEGORY:
                view = inflater.inflate(R.layout.item_hot_category, parent, false);
                holder = new HotCategoryHolder(view);
                break;
            case TYPE_HOME_LIST:
                view = inflater.inflate(R.layout.item_home_list, null);
                holder = new HomeListHolder(view);
                break;
            case TYPE_HOME_LIST_4:
                view = inflater.inflate(R.layout.item_home_list, null);
                holder = new HomeListHolder(view);
                break;
            case TYPE_HOME_LIST_5:
                view = inflater.inflate(R.layout.item_home_list, null);
                holder = new HomeListHolder(view);
                break;
            case TYPE_SECTION:
                view = inflater.inflate(R.layout.item_section, null);
                holder = new SectionHolder(view);
                break;
            case TYPE_TAOKE_GRID:
                view = inflater.inflate(R.layout.item_taoke_grid, null);
                holder = new TaokeGridHolder(view);
                break;
            case TYPE_APP:
                view = inflater.inflate(R.layout.item_app_zhuan, parent, false);
                holder = new AppHolder(view);
                break;
            case TYPE_GAME_TITLE:
                view = inflater.inflate(R.layout.item_game_zhuan_title, parent, false);
                holder = new GameTitleHolder(view);
                break;
            case TYPE_TASK:
                view = inflater.inflate(R.layout.item_zhuan_ke_two, parent, false);
                holder = new TaskHolder(view);
                break;
            case TYPE_HOME_LIST_8:
                view = inflater.inflate(R.layout.item_home_list, null);
                holder = new HomeListHolder(view);
                break;
            case TYPE_BULLETIN:
                view = inflater.inflate(R.layout.item_zhuanke_bulletin, parent, false);
                holder = new BulletinHolder(view);
                break;
            case TYPE_MY_TASK:
                view = inflater.inflate(R.layout.item_my_task, parent, false);
                holder = new MyTaskHolder(view);
                break;
            // Any unmapped type, including codes the base class might return, gets a product-card
            // holder.
            default:
                view = inflater.inflate(R.layout.item_taoke_grid, null);
                holder = new TaokeGridHolder(view);
                break;
        }

        return holder;
    }

    /**
     * Dispatches on the holder class and casts the row model to the class getDataItemType paired
     * with that type: HomeModle for section layouts, YouHuiListModle for article rows.
     */
    @Override
    public void bindViewHolder(final RecyclerView.ViewHolder holder, final int position, final BaseModle data) {
        if (holder instanceof SliderHolder) {
            // Keeps this holder out of the recycled-view pool, so its slider and pending
            // auto-cycle message are never reused by another row.
            holder.setIsRecyclable(false);
            bindSliderHolder(((SliderHolder) holder), (HomeModle) data, position);
        } else if (holder instanceof HotCategoryHolder) {
            bindHotCategoryHolder((HotCategoryHolder) holder, ((HomeModle) data));
        } else if (holder instanceof SectionHolder) {
            bindSectionHolder((SectionHolder) holder, ((HomeModle) data));
        } else if (holder instanceof HomeListHolder) {
            bindHomeListHolder((HomeListHolder) holder, ((HomeModle) data));
        } else if (holder instanceof TaokeGridHolder) {
            bindTaokeGridHolder((TaokeGridHolder) holder, (YouHuiListModle) data, position);
        } else if (holder instanceof AppHolder) {
            bindAppHolder((AppHolder) holder, (YouHuiListModle) data, position);
        } else if (holder instanceof GameTitleHolder) {
            bindGameTitleHolder((GameTitleHolder) holder, (YouHuiListModle) data);
        } else if (holder instanceof TaskHolder) {
            bindTaskHolder((TaskHolder) holder, (YouHuiListModle) data);
        } else if (holder instanceof BulletinHolder) {
            bindBulletinHolder((BulletinHolder) holder, (HomeModle) data);
        } else if (holder instanceof MyTaskHolder) {
            bindMyTaskHolder((MyTaskHolder) holder, (HomeModle) data);
        }
    }

    /**
     * Restarts a carousel's auto cycling when a what == 0 message carrying its SliderLayout
     * arrives; created without a Looper argument, it runs on the thread that constructed the
     * adapter.
     */
    Handler sliderHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0 && msg.obj instanceof SliderLayout) {
                SliderLayout slider = (SliderLayout) msg.obj;
                slider.startAutoCycle();
            }
            // Returning false lets the Handler's own handleMessage run after this callback; here
            // that has no further effect.
            return false;
        }
    });

    class SliderHolder extends RecyclerView.ViewHolder {

        View divider;
        RelativeLayout sliderContainer;
        SliderLayout slider;
        PagerIndicator indicator;
        ImageNetView floatingLayer;

        public SliderHolder(View itemView) {
            super(itemView);
            initSliderHolder(this, itemView);
        }
    }

    /**
     * Fills the holder's view fields; the detailMode check runs only once, when the holder is
     * created.
     */
    private void initSliderHolder(SliderHolder holder, View view) {
        holder.divider = view.findViewById(R.id.v_divider);
        holder.sliderContainer = (RelativeLayout) view.findViewById(R.id.rl_slider);
        holder.slider = (SliderLayout) view.findViewById(R.id.slider);
        holder.indicator = (PagerIndicator) view.findViewById(R.id.custom_indicator);
        holder.floatingLayer = (ImageNetView) view.findViewById(R.id.inv_banner_floating_layer);
        holder.slider.autoRecover = false;

        if (detailMode) {
            view.setBackgroundColor(activity.getResources().getColor(R.color.white));
        }
    }

    /**
     * Stops cycling, sizes the container from the section settings, rebuilds one slide per banner,
     * wires the indicator, and schedules cycling to resume two seconds later through
     * sliderHandler.
     */
    private void bindSliderHolder(SliderHolder holder, HomeModle data, int position) {
        // Cycling must stop before the slides are removed and replaced below; the delayed message
        // started at the end of this method turns it back on.
        holder.slider.stopAutoCycle();
        BannerSectionModle section = data.getBannerSectionContent();
        List<BannerModle> bannerModleList = data.getBannerList();

        // Default height is four ninths of the screen width in integer arithmetic, e.g. 1080 px
        // wide gives 480 px.
        float height = (screenWidth * 4) / 9;
        if (section != null) {

            try {
                // The section params JSON decides the divider; malformed JSON hides it rather than
                // failing the bind.
                HomeSectionParamModle homeSectionParamModle = JsonUtils.parseObject(new JSONObject(section.getSection_params()), HomeSectionParamModle.class);
                if ("1".equals(homeSectionParamModle.getShow_divider())) {
                    holder.divider.setVisibility(View.VISIBLE);
                } else
                    holder.divider.setVisibility(View.GONE);
            } catch (JSONException e) {
                holder.divider.setVisibility(View.GONE);
            }

            loadBannerImage(holder.floatingLayer, section.getSection_bg_n());

            // With a row count and a ratio array, the height is the sum of screenWidth / ratio for
            // each row, e.g. 2 rows with ratios 2 and 4 on a 1080 px screen give 540 + 270 = 810
            // px.
            if (!StringUtils.isEmpty(section.getSection_row_count())) {
                int count = Integer.parseInt(section.getSection_row_count());
                float[] ratio = section.getHeightRatio();
                if (ratio != null && ratio.length > 0) {
                    height = 0;
                    for (int i = 0; i < count; i++) {
                        height += screenWidth / ratio[i];
                    }
                }
            }
        }
        // Catches zero, negative and NaN results (a row count of 0 leaves height at 0) and
        // restores the four-ninths default.
        if (!(height > 0))
            height = (screenWidth * 4) / 9;

        // Example: height 480 px on a 3x-density screen gives 480 - 150 = 330 px; getSectionHeight
        // exposes this value.
        sectionHeight = (int) height - CommonUtils.dpToPx(activity, 50);

        // A new MATCH_PARENT by height parameter object replaces any XML parameters, which were
        // dropped anyway by inflating with a null parent.
        holder.sliderContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) height));
        holder.sliderContainer.setVisibility(View.VISIBLE);

        // Old slides are cleared first so rebinding does not append a second set.
        holder.slider.removeAllSliders();
        for (BannerModle bannerModle : bannerModleList) {
            BannerSlideItem textSliderView = new BannerSlideItem(activity);
            textSliderView.setOnSliderClickListener(this);

            // Each slide image is requested at the full screen width and the container height just
            // set above.
            textSliderView
                    .setImageUrl(bannerModle.getBanner_pic(), screenWidth, holder.sliderContainer.getLayoutParams().height);
            // The banner and its title are stored under "extra" and "position"; onSliderClick
            // reads both back from the slide bundle.
            textSliderView.getBundle()
                    .putSerializable("extra", bannerModle);
            textSliderView.getBundle()
                    .putString("position", bannerModle.getBanner_title());

            holder.slider.addSlider(textSliderView);
        }
        holder.slider.setPresetTransformer(SliderLayout.PresetTransformer.Default);
        holder.slider.setCustomIndicator(holder.indicator);
        holder.slider.setCustomAnimation(new SliderAnimation());
        // The indicator reports visibility changes to this adapter, which forwards them to
        // onPagerIdle through onRefreshVisibility.
        holder.slider.getPagerIndicator().setVPPageChangeAction(this);

        // Message what 0 with the slider as obj is exactly what sliderHandler checks for before
        // calling startAutoCycle.
        Message msg = new Message();
        msg.what = 0;
        msg.obj = holder.slider;
        sliderHandler.sendMessageDelayed(msg, 2000);

    }

    /**
     * Opens the clicked banner with a copy of extras and logs its title; any exception, such as a
     * missing "extra" entry, is swallowed and printed only when the debug flag is on.
     */
    @Override
    public void onSliderClick(BaseSlideItem slider) {

        try {
            Bundle b = new Bundle();
            activity.copyBannerParams(extras, b);
            activity.handleBannerClick(((BannerModle) slider.getBundle()
                    .getSerializable("extra")), b);

            activity.trackAnalytics(activity, "home_banner_rows", "轮转图", "position", slider.getBundle()
                    .getString("position"));
        } catch (Exception e) {
            if (Constdata.QMM_DEBUG) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Indicator visibility changes go to the same onPagerIdle hook that the category pager uses.
     */
    @Override
    public void onRefreshVisibility(boolean isShow) {
        onPagerIdle(isShow);
    }

    /**
     * Row with a horizontally paged category grid, a dot per page, and a progress bar used only in
     * the single-scrolling-page case.
     */
    class HotCategoryHolder extends RecyclerView.ViewHolder {

        View divider;
        RelativeLayout hotCategoryLayout;
        ImageNetView background;
        ViewPager categoryPager;
        LinearLayout dotsContainer;
        View pageContainer;
        RelativeLayout progressLayout;
        RectangleProgressView progressBar;

        public HotCategoryHolder(View v) {
            super(v);
            initHotCategoryHolder(this, v);
        }
    }

    private void initHotCategoryHolder(HotCategoryHolder holder, View view) {
        holder.divider = view.findViewById(R.id.v_divider);
        holder.hotCategoryLayout = (RelativeLayout) view.findViewById(R.id.rl_hot_category);
        holder.background = (ImageNetView) view.findViewById(R.id.inv_banner_hot_category_bg);
        holder.categoryPager = (ViewPager) view.findViewById(R.id.vp_main_category);
        holder.dotsContainer = (LinearLayout) view.findViewById(R.id.ll_dots_container);
        holder.pageContainer = view.findViewById(R.id.in_item_main_category_container);
        holder.progressLayout = (RelativeLayout) view.findViewById(R.id.rl_bottom_line);
        holder.progressBar = (RectangleProgressView) view.findViewById(R.id.rpv_bottom_line);

    }

    /**
     * Works out columns, rows and page height from the section, applies the optional card
     * background, then builds the pages through bindCategoryPages.
     */
    private void bindHotCategoryHolder(HotCategoryHolder holder, HomeModle fullSection) {

        // Each bind installs a new page listener bound to this holder's dot container, replacing
        // the one from the previous bind.
        holder.categoryPager.setOnPageChangeListener(new DotsPageChangeListener(holder.dotsContainer));
        holder.hotCategoryLayout.setVisibility(View.VISIBLE);
        // Defaults of 5 columns and 2 rows apply when the section is null or gives empty or
        // non-positive counts.
        float height = (screenWidth * 4) / 9;
        int col = 5;
        int row = 2;
        BannerSectionModle section = fullSection.getBannerSectionContent();
        LinkedList<BannerModle> modles = fullSection.getBannerList();
        HomeSectionParamModle homeSectionParamModle = null;
        if (section != null) {

            try {
                homeSectionParamModle = JsonUtils.parseObject(new JSONObject(section.getSection_params()), HomeSectionParamModle.class);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            loadBannerImage(holder.background, section.getSection_bg_n());

            if (!StringUtils.isEmpty(section.getSection_column_count())) {
                col = Integer.parseInt(section.getSection_column_count());
            }

            // Non-positive counts fall back to the defaults, which keeps the page-size products
            // used later above zero.
            if (col <= 0)
                col = 5;

            if (!StringUtils.isEmpty(section.getSection_row_count())) {
                row = Integer.parseInt(section.getSection_row_count());
            }

            if (row <= 0)
                row = 2;


            // As in the slider, a ratio array sums screenWidth / ratio per row; without one each
            // row is two ninths of the width, e.g. 2 rows on 1080 px give 4320 / 9 = 480 px.
            float[] ratio = section.getHeightRatio();
            if (ratio != null && ratio.length > 0) {
                height = 0;
                for (int i = 0; i < row; i++) {
                    height += screenWidth / ratio[i];
                }
            } else {
                height = (screenWidth * 2 * row) / 9;
            }

        } else {
            // With no section there are no params, so hasBg stays false and the row just gets a
            // white background.
            if (activity != null)
                holder.hotCategoryLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
        }

        // The height is reset from the section on every bind, which also drops the extra 10dp that
        // bindCategoryPages may have added last time.
        ViewGroup.LayoutParams params = holder.pageContainer.getLayoutParams();
        params.height = (int) height;
        holder.pageContainer.setLayoutParams(params);

        // A true result means the container received a card background with side margins, so pages
        // must be narrower and the surrounding layout gets the divider colour.
        boolean hasBg = applySectionBackground(homeSectionParamModle, params, holder.pageContainer, false);

        if (hasBg)
            holder.hotCategoryLayout.setBackgroundColor(activity.getResources().getColor(R.color.divider_day));

        bindCategoryPages(modles, holder, col, row, hasBg);
    }


    /**
     * Applies the card style from section params to a container and returns true only when one of
     * clip types 0 to 3 set a background drawable.
     */
    private boolean applySectionBackground(HomeSectionParamModle homeSectionParamModle, ViewGroup.LayoutParams params, View container, boolean show_vice_title) {

        if (homeSectionParamModle == null) {
            return false;
        } else {

            boolean showDivider = "1".equals(homeSectionParamModle.getShow_divider());

            String strClips = homeSectionParamModle.getClipsType();

            // A divider request turns into a top margin of listPadding; otherwise the top margin
            // is zero.
            int higher = showDivider ? listPadding : 0;

            if (!StringUtils.isEmpty(strClips)) {


                // Side margins are set only when the parameters support margins; with a non-empty
                // clip type they are applied even if the type is unknown and the method returns
                // false.
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) params).setMargins(listPadding, higher, listPadding, 0);
                }


                switch (strClips) {
                    // Clip types choose the drawable: 1 rounded top, 3 rounded bottom, 0 fully
                    // rounded with optional vertical padding, 2 plain white.
                    case "1":
                        container.setBackgroundDrawable(activity.getResources()
                                .getDrawable(R.drawable.shape_top_circle));
                        break;
                    case "3":
                        container.setBackgroundDrawable(activity.getResources()
                                .getDrawable(R.drawable.shape_bottom_circle));
                        break;
                    case "0":
                        if (show_vice_title)
                            container.setPadding(0, listPadding, 0, listPadding);

                        container.setBackgroundDrawable(activity.getResources()
                                .getDrawable(R.drawable.shape_white_circle_10));
                        break;
                    case "2":
                        container.setBackgroundDrawable(activity.getResources()
                                .getDrawable(R.drawable.shape_bg_white));
                        break;
                    default:
                        return false;

                }

                return true;


            } else {
                // Without a clip type only the divider top margin is applied and no background is
                // set.
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) params).setMargins(0, higher, 0, 0);
                }
                return false;
            }


        }

    }

    /**
     * Shows the image view and starts loading the URL, hiding the view again if loading fails; a
     * null view or empty URL returns without changing its visibility.
     */
    private void loadBannerImage(final ImageNetView imageView, String url) {

        if (imageView == null) {
            return;
        }
        if (StringUtils.isEmpty(url)) {
            return;
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.loadImage(url, new RequestListener() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {

                    imageView.setVisibility(View.GONE);

                    // Returning false from both callbacks leaves Glide's normal handling in place,
                    // so the image is still delivered to the view.
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, DataSource
                        dataSource, boolean isFirstResource) {

                    return false;
                }
            });
        }


    }


    /**
     * Rebuilds the pager pages and dots from the banner list; nothing is cleared when the page
     * count is zero, so an empty list leaves the previous pages in place.
     */
    @SuppressLint("NewApi")
    private void bindCategoryPages(LinkedList<BannerModle> bannerList, final HotCategoryHolder holder, int columnCount, int row, boolean hasBg) {
        int itemCount = bannerList.size();
        // 需要生成页面的View集合
        List<View> mPagerList = new ArrayList<View>();

        // Example with 5 columns and 2 rows (10 per page): 10 items give 1 page, 15 give 1
        // scrolling page, 20 give 2, 25 give 3.
        int maxCatePage = getPageCount(itemCount, columnCount, row);
        int perCateCount = columnCount * row;

        if (maxCatePage > 0) {
            mPagerList.clear();
            holder.categoryPager.removeAllViews();
            holder.dotsContainer.removeAllViews();

            // Dots are shown only when there is more than one page to swipe between.
            if (maxCatePage > 1) {
                holder.dotsContainer.setVisibility(View.VISIBLE);
            } else {
                holder.dotsContainer.setVisibility(View.GONE);
            }
            //创建Page页的View
            for (int i = 0; i < maxCatePage; i++) {
                View view = createCategoryPage(bannerList, holder, i, columnCount, row, hasBg);

                //将Page页添加至ViewPager列表
                mPagerList.add(view);
                // 创建底部点的LayoutParams
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                );

                // One dot per page, in page order, so DotsPageChangeListener can select a dot by
                // page index.
                ImageView dotIMG = createDotImage(i);

                holder.dotsContainer.addView(dotIMG, params);
            }

            if (mPagerList.size() > 0) {
                FacePagerAdapter facePagerAdapter = new FacePagerAdapter(mPagerList);
                holder.categoryPager.setAdapter(facePagerAdapter);
            }
            // Only in the single-scrolling-page case, the page container grows by 10dp, which
            // makes room for the progress line shown in that case.
            if (itemCount > perCateCount && itemCount < (perCateCount * 2)) {
                ViewGroup.LayoutParams params = holder.pageContainer.getLayoutParams();
                params.height = params.height + CommonUtils.dpToPx(activity, 10);
                holder.pageContainer.setLayoutParams(params);
            }

            //默认显示第一页，所以第一个dot为选中状态
            holder.dotsContainer.getChildAt(0).setSelected(true);
        }


    }

    /**
     * Ceiling division of items by page size, except that more than one page but fewer than two of
     * items share a single page that scrolls sideways.
     */
    private int getPageCount(int itemCount, int columnCount, int row) {
        int perCateCount = columnCount * row;
        // 多于一页但不足两页时，所有数据放在同一页横向滚动
        if (itemCount > perCateCount && itemCount < (perCateCount * 2)) {
            return 1;
        }
        return (itemCount % perCateCount == 0) ? itemCount / perCateCount : itemCount / perCateCount + 1;
    }

    /**
     * Builds one page as a horizontal grid RecyclerView with its own CategoryBannerAdapter, a
     * click handler that opens banners, and a scroll listener that drives the progress bar.
     */
    private View createCategoryPage(LinkedList<BannerModle> bannerList, final HotCategoryHolder holder, int pageIndex, int columnCount, int row, boolean hasBg) {

        int realWidth = screenWidth;

        // With a card background the page is inset by listPadding on both sides, e.g. 1080 - 2 *
        // 30 = 1020 px, and item widths are derived from this narrower value.
        if (hasBg) {
            realWidth = realWidth - listPadding * 2;
        }
        //将配置文件与Viewpager页面关联
        LayoutInflater mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.item_main_category_recycleview, null);
        RecyclerView category = (RecyclerView) view.findViewById(R.id.rv_main_category);
        // With horizontal orientation the span count is the number of rows, so items fill each
        // column top to bottom and columns extend to the right.
        GridLayoutManager manager = new GridLayoutManager(activity, row);
        manager.setOrientation(GridLayoutManager.HORIZONTAL);
        category.setLayoutManager(manager);
        int perPageCount = (row * columnCount);

        int allItemCount = bannerList.size();

        CategoryBannerAdapter adapter = CategoryBannerAdapter.create(activity);
        // Registered for releaseTimers; a new adapter is added on every page build, including
        // rebinds.
        bannerAdapters.add(adapter);
        adapter.setUserCenterMode(userCenterMode);

        List<BannerModle> showList = null;
        // In the single-page case the whole list goes on one page; otherwise the page takes its
        // slice, e.g. 25 items at 10 per page give page 2 items 20 to 24.
        if (allItemCount > perPageCount && allItemCount < (perPageCount * 2)) {
            showList = bannerList;
        } else {
            int end = (pageIndex + 1) * perPageCount;
            showList = bannerList.subList(pageIndex * perPageCount, end > allItemCount ? allItemCount : end);
        }
        // Number of columns the page needs, rounded up, e.g. 15 items in 2 rows give 8 columns.
        int total_x = showList.size() / row;
        if (showList.size() % row > 0) {
            total_x = total_x + 1;
        }

        // Returns a positive scale only in the single-scrolling-page case; otherwise -1, which
        // keeps the scroll listener below from moving the bar.
        final float progressScale = updateCategoryProgress(realWidth, columnCount, row, allItemCount, total_x, holder);

        List<BannerModle> subList = CommonUtils.interleaveList(showList, row);
        // Each item is one column wide, e.g. 1080 / 5 = 216 px; extra columns beyond columnCount
        // lie off screen and are reached by scrolling.
        adapter.setItemWidth(realWidth / columnCount);
        adapter.appendItems(subList);
        category.setAdapter(adapter);


        // The banner is rebuilt from JSON held in the item's tv_category_info text rather than
        // taken from the data argument; a missing text view ignores the click, and parse errors
        // are swallowed.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<BannerModle>() {
            @Override
            public void onItemClick(View view, int position, BannerModle data) {


                TextView tvCategoryInfo = (TextView) view.findViewById(R.id.tv_category_info);
                View flag = view.findViewById(R.id.v_flag);
                if (tvCategoryInfo == null) {
                    return;
                }

                try {
                    String strContent = tvCategoryInfo.getText()
                            .toString();
                    BannerModle bannerModle = JsonUtils.parseObject(new JSONObject(strContent), BannerModle.class);
                    if (bannerModle != null) {

                        // A banner with flag 1 loses its marker on click and its title is recorded
                        // as read.
                        if ("1".equals(bannerModle.getBanner_flag()) && flag != null) {
                            flag.setVisibility(View.GONE);
                            ArticleUtils.markRead(activity, bannerModle.getBanner_title());
                        }

                        activity.trackAnalytics(activity, "home_hot_category", "热门分类", "type", bannerModle.getBanner_title());

                        Bundle bD = new Bundle();
                        activity.copyBannerParams(extras, bD);
                        activity.handleBannerClick(bannerModle, bD);
                    }
                } catch (Exception e) {
                    if (Constdata.QMM_DEBUG) {
                        e.printStackTrace();
                    }
                }

            }
        });
        // A one-element array, so the anonymous listener can update the accumulated offset that
        // persists between scroll events.
        final float[] x = {0};

        category.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each scroll sets the bar to the offset accumulated so far, then adds dx divided
                // by the scale, so content scrolling is reduced to track movement.
                if (progressScale > 0) {

                    holder.progressBar.setProgress(x[0]);
                    x[0] += (dx * 1.0f / progressScale);
                }

            }
        });

        return view;
    }

    /**
     * Inflates a dot layout, gives its root 10 px padding on every side, and returns the dot
     * ImageView with the page index as its id.
     */
    private ImageView createDotImage(int i) {
        LayoutInflater mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = mInflater.inflate(R.layout.item_home_dot_image, null);
        layout.setPadding(10, 10, 10, 10);
        ImageView imgView = (ImageView) layout.findViewById(R.id.face_dot);
        imgView.setId(i);

        return imgView;
    }

    /**
     * In the single-scrolling-page case sizes a track at 7/24 of the width and a thumb
     * proportional to the visible share of the content, and returns content width divided by track
     * width as the scroll scale.
     */
    private float updateCategoryProgress(int realWidth, int columnCount, int row, int allItemCount, int total_x, HotCategoryHolder holder) {

        int perCateCount = columnCount * row;

        float translates = -1;
        if (allItemCount > perCateCount && allItemCount < (perCateCount * 2)) {
            int lineWidth = (realWidth * 7) / 24;
            ViewGroup.LayoutParams params = holder.progressLayout.getLayoutParams();
            params.width = lineWidth;
            holder.progressLayout.setLayoutParams(params);
            // Example: 8 columns, 1080 px, 5 visible columns, track 315 px gives x = 8640 / 1575 ≈
            // 5.49, i.e. content 1728 px over the 315 px track.
            float x = (total_x * realWidth) * 1.0f / (columnCount * lineWidth);
            ViewGroup.LayoutParams lineParams = holder.progressBar.getLayoutParams();
            lineParams.width = lineWidth;
            holder.progressBar.setLayoutParams(lineParams);
            // Thumb width is 1080 / 5.49 ≈ 197 px; scrolling the remaining 648 px moves it 648 /
            // 5.49 ≈ 118 px, so it ends exactly at the 315 px track end.
            holder.progressBar.setProgressWidth(realWidth * 1.0f / x);
            translates = x;
            holder.progressLayout.setVisibility(View.VISIBLE);
        } else {
            holder.progressLayout.setVisibility(View.GONE);
        }

        return translates;
    }

    class HomeListHolder extends RecyclerView.ViewHolder {

        RelativeLayout container;

        public HomeListHolder(View v) {
            super(v);
            initHomeListHolder(this, v);
        }
    }

    private void initHomeListHolder(HomeListHolder holder, View view) {
        holder.container = (RelativeLayout) view.findViewById(R.id.rl_home_list);
    }

    /**
     * Replaces the container's content with a new TimeToBuyView on every bind instead of reusing
     * the previous one.
     */
    private void bindHomeListHolder(final HomeListHolder holder, HomeModle data) {


        TimeToBuyView timeToBuyView = new TimeToBuyView(activity, extras);
        holder.container.removeAllViews();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.container.addView(timeToBuyView, params);
        // The click listener is attached before setViewData fills the view; it is null if
        // setMissionClickListener was never called.
        timeToBuyView.setOnMissionModleClickListener(missionClickListener);


        timeToBuyView.setViewData(data);


    }

    class SectionHolder extends RecyclerView.ViewHolder {

        View divider;

        BannerThreeImages sectionImages;

        public SectionHolder(View v) {
            super(v);
            initSectionHolder(this, v);
        }
    }

    private void initSectionHolder(SectionHolder holder, View view) {
        holder.divider = view.findViewById(R.id.v_divider);
        holder.sectionImages = (BannerThreeImages) view.findViewById(R.id.bti_section);

    }

    /**
     * Shows the divider only when section params contain show_divider "1", then binds the image
     * strip; the section is non-null because only such rows get this view type.
     */
    private void bindSectionHolder(SectionHolder holder, HomeModle data) {

        String sectionParams = data.getBannerSectionContent()
                .getSection_params();
        // Hidden first so a recycled holder does not keep the previous row's divider.
        holder.divider.setVisibility(View.GONE);
        if (!StringUtils.isEmpty(sectionParams)) {
            HashMap<String, String> papramMap = JsonUtils.toMap(sectionParams);
            if (papramMap != null && "1".equals(papramMap.get("show_divider")))
            {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }

        holder.sectionImages.setVisibility(View.VISIBLE);

        List<BannerModle> bannerModles = data.getBannerList();

        // With no banners the strip keeps whatever the holder showed before.
        if (bannerModles != null && bannerModles.size() > 0) {

            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            holder.sectionImages.setLayoutParams(cardParams);
            bindBannerImages(holder.sectionImages, bannerModles, "home_section", "", "", null);

        }

    }

    /**
     * Binds banners into the strip and makes each click open the banner with a copy of extras and
     * log the event with the given label, tag and banner title.
     */
    private void bindBannerImages(BannerThreeImages thirdSectionView, List<BannerModle> bannerModles, final String event, final String eventTag, final String eventLabel,
                                  final String title) {
        thirdSectionView.bindBanners(bannerModles, title);
        thirdSectionView.setBannerOnClick(new BannerThreeImages.OnBannerClickListener() {
            @Override
            public void onBannerClick(View view, BannerModle modle) {
                Bundle b = new Bundle();
                activity.copyBannerParams(extras, b);
                activity.handleBannerClick(modle, b);
                // trackAnalytics takes the label before the tag, matching the order of the other
                // calls in this class, so eventLabel comes before eventTag here.
                activity.trackAnalytics(activity, event, eventLabel, eventTag, modle.getBanner_title());
            }
        });
    }

    class TaokeGridHolder extends RecyclerView.ViewHolder {

        RelativeLayout itemLayout;
        ImageNetView thumbnail;
        //无缩略图时显示的布局；
        LinearLayout contentLayout;

        ImageNetView topImage;
        TextView countText;
        TextView agentAmountText;
        TextView title;
        TextView oldPrice;
        TextView realPrice;
        TextView saleText;
        TextView quanText;


        public TaokeGridHolder(View v) {
            super(v);
            initTaokeGridHolder(this, v);
        }
    }

    /**
     * Finds the card views and sizes the images for a two-column layout; the spacing fields set
     * here are shared by every card bound afterwards.
     */
    private void initTaokeGridHolder(TaokeGridHolder holder, View view) {
        holder.itemLayout = (RelativeLayout) view.findViewById(R.id.rl_taoke_grid);
        holder.thumbnail = (ImageNetView) view.findViewById(R.id.inv_taoke_grid_img);

        holder.contentLayout = (LinearLayout) view.findViewById(R.id.ll_item_layout);
        holder.topImage = (ImageNetView) view.findViewById(R.id.inv_item_top_image);
        holder.countText = (TextView) view.findViewById(R.id.tv_item_count);
        holder.agentAmountText = (TextView) view.findViewById(R.id.tv_agent_amount_info);
        holder.title = (TextView) view.findViewById(R.id.tv_item_title);
        holder.realPrice = (TextView) view.findViewById(R.id.tv_real_price);
        holder.oldPrice = (TextView) view.findViewById(R.id.tv_item_price);
        holder.saleText = (TextView) view.findViewById(R.id.tv_sale);
        holder.quanText = (TextView) view.findViewById(R.id.tv_quan);

        if (CommonUtils.getScreenWidth(activity) > 900) {
            itemPadding = (CommonUtils.dpToPx(activity, 4));
            itemSpacing = CommonUtils.dpToPx(activity, 4);

        } else {
            itemPadding = (CommonUtils.dpToPx(activity, 0));
            itemSpacing = CommonUtils.dpToPx(activity, 4);

        }

        // Half the screen minus half the gutter, e.g. 540 - 6 = 534 px with a 12 px gutter; the
        // full-card thumbnail is that wide and 91dp taller.
        int width = (screenWidth / 2) - itemSpacing / 2;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
        holder.topImage.setLayoutParams(params);

        RelativeLayout.LayoutParams params_u = new RelativeLayout.LayoutParams(width, width + CommonUtils.dpToPx(activity, 91));

        holder.thumbnail.setLayoutParams(params_u);
    }

    /**
     * Sets column-dependent margins, then shows either a single thumbnail image or the built-up
     * card with image, title, prices and counts; every card opens the article detail.
     */
    private void bindTaokeGridHolder(TaokeGridHolder holder, final YouHuiListModle item, int position) {

        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Even offsets from the header count are left-column cards and get the gutter half on
        // their right; odd ones get it on their left, e.g. headerCount 1 puts position 1 on the
        // left.
        if ((position - getHeaderCount()) % 2 == 0) {
            params.setMargins(0, CommonUtils.dpToPx(activity, 0.5f), itemSpacing / 2, itemSpacing - CommonUtils.dpToPx(activity, 0.5f));
        } else
            params.setMargins(itemSpacing / 2, CommonUtils.dpToPx(activity, 0.5f), 0, itemSpacing - CommonUtils.dpToPx(activity, 0.5f));

        holder.itemLayout.setLayoutParams(params);

        // A non-empty thumbnail replaces the whole built-up card, so none of the text fields below
        // are touched in that case.
        if (!StringUtils.isEmpty(item.getArticle_thumbnail())) {
            holder.contentLayout.setVisibility(View.GONE);
            holder.thumbnail.setVisibility(View.VISIBLE);
            holder.thumbnail.setImageNetUrlWithDefaultHold(item.getArticle_thumbnail());
        } else {
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.thumbnail.setVisibility(View.GONE);
            holder.countText.setVisibility(View.GONE);
            holder.agentAmountText.setVisibility(View.GONE);

            // Articles already stored in the save_taoka_history list get the read title colour.
            if (HistoryUtils.contains(activity, "save_taoka_history", item.getArticle_id())) {
                holder.title.setTextColor(activity.getResources().getColor(R.color.list_check_title_color));
            } else {
                holder.title.setTextColor(Color.parseColor("#4b4b4b"));
            }

            holder.topImage.setImageNetUrlWithDefaultHold(item.getArticle_pic());

            // The collection count wins when it is non-empty and not "0"; only otherwise is the
            // agent amount shown, and both start hidden.
            String numL = item.getArticle_collection_count();
            if (!StringUtils.isEmpty(numL) && !"0".equals(numL)) {
                holder.countText.setVisibility(View.VISIBLE);
                holder.countText.setText(numL);
            } else {
                String source = item.getAgent_amount_info();
                if (!StringUtils.isEmpty(source)) {
                    holder.agentAmountText.setVisibility(View.VISIBLE);
                    holder.agentAmountText.setText(source);
                }
            }


            if (StringUtils.isEmpty(item.getArticle_title())) {
                holder.title.setVisibility(View.GONE);
            } else {
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(item.getArticle_title());
            }

            // A price title is joined to the old price with a space; without a title the bare old
            // price is shown, or the view is hidden when that is empty too.
            if (StringUtils.isEmpty(item.getArticle_oldPrice_title())) {
                if (StringUtils.isEmpty(item.getArticle_oldPrice())) {
                    holder.oldPrice.setVisibility(View.GONE);
                } else {
                    holder.oldPrice.setVisibility(View.VISIBLE);
                    holder.oldPrice.setText(item.getArticle_oldPrice());

                }
            } else {
                holder.oldPrice.setVisibility(View.VISIBLE);
                holder.oldPrice.setText(item.getArticle_oldPrice_title() + " " + item.getArticle_oldPrice());
            }
            SpannableTextUtils.setBoldPrefixText(item.getArticle_buyFee_title(), item.getArticle_buyFee(), holder.realPrice);

            if (StringUtils.isEmpty(item.getArticle_read_count_str())) {
                holder.saleText.setVisibility(View.GONE);
            } else {
                holder.saleText.setVisibility(View.VISIBLE);
                holder.saleText.setText(item.getArticle_read_count_str());
            }
            if (StringUtils.isEmpty(item.getArticle_price())) {
                holder.quanText.setVisibility(View.GONE);
            } else {
                holder.quanText.setVisibility(View.VISIBLE);
                holder.quanText.setText(item.getArticle_price());
            }
        }
        // Opens the article detail with a copy of extras, so the detail screen cannot change the
        // adapter's bundle.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                activity.copyBannerParams(extras, b);
                activity.openYouHuiDetailBundle(item, b);
            }
        });


    }


    /**
     * App row holder; the two timer fields keep the countdowns started for this holder so a later
     * bind can cancel them.
     */
    class AppHolder extends RecyclerView.ViewHolder {

        RelativeLayout container;
        ImageNetView image;
        TextView title;
        TextView viceTitle;
        TextView button;
        TextView remainCount;
        LinearLayout endTimeLayout;
        TextView endTimeHead;
        TextView endDays;
        TextView endHours;
        TextView endMinutes;
        TextView endSeconds;
        TextView statusText;
        EndTimeTimer endTimer;
        EndTimeTimer startTimer;
        TextView adverText;
        ImageView timeOverFlag;
        ImageView itemTag;
        ImageView taskTag;

        ImageNetView todoImage;

        public AppHolder(View v) {
            super(v);
            initAppHolder(this, v);
        }
    }

    /**
     * Receives the adapter position of an app row whose end countdown has finished.
     */
    public interface OnTimerFinishListener {
        void onTimerFinished(int i);
    }

    /**
     * One-second countdown bound to a holder and position; each tick rewrites that holder's digit
     * views, and finishing either reports the position (end mode) or rebinds the whole list (start
     * mode).
     */
    public class EndTimeTimer extends CountDownTimer {

        boolean isEndMode = true;

        public boolean isEndMode() {
            return isEndMode;
        }

        public void setEndMode(boolean endMode) {
            isEndMode = endMode;
        }

        AppHolder holder;
        int position;

        public EndTimeTimer(long millisInFuture, long countDownInterval, AppHolder holder, int position) {
            super(millisInFuture, countDownInterval);
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onTick(long millisUntilFinished) {

            updateCountdownText(millisUntilFinished, holder);

        }

        /**
         * End mode notifies finishListener if one is set; start mode calls notifyDataSetChanged so
         * rows are rebound and can switch from the start countdown to their end countdown.
         */
        @Override
        public void onFinish() {
            if (isEndMode) {
                if (finishListener != null)
                    finishListener.onTimerFinished(position);
            } else {
                notifyDataSetChanged();
            }
        }
    }

    private void initAppHolder(final AppHolder holder, View view) {
        holder.container = (RelativeLayout) view.findViewById(R.id.rl_item);
        holder.image = (ImageNetView) view.findViewById(R.id.inv_app_img);
        holder.title = (TextView) view.findViewById(R.id.tv_app_name);
        holder.viceTitle = (TextView) view.findViewById(R.id.tv_app_content);
        holder.button = (TextView) view.findViewById(R.id.tv_app_btn);
        holder.remainCount = (TextView) view.findViewById(R.id.tv_remain_count);

        holder.endTimeHead = (TextView) view.findViewById(R.id.tv_end_time_head);
        holder.endTimeLayout = (LinearLayout) view.findViewById(R.id.ll_end_time);

        holder.endDays = (TextView) view.findViewById(R.id.tv_end_days);
        holder.endHours = (TextView) view.findViewById(R.id.tv_end_hours);
        holder.endMinutes = (TextView) view.findViewById(R.id.tv_end_minutes);
        holder.endSeconds = (TextView) view.findViewById(R.id.tv_end_seconds);

        holder.statusText = (TextView) view.findViewById(R.id.tv_over_or_start);
        holder.adverText = (TextView) view.findViewById(R.id.tv_adver);
        holder.timeOverFlag = (ImageView) view.findViewById(R.id.iv_time_over_flag);
        holder.itemTag = (ImageView) view.findViewById(R.id.iv_item_tag);
        holder.taskTag = (ImageView) view.findViewById(R.id.iv_task_tag);

        holder.todoImage = (ImageNetView) view.findViewById(R.id.inv_todo_img);

    }

    /**
     * Fills the row, replaces any countdown from the holder's previous bind, chooses an end-time
     * or start-time countdown, and then picks the flag and tag images from several item fields.
     */
    private void bindAppHolder(final AppHolder holder, final YouHuiListModle item, final int position) {

        holder.container.setVisibility(View.VISIBLE);
        holder.image.setImageNetUrl(item.getArticle_pic());
        holder.title.setText(item.getArticle_title());
        holder.viceTitle.setText(item.getArticle_vicetitle());
        SpannableTextUtils.setPriceText(item, holder.button);
        SpannableTextUtils.setRemainCountText(activity, item, holder.remainCount);

        // A recycled holder may still have timers from its previous item; cancelling them stops
        // them writing into this row.
        if (holder.endTimer != null)
            holder.endTimer.cancel();
        if (holder.startTimer != null)
            holder.startTimer.cancel();

        if (StringUtils.isEmpty(item.getArticle_todo_img())) {
            holder.todoImage.setVisibility(View.GONE);
        } else {
            holder.todoImage.setImageNetUrlWithDefaultHold(item.getArticle_todo_img());
            holder.todoImage.setVisibility(View.VISIBLE);
        }

        // Reset here so the rules below start from a hidden flag on every bind.
        holder.timeOverFlag.setVisibility(View.GONE);

        // Stays 0 if parsing fails, which hides the countdown in both branches.
        long deltaTime = 0;


        // An end time other than empty or "-1" takes precedence; the start time is used only when
        // there is no end time.
        if (StringUtils.isEmpty(item.getArticle_end_time()) || "-1".equals(item.getArticle_end_time())) {
            if (StringUtils.isEmpty(item.getArticle_start_time()) || "-1".equals(item.getArticle_start_time())) {
                holder.endTimeLayout.setVisibility(View.GONE);
            } else //显示开始时间
            {
                // Times are 14-digit local timestamps, parsed in the device time zone and compared
                // with the current clock.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");


                try {
                    deltaTime = format.parse(item.getArticle_start_time())
                            .getTime() - System.currentTimeMillis();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (deltaTime > 0) {

                    holder.endTimeLayout.setVisibility(View.VISIBLE);
                    holder.statusText.setText("后打开可再获奖励");
                    holder.endTimeHead.setVisibility(View.GONE);

                    updateCountdownText(deltaTime, holder);

                    // Start-mode timer: when it finishes the adapter rebinds every row rather than
                    // notifying finishListener.
                    holder.startTimer = new EndTimeTimer(deltaTime, 1000, holder, position);
                    holder.startTimer.setEndMode(false);
                    countDownTimers.add(holder.startTimer);
                    holder.startTimer.start();

                } else holder.endTimeLayout.setVisibility(View.GONE);
            }

        } else {
            //显示结束时间
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");


            try {
                deltaTime = format.parse(item.getArticle_end_time())
                        .getTime() - System.currentTimeMillis();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Only a future end time shows the countdown and the time-over flag; an expired or
            // unparsable time hides both.
            if (deltaTime > 0) {

                holder.endTimeHead.setVisibility(View.VISIBLE);

                holder.timeOverFlag.setVisibility(View.VISIBLE);
                holder.timeOverFlag.setImageResource(R.mipmap.time_over_flag);

                holder.statusText.setText("结束");
                holder.endTimeLayout.setVisibility(View.VISIBLE);

                updateCountdownText(deltaTime, holder);

                holder.endTimer = new EndTimeTimer(deltaTime, 1000, holder, position);
                holder.endTimer.setEndMode(true);
                countDownTimers.add(holder.endTimer);
                holder.endTimer.start();


            } else {
                holder.timeOverFlag.setVisibility(View.GONE);
                holder.endTimeLayout.setVisibility(View.GONE);
            }

        }

        // These checks run after the countdown step and override its flag image: installed for
        // detail type 1 with install flag 1, wake-up for detail type 0.
        if ("1".equals(item.getArticle_detail_type()) && "1".equals(item.getArticle_install_flag())) {
            holder.timeOverFlag.setVisibility(View.VISIBLE);
            holder.timeOverFlag.setImageResource(R.mipmap.installed_flag);
        } else if ("0".equals(item.getArticle_detail_type())) {

            holder.timeOverFlag.setVisibility(View.VISIBLE);
            holder.timeOverFlag.setImageResource(R.mipmap.wakeup_flag);

        }

        // Task flag 0 overrides the flag image and hides the task tag; 1 and 2 show success or
        // failure tags; other non-empty values leave the tag as it was.
        if (!StringUtils.isEmpty(item.getArticle_task_flag())) {
            switch (item.getArticle_task_flag()) {
                case "0": //申请中
                    holder.timeOverFlag.setVisibility(View.VISIBLE);
                    holder.timeOverFlag.setImageResource(R.mipmap.task_sqz_flag);
                    holder.taskTag.setVisibility(View.GONE);
                    break;
                case "1": //申请成功
                    holder.taskTag.setVisibility(View.VISIBLE);
                    holder.taskTag.setImageResource(R.mipmap.task_sqcg_flag);
                    break;
                case "2": //申请失败
                    holder.taskTag.setVisibility(View.VISIBLE);
                    holder.taskTag.setImageResource(R.mipmap.task_sqsb_flag);
                    break;
            }
        } else {
            holder.taskTag.setVisibility(View.GONE);
        }


        if ("1".equals(item.getArticle_flag())) {
            holder.adverText.setVisibility(View.VISIBLE);
        } else
            holder.adverText.setVisibility(View.GONE);

        // Hidden first, then shown only for icon type 1 (hot) or 2 (new).
        holder.itemTag.setVisibility(View.GONE);
        String articleIcontType = item.getArticle_icon_type();


        if (!StringUtils.isEmpty(articleIcontType)) {
            if ("1".equals(articleIcontType)) {
                holder.itemTag.setImageResource(R.mipmap.tag_hot);
                holder.itemTag.setVisibility(View.VISIBLE);
            } else if ("2".equals(articleIcontType)) {
                holder.itemTag.setImageResource(R.mipmap.tag_new);
                holder.itemTag.setVisibility(View.VISIBLE);
            }
        }


        // Passes the adapter's own extras bundle, created here if missing, rather than a copy.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (extras == null) {
                    extras = new Bundle();
                }
                activity.handleTaskClick(item, extras);
            }
        });


    }

    /**
     * Splits milliseconds into days, hours, minutes and seconds, e.g. 90061000 ms is 90061 s and
     * shows 01 days, 01 hours, 01 minutes, 01 seconds; days are not capped.
     */
    private void updateCountdownText(long deltaTime, AppHolder holder) {

        long seconds = (deltaTime / 1000) % 60;
        setTwoDigitText(holder.endSeconds, seconds);
        long minutes = ((deltaTime / 1000) / 60) % 60;
        setTwoDigitText(holder.endMinutes, minutes);

        long hours = ((deltaTime / 1000) / 60 / 60) % 24;
        setTwoDigitText(holder.endHours, hours);
        long days = ((deltaTime / 1000) / 60 / 60) / 24;
        setTwoDigitText(holder.endDays, days);
    }

    /**
     * Pads values 0 to 9 with a leading zero, e.g. 7 shows "07" and 12 shows "12".
     */
    private void setTwoDigitText(TextView textView, long v) {
        if (v > 9) {
            textView.setText(v + "");
        } else
            textView.setText("0" + v);
    }

    class GameTitleHolder extends RecyclerView.ViewHolder {

        TextView colorView;
        TextView titleView;


        public GameTitleHolder(View v) {
            super(v);
            initGameTitleHolder(this, v);
        }
    }

    private void initGameTitleHolder(GameTitleHolder holder, View view) {
        holder.colorView = (TextView) view.findViewById(R.id.tv_game_color);
        holder.titleView = (TextView) view.findViewById(R.id.tv_game_title);
    }

    /**
     * A colour string from the item sets the title colour; without one the colour strip gets the
     * default main colour instead.
     */
    private void bindGameTitleHolder(GameTitleHolder holder, YouHuiListModle item) {
        holder.titleView.setText(item.getArticle_title());
        if (!StringUtils.isEmpty(item.getArticle_color())) {
            holder.titleView.setTextColor(Color.parseColor(item.getArticle_color()));
        } else
            holder.colorView.setBackgroundColor(activity.getResources().getColor(R.color.zhuanke_main_color));

    }

    class TaskHolder extends RecyclerView.ViewHolder {

        private RelativeLayout container;

        private ImageNetView image;

        private TextView title;
        private TextView viceTitle;
        private TextView award;
        private TextView adTag;

        public TaskHolder(View v) {
            super(v);
            initTaskHolder(this, v);
        }
    }

    private void initTaskHolder(TaskHolder holder, View view) {

        holder.container = (RelativeLayout) view.findViewById(R.id.rl_item);
        holder.image = (ImageNetView) view.findViewById(R.id.inv_task_img);

        holder.title = (TextView) view.findViewById(R.id.tv_task_title);
        holder.viceTitle = (TextView) view.findViewById(R.id.tv_task_vice_titie);
        holder.award = (TextView) view.findViewById(R.id.tv_task_award);

        holder.adTag = (TextView) view.findViewById(R.id.tv_adver);

    }

    /**
     * Text fields with empty values are hidden instead of left blank; the ad tag appears only for
     * article flag "1".
     */
    private void bindTaskHolder(TaskHolder holder, final YouHuiListModle item) {
        holder.image.setImageNetUrlWithDefaultHold(item.getArticle_pic());
        holder.title.setText(item.getArticle_title());
        if (StringUtils.isEmpty(item.getArticle_vicetitle())) {
            holder.viceTitle.setVisibility(View.GONE);
        } else {
            holder.viceTitle.setText(item.getArticle_vicetitle());
            holder.viceTitle.setVisibility(View.VISIBLE);
        }

        if (StringUtils.isEmpty(item.getArticle_action_content())) {
            holder.award.setVisibility(View.GONE);

        } else {
            holder.award.setText(item.getArticle_action_content());
            holder.award.setVisibility(View.VISIBLE);
        }

        if ("1".equals(item.getArticle_flag())) {
            holder.adTag.setVisibility(View.VISIBLE);
        } else
            holder.adTag.setVisibility(View.GONE);

        // Like app rows, passes the shared extras bundle and creates it when it is null.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (extras == null) {
                    extras = new Bundle();
                }
                activity.handleTaskClick(item, extras);

            }
        });

    }


    class BulletinHolder extends RecyclerView.ViewHolder {

        ImageView bulletinIcon;

        MyTextSwitcher titleSwitcher;

        public BulletinHolder(View v) {
            super(v);
            initBulletinHolder(this, v);
        }
    }

    /**
     * The bulletin icon is loaded once per holder through Glide, not on each bind.
     */
    private void initBulletinHolder(BulletinHolder holder, View view) {

        holder.bulletinIcon = (ImageView) view.findViewById(R.id.iv_bulletin);
        Glide.with(activity)
                .load(R.drawable.laba)
                .into(holder.bulletinIcon);
        holder.titleSwitcher = (MyTextSwitcher) view.findViewById(R.id.ts_bulletin_title);

    }

    private void bindBulletinHolder(final BulletinHolder holder, HomeModle data) {
        final List<BannerModle> bannerList = data.getBannerList();


        if (bannerList != null && bannerList.size() > 0) {
            // ViewSwitcher refuses more than two children and setFactory adds two each time, so
            // the old views must be removed before rebinding.
            holder.titleSwitcher.removeAllViews();
            holder.titleSwitcher.setBulletinModles(bannerList);

            holder.titleSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    TextView tv = new TextView(activity);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv.setSingleLine();
                    tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                    tv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The switcher's current index selects the banner from the list
                            // captured at bind time, so the click matches the bulletin being
                            // shown.
                            int position = holder.titleSwitcher.getBulletinIndex();
                            BannerModle item = bannerList.get(position);
                            if (item != null) {
                                Bundle b = new Bundle();
                                activity.copyBannerParams(extras, b);
                                activity.handleBannerClick(item, b);
                                activity.trackAnalytics(activity, "home_welfare_bulletin", "优惠快报", "position", item.getBanner_title());
                            }
                        }

                    });


                    return tv;
                }
            });


            holder.titleSwitcher.showBulletin();
        }


    }


    class MyTaskHolder extends RecyclerView.ViewHolder {

        RecyclerView taskList;
        TaskIconAdapter taskIconAdapter;
        RelativeLayout singleIconLayout;
        ImageNetView taskIcon;
        TextView title; //标题；
        TextView award;
        TextView totalAward; //总奖金
        TextView myAward; //我的奖励
        TextView content;
        TextView startButton; //开始任务；

        public MyTaskHolder(View v) {
            super(v);
            initMyTaskHolder(this, v);
        }
    }

    /**
     * Sets up the horizontal icon list and its adapter once per holder; the click handler either
     * opens a banner directly or switches the detail area to the clicked task.
     */
    private void initMyTaskHolder(final MyTaskHolder holder, View view) {

        holder.taskList = (RecyclerView) view.findViewById(R.id.rlv_my_task);

        holder.singleIconLayout = (RelativeLayout) view.findViewById(R.id.rl_task_icon);
        holder.taskIcon = (ImageNetView) view.findViewById(R.id.inv_task_icon);
        holder.title = (TextView) view.findViewById(R.id.tv_task_title);

        holder.award = (TextView) view.findViewById(R.id.tv_task_award);
        holder.totalAward = (TextView) view.findViewById(R.id.tv_task_total_award);
        holder.myAward = (TextView) view.findViewById(R.id.tv_task_my_award);
        holder.content = (TextView) view.findViewById(R.id.tv_task_content);
        holder.startButton = (TextView) view.findViewById(R.id.tv_start_task_btn);

        LinearLayoutManager manager = new LinearLayoutManager(activity);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.taskList.setLayoutManager(manager);

        holder.taskIconAdapter = new TaskIconAdapter(activity);

        holder.taskList.setAdapter(holder.taskIconAdapter);

        holder.taskIconAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<BannerModle>() {
            @Override
            public void onItemClick(View view, int position, BannerModle data) {
                // Icons without a postModel open as ordinary banners; those with one become the
                // selected task shown below.
                if (StringUtils.isEmpty(data.getBanner_postModel())) {
                    activity.handleBanner(data);
                } else {
                    // 将点击的任务移到首位并选中
                    List<BannerModle> bannerModles =  holder.taskIconAdapter.getItems();
                    // Swaps the clicked item with the first, e.g. [A, B, C] clicking C gives [C,
                    // B, A], then marks position 0 as selected.
                    bannerModles.set(position, bannerModles.get(0));
                    bannerModles.set(0, data);
                    holder.taskIconAdapter.assignItems(bannerModles);
                    holder.taskIconAdapter.setSelectedPosition(0);
                    try {
                        JSONObject dataObj = new JSONObject(data.getBanner_postModel());
                        YouHuiListModle youHuiModle = JsonUtils.parseObject(dataObj, YouHuiListModle.class);
                        bindMyTaskItem(holder, youHuiModle);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Shows the first banner's task in the detail area; a single banner shows one icon, several
     * fill the icon list.
     */
    private void bindMyTaskHolder(MyTaskHolder holder, HomeModle data) {

        List<BannerModle> bannerModles = data.getBannerList();

        try {
            JSONObject dataObj = new JSONObject(bannerModles.get(0)
                    .getBanner_postModel());
            YouHuiListModle youHuiModle = JsonUtils.parseObject(dataObj, YouHuiListModle.class);

            if (bannerModles.size() == 1) {
                holder.taskList.setVisibility(View.GONE);
                holder.singleIconLayout.setVisibility(View.VISIBLE);

                holder.taskIcon.setImageNetUrlWithDefaultHold(youHuiModle.getArticle_pic());
            } else {
                holder.taskList.setVisibility(View.VISIBLE);
                holder.singleIconLayout.setVisibility(View.GONE);

                holder.taskIconAdapter.clearItems();
                holder.taskIconAdapter.appendItems(bannerModles);
            }

            bindMyTaskItem(holder, youHuiModle);

        } catch (Exception e) {
            // Any failure, such as an empty banner list or unparsable postModel, is printed and
            // leaves the holder as it was.
            e.printStackTrace();
        }
    }

    /**
     * Fills title, award, description, the red-highlighted total and personal rewards, and the
     * start button from one task model.
     */
    private void bindMyTaskItem(MyTaskHolder holder, final YouHuiListModle item) {
        holder.title.setText(item.getArticle_title());
        if (!StringUtils.isEmpty(item.getArticle_price())) {
            holder.award.setText(item.getArticle_price());
            holder.award.setVisibility(View.VISIBLE);
        } else {
            holder.award.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(item.getArticle_buyFee_title())) {
            holder.content.setText(item.getArticle_buyFee_title());
            holder.content.setVisibility(View.VISIBLE);
        } else
            holder.content.setVisibility(View.GONE);

        // One red span is used for both reward lines; each line covers only the reward figure.
        ForegroundColorSpan red = new ForegroundColorSpan(activity.getResources().getColor(R.color.red));

        if (!StringUtils.isEmpty(item.getArticle_total_reward())) {
            SpannableStringBuilder builder;
            builder = new SpannableStringBuilder();
            // The text is prefix + total + suffix + ","; the span runs from the prefix length to
            // prefix plus total length, e.g. "Total " and "50" colour characters 6 to 8.
            builder.append(item.getArticle_partition_1() + item.getArticle_total_reward() + item.getArticle_partition_2() + ",");
            //ForegroundColorSpan 为文字前景色
            builder.setSpan(red, item.getArticle_partition_1()
                            .length(), item.getArticle_partition_1()
                            .length() + item.getArticle_total_reward()
                            .length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.totalAward.setText(builder);
            holder.totalAward.setVisibility(View.VISIBLE);
        } else {
            holder.totalAward.setVisibility(View.GONE);
        }


        if (!StringUtils.isEmpty(item.getArticle_my_reward())) {

            SpannableStringBuilder builder;
            builder = new SpannableStringBuilder();
            // Same layout as the total line without the trailing comma, using the third and fourth
            // partition strings.
            builder.append(item.getArticle_partition_3() + item.getArticle_my_reward() + item.getArticle_partition_4());
            builder.setSpan(red, item.getArticle_partition_3()
                            .length(), item.getArticle_partition_3()
                            .length() + item.getArticle_my_reward()
                            .length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            holder.myAward.setText(builder);
            holder.myAward.setVisibility(View.VISIBLE);
        } else {
            holder.myAward.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(item.getArticle_action_content())) {
            holder.startButton.setText(item.getArticle_action_content());
            holder.startButton.setVisibility(View.VISIBLE);
            holder.startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Unlike the row clicks above, the start button passes a new empty Bundle, not
                    // extras.
                    activity.handleTaskClick(item, new Bundle());
                }
            });
        } else {
            holder.startButton.setVisibility(View.GONE);
        }

    }

    /**
     * In a grid, product cards and task rows take one span each and every other type the full span
     * count, e.g. two cards per row with span count 2.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    if (type != TYPE_TASK && type != TYPE_TAOKE_GRID) {
                        return ((GridLayoutManager) layoutManager).getSpanCount();
                    } else {
                        return 1;
                    }
                }
            });
        }
    }

    /**
     * Called with true when the category pager settles or the slider indicator reports visibility;
     * empty here, so subclasses can override it.
     */
    protected void onPagerIdle(boolean isIdle) {

    }


    /**
     * Empty hook for when the host hides the list.
     */
    public void onHide() {

    }

    /**
     * Rebinds every row only while the activity reports a pending countdown refresh.
     */
    public void refreshIfVisible() {

        if (activity.countDownPending) {
            notifyDataSetChanged();

        }

    }


    /**
     * Cancels every app-row timer started so far and the countdowns of every category adapter
     * created; neither list is cleared afterwards.
     */
    public void releaseTimers() {
        if (countDownTimers != null && countDownTimers.size() > 0) {
            for (CountDownTimer timer : countDownTimers)
                timer.cancel();
        }

        if (bannerAdapters.size() > 0) {
            for (CategoryBannerAdapter adapter : bannerAdapters) {
                adapter.cancelCountDowns();
            }
        }
    }

    /**
     * Selects the dot whose index equals the selected page and reports settle state to
     * onPagerIdle; it depends on bindCategoryPages creating one dot per page.
     */
    class DotsPageChangeListener implements ViewPager.OnPageChangeListener {
        private LinearLayout dotViews;

        public DotsPageChangeListener(LinearLayout dotViews) {
            this.dotViews = dotViews;
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {
            // All dots are cleared first so exactly one stays selected after each page change.
            for (int position = 0; position < dotViews.getChildCount(); position++) {
                dotViews.getChildAt(position)
                        .setSelected(false);
            }
            dotViews.getChildAt(i)
                    .setSelected(true);

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Passes true only for the idle state; dragging and settling pass false.
            onPagerIdle(state == ViewPager.SCROLL_STATE_IDLE);
        }


    }


}
