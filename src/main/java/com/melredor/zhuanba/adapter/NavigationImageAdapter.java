/*
 * Binds a list of BannerModle entries into rows that each show an optional picture and an optional
 * title, and highlights the title of the row at selectedPosition. createItemViewHolder builds each
 * holder, whose constructor looks up its views through bindViews. bindViewHolder then passes each
 * holder, with its model and position, to bindItem.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.utils.GlideUtils.ImageOptions;
import com.melredor.zhuanba.view.ImageNetView;

public class NavigationImageAdapter extends BaseRecyclerAdapter<BannerModle>{

	/**
	 * Index of the highlighted row; 0 means the first row starts highlighted. Setting it only
	 * stores the value, so the colours change only when rows are bound again.
	 */
	private int selectedPosition = 0;
	/**
	 * Glide request options handed to each image load in bindItem; replacing them affects only
	 * loads made after the change.
	 */
	private com.bumptech.glide.request.RequestOptions imageOptions = ImageOptions.create(false);
	private Context context;

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public com.bumptech.glide.request.RequestOptions getImageOptions() {
		return imageOptions;
	}

	public void setImageOptions(com.bumptech.glide.request.RequestOptions imageOptions) {
		this.imageOptions = imageOptions;
	}

	public static NavigationImageAdapter newInstance(Context context) {
		return new NavigationImageAdapter(context);
	}

	public NavigationImageAdapter(Context context) {
		this.context = context;
	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		// The row is inflated without a parent, so its root layout attributes are not resolved
		// against the RecyclerView.
		View convertView = LayoutInflater.from(context).inflate(
				R.layout.item_category_list, null);
		return new CategoryViewHolder(convertView);
	}

	@Override
	public void bindViewHolder(RecyclerView.ViewHolder holder, int position, BannerModle data) {
		if(holder instanceof CategoryViewHolder){
			bindItem((CategoryViewHolder)holder, data, position);
		}
	}

	class CategoryViewHolder extends RecyclerView.ViewHolder {
		ImageNetView photoView;
		TextView nameView;
		RelativeLayout backgroundLayout;

		public CategoryViewHolder(View itemView) {
			super(itemView);
			bindViews(this,itemView);
		}
	}

	private void bindViews(CategoryViewHolder holder, View convertView) {
		holder.photoView = (ImageNetView) convertView
				.findViewById(R.id.iv_category_photo);
		holder.nameView = (TextView) convertView
				.findViewById(R.id.tv_category_name);
		holder.backgroundLayout = (RelativeLayout) convertView
				.findViewById(R.id.rl_bg);
		// The white background is set once, when a holder is created, not on each bind.
		holder.backgroundLayout
				.setBackgroundColor(context.getResources().getColor(R.color.white));
	}

	private void bindItem(CategoryViewHolder holder, BannerModle model,
			int position) {
		// A null model returns before any view is touched, so a recycled holder keeps whatever an
		// earlier bind put into it.
		if (null == model) {
			return;
		}
		String picUrl = model.getBanner_pic();
		// Visibility is set in both branches because holders are reused. A row without a picture
		// must hide an image view that a previous row may have shown.
		if (StringUtils.isEmpty(picUrl)) {
			holder.photoView.setVisibility(View.GONE);
		} else {
			holder.photoView.loadImage(picUrl,
					imageOptions);
			holder.photoView.setVisibility(View.VISIBLE);
		}

		String articleName = model.getBanner_title();
		if (StringUtils.isEmpty(articleName)) {
			holder.nameView.setVisibility(View.GONE);
		} else {
			holder.nameView.setVisibility(View.VISIBLE);
			holder.nameView.setText(articleName);
		}

		// The selected row gets the main colour and every other row gets the plain text colour, so
		// a recycled row loses an old highlight.
		if (this.selectedPosition == position) {
			holder.nameView.setTextColor(context.getResources().getColor(
					R.color.main_color));
		} else {
			holder.nameView.setTextColor(context.getResources().getColor(
					R.color.taoke_text_color));
		}
	}
}
