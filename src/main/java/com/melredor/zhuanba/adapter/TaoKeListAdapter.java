/*
 * Binds YouHuiListModle items into a single row type, the item_tao_ke layout, for a RecyclerView.
 * ListViewHolder looks up its views once in its constructor through bindViews. bindData, reached
 * through bindViewHolder, fills them on each bind. It colours titles of items in the saved history
 * differently and chooses between a collection-count badge and an agent-amount badge. Instances
 * come from create because the constructor is private.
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
import com.melredor.zhuanba.utils.SpannableTextUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.ImageNetView;

public class TaoKeListAdapter extends BaseRecyclerAdapter<YouHuiListModle>{
	
	private Context context;
	private int leftImageWidth;

	private TaoKeListAdapter(Context context) {
		super();
		this.context = context;
		leftImageWidth = context.getResources().getDimensionPixelOffset(
				R.dimen.tao_ka_left_image_width);
	}
	
	public static TaoKeListAdapter create(Context context){
		return new TaoKeListAdapter(context);
	}
	
	/**
	 * Runs once per holder from its constructor; bindData relies on every field set here.
	 */
	private void bindViews(ListViewHolder holder,View convertView){
		holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.item_layout);
		holder.leftImage = (ImageNetView)convertView.findViewById(R.id.inv_item_left_img);
		holder.tagImage = (ImageView)convertView.findViewById(R.id.iv_tag_show);
		holder.countText = (TextView)convertView.findViewById(R.id.tv_item_count);
		holder.titleText = (TextView)convertView.findViewById(R.id.tv_item_title);
		holder.oldPriceText = (TextView)convertView.findViewById(R.id.tv_item_price);
		holder.realPriceText = (TextView)convertView.findViewById(R.id.tv_real_price);
		holder.priceText = (TextView)convertView.findViewById(R.id.tv_manjian_price);
		holder.saleText = (TextView)convertView.findViewById(R.id.tv_sale);
	}
	
	private void bindData(ListViewHolder holder,YouHuiListModle ylm){
		// Items in the saved history get the checked title colour; the else branch resets it for
		// recycled rows.
		if(HistoryUtils.contains(context, "save_taoka_history", ylm.getArticle_id())){
			holder.titleText.setTextColor(context.getResources().getColor(R.color.list_check_title_color));
		}else{
			holder.titleText.setTextColor(context.getResources().getColor(R.color.taoke_text_color));
		}
		holder.leftImage.setImageNetUrlWithDefaultHold(ylm.getArticle_pic());
		// The badge starts hidden on every bind and is shown only by one of the branches below, so
		// a recycled row never keeps an old badge.
		holder.countText.setVisibility(View.GONE);
		String collectionCount = ylm.getArticle_collection_count();
		// A collection count other than empty or "0" shows on a plain background colour. Otherwise
		// a non-empty agent amount shows with its own drawable. Each branch sets its background
		// because the same view serves both badges.
		if(!StringUtils.isEmpty(collectionCount) && !"0".equals(collectionCount)){
			holder.countText.setVisibility(View.VISIBLE);
			holder.countText.setText(collectionCount);
			holder.countText.setBackgroundColor(context.getResources().getColor(R.color.tao_ke_list_gather_bg_color));
		}else{
			if(!StringUtils.isEmpty(ylm.getAgent_amount_info())){
				holder.countText.setVisibility(View.VISIBLE);
				holder.countText.setText(ylm.getAgent_amount_info());
				holder.countText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.agent_amount_info_style));
			}
		}
		holder.titleText.setText(ylm.getArticle_title());
		// The coupon text is hidden when the article price is empty.
		if(StringUtils.isEmpty(ylm.getArticle_price())){
			holder.priceText.setVisibility(View.GONE);
		}else{
			holder.priceText.setVisibility(View.VISIBLE);
			holder.priceText.setText(ylm.getArticle_price());
		}
		
		SpannableTextUtils.setBoldPrefixText(ylm.getArticle_buyFee_title(), ylm.getArticle_buyFee(), holder.realPriceText);
		
		// With a title, the old price shows as title, a space, then the price. Without one, it
		// shows the price alone, or is hidden when that is empty too.
		if(StringUtils.isEmpty(ylm.getArticle_oldPrice_title())){
			if(StringUtils.isEmpty(ylm.getArticle_oldPrice())){
				holder.oldPriceText.setVisibility(View.GONE);
			}else{
				holder.oldPriceText.setVisibility(View.VISIBLE);
				holder.oldPriceText.setText(ylm.getArticle_oldPrice());
			}
		}else{
			holder.oldPriceText.setVisibility(View.VISIBLE);
			holder.oldPriceText.setText(ylm.getArticle_oldPrice_title() + " " + ylm.getArticle_oldPrice());
		}
		
		
		// The sales text is hidden when empty and shown again otherwise, so recycled rows recover.
		if(StringUtils.isEmpty(ylm.getArticle_read_count_str())){
			holder.saleText.setVisibility(View.GONE);
		}else{
			holder.saleText.setVisibility(View.VISIBLE);
			holder.saleText.setText(ylm.getArticle_read_count_str());
		}

		// The tag shows only for exactly "1"; null or any other value hides it.
		if("1".equals(ylm.getArticle_tag_show())){
			holder.tagImage.setVisibility(View.VISIBLE);
		}else{
			holder.tagImage.setVisibility(View.GONE);
		}
	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.item_tao_ke, parent, false);
		return new ListViewHolder(convertView);
	}

	@Override
	public void bindViewHolder(RecyclerView.ViewHolder holder,
			int pisition, YouHuiListModle item) {
		// Holders of any other type are left unbound.
		if(holder instanceof ListViewHolder){
			bindData((ListViewHolder)holder, item);
		}
	}
	
	/**
	 * Inner (non-static) class so its constructor can call the adapter's bindViews.
	 */
	class ListViewHolder extends RecyclerView.ViewHolder{

		RelativeLayout itemLayout;
		ImageNetView leftImage;
		ImageView tagImage;
		TextView countText;
		TextView titleText;
		TextView oldPriceText;
		TextView priceText;
		TextView realPriceText;
		TextView saleText;

		public ListViewHolder(View convertView){
			super(convertView);
			bindViews(this,convertView);
		}

	}

}
