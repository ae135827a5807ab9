/*
 * Feeds a navigation list of search categories: each SearchNavigationItemModle becomes a text row.
 * The row at selectedIndex is colored with main_color and the rest with default_text_color.
 * addItems merges items without duplicates and clear removes them all.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.SearchNavigationItemModle;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索导航条adapter
 */
public class SearchNavigationAdapter extends BaseAdapter {

    private Context context;// 运行上下文

    /**
     * Position of the highlighted row; it starts at the first row and is not range-checked.
     */
    private int selectedIndex = 0;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Sends no change notification, so the colors update only when the caller refreshes the list
     * or rows rebind.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    private List<SearchNavigationItemModle> items = new ArrayList<>();

    public SearchNavigationAdapter(Context context) {
        this.context = context;
    }

    public void addItems(List<SearchNavigationItemModle> items) {
        if (items != null && items.size() > 0) {
            // Skips the whole pass, and the notification, when every given item is already present
            // by equals; otherwise adds only the new ones, in order.
            if (!this.items.containsAll(items)) {
                for (SearchNavigationItemModle item : items) {
                    if (!this.items.contains(item)) {
                        this.items.add(item);
                    }
                }
                notifyDataSetChanged();
            }
        }
    }

    public void clear() {
        this.items.clear();
        // Always notifies, even when the list was already empty.
        notifyDataSetChanged();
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
        NavigationHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_navigation_new, parent, false);
            holder = new NavigationHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.f_search_navigaton_lv_item_text);
            convertView.setTag(holder);
        } else {
            holder = (NavigationHolder) convertView.getTag();
        }

        SearchNavigationItemModle model = items.get(position);
        holder.textView.setText(model.getContent());

        // Color is set in both branches because a recycled row may carry the highlight from
        // another position.
        if (position == selectedIndex ) {
            holder.textView.setTextColor(context.getResources().getColor(R.color.main_color));
        } else {
            holder.textView.setTextColor(context.getResources().getColor(R.color.default_text_color));
        }

        return convertView;
    }


    private class NavigationHolder {
        TextView textView;
    }

}
