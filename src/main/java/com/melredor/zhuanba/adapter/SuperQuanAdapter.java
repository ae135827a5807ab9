/*
 * Binds coupon rows of YouHuiListModle into the item_super_youhui layout for a RecyclerView,
 * through the BaseRecyclerAdapter hooks createItemViewHolder and bindViewHolder. Each
 * SuperQuanViewHolder looks up its views once in its constructor through bindViews, and bindData
 * fills them on every bind. One Calendar, set with setCalendar, is shared by all rows. When that
 * time is still in the future, every row shows a start-time label and a not-started button;
 * otherwise every row shows the buy button. Instances come from create because the constructor is
 * private.
 */
package com.melredor.zhuanba.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.utils.HistoryUtils;
import com.melredor.zhuanba.utils.StringUtils;
import com.melredor.zhuanba.view.ImageNetView;

import java.util.Calendar;

public class SuperQuanAdapter extends BaseRecyclerAdapter<YouHuiListModle>{

	private Context context;
	private int leftImageWidth;
	/**
	 * Start time shared by every row; while it is null, bindData leaves the start-time text and
	 * the button as the layout or the last bind left them.
	 */
	private Calendar calendar;
	
	
	private SuperQuanAdapter (Context context){
		this.context = context;
		leftImageWidth = context.getResources().getDimensionPixelOffset(R.dimen.tao_ka_left_image_width);
	}
	
	public static SuperQuanAdapter create(Context context){
		return new SuperQuanAdapter(context);
	}
	
	public Calendar getCalendar() {
		return calendar;
	}

	/**
	 * Only stores the value, so rows already on screen keep their old labels until they are bound
	 * again.
	 */
	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}
	
	/**
	 * Called once per holder from its constructor, so each later bind reuses these lookups instead
	 * of searching the view tree again.
	 */
	private void bindViews(SuperQuanViewHolder holder,View convertView){
		holder.picture = (ImageNetView)convertView.findViewById(R.id.iv_pic);
		holder.title = (TextView)convertView.findViewById(R.id.tv_title);
		holder.viceTitle = (TextView)convertView.findViewById(R.id.tv_item_vice_title);
		holder.boughtText = (TextView)convertView.findViewById(R.id.tv_bought);
		holder.startTimeText = (TextView)convertView.findViewById(R.id.tv_start_time);
		holder.boughtProgress = (ProgressBar)convertView.findViewById(R.id.pb_bought);
		holder.priceTitle = (TextView)convertView.findViewById(R.id.tv_price_title);
		holder.newPriceText = (TextView)convertView.findViewById(R.id.tv_new_price);
		holder.oldPriceText = (TextView)convertView.findViewById(R.id.tv_old_price);
		holder.manjianText = (TextView)convertView.findViewById(R.id.tv_manjian);
		holder.goBuyButton = (TextView)convertView.findViewById(R.id.tv_go_buy);
	}
	
	private void bindData(SuperQuanViewHolder holder,YouHuiListModle ylm){
		// Items whose article id is in the saved history get the checked title colour; the else
		// branch resets the colour so a recycled holder does not keep the previous row's colour.
		if(HistoryUtils.contains(context, "save_taoka_history", ylm.getArticle_id())){
			holder.title.setTextColor(context.getResources().getColor(R.color.list_check_title_color));
		}else{
			holder.title.setTextColor(context.getResources().getColor(R.color.item_title));
		}
		holder.picture.setImageNetUrlWithDefaultHold(ylm.getArticle_pic());
		holder.title.setText(ylm.getArticle_title());
		// An empty subtitle uses GONE, so the layout closes the space instead of leaving a blank
		// line.
		if(StringUtils.isEmpty(ylm.getArticle_vicetitle())){
			holder.viceTitle.setVisibility(View.GONE);
		}else{
			holder.viceTitle.setVisibility(View.VISIBLE);
			holder.viceTitle.setText(ylm.getArticle_vicetitle());
		}
		
		try {
			// There are three cases. With no sold count, the text keeps its space (INVISIBLE) and
			// the bar is removed. With a sold count but no total, only the text shows. With both,
			// the bar also shows, e.g. used 30 and all 100 fill it to 30 percent.
			if(StringUtils.isEmpty(ylm.getArticle_flashed_count())){
				holder.boughtText.setVisibility(View.INVISIBLE);
				holder.boughtProgress.setVisibility(View.GONE);
			}else if(StringUtils.isEmpty(ylm.getArticle_allcount())){
				holder.boughtProgress.setVisibility(View.GONE);
				holder.boughtText.setVisibility(View.VISIBLE);
				holder.boughtText.setText(ylm.getArticle_flashed_count());
			}else {
				holder.boughtText.setVisibility(View.VISIBLE);
				holder.boughtProgress.setVisibility(View.VISIBLE);
				// The bar's progress comes from the used count, not from the sold-count text shown
				// beside it.
				int used = Integer.parseInt(ylm.getArticle_flashed_used_count());
            	int all = Integer.parseInt(ylm.getArticle_allcount());
				holder.boughtText.setText(ylm.getArticle_flashed_count());
				holder.boughtProgress.setMax(all);
				holder.boughtProgress.setProgress(used);
			}
		} catch (Exception e) {
			// malformed counts are ignored
		}
		
		String time_str = null;
		String week_str = "";
		String hour_str = "";
		String minute_str = "";
		// The button and start-time text are set only inside this block, so each row's button
		// state depends on a calendar having been set.
		if(null != calendar){
			// Compared with the current time at bind, so rows bound after the start time has
			// passed switch to the buy state.
			if(calendar.after(Calendar.getInstance())){
				// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); the default leaves
				// the weekday label empty.
				switch (calendar.get(Calendar.DAY_OF_WEEK)) {
				case 1:
					week_str = "周日";
					break;
				case 2:
					week_str = "周一";
					break;
				case 3:
					week_str = "周二";
					break;
				case 4:
					week_str = "周三";
					break;
				case 5:
					week_str = "周四";
					break;
				case 6:
					week_str = "周五";
					break;
				case 7:
					week_str = "周六";
					break;
				default:
					break;
				}
				
				// Only the day of year is compared, and a match replaces the weekday label with
				// the today label.
				if(calendar.get(Calendar.DAY_OF_YEAR) == (Calendar.getInstance().get(Calendar.DAY_OF_YEAR))){
					week_str = "今日";
				}
				
				// Hours and minutes are zero-padded to two digits: 9:05 gives "09" and "05", so
				// the label becomes the day text, then 09:05, then the suffix.
				if(calendar.get(Calendar.HOUR_OF_DAY)<10){
					hour_str = "0"+calendar.get(Calendar.HOUR_OF_DAY);
				}else{
					hour_str = calendar.get(Calendar.HOUR_OF_DAY) +"";
				}
				
				if(calendar.get(Calendar.MINUTE)<10){
					minute_str = "0"+calendar.get(Calendar.MINUTE);
				}else{
					minute_str = calendar.get(Calendar.MINUTE) +"";
				}
				
				time_str = week_str+hour_str+":"+minute_str+"开抢";
				holder.startTimeText.setText(time_str);
				holder.startTimeText.setVisibility(View.VISIBLE);
				holder.goBuyButton.setText(" 未开始 ");
				holder.goBuyButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.super_quan_begin_btn_style));
				// Hides the sold count and bar even when the block above showed them, because
				// sales have not opened yet.
				holder.boughtProgress.setVisibility(View.GONE);
				holder.boughtText.setVisibility(View.INVISIBLE);
			}else{
				// Once past the start, the start-time text is hidden and the buy style is applied.
				// The sold-count views keep the state set by the block above.
				holder.startTimeText.setVisibility(View.GONE);
				holder.goBuyButton.setText("马上抢 >");
				holder.goBuyButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.super_quan_btn_style));
			}
				
		}
		
		// The price title is hidden when empty; when it is present, it is shown again so recycled
		// rows recover.
		if(StringUtils.isEmpty(ylm.getArticle_buyFee_title())){
			holder.priceTitle.setVisibility(View.GONE);
		}else{
			holder.priceTitle.setVisibility(View.VISIBLE);
			holder.priceTitle.setText(ylm.getArticle_buyFee_title());
		}
		// Prices and the coupon text are set without empty checks.
		holder.newPriceText.setText(ylm.getArticle_buyFee());
		holder.oldPriceText.setText(ylm.getArticle_oldPrice());
		holder.manjianText.setText(ylm.getCoupon_info());
	}
	
	@Override
	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.item_super_youhui, parent, false);
		return new SuperQuanViewHolder(convertView);
	}
	
	@Override
	public void bindViewHolder(RecyclerView.ViewHolder holder,
			int pisition, YouHuiListModle item) {
		// Holders of any other type are left unbound.
		if(holder instanceof SuperQuanViewHolder){
			bindData((SuperQuanViewHolder)holder, item);
		}
	}
	
	/**
	 * Inner (non-static) class so its constructor can call the adapter's bindViews.
	 */
	class SuperQuanViewHolder extends RecyclerView.ViewHolder{

		ImageNetView picture;
		TextView title;
		TextView viceTitle;
		TextView boughtText;
		TextView startTimeText;
		ProgressBar boughtProgress;
		TextView priceTitle;
		TextView newPriceText;
		TextView oldPriceText;
		TextView manjianText;
		TextView goBuyButton;
		
		public SuperQuanViewHolder(View itemView) {
			
			super(itemView);
			bindViews(this, itemView);
		}
		
	}

}
