/*
 * Generic base for list adapters that keeps items in a shared ArrayList and gives subclasses a
 * Glide request-options object for loading images. Subclasses supply getView and the other adapter
 * methods; the methods here change the list and then notify observers.
 */
package com.melredor.zhuanba.adapter;

import android.widget.BaseAdapter;

import com.melredor.zhuanba.utils.GlideUtils.ImageOptions;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter
{
    protected com.bumptech.glide.request.RequestOptions requestOptions = ImageOptions.create(false);
    public List<T> items = new ArrayList<T>();

    /**
     * 追加不重复的项
     */
    public void addUniqueItems(List<T> items)
    {
        if (items != null && !this.items.containsAll(items))
        {
            if (items != null && items.size() > 0)
            {
                for (T item : items)
                {
                    if (!this.items.contains(item))
                    {
                        this.items.add(item);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 追加项
     */
    public void appendItems(List<T> items)
    {
        // Unlike addUniqueItems, this appends every item, including ones already present; null or
        // empty input only triggers the notification.
        if (items != null && items.size() > 0)
        {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * 清空数据项
     */
    public void clearItems()
    {
        items.clear();
        notifyDataSetChanged();
    }
}
