/*
 * Shows category groups, each row holding a group name and a nested grid of its sub-categories.
 * Rows are reused through a holder stored in the view tag. On every bind, a fresh grid adapter is
 * filled with the group's list, and a click on a grid cell opens a search result for that
 * sub-category through the hosting activity.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.bean.CategoryListModle;
import com.melredor.zhuanba.bean.CategoryModle;
import com.melredor.zhuanba.bean.SearchUrlModle;
import com.melredor.zhuanba.view.MyGridView;

import java.util.LinkedList;
import java.util.List;

public class CategoryListAdapter extends BaseAdapter
{
    public List<CategoryListModle> categories = new LinkedList<CategoryListModle>();
    private Context context;
    /**
     * Holds only the grid adapter created by the most recent bind; each row's grid keeps its own
     * instance.
     */
    private CategoryAdapter3 gridAdapter;

    public static CategoryListAdapter create(Context context)
    {
        return new CategoryListAdapter(context);
    }

    private CategoryListAdapter(Context context)
    {
        this.context = context;
    }

    public void addCategories(List<CategoryListModle> categories)
    {
        // If all incoming groups are already present by equals, nothing is added; otherwise new
        // ones are appended in order. Observers are notified either way.
        if (categories != null && !this.categories.containsAll(categories))
        {
            if (categories != null && categories.size() > 0)
            {
                for (CategoryListModle category : categories)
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
        CategoryListViewHolder holder;
        if (convertView == null)
        {
            holder = new CategoryListViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_category_right, null);
            bindViews(holder, convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (CategoryListViewHolder) convertView.getTag();
        }
        bindData(holder, categories.get(position));
        return convertView;
    }

    private void bindViews(CategoryListViewHolder holder, View convertView)
    {
        holder.nameText = (TextView) convertView.findViewById(R.id.tv_category_name);
        holder.shopGrid = (MyGridView) convertView.findViewById(R.id.gv_categorys);
    }

    public void bindData(CategoryListViewHolder viewHolder, final CategoryListModle category)
    {
        final LinkedList<CategoryModle> shops = category.getShops();
        viewHolder.nameText.setText(category.getName());
        // A group with no sub-category list gets an empty one, so the grid shows no cells instead
        // of receiving null.
        bindShops(viewHolder, shops != null ? shops : new LinkedList<CategoryModle>());
    }

    private void bindShops(CategoryListViewHolder viewHolder, final LinkedList<CategoryModle> shops)
    {
        // A new adapter is created on every bind, which replaces whatever the recycled grid showed
        // before.
        gridAdapter = new CategoryAdapter3(context);
        viewHolder.shopGrid.setAdapter(gridAdapter);
        gridAdapter.appendCategories(shops);
        // The click handler indexes the same list the grid was filled from, so a grid position
        // maps straight to a sub-category. The context must be a BaseActivity or the cast throws
        // ClassCastException. The search is typed "category" and carries the sub-category's id and
        // name.
        viewHolder.shopGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                ((BaseActivity) context).openSearchResult(new SearchUrlModle("category", shops.get(position).getId(), shops.get(position).getName()), null);
            }
        });
    }

    static final class CategoryListViewHolder
    {
        TextView nameText;
        MyGridView shopGrid;
    }

}
