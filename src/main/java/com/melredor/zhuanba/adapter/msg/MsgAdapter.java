package com.melredor.zhuanba.adapter.msg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.adapter.BaseListAdapter;
import com.melredor.zhuanba.bean.MsgTypeModle;
import com.melredor.zhuanba.utils.DateUtils;
import com.melredor.zhuanba.utils.DisplayOptionsUtil;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.utils.StringUtils;

/**
 * 消息列表
 */
public class MsgAdapter extends BaseListAdapter<MsgTypeModle> {

    private Context context;

    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

    /**
     * Both image fields are set once here and reused for every row that is bound.
     */
    private MsgAdapter(Context context) {
        this.context = context;
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        displayOptions = DisplayOptionsUtil.getDisplayOptions();
    }

    public static MsgAdapter newInstance(Context context){
        return new MsgAdapter(context);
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
        MsgHolder holder;
        // A new row inflates item_msg and stores its holder in the tag, and a reused row reads
        // that holder back.
        if ( convertView == null ) {
            holder = new MsgHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_msg, null);
            initViews(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (MsgHolder) convertView.getTag();
        }

        bindData(holder, items.get(position));

        return convertView;
    }

    private void initViews(MsgHolder holder, View view){
        holder.iconView = (ImageView) view.findViewById(R.id.iv_icon);
        holder.newFlagView = view.findViewById(R.id.v_new_flag);
        holder.dateView = (TextView) view.findViewById(R.id.tv_date);
        holder.titleView = (TextView) view.findViewById(R.id.tv_title);
        holder.subtitleView = (TextView) view.findViewById(R.id.tv_subtitle);

    }

    private void bindData(MsgHolder holder, MsgTypeModle msgTypeModle){
        // The dot is hidden first and then updateUnreadFlag decides. If that method fails, the dot
        // stays hidden.
        holder.newFlagView.setVisibility(View.GONE);
        if (!StringUtils.isEmpty(msgTypeModle.getIcon())) {
            holder.iconView.setVisibility(View.VISIBLE);
            imageLoader.displayImage(msgTypeModle.getIcon(), holder.iconView, displayOptions);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }
        holder.titleView.setText(msgTypeModle.getName());
        holder.subtitleView.setText(msgTypeModle.getSummary());

        updateUnreadFlag(holder.newFlagView, context, msgTypeModle);
        // The date is shown with formatSmartTime, not with the formatTime that the template
        // adapters use.
        holder.dateView.setText(DateUtils.formatSmartTime(msgTypeModle.getLatestMessageDate()));
    }

    /**
     * Shows the new-message dot when the stored last-viewed time for this type is missing, or is
     * not later than the latest message date, so equal times still show the dot. The key is the
     * prefix plus the type, so type 3 reads "msg_look_time_prefix3". The times are compared as
     * strings, so both must use the same fixed-width format for the ordering to hold.
     */
    private void updateUnreadFlag(View view, Context context, MsgTypeModle msgTypeModle){
        try {
            if (!StringUtils.isEmpty(msgTypeModle.getLatestMessageDate())) {
                String timeStr = PrefUtils.getString(context, "msg_look_time_prefix" + msgTypeModle.getType(), "");
                if (StringUtils.isEmpty(timeStr)) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    if (timeStr.compareTo(msgTypeModle.getLatestMessageDate()) > 0) {
                        view.setVisibility(View.GONE);
                    } else {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // With no latest message date, the dot is never shown.
                view.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any error while reading or comparing the times hides the dot.
            view.setVisibility(View.GONE);
        }
    }

    static final class MsgHolder{
        ImageView iconView;
        View newFlagView;
        TextView dateView;
        TextView titleView;
        TextView subtitleView;
    }
}
