/*
 * Fills a ListView of saved or viewed YouHuiListModle items, where each row is either a product
 * row or a date separator row. bindData picks the product layout when the item has no collect date
 * and a negative history_position, and otherwise shows only a date. historyMode decides which date
 * a separator shows and whether product rows offer a "find other" button. That button builds a
 * BannerModle that pushes RefreshListActivity with skip_to=find_other_like and passes it with the
 * item to BaseActivity.handleBannerClick.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.ImageNetView;

import java.util.HashMap;

public class YouHuiListAdapter2 extends BaseListAdapter<YouHuiListModle> {
    private int imageWidth;
    private Context context;
    private boolean historyMode = false;//是否处于历史状态

    public static YouHuiListAdapter2 create(Context mContext) {
        return new YouHuiListAdapter2(mContext);
    }

    private YouHuiListAdapter2(Context mContext) {
        this.context = mContext;
        // Read once from the right_image_width dimension when the adapter is built.
        imageWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.right_image_width);
    }

    public boolean isHistoryMode() {
        return historyMode;
    }

    /**
     * Does not call notifyDataSetChanged, so rows already on screen change only when they are next
     * bound.
     */
    public void setHistoryMode(boolean historyMode) {
        this.historyMode = historyMode;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;

        if (convertView == null) {
            holder = new ItemHolder();
            // attachToRoot is false so the ListView adds the row itself while the row keeps layout
            // params resolved against the parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_taolke_my_fav, parent,
                    false);

            bindViews(holder, convertView);

            convertView.setTag(holder);
        }
        else {
            holder = (ItemHolder) convertView.getTag();
        }
        bindData(holder, items.get(position));

        return convertView;
    }

    private void bindViews(ItemHolder holder, View convertView) {
        holder.imageView = (ImageNetView) convertView.findViewById(R.id.inv_item_left_img);
        holder.titleView = (TextView) convertView.findViewById(R.id.tv_item_title);

        holder.priceView = (TextView) convertView.findViewById(R.id.tv_item_price);
        holder.realPriceView = (TextView) convertView.findViewById(R.id.tv_real_price);

        holder.deadTimeView = (TextView) convertView.findViewById(R.id.tv_dead_time);
        holder.dateView = (TextView) convertView.findViewById(R.id.tv_get_date);

        holder.saleView = (TextView) convertView.findViewById(R.id.tv_sale);

        holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_content);
        holder.findOtherView = (TextView) convertView.findViewById(R.id.tv_find_other);
    }

    private void bindData(ItemHolder holder, final YouHuiListModle item) {
        // Hidden at the start of every bind so that a recycled row never keeps the button from an
        // earlier history-mode product row.
        holder.findOtherView.setVisibility(View.GONE);
        //处理日期显示项
        if (StringUtils.isEmpty(item.getArticle_collect_date())
                && item.getHistory_position() < 0) {
            // Both conditions must hold for a product row. An item with a collect date, or with a
            // history position of 0 or more, is drawn as a date separator.
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.dateView.setVisibility(View.GONE);

            holder.imageView.setImageNetUrlWithDefaultHold(item.getArticle_pic());
            holder.titleView.setText(item.getArticle_title());

            // INVISIBLE rather than GONE, so the deadline slot still takes up its space in the
            // layout.
            holder.deadTimeView.setVisibility(View.INVISIBLE);

            // Without a title, only the fee is shown. Otherwise the title and fee are joined with
            // one space.
            if (StringUtils.isEmpty(item.getArticle_buyFee_title())) {
                holder.realPriceView.setText(item.getArticle_buyFee());
            } else {
                holder.realPriceView.setText(item.getArticle_buyFee_title() + " "
                        + item.getArticle_buyFee());
            }

            // A fixed label prefix is joined to the old price, so a null price shows as the label
            // followed by "null".
            holder.priceView.setText("原价 " + item.getArticle_oldPrice());
            holder.saleView.setText(item.getArticle_read_count_str());

            if (historyMode) {
                holder.findOtherView.setVisibility(View.VISIBLE);
                // The listener captures the final item, so each click refers to the row's own
                // model.
                holder.findOtherView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (context instanceof BaseActivity) {
                            BannerModle tempModle = new BannerModle();
                            tempModle.setSub_type("push");
                            tempModle.setSub_value("com.melredor.zhuanba.activity.RefreshListActivity");

                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("skip_to", "find_other_like");

                            // HashMap.toString is used, so the params string is
                            // "{skip_to=find_other_like}" rather than JSON.
                            tempModle.setBanner_params(params.toString());

                            Bundle extras = new Bundle();
                            // The whole item travels in the extras under
                            // "is_find_other_like_modle" along with the synthetic banner.
                            extras.putSerializable("is_find_other_like_modle", item);

                            ((BaseActivity) context).handleBannerClick(tempModle, extras);
                        }
                    }
                });
            }
        } else {
            holder.contentLayout.setVisibility(View.GONE);
            holder.dateView.setVisibility(View.VISIBLE);

            // History mode shows the history date, and otherwise the collect date.
            if (historyMode) {
                holder.dateView.setText(item.getArticle_history_date());
            } else {
                holder.dateView.setText(item.getArticle_collect_date());
            }
        }
    }

    static final class ItemHolder {
        ImageNetView imageView;

        TextView titleView;

        TextView priceView;
        TextView realPriceView;
        TextView deadTimeView;
        TextView dateView;
        TextView saleView;
        TextView findOtherView;

        RelativeLayout contentLayout;
    }
}
