/*
 * Shows a list of image URL strings as thumbnails, one item layout per string. Each bind loads the
 * string either through ImageLoaderUtil or through the view's own loadImage, depending on the
 * useImageLoader flag fixed at creation. The view's own loadImage uses the Glide RequestOptions
 * held by the adapter, which callers can replace before items are bound.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.request.RequestOptions;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.utils.GlideUtils;
import com.melredor.zhuanba.utils.image.loader.ImageLoaderUtil;
import com.melredor.zhuanba.view.ImageNetView;

public class ShowThumbnailAdapter extends BaseRecyclerAdapter<String> {

    private Context context;
    /**
     * Default Glide options built by GlideUtils; they are used only when useImageLoader is false.
     */
    private RequestOptions requestOptions = GlideUtils.ImageOptions.create(false);
    private boolean useImageLoader;

    public RequestOptions getRequestOptions() {
        return requestOptions;
    }

    public void setRequestOptions(RequestOptions requestOptions) {
        this.requestOptions = requestOptions;
    }

    private ShowThumbnailAdapter(Context context, boolean useImageLoader) {
        this.context = context;
        this.useImageLoader = useImageLoader;
    }

    public static ShowThumbnailAdapter create(Context context, boolean useImageLoader) {
        return new ShowThumbnailAdapter(context, useImageLoader);
    }

    private void bindViews(ThumbnailViewHolder holder, View v) {
        holder.thumbnail = (ImageNetView) v.findViewById(R.id.iv_kdj_show_thumbnail);
    }

    private void bindItem(ThumbnailViewHolder holder, String item) {
        // An empty string hides the thumbnail but keeps its space, so the neighbouring cells stay
        // in place.
        if (!"".equals(item)) {
            holder.thumbnail.setVisibility(View.VISIBLE);
            if (useImageLoader)
                ImageLoaderUtil.loadImage(holder.thumbnail, item, context);
            else {
                holder.thumbnail.loadImage(item, requestOptions);
            }
        } else {
            holder.thumbnail.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root's layout params in the item layout are dropped, and
        // the layout manager supplies default ones when the row is added.
        View view = LayoutInflater.from(context).inflate(R.layout.item_kdj_show_thumbnail, null);
        return new ThumbnailViewHolder(view);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, String item) {
        if (holder instanceof ThumbnailViewHolder) {
            bindItem(((ThumbnailViewHolder) holder), item);
        }
    }

    class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        ImageNetView thumbnail;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            bindViews(this, itemView);
        }
    }
}
