/*
 * Builds a vertical home-page section from a HomeModle, then styles this view's own background,
 * margins and padding. setViewData adds an optional header row with an image, a background, a
 * countdown and a more link, then an optional large banner, then a RecyclerView of items.
 * addSectionTop must run first because it sets showDivider and clipsType, and setViewData and
 * addProductList read both afterwards. Every click handler copies the Bundle held here into a
 * fresh Bundle through BaseActivity before handing it on. The latest countdown view is kept so it
 * can be cancelled when the hosting activity finishes.
 */
package com.melredor.zhuanba.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavotix.common.image.ImageCallback;
import com.quavotix.common.image.ImageLoaderManager;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.adapter.BaseRecyclerAdapter;
import com.melredor.zhuanba.adapter.HomeAdapter2;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.BannerSectionModle;
import com.melredor.zhuanba.bean.BaseModle;
import com.melredor.zhuanba.bean.CountTimerModle;
import com.melredor.zhuanba.bean.HomeModle;
import com.melredor.zhuanba.bean.HomeSectionParamModle;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.listener.MissionClickListener;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.ScreenUtils;
import com.melredor.zhuanba.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeToBuyView extends LinearLayout {
    private Context context;
    /**
     * Reset and set by addSectionTop from the section params; setViewData turns it into a top
     * margin equal to padding.
     */
    private boolean showDivider = false;
    /**
     * List padding in pixels. It is used as the side margins of a clipped section and as the
     * bottom padding, and addProductList subtracts it twice from the list width.
     */
    private int padding = 0;
    private MissionClickListener missionClickListener;
    /**
     * Source of extras copied into each click's Bundle; init makes sure it is never null.
     */
    private Bundle bundle;
    /**
     * Corner style from the section params: "0" to "3" pick a background shape, and an empty value
     * means no clipping.
     */
    private String clipsType;

    public TimeToBuyView(Context context) {
        super(context);
        init(context);
    }

    public TimeToBuyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TimeToBuyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public TimeToBuyView(Context context, Bundle bundle) {
        super(context);
        this.bundle = bundle;
        init(context);
    }

    /**
     * The Bundle constructor stores its bundle before calling init, so the null check only
     * supplies an empty one for the other constructors.
     */
    private void init(Context context) {
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        if (bundle == null) {
            bundle = new Bundle();
        }
        padding = context.getResources().getDimensionPixelOffset(R.dimen.zdm_list_padding);
    }

    public void setOnMissionModleClickListener(MissionClickListener listener) {
        missionClickListener = listener;
    }

    /**
     * Only the countdown from the most recent addCountTimer call is kept; onDetachedFromWindow
     * cancels it.
     */
    private CountTimerView countTimerView;

    /**
     * Removes earlier children first, so the same view can be rebound with a new model. For show
     * type "5" the first banner is shown full width here and addProductList leaves it out of the
     * list.
     */
    public void setViewData(HomeModle modle) {
        removeAllViews();
        BannerSectionModle sectionModle = modle.getBannerSectionContent();
        LinkedList<BannerModle> listModle = modle.getBannerList();
        addSectionTop(sectionModle);
        if ("5".equals(sectionModle.getSection_show_type())) {
            addBannerView(sectionModle, listModle);
        }
        addProductList(sectionModle, listModle);
        // Expects RelativeLayout params from the parent; when none are set yet, match-width,
        // wrap-height params are created and applied at the end.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        if(layoutParams==null){
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // With the divider flag on, the top margin equals padding, which separates this section
        // from the one above.
        int margin = showDivider?padding:0;
        int topPadding = 0;
        if(!StringUtils.isEmpty(clipsType)){//有图像切割
            topPadding = context.getResources().getDimensionPixelOffset(R.dimen.zdm_list_padding_half);
            // A clipped section is inset by padding on both sides, which addProductList subtracts
            // from the list width, and gets half padding on top.
            layoutParams.setMargins(padding,margin,padding,0);
            // Any other value leaves the current background unchanged.
            switch (clipsType){
                case "0"://四角都切割
                    setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_white_circle_10));
                    break;
                case "1"://上边切割
                    setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_top_circle));
                    break;
                case "2"://全是直角  无切割
                    setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_bg_white));
                    break;
                case "3"://下边切割
                    setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_bottom_circle));
                    break;
            }
        }else{//无图像切割
            // Background and margins are set only when no background exists yet, so a later call
            // on the same view keeps the margins from the first.
            if(getBackground()==null){
                setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_bg_white));
                layoutParams.setMargins(0,margin,0,0);
            }
        }
        // Bottom padding always applies; top padding is nonzero only for clipped sections.
        setPadding(0,topPadding,0,padding);
        setLayoutParams(layoutParams);
    }

    /**
     * A JSONException skips the rest of the header; if it comes from the first parse, showDivider
     * stays false and clipsType keeps its earlier value.
     */
    private void addSectionTop(BannerSectionModle sectionModle) {
        try {
            showDivider = false;
            JSONObject jobject = new JSONObject(sectionModle.getSection_params());
            HomeSectionParamModle paramModle = JsonUtils.parseObject(jobject, HomeSectionParamModle.class);
            if ("1".equals(paramModle.getShow_divider())) {
                showDivider = true;
            }
            clipsType = paramModle.getClipsType();
            // The header row is built only when an image or a background image is given, and the
            // countdown and the more link are attached only to such a row.
            LinearLayout lv = null;
            if (!StringUtils.isEmpty(paramModle.getImg())) {
                // A new LinearLayout is horizontal, so the image, the countdown and the more link
                // sit side by side.
                lv = new LinearLayout(context);
                ImageNetView iv = new ImageNetView(context);
                lv.addView(iv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                iv.setImageNetUrlWithDefaultHold(paramModle.getImg());
            }
            if (!StringUtils.isEmpty(paramModle.getImgBg())) {
                lv = lv == null ? new LinearLayout(context) : lv;
                loadBackground(lv, paramModle.getImgBg());
            }
            if (lv != null) {
                float[] ratios = sectionModle.getHeightRatio();
                int topHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                if (ratios != null && ratios.length > 0) {
                    // The first ratio is width over height: a 1080 px screen with ratio 7.2 gives
                    // a 150 px header. Without ratios the height stays WRAP_CONTENT.
                    topHeight = (int) (ScreenUtils.getScreenWidth(context) / ratios[0]);
                }
                if (!StringUtils.isEmpty(paramModle.getEndTime())) {
                    CountTimerModle countTimerModle = new CountTimerModle();
                    countTimerModle.setTcd_date(paramModle.getEndTime());
                    if (!StringUtils.isEmpty(paramModle.getTcd_hp())) {
                        countTimerModle.setTcd_hp(paramModle.getTcd_hp());
                    }
                    addCountTimer(lv, countTimerModle, topHeight);
                }
                // The more link needs both the flag "1" and an action; the action JSON becomes a
                // BannerModle once, and the whole header row is made clickable.
                if ("1".equals(paramModle.getHasMore()) && !StringUtils.isEmpty(paramModle.getMoreAction())) {
                    TextView tv_more = new TextView(context);
                    tv_more.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    tv_more.setTextSize(12);
                    tv_more.setTextColor(context.getResources().getColor(R.color.gray));
                    Drawable rightDrawable = context.getResources().getDrawable(R.drawable.expand_right);
                    // Bounds must be set before setCompoundDrawables, which draws the drawable at
                    // the bounds it already has.
                    rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                    tv_more.setCompoundDrawables(null, null, rightDrawable, null);
                    if (!StringUtils.isEmpty(paramModle.getMoreStr())) {
                        tv_more.setText(paramModle.getMoreStr());
                    } else {
                        tv_more.setText("全部");
                    }
                    LinearLayout.LayoutParams morelayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // As the only weighted child, the text takes the leftover row width, which
                    // pushes its right-aligned label and arrow to the end of the row.
                    morelayout.weight = 21;
                    lv.addView(tv_more, morelayout);
                    final BannerModle moreBanner = JsonUtils.parseObject(new JSONObject(paramModle.getMoreAction()), BannerModle.class);
                    lv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (context instanceof BaseActivity) {
                                Bundle bundle = new Bundle();
                                ((BaseActivity) context).copyBannerParams(TimeToBuyView.this.bundle,bundle);
                                ((BaseActivity) context).handleBannerClick(moreBanner, bundle);
                            }
                        }
                    });
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topHeight);
                // Only a 10 dp left inset; the row's height is the computed topHeight.
                lv.setPadding(CommonUtils.dpToPx(context,10),0,0,0);
                addView(lv, layoutParams);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * tcd_hp is a fraction of the header height: "0.4" with a 150 px header gives 60 px digits.
     * Without it the size is 14 dp.
     */
    private void addCountTimer(LinearLayout lv, CountTimerModle countTimerModle, int topHeight) {
        float timewordsize = 0;
        if (!StringUtils.isEmpty(countTimerModle.getTcd_hp())) {
            timewordsize = Float.parseFloat(countTimerModle.getTcd_hp()) * topHeight;
        } else {
            timewordsize = CommonUtils.dpToPx(context, 14);
        }
        countTimerView = new CountTimerView(context, countTimerModle, timewordsize);
        countTimerView.setTextHeight((int) timewordsize);
        // The width grows with the digit size: three times the size plus 30 dp, or four times plus
        // 40 dp when tcd_showms is "1". With 60 px and no milliseconds that is 180 px plus 30 dp.
        int timewidth = "1".equals(countTimerModle.getTcd_showms()) ? (int) timewordsize * 4 + CommonUtils.dpToPx(context, 40) : (int) timewordsize * 3 + CommonUtils.dpToPx(context, 30);
        // When the header height was WRAP_CONTENT the product is negative, so a non-positive size
        // makes the height fall back to WRAP_CONTENT; otherwise it is the size plus 10 dp.
        int timeheight = timewordsize > 0 ? CommonUtils.dpToPx(context, 10) + (int) timewordsize : ViewGroup.LayoutParams.WRAP_CONTENT;
        LinearLayout.LayoutParams timelayout = new LinearLayout.LayoutParams(timewidth, timeheight);
        timelayout.gravity = Gravity.CENTER_VERTICAL;
        lv.addView(countTimerView, timelayout);
    }

    /**
     * An empty URL gives a white background. With a URL, nothing is loaded once the activity is
     * finishing; otherwise the image arrives asynchronously, and a failed load also falls back to
     * white.
     */
    private void loadBackground(final LinearLayout lv, String bg) {
        if (StringUtils.isEmpty(bg)) {
            if (context != null) {
                lv.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
        } else {
            try {
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                ImageLoaderManager.getLoader(0).loadDrawable(context, bg, new ImageCallback<Drawable>() {
                    @Override
                    public void onSuccess(Drawable resource) {
                        lv.setBackgroundDrawable(resource);
                    }

                    @Override
                    public void onFailure(Throwable cause) {
                        if (context != null) {
                            lv.setBackgroundColor(context.getResources().getColor(R.color.white));
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows only the first banner, and only when it has a picture; a tap goes to BaseActivity with
     * the copied Bundle.
     */
    private void addBannerView(BannerSectionModle sectionModle, List<BannerModle> listModle) {
        if (listModle != null && listModle.size() > 0) {
            final BannerModle bannerModel = listModle.get(0);
            if (bannerModel != null && !StringUtils.isEmpty(bannerModel.getBanner_pic())) {
                float[] ratios = sectionModle.getHeightRatio();
                LinearLayout.LayoutParams layoutParams;
                if (ratios != null && ratios.length > 1) {
                    int imgwidth = ScreenUtils.getScreenWidth(context);
                    // The second ratio sizes the banner: 1080 px wide with ratio 3 gives 360 px,
                    // with 8 dp margins. Without it the banner is half the screen width high with
                    // 4 dp margins.
                    int imgheight = (int) (imgwidth / ratios[1]);
                    layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imgheight);
                    layoutParams.setMargins(0, CommonUtils.dpToPx(context, 8), 0, CommonUtils.dpToPx(context, 8));
                } else {
                    int height = ScreenUtils.getScreenWidth(context) / 2;
                    layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    layoutParams.setMargins(0, CommonUtils.dpToPx(context, 4), 0, CommonUtils.dpToPx(context, 4));
                }
                ImageNetView iv = new ImageNetView(context);
                iv.setImageNetUrlWithDefaultHold(bannerModel.getBanner_pic());
                iv.setVisibility(View.VISIBLE);
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (context instanceof BaseActivity) {
                            Bundle bundle = new Bundle();
                            ((BaseActivity) context).copyBannerParams(TimeToBuyView.this.bundle,bundle);
                            ((BaseActivity) context).handleBannerClick(bannerModel, bundle);
                        }
                    }
                });
                addView(iv, layoutParams);
            }
        }
    }

    /**
     * Builds the item list, sizes the items by show type, attaches an optional more footer and
     * click routing, and adds the RecyclerView last. Nothing is added for an empty list or when
     * any step throws.
     */
    private void addProductList(BannerSectionModle sectionModle, List<BannerModle> listModle) {
        int screen_width = ScreenUtils.getScreenWidth(context);
        if(!TextUtils.isEmpty(clipsType)){
            //设置了图像切割了，RecyclerView整体加了 padding，后面计算宽高要注意
            screen_width-=2*padding;
        }
        List<BaseModle> datas = new ArrayList<>();
        if (listModle != null && listModle.size() > 0) {
            try {
                for (int i = 0; i < listModle.size(); i++) {
                    // Types "22" and "6" show the banners as they are; every other type turns each
                    // banner's banner_postModel JSON into a YouHuiListModle.
                    if ("22".equals(sectionModle.getSection_show_type())) {
                        datas.add(listModle.get(i));
                    } else if("6".equals(sectionModle.getSection_show_type())) {
                        datas.add(listModle.get(i));
                    } else {  //This is for the product list
                        // Index 0 was already shown by addBannerView for type "5".
                        if ("5".equals(sectionModle.getSection_show_type()) && i == 0) {
                            continue;
                        }
                        BannerModle bannerModle = listModle.get(i);
                        JSONObject jobject = new JSONObject(bannerModle.getBanner_postModel());
                        YouHuiListModle pModle = JsonUtils.parseObject(jobject, YouHuiListModle.class);
                        // A non-empty banner_isv_code replaces the item's article_icode.
                        if (!StringUtils.isEmpty(bannerModle.getBanner_isv_code())) {
                            pModle.setArticle_icode(bannerModle.getBanner_isv_code());
                        }
                        datas.add(pModle);
                    }
                }
                int itemWidth = 0;
                int itemHeight = 0;
                if ("6".equals(sectionModle.getSection_show_type())) {//grid
                    // Grid items take an equal share of the width, and the row value divides that
                    // width into a height: 1080 px over 4 columns gives 270 px, and a row value of
                    // 1.5 gives 180 px.
                    float  columnCount = Float.parseFloat(sectionModle.getSection_column_count());
                    float  rowCount = Float.parseFloat(sectionModle.getSection_row_count());
                    itemWidth = (int) (screen_width / columnCount);
                    itemHeight = (int) (itemWidth / rowCount);
                }else if ("22".equals(sectionModle.getSection_show_type())) {//gallys
                    itemWidth = screen_width;
                } else //This is for the product list
                if (listModle.size() > 3) {
                    itemWidth = (screen_width*4) / 13;
                } else {
                    itemWidth = screen_width / 3;
                }
                final HomeAdapter2 homeAdapter2 = HomeAdapter2.create(context, itemWidth,sectionModle.getSection_show_type());
                // Only the grid type computes a height, so setBannerHeight is called only for it.
                if(itemHeight>0){
                    homeAdapter2.setBannerHeight(itemHeight);
                }
                homeAdapter2.appendItems(datas);
                // The section params are parsed again here, so the footer follows the same hasMore
                // flag as the header link.
                HomeSectionParamModle paramModle = JsonUtils.parseObject(new JSONObject(sectionModle.getSection_params()), HomeSectionParamModle.class);
                if (paramModle != null && "1".equals(paramModle.getHasMore())) {
                    View footerView = LayoutInflater.from(context).inflate(R.layout.item_timetobuy_footer, null);
                    // The footer is one item wide and as tall as the list row.
                    RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                    final LinearLayout ll_title = (LinearLayout) footerView.findViewById(R.id.ll_title);
                    // Title and image start hidden, so without a more action the footer shows
                    // neither and has no click handler.
                    ll_title.setVisibility(GONE);
                    TextView tv_more = (TextView) footerView.findViewById(R.id.tv_more_action);
                    ImageNetView iv_more = (ImageNetView) footerView.findViewById(R.id.inv_more_action);
                    iv_more.setVisibility(GONE);
                    footerView.setLayoutParams(layoutParams);
                    homeAdapter2.setFooterView(footerView);
                    if (!StringUtils.isEmpty(paramModle.getMoreAction())) {
                        final BannerModle moreBanner = JsonUtils.parseObject(new JSONObject(paramModle.getMoreAction()), BannerModle.class);
                        if (!StringUtils.isEmpty(paramModle.getMoreTitle())) {
                            tv_more.setText(paramModle.getMoreTitle());
                        } else {
                            tv_more.setText("更多");
                        }
                        // A picture replaces the title; without one the title is shown with its
                        // text.
                        if (!StringUtils.isEmpty(paramModle.getMorePic())) {
                            iv_more.setVisibility(VISIBLE);
                            ll_title.setVisibility(GONE);
                            iv_more.setImageNetUrlWithDefaultHold(paramModle.getMorePic());
                        } else {
                            iv_more.setVisibility(GONE);
                            ll_title.setVisibility(VISIBLE);
                        }
                        footerView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (context instanceof BaseActivity) {
                                    Bundle bundle = new Bundle();
                                    ((BaseActivity) context).copyBannerParams(TimeToBuyView.this.bundle,bundle);
                                    ((BaseActivity) context).handleBannerClick(moreBanner,bundle);
                                }
                            }
                        });
                    }

                }
                // Item taps are routed by model type: a YouHuiListModle opens its detail, and a
                // BannerModle goes to missionClickListener only for type "22" with a listener set,
                // and to handleBannerClick otherwise.
                homeAdapter2.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<BaseModle> () {
                    @Override
                    public void onItemClick(View view, int pos, BaseModle modle) {
                        if (context instanceof BaseActivity) {
                            Bundle bundle = new Bundle();
                            ((BaseActivity) context).copyBannerParams(TimeToBuyView.this.bundle,bundle);
                            if (modle instanceof YouHuiListModle) {
                                ((BaseActivity) context).openYouHuiDetailBundle((YouHuiListModle) modle, bundle);
                            } else if (modle instanceof BannerModle) {
                                if (missionClickListener != null && "22".equals(sectionModle.getSection_show_type())) {
                                    missionClickListener.onMissionClick((BannerModle) modle, bundle);
                                } else {
                                    ((BaseActivity) context).handleBannerClick((BannerModle) modle, bundle);
                                }
                            }
                        }
                    }
                });
                RecyclerView rv_homelist = new RecyclerView(context);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
                // Type "22" stacks full-width items vertically; every other type scrolls
                // horizontally.
                if ("22".equals(sectionModle.getSection_show_type())) {
                    mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                } else {
                    mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                }
                rv_homelist.setLayoutManager(mLayoutManager);
                rv_homelist.setAdapter(homeAdapter2);
                addView(rv_homelist, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The countdown is cancelled only when the activity is finishing, so a detach while the
     * activity lives keeps the timer running.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (context instanceof BaseActivity && ((BaseActivity) context).isFinishing()) {
            if (countTimerView != null) {
                countTimerView.cancelTimer();
            }
        }
        super.onDetachedFromWindow();
    }
}
