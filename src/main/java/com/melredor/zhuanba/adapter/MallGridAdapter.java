/*
 * Supplies image-only grid cells for a list of BannerModle entries, sized so that three of them
 * fit across the screen. It uses the same holder-in-tag recycling as the category grid. Entries
 * come in through addItems, which skips entries already present, or setItems, and each position's
 * picture is loaded with the adapter's Glide request options. The Context given at creation must
 * be a BaseActivity, because it is cast to one when cells are sized.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.utils.GlideUtils;
import com.melredor.zhuanba.utils.ScreenUtils;
import com.melredor.zhuanba.view.ImageNetView;

import java.util.ArrayList;
import java.util.List;

public class MallGridAdapter extends BaseAdapter {

    private Context context;

    public List<BannerModle> items = new ArrayList<BannerModle>();

    private com.bumptech.glide.request.RequestOptions imageOptions;

    public com.bumptech.glide.request.RequestOptions getImageOptions() {
        return imageOptions;
    }

    public void setImageOptions(com.bumptech.glide.request.RequestOptions imageOptions) {
        this.imageOptions = imageOptions;
    }

    public static MallGridAdapter create(Context context) {
        return new MallGridAdapter(context);
    }

    public MallGridAdapter(Context context) {
        this.context = context;

        imageOptions = GlideUtils.ImageOptions.create(false);
    }

    public void addItems(List<BannerModle> items) {
        if (items != null && !this.items.containsAll(items) && items.size() > 0) {
            // Skips a null, empty or fully contained batch. Otherwise it appends only the elements
            // not already present, so [A] plus [A,B,B] gives [A,B].
            for (BannerModle tempModle : items) {
                if (!this.items.contains(tempModle)) {
                    this.items.add(tempModle);
                }
            }
        }

        notifyDataSetChanged();
    }

    public void setItems(List<BannerModle> items) {
        // Keeps the caller's list reference and does not notify. Later add and clear calls mutate
        // that list.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MallHolder holder;

        if (convertView == null) {
            holder = new MallHolder();
            // attachToRoot is false so the grid itself adds the cell. The inflated image's layout
            // params are adjusted in bindViews.
            convertView = LayoutInflater.from(context).inflate(
                  R.layout.item_search_mall, parent,false);
            bindViews(holder, convertView);

            convertView.setTag(holder);
        } else {
            holder = (MallHolder) convertView.getTag();
        }

        bindItem(holder, items.get(position));
        return convertView;
    }

    private void bindViews(MallHolder holder, View convertView) {
        holder.imageView = (ImageNetView) convertView.findViewById(R.id.iv_search_mall);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)holder.imageView.getLayoutParams();
        // Subtracts four paddings from the screen width and splits the rest into three columns.
        // For a 1080 px screen and a 15 px padding, this gives (1080 - 60) / 3 = 340 px. The cast
        // needs the Context to be a BaseActivity, and the image's params must be
        // LinearLayout.LayoutParams.
        layoutParams.width = (ScreenUtils.getScreenWidth((BaseActivity) context) - 4 * context.getResources()
                .getDimensionPixelSize(R.dimen.tao_ka_padding_left_right)) / 3;
        // The height is four fifths of the width, for example 340 * 4 / 5 = 272 px, with integer
        // division dropping any remainder.
        layoutParams.height = (layoutParams.width * 4) / 5;
        holder.imageView.setLayoutParams(layoutParams);
    }

    private void bindItem(MallHolder holder, BannerModle modle) {
        if (modle != null) {
            // The picture is loaded on every bind, with no check for an empty URL.
            holder.imageView.loadImage(modle.getBanner_pic(), imageOptions);
        }
    }

    static final class MallHolder {
        ImageNetView imageView;
    }
}
