/*
 * Base for RecyclerView adapters that can show one optional header view before the data rows and
 * one optional footer after them. Adapter positions map to data indices by subtracting one when a
 * header exists. getItemCount, getItemViewType and getDataPosition all apply that same offset, so
 * they must change together. Subclasses create and bind only data rows; header and footer are
 * wrapped in FixedViewHolder and left unbound, and grid layouts give them a full row.
 */
package com.melredor.zhuanba.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public static final int TYPE_HEADER = 0;

    public static final int TYPE_FOOTER = -1;

    public static final int TYPE_ITEM = 1;

    private View headerView;

    private View footerView;

    private LinkedList<T> items = new LinkedList<>();

    private ItemClickListener<T> itemClickListener;

    public void setOnItemClickListener(ItemClickListener<T> itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

    public void setHeaderView(View headerView)
    {
        this.headerView = headerView;
        // Reports the header as inserted at position 0, which shifts every data row down by one.
        notifyItemInserted(0);
    }

    public void setFooterView(View footerView)
    {
        this.footerView = footerView;
        // The field is set first so getItemCount already counts the footer, making getItemCount()
        // - 1 the footer's own slot. With 3 data rows and no header, that is position 3.
        notifyItemInserted(getItemCount() - 1);
    }

    public LinkedList<T> getItems()
    {
        return this.items;
    }

    public View getHeaderView()
    {
        return headerView;
    }

    public View getFooterView()
    {
        return footerView;
    }

    public interface ItemClickListener<T>
    {
        void onItemClick(View view, int position, T item);
    }

    /**
     * 追加数据
     */
    public void appendItems(List<T> items)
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
     * 插入数据
     */
    public int insertItems(List<T> items, int position)
    {
        // Position is a data index, and inserted items keep their incoming order. The return value
        // is the index just past the last inserted item: inserting [c, d] at 1 into [a, b] gives
        // [a, c, d, b] and returns 3, and if c was already present it gives [a, d, b] and returns
        // 2. A position beyond the end inserts nothing and returns the current size.
        if (position > this.items.size())
        {
            return this.items.size();
        }

        if (items != null && !this.items.containsAll(items))
        {
            if (items != null && items.size() > 0)
            {
                for (T item : items)
                {
                    if (!this.items.contains(item))
                    {
                        this.items.add(position, item);
                        position++;
                    }
                }
            }
        }
        notifyDataSetChanged();
        return position;
    }

    /**
     * 直接对数据列表赋值
     */
    public void assignItems(List<T> items)
    {
        // Null or empty input leaves the current list untouched; other input is copied, and
        // observers are not notified.
        if (items != null && items.size() > 0)
        {
            this.items = new LinkedList<T>(items);
        }
    }

    /**
     * 直接修改
     */
    public void setItems(List<T> items)
    {
        // The old list is cleared before being replaced, so null input leaves an empty list rather
        // than the previous data.
        this.items.clear();
        if (items != null)
        {
            this.items = new LinkedList<T>(items);
        }
        notifyDataSetChanged();
    }

    public void clearItems()
    {
        this.items.clear();
        notifyDataSetChanged();
    }

    /**
     * 注意返回的类型不能是TYPE_HEADER或TYPE_FOOTER
     */
    protected int getDataItemType(int position)
    {
        return TYPE_ITEM;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Example with a header, a footer and 3 data rows: getItemCount is 5, position 0 is the
        // header, 4 is the footer, and position 2 becomes data index 1 for getDataItemType.
        if (headerView == null && footerView == null)
        {
            return getDataItemType(position);
        }
        if (footerView != null && position == getItemCount() - 1)
        {
            return TYPE_FOOTER;
        }
        if (headerView != null)
        {
            if (position == 0)
            {
                return TYPE_HEADER;
            }
            position--;
        }
        return getDataItemType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The same header or footer View instance is wrapped each time a holder of that type is
        // created.
        if (headerView != null && viewType == TYPE_HEADER)
        {
            return new FixedViewHolder(headerView);
        }
        else if (footerView != null && viewType == TYPE_FOOTER)
        {
            return new FixedViewHolder(footerView);
        }
        else
        {
            return createItemViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Header and footer holders carry no data, so binding stops here for them.
        if (getItemViewType(position) == TYPE_HEADER)
        {
            return;
        }
        if (getItemViewType(position) == TYPE_FOOTER)
        {
            return;
        }
        // The data index and item are captured at bind time, so the click callback reports the
        // values from the last bind of this row.
        final int dataPosition = getDataPosition(holder);
        final T item = this.items.get(dataPosition);
        bindViewHolder(holder, dataPosition, item);
        if (this.itemClickListener != null)
        {
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    itemClickListener.onItemClick(view, dataPosition, item);
                }
            });
        }
    }

    /**
     * 处理GridLayoutManager情况下的布局
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager)
        {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
            {
                @Override
                public int getSpanSize(int position)
                {
                    int itemViewType = getItemViewType(position);
                    switch (itemViewType)
                    {
                        case TYPE_HEADER:
                        case TYPE_FOOTER:
                            // Header and footer take every column of the grid; each data row takes
                            // one.
                            return gridLayoutManager.getSpanCount();
                        default:
                            return 1;
                    }
                }
            });
        }
    }

    /**
     * 处理StaggeredGridLayoutManager情况下的布局
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
    {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Only the holder at adapter position 0, which is the header when one is set, spans all
        // columns of a staggered grid.
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams)
        {
            if (holder.getPosition() == 0)
            {
                StaggeredGridLayoutManager.LayoutParams sglp = (StaggeredGridLayoutManager.LayoutParams) lp;
                sglp.setFullSpan(true);
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder)
    {
        super.onViewRecycled(holder);
    }

    /**
     * Converts an adapter position to a data index: with a header, adapter position 3 is data
     * index 2.
     */
    public int getDataPosition(RecyclerView.ViewHolder holder)
    {
        int position = holder.getPosition();
        if (headerView != null)
        {
            position--;
        }
        return position;
    }

    protected int getDataCount()
    {
        return items.size();
    }

    @Override
    public int getItemCount()
    {
        // With both views set, the count is the data count plus 2; with only one set, it is the
        // data count plus 1.
        int count = getDataCount();
        if (footerView == null)
        {
            return headerView != null ? count + 1 : count;
        }
        else if (headerView == null)
        {
            return footerView != null ? count + 1 : count;
        }
        else
        {
            return count + 2;
        }
    }

    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    public abstract void bindViewHolder(RecyclerView.ViewHolder holder, int position, T item);

    public class FixedViewHolder extends RecyclerView.ViewHolder
    {
        public FixedViewHolder(View v)
        {
            super(v);
        }

    }
}
