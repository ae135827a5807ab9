/*
 * Shows deal articles in a RecyclerView through BaseRecyclerAdapter, one row per item with an
 * optional left image, store name, date, title, subtitle and read count. Instances come from
 * create. createItemViewHolder inflates the row, the holder constructor looks up its views once
 * through bindViews, and bindViewHolder fills them from the item on each bind.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.utils.GlideUtils;
import com.melredor.zhuanba.view.ImageNetView;

public class DiscoverAdapter extends BaseRecyclerAdapter<YouHuiListModle> {

	private Context context;
	/**
	 * Used for every left image load. Changing it through setImageOptions only affects rows bound
	 * afterwards.
	 */
	private RequestOptions imageOptions = GlideUtils.ImageOptions.create(false);

	public RequestOptions getImageOptions() {
		return imageOptions;
	}

	public void setImageOptions(RequestOptions imageOptions) {
		this.imageOptions = imageOptions;
	}

	private DiscoverAdapter(Context context) {
		this.context = context;
	}

	public static DiscoverAdapter create(Context context) {
		return new DiscoverAdapter(context);
	}

	/**
	 * Called from the holder constructor, so the view lookups happen once per holder and not on
	 * every bind.
	 */
	private void bindViews(DiscoverViewHolder holder, View parent) {
		holder.leftImage = (ImageNetView) parent.findViewById(R.id.zdm_item_left_image);
		holder.title = (TextView) parent.findViewById(R.id.zdm_item_title);
		holder.viceTitle = (TextView) parent.findViewById(R.id.zdm_item_vicetitle);
		holder.comment = (TextView) parent.findViewById(R.id.zdm_item_pinglun);
		holder.storeName = (TextView) parent.findViewById(R.id.zdm_item_storename);
		holder.time = (TextView) parent.findViewById(R.id.zdm_item_time);
	}

	private void bindItem(DiscoverViewHolder holder, YouHuiListModle item) {
		String imgUrl = item.getArticle_pic();

		// Only an exactly empty string hides the image. Any other value, including null, takes the
		// load branch.
		if (!"".equals(imgUrl)) {
			// Visibility is set in both branches because a recycled holder may still be hidden
			// from an earlier item with no image.
			holder.leftImage.setVisibility(View.VISIBLE);
			holder.leftImage.loadImage(imgUrl, imageOptions);
		} else {
			// GONE rather than INVISIBLE, so the row's text takes the image's space.
			holder.leftImage.setVisibility(View.GONE);
		}

		String name_time = item.getArticle_mall();

		holder.storeName.setText(name_time);
		holder.time.setText(item.getArticle_format_date());

		holder.title.setText(item.getArticle_title());
		holder.viceTitle.setText(item.getArticle_vicetitle());
		// The comment view receives the read count string, not a comment text.
		holder.comment.setText(item.getArticle_read_count_str());

	}

	class DiscoverViewHolder extends RecyclerView.ViewHolder {

		ImageNetView leftImage;
		TextView storeName;
		TextView time;
		TextView title;
		TextView viceTitle;
		TextView comment;

		public DiscoverViewHolder(View itemView) {
			super(itemView);
			// Runs after super so the holder's fields are ready before the first bindViewHolder
			// call.
			bindViews(this, itemView);
		}

	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int dataType) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.item_faxian, null);
		return new DiscoverViewHolder(view);
	}

	@Override
	public void bindViewHolder(RecyclerView.ViewHolder holder,
								  int position, YouHuiListModle data) {
		// Holders of any other class are left untouched.
		if (holder instanceof DiscoverViewHolder) {
			bindItem((DiscoverViewHolder) holder, data);
		}
	}
}
