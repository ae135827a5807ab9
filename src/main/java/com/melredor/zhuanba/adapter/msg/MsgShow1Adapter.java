package com.melredor.zhuanba.adapter.msg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.MsgTypeModle;
import com.melredor.zhuanba.utils.DateUtils;
import com.melredor.zhuanba.utils.DisplayOptionsUtil;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.utils.StringUtils;

import org.json.JSONObject;

/**
 * 消息模板1
 */
public class MsgShow1Adapter extends MsgBaseAdapter {

    private Context context;

    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

    /**
     * Both image fields are set once here and reused for every row that is bound.
     */
    private MsgShow1Adapter(Context context) {
        this.context = context;
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        displayOptions = DisplayOptionsUtil.getDisplayOptions();
    }

    public static MsgShow1Adapter newInstance(Context context){
        return new MsgShow1Adapter(context);
    }

    @Override
    public MsgBaseHolder createHolder() {
        return new MsgShow1Holder();
    }

    @Override
    public View createItemView() {
        return LayoutInflater.from(context).inflate(R.layout.item_msg_show1, null);
    }

    @Override
    public void initViews(MsgBaseHolder msgBaseHolder, View view) {
        // Acts only on its own holder type and ignores any other holder.
        if (msgBaseHolder instanceof MsgShow1Holder){
            initViews((MsgShow1Holder) msgBaseHolder, view);
        }
    }

    @Override
    public void bindData(MsgBaseHolder msgBaseHolder, MsgTypeModle msgTypeModle) {
        // Acts only on its own holder type and ignores any other holder.
        if (msgBaseHolder instanceof MsgShow1Holder){
            bindData((MsgShow1Holder) msgBaseHolder, msgTypeModle);
        }
    }

    private void initViews(MsgShow1Holder holder, View view){
        holder.iconView = (ImageView) view.findViewById(R.id.iv_icon);
        holder.newFlagView = view.findViewById(R.id.v_new_flag);
        holder.dateView = (TextView) view.findViewById(R.id.tv_date);
        holder.titleView = (TextView) view.findViewById(R.id.tv_title);
        holder.subtitleView = (TextView) view.findViewById(R.id.tv_subtitle);
        holder.commentLayout = (RelativeLayout) view.findViewById(R.id.rl_comment);
        holder.commentView = (TextView) view.findViewById(R.id.tv_comment);
        holder.contentView = (TextView) view.findViewById(R.id.tv_content);
    }

    private void bindData(MsgShow1Holder holder, MsgTypeModle modle){
        // Rows are recycled, so the views that a previous bind may have shown are hidden first.
        holder.newFlagView.setVisibility(View.GONE);
        holder.commentLayout.setVisibility(View.GONE);

        holder.dateView.setText(DateUtils.formatSmartTime(modle.getLatestMessageDate()));

        String icon = modle.getIcon();
        if (!StringUtils.isEmpty(icon)) {
            holder.iconView.setVisibility(View.VISIBLE);
            imageLoader.displayImage(icon, holder.iconView, displayOptions);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }

        try {
            // action is parsed as JSON into a BannerModle. Any exception while parsing or reading
            // it is swallowed, and the row falls through to the plain layout below.
            BannerModle bannerModle = JsonUtils.parseObject(new JSONObject(modle.getAction()), BannerModle.class);
            if (bannerModle != null) {
                String subName = bannerModle.getSub_name();
                // The comment layout needs both sub_name and banner_title. If either is missing,
                // the row falls back to the plain layout.
                if (!StringUtils.isEmpty(subName)) {
                    String banner = bannerModle.getBanner_title();
                    if (!StringUtils.isEmpty(banner)) {
                        holder.commentLayout.setVisibility(View.VISIBLE);
                        holder.subtitleView.setVisibility(View.GONE);
                        // The prefix is "@" plus the nickname stored under "uer_nick_name" plus
                        // ":". Only the prefix is highlighted. For example, "@ab:" colours
                        // characters 0 to 4.
                        String prefix = "@" + PrefUtils.getString(context, "uer_nick_name") + ":";
                        holder.commentView.setText(StringUtils.highlight(prefix + banner, context.getResources().getColor(R.color.detail_tag),0, prefix.length()));
                        // The title is sub_name followed by name, and only the sub_name part is
                        // highlighted.
                        String title = subName + modle.getName();
                        holder.titleView.setText(StringUtils.highlight(title, context.getResources().getColor(R.color.detail_tag),0, subName.length()));
                        holder.contentView.setText(modle.getSummary());
                        // Returning here skips the fallback, which would otherwise overwrite the
                        // title and show the subtitle again.
                        return;
                    }
                }
            }
        } catch (Exception e) {
        }
        // Fallback row: the plain name is the title and the summary goes in the subtitle, while
        // commentLayout stays hidden from the reset above.
        holder.titleView.setText(modle.getName());
        holder.subtitleView.setVisibility(View.VISIBLE);
        holder.subtitleView.setText(modle.getSummary());
    }

    class MsgShow1Holder extends MsgBaseHolder {
        ImageView iconView;
        View newFlagView;
        TextView dateView;
        TextView titleView;
        TextView subtitleView;
        RelativeLayout commentLayout;
        TextView commentView;
        TextView contentView;
    }
}
