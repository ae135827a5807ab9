/*
 * Backs a list-style view with banner titles and highlights the row at the selected position.
 * Callers fill the shared items list through addItems, which skips entries already present, or
 * through replaceItems. getView reuses recycled rows through a view holder stored in each row's
 * tag, then colors and labels the title from the item at that index.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.BannerModle;

import java.util.LinkedList;
import java.util.List;

public class BannerTabAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Index of the highlighted row. It starts at 0, so the first banner is drawn in the main color
     * until another position is set.
     */
    private int selectedPosition;
    public List<BannerModle> items = new LinkedList<BannerModle>();

    public static BannerTabAdapter create(Context context)
    {
        return new BannerTabAdapter(context);
    }

    public BannerTabAdapter(Context context)
    {
        this.context = context;
    }

    /**
     * Changes only what later getView calls draw; no change notification is sent here.
     */
    public void setSelectedPosition(int position)
    {
        selectedPosition = position;
    }

    public void addItems(List<BannerModle> banners)
    {
        // If every incoming banner is already present (by equals), nothing is added. Otherwise
        // each new one is appended in order, and a duplicate inside the input is added once
        // because contains checks the growing list. Observers are notified in both cases.
        if (banners != null && !items.containsAll(banners))
        {
            if (banners != null && banners.size() > 0)
            {
                for (BannerModle banner : banners)
                {
                    if (!items.contains(banner))
                    {
                        items.add(banner);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    public void replaceItems(List<BannerModle> banners)
    {
        // Adopts the caller's list object as the backing list instead of copying it, and sends no
        // change notification.
        this.items = banners;
    }

    public void clearItems()
    {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TagViewHolder viewHolder;
        if (convertView == null)
        {
            viewHolder = new TagViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bar_expand_item, null);
            bindViews(viewHolder, convertView);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (TagViewHolder) convertView.getTag();
        }
        BannerModle tag = items.get(position);
        bindData(viewHolder, tag, position);
        return convertView;
    }

    private void bindViews(TagViewHolder viewHolder, View convertView)
    {
        viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_tag);
    }

    private void bindData(TagViewHolder viewHolder, BannerModle banner, int position)
    {
        if (banner != null)
        {
            // Rows are recycled, so both branches set the color to keep a reused row from showing
            // the previous row's highlight.
            if (position == selectedPosition)
            {
                viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.main_color));
            }
            else
            {
                viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.top_category_scroll_view_text_normal_day));
            }
            viewHolder.titleView.setText(banner.getBanner_title());
        }
    }

    static final class TagViewHolder
    {
        TextView titleView;
    }

}
