/*
 * Shows a list of mall entries, one image per row, from a list that callers fill with addItems or
 * replace with setItems. Each row's image is made one sixth of the screen width tall when its view
 * is created. bindData loads the entry's image with the shared Glide options, or hides the image
 * when the entry has no image URL.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.bumptech.glide.request.RequestOptions;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.bean.SearchMallModle;
import com.melredor.zhuanba.utils.GlideUtils;
import com.melredor.zhuanba.utils.ScreenUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.ImageNetView;

import java.util.LinkedList;
import java.util.List;

public class SearchMallAdapter extends BaseAdapter {

	/**
	 * Public and mutable; addItems and clear change it in place, while setItems replaces it.
	 */
	public List<SearchMallModle> items = new LinkedList<SearchMallModle>();
	private Context context;
	private RequestOptions imageOptions = GlideUtils.ImageOptions.create(false);

	public RequestOptions getImageOptions() {
		return imageOptions;
	}

	public void setImageOptions(RequestOptions imageOptions) {
		this.imageOptions = imageOptions;
	}

	private SearchMallAdapter(Context context) {
		this.context = context;
	}

	public static SearchMallAdapter create(Context context) {
		return new SearchMallAdapter(context);
	}

	/**
	 * Appends only entries not already present by equals, so [A, B] plus [B, C] gives [A, B, C]. A
	 * batch that is wholly present is skipped, but the list is still told to redraw.
	 */
	public void addItems(List<SearchMallModle> items) {
		if (items != null && items.size() > 0
				&& !this.items.containsAll(items)) {
			for (SearchMallModle item : items) {
				if (!this.items.contains(item)) {
					this.items.add(item);
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Replaces the list without notifying, so the caller must call notifyDataSetChanged.
	 */
	public void setItems(List<SearchMallModle> model) {
		this.items = model;
	}

	public void clear() {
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
		MallViewHolder holder = null;
		if (convertView == null) {
			holder = new MallViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_search_mall, null);
			initViews(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (MallViewHolder) convertView.getTag();
		}
		SearchMallModle model = items.get(position);
		bindData(holder, model);
		return convertView;
	}

	private void initViews(MallViewHolder holder, View contentView) {
		holder.image = (ImageNetView) contentView
				.findViewById(R.id.iv_search_mall);
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.image
				.getLayoutParams();
		// Needs the context to be a BaseActivity, and the image's layout params to be LinearLayout
		// ones; a 1080 px wide screen gives a height of 180 px.
		int itemW = ScreenUtils.getScreenWidth((BaseActivity) context);
		linearParams.height = itemW / 6;
		holder.image.setLayoutParams(linearParams);
	}

	private void bindData(MallViewHolder holder, SearchMallModle model) {
		String imageUrl = model.getImg();
		// Hiding the image keeps a recycled row from showing the previous entry's picture.
		if (!StringUtils.isEmpty(imageUrl)) {
			holder.image.setVisibility(View.VISIBLE);
			holder.image.loadImage(imageUrl, imageOptions);
		} else {
			holder.image.setVisibility(View.GONE);
		}
	}

	static final class MallViewHolder {
		ImageNetView image;
	}

}
