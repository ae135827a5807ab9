package com.melredor.zhuanba.adapter.msg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.MsgTypeModle;
import com.melredor.zhuanba.utils.DisplayOptionsUtil;
import com.melredor.zhuanba.utils.StringUtils;

/**
 * 消息模板2
 */
public class MsgShow2Adapter extends MsgBaseAdapter {
    private Context context;

    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

    /**
     * Both image fields are set once here and reused for every row that is bound.
     */
    private MsgShow2Adapter(Context context) {
        this.context = context;
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        displayOptions = DisplayOptionsUtil.getDisplayOptions();
    }

    public static MsgShow2Adapter newInstance(Context context){
        return new MsgShow2Adapter(context);
    }

    @Override
    public MsgBaseHolder createHolder() {
        return new MsgShow2Holder();
    }

    @Override
    public View createItemView() {
        return LayoutInflater.from(context).inflate(R.layout.item_msg_show2, null);
    }

    @Override
    public void initViews(MsgBaseHolder msgBaseHolder, View view) {
        if (msgBaseHolder instanceof MsgShow2Holder){
            initViews((MsgShow2Holder) msgBaseHolder, view);
        }
    }

    @Override
    public void bindData(MsgBaseHolder msgBaseHolder, MsgTypeModle msgTypeModle) {
        if (msgBaseHolder instanceof MsgShow2Holder){
            bindData((MsgShow2Holder) msgBaseHolder, msgTypeModle);
        }
    }

    private void initViews(MsgShow2Holder holder, View view){
        holder.iconView = (ImageView) view.findViewById(R.id.iv_image);
        holder.dateView = (TextView) view.findViewById(R.id.tv_date);
        holder.titleView = (TextView) view.findViewById(R.id.tv_title);
        holder.contentLayout = (RelativeLayout) view.findViewById(R.id.rl_content);
        holder.contentView = (TextView) view.findViewById(R.id.tv_content);
        holder.contentOnlyView = (TextView) view.findViewById(R.id.tv_content_only);
    }

    private void bindData(MsgShow2Holder holder, MsgTypeModle modle){
        String icon = modle.getIcon();
        // Icon visibility is set in both branches, so a recycled row never keeps the previous
        // row's state.
        if (!StringUtils.isEmpty(icon)) {
            holder.iconView.setVisibility(View.VISIBLE);
            imageLoader.displayImage(icon, holder.iconView, displayOptions);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }

        // These are two exclusive layouts. Without a name, the summary fills contentOnlyView. With
        // a name, the title and summary go into contentLayout. Both visibilities are set every
        // time for recycled rows.
        if (StringUtils.isEmpty(modle.getName())) {
            // 没有标题
            holder.contentLayout.setVisibility(View.GONE);
            holder.contentOnlyView.setVisibility(View.VISIBLE);
            holder.contentOnlyView.setText(modle.getSummary());
        } else {
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.contentOnlyView.setVisibility(View.GONE);
            holder.titleView.setText(modle.getName());
            holder.contentView.setText(modle.getSummary());
        }

        // formatTime returns an empty string for an invalid date, which leaves the date blank.
        holder.dateView.setText(formatTime(modle.getLatestMessageDate()));
    }

    class MsgShow2Holder extends MsgBaseHolder{
        ImageView iconView;
        TextView dateView;
        TextView titleView;
        RelativeLayout contentLayout;
        TextView contentView;
        TextView contentOnlyView;
    }
}
