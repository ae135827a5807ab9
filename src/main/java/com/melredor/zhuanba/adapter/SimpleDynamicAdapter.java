/*
 * Binds feed posts to compact rows that show author, date, title, view and comment counts, a
 * circular avatar, a reward marker and an optional sign badge. Instances come from create.
 * createItemViewHolder inflates the row, and the holder constructor looks up its views once
 * through bindViews. bindViewHolder refills them on each bind. The title color marks posts whose
 * id HistoryUtils finds under the "save_zdm_history" key, so read posts look different from unread
 * ones.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.utils.HistoryUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.ImageNetView;

public class SimpleDynamicAdapter extends BaseRecyclerAdapter<YouHuiListModle> {

	private Context context;

	private SimpleDynamicAdapter(Context context) {
		this.context = context;
	}

	public static SimpleDynamicAdapter create(Context context) {
		return new SimpleDynamicAdapter(context);
	}

	private void bindViews(SimpleDynamicViewHolder holder, View itemView) {
		holder.username = (TextView) itemView.findViewById(R.id.tv_username);
		holder.publishDate = (TextView) itemView.findViewById(R.id.tv_publishDate);
		holder.title = (TextView) itemView.findViewById(R.id.tv_title);
		holder.comment = (TextView) itemView.findViewById(R.id.tv_comment);
		holder.looked = (TextView) itemView.findViewById(R.id.tv_looked);
		holder.userPhoto = (ImageNetView) itemView.findViewById(R.id.iv_user_photo);
		holder.itemImage = (ImageView) itemView.findViewById(R.id.iv_item_image);
		holder.signImage = (ImageNetView) itemView.findViewById(R.id.iv_user_sign);
		holder.container = (RelativeLayout) itemView.findViewById(R.id.item_layout);
	}

	private void bindItem(SimpleDynamicViewHolder holder, YouHuiListModle data) {
		// The history lookup runs on every bind, so a row picks up the read color the next time it
		// is rebound after its id is recorded. Both branches set a color, so a recycled holder
		// does not keep the previous post's color.
		if (HistoryUtils.contains(context, "save_zdm_history", data
				.getArticle_id())) {

			holder.title.setTextColor(context.getResources().getColor(
					R.color.list_check_title_color));

		} else {
			holder.title.setTextColor(context.getResources().getColor(
					R.color.item_title));
		}
		holder.username.setText(data.getArticle_mall());
		holder.publishDate.setText(data.getArticle_format_date());
		holder.title.setText(data.getArticle_title());
		// This row uses getArticle_read_count, while the other adapters show
		// getArticle_read_count_str.
		holder.looked.setText(data.getArticle_read_count());
		holder.comment.setText(data.getArticle_comment());
		holder.userPhoto.setCircleImage(data.getArticle_mall_icon2());
		// The reward marker shows only when the value is exactly "1". Empty, null or any other
		// value hides it.
		if (StringUtils.isEmpty(data.getArticle_dashang()) || !"1".equals(data.getArticle_dashang()))	{
			holder.itemImage.setVisibility(View.GONE);
		}	else	{
			holder.itemImage.setVisibility(View.VISIBLE);
		}
		// Visibility is set in both branches so a recycled holder does not keep another post's
		// badge.
		if (!StringUtils.isEmpty(data.getArticle_user_sign())) {
			holder.signImage.setVisibility(View.VISIBLE);
			holder.signImage.setImageNetUrl(data.getArticle_user_sign());
		} else {
			holder.signImage.setVisibility(View.GONE);
		}
	}

	class SimpleDynamicViewHolder extends RecyclerView.ViewHolder {

		TextView username;
		TextView publishDate;
		TextView title;
		TextView comment;
		TextView looked;
		ImageNetView userPhoto;
		ImageNetView signImage;
		ImageView itemImage;
		RelativeLayout container;

		public SimpleDynamicViewHolder(View itemView) {
			super(itemView);
			bindViews(this, itemView);
		}
	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int dataType) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View itemView = inflater.inflate(R.layout.item_dynamic_simple,
				parent, false);
		return new SimpleDynamicViewHolder(itemView);
	}

	@Override
	public void bindViewHolder(RecyclerView.ViewHolder holder,
								  int position, YouHuiListModle data) {
		// Holders of any other class are left untouched.
		if (holder instanceof SimpleDynamicViewHolder) {
			bindItem((SimpleDynamicViewHolder) holder, data);
		}
	}

}
