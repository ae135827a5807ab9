/*
 * Binds mall search records into recycler rows using one layout: a photo loaded with Glide
 * options, the mall name, and the record's JSON in an info view. Item width is applied when a
 * holder is created, while image options are read on every bind.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.SearchMallModle;
import com.melredor.zhuanba.utils.GlideUtils;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.ImageNetView;

public class HotMallAdapter extends BaseRecyclerAdapter<SearchMallModle> {
	/**
	 * A setter can replace these options; rows bound afterwards use the new value, while rows
	 * already bound keep their image.
	 */
	private com.bumptech.glide.request.RequestOptions imageOptions = GlideUtils.ImageOptions.create(false);
	private Context context;

	private int itemWidth;

	public com.bumptech.glide.request.RequestOptions getImageOptions() {
		return imageOptions;
	}

	public void setImageOptions(com.bumptech.glide.request.RequestOptions imageOptions) {
		this.imageOptions = imageOptions;
	}

	public void setItemWidth(int width) {
		this.itemWidth = width;
	}

	private HotMallAdapter(Context context) {
		this.context = context;
	}

	public static HotMallAdapter create(Context context) {
		return new HotMallAdapter(context);
	}

	private void bindViews(HotMallViewHolder holder, View view) {
		// Only a positive width overrides the params; zero keeps the params from inflation.
		if (itemWidth > 0) {
			view.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		holder.photo = (ImageNetView)view.findViewById(R.id.iv_category_photo);
		holder.name = (TextView)view.findViewById(R.id.tv_category_name);
		holder.info = (TextView)view.findViewById(R.id.tv_category_info);
	}

	private void bindData(HotMallViewHolder holder, SearchMallModle mall) {
		if (mall != null) {

			String photoUrl = mall.getImg();
			// An empty URL uses INVISIBLE, so the photo keeps its space in the row.
			if (!StringUtils.isEmpty(photoUrl)) {
				holder.photo.setVisibility(View.VISIBLE);
				holder.photo.loadImage(photoUrl, imageOptions);
			} else {
				holder.photo.setVisibility(View.INVISIBLE);
			}

			holder.name.setText(mall.getName());
			// The info view holds the whole record serialized as JSON.
			String info = JsonUtils.toJson(mall);
			holder.info.setText(info);
		}
	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		// Inflating against the parent without attaching gives params matching the parent's type,
		// which bindViews may then replace when itemWidth is positive.
		View rootView = LayoutInflater.from(context).inflate(R.layout.item_hot_malls_list, parent, false);
		return new HotMallViewHolder(rootView);
	}

	@Override
	public void bindViewHolder(RecyclerView.ViewHolder holder, int index, SearchMallModle data) {
		// Holders of any other type are left unbound.
		if (holder instanceof HotMallViewHolder) {
			HotMallViewHolder holder1 = (HotMallViewHolder)holder;
			bindData(holder1, data);
		}
	}


	class HotMallViewHolder extends RecyclerView.ViewHolder {
		ImageNetView photo;
		TextView name;
		TextView info;

		public HotMallViewHolder(View itemView) {
			super(itemView);

			bindViews(this, itemView);
		}
	}
}
