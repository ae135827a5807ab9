/*
 * Feeds banner items for a personal center grid using Universal Image Loader. Items accumulate
 * through addItems with duplicates skipped by equals, and can be swapped or cleared. getView
 * reuses a holder stored on the row's tag, and bindData sets the unread flag, a photo or a number,
 * colored title and subtitle, and a background image. An optional imageHeight fixes the background
 * view's height.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.utils.ArticleUtils;
import com.melredor.zhuanba.utils.DisplayOptionsUtil;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.utils.StringUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MyCenterAdapter extends BaseAdapter {
	/**
	 * Public and replaceable by replaceItems, which swaps the reference without refreshing.
	 */
	public List<BannerModle> items = new LinkedList<BannerModle>();

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayOptions;

	private Context context;

	/**
	 * Zero leaves the background height from the layout; a positive value overrides it on each
	 * bind.
	 */
	private int imageHeight;

	public MyCenterAdapter(Context context) {
		this.context = context;

		displayOptions = DisplayOptionsUtil.getDisplayOptions();
	}
	
	public MyCenterAdapter(Context context, int imageHeight) {
		this.context = context;

		displayOptions = DisplayOptionsUtil.getDisplayOptions();
		
		this.imageHeight = imageHeight;
	}

	public static MyCenterAdapter create(Context context) {
		return new MyCenterAdapter(context);
	}
	
	public static MyCenterAdapter createWithHeight(Context context, int imageHeight) {
		return new MyCenterAdapter(context, imageHeight);
	}

	public void addItems(List<BannerModle> itemList) {
		// When every incoming item is already present nothing is added; otherwise new items are
		// appended in order, each checked with a linear contains on the LinkedList. The refresh
		// runs even when nothing changed.
		if (itemList != null && !items.containsAll(itemList)) {
			if ((itemList != null) && (itemList.size() > 0)) {
				for (BannerModle article2 : itemList) {
					if (!items.contains(article2)) {
						items.add(article2);
					}
				}
			}
		}

		notifyDataSetChanged();
	}

	public void replaceItems(List<BannerModle> itemList) {
		// No notifyDataSetChanged here, so the caller must refresh the view.
		this.items = itemList;
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int index) {
		// Ids are positions, so they are not stable across data changes.
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyCenterViewHolder holder;
		if (convertView == null) {
			holder = new MyCenterViewHolder();
			// Inflated with a null parent, so the root's layout params from XML are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_center_gv, null);
			
			bindViews(holder, convertView);

			convertView.setTag(holder);
		} else {
			holder = (MyCenterViewHolder) convertView.getTag();
		}

		BannerModle bm = items.get(position);
		bindData(holder, bm);

		return convertView;
	}

	private void bindViews(MyCenterViewHolder holder, View view) {
		holder.background = (ImageView) view.findViewById(R.id.iv_bg);
		holder.photo = (ImageView)view.findViewById(R.id.iv_photo);
		holder.name = (TextView) view.findViewById(R.id.tv_name);
		holder.info = (TextView) view.findViewById(R.id.tv_info);
		holder.number = (TextView)view.findViewById(R.id.tv_number);
		holder.flag = view.findViewById(R.id.v_flag);
	}

	private void bindData(MyCenterViewHolder holder, BannerModle banner) {
		if (banner != null) {
			
			if (imageHeight > 0) {
				ViewGroup.LayoutParams params = holder.background.getLayoutParams();
				params.height = imageHeight;
				holder.background.setLayoutParams(params);
			}
			
			// The flag shows only for banner_flag "1" whose title ArticleUtils does not yet report
			// as read.
			if("1".equals(banner.getBanner_flag()) && !ArticleUtils.isRead(context, banner.getBanner_title()))
			{
				holder.flag.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.flag.setVisibility(View.GONE);
			}

			String photo = banner.getBanner_pic();
			if (!StringUtils.isEmpty(photo)) {
				// Links load as images; other values are tried as integers, so "7" shows 7 and
				// "007" shows 7 as well, while a value like "img/a.png" fails parsing and is
				// loaded as an image.
				if (photo.startsWith("http:") || photo.startsWith("https:")) {
					holder.photo.setVisibility(View.VISIBLE);
					holder.number.setVisibility(View.GONE);

					imageLoader.displayImage(photo, holder.photo, displayOptions);
				} else {
					// 非链接时按数字显示，解析失败则当作图片加载
					try
					{
						int number = Integer.parseInt(photo);
						holder.photo.setVisibility(View.INVISIBLE);
						holder.number.setVisibility(View.VISIBLE);
						holder.number.setText(""+number);
					}
					catch(Exception ex)
					{
						holder.photo.setVisibility(View.VISIBLE);
						holder.number.setVisibility(View.GONE);

						imageLoader.displayImage(photo, holder.photo, displayOptions);
					}
				}
			} else {
				holder.photo.setVisibility(View.INVISIBLE);
			}

			String title = banner.getBanner_title();
			if (StringUtils.isEmpty(title)) {
				holder.name.setVisibility(View.GONE);
			} else {
				holder.name.setVisibility(View.VISIBLE);
				holder.name.setText(title);

				// "ff0000" becomes "#ff0000" before parsing; a parse failure is swallowed, and
				// with no valid color the recycled view keeps its earlier color.
				HashMap<String, String> params = JsonUtils.toMap(banner.getBanner_params());
				if (params.size() > 0) {
					if (params.containsKey("titleColor")) {
						String color = params.get("titleColor");
						if (!StringUtils.isEmpty(color)) {
							try {
								if (!color.startsWith("#")) {
									color = "#" + color;
								}
								holder.name.setTextColor(Color.parseColor(color));
							} catch (Exception ex) {
							}
						}
					}
				}
			}

			String info = banner.getBanner_vicetitle();
			if (StringUtils.isEmpty(info)) {
				holder.info.setVisibility(View.GONE);
			} else {
				holder.info.setVisibility(View.VISIBLE);
				holder.info.setText(info);

				// Same rule as the title, read from subTitleColor for the subtitle view.
				HashMap<String, String> params = JsonUtils.toMap(banner.getBanner_params());
				if (params.size() > 0) {
					if (params.containsKey("subTitleColor")) {
						String color = params.get("subTitleColor");
						if (!StringUtils.isEmpty(color)) {
							try {
								if (!color.startsWith("#")) {
									color = "#" + color;
								}
								holder.info.setTextColor(Color.parseColor(color));
							} catch (Exception ex) {
							}
						}
					}
				}
			}

			String url = banner.getBanner_bg();
			if (!StringUtils.isEmpty(url)) {
				// The bitmap callback sets the image as the view's background drawable and makes
				// the view visible. onLoadingStarted hides the view.
				imageLoader.displayImage(url, holder.background, displayOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String s, View view) {
						// If loading fails or is cancelled nothing shows the view again, so the
						// background stays hidden.
						view.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason reason) {
					}

					@Override
					public void onLoadingComplete(String s, View view, Bitmap bitmap) {
						// The bitmap becomes the view's background drawable, which stretches to
						// the view's bounds.
						view.setBackgroundDrawable(new BitmapDrawable(bitmap));
						view.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingCancelled(String s, View view) {
					}
				});
			} else {
				holder.background.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	static final class MyCenterViewHolder {
		ImageView background;
		ImageView photo;
		TextView name;
		TextView info;
		TextView number;
		View flag;
	}
}
