/*
 * Supplies the grid cells of a single filter group to an AdapterView: one title per option, with
 * at most six cells while collapsed and all of them when expanded. The cell at selectedPosition is
 * highlighted, and priceMode chooses which of two colour and background schemes is used for both
 * highlighted and plain cells. The setters for expanded, selected position and price mode do not
 * notify, so the caller must redraw afterwards; addItems and clearItems notify on their own.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.SearchNavigationItemModle;

import java.util.ArrayList;
import java.util.List;

public class SearchFilterAdapter extends BaseAdapter {

    private boolean expanded = false;
    /**
     * -1 highlights no cell, since no position equals it.
     */
    private int selectedPosition = -1;
    private List<SearchNavigationItemModle> items = new ArrayList<>();
    private Context context;

    private boolean priceMode = false;//是否是价格区间选择

    public SearchFilterAdapter(Context context) {
        this.context = context;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public boolean isPriceMode() {
        return priceMode;
    }

    public void setPriceMode(boolean priceMode) {
        this.priceMode = priceMode;
    }


    /**
     * Nothing happens, and no notify is sent, when the list is null, empty or already fully
     * contained. Otherwise options equal to an existing one are skipped, including repeats inside
     * the list itself: items [A,B] plus [B,C,C] gives [A,B,C] and a single notify.
     */
    public void addItems(List<SearchNavigationItemModle> list) {
        if (null != list && list.size() > 0 && !items.containsAll(list)) {
            for (SearchNavigationItemModle model : list) {
                if (!items.contains(model)) {
                    items.add(model);
                }
            }
            notifyDataSetChanged();
        }
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: 9 items give 6 cells collapsed and 9 expanded; 4 items give 4 cells either way.
        if (isExpanded()) {
            return items.size();
        } else {
            if (items.size() > 6) {
                return 6;
            } else {
                return items.size();
            }
        }
    }

    @Override
    public Object getItem(int position) {
        // Reads the full list, so positions past the collapsed count of six still resolve here.
        return items.get(position);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final SearchNavigationItemModle model = items.get(position);
        FilterViewHolder holder;
        if (null == convertView) {
            holder = new FilterViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_filter_mgv, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.tv_filter_title);
            // The smaller text size is set only when the cell is first inflated, so a reused view
            // keeps whatever size it got at creation.
            if (priceMode){
                holder.title.setTextSize(13.0F);
            }
            convertView.setTag(holder);
        } else {
            holder = (FilterViewHolder) convertView.getTag();
        }
        holder.title.setText(model.getTitle());
        // Colour and background are set on every call for both the selected and the unselected
        // case, so a reused cell never keeps a stale highlight.
        if (priceMode) {
            if (selectedPosition == position) {
                holder.title.setTextColor(context.getResources().getColor(R.color.filter_price_color));
                holder.title.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.filter_price_main_color_style));
            } else {
                holder.title.setTextColor(context.getResources().getColor(R.color.filter_title_color));
                holder.title.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.filter_price_gary_style));
            }
        } else {
            if (selectedPosition == position) {
                holder.title.setTextColor(context.getResources().getColor(R.color.white));
                holder.title.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_light_main_color_frame));
            } else {
                holder.title.setTextColor(context.getResources().getColor(R.color.darkgray));
                holder.title.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_light_gray_white_frame));
            }
        }
        return convertView;
    }

    class FilterViewHolder {
        TextView title;
    }
}
