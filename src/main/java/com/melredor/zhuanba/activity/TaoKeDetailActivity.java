/*
 * Shows one coupon product's detail page. onCreate reads postSysNo and tracking extras from the
 * intent and requests the detail JSON. DetailResponseParser turns the reply into a
 * TaoKeDetailModel, and onMessageHook passes it through a chain of bind methods that fill the list
 * header, the detail images and the recommended goods. Those bind methods also adjust the shared
 * scrollThreshold and detailOffset, which onScrollOffset compares with the running scrollY to fade
 * the title bar, highlight a tab and toggle the go-up button. A Timer posts MSG_TICK to rotate buy
 * tips, and favorite, feedback and coupon-draw requests report back through the same handler.
 */
package com.melredor.zhuanba.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.adapter.BaseRecyclerAdapter;
import com.melredor.zhuanba.adapter.HomeAdapter2;
import com.melredor.zhuanba.adapter.TaoKeGridAdapter;
import com.melredor.zhuanba.activity.swipeback.SwipeBackActivity;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.api.HttpHelper2;
import com.melredor.zhuanba.api.response.ResponseParser;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.BaseModle;
import com.melredor.zhuanba.bean.Constdata;
import com.melredor.zhuanba.bean.SearchUrlModle;
import com.melredor.zhuanba.bean.ShareModle;
import com.melredor.zhuanba.bean.TaoKeDetailImgModel;
import com.melredor.zhuanba.bean.TaoKeDetailModel;
import com.melredor.zhuanba.bean.TaoKeShopModel;
import com.melredor.zhuanba.bean.TaoKeTicketModel;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.manager.SwipeRefreshManager;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.DialogUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.ImageNetView;
import com.melredor.zhuanba.view.SuperSwipeRefreshLayout;
import com.melredor.zhuanba.wedget.viewimage.Animations.SliderAnimation;
import com.melredor.zhuanba.wedget.viewimage.Animations.SliderLayout;
import com.melredor.zhuanba.wedget.viewimage.Indicators.PagerIndicator;
import com.melredor.zhuanba.wedget.viewimage.slider.BannerSlideItem;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 *         已支持 侧滑返回
 */
public class TaoKeDetailActivity extends SwipeBackActivity implements View.OnClickListener , SuperSwipeRefreshLayout.OnSwipeRefreshListener{

    /**
     * Message codes used as the what of each request and timer message; onMessageHook and
     * DetailResponseParser both switch on the same value, so each request kind needs its own
     * number.
     */
    private final static int MSG_DETAIL = 1;
    private final static int MSG_SLIDER = 2;
    private final static int MSG_FEEDBACK = 3;
    private final static int MSG_FAVORITE = 4;
    private final static int MSG_TICK = 6;
    private final static int MSG_DRAW_COUPON = 7;
    /**
     * Activity request code for the login screen; onActivityResult matches it to retry the
     * favorite toggle once login succeeds.
     */
    private static final int REQUEST_LOGIN = 5;
    /**
     * Product id from the intent extras; onCreate only builds the page when it is non-empty, and
     * buildDetailUrl sends it with every detail and coupon-draw request.
     */
    private String postSysNo;

    // 返回键
    private ImageView backIcon;
    // 右键 菜单
    private ImageView headRightIcon;
    // 圆形进度条
    private RelativeLayout progressBar;
    //加载网络失败的 重试按钮
    private Button retryButton;
    // 网络失败的提示 default
    private View netErrorView;
    //列表
    private RecyclerView recyclerView;
    // 下拉刷新控件
    private SuperSwipeRefreshLayout swipeRefresh;
    // 回到顶部按钮
    private ImageView goUpButton;
    // 列表 adapter
    private BaseRecyclerAdapter adapter;
    // 列表 布局管理
    private LinearLayoutManager layoutManager;
    // 图片
    private ImageView gapPriceIcon;
    // 滚动y距离
    private int scrollY = 0;
    // 是否有 刷新
    private boolean refreshing;

    /**
     * Handle of the latest detail request; requestDetail replaces it on every first load, retry or
     * pull refresh.
     */
    private HttpHelper2 detailTask;

    /**
     * Set by updateFromPush when the is_push extra is non-empty; goBack then goes home instead of
     * just finishing when this activity is the task root.
     */
    private boolean fromPush = false;
    /**
     * Read from preferences once in onCreate; 1 means logged in. onActivityResult sets it to 1
     * after a successful login. It gates favoriting and the stay and share reports.
     */
    private int loginFlag = 0;

    /**
     * Taken from the detail reply; the favorite and feedback URL builders return null while it is
     * empty, and onDestroy sends its stay report only when it is set.
     */
    private String couponDetailSysNo;
    private HttpHelper2 feedbackTask;
    private HttpHelper2 favoriteTask;
    /**
     * Favorite state as shown by saveIcon; bindPrice loads it from is_collect, and toggleFavorite
     * flips it before the request, so buildFavoriteUrl picks its action code from the new state.
     */
    private boolean isFavorite;
    /**
     * Banner height in pixels, equal to screenWidth because the slider is square; updateHeadAlpha
     * receives scrollY divided by this value.
     */
    private int bannerHeight;
    /**
     * Scroll distance at which the detail tab becomes active. loadData resets it to bannerHeight +
     * 337dp, then the bind steps subtract the heights of hidden header sections and add the title
     * height and the similar-goods row.
     */
    private int scrollThreshold;
    /**
     * Scroll distance at which the recommend tab becomes active: scrollThreshold plus the scaled
     * heights of all detail images plus 44dp when images exist, or scrollThreshold alone when they
     * don't.
     */
    private int detailOffset;
    /**
     * Built from the detail reply by buildShareModel; showDialog needs it non-null before it can
     * create a share dialog.
     */
    private ShareModle shareModel;
    /**
     * Set in onCreate; onDestroy subtracts it from the current time to get the stay time.
     */
    private Date startTime;
    /**
     * Screen width in pixels, read first in initViews; it sizes the square banner, scales detail
     * image heights and sets item widths.
     */
    private int screenWidth;

    private LinearLayout goodsDetail;

    private TextView titleText;
    private TextView platformPrice;
    private TextView monthSales;
    private TextView postFree;
    private TextView goodsPrice;

    private SliderLayout bannerSlider;
    private PagerIndicator bannerIndicator;

    private TextView oldPriceBottom;
    private TextView oldPriceTip;
    private TextView newPriceBottom;
    private TextView newPriceTip;

    private ImageNetView shopLogo;
    private TextView shopName;
    private ImageView platformLogo;
    private TextView goodsDescribe;
    private TextView shopService;
    private TextView shopMore;
    private TextView bannerMore;

    private TextView goodsDistribution;

    private TextView goodsTabText;
    private TextView detailTabText;
    private TextView recommendTabText;
    private View goodsTabLine;
    private View detailTabLine;
    private View recommendTabLine;
    private RelativeLayout detailTab;
    private RelativeLayout recommendTab;
    private RelativeLayout goodsTab;

    private LinearLayout buyTipLayout;
    private ImageNetView buyTipAvatar;
    private TextView buyTipText;

    private RecyclerView similarGoodsList;

    private ImageView saveIcon;

    private LinearLayout similarGoods;
    private LinearLayout recommendProducts;

    private TextView recommendReason;

    private LinearLayout shopEvaluate;

    private TextView couponPrice;

    private RelativeLayout headContent;

    private TextView couponTime;

    /**
     * Score-level icons in a fixed order (description, service, logistics) that matches the three
     * parts of shop_score_level.
     */
    private ImageView[] levels = new ImageView[3];

    /**
     * couponDialog lists the feedback reasons and is rebuilt by createCouponDialog on every detail
     * reply; onDestroy cancels both dialogs.
     */
    private Dialog shareDialog;
    private Dialog couponDialog;

    /**
     * 购买消息
     */
    private List<SearchUrlModle> buyTips;
    /**
     * startTimer creates a new timer on each resume. It first posts MSG_TICK after 500 ms and then
     * every buyTipPeriod ms. stopTimer cancels it on pause, on refresh, or when the tips run out.
     */
    private Timer timer;
    private TimerTask timerTask;
    private long buyTipPeriod = 4000L;
    /**
     * Index of the next buy tip to show; -1 means the reply had no tips, and that makes
     * showNextBuyTip stop the timer.
     */
    private int buyTipIndex = 0;
    /**
     * True while tips remain to be shown; it is cleared when the list is empty or once the hide
     * animation starts.
     */
    private boolean hasBuyTips = false;
    /**
     * Show and hide animators for buyTipLayout, built only when tips exist; onDestroy ends them
     * and drops the references.
     */
    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;

    private RelativeLayout shopLayout;
    private View shopSpace;
    private RelativeLayout ticketLayout;
    private LinearLayout headMiddle;
    private RelativeLayout sliderLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_tao_ke_detail);

        // 获取传入参数
        pageParams = getIntent().getExtras();
        //启动计时
        startTime = new Date();
        // 登录标志
        loginFlag = PrefUtils.getInt(this, "uer_login_flaSg", 0);
        // 如果 传递参数非空
        if (pageParams != null) {
            // Views are bound and the request sent only when postSysNo is present; otherwise each
            // else branch shows the same error toast and leaves every view field unset.
            postSysNo = pageParams.getString("postSysNo");
            // 是否从推送进入
            String isPush = pageParams.getString("is_push");
            // 如果 postSysNo 不为空
            if (!StringUtils.isEmpty(postSysNo)) {
                // 初始化 push
                updateFromPush(isPush);
                // 绑定 初始化
                initViews();
                // 开始请求数据
                loadData();

            } else {
                showToast(getString(R.string.E_MSG_05));
            }
        } else {
            showToast(getString(R.string.E_MSG_05));
        }
    }

    /**
     * Receives each request reply and timer tick through messageHandler. The Bundle carries the
     * keys DetailResponseParser writes (data, requset_ok, msg, error_msg) and is also read for
     * error_code.
     */
    @Override
    protected void onMessageHook(Message msg) {
        super.onMessageHook(msg);
        Bundle data = msg.getData();
        // 除轮播、领券、收藏、反馈、定时消息外，请求失败或 error_code 不为 0 则按失败处理
        if (msg.what != MSG_SLIDER && msg.what != MSG_TICK && msg.what != MSG_FAVORITE && msg.what != MSG_FEEDBACK
                && (!data.getBoolean("requset_ok") || !data.getString("error_code").equals("0"))) {
            // An arg1 of 404 shows the full-page network error view with its retry button; any
            // other failure only toasts error_msg.
            if (msg.arg1 == 404) {
                netErrorView.setVisibility(View.VISIBLE);
            } else {
                showToast(data.getString("error_msg"));
            }
            // 隐藏加载框
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            // 重置刷新标记
            refreshing = false;
            // Returning here binds nothing new, so a failed refresh leaves the earlier content in
            // place.
            return;
        }

        switch (msg.what) {
            case MSG_DETAIL:
                // A null model still clears refreshing and hides the progress bar below, but binds
                // nothing.
                TaoKeDetailModel detail = (TaoKeDetailModel) data.getSerializable("data");
                // 没有文章id 则以网页打开并关闭当前页
                if (detail != null && handleArticleRedirect(detail)) {
                    finish();
                    return;
                }
                // 如果是 下拉刷新 就回到 顶部
                if (refreshing && recyclerView != null) {
                    // 回复滑动位置0
                    layoutManager.scrollToPositionWithOffset(0, 0);
                    // 重置滚动距离
                    scrollY = 0;
                    // The scroll listener only adds dy deltas, so after a programmatic jump
                    // scrollY is set by hand and the tab and header state is refreshed directly.
                    onScrollOffset(scrollY);
                }
                // 重置刷新标记
                refreshing = false;
                // Order matters. bindBannerImages, bindGoodsInfo, bindTicket, bindShop,
                // bindRecommendReason and bindSimilarGoods each adjust scrollThreshold, and
                // bindDetailList reads the final value to compute detailOffset, so it must run
                // after all of them.
                if (detail != null) {
                    // 优惠券 详细id
                    couponDetailSysNo = detail.getCoupon_detail_sysno();
                    // 设置 几个 tab 的 监听器
                    setTabClickListeners();
                    // 绑定滑动图片列表
                    bindBannerImages(detail.getCover_pics());
                    // 绑定 标题 ，原价 ，销量 、 包邮
                    bindGoodsInfo(detail);
                    // 优惠券 显示
                    bindTicket(detail);
                    // 店铺 ，品牌 ，商品 信息 描述
                    bindShop(detail);
                    // 绑定 店主推荐
                    bindRecommendReason(detail);
                    // 相似 商品
                    bindSimilarGoods(detail.getGoods());
                    // 商品详情 列表
                    bindDetailList(detail);
                    // 分享
                    shareModel = buildShareModel(detail);
                    // 底部 价格栏
                    bindPrice(detail);

                    // Rebuilt on every detail reply, replacing the previous feedback dialog
                    // object.
                    createCouponDialog();

                    // 滚动提示 购买
                    initBuyTips(detail);

                    // Reports this page view with the detail's tracking fields; openTaoBao calls
                    // the same method with true when a purchase link is tapped.
                    BannerModle bannerModle = new BannerModle();
                    bannerModle.setClick_track(detail.getClick_track());
                    bannerModle.setShow_track(detail.getShow_track());
                    bannerModle.setBanner_title(detail.getTitle());
                    trackBundle(bannerModle, pageParams, false);
                }
                // 隐藏 进度圈
                progressBar.setVisibility(View.GONE);

                break;
            case MSG_SLIDER:
                // 在 resume 中延时发送的消息
                if (bannerSlider != null) {
                    bannerSlider.startAutoCycle();
                }
                break;
            case MSG_FEEDBACK:
                String msgStr = data.getString("msg");
                if (!StringUtils.isEmpty(msgStr)) {
                    showToast(msgStr);
                }
                break;
            case MSG_FAVORITE:
                break;
            // Ticks arrive from the TimerTask thread as messages, so the buy tip views are changed
            // here rather than inside the task.
            case MSG_TICK:
                showNextBuyTip();
                break;
        }
    }


    // 没有文章id时 以网页方式打开
    private boolean handleArticleRedirect(TaoKeDetailModel detail) {
        // Returns true when the reply has no article_id. It wraps detail_url in a banner action of
        // type web and hands it to handleBannerClick, and onMessageHook then finishes this page
        // instead of binding it.
        if (StringUtils.isEmpty(detail.getArticle_id())) {
            BannerModle data = new BannerModle();
            data.setClick_track(detail.getClick_track());
            data.setShow_track(detail.getShow_track());
            data.setBanner_title(detail.getTitle());
            data.setSub_type("web");
            data.setSub_value(detail.getDetail_url());
            data.setBanner_isv_code(detail.getArticle_icode());
            // 跳转
            handleBannerClick(data, null);
            return true;
        }
        return false;
    }

    /**
     * @description : 设置监听
     */
    private void setTabClickListeners() {
        //  几个 跳转
        goodsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goods tab: jumps to the very top and resets scrollY to 0, which selects the
                // goods tab and restores the banner-style header.
                layoutManager.scrollToPositionWithOffset(0, 0);
                scrollY = 0;
                onScrollOffset(scrollY);
            }
        });
        detailTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative offset on position 0 (the header) scrolls the header up by
                // scrollThreshold pixels; scrollY is set to the same value, which is not below the
                // threshold, so onScrollOffset selects the detail tab.
                layoutManager.scrollToPositionWithOffset(0, -scrollThreshold);
                scrollY = scrollThreshold;
                onScrollOffset(scrollY);
            }
        });
        recommendTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same technique for the recommend tab: the header is pushed up by detailOffset,
                // and scrollY equal to detailOffset selects tab 3.
                layoutManager.scrollToPositionWithOffset(0, -detailOffset);
                scrollY = detailOffset;
                onScrollOffset(scrollY);
            }
        });
        // 右侧 弹出菜单
        headRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu popup is built on its first tap; see showMenu.
                showMenu(v);
            }
        });

    }


    // 绑定 优惠券 显示
    private void bindTicketViews(View rootView) {
        // These views live inside the inflated list header, so they are looked up on rootView, not
        // on the activity.
        couponPrice = (TextView) rootView.findViewById(R.id.tv_coupon_price);
        couponTime = (TextView) rootView.findViewById(R.id.tv_coupon_time);
        ticketLayout = (RelativeLayout) rootView.findViewById(R.id.rl_ticket);
    }

    // 绑定 优惠券 显示
    private void bindTicket(final TaoKeDetailModel detail) {
        // 如果有优惠券的话
        if ("1".equals(detail.getProduct_type())) {
            // product_type "1" marks a coupon item; its coupon block is shown only when the ticket
            // has a coupon_price.
            final TaoKeTicketModel ticket = detail.getTicket();
            // 如果 优惠券 不为空 且 优惠价不为空

            if (ticket != null && !StringUtils.isEmpty(ticket.getCoupon_price())) {
                // 设置价格
                couponPrice.setText(ticket.getCoupon_price());
                // 设置有效期
                couponTime.setText(ticket.getCoupon_time());
                //条转到 第三方平台
                ticketLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 条转到 指定url
                        openTaoBao(detail, ticket.getTicket_url());
                    }
                });
            } else {
                // Hiding the coupon block removes its 103dp from scrollThreshold, so the detail
                // tab still lines up with the shorter header; the outer else makes the same
                // subtraction for non-coupon items.
                ticketLayout.setVisibility(View.GONE);
                // 扣除优惠券区域高度
                scrollThreshold -= CommonUtils.dpToPx(this, 103);
            }
        } else {
            ticketLayout.setVisibility(View.GONE);
            // 扣除优惠券区域高度
            scrollThreshold -= CommonUtils.dpToPx(this, 103);
        }
    }

    /**
     * @description : 绑定店铺 相关 viewItem
     */
    private void bindShopViews(View rootView) {
        // Finds the shop row, the score row and the three level icons inside the list header;
        // bindShop fills them.
        shopLogo = (ImageNetView) rootView.findViewById(R.id.inv_shop_logo);
        shopName = (TextView) rootView.findViewById(R.id.tv_shop_name);
        platformLogo = (ImageView) rootView.findViewById(R.id.iv_platform_logo);
        goodsDescribe = (TextView) rootView.findViewById(R.id.tv_goods_describe);
        shopService = (TextView) rootView.findViewById(R.id.tv_shop_service);
        shopMore = (TextView) rootView.findViewById(R.id.tv_shop_more);
        bannerMore = (TextView) rootView.findViewById(R.id.tv_banner_more);
        goodsDistribution = (TextView) rootView.findViewById(R.id.tv_goods_distribution);
        shopEvaluate = (LinearLayout) rootView.findViewById(R.id.ll_shop_evaluate);
        shopLayout = (RelativeLayout) rootView.findViewById(R.id.rl_shop);
        shopSpace = rootView.findViewById(R.id.v_shop_space);
        levels[0] = (ImageView) rootView.findViewById(R.id.iv_goods_describe_level);
        levels[1] = (ImageView) rootView.findViewById(R.id.iv_shop_service_level);
        levels[2] = (ImageView) rootView.findViewById(R.id.iv_goods_distribution_level);
    }

    /**
     * @description : 绑定店铺数据
     */
    private void bindShop(final TaoKeDetailModel detail) {
        // Any exception while binding falls into the catch, which hides the shop area and
        // subtracts 45 + 89 dp, the same as the no-shop branch.
        try {

            /** 店铺相关  **/
            final TaoKeShopModel shop = detail.getShop();
            // A shop is shown only when it has a shop_name. The more link needs a banner_title and
            // the brand link needs a sub_type; each link is hidden when its field is missing.
            if (shop != null && !StringUtils.isEmpty(shop.getShop_name())) {
                final BannerModle shopAction = shop.getShop_action();
                if (shopAction != null && !StringUtils.isEmpty(shopAction.getBanner_title())) {
                    //  点击 更多
                    shopMore.setText(shopAction.getBanner_title());
                    shopMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            handleBannerClick(shopAction, null);
                        }
                    });
                    shopMore.setVisibility(View.VISIBLE);
                } else {
                    shopMore.setVisibility(View.GONE);
                }
                final BannerModle barndAction = shop.getBrand_action();
                if (barndAction != null && !StringUtils.isEmpty(barndAction.getSub_type())) {

                    bannerMore.setText(barndAction.getBanner_vicetitle());
                    bannerMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            handleBannerClick(barndAction, null);
                        }
                    });
                    bannerMore.setVisibility(View.VISIBLE);
                } else {
                    bannerMore.setVisibility(View.GONE);
                }
                // 平台选择
                if ("2".equals(detail.getPlatform_id())) {
                    platformLogo.setVisibility(View.VISIBLE);
                } else {
                    // 隐藏 图标
                    platformLogo.setVisibility(View.GONE);
                }
                shopName.setText(shop.getShop_name());
                shopLogo.setImageNetUrlWithDefaultHold(shop.getShop_logo());
                // shop_score must split into exactly three "|"-separated values. For example
                // "4.8|4.7|4.9" gives description 4.8, service 4.7 and logistics 4.9. Any other
                // count hides the score row and subtracts its 45dp.
                String scoreTxt = shop.getShop_score();
                if (!StringUtils.isEmpty(scoreTxt)) {
                    // |  需要转义 如果 不转义会被 当做 正则 处理
                    String[] score = scoreTxt.split("\\|");
                    if (3 == score.length) {
                        shopEvaluate.setVisibility(View.VISIBLE);
                        goodsDescribe.setText("宝贝描述：" + score[0]);
                        shopService.setText("卖家服务：" + score[1]);
                        goodsDistribution.setText("物流服务：" + score[2]);

                        // ----------------  绑定 店铺分数级别
                        String levelTxt = shop.getShop_score_level();
                        if (!StringUtils.isEmpty(levelTxt)) {
                            // shop_score_level uses the same three-part format, one code per icon:
                            // "0" hides that icon, and "1", "2" and "3" pick the low, flat and
                            // high images. Any other code leaves the icon visible with its current
                            // image.
                            String[] level = levelTxt.split("\\|");
                            // 如果等级里面有3个等级 则绑定起来
                            if (3 == level.length) {
                                for (int i = 0; i < level.length; i++) {
                                    levels[i].setVisibility(View.VISIBLE);
                                    switch (level[i]) {
                                        case "0":
                                            levels[i].setVisibility(View.GONE);
                                            break;
                                        case "1":
                                            levels[i].setImageResource(R.drawable.img_shop_store_level_low);
                                            break;
                                        case "2":
                                            levels[i].setImageResource(R.drawable.img_shop_store_level_flat);
                                            break;
                                        case "3":
                                            levels[i].setImageResource(R.drawable.img_shop_store_level_hight);
                                            break;
                                    }
                                }
                            }
                        }

                    } else {
                        shopEvaluate.setVisibility(View.GONE);
                        // 隐藏评分
                        scrollThreshold -= CommonUtils.dpToPx(this, 45);
                    }
                } else {
                    shopEvaluate.setVisibility(View.GONE);
                    // 隐藏评分
                    scrollThreshold -= CommonUtils.dpToPx(this, 45);
                }
            } else {
                // No shop name: hides the spacer, the shop row and the score row, and subtracts
                // their combined 45 + 89 dp.
                shopSpace.setVisibility(View.GONE);
                shopLayout.setVisibility(View.GONE);
                shopEvaluate.setVisibility(View.GONE);
                // 扣除店铺区域高度
                scrollThreshold -= CommonUtils.dpToPx(this, 45 + 89);
            }
        } catch (Exception e) {
            // 如果 出现异常 就 隐藏店铺
            shopSpace.setVisibility(View.GONE);
            shopLayout.setVisibility(View.GONE);
            shopEvaluate.setVisibility(View.GONE);
            // 删除高度
            scrollThreshold -= CommonUtils.dpToPx(this, 45 + 89);

        }

    }

    /**
     * Looks up the title, price, sales and free-shipping views in the list header.
     */
    private void bindGoodsViews(View rootView) {
        // 降价 图标
        gapPriceIcon = (ImageView) rootView.findViewById(R.id.iv_gapprice);
        // 标题
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        // 平台-原价 显示
        platformPrice = (TextView) rootView.findViewById(R.id.iv_platform_price);
        // 销量
        monthSales = (TextView) rootView.findViewById(R.id.tv_month_sales);
        // 包邮
        postFree = (TextView) rootView.findViewById(R.id.tv_post_free);
        // 现价
        goodsPrice = (TextView) rootView.findViewById(R.id.tv_goods_price);
    }


    /**
     * An exception anywhere is caught silently; the fields after it stay unbound, and the title
     * height may not be added to scrollThreshold.
     */
    private void bindGoodsInfo(TaoKeDetailModel detail) {
        try {
            SpannableString spannableString = new SpannableString(detail.getTitle());
            // For platform "2" the title gets a leading character plus two spaces. The span over
            // index 0..1 draws the logo in place of that character, and the spaces keep it apart
            // from the text.
            if ("2".equals(detail.getPlatform_id())) {
                // 首字符 替换为 平台图标
                spannableString = new SpannableString("测  " + detail.getTitle());
                LogoImageSpan span = new LogoImageSpan(this, R.mipmap.ic_shop_detail_tiaomaologo);
                spannableString.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                // The platform price label depends on platform_id ("2" or "1"); any other value
                // leaves the label unchanged.
                platformPrice.setText("天猫价 ¥" + detail.getRaw_price());
            } else if ("1".equals(detail.getPlatform_id())) {
                //  淘宝 宝贝
                platformPrice.setText("淘宝价 ¥" + detail.getRaw_price());
            }
            if ("2".equals(detail.getProduct_type())) {
                gapPriceIcon.setImageResource(R.mipmap.page_sc_discount_price);
            }
            titleText.setText(spannableString);
            // Adds the title's rendered height to scrollThreshold. For example, 2 lines at a 50px
            // line height plus 20px of padding adds 120px. getLineCount returns 0 while the
            // TextView has no layout, and then only the padding is added.
            int padding = titleText.getPaddingTop() + titleText.getPaddingBottom();
            int lineHeight = titleText.getLineHeight();
            int totalHeight = lineHeight * titleText.getLineCount();

            int height = totalHeight + padding;
            scrollThreshold += height;

            //月销量
            monthSales.setText(detail.getMonth_sales());
            //是否是 包邮
            if (!"1".equals(detail.getPost_free())) {
                postFree.setVisibility(View.GONE);
            }
            //价格
            goodsPrice.setText(detail.getZk_price());

        } catch (Exception e) {
        }
    }


    // 绑定店主推荐 相关viewItem
    private void bindRecommendViews(View rootView) {
        recommendProducts = (LinearLayout) rootView.findViewById(R.id.ll_recommend_products);
        // 原因
        recommendReason = (TextView) rootView.findViewById(R.id.tv_recommend_reason);
    }

    /**
     * @description : 店主推荐理由
     */
    private void bindRecommendReason(TaoKeDetailModel detail) {
        // An empty reason hides the shop-owner recommendation block and subtracts its 101dp from
        // scrollThreshold.
        String txtStr = detail.getRecommend_reason();


        if (!StringUtils.isEmpty(txtStr)) {
            recommendReason.setText(txtStr);
        } else {
            scrollThreshold -= CommonUtils.dpToPx(this, 101);
            recommendProducts.setVisibility(View.GONE);
        }

    }


    // 绑定相似商品 初始化
    private void bindSimilarViews(View rootView) {
        // A horizontal list nested in the header; setFocusable(false) keeps it from taking focus
        // away from the outer list.
        similarGoods = (LinearLayout) rootView.findViewById(R.id.ll_similar_goods);
        similarGoodsList = (RecyclerView) rootView.findViewById(R.id.rv_similar_goods);
        // 横向滑动
        LinearLayoutManager linear = new LinearLayoutManager(this);
        linear.setOrientation(LinearLayoutManager.HORIZONTAL);
        similarGoodsList.setLayoutManager(linear);
        similarGoodsList.setFocusable(false);

    }

    // 绑定相似 商品 列表
    private void bindSimilarGoods(List<YouHuiListModle> goods) {
        // A non-empty list adds its 179dp to scrollThreshold. This differs from the other header
        // sections, whose heights are subtracted when they are hidden.
        if (goods != null && goods.size() > 0) {
            //相似列表 显示
            scrollThreshold += CommonUtils.dpToPx(this, 179);

            // With more than three items each card is 4/13 of the screen, leaving part of a fourth
            // card visible. On a 1080px screen that is 1080*4/13 = 332px by integer division. With
            // three or fewer, each card is 1080/3 = 360px.
            int itemWidth = goods.size() > 3 ? screenWidth * 4 / 13 : screenWidth / 3;
            List<BaseModle> models = new ArrayList<>();
            models.addAll(goods);
            // 设置 adapter
            HomeAdapter2 adapter = HomeAdapter2.create(this, itemWidth, "3");
            // 填充数据
            adapter.appendItems(models);
            similarGoodsList.setAdapter(adapter);

            // 点击 回调
            adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<BaseModle>() {
                @Override
                public void onItemClick(View itemView, int position, BaseModle data) {
                    // Items whose article_flag is "-2" or "-3" do not open; the others open their
                    // detail page with this page's pageParams.
                    if (data instanceof YouHuiListModle) {
                        YouHuiListModle youHui = (YouHuiListModle) data;
                        Bundle bundle = new Bundle();
                        copyBannerParams(pageParams, bundle);
                        if ("-2".equals(youHui.getArticle_flag()) || "-3".equals(youHui.getArticle_flag())) {
                            return;
                        }
                        openYouHuiDetailBundle(youHui, pageParams);
                    }
                }
            });
            //展示
            similarGoods.setVisibility(View.VISIBLE);
        } else {
            // 不显示
            similarGoods.setVisibility(View.GONE);
        }
    }

    private void bindPriceViews() {
        // These bottom-bar views belong to the activity layout, not the list header, so they use
        // the activity's findViewById.
        oldPriceBottom = (TextView) findViewById(R.id.tv_old_price_bottom);
        oldPriceTip = (TextView) findViewById(R.id.tv_old_price_tip);
        newPriceBottom = (TextView) findViewById(R.id.tv_new_price_bottom);
        newPriceTip = (TextView) findViewById(R.id.tv_new_price_tip);
        saveIcon = (ImageView) findViewById(R.id.iv_save);
    }


    private void bindPrice(final TaoKeDetailModel detail) {
        // The left price shows agent_amount_info, labelled as estimated commission, when present,
        // and otherwise raw_price. A non-empty raw_price_des then overrides the label in either
        // case. zk_price always fills the right price.
        if (!StringUtils.isEmpty(detail.getAgent_amount_info())) {
            oldPriceTip.setText("预计佣金");
            oldPriceBottom.setText(detail.getAgent_amount_info());
        } else {
            oldPriceBottom.setText(detail.getRaw_price());
        }
        if (!StringUtils.isEmpty(detail.getRaw_price_des())) {
            oldPriceTip.setText(detail.getRaw_price_des());
        }

        if (!StringUtils.isEmpty(detail.getZk_price_des())) {
            newPriceTip.setText(detail.getZk_price_des());
        }
        newPriceBottom.setText(detail.getZk_price());

        // 原价 跳转
        findViewById(R.id.rl_old_price).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left price opens the item url and the right price opens detail_url. Both go
                // through openTaoBao, which also reports the click and sends a coupon-draw
                // request.
                openTaoBao(detail, detail.getUrl());
            }
        });
        // 折扣价 跳转
        findViewById(R.id.rl_new_price).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTaoBao(detail, detail.getDetail_url());
            }
        });
        // 底部 分享
        findViewById(R.id.rl_share).setOnClickListener(this);

        findViewById(R.id.rl_save).setOnClickListener(this);

        // is_collect "1" starts with the filled icon; isFavorite mirrors it, so the first toggle
        // flips from the server's state.
        if ("1".equals(detail.getIs_collect())) {
            saveIcon.setImageResource(R.drawable.tab_btn_faved);
            isFavorite = true;
        } else {
            saveIcon.setImageResource(R.drawable.tab_btn_fav);
            isFavorite = false;
        }

    }

    private void openTaoBao(TaoKeDetailModel detail, String url) {
        // Each purchase tap reports a click, fires a coupon-draw request, then opens url with the
        // whole detail model and its article_icode in the bundle.
        BannerModle detailModle = new BannerModle();
        detailModle.setClick_track(detail.getClick_track());
        detailModle.setShow_track(detail.getShow_track());
        detailModle.setBanner_title(detail.getTitle());
        // 统计点击
        trackBundle(detailModle, null, true);
        // 领取优惠券
        drawCoupon();

        Bundle params = new Bundle();
        params.putSerializable("openTaoBaoModel", detail);
        params.putString("article_icode", detail.getArticle_icode());
        openUrl(url, params);
    }

    //在上方 消息提示
    private void bindBuyTipViews() {
        // Starts hidden; showNextBuyTip makes it visible when the first tip is shown.
        buyTipLayout = (LinearLayout) findViewById(R.id.ll_buy_tip);
        buyTipLayout.setVisibility(View.GONE);
        buyTipAvatar = (ImageNetView) findViewById(R.id.inv_user_photo);
        buyTipText = (TextView) findViewById(R.id.tv_buy_tip);
    }

    private void initBuyTips(TaoKeDetailModel detail) {
        // Restarts the rotation on every detail reply. The animators are created here because they
        // target buyTipLayout, which bindBuyTipViews has already set.
        buyTips = detail.getBuy_tips();
        if (buyTips != null && buyTips.size() > 0) {
            hasBuyTips = true;
            buyTipIndex = 0;
            createBuyTipShowAnimator();
            createBuyTipHideAnimator();
        } else {
            hasBuyTips = false;
            buyTipIndex = -1;
        }
    }

    private void showNextBuyTip() {
        // Trace with 3 tips: ticks show index 0, 1 and 2, leaving buyTipIndex at 3. The fourth
        // tick finds index equal to size, starts the hide animation, clears hasBuyTips and stops
        // the timer. With no tips, index -1 stops the timer on the first tick.
        if (buyTipIndex < 0) {
            stopTimer();
            return;
        }
        // After the hide, or before any reply has arrived, the index is not negative but
        // hasBuyTips is false, so the tick is ignored.
        if (!hasBuyTips) {
            return;
        }
        if (buyTipIndex < buyTips.size()) {
            if (!buyTipLayout.isShown()) {
                buyTipLayout.setVisibility(View.VISIBLE);
            }
            SearchUrlModle buyTip = buyTips.get(buyTipIndex);
            // Each tip shows its pic as a round avatar and its name as the message.
            buyTipAvatar.setCircleImage(buyTip.getPic());
            buyTipText.setText(buyTip.getName());
            if (showAnimator != null) {
                showAnimator.start();
            }
            ++buyTipIndex;
        } else {
            if (hideAnimator != null) {
                hideAnimator.start();
                hasBuyTips = false;
            }
            stopTimer();
        }
    }

    private void createBuyTipShowAnimator() {
        showAnimator = new AnimatorSet();
        // Slides to translationY 20 while fading in through fixed alpha steps over 500 ms; the
        // hide animator moves to 30 and fades out. Translation is given only an end value, so each
        // run starts from the view's current position.
        showAnimator.playTogether(ObjectAnimator.ofFloat(buyTipLayout, "translationY", 20f), ObjectAnimator.ofFloat(buyTipLayout, "alpha", 0f, 0.3f, 0.5f, 0.7f, 1f));
        showAnimator.setDuration(500L);
    }

    private void createBuyTipHideAnimator() {
        hideAnimator = new AnimatorSet();
        hideAnimator.playTogether(ObjectAnimator.ofFloat(buyTipLayout, "translationY", 30f), ObjectAnimator.ofFloat(buyTipLayout, "alpha", 1f, 0.5f, 0f));
        hideAnimator.setDuration(500L);
    }


    // 进行初始化
    private void initViews() {
        // 获取手机宽度
        screenWidth = CommonUtils.getScreenWidth(this);
        // 绑定进度条 和 网络错误页
        bindTopViews();
        // 绑定顶部标题栏  viewItem
        bindHeadViews();
        // 绑定列表相关
        initRecyclerView();
        // 绑定价格处理区域
        bindPriceViews();
        // 初始化回到顶部
        goUpButton = (ImageView) findViewById(R.id.iv_go_up);
        // The go-up button is shown and hidden only by onScrollOffset, once scrollY reaches
        // scrollThreshold.
        goUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 回到顶部
                scrollToTop();
            }
        });

        //购买提示条
        bindBuyTipViews();
    }

    // 滑动 回归到顶部
    private void scrollToTop() {
        // 如果存在 布局管理
        if (layoutManager != null) {
            // Jumps to the top and resets the tracked scroll offset, which restores the goods tab
            // and the banner-style header.
            layoutManager.scrollToPositionWithOffset(0, 0);
            scrollY = 0;
            onScrollOffset(scrollY);
        }
    }

    // 绑定 进度条 ，网络错误页
    private void bindTopViews() {
        progressBar = (RelativeLayout) findViewById(R.id.rl_progressBar);
        progressBar.setBackgroundResource(R.color.white);
        retryButton = (Button) findViewById(R.id.bt_try_again);
        // Retry only sends the request again. It keeps the current scrollThreshold, unlike a pull
        // refresh, which goes through loadData.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 开始请求数据
                requestDetail();
            }
        });
        // 初始化网络错误
        netErrorView = findViewById(R.id.include_net_error_page);
    }

    private void initRecyclerView() {
        // 绑定 下拉刷新控件
        swipeRefresh = (SuperSwipeRefreshLayout) findViewById(R.id.swipe_container);
        // This activity receives pull callbacks, and the layout is also registered with the shared
        // SwipeRefreshManager.
        swipeRefresh.setOnSwipeRefreshListener(this);

        SwipeRefreshManager.getInstance().attach(swipeRefresh);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // A two-column grid, held as LinearLayoutManager because GridLayoutManager extends it;
        // this gives the tab jumps scrollToPositionWithOffset.
        layoutManager = new GridLayoutManager(this, 2);
        // 两列 网格
        recyclerView.setLayoutManager(layoutManager);
        // 滚动监听 ，累计 滚动距离
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // scrollY is the only running measure of the list position, built from dy deltas;
                // any jump that bypasses this listener must set scrollY itself, as the tab and
                // go-up handlers do.
                scrollY += dy;
                onScrollOffset(scrollY);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        recyclerView.setHasFixedSize(false);
        // Grid adapter with 5px spacing, no outer margin, and items sized from the full screen
        // width.
        adapter = TaoKeGridAdapter.create(this);

        ((TaoKeGridAdapter) adapter).setMarginEnabled(false);
        ((TaoKeGridAdapter) adapter).setSpacing(5);
        ((TaoKeGridAdapter) adapter).setItemWidth(screenWidth);
        // 列表 头部
        View headerView = LayoutInflater.from(this).inflate(R.layout.item_head_taoke_detail, null);
        adapter.setHeaderView(headerView);
        recyclerView.setAdapter(adapter);

        // 列表 点击 跳转
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<YouHuiListModle>() {
            @Override
            public void onItemClick(View itemView, int position, YouHuiListModle data) {
                YouHuiListModle youHuiModle = data;
                if ("-2".equals(youHuiModle.getArticle_flag()) || "-3".equals(youHuiModle.getArticle_flag())) {
                    return;
                }
                openYouHuiDetailBundle(youHuiModle, pageParams);
            }
        });

        //绑定列表头部相关 View
        bindSliderViews(headerView);
        bindGoodsViews(headerView);
        bindTicketViews(headerView);
        bindShopViews(headerView);
        bindRecommendViews(headerView);
        bindSimilarViews(headerView);
        bindGoodsDetailViews(headerView);
    }


    // 滚动图片 绑定Slider 相关
    private void bindSliderViews(View rootView) {
        // 滚动相关
        bannerSlider = (SliderLayout) rootView.findViewById(R.id.slider);
        // 点指示器
        bannerIndicator = (PagerIndicator) rootView.findViewById(R.id.custom_indicator);
        // 滚动区域
        sliderLayout = (RelativeLayout) rootView.findViewById(R.id.rl_slider);
        // 高度 设为 屏幕宽度 ，保持 1:1
        ViewGroup.LayoutParams layoutParams = sliderLayout.getLayoutParams();
        // Square banner: on a 1080px-wide screen the slider is 1080px high, matching bannerHeight
        // from loadData.
        layoutParams.height = screenWidth;
        sliderLayout.setLayoutParams(layoutParams);
    }


    // 顶部 标题栏View 相关绑定
    private void bindHeadViews() {
        // The title bar views belong to the activity layout above the list, so they stay in place
        // while the list scrolls; updateHeadAlpha and selectTab restyle them.
        headContent = (RelativeLayout) findViewById(R.id.rl_head_content);
        // 左 箭头 返回
        backIcon = (ImageView) findViewById(R.id.iv_quan_head_back);
        // 右更多
        headRightIcon = (ImageView) findViewById(R.id.iv_head_right);
        headMiddle = (LinearLayout) findViewById(R.id.ll_head_middle);
        goodsTab = (RelativeLayout) findViewById(R.id.rl_goods);
        detailTab = (RelativeLayout) findViewById(R.id.rl_detail);
        recommendTab = (RelativeLayout) findViewById(R.id.rl_recommend);
        goodsTabText = (TextView) findViewById(R.id.tv_goods);
        detailTabText = (TextView) findViewById(R.id.tv_detail);
        recommendTabText = (TextView) findViewById(R.id.tv_recommend);
        goodsTabLine = findViewById(R.id.v_goods_selected);
        detailTabLine = findViewById(R.id.v_detail_selected);
        recommendTabLine = findViewById(R.id.v_recommend_selected);
    }

    // 商品详情 区域
    private void bindGoodsDetailViews(View rootView) {
        goodsDetail = (LinearLayout) rootView.findViewById(R.id.ll_goods_detail);
    }

    // 商品详情列表
    private void bindDetailList(TaoKeDetailModel detail) {
        // 如果detail 的 图片 有数据,则 显示 商品详情
        int detailHeight = 0;
        // size stays 0 when there are no detail images; it feeds the adapter's position offset
        // below.
        int size = 0;
        List<TaoKeDetailImgModel> mDetailList = detail.getDesc_pics();
        List<YouHuiListModle> detailList = new LinkedList<>();
        if (mDetailList != null) {
            size = mDetailList.size();
            // 如果集合有个
            if (size > 0) {

                // 显示 商品详情 tab
                detailTab.setVisibility(View.VISIBLE);
                // 商品详情图片出现 显示
                goodsDetail.setVisibility(View.VISIBLE);
                for (int i = 0; i < mDetailList.size(); i++) {
                    TaoKeDetailImgModel taoKeDetailImg = mDetailList.get(i);
                    // Each image is scaled to the screen width, multiplying before dividing. For
                    // example, a 750x1200 image on a 1080px screen adds 1200*1080/750 = 1728px. A
                    // width of 0 throws ArithmeticException.
                    detailHeight += taoKeDetailImg.getHeight() * screenWidth / taoKeDetailImg.getWidth();
                    // Each image becomes a list item identified by "img" plus its index.
                    detailList.add(taoKeDetailImg.toYouHuiListModel("img" + i));
                }
                // 计算 相关推荐 出现的 位置 偏移量
                detailOffset = scrollThreshold + detailHeight + CommonUtils.dpToPx(this, 44);
            } else {
                // Without images, detailOffset equals scrollThreshold, so scrolling past the
                // threshold selects the recommend tab directly. With images, the offset also
                // includes the scaled heights plus 44dp.
                detailOffset = scrollThreshold + detailHeight;
                detailTab.setVisibility(View.GONE);
                goodsDetail.setVisibility(View.GONE);
            }
        } else {
            // 如果集合为空。则 不显示 商品详情
            detailOffset = scrollThreshold + detailHeight;
            detailTab.setVisibility(View.GONE);
            goodsDetail.setVisibility(View.GONE);
        }

        // 相关推荐 同款商品
        List<YouHuiListModle> recommendList = detail.getGoods();


        // 判断 相关推荐 是否为空
        if (recommendList != null) {
            if (recommendList.size() > 0) {
                recommendTab.setVisibility(View.VISIBLE);
                // A heading item titled 相关推荐 goes before the recommended goods; its flag "-3"
                // makes the click handlers ignore it.
                YouHuiListModle youHuiListModle = new YouHuiListModle();
                youHuiListModle.setArticle_flag("-3");
                youHuiListModle.setArticle_id("text2");
                youHuiListModle.setArticle_title("相关推荐");
                detailList.add(youHuiListModle);
                if (adapter instanceof TaoKeGridAdapter) {
                    // 相关推荐 偏移
                    ((TaoKeGridAdapter) adapter).setPositionOffset(1 + size);
                }
                //   添加 相关推荐
                detailList.addAll(recommendList);
            } else {
                recommendTab.setVisibility(View.GONE);
            }
        } else {
            recommendTab.setVisibility(View.GONE);
        }
        // 进行填充
        adapter.appendItems(detailList);

    }


    // 请求 创建 各种 view
    private void loadData() {
        // 设置 域值 是屏幕宽度 保持 1:1 图片
        bannerHeight = screenWidth;
        // 商品详情 tab 的 起始偏移量
        scrollThreshold = bannerHeight + CommonUtils.dpToPx(this, 337);
        // 请求数据
        requestDetail();
    }

    // 根据 偏移 量 ，更新 tab
    private void onScrollOffset(int offsetY) {

        // With both tabs hidden, the title bar keeps its current look and the go-up button is not
        // toggled.
        if (recommendTab.getVisibility() == View.GONE && detailTab.getVisibility() == View.GONE) {
            return; //与相关推荐和商品详情 Tab 配合使用
        }
        // 改变 头部 透明度
        updateHeadAlpha(offsetY * 1.0f / bannerHeight);
        // 如果 偏移量 小于域值 那么
        if (offsetY < scrollThreshold) {
            // 显示 商品
            selectTab(1);
            // Below the threshold the goods tab is selected and go-up is hidden. At or past it,
            // the detail tab is selected until detailOffset, then recommend. For example, with
            // threshold 1500 and detailOffset 4000, a scrollY of 3000 selects detail and shows
            // go-up.
            if (goUpButton.isShown()) {
                goUpButton.setVisibility(View.GONE);
            }
            // 如果 偏移量大于 域值
        } else if (offsetY >= scrollThreshold) {
            if (!goUpButton.isShown()) {
                goUpButton.setVisibility(View.VISIBLE);
            }
            if (offsetY >= detailOffset) {
                selectTab(3);
            } else {
                selectTab(2);
            }
        }
    }


    // 选择textview 选中高亮
    private void selectTab(int index) {
        // Returns early when the requested tab's underline is already visible, so repeated scroll
        // events do not restyle the tabs; otherwise all three are greyed and the chosen one is set
        // black with its underline.
        if (1 == index && goodsTabLine.isShown()) {
            return;
        }
        if (2 == index && detailTabLine.isShown()) {
            return;
        }
        if (3 == index && recommendTabLine.isShown()) {
            return;
        }
        goodsTabLine.setVisibility(View.GONE);
        detailTabLine.setVisibility(View.GONE);
        recommendTabLine.setVisibility(View.GONE);
        goodsTabText.setTextColor(this.getResources().getColor(R.color.gray));
        detailTabText.setTextColor(this.getResources().getColor(R.color.gray));
        recommendTabText.setTextColor(this.getResources().getColor(R.color.gray));
        switch (index) {
            case 1:
                goodsTabText.setTextColor(this.getResources().getColor(R.color.black));
                goodsTabLine.setVisibility(View.VISIBLE);
                break;
            case 2:
                detailTabText.setTextColor(this.getResources().getColor(R.color.black));
                detailTabLine.setVisibility(View.VISIBLE);
                break;
            case 3:
                recommendTabText.setTextColor(this.getResources().getColor(R.color.black));
                recommendTabLine.setVisibility(View.VISIBLE);
                break;
        }

    }

    // 调整头部背景透明度
    private void updateHeadAlpha(float alpha) {
        // The ratio is scrollY/bannerHeight. Above 1.1 or below 0 the bar is made opaque white
        // once; tag "1" marks that state so later calls skip the work until the ratio returns to
        // range.
        if (alpha > 1.1f || alpha < 0) {
            if ("0".equals(headContent.getTag())) {
                headContent.setBackgroundColor(this.getResources().getColor(R.color.white));
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 1);
                alphaAnimation.setDuration(0);
                alphaAnimation.setFillAfter(true);
                headContent.startAnimation(alphaAnimation);
                headContent.setTag("1");
                backIcon.setImageResource(R.mipmap.head_arrow_back_white);
                headRightIcon.setImageResource(R.mipmap.head_detail_more_white);
            }
            return;
        }
        // Back in range, the tag is reset to "0", so the next out-of-range call applies the opaque
        // state again.
        if (!"0".equals(headContent.getTag())) {
            headContent.setTag("0");
        }
        // At 0.3 or less (for example 300px of a 1080px banner gives 0.28) the bar uses the
        // search_bg drawable at full alpha, and the tab strip is hidden with grey icons.
        if (alpha <= 0.3f) {
            headContent.setBackgroundResource(R.drawable.search_bg);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 1);
            alphaAnimation.setDuration(0);
            alphaAnimation.setFillAfter(true);
            headContent.startAnimation(alphaAnimation);
            if (headMiddle.isShown()) {
                headMiddle.setVisibility(View.GONE);
                backIcon.setImageResource(R.mipmap.head_arrow_back_gray);
                headRightIcon.setImageResource(R.mipmap.head_detail_more_gray);
            }
            return;
        }
        // 如果 中间的 tab 没有显示
        if (!headMiddle.isShown()) {
            headMiddle.setVisibility(View.VISIBLE);
            backIcon.setImageResource(R.mipmap.head_arrow_back_white);
            headRightIcon.setImageResource(R.mipmap.head_detail_more_white);
        }
        headContent.setBackgroundColor(this.getResources().getColor(R.color.white));
        // A zero-length AlphaAnimation with fillAfter holds the view at the given alpha after it
        // ends; it fades the whole bar, icons and tabs included.
        AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
        alphaAnimation.setDuration(0);
        alphaAnimation.setFillAfter(true);
        headContent.startAnimation(alphaAnimation);
    }

    private void drawCoupon() {
        // Uses the same endpoint and parameters as the detail request, but with actionType
        // drawcoupon.
        String url = buildDetailUrl(false);
        // The coupon draw is never cached, and its reply goes through the failure check in
        // onMessageHook.
        HttpHelper2 task = new DetailRequestTask(this, url, messageHandler, MSG_DRAW_COUPON);
        task.setListener(new DetailResponseParser());
        task.setNeedCache(false);
        task.start2();
    }


    // 请求 数据
    private void requestDetail() {
        // Hides the error page and shows the progress overlay; onMessageHook hides the overlay on
        // both success and failure.
        netErrorView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        String url = buildDetailUrl(true);
        detailTask = new DetailRequestTask(this, url, messageHandler, MSG_DETAIL);
        detailTask.setListener(new DetailResponseParser());
        // setNeedCache takes the refreshing flag, so only requests started by a pull refresh pass
        // true; the cache key is the full request URL, with cache version 300.
        detailTask.setNeedCache(refreshing);
        detailTask.setCacheKey(url);
        detailTask.setCacheVersion(300);
        detailTask.start2();
    }

    // 各种监听
    @Override
    public void onClick(View view) {
        // Only the bottom share and favorite areas use this listener, both registered in
        // bindPrice.
        switch (view.getId()) {

            case R.id.rl_share:
                // 分享功能
                showDialog(shareDialog);
                break;
            case R.id.rl_save:
                //   收藏  功能
                // 切换标记
                toggleFavorite();
                break;
        }
    }

    @Override
    public void onPullDistance(int progress) {

    }

    @Override
    public void onRefresh() {
        // 下拉刷新 其实就是重新请求数据
        DialogUtils.dismissPopupSafely(menuPopup);
        // 2s后重置
        swipeRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
                // After the 2 s delay the spinner ends, the buy tips stop and hide, and the page
                // reloads; refreshing makes onMessageHook jump back to the top when the reply
                // arrives.
                refreshing = true;
                stopTimer();
                if (buyTipLayout.isShown()) {
                    buyTipLayout.setVisibility(View.GONE);
                }
                // 请求数据
                loadData();
            }
        }, 2000);


    }

    @Override
    public void onPullEnable(boolean isRefreshing) {

    }

    // 详情 或 领券 请求地址
    private String buildDetailUrl(boolean isDetail) {
        // LinkedHashMap keeps the parameters in insertion order. Missing tracking extras become
        // empty strings, and pageParams is non-null here because requests start only after
        // onCreate found extras.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("postSysNo", postSysNo);
        if (isDetail) {
            params.put("actionType", "getCouponDetail");
        } else {
            params.put("actionType", "drawcoupon");
        }
        params.put("article_trackno", pageParams.getString("article_trackno", ""));
        params.put("article_icode", pageParams.getString("article_icode", ""));
        try {
            // article_link is URL-encoded as UTF-8; if encoding throws, the parameter is left out.
            params.put("article_link", URLEncoder.encode(pageParams.getString("article_link", ""), "UTF-8"));
        } catch (Exception e) {
        }
        return ApiUrls.buildRequestUrl(this, ApiUrls.couponDetailUrl, params);
    }

    // 网络 请求
    class DetailRequestTask extends HttpHelper2 {
        /**
         * Adds nothing to HttpHelper2; each instance only carries the message code its reply is
         * reported under.
         */
        public DetailRequestTask(BaseActivity activity, String urlPath, Handler handler, int what) {
            super(activity, urlPath, handler, what);
        }
    }

    // 解析 返回的 子线程数据
    class DetailResponseParser extends ResponseParser {

        /**
         * Fills the reply Bundle per message code; onMessageHook reads requset_ok, data, msg and
         * error_msg from it.
         */
        @Override
        public void parseResponse(JSONObject response, Bundle data, int what) {
            switch (what) {
                case MSG_DETAIL:
                    // A null response leaves requset_ok unset, which reads as false in
                    // onMessageHook, so it is treated as a failed request.
                    if (response == null) {
                        return;
                    }
                    try {
                        // A parse failure becomes requset_ok false with a fixed error message,
                        // which onMessageHook toasts.
                        data.putSerializable("data", JsonUtils.parseObject(response, TaoKeDetailModel.class));
                        data.putBoolean("requset_ok", true);
                    } catch (Exception e) {
                        data.putBoolean("requset_ok", false);
                        data.putString("error_msg", "数据解析异常");
                    }
                    break;
                case MSG_DRAW_COUPON:
                case MSG_FAVORITE:
                    // Coupon-draw and favorite replies are marked successful without reading the
                    // body.
                    data.putBoolean("requset_ok", true);
                    break;
                case MSG_FEEDBACK:
                    // A null response or a JSON error lands in the catch, which sets only
                    // error_msg; feedback replies skip the failure check, so with no msg nothing
                    // is toasted.
                    try {
                        if (response.has("msg")) {
                            data.putString("msg", response.getString("msg"));
                        } else {
                            // The key is always written, so onMessageHook sees null rather than a
                            // missing value and shows no toast.
                            data.putString("msg", null);
                        }
                        data.putBoolean("requset_ok", true);
                    } catch (Exception e) {
                        data.putString("error_msg", "数据解析异常");
                    }
                    break;
            }

        }
    }

    // 标题前的 平台图标 ，与文字 垂直居中
    class LogoImageSpan extends ImageSpan {

        public LogoImageSpan(Context context, int imageResourceId) {
            super(context, imageResourceId);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
            // Centres the icon on the text line: ascent and top become -(half the icon height + a
            // quarter of the text height), and descent and bottom become half the icon height
            // minus that quarter. For example, with a 40px icon and 48px text: middle 20, quarter
            // 12, ascent -32, descent 8.
            Drawable d = getDrawable();
            Rect rect = d.getBounds();
            if (fontMetricsInt != null) {
                Paint.FontMetricsInt metricsInt = paint.getFontMetricsInt();
                int total = metricsInt.bottom - metricsInt.top;
                int middle = (rect.bottom - rect.top) / 2;
                int percent = total / 4;

                int top = middle + percent;
                int descent = middle - percent;
                fontMetricsInt.bottom = descent;
                fontMetricsInt.descent = descent;
                fontMetricsInt.ascent = -top;
                fontMetricsInt.top = -top;
            }
            // rect.right is the width of a drawable whose bounds start at 0, which is how
            // ImageSpan sets them for a resource.
            return rect.right;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable d = getDrawable();
            canvas.save();
            // Moves the icon down so it sits centred between the line's top and bottom; for
            // example, top 0, bottom 60 and a 40px icon give a top of 10.
            top = top + (bottom - top - d.getBounds().bottom) / 2;
            canvas.translate(x, top);
            d.draw(canvas);
            canvas.restore();
        }
    }


    @Override
    public void doBack(View view) {
        super.doBack(view);
        // The title bar's back arrow takes the same exit path as the hardware back key.
        goBack();
    }

    // 如果是从推送进入 且是任务栈根 则回首页
    private void goBack() {
        if (fromPush && isTaskRoot()) {
            goHome(null);
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so that it goes through goBack; every other key returns false without
        // calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the dialogs and the popup and ends the buy tip animators before the stay report.
        DialogUtils.cancelDialogSafely(shareDialog);
        DialogUtils.cancelDialogSafely(couponDialog);
        DialogUtils.dismissPopupSafely(menuPopup);
        if (showAnimator != null) {
            showAnimator.end();
            showAnimator = null;
        }
        if (hideAnimator != null) {
            hideAnimator.end();
            hideAnimator = null;
        }
        long stayTime = System.currentTimeMillis() - startTime.getTime();
        // 已登录 且 停留超过4秒 则上报
        if (1 == loginFlag && stayTime > 4000 && !StringUtils.isEmpty(couponDetailSysNo)) {
            // Also requires couponDetailSysNo, so a page that never got a detail reply sends
            // nothing; the report uses action "401" on a new thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("postSysNo", couponDetailSysNo);
                    params.put("isSuperCoupon", "1");
                    sendAction(params, "401");
                }
            }).start();
        }
        // Releases the share API's resources tied to this activity.
        UMShareAPI.get(this).release();
    }

    private void updateFromPush(String isPush) {
        // Any non-empty is_push value counts as entering from a push.
        if (StringUtils.isEmpty(isPush)) {
            fromPush = false;
        } else {
            fromPush = true;
        }
    }


    //绑定图片
    private void bindBannerImages(String[] images) {
        try {
            // Rebuilds the slides from scratch on each reply, each loading at screenWidth by the
            // slider height. With no images the banner is hidden and its height removed from
            // scrollThreshold; an exception hides it without that subtraction.
            if (images != null && images.length > 0) {
                sliderLayout.setVisibility(View.VISIBLE);
                bannerSlider.removeAllSliders();
                for (int i = 0; i < images.length; i++) {
                    BannerSlideItem bannerItem = new BannerSlideItem(this);
                    bannerItem.setImageUrl(images[i], screenWidth, sliderLayout.getLayoutParams().height);
                    bannerSlider.addSlider(bannerItem);
                }
                bannerSlider.setPresetTransformer(SliderLayout.PresetTransformer.Default);
                //指示器
                bannerSlider.setCustomIndicator(bannerIndicator);
                //滚动动画
                bannerSlider.setCustomAnimation(new SliderAnimation());
            } else {
                sliderLayout.setVisibility(View.GONE);
                scrollThreshold -= bannerHeight;
            }
        } catch (Exception e) {
            if (Constdata.QMM_DEBUG) {
                e.printStackTrace();
            }
            sliderLayout.setVisibility(View.GONE);
        }

    }


    // 各种时间结点处理

    @Override
    public void onPause() {
        super.onPause();
        // Stops banner auto-cycling, the buy tip timer and the analytics page timing while hidden;
        // onResume restarts all three.
        if (bannerSlider != null)
            bannerSlider.stopAutoCycle();
        stopTimer();
        if (pageParams != null) {
            // The analytics page name is the currentpage extra, defaulting to the class's simple
            // name; onResume uses the same name.
            MobclickAgent.onPageEnd(pageParams.getString("currentpage", this.getClass().getSimpleName()));
        } else {
            MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // 延时 发送 轮播消息
        messageHandler.sendEmptyMessageDelayed(MSG_SLIDER, 4000);
        startTimer(500, buyTipPeriod);
        if (pageParams != null) {
            MobclickAgent.onPageStart(pageParams.getString("currentpage", this.getClass().getSimpleName()));
        } else {
            MobclickAgent.onPageStart(this.getClass().getSimpleName());
        }
    }

    private ShareModle buildShareModel(TaoKeDetailModel detail) {
        // Uses the reply's own share model when it has an image. Otherwise it builds one from
        // share_pic (or the bundled share_icon when that is empty), the title, share_content or
        // the default text, and share_url.
        ShareModle shareModle = detail.getShareModle();
        if (shareModle == null || StringUtils.isEmpty(shareModle.getImg())) {
            shareModle = new ShareModle();
            if (StringUtils.isEmpty(detail.getShare_pic())) {
                shareModle.setLocalImg(R.drawable.share_icon);
            } else {
                shareModle.setImg(detail.getShare_pic());
            }
            shareModle.setTitle(detail.getTitle());
            shareModle.setText(StringUtils.isEmpty(detail.getShare_content()) ? getResources().getString(R.string.share_content) : detail.getShare_content());
            shareModle.setUrl(detail.getShare_url());
        }
        return shareModle;
    }

    //弹出 分享弹窗
    private void showDialog(Dialog dialog) {
        // An existing dialog is shown unless it is already showing. For a null dialog, a share
        // dialog is built from shareModel only when shareDialog is also null, shareModel is set
        // and the activity is not finishing.
        if (dialog != null) {
            if (dialog.isShowing()) {
                return;
            }
            dialog.show();
        } else if (this != null && !isFinishing() && dialog == shareDialog && shareModel != null) {
            dialog = DialogUtils.createShareDialog(this, shareModel, null);
            if (dialog != null && this != null && !isFinishing()) {
                dialog.show();
            }
        }
    }

    private void createCouponDialog() {
        // Choosing any reason except the last one (cancel) submits that reason's text as feedback;
        // touching outside dismisses the dialog.
        final String[] items = new String[]{"优惠券无法使用", "优惠券已失效", "优惠券信息错误", "取消"};
        couponDialog = new AlertDialog.Builder(this)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String reason = items[which];
                        if (!"取消".equals(reason)) {
                            submitFeedback(reason);
                        }
                        dialog.dismiss();
                    }
                }).create();
        couponDialog.setCanceledOnTouchOutside(true);
    }

    private String buildFavoriteUrl() {
        // Returns null until a detail reply sets couponDetailSysNo. It runs after isFavorite is
        // flipped, so adding a favorite sends actiontype 200 and removing one sends 201.
        if (StringUtils.isEmpty(couponDetailSysNo)) {
            return null;
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("postSysNo", couponDetailSysNo);
        if (!isFavorite) {
            params.put("actiontype", "201");
        } else {
            params.put("actiontype", "200");
        }
        return ApiUrls.buildRequestUrl(this, ApiUrls.userActionUrl, params);
    }

    private void requestFavorite() {
        // Favorite replies skip the failure check and are ignored in onMessageHook, so the icon
        // keeps its new state whatever the server answers.
        String url = buildFavoriteUrl();
        if (StringUtils.isEmpty(url)) {
            return;
        }
        favoriteTask = new DetailRequestTask(this, url, messageHandler, MSG_FAVORITE);
        favoriteTask.setListener(new DetailResponseParser());
        favoriteTask.start2();
    }

    private String buildFeedbackUrl(String content) {
        if (StringUtils.isEmpty(couponDetailSysNo)) {
            return null;
        }
        // content is URL-encoded as UTF-8; an encoding or build error returns null, which
        // submitFeedback treats as nothing to send.
        try {
            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            params.put("postSysNo", couponDetailSysNo);
            params.put("content", URLEncoder.encode(content, "UTF-8"));
            params.put("FeedType", "1");
            return ApiUrls.buildRequestUrl(this, ApiUrls.feedbackSubmitUrl, params);
        } catch (Exception e) {
            return null;
        }
    }

    private void submitFeedback(String content) {
        // No request is sent until a detail reply has set couponDetailSysNo; the reply's msg, if
        // any, is toasted.
        String url = buildFeedbackUrl(content);
        if (StringUtils.isEmpty(url)) {
            return;
        }
        feedbackTask = new DetailRequestTask(this, url, messageHandler, MSG_FEEDBACK);
        feedbackTask.setListener(new DetailResponseParser());
        feedbackTask.start2();
    }

    //点击切换
    private void toggleFavorite() {
        // When not logged in, this opens login and returns without flipping; onActivityResult
        // calls it again after a successful login, and it then goes through.
        if (!ensureLoggedIn(REQUEST_LOGIN)) {
            return;
        }
        isFavorite = !isFavorite;
        if (isFavorite) {
            saveIcon.setImageResource(R.drawable.tab_btn_faved);
        } else {
            saveIcon.setImageResource(R.drawable.tab_btn_fav);
        }

        requestFavorite();
    }

    private boolean ensureLoggedIn(int requestCode) {
        // Judged only by the in-memory loginFlag; the login screen's result is awaited under the
        // given request code.
        if (loginFlag == 0) {
            // 如果没有登录，则去登录
            openActivityWithBundle(LoginActivity.class, null, requestCode);
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for REQUEST_LOGIN is handled; loginFlag is set to 1 in memory so the
        // retried toggle passes ensureLoggedIn.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_LOGIN:
                    loginFlag = 1;
                    toggleFavorite();
                    break;
            }
        }
    }

    // 设置计时器
    private void startTimer(long delay, long period) {
        // Creates a fresh Timer and task each time, overwriting the fields; onPause calls
        // stopTimer to cancel the running pair before the next resume creates another.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                messageHandler.sendEmptyMessage(MSG_TICK);
            }
        };
        timer.schedule(timerTask, delay, period);
    }

    private void stopTimer() {
        // Cancels both the task and its timer thread. A cancelled Timer cannot schedule again,
        // which is why startTimer builds new ones.
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onShareResult(SHARE_MEDIA platform, boolean ok) {
        super.onShareResult(platform, ok);
        // A successful share by a logged-in user reports action "403" for couponDetailSysNo;
        // unlike the "401" stay report, it is sent on the calling thread.
        if (ok) {
            if (1 == loginFlag) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("postSysNo", couponDetailSysNo);
                params.put("isSuperCoupon", "1");
                sendAction(params, "403");
            }
        }
    }

    /**
     * Built lazily on the first menu tap and kept for the page's lifetime; onRefresh and onDestroy
     * dismiss it.
     */
    private PopupWindow menuPopup;

    private void initMenuPopup() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View menu = inflater.inflate(R.layout.item_menu_taoke_detail, null);
        menuPopup = new PopupWindow(menu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The background drawable, outside-touchable and focusable settings let outside touches
        // and the back key close the popup.
        menuPopup.setBackgroundDrawable(new BitmapDrawable());
        menuPopup.setOutsideTouchable(true);
        menuPopup.setFocusable(true);
        // The blank space below the items closes the menu; each item also dismisses it after
        // acting.
        menu.findViewById(R.id.v_space).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismissPopupSafely(menuPopup);
            }
        });
        menu.findViewById(R.id.tv_one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the search page; request code 0 is not handled in onActivityResult.
                openActivityWithBundle(TaoKaSearchActivity.class, null, 0);
                DialogUtils.dismissPopupSafely(menuPopup);
            }
        });
        menu.findViewById(R.id.tv_two).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome(null);
                DialogUtils.dismissPopupSafely(menuPopup);
            }
        });
        menu.findViewById(R.id.tv_three).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same share path as the bottom share button.
                showDialog(shareDialog);
                DialogUtils.dismissPopupSafely(menuPopup);
            }
        });
        menu.findViewById(R.id.tv_four).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the coupon feedback reasons built by createCouponDialog.
                showDialog(couponDialog);
                DialogUtils.dismissPopupSafely(menuPopup);
            }
        });
        menu.findViewById(R.id.tv_five).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                // Goes home with skipToPage 4 in the bundle.
                data.putInt("skipToPage", 4);
                goHome(data);
                DialogUtils.dismissPopupSafely(menuPopup);
            }
        });
    }
    // 显示 弹窗
    private void showMenu(View anchor) {
        if (menuPopup == null) {
            initMenuPopup();
        }
        // Places the popup at the anchor's screen x, just below the anchor and raised by 13dp. For
        // example, an anchor at y 60 with height 120, and 13dp = 39px, gives y 141.
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        menuPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] + anchor.getHeight() - CommonUtils.dpToPx(this, 13));
    }
}
