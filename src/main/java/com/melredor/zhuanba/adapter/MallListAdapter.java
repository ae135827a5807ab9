/*
 * Supplies rows for an alphabetical mall list and implements SectionIndexer, where a row's section
 * is the character code of the uppercased first letter of its sort letters. getView shows the
 * header with those letters only on the first row of each section, so the list must be grouped by
 * first letter for headers to mark group starts. A list must be given through setMalls or
 * replaceMalls before the adapter is queried.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.SearchMallModle;
import com.melredor.zhuanba.utils.GlideUtils;
import com.melredor.zhuanba.view.ImageNetView;

import java.util.List;

public class MallListAdapter extends BaseAdapter implements SectionIndexer {

	private List<SearchMallModle> mallList = null;
	private Context context;
	private com.bumptech.glide.request.RequestOptions imageOptions = GlideUtils.ImageOptions.create(false);

	public MallListAdapter(Context context) {
		this.context = context;
	}

	public com.bumptech.glide.request.RequestOptions getImageOptions() {
		return imageOptions;
	}

	public void setImageOptions(com.bumptech.glide.request.RequestOptions imageOptions) {
		this.imageOptions = imageOptions;
	}

	/**
	 * Keeps the given list reference, not a copy, and refreshes; replaceMalls does the same.
	 */
	public void setMalls(List<SearchMallModle> mallList) {
		this.mallList = mallList;
		notifyDataSetChanged();
	}

	public void replaceMalls(List<SearchMallModle> mallList) {
		this.mallList = mallList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.mallList.size();
	}

	@Override
	public Object getItem(int position) {
		return mallList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MallViewHolder viewHolder = null;
		final SearchMallModle mall = mallList.get(position);
		if (convertView == null) {
			viewHolder = new MallViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_malls, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_mall_name);
			viewHolder.catalog = (TextView) convertView.findViewById(R.id.tv_catalog);
			viewHolder.icon = (ImageNetView) convertView.findViewById(R.id.iv_mall_icon);
			viewHolder.catalogLayout = (RelativeLayout) convertView.findViewById(R.id.rl_catalog);
			viewHolder.infoLayout = (RelativeLayout) convertView.findViewById(R.id.rl_mall_info);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MallViewHolder) convertView.getTag();
		}

		// For sort letters "A","A","B" the sections are 65, 65, 66 and the first positions are 0
		// and 2, so only rows 0 and 2 show a header.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			viewHolder.catalogLayout.setVisibility(View.VISIBLE);
			viewHolder.catalog.setText(mall.getSortLetters());
		} else {
			viewHolder.catalogLayout.setVisibility(View.GONE);
			viewHolder.infoLayout.setVisibility(View.VISIBLE);
		}

		viewHolder.name.setText(mallList.get(position).getName());
		viewHolder.icon.loadImage(mall.getImg(), imageOptions);

		return convertView;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Sort letters must be non-empty; 'b' gives section 66.
		return Character.toUpperCase(mallList.get(position).getSortLetters().charAt(0));
	}

	@Override
	public int getPositionForSection(int section) {
		// A linear scan returning the first matching row, or -1 when none matches; getView calls
		// it for every row.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = mallList.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * Uppercases the first character after trimming and keeps it only if it is A to Z: " bob"
	 * gives "B", "3m" gives "#".
	 */
	private String toSectionLetter(String sortKey) {
		String reStr = sortKey.trim().substring(0, 1).toUpperCase();
		return reStr.matches("[A-Z]") ? reStr : "#";
	}

	/**
	 * Cached on each row view through its tag, so recycled views skip the findViewById calls.
	 */
	final static class MallViewHolder {
		TextView name;
		TextView catalog;
		ImageNetView icon;
		RelativeLayout catalogLayout;
		RelativeLayout infoLayout;
	}
}
