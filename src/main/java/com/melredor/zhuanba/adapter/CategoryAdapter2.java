/*
 * Shows a column of category names, where each item's own selected flag decides its colors and the
 * color of a thin accent line beside it. Categories are added without duplicates through
 * addCategories. getView reuses rows through a holder kept in each view's tag before binding the
 * category at that index.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.CategoryItemModle;

import java.util.LinkedList;
import java.util.List;

public class CategoryAdapter2 extends BaseAdapter
{
    public List<CategoryItemModle> categories = new LinkedList<CategoryItemModle>();
    private Context context;

    public static CategoryAdapter2 create(Context context)
    {
        return new CategoryAdapter2(context);
    }

    /**
     * Private, so instances come from create.
     */
    private CategoryAdapter2(Context context)
    {
        this.context = context;
    }

    public void addCategories(List<CategoryItemModle> categories)
    {
        // Nothing is added if every incoming category is already present by equals. Otherwise only
        // new ones are appended, in input order. Observers are notified either way.
        if (categories != null && !this.categories.containsAll(categories))
        {
            if (categories != null && categories.size() > 0)
            {
                for (CategoryItemModle category : categories)
                {
                    if (!this.categories.contains(category))
                    {
                        this.categories.add(category);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    public void clearCategories()
    {
        categories.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return categories.size();
    }

    @Override
    public Object getItem(int position)
    {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        CategoryViewHolder holder;
        if (convertView == null)
        {
            holder = new CategoryViewHolder();
            // Inflated with a null parent, so layout attributes on the row's root element are not
            // resolved against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_category_left, null);
            bindViews(holder, convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (CategoryViewHolder) convertView.getTag();
        }
        bindData(holder, categories.get(position));
        return convertView;
    }

    private void bindViews(CategoryViewHolder holder, View convertView)
    {
        holder.nameText = (TextView) convertView.findViewById(R.id.tv_category_name);
        holder.orangeLine = (TextView) convertView.findViewById(R.id.tv_orange_line);
    }

    private void bindData(CategoryViewHolder holder, CategoryItemModle category)
    {
        // Selection lives on the model, not in the adapter, so changing which category is
        // highlighted means updating the items' flags and then notifying.
        holder.nameText.setText(category.getName());
        if (category.isSelected())
        {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.orange_light));
            holder.nameText.setBackgroundResource(R.color.activity_bg_color);
            holder.orangeLine.setBackgroundResource(R.color.orange_light);
        }
        else
        {
            // Both branches set the text color, the text background and the line background, so a
            // recycled row never keeps the previous category's selected look.
            holder.nameText.setTextColor(context.getResources().getColor(R.color.black));
            holder.nameText.setBackgroundResource(R.color.white);
            holder.orangeLine.setBackgroundResource(R.color.white);
        }
    }

    static final class CategoryViewHolder
    {
        TextView nameText;
        TextView orangeLine;//橘黄色背景的细线
    }

}
