package com.melredor.zhuanba.adapter.msg;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.adapter.BaseRecyclerAdapter;
import com.melredor.zhuanba.bean.BannerModle;

public class NavigationAdapter extends BaseRecyclerAdapter<BannerModle> {

    private Context context;
    /**
     * -1 means nothing is selected, because no row position can equal it.
     */
    private int selectedPosition = -1;

    public NavigationAdapter(Context context) {
        this.context = context;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Only stores the index. Rows restyle on their next bind, so the caller has to refresh the
     * rows that are visible.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent without attaching, so the layout parameters of the item layout
        // are kept.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_taoka_small_navigation, parent, false);
        return new NavigationHolder(itemView);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, BannerModle bannerModle) {
        if (holder instanceof NavigationHolder) {
            bindData((NavigationHolder) holder, bannerModle, position);
        }
    }

    private void bindData(NavigationHolder holder, BannerModle modle,int position){
        // Both branches set the background and the text colour, so a recycled row never keeps the
        // selected style.
        if (selectedPosition == position) {
            holder.titleView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.taoka_small_navigation_selected_style));
            holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.titleView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.taoka_small_navigation_style));
            holder.titleView.setTextColor(context.getResources().getColor(R.color.gray));
        }
        // modle must not be null, because its title is read without a check.
        holder.titleView.setText(modle.getBanner_title());
    }

    private void initViews(NavigationHolder holder, View view) {
        holder.titleView = (TextView) view.findViewById(R.id.tv_small_navigation);
    }

    /**
     * Binds titleView once, at construction, through initViews.
     */
    class NavigationHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        public NavigationHolder(View itemView) {
            super(itemView);
            initViews(this, itemView);
        }
    }
}
