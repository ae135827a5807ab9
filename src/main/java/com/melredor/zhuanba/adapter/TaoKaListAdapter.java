/*
 * Binds coupon and deal list items into RecyclerView rows, created through the static create
 * factory. Each row shows a cover image, a title, an optional subtitle, a price with an optional
 * label, the mall and the coupon info. The title color marks articles already recorded in the
 * "save_taoka_history" store. createItemViewHolder inflates item_daily_quan, and TaoKaViewHolder
 * fills its fields through findViews.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.utils.GlideUtils;
import com.melredor.zhuanba.utils.HistoryUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.ImageNetView;

public class TaoKaListAdapter extends BaseRecyclerAdapter<YouHuiListModle> {
    private Context context;
    private int leftImageWidth;
    /**
     * Glide options exposed by a getter and setter. bindData loads the cover through
     * setImageNetUrlWithDefaultHold and does not read these options.
     */
    private com.bumptech.glide.request.RequestOptions requestOptions = GlideUtils.ImageOptions.create(false);

    private TaoKaListAdapter(Context context) {
        this.context = context;
        // Width of the left image in pixels, read once from dimens.
        this.leftImageWidth = context.getResources().getDimensionPixelOffset(R.dimen.tao_ka_left_image_width);
    }

    public com.bumptech.glide.request.RequestOptions getRequestOptions() {
        return requestOptions;
    }

    public void setRequestOptions(com.bumptech.glide.request.RequestOptions requestOptions) {
        this.requestOptions = requestOptions;
    }

    public static TaoKaListAdapter create(Context context) {
        return new TaoKaListAdapter(context);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(R.layout.item_daily_quan, parent, false);
        return new TaoKaViewHolder(root);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, YouHuiListModle item) {
        // Only TaoKaViewHolder instances are bound. Any other holder is skipped.
        if (holder instanceof TaoKaViewHolder) {
            bindData((TaoKaViewHolder) holder, item);
        }
    }

    class TaoKaViewHolder extends RecyclerView.ViewHolder{
        ImageNetView coverView;//左边缩略图
        TextView titleView;//标题
        TextView viceTitleView;
        TextView realPriceView;
        TextView mallView;
        TextView discountView;

        public TaoKaViewHolder(View itemView) {
            super(itemView);
            findViews(this, itemView);
        }
    }

    private void findViews(TaoKaViewHolder holder, View root) {
        holder.coverView = (ImageNetView) root.findViewById(R.id.inv_item_left_img);
        holder.titleView = (TextView) root.findViewById(R.id.tv_item_title);
        holder.viceTitleView = (TextView) root.findViewById(R.id.tv_item_vice_title);
        holder.realPriceView = (TextView) root.findViewById(R.id.tv_real_price);
        holder.mallView = (TextView) root.findViewById(R.id.tv_mall);
        holder.discountView = (TextView) root.findViewById(R.id.tv_manjian_price);
    }

    private void bindData(TaoKaViewHolder holder , YouHuiListModle item) {
        //判断是否查看过这篇文章
        if (HistoryUtils.contains(context, "save_taoka_history", item
                .getArticle_id())) {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.list_check_title_color));
        } else {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.item_title));
        }
        holder.coverView.setImageNetUrlWithDefaultHold(item.getArticle_pic());
        holder.titleView.setText(item.getArticle_title());

        // An empty subtitle uses INVISIBLE, which keeps its space, while an empty mall below uses
        // GONE and collapses.
        if (StringUtils.isEmpty(item.getArticle_vicetitle())) {
            holder.viceTitleView.setVisibility(View.INVISIBLE);
        } else {
            holder.viceTitleView.setText(item.getArticle_vicetitle());
            holder.viceTitleView.setVisibility(View.VISIBLE);
        }
        // Without a label the fee is shown alone. With one they are joined by a space, so a label
        // "X" and fee "9.9" give "X 9.9".
        if (StringUtils.isEmpty(item.getArticle_buyFee_title())) {
            holder.realPriceView.setText(item.getArticle_buyFee());
        } else {
            holder.realPriceView.setText(item.getArticle_buyFee_title()
                    + " " + item.getArticle_buyFee());
        }
        if (StringUtils.isEmpty(item.getArticle_mall())) {
            holder.mallView.setVisibility(View.GONE);
        } else {
            holder.mallView.setText(item.getArticle_mall());
            holder.mallView.setVisibility(View.VISIBLE);
        }
        // The coupon info is set unconditionally, with no visibility change.
        holder.discountView.setText(item.getCoupon_info());
    }
}
