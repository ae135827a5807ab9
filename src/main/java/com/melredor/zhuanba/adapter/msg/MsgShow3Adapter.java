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
 * 消息模板3
 */
public class MsgShow3Adapter extends MsgBaseAdapter {
    private Context context;

    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

    /**
     * Both image fields are set once here and reused for every row that is bound.
     */
    private MsgShow3Adapter(Context context) {
        this.context = context;
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        displayOptions = DisplayOptionsUtil.getDisplayOptions();
    }

    public static MsgShow3Adapter newInstance(Context context){
        return new MsgShow3Adapter(context);
    }

    @Override
    public MsgBaseHolder createHolder() {
        return new MsgShow3Holder();
    }

    @Override
    public View createItemView() {
        return LayoutInflater.from(context).inflate(R.layout.item_msg_show3, null);
    }

    @Override
    public void initViews(MsgBaseHolder msgBaseHolder, View view) {
        if (msgBaseHolder instanceof MsgShow3Holder){
            initViews((MsgShow3Holder) msgBaseHolder, view);
        }
    }

    @Override
    public void bindData(MsgBaseHolder msgBaseHolder, MsgTypeModle msgTypeModle) {
        if (msgBaseHolder instanceof MsgShow3Holder){
            bindData((MsgShow3Holder) msgBaseHolder, msgTypeModle);
        }
    }

    private void initViews(MsgShow3Holder holder, View view){
        holder.imageLayout = (RelativeLayout) view.findViewById(R.id.rl_image);
        holder.iconView = (ImageView) view.findViewById(R.id.iv_image);
        holder.dateView = (TextView) view.findViewById(R.id.tv_date);
        holder.titleView = (TextView) view.findViewById(R.id.tv_title);
        holder.contentView = (TextView) view.findViewById(R.id.tv_content);
        holder.tagView = (TextView) view.findViewById(R.id.tv_tag);
    }

    private void bindData(MsgShow3Holder holder, MsgTypeModle modle){
        String icon = modle.getIcon();
        // The tag is checked only when an icon exists. Without an icon, the whole imageLayout is
        // hidden and tagView is not touched.
        if (!StringUtils.isEmpty(icon)) {
            holder.imageLayout.setVisibility(View.VISIBLE);
            imageLoader.displayImage(icon, holder.iconView, displayOptions);
            // The tag is shown only when it is non-empty, so a recycled row does not keep an old
            // label.
            if (!StringUtils.isEmpty(modle.getTag())) {
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setText(modle.getTag());
            } else {
                holder.tagView.setVisibility(View.GONE);
            }
        } else {
            holder.imageLayout.setVisibility(View.GONE);
        }

        // Title, summary and date are set on every bind whether or not an icon is present.
        holder.titleView.setText(modle.getName());
        holder.contentView.setText(modle.getSummary());
        // formatTime returns an empty string for an invalid date, which leaves the date blank.
        holder.dateView.setText(formatTime(modle.getLatestMessageDate()));
    }

    class MsgShow3Holder extends MsgBaseHolder{
        ImageView iconView;
        TextView dateView;
        TextView titleView;
        TextView contentView;
        TextView tagView;
        RelativeLayout imageLayout;
    }
}
