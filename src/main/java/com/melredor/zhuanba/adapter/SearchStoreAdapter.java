/*
 * Backs a list of store search results and shows at most two rows until expanded is set. getView
 * reuses row views through a StoreViewHolder kept in the view tag. For each model it chooses
 * between a store row and a load-more row, depending on whether the site field is empty.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.SearchMallModle;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.ImageNetView;

import java.util.List;

public class SearchStoreAdapter extends BaseAdapter {

	private Context context;
	private int leftImageWidth;
	private int leftImageWidthHalf;
	private List<SearchMallModle> searchMalls = null;
	/**
	 * When false, getCount caps the list at two rows. setExpanded also calls notifyDataSetChanged,
	 * so the list asks for the count again at once.
	 */
	private boolean expanded = false;

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		this.notifyDataSetChanged();
	}

	public SearchStoreAdapter(
			Context context,
			List<SearchMallModle> searchMalls
						){

		this.context = context;
		this.searchMalls = searchMalls;

		leftImageWidth = context.getResources().getDimensionPixelOffset(
				R.dimen.zdm_list_left_image_width);
		leftImageWidthHalf = context.getResources().getDimensionPixelOffset(
				R.dimen.zdm_list_left_image_width_half);
	}

	@Override
	public int getCount() {
		// Example: five results show two rows while collapsed and five when expanded; with two or
		// fewer results the flag changes nothing.
		if (!expanded && searchMalls.size() > 2) {
			return 2;
		}
		return searchMalls.size();
	}

	@Override
	public Object getItem(int position) {
		return searchMalls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {

		final SearchMallModle model = searchMalls.get(i);
		StoreViewHolder holder = null;
		// On first use of a row view, its children are looked up once and kept in the tag, so
		// recycled views skip findViewById.
		if (convertView == null) {
			holder = new StoreViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.item_search_store, null);
			holder.storeNameView = (TextView) convertView
					.findViewById(R.id.tv_store_name);
			holder.loadMoreView = (TextView) convertView
					.findViewById(R.id.tv_load_more);
			holder.storeIconView = (ImageNetView) convertView
					.findViewById(R.id.iv_store_icon);
			holder.storeLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_store);
			convertView.setTag(holder);
		} else {
			holder = (StoreViewHolder) convertView.getTag();
		}

		// A model without a site stands for a load-more entry: its name goes into the load-more
		// text and the store layout is hidden. A model with a site gets the reverse.
		if (StringUtils.isEmpty(model.getSite())) {
			holder.storeLayout.setVisibility(View.GONE);
			holder.loadMoreView.setText(model.getName());
			holder.loadMoreView.setVisibility(View.VISIBLE);
		} else {
			holder.loadMoreView.setVisibility(View.GONE);
			holder.storeLayout.setVisibility(View.VISIBLE);
		}

		// Name and icon are set for both kinds of row, so a reused view does not keep another
		// store's data behind a hidden layout.
		holder.storeNameView.setText(model.getName());
		holder.storeIconView.setImageNetUrlWithDefaultHold(model.getImg());

		return convertView;
	}

	static final class StoreViewHolder {
		TextView storeNameView;
		TextView loadMoreView;
		ImageNetView storeIconView;
		RelativeLayout storeLayout;
	}
}
