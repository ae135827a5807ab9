/*
 * Shows YouHuiListModle items as gift-card rows built from a single layout. createItemViewHolder
 * inflates a row and wires its child views through bindViews, and bindViewHolder fills the row
 * through bindItem. bindItem sets or resets every view it touches, so a recycled row carries
 * nothing over from its earlier item.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.ImageNetView;

public class GiftAdapter extends BaseRecyclerAdapter<YouHuiListModle> {

    private Context context;
    private int rightImageWidth;

    private GiftAdapter(Context context) {
        this.context = context;
        rightImageWidth = context.getResources().getDimensionPixelOffset(R.dimen.right_image_width);
    }

    public static GiftAdapter create(Context context) {
        return new GiftAdapter(context);
    }

    private void bindViews(GiftViewHolder holder, View convertView) {
        holder.image = (ImageNetView) convertView.findViewById(R.id.zdm_item_left_image);
        holder.title = (TextView) convertView.findViewById(R.id.zdm_item_title);
        holder.viceTitle = (TextView) convertView.findViewById(R.id.zdm_item_vicetitle);
        holder.noImageLayout = (RelativeLayout) convertView.findViewById(R.id.rl_no_image);
        holder.buyCount = (TextView) convertView.findViewById(R.id.tv_buy_count);
        holder.buyFee = (TextView) convertView.findViewById(R.id.tv_buyFee);
        holder.tagView = (ImageView) convertView.findViewById(R.id.iv_tag_show);
    }

    private void bindItem(GiftViewHolder holder, YouHuiListModle item) {
        String src = item.getArticle_pic();
        // With no picture, the image view is hidden entirely rather than left as an empty slot.
        if (!StringUtils.isEmpty(src)) {
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setImageNetUrlWithDefaultHold(src);
        } else {
            holder.image.setVisibility(View.GONE);
        }
        // Only a negative parsed count clears the text, so a count of 0 still shows a zero
        // purchase count.
        int salesCount = CommonUtils.parseIntSafe(item.getArticle_usedcount());
        if (salesCount >= 0) {
            holder.buyCount.setText(salesCount + "人付款");
        } else {
            holder.buyCount.setText("");
        }
        if (StringUtils.isEmpty(item.getArticle_buyFee()))
            holder.buyFee.setVisibility(View.GONE);
        else {
            holder.buyFee.setText(item.getArticle_buyFee());
            holder.buyFee.setVisibility(View.VISIBLE);
        }
        // The short title is used when present, and the full title is the fallback when it is
        // empty.
        if (StringUtils.isEmpty(item.getArticle_simpletitle())) {
            holder.title.setText(item.getArticle_title());
        } else {
            holder.title.setText(item.getArticle_simpletitle());
        }
        // Visibility and colour are set on every bind, so a recycled row always shows the vice
        // title in the main colour.
        holder.viceTitle.setVisibility(View.VISIBLE);
        holder.viceTitle.setTextColor(context.getResources().getColor(R.color.main_color));
        holder.viceTitle.setText(item.getArticle_vicetitle());
        // Only article_tag_show "1" shows the tag image; any other value, null included, hides it.
        if ("1".equals(item.getArticle_tag_show()))
            holder.tagView.setVisibility(View.VISIBLE);
        else
            holder.tagView.setVisibility(View.GONE);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_lipinka, parent, false);
        return new GiftViewHolder(view);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, YouHuiListModle item) {
        // Holders of any other class are left unbound.
        if (holder instanceof GiftViewHolder) {
            bindItem(((GiftViewHolder) holder), item);
        }
    }

    class GiftViewHolder extends RecyclerView.ViewHolder {
        ImageNetView image;
        TextView title;
        TextView viceTitle;
        RelativeLayout noImageLayout;
        TextView buyCount;
        TextView buyFee;
        ImageView tagView;

        public GiftViewHolder(View itemView) {
            super(itemView);
            bindViews(this, itemView);
        }
    }
}
