/*
 * Supplies grid or list cells for a list of BannerModle entries, each showing a network image and
 * an optional title on a white background. Callers fill the adapter through addItems, which skips
 * entries already present, or through setItems. The hosting AdapterView then pulls cells through
 * getCount and getView. getView inflates a cell only when none is recycled, keeps its child views
 * in a CategoryHolder stored as the view tag, and rebinds that holder for every position. Images
 * load with the adapter's Glide request options, which default to
 * GlideUtils.ImageOptions.create(false) and can be replaced.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.utils.GlideUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.ImageNetView;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {

    private Context context;
    private com.bumptech.glide.request.RequestOptions imageOptions;

    public List<BannerModle> items = new ArrayList<BannerModle>();

    public com.bumptech.glide.request.RequestOptions getImageOptions() {
        return imageOptions;
    }

    public void setImageOptions(com.bumptech.glide.request.RequestOptions imageOptions) {
        this.imageOptions = imageOptions;
    }

    public static CategoryAdapter create(Context context) {
        return new CategoryAdapter(context);
    }

    public CategoryAdapter(Context mContext) {
        this.context = mContext;
        this.imageOptions = GlideUtils.ImageOptions.create(false);
    }

    public void addItems(List<BannerModle> items) {
        // The whole batch is skipped when it is null, empty, or already fully contained (by
        // equals). Otherwise each element not yet present is appended, which also drops repeats
        // inside the batch. For example, [A,B] plus [B,C,C] gives [A,B,C].
        if (items != null && !this.items.containsAll(items) && items.size() > 0) {
            for (BannerModle tempModle : items) {
                if (!this.items.contains(tempModle)) {
                    this.items.add(tempModle);
                }
            }
        }

        // Runs even when nothing was added, so the view refreshes on every call.
        notifyDataSetChanged();
    }

    /**
     * Stores the caller's list itself without calling notifyDataSetChanged, so the caller must
     * notify. Later addItems and clearItems calls change that same list.
     */
    public void setItems(List<BannerModle> items) {
        this.items = items;
    }

    public void clearItems() {
        this.items.clear();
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
        // The id is just the position, so ids are not stable when items are added or cleared.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryHolder holder;

        if (convertView == null) {
            holder = new CategoryHolder();
            // The parent is passed with attachToRoot false so the row's XML layout params are
            // resolved against the grid without adding the view twice.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_category_list, parent, false);

            bindViews(holder, convertView);

            convertView.setTag(holder);
        } else {
            holder = (CategoryHolder) convertView.getTag();
        }

        // Binding runs for both new and recycled cells so a reused cell always shows the entry at
        // this position.
        bindItem(holder, items.get(position));
        return convertView;
    }

    private void bindViews(CategoryHolder holder, View convertView) {
        holder.imageView = (ImageNetView) convertView.findViewById(R.id.iv_category_photo);
        holder.titleView = (TextView) convertView.findViewById(R.id.tv_category_name);
        holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_bg);

        // The background is set once, when the cell is created, and is not touched again on reuse.
        holder.container.setBackgroundColor(context.getResources().getColor(R.color.white));
    }

    private void bindItem(CategoryHolder holder, BannerModle modle) {
        if (modle != null) {
            String picUrl = modle.getBanner_pic();
            // With an empty picture URL no load is started, so a recycled cell keeps whatever
            // image it showed before.
            if (!StringUtils.isEmpty(picUrl)) {
                holder.imageView.loadImage(picUrl,  imageOptions);
            }

            String title = modle.getBanner_title();
            // An empty title collapses the text view with GONE, and a non-empty one restores
            // VISIBLE, because the holder may come from a cell that hid it.
            if (StringUtils.isEmpty(title)) {
                holder.titleView.setVisibility(View.GONE);
            } else {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(title);
            }
        }
    }

    static final class CategoryHolder {
        ImageNetView imageView;
        TextView titleView;
        RelativeLayout container;
    }
}
