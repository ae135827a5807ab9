package com.melredor.zhuanba.adapter.msg;

import android.view.View;
import android.view.ViewGroup;

import com.melredor.zhuanba.adapter.BaseListAdapter;
import com.melredor.zhuanba.bean.MsgTypeModle;
import com.melredor.zhuanba.utils.DateUtils;

/**
 * Base for message list adapters. Subclasses supply the holder, the item view, the child view
 * lookup and the binding, while getView handles reuse of convertView.
 */
public abstract class MsgBaseAdapter extends BaseListAdapter<MsgTypeModle> {

    public abstract MsgBaseHolder createHolder();

    public abstract View createItemView();

    public abstract void initViews(MsgBaseHolder msgBaseHolder, View view);

    public abstract void bindData(MsgBaseHolder msgBaseHolder, MsgTypeModle msgTypeModle);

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
        MsgBaseHolder holder;
        // A new row creates its holder and view, looks up the child views once, and stores the
        // holder in the tag. A reused row reads the holder back, so the tag must hold the
        // subclass's holder type.
        if ( convertView == null ) {
            holder = createHolder();
            convertView = createItemView();
            initViews(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (MsgBaseHolder) convertView.getTag();
        }

        bindData(holder, items.get(position));

        return convertView;
    }

    /**
     * After validation, characters 0 to 9 are treated as the date and characters 11 to 15 as the
     * time shown, so the input needs at least 16 characters. Today shows only the time, one or two
     * days ago adds "昨天" or "前天", and older dates use formatChineseDateTime.
     */
    public String formatTime(String time){
        if (!DateUtils.isValidDateTime(time)){
            return "";
        }
        if (DateUtils.isToday(time.substring(0,10))){
            return time.substring(11,16);
        }else if (DateUtils.isDaysAgo(time.substring(0,10),1)){
            return "昨天 "+time.substring(11,16);
        }else if (DateUtils.isDaysAgo(time.substring(0,10),2)){
            return "前天 "+time.substring(11,16);
        }else {
            return DateUtils.formatChineseDateTime(time);
        }
    }

    public abstract static class MsgBaseHolder{

    }
}
