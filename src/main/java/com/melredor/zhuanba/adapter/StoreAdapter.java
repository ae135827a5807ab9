package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavotix.common.image.ImageLoaderManager;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.SearchMallModle;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.utils.GlideUtils.ImageOptions;
import com.melredor.zhuanba.view.ImageNetView;

/**
 * Recycler adapter that draws each SearchMallModle as a single background image.
 */
public class StoreAdapter extends BaseRecyclerAdapter<SearchMallModle> {

    private Context context;
    private com.bumptech.glide.request.RequestOptions options = ImageOptions.create(false);

    /**
     * Private so that instances are created through newInstance.
     */
    private StoreAdapter(Context context) {
        this.context = context;
    }

    public com.bumptech.glide.request.RequestOptions getOptions() {
        return options;
    }

    public void setOptions(com.bumptech.glide.request.RequestOptions options) {
        this.options = options;
    }

    public static StoreAdapter newInstance(Context context){
        return new StoreAdapter(context);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_kfc_store, parent, false);
        return new StoreHolder(itemView);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, SearchMallModle modle) {
        if (holder instanceof StoreHolder) {
            bindData((StoreHolder) holder, modle);
        }
    }

    private void initViews(StoreHolder holder, View view) {
        holder.imageView = (ImageNetView) view.findViewById(R.id.iv_bg);

    }

    /**
     * modle must not be null, because its background image is read without a check.
     */
    private void bindData(StoreHolder holder, SearchMallModle modle){
        String backgroundImg = modle.getBackground_img();
        // Loads the image only when background_img is non-empty. Otherwise imageView is left as it
        // was.
        if ( ! StringUtils.isEmpty(backgroundImg) ) {
            ImageLoaderManager.getInstance().loadImage(context, backgroundImg, R.drawable.small_loadpic_empty_listpage, holder.imageView);
        }
    }

    /**
     * Binds imageView once, at construction, through initViews.
     */
    class StoreHolder extends RecyclerView.ViewHolder {

        ImageNetView imageView;

        public StoreHolder(View itemView) {
            super(itemView);
            initViews(this, itemView);
        }
    }
}
