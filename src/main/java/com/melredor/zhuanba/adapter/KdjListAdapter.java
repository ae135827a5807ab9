/*
 * Backs an adapter-view list of YouHuiListModle rows, each with a thumbnail, a collect star, a
 * title, a date and a price. The items live in a LinkedList; addItems extends it without
 * duplicates, clear empties it, and both refresh the list. getView reuses a row and its
 * KdjViewHolder through the view tag before binding the item. A tap on the star reports the star
 * view and the row position to the OnCollectClickListener set by the owner.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.utils.image.loader.ImageLoaderUtil;
import com.melredor.zhuanba.view.ImageNetView;

import java.util.LinkedList;
import java.util.List;

public class KdjListAdapter extends BaseAdapter {
    private OnCollectClickListener listener;
    private List<YouHuiListModle> data;

    public List<YouHuiListModle> getData() {
        return data;
    }

    public void setData(List<YouHuiListModle> data) {
        this.data = data;
    }

    public void setListener(OnCollectClickListener listener) {
        this.listener = listener;
    }

    private Context context;
    private boolean useImageLoader;
    private int leftImageWidth;

    private KdjListAdapter(Context context, boolean useImageLoader) {
        this.context = context;
        this.useImageLoader = useImageLoader;
        // Starts empty so getCount works before any data arrives; setData replaces the list
        // outright and leaves refreshing to the caller.
        data = new LinkedList<>();
        leftImageWidth = context.getResources().getDimensionPixelOffset(R.dimen.kdj_list_left_image_width);
    }

    public static KdjListAdapter create(Context context) {
        return new KdjListAdapter(context, false);
    }

    public static KdjListAdapter create(Context context, boolean useImageLoader) {
        return new KdjListAdapter(context, useImageLoader);
    }

    public void addItems(List<YouHuiListModle> data) {
        // Skips the loop when every incoming item is already held. Otherwise each item not yet
        // present, compared with equals, is appended in order. The list is refreshed in every
        // case, including null or empty input.
        if (data != null && data.size() > 0 && !this.data.containsAll(data)) {
            for (YouHuiListModle item : data) {
                if (!this.data.contains(item))
                    this.data.add(item);
            }
        }
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items are inserted before
        // it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        KdjViewHolder holder;
        View baseView;
        // A null convertView means a fresh row: it is inflated, its views are looked up once, and
        // the holder is stored in the tag. A recycled row gets its holder back from that tag.
        if (convertView == null) {
            holder = new KdjViewHolder();
            // Inflated without a parent, so layout params declared on the item layout's root are
            // not applied.
            baseView = LayoutInflater.from(context).inflate(R.layout.item_kdj, null);
            bindViews(holder, baseView);
            baseView.setTag(holder);
        } else {
            baseView = convertView;
            holder = (KdjViewHolder) baseView.getTag();
        }
        bindItem(holder, data.get(position), position);
        return baseView;
    }

    private void bindViews(KdjViewHolder holder, View convertView) {
        holder.leftImage = (ImageNetView) convertView.findViewById(R.id.iv_kdj_left_image);
        holder.collectButton = (ImageNetView) convertView.findViewById(R.id.iv_kdj_collect);
        holder.title = (TextView) convertView.findViewById(R.id.tv_kdj_title);
        holder.time = (TextView) convertView.findViewById(R.id.tv_kdj_time);
        holder.price = (TextView) convertView.findViewById(R.id.tv_kdj_price);
    }

    private void bindItem(KdjViewHolder holder, YouHuiListModle item, final int position) {
        String imgsrc = item.getArticle_thumbnail();
        Log.e("Imgsrc", String.valueOf(imgsrc));
        // Only the empty string hides the image; any other value, null included, is passed on to a
        // loader.
        if (!"".equals(imgsrc)) {
            holder.leftImage.setVisibility(View.VISIBLE);
            // useImageLoader is fixed at creation and chooses the shared ImageLoaderUtil path over
            // the view's own loader.
            if (useImageLoader)
                ImageLoaderUtil.loadImage(holder.leftImage, imgsrc, context);
            else
                holder.leftImage.setImageNetUrlWithDefaultHold(imgsrc);
        } else {
            holder.leftImage.setVisibility(View.GONE);
        }
        // Collect flag "0" shows the empty star; any other value, null included, shows the checked
        // star.
        if ("0".equals(item.getCollect_flag())) {
            holder.collectButton.setImageResource(R.drawable.ic_star_normal);
        } else {
            holder.collectButton.setImageResource(R.drawable.ic_star_checked);
        }
        // A new click listener is set on each bind so that it captures this row's current
        // position. The collect listener has to be set before a star is tapped.
        holder.collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCollectClick((ImageView) v, position);
            }
        });
        holder.price.setText(item.getArticle_price());
        holder.time.setText(item.getArticle_format_date());
        holder.title.setText(item.getArticle_simpletitle());
    }

    static final class KdjViewHolder {
        ImageNetView leftImage;
        ImageNetView collectButton;
        TextView title;
        TextView time;
        TextView price;
    }

    public interface OnCollectClickListener {
        void onCollectClick(ImageView v, int pos);
    }
}
