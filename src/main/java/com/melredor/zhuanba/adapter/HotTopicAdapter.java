package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.ImageNetView;

/**
 * 热门专题列表adapter
 */
public class HotTopicAdapter extends BaseRecyclerAdapter<BannerModle> {

    private Context context;

    /**
     * When false, at most maxCount items are listed; when true, every item in the list is shown.
     */
    private boolean showAll = false;

    /**
     * Cap used by getDataCount while showAll is false. With the default 4, a list of 10 items
     * shows 4 and a list of 3 shows 3.
     */
    private int maxCount = 4;

    /**
     * Private so that instances are created through newInstance.
     */
    private HotTopicAdapter(Context context) {
        this.context = context;
    }

    public boolean getShowAll() {
        return showAll;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public static HotTopicAdapter newInstance(Context context){
        return new HotTopicAdapter(context);
    }

    @Override
    protected int getDataCount() {
        // Truncates only when the list is longer than the cap, so a short list is never padded.
        // The count is recomputed on every call, so a change to showAll or maxCount shows only
        // once the list is redrawn.
        if (getItems().size() > maxCount && !showAll){
            return maxCount;
        }
        return getItems().size();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_hot_topics_new, parent, false);
        return new HotTopicHolder(itemView);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, BannerModle modle) {
        if (holder instanceof HotTopicHolder) {
            bindData((HotTopicHolder) holder, modle);
        }
    }

    private void initViews(HotTopicHolder holder, View view) {
        holder.signView = (TextView) view.findViewById(R.id.tv_hot_topic_sign);
        holder.titleView = (TextView) view.findViewById(R.id.tv_hot_topic_title);
        holder.flagView = (ImageNetView) view.findViewById(R.id.inv_hot_topic_flag);
    }

    private void bindData(HotTopicHolder holder, BannerModle modle){
        if (modle != null) {
            String titleColor = JsonUtils.getParam(modle.getBanner_params(), "titleColor");
            if (!StringUtils.isEmpty(titleColor)) {
                holder.titleView.setTextColor(Color.parseColor(titleColor));
            }
            holder.titleView.setText(modle.getBanner_title());
            String signstr = modle.getBanner_pic();
            if (!StringUtils.isEmpty(signstr)) {
                if (signstr.startsWith("http://") || signstr.startsWith("https://")) {
                    holder.flagView.setImageNetUrl(signstr);
                    holder.signView.setVisibility(View.GONE);
                    holder.flagView.setVisibility(View.VISIBLE);
                } else {
                    // The signView background in the layout must be a GradientDrawable, or this
                    // cast throws ClassCastException. The fill, stroke and text colour below
                    // change that drawable directly.
                    GradientDrawable gradientDrawable = (GradientDrawable) holder.signView.getBackground().mutate();
                    String bgC = JsonUtils.getParam(modle.getBanner_params(), "preColor");
                    if (!StringUtils.isEmpty(bgC)) {
                        gradientDrawable.setColor(Color.parseColor(bgC));
                    } else {
                        // When preColor is absent, the fill falls back to white.
                        gradientDrawable.setColor(context.getResources().getColor(R.color.white));
                    }
                    String bC = JsonUtils.getParam(modle.getBanner_params(), "preBorderColor");
                    if (!StringUtils.isEmpty(bC)) {
                        // A border is added only when preBorderColor is given. Its width is 0.8dp,
                        // converted to pixels by dpToPx.
                        gradientDrawable.setStroke(CommonUtils.dpToPx(context, 0.8f), Color.parseColor(bC));
                    }
                    String tC = JsonUtils.getParam(modle.getBanner_params(), "preTitleColor");
                    if (!StringUtils.isEmpty(tC)) {
                        holder.signView.setTextColor(Color.parseColor(tC));
                    } else {
                        holder.signView.setTextColor(context.getResources().getColor(R.color.main_color));
                    }
                    holder.signView.setText(signstr);
                    holder.signView.setVisibility(View.VISIBLE);
                    holder.flagView.setVisibility(View.GONE);
                }
            } else {
                // An empty banner_pic hides both the tag and the image, leaving only the title.
                holder.signView.setVisibility(View.GONE);
                holder.flagView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Looks up its child views once, at construction, through initViews.
     */
    class HotTopicHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        TextView signView;

        ImageNetView flagView;

        public HotTopicHolder(View itemView) {
            super(itemView);
            initViews(this, itemView);
        }
    }
}
