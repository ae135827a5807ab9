/*
 * Shows coupons in an AdapterView: each YouHuiListModle becomes a row with an optional picture,
 * store, expiry date, title and redemption code. Rows come from the items list held by
 * BaseListAdapter. getView reuses inflated rows through CouponHolder tags, so bindViews runs once
 * per row and bindData on every bind. A coupon marked as timed out shows its timeout icon in place
 * of the lock text.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.ImageNetView;

public class CouponAdapter extends BaseListAdapter<YouHuiListModle> {
	
	private Context context;
	private int rightImageWidth;

	/**
	 * The only way to build one, since the constructor is private.
	 */
	public static CouponAdapter newInstance(Context context) {
		return new CouponAdapter(context);
	}

	private CouponAdapter(Context context) {
		this.context = context;
		rightImageWidth = context.getResources().getDimensionPixelOffset(R.dimen.right_image_width);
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
	public View getView(final int position, View convertView, ViewGroup root) {

		CouponHolder holder;
		// A fresh row is inflated without a parent and stores its holder in the tag; recycled rows
		// reuse that holder.
		if (convertView == null) {
			holder = new CouponHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_quan, null);
			bindViews(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (CouponHolder) convertView.getTag();
		}

		bindData(holder, items.get(position));

		return convertView;

	}

	private void bindViews(CouponHolder holder, View layoutView) {
		holder.image = (ImageNetView) layoutView.findViewById(R.id.zdm_item_left_image);
		holder.timeoutIcon = (ImageView) layoutView.findViewById(R.id.iv_quan_time_out);
		holder.storeName = (TextView) layoutView.findViewById(R.id.zdm_item_storename);
		holder.time = (TextView) layoutView.findViewById(R.id.zdm_item_time);
		holder.title = (TextView) layoutView.findViewById(R.id.zdm_item_title);
		holder.subtitle = (TextView) layoutView.findViewById(R.id.zdm_item_vicetitle);
		holder.lockText = (TextView) layoutView.findViewById(R.id.tv_quan_lock);
	}

	private void bindData(CouponHolder holder, YouHuiListModle youHuiListModle){

		String url = youHuiListModle.getArticle_pic();
		// An empty picture address removes the image with GONE, so the text moves into its space.
		if (!StringUtils.isEmpty(url)) {
			holder.image.setVisibility(View.VISIBLE);
			holder.image.setImageNetUrlWithDefaultHold(url);
		} else {
			holder.image.setVisibility(View.GONE);
		}

		holder.storeName.setText("商家: " + youHuiListModle.getArticle_mall());
		holder.time.setText("有效期至: " + youHuiListModle.getArticle_endtime());
		String isTimeout = youHuiListModle.getArticle_is_timeout();
		// Only the exact string "1" counts as timed out; null or any other value shows the lock
		// text and hides the icon.
		if ("1".equals(isTimeout)) {
			holder.timeoutIcon.setVisibility(View.VISIBLE);
			holder.lockText.setVisibility(View.GONE);
		} else {
			holder.timeoutIcon.setVisibility(View.GONE);
			holder.lockText.setVisibility(View.VISIBLE);
		}
		holder.title.setText(youHuiListModle.getArticle_simpletitle());
		holder.subtitle.setText("兑换码: " + youHuiListModle.getArticle_coupon_code());
	}

	/**
	 * Child views of one row, filled once by bindViews.
	 */
	static final class CouponHolder {
		ImageNetView image;
		ImageView timeoutIcon;
		TextView storeName;
		TextView time;
		TextView title;
		TextView subtitle;
		TextView lockText;
	}

}
