/*
 * Renders BannerModle items as RecyclerView rows that each show a title, marks the row at
 * selectedPosition as selected and records every bound row's view by position. The two factory
 * methods decide which layout is used: a positive width picks one layout and forces its content
 * container to that width, while any other width picks a second layout at its own size.
 * selectedPosition is public and read only during binding, so the caller must refresh the adapter
 * after changing it.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.BannerModle;

import java.util.HashMap;

public class BannerAdapter2 extends BaseRecyclerAdapter<BannerModle> {

    private Context context;
    /**
     * Compared with the position on every bind; -1 matches no row, so nothing is selected until a
     * caller sets it.
     */
    public int selectedPosition = -1;// 选中的Tab位置
    private int width = -1;//itemView的宽度 如果设置了超过0的宽度，就取这个值

    /**
     * Keyed by adapter position and overwritten on each bind; since RecyclerView reuses holders,
     * one View can end up stored under several positions.
     */
    public HashMap<Integer, View> itemViews = new HashMap<>();//保存的item视图

    /**
     * Constructors are private, so instances come only from create and createWithWidth.
     */
    private BannerAdapter2(Context context) {
        this.context = context;
    }

    private BannerAdapter2(Context context, int width) {
        this.context = context;
        this.width = width;
    }

    public static BannerAdapter2 create(Context context) {
        return new BannerAdapter2(context);
    }

    public static BannerAdapter2 createWithWidth(Context context, int width) {
        return new BannerAdapter2(context, width);
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {
        TextView title;//导航的名称
        RelativeLayout content;//条目

        public BannerViewHolder(View itemView) {
            super(itemView);
            bindViews(this, itemView);
        }
    }

    private void bindViews(BannerViewHolder holder, View convertView) {
        holder.title = (TextView) convertView.findViewById(R.id.tv);
        holder.content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
        // Runs once per holder because bindViews is called only from the holder constructor, so
        // the width is fixed when the view is created, not on each bind.
        if (width > 0) {
            ViewGroup.LayoutParams lp = holder.content.getLayoutParams();
            lp.width = width;
            holder.content.setLayoutParams(lp);
        }
    }

    private void bindItem(BannerViewHolder holder, BannerModle model) {
        holder.title.setText(model.getBanner_title());
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (width > 0) {
            // Inflated with a null parent, so the root element's layout_ attributes from XML are
            // not applied.
            view = LayoutInflater.from(context).inflate(R.layout.item_search_bar_navigation, null);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_search_bar_navigation1, null);
        }
        return new BannerViewHolder(view);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, BannerModle model) {
        // Both branches set the state, so a reused view never keeps the selected look of the row
        // it showed before.
        if (selectedPosition == position) {
            holder.itemView.setSelected(true);
            Log.e("columnSelectIndex", "adapter_" + position);
        } else {
            holder.itemView.setSelected(false);
        }
        bindItem((BannerViewHolder) holder, model);
        itemViews.put(position, holder.itemView);
    }
}
