/*
 * Binds BannerModle titles into a strip of small navigation labels, where text colour marks the
 * selected index. The holder constructor looks up the label through bindViews. bindViewHolder
 * forwards to bindItem, which sets padding, colour and text for the position.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.utils.CommonUtils;

public class SmallNavigationAdapter extends BaseRecyclerAdapter<BannerModle> {

	/**
	 * Index whose title is drawn in the main colour. Changing it only stores the value; the
	 * colours change when rows are rebound.
	 */
	private int selectedPosition = 0;
	private Context context;

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}


	public SmallNavigationAdapter(Context context){
		this.context=context;
	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType){
		// The label is inflated against the parent without attaching, so it keeps the layout
		// parameters its XML declares for the RecyclerView.
		View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_taoka_small_navigation,parent,false);
		return new SmallNavigationViewHolder(itemView);
	}

	@Override
	public void bindViewHolder(RecyclerView.ViewHolder holder, int position,BannerModle model) {
		if(holder instanceof SmallNavigationViewHolder){
			bindItem((SmallNavigationViewHolder) holder, model, position);
		}
	}

	private void bindItem(SmallNavigationViewHolder holder, BannerModle model,
			int position) {

		// dp values are converted to pixels for the current screen density: 10dp on left and
		// right, 7dp on top and bottom.
		int paddingSide = CommonUtils.dpToPx(context, 10);
		int paddingTopBottom = CommonUtils.dpToPx(context, 7);

		// First, last and middle positions are told apart here, and each of the three branches
		// passes the same four padding values.
		if (position == 0) {
			holder.titleView.setPadding(paddingSide, paddingTopBottom,
					paddingSide, paddingTopBottom);
		} else if (position == getItemCount() - 1) {
			holder.titleView.setPadding(paddingSide, paddingTopBottom,
					paddingSide, paddingTopBottom);
		} else {
			holder.titleView.setPadding(paddingSide, paddingTopBottom,
					paddingSide, paddingTopBottom);
		}

		if (this.selectedPosition == position) {
			holder.titleView.setTextColor(context.getResources().getColor(
					R.color.main_color));
		} else {
			holder.titleView.setTextColor(context.getResources().getColor(
					R.color.taoke_text_color));
		}

		// The title is set on every bind, so a recycled label shows the text of the model it is
		// now bound to.
		holder.titleView.setText(model.getBanner_title());
	}

	private void bindViews(SmallNavigationViewHolder holder, View convertView) {
		holder.titleView = (TextView) convertView
				.findViewById(R.id.tv_small_navigation);
	}

	class SmallNavigationViewHolder extends RecyclerView.ViewHolder {
		TextView titleView;

		public SmallNavigationViewHolder(View view) {
			super(view);
			bindViews(this,view);
		}
	}
}
