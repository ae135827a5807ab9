/*
 * Binds deal articles to a RecyclerView with two row kinds: ordinary deal rows and benefit rows
 * that carry a "more" button. getDataItemType picks the benefit kind for items whose flag is "-1".
 * createItemViewHolder inflates the matching layout, and each holder constructor looks up its
 * views through bindByType. bindItem then dispatches on the holder's class to fill the row.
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
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.ImageNetView;

public class MultiTypeDealAdapter extends BaseRecyclerAdapter<YouHuiListModle> {

	/**
	 * Type 2 marks benefit rows. Any other type number, including 1, maps to the deal layout.
	 */
	private static final int VIEW_TYPE_FULI = 2;

	private Context context;

	private OnFuliClickListener onFuliClickListener;

	public void setOnFuliClickListener(OnFuliClickListener l) {
		this.onFuliClickListener = l;
	}

	private MultiTypeDealAdapter(Context context) {
		this.context = context;
	}

	public static MultiTypeDealAdapter create(Context context) {
		return new MultiTypeDealAdapter(context);
	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		View modelView = null;
		RecyclerView.ViewHolder holder = null;
		switch (viewType) {
			case VIEW_TYPE_FULI:
				modelView = mInflater.inflate(R.layout.item_fuli, null);
				holder = new FuliViewHolder(modelView);
				break;
			// Case 1 falls through into default, so unknown types also get a deal row.
			case 1:
			default:
				modelView = mInflater.inflate(R.layout.item_youhui, parent, false);
				holder = new DealViewHolder(modelView);
				break;
		}
		return holder;
	}

	@Override
	protected int getDataItemType(int position) {
		// The list checks guard the lookup. When there are no items, the item is null, or the flag
		// is not "-1", the base class's type is returned instead.
		if (getItems() != null && getItems().size() > 0) {
			YouHuiListModle model = (YouHuiListModle) getItems().get(position);
			if (model != null && "-1".equals(model.getArticle_flag())) {
				return VIEW_TYPE_FULI;
			}
		}
		return super.getDataItemType(position);
	}

	@Override
	public void bindViewHolder(RecyclerView.ViewHolder holder,
								  final int position, final YouHuiListModle item) {
		bindItem(holder, item);
	}

	/**
	 * viewType must match the holder's class, since bindFuliView and bindYouHuiView cast the
	 * holder and would throw ClassCastException otherwise.
	 */
	private void bindByType(RecyclerView.ViewHolder holder, View parent,
			int viewType) {
		switch (viewType) {
			case VIEW_TYPE_FULI:
				bindFuliView(holder, parent);
				break;
			case 1:
			default:
				bindYouHuiView(holder, parent);
				break;
		}

	}

	private void bindFuliView(RecyclerView.ViewHolder holder, View parent) {
		FuliViewHolder fuliHolder = (FuliViewHolder) holder;
		fuliHolder.title = (TextView) parent.findViewById(R.id.tv_fuli_title);
		fuliHolder.moreButton = (TextView) parent.findViewById(R.id.tv_fuli_more);
	}

	private void bindYouHuiView(RecyclerView.ViewHolder holder, View parent) {
		DealViewHolder youHuiViewHolder = (DealViewHolder) holder;
		youHuiViewHolder.leftImage = (ImageNetView) parent.findViewById(R.id.zdm_item_left_image);
		youHuiViewHolder.title = (TextView) parent.findViewById(R.id.zdm_item_title);
		youHuiViewHolder.viceTitle = (TextView) parent.findViewById(R.id.zdm_item_vicetitle);
		youHuiViewHolder.comment = (TextView) parent.findViewById(R.id.zdm_item_pinglun);
		youHuiViewHolder.container = (RelativeLayout) parent.findViewById(R.id.rl_no_image);
		youHuiViewHolder.readCount = (TextView) parent.findViewById(R.id.zdm_item_read_count);
        youHuiViewHolder.rewardText = (TextView) parent.findViewById(R.id.zdm_item_shang);
        youHuiViewHolder.rewardIcon = (ImageNetView) parent.findViewById(R.id.zdm_item_shang_icon);
	}

	/**
	 * Dispatches on the holder's class rather than the type number, so each item is filled by the
	 * routine matching the layout created for its position.
	 */
	private void bindItem(RecyclerView.ViewHolder holder, YouHuiListModle item) {
		if (holder instanceof DealViewHolder) {
			bindDealItem((DealViewHolder) holder, item);
		} else if (holder instanceof FuliViewHolder) {
			bindFuliItem((FuliViewHolder) holder, item);
		}
	}

	/**
	 * The click is forwarded without a null check, so setOnFuliClickListener must have been called
	 * before a "more" button is tapped.
	 */
	private void bindFuliItem(FuliViewHolder holder, final YouHuiListModle item) {
		holder.title.setText(item.getArticle_title());
		holder.moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFuliClickListener.onClick(v, item);
			}
		});
	}

	private void bindDealItem(DealViewHolder holder, YouHuiListModle item) {
		String imgUrl = item.getArticle_pic();
		// Visibility is set in both branches so a recycled holder shows or hides the image
		// according to the current item.
		if (!StringUtils.isEmpty(imgUrl)) {
			holder.leftImage.setVisibility(View.VISIBLE);
			holder.leftImage.setImageNetUrlWithDefaultHold(imgUrl);
		} else {
			holder.leftImage.setVisibility(View.GONE);
		}

		// The mall text and reward views are updated on every bind; without a mall name they are reset.
		if (!StringUtils.isEmpty(item.getArticle_mall()))	{
			holder.comment.setText(item.getArticle_mall());
			String imgIcon = item.getArticle_mall_icon2();
			// With a mall name, a non-empty icon URL shows the icon and hides the reward text. An
			// empty one shows the text and hides the icon.
			if (StringUtils.isEmpty(imgIcon)) {
				holder.rewardText.setVisibility(View.VISIBLE);
				holder.rewardIcon.setVisibility(View.GONE);
			} else {
				// INVISIBLE rather than GONE keeps the text's space, so the layout does not shift
				// when the icon replaces it.
				holder.rewardText.setVisibility(View.INVISIBLE);
				holder.rewardIcon.setVisibility(View.VISIBLE);
				holder.rewardIcon.setImageNetUrlWithDefaultHold(imgIcon);
			}
		} else {
			holder.comment.setText("");
			holder.rewardText.setVisibility(View.VISIBLE);
			holder.rewardIcon.setVisibility(View.GONE);
		}

		holder.readCount.setText(item.getArticle_read_count_str());

		// The short title is preferred. The full title is used only when the short one is empty.
		if (StringUtils.isEmpty(item.getArticle_simpletitle()))
			holder.title.setText(item.getArticle_title());
		else {
			holder.title.setText(item.getArticle_simpletitle());
		}
		holder.viceTitle.setVisibility(View.VISIBLE);
		// Color and visibility are reapplied on every bind, so a recycled holder cannot carry a
		// different state into this row.
		holder.viceTitle.setTextColor(context.getResources().getColor(
				R.color.main_color));
		holder.viceTitle.setText(item.getArticle_vicetitle());

	}

	public interface OnFuliClickListener {
		void onClick(View view, YouHuiListModle item);
	}

	class FuliViewHolder extends RecyclerView.ViewHolder {

		TextView title;
		TextView moreButton;

		public FuliViewHolder(View itemView) {
			super(itemView);
			bindByType(this, itemView, VIEW_TYPE_FULI);
		}

	}

	class DealViewHolder extends RecyclerView.ViewHolder {

		RelativeLayout container;
		ImageNetView leftImage;
		TextView comment;
		TextView title;
		TextView viceTitle;
		TextView rewardText;
		ImageNetView rewardIcon;
		TextView readCount;

		public DealViewHolder(View itemView) {
			super(itemView);
			// Passes type 1 so bindByType takes the deal branch and looks up the deal row's views.
			bindByType(this, itemView, 1);
		}

	}

}
