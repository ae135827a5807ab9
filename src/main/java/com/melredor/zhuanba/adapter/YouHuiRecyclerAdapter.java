/*
 * RecyclerView counterpart of the deal-article list. It plugs into BaseRecyclerAdapter, which
 * handles header and footer positions and hands each data row and its item to bindViewHolder.
 * Every data row uses the same layout, and bindData fills the title, picture, mall text, read
 * count, subtitle and tag badge, using the viewed color for articles found in the stored history.
 * Unlike the list adapter, it has no ad branch and no sold-out badge.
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
import com.melredor.zhuanba.utils.HistoryUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.utils.GlideUtils.ImageOptions;
import com.melredor.zhuanba.view.ImageNetView;

public class YouHuiRecyclerAdapter extends BaseRecyclerAdapter<YouHuiListModle>
{
    private Context context;
    private int imageWidth;
    /**
     * Per-adapter Glide options for the shop icon; replacing them through the setter affects only
     * rows bound afterwards.
     */
    private com.bumptech.glide.request.RequestOptions requestOptions = ImageOptions.create(false);

    public com.bumptech.glide.request.RequestOptions getRequestOptions()
    {
        return requestOptions;
    }

    public void setRequestOptions(com.bumptech.glide.request.RequestOptions requestOptions)
    {
        this.requestOptions = requestOptions;
    }

    public static YouHuiRecyclerAdapter create(Context context)
    {
        return new YouHuiRecyclerAdapter(context);
    }

    /**
     * Private, so instances come from create.
     */
    private YouHuiRecyclerAdapter(Context context)
    {
        this.context = context;
        this.imageWidth = context.getResources().getDimensionPixelOffset(R.dimen.right_image_width);
    }

    private void bindViews(YouHuiViewHolder holder, View view)
    {
        //左边图
        holder.picture = (ImageNetView) view.findViewById(R.id.zdm_item_left_image);
        holder.tagIcon = (ImageView) view.findViewById(R.id.iv_tag_show);
        //标题
        holder.title = (TextView) view.findViewById(R.id.zdm_item_title);
        holder.subtitle = (TextView) view.findViewById(R.id.zdm_item_vicetitle);
        //卖家名
        holder.commentCount = (TextView) view.findViewById(R.id.zdm_item_pinglun);
        holder.noImageLayout = (RelativeLayout) view.findViewById(R.id.rl_no_image);
        //浏览量
        holder.readCount = (TextView) view.findViewById(R.id.zdm_item_read_count);
        holder.shopName = (TextView) view.findViewById(R.id.zdm_item_shang);
        holder.shopIcon = (ImageNetView) view.findViewById(R.id.zdm_item_shang_icon);
    }

    private void bindData(YouHuiViewHolder holder, YouHuiListModle item)
    {
        // The title color depends on whether the article id is in the "save_zdm_history" store,
        // checked on every bind.
        if (HistoryUtils.contains(context, "save_zdm_history", item.getArticle_id()))
        {
            holder.title.setTextColor(context.getResources().getColor(R.color.list_check_title_color));
        }
        else
        {
            holder.title.setTextColor(context.getResources().getColor(R.color.item_title));
        }

        String imageUrl = item.getArticle_pic();
        if (!StringUtils.isEmpty(imageUrl))
        {
            holder.picture.setVisibility(View.VISIBLE);
            holder.picture.setImageNetUrlWithDefaultHold(imageUrl);
        }
        else
        {
            holder.picture.setVisibility(View.GONE);
        }
        // With mall text, a shop icon URL shows the icon and turns the shop name INVISIBLE so it
        // keeps its space; without a URL, the name shows and the icon is removed. With no mall
        // text, the text is cleared and the icon is removed.
        if (!StringUtils.isEmpty(item.getArticle_mall()))
        {
            holder.commentCount.setText(item.getArticle_mall());
            String shopImg = item.getArticle_mall_icon2();
            if (StringUtils.isEmpty(shopImg))
            {
                holder.shopName.setVisibility(View.VISIBLE);
                holder.shopIcon.setVisibility(View.GONE);
            }
            else
            {
                holder.shopName.setVisibility(View.INVISIBLE);
                holder.shopIcon.setVisibility(View.VISIBLE);
                holder.shopIcon.loadImage(shopImg, requestOptions);
            }
        }
        else
        {
            holder.commentCount.setText("");
            holder.shopIcon.setVisibility(View.GONE);
        }
        holder.readCount.setText(item.getArticle_read_count_str());
        if (StringUtils.isEmpty(item.getArticle_simpletitle()))
        {
            holder.title.setText(item.getArticle_title());
        }
        else
        {
            holder.title.setText(item.getArticle_simpletitle());
        }
        // Visibility and color are reset on each bind, so the subtitle is always shown in the main
        // color, whatever a recycled row held.
        holder.subtitle.setVisibility(View.VISIBLE);
        holder.subtitle.setTextColor(context.getResources().getColor(R.color.main_color));
        holder.subtitle.setText(item.getArticle_vicetitle());

        // The tag badge shows only when the flag is exactly "1"; null or any other value hides it.
        if ("1".equals(item.getArticle_tag_show()))
        {
            holder.tagIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.tagIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType)
    {
        // Inflated without attaching, so the RecyclerView can add the row itself, as it requires.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_youhui, parent, false);
        return new YouHuiViewHolder(itemView);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder vh, int position, YouHuiListModle item)
    {
        // Only YouHuiViewHolder rows are bound; any other holder type passed here is left
        // unchanged.
        if (vh instanceof YouHuiViewHolder)
        {
            YouHuiViewHolder holder = (YouHuiViewHolder) vh;
            bindData(holder, item);
        }
    }

    /**
     * Declared as an inner class so its constructor can call the adapter's bindViews, which fills
     * the view fields once when the holder is created.
     */
    class YouHuiViewHolder extends RecyclerView.ViewHolder
    {
        ImageNetView picture;
        TextView title;
        TextView subtitle;
        TextView commentCount;
        RelativeLayout noImageLayout;
        ImageView tagIcon;//icon
        TextView readCount;
        TextView shopName;
        ImageNetView shopIcon;//shopImage

        public YouHuiViewHolder(View itemView)
        {
            super(itemView);
            bindViews(this, itemView);
        }
    }
}
