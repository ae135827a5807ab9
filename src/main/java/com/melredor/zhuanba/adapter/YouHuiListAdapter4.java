/*
 * Binds a grid of article rows from YouHuiListModle items, each inflated from item_grid_list into
 * an ArticleHolder whose views are found once. Pictures load through ImageNetView.loadImage with a
 * shared Glide RequestOptions that callers may replace; a replacement applies to rows bound
 * afterwards.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.utils.GlideUtils.ImageOptions;
import com.melredor.zhuanba.view.ImageNetView;

public class YouHuiListAdapter4 extends BaseRecyclerAdapter<YouHuiListModle> {

    private Context context;
    private com.bumptech.glide.request.RequestOptions requestOptions = ImageOptions.create(false);

    public com.bumptech.glide.request.RequestOptions getRequestOptions() {
        return requestOptions;
    }

    public void setRequestOptions(com.bumptech.glide.request.RequestOptions requestOptions) {
        this.requestOptions = requestOptions;
    }

    public static YouHuiListAdapter4 create(Context context) {
        return new YouHuiListAdapter4(context);
    }

    private YouHuiListAdapter4(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // A null root drops the XML root's layout params, so RecyclerView gives the row its
        // default ones.
        View view = LayoutInflater.from(context).inflate(R.layout.item_grid_list, null);
        return new ArticleHolder(view);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int i, YouHuiListModle t) {
        if (viewHolder instanceof ArticleHolder) {
            bindData((ArticleHolder) viewHolder, t);
        }
    }

    class ArticleHolder extends RecyclerView.ViewHolder {

        ImageNetView pictureView;
        TextView title;
        TextView subTitle;
        TextView storeName;
        TextView category;
        TextView oldPrice;

        public ArticleHolder(View itemView) {
            super(itemView);
            bindViews(this, itemView);
        }
    }

    private void bindViews(ArticleHolder holder, View itemView) {
        holder.pictureView = (ImageNetView) itemView.findViewById(R.id.zdm_item_left_image);
        holder.title = (TextView) itemView.findViewById(R.id.zdm_item_title);
        holder.subTitle = (TextView) itemView.findViewById(R.id.zdm_item_vicetitle);
        holder.storeName = (TextView) itemView.findViewById(R.id.zdm_item_storename);
        holder.category = (TextView) itemView.findViewById(R.id.zdm_item_category);
        holder.oldPrice = (TextView) itemView.findViewById(R.id.zdm_item_old_price);
    }

    private void bindData(ArticleHolder articleHolder, YouHuiListModle youHuiListModle) {

        String pictureUrl = youHuiListModle.getArticle_pic();
        // Only an exact empty string hides the picture; any other value, null included, goes to
        // loadImage. Visibility is set in both branches, so recycled rows reset.
        if (!"".equals(pictureUrl)) {
            articleHolder.pictureView.setVisibility(View.VISIBLE);
            articleHolder.pictureView.loadImage(pictureUrl, requestOptions);
        } else {
            articleHolder.pictureView.setVisibility(View.GONE);
        }

        articleHolder.storeName.setText(youHuiListModle.getArticle_mall());
        articleHolder.title.setText(youHuiListModle.getArticle_title());
        // subTitle shows article_price, not a vice-title field.
        articleHolder.subTitle.setText(youHuiListModle.getArticle_price());

        // The old price is drawn struck through by setting the flag on the view's own Paint on
        // every bind.
        articleHolder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        articleHolder.oldPrice.setText(youHuiListModle.getArticle_oldPrice());
        articleHolder.category.setText(youHuiListModle.getArticle_category());
    }

}
