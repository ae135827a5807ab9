/*
 * Binds a ranked goods list in which every row uses item_tao_ke_rank and the row's adapter
 * position sets its rank mark: positions 0 to 2 show medal images, and later positions show a
 * numbered badge. Each bind also colours the title of items found in the "save_taoka_history"
 * history through HistoryUtils. Each optional price, sales and count field is shown or hidden by
 * whether its value is empty. Instances come only from create, since the constructor is private.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.utils.HistoryUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.ImageNetView;

public class RankAdapter extends BaseRecyclerAdapter<YouHuiListModle> {

    private Context context;
    private int imageWidth;

    public static RankAdapter create(Context context) {
        return new RankAdapter(context);
    }

    private RankAdapter(Context context) {
        this.context = context;
        imageWidth = context.getResources().getDimensionPixelOffset(R.dimen.hot_quan_left_image_width);
    }

    /**
     * The field comments name what each view shows; the lookups run once, in bindViews, when the
     * holder is built.
     */
    class RankHolder extends RecyclerView.ViewHolder {
        //榜单Icon
        ImageView rankIcon;
        //榜单背景
        ImageView rankBg;
        //榜单位置
        TextView rankNum;
        //左边图片
        ImageNetView picture;
        //标题
        TextView title;
        //副标题
        TextView viceTitle;
        //原价
        TextView price;
        //券后价格
        TextView realPrice;
        //销量
        TextView sale;
        //采集数量
        TextView itemCount;
        //代金券
        TextView quan;

        public RankHolder(View itemView) {
            super(itemView);
            bindViews(this, itemView);
        }

    }

    private void bindViews(RankHolder holder, View itemView) {
        holder.rankIcon = (ImageView) itemView.findViewById(R.id.iv_rank);
        holder.rankBg = (ImageView) itemView.findViewById(R.id.iv_rank_bg);
        holder.rankNum = (TextView) itemView.findViewById(R.id.tv_rank_num);
        holder.picture = (ImageNetView) itemView.findViewById(R.id.inv_item_left_img);
        holder.title = (TextView) itemView.findViewById(R.id.tv_item_title);
        holder.viceTitle = (TextView) itemView.findViewById(R.id.tv_item_vice_title);
        holder.price = (TextView) itemView.findViewById(R.id.tv_item_price);
        holder.realPrice = (TextView) itemView.findViewById(R.id.tv_real_price);
        holder.sale = (TextView) itemView.findViewById(R.id.tv_sale);
        holder.quan = (TextView) itemView.findViewById(R.id.tv_quan);
        holder.itemCount = (TextView) itemView.findViewById(R.id.tv_item_count);
    }

    /**
     * position is the adapter position passed from bindViewHolder, so the rank follows list order,
     * not any field of the item.
     */
    private void bindData(RankHolder holder, YouHuiListModle youhuiModle,int position) {
        // Viewed items get list_check_title_color and others item_title; both branches set a
        // colour, so a recycled row doesn't keep the last one.
        if (HistoryUtils.contains(context, "save_taoka_history", youhuiModle.getArticle_id())) {
            holder.title.setTextColor(context.getResources().getColor(R.color.list_check_title_color));
        } else {
            holder.title.setTextColor(context.getResources().getColor(R.color.item_title));
        }

        // The top three show their medal icon and hide the badge. Others hide the icon and show
        // position + 1, which is added as ints before the string concatenation, so position 3
        // shows "4".
        switch (position) {
            case 0:
                holder.rankBg.setVisibility(View.GONE);
                holder.rankNum.setVisibility(View.GONE);
                holder.rankIcon.setVisibility(View.VISIBLE);
                holder.rankIcon.setImageResource(R.drawable.img_rank_list_one);
                break;
            case 1:
                holder.rankBg.setVisibility(View.GONE);
                holder.rankNum.setVisibility(View.GONE);
                holder.rankIcon.setVisibility(View.VISIBLE);
                holder.rankIcon.setImageResource(R.drawable.img_rank_list_two);
                break;
            case 2:
                holder.rankBg.setVisibility(View.GONE);
                holder.rankNum.setVisibility(View.GONE);
                holder.rankIcon.setVisibility(View.VISIBLE);
                holder.rankIcon.setImageResource(R.drawable.img_rank_list_three);
                break;
            default:
                holder.rankIcon.setVisibility(View.GONE);
                holder.rankBg.setVisibility(View.VISIBLE);
                holder.rankNum.setVisibility(View.VISIBLE);
                holder.rankNum.setText(position + 1 + "");
                break;
        }

        holder.picture.setImageNetUrlWithDefaultHold(youhuiModle.getArticle_pic());

        holder.title.setText(youhuiModle.getArticle_title());

        //副标题
        if (StringUtils.isEmpty(youhuiModle.getArticle_vicetitle())) {
            // INVISIBLE rather than GONE keeps the space the subtitle takes, whether or not a row
            // has one.
            holder.viceTitle.setVisibility(View.INVISIBLE);
        } else {
            holder.viceTitle.setText(youhuiModle.getArticle_vicetitle());
            holder.viceTitle.setVisibility(View.VISIBLE);
        }

        //券后价格
        if (StringUtils.isEmpty(youhuiModle.getArticle_buyFee())) {
            holder.realPrice.setVisibility(View.GONE);
        } else {
            holder.realPrice.setVisibility(View.VISIBLE);
            holder.realPrice.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/DINCondensedBold.ttf"));
            holder.realPrice.setText(youhuiModle.getArticle_buyFee());
        }

        //原价
        if (StringUtils.isEmpty(youhuiModle.getArticle_oldPrice_title())) {
            // With no old-price title, the bare old price is shown, or the view is hidden if that
            // is empty too. With a title, the else branch joins title and price with a space, so
            // "T" and "99" give "T 99".
            if (StringUtils.isEmpty(youhuiModle.getArticle_oldPrice())) {
                holder.price.setVisibility(View.GONE);
            } else {
                holder.price.setVisibility(View.VISIBLE);
                holder.price.setText(youhuiModle.getArticle_oldPrice());
            }
        } else {
            holder.price.setVisibility(View.VISIBLE);
            holder.price.setText(youhuiModle.getArticle_oldPrice_title() + " " + youhuiModle.getArticle_oldPrice());
        }

        if (StringUtils.isEmpty(youhuiModle.getArticle_read_count_str())) {
            holder.sale.setVisibility(View.GONE);
        } else {
            holder.sale.setVisibility(View.VISIBLE);
            holder.sale.setText(youhuiModle.getArticle_read_count_str());
        }

        // article_price fills the coupon view here, not the original-price view.
        if (StringUtils.isEmpty(youhuiModle.getArticle_price())) {
            holder.quan.setVisibility(View.GONE);
        } else {
            holder.quan.setVisibility(View.VISIBLE);
            holder.quan.setText(youhuiModle.getArticle_price());
        }

        // The view is hidden first, so a recycled row shows nothing when neither value applies. A
        // collection count wins unless it is empty or "0"; "0" falls through to agent_amount_info,
        // which uses a drawable background instead of a flat colour.
        holder.itemCount.setVisibility(View.GONE);
        String collectionCount = youhuiModle.getArticle_collection_count();

        if (!StringUtils.isEmpty(collectionCount) && !"0".equals(collectionCount)) {
            holder.itemCount.setVisibility(View.VISIBLE);
            holder.itemCount.setText(collectionCount);

            holder.itemCount.setBackgroundColor(context.getResources().getColor(R.color.tao_ke_list_gather_bg_color));
        } else if (!StringUtils.isEmpty(youhuiModle.getAgent_amount_info())) {
            holder.itemCount.setVisibility(View.VISIBLE);
            holder.itemCount.setText(youhuiModle.getAgent_amount_info());

            holder.itemCount.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.agent_amount_info_style));
        }
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHoldr, int i, YouHuiListModle youHuiListModle) {
        if (viewHoldr instanceof RankHolder) {
            bindData((RankHolder) viewHoldr, youHuiListModle,i);
        }
    }

    /**
     * Inflating against parent with attachToRoot false keeps the XML root's layout params and
     * leaves attaching the view to RecyclerView.
     */
    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tao_ke_rank, parent, false);
        return new RankHolder(view);
    }
}
