/*
 * Binds coupon-list rows in one of two layouts, chosen by youHuiMode when a view holder is
 * created: coupon rows (item_youhui) or discovery rows (item_faxian). Each holder's constructor
 * fills its fields through bindItemViews. bindViewHolder passes every model to bindItemData, which
 * branches on the holder's class rather than on the mode. The mode is read only in
 * createItemViewHolder, so setYouHuiMode should be called before the list creates its holders.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.utils.GlideUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.ImageNetView;

/**
 * 淘券优惠列表数据
 */
public class YouHuiListAdapter extends BaseRecyclerAdapter<YouHuiListModle> {
    private Context context;

    /**
     * Getter and setter for the request options that bindItemData passes with the mall icon URL.
     * A new value only affects rows bound after the change.
     */
    public RequestOptions getImageOptions() {
        return imageOptions;
    }

    public void setImageOptions(RequestOptions imageOptions) {
        this.imageOptions = imageOptions;
    }

    private int rightImageWidth;
    private boolean youHuiMode = true; //是否是优惠券模式
    private RequestOptions imageOptions = GlideUtils.ImageOptions.create(false);

    /**
     * Holders created before a change keep their old layout. bindItemData dispatches on the holder
     * class, so they are still filled with the fields that match their layout.
     */
    public void setYouHuiMode(boolean youHuiMode) {
        this.youHuiMode = youHuiMode;
    }

    public YouHuiListAdapter(Context context) {
        this.context = context;
        rightImageWidth = context.getResources().getDimensionPixelOffset(R.dimen.right_image_width);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View convertView = null;
        if (youHuiMode) {
            // Inflating against the parent without attaching keeps the row's layout params; the
            // RecyclerView attaches the view itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_youhui, parent, false);
            viewHolder = new YouHuiListViewHolder(convertView);
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_faxian, parent, false);
            viewHolder = new FaXianViewHolder(convertView);
        }

        return viewHolder;
    }

    /**
     * Called from each holder's constructor, so every field is set before the first bind.
     */
    private void bindItemViews(RecyclerView.ViewHolder viewHolder, View convertView) {
        if (viewHolder instanceof YouHuiListViewHolder) {
            YouHuiListViewHolder holder = (YouHuiListViewHolder) viewHolder;
            holder.leftImage = (ImageNetView) convertView.findViewById(R.id.zdm_item_left_image);
            holder.title = (TextView) convertView.findViewById(R.id.zdm_item_title);
            holder.viceTitle = (TextView) convertView.findViewById(R.id.zdm_item_vicetitle);
            holder.commentCount = (TextView) convertView.findViewById(R.id.zdm_item_pinglun);
            holder.quanCountOverIcon = (ImageView) convertView.findViewById(R.id.iv_quan_count_over);
            holder.tagShowIcon = (ImageView) convertView.findViewById(R.id.iv_tag_show);
            holder.readCount = (TextView) convertView.findViewById(R.id.zdm_item_read_count);
            holder.shang = (TextView) convertView.findViewById(R.id.zdm_item_shang);
            holder.shangIcon = (ImageNetView) convertView.findViewById(R.id.zdm_item_shang_icon);
        } else if (viewHolder instanceof FaXianViewHolder) {
            FaXianViewHolder holder = (FaXianViewHolder) viewHolder;

            holder.leftImage = (ImageNetView) convertView.findViewById(R.id.zdm_item_left_image);
            holder.title = (TextView) convertView.findViewById(R.id.zdm_item_title);
            holder.viceTitle = (TextView) convertView.findViewById(R.id.zdm_item_vicetitle);
            holder.commentCount = (TextView) convertView.findViewById(R.id.zdm_item_pinglun);
            holder.storeName = (TextView) convertView
                    .findViewById(R.id.zdm_item_storename);
            holder.time = (TextView) convertView.findViewById(R.id.zdm_item_time);
        }
    }

    private void bindItemData(RecyclerView.ViewHolder viewHolder, YouHuiListModle modle) {
        if (viewHolder instanceof YouHuiListViewHolder) {
            YouHuiListViewHolder holder = (YouHuiListViewHolder) viewHolder;
            if (!StringUtils.isEmpty(modle.getArticle_pic())) {
                holder.leftImage.setVisibility(View.VISIBLE);
                holder.leftImage.setImageNetUrlWithDefaultHold(modle.getArticle_pic());
            } else {
                holder.leftImage.setVisibility(View.GONE);
            }
            // The short title is preferred, and the full title is used when the short one is
            // empty.
            if (StringUtils.isEmpty(modle.getArticle_simpletitle())) {
                holder.title.setText(modle.getArticle_title());
            } else {
                holder.title.setText(modle.getArticle_simpletitle());
            }

            // Ad rows show "广告" in the read-count view and hide the other markers. Every
            // visibility hidden here is set again in the non-ad branch, so a recycled ad holder
            // does not carry hidden views into a normal row.
            if ("1".equals(modle.getArticle_flag())) {//广告条目
                holder.readCount.setText("广告");
                holder.shang.setVisibility(View.GONE);
                holder.shangIcon.setVisibility(View.GONE);
                holder.commentCount.setVisibility(View.GONE);
                holder.tagShowIcon.setVisibility(View.GONE);
                holder.quanCountOverIcon.setVisibility(View.GONE);
            } else {
                holder.commentCount.setVisibility(View.VISIBLE);
                //判断是否显示标签
                if ("1".equals(modle.getArticle_tag_show())) {
                    holder.tagShowIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.tagShowIcon.setVisibility(View.GONE);
                }
                holder.readCount.setText(modle.getArticle_read_count_str());
                if (!StringUtils.isEmpty(modle.getArticle_mall())) {
                    holder.commentCount.setText(modle.getArticle_mall());

                    // Without an icon URL, the text placeholder shang is shown. With one, shang
                    // becomes INVISIBLE and keeps its space while the icon loads with
                    // imageOptions.
                    String article_mall_icon2 = modle.getArticle_mall_icon2();
                    if (StringUtils.isEmpty(article_mall_icon2)) {
                        holder.shang.setVisibility(View.VISIBLE);
                        holder.shangIcon.setVisibility(View.GONE);
                    } else {
                        holder.shang.setVisibility(View.INVISIBLE);
                        holder.shangIcon.setVisibility(View.VISIBLE);
                        holder.shangIcon.loadImage(article_mall_icon2, imageOptions);
                    }

                } else {
                    // Clearing the text keeps a recycled holder from showing a previous row's mall
                    // name.
                    holder.commentCount.setText("");
                    holder.shang.setVisibility(View.GONE);
                    holder.shangIcon.setVisibility(View.GONE);
                }
                // 判断剩余次数是否为0
                if (isCountZero(modle.getArticle_remaincount())) { //文章剩余0点，显示结束标签
                    holder.quanCountOverIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.quanCountOverIcon.setVisibility(View.GONE);
                }
            }

            holder.viceTitle.setText(modle.getArticle_vicetitle());

        } else if (viewHolder instanceof FaXianViewHolder) {
            FaXianViewHolder holder = (FaXianViewHolder) viewHolder;
            String mallLogo = modle.getArticle_pic();
            // 发现模式
            if (!"".equals(mallLogo)) {
                holder.leftImage.setVisibility(View.VISIBLE);
                holder.leftImage.setImageNetUrlWithDefaultHold(mallLogo);
            } else {
                holder.leftImage.setVisibility(View.GONE);
            }
            holder.storeName.setText(modle.getArticle_mall());
            holder.time.setText(modle.getArticle_format_date());

            holder.title.setText(modle.getArticle_title());
            holder.viceTitle.setText(modle.getArticle_vicetitle());
            // In discovery rows, the commentCount view shows the read-count string.
            holder.commentCount.setText(modle.getArticle_read_count_str());
        }
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position, YouHuiListModle modle) {
        bindItemData(viewHolder, modle);
    }


    class YouHuiListViewHolder extends RecyclerView.ViewHolder {

        ImageNetView leftImage;
        TextView title;
        TextView viceTitle;
        TextView commentCount;
        ImageView quanCountOverIcon; //结束标签
        ImageView tagShowIcon; //显示标签
        TextView readCount;
        TextView shang;//商家头像的默认显示
        ImageNetView shangIcon;

        public YouHuiListViewHolder(View itemView) {
            super(itemView);
            bindItemViews(this, itemView);
        }
    }

    class FaXianViewHolder extends RecyclerView.ViewHolder {
        ImageNetView leftImage;
        TextView title;
        TextView viceTitle;
        TextView commentCount;
        TextView storeName;
        TextView time;

        public FaXianViewHolder(View itemView) {
            super(itemView);
            bindItemViews(this, itemView);
        }
    }

    /**
     * Returns true only for text that parses to an int ≤ 0. For example, "0" and "-3" give true,
     * while "5", "abc" and an empty value give false.
     */
    private boolean isCountZero(String count) {
        boolean result = false;
        if (!StringUtils.isEmpty(count)) {
            int c = -1;
            try {
                c = Integer.parseInt(count);
            } catch (Exception e) {
                return false;
            }
            result = c <= 0;
        }

        return result;
    }
}
