/*
 * Shows a shop detail page from a TaoKeDetailModel passed as JSON text in the "modle" extra: a
 * header with the shop's name, logo, scores and action link, then a two-column grid of its goods.
 * onCreate parses the JSON and, only when that yields a model, runs initContent (title,
 * RecyclerView and header views) and then bindData (bindShop, then bindGoods); otherwise it shows
 * an error toast and leaves the page unfilled. bindViews must run after the header is inflated and
 * before bindShop, because bindShop writes into the views it finds. onResume and onPause report
 * page start and end to Umeng analytics under the same page name.
 */
package com.melredor.zhuanba.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.adapter.BaseRecyclerAdapter;
import com.melredor.zhuanba.adapter.TaoKeGridAdapter;
import com.melredor.zhuanba.activity.swipeback.SwipeBackActivity;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.TaoKeDetailModel;
import com.melredor.zhuanba.bean.TaoKeShopModel;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.view.ImageNetView;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 店铺详情
 */
public class TaoKeShopDetailActivity extends SwipeBackActivity {

    /**
     * 商铺空间
     */
    private View shopSpace;

    /**
     * 评价布局
     */
    private LinearLayout evaluateLayout;

    /**
     * 商铺模块布局
     */
    private RelativeLayout shopLayout;

    /**
     * 店铺logo
     */
    private ImageNetView shopLogo;

    /**
     * 店铺名称
     */
    private TextView shopName;

    /**
     * 平台logo
     */
    private ImageView platformLogo;

    /**
     * 宝贝描述
     */
    private TextView goodsDescribe;

    /**
     * 卖家服务
     */
    private TextView shopService;

    /**
     * 物流服务
     */
    private TextView goodsDistribution;

    /**
     * 更多
     */
    private TextView shopMore;

    /**
     * 分数等级图标
     */
    private ImageView[] levelIcons = new ImageView[3];

    /**
     * Parsed page data; it stays null when the extra is missing or unparseable, and then nothing
     * is bound.
     */
    private TaoKeDetailModel detailModel;

    private RecyclerView recyclerView;

    /**
     * Holds a TaoKeGridAdapter; bindGoods checks the type before using its grid-specific setters.
     */
    private BaseRecyclerAdapter adapter;

    private LinearLayoutManager layoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_tao_ke_shop_detail);
        applyStatusBarLayoutViews(findViewById(R.id.include_head), findViewById(R.id.rl_head_content));
        extras = getIntent().getExtras();
        if (null != extras) {
            // A missing "modle" key yields "", which new JSONObject rejects with a JSONException;
            // the empty catch swallows it, so detailModel stays null and the toast is shown.
            String modle = extras.getString("modle", "");
            try {
                if (null != modle)
                    detailModel = JsonUtils.parseObject(new JSONObject(modle), TaoKeDetailModel.class);
            } catch (Exception e) {
            }
            if (detailModel != null) {
                initContent();
                bindData();
            } else {
                showToast(getString(R.string.E_MSG_05));
            }
        } else {
            showToast(getString(R.string.E_MSG_05));
        }
    }

    private void bindViews(View view) {
        shopLogo = (ImageNetView) view.findViewById(R.id.inv_shop_logo);
        shopName = (TextView) view.findViewById(R.id.tv_shop_name);
        platformLogo = (ImageView) view.findViewById(R.id.iv_platform_logo);
        goodsDescribe = (TextView) view.findViewById(R.id.tv_goods_describe);
        shopService = (TextView) view.findViewById(R.id.tv_shop_service);
        shopMore = (TextView) view.findViewById(R.id.tv_shop_more);
        goodsDistribution = (TextView) view.findViewById(R.id.tv_goods_distribution);
        evaluateLayout = (LinearLayout) view.findViewById(R.id.ll_shop_evaluate);
        shopLayout = (RelativeLayout) view.findViewById(R.id.rl_shop);
        shopSpace = view.findViewById(R.id.v_shop_space);
        // The three icons are stored in the same order as the three parts of shop_score: describe,
        // service, distribution.
        levelIcons[0] = (ImageView) view.findViewById(R.id.iv_goods_describe_level);
        levelIcons[1] = (ImageView) view.findViewById(R.id.iv_shop_service_level);
        levelIcons[2] = (ImageView) view.findViewById(R.id.iv_goods_distribution_level);
    }

    private void bindShop(TaoKeDetailModel detailModel) {
        try {
            final TaoKeShopModel shop = detailModel.getShop();
            // The shop block is shown only when a shop exists and has a name; otherwise, as with
            // any exception while binding, the spacer, shop block and evaluation row are hidden
            // together.
            if (shop != null && !StringUtils.isEmpty(shop.getShop_name())) {
                final BannerModle shopAction = shop.getShop_action();
                // The "more" link appears only when the action has a title; tapping it passes the
                // action to handleBannerClick.
                if (shopAction != null && !StringUtils.isEmpty(shopAction.getBanner_title())) {
                    shopMore.setText(shopAction.getBanner_title());
                    shopMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleBannerClick(shopAction, null);
                        }
                    });
                    shopMore.setVisibility(View.VISIBLE);
                } else {
                    shopMore.setVisibility(View.GONE);
                }

                // The platform logo is shown only when platform_id is exactly "2"; any other
                // value, including null, hides it.
                if ("2".equals(detailModel.getPlatform_id())) {
                    platformLogo.setVisibility(View.VISIBLE);
                } else {
                    platformLogo.setVisibility(View.GONE);
                }
                shopName.setText(shop.getShop_name());
                shopLogo.setImageNetUrlWithDefaultHold(shop.getShop_logo());
                String shopScore = shop.getShop_score();
                if (!StringUtils.isEmpty(shopScore)) {
                    // The pipe is escaped because split takes a regex; for example "4.8|4.7|4.9"
                    // fills the three labels, while any other part count hides the evaluation row.
                    String[] split = shopScore.split("\\|");
                    if (3 == split.length) {
                        evaluateLayout.setVisibility(View.VISIBLE);
                        goodsDescribe.setText("宝贝描述：" + split[0]);
                        shopService.setText("卖家服务：" + split[1]);
                        goodsDistribution.setText("物流服务：" + split[2]);

                        // Level icons are touched only when the scores had three parts and the
                        // level string also splits into exactly three; otherwise the icons keep
                        // their layout state.
                        String shopScoreLevel = shop.getShop_score_level();
                        if (!StringUtils.isEmpty(shopScoreLevel)) {
                            String[] levelSplit = shopScoreLevel.split("\\|");
                            if (3 == levelSplit.length) {
                                for (int i = 0; i < levelSplit.length; i++) {
                                    // Each icon is made visible first, so that "0" can hide it;
                                    // values other than "0" to "3" leave it visible with its
                                    // current image.
                                    levelIcons[i].setVisibility(View.VISIBLE);
                                    switch (levelSplit[i]) {
                                        case "0":
                                            //不显示
                                            levelIcons[i].setVisibility(View.GONE);
                                            break;
                                        case "1":
                                            //低
                                            levelIcons[i].setImageResource(R.drawable.img_shop_store_level_low);
                                            break;
                                        case "2":
                                            //平
                                            levelIcons[i].setImageResource(R.drawable.img_shop_store_level_flat);
                                            break;
                                        case "3":
                                            //高
                                            levelIcons[i].setImageResource(R.drawable.img_shop_store_level_hight);
                                            break;
                                    }
                                }
                            }
                        }
                    } else {
                        evaluateLayout.setVisibility(View.GONE);
                    }
                } else {
                    evaluateLayout.setVisibility(View.GONE);
                }
            } else {
                shopSpace.setVisibility(View.GONE);
                shopLayout.setVisibility(View.GONE);
                evaluateLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            shopSpace.setVisibility(View.GONE);
            shopLayout.setVisibility(View.GONE);
            evaluateLayout.setVisibility(View.GONE);
        }
    }

    private void bindGoods(TaoKeDetailModel detailModel) {
        if (detailModel != null) {
            List<YouHuiListModle> goodsList = detailModel.getGoods();
            List<YouHuiListModle> modles = new LinkedList<>();
            // Rows are added only when there are goods: a "相关推荐" row flagged "-3" goes first, the
            // adapter gets position offset 1 and tip visibility off, then the goods follow in one
            // append.
            if (goodsList.size() > 0) {
                YouHuiListModle tipModle = new YouHuiListModle();
                tipModle.setArticle_flag("-3");
                tipModle.setArticle_id("text2");
                tipModle.setArticle_title("相关推荐");
                modles.add(tipModle);
                if (adapter instanceof TaoKeGridAdapter) {
                    ((TaoKeGridAdapter) adapter).setPositionOffset(1);
                    ((TaoKeGridAdapter) adapter).setTipVisible(false);
                }
                modles.addAll(goodsList);
                adapter.appendItems(modles);
            }
        }
    }

    private void initContent() {
        initTitle();
        initRecycler();
    }

    private void initRecycler() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Two columns per row.
        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);

        // The casts below depend on create returning a TaoKeGridAdapter.
        adapter = TaoKeGridAdapter.create(this);
        ((TaoKeGridAdapter) adapter).setMarginEnabled(false);
        ((TaoKeGridAdapter) adapter).setSpacing(5);
        // Inflated with a null parent, so the header's root layout_* attributes are not applied
        // from a parent.
        View headView = LayoutInflater.from(this).inflate(R.layout.item_head_taoke_shop_detail, null);
        adapter.setHeaderView(headView);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<YouHuiListModle>() {
            @Override
            public void onItemClick(View view, int position, YouHuiListModle model) {
                // Rows flagged "-2" or "-3" (the latter including the recommendation row from
                // bindGoods) do not open anything; other rows open the goods detail with this
                // activity's extras.
                if ("-2".equals(model.getArticle_flag())) {
                    return;
                } else if ("-3".equals(model.getArticle_flag())) {
                    return;
                }
                openYouHuiDetailBundle(model, extras);
            }
        });
        // Looks up views inside the inflated header rather than the activity layout, which is why
        // it must follow the inflate above.
        bindViews(headView);
    }

    private void initTitle() {
        TextView headTitle = (TextView) findViewById(R.id.tv_title_recent);
        headTitle.setText("商家店铺");
    }

    private void bindData() {
        bindShop(detailModel);
        bindGoods(detailModel);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name comes from the "currentpage" extra, falling back to the class's simple
        // name; onPause uses the same rule so that start and end calls report the same name.
        if (extras != null) {
            MobclickAgent.onPageStart(extras.getString("currentpage", getClass().getSimpleName()));
        } else {
            MobclickAgent.onPageStart(getClass().getSimpleName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (extras != null) {
            MobclickAgent.onPageEnd(extras.getString("currentpage", getClass().getSimpleName()));
        } else {
            MobclickAgent.onPageEnd(getClass().getSimpleName());
        }
    }
}
