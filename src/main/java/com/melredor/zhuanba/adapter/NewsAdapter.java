/*
 * Binds article records to a RecyclerView using two row layouts: one with a single sized thumbnail
 * and one with three equal images. getDataItemType picks the layout from how many image addresses
 * a record has, and createItemViewHolder inflates the matching layout. bindViewHolder then routes
 * to a binder by holder class. Header and footer types come from BaseRecyclerAdapter and pass
 * through unchanged. Both binders show each title, source name, date and source icon only when it
 * is non-empty and hide it otherwise.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.ScreenUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.ImageNetView;

/**
 * Description : 帖子Adapter
 */
public class NewsAdapter extends BaseRecyclerAdapter<YouHuiListModle> {

    private Context context;

    public static NewsAdapter newInstance(Context context) {
        return new NewsAdapter(context);
    }

    public NewsAdapter(Context context) {
        this.context = context;
    }

    /**
     * View types for data rows, returned by getDataItemType and read back in createItemViewHolder.
     */
    private static final int TYPE_ONE_IMAGE = 1;
    private static final int TYPE_THREE_IMAGE = 2;

    @Override
    protected int getDataItemType(int position) {
        // Header and footer types from the base class take precedence over the image count.
        if (super.getDataItemType(position) == TYPE_FOOTER) {
            return TYPE_FOOTER;
        } else if (super.getDataItemType(position) == TYPE_HEADER) {
            return TYPE_HEADER;
        }

        // Records with three or more image addresses get the three-image row; a null array or one
        // with fewer than three gets the one-image row. With no items at all the base type is
        // used.
        if (getItems() != null && getItems().size() > 0) {
            YouHuiListModle model = getItems().get(position);
            if (model.getImageList() != null && model.getImageList().length >= 3) {
                return TYPE_THREE_IMAGE;
            } else {
                return TYPE_ONE_IMAGE;
            }
        } else {
            return super.getDataItemType(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_ONE_IMAGE: {
                View layoutView = LayoutInflater.from(context).inflate(R.layout.item_news_zhuan_one, parent, false);
                RecyclerView.ViewHolder holder = new OneImageHolder(layoutView);

                return holder;
            }
            case TYPE_THREE_IMAGE: {
                View layoutView = LayoutInflater.from(context).inflate(R.layout.item_news_zhuan_three, parent, false);
                RecyclerView.ViewHolder holder = new ThreeImageHolder(layoutView);

                return holder;
            }
        }
        // Any other view type falls back to the one-image layout.
        View layoutView = LayoutInflater.from(context).inflate(R.layout.item_news_zhuan_one, parent, false);
        RecyclerView.ViewHolder holder = new OneImageHolder(layoutView);

        return holder;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, YouHuiListModle model) {
        // Dispatch is by holder class, so binding follows whichever layout createItemViewHolder
        // chose for the type.
        if (holder instanceof OneImageHolder) {
            OneImageHolder oneImageHolder = (OneImageHolder) holder;

            bindOneImageData(oneImageHolder, model);
        } else if (holder instanceof ThreeImageHolder) {
            ThreeImageHolder threeImageHolder = (ThreeImageHolder) holder;

            bindThreeImageData(threeImageHolder, model);
        }
    }

    private void bindOneImageViews(OneImageHolder holder, View layoutView) {
        holder.title = (TextView) layoutView.findViewById(R.id.tv_title);
        holder.listImage = (ImageNetView) layoutView.findViewById(R.id.inv_list_img);
        holder.newsIcon = (ImageNetView) layoutView.findViewById(R.id.inv_news_icon);
        holder.author = (TextView) layoutView.findViewById(R.id.tv_news_author);
        holder.time = (TextView) layoutView.findViewById(R.id.tv_news_time);
    }

    private void bindOneImageData(OneImageHolder holder, YouHuiListModle model) {
        // The thumbnail is always 110 dp wide, and its height comes from the picture's
        // width-to-height ratio. For a 300 by 200 picture the ratio is 1.5; if 110 dp is 220 px,
        // the height is 146 px after the int cast drops the .67. Only the first image address is
        // shown.
        if (model.getImageList() != null && model.getImageList().length > 0) {
            holder.listImage.setVisibility(View.VISIBLE);
            double ratio = (double) model.getPic_width() / model.getPic_height();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.listImage.getLayoutParams();
            layoutParams.width = CommonUtils.dpToPx(context, 110.0F);
            layoutParams.height = (int) (CommonUtils.dpToPx(context, 110.0F) / ratio);
            holder.listImage.setImageNetUrlWithDefaultHold(model.getImageList()[0]);
        } else {
            // A record with no images removes the thumbnail entirely.
            holder.listImage.setVisibility(View.GONE);
        }

        // Each text field is either shown with this record's value or hidden, so a recycled holder
        // shows no leftover text.
        if (StringUtils.isEmpty(model.getArticle_title())) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(model.getArticle_title());
        }

        if (StringUtils.isEmpty(model.getArticle_mall())) {
            holder.author.setVisibility(View.GONE);
        } else {
            holder.author.setVisibility(View.VISIBLE);
            holder.author.setText(model.getArticle_mall());
        }

        if (StringUtils.isEmpty(model.getArticle_format_date())) {
            holder.time.setVisibility(View.GONE);
        } else {
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(model.getArticle_format_date());
        }

        if (StringUtils.isEmpty(model.getArticle_mall_icon())) {
            holder.newsIcon.setVisibility(View.GONE);
        } else {
            holder.newsIcon.setVisibility(View.VISIBLE);
            holder.newsIcon.setImageNetUrlWithDefaultHold(model.getArticle_mall_icon());
        }
    }

    /**
     * An inner rather than static class because its constructor calls the adapter's
     * bindOneImageViews to look up child views once.
     */
    class OneImageHolder extends RecyclerView.ViewHolder {
        TextView title;

        ImageNetView listImage;

        ImageNetView newsIcon;

        TextView author;

        TextView time;


        public OneImageHolder(View itemView) {
            super(itemView);

            bindOneImageViews(this, itemView);
        }
    }

    /**
     * Holds the three-image row's views and, like OneImageHolder, fills them through the adapter
     * when constructed.
     */
    class ThreeImageHolder extends RecyclerView.ViewHolder {
        TextView title;

        ImageNetView imageOne;
        ImageNetView imageTwo;
        ImageNetView imageThree;

        ImageNetView newsIcon;

        TextView author;

        TextView time;

        public ThreeImageHolder(View itemView) {
            super(itemView);

            bindThreeImageViews(this, itemView);
        }
    }

    private void bindThreeImageViews(ThreeImageHolder holder, View layoutView) {
        holder.title = (TextView) layoutView.findViewById(R.id.tv_title);
        holder.imageOne = (ImageNetView) layoutView.findViewById(R.id.inv_image_one);
        holder.imageTwo = (ImageNetView) layoutView.findViewById(R.id.inv_image_two);
        holder.imageThree = (ImageNetView) layoutView.findViewById(R.id.inv_image_three);
        holder.newsIcon = (ImageNetView) layoutView.findViewById(R.id.inv_news_icon);
        holder.author = (TextView) layoutView.findViewById(R.id.tv_news_author);
        holder.time = (TextView) layoutView.findViewById(R.id.tv_news_time);
    }

    private void bindThreeImageData(ThreeImageHolder holder, YouHuiListModle model) {
        // The three images all get the same height: a third of the screen width less 26 dp,
        // divided by the picture ratio.
        if (model.getImageList() != null && model.getImageList().length >= 3) {
            holder.imageOne.setVisibility(View.VISIBLE);
            holder.imageTwo.setVisibility(View.VISIBLE);
            holder.imageThree.setVisibility(View.VISIBLE);

            double ratio = (double) model.getPic_width() / model.getPic_height();
            // 去左右边距
            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) holder.imageOne.getLayoutParams();
            // Worked example: on a 1080 px screen where 26 dp is 78 px, 1002 remains, the integer
            // third is 334, and a 4:3 picture (ratio 1.333) gives 250 px. Width is left to the
            // layout, and addresses past the third are ignored.
            layoutParams1.height = (int) ((ScreenUtils.getScreenWidth(context) - CommonUtils.dpToPx(context, 26.0F)) / 3 / ratio);
            holder.imageOne.setImageNetUrlWithDefaultHold(model.getImageList()[0]);

            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) holder.imageTwo.getLayoutParams();
            layoutParams2.height = (int) ((ScreenUtils.getScreenWidth(context) - CommonUtils.dpToPx(context, 26.0F)) / 3 / ratio);
            holder.imageTwo.setImageNetUrlWithDefaultHold(model.getImageList()[1]);

            LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) holder.imageThree.getLayoutParams();
            layoutParams3.height = (int) ((ScreenUtils.getScreenWidth(context) - CommonUtils.dpToPx(context, 26.0F)) / 3 / ratio);
            holder.imageThree.setImageNetUrlWithDefaultHold(model.getImageList()[2]);
        } else {
            // Fewer than three addresses hides all three images.
            holder.imageOne.setVisibility(View.GONE);
            holder.imageTwo.setVisibility(View.GONE);
            holder.imageThree.setVisibility(View.GONE);
        }

        if (StringUtils.isEmpty(model.getArticle_title())) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(model.getArticle_title());
        }

        if (StringUtils.isEmpty(model.getArticle_mall())) {
            holder.author.setVisibility(View.GONE);
        } else {
            holder.author.setVisibility(View.VISIBLE);
            holder.author.setText(model.getArticle_mall());
        }

        if (StringUtils.isEmpty(model.getArticle_format_date())) {
            holder.time.setVisibility(View.GONE);
        } else {
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(model.getArticle_format_date());
        }

        if (StringUtils.isEmpty(model.getArticle_mall_icon())) {
            holder.newsIcon.setVisibility(View.GONE);
        } else {
            holder.newsIcon.setVisibility(View.VISIBLE);
            holder.newsIcon.setImageNetUrlWithDefaultHold(model.getArticle_mall_icon());
        }
    }

}
