/*
 * Shows banners as rows of a list, each with a network image and a title, using a list of banners
 * the adapter owns. addBanners merges new banners into that list, skipping ones it already holds,
 * and clear empties it; both refresh the list. getView reuses recycled rows by keeping their
 * looked-up views in a holder stored in the row's tag.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.utils.GlideUtils;
import com.melredor.zhuanba.view.ImageNetView;

import java.util.ArrayList;
import java.util.List;

public class BannerCategoryAdapter extends BaseAdapter {

	private Context context;
	
	private List<BannerModle> banners = new ArrayList<BannerModle>();
	
	private RequestOptions imageOptions = GlideUtils.ImageOptions.create(false);
	
	public BannerCategoryAdapter(Context context) {
		this.context = context;
	}

	public void clear()	{
		banners.clear();
		notifyDataSetChanged();
	}	
	
	/**
	 * A null argument is ignored. An empty list also returns early, because containsAll of an
	 * empty list is true, so no refresh is triggered.
	 */
	public void addBanners(List<BannerModle> banners)	{
		if(banners == null)	
			return;
		// If every incoming banner is already present (by equals), the method returns before
		// notifyDataSetChanged, so the list does not redraw for nothing.
		if(this.banners.containsAll(banners))
			return;
		for(BannerModle banner : banners)	{
			// The check runs against the growing list, so a banner repeated inside the same
			// argument is added once.
			if(!this.banners.contains(banner))	{
				this.banners.add(banner);
			}
		}
		notifyDataSetChanged();
	}
	
	
	public RequestOptions getImageOptions() {
		return imageOptions;
	}

	public void setImageOptions(RequestOptions imageOptions) {
		this.imageOptions = imageOptions;
	}

	@Override
	public int getCount() {
		return banners.size();
	}

	@Override
	public Object getItem(int position) {
		return banners.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryViewHolder holder;
		if(convertView == null)	{
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.item_dynamic_category_list, parent, false);
			holder = new CategoryViewHolder();
			holder.image = (ImageNetView) convertView.findViewById(R.id.inv_dynamic_left);
			holder.title = (TextView) convertView.findViewById(R.id.tv_dynamic_category);
			convertView.setTag(holder);
		} else	{
			// A recycled row already carries its holder in the tag, so findViewById runs only once
			// per inflated row.
			holder = (CategoryViewHolder) convertView.getTag();
		}
		BannerModle model = banners.get(position);
		// imageOptions is read at bind time, so setImageOptions affects rows bound after the call,
		// not rows already on screen.
		holder.image.loadImage(model.getBanner_pic(), imageOptions);
		holder.title.setText(model.getBanner_title());
		return convertView;
	}

	class CategoryViewHolder	{
		ImageNetView image;
		TextView title;
	}
}
