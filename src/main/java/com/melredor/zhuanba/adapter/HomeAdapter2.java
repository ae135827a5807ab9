/*
 * Binds the rows of one home-page list. The type string given at construction fixes the row kind
 * for the whole adapter; per-item view types play no part. createItemViewHolder picks a layout and
 * holder from that type. bindViewHolder then dispatches on the holder's class and casts each item
 * to YouHuiListModle for goods rows or BannerModle for banner and mission rows. The width passed
 * in sizes goods and mission rows when they are created, while banners take width and bannerHeight
 * only when bound.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.BaseModle;
import com.melredor.zhuanba.bean.MissionListModle;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.utils.ArticleUtils;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.HotFireProgressBar;
import com.melredor.zhuanba.view.ImageNetView;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeAdapter2 extends BaseRecyclerAdapter<BaseModle> {

    /**
     * Row width in pixels from the caller; it also sets the banner width, the product progress bar
     * width and the goods picture height.
     */
    private int width;
    private Context context;
    //列表类型，6表示banner对象列表，22表示任务里程碑对象
    private String type;
    /**
     * Height given to each banner image when it is bound; it defaults to WRAP_CONTENT, and a new
     * value reaches only rows bound after it is set.
     */
    private int bannerHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    public int getBannerHeight() {
        return bannerHeight;
    }

    public void setBannerHeight(int bannerHeight) {
        this.bannerHeight = bannerHeight;
    }

    public static HomeAdapter2 create(Context context, int width, String type) {
        return new HomeAdapter2(context, width, type);
    }

    public HomeAdapter2(Context context, int width, String type) {
        this.context = context;
        this.width = width;
        this.type = type;
    }

    /**
     * viewType is ignored, so every row gets the layout chosen by type, and "3", "4", "5" and any
     * unknown type all build the same goods card. Inflating with a null root drops the XML root's
     * layout params, so each branch sets RecyclerView params itself. Goods and mission rows take
     * the fixed width; banners wrap both ways and are sized later in bindBannerData.
     */
    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (type) {
            case "3":
                view = LayoutInflater.from(context).inflate(R.layout.item_home_superhot, null);
                view.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new SuperHotHolder(view);
            case "4":
                view = LayoutInflater.from(context).inflate(R.layout.item_home_superhot, null);
                view.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new SuperHotHolder(view);
            case "5":
                view = LayoutInflater.from(context).inflate(R.layout.item_home_superhot, null);
                view.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new SuperHotHolder(view);
            case "6":
                view = LayoutInflater.from(context).inflate(R.layout.item_slide_image, null);
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new BannerHolder(view);
            case "22":
                view = LayoutInflater.from(context).inflate(R.layout.item_mission_layout, null);
                view.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new MissionHolder(view);
            default:
                view = LayoutInflater.from(context).inflate(R.layout.item_home_superhot, null);
                view.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new SuperHotHolder(view);
        }
    }

    /**
     * Dispatches on the holder's class and casts the model to what that holder's binder expects,
     * so a list whose items don't match the adapter's type throws ClassCastException here.
     */
    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int i, BaseModle modle) {
        if (viewHolder instanceof ProductHolder) {
            bindProductData((ProductHolder) viewHolder, (YouHuiListModle) modle);
        } else if (viewHolder instanceof SuperHotHolder) {
            bindSuperHotData((SuperHotHolder) viewHolder, (YouHuiListModle) modle);
        } else if (viewHolder instanceof ShopHolder) {
            bindShopData((ShopHolder) viewHolder, (YouHuiListModle) modle);
        } else if (viewHolder instanceof BannerHolder) {
            bindBannerData((BannerHolder) viewHolder, (BannerModle) modle, i);
        } else if (viewHolder instanceof MissionHolder) {
            ((MissionHolder) viewHolder).bindMission((BannerModle) modle, i);
        }
    }

    /**
     * Goods row with picture, price, coupon, progress bar and sales count; its views are looked up
     * once, in the constructor, through bindProductViews.
     */
    private class ProductHolder extends RecyclerView.ViewHolder {

        ImageNetView picture;
        TextView price;
        LinearLayout couponLayout;
        TextView couponPrice;
        HotFireProgressBar progressBar;
        TextView buyCount;

        public ProductHolder(View itemView) {
            super(itemView);
            bindProductViews(this, itemView);
        }
    }

    private void bindProductViews(ProductHolder holder, View view) {
        holder.picture = (ImageNetView) view.findViewById(R.id.inv_item_img);
        holder.price = (TextView) view.findViewById(R.id.tv_item_price);
        holder.couponLayout = (LinearLayout) view.findViewById(R.id.ll_manjian);
        holder.couponPrice = (TextView) view.findViewById(R.id.tv_manjian_price);
        holder.progressBar = (HotFireProgressBar) view.findViewById(R.id.pb_bought);
        holder.buyCount = (TextView) view.findViewById(R.id.tv_buy_count);
    }

    /**
     * Each optional part is shown or hidden on every bind, so a recycled row never keeps the
     * previous item's coupon, bar or count.
     */
    private void bindProductData(ProductHolder holder, YouHuiListModle modle) {
        holder.picture.setImageNetUrl(modle.getArticle_pic());
        holder.price.setText(modle.getArticle_price());

        //优惠券
        if (StringUtils.isEmpty(modle.getCoupon_info())) {
            holder.couponLayout.setVisibility(View.GONE);
        } else {
            holder.couponLayout.setVisibility(View.VISIBLE);
            holder.couponPrice.setText(modle.getCoupon_info());
        }

        if (StringUtils.isEmpty(modle.getArticle_quan_ratio())) {
            holder.progressBar.setVisibility(View.GONE);
        } else {
            // The bar is sized to half the row width, so 720 px gives 360 px; the cast assumes the
            // bar's parent is a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.progressBar.getLayoutParams();
            params.width = width / 2;
            holder.progressBar.setLayoutParams(params);
            holder.progressBar.setVisibility(View.VISIBLE);
            // A ratio that is a plain integer such as "75" sets progress 75, while one like "75%"
            // throws NumberFormatException and the bar is hidden again.
            try {
                holder.progressBar.setProgress(Integer.parseInt(modle.getArticle_quan_ratio()));
            } catch (Exception ex) {
                holder.progressBar.setVisibility(View.GONE);
            }
        }

        //销量
        if (StringUtils.isEmpty(modle.getArticle_read_count_str())) {
            holder.buyCount.setVisibility(View.GONE);
        } else {
            holder.buyCount.setVisibility(View.VISIBLE);
            holder.buyCount.setText(modle.getArticle_read_count_str());
        }
    }

    /**
     * Goods card built for types "3", "4", "5" and the default branch; picture is the network
     * image and pictureHold a plain ImageView sized together with it.
     */
    class SuperHotHolder extends RecyclerView.ViewHolder {

        ImageNetView picture;
        ImageView pictureHold;
        TextView title;
        TextView action;
        TextView returnMoney;
        TextView getMoney;

        public SuperHotHolder(View itemView) {
            super(itemView);
            bindSuperHotViews(this, itemView);
        }
    }

    private void bindSuperHotViews(SuperHotHolder holder, View view) {
        holder.picture = (ImageNetView) view.findViewById(R.id.inv_item_img);
        holder.pictureHold = (ImageView) view.findViewById(R.id.inv_item_img_hold);
        holder.title = (TextView) view.findViewById(R.id.tv_item_title);
        holder.action = (TextView) view.findViewById(R.id.tv_item_action);
        holder.returnMoney = (TextView) view.findViewById(R.id.tv_return_money);
        holder.getMoney = (TextView) view.findViewById(R.id.tv_get_money);
    }

    private void bindSuperHotData(SuperHotHolder holder, YouHuiListModle modle) {

        // params is the picture's own LayoutParams object, changed in place and then also given to
        // pictureHold, so both get the same height. That height is the row width less
        // CommonUtils.dpToPx(context, 16); if that call returns 32 on a 360 px row, the height is
        // 328 px. The cast assumes the picture sits in a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.picture.getLayoutParams();
        params.height = width - CommonUtils.dpToPx(context, 16);
        holder.pictureHold.setLayoutParams(params);

        holder.picture.setImageNetUrlWithDefaultHold(modle.getArticle_pic());

        // An empty title clears the text, so a recycled row never keeps the previous item's title.
        if (!StringUtils.isEmpty(modle.getArticle_title())) {
            holder.title.setText(modle.getArticle_title());
        } else {
            holder.title.setText("");
        }

        holder.returnMoney.setText(modle.getArticle_price());

        // article_buyFee is shown without its currency sign when it starts with one. replace drops
        // every "¥", so "¥12.5" becomes "12.5"; a value not starting with "¥" is shown as is.
        String moneyStr = modle.getArticle_buyFee();

        String set = new String(moneyStr);
        if (set.startsWith("¥")) {
            moneyStr = set.replace("¥", "");
        }

        holder.getMoney.setText(moneyStr);
        holder.action.setText(modle.getArticle_buyFee_title());

    }

    class ShopHolder extends RecyclerView.ViewHolder {

        ImageNetView picture;
        TextView price;
        LinearLayout couponLayout;
        TextView couponPrice;
        TextView shopName;

        public ShopHolder(View itemView) {
            super(itemView);
            bindShopViews(this, itemView);
        }
    }

    private void bindShopViews(ShopHolder holder, View view) {
        holder.picture = (ImageNetView) view.findViewById(R.id.inv_item_shop_img);
        holder.price = (TextView) view.findViewById(R.id.tv_item_price);
        holder.couponPrice = (TextView) view.findViewById(R.id.tv_manjian_price);
    }

    /**
     * The coupon text is hidden when coupon_info is empty and set otherwise, so a recycled row
     * doesn't keep an old coupon.
     */
    private void bindShopData(ShopHolder holder, YouHuiListModle modle) {
        holder.picture.setImageNetUrlWithDefaultHold(modle.getArticle_pic());
        holder.price.setText(modle.getArticle_price());
        if (StringUtils.isEmpty(modle.getCoupon_info())) {
            holder.couponPrice.setVisibility(View.GONE);
        } else {
            holder.couponPrice.setVisibility(View.VISIBLE);
            holder.couponPrice.setText(modle.getCoupon_info());
        }
    }


    /**
     * Holds one banner image; its size and margins depend on the row's position and are applied in
     * bindBannerData.
     */
    class BannerHolder extends RecyclerView.ViewHolder {

        ImageNetView bannerImage;

        public BannerHolder(View itemView) {
            super(itemView);
            bindBannerViews(this, itemView);
        }
    }

    private void bindBannerViews(BannerHolder holder, View view) {
        holder.bannerImage = (ImageNetView) view.findViewById(R.id.inv_slide_img);
    }

    private void bindBannerData(BannerHolder holder, BannerModle modle, int i) {
        // New params are built on each bind from width and bannerHeight, so a changed bannerHeight
        // applies as rows rebind. The first row gets a 10 left and 5 right margin, the last row 5
        // left and 10 right, and inner rows 5 on both sides; all get 10 top and bottom. Two
        // adjacent inner margins add up to 10. With a single item, i == 0 wins, giving 10 left and
        // 5 right. getItemCount comes from the base adapter.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, bannerHeight);
        if (i == 0) {
            //第一个
            layoutParams.setMargins(CommonUtils.dpToPx(context, 10), CommonUtils.dpToPx(context, 10), CommonUtils.dpToPx(context, 5), CommonUtils.dpToPx(context, 10));
        } else if (i == getItemCount() - 1) {
            //最后一个
            layoutParams.setMargins(CommonUtils.dpToPx(context, 5), CommonUtils.dpToPx(context, 10), CommonUtils.dpToPx(context, 10), CommonUtils.dpToPx(context, 10));
        } else {
            //中间
            layoutParams.setMargins(CommonUtils.dpToPx(context, 5), CommonUtils.dpToPx(context, 10), CommonUtils.dpToPx(context, 5), CommonUtils.dpToPx(context, 10));
        }
        holder.bannerImage.setLayoutParams(layoutParams);
        holder.bannerImage.setImageNetUrlWithDefaultHold(modle.getBanner_pic());
    }

    /**
     * Task milestone row; its data arrives as a JSON string in the BannerModle's banner_params,
     * not as fields of the model.
     */
    class MissionHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private View redDot;
        private TextView missionTitle;
        private TextView missionSubTitle;
        private ImageNetView icon;
        private TextView actionButton;

        public MissionHolder(View itemView) {
            super(itemView);
            missionTitle = (TextView) itemView.findViewById(R.id.tv_mission_title);
            redDot = itemView.findViewById(R.id.tv_mission_red);
            missionSubTitle = (TextView) itemView.findViewById(R.id.tv_mission_sub_title);
            actionButton = (TextView) itemView.findViewById(R.id.tv_go_mission);
            icon = (ImageNetView) itemView.findViewById(R.id.iv_mission_sub_pic);
            actionButton.setOnClickListener(this);
        }

        /**
         * Forwards a tap on the action button to the whole row, so whatever click listener is set
         * on itemView handles both.
         */
        @Override
        public void onClick(View v) {
            if (itemView != null) {
                itemView.performClick();
            }
        }

        /**
         * Parses banner_params into a MissionListModle through JsonUtils. A null model or a null
         * parse result returns before any view is touched, leaving whatever an earlier bind put
         * there.
         */
        private void bindMission(BannerModle modle, int i) {
            if (modle == null) return;
            try {
                JSONObject object = new JSONObject(modle.getBanner_params());
                MissionListModle missionModle = JsonUtils.parseObject(object, MissionListModle.class);
                if (missionModle == null) return;
                //红点显示
                if ("1".equals(missionModle.getTaskMilestoneShowRed()) && !ArticleUtils.isRead(context, modle.getArticle_id())) {
                    // The dot shows only when the flag is "1" and ArticleUtils reports the
                    // banner's article_id as unread; both branches set visibility, so recycled
                    // rows reset.
                    redDot.setVisibility(View.VISIBLE);
                } else {
                    redDot.setVisibility(View.GONE);
                }

                missionTitle.setText(missionModle.getTaskMilestoneTitle());
                missionSubTitle.setText(missionModle.getTaskMilestoneSubTitle());
                actionButton.setText(missionModle.getTaskMilestoneBtnDes());

                //1可以签到 不可签到
                if ("1".equals(missionModle.getTaskMilestoneStatus())){
                    // Status "1" gets the sign-in background with white text, and anything else
                    // the go background with orange text. Each branch sets both background and
                    // colour, so a recycled row can't mix them.
                    actionButton.setBackground(context.getResources().getDrawable(R.drawable.shape_once_sign_btn_bg_new));
                    actionButton.setTextColor(context.getResources().getColor(R.color.white));
                }else {
                    actionButton.setBackground(context.getResources().getDrawable(R.drawable.shape_mission_go_btn_bg_new));
                    actionButton.setTextColor(context.getResources().getColor(R.color.orange));
                }

                icon.setImageNetUrlWithDefaultHold(missionModle.getTaskMilestoneIcon());
            } catch (JSONException e) {
            }
        }
    }
}
