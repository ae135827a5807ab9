/*
 * Binds a mixed search-result list with three row kinds: coupon rows (type 1, also the fallback),
 * tao-ke product rows (type 2) and "more" banner rows (type 3). getDataItemType picks the type
 * from each model's flags, and createItemViewHolder inflates the matching layout. Each holder's
 * constructor routes through bindViewByType to fill its fields. bindItemData dispatches on the
 * holder class to the per-kind binder. Coupon and product rows color titles that are in their
 * history lists, and "more" rows ask QuanSearchResultActivity to scroll to a banner index.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.QuanSearchResultActivity;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.utils.HistoryUtils;
import com.melredor.zhuanba.utils.SpannableTextUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.ImageNetView;

/**
 * 搜索结果数据
 */

public class YouHuiSearchAdapter extends BaseRecyclerAdapter<YouHuiListModle> {

    private Context context;
    private int rightImageWidth;
    private int taoKaLeftImageWidth;

    public YouHuiSearchAdapter(Context context) {
        this.context = context;
        rightImageWidth = context.getResources().getDimensionPixelOffset(R.dimen.right_image_width);
        taoKaLeftImageWidth = context.getResources().getDimensionPixelOffset(R.dimen.tao_ka_left_image_width);
    }


    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View convertView = null;
        // These numbers must match getDataItemType. Any type other than 2 or 3 gets the coupon
        // layout.
        switch (viewType) {
            case 1: //淘券

                convertView = LayoutInflater.from(context).inflate(R.layout.item_youhui, parent, false);
                viewHolder = new YouHuiSearchViewHolder(convertView);
                break;
            case 2:
                convertView = LayoutInflater.from(context).inflate(R.layout.item_tao_ke, parent, false);
                viewHolder = new TaoKeViewHolder(convertView);
                break;
            case 3: //更多
                convertView = LayoutInflater.from(context).inflate(R.layout.item_search_result_more, parent, false);
                viewHolder = new SearchMoreViewHolder(convertView);
                break;
            default:
                convertView = LayoutInflater.from(context).inflate(R.layout.item_youhui, parent, false);
                viewHolder = new YouHuiSearchViewHolder(convertView);
        }

        return viewHolder;
    }

    @Override
    protected int getDataItemType(int position) {
        // A flag of "-1" is checked before the search type, so a model with flag "-1" and search
        // type "2" becomes a "more" row. An empty item list or a null model defers to the base
        // class.
        if (getItems() != null && getItems().size() > 0) {
            YouHuiListModle modle = getItems().get(position);
            if (modle != null) {
                if ("-1".equals(modle.getArticle_flag())) {
                    return 3;
                } else if ("2".equals(modle.getArticle_search_type())) {
                    return 2;
                }
            }
        }
        return super.getDataItemType(position);
    }

    /**
     * 根据不同的type进行不同的viewHolder的findView设置
     */
    private void bindViewByType(RecyclerView.ViewHolder holder, View convertView, int viewType) {
        // Each holder constructor passes its own type constant, and the bind*Views methods cast to
        // the matching holder class. Passing 1 from a TaoKeViewHolder, for example, would throw
        // ClassCastException.
        switch (viewType) {
            case 1:
                bindYouhuiViews(holder, convertView);
                break;
            case 2:
                bindTaoKeViews(holder, convertView);
                break;
            case 3:
                bindSearchMoreViews(holder, convertView);
                break;
            default:
                bindYouhuiViews(holder, convertView);
        }
    }

    private void bindYouhuiViews(RecyclerView.ViewHolder viewHolder, View convertView) {
        YouHuiSearchViewHolder holder = (YouHuiSearchViewHolder) viewHolder;
        holder.leftImage = (ImageNetView) convertView.findViewById(R.id.zdm_item_left_image);
        holder.title = (TextView) convertView.findViewById(R.id.zdm_item_title);
        holder.viceTitle = (TextView) convertView.findViewById(R.id.zdm_item_vicetitle);
        holder.commentCount = (TextView) convertView.findViewById(R.id.zdm_item_pinglun);
        holder.quanCountOverIcon = (ImageView) convertView.findViewById(R.id.iv_quan_count_over);
        holder.tagShowIcon = (ImageView) convertView.findViewById(R.id.iv_tag_show);
        holder.readCount = (TextView) convertView.findViewById(R.id.zdm_item_read_count);
        holder.shang = (TextView) convertView.findViewById(R.id.zdm_item_shang);
        holder.shangIcon = (ImageNetView) convertView.findViewById(R.id.zdm_item_shang_icon);
    }

    private void bindTaoKeViews(RecyclerView.ViewHolder viewHolder, View convertView) {
        TaoKeViewHolder holder = (TaoKeViewHolder) viewHolder;
        holder.leftImage = (ImageNetView) convertView.findViewById(R.id.inv_item_left_img);
        holder.tagShowIcon = (ImageView) convertView.findViewById(R.id.iv_tag_show);
        holder.count = (TextView) convertView.findViewById(R.id.tv_item_count);
        holder.title = (TextView) convertView.findViewById(R.id.tv_item_title);
        holder.price = (TextView) convertView.findViewById(R.id.tv_item_price);
        holder.realPrice = (TextView) convertView.findViewById(R.id.tv_real_price);
        holder.manjianPrice = (TextView) convertView.findViewById(R.id.tv_manjian_price);
        holder.sale = (TextView) convertView.findViewById(R.id.tv_sale);
    }

    private void bindSearchMoreViews(RecyclerView.ViewHolder viewHolder, View convertView) {
        SearchMoreViewHolder holder = (SearchMoreViewHolder) viewHolder;
        holder.title = (TextView) convertView.findViewById(R.id.tv_title);
        holder.moreButton = (TextView) convertView.findViewById(R.id.tv_more);
    }

    private void bindItemData(RecyclerView.ViewHolder viewHolder, YouHuiListModle modle) {
        if (viewHolder instanceof YouHuiSearchViewHolder) {
            bindYouhuiData((YouHuiSearchViewHolder) viewHolder, modle);
        } else if (viewHolder instanceof TaoKeViewHolder) {
            bindTaoKeData((TaoKeViewHolder) viewHolder, modle);
        } else if (viewHolder instanceof SearchMoreViewHolder) {
            bindSearchMoreData((SearchMoreViewHolder) viewHolder, modle);
        }
    }

    /**
     * 优惠模式下的数据适配
     */
    private void bindYouhuiData(final YouHuiSearchViewHolder holder, YouHuiListModle modle) {
        // Coupon rows check the "save_zdm_history" list. Both branches set the color, so a
        // recycled holder never keeps the previous row's color.
        boolean viewed = HistoryUtils.contains(context, "save_zdm_history", modle.getArticle_id());
        if (viewed) {
            holder.title.setTextColor(context.getResources().getColor(R.color.list_check_title_color));
        } else {
            holder.title.setTextColor(context.getResources().getColor(R.color.item_title));
        }
        String imageUrl = modle.getArticle_pic();
        //图片
        if (!StringUtils.isEmpty(imageUrl)) {
            holder.leftImage.setVisibility(View.VISIBLE);
            holder.leftImage.setImageNetUrlWithDefaultHold(imageUrl);
        } else {
            holder.leftImage.setVisibility(View.GONE);
        }
        //标题设置
        if (StringUtils.isEmpty(modle.getArticle_simpletitle())) {
            holder.title.setText(modle.getArticle_title());
        } else {
            holder.title.setText(modle.getArticle_simpletitle());
        }

        // Ad rows show "广告" in the read-count view and hide the other markers. Each view hidden
        // here gets its visibility set again in the non-ad branch.
        if ("1".equals(modle.getArticle_flag())) {//广告条目
            holder.readCount.setText("广告");
            holder.shang.setVisibility(View.GONE);
            holder.shangIcon.setVisibility(View.GONE);
            holder.commentCount.setVisibility(View.GONE);
            holder.tagShowIcon.setVisibility(View.GONE);
            holder.quanCountOverIcon.setVisibility(View.GONE);
        } else {
            //判断是否显示标签
            if ("1".equals(modle.getArticle_tag_show())) {
                holder.tagShowIcon.setVisibility(View.VISIBLE);
            } else {
                holder.tagShowIcon.setVisibility(View.GONE);
            }
            holder.readCount.setText(modle.getArticle_read_count_str());
            // The mall name goes into commentCount. Without a mall name, the name and both mall
            // markers are hidden.
            if (!StringUtils.isEmpty(modle.getArticle_mall())) {
                holder.commentCount.setVisibility(View.VISIBLE);
                holder.commentCount.setText(modle.getArticle_mall());

                String article_mall_icon2 = modle.getArticle_mall_icon2();
                // Without an icon URL, the text placeholder shang is shown. With one, shang
                // becomes INVISIBLE so its space is kept while the icon loads.
                if (StringUtils.isEmpty(article_mall_icon2)) {
                    holder.shang.setVisibility(View.VISIBLE);
                    holder.shangIcon.setVisibility(View.GONE);
                } else {
                    holder.shang.setVisibility(View.INVISIBLE);
                    holder.shangIcon.setVisibility(View.VISIBLE);
                    holder.shangIcon.setImageNetUrlWithDefaultHold(article_mall_icon2);
                }
            } else {
                holder.commentCount.setVisibility(View.GONE);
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
    }

    /**
     * 淘客搜索商品的数据适配
     */
    private void bindTaoKeData(TaoKeViewHolder holder, YouHuiListModle modle) {
        // Product rows check a separate history list, "save_taoka_history", and use a different
        // unviewed color.
        boolean viewed = HistoryUtils.contains(context, "save_taoka_history", modle.getArticle_id());
        if (viewed) {
            holder.title.setTextColor(context.getResources().getColor(R.color.list_check_title_color));
        } else {
            holder.title.setTextColor(context.getResources().getColor(R.color.taoke_text_color));
        }
        // The product image is loaded without an empty check, unlike the coupon rows.
        holder.leftImage.setImageNetUrlWithDefaultHold(modle.getArticle_pic());
        // count starts hidden. A collection count that is non-empty and not "0" is shown with the
        // gather background color. Otherwise the agent amount info, if present, is shown with its
        // drawable background. With count "0" and amount info present, the amount info is shown.
        // Both branches set a background, so recycled views do not keep the other style.
        holder.count.setVisibility(View.GONE);
        String gatherCount = modle.getArticle_collection_count();
        if (StringUtils.isEmpty(gatherCount) || "0".equals(gatherCount)) {
            if (!StringUtils.isEmpty(modle.getAgent_amount_info())) {    //  判断金额信息是否存在 存在则显示
                holder.count.setVisibility(View.VISIBLE);
                holder.count.setText(modle.getAgent_amount_info());
                holder.count.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.agent_amount_info_style));
            }
        } else {
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText(gatherCount);
            holder.count.setBackgroundColor(context.getResources().getColor(R.color.tao_ke_list_gather_bg_color));
        }
        holder.title.setText(modle.getArticle_title());

        // manjianPrice shows the article price and is hidden when that price is empty.
        if (StringUtils.isEmpty(modle.getArticle_price())) {
            holder.manjianPrice.setVisibility(View.GONE);
        } else {
            holder.manjianPrice.setVisibility(View.VISIBLE);
            holder.manjianPrice.setText(modle.getArticle_price());
        }

        SpannableTextUtils.setBoldPrefixText(modle.getArticle_buyFee_title(), modle.getArticle_buyFee(),
                holder.realPrice);

        // With a title, the price view shows "title price", so "Was" and "99" give "Was 99".
        // Without a title, the old price is shown alone, or the view is hidden when that price is
        // empty too.
        if (StringUtils.isEmpty(modle.getArticle_oldPrice_title())) {
            if (StringUtils.isEmpty(modle.getArticle_oldPrice())) {
                holder.price.setVisibility(View.GONE);
            } else {
                holder.price.setVisibility(View.VISIBLE);
                holder.price.setText(modle.getArticle_oldPrice());
            }
        } else {
            holder.price.setVisibility(View.VISIBLE);
            holder.price.setText(modle.getArticle_oldPrice_title() + " " + modle.getArticle_oldPrice());
        }

        // The sale view reuses the read-count string.
        if (StringUtils.isEmpty(modle.getArticle_read_count_str())) {
            holder.sale.setVisibility(View.GONE);
        } else {
            holder.sale.setVisibility(View.VISIBLE);
            holder.sale.setText(modle.getArticle_read_count_str());
        }

        //判断是否显示标签
        if ("1".equals(modle.getArticle_tag_show())) {
            holder.tagShowIcon.setVisibility(View.VISIBLE);
        } else {
            holder.tagShowIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 适配“更多”的数据
     */
    private void bindSearchMoreData(SearchMoreViewHolder holder, YouHuiListModle modle) {
        holder.title.setText(modle.getArticle_title());
        // A banner index of "-1" hides the button. Otherwise the button is configured only when
        // the host is QuanSearchResultActivity, and a click calls setResultScroll with the parsed
        // index; "2" scrolls to banner 2.
        if ("-1".equals(modle.getArticle_banner_index())) {
            holder.moreButton.setVisibility(View.GONE);
        } else {
            try {
                if (context instanceof QuanSearchResultActivity) {
                    // Parsing comes before the button is shown and wired, so a non-numeric or null
                    // index jumps to the catch and the button stays hidden without a listener.
                    final int bannerIndex = Integer.parseInt(modle.getArticle_banner_index());
                    holder.moreButton.setVisibility(View.VISIBLE);
                    holder.moreButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            QuanSearchResultActivity activityArg = (QuanSearchResultActivity) context;
                            activityArg.setResultScroll(bannerIndex);
                        }
                    });
                }
            } catch (Exception e) {
                holder.moreButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position, YouHuiListModle modle) {
        bindItemData(viewHolder, modle);
    }

    /**
     * 淘券中的搜索结果item
     */
    class YouHuiSearchViewHolder extends RecyclerView.ViewHolder {

        ImageNetView leftImage;
        TextView title;
        TextView viceTitle;
        TextView commentCount;
        ImageView quanCountOverIcon; //结束标签
        ImageView tagShowIcon; //显示标签
        TextView readCount;
        TextView shang;//商家头像的默认显示
        ImageNetView shangIcon;

        public YouHuiSearchViewHolder(View itemView) {
            super(itemView);
            bindViewByType(this, itemView, 1);
        }
    }

    /**
     * 淘客中的搜索结果item
     */
    class TaoKeViewHolder extends RecyclerView.ViewHolder {
        ImageNetView leftImage;
        ImageView tagShowIcon; //显示标签
        TextView count;
        TextView title;
        TextView price;
        TextView realPrice;
        TextView manjianPrice;
        TextView sale;

        public TaoKeViewHolder(View itemView) {
            super(itemView);
            // Must stay 2 to match the tao-ke case in bindViewByType.
            bindViewByType(this, itemView, 2);
        }
    }

    /**
     * 搜索结果中，每个banner的”more“的文案
     */
    class SearchMoreViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView moreButton;

        public SearchMoreViewHolder(View itemView) {
            super(itemView);
            // Must stay 3 to match the "more" case in bindViewByType.
            bindViewByType(this, itemView, 3);
        }
    }

    /**
     * True only when the text parses to an int ≤ 0, so "0" shows the end marker. Empty or
     * unparsable counts give false, and the marker stays hidden.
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
